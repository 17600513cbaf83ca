/*
 * Lets the user pick one of three options and sends the choice back to the caller as an activity
 * result. onCreate reads the "type" extra to pre-check a radio button. The three radio listeners
 * show or hide the ly_tt block. The submit listener turns the checked button back into a type code
 * and, for the third option, adds the two text fields.
 */
package com.dalmevo.bjbus.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.widget.BaseThemeActivity;

public class FapiaoActivity extends BaseThemeActivity
{
	private Button bt_submit;
	private RadioButton rb_wfp, rb_gr, rb_gs;
	private LinearLayout ly_tt;
	private EditText et_gsmc, et_qtxx;

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fapiaoxx);
		bt_submit = (Button) findViewById(R.id.bt_submit);
		rb_wfp = (RadioButton) findViewById(R.id.rb_wfp);
		rb_gr = (RadioButton) findViewById(R.id.rb_gr);
		rb_gs = (RadioButton) findViewById(R.id.rb_gs);
		ly_tt = (LinearLayout) findViewById(R.id.ly_tt);
		et_gsmc = (EditText) findViewById(R.id.et_gsmc);
		et_qtxx = (EditText) findViewById(R.id.et_qtxx);

		// getExtras() must be non-null, so the caller has to pass extras. "1" checks rb_wfp and
		// "2" checks rb_gr. Any other value, null included, selects rb_gs and shows ly_tt.
		String type =this.getIntent().getExtras().getString("type");
		if("1".equals(type))
		{
			rb_wfp.setChecked(true);
		}
		else   
		if("2".equals(type))
		{
			rb_gr.setChecked(true);
		}
		else
		{
			ly_tt.setVisibility(View.VISIBLE);
			rb_gs.setChecked(true);
			// The fields are filled from the "gsmc" and "qtxx" extras, so a caller can reopen the
			// screen with earlier input.
			et_gsmc.setText(this.getIntent().getExtras().getString("gsmc"));
			et_qtxx.setText(this.getIntent().getExtras().getString("qtxx"));
		}
		
		
		// Only rb_gs shows ly_tt and the other two hide it, so after a click the fields are
		// visible exactly when the third option is picked.
		rb_wfp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ly_tt.setVisibility(View.GONE);
			}
		});
		rb_gr.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				ly_tt.setVisibility(View.GONE);
			}
		});
		rb_gs.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				ly_tt.setVisibility(View.VISIBLE);
			}
		});
		rb_gs.isChecked();
		bt_submit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The result mirrors the incoming mapping: rb_wfp gives "1", rb_gr gives "2", and
				// otherwise "3" is sent with both fields.
				Intent data2 = new Intent();
				if (rb_wfp.isChecked())
				{
					data2.putExtra("type", "1");
				}
				else
				{

					if (rb_gr.isChecked())
					{
						data2.putExtra("type", "2");
					}
					else
					{
						data2.putExtra("type", "3");
						// getText() returns the EditText's Editable, so these extras are stored as
						// CharSequence values, not Strings.
						data2.putExtra("gsmc", et_gsmc.getText());
						data2.putExtra("qtxx", et_qtxx.getText());
					}
				}
				// With rb_gs checked, an empty et_gsmc keeps the screen open, shows a short toast
				// and sends no result. Every other case returns result code 30 and closes.
				if (rb_gs.isChecked())
				{
					if (et_gsmc.getText() != null
							&& !"".equals(et_gsmc.getText().toString()))
					{
						FapiaoActivity.this.setResult(30, data2);
						FapiaoActivity.this.finish();
					}
					else
					{
						Toast toast = Toast.makeText(context, "发票抬头不能为空",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					FapiaoActivity.this.setResult(30, data2);
					FapiaoActivity.this.finish();
				}

			}
		});
	}

	/**
	 * Supplies BaseThemeActivity with theme type 1 and a fixed title string.
	 */
	@Override
	public int setThemeType()
	{
		return 1;
	}

	@Override
	public String setTitle()
	{
		return "发票信息";
	}
}
