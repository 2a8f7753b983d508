/*
 * Holds one gallery folder tile as a display name, a drawable resource id and a folder id string,
 * all fixed in the constructor.
 */
package com.elbero.version5.gcecvsix;

/**
 * A gallery folder tile: its name, drawable and folder id.
 */
public class FolderItemObjects {
    private String name;
    /**
     * A drawable resource id, not image data.
     */
    private int photo;
    private String folder;

    public FolderItemObjects(String name, int photo, String folder) {
        this.name = name;
        this.photo = photo;
        this.folder = folder;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }

    public String getFolder() {
        return folder;
    }
}
