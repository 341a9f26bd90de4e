/*
 * Shows a no-title screen with a single-choice list of three fixed labels and a confirm button.
 * Pressing confirm opens MainActivity and closes this screen without reading which row is checked.
 */
package com.example.evltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

public class Class_chooseActivity extends Activity{
	private ListView class_name_list;
	private Button confirm_button;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_choosen);
		String classString_Array[]={"\ufffd\u0f361","\ufffd\u0f362","\ufffd\u0f363"};
		class_name_list=(ListView)findViewById(R.id.class_list);
		// The simple_list_item_single_choice row layout draws a radio mark, and CHOICE_MODE_SINGLE
		// below lets the list keep one checked row at a time.
		class_name_list.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice,classString_Array));
		class_name_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		confirm_button=(Button)findViewById(R.id.confirm_button);
		confirm_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Class_chooseActivity.this, MainActivity.class);
				startActivity(intent);
				// finish removes this screen from the back stack, so Back from MainActivity does
				// not return here.
				finish();
			}
		});
	}
}
