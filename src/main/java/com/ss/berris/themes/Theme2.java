/*
 * An ActiveAndroid row for a backend theme, filled from a backend object and kept on the device.
 * Absent strings become empty and an absent update date becomes 0, so the string getters never
 * return null. saveLocally() updates by themeId: an existing row takes the new values, otherwise
 * this object is inserted as a new row.
 */
package com.ss.berris.themes;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;

import indi.shinado.piping.saas.ISObject;

/**
 * A theme of the theme backend, kept on the device once fetched.
 */
@Table(name = "Theme2")
public class Theme2 extends Model {

    @Column(name = "themeId")
    private int themeId;

    @Column(name = "preview")
    private String preview = "";

    @Column(name = "config")
    private String config = "";

    @Column(name = "sku")
    private String sku = "";

    @Column(name = "packageName")
    private String packageName = "";

    @Column(name = "isNew")
    private boolean isNew;

    /**
     * Epoch milliseconds of the backend's updatedAt; the theme store sorts on it, newest first.
     */
    @Column(name = "lastUpdateTime")
    private long lastUpdateTime;

    public Theme2() {
    }

    /**
     * Reads each field by its backend key; updatedAt becomes epoch ms, or 0 when absent.
     */
    public Theme2(ISObject object) {
        themeId = object.getInt("themeId");
        preview = valueOf(object.getString("preview"));
        config = valueOf(object.getString("config"));
        sku = valueOf(object.getString("sku"));
        packageName = valueOf(object.getString("packageName"));
        isNew = object.getBoolean("isNew");
        Date updatedAt = object.getDate("updatedAt");
        lastUpdateTime = updatedAt == null ? 0L : updatedAt.getTime();
    }

    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    public int getThemeId() {
        return themeId;
    }

    /** The theme's id on the server, which is its theme id. */
    public int getServerId() {
        return themeId;
    }

    /**
     * Returns themeId, the same value as getServerId.
     */
    public int getId() {
        return themeId;
    }

    public String getPreview() {
        return preview;
    }

    public String getConfig() {
        return config;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isNew() {
        return isNew;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /** Stores the theme; a stored theme of the same id is updated instead. */
    public void saveLocally() {
        // Only the first matching row is updated, and then the method returns. With no match the
        // loop body never runs and save() inserts this object.
        for (Theme2 stored : new Select().from(Theme2.class).where("themeId = ?", themeId).<Theme2>execute()) {
            stored.preview = preview;
            stored.config = config;
            stored.sku = sku;
            stored.packageName = packageName;
            stored.isNew = isNew;
            stored.lastUpdateTime = lastUpdateTime;
            stored.save();
            return;
        }
        save();
    }
}
