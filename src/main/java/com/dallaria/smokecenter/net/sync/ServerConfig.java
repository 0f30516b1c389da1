/*
 * Holds the server-editable settings that DbSyncManager reads after a config download; each
 * annotated field maps to the JSON key of the same name, and the getters return the fields
 * unchanged.
 */
package com.dallaria.smokecenter.net.sync;

import com.google.gson.annotations.SerializedName;

/**
 * Параметры конфигурации, которые можно изменять на сервере
 */
public class ServerConfig {

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("motdTitle")
    private String motdTitle;
    @SerializedName("motdContent")
    private String motdContent;
    @SerializedName("dbUrl")
    private String dbUrl;
    @SerializedName("dbUrlBeta")
    private String dbUrlBeta;
    @SerializedName("dbVersion")
    private String dbVersion;
    @SerializedName("logLevel")
    private String logLevel;
    @SerializedName("topDonor")
    private String topDonor;

    /**
     * These two fields have no annotation and start as "1" and "-"; DbSyncManager parses revision
     * with Integer.parseInt and stores fallbackText as the database date.
     */
    private String revision = "1";
    private String fallbackText = "-";

    public String getAppVersion() {
        return appVersion;
    }

    public String getRevision() {
        return revision;
    }

    public String getDbUrlBeta() {
        return dbUrlBeta;
    }

    public String getFallbackText() {
        return fallbackText;
    }

    public String getDbUrl() {
        return dbUrl;
    }


    public String getDbVersion() {
        return dbVersion;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getMotdContent() {
        return motdContent;
    }

    public String getMotdTitle() {
        return motdTitle;
    }


    public String getTopDonor() {
        return topDonor;
    }
}
