/*
 * Declares a single callback for signalling that an ad has finished.
 */
package me.belnovo.zhibo.ad;

public interface AdCallback {
    void onAdFinished();
}
