// Stand-in for the ExoVideoView library's media source (not the real library): a video address
// and its title.
package com.jarvanmo.exoplayerview.media;

public class SimpleMediaSource {
    private final String url;
    private String displayName;

    public SimpleMediaSource(String url) {
        this.url = url;
    }

    /** Sets the title shown over the video. */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public String getDisplayName() {
        return displayName;
    }
}
