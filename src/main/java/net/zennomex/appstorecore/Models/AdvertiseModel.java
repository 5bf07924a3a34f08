package net.zennomex.appstorecore.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One advert: a photo name, or else an HTML text, linking to Link.
 */
public class AdvertiseModel {
    @SerializedName("Photo")
    private String photo;
    @SerializedName("Link")
    private String link;
    @SerializedName("Content")
    private String content;

    public String getPhoto() {
        return photo;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }
}
