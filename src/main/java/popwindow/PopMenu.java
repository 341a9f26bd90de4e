/*
 * Shows a drop-down PopupWindow whose rows launch screens or log out, depending on the row index
 * clicked. The constructor inflates the list and sizes the window; addItem/addItems fill the row
 * texts in display order; setData supplies the student list handed to the scan screen;
 * showAsDropDown displays the window. Each row's text and icon share one click handler that
 * switches on the index stored in the view's tag and then dismisses the window. The logout row
 * clears the stored credentials and passes the handler to the network call, and that handler then
 * returns the app to the login screen.
 */
package popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.evltest.LoginActivity;
import com.example.evltest.R;

import data.save.SharedPreferencesUtils;

import dataformat.Student_value_info;

import java.util.ArrayList;

import net.jalriro.NetServer;
import net.jalriro.SysApplication;

import school.info.SchoolInfoActivity;

import settings.SettingActivity;

import zxing.CaptureActivity;

public class PopMenu {
	private ArrayList<String> itemList;
	private Context context;
	private PopupWindow popupWindow;
	private ListView listView;
	private ArrayList<Student_value_info> dataArrayList;
	/**
	 * Request code passed to startActivityForResult when the scan screen opens, so the hosting
	 * Activity can recognise that result in its own onActivityResult.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this PopMenu; the menu must therefore be built on a thread with a Looper, normally
	 * the UI thread. Any message it receives, whatever its contents, clears the application
	 * context and the shared hash map, opens LoginActivity and finishes the current Activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(handler!=null){
				SysApplication.getInstance().setContext(null);	
				Intent i = new Intent(context, LoginActivity.class);
				com.example.evltest.ViewHolder.hashMap.clear();
				context.startActivity(i);
				((Activity)context).overridePendingTransition(R.anim.zoomin,R.anim.zoomout); 
				((Activity)context).finish();	
			}
		}
	};
	/**
	 * The context is cast to Activity here and in the click handlers, so it must be an Activity
	 * and not an application context.
	 */
	public PopMenu(Context context){
		this.context = context;
		WindowManager windowManager = ((Activity)context).getWindowManager();
		itemList = new ArrayList<String>(3);
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(new PopAdapter());
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		// The window is one third of the display width, for example 1080 px wide gives 360 px, and
		// its height wraps the list content.
		popupWindow = new PopupWindow(view, windowManager.getDefaultDisplay().getWidth()/3, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.update();
		// On older platform versions a PopupWindow dismisses on an outside touch or Back only when
		// it has a background, which this empty BitmapDrawable supplies.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());		
	}
	/**
	 * Items are appended after any already added, and the row index of each item decides its icon
	 * and its action.
	 */
	public void addItems(String[] items){
		for(String s:items){
			itemList.add(s);
		}
	}
	public void addItem(String item){
		itemList.add(item);
	}
	/**
	 * The list is stored by reference and read only when the scan row is clicked; until this is
	 * called the scan screen gets a null extra.
	 */
	public void setData(ArrayList<Student_value_info> dataArrayList){
		this.dataArrayList = dataArrayList;
	}
	/**
	 * The window is shown as a drop-down offset 5 px right of the anchor, then shown again at an
	 * absolute screen position, and focus and outside touches are re-enabled before update applies
	 * them.
	 */
	public void showAsDropDown(View parent){	
		popupWindow.showAsDropDown(parent, 5, 0);
		int [] location = new int[2];
		parent.getLocationOnScreen(location);
		// The x position puts the window's right edge at the anchor's left edge: an anchor at x =
		// 900 with a 360 px window gives x = 540, at the same y as the anchor.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0]-popupWindow.getWidth(), location[1]);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
	/**
	 * Supplies one row per entry in itemList; getItemId simply returns the position.
	 */
	private final class PopAdapter extends BaseAdapter{
		@Override
			public int getCount(){
			return itemList.size();
		}
		@Override
			public Object getItem(int position){
			return itemList.get(position);
		}
		@Override
			public long getItemId(int position){
			return position;
		}
		@SuppressLint("NewApi")
		@Override
			public View getView(final int position, View view, ViewGroup parent){
			ViewHolder holder;
			// The clicks dispatch on the tag rather than on position, so the tags are set on every
			// bind: a recycled view then carries the index of the row it now shows.
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
				holder = new ViewHolder();
				view.setTag(holder);
				holder.groupItem = (TextView)view.findViewById(R.id.textView);
				holder.imageButton = (ImageView)view.findViewById(R.id.item_button);
			} else {
				holder = (ViewHolder)view.getTag();
			}
			holder.groupItem.setTag(position);
			holder.imageButton.setTag(position);
			// Only rows 0 to 2 get an icon here; rows from 3 on set none, so they show the
			// layout's default image or the one left in a recycled view.
			if(position==1){
				holder.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.scan_icon));
			}else if(position==2){
				holder.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.setting_icon));
			}else  if(position==0){
				holder.imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.signin));
			}

			holder.groupItem.setText(itemList.get(position));
			// The switch reads the index from the clicked view's tag: 0 opens school info, 1 opens
			// the scanner for a result, 2 opens settings, 3 only prints, and 4 logs out.
			holder.groupItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					switch((Integer)v.getTag()){
						case 0:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							intent.setClass(context,SchoolInfoActivity.class);

							context.startActivity(intent);
							break;
						case 1:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							// The student list travels as a Serializable extra under
							// "student_list", which CaptureActivity reads on the other side.
							Bundle bundle = new Bundle();
							bundle.putSerializable("student_list",dataArrayList);
							intent.putExtras(bundle);
							intent.setClass(context, CaptureActivity.class);
							((Activity)context).startActivityForResult(intent, SCANNING_REQUEST_CODE);
							break;
						case 2:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							intent.setClass(context, SettingActivity.class);
							context.startActivity(intent);
							break;
						case 3:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							break;
						case 4:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							// The saved auto-login flag and credentials are cleared before the
							// logout request is sent, so the next launch does not sign in again;
							// the handler then handles the screen change once the server replies.
							NetServer server = NetServer.getInstance();

							SharedPreferencesUtils.setParam(context,"auto_login",false);
							SharedPreferencesUtils.setParam(context,"user_name", "");
							SharedPreferencesUtils.setParam(context, "password", "");
							server.setContext(context);
							server.LoginOut(handler);
							break;
					}
					// The window closes after every click, including indexes that match no case.
					dismiss();
				}
			});
			// The icon's listener repeats the text's dispatch, so tapping either part of a row has
			// the same effect.
			holder.imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					switch ((Integer)v.getTag()){
						case 0:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							intent.setClass(context,SchoolInfoActivity.class);

							context.startActivity(intent);
							break;
						case 1:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							Bundle bundle = new Bundle();
							bundle.putSerializable("student_list",dataArrayList);
							intent.putExtras(bundle);
							intent.setClass(context, CaptureActivity.class);
							((Activity)context).startActivityForResult(intent, SCANNING_REQUEST_CODE);
							break;
						case 2:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							intent.setClass(context, SettingActivity.class);
							context.startActivity(intent);
							break;
						case 3:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							break;
						case 4:
							System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd\ufffd" + position);
							NetServer server = NetServer.getInstance();
							SharedPreferencesUtils.setParam(context,"auto_login",false);
							SharedPreferencesUtils.setParam(context,"user_name", "");
							SharedPreferencesUtils.setParam(context, "password", "");
							server.setContext(context);
							server.LoginOut(handler);
							break;
					}
					dismiss();
				}
			});
			return view;
		}
		private final class ViewHolder{
			TextView groupItem;
			ImageView imageButton;
		}
	}
}
