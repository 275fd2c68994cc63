/*
 * Plain holder for one offline map package. fileLength is display text, not a number, and
 * OfflineAdapter reads progress as a percentage that picks the row's status text.
 */
package com.garretia.qdg_bulk.navigation;

/**
 * 一个离线地图包：显示名、文件名、大小和已下载进度
 */
public class OfflinePO {
    private String displayName;
    private String fileName;
    private String fileLength;
    private int progress;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileLength() {
        return fileLength;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
