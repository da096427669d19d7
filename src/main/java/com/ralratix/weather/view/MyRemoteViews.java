/*
 * Subclasses RemoteViews, passing the package name and layout id straight to it.
 */
package com.ralratix.weather.view;

import android.widget.RemoteViews;

public class MyRemoteViews extends RemoteViews {

    public MyRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);
    }
}
