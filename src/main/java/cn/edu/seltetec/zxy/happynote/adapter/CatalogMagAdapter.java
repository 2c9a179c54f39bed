/*
 * Lists catalogs by title for a management screen, each row with a delete icon. Tapping that icon
 * passes the catalog id and position to a registered CatalogMagAdapterItemOnClickListener. Rows
 * are inflated fresh on every getView call, with no reuse. Two private helpers delete a catalog
 * through the ContentResolver: one also deletes the catalog's notes, the other first moves those
 * notes to catalog 1.
 */
package cn.edu.seltetec.zxy.happynote.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.edu.seltetec.zxy.happynote.R;
import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;

import java.util.ArrayList;

public class CatalogMagAdapter extends BaseAdapter {

	LayoutInflater layoutInflater = null;
	private ArrayList<CatalogInfo> catListData;
	private Context context;
	CatalogMagAdapterItemOnClickListener listener;
	/**
	 * 构造函数，用于初始化数据
	 * 
	 * @param context
	 * @param catListData
	 */
	public CatalogMagAdapter(Context context,
			ArrayList<CatalogInfo> catListData) {
		this.context = context;
		this.catListData = catListData;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// catListData must be non-null; this adapter has no empty-list fallback.
		return catListData.size();
	}

	@Override
	public Object getItem(int position) {
		return catListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// Inflating on every call means no Holder is needed and no state carries over between
		// rows.
		View view = layoutInflater.inflate(R.layout.catmag_item_layout, null);
		TextView tvName = (TextView) view.findViewById(R.id.catmag_tv_title);
		tvName.setText(catListData.get(pos).TITLE);
		view.findViewById(R.id.catmag_img_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps on the delete icon are ignored.
				if (listener != null) {
					listener.delSelectedItem(catListData.get(pos).id, pos);
				}
			}
		});
		return view;
	}

	/**
	 * 删除分类及其该分组下所有的便签
	 * 
	 * @param id
	 * @return
	 */
	private boolean delCatAndCatContent(int id) {
		// 删除指定ID的目录
		int count2 = this.context.getContentResolver().delete(
				NoteProvider.CATALLOG_URI, "_id=" + id,
				null);
		// 删除属于该目录的便签
		int count1 = this.context.getContentResolver().delete(
				NoteProvider.NOTE_URI, "catalog_id=" + id, null);
		// 如果删除该分类后，便签删除成功
		if (count2 == 0 || count1 == 0) {
			// True only when both deletes removed rows: if either the catalog delete or the note
			// delete matched nothing, the result is false even though the other delete still ran.
			return false;
		}
		return true;
	}

	/**
	 * 删除分组，但是不删除分组下所有的便签
	 * 
	 * @param id
	 * @return
	 */
	private boolean delCatOnly(int id) {
		// 将分组中的便签的分组ＩＤ都设置为１
		ContentValues values = new ContentValues();
		// Notes are reassigned before the catalog row is removed, so none keep the id of the
		// catalog deleted next.
		values.put("catalog_id", 1);
		// The selection is built from the int id, for example id 5 gives "catalog_id=5", with no
		// selection arguments.
		int count0 = this.context.getContentResolver().update(
				NoteProvider.NOTE_URI, values,
				"catalog_id=" + id, null);
		// 删除指定ID的目录
		int count1 = this.context.getContentResolver().delete(
				NoteProvider.CATALLOG_URI, "_id=" + id,
				null);
		// 如果便签转移成功且分类删除成功
		if (count1 == 0 || count0 == 0) {
			// False when no note was moved or no catalog row was deleted; a catalog that held no
			// notes also gives false.
			return false;
		}
		return true;
	}

	private boolean isLarger24Hours(Long time1, Long time2) {
		// 24*60*60*1000 is 86,400,000 ms; a difference of exactly that amount returns false.
		return (time1 - time2) > 24 * 60 * 60 * 1000 ? true : false;
	}

	public void setListener(CatalogMagAdapterItemOnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback for a delete tap, given the tapped catalog's id and its list position.
	 */
	public static interface CatalogMagAdapterItemOnClickListener {
		public void delSelectedItem(int catId, int pos);
	}
}
