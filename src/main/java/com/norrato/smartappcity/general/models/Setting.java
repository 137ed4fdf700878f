package com.norrato.smartappcity.general.models;

/**
 * A server setting: a key and its value, as stored by DB_Setting.
 */
public class Setting {
    public String id;
    public String key;
    public String value;

    public Setting(String id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }
}
