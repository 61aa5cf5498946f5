package com.calberio.utils;

/**
 * Callback interface with one method, fileOpen, which takes no arguments and returns nothing.
 */
public interface FileOpenCallBack {
    /**
     * 本地文件提示
     */
    void fileOpen();
}
