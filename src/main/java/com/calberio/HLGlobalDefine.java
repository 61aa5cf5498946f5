/*
 * Holds two string constants: the URI for opening user cloud files and the file-server domain.
 */
package com.calberio;

public class HLGlobalDefine {

    /** 打开用户云存储后台服务器地址 */
    public static final String HLGLOBALDEFINE_OPEN_FILE_URI = "http://www.vendor.example/HLPlayFile/PlayFile";
    /** 用户云存储域名 */
    public static final String HLGLOBALDEFINE_FILE_SRV_DOMAIN = "tcp.file.iot.vendor.example";
}
