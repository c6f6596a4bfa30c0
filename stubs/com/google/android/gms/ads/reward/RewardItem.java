/*
 * Stand-in for Google Mobile Ads' RewardItem, which no registry serves: the reward a watched
 * rewarded ad gives.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
