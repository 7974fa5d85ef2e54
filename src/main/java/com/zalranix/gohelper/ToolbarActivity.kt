/*
 * Activity base whose setupToolbar installs a toolbar as the action bar and applies the up button,
 * title visibility and title text in one call.
 */
package com.zalranix.gohelper

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

open class ToolbarActivity : AppCompatActivity() {

    fun setupToolbar(
        toolbar: Toolbar,
        isShowHomeAsUp: Boolean,
        isShowTitle: Boolean,
        title: String?
    ) {
        setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(isShowHomeAsUp)
            setDisplayShowTitleEnabled(isShowTitle)
            // A null title also hides the home icon, and setTitle still runs with the null.
            if (title == null)
                setDisplayShowHomeEnabled(false)
            setTitle(title)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
