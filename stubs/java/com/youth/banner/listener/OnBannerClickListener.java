/*
 * Small working replacement written for this project for the banner widget (com.youth.banner):
 * a tap on the banner.
 */
package com.youth.banner.listener;

public interface OnBannerClickListener {

    /** position is the index of the image shown, counted from 0. */
    void OnBannerClick(int position);
}
