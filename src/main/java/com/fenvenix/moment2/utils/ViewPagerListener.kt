/*
 * Gives empty defaults for the scroll callbacks, so implementers only need to write
 * onPageSelected.
 */
package com.fenvenix.moment2.utils

import androidx.viewpager.widget.ViewPager

interface ViewPagerListener : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
