// Stand-in for the layoutmanagergroup library's pager listener (not the real library).
package com.dingmouren.layoutmanagergroup.viewpager;

public interface OnViewPagerListener {
    /** The first page is laid out. */
    void onInitComplete();

    /** A page scrolled off; isNext when the scroll went forward. */
    void onPageRelease(boolean isNext, int position);

    /** A new page settled; isBottom when it is the last one. */
    void onPageSelected(int position, boolean isBottom);
}
