/*
 * Lets the user pick an invoice option and returns the choice to the calling screen with result
 * code 30. The caller's "type" extra picks the starting radio button: "1" and "2" prefill company
 * name and duty from shared preferences, and any other value checks the third option, shows the
 * header section and fills its fields from the intent extras. The radio buttons only toggle that
 * section's visibility. On submit the result intent carries type "1", "2" or "3". For "3" it also
 * carries the header fields and saves name and duty to preferences, and finishing requires both to
 * be filled.
 */
package com.quadador.wangfei.product.business;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevo.bjbus.R;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;

public class InvoiceActivity extends Activity {
	private TextView tv_title;
	private ImageButton leftButton;
	
	private Button bt_submit;
	private RadioButton rb_wfp;
	private RadioButton rb_gr;
	private RadioButton rb_gs;
	private LinearLayout ly_tt;
	private EditText et_gsmc;
	private EditText et_qtxx;
	private EditText et_duty;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invoice_info);	
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("发票信息");
		 	
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_submit = (Button) findViewById(R.id.bt_submit);
		rb_wfp = (RadioButton)findViewById(R.id.rb_wfp);
		rb_gr = (RadioButton)findViewById(R.id.rb_gr);
		rb_gs = (RadioButton)findViewById(R.id.rb_gs);
		ly_tt = (LinearLayout)findViewById(R.id.ly_tt);
		et_gsmc = (EditText)findViewById(R.id.et_gsmc);
		et_qtxx = (EditText)findViewById(R.id.et_qtxx);
		et_duty = (EditText)findViewById(R.id.et_duty);
		// The starting intent must carry extras, since getExtras() is dereferenced directly to
		// read type.
		String type = this.getIntent().getExtras().getString("type");	
		// Types 1 and 2 read the gsmc and duty preferences that a type 3 submit writes, so those
		// fields show the last saved header.
		if("1".equals(type)){
			rb_wfp.setChecked(true);
			SharedPreferences sp=	CommonUtil.getSharedPreferences(this);
			et_gsmc.setText(sp.getString("gsmc",""));
			et_duty.setText(sp.getString("duty", ""));
		} else if ("2".equals(type)){
			rb_gr.setChecked(true);
			SharedPreferences sp=	CommonUtil.getSharedPreferences(this);
			et_gsmc.setText(sp.getString("gsmc",""));
			et_duty.setText(sp.getString("duty", ""));
		}else{
			ly_tt.setVisibility(View.VISIBLE);
			rb_gs.setChecked(true);
			et_gsmc.setText(this.getIntent().getExtras().getString("gsmc"));
			et_qtxx.setText(this.getIntent().getExtras().getString("qtxx"));
			et_duty.setText(this.getIntent().getExtras().getString("duty"));
		}
		// These listeners only show or hide the header section; which button is checked is left to
		// the radio widgets themselves.
		rb_wfp.setOnClickListener(new OnClickListener() {			 
			@Override
			public void onClick(View v) {
				ly_tt.setVisibility(View.GONE);
			}
		});
		rb_gr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_tt.setVisibility(View.GONE);
			}
		});
		rb_gs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ly_tt.setVisibility(View.VISIBLE);
			}
		});
		bt_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent=new Intent();
			    // Checked state is tested in order, so the first two options win and anything else
			    // is reported as type 3.
			    if(rb_wfp.isChecked()){
			    	 intent.putExtra("type", "1");
			    	 	 
			    }else if(rb_gr.isChecked()){
			    	 intent.putExtra("type", "2");	 
			    }else {
			    	 intent.putExtra("type", "3");	 
			    	 intent.putExtra("gsmc", et_gsmc.getText());	
			    	 intent.putExtra("qtxx", et_qtxx.getText());	
			    	 intent.putExtra("duty", et_duty.getText());	
			    	 // Preferences are written before the empty check below, so a rejected submit
			    	 // still overwrites the saved name and duty.
			    	 Editor e=	CommonUtil.getSharedPreferences(InvoiceActivity.this).edit();
			    	 e.putString("gsmc",et_gsmc.getText().toString());
			    	 e.putString("duty", et_duty.getText().toString());
			    	 e.commit();
			    }
				// Company name and duty must be non-empty while qtxx may be blank; on failure a
				// toast is shown and the screen stays open with no result set.
				if(rb_gs.isChecked()){
					if(et_gsmc.getText()==null||"".equals(et_gsmc.getText().toString())||et_duty.getText()==null||"".equals(et_duty.getText().toString())){
						ToastUtils.makeText(InvoiceActivity.this, "发票信息不能为空", Toast.LENGTH_SHORT).show();
					 	return;
					}
					setResult(30,intent);
					finish();
				}
				else{
					// Both branches use result code 30, so the caller tells the options apart only
					// by the type extra.
					setResult(30,intent);
					finish(); 
				}
				
			}
		});
	}
}
