// Stand-in for Play's in-app review ReviewManager: the review request completes with a ReviewInfo and launching it completes (the store's review card is only logged).
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private static final String TAG = "ReviewManager";
    private final String mPackageName;

    ReviewManager(String packageName) {
        mPackageName = packageName;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Log.d(TAG, "requestReviewFlow " + mPackageName);
        return new Task<ReviewInfo>(new ReviewInfo(), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "launchReviewFlow " + mPackageName + " over " + activity.getClass().getName());
        return new Task<Void>(null, null);
    }
}
