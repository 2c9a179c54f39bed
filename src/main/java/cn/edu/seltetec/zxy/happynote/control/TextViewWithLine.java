package cn.edu.seltetec.zxy.happynote.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.edu.seltetec.zxy.happynote.Settings;
import cn.edu.seltetec.zxy.happynote.tools.SharedPreferencesTools;

/**
 * The note editor: an EditText that draws a line under each line of text while the underline
 * setting is on.
 */
public class TextViewWithLine extends EditText {

	private final Paint linePaint = new Paint();

	public TextViewWithLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFF999999);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置界面勾选了下划线时，在每一行文字下画线
		if (SharedPreferencesTools.getInstance().getBoolean(Settings.SETTING_FILE,
				Settings.SETTING_KEY_UNDERLINE, getContext())) {
			Rect bounds = new Rect();
			for (int i = 0; i < getLineCount(); i++) {
				int baseline = getLineBounds(i, bounds) + 1;
				canvas.drawLine(bounds.left, baseline, bounds.right, baseline, linePaint);
			}
		}
		super.onDraw(canvas);
	}
}
