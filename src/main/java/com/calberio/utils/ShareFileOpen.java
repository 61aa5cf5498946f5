/*
 * Forwards execFileOpen to the callback given through setCb, which must run first.
 */
package com.calberio.utils;

public class ShareFileOpen {

    private FileOpenCallBack cb;

    public void setCb(FileOpenCallBack cb) {
        this.cb = cb;
    }

    public void fileOpen() {


    }


    public void execFileOpen() {
        this.cb.fileOpen();
    }

}
