/*
 * Shows the discussion feed for one followed item, whose fields arrive as the "map" extra, under a
 * header with its name, description, view count and a type icon. Pulling down or up calls query(),
 * which sends a request to CommonUtil.iterserver and, on status "00", either replaces or extends
 * listAll and binds a fresh ForumAdapter to it. Each row can be liked: the row's listener records
 * the row index in pision, and like() uses that index to bump the local count and redraw just that
 * row. Unfollowing goes through a confirmation dialog into unfollow(), which closes the screen
 * when the server accepts it.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dalmevo.bjbus.R;
import com.quadador.wangfei.frame.BjbusApplication;
import com.quadador.wangfei.http.HttpUtils;
import com.quadador.wangfei.http.StringCallBack;
import com.quadador.wangfei.image.ImagePagerActivity;
import com.quadador.wangfei.product.business.SWInfoActivity;
import com.quadador.wangfei.product.direct.DirectInfoActivity;
import com.quadador.wangfei.product.holiday.HolidayInfoActivity;
import com.quadador.wangfei.product.leisure.LeiInfoActivity;
import com.quadador.wangfei.product.train.TrainInfoActivity;
import com.quadador.wangfei.user.LoginActivity;
import com.quadador.wangfei.utils.CommonUtil;
import com.quadador.wangfei.utils.ScreenTools;
import com.quadador.wangfei.utils.ToastUtils;
import com.quadador.wangfei.view.CustomDialog;
import com.quadador.wangfei.view.CustomImageView;
import com.quadador.wangfei.view.NineGridlayout;
import com.quadador.wangfei.view.pullrefresh.PullToRefreshBase;
import com.quadador.wangfei.view.pullrefresh.PullToRefreshBase.OnRefreshListener;
import com.quadador.wangfei.view.pullrefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ForumActivity extends Activity {

    /**
     * Back arrow in the title bar; tapping it only finishes this screen.
     */
    private ImageButton leftButton;

    private TextView tv_desc, tv_views, tv_follow, tv_title, tv_name;

    private ListView listView;
    /**
     * Pull-to-refresh wrapper; listView is the inner list it manages and is the view actually
     * bound and scrolled.
     */
    private PullToRefreshListView refreshlistView;
    private ProgressDialog pDialog;
    /**
     * Built once in onCreate over the then-empty listmap and kept for notifyDataSetChanged and
     * updateItem calls. Each successful query binds a separate new adapter to the list.
     */
    private ForumAdapter adapter;
    /**
     * listmap holds the rows of the most recent page only; listAll holds every row on screen,
     * cleared on pull-down and appended to on pull-up.
     */
    private List<Map<String, Object>> listmap, listAll;

    /**
     * Item data from the launching intent; the code reads its keys type, id, bid, name, info and
     * views, and calling toString on a missing key throws NullPointerException.
     */
    private Map<String, Object> mapInfo;
    /**
     * First visible row and its pixel offset, captured just before each request so the position
     * can be restored after the adapter is replaced.
     */
    private int scrollPos, scrollTop;

    /**
     * lastid is the id of the final row of the last non-empty page and is sent on pull-up. firstid
     * is never reassigned here, so pull-down always sends it as it starts.
     */
    private String lastid = "", firstid = "", v_uid, v_tel;

    /**
     * true for pull-down, false for pull-up; it picks the v_last value and whether results replace
     * or extend listAll.
     */
    private boolean mIsStart = true;//上拉下拉

    /**
     * Index into listAll of the row whose like was tapped most recently; like() reads it again
     * when the response arrives.
     */
    private int pision = 0;

    private LinearLayout li_name;
    private View view;
    private ImageView im_type;

    /**
     * Wires the header from mapInfo, checks the stored login, starts the first load and registers
     * the refresh callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forum_main);
        leftButton = (ImageButton) findViewById(R.id.leftButton);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.ckfw);

        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listmap = new ArrayList<Map<String, Object>>();
        listAll = new ArrayList<Map<String, Object>>();

        li_name = (LinearLayout) findViewById(R.id.li_name);

        mapInfo = (Map<String, Object>) getIntent().getSerializableExtra("map");

        im_type = (ImageView) findViewById(R.id.im_type);
        // Type "1" to "5" each set their own icon and detail screen for the header row; any other
        // type leaves the default icon and a header row with no click action.
        if ("1".equals(mapInfo.get("type").toString())) {
            im_type.setImageResource(R.drawable.tb_shangwu);
            li_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForumActivity.this, SWInfoActivity.class);
                    intent.putExtra("id", mapInfo.get("id").toString());
                    startActivity(intent);
                }
            });
        } else if ("2".equals(mapInfo.get("type").toString())) {
            im_type.setImageResource(R.drawable.tb_zhida);
            li_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForumActivity.this, DirectInfoActivity.class);
                    // Unlike the other types, the direct detail screen receives the item id under
                    // the key "bid".
                    intent.putExtra("bid", mapInfo.get("id").toString());
                    startActivity(intent);
                }
            });
        } else if ("3".equals(mapInfo.get("type").toString())) {
            im_type.setImageResource(R.drawable.tb_jieri);
            li_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForumActivity.this, HolidayInfoActivity.class);
                    intent.putExtra("id", mapInfo.get("id").toString());
                    startActivity(intent);
                }
            });
        } else if ("4".equals(mapInfo.get("type").toString())) {
            im_type.setImageResource(R.drawable.tb_xiuxian);
            li_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForumActivity.this, LeiInfoActivity.class);
                    intent.putExtra("id", mapInfo.get("id").toString());
                    startActivity(intent);
                }
            });
        } else if ("5".equals(mapInfo.get("type").toString())) {
            im_type.setImageResource(R.drawable.tb_huoche);
            li_name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForumActivity.this, TrainInfoActivity.class);
                    intent.putExtra("id", mapInfo.get("id").toString());
                    startActivity(intent);
                }
            });
        }

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(mapInfo.get("name").toString());

        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_desc.setText(mapInfo.get("info").toString());

        tv_views = (TextView) findViewById(R.id.tv_views);
        tv_views.setText(mapInfo.get("views").toString());
        //取消关注
        tv_follow = (TextView) findViewById(R.id.tv_follow);
        // Unfollowing is never immediate; the tap only opens the confirmation dialog.
        tv_follow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog();
            }
        });

        refreshlistView = (PullToRefreshListView) findViewById(R.id.lv_main);
        listView = refreshlistView.getRefreshableView();
        adapter = new ForumAdapter(ForumActivity.this, listmap);


        // Only an empty string for either value counts as logged out. For example, v_uid "" opens
        // LoginActivity with type "finish" and closes this screen.
        v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        v_tel = (String) BjbusApplication.getUsermap().get("v_tel");

        if (!"".equals(v_uid) && !"".equals(v_tel)) {
            setLastUpdateTime();
            // When logged in, the refresh label is stamped with the current time, the list is put
            // into its pull-down refreshing state, and scroll loading is switched on.
            refreshlistView.doPullRefreshing(true, 0);
            refreshlistView.setScrollLoadEnabled(true);
        } else {
            Intent intent = new Intent(ForumActivity.this, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
            finish();
        }

        // Both directions save the scroll position the same way. On an empty list getChildAt(0) is
        // null, so the saved offset falls back to 0.
        refreshlistView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = true;
                scrollPos = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
                query();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsStart = false;
                scrollPos = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                scrollTop = (v == null) ? 0 : v.getTop();
                query();
            }
        });

    }

    /**
     * 取消关注确认
     */
    @SuppressLint("InflateParams")
    public void promptDialog() {
        // Inflated with no parent because CustomDialog hosts it, which is why the InflateParams
        // lint warning is suppressed.
        view = getLayoutInflater().inflate(R.layout.dialog_tips, null);
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(view);
        builder.setTitle("温馨提示");

        TextView tv_message = (TextView) view.findViewById(R.id.title);
        tv_message.setText("取消关注后，您不在接收该线路的相关信息，请确认操作？");

        // The button set as positive is labeled 取消 and only closes the dialog; the one set as
        // negative is labeled 确定 and runs unfollow() before closing.
        builder.setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                unfollow();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void unfollow() {
        // Credentials are read from the application again instead of from the fields, so the
        // current login state is checked at the moment of the tap.
        String v_uid = (String) BjbusApplication.getUsermap().get("v_uid");
        String v_tel = (String) BjbusApplication.getUsermap().get("v_tel");
        if (!"".equals(v_uid) && !"".equals(v_tel)) {
            // TreeMap keeps the parameters in ascending key order, so CommonUtil.getUrl receives
            // them in the same order on every call.
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            treeMap.put("v_act", "v_follow");
            treeMap.put("v_mid", "10001");
            treeMap.put("v_uid", v_uid);
            treeMap.put("v_tel", v_tel);
            treeMap.put("v_type", mapInfo.get("type").toString());
            treeMap.put("v_id", mapInfo.get("id").toString());
            treeMap.put("v_state", "2");
            String strUrl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
            HttpUtils.getClient().url(strUrl).onExecute(new StringCallBack() {
                @Override
                public void onFailed(Throwable e) {
                    HttpUtils.showToast(
                            ForumActivity.this,
                            HttpUtils.getErrMsgStr(e.getMessage()));

                }

                @Override
                public void onSucceed(String data) {
                    Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                    });
                    // On status "00" the server message is shown and the screen closes; any other
                    // status shows the message and leaves the screen open.
                    if ("00".equals(map.get("v_status"))) {
                        ToastUtils.makeText(ForumActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastUtils.makeText(ForumActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Unlike onCreate, this login redirect leaves the forum screen on the back stack.
            Intent intent = new Intent(ForumActivity.this, LoginActivity.class);
            intent.putExtra("type", "finish");
            startActivity(intent);
        }
    }

    /**
     * 论坛数据查询
     */
    public void query() {
        // The feed is requested by the item's "bid" value, not by its "id" as in unfollow().
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("v_act", "v_forumList");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_uid", v_uid);
        treeMap.put("v_tel", v_tel);
        treeMap.put("v_type", mapInfo.get("type").toString());
        treeMap.put("v_bid", mapInfo.get("bid").toString());
        // Paging cursor. For example, if a pull-down returns 20 rows whose last id is "57", the
        // next pull-up sends v_last "57", while a pull-down sends firstid again.
        if (!mIsStart) {
            treeMap.put("v_last", lastid);
        } else {
            treeMap.put("v_last", firstid);
        }
        // Page size of 20, which is also the threshold for restoring scroll below.
        treeMap.put("v_num", "20");
        String strUrl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);

        // A new cancelable progress dialog opens for every request and is dismissed in both
        // callbacks.
        pDialog = ProgressDialog.show(this, "请稍后", "数据加载中");
        pDialog.setCancelable(true);

        HttpUtils.getClient().url(strUrl).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                pDialog.dismiss();

                HttpUtils.showToast(
                        ForumActivity.this,
                        HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String data) {
                pDialog.dismiss();
                Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(map.get("v_status"))) {
                    // listmap now points at the page list parsed from v_data, and its rows are
                    // copied into listAll.
                    listmap = (List<Map<String, Object>>) map.get("v_data");

                    if (mIsStart) {
                        listAll.clear();
                        listAll.addAll(listmap);
                    } else {
                        listAll.addAll(listmap);
                    }

                    // Binding a new adapter resets the list to the top, which is why the saved
                    // position is reapplied afterwards.
                    listView.setAdapter(new ForumAdapter(ForumActivity.this, listAll));

                    // An empty page marks the end of the data and leaves lastid unchanged. A short
                    // page that is not empty still counts as having more.
                    final boolean hasMore = (listmap.size() == 0) ? false : true;
                    if (hasMore) {
                        lastid = listmap.get((listmap.size() - 1)).get("id").toString();
                    }

                    adapter.notifyDataSetChanged();

                    // Both completion calls are made because this single callback serves pull-down
                    // and pull-up alike.
                    refreshlistView.onPullDownRefreshComplete();
                    refreshlistView.onPullUpRefreshComplete();
                    refreshlistView.setHasMoreData(hasMore);

                    // The position is restored only once listAll holds more than one page. For
                    // example, after a pull-up gives 40 rows the list returns to the saved row,
                    // but a 20-row pull-down stays at the top.
                    if (listAll.size() > 20) {
                        listView.setSelectionFromTop(scrollPos, scrollTop);
                    }

                    setLastUpdateTime();
                } else {
                    ToastUtils.makeText(ForumActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Row adapter over a list of maps. The list reference is kept as given, so changes made to
     * listAll elsewhere show up on the next bind.
     */
    class ForumAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> listMap;

        public ForumAdapter(Context context, List<Map<String, Object>> list) {
            this.context = context;
            this.listMap = list;
        }

        @Override
        public int getCount() {
            return listMap.size();
        }

        @Override
        public Object getItem(int position) {
            return this.listMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, not the server ids.
            return position;
        }

        @SuppressLint("RtlHardcoded")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row view is inflated and its child views cached in a ViewHolder tag only when
            // there is no recycled view to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.forum_item_ninegridlayout, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.ivMore = (NineGridlayout) convertView.findViewById(R.id.iv_ngrid_layout);
                viewHolder.ivOne = (CustomImageView) convertView.findViewById(R.id.iv_oneimage);
                viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
                viewHolder.im_head = (ImageView) convertView.findViewById(R.id.im_head);
                viewHolder.tv_like = (TextView) convertView.findViewById(R.id.tv_like);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // 静态文本信息
            viewHolder.tv_desc.setText(Html.fromHtml(listMap.get(position).get("content").toString()));
            viewHolder.tv_time.setText(listMap.get(position).get("addtime").toString());
            viewHolder.tv_uname.setText(listMap.get(position).get("uname").toString());
            viewHolder.tv_like.setText(listMap.get(position).get("love").toString());

            // The position is stored on the like view so its click listener reads the row it
            // currently belongs to, even after the view is recycled.
            viewHolder.tv_like.setTag(position);

            // The avatar loads asynchronously into the recycled ImageView, using the row's
            // headurl.
            ImageLoader.getInstance().displayImage(listMap.get(position).get("headurl").toString(), viewHolder.im_head, new SimpleImageLoadingListener() {
            });
            // 图片信息
            if (listMap.get(position).get("img") != null && listMap.get(position).get("img") instanceof List) {
                List<Map<String, Object>> listInfoMap = (List<Map<String, Object>>) listMap.get(position).get("img");

                // Exactly one image uses the single sized view. Two or more images, and also an
                // empty list, use the nine-grid view.
                if (listInfoMap.size() == 1) {
                    viewHolder.ivMore.setVisibility(View.GONE);
                    viewHolder.ivOne.setVisibility(View.VISIBLE);
                    handlerOneImage(viewHolder, listInfoMap.get(0));
                } else {
                    viewHolder.ivMore.setVisibility(View.VISIBLE);
                    viewHolder.ivOne.setVisibility(View.GONE);
                    viewHolder.ivMore.setImagesData(listInfoMap);
                }
            } else {
                // Both image views must be hidden explicitly because a recycled row may still show
                // them from an earlier item.
                viewHolder.ivMore.setVisibility(View.GONE);
                viewHolder.ivOne.setVisibility(View.GONE);
            }

            viewHolder.tv_like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener records the tapped index in pision before sending the like, so
                    // the response can update that row.
                    int clickedPosition = Integer.parseInt(v.getTag().toString());
                    pision = clickedPosition;
                    like(listMap.get(clickedPosition).get("id").toString());
                }
            });

            return convertView;
        }

        class ViewHolder {
            public TextView tv_desc, tv_time, tv_uname, tv_like;
            public NineGridlayout ivMore;
            public CustomImageView ivOne;
            public ImageView im_head;
        }


        /**
         * 图片点击效果
         */
        private void imageBrower(int index, String[] urls) {
            // Launches the image pager through the enclosing Activity's startActivity, passing the
            // URL array and a start index.
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", index);
            startActivity(intent);
        }

        /**
         * Sizes the single-image view so neither side exceeds the screen width minus 80dp, keeping
         * the aspect ratio when scaling down. For example, if the limit is 840 px and a 400x600
         * image converts to a height above 840, h becomes 840 and w becomes 840*400/600 = 560. A
         * non-numeric width or height throws NumberFormatException.
         */
        private void handlerOneImage(ViewHolder holder, Map<String, Object> infoMap) {
            ScreenTools screenTools = ScreenTools.instance(context);

            int mMaxWandH = screenTools.getScreenWidth() - screenTools.dip2px(80);
            int imgWidth = Integer.parseInt(infoMap.get("width").toString());//网络图片宽度
            int imgHeight = Integer.parseInt(infoMap.get("height").toString());
            final String[] imgs = new String[]{infoMap.get("url").toString()};

            final int w, h;//图片实际展示的最终宽高

            int defalutWidth = screenTools.dip2px(imgWidth);
            int defalutHeight = screenTools.dip2px(imgHeight);

            // For portrait or square images the height is capped; for landscape images the width
            // is capped. For example, 600x300 over the limit gives w 840 and h 300*840/600 = 420.
            if (imgWidth <= imgHeight) {//宽<=高
                if (defalutHeight > mMaxWandH) {
                    h = mMaxWandH;
                    w = h * imgWidth / imgHeight;
                } else {//小图片默认不放大，保持原始尺寸展示
                    w = defalutWidth;
                    h = defalutHeight;
                }
            } else {//宽>高
                if (defalutWidth > mMaxWandH) {
                    w = mMaxWandH;
                    h = imgHeight * w / imgWidth;
                } else {//小图片默认不放大，保持原始尺寸
                    w = defalutWidth;
                    h = defalutHeight;
                }
            }

            ViewGroup.LayoutParams lpOne = holder.ivOne.getLayoutParams();
            lpOne.height = h;
            lpOne.width = w;
            holder.ivOne.setLayoutParams(lpOne);
            holder.ivOne.setClickable(true);
            // FIT_XY stretches the bitmap to exactly the computed box, so the box alone sets the
            // displayed shape.
            holder.ivOne.setScaleType(ScaleType.FIT_XY);
            holder.ivOne.setImageUrl(imgs[0]);

            holder.ivOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageBrower(1, imgs);
                }
            });
        }

        /**
         * 更新单条数据
         */
        private void updateItem(int position) {
            // Redraws one visible row in place without rebinding. A list position maps to a child
            // index by subtracting the first visible position, so with first visible 5, position 7
            // is child 2.
            if (listView == null) {
                return;
            }

            int position1 = listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position - position1);
            // 条目已滑出屏幕时无需刷新，重新显示时会读取新数据
            if (view == null) {
                return;
            }

            TextView tv_like = (TextView) view.findViewById(R.id.tv_like);

            // The text is read from listAll at pision, which matches the position argument because
            // like() passes pision.
            tv_like.setText(listAll.get(pision).get("love").toString());
        }
    }

    /**
     * 论坛点赞
     */
    public void like(String id) {
        // Sends a like for one forum post id, with the same sorted-parameter URL scheme as
        // query().
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put("v_act", "v_forumlike");
        treeMap.put("v_mid", "10001");
        treeMap.put("v_uid", v_uid);
        treeMap.put("v_tel", v_tel);
        treeMap.put("v_id", id);

        String strUrl = CommonUtil.iterserver + "?" + CommonUtil.getUrl(treeMap);
        HttpUtils.getClient().url(strUrl).onExecute(new StringCallBack() {
            @Override
            public void onFailed(Throwable e) {
                HttpUtils.showToast(
                        ForumActivity.this,
                        HttpUtils.getErrMsgStr(e.getMessage()));
            }

            @Override
            public void onSucceed(String data) {
                Map<String, Object> map = JSON.parseObject(data, new TypeReference<Map<String, Object>>() {
                });
                if ("00".equals(map.get("v_status"))) {
                    // On success the stored count is raised locally by one. For example, "12" is
                    // parsed and replaced by the Integer 13, and only that row's text is
                    // refreshed.
                    int love = Integer.parseInt(listAll.get(pision).get("love").toString());
                    listAll.get(pision).put("love", love + 1);

                    adapter.updateItem(pision);
                } else {
                    ToastUtils.makeText(ForumActivity.this, map.get("v_scontent").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Puts the current time into the pull-to-refresh label, both at start and after each
     * successful load.
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        refreshlistView.setLastUpdatedLabel(text);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDateTime(long time) {

        // The label uses month-day and hour:minute with no year. A time of 0 returns an empty
        // label instead of a formatted epoch.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

}
