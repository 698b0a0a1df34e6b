/*
 * Filled in by setters while a lookup answer is read. The scalar fields are set one by one, and
 * formats are appended through addDownloadMediaToList, with the list keeping the order in which
 * they arrive. videoid and hash can only be written here; toString is their one reader.
 */
package com.alvevia.bestvideodownloader.modal;

import java.util.ArrayList;
import java.util.List;

/**
 * A looked-up video: its title, channel, service, thumbnail and the formats it can be downloaded
 * in.
 */
public class VideoResponse {
    private String filename;
    private String channel;
    private String service;
    private String thumb;
    private String videoid;
    private String hash;
    /**
     * The list starts empty, so formats can be added without a setter call, and a video with no
     * formats gives a size of 0 rather than null.
     */
    private List<DownloadMedia> downloadMedias = new ArrayList<>();

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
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

    public void setVideoid(String videoid) {
        this.videoid = videoid;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * This returns the live list, so changes made by the caller show up here.
     */
    public List<DownloadMedia> getDownloadMedias() {
        return downloadMedias;
    }

    /**
     * The caller's list is kept, not copied. A null here makes addDownloadMediaToList and toString
     * throw.
     */
    public void setDownloadMedias(List<DownloadMedia> downloadMedias) {
        this.downloadMedias = downloadMedias;
    }

    public void addDownloadMediaToList(DownloadMedia downloadMedia) {
        downloadMedias.add(downloadMedia);
    }

    @Override
    public String toString() {
        // Only the count of formats is printed, for example downloadMedias=2 for a page with two
        // formats.
        return "VideoResponse{filename='" + filename + "', channel='" + channel
                + "', service='" + service + "', thumb='" + thumb + "', videoid='" + videoid
                + "', hash='" + hash + "', downloadMedias=" + downloadMedias.size() + "}";
    }
}
