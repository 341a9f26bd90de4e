/*
 * A bare View subclass that passes its context and XML attributes to View and adds no drawing or
 * behaviour of its own.
 */
package com.example.evltest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * LoginActivity 中声明的控件类型（登录界面未使用）
 */
public class ColorTrackView extends View {
	public ColorTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
