/*
 * A Gallery that switches items with zero animation duration and ignores flings by returning false
 * without calling the Gallery's own fling handling.
 */
package cn.edu.seltetec.zxy.happynote.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ButtomTabbarGalleryButton extends Gallery {

	public ButtomTabbarGalleryButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAnimationDuration(0);// 切换时不播放动画
	}

	// 禁止快速滑动
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		return false;
	}

}
