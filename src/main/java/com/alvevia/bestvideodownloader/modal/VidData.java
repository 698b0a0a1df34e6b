package com.alvevia.bestvideodownloader.modal;

/**
 * The "video_data" object of the my_url answer, read by Gson under its JSON field names.
 */
public class VidData {
    private String title;
    private String author_name;
    private String provider_name;
    private String thumbnail_url;

    public String getTitle() {
        return title;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getProvider_name() {
        return provider_name;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }
}
