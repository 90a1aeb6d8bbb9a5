// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: loads the game's native library and runs the game's work on one thread that stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    /** A JNI library loads once per class loader; a second activity does not load it again. */
    private static boolean sNativeLoaded = false;

    private boolean mEnableVirtualButton = true;
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadNativeLibrary();

        // No surface or GL context is created on this thread, unlike the engine's own GL thread,
        // so work posted through runOnGLThread cannot draw.
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());

        if (!mEnableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /** The library's name is the application's meta-data android.app.lib_name. */
    private void loadNativeLibrary() {
        if (sNativeLoaded) {
            return;
        }
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            System.loadLibrary(info.metaData.getString("android.app.lib_name"));
            sNativeLoaded = true;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGLThread != null) {
            mGLThread.quitSafely();
        }
    }
}
