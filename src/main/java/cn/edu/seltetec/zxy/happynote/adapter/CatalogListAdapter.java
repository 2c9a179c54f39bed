/*
 * Feeds a ListView with catalog rows, each showing the title with its note count, a last-modified
 * time, a coloured background with a matching tag dot, and an optional delete icon. Row views are
 * recycled through a Holder kept in the view's tag. Each bind therefore resets the text, time,
 * delete-icon state and background for the current position. Delete taps go to the registered
 * CatalogListAdapterItemOnClickListener with the catalog id and position; the adapter itself
 * deletes nothing.
 */
package cn.edu.seltetec.zxy.happynote.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CatalogListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<CatalogInfo> catalogList = null;
	private Context context;
	CatalogListAdapterItemOnClickListener listener = null;
	Cursor c = null;
	private boolean showDelBtn = false;
	/**
	 * Pixel width used only to size the title's left padding; fixed once in the constructor.
	 */
	int displayWidth;

	/**
	 * 构造函数，填充列表数据，并且构造Inflater对象
	 */
	public CatalogListAdapter(Context context,
			ArrayList<CatalogInfo> catalogList) {
		this.context = context;
		this.catalogList = catalogList;
		// 如果没有保存的手机屏幕信息，则取当前屏幕的宽度
		if (StaticStrings.phoneInfo == null) {
			// Precondition: when no PhoneInfo has been saved, context must be an Activity or this
			// cast throws.
			displayWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
		} else {
			displayWidth = StaticStrings.phoneInfo.phoneDisplayWidth;
		}

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return (catalogList != null) ? catalogList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null instead of throwing.
		return (catalogList != null && catalogList.size() > position) ? catalogList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not the database id; callers needing the catalog id read
		// catalogList.get(pos).id.
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		Holder holder = null;
		// A view is inflated only when none is offered for reuse; padding is set only here because
		// it does not change between rows.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.catalog_item_layout,
					null);
			holder = new Holder();
			holder.layout = (RelativeLayout) convertView;
			holder.imgTag = (ImageView) convertView
					.findViewById(R.id.catalog_tag);
			holder.tvItem = (TextView) convertView
					.findViewById(R.id.catalog_name);
			// Left padding is one twelfth of the width, for example 60 px on a 720 px display.
			holder.tvItem.setPadding((int) (0.083333333F * displayWidth), 0, 0,
					0);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.catalog_time);
			holder.imgDelBtn = (ImageView) convertView
					.findViewById(R.id.cat_mag_delbtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// For example, a title "Work" with size 3 shows " Work  (3)".
		holder.tvItem.setText(" " + catalogList.get(pos).TITLE + "  ("
				+ catalogList.get(pos).size + ")");

		Long nowTime = System.currentTimeMillis();
		Long catalogTime = catalogList.get(pos).noteLastModfied;

		Format formatter1 = new SimpleDateFormat("MM-dd");
		Format formatter2 = new SimpleDateFormat("HH:mm");

		// Times more than 86,400,000 ms old show month-day; newer ones show hour:minute. A
		// timestamp in the future gives a negative difference and also uses hour:minute.
		if (isLarger24Hours(nowTime, catalogTime)) {
			holder.tvTime.setText("" + formatter1.format(catalogTime));
		} else {
			holder.tvTime.setText("" + formatter2.format(catalogTime));
		}

		if (showDelBtn) {
			holder.imgDelBtn.setVisibility(View.VISIBLE);
			// The listener is set on every bind because a reused view still holds the previous
			// row's listener; this one captures the current pos.
			holder.imgDelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.delSelectedItem(catalogList.get(pos).id, pos);
					}
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the hidden icon takes no space in the row.
			holder.imgDelBtn.setVisibility(View.GONE);
		}

		if (convertView != null && catalogList != null && catalogList.size() > 0) {
			Log.i("tag", "set color ");
			Log.i("tag", "color BGCOLOR :" + catalogList.get(pos).BGCOLOR);
			Log.i("tag", "color R.drawable.catalog_bg_red :"
					+ R.drawable.catalog_bg_red);

			// BGCOLOR holds a drawable resource id used directly as the row background; the switch
			// maps the four known backgrounds to their tag dots.
			convertView.setBackgroundResource(catalogList.get(pos).BGCOLOR);
			switch (catalogList.get(pos).BGCOLOR) {
			case R.drawable.catalog_bg_violet:
				holder.imgTag.setImageResource(R.drawable.catalog_item_point4);
				break;
			case R.drawable.catalog_bg_green:
				holder.imgTag.setImageResource(R.drawable.catalog_item_point3);
				break;
			case R.drawable.catalog_bg_red:
				holder.imgTag.setImageResource(R.drawable.catalog_item_point1);
				break;
			case R.drawable.catalog_bg_lightyellow:
				holder.imgTag.setImageResource(R.drawable.catalog_item_point2);
				break;
			}
		}

		return convertView;
	}

	@SuppressWarnings("unused")
	private ImageView findViewById(int catMagDelbtn) {
		return null;
	}

	/**
	 * 判断是否超过二十四小时
	 */
	private boolean isLarger24Hours(Long time1, Long time2) {
		// 24*60*60*1000 is 86,400,000, well within int range; a difference of exactly 24 hours
		// counts as not larger.
		return (time1 - time2) > 24 * 60 * 60 * 1000 ? true : false;
	}

	public void setListener(CatalogListAdapterItemOnClickListener listener) {
		this.listener = listener;
	}

	public static interface CatalogListAdapterItemOnClickListener {
		public void delSelectedItem(int catId, int pos);
	}

	private class Holder {
		public RelativeLayout layout;
		public ImageView imgTag;
		public TextView tvItem;
		public TextView tvTime;
		public ImageView imgDelBtn;
	}

	public boolean isShowDelBtn() {
		return showDelBtn;
	}

	public void setShowDelBtn(boolean showDelBtn) {
		// Read in getView, so the new value shows on rows bound after the change.
		this.showDelBtn = showDelBtn;
	}
}
