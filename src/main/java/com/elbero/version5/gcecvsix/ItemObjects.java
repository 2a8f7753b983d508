/*
 * Holds one tracker menu tile as a name and a drawable resource id, both fixed in the constructor.
 */
package com.elbero.version5.gcecvsix;

/**
 * A tile of the tracker menu grid: its name and drawable.
 */
public class ItemObjects {
    private String name;
    private int photo;

    public ItemObjects(String name, int photo) {
        this.name = name;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public int getPhoto() {
        return photo;
    }
}
