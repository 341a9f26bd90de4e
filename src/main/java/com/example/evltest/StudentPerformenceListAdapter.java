/*
 * Fills a list with one row per student, showing the name and one answer panel: a grid of choice
 * checkboxes, a yes/no pair, or two number fields. The panel is picked from the static flags on
 * Student_value_info and from the shared observeItemInfo. Rows are recycled through a ViewHolder
 * kept in the view's tag. Each getView call clears leftover checks, rebuilds the choice grid, then
 * restores the choice and typed numbers saved in ViewHolder's static maps, keyed by row position.
 * observeItemInfo is read on every getView call, so it must be set before the list is drawn.
 */
package com.example.evltest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dataformat.ObserveItemInfo;
import dataformat.Student_value_info;

import java.util.ArrayList;

public class StudentPerformenceListAdapter extends BaseAdapter{
	/**
	 * Kept by reference from the constructor, so getCount and getItem read the caller's list
	 * directly.
	 */
	public ArrayList<Student_value_info> student_data;
	/**
	 * Static, so every adapter instance shares the same observation item.
	 */
	public static ObserveItemInfo observeItemInfo = null;
	private LayoutInflater inflater;
	private Context context;

	public StudentPerformenceListAdapter(Context context,
			ArrayList<Student_value_info> studentCheckInList) {
		student_data = studentCheckInList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return student_data.size();
	}

	@Override
	public Student_value_info getItem(int arg0) {
		return student_data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row gets its ViewHolder filled once from the layout; later calls reuse it through
		// the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder(context, null);

			convertView = inflater.inflate(R.layout.student_performence_list_item, null);
			viewHolder.student_name = (TextView) convertView.findViewById(R.id.student_name);
			viewHolder.judgeLayout = (LinearLayout) convertView.findViewById(R.id.judge_linearLayout);
			viewHolder.chooseLayout = (LinearLayout) convertView.findViewById(R.id.choose_linearLayout);
			viewHolder.fillLinearLayout = (LinearLayout) convertView.findViewById(R.id.fill_linearLayout);
			viewHolder.student_rank_number = (EditText) convertView.findViewById(R.id.rank_number);
			viewHolder.total_student_number = (EditText) convertView.findViewById(R.id.total_number);
			viewHolder.checkBox_Yes = (CheckBox) convertView.findViewById(R.id.yes_confirm);
			viewHolder.checkBox_No = (CheckBox) convertView.findViewById(R.id.no_confirm);
			convertView.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row still carries the previous row's ticks, so they are cleared before
			// this row's saved state is applied.
			for(int i = 0; i < viewHolder.choosen_checkBox_list.size(); i++){
				viewHolder.choosen_checkBox_list.get(i).setChecked(false);
			}
			viewHolder.checkBox_Yes.setChecked(false);
			viewHolder.checkBox_No.setChecked(false);
		}

		// The choice grid is rebuilt on every call because the recycled row may hold checkboxes
		// for a different row.
		viewHolder.chooseLayout.removeAllViews();
		viewHolder.choosen_checkBox_list.clear();
		if(observeItemInfo.eva_type==1){
			if(observeItemInfo.choosen_question_item.size()>0){
				View view = null;
				for(int i = 0; i < observeItemInfo.choosen_question_item.size(); i++){
					// Choices are laid out two per inflated row. With 3 choices, index 0 inflates
					// a row and index 1 fills its right side, and that row is added at i=1. Index
					// 2 inflates a second row, which is added at once because it is the last
					// index.
					if(i%2 == 0){
						view = inflater.inflate(R.layout.choosen_checkbox, null);
						CheckBox checkBox_left = (CheckBox) view.findViewById(R.id.choice_left);
						checkBox_left.setText(observeItemInfo.choosen_question_item.get(i));
						// The ids run 65, 66, and so on by choice index. The saved value for the
						// row is compared against these ids to restore the ticked choice.
						checkBox_left.setId(i + 65);
						checkBox_left.setTag(observeItemInfo.observe_sub_id);
						System.out.println("***:"+observeItemInfo.choosen_question_item.get(i));
						checkBox_left.setVisibility(View.VISIBLE);
						viewHolder.choosen_checkBox_list.add(checkBox_left);
					}
					else{
						CheckBox checkBox_right = (CheckBox) view.findViewById(R.id.choice_right);
						checkBox_right.setText(observeItemInfo.choosen_question_item.get(i));
						checkBox_right.setId(i + 65);
						checkBox_right.setTag(observeItemInfo.observe_sub_id);
						checkBox_right.setVisibility(View.VISIBLE);
						viewHolder.choosen_checkBox_list.add(checkBox_right);
					}
					if(i%2 == 1 || i == (observeItemInfo.choosen_question_item.size()-1)){
						viewHolder.chooseLayout.addView(view);
					}
				}
			}
			viewHolder.chooseLayout.setVisibility(View.VISIBLE);
			viewHolder.judgeLayout.setVisibility(View.GONE);
			viewHolder.fillLinearLayout.setVisibility(View.GONE);
		}
		viewHolder.position = position;
		viewHolder.setOnCheckListener();
		// Each position keeps one saved value: a yes/no checkbox id or a choice id. The row is
		// ticked to match it.
		if(ViewHolder.hashMap!=null&&ViewHolder.hashMap.containsKey(position)){
			switch (ViewHolder.hashMap.get(position)) {
			case R.id.yes_confirm:
				viewHolder.checkBox_Yes.setChecked(true);
				viewHolder.checkBox_No.setChecked(false);
				break;
			case R.id.no_confirm:
				viewHolder.checkBox_Yes.setChecked(false);
				viewHolder.checkBox_No.setChecked(true);
				break;

			default:
				break;
			}
			for(int i = 0; i < viewHolder.choosen_checkBox_list.size(); i++){
				if(ViewHolder.hashMap.get(position)==viewHolder.choosen_checkBox_list.get(i).getId()){
					viewHolder.choosen_checkBox_list.get(i).setChecked(true);
				}
				else viewHolder.choosen_checkBox_list.get(i).setChecked(false);
			}
		}
		viewHolder.total_student_number.setText("");
		viewHolder.student_rank_number.setText("");
		// The watcher is detached before the saved numbers are restored, so filling the fields
		// does not fire it.
		viewHolder.total_student_number.removeTextChangedListener(viewHolder.textWatcher);
		viewHolder.student_rank_number.removeTextChangedListener(viewHolder.textWatcher);
		if(Student_value_info.isfill){
			if(ViewHolder.fillHashMap!=null&&ViewHolder.fillHashMap.containsKey(position)){
				// Element 0 of the saved list goes to the total field and element 1 to the rank
				// field.
				viewHolder.total_student_number.setText(ViewHolder.fillHashMap.get(position).get(0));
				viewHolder.student_rank_number.setText(ViewHolder.fillHashMap.get(position).get(1));
			}
		}
		Student_value_info item = getItem(position);
		if (item != null) {
			viewHolder.student_name.setText(item.student_name);
			viewHolder.student_id = item.student_id;
			
			// The flags are checked in order, and each one resets visibility. If isjudged and
			// isfill are both set, the fill panel is the one shown.
			if(Student_value_info.ischosen){
				viewHolder.chooseLayout.setVisibility(View.VISIBLE);
				viewHolder.judgeLayout.setVisibility(View.GONE);
				viewHolder.fillLinearLayout.setVisibility(View.GONE);
				for(int i = 0; i < viewHolder.choosen_checkBox_list.size(); i++){
					// This takes the text and tag for each checkbox from observeItemInfo by the
					// same index used to build it.
					viewHolder.choosen_checkBox_list.get(i).setText(observeItemInfo.choosen_question_item.get(i));
					viewHolder.choosen_checkBox_list.get(i).setTag(observeItemInfo.choosen_question_item_tag.get(i));
				}
			}
			
			if(Student_value_info.isjudged){
				viewHolder.judgeLayout.setVisibility(View.VISIBLE);
				viewHolder.fillLinearLayout.setVisibility(View.GONE);
				if(viewHolder.chooseLayout!=null){
					viewHolder.chooseLayout.setVisibility(View.GONE);
				}
				viewHolder.checkBox_Yes.setText(observeItemInfo.choice_Yes);
				viewHolder.checkBox_No.setText(observeItemInfo.choice_No);
				viewHolder.checkBox_Yes.setTag(observeItemInfo.choice_Yes_Tag);
				viewHolder.checkBox_No.setTag(observeItemInfo.choice_No_Tag);
			}
			if(Student_value_info.isfill){
				viewHolder.chooseLayout.setVisibility(View.GONE);
				viewHolder.judgeLayout.setVisibility(View.GONE);
				viewHolder.fillLinearLayout.setVisibility(View.VISIBLE);
				viewHolder.student_rank_number.setTag(observeItemInfo.observe_item_id);
			}
		}
		// Touching the row makes it focusable and gives it focus. Returning false lets the touch
		// carry on to the list and the row's children.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
				view.requestFocus();
				return false;
			}
		});
		return convertView;
	}

	public static void main(String[] args) {
	}
}
