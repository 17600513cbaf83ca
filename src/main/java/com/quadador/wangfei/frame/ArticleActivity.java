/*
 * Builds a fragment whose ten table rows each open BulletinActivity with fixed string extras. The
 * rows come in five pairs that share a prefix. In each pair the "_ckxz" row sends name "ckxz" and
 * type "0", and the "_fwgg" row sends name "fwgg" and type "1". The prefix sets the "id" extra:
 * kszd is "1", swbc "2", jjrzx "3", xxlyzx "4" and gtkb "5". All listeners are attached in
 * onCreateView, so they are rebuilt each time the fragment's view is created.
 */
package com.quadador.wangfei.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.fragment.app.Fragment;

import com.dalmevo.bjbus.R;

/**
 *
 * @Description:咨询界面
 * @file:ArticleActivity.java
 * @package:com.quadador.wangfei.frame
 */
public class ArticleActivity extends Fragment{
	/**
	 * Each row is looked up once per onCreateView and used only there to attach a click listener.
	 * Every id must exist in R.layout.frame_article, or the setOnClickListener call below throws a
	 * NullPointerException.
	 */
	private TableRow swbc_ckxz;
	private TableRow swbc_fwgg;
	private TableRow kszd_ckxz;
	private TableRow kszd_fwgg;
	private TableRow jjrzx_ckxz;
	private TableRow jjrzx_fwgg;
	private TableRow xxlyzx_ckxz;
	private TableRow xxlyzx_fwgg;
	private TableRow gtkb_ckxz;
	private TableRow gtkb_fwgg;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself. Attaching it here as well would make that later add fail.
		View view = inflater.inflate(R.layout.frame_article, container, false);
		swbc_ckxz = (TableRow) view.findViewById(R.id.swbc_ckxz);
		swbc_fwgg = (TableRow) view.findViewById(R.id.swbc_fwgg);
		kszd_ckxz = (TableRow) view.findViewById(R.id.kszd_ckxz);
		kszd_fwgg = (TableRow) view.findViewById(R.id.kszd_fwgg);
		jjrzx_ckxz = (TableRow) view.findViewById(R.id.jjrzx_ckxz);
		jjrzx_fwgg = (TableRow) view.findViewById(R.id.jjrzx_fwgg);
		xxlyzx_ckxz = (TableRow) view.findViewById(R.id.xxlyzx_ckxz);
		xxlyzx_fwgg = (TableRow) view.findViewById(R.id.xxlyzx_fwgg);
		gtkb_ckxz = (TableRow) view.findViewById(R.id.gtkb_ckxz);
		gtkb_fwgg = (TableRow) view.findViewById(R.id.gtkb_fwgg);
		// Example of the pair pattern: BulletinActivity turns name "ckxz" into path id 5 and this
		// row's id "2" into the type query value. This row therefore requests webserver +
		// "/app_article.php?id=5&type=2".
		swbc_ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		swbc_fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		kszd_ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "1");
				startActivity(intent);
			}
		});
		kszd_fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "1");
				startActivity(intent);
			}
		});
		jjrzx_ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "3");
				startActivity(intent);
			}
		});
		// Example: name "fwgg" maps to path id 4 in BulletinActivity, so this row requests
		// ".../app_article.php?id=4&type=3".
		jjrzx_fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "3");
				startActivity(intent);
			}
		});
		xxlyzx_ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "4");
				startActivity(intent);
			}
		});
		xxlyzx_fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "4");
				startActivity(intent);
			}
		});
		gtkb_ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "5");
				startActivity(intent);
			}
		});
		gtkb_fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BulletinActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "5");
				startActivity(intent);
			}
		});
		return view;
	}
}
