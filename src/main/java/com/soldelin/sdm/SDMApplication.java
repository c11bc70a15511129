package com.soldelin.sdm;

import android.app.Application;

/**
 * Application base class of the SDM apps.
 */
public class SDMApplication extends Application {
}
