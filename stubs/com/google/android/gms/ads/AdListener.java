/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry serves: told when a load fails.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public abstract void onAdFailedToLoad(int errorCode);
}
