package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

/**
 * One trend of a category: its type (pdf, youtube or image) says how fileName is opened.
 */
public class TrendByCatObject implements Serializable {

    private int id;
    private String type;
    private String cover;
    private String fileName;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }

    public String getFileName() {
        return fileName;
    }
}
