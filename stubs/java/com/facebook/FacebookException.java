// Stand-in for the Facebook SDK's FacebookException: a failed Facebook call (the login stand-in never fails, it cancels).
package com.facebook;

public class FacebookException extends RuntimeException {
}
