/*
 * Opens a URL by parsing it and starting an ACTION_VIEW activity from the given context.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlOpener {
    public static void openUrl(Context context, String url){
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
