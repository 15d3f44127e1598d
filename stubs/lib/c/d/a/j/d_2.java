// Stand-in for the ExoVideoView library's media source, under the name its callers use (not the
// real library): a video address and its title.
package c.d.a.j;

public class d_2 {
    private final String url;
    private String title;

    public d_2(String url) {
        this.url = url;
    }

    /** Sets the title shown over the video. */
    public void a(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
