/*
 * Shows a list of schools fetched from the server and opens a student screen for the one tapped.
 * onCreate starts a loading animation and asks the shared NetServer for the list, handing it
 * getSchoolListHandler. The handler reads a two-character status code: "00" carries the school
 * entries, "09" means the session is no longer valid and leads to a forced logout, and a null
 * reply shows a timeout toast. In every case the handler hides the loading overlay. A tapped row's
 * school id and name go as extras to SchoolStudentInfoActivity, and this screen then finishes.
 */
package school.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.evltest.LoginActivity;
import com.example.evltest.MainActivity;
import com.example.evltest.R;
import com.example.evltest.ViewHolder;

import data.save.SharedPreferencesUtils;

import dataformat.SchoolInfoData;

import java.util.ArrayList;

import net.jalriro.NetServer;
import net.jalriro.NetThread;
import net.jalriro.SysApplication;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolInfoActivity extends Activity implements View.OnClickListener {
    private ListView schoolListView;
    private Button backButton;
    private Button confirmButton;

    private SchoolInfoListAdapter adapter;
    private NetServer server = NetServer.getInstance();
    private Toast toast = null;
    /**
     * Cleared and refilled on each successful reply, and passed by reference to a fresh adapter
     * each time.
     */
    private ArrayList<SchoolInfoData> school_list = new ArrayList<SchoolInfoData>();

    private ImageView connect_ImageView;
    private RelativeLayout relativeLayout;
    private Animation frameAnim;
    private View alertDialogView;
    private TextView titleTextView;
    private TextView contentTextView;

    /**
     * A null msg.obj is treated as a timeout; otherwise the object must be a String that is at
     * least two characters long.
     */
    private Handler getSchoolListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String respHtml = (String) msg.obj;
                // The first two characters are the status code; any code other than "00" or "09"
                // changes nothing on screen except hiding the overlay.
                String infoCode = respHtml.substring(0, 2);
                if (infoCode.equals("00")) {
                    String json;
                    school_list.clear();
                    // The rest of the reply is split on the literal "||", so "00<a>||<b>" yields
                    // the two entries "<a>" and "<b>".
                    String[] contents = respHtml.substring(2).split("\\|\\|");
                    for (String item : contents) {
                        // Each entry is Base64 text of a JSON object with the fields "pubs_name"
                        // and "id".
                        json = new String(Base64.decode(item.getBytes(), Base64.DEFAULT));
                        JSONTokener jsonParser = new JSONTokener(json);
                        if (jsonParser != null) {
                            // An entry that is not a JSON object or lacks either field throws, and
                            // it is left out while the rest are still added.
                            try {
                                JSONObject schoolItemInfo = (JSONObject) jsonParser.nextValue();
                                SchoolInfoData schoolInfoData = new SchoolInfoData();
                                schoolInfoData.school_name = schoolItemInfo.getString("pubs_name");
                                schoolInfoData.school_id = schoolItemInfo.getInt("id");
                                school_list.add(schoolInfoData);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // A new adapter is set on each success, so the list shows the entries in the
                    // order they arrived.
                    adapter = new SchoolInfoListAdapter(SchoolInfoActivity.this, school_list);
                    schoolListView.setAdapter(adapter);
                } else if (infoCode.equals("09")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SchoolInfoActivity.this);
                    builder.setCancelable(false);
                    alertDialogView = View.inflate(SchoolInfoActivity.this, R.layout.alertdialog, null);
                    titleTextView = (TextView) alertDialogView.findViewById(R.id.title);
                    contentTextView = (TextView) alertDialogView.findViewById(R.id.content);
                    builder.setView(alertDialogView);
                    titleTextView.setText(R.string.tishi);
                    contentTextView.setText("登录状态异常,将退出程序!\n账号可能在其他设备上登录了。");
                    builder.setPositiveButton(R.string.okk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SysApplication.getInstance().setContext(null);
                            NetThread.isOver = true;
                            ViewHolder.hashMap.clear();
                            ViewHolder.subHashMap.clear();
                            ViewHolder.fillHashMap.clear();
                            ViewHolder.student_fill_item.clear();
                            SharedPreferencesUtils.setParam(SchoolInfoActivity.this, "auto_login", false);
                            SharedPreferencesUtils.setParam(SchoolInfoActivity.this, "user_name", "");
                            SharedPreferencesUtils.setParam(SchoolInfoActivity.this, "password", "");
                            SchoolInfoActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                            SysApplication.getInstance().exit();
                            Intent intent = new Intent();
                            intent.setClass(SchoolInfoActivity.this, LoginActivity.class);
                            SchoolInfoActivity.this.startActivity(intent);
                        }
                    });
                    AlertDialog dialog = builder.show();
                    // AlertDialog creates its buttons only when it is shown, so the positive
                    // button is looked up after builder.show() and would not exist before it.
                    Button btnPos = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPos.setTextColor(0xff077DFF);
                    btnPos.setTextSize(18);
                    dialog.show();
                }
            } else {
                // A single Toast is reused, so repeated timeouts replace the message shown instead
                // of queuing more toasts.
                if (toast == null) {
                    toast = Toast.makeText(SchoolInfoActivity.this, SchoolInfoActivity.this.getResources().getString(R.string.error_outtime),
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(SchoolInfoActivity.this.getResources().getString(R.string.error_outtime));
                }
                toast.show();
            }
            // The overlay and its animation are removed in all branches, including the error ones.
            connect_ImageView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
            connect_ImageView.clearAnimation();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.school_info_activity);
        SysApplication.getInstance().addActivity(this);
        schoolListView = (ListView) findViewById(R.id.school_info_list);
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
        connect_ImageView = (ImageView) findViewById(R.id.buffer_anim);
        relativeLayout = (RelativeLayout) findViewById(R.id.buff_layout);
        // A linear interpolator keeps the loading animation at constant speed instead of speeding
        // up and slowing down.
        frameAnim = AnimationUtils.loadAnimation(this, R.anim.anim_networklist);
        LinearInterpolator lin = new LinearInterpolator();
        frameAnim.setInterpolator(lin);
        connect_ImageView.setVisibility(View.VISIBLE);
        relativeLayout.setVisibility(View.VISIBLE);
        connect_ImageView.startAnimation(frameAnim);
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The school id is read from the tag that the adapter put on the name view and
                // turned into a string, so an id of 17 is sent as "17".
                intent.putExtra("school_id", String.valueOf(((TextView) view.findViewById(R.id.info)).getTag()));
                intent.putExtra("school_name", ((TextView) view.findViewById(R.id.info)).getText().toString());
                intent.setClass(SchoolInfoActivity.this, SchoolStudentInfoActivity.class);
                SchoolInfoActivity.this.startActivity(intent);
                // Finishing here leaves the student screen on top without this list beneath it;
                // its back button returns through MainActivity instead.
                finish();
            }
        });
        // The click listener is attached before the request starts, and the handler fills the list
        // later on this thread's Looper.
        server.getSchoolInfoList(getSchoolListHandler);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_button:
                intent.setClass(SchoolInfoActivity.this, MainActivity.class);
                SchoolInfoActivity.this.startActivity(intent);
                finish();
                break;
        }
    }
}
