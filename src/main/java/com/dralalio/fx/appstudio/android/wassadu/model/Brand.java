package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

/**
 * A brand of one category, as the service lists it; Gson fills the fields.
 */
public class Brand implements Serializable {

    private int id;
    private String logo1;

    public int getId() {
        return id;
    }

    public String getLogo1() {
        return logo1;
    }
}
