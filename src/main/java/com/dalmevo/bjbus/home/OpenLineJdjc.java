/*
 * Runs the booking screen for one bus line. It fetches the line's details and shows them, builds a
 * segmented bar of departure time slots, and keeps one passenger row per rider, up to five, each
 * with a phone number and a boarding-stop spinner. It then submits an order and opens a payment
 * screen. Control starts in onCreate, which calls initData. Switching slots goes back to initData
 * or, for a slot already fetched, through handler message 0 to date(). The "+"/"−" buttons ask the
 * server through validate() whether the new rider count is allowed. listmap, allValues and
 * map_infoend form the shared state that getView, validate and submit all read and write.
 */
package com.dalmevo.bjbus.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.alipay.AliPayActivity;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.business.home.FwggActivity;
import com.dalmevo.bjbus.business.user.ConetuserActivity;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.Utils;
import com.dalmevo.bjbus.widget.BaseThemeActivity;
import com.dalmevo.bjbus.wxpay.PayActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.dalmevo.snail.listview.CustomListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*点播及拼车 详情*/
public class OpenLineJdjc extends BaseThemeActivity implements RadioGroup.OnCheckedChangeListener{

	private LinearLayout layout_wait=null;
	private RadioGroup segmentText,rg_zffs;
	private Button bt_jia=null, bt_jian=null,bt_submit=null;
	private TextView tv_jia=null,tv_startime=null,tv_bmoney=null,tv_syzw=null,tv_dgrs=null;
	private TextView tv_sstop=null,tv_estop=null,tv_ktrq=null,tv_gr,tv_gsmc,tv_qtxx;
	/**
	 * type is the invoice choice returned by the invoice screen: "1" no invoice, "2" personal,
	 * anything else a company invoice; o_pay is overwritten in submit from the chosen payment
	 * button.
	 */
	private String type="1",o_pay="1",v_btype="0";
	/**
	 * Cache of slot details already fetched; each entry holds "id" (the slot's bid as a String)
	 * and "list" (its v_busInfo map), so reselecting that slot can skip the network call.
	 */
	private List<Map<String, Object>> listmap_sj=new ArrayList<Map<String,Object>>();
	/**
	 * map_infoend is the slot the order and validation requests use: initData and date() both
	 * replace it. map_info is only replaced by initData, so after a cached switch it can still
	 * hold the last fetched slot.
	 */
	private Map<String, Object> map_info,map_infoend;
	private List<Map<String, Object>> listmap;
	private LinearLayout ly_ccsj;
	private CustomListView  line_ccr=null;
	private Map<String, Object> map_infoyz;
	private RadioButton fs;
	private TextView  tv_bz;
	private RelativeLayout rl_fpxx;
	private RadioButton radiobutton;
	/**
	 * The "timelist" array from the first fetch; each entry's "gids" string doubles as the Android
	 * view id of its slot radio button.
	 */
	private List<Map<String, String>> timelist;
	private ImageButton xlzx,zdsj;
	private EditText xyhl;
	/**
	 * Id of the slot radio button checked last, as a String; every other slot button is repainted
	 * black.
	 */
	private String checkid="";
	/**
	 * Maps a passenger row's "id" string ("0" to "4") to the selected spinner position. Position 0
	 * is the "请选择" prompt entry, so 0 means no stop chosen yet.
	 */
	private Map<String,Integer> allValues;
	/**
	 * Spinner options shared by all rows: "请选择" at index 0, then the boarding stops. submit turns
	 * a stored position back into the stop name through this list.
	 */
	private List<String> list;
	private long lastClick;
	private MyLvAdapter adapter;
	private String blance="",busstation="";
	/**
	 * count counts calls to onCheckedChanged and gates slot switching and repainting. countrs is
	 * the rider count shown in tv_jia, reset to 1 whenever a slot changes.
	 */
	private int count=0,countrs=1;//排次人数1默认，控制线路
	private ProgressDialog Pdialog,Pdialog1,Pdialog2,Pdialog3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.openlineinfo_jdjc);
		 /*控件初始化*/
		layout_wait=(LinearLayout)findViewById(R.id.layout_wait);
		segmentText =(RadioGroup)findViewById(R.id.segment_text);
		rg_zffs =(RadioGroup)findViewById(R.id.rg_zffs);
		ly_ccsj=(LinearLayout)findViewById(R.id.ly_ccsj);
		rl_fpxx=(RelativeLayout)findViewById(R.id.rl_fpxx);
		xlzx=(ImageButton)findViewById(R.id.xlzx);
		zdsj=(ImageButton)findViewById(R.id.zdsj);
		bt_jia=(Button)findViewById(R.id.bt_jia);
		bt_jian=(Button)findViewById(R.id.bt_jian);
		bt_submit=(Button)findViewById(R.id.bt_submit);
		xyhl=(EditText)findViewById(R.id.xyhl);
		tv_jia=(TextView)findViewById(R.id.tv_jia);
		tv_gr=(TextView)findViewById(R.id.tv_gr);
		tv_gsmc=(TextView)findViewById(R.id.tv_tt);
		tv_qtxx=(TextView)findViewById(R.id.tv_qtxx);
		tv_sstop=(TextView)findViewById(R.id.tv_sstop);
		tv_estop=(TextView)findViewById(R.id.tv_estop);
		tv_bmoney=(TextView)findViewById(R.id.tv_bmoney);
		tv_startime=(TextView)findViewById(R.id.tv_startime);
		tv_ktrq=(TextView)findViewById(R.id.tv_ktrq);
		tv_syzw=(TextView)findViewById(R.id.tv_syzw);
		tv_dgrs=(TextView)findViewById(R.id.tv_dgrs);
		line_ccr=(CustomListView)findViewById(R.id.line_ccr);
		tv_bz=(TextView)findViewById(R.id.tv_bz);
		// Reads a saved note string from shared preferences, defaulting to empty, and shows it in
		// tv_bz.
		String bz=com.dalmevo.bjbus.util.Utils.getSharedPreferences(context).getString("swdgbz", "");
		tv_bz.setText(bz);
		// Seeds one empty passenger row. Its id is the Integer 0 while later rows use Strings, but
		// both render as "0", "1"… through toString(), which is how allValues is keyed.
		listmap=new ArrayList<Map<String,Object>>();
		Map<String, Object> map1=new HashMap<String, Object>();
		map1.put("id",0);
		map1.put("v_pname", "");
		map1.put("v_ptel","");
		map1.put("v_pic","");
		map1.put("scdd","");
		listmap.add(map1);
		// The adapter constructor also rebuilds list and allValues. At this point busstation is
		// still empty, so the spinner offers only "请选择" until initData replaces the adapter.
		adapter=new MyLvAdapter(listmap, this);
		line_ccr.setAdapter(adapter);
		//加号减号事件控制人数
		bt_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is appended before the server check so that the list already has the new
				// size. If validate gets a non-"00" status it removes the row again. Five rows is
				// the hard maximum.
				if((listmap.size())<5){
					Map<String, Object> map2=new HashMap<String, Object>();
					map2.put("id", listmap.size()+"");
					map2.put("v_pname", "");
					map2.put("v_ptel","");
					map2.put("v_pic","");
					map2.put("scdd","");
					listmap.add(map2);
					// The new row's key equals its index (for example the third row gets "2"),
					// keeping allValues keys equal to row positions as submit expects.
					allValues.put((listmap.size()-1)+"", 0);
					// 预定验证
					validate(countrs+1,"jia");
				}
				
			}
		});
		bt_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one row always stays. The last row is dropped first, and validate
				// re-adds an empty row if the server rejects the smaller count.
				if (listmap.size()>1){
					listmap.remove(listmap.size()-1);
					allValues.remove(listmap.size());//取消选择
					validate(countrs-1,"jian");
				}
			}
		});
		//行驶路线 证书
		xlzx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog dialog = new AlertDialog.Builder(context)  
	            .setTitle("信息提示")  
	            .setMessage("内容将耗费大量流量建议在WIFI环境下查看")  
	            .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();
	                }  
            }).setPositiveButton("继续查看", new DialogInterface.OnClickListener() {   //确定按钮及触发事件  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.dismiss(); 
    				Intent intent=new Intent(context, FwggActivity.class);
    				intent.putExtra("name", "xlzx");
    				// The id handed to the detail screen is the current slot's bid, so this needs
    				// initData to have succeeded first.
    				intent.putExtra("id", map_infoend.get("bid").toString());
    				startActivity(intent);
                }}).create();  
				dialog.show();  
			}
		});
		//说明
		zdsj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog dialog = new AlertDialog.Builder(context)  
	            .setTitle("信息提示")  
	            .setMessage("内容将耗费大量流量建议在WIFI环境下查看")  
	            .setNegativeButton("取消",new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                	dialog.dismiss();
	                }  
            }).setPositiveButton("继续查看", new DialogInterface.OnClickListener() {   //确定按钮及触发事件  
                public void onClick(DialogInterface dialog, int which) {  
                    dialog.dismiss(); 
                    Intent intent=new Intent(context, FwggActivity.class);
                    intent.putExtra("name", "zdsj");
    				intent.putExtra("id", map_infoend.get("bid").toString());
                    startActivity(intent);
                }}).create();  
				dialog.show();  
			}
		});
		//发票信息
		rl_fpxx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(OpenLineJdjc.this,FapiaoActivity.class);
				// The invoice screen gets the current choice. For a company invoice it also gets
				// the shown title and extra text so they can be edited. The result returns through
				// onActivityResult with result code 30.
				if("1".equals(type)){
					intent.putExtra("type", "1");
				}else if("2".equals(type)){
					intent.putExtra("type", "2");
				}else{
					intent.putExtra("type", "3");
					intent.putExtra("gsmc", tv_gsmc.getText().toString());
					intent.putExtra("qtxx", tv_qtxx.getText().toString());
				}
				// Request code 200 is not checked later: onActivityResult switches only on the
				// result code.
				startActivityForResult(intent, 200); 
			}
		});
		
		//确认下单
		bt_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Moving focus to the other field ends editing of the focused phone box, so its
				// TextWatcher has written the last text into listmap before the rows are read.
				xyhl.requestFocus();
				fs=(RadioButton)findViewById(rg_zffs.getCheckedRadioButtonId());//支付方式
				Boolean titile=true;
				// Matches only strings of digits, including the empty string; the length test on
				// the next lines requires exactly 11.
				Pattern pattern = Pattern.compile("[0-9]*");
				for (int i = 0; i < listmap.size(); i++) {
					String v_ptel=listmap.get(i).get("v_ptel").toString();
					// The station position is looked up by the row index as a String, relying on
					// row ids matching their positions.
					int scdd=allValues.get(i+"");
					// A row is complete only when its phone is non-blank and a real stop is chosen
					// (position above the prompt entry 0). Any failing row clears titile, and
					// every problem found shows its own toast.
					if(!"".equals(v_ptel.trim())&&!(scdd==0)){
						if(v_ptel.trim().length()!=11||!pattern.matcher(v_ptel.trim()).matches()){
							titile=false;
							Toast.makeText(context, "手机格式不正确", Toast.LENGTH_SHORT).show();
						}
						// Each phone is compared with every later row's phone as raw, untrimmed
						// text, so two rows with the same number in the same spelling block
						// submission.
						for (int j = i+1; j < listmap.size(); j++) {
							if(listmap.get(i).get("v_ptel").toString().equals(listmap.get(j).get("v_ptel").toString())){
								Toast.makeText(context, "电话号不能重复", Toast.LENGTH_SHORT).show();
								titile=false;
							}
						}
					}else{
						titile=false;
						Toast.makeText(context, "信息不完整", Toast.LENGTH_SHORT).show();
					}
				}
			
				// The order is sent only when every row passed. Pdialog1 is dismissed in submit's
				// success callback.
				if(titile){
					Pdialog1 = ProgressDialog.show(context, "请稍等", "数据提交中");
					Pdialog1.setCancelable(true);
					// Defers submit() to a later message on the handler's thread, after this click
					// handler has returned.
					handler.post(new Runnable() {
						@Override
						public void run() {
							submit();
						}
					});
					
				}
				
			}
		});
		segmentText.setOnCheckedChangeListener(this);//小分时
		// The launching Intent must carry an "id" extra, the bid of the slot to load first.
		String id=getIntent().getExtras().getString("id");//id为大分时
		initData(id);
	}
	//点播排次线路控制
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The newly checked button turns white here. initData and date() paint all other slot
			// buttons black, using checkid.
			checkid=String.valueOf(checkedId);
			radiobutton=(RadioButton)findViewById(checkedId);
			radiobutton.setTextColor(Color.WHITE);
			Boolean boolea=true;
			// 前两次选中来自初始化，不切换线路
			if((count==0)||(count==1)){
				
			}else{
				// On the third and later selections, a slot already in the cache is redrawn
				// through handler message 0 without a request; otherwise it is fetched with
				// initData.
				for (int i = 0; i < listmap_sj.size(); i++) {
					if(String.valueOf(checkedId).equals(listmap_sj.get(i).get("id"))){
						boolea=false;
						countrs=1;
						Message msg=new Message();
						Bundle b = new Bundle();  
						b.putString("name", String.valueOf(checkedId));
						msg.setData(b);
						msg.what = 0;
						handler.sendMessage(msg);
						break;
					}
				}
				// Reached only when no cached entry matched, so each slot is fetched at most once
				// through this path.
				if(boolea){
					countrs=1;
					initData(String.valueOf(checkedId));
				}
			}
			// Counting every call keeps the first two calls, which the comment above attributes to
			// initialization, from reloading the slot.
			count++;
			
	}
	//预定线路验证数据
	public void validate(final int number, final String type){
		// Asks the server about number riders for the current slot and date. The MD5 signature
		// covers the same query text plus the key, so any change to the parameters must be made in
		// both strings.
		String urlString="http://api.busservice.example/MInterface/dzPrice.php?v_mid=10001&v_bid="+map_infoend.get("bid").toString()
				+"&v_bdate="+map_infoend.get("bsdate").toString()+"&v_number="+String.valueOf(number)+"&v_bstate=5"+
				"&v_signMsg="+CommonUtil.getMd5Str("v_mid=10001&v_bid="+map_infoend.get("bid").toString()+
						"&v_bdate="+map_infoend.get("bsdate").toString()+"&v_number="+String.valueOf(number)+"&v_bstate=5&v_key=SIGN_KEY_PLACEHOLDER");
		Pdialog = ProgressDialog.show(context, "请稍等", "正在验证数据");
		Pdialog.setCancelable(true);
		// 使用 FastJson
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog.dismiss();
				Map<String,Object> map=JSON.parseObject(content,new TypeReference<Map<String,Object>>() {});
				// Only "00" accepts the new count. The adjusted row list is then kept, the counter
				// moves by one and the price text takes the server's "price".
				if("00".equals(map.get("v_status"))){
					if("jia".equals(type)){
						countrs++;
						tv_jia.setText(countrs+"");
						bt_jian.setBackgroundResource(R.drawable.jianyellow);//减号可点
						// Five rows greys the plus button and one row (below) resets the minus
						// button's drawable, matching the limits checked in the click handlers.
						if(listmap.size()==5){
							bt_jia.setBackgroundResource(R.drawable.jiagrey);
						}
					}else{
						countrs--;
						tv_jia.setText(countrs+"");
						bt_jia.setBackgroundResource(R.drawable.jia);//加号可点击
						if(listmap.size()==1){
							bt_jian.setBackgroundResource(R.drawable.jian);
						}
					}
					
					tv_dgrs.setText("￥"+map.get("price")+"元");
					adapter.notifyDataSetChanged();
				}else{
					// Rejection undoes the change made before the call: a "jia" request drops the
					// row just added, and a "jian" request re-adds an empty row keyed by its new
					// index.
					Toast.makeText(context,"预定人数超过限制", Toast.LENGTH_SHORT).show();
					if("jia".equals(type)){
						listmap.remove(listmap.size()-1);
						allValues.remove(listmap.size());//取消选择
					}else{
						Map<String, Object> map2=new HashMap<String, Object>();
						map2.put("id", listmap.size()+"");
						map2.put("v_pname", "");
						map2.put("v_ptel","");
						map2.put("v_pic","");
						map2.put("scdd","");
						listmap.add(map2);
						allValues.put((listmap.size()-1)+"", 0);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// On a network failure only a toast appears; the row list keeps the change made by
				// the click handler.
				Toast.makeText(context,"连接超时", Toast.LENGTH_SHORT).show();
				Pdialog.dismiss();
			}
			@Override
			public void onFinish() {
			}
		});
		
	}
	
	public void initData(String id){
		//界面颜色变化		
		if(count!=0){
			// Repaints every slot button except the checked one in black. It is skipped on the
			// first load, when timelist has not been read yet.
			for (int i = 0; i < timelist.size(); i++) {
				Map<String, String> maptime=timelist.get(i);
				if(!maptime.get("gids").equals(checkid)){
					radiobutton=(RadioButton)findViewById(Integer.parseInt(maptime.get("gids").toString()));
					radiobutton.setTextColor(Color.BLACK);
				}
				
			}
		}
		
		Pdialog = ProgressDialog.show(context, "请稍等", "数据加载中");
		Pdialog.setCancelable(true);
		// Fetches the details for slot id. The signature is computed over the text with a raw "|"
		// and only the finished URL has "|" escaped to %7c, so the server presumably checks the
		// decoded query.
		String urlString="http://api.busservice.example/MInterface/dzGinfo.php?v_mid=10001&v_bid="+id+"&v_bdata=btype:0|lstate:5" +
				"&v_signMsg="+com.quadador.wangfei.utils.CommonUtil.getMd5Str("v_mid=10001&v_bid="+id+"&v_bdata=btype:0|lstate:5&v_key=SIGN_KEY_PLACEHOLDER");
		urlString=urlString.replace("|","%7c");
		// 使用 FastJson
		HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				Pdialog.dismiss();
				Map<String, Object> map = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
				// Any status but "00" shows the server's v_scontent message and leaves the screen
				// as it was.
				if ("00".equals(map.get("v_status").toString())) {
					map_info=(Map<String, Object>) map.get("v_busInfo");
					// Both fields point to the same map here. Only map_infoend is replaced again
					// when date() switches to a cached slot.
					map_infoend=map_info;
					Map<String, Object> map1=new HashMap<String, Object>();
					map1.put("id", map_info.get("bid").toString());
					map1.put("list", map_info);
					// Caches this slot so that reselecting it later goes through handler message 0
					// instead of another request.
					listmap_sj.add(map1);
					tv_startime.setText(map_info.get("bstime").toString());
					tv_bmoney.setText("￥"+map_info.get("bprice")+"元");
					tv_dgrs.setText("￥"+map_info.get("bprice")+"元");
					tv_ktrq.setText(map_info.get("nowtime").toString());
					busstation=map_info.get("bscommunity").toString();//预定上车站点
					tv_jia.setText(countrs+"");
					Map<String, Object> map2=new HashMap<String, Object>();
					map2.put("id", 0);
					map2.put("v_pname", "");
					map2.put("v_ptel","");
					map2.put("v_pic","");
					map2.put("scdd","");
					// Resets the order to one empty rider. A new adapter is built after busstation
					// is set above, because the adapter constructor reads busstation into the stop
					// list and resets every selection to 0.
					listmap.clear();
					listmap.add(map2);
					adapter=new MyLvAdapter(listmap, OpenLineJdjc.this);
					line_ccr.setAdapter(adapter);
					tv_sstop.setText(Html.fromHtml(map_info.get("bscommunity").toString()).toString());
					tv_estop.setText(Html.fromHtml(map_info.get("becommunity").toString()).toString());
					// Slot buttons are built only on the very first successful load (count 0).
					// Later loads reuse the bar and only update texts and colours.
					if(count==0){
					WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
					Display display= manager.getDefaultDisplay();   
					 int width = display.getWidth();  
					//段时生成 多分时
					timelist=(List<Map<String, String>>) map_info.get("timelist");
					if(timelist==null||timelist.size()==0){
						ly_ccsj.setVisibility(View.GONE);
					}else{
					for (int i = 0; i < timelist.size(); i++) {
						Map<String, String> maptime=timelist.get(i);
						RadioButton radiobutton = new RadioButton(context);
						radiobutton.setId(Integer.valueOf(maptime.get("gids")));
						radiobutton.setText(maptime.get("bstime"));
						// Buttons share the screen width minus 100 px. For example, a 1080 px
						// screen with 3 slots gives (1080−100)/3 = 326 px each, using integer
						// division.
						radiobutton.setWidth((width-100)/timelist.size());  
						radiobutton.setHeight(73);
						radiobutton.setGravity(Gravity.CENTER);
						radiobutton.setButtonDrawable(getResources()
				                .getDrawable(android.R.color.transparent));
						// Three or more slots get left, middle and right segment backgrounds; two
						// get left and right; a single slot gets the standalone segment_button
						// background.
						if(timelist.size()>2){
							if(i==0){
								radiobutton.setBackgroundResource(R.drawable.segment_radio_left);
							}else if(i==timelist.size()-1){
								radiobutton.setBackgroundResource(R.drawable.segment_radio_right);
							}else{
								radiobutton.setBackgroundResource(R.drawable.segment_radio_middle);
							}
						}else if(timelist.size()==2){
							if(i==0){
								radiobutton.setBackgroundResource(R.drawable.segment_radio_left);
							}else{
								radiobutton.setBackgroundResource(R.drawable.segment_radio_right);
							}
						}else{
							radiobutton.setBackgroundResource(R.drawable.segment_button);
						}
						segmentText.addView(radiobutton);
					}
					// Checks the button whose gids equals the loaded bid. This fires
					// onCheckedChanged, which while count is still 0 or 1 only recolours the
					// button.
					String gids=map_info.get("bid").toString();
					for (int i = 0; i < timelist.size(); i++) {
						Map<String, String> maptime=timelist.get(i);
						if(maptime.get("gids").equals(gids)){
							segmentText.check(Integer.valueOf(maptime.get("gids")));
						}
					}
					}
					}
				}else
					Toast.makeText(context,  map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(Throwable error) {
				// A failed first or later detail request closes the whole screen after the toast.
				Pdialog.dismiss();
				Toast.makeText(context,"请求超时", Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFinish() {
			}
		});
		
	}
	
	/**
	 * Supplies one row per passenger and keeps each row's phone text and stop choice in the
	 * activity's listmap and allValues. The list_map field is stored, but the count and data come
	 * from the outer listmap.
	 */
	class MyLvAdapter extends BaseAdapter {
		private List<Map<String, Object>> list_map;
		
		ViewHolder holder = null;
		private Integer index1=-1;
		private Context context;
		/**
		 * Each construction rebuilds the shared stop list from the current busstation and replaces
		 * allValues with fresh zero selections. An adapter must therefore be built only after
		 * busstation holds the new slot's stops.
		 */
		public MyLvAdapter(List<Map<String, Object>> list_map,Context context){
			this.context=context;
			this.list_map=list_map;
			list=new ArrayList<String>();
			list.add("请选择");
			//动态加载站点
			if (busstation==null||"".equals(busstation)){
				
			}else{
			// busstation is split on commas. For example "A,B" gives ["请选择","A","B"]; a value with
			// no comma is added as one stop; an empty value leaves only the prompt.
			if (busstation.indexOf(",")!=-1){
				String[]stationlist=busstation.split(",");
				for (int j = 0; j < stationlist.length; j++) {
					list.add(stationlist[j]);
				}
			} else{
				list.add(busstation);
			}
			}
			allValues = new HashMap<String, Integer>();// 保存所有选择值
			putAllValues();
		
		}
		@Override
		public int getCount() {
			return listmap.size();
		}

		private void putAllValues() {
			for (int i = 0; i < listmap.size(); i++) {
				allValues.put(listmap.get(i).get("id").toString(), 0);//默认为零啊
			}
		
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View view, ViewGroup parent) {
			// New row views get a holder, a spinner adapter over the shared stop list and a phone
			// watcher. Recycled views only have their index tags updated, so listeners write to
			// the row currently shown.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.ccr_itemjdjc, null);
				holder = new ViewHolder();
				holder.et_cphone = (EditText) view.findViewById(R.id.et_ccrsj);
				// The watcher reads this tag to learn which row the text belongs to, so the tag
				// must be refreshed whenever the view is reused.
				holder.et_cphone.setTag(index);
				// 加好事件
				holder.iv_jiahao = (ImageView) view.findViewById(R.id.iv_jiahao);
				holder.sp_scdd = (Spinner) view.findViewById(R.id.et_scdd);//上车地点
				holder.sp_scdd.setTag(index);
				@SuppressWarnings({ "unchecked", "rawtypes" })
				ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item,list);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				holder.sp_scdd.setAdapter(adapter); 
				// The listener keys the selection by the spinner's prompt, which getView sets to
				// the row id before restoring the selection.
				holder.sp_scdd.setOnItemSelectedListener(new ItemClickSelectListener(holder.sp_scdd));
				view.setTag(holder);// 保存视图
				// 文本框事件
				class MyTextWatcher implements TextWatcher {
					private ViewHolder mHolder;
					private String names;

					public MyTextWatcher(String name,ViewHolder holder) {
						mHolder = holder;
						names = name;
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					/**
					 * Writes the edited phone number into the row at the tagged position. It also
					 * fires when getView sets the text below, which simply writes the same value
					 * back.
					 */
					@Override
					public void afterTextChanged(Editable s) {
						if (s != null) {
							if("et_cphone".equals(names)){
								int position = (Integer) mHolder.et_cphone.getTag();//文本框点击事件
								listmap.get(position).put("v_ptel", s.toString());//电话号码
							}
						}
					}
				}
				holder.et_cphone.addTextChangedListener(new MyTextWatcher("et_cphone",holder));
				 view.setTag(holder);
				 
			} else {
				holder = (ViewHolder) view.getTag();
				holder.et_cphone.setTag(index);
				holder.sp_scdd.setTag(index);
			}
			// The row id (for example "2") is put into the spinner prompt, where
			// ItemClickSelectListener reads it back as the allValues key.
			String checkedName = listmap.get(index).get("id").toString();
			holder.sp_scdd.setPrompt(checkedName);
			// Restores the stop saved for this row so that scrolling or notifyDataSetChanged does
			// not reset the spinner to the prompt entry.
			int spinnerOptionPosition = (Integer) allValues.get(checkedName);
			Log.d("CheckList", checkedName+" = = "+spinnerOptionPosition);
			holder.sp_scdd.setSelection(spinnerOptionPosition);// 设置默认值
			// 加号点击
			holder.iv_jiahao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String v_uid= com.dalmevo.bjbus.util.Utils.getSharedPreferences(OpenLineJdjc.this).getString("v_uid", "");
						// "".endsWith(v_uid) is true only for an empty id, so a stored user id
						// opens the contact picker. Its chosen phone returns through
						// onActivityResult with result code 20 and this row's index.
						if (!"".endsWith(v_uid)&&v_uid!=null) {
							Intent intent = new Intent(OpenLineJdjc.this, ConetuserActivity.class);
							intent.putExtra("index", String.valueOf(index));
							intent.putExtra("type", "2");
							startActivityForResult(intent, 100);
				        } else {
				        	Intent intent = new Intent(context, LoginActivity.class);
				        	intent.putExtra("type", "finish");
					        startActivity(intent);
						}
				}
			});
			// 绑定数据
			holder.et_cphone.setText(Html.fromHtml(listmap.get(index).get("v_ptel").toString()));
			return view;
		}

		/**
		 * Caches the three child views of a row so that recycled views skip findViewById.
		 */
		private class ViewHolder {
			EditText et_cphone;
			ImageView iv_jiahao;
			Spinner sp_scdd;
			
		}
		/**
		 * Stores each spinner's chosen position in allValues under the row id held in that
		 * spinner's prompt.
		 */
		private class ItemClickSelectListener implements AdapterView.OnItemSelectedListener {  
			Spinner sp_scdd;
			public ItemClickSelectListener(Spinner sp_scdd) {
				this.sp_scdd = sp_scdd;
			}
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,  
					int position, long id) {
				allValues.put(sp_scdd.getPrompt().toString(), position);   
			}  
			@Override  
			public void onNothingSelected(AdapterView<?> parent) {   
			}
		}
	}
	
	//分时事件控制 
	Handler handler = new Handler() {
	        // Runs on the thread that created the activity, so the UI updates posted from
	        // onCheckedChanged, submit and onActivityResult happen there.
	        public void handleMessage(Message msg) {
	          switch (msg.what) {
	          case 0:
	        	  // Case 0 carries the checked slot id under "name" and redraws from the matching
	        	  // cache entry through date().
	        	  String id=msg.getData().getString("name");
		          for (int i = 0; i < listmap_sj.size(); i++) {
		        	  if(listmap_sj.get(i).get("id").equals(id)){
		        		  date((Map<String, Object>) listmap_sj.get(i).get("list"));
		        	  }
		          	}
	        	  
	              break;
	          // Case 1 is sent by submit when the order status is "25"; case 3 for any other
	          // failed status.
	          case 1:
	        	  Toast.makeText(context, "手机号已经在系统购买", Toast.LENGTH_SHORT).show();
	              break;
	          case 2:
	           	Bundle bundle = msg.getData(); 
	        	// Case 2 applies the invoice result: type "3" shows the company title and extra
	        	// text, "2" shows "个人", and any other type hides all three fields.
	        	if("3".equals(bundle.get("type").toString())){
	        		tv_qtxx.setVisibility(View.VISIBLE);
	            	tv_gsmc.setVisibility(View.VISIBLE);
	            	tv_gr.setVisibility(View.GONE);
	            	tv_gsmc.setText(bundle.get("gsmc").toString());
		            tv_qtxx.setText(bundle.get("qtxx").toString());
	        	}else if("2".equals(bundle.get("type").toString())){
	        		tv_qtxx.setVisibility(View.GONE);
	        		tv_gsmc.setVisibility(View.GONE);
	        		tv_gr.setVisibility(View.VISIBLE);
	        		tv_gr.setText("个人");
	        	}else{
	        		tv_qtxx.setVisibility(View.GONE);
	        		tv_gsmc.setVisibility(View.GONE);
	        		tv_gr.setVisibility(View.GONE);
	        	}
	              break;
	          case 3:
	        	  Toast.makeText(context, "预定人数超过限制", Toast.LENGTH_SHORT).show();
	              break;
	          }
	        }
	      };
	    //切换分时事件
	      public void date(Map<String, Object> maplist){
	    	  
	    	  	// Switches to a cached slot without a request. Only map_infoend changes, so
	    	  	// map_info (used for the payment screen's route name) still refers to the last
	    	  	// fetched slot.
	    	  	map_infoend=maplist;
	    	  	Map<String, Object> map2=new HashMap<String, Object>();
				map2.put("id", 0);
				map2.put("v_pname", "");
				map2.put("v_ptel","");
				map2.put("v_pic","");
				map2.put("scdd","");
				// The rider list goes back to one empty row, matching countrs, which
				// onCheckedChanged reset to 1.
				listmap.clear();
				listmap.add(map2);
				//界面颜色变化
				for (int i = 0; i < timelist.size(); i++) {
					Map<String, String> maptime=timelist.get(i);
					if(!maptime.get("gids").equals(checkid)){
						radiobutton=(RadioButton)findViewById(Integer.parseInt(maptime.get("gids").toString()));
						radiobutton.setTextColor(Color.BLACK);
					}
				}
				busstation=maplist.get("bscommunity").toString();//预定上车站点
				tv_startime.setText(maplist.get("bstime").toString());
				tv_bmoney.setText("￥"+maplist.get("bprice")+"元");
				tv_dgrs.setText("￥"+maplist.get("bprice")+"元");
				tv_ktrq.setText(maplist.get("nowtime").toString());
				tv_jia.setText(countrs+"");//初始为1
				tv_sstop.setText(Html.fromHtml(maplist.get("bscommunity").toString()).toString());
				tv_estop.setText(Html.fromHtml(maplist.get("becommunity").toString()).toString());
				// Built after busstation is updated above, so the stop spinners list this slot's
				// stops and all selections reset to the prompt entry.
				adapter=new MyLvAdapter(listmap, OpenLineJdjc.this);
				line_ccr.setAdapter(adapter);
	    	  
	      }
	      //提交订单
	      public void submit(){
	    	  String v_oin,v_ointitle,v_oincontent;
	    	  // Maps the invoice choice to request fields: "1" sends v_oin 0 with empty title and
	    	  // content, "2" sends a personal title, and otherwise the shown company title and
	    	  // extra text are sent.
	    	  if("1".equals(type)){
	    		  v_oin="0";v_ointitle="";v_oincontent="";
	    	  }else if("2".equals(type)){
	    		  v_oin="1";v_ointitle="个人";v_oincontent="";
	    	  }else{
	    		  v_oin="1";v_ointitle=tv_gsmc.getText().toString();v_oincontent=tv_qtxx.getText()+"";
	    	  }
	    	  //订单详情
	    	  String v_oblist="";
	    	  // Each rider becomes "|phone||stop" and riders are joined with "!!". For example two
	    	  // rows (A, stop index 1 = "X") and (B, "Y") give "|A||X!!|B||Y".
	    	  for (int i = 0; i < listmap.size(); i++) {
	    		  if(i==listmap.size()-1){
	    			  v_oblist=v_oblist+"|"+listmap.get(i).get("v_ptel").toString()+"||"+list.get(allValues.get(i+""));
	    		  }else{
	    			  v_oblist=v_oblist+"|"+listmap.get(i).get("v_ptel").toString()+"||"+list.get(allValues.get(i+""))+"!!";
	    		  }
				}
	    	//获取用户id 要不然返回去登录
	    	  String v_uid= com.dalmevo.bjbus.util.Utils.getSharedPreferences(this).getString("v_uid", "");
			 // Without a stored user id the login screen is opened; the order request below is
			 // still built with the empty id.
			 if (v_uid == null || "".equals(v_uid)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", "finish");
				startActivity(intent);
			 }
			 String price=tv_dgrs.getText().toString();//获取价格
			 // Strips the currency sign and the trailing character from the total. For example
			 // "￥25元" has "￥" at index 0, giving substring(1, 4) = "25".
			 price = price.substring((price.indexOf("￥")+1), price.length()-1);//总额
			 // Either "支付宝" button label sends pay code "1" and any other selected method sends
			 // "9"; the same labels choose the payment screen after the order succeeds.
			 if("支付宝客户端".equals(fs.getText().toString())||"支付宝网页版".equals(fs.getText().toString())){
				 o_pay="1";
			 }else{
				 o_pay="9";
			 }		
	    	 // Invoice title and content are URL-encoded in the query but signed unencoded, like
	    	 // the "|" escaping below, so the signature is computed over the decoded values.
	    	 String urlString = "http://api.busservice.example/MInterface/IOrder.php?v_mid=10001&v_uid="+v_uid+"&v_gid="+map_infoend.get("bid").toString()+"&v_gtype=2&v_bdate="
	 				+map_infoend.get("nowtime").toString()+"&v_btype="+"5"+"&v_oblist="+v_oblist+"&v_oin="+v_oin+"&v_ointitle="+Uri.encode(v_ointitle)
	 				+"&v_oincontent="+Uri.encode(v_oincontent)+"&v_ocontent="+""+"&v_oprice="+price+"&v_opay="+o_pay
	 				+"&v_signMsg="+ CommonUtil.getMd5Str("v_mid=10001&v_uid="+v_uid+"&v_gid="+map_infoend.get("bid").toString()+
	 						"&v_gtype=2&v_bdate="+map_infoend.get("nowtime").toString()+"&v_btype="+"5"+"&v_oblist="+v_oblist+"&v_oin="+v_oin+
	 						"&v_ointitle="+v_ointitle+"&v_oincontent="+v_oincontent+"&v_ocontent="+""+"&v_oprice="+price+"&v_opay="+o_pay+"&v_key=SIGN_KEY_PLACEHOLDER");
	 		 urlString=urlString.replace("|","%7c");
	         HttpUtil.getClient().get(urlString, new AsyncHttpResponseHandler() {
	     			@Override
	     			public void onSuccess(String content) {
	     				Pdialog.dismiss();
	     				 // 解析返回结果
	     				 Map<String, Object> map = JSON.parseObject(content,new TypeReference<Map<String, Object>>() {});
	     					Pdialog1.dismiss();
	     					// A status other than "00" goes through the handler: "25" gives the
	     					// already-purchased toast, anything else the rider-limit toast.
	     					if (!"00".equals(map.get("v_status"))) {
	     						Message msg=new Message();
	     						if("25".equals(map.get("v_status"))){
	     							msg.what = 1;
	     						}else{
	     							msg.what = 3;
	     						}	
	     						handler.sendMessage(msg);
	     					}else{
	     						// The payment screen is chosen by the label of the button checked
	     						// now, not when the order was sent.
	     						fs=(RadioButton)findViewById(rg_zffs.getCheckedRadioButtonId());//支付方式
	     						if("支付宝客户端".equals(fs.getText().toString())){
	     							Intent intent=new Intent(OpenLineJdjc.this,AliPayActivity.class);
	     							HashMap<String, String> maps=new HashMap<String, String>();
	     							maps.put("out_trade_no", map.get("ordersn").toString());
	     							maps.put("subject", map.get("otitle").toString());
	     							maps.put("body", map.get("otitle").toString());
	     							maps.put("price", map.get("price").toString());
	     							maps.put("pay_time", map.get("optime").toString());
	     							maps.put("oid", map.get("oid").toString());
	     							maps.put("osn", map.get("osn").toString());
	     							maps.put("state", "1");
	     							// The route name comes from map_info, the last fetched slot,
	     							// even after a switch through date().
	     							maps.put("busname", map_info.get("bsloop")+"——"+map_info.get("beloop"));
	     					    	intent.putExtra("almap", maps);
	     					    	startActivity(intent);
	     						}else if("支付宝网页版".equals(fs.getText().toString())){
	     							// The web payment screen gets only the order number, price and
	     							// order id, not the full map the other two screens get.
	     							Intent intent=new Intent(OpenLineJdjc.this,WyzfActivity.class);
	     							intent.putExtra("ordersn", map.get("ordersn").toString());
	     							intent.putExtra("price", map.get("price").toString());
	     							intent.putExtra("oid", map.get("oid").toString());
	     							startActivity(intent);
	     						}
	     						else{
	     							Intent intent=new Intent(OpenLineJdjc.this,PayActivity.class);
	     							HashMap<String, String> maps=new HashMap<String, String>();
	     							maps.put("out_trade_no", map.get("ordersn").toString());
	     							maps.put("subject", map.get("otitle").toString());
	     							maps.put("body", map.get("otitle").toString());
	     							maps.put("price", map.get("price").toString());
	     							maps.put("pay_time", map.get("optime").toString());
	     							maps.put("oid", map.get("oid").toString());
	     							maps.put("osn", map.get("osn").toString());
	     							maps.put("busname", map_info.get("bsloop")+"——"+map_info.get("beloop"));
	     					    	intent.putExtra("almap", maps);
	     					    	startActivity(intent);
	     						}
	     					}
	     			}

	     			@Override
	     			public void onFailure(Throwable error) {
	     				Toast.makeText(context,"连接超时", Toast.LENGTH_SHORT).show();
	     				Pdialog.dismiss();
	     			}
	     			@Override
	     			public void onFinish() {
	     			}
	     		});
	      
	      }
	  	
	  	
	  	@Override
	  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  		super.onActivityResult(requestCode, resultCode, data);
	  		// Dispatches on the result code the child screen sets, not on the request codes 100
	  		// and 200, so each code must stay unique across the screens launched here.
	  		switch (resultCode) {
	  		case 20:
	  			Bundle b = data.getExtras();
	  			// 填充点播乘车人信息
	  			int index = Integer.valueOf(b.get("index").toString());
	  			// The contact picker returns the row index and the phone; the row is updated and
	  			// the list redrawn so that the phone box shows it.
	  			listmap.get(index).put("v_ptel", b.get("v_ptel"));
	  			adapter.notifyDataSetChanged();
	  			break;
	  		case 30:
	  			Bundle extras = data.getExtras();
	  			// The invoice screen's type is kept for submit, and the same extras are passed to
	  			// handler case 2 to update the invoice summary on screen.
	  			type=extras.get("type").toString();
	  			Message msg=new Message();
				msg.setData(extras);
				msg.what = 2;
				handler.sendMessage(msg);
	  			break;
	  		default:
	  			break;
	  		}
	  	}
	  	
		@Override
		public int setThemeType() {
			// Gives the base activity the fixed theme value 1.
			return 1;
		}
		
		@Override
		public String setTitle() {
			// The title comes from the string resource xlxq.
			return getResources().getString(R.string.xlxq);
		}

}
