/*
 * Adapter that draws a list of stations as rows of vertical text, each taken from the "site" entry
 * of its map, with a route line and an icon. getView() reuses rows through a Holder. It marks the
 * first row with a start icon and the last with an end icon and no line below it.
 */
package com.quadador.wangfei.product.business.enroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.view.TextViewVertical;

import java.util.List;
import java.util.Map;

//轨迹头站列表条目样式
public class NavigationStationsViewAdapter extends BaseAdapter {

    private List<Map<String,Object>> listMap;
    private Context mContext;
    public NavigationStationsViewAdapter(Context context, List<Map<String,Object>> ListMap){
        this.mContext=context;
        this.listMap=ListMap;
    }
    @Override
    public int getCount(){
        return listMap.size();
    }
    /**
     * Returns the position itself, not the row's map.
     */
    @Override
    public Object getItem(int i){
        return i;
    }
    @Override
    public long getItemId(int i){
        return i;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view==null){
            holder=new Holder();
            view=LayoutInflater.from(mContext).inflate(R.layout.erroll_hstation,null);
            holder.station=view.findViewById(R.id.station);
            holder.lineNorma=view.findViewById(R.id.line_normal);
            holder.image=view.findViewById(R.id.image);
            // Remembers the layout's default icon so recycled rows can be reset to it for middle
            // stations.
            holder.middleImage=holder.image.getDrawable();
            view.setTag(holder);
        }else{
            holder=(Holder)view.getTag();
        }
        // Rows are recycled, so the line and middle icon are restored before the end checks.
        holder.lineNorma.setVisibility(View.VISIBLE);
        holder.image.setImageDrawable(holder.middleImage);
        // The start check runs after this one, so in a one-station list the single row keeps its
        // line hidden but shows the start icon, not the end icon.
        if(i==this.listMap.size()-1) {
            holder.lineNorma.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.dir_end);
        }
        if(i==0)
            holder.image.setImageResource(R.drawable.dir_start);

        holder.station.setText(listMap.get(i).get("site").toString());
        return view;
    }

    private class Holder {
        TextViewVertical station;
        View lineNorma;
        ImageView image;
        Drawable middleImage;
    }
}
