/*
 * Holds one gallery image as a title, an image URL and an id, all set through setters after
 * construction.
 */
package com.elbero.version5.gcecvsix;

/**
 * A gallery image: its title, the image URL and its id (TAG).
 */
public class GridItem {
    private String image;
    private String title;
    /**
     * Written through setTAG, but nothing here reads it back.
     */
    private String TAG;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }
}
