// Stand-in for FMOD's Java side: keeps the application context that FMOD's native code reads between init and close.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD {
    private static Context gContext = null;

    public static void init(Context context) {
        gContext = context.getApplicationContext();
        Log.d("FMOD", "init");
    }

    public static void close() {
        gContext = null;
        Log.d("FMOD", "close");
    }
}
