package com.soldelin.sdm.view;

import android.view.View;

import java.util.HashMap;

/**
 * The views of a row or screen by name, looked up once and reused.
 */
public class ViewHolder {
    public final HashMap<String, View> views = new HashMap<String, View>();
    // The competition adapters call the same map viewMap.
    public final HashMap<String, View> viewMap = views;
}
