/*
 * Binds Student_value_info records to student_list_item rows that show name, type, level, a
 * message marker and an attendance state. The state depends on in_time and out_time: both set,
 * only in_time set, or neither. The last case shows a pick button that is grey and unclickable
 * when SysApplication's net state is true. Each state branch sets the visibility of both the pick
 * button and the state text, so a recycled row does not keep the previous student's state.
 */
package com.example.evltest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dataformat.Student_value_info;

import java.util.ArrayList;

import net.jalriro.SysApplication;

public class StudentListViewAdapter extends BaseAdapter {
	public ArrayList<Student_value_info> student_data;
	private LayoutInflater inflater;
	private Context context;
	public StudentListViewAdapter(Context context,ArrayList<Student_value_info> student_value_infos)
	{
		this.student_data=student_value_infos;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView ==null){
			 viewHolder=new ViewHolder(context, student_data);
			convertView = inflater.inflate(R.layout.student_list_item, null);
			viewHolder.student_name = (TextView) convertView.findViewById(R.id.student_name);  
			viewHolder.student_type = (TextView) convertView.findViewById(R.id.student_type);  
			viewHolder.student_level = (TextView) convertView.findViewById(R.id.student_level);
			viewHolder.student_state = (TextView) convertView.findViewById(R.id.student_state);
			viewHolder.pick_button= (TextView)convertView.findViewById(R.id.pick_student);
			viewHolder.noMessage=(TextView)convertView.findViewById(R.id.no_message);
			viewHolder.messageImageView=(ImageView)convertView.findViewById(R.id.has_message);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The state click listener is set again on every bind; when the net state is true,
		// student_state's clickable flag is cleared after it, and nothing in this method sets that
		// flag back to true.
		viewHolder.setOnStateClickListener();
		if(SysApplication.getInstance().getNetState(context))
		{
			viewHolder.student_state.setClickable(false);
		}
		Student_value_info itemInfo = getItem(position);
		// A keyed tag (R.id.tag_first) holds the student id next to the ViewHolder, which stays in
		// the plain tag set above.
		convertView.setTag(R.id.tag_first,itemInfo.student_id);
		if(itemInfo!=null){
			viewHolder.student_id=itemInfo.student_id;
			viewHolder.student=itemInfo;
			viewHolder.student_name.setText(itemInfo.student_name);  
			viewHolder.student_type.setText(itemInfo.type_name);  
			viewHolder.student_level.setText(itemInfo.level_name);
			// Only a hasMessage of exactly 1 shows the icon; 0 or any other value shows the
			// noMessage text instead.
			if(itemInfo.hasMessage==1)
			{
				viewHolder.messageImageView.setVisibility(View.VISIBLE);
				viewHolder.noMessage.setVisibility(View.GONE);
			}else
			{
				viewHolder.messageImageView.setVisibility(View.GONE);
				viewHolder.noMessage.setVisibility(View.VISIBLE);
			}
			// A non-zero time counts as recorded. For example, in_time set with out_time 0 takes
			// the arrived branch, while out_time set with in_time 0 falls through to the
			// pick-button branch.
			if(itemInfo.in_time!=0&&itemInfo.out_time!=0)//如果已离校绘制已离校状态
			{
				viewHolder.pick_button.setVisibility(View.GONE);
				viewHolder.student_state.setVisibility(View.VISIBLE);
				viewHolder.student_state.setText(R.string.yilixiao);
				viewHolder.student_state.setTextColor(Color.RED);
			}
			else if(itemInfo.in_time!=0&&itemInfo.out_time==0)//如果已到校，绘制已到校状态
			{
				viewHolder.pick_button.setVisibility(View.GONE);
				viewHolder.student_state.setVisibility(View.VISIBLE);
				viewHolder.student_state.setText(R.string.yijiedao);
				// 0xff006633 is an opaque dark green; 0xfff8b62d below is an opaque orange.
				viewHolder.student_state.setTextColor(0xff006633);
			}
			else
			{
				viewHolder.pick_button.setText(R.string.jiedao);
				viewHolder.pick_button.setVisibility(View.VISIBLE);
				viewHolder.student_state.setVisibility(View.GONE);
				// This repeats the net-state check from above. True greys out and disables the
				// pick button, and false restores its orange text and clickability; both are
				// needed because a recycled row may come from either case.
				if(SysApplication.getInstance().getNetState(context))
				{
					viewHolder.pick_button.setTextColor(Color.GRAY);
					viewHolder.pick_button.setClickable(false);
				}else
				{
					viewHolder.pick_button.setTextColor(0xfff8b62d);
					viewHolder.pick_button.setClickable(true);
				}
			}
		}
		return convertView;
	}
	public static void main(String[] args) {

	}
}
