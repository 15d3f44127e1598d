/*
 * Holds the details of one local video as they are read from a media row, filled through setters
 * and read back through getters. Size and id are kept as numbers, while duration, resolution,
 * width and height are kept as text.
 */
package com.tornetor.hdmaxplayerall.model;

import java.io.Serializable;

public class VideoItem implements Serializable {
    private String resolution;

    private String displayName;

    private String sourcePath;

    private long id;

    /**
     * Size in bytes, as taken from the media store's size column by the scanner.
     */
    private long size;

    private String filePath;
    /**
     * When filled by the scanner this holds formatted text from formatDuration, such as "01:15",
     * not milliseconds.
     */
    private String duration;

    /**
     * Holds the width: setWidth writes this field and getWidth reads it.
     */
    private String path;

    private String height;

    public String getFilePath() {
        return this.filePath;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Stores the width in the path field, which getWidth returns.
     */
    public void setWidth(String width) {
        this.path = width;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getResolution() {
        return this.resolution;
    }

    public long getSize() {
        return this.size;
    }

    public void setTitle(String title) {
    }

    public String getHeight() {
        return this.height;
    }

    public String getWidth() {
        return this.path;
    }

    public long getId() {
        return this.id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
    }

    public void setDateAddedText(String dateAdded) {
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSizeText(String sizeText) {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(long newId) {
        this.id = newId;
    }
}
