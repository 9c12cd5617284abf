/*
 * Serializable holder for two string references, a thumbnail one and a full one, each read and
 * written through its own getter and setter.
 */
package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

public class MaterialReference implements Serializable {

    /**
     * Both fields stay null until their setters run.
     */
    private String usageThumbnail;
    private String usageFull;

    public String getUsageThumbnail() {
        return usageThumbnail;
    }

    public void setUsageThumbnail(String usageThumbnail) {
        this.usageThumbnail = usageThumbnail;
    }

    public String getUsageFull() {
        return usageFull;
    }

    public void setUsageFull(String usageFull) {
        this.usageFull = usageFull;
    }
}
