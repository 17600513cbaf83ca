/*
 * Collects a travel survey form: six spinners share one list of addresses, two groups of buttons
 * act as single-choice options for line type and travel mode, and two text fields each open a
 * date-time picker dialog. The choice buttons keep no state beyond their background drawable, so
 * the only record of a selection is which button shows the selected background. The two time
 * dialogs share the wheelMain field, which each click replaces before its dialog is shown.
 */
package com.dalmevo.bjbus.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.util.ScreenInfo;
import com.dalmevo.bjbus.widget.wheelView.WheelMain;

import java.util.Calendar;

/**
 * 出行调查
 *
 */
public class Diaocha extends Activity {
	private Spinner sp_address1, sp_address2, sp_address3, sp_address4,
			sp_address5, sp_address6;

	private Button bt_linetype1, bt_linetype2, bt_linetype3, bt_triptype1,
			bt_triptype2, bt_triptype3, bt_triptype4;

	private TextView tv_starttime, tv_endtime;

	/**
	 * One adapter is set on all six spinners; each spinner still keeps its own selected position,
	 * while the adapter only supplies the items from R.array.address1.
	 */
	private ArrayAdapter spinnerAdapter;// 静态数据适配器
	/**
	 * Replaced on every time-field click; the positive button reads whichever picker was created
	 * last, which is the one shown in that dialog as long as only one dialog is open at a time.
	 */
	WheelMain wheelMain;
	private TextView title_text=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.diaocha);
		title_text=(TextView) findViewById(R.id.title_text);
		title_text.setText("出行调查");
		// The closed spinner uses the simple item layout and the open list uses the platform
		// drop-down layout, both from android.R.
		spinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.address1, android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_address1 = (Spinner) findViewById(R.id.sp_address1);
		sp_address2 = (Spinner) findViewById(R.id.sp_address2);
		sp_address3 = (Spinner) findViewById(R.id.sp_address3);
		sp_address4 = (Spinner) findViewById(R.id.sp_address4);
		sp_address5 = (Spinner) findViewById(R.id.sp_address5);
		sp_address6 = (Spinner) findViewById(R.id.sp_address6);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);

		bt_linetype1 = (Button) findViewById(R.id.bt_linetype1); // 路线类型
		bt_linetype2 = (Button) findViewById(R.id.bt_linetype2);
		bt_linetype3 = (Button) findViewById(R.id.bt_linetype3);
		bt_triptype1 = (Button) findViewById(R.id.bt_triptype1); // 出行方式
		bt_triptype2 = (Button) findViewById(R.id.bt_triptype2);
		bt_triptype3 = (Button) findViewById(R.id.bt_triptype3);
		bt_triptype4 = (Button) findViewById(R.id.bt_triptype4);

		sp_address1.setAdapter(spinnerAdapter);
		sp_address2.setAdapter(spinnerAdapter);
		sp_address3.setAdapter(spinnerAdapter);
		sp_address4.setAdapter(spinnerAdapter);
		sp_address5.setAdapter(spinnerAdapter);
		sp_address6.setAdapter(spinnerAdapter);

		// Each line-type click gives the selected drawable to the clicked button and the plain
		// drawable to the other two, so exactly one appears chosen after a click.
		bt_linetype1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_linetype1.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
				bt_linetype2
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_linetype3
						.setBackgroundResource(R.drawable.travel_line_type_bg);
			}
		});

		bt_linetype2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_linetype1
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_linetype2
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
				bt_linetype3
						.setBackgroundResource(R.drawable.travel_line_type_bg);
			}
		});

		bt_linetype3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_linetype1
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_linetype2
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_linetype3
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
			}
		});

		// 出行时间
		tv_starttime.setOnClickListener(new View.OnClickListener() {

			// Builds a new picker and dialog on every click, so the wheels always start at today's
			// date rather than the previously chosen time.
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(Diaocha.this);

				// A fresh timepicker view is inflated per click, since one view can belong to only
				// one dialog.
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(Diaocha.this);
				wheelMain = new WheelMain(timepickerview);
				// The picker gets the screen height before initDateTimePicker runs with today's
				// date.
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so in March this passes 2; day is the one-based
				// day of the month.
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(Diaocha.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The start field changes only when the positive button is
										// pressed; the negative button does nothing beyond the
										// dialog's default dismissal.
										tv_starttime.setText(wheelMain
												.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
		});

		// 出行时间
		tv_endtime.setOnClickListener(new View.OnClickListener() {

			// Same dialog as the start time, built afresh per click, writing its result to
			// tv_endtime instead.
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(Diaocha.this);

				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(Diaocha.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year, month, day);
				new AlertDialog.Builder(Diaocha.this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										tv_endtime.setText(wheelMain.getTime());
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}
		});

		// 出行方式
		bt_triptype1.setOnClickListener(new View.OnClickListener() {
			// The travel-mode buttons follow the same single-choice pattern over four buttons: the
			// clicked one gets the selected background, the other three the plain one.
			@Override
			public void onClick(View v) {
				bt_triptype1
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
				bt_triptype2
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype3
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype4
						.setBackgroundResource(R.drawable.travel_line_type_bg);
			}
		});

		bt_triptype2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_triptype1
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype2
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
				bt_triptype3
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype4
						.setBackgroundResource(R.drawable.travel_line_type_bg);
			}
		});

		bt_triptype3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_triptype1
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype2
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype3
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
				bt_triptype4
						.setBackgroundResource(R.drawable.travel_line_type_bg);
			}
		});

		bt_triptype4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bt_triptype1
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype2
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype3
						.setBackgroundResource(R.drawable.travel_line_type_bg);
				bt_triptype4
						.setBackgroundResource(R.drawable.travel_line_type_selected_bg);
			}
		});
	}
}
