/*
 * A plain holder for one material's full detail: its images, category, product data, the brand's
 * contact fields, a video link and the list of usage references. With private fields and no
 * setters, the values can only arrive by reflection, so renaming a field can change which data
 * fills it. Serializable lets a whole detail travel in a Bundle or Intent.
 */
package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;
import java.util.List;

/**
 * The whole detail of a material, with its brand's contact and its usage references.
 */
public class MaterialDetail implements Serializable {

    private String id;
    private String name;
    private String fullImage;
    private String brand;
    private String brandId;
    private String categoryId;
    private String categoryName;
    private String series;
    private String code;
    private String color;
    private String size;
    private String usage;
    private String specialFeature;
    private String brandName;
    private String brandAddress;
    private String brandTel;
    private String brandFax;
    private String brandEmail;
    private String brandWWW;
    /**
     * Latitude and longitude are kept as text, not numbers, so any parsing into coordinates falls
     * to the code that reads them.
     */
    private String brandLatitude;
    private String brandLongtitude;
    private String youtube;
    /**
     * This list is null when the data has no reference list. A detail only serializes whole if
     * MaterialReference is Serializable as well.
     */
    private List<MaterialReference> materialReferenceList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFullImage() {
        return fullImage;
    }

    public String getBrand() {
        return brand;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSeries() {
        return series;
    }

    public String getCode() {
        return code;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getUsage() {
        return usage;
    }

    public String getSpecialFeature() {
        return specialFeature;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getBrandAddress() {
        return brandAddress;
    }

    public String getBrandTel() {
        return brandTel;
    }

    public String getBrandFax() {
        return brandFax;
    }

    public String getBrandEmail() {
        return brandEmail;
    }

    public String getBrandWWW() {
        return brandWWW;
    }

    public String getBrandLatitude() {
        return brandLatitude;
    }

    public String getBrandLongtitude() {
        return brandLongtitude;
    }

    public String getYoutube() {
        return youtube;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it show in this
     * detail.
     */
    public List<MaterialReference> getMaterialReferenceList() {
        return materialReferenceList;
    }
}
