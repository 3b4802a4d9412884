package com.solsatix.klickey.helper;

import android.graphics.drawable.Drawable;

/**
 * Holds one selectable app entry: label, package to launch, icon and the list position it was
 * built from.
 */
public class AppInfo {

    private String name = "";
    private String packageName = "";
    private Drawable icon;
    private int position = 0;

    public AppInfo(String name, String packageName, int position, Drawable icon)
    {
        this.name = name;
        this.packageName = packageName;
        this.position = position;
        this.icon = icon;
    }

    public String getPackageName(){
        return packageName;
    }

    public Drawable getIcon(){
        return icon;
    }

    public String getName(){
        return name;
    }

    public int getPosition() {
        return position;
    }
}
