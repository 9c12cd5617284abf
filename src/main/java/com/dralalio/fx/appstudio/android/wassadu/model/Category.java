package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

/**
 * A technique category of the menu; Gson fills the fields.
 */
public class Category implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
