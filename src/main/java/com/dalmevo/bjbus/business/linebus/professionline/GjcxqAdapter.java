/*
 * Renders a vertical strip of line stations for a list view and places vehicle markers on it. The
 * constructor takes the station maps, the 1-based target station number as text and the row count.
 * getView draws each row from its station map, then scans the vehicle list held by the last
 * station entry to decide which icons and counts to show. setdatelistbefore and setdatelistafter
 * turn one vehicle map into a text summary relative to the target station.
 */
package com.dalmevo.bjbus.business.linebus.professionline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

class GjcxqAdapter extends BaseAdapter {
	private List listmap;
	/**
	 * Row count reported by getCount; getView indexes listmap with every position below it, so it
	 * must not exceed listmap.size().
	 */
	private int numbers;
	private Context context;
	/**
	 * Scratch fields overwritten on every getView pass; they carry nothing from one row to the
	 * next.
	 */
	private Map map;
	/**
	 * 1-based target station number as a decimal string, matched against index + 1 in getView and
	 * parsed with Integer.parseInt in setdatelistbefore, which throws NumberFormatException if it
	 * is not numeric.
	 */
	private String stat_number;
	private String st;
	private Map mapss;

	@Override
	public int getCount() {
		return numbers;
	}

	public GjcxqAdapter(List listmap, String stat_number, int numbers,
			Context context) {
		this.context = context;
		this.listmap = listmap;
		this.numbers = numbers;
		this.stat_number = stat_number;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ViewHolder holder;

		// Inflate and look up the child views only for a fresh row; a recycled row reuses the
		// holder stored in its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.gjcxqadapter,
					null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.tv_linefrom);
			holder.tv_tcl = (TextView) view.findViewById(R.id.tv_tcl);
			holder.tv_zcl = (TextView) view.findViewById(R.id.tv_zcl);
			holder.imageview = (ImageView) view.findViewById(R.id.imageview);
			holder.imageviewtop = (ImageView) view.findViewById(R.id.iv_top);
			holder.imageviewbuttom = (ImageView) view
					.findViewById(R.id.tv_bottom);
			holder.rt = (ImageView) view.findViewById(R.id.tv_rt);
			holder.view1 = view.findViewById(R.id.line1);
			holder.view2 = view.findViewById(R.id.line2);
			holder.view3 = view.findViewById(R.id.line3);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		map = (Map) listmap.get(index);
		if (map.get("stat_name") != null) {
			holder.text.setText((index + 1) + ". "
					+ map.get("stat_name").toString());
		}
		// Reset every marker first, because a recycled row still shows whatever the previous
		// station bound to it displayed.
		holder.tv_tcl.setVisibility(View.INVISIBLE);
		holder.tv_zcl.setVisibility(View.INVISIBLE);
		holder.imageview.setImageResource(R.drawable.luxiandian);
		holder.imageviewtop.setVisibility(View.INVISIBLE);
		holder.imageviewbuttom.setVisibility(View.INVISIBLE);
		holder.rt.setVisibility(View.INVISIBLE);
		// The vehicle list is carried by the last entry of the station list
		List list1 = (List) ((Map) listmap.get(listmap.size() - 1)).get("list");
		// Flag the target station row; stat_number is 1-based, so row index 2 matches "3".
		if (stat_number.equals(String.valueOf(index + 1))) {
			holder.rt.setVisibility(View.VISIBLE);
		}
		
		// The first and last rows use the end-point icon and hide the connector line that would
		// run past the end of the route.
		if (index == 0) {
			holder.view1.setVisibility(View.INVISIBLE);
			holder.imageview.setImageResource(R.drawable.luxiandianqs);
		} else {
			holder.view1.setVisibility(View.VISIBLE);
			holder.view3.setVisibility(View.VISIBLE);
		}
		if (index == numbers - 1) {
			holder.view2.setVisibility(View.INVISIBLE);
			holder.imageview.setImageResource(R.drawable.luxiandianqs);
		} else {
			holder.view2.setVisibility(View.VISIBLE);
		}
		if (list1 != null && list1.size() != 0) {
			for (int i = 0; i < list1.size(); i++) {

				mapss = (Map) list1.get(i);
				// String.valueOf turns a missing station number into "null", which matches no row.
				st = String.valueOf(mapss.get("v_line_wstation_n"));
				// A vehicle whose station number equals this row is drawn on the station icon
				// itself when v_bus_nmeter is "-1", otherwise as the upper half-marker. Example:
				// v_line_wstation_n 5 with v_bus_nmeter 300 shows the upper marker on row index 4
				// and, through the next check, the lower marker on row index 3.
				if (st.equals(String.valueOf(index + 1))) {
					if ("-1".equals(String.valueOf(mapss.get("v_bus_nmeter")))) {
						if (st.equals(stat_number)) {
							holder.imageview
									.setImageResource(R.drawable.arrivaing);
							// A count of "1" leaves the count text hidden; any other value, such
							// as "3", is shown next to the icon.
							if ("1".equals(mapss.get("number").toString())) {

							} else {
								holder.tv_zcl.setVisibility(View.VISIBLE);
								holder.tv_zcl
										.setText(mapss.get("number").toString());
							}
						} else {
							holder.imageview
									.setImageResource(R.drawable.noarrive);
							if ("1".equals(mapss.get("number").toString())) {

							} else {
								holder.tv_zcl.setVisibility(View.VISIBLE);
								holder.tv_zcl
										.setText(mapss.get("number").toString());
							}
						}

					} else {
						// Row 0 has no row above it to hold a lower half-marker, so the vehicle is
						// shown through the station icon instead.
						if (index == 0) {
							holder.imageview
									.setImageResource(R.drawable.noarrive);
						} else {
							holder.imageviewtop.setVisibility(View.VISIBLE);
						}
					}
				}
				// Same vehicle seen from the row before its station: only vehicles not flagged
				// "-1" get the lower half-marker and count here.
				if (st.equals(String.valueOf(index + 2))) {// 车辆显示
					if ("-1".equals(String.valueOf(mapss.get("v_bus_nmeter")))) {
					} else {
						holder.imageviewbuttom.setVisibility(View.VISIBLE);
						if ("1".equals(mapss.get("number").toString())) {

						} else {
							holder.tv_tcl.setVisibility(View.VISIBLE);
							holder.tv_tcl.setText(mapss.get("number")
									.toString());
						}
					}
				}
				if (stat_number.equals(String.valueOf(index + 1))) {
					holder.rt.setVisibility(View.VISIBLE);
				}
			}
		}

		return view;

	}

	private class ViewHolder {
		TextView text, tv_tcl, tv_zcl;
		ImageView imageview;
		ImageView imageviewbuttom, imageviewtop, rt;
		View view1, view2, view3;
	}

	/**
	 * Returns an empty string when mapstr is null or empty or the target station entry is null.
	 * Integer.parseInt throws NumberFormatException on non-numeric station, distance or time
	 * values, and v_bus_cal must be "-1" or at least 12 characters long for substring(8, 12).
	 */
	public String setdatelistbefore(Map mapstr) {
		String tsy = "";
		if (mapstr != null && mapstr.size() != 0) {
			if (listmap.get(Integer.parseInt(stat_number) - 1) != null) {
				Map strat_map = (Map) listmap.get(Integer
						.parseInt(stat_number) - 1);

				strat_map.get("stat_name").toString();
				String meter = mapstr.get("v_line_wstation_n").toString();
				// Stations left to the target: target "8" and vehicle station "5" give 3.
				int in = Integer.parseInt(stat_number)
						- Integer.parseInt(meter);
				tsy = tsy + "距目标站，还有" + String.valueOf(in) + "站";
				String gl = mapstr.get("v_bus_meter").toString();
				double zgl = Integer.parseInt(gl);
				double cs = 1000;
				DecimalFormat fnum = new DecimalFormat("#.00");
				String ms = fnum.format(zgl / cs);
				// Distances under 1000 m are written in metres, with "-1" becoming 0 metres;
				// larger ones are written in kilometres with two decimals, so 2350 becomes
				// "2.35公里".
				if (zgl / cs < 1) {
					if ("-1".equals(gl)) {
						tsy = tsy + "0米";
					} else {
						tsy = tsy + gl + "米";
					}

				} else {
					tsy = tsy + ms + "公里";
				}
				String sj = mapstr.get("v_bus_time").toString();
				String xzsj = mapstr.get("v_bus_cal").toString();
				double zsj = Integer.parseInt(sj);
				double cssj = 60;
				// v_bus_time is in seconds; at a minute or more it is rounded to whole minutes, so
				// 150 s gives Math.round(2.5) = 3.
				int fz = (int) (Math.round(zsj / cssj));
				// Under a minute the seconds are shown. When v_bus_cal is "-1" the text ends with
				// the at-station note, otherwise with the distance to the next stop taken from
				// v_bus_nmeter.
				if (zsj / cssj < 1) {
					if ("-1".equals(sj)) {
						tsy = tsy + "0秒到达\n 已到站";
					} else {
						if ("-1".equals(xzsj)) {
							tsy = tsy + sj + "秒到达\n 已到站";
						} else {
							xzsj = xzsj.substring(8, 12);
							xzsj.substring(0, 2);
							xzsj.substring(2, 4);
							tsy = tsy + sj + "秒到达" + "\n" + "距离下一站"
									+ mapstr.get("v_bus_nmeter") + "米。";
						}
					}
				} else {
					if ("-1".equals(xzsj)) {
						tsy = tsy + String.valueOf(fz) + "分钟到达\n 已到站";
					} else {
						xzsj = xzsj.substring(8, 12);
						xzsj.substring(0, 2);
						xzsj.substring(2, 4);
						tsy = tsy + String.valueOf(fz) + "分钟到达" + "\n"
								+ "距离下一站" + mapstr.get("v_bus_nmeter") + "米。";
					}

				}
			}
		}
		return tsy;
	}

	/**
	 * Short form holding only the last part of setdatelistbefore: the next-stop distance, or the
	 * at-station note when v_bus_cal is "-1"; empty for a null or empty map.
	 */
	public String setdatelistafter(Map mapstr) {
		String tsy = "";
		if (mapstr != null && mapstr.size() != 0) {
			String xzsj = mapstr.get("v_bus_cal").toString();
			if (!"-1".equals(xzsj)) {
				xzsj = xzsj.substring(8, 12);
				xzsj.substring(0, 2);
				xzsj.substring(2, 4);
				tsy = "距离下一站" + mapstr.get("v_bus_nmeter") + "米。";
			} else {
				tsy = " 已到站";
			}

		}
		return tsy;
	}

}
