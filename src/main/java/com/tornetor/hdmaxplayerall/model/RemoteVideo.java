/*
 * Holds one video record parsed from JSON with Gson, each annotated field taking the value of the
 * JSON key named in its SerializedName. Getters are the only way to read the parsed fields.
 * featured carries no Gson annotations and is the only field with a setter.
 */
package com.tornetor.hdmaxplayerall.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RemoteVideo implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The key is matched case-sensitively, so this reads "Name" with a capital N, while title
     * reads a lowercase "title".
     */
    @Expose
    @SerializedName("Name")
    private String name;

    @Expose
    @SerializedName("original")
    private String originalUrl;

    @Expose
    @SerializedName("thumbnail_original")
    private String thumbnailUrl;

    @Expose
    @SerializedName("haha")
    private String hahaCount;

    @Expose
    @SerializedName("user")
    private String uploader;

    @Expose
    @SerializedName("like")
    private String likes;

    @Expose
    @SerializedName("userimage")
    private String uploaderImage;

    @Expose
    @SerializedName("created")
    private String createdAt;

    /**
     * Set through setFeatured after parsing rather than mapped from a named JSON key.
     */
    private boolean featured;

    public String getHahaCount() {
        return this.hahaCount;
    }

    public String getThumbnailUrl() {
        return this.thumbnailUrl;
    }

    public String getLikes() {
        return this.likes;
    }

    public String getName() {
        return this.name;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUploader() {
        return this.uploader;
    }

    public String getUploaderImage() {
        return this.uploaderImage;
    }

    public String getOriginalUrl() {
        return this.originalUrl;
    }

    public boolean isFeatured() {
        return this.featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }
}
