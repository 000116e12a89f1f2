/*
 * Stand-in for the base activity of an outside library that can't be had here:
 * the screens only need it to be an Activity, so it adds nothing.
 */
package com.Log.upload.common;

import android.app.Activity;

public class BaseActivity extends Activity {
}
