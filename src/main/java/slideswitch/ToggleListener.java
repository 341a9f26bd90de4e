/*
 * Persists one setting and moves a slide switch's thumb when a ToggleButton's checked state
 * changes. The listener is built with the context, a setting name, the ToggleButton and the
 * ImageButton used as its thumb, and it only acts in onCheckedChanged. Each change re-anchors the
 * thumb inside its RelativeLayout, swaps its image and the toggle's gravity, then plays a 200 ms
 * horizontal slide. Only the one fixed setting name also writes the "auto_login" preference and
 * ties the thumb to the toggle_AutoPlay view.
 */
package slideswitch;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.example.evltest.R;

import data.save.SharedPreferencesUtils;

/**
 * 类说明：可滑动开关的监听器，开关状态改变时调用
 */

public class ToggleListener implements CompoundButton.OnCheckedChangeListener {
	private Context context;
	private ToggleButton toggle;
	private ImageButton toggle_Button;
	private String settingName;

	public ToggleListener(Context context, String settingName, ToggleButton toggle, ImageButton toggle_Button) {
		this.context = context;
		this.settingName = settingName;
		this.toggle = toggle;
		this.toggle_Button = toggle_Button;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The fixed name is the only one whose state is saved; isChecked is written under
		// "auto_login" before any layout change.
		if("\ufffd\u0536\ufffd\ufffd\ufffd\u00bc".equals(settingName)) {
			SharedPreferencesUtils.setParam(context,"auto_login", isChecked);
		}
		TranslateAnimation animation = null;
		// The thumb's own params object is changed in place; addRule keeps one anchor per verb, so
		// a verb set in one branch stays until that verb is set again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggle_Button.getLayoutParams();
		if (isChecked) {
			params.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
			if("\ufffd\u0536\ufffd\ufffd\ufffd\u00bc".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_LEFT, R.id.toggle_AutoPlay);
			}
			toggle_Button.setLayoutParams(params);
			toggle_Button.setImageResource(R.drawable.progress_thumb_selector);
			toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			// The slide starts 40 dp to the right of the new position and ends at offset 0, so the
			// thumb glides into place.
			animation = new TranslateAnimation(DisplayUtils.dip2px(context, 40), 0f, 0f, 0f);
			animation.setDuration(200);
			toggle_Button.startAnimation(animation);
		} else {
			if("\ufffd\u0536\ufffd\ufffd\ufffd\u00bc".equals(settingName)) {
				params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.toggle_AutoPlay);
			}
			params.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			toggle_Button.setLayoutParams(params);
			toggle_Button.setImageResource(R.drawable.progress_thumb_off_selector);
			toggle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Mirror of the checked case: the slide starts at -40 dp, that is 40 dp to the left,
			// and moves back to 0.
			animation = new TranslateAnimation(DisplayUtils.dip2px(context, -40), 0f, 0f, 0f);
			animation.setDuration(200);
			toggle_Button.startAnimation(animation);
		}
	}

}
