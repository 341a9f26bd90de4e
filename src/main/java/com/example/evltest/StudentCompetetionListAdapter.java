/*
 * Binds a list of Student_value_info to student_info_list_item rows. Each row shows either the
 * student name or the competition name, depending on the dataType fixed at construction, and its
 * text view is tagged with the student id.
 */
package com.example.evltest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dataformat.Student_value_info;

import java.util.ArrayList;

public class StudentCompetetionListAdapter extends BaseAdapter {
	private ArrayList<Student_value_info> student_data;
	private LayoutInflater inflater;
	private String dataType;
	private Context context;
	public StudentCompetetionListAdapter(Context context,ArrayList<Student_value_info> student_value_info,String dataType)
	{
		this.student_data=student_value_info;
		inflater=LayoutInflater.from(context);
		this.dataType=dataType;
		this.context=context;
	}
	@Override
	public int getCount() {
		return student_data.size();
	}

	@Override
	public Student_value_info getItem(int position) {
		return student_data.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every item id is 0; the adapter does not override hasStableIds, so ids are not used to
		// track rows.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.student_info_list_item, null);
			viewHolder.student_name=(TextView)convertView.findViewById(R.id.info);
			viewHolder.next_activity=(TextView)convertView.findViewById(R.id.to_competetion_list);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		Student_value_info itemInfo = getItem(position);
		if(itemInfo !=null){
			viewHolder.student_name.setTag(itemInfo.student_id);
			// dataType must be exactly "student_name" or "competetion_name"; any other value, like
			// a null itemInfo, leaves the text untouched, so a recycled row keeps its old text.
			if(dataType.equals("student_name"))
			{
				viewHolder.student_name.setText(itemInfo.student_name);
			}
			if(dataType.equals("competetion_name"))
			{
				viewHolder.student_name.setText(itemInfo.competetion_name);
			}
			
		}
		return convertView;
	}
	/**
	 * The holder is kept in the row tag so findViewById runs once per inflated row; next_activity
	 * is looked up, but nothing in this class writes to it.
	 */
	public class ViewHolder{
		TextView student_name;
		TextView next_activity;
	}
	public static void main(String[] args) {

	}
}
