/*
 * Builds the help fragment, whose four rows each launch an article screen with fixed extras. On
 * every resume it calls CommonUtil.isCommentPop for the logged-in user. The "fwgg" row opens
 * ArticleListActivity, while the other three open ArticleInfoActivity. The yhfw and aqjc rows both
 * send name "yyxz" and differ only in id, "543" and "544".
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
import com.quadador.wangfei.product.article.ArticleInfoActivity;
import com.quadador.wangfei.product.article.ArticleListActivity;
import com.quadador.wangfei.utils.CommonUtil;

/**
 * 
 * @Description:帮助与反馈
 * @file:HelpActivity.java
 * @package:com.quadador.wangfei.frame
 */
public class HelpActivity extends Fragment {
	private TableRow ckxz;
	private TableRow fwgg;
	private TableRow yhfw;
	private TableRow aqjc;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment framework adds it to container.
		View view = inflater.inflate(R.layout.help_article, container, false);
		ckxz = (TableRow) view.findViewById(R.id.ckxz);
		fwgg = (TableRow) view.findViewById(R.id.fwgg);
		yhfw = (TableRow) view.findViewById(R.id.yhfw);
		aqjc = (TableRow) view.findViewById(R.id.aqjc);
		ckxz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleInfoActivity.class);
				intent.putExtra("name", "ckxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		fwgg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleListActivity.class);
				intent.putExtra("name", "fwgg");
				intent.putExtra("type", "1");
				intent.putExtra("id", "2");
				startActivity(intent);
			}
		});
		yhfw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleInfoActivity.class);
				intent.putExtra("name", "yyxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "543");
				startActivity(intent);
			}
		});
		aqjc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ArticleInfoActivity.class);
				intent.putExtra("name", "yyxz");
				intent.putExtra("type", "0");
				intent.putExtra("id", "544");
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// FrameActivity adds a new instance of this fragment on every switch to its tab, so this
		// check runs on each such switch as well as on ordinary resumes.
		String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

		// Both user values must be non-empty; otherwise nothing is called.
		if (!"".equals(v_uid) && !"".equals(v_tel)) {
			CommonUtil.isCommentPop(getActivity(), v_uid, v_tel);
		}
	}
}
