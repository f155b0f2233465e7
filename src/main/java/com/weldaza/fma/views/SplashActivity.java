package com.weldaza.fma.views;

import android.app.Activity;

/**
 * The activity that the app's notifications open.
 */
public class SplashActivity extends Activity {
}
