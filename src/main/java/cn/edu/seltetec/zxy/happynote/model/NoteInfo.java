/*
 * Public-field holder for one note; NoteListAdapter reads noteId, TITLE, MODIFIED, BGCOLOR and
 * isShowAccross, which starts false, to build a row.
 */
package cn.edu.seltetec.zxy.happynote.model;

/**
 * 
 * 功能说明：笔记内容 数据模型
 * 
 */
public class NoteInfo {

	public int noteId;// 笔记ID__主键
	public String CONTENT;
	public Long CREATED;
	public Long MODIFIED;
	public String PASSWORD;
	public String TITLE;
	public String CATALOGID;
	public String CATALOGNAME;
	public int BGCOLOR;
	public Long motionTime = 0l;
	public boolean isShowAccross = false;

}
