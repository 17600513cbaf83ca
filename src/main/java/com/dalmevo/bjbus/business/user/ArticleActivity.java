/*
 * Shows a table of article rows and opens CkxzActivity for whichever row is tapped, passing three
 * string extras: name, type and id. The extras follow two fixed pairings: name "ckxz" always comes
 * with type "0", and name "fwgg" always comes with type "1". The id depends on the row's prefix:
 * swbc gives "2", kszd gives "1", xxlyzx gives "3" and jjrzx gives "4". Every listener builds a
 * fresh intent, so the rows share no state and can be tapped in any order.
 */
package com.dalmevo.bjbus.business.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.home.CkxzActivity;

public class ArticleActivity extends Activity{
	
	/**
	 * Each row is looked up from article_list in onCreate. If an id is missing from that layout,
	 * findViewById returns null and the matching setOnClickListener call below throws.
	 */
	private TableRow swbc_ckxz,swbc_fwgg,kszd_ckxz,kszd_fwgg,jjrzx_ckxz,jjrzx_fwgg,xxlyzx_ckxz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_list);
		
		swbc_ckxz=(TableRow) findViewById(R.id.swbc_ckxz);
		swbc_fwgg=(TableRow) findViewById(R.id.swbc_fwgg);
		kszd_ckxz=(TableRow) findViewById(R.id.kszd_ckxz);
		kszd_fwgg=(TableRow) findViewById(R.id.kszd_fwgg);
		jjrzx_ckxz=(TableRow) findViewById(R.id.jjrzx_ckxz);
		jjrzx_fwgg=(TableRow) findViewById(R.id.jjrzx_fwgg);
		xxlyzx_ckxz=(TableRow) findViewById(R.id.xxlyzx_ckxz);
		
		// The rows differ only in their extras. All three extras are put with putExtra(String,
		// String), so CkxzActivity has to read them as strings.
		swbc_ckxz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		
		swbc_fwgg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		
		kszd_ckxz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "1");
				startActivity(intent);
			}
		});
		
		kszd_fwgg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "1");
				startActivity(intent);
			}
		});
		
		jjrzx_ckxz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "4");
				startActivity(intent);
			}
		});
		
		jjrzx_fwgg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id","4");
				startActivity(intent);
			}
		});
		
		// The xxlyzx group has only this ckxz row, so id "3" is never sent with type "1".
		xxlyzx_ckxz.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ArticleActivity.this, CkxzActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "3");
				startActivity(intent);
			}
		});
	}
}
