package com.solsatix.klickey.helper;

import android.graphics.drawable.Drawable;

/**
 * Holds one row of a list: its label, the name of what is assigned to it, the row's picture (a
 * drawable id) and the assigned icon.
 */
public class AppInfo {

    private String name = "";
    private String assignedName = "";
    private Drawable icon;
    private int imageId = 0;

    public AppInfo(String name, String assignedName, int imageId, Drawable icon)
    {
        this.name = name;
        this.assignedName = assignedName;
        this.imageId = imageId;
        this.icon = icon;
    }

    public String getAssignedName(){
        return assignedName;
    }

    public Drawable getIcon(){
        return icon;
    }

    public String getName(){
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
