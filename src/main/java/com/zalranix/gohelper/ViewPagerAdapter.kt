/*
 * Serves a fixed list of prebuilt views as pager pages. Each view is its own key object: it is
 * added to the container when the pager instantiates it and removed when the page is destroyed.
 * Each time a page is instantiated, its clickable views are wired to the shared click listener.
 */
package com.zalranix.gohelper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(activity: Activity, val views: List<View>, val clickListener: View.OnClickListener) : PagerAdapter() {
    override fun getCount() = views.size
    /**
     * Matches because instantiateItem returns the page view itself as the key.
     */
    override fun isViewFromObject(view: View, item: Any) = view == item

    /**
     * Adds the page to the pager, and hands the clicks of its buttons (its clickable views) to
     * clickListener.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = views[position]
        setClickListener(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    /**
     * Walks the whole subtree depth-first, including the page root, and sets the listener only on
     * views that are clickable.
     */
    private fun setClickListener(view: View) {
        if (view.isClickable) {
            view.setOnClickListener(clickListener)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                setClickListener(view.getChildAt(i))
            }
        }
    }
}
