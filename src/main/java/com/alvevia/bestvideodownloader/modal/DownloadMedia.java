/*
 * A plain holder with getters and setters and no checks: each value is stored as given, including
 * null. A format is described by its label, its address, its format and file type, and its size.
 */
package com.alvevia.bestvideodownloader.modal;

/**
 * One downloadable format of a video, as listed on the download screen.
 */
public class DownloadMedia {
    private String text;
    private String url;
    private String format;
    private String filetype;
    /**
     * The size is kept as text, so a caller needing a number must parse it.
     */
    private String size;
    /**
     * This flag marks whether the entry is chosen. It stays false until setSelected is called.
     */
    private boolean selected;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
