/*
 * Public-field holder for one catalog's values, Serializable with a fixed serialVersionUID for
 * Java serialization.
 */
package cn.edu.seltetec.zxy.happynote.model;

import java.io.Serializable;

public class CatalogInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String TITLE;
	public String DESC;// 描述
	public Long CREATED;
	public Long MODIFIED;
	public String PASSWORD;
	public int size;
	public int BGCOLOR;
	public Long noteLastModfied;

}
