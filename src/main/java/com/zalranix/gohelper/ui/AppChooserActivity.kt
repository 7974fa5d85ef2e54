/*
 * Shows a list of launchable apps with checkboxes, plus a separate row for the default home app,
 * and saves the user's picks to Settings2. onCreate resolves the home activity and reads the
 * current selection before it starts LoadAppsTask. That task queries, filters and sorts the
 * launcher activities off the main thread, then attaches AppAdapter to the list. Tapping a row
 * toggles its package name in the in-memory selectedPackages set, and getView reads that set to
 * draw each checkbox. Nothing is written to preferences until the save menu item is chosen.
 */
package com.zalranix.gohelper.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.CircleProgressDialog
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.ToolbarActivity
import java.util.Collections

class AppChooserActivity : ToolbarActivity(), AdapterView.OnItemClickListener {


    companion object {
        /**
         * Shared factory that callers use to build the intent that opens this screen.
         */
        val starter = AppChooserStarter()
    }

    @BindView(R.id.listView)
    lateinit var listView: ListView
    @BindView(R.id.launcherLayout)
    lateinit var launcherLayout: LinearLayout
    @BindView(R.id.iconImageView)
    lateinit var iconImageView: ImageView
    @BindView(R.id.labelTextView)
    lateinit var labelTextView: TextView
    @BindView(R.id.checkBox)
    lateinit var checkBox: CheckBox
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    /**
     * Stays null until LoadAppsTask.onPostExecute builds it. The click listener is attached at the
     * same time, so onItemClick can only run once the adapter exists.
     */
    var adapter: AppAdapter? = null
    private val prefs = Settings2.instance
    /**
     * Holds package names, not activity names, so an app with two launcher activities shows two
     * rows that check and uncheck together.
     */
    var selectedPackages: MutableSet<String>? = null
    /**
     * Set in onCreate before the load task starts, because filterLaunchables reads its package
     * name.
     */
    private var homeResolveInfo: ResolveInfo? = null


    // Drops this app and the default launcher from the list.
    fun filterLaunchables(launchables: MutableList<ResolveInfo>) {
        // Removing through the iterator lets entries be dropped mid-loop without a
        // ConcurrentModificationException.
        val iterator = launchables.iterator()
        while (iterator.hasNext()) {
            val packageName = resolvePackageName(iterator.next())
            if (packageName == "com.zalranix.batterygohelper" ||
                    packageName == homeResolveInfo!!.activityInfo.packageName) {
                iterator.remove()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_chooser)
        ButterKnife.bind(this)
        setupToolbar(toolbar, true, true, getString(R.string.choose_apps_title))

        val pm = packageManager
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // MATCH_DEFAULT_ONLY returns the activity that handles the home intent by default.
        homeResolveInfo = pm.resolveActivity(homeIntent,
                PackageManager.MATCH_DEFAULT_ONLY)
        selectedPackages = prefs.selectedApps

        iconImageView.setImageDrawable(homeResolveInfo!!.loadIcon(pm))
        labelTextView.text = homeResolveInfo!!.loadLabel(pm)
        // The launcher row's checkbox is kept apart from the list and is stored under its own
        // preference key.
        checkBox.isChecked = prefs.isStartForLauncher

        LoadAppsTask(this).execute()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_app_chooser, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val info = adapter!!.getItem(position)
        val packageName = resolvePackageName(info!!)
        // A package already in the set is removed; any other package is added.
        if (selectedPackages!!.contains(packageName)) {
            selectedPackages!!.remove(packageName)
        } else {
            selectedPackages!!.add(packageName)
        }
        // Redraws the rows so getView reads selectedPackages again and updates each checkbox.
        adapter!!.notifyDataSetChanged()
    }

    @OnClick(R.id.launcherLayout)
    fun onLauncherLayout(view: View) {
        // Only flips the box; the value is saved with the rest when saveItem is chosen.
        checkBox.isChecked = !checkBox.isChecked
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Finishes without writing anything, so toggles made on this screen are lost.
            android.R.id.home -> finish()

            R.id.saveItem -> {
                prefs.preferences.edit {
                    // A null selection is saved as an empty set.
                    putStringSet(prefs.selectedAppsKey, selectedPackages ?: emptySet())
                }

                val startForLauncher = checkBox.isChecked
                prefs.putBoolean(prefs.startForLauncherKey, startForLauncher)

                finish()
                return true
            }
        }
        // Other items, and home after finish(), fall through to the default handling.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The ComponentName is built from the application's package and the activity name, so the
     * value returned is the application package of the ResolveInfo.
     */
    fun resolvePackageName(info: ResolveInfo): String {
        val activityInfo = info.activityInfo
        val cn = ComponentName(
                activityInfo.applicationInfo.packageName,
                activityInfo.name
        )
        return cn.packageName
    }


    inner class AppAdapter(
            private val packageManager: PackageManager,
            infos: List<ResolveInfo>
    ) : ArrayAdapter<ResolveInfo>(
            this@AppChooserActivity,
            R.layout.view_app_item,
            infos
    ) {

        private val inflater: LayoutInflater = LayoutInflater.from(this@AppChooserActivity)

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when the list offers one and inflates a new row otherwise.
            val view = convertView ?: inflater.inflate(R.layout.view_app_item, parent, false)
            val resolveInfo = getItem(position)!!

            view.findViewById<ImageView>(R.id.iconImageView)
                    .setImageDrawable(resolveInfo.loadIcon(packageManager))

            view.findViewById<TextView>(R.id.labelTextView)
                    .text = resolveInfo.loadLabel(packageManager)

            // The checked state comes only from selectedPackages, so a recycled row never keeps
            // the state of the app it showed before.
            view.findViewById<AppCompatCheckBox>(R.id.checkBox).isChecked =
                    selectedPackages!!.contains(resolvePackageName(resolveInfo))

            return view
        }
    }

    inner class LoadAppsTask(private val activity: Activity) :
            AsyncTask<Void, Void, List<ResolveInfo>>() {

        override fun onPreExecute() {
            CircleProgressDialog.show(activity)
        }

        /**
         * Runs off the main thread and uses the outer activity's package manager.
         */
        override fun doInBackground(vararg params: Void?): List<ResolveInfo> {
            val pm = packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            val launchables = pm.queryIntentActivities(mainIntent, 0)
            filterLaunchables(launchables)

            // Orders the rows by the label each app shows to the user.
            Collections.sort(launchables, ResolveInfo.DisplayNameComparator(pm))
            return launchables
        }

        /**
         * Runs on the main thread, so it can dismiss the progress dialog and set up the list.
         */
        override fun onPostExecute(launchables: List<ResolveInfo>) {
            CircleProgressDialog.dismiss()

            adapter = AppAdapter(packageManager, launchables)
            listView.adapter = adapter
            listView.onItemClickListener = this@AppChooserActivity
        }
    }


    class AppChooserStarter {
        /**
         * An explicit intent with no extras or flags.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AppChooserActivity::class.java)
        }
    }
}
