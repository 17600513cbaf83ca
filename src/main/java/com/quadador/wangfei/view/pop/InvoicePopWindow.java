/*
 * Shows a bottom sheet with four invoice fields (address, memo, phone, bank), prefilled from the
 * caller's string map. On confirm it writes the edited text back into that same map and hands the
 * map to the InvoiceWindow listener. The listener must be registered with setOnPriceListener
 * before confirm is tapped, because the handler calls it directly.
 */
package com.quadador.wangfei.view.pop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalmevo.bjbus.R;

import java.util.Map;

//发票窗口
public class InvoicePopWindow extends PopupWindow {


	private LayoutInflater layoutInflater;
	
	private InvoiceWindow pcw;
	/**
	 * Holds the caller's map itself, so confirm overwrites its address, invoMemo, phone and bank
	 * entries in place and the caller sees the changes.
	 */
	private Map<String,String> dMap;
	private EditText et_address;
	private EditText et_invoMemo;
	private EditText et_phone;
	private EditText et_bank;
	private LinearLayout lin_main;
	private Context context;
	private ImageView iv_bottom;
	
	@SuppressLint("InflateParams")
	public InvoicePopWindow(Context context,Map<String,String> DataMap) {
		super();
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu_view = layoutInflater.inflate(R.layout.wheel_invoice, null);
		this.context=context;
		this.setContentView(menu_view);
		this.dMap=DataMap;
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		
		this.setAnimationStyle(android.R.style.Animation_InputMethod);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		// Lets the sheet resize with the soft keyboard while a field is being edited.
		this.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initPop(menu_view);
	}
	private void initPop(View menu_view) {
		menu_view.findViewById(R.id.tv_book).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Empty fields are stored as empty strings, replacing whatever value the map held
				// before.
				dMap.put("address", et_address.getText().toString());
				dMap.put("invoMemo", et_invoMemo.getText().toString());
				dMap.put("phone", et_phone.getText().toString());
				dMap.put("bank", et_bank.getText().toString());
				pcw.SaveData(dMap);
				dismiss();
			}
		});
		
		menu_view.findViewById(R.id.tv_ocancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		et_address=(EditText)menu_view.findViewById(R.id.et_address);
		et_invoMemo=(EditText)menu_view.findViewById(R.id.et_invoMemo);
		et_phone=(EditText)menu_view.findViewById(R.id.et_phone);
		et_bank=(EditText)menu_view.findViewById(R.id.et_bank);
		// All four keys must be present with non-null values, since each is read through
		// toString(); an empty string leaves the field as inflated.
		if (!"".equals(dMap.get("address").toString())) {
			et_address.setText(dMap.get("address").toString());
		}
		if (!"".equals(dMap.get("invoMemo").toString())) {
			et_invoMemo.setText(dMap.get("invoMemo").toString());
		}
		if (!"".equals(dMap.get("phone").toString())) {
			et_phone.setText(dMap.get("phone").toString());
		}
		if (!"".equals(dMap.get("bank").toString())) {
			et_bank.setText(dMap.get("bank").toString());
		}
		
	}
	/**
	 * 发票信息回调
	 */
	public interface InvoiceWindow {
		/**
		 * 保存后执行的方法
		 * 
		 * @param DataMap
		 */
		public void SaveData(Map<String,String> DataMap);
	}


	/**
	 * Stores the callback that confirm calls with the updated map; a later call replaces the
	 * earlier one.
	 */
	public void setOnPriceListener(InvoiceWindow pcw) {
		this.pcw = pcw;
	}

	

}
