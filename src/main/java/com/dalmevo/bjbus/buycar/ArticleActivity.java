/*
 * Fragment that shows a list of table rows and turns each tap into a launch of CkxzActivity. Every
 * row passes three string extras: name and type, which always pair as ckxz with 0 or fwgg with 1,
 * and an id set by the row's group (swbc 2, kszd 1, xxlyzx 3, jjrzx 4). xxlyzx has only a ckxz
 * row. Views are looked up once when the layout is inflated, and the listeners keep no other
 * state.
 */
package com.dalmevo.bjbus.buycar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.home.CkxzActivity;

public class ArticleActivity extends Fragment {
	/**
	 * Row fields are named group_kind: the group prefix decides the id extra, the kind suffix
	 * decides name and type.
	 */
	private TableRow swbc_ckxz;
	private TableRow swbc_fwgg;
	private TableRow kszd_ckxz;
	private TableRow kszd_fwgg;
	private TableRow jjrzx_ckxz;
	private TableRow jjrzx_fwgg;
	private TableRow xxlyzx_ckxz;

	/**
	 * Inflates with attachToRoot false because the fragment manager attaches the returned view
	 * itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.article_list, container, false);
		swbc_ckxz = (TableRow) root.findViewById(R.id.swbc_ckxz);
		swbc_fwgg = (TableRow) root.findViewById(R.id.swbc_fwgg);
		kszd_ckxz = (TableRow) root.findViewById(R.id.kszd_ckxz);
		kszd_fwgg = (TableRow) root.findViewById(R.id.kszd_fwgg);
		jjrzx_ckxz = (TableRow) root.findViewById(R.id.jjrzx_ckxz);
		jjrzx_fwgg = (TableRow) root.findViewById(R.id.jjrzx_fwgg);
		xxlyzx_ckxz = (TableRow) root.findViewById(R.id.xxlyzx_ckxz);

		swbc_ckxz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The local intent shadows the field of the same name; getActivity() is non-null
				// only while the fragment is attached, so clicks must arrive while it is.
				Intent swbc_ckxz = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				swbc_ckxz.putExtra("name", "ckxz");
				swbc_ckxz.putExtra("type", "0");
				swbc_ckxz.putExtra("id", "2");
				startActivity(swbc_ckxz);
			}
		});
		swbc_fwgg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent swbc_fwgg = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				swbc_fwgg.putExtra("name", "fwgg");
				swbc_fwgg.putExtra("type", "1");
				swbc_fwgg.putExtra("id", "2");
				startActivity(swbc_fwgg);
			}
		});

		// kszd rows use id 1, e.g. kszd_fwgg sends name fwgg, type 1, id 1.
		kszd_ckxz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent kszd_ckxz = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				kszd_ckxz.putExtra("name", "ckxz");
				kszd_ckxz.putExtra("type", "0");
				kszd_ckxz.putExtra("id", "1");
				startActivity(kszd_ckxz);
			}
		});
		kszd_fwgg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent kszd_fwgg = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				kszd_fwgg.putExtra("name", "fwgg");
				kszd_fwgg.putExtra("type", "1");
				kszd_fwgg.putExtra("id", "1");
				startActivity(kszd_fwgg);
			}
		});
		// jjrzx rows use id 4 with the same name and type pairing.
		jjrzx_ckxz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent jjrzx_ckxz = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				jjrzx_ckxz.putExtra("name", "ckxz");
				jjrzx_ckxz.putExtra("type", "0");
				jjrzx_ckxz.putExtra("id", "4");
				startActivity(jjrzx_ckxz);
			}
		});
		jjrzx_fwgg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent jjrzx_fwgg = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				jjrzx_fwgg.putExtra("name", "fwgg");
				jjrzx_fwgg.putExtra("type", "1");
				jjrzx_fwgg.putExtra("id", "4");
				startActivity(jjrzx_fwgg);
			}
		});

		// xxlyzx has no fwgg row, so id 3 is reached only through ckxz with type 0.
		xxlyzx_ckxz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent xxlyzx_ckxz = new Intent(ArticleActivity.this
						.getActivity(), CkxzActivity.class);
				xxlyzx_ckxz.putExtra("name", "ckxz");
				xxlyzx_ckxz.putExtra("type", "0");
				xxlyzx_ckxz.putExtra("id", "3");
				startActivity(xxlyzx_ckxz);
			}
		});
		// The returned root becomes the fragment's view, and the row fields refer to views inside
		// it.
		return root;
	}

}
