package com.syvinor.studio.background;

/**
 * One picture of a wallpaper album, as the album JSON names it: the file of the full picture and
 * the file of its thumbnail, both relative to the server's images folder.
 */
public class AlbumImage {
    private String id;
    private String image;
    private String thumb_image;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }
}
