/*
 * A LinearLayout built from XML attributes that stores one BottomTabBarItemOnClickListener, whose
 * onItemClick receives the tapped TextView.
 */
package cn.edu.seltetec.zxy.happynote.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ButtomTabbar extends LinearLayout {

	HorizontalScrollView horizScrollView = null;
	ArrayList<String> list = null;

	public interface BottomTabBarItemOnClickListener {

		/**
		 * 点击 菜单项后，实现的操作
		 * 
		 * @param view
		 */
		void onItemClick(TextView view);
	}

	public ButtomTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	int displayWidth;

	BottomTabBarItemOnClickListener listener = null;

	/**
	 * Replaces any earlier listener; passing null clears it.
	 */
	public void setListener(BottomTabBarItemOnClickListener listener) {
		this.listener = listener;
	}

}
