// Stand-in for Umeng UMWeb (renamed): a web page to share.
package unnamed;

public class ShareWebPage {
    private final String url;
    private String title;
    private String description;
    private ShareImage thumb;

    public ShareWebPage(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ShareImage getThumb() {
        return thumb;
    }
}
