package cn.edu.seltetec.zxy.happynote.service;

/**
 * 后台服务
 */
public class BackgroundService {

}
