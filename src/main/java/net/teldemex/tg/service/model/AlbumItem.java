/*
 * One Serializable record shared by comments and album pictures: score, rating, content and the
 * business reply belong to comments, and image, uploader and upload time belong to pictures.
 */
package net.teldemex.tg.service.model;

import java.io.Serializable;

/** A comment on a deal or seller, or an album picture with its uploader. */
public class AlbumItem implements Serializable {
    /** "1" when posted anonymously. */
    public String anonymous;
    /** "1" when posted anonymously. */
    public String anonymousFlag;
    public String userName;
    /** Epoch seconds. */
    public long time;
    public float score;
    public float rating;
    public String content;
    /** Set by the list when the long text is shown in full. */
    public boolean expanded;
    public String bizReply;
    public String imageUrl;
    public String type;
    public String uploader;
    /** Epoch seconds. */
    public long uploadTime;
}
