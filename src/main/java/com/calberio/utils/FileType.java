package com.calberio.utils;

/**
 * Description:文件类型
 */
public enum FileType {

    /**
     * Each type carries a fixed index from 1 to 10, read through getIndex; code that stores or
     * compares indexes depends on these numbers staying put.
     */
    DIR(1),  //目录
    APPLICATION_FILE(2),//.exe文件
    TEXT_FILE(3),    //.txt文件
    MEDIA_FILE(4),   //视频专辑
    AUDIO_FILE(5),   //音频专辑
    IMG_FILE(6), //非活动图片专辑 .jpg .png .gif .bmp
    UNKONW_FILE(7),  //未知类型文件
    TMP_FILE(8),     //临时文件
    ZIP_FILE(9),     //.zip .rar
    DOCUMENT_FILE(10);   //文档集合 .doc .xsl等

    private int index = 0;

    private FileType(int index) {
        this.index = index;
    }
    public int getIndex() {
        return index;
    }
}
