/*
 * Builds ListView rows from a list of NoteInfo objects: each row shows the title, a modification
 * time formatted relative to now, a background picked from BGCOLOR, and a delete button shown only
 * while isShowAccross is set. Tapping that button passes the note's id and row position to the
 * listener set through setAdapterItemClickListener; the adapter never changes the list itself.
 */
package cn.edu.seltetec.zxy.happynote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class NoteListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept, not a copy, so later edits to it change what rows show; a null
	 * list gives zero rows.
	 */
	private ArrayList<NoteInfo> noteList = null;
	private Context context;
	/**
	 * Fallback used when setting a row's chosen drawable throws.
	 */
	private static final int DEFAULT_ITEM_BG = R.drawable.note_item_bg_violet;
	// 删除按钮点击接口
	public interface NotelistAdapterItemClickListener {
		/**
		 * 在Activity中实现的方法，用来首先当 点击删除按钮后，调用该方法，对数据库进行操作，实现删除 。
		 * 
		 * @param noteId
		 *            笔记的唯一ID
		 * @param position
		 *            点击的笔记在ListView中的位置
		 */
		void onDelBtnClicked(int noteId, int position);
	}

	/**
	 * Null until setAdapterItemClickListener is called, and delete taps do nothing while it is
	 * null.
	 */
	NotelistAdapterItemClickListener adapterItemClickListener;

	public NoteListAdapter(Context context, ArrayList<NoteInfo> noteList) {
		this.context = context;
		this.noteList = noteList;
	}

	@Override
	public int getCount() {
		return noteList == null ? 0 : noteList.size();
	}

	@Override
	public Object getItem(int position) {
		return noteList == null ? null : noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not the note's noteId; the delete callback supplies noteId
		// separately.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.note_list_item_layout, null);
		// 设置背景颜色
		int color = noteList.get(position).BGCOLOR;
		Log.i("NoteListAdapter", "NoteListAdapter  item  bgColor :" + color);
		// BGCOLOR 0 to 3 picks one of four drawables; any other value keeps the background the
		// inflated layout already has.
		switch (color) {
		case 0: // 绿色
			try {
				layout.setBackgroundResource(R.drawable.note_item_bg_green);
			} catch (Exception e) {
				layout.setBackgroundResource(DEFAULT_ITEM_BG);
			}
			break;
		case 1: // 红色
			try {
				layout.setBackgroundResource(R.drawable.note_item_bg_red);
			} catch (Exception e) {
				layout.setBackgroundResource(DEFAULT_ITEM_BG);
			}
			break;
		case 2: // 紫色
			try {
				layout.setBackgroundResource(R.drawable.note_item_bg_violet);
			} catch (Exception e) {
				layout.setBackgroundResource(DEFAULT_ITEM_BG);
			}
			break;
		case 3: // 黄色
			try {
				layout.setBackgroundResource(R.drawable.note_item_bg_lightyellow);
			} catch (Exception e) {
				layout.setBackgroundResource(DEFAULT_ITEM_BG);
			}
			break;
		}
		TextView title = (TextView) layout.findViewById(R.id.note_item_title);
		TextView time = (TextView) layout.findViewById(R.id.note_item_time);
		// 删除按钮 默认 隐藏。。
		final ImageView note_item_img_del = (ImageView) layout.findViewById(R.id.note_item_img_del);
		if (noteList.get(position).isShowAccross) {
			note_item_img_del.setVisibility(View.VISIBLE);
		} else {
			note_item_img_del.setVisibility(View.GONE);
		}
		// Copied into a final so the click handler keeps the id of the row it was built for.
		final int noteId = noteList.get(position).noteId;

		// 删除按钮点击事件相应
		note_item_img_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the row was built still
				// gets the tap.
				if (adapterItemClickListener != null) {
					// 由Activity中处理删除操作
					adapterItemClickListener.onDelBtnClicked(noteId, position);
				}
			}
		});

		// Appending an empty string turns a null TITLE into the text null rather than passing null
		// to setText.
		title.setText(noteList.get(position).TITLE + "");
		time.setText(timeFormat(noteList.get(position).MODIFIED));
		return layout;
	}

	private ImageView findViewById(int noteItemImgDel) {
		return null;
	}

	// 格式化日期显示 ,一天以内显示时间，7天以内显示星期几，否则 显示日期。
	private String timeFormat(Long noteTime) {
		// A null noteTime throws on unboxing. A future time falls into the first branch. A note
		// saved 3 days ago shows a weekday, and one saved 40 days ago shows yyyy-MM-dd.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(noteTime);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

		Long nowTime = System.currentTimeMillis();
		// The l suffix keeps each product in long: 31 days is 2,678,400,000 ms, beyond int's
		// maximum of 2,147,483,647.
		Long oneDayLater = noteTime + 24l * 60 * 60 * 1000;
		Long sevenDaysLater = noteTime + 7l * 24 * 60 * 60 * 1000;
		Long DaysLater31 = noteTime + 31l * 24 * 60 * 60 * 1000;

		String ret = "";

		// Exactly 24 hours after noteTime still shows H:mm; exactly 7 days falls through to MM-dd,
		// as does a note from 10 days ago.
		if (nowTime <= oneDayLater) {
			ret = new SimpleDateFormat("H:mm").format(c.getTime());
		} else if (nowTime > oneDayLater && nowTime < sevenDaysLater) {
			ret = getCurrentWeekOfDay(c);
		} else if (nowTime < DaysLater31) {
			ret = sdf.format(c.getTime());
		} else {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			ret = sdf1.format(c.getTime());
		}

		return ret;
	}

	public static String getCurrentWeekOfDay(Calendar c) {
		String[] arr = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Wednesday gives 4 - 1 = 3 as
		// the index into arr.
		int dwo = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (dwo < 0)
			dwo = 0;
		return arr[dwo];
	}

	/*
	 * 设置删除按钮点击事件响应接口
	 */
	public void setAdapterItemClickListener(NotelistAdapterItemClickListener adapterItemClickListener) {
		this.adapterItemClickListener = adapterItemClickListener;
	}
}
