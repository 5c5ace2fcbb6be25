package com.syvinor.studio.background;

import java.util.ArrayList;
import java.util.List;

/**
 * The album JSON: status is the string "true" when the album was found, album_images its pictures.
 */
public class AlbumResponse {
    private String status;
    private List<AlbumImage> album_images = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public List<AlbumImage> getAlbum_images() {
        return album_images;
    }
}
