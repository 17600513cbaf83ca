/*
 * Builds the home screen: three icon grids that open other screens, a start-and-end station search
 * form, a keyword search box, an auto-scrolling banner, and a two-tab list that shows either hot
 * lines or the signed-in user's own orders. onCreateView binds every view first, then wires the
 * listeners, and only then starts the hot-line and banner requests, because their callbacks write
 * into listView, viewPager and indicator. Network replies arrive through AsyncHttpClient
 * callbacks. They are parsed with fastjson into maps and handed to the inner adapters. The zt
 * field records the active tab and MyLvAdapter reads it to cap the hot list, while v_uid from
 * shared preferences decides whether the orders tab loads or the login screen opens.
 */
package com.dalmevo.bjbus.business.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bjbus.applog.MobclickAgent;
import com.dalmevo.autoscrollviewpager.AutoScrollViewPager;
import com.dalmevo.autoscrollviewpager.CirclePageIndicator;
import com.dalmevo.bjbus.R;
import com.dalmevo.bjbus.business.bjtravel.BjTravelActivity;
import com.dalmevo.bjbus.business.entrance.LoginActivity;
import com.dalmevo.bjbus.business.linebus.professionline.Busline;
import com.dalmevo.bjbus.business.tour.TourActivity;
import com.dalmevo.bjbus.gaodemap.GetLocation;
import com.dalmevo.bjbus.gaodemap.GetLocationListener;
import com.dalmevo.bjbus.gaodemap.ModifyLocationListener;
import com.dalmevo.bjbus.home.BusLines;
import com.dalmevo.bjbus.home.BusLinesJssc;
import com.dalmevo.bjbus.home.BusLinesSerch;
import com.dalmevo.bjbus.home.OpenLineInfo;
import com.dalmevo.bjbus.search.SearchnewActivity;
import com.dalmevo.bjbus.util.DBManager;
import com.dalmevo.bjbus.util.HttpUtil;
import com.dalmevo.bjbus.util.ImageLoadOptions;
import com.dalmevo.bjbus.util.Utils;
import com.quadador.wangfei.utils.CommonUtil;
import com.dalmevo.snail.gridview.CustomGridView;
import com.dalmevo.snail.listview.CustomListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 首页Fragment
 */
public class HomeFragment extends Fragment {
    private CirclePageIndicator indicator;// 页面指示器
    private CustomGridView searchm_xxlyzx;
    private CustomGridView searchm_gv;
    private CustomGridView searchm_linebus;
    private List<Integer> listint;
    private List<Integer> listintly;
    private List<Integer> listintzx;
    /**
     * Rows of the hot-line list, replaced on every successful querys() reply; the hot-line click
     * listener reads goods_id from the row at the clicked index.
     */
    List<Map<String, String>> list_map;
    /**
     * Rows of the user's order list, filled by query() and read by the listViewwdbc click
     * listener; it stays null until the first successful query() reply.
     */
    List<Map<String, String>> list_mapwdbc;
    private List<String> liststr;
    private List<String> liststrly;
    private List<String> liststrzx;
    private List<Map<String, Object>> listmap;
    private List<Map<String, Object>> listmaply;
    private List<Map<String, Object>> listmapzx;
    private MyGvAdapter adapter;
    private MyGvAdapter adapterly;
    private MyGvAdapter adapterzx;
    private FrameLayout frame_rm = null;
    private FrameLayout frame_wd = null;
    private RelativeLayout rel_rm = null;
    private RelativeLayout rel_wd = null;
    private TextView tv_rm = null;
    private TextView tv_wd = null;
    private EditText et_search;
    private Button bt_ss;
    private ListView listView;
    private CustomListView listViewwdbc;
    private AutoScrollViewPager viewPager;// 自动切换Banner
    private Button cx;
    private AutoCompleteTextView et_zd;
    private AutoCompleteTextView et_dqwz;
    private ImageView jiantou;
    private ImageView iv_dw;
    private TextView time;
    private WheelMain wheelMain;
    /**
     * A single progress-dialog field shared by query() and queryurl(); each call overwrites it,
     * and the success and failure callbacks dismiss whatever dialog the field holds at that
     * moment.
     */
    private ProgressDialog Pdialog;
    /**
     * User id read from shared preferences under "v_uid"; an empty string means nobody is signed
     * in, and that is the default when the key is absent.
     */
    private String v_uid = "";
    /**
     * Active tab, either "rmxl" (hot lines) or "wdbc" (my orders). MyLvAdapter.getCount reads it,
     * so it must be set before a list asks for its count.
     */
    private String zt = "rmxl";
    Handler handler = new Handler();
    private GetLocation gl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Icons and labels are kept in parallel lists that are paired by index below, so the icon
        // at position i belongs with the label at position i.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        listintzx = new ArrayList<>();
        listint = new ArrayList<>();
        listintly = new ArrayList<>();
        liststrzx = new ArrayList<>();
        liststr = new ArrayList<>();
        liststrly = new ArrayList<>();
        listint.add(R.drawable.ykxl_icon);
        listint.add(R.drawable.xxzm_icon);
        listint.add(R.drawable.jssc_icon);
        listint.add(R.drawable.ckxz_icon);
        listintzx.add(R.drawable.ykxl_icon);
        listintzx.add(R.drawable.zhuanxian);
        listintzx.add(R.drawable.lylycp_icon);
        listintzx.add(R.drawable.bjlvyou);
        listintly.add(R.drawable.lylycp_icon);
        listintly.add(R.drawable.lyyj_icon);
        listintly.add(R.drawable.lyzcxz_icon);
        liststr.add("已开线路");
        liststr.add("新线招募");
        liststr.add("当日余座");
        liststr.add("乘客须知");
        liststr.add("服务公告");
        liststr.add("更多");
        liststrzx.add("商务班车");
        liststrzx.add("直达专线");
        liststrzx.add("休闲旅游");
        liststrzx.add("节假日专线");
        liststrly.add("旅游产品");
        liststrly.add("游记");
        liststrly.add("乘客须知");
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.view_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        frame_rm = (FrameLayout) view.findViewById(R.id.frame_rm);
        frame_wd = (FrameLayout) view.findViewById(R.id.frame_wd);
        rel_rm = (RelativeLayout) view.findViewById(R.id.rel_rm);
        rel_wd = (RelativeLayout) view.findViewById(R.id.rel_wd);
        tv_rm = (TextView) view.findViewById(R.id.tv_rm);
        tv_wd = (TextView) view.findViewById(R.id.tv_wd);
        bt_ss = (Button) view.findViewById(R.id.bt_ss);
        et_search = (EditText) view.findViewById(R.id.et_search);
        et_dqwz = (AutoCompleteTextView) view.findViewById(R.id.et_dqwz);
        et_zd = (AutoCompleteTextView) view.findViewById(R.id.et_zd);
        jiantou = (ImageView) view.findViewById(R.id.jiantou);
        iv_dw = (ImageView) view.findViewById(R.id.iv_dw);
        cx = (Button) view.findViewById(R.id.bt_cx);
        time = (TextView) view.findViewById(R.id.time);
        // intview() attaches listeners to cx, jiantou, iv_dw, et_dqwz and et_zd, so it must run
        // after those fields are bound above or it would dereference null.
        intview();

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 生成动态数组，加入数据
        listmap = new ArrayList<>();
        // Only the first four labels of liststr are paired with the four icons in listint; the
        // loop bound must not exceed listint's size, or get(i) throws.
        for (int i = 0; i < 4; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", listint.get(i)); // 图像资源的ID
            map.put("name", liststr.get(i));
            listmap.add(map);
        }

        listmapzx = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", listintzx.get(i)); // 图像资源的ID
            map.put("name", liststrzx.get(i));
            listmapzx.add(map);
        }

        listmaply = new ArrayList<>();
        // The travel grid has three icons and three labels, so this loop stops at 3, not 4.
        for (int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("pic", listintly.get(i)); // 图像资源的ID
            map.put("name", liststrly.get(i));
            listmaply.add(map);
        }

        // 生成适配器的Item和动态数组对应的元素
        adapter = new MyGvAdapter(getActivity(), listmap);
        adapterzx = new MyGvAdapter(getActivity(), listmapzx);
        adapterly = new MyGvAdapter(getActivity(), listmaply);

        searchm_xxlyzx = (CustomGridView) view.findViewById(R.id.searchm_xxlyzx);
        searchm_xxlyzx.setAdapter(adapterly);
        // The location-change callback does nothing, so a location fix updates no view on this
        // screen.
        ModifyLocationListener modifyLocationListener = new ModifyLocationListener() {
            @Override
            public void modifyUI() throws Exception {
            }
        };
        GetLocationListener getLocationListener = new GetLocationListener(getActivity(), modifyLocationListener);

        gl = new GetLocation(getLocationListener, getActivity());
        searchm_xxlyzx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the order of liststrly: 0 travel products, 1 travel notes (not
                // yet open, shown as a toast), 2 passenger notice, which opens CkxzActivity with
                // id "1".
                if (i == 0) { //旅游产品
                    Intent intent = new Intent(getActivity(), TourActivity.class);
                    startActivity(intent);
                } else if (i == 1) {
                    Toast.makeText(getActivity(), "暂未开通，敬请期待", Toast.LENGTH_LONG).show();
                } else if (i == 2) {
                    Intent intent = new Intent(getActivity(), CkxzActivity.class);
                    intent.putExtra("name", "ckxz");
                    intent.putExtra("id", "1");
                    startActivity(intent);
                }
            }
        });

        // 添加并且显示
        searchm_linebus = (CustomGridView) view.findViewById(R.id.searchm_linebus);
        searchm_linebus.setAdapter(adapterzx);
        searchm_linebus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow liststrzx: 0 opens BusLines at index "1", 1 opens Busline, 2
                // opens TourActivity, and 3 opens BjTravelActivity.
                if (i == 0) {
                    Intent intent = new Intent(getActivity(), BusLines.class);
                    intent.putExtra("index", "1");
                    startActivity(intent);
                } else if (i == 1) {
                    Intent intent = new Intent(getActivity(), Busline.class);
                    startActivity(intent);
                } else if (i == 2) {
                    Intent intent = new Intent(getActivity(), TourActivity.class);
                    startActivity(intent);
                } else if (i == 3) {
                    //bjtravel
                    Intent intent = new Intent(getActivity(), BjTravelActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 添加并且显示
        searchm_gv = (CustomGridView) view.findViewById(R.id.searchm_gv);
        searchm_gv.setAdapter(adapter);
        searchm_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the first four entries of liststr: 0 and 1 open BusLines with
                // index "1" or "2", 2 opens BusLinesJssc, and 3 opens CkxzActivity with name
                // "ckxz" and id "0".
                if (i == 0) {
                    Intent intent = new Intent(getActivity(), BusLines.class);
                    intent.putExtra("index", "1");
                    startActivity(intent);
                } else if (i == 1) {
                    Intent intent = new Intent(getActivity(), BusLines.class);
                    intent.putExtra("index", "2");
                    startActivity(intent);
                } else if (i == 2) {
                    Intent intent = new Intent(getActivity(), BusLinesJssc.class);
                    intent.putExtra("index", "1");
                    startActivity(intent);
                } else if (i == 3) {
                    Intent intent = new Intent(getActivity(), CkxzActivity.class);
                    intent.putExtra("name", "ckxz");
                    intent.putExtra("id", "0");
                    startActivity(intent);
                } else if (i == 4) {
                    Intent intent = new Intent(getActivity(), CkxzActivity.class);
                    intent.putExtra("name", "fwgg");
                    intent.putExtra("id", "0");
                    startActivity(intent);
                } else if (i == 5) {
                    Toast.makeText(getActivity(), "暂未开通，敬请期待", Toast.LENGTH_LONG).show();
                }
            }
        });

        frame_rm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to the hot tab sets zt back to "rmxl", so MyLvAdapter caps the list at
                // seven rows again; it also swaps the highlight and shows listView in place of the
                // order list.
                zt = "rmxl";
                rel_rm.setVisibility(View.VISIBLE);
                rel_wd.setVisibility(View.INVISIBLE);

                tv_rm.setTextColor(Color.WHITE);
                tv_wd.setTextColor(Color.BLACK);

                listViewwdbc.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        });

        frame_wd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断登录状态
                zt = "wdbc";
                // The user id is read again on every tap, so signing in on LoginActivity takes
                // effect on the next tap without rebuilding the fragment.
                v_uid = Utils.getSharedPreferences(getActivity()).getString("v_uid", "");
                if (!"".equals(v_uid) && v_uid != null) {
                    // query() runs asynchronously; the tab is switched at once, and the order list
                    // fills in when the reply arrives.
                    query();
                    rel_rm.setVisibility(View.INVISIBLE);
                    rel_wd.setVisibility(View.VISIBLE);

                    tv_rm.setTextColor(Color.BLACK);
                    tv_wd.setTextColor(Color.WHITE);
                    listView.setVisibility(View.GONE);
                    listViewwdbc.setVisibility(View.VISIBLE);
                } else {
                    // With no stored user id, the tab switch is skipped and the login screen opens
                    // with type "sy"; zt has already been set to "wdbc" at this point.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", "sy");
                    startActivity(intent);
                }
            }
        });

        bt_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty query is first stored through DBManager.indata as a one-row list
                // with a single "name" entry, then passed to BusLinesSerch under the same key.
                if (!"".equals(et_search.getText().toString()) && et_search.getText().toString() != null) {
                    List<Map<String, Object>> listdate = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", et_search.getText().toString());
                    listdate.add(map);
                    DBManager.indata(getActivity(), listdate);
                    Intent intent = new Intent(getActivity(), BusLinesSerch.class);
                    intent.putExtra("name", et_search.getText().toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请输入您要查询的内容", Toast.LENGTH_LONG).show();
                }
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(et_search.getText()) || et_search.getText() == null) {
                    bt_ss.setVisibility(View.GONE);
                } else {
                    bt_ss.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged for the same edit, so its trimmed test
                // is the one that decides: text made only of spaces, such as "  ", hides the
                // search button.
                if ("".equals(et_search.getText().toString().trim()) || et_search.getText().toString().trim() == null) {
                    bt_ss.setVisibility(View.GONE);
                } else {
                    bt_ss.setVisibility(View.VISIBLE);
                }
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                // The IME action behaves like the search button but shows a short toast; returning
                // true marks the action as handled in both branches.
                if (!"".equals(et_search.getText().toString()) && et_search.getText().toString() != null) {
                    List<Map<String, Object>> listdate = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", et_search.getText().toString());
                    listdate.add(map);
                    DBManager.indata(getActivity(), listdate);
                    Intent intent = new Intent(getActivity(), BusLinesSerch.class);
                    intent.putExtra("name", et_search.getText().toString());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请输入您要查询的内容", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh WheelMain is built on each tap and initialised with indate(); only the
                // confirm button copies its getTime() result into the time field, which the
                // station search later sends as "time".
                View timepickerview = LayoutInflater.from(getActivity()).inflate(R.layout.selecttime, null);
                wheelMain = new WheelMain(timepickerview, getActivity());
                wheelMain.indate();
                new AlertDialog.Builder(getActivity())
                        .setTitle("选择时间")
                        .setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int arg1) {
                                time.setText(wheelMain.getTime());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).show();
            }
        });

        // listView must be bound before querys() runs, because the success callback sets its
        // adapter and click listener.
        listView = (ListView) view.findViewById(R.id.lv_rmxl);
        listViewwdbc = (CustomListView) view.findViewById(R.id.lv_wdbc);
        querys();
        listViewwdbc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), OpenLineInfo.class);
                // btype "1" opens the order's detail as a new-line ("xxzm") item; any other value
                // opens it as an open-line ("ykxl") item. goods_id is passed as the id in both
                // cases.
                if ("1".equals(list_mapwdbc.get(i).get("btype").toString())) {
                    intent.putExtra("type", "xxzm");
                } else {
                    intent.putExtra("type", "ykxl");
                }
                intent.putExtra("id", list_mapwdbc.get(i).get("goods_id"));
                startActivity(intent);
            }
        });
        // The banner request is started last; its callback needs viewPager and indicator, which
        // were bound at the top of onCreateView.
        queryurl();
        return view;
    }

    private void intview() {
        cx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both station fields must hold text before SearchnewActivity opens; the current
                // time text and type "ykxl" are sent along without being checked.
                if (et_zd.getText().toString() == null || "".equals(et_zd.getText().toString())
                        || et_dqwz.getText().toString() == null || "".equals(et_dqwz.getText().toString())) {
                    Toast.makeText(getActivity(), "站点信息不全", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchnewActivity.class);
                intent.putExtra("et_dqwz", et_dqwz.getText().toString());
                intent.putExtra("et_zd", et_zd.getText().toString());
                intent.putExtra("time", time.getText().toString());
                intent.putExtra("type", "ykxl");

                startActivity(intent);
            }
        });

        jiantou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are read before either field is written; writing one field first
                // would overwrite the value needed for the other.
                String dqwz = et_dqwz.getText().toString();
                String zd = et_zd.getText().toString();
                et_dqwz.setText(zd);
                et_zd.setText(dqwz);
            }
        });
        iv_dw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "我的位置" works as a marker value in the start field. Focusing or clicking a field
                // that holds it clears it, so typing does not append to the marker.
                et_dqwz.setText("我的位置");
                et_dqwz.setEnabled(false);
                et_dqwz.setEnabled(true);
            }
        });

        et_dqwz.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && "我的位置".equals(et_dqwz.getText().toString())) {
                    et_dqwz.setText("");
                }
            }
        });
        et_dqwz.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                if ("我的位置".equals(et_dqwz.getText().toString())) {
                    et_dqwz.setText("");

                }

            }
        });
        et_zd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The end field checks for the marker too, because the swap arrow can move it from
                // the start field into the end field.
                if ("我的位置".equals(et_zd.getText().toString())) {
                    et_zd.setText("");
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Banner pages built from the banner list of the queryurl() reply. Each page shows the map's
     * img_url and, when tapped, opens FwggActivity with name "syvp" and the map's url under
     * "pramate".
     */
    public class ImagePagerAdapter extends PagerAdapter {

        protected List<Map<String, String>> mData;
        private LayoutInflater inflater;

        ImagePagerAdapter(List<Map<String, String>> data) {
            mData = data;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated page view itself, so a plain identity
            // comparison is enough to match page and key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.viewpageradapter, view, false);
            assert imageLayout != null;
            // The assert has effect only when assertions are enabled; otherwise a missing layout
            // fails at this findViewById call.
            final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.iv_tp);
            ImageLoader.getInstance()
                    .displayImage(mData.get(position).get("img_url"), imageView, ImageLoadOptions.getOptions());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), FwggActivity.class);
                    intent.putExtra("name", "syvp");
                    // position is captured as final, so each page's listener reads the url of its
                    // own banner entry from mData at tap time.
                    intent.putExtra("pramate", mData.get(position).get("url"));
                    startActivity(intent);
                }
            });
            // The page is added to the container and returned as its own key, which destroyItem
            // relies on when it casts the key back to a View to remove it.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume so the analytics session follows
        // the fragment's visible lifetime.
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The hot list is reloaded each time the fragment resumes, so it refreshes when the user
        // returns from another screen; onCreateView has already started one load on first display.
        querys();
        MobclickAgent.onResume(getActivity());
        // When a user id is stored, an analytics event named "user=" plus the id is sent on every
        // resume.
        v_uid = Utils.getSharedPreferences(getActivity()).getString("v_uid", "");
        if (!"".equals(v_uid) && v_uid != null) {
            MobclickAgent.onEvent(getActivity(), "user=" + v_uid);
        }
    }
    /**
     * 热门线路查询
     */
    public void querys() {
        // The signature parameter is appended after the fixed query: the string returned by
        // CommonUtil.getMd5Str for a parameter string that repeats v_mid and v_btype and adds a
        // v_key entry that never appears in the URL.
        String url = "http://transit-api.example/MInterface/BLhot.php?v_mid=10001&v_btype=2&v_signMsg=";
        String param = "v_mid=10001&v_btype=2&v_key=YOUR_SIGN_KEY";
        url = url + CommonUtil.getMd5Str(param);
        AsyncHttpClient client = HttpUtil.getClient();
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                Map<String, Object> map = JSON.parseObject(response,
                        new TypeReference<Map<String, Object>>() {
                        });
                // The v_llist entry of the reply is cast to a list of string maps without
                // checking; each row needs goods_name for display and goods_id for the click
                // below.
                list_map = (List<Map<String, String>>) map.get("v_llist");
                MyLvAdapter lvadapter = new MyLvAdapter(list_map, getActivity());
                listView.setAdapter(lvadapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int index, long arg3) {
                        Intent intent = new Intent(getActivity(), OpenLineInfo.class);
                        intent.putExtra("type", "xxzm");
                        // Rows of the hot list always open OpenLineInfo as type "xxzm", unlike the
                        // order list, which chooses the type from btype.
                        intent.putExtra("id", list_map.get(index).get("goods_id"));
                        startActivity(intent);
                    }
                });
            }

            public void onFailure(Throwable error) {
            }

            public void onFinish() {
            }
        });
    }

    /**
     * 我的定制
     */
    public void query() {
        // The dialog is cancelable, so the user can dismiss it before the reply arrives; both
        // callbacks still call dismiss on the Pdialog field.
        Pdialog = ProgressDialog.show(getActivity(), "请稍等", "数据加载中");
        Pdialog.setCancelable(true);
        String url = "http://transit-api.example/MInterface/ICGoods.php?v_mid=10001&v_uid=";
        // The signed string holds v_mid, the current v_uid, v_state=1 and v_key in that order, and
        // the URL repeats the same values except v_key before appending the signature.
        String param = "v_mid=10001&v_uid=" + v_uid + "&v_state=1" + "&v_key=YOUR_SIGN_KEY";
        url = url + v_uid + "&v_state=1&v_signMsg=" + CommonUtil.getMd5Str(param);
        AsyncHttpClient client = HttpUtil.getClient();
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                Pdialog.dismiss();
                Map<String, Object> map = JSON.parseObject(response,
                        new TypeReference<Map<String, Object>>() {
                        });
                list_mapwdbc = (List<Map<String, String>>) map.get("v_llist");
                // An empty or missing v_llist shows a "no results" toast, but the adapter is still
                // replaced, so the previous orders are not left on screen.
                if (!(list_mapwdbc != null && list_mapwdbc.size() != 0)) {
                    Toast.makeText(getActivity(), "无查询结果", Toast.LENGTH_SHORT).show();
                }
                Myadapters lvadapterwdbc = new Myadapters(list_mapwdbc,
                        getActivity());
                listViewwdbc.setAdapter(lvadapterwdbc);
            }

            public void onFailure(Throwable error) {
                Pdialog.dismiss();
            }

            public void onFinish() {
            }
        });
    }

    /**
     * 热门线路 adapter
     */
    class MyLvAdapter extends BaseAdapter {
        /**
         * context is used only to inflate rows; listmap is the list reference from the reply, held
         * as is, and never changed here.
         */
        private Context context;
        private List<Map<String, String>> listmap;

        @Override
        public int getCount() {
            // In the hot tab the list shows at most seven rows: ten entries give 7 and five
            // entries give 5. In any other tab every entry is counted.
            int co = 7;
            if ("rmxl".equals(zt)) {
                if (listmap.size() <= 7) {
                    co = listmap.size();
                }
            } else {
                co = listmap.size();
            }
            return co;
        }

        public MyLvAdapter(List<Map<String, String>> listmap,
                Context context) {
            this.context = context;
            this.listmap = listmap;
        }

        @Override
        public Object getItem(int arg0) {
            // Both methods return the position itself, not the row map, so callers must look the
            // row up in the list by index.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are reused through convertView, with their child views cached in a
            // ViewHolder stored as the tag, so findViewById runs only when a row is first
            // inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item_new_2, null);
                holder = new ViewHolder();

                holder.ll_kttj = (LinearLayout) convertView.findViewById(R.id.ll_kttj);
                holder.tv_linefrom = (TextView) convertView.findViewById(R.id.tv_linefrom);
                holder.tv_lineto = (TextView) convertView.findViewById(R.id.tv_lineto);
                holder.tv_ktyy = (TextView) convertView.findViewById(R.id.tv_ktyy);
                holder.imageViewicyd = (TextView) convertView.findViewById(R.id.imageViewicyd);
                convertView.setTag(holder);
            } else {
                // 取出holder
                holder = (ViewHolder) convertView.getTag();
            }

            // goods_name is split on "-". The first part is the origin. With more than three parts
            // the fourth is the destination, with two or three parts the second is, and with one
            // part the destination is blank. "A-B" gives A to B, and "A-x-y-D" gives A to D.
            String[] busname = listmap.get(index).get("goods_name").toString().split("-");
            holder.tv_linefrom.setText(busname[0]);
            if (busname.length > 3) {
                holder.tv_lineto.setText(busname[3]);
            } else if (busname.length > 1) {
                holder.tv_lineto.setText(busname[1]);
            } else {
                holder.tv_lineto.setText("");
            }

            if (listmap.get(index).get("nums") != null) {
                // nums is parsed as an integer: a positive count such as 3 shows how many more
                // people are needed before the line opens, and 0 or less shows only "opening
                // soon"; a non-numeric value throws NumberFormatException.
                if (Integer.valueOf(listmap.get(index).get("nums").toString()) > 0) {
                    holder.tv_ktyy.setText("(还有" + listmap.get(index).get("nums") + "人即将开通)");
                } else {
                    holder.tv_ktyy.setText("(即将开通)");
                }
            } else {
                holder.ll_kttj.setVisibility(View.GONE);
            }

            holder.imageViewicyd.setText("欢迎订购");
            return convertView;
        }

        private class ViewHolder {
            LinearLayout ll_kttj;
            TextView imageViewicyd;
            TextView tv_linefrom;
            TextView tv_ktyy;
            TextView tv_lineto;
        }

    }

    /**
     * 自定义adapter
     */
    private class MyGvAdapter extends BaseAdapter {
        /**
         * Backs the three icon grids; each map must hold an Integer drawable id under "pic" and a
         * label under "name", or getView fails on the cast or on toString.
         */
        private Context context;
        private List<Map<String, Object>> listmap;

        public MyGvAdapter(Context mContext, List<Map<String, Object>> mListmap) {
            this.context = mContext;
            this.listmap = mListmap;
        }

        @Override
        public int getCount() {
            return listmap.size();
        }

        @Override
        public Object getItem(int position) {
            return listmap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new item view is inflated on every call and convertView is not reused; with at
            // most four items per grid, only a few views are built.
            View view = getActivity().getLayoutInflater().inflate(R.layout.searchm_div_item, null);

            TextView item_div_tv = (TextView) view.findViewById(R.id.item_div_tv);
            ImageView item_div_iv = (ImageView) view.findViewById(R.id.item_div_iv);
            item_div_tv.setText(listmap.get(position).get("name").toString());
            item_div_iv.setImageResource((Integer) listmap.get(position).get("pic"));
            return view;
        }
    }

    /**
     * 获取轮播图数据
     */
    public void queryurl() {
        Pdialog = ProgressDialog.show(getActivity(), "请稍等", "数据加载中");
        Pdialog.setCancelable(true);
        // A TreeMap keeps its keys sorted, so Utils.getUrl sees v_act before v_mid regardless of
        // insertion order.
        Map<String, String> paramap = new TreeMap<>();//key排序的map
        paramap.put("v_act", "v_alloc");
        paramap.put("v_mid", "10001");
        String param = Utils.getUrl(paramap);
        String url = "http://transit-api.example/api/Interface.php?";
        url = url + param;
        AsyncHttpClient client = HttpUtil.getClient();
        client.get(url, new AsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                Pdialog.dismiss();
                Map<String, Object> map = JSON.parseObject(response, new TypeReference<Map<String, Object>>() {});
                // Only a v_status of "00" fills the banner; any other status leaves the pager
                // without an adapter, and the dialog is still dismissed above.
                if ("00".equals(map.get("v_status"))) {
                    Map<String, Object> mapmesage = (Map<String, Object>) map.get("v_data");
                    // The banner list is read from v_data; each entry needs img_url for the image
                    // and url for the tap target used by ImagePagerAdapter.
                    List<Map<String, String>> listmappager = (List<Map<String, String>>) mapmesage.get("banner");
                    viewPager.setAdapter(new ImagePagerAdapter(listmappager));
                    indicator.setViewPager(viewPager);
                    // Pages advance every 3000 ms once startAutoScroll is called, which happens
                    // only after the adapter and indicator are attached.
                    viewPager.setInterval(3000L);//间隔时间
                    viewPager.setCurrentItem(Integer.MAX_VALUE / 2);
                    viewPager.setSlideBorderMode(0);//滑动到边界是否允许返回
                    viewPager.startAutoScroll();
                }
            }

            public void onFailure(Throwable error) {
                Pdialog.dismiss();
            }

            public void onFinish() {
            }
        });
    }
}
