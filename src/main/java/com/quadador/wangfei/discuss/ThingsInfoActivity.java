/*
 * Shows one discussion item fetched by id, with its title, optional description and image, HTML
 * content in a WebView and, when comments are allowed, one voting question. query() fills the
 * views and builds listMap, a one-entry list of question maps that setVoteView turns into option
 * rows. Each row's answerItemOnClickListener flips "state" strings in listMap and swaps icons kept
 * in imglist. The confirm button folds listMap into keystring, and comfirm() sends it with the
 * stored uid and phone.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThingsInfoActivity extends Activity {

	private TextView tv_title, tv_desc;
	private ImageView im_desc;
	private WebView wv_content;
	private LinearLayout comment, vote_list;
	private Map<String, Object> mapInfo;
	private LayoutInflater xInflater;
	private LinearLayout rl_img, rl_desc;
	private View ans_view, que_view;
	private Button comfirm;
	private String keystring;
	private String id;
	private ImageButton leftButton;
	/**
	 * Option icons per question: the outer index is the question's position in listMap and the
	 * inner index is the option's position. setVoteView fills both in the same order, so a
	 * listener's (i, j) picks the icon of its own row.
	 */
	private ArrayList<ArrayList<ImageView>> imglist = new ArrayList<ArrayList<ImageView>>();
	private ArrayList<ImageView> imglist2;
	/**
	 * Questions built by query(). Each map carries "problem", "type" ("1" for multiple choice,
	 * otherwise single), "state" ("1" once any option of it was clicked) and "answer", which holds
	 * the option maps with "key", "value" and "state".
	 */
	private List<Map<String, Object>> listMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
		setContentView(R.layout.things_info_web);
		leftButton = (ImageButton) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The list screen passes the item id as a string extra; query() and comfirm() both send it
		// as v_id.
		id = bundle.getString("id");
		// The success callback of query() writes into the views looked up in this method.
		query();
		rl_img = (LinearLayout) findViewById(R.id.rl_img);
		rl_desc = (LinearLayout) findViewById(R.id.rl_desc);
		im_desc = (ImageView) findViewById(R.id.im_desc);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		wv_content = (WebView) findViewById(R.id.wv_content);

		comment = (LinearLayout) findViewById(R.id.comment);
		vote_list = (LinearLayout) findViewById(R.id.vote_list);
		xInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		comfirm = (Button) findViewById(R.id.comfirm);
		comfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rebuilt on each press. For every answered question the selected option keys are
				// joined with commas and closed with a semicolon, so choosing keys a and c gives
				// "a,c,;".
				keystring = "";
				boolean temp = true;
				// A question whose state is still "0" makes temp false, and then nothing is sent.
				for (int i = 0; i < listMap.size(); i++) {
					if (listMap.get(i).get("state").toString().equals("0"))
						temp = false;
					else {
						List<Map<String, Object>> anlist = (List<Map<String, Object>>) listMap.get(i).get("answer");
						for (int j = 0; j < anlist.size(); j++) {
							if ("1".equals(anlist.get(j).get("state").toString())) {
								keystring = keystring + anlist.get(j).get("key").toString() + ",";
							}
						}
						keystring = keystring + ";";
					}
				}
				if (!temp)
					ToastUtils.makeText(ThingsInfoActivity.this, "你还有选项未完成，不能提交", Toast.LENGTH_SHORT).show();
				else
					comfirm();
			}
		});
	}

	/**
	 * Sends keystring for this item when the stored uid and phone are both non-empty strings. If
	 * either is an empty string, it opens LoginActivity with type "finish" instead. On a "00"
	 * reply the server's message is shown and the confirm button is hidden.
	 */
	public void comfirm() {
		String uid = (String) BjbusApplication.getUsermap().get("v_uid");
		String tel = (String) BjbusApplication.getUsermap().get("v_tel");
		if (!"".equals(uid) && !"".equals(tel)) {
			// The TreeMap keeps the parameters in sorted key order before CommonUtil.getUrl builds
			// the text appended after "?".
			Map<String, String> iparams = new TreeMap<String, String>();
			iparams.put("v_act", "v_commentreport");
			iparams.put("v_mid", "10001");
			iparams.put("v_id", id);
			iparams.put("v_uid", uid);
			iparams.put("v_tel", tel);
			iparams.put("v_ans", keystring);
			String msg = CommonUtil.getUrl(iparams);
			String url = CommonUtil.iterserver + "?" + msg;
			HttpUtils.getClient().url(url).onExecute(new StringCallBack() {
				@Override
				public void onFailed(Throwable e) {
					HttpUtils.showToast(ThingsInfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));
				}

				@Override
				public void onSucceed(String result) {
					Map<String, Object> resmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
					Object statuscod = resmap.get("v_status");
					if ("00".equals(statuscod)) {
						ToastUtils.makeText(ThingsInfoActivity.this, resmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
						comfirm.setVisibility(View.GONE);
					}
				};
			});
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "finish");
			startActivity(intent);
		}
	}

	/**
	 * Fetches the item with v_act v_commentinfo. A status other than "00" shows the server's
	 * v_scontent as a toast, and a failure shows an error toast.
	 */
	public void query() {
		Map<String, String> iparams = new TreeMap<String, String>();
		iparams.put("v_act", "v_commentinfo");
		iparams.put("v_mid", "10001");
		iparams.put("v_id", id);
		String msg = CommonUtil.getUrl(iparams);
		String url = CommonUtil.iterserver + "?" + msg;
		HttpUtils.getClient().url(url).onExecute(new StringCallBack() {

			@Override
			public void onFailed(Throwable e) {
				HttpUtils.showToast(ThingsInfoActivity.this, HttpUtils.getErrMsgStr(e.getMessage()));

			}

			@Override
			public void onSucceed(String result) {
				Map<String, Object> resmap = JSON.parseObject(result, new TypeReference<Map<String, Object>>() {});
				Object statuscod = resmap.get("v_status");
				if ("00".equals(statuscod)) {

					mapInfo = (Map<String, Object>) resmap.get("v_data");
					tv_title.setText(mapInfo.get("title").toString());
					// The description and image rows are made visible only when their values are
					// present and are not empty strings.
					if (mapInfo.get("desc") != null && !"".equals(mapInfo.get("desc"))) {
						rl_desc.setVisibility(View.VISIBLE);
						tv_desc.setText(mapInfo.get("desc").toString());

					}
					if (mapInfo.get("img") != null && !"".equals(mapInfo.get("img"))) {
						rl_img.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(mapInfo.get("img").toString(), im_desc, new SimpleImageLoadingListener() {

						});

					}
					WebSettings webSettings = wv_content.getSettings();
					webSettings.setDefaultTextEncodingName("UTF-8");
					// The HTML body is shown as-is with an explicit UTF-8 charset, so
					// Chinese text displays correctly.
					wv_content.loadDataWithBaseURL(null, mapInfo.get("content").toString(), "text/html", "UTF-8", null);

					// The vote block appears unless iscomment is missing or equal to "0".
					if (mapInfo.get("iscomment") != null && !"0".equals(mapInfo.get("iscomment"))) {
						comment.setVisibility(View.VISIBLE);
						List<Map<String, Object>> anlist = (List<Map<String, Object>>) mapInfo.get("comoption");
						for (int i = 0; i < anlist.size(); i++) {

							// Every option starts unselected, because the listeners and the
							// confirm check both read this state.
							anlist.get(i).put("state", "0");
						}

						listMap = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("problem", mapInfo.get("comname").toString());
						// A vtype of "1" maps to type "0", which is shown as single choice with
						// radio icons; any other vtype becomes type "1", multiple choice.
						if ("1".equals(mapInfo.get("vtype"))) {
							map.put("type", "0");
						} else {
							map.put("type", "1");
						}
						map.put("state", "0");
						map.put("answer", anlist);
						listMap.add(map);
						setVoteView(listMap);
					}

				} else {
					ToastUtils.makeText(ThingsInfoActivity.this, resmap.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}

	/**
	 * Inflates one question view per listMap entry into vote_list, and one option row per answer
	 * inside it. The question is labelled through set(), and each row gets a listener that knows
	 * its question index i and option index j.
	 */
	@SuppressLint("InflateParams")
	public void setVoteView(List<Map<String, Object>> listMap) {
		for (int i = 0; i < listMap.size(); i++) {
			que_view = xInflater.inflate(R.layout.things_quesition_layout, null);
			TextView txt_question_item = (TextView) que_view.findViewById(R.id.txt_question_item); // 问题
			LinearLayout lly_answer = (LinearLayout) que_view.findViewById(R.id.lly_answer);
			Map<String, Object> map = listMap.get(i);
			if ("1".equals(map.get("type").toString())) {
				set(txt_question_item, map.get("problem").toString(), 1);
			} else
				set(txt_question_item, map.get("problem").toString(), 0);
			List<Map<String, Object>> anlist = (List<Map<String, Object>>) map.get("answer");

			imglist2 = new ArrayList<ImageView>();
			for (int j = 0; j < anlist.size(); j++) {
				ans_view = xInflater.inflate(R.layout.things_answer_layout, null);
				TextView txt_answer_item = (TextView) ans_view.findViewById(R.id.txt_answer_item);
				ImageView image = (ImageView) ans_view.findViewById(R.id.image);
				View line = (View) ans_view.findViewById(R.id.vw_line);
				// The divider under the last option is hidden.
				if (j == anlist.size() - 1)
					line.setVisibility(View.GONE);
				if (map.get("type").toString().equals("1")) {
					image.setBackgroundResource(R.drawable.multiselect_false);
				} else
					image.setBackgroundResource(R.drawable.radio_false);
				// Icons are added in option order, so imglist2.get(j) matches option j.
				imglist2.add(image);
				LinearLayout ans_size = (LinearLayout) ans_view.findViewById(R.id.lly_answer_size);
				txt_answer_item.setText(anlist.get(j).get("value").toString());
				ans_size.setOnClickListener(new answerItemOnClickListener(i, j, anlist, txt_answer_item, map.get("type").toString()));
				lly_answer.addView(ans_view);
			}
			imglist.add(imglist2);
			vote_list.addView(que_view);
		}
	}

	/**
	 * Click handler for one option row. For type "1" it toggles the option's state between "0" and
	 * "1", along with its text colour and checkbox icon. For other types it clears every option of
	 * the question and resets its radio icon, then marks option j. Either way the question's state
	 * becomes "1", which is what the confirm check tests.
	 */
	class answerItemOnClickListener implements OnClickListener {

		private int i, j;
		private List<Map<String, Object>> anlist;
		private TextView txt;
		private String type;

		public answerItemOnClickListener(int i, int j, List<Map<String, Object>> anlist, TextView txt, String type) {
			this.i = i;
			this.j = j;
			this.anlist = anlist;
			this.txt = txt;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			if (type.equals("1")) {
				if ("0".equals(anlist.get(j).get("state").toString())) {
					txt.setTextColor(Color.parseColor("#EA5514"));
					imglist.get(i).get(j).setBackgroundResource(R.drawable.multiselect_true);
					anlist.get(j).put("state", "1");
					listMap.get(i).put("state", "1");
				} else {
					txt.setTextColor(Color.parseColor("#595757"));
					imglist.get(i).get(j).setBackgroundResource(R.drawable.multiselect_false);
					anlist.get(j).put("state", "0");
					listMap.get(i).put("state", "1");
				}
			} else {
				// Clearing every option first leaves option j as the only one at "1" after the
				// click.
				for (int k = 0; k < anlist.size(); k++) {
					anlist.get(k).put("state", "0");
					imglist.get(i).get(k).setBackgroundResource(R.drawable.radio_false);
				}
				if ("0".equals(anlist.get(j).get("state").toString())) {
					imglist.get(i).get(j).setBackgroundResource(R.drawable.radio_true);
					anlist.get(j).put("state", "1");
					listMap.get(i).put("state", "1");
				} else {
					anlist.get(j).put("state", "1");
					listMap.get(i).put("state", "1");
				}
			}
		}
	}

	/**
	 * Appends the choice-type tag and styles it. The tag is five characters, so the span runs from
	 * the length minus 5 to the end. For "Q" plus "*[多选]" the length is 6, so the 25 px bold red
	 * span covers positions 1 to 6 and leaves the question text plain.
	 */
	private void set(TextView textView, String text, int type) {
		if (type == 1)
			text += "*[多选]";
		else
			text += "*[单选]";
		int s = text.length();
		int e = text.length();
		Spannable span = new SpannableString(text);
		AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(25);
		span.setSpan(textSize, s - 5, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		StyleSpan span1 = new StyleSpan(Typeface.BOLD);
		span.setSpan(span1, s - 5, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
		span.setSpan(colorSpan, s - 5, e, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(span);
	}
}
