package es.selteria.projects.mods.playercore.audioplayer.model;

/**
 * What the players play: an id, the URL of the media and its content type.
 */
public class Asset {

    private final String id;
    private final String mUrl;
    private final ContentType mContentType;

    public Asset(String id, String url, ContentType contentType) {
        this.id = id;
        this.mUrl = url;
        this.mContentType = contentType;
    }

    public String getId() {
        return id;
    }

    public String getmUrl() {
        return mUrl;
    }

    public ContentType getmContentType() {
        return mContentType;
    }
}
