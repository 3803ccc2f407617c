/*
 * Immutable navigation entry: an id that NavMenuListAdapter reports as the row id, an int drawable
 * resource for the icon, and a title.
 */
package com.seltatia.timeandattendance.model;

public class NavMenuModel {
    private int id;
    private int icon;
    private String title;

    public NavMenuModel(int id, int icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
