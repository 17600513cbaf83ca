/*
 * Feeds stretched banner images to an adapter-driven view and gives each image a click action that
 * opens a screen. Each banner is a string map: "img_url" names the image, and "type", "ctype",
 * "id", "url", "login" and "title" choose and fill the screen to open. When the loop flag is on,
 * the count becomes Integer.MAX_VALUE and positions wrap onto the list with a modulo, so scrolling
 * can continue past the last banner. The flag starts off and is set through the chainable setter,
 * and views are reused through a holder kept in each view's tag.
 */
package com.quadador.wangfei.frame.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.frame.WebActivity;
import com.quadador.wangfei.product.business.DiscountLActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.business.SWShuttleActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.direct.DirectlistActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayListActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.leisure.LeisureActivity;
import com.quadador.wangfei.product.train.TrainInfoActivity;
import com.quadador.wangfei.product.train.TrainListActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> banners;

    /**
     * Read by both getCount and getPosition, so it decides whether positions are real list indexes
     * or wrapped ones.
     */
    private boolean isInfiniteLoop;
    /**
     * Taken once in the constructor, so getPosition wraps by the list length at that moment, while
     * the non-looping getCount reads banners.size() on each call.
     */
    private int size;

    public ImagePagerAdapter(Context context, List<Map<String, String>> banners) {
        this.context = context;
        this.banners = banners;
        // Stays 0 when no list is passed.
        size = 0;
        if (banners != null) {
            size = banners.size();
        }
        isInfiniteLoop = false;
    }

    @Override
    public int getCount() {
        // Example: with 3 banners the count is 3, or Integer.MAX_VALUE with looping on.
        return isInfiniteLoop ? Integer.MAX_VALUE : banners.size();
    }

    private int getPosition(int position) {
        // Maps an adapter position to a list index; with 3 banners and looping on, position 7
        // gives 7 % 3 = 1, and with looping off it is returned unchanged.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public Object getItem(int position) {
        // Gives back the position itself, not the banner map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolder holder;
        // A new view is a single ImageView that fills its parent, with FIT_XY stretching the image
        // to its bounds regardless of aspect ratio; the holder goes into the tag so a recycled
        // view can skip this setup.
        if (view == null) {
            holder = new ViewHolder();
            view = holder.imageView = new ImageView(context);
            holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The image comes from the "img_url" of the wrapped index, so with looping on every cycle
        // of positions shows the same images in order.
        ImageLoader.getInstance().displayImage(banners.get(getPosition(position)).get("img_url"),
                holder.imageView, new SimpleImageLoadingListener() {

                });
        // The listener is set again on every bind, so a recycled view always acts for the position
        // it now shows; the captured position is wrapped again at click time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = banners.get(getPosition(position)).get("type");
                String urls = banners.get(getPosition(position)).get("url");
                String ctype = banners.get(getPosition(position)).get("ctype");
                String urlid = banners.get(getPosition(position)).get("id");
                // The type checks are separate ifs, but since type holds one value at most one
                // branch runs; a "news" banner with a non-empty url opens the web screen, and
                // "login" counts as "0" when the key is absent.
                if ("news".equals(type) && !"".equals(urls)) {
                    String login = "0";
                    if (banners.get(getPosition(position)).containsKey("login")) {
                        login = banners.get(getPosition(position)).get("login");
                    }
                    // With login "1", the user id and phone from the application's user map are
                    // added to the url through CommonUtil.appendUrl when both are non-empty;
                    // otherwise the login screen opens with type "finish" instead of the page.
                    if ("1".equals(login)) {
                        String uid = (String) BjbusApplication.getUsermap().get("v_uid");
                        String mobile = (String) BjbusApplication.getUsermap().get("v_tel");
                        if (!"".equals(uid) && !"".equals(mobile)) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("v_uid", uid);
                            params.put("v_tel", mobile);
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("name", "syvp");
                            intent.putExtra("pramate", CommonUtil.appendUrl(urls, params));
                            intent.putExtra("title", banners.get(getPosition(position)).get("title"));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("type", "finish");
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("name", "syvp");
                        intent.putExtra("pramate", urls);
                        intent.putExtra("title", banners.get(getPosition(position)).get("title"));
                        context.startActivity(intent);
                    }
                }
                // For "details", a non-empty id opens a detail screen for ctype 1 to 5, passing
                // the id under "id" or, for ctype 2, under "bid"; any other ctype does nothing.
                if ("details".equals(type) && !"".equals(ctype)) {
                    if (!"".equals(urlid)) {
                        if ("1".equals(ctype)) {
                            //运营线路
                            Intent intent = new Intent(context, SWInfoActivity.class);
                            intent.putExtra("type", "ykxl");
                            intent.putExtra("id", urlid);
                            context.startActivity(intent);
                        } else if ("2".equals(ctype)) {
                            //直通车详情
                            Intent intent = new Intent(context, DirectInfoActivity.class);
                            intent.putExtra("bid", urlid);
                            context.startActivity(intent);
                        } else if ("3".equals(ctype)) {
                            Intent intent = new Intent(context, HolidayInfoActivity.class);
                            intent.putExtra("id", urlid);
                            context.startActivity(intent);
                        } else if ("4".equals(ctype)) {
                            //休闲巴士详情
                            Intent intent = new Intent(context, LeiInfoActivity.class);
                            intent.putExtra("id", urlid);
                            context.startActivity(intent);
                        } else if ("5".equals(ctype)) {
                            //高铁班车详情
                            Intent intent = new Intent(context, TrainInfoActivity.class);
                            intent.putExtra("id", urlid);
                            context.startActivity(intent);
                        }
                    } else {
                        // An empty id opens the list screen for the same ctype instead, e.g. ctype
                        // "4" opens LeisureActivity; ctype "1" passes index "1" to the shuttle
                        // screen.
                        if ("1".equals(ctype)) {
                            //运营线路
                            Intent intent = new Intent(context, SWShuttleActivity.class);
                            intent.putExtra("index", "1");
                            context.startActivity(intent);
                        } else if ("2".equals(ctype)) {
                            //直通车
                            Intent intent = new Intent(context, DirectlistActivity.class);
                            context.startActivity(intent);
                        } else if ("3".equals(ctype)) {
                            Intent intent = new Intent(context, HolidayListActivity.class);
                            context.startActivity(intent);
                        } else if ("4".equals(ctype)) {
                            //休闲巴士
                            Intent intent = new Intent(context, LeisureActivity.class);
                            context.startActivity(intent);
                        } else if ("5".equals(ctype)) {
                            //高铁班车
                            Intent intent = new Intent(context, TrainListActivity.class);
                            context.startActivity(intent);
                        }
                    }
                }
                // "queue" follows the same list targets as the empty-id details case but covers
                // only ctype 1 to 4, so ctype "5" opens nothing here.
                if ("queue".equals(type) && !"".equals(ctype)) {
                    if ("1".equals(ctype)) {
                        //运营线路
                        Intent intent = new Intent(context, SWShuttleActivity.class);
                        intent.putExtra("index", "1");
                        context.startActivity(intent);
                    } else if ("2".equals(ctype)) {
                        //直通车
                        Intent intent = new Intent(context, DirectlistActivity.class);
                        context.startActivity(intent);
                    } else if ("3".equals(ctype)) {
                        Intent intent = new Intent(context, HolidayListActivity.class);
                        context.startActivity(intent);
                    } else if ("4".equals(ctype)) {
                        //休闲巴士
                        Intent intent = new Intent(context, LeisureActivity.class);
                        context.startActivity(intent);
                    }
                }
                // "discount" reacts only to ctype "1", opening the discount screen with index "1".
                if ("discount".equals(type) && !"".equals(ctype)) {
                    if ("1".equals(ctype)) {//运营巴士折扣
                        Intent intent = new Intent(context, DiscountLActivity.class);
                        intent.putExtra("index", "1");
                        context.startActivity(intent);
                    }
                }
            }
        });
        // The same view is returned whether it was newly made or recycled.
        return view;
    }

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so it can be chained onto the constructor; getCount and getPosition read the
     * new value on their next call.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    /**
     * Holds the one ImageView each banner view consists of, so a recycled view skips building a
     * new one.
     */
    private static class ViewHolder {
        ImageView imageView;
    }
}
