package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

/**
 * A material as the paged lists give it: brand and brand1 are the brand logo's URLs.
 */
public class MaterialRoomObject implements Serializable {

    private int id;
    private String name;
    private String thumbnailImage;
    private String brand;
    private String brand1;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public String getBrand() {
        return brand;
    }

    public String getBrand1() {
        return brand1;
    }
}
