/*
 * Lets the user draw a pattern and stores it as Settings2.lockPatternString. The stored pattern is
 * cleared as soon as the screen opens. The first pattern detected is saved at once and the screen
 * closes, with no second drawing to confirm it.
 */
package com.zalranix.gohelper.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.eftimoff.patternview.PatternView
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.ToolbarActivity

class SetLockPatternActivity : ToolbarActivity() {


    companion object {
        val starter = PatternStarter()
    }

    @BindView(R.id.patternView)
    lateinit var patternView: PatternView
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    private val prefs = Settings2.instance


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_lock_pattern)
        ButterKnife.bind(this)
        setupToolbar(toolbar, true, true, getString(R.string.app_name))

        // Because the pattern is cleared here, leaving through home or back before drawing leaves
        // the stored pattern empty.
        prefs.lockPatternString = ""
        patternView.setOnPatternDetectedListener(object : PatternView.OnPatternDetectedListener {
            override fun onPatternDetected() {
                // The string form of the drawn pattern is what gets stored and compared elsewhere
                // through Settings2.
                val pattern = patternView.patternString
                prefs.lockPatternString = pattern
                finish()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home only closes the screen; nothing is written here.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    class PatternStarter {
        fun createIntent(context: Context): Intent {
            return Intent(context, SetLockPatternActivity::class.java)
        }
    }
}
