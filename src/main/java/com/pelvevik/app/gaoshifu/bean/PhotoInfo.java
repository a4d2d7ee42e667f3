package com.pelvevik.app.gaoshifu.bean;

import java.util.ArrayList;

/**
 * A gallery album with its images.
 */
public class PhotoInfo {
    private String title;
    private ArrayList<PhotoItem> dc_app_photoimg;

    public String getTitle() {
        return title;
    }

    public ArrayList<PhotoItem> getDc_app_photoimg() {
        return dc_app_photoimg;
    }

    /**
     * One image of an album.
     */
    public static class PhotoItem {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
