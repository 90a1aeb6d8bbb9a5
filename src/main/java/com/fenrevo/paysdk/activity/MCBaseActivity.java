package com.fenrevo.paysdk.activity;

import android.app.Activity;

/**
 * SDK界面的基类
 */
public class MCBaseActivity extends Activity {
}
