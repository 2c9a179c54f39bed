package cn.edu.seltetec.zxy.happynote.model;

/**
 * 用户手机信息
 * 
 */
public class PhoneInfo {
	/**
	 * Plain holder. Every field keeps its default until assigned.
	 */
	public String phoneModel;// 手机型号
	public String phoneNumber;// 手机号码
	public String phoneDeviceId;// 手机设备唯一识别码
	public String phoneIMEI;// 手机IMEI码
	public String phoneSysVersion;// 手机系统版本
	public int phoneDisplayWidth;// 手机像素宽度
	public int phoneDisplayheight;// 手机像素高度

}
