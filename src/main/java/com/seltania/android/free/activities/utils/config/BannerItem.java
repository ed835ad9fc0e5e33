/*
 * Holds one serializable banner entry built from a config line, keeping its URL, name, label,
 * language, type and enabled flag. Only the URL, the type and the enabled flag are read back.
 */
package com.seltania.android.free.activities.utils.config;

import android.util.Log;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public enum BannerType {
        smartBanner,
        seltaniaAdmin
    }

    private String url;
    private String name;
    private String label;
    private String language;
    private BannerType type;
    private boolean enabled;


    public BannerItem(String url, boolean enabled, String lang, String name, String label, BannerType type) {

        this.url = url;
        this.enabled = enabled;
        this.language = lang;
        this.name = name;
        this.label = label;
        this.type = type;
    }

    public String getUrl() {
        Log.e("Banner Item", "Banner URL is " + this.url);
        return this.url;
    }

    public BannerType getType() {
        return this.type;
    }

    /**
     * Reports the enabled flag, which the config parser sets true only when the fifth field is
     * exactly 1.
     */
    public boolean show() {
        return this.enabled;
    }
}
