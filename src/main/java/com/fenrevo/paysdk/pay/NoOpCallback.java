/*
 * Empty type used as the callback parameter type of PayRouter.startPay.
 */
package com.fenrevo.paysdk.pay;

public class NoOpCallback {
}
