/*
 * Stand-in for the Banner library 1.4 (com.youth.banner, served by no registry): told which page of the
 * banner was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
