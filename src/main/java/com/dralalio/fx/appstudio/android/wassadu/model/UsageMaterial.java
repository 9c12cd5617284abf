/*
 * Two-string serializable holder with the same fields as MaterialReference, yet a distinct type,
 * so neither can stand in for the other.
 */
package com.dralalio.fx.appstudio.android.wassadu.model;

import java.io.Serializable;

public class UsageMaterial implements Serializable {

    /**
     * Unset fields read back as null.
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
