/*
 * Feeds an ExpandableListView from a list of CompetetionInfo records, where each record is one
 * group showing race_name and its race_mark_list strings are the children. Group and child rows
 * inflate the same competetion_list_item layout. Each view carries an id tag for other code to
 * read: race_id on groups, and the matching race_details_id entry on children.
 */
package com.example.evltest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import dataformat.CompetetionInfo;

import java.util.ArrayList;

public class CompetetionListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<CompetetionInfo> competetionlist;
	private LayoutInflater inflater;
	public CompetetionListAdapter(Context context, ArrayList<CompetetionInfo> competetionInfo)
	{
		this.context=context;
		competetionlist=competetionInfo;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Children come straight from race_mark_list by index; childPosition stays in range
		// because getChildrenCount reports that same list's size.
		return competetionlist.get(groupPosition).race_mark_list.get(childPosition);
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        // A new child row stores only student_score in its holder, so reuse depends on convertView
        // being a child row of this adapter, never a group row.
        ViewHolder viewHolder;    
		if(convertView == null){
			viewHolder = new ViewHolder(null, null);
			convertView = inflater.inflate(R.layout.competetion_list_item, null);
			viewHolder.student_score=(TextView)convertView.findViewById(R.id.competetion_name);
			// The 110-pixel left padding indents child text under its group title.
			viewHolder.student_score.setPadding(110, 5, 5, 5);
			viewHolder.student_score.setTextSize(15);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.student_score.setBackgroundColor(0xe8e3dd);
		viewHolder.student_score.setText(getChild(groupPosition,childPosition).toString());
		// race_details_id is read at the same index as race_mark_list, so it must be at least as
		// long; a shorter race_details_id throws IndexOutOfBoundsException here.
		viewHolder.student_score.setTag(competetionlist.get(groupPosition).race_details_id.get(childPosition));
		return convertView;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return competetionlist.get(groupPosition).race_mark_list.size();
	}
	@Override
	public String getGroup(int groupPosition) {
		return competetionlist.get(groupPosition).race_name;
	}
	@Override
	public int getGroupCount() {
		return competetionlist.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child id is 0, which agrees with hasStableIds returning false, so the
		// list cannot use ids to track rows across data changes.
		return 0;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        ViewHolder viewHolder;    
		if(convertView == null){
			viewHolder = new ViewHolder(null, null);
			// A new group row stores only competetion_name in its holder, the mirror of the child
			// case above.
			convertView = inflater.inflate(R.layout.competetion_list_item, null);
			viewHolder.competetion_name=(TextView)convertView.findViewById(R.id.competetion_name);
			viewHolder.competetion_name.setTextSize(18);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.competetion_name.setText(getGroup(groupPosition).toString());
		viewHolder.competetion_name.setTag(competetionlist.get(groupPosition).race_id);
		return convertView;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public static void main(String[] args) {

	}
}
