/*
 * Each group is a map from listmap, and its children are the maps in that group's "user" value.
 * users() is the only place that reads "user", so the counts, getChild and getChildView all agree.
 * Group rows show the line name through ownuser_group, and child rows show the user's name and
 * head image through ownuser_item. Ids are plain positions and hasStableIds is false.
 */
package com.quadador.wangfei.discuss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevo.bjbus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The riders who share the user's lines ("v_sameline"), for OwnUserActivity's expandable list:
 * a group per line (its "name"), whose children are the maps in its "user" list, each shown with
 * its "uname" and its "head" picture.
 */
public class OwnUserAdapter extends BaseExpandableListAdapter {
	private List<Map<String, Object>> listmap;
	private Context mContext;

	/**
	 * The list is kept by reference, so changes to it show after notifyDataSetChanged.
	 */
	public OwnUserAdapter(List<Map<String, Object>> listmap, Context context) {
		this.listmap = listmap;
		this.mContext = context;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> users(int groupPosition) {
		Object users = listmap.get(groupPosition).get("user");
		// Anything other than a List, including a missing "user", gives an empty list, so that
		// group has no children instead of failing.
		if (users instanceof List) {
			return (List<Map<String, Object>>) users;
		}
		return Collections.emptyList();
	}

	@Override
	public int getGroupCount() {
		return listmap.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return users(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listmap.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return users(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the data changes, so they are not stable.
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ownuser_group, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		// A missing name shows as "null".
		tv_name.setText(String.valueOf(listmap.get(groupPosition).get("name")));
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ownuser_item, null);
		}
		Map<String, Object> user = users(groupPosition).get(childPosition);
		TextView tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
		ImageView im_head = (ImageView) convertView.findViewById(R.id.im_head);
		tv_uname.setText(String.valueOf(user.get("uname")));
		// The image is loaded only for a non-empty "head" address.
		if (user.get("head") != null && !"".equals(user.get("head"))) {
			ImageLoader.getInstance().displayImage(user.get("head").toString(), im_head);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets the list deliver child clicks.
		return true;
	}
}
