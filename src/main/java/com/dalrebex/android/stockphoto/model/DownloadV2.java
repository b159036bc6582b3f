/*
 * Plain holder for a download reply with no XML annotations, filled through its setters. Unlike
 * Download, the status and redownload values are booleans, and it adds dlmode.
 */
package com.dalrebex.android.stockphoto.model;

public class DownloadV2 {
        private String downloadHash;
        private String downloadURL;
        private String downloadid;
        private String errcode;
        private String message;
        /**
         * Defaults to false until setStatus is called.
         */
        private boolean status;
        private String dlmode;
        /**
         * Defaults to false until setRedownload is called.
         */
        private boolean redownload;


    public String getDlmode() {
        return dlmode;
    }

    public String getDownloadHash() {
        return downloadHash;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public String getDownloadid() {
        return downloadid;
    }

    public String getErrcode() {
        return errcode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Boolean getter named get rather than is, unlike isRedownload below.
     */
    public boolean getStatus() {
        return status;
    }


    public boolean isRedownload() {
        return redownload;
    }

    public void setDlmode(String dlmode) {
        this.dlmode = dlmode;
    }

    public void setDownloadHash(String downloadHash) {
        this.downloadHash = downloadHash;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setDownloadid(String downloadid) {
        this.downloadid = downloadid;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public void setRedownload(boolean redownload) {
        this.redownload = redownload;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
