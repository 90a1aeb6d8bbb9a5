// Stand-in for Play's in-app review ReviewInfo: the ticket of one review flow, from requestReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
