package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

/**
 * A trend category of the home page; Gson fills the fields.
 */
public class TrendCategory implements Serializable {

    private int id;
    private String name;
    private String coverPic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPic() {
        return coverPic;
    }
}
