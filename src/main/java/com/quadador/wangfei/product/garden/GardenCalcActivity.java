/*
 * Lets the user pick a date and one or both time legs from options sent by the server, then hands
 * the choice back to the calling activity. On start, showDates fetches the list of selectable
 * dates, takes the first one as the selected date, draws its month through init and then calls
 * loadTimeSlots for that date. loadTimeSlots fills the two slot lists and enables only the radio
 * buttons the server allows for that date. Tapping an allowed day sets checkdate and reloads the
 * slots. The radio buttons open the time pickers, and the order button checks the choice and
 * finishes with result code 21.
 */
package com.quadador.wangfei.product.garden;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.calender.CalendarLayout;
import com.quadador.wangfei.view.pop.TwoTimeWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GardenCalcActivity extends Activity {
    private ImageButton leftButton;
    private TextView tv_title;
    private TextView tv_month;
    /**
     * Comma-separated list of selectable dates, taken from v_data. It is passed to every new
     * CalendarLayout and searched by the day-tap check in init.
     */
    private String optiondate = "";
    /**
     * Selected date. loadTimeSlots sends it as v_date, and the order button returns it as the date
     * extra. It stays empty until the date list has a parseable first entry or an allowed day is
     * tapped.
     */
    private String checkdate = "";
    /**
     * Selected date plus a trailing comma, given to CalendarLayout on each rebuild. showDates
     * never sets it, so it is empty until the first allowed tap.
     */
    private String checkString = "";
    private CalendarLayout ca1enderlayout;
    private SimpleDateFormat simpleDateFormat;
    private LinearLayout calendermain;
    private RelativeLayout mlayout;
    private ImageView preView;
    private ImageView nextView;
    private Date currentDate;
    /**
     * Month cursor for the two arrow buttons. showDates sets it from the first selectable date,
     * and after that only the arrows move it; day taps do not.
     */
    private Calendar cal = null;
    private RadioGroup rg_fx;
    private RadioButton rb_morn;
    private RadioButton rb_after;
    private RadioButton rb_all;
    private TextView starttime;
    private TextView endtime;
    private Button order;
    /**
     * Leg chosen by the radio buttons: 0 from rb_all with both times, 1 from rb_morn with the
     * start time only, 2 from rb_after with the end time only. While it is empty, ordering is
     * refused.
     */
    private String type = "";

    private TwoTimeWindow mornPopWindow;
    private TwoTimeWindow afterPopWindow;
    private List<Map<String,Object>> aftertime;
    private List<Map<String,Object>> morntime;
    private LinearLayout lstart,lend;
    /**
     * rb_all sets ebool so that picking a start time chains straight into the end-time picker. The
     * single-leg buttons clear both flags, and so does that chained hop.
     */
    private Boolean sbool = false,ebool = false;
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Has to come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.garden_calendar);
        cal = Calendar.getInstance();
        leftButton = (ImageButton) this.findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("时间选择");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        order = (Button) findViewById(R.id.bt_order);
        calendermain = (LinearLayout) findViewById(R.id.calender_main);
        mlayout = (RelativeLayout) findViewById(R.id.main_layout);
        // nextView holds left_img and moves one month back; preView holds right_img and moves one
        // month forward.
        nextView = (ImageView) findViewById(R.id.left_img);
        preView = (ImageView) findViewById(R.id.right_img);
        rg_fx = (RadioGroup)findViewById(R.id.rg_fx);
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until showDates has succeeded, because init needs both simpleDateFormat
                // and tv_month.
                if (simpleDateFormat == null || tv_month == null) return;
                // Calendar.add clamps the day: going one month back from a 31st onto a 30-day
                // month lands on the 30th. The unpadded string built next still parses with the
                // yyyy-MM-dd pattern.
                cal.add(Calendar.MONTH,-1);
                String getDate = ""+cal.get(Calendar.YEAR)+'-'+(cal.get(Calendar.MONTH)+1)+'-'+cal.get(Calendar.DAY_OF_MONTH);
                init(getDate,optiondate);
            }
        });
        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (simpleDateFormat == null || tv_month == null) return;
                cal.add(Calendar.MONTH,1);
                String getDate = ""+cal.get(Calendar.YEAR)+'-'+(cal.get(Calendar.MONTH)+1)+'-'+cal.get(Calendar.DAY_OF_MONTH);
                init(getDate,optiondate);
            }
        });
        starttime = (TextView) findViewById(R.id.starttime);
        starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing opens until loadTimeSlots has filled morntime with at least one entry. A
                // fresh window and listener are built on every click.
                if(morntime != null && morntime.size() != 0){
                    mornPopWindow = new TwoTimeWindow(GardenCalcActivity.this, morntime,"","请选择去程时间");
                    mornPopWindow.setOnCityListener(new TwoTimeWindow.PopCityWindow(){
                        @Override
                        public void SaveData(String city) {
                            starttime.setText(city);
                            // Second step of the rb_all flow: as soon as the start time is set,
                            // the end-time picker opens.
                            if(ebool){
                                endtime.performClick();
                                ebool = false;
                                sbool = false;
                            }
                        }
                    });
                    mornPopWindow.showAtLocation(mlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }
            }
        });
        endtime = (TextView) findViewById(R.id.endtime);
        endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only after loadTimeSlots has filled aftertime with at least one entry.
                if(aftertime != null && aftertime.size() != 0){
                    afterPopWindow = new TwoTimeWindow(GardenCalcActivity.this, aftertime,"","请选择回程时间");
                    afterPopWindow.setOnCityListener(new TwoTimeWindow.PopCityWindow(){
                        @Override
                        public void SaveData(String city) {
                            endtime.setText(city);
                        }
                    });
                    afterPopWindow.showAtLocation(mlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
                }
            }
        });

        rb_morn = (RadioButton) findViewById(R.id.rb_morn);
        rb_after = (RadioButton) findViewById(R.id.rb_after);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        lstart = (LinearLayout)findViewById(R.id.lstart);
        lend = (LinearLayout)findViewById(R.id.lend);
        rb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbool = true;
                ebool = true;
                type = "0";
                lstart.setVisibility(View.VISIBLE);
                lend.setVisibility(View.VISIBLE);
                // Opens the start picker right away. Because ebool is now true, choosing a start
                // time then opens the end picker too.
                starttime.performClick();
            }
        });
        rb_morn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbool = false;
                ebool = false;
                type = "1";
                // Clears the leg that is not used, so an old end time is not returned in etime.
                endtime.setText("");
                lstart.setVisibility(View.VISIBLE);
                lend.setVisibility(View.GONE);
                starttime.performClick();
            }
        });
        rb_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbool = false;
                ebool = false;
                type = "2";
                lstart.setVisibility(View.GONE);
                // Clears the unused start time, so stale text does not reach the stime extra.
                starttime.setText("");
                lend.setVisibility(View.VISIBLE);
                endtime.performClick();
            }
        });
        order.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View view) {
                // Checks the type first and then compares the text of each time field that type
                // needs with the empty string. Any failed check shows a toast and keeps the
                // activity open.
                Boolean blean = true;
                if ("".equals(type)) {
                    ToastUtils.makeText(GardenCalcActivity.this,"请选择出行选择", Toast.LENGTH_SHORT).show();
                    blean = false;
                }else {
                    if("0".equals(type)){
                        if("".equals(starttime.getText())){
                            ToastUtils.makeText(GardenCalcActivity.this,"请选择去程时间", Toast.LENGTH_SHORT).show();
                            blean = false;
                        }else if("".equals(endtime.getText())){
                            ToastUtils.makeText(GardenCalcActivity.this,"请选择去程时间", Toast.LENGTH_SHORT).show();
                            blean = false;
                        }
                    }else if("1".equals(type)){
                        if("".equals(starttime.getText())){
                            ToastUtils.makeText(GardenCalcActivity.this,"请选择去程时间", Toast.LENGTH_SHORT).show();
                            blean = false;
                        }
                    }else if("2".equals(type)){
                        if("".equals(endtime.getText())){
                            ToastUtils.makeText(GardenCalcActivity.this,"请选择去程时间", Toast.LENGTH_SHORT).show();
                            blean = false;
                        }
                    }
                }

                if(blean){
                    Intent intent = new Intent();
                    intent.putExtra("type", type);
                    intent.putExtra("date", checkdate);
                    intent.putExtra("stime",starttime.getText());
                    intent.putExtra("etime",endtime.getText());
                    // Finishes with result code 21. stime and etime carry the TextView text as
                    // CharSequence extras, and for types 1 and 2 one of them is the cleared field.
                    GardenCalcActivity.this.setResult(21, intent);
                    finish();
                }
            }
        });
        showDates();
    }

    private void showDates() {
        // TreeMap keeps the query parameters in key order when CommonUtil.getUrl builds the URL.
        // Here v_status is empty, unlike 1 in loadTimeSlots, and this response's v_data is read as
        // the date list string.
        Map<String, Object> parmart = new TreeMap<String, Object>();
        parmart.put("v_act", "v_gardencalc");
        parmart.put("v_mid", "10001");
        parmart.put("v_status", "");
        String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(parmart);
        // Replaces each pipe character with its percent-encoding before the request is sent.
        String s = Url.replace("|", "%7c");
        HttpUtils.getClient().url(s).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable arg0) {
                HttpUtils.showToast(GardenCalcActivity.this, HttpUtils.getErrMsgStr((arg0.getMessage())));
            }
            @Override
            public void onSucceed(String arg0) {
                Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String, Object>>() {});
                // 00 means success. Any other status only shows v_scontent, so no calendar is
                // drawn and the arrows stay inactive.
                if ("00".equals(map.get("v_status"))) {
                    optiondate = (String) map.get("v_data");
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // tv_month is looked up here and not in onCreate, so init must not run before
                    // this first success; the month arrows do nothing if tapped earlier.
                    tv_month = (TextView) findViewById(R.id.tv_month);
                    try {
                        // If v_data is absent, split throws on null and the catch below falls back
                        // to today. An empty string splits into one empty entry, which the equals
                        // check catches; today is then shown and checkdate stays empty.
                        String[] arr = optiondate.split(",");
                        if ("".equals(optiondate) || arr == null || arr.length < 1) {
                            currentDate = new Date();
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // The first entry becomes both the month shown and the selected date.
                            currentDate = sdf.parse(arr[0]);
                            checkdate = arr[0];
                        }
                    } catch (Exception e) {
                        Date date = new Date();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        String str = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                        // Today's unpadded date plus a comma makes today the only day the tap
                        // check in init will accept.
                        optiondate = str + ",";
                        currentDate = date;
                        e.printStackTrace();
                    }
                    // Points the arrow cursor at the displayed month before the first draw.
                    cal.setTime(currentDate);
                    String getDate = ""+cal.get(Calendar.YEAR)+'-'+(cal.get(Calendar.MONTH)+1)+'-'+cal.get(Calendar.DAY_OF_MONTH);
                    init(getDate,optiondate);
                    // Runs after checkdate has been taken from the list, so the first slot request
                    // asks for that date.
                    loadTimeSlots();
                } else {
                    ToastUtils.makeText(GardenCalcActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void loadTimeSlots(){
        Map<String, Object> parmart = new TreeMap<String, Object>();
        parmart.put("v_act", "v_gardencalc");
        parmart.put("v_mid", "10001");
        parmart.put("v_status", "1");
        parmart.put("v_date", checkdate);
        String Url = CommonUtil.iterserver + "?" + CommonUtil.getUrl(parmart);
        String s = Url.replace("|", "%7c");
        HttpUtils.getClient().url(s).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable arg0) {
                HttpUtils.showToast(GardenCalcActivity.this, HttpUtils.getErrMsgStr((arg0.getMessage())));
            }
            @Override
            public void onSucceed(String arg0) {
                Map<String, Object> map = JSON.parseObject(arg0, new TypeReference<Map<String, Object>>() {});
                if("00".equals(map.get("v_status"))){
                    // A new date resets the radio choice and both times, so the leg and times must
                    // be picked again.
                    rg_fx.clearCheck();
                    starttime.setText("");
                    endtime.setText("");
                    Map<String, Object> map1 = (Map<String, Object>) map.get("v_data");
                    aftertime = (List<Map<String, Object>>) map1.get("after");
                    morntime = (List<Map<String, Object>>) map1.get("morn");
                    // The server's type decides which legs are offered. 0 enables all three
                    // buttons and both rows; 1 enables only rb_morn and the start row; any other
                    // value enables only rb_after and the end row.
                    String stype = map1.get("type").toString();
                    if("0".equals(stype))    {
                        rb_morn.setEnabled(true);
                        rb_after.setEnabled(true);
                        rb_all.setEnabled(true);
                        lstart.setVisibility(View.VISIBLE);
                        lend.setVisibility(View.VISIBLE);
                    }else if("1".equals(stype)){
                        rb_morn.setEnabled(true);
                        rb_after.setEnabled(false);
                        rb_all.setEnabled(false);
                        lstart.setVisibility(View.VISIBLE);
                        lend.setVisibility(View.GONE);
                    }else{
                        rb_morn.setEnabled(false);
                        rb_after.setEnabled(true);
                        rb_all.setEnabled(false);
                        lstart.setVisibility(View.GONE);
                        lend.setVisibility(View.VISIBLE);
                    }

                }else{
                    ToastUtils.makeText(GardenCalcActivity.this,map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @SuppressLint("ClickableViewAccessibility")
    private void init(String getetDate,String data)
    {
        // Rebuilds the month grid from scratch. The old views are removed, a new CalendarLayout
        // gets the date list and checkString, and both the header and the grid are set to the
        // month of getetDate.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // 清除所有的View
        calendermain.removeAllViews();
        ca1enderlayout = new CalendarLayout(GardenCalcActivity.this,data,checkString);
        ca1enderlayout.setLayoutParams(params);
        Date date = null;
        // A null or empty date shows the current month.
        if (getetDate == null || "".equals(getetDate)) {
            date = new Date();
        } else {
            try {
                date = simpleDateFormat.parse(getetDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.MONTH counts from 0, so 1 is added before the month goes into the header.
        String a =(c.get(Calendar.YEAR))+"年"+(c.get(Calendar.MONTH)+1)+"月";
        tv_month.setText(a);

        // Tells the grid which date's month to lay out.
        ca1enderlayout.setTheDay(date);

        ca1enderlayout.setOnDaySelectListener(new CalendarLayout.OnDaySelectListener()
        {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onDaySelectListener(View view, final String str)
            {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    // If the tapped string does not parse, the empty catch swallows the error and
                    // no redraw happens.
                    date1 = sdf.parse(str);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date1);


                    String getDate = ""+calendar.get(Calendar.YEAR)
                            +'-'
                            +(calendar.get(Calendar.MONTH)+1)
                            +'-'
                            +calendar.get(Calendar.DAY_OF_MONTH);
                    // A date is selectable only if it appears in optiondate followed by a comma,
                    // so the last entry of an unterminated list never matches; getDate is built
                    // without zero padding (for example 2024-3-5), so the server list must use the
                    // same unpadded form.
                    if(optiondate.contains(getDate+",")){
                        // Set before loadTimeSlots, because that request sends checkdate as
                        // v_date.
                        checkdate = getDate;
                        loadTimeSlots();
                        // Only allowed days change the highlight. A tap on any other day still
                        // redraws but keeps the previous selection.
                        checkString = checkdate+",";
                    }
                    // The grid is rebuilt on every tap, because that is how the selected date and
                    // highlight reach a fresh CalendarLayout.
                    init(str,optiondate);
                } catch (Exception e) {
                }
            }
        });
        // The new grid is attached only after its listener is in place.
        calendermain.addView(ca1enderlayout);
    }
}
