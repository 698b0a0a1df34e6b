/*
 * A mutable bean with one field per stored value and no validation. The status codes listed above
 * are not checked, so any int can be set. Fields left unset keep their Java defaults: null, 0 or
 * 0L.
 */
package com.alvevia.bestvideodownloader.modal;

/**
 * One download record as stored in the database. Status codes: 1 = downloading, 2 = finished,
 * 3 = failed.
 */
public class DownloadVideo {
    /**
     * This field is 0 until setId is called.
     */
    private long id;
    private String name;
    private String channel;
    private String service;
    private String thumb;
    private String downloadText;
    private String videoURL;
    private String fileType;
    /**
     * The size is kept as a String. The tests set it to a digit string such as "5242880", so any
     * code comparing it as a number must parse it first.
     */
    private String size;
    /**
     * The status defaults to 0, which is none of the listed codes, until setStatus is called. A
     * finished download is stored with 2, as LookupAndDownloadTest checks.
     */
    private int status;
    /**
     * savePath is the full file path including the name, for example the save folder plus
     * "/big.mp4" in the tests. fileName holds the name alone.
     */
    private String savePath;
    private String fileName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
