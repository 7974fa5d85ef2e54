package com.zalranix.gohelper

import android.app.Activity
import android.view.View
import java.util.ArrayList

class ViewPagerAdapter(activity: Activity, val views: ArrayList<View>, val clickListener: View.OnClickListener) : ma() {
    override fun a() = views.size
    /**
     * Pages match only when the item equals the view itself, so each page item must be its own
     * view.
     */
    override fun a(view: View, item: Any) = view == item
}
