/*
 * Runs the purchase and ownership check for the "full_version" in-app product through the shared
 * BillingManager singleton. A boolean extra set by createIntent picks the mode: check-only shows
 * the progress layout and connects at once, while the other mode shows the upgrade layout and
 * waits for the button. After onConnected, queryOwnedPurchases hands the owned list to every
 * listener on billingManager. onPurchaseListReceived then chooses between success, finishing,
 * launching the billing flow or showing the upgrade layout. The checkOnly and upgradeRequested
 * flags carry the mode and the pending purchase between these asynchronous callbacks.
 */
package com.zalranix.gohelper.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.ToolbarActivity
import com.zalranix.gohelper.BillingClient
import com.zalranix.gohelper.BillingFlowParams
import com.zalranix.gohelper.BillingManager
import com.zalranix.gohelper.FinishUpgradeRunnable
import com.zalranix.gohelper.FinishUpgradeTask
import com.zalranix.gohelper.Purchase
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.ToastUtils
import com.zalranix.gohelper.model.UpgradeFinishedEvent
import org.greenrobot.eventbus.EventBus

class UpgradeActivity : ToolbarActivity(), BillingManager.Listener {
    @BindView(R.id.circleProgressBar)
    lateinit var circleProgressBar: CircleProgressBar
    @BindView(R.id.checkStatusLayout)
    lateinit var checkStatusLayout: LinearLayout
    @BindView(R.id.upgradeLayout)
    lateinit var upgradeLayout: LinearLayout
    @BindView(R.id.checkErrorText)
    lateinit var checkErrorText: TextView
    @BindView(R.id.upgradeErrorText)
    lateinit var upgradeErrorText: TextView
    @BindView(R.id.successLayout)
    lateinit var successLayout: LinearLayout

    private val settings = Settings2.instance
    private val billingManager = BillingManager.instance
    private val handler = Handler()

    /**
     * Read once from the intent extra in onCreate; false when the intent or the extra is missing.
     */
    private var checkOnly: Boolean = false
    /**
     * Set by the button click, so the next purchase list that lacks the product launches the
     * billing flow; cleared before launching so a later list does not start the flow again.
     */
    private var upgradeRequested: Boolean = false
    @BindView(R.id.upgradeButton)
    lateinit var upgradeButton: Button
    @BindView(R.id.retryButton)
    lateinit var retryButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)
        ButterKnife.bind(this)

        // The result stays CANCELED by default; nothing in this class sets another result.
        setResult(RESULT_CANCELED)

        // Screen width minus side margins, capped at 380dp
        val maxWidth = (380 * resources.displayMetrics.density).toInt()
        // For example, with density 2.0 on a 1080 px wide screen, maxWidth is 760, padding 20 and
        // windowWidth 1040, so width is 760; on a 600 px screen windowWidth 560 is used instead.
        val padding = (10 * resources.displayMetrics.density).toInt()
        val defaultDisplay = windowManager.defaultDisplay
        val windowWidth = (defaultDisplay.width - 2 * padding)
        val width = if (windowWidth > maxWidth) maxWidth else windowWidth

        val mainLayout: View = findViewById(R.id.mainLayout)
        mainLayout.layoutParams.width = width

        val layoutParams = mainLayout.layoutParams
        val viewWidth = layoutParams.width

        if (intent != null) {
            checkOnly = intent.getBooleanExtra(CHECK_ONLY_KEY, false)
        }

        // Check-only mode needs the network before anything is shown; without a connection the
        // activity shows a toast and closes.
        if (checkOnly) {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                setLayoutVisibility(true, false, false)
                billingManager.startConnection(this, this)
            } else {
                ToastUtils.showToast(this, R.string.no_internet_connection)
                finish()
            }
        } else {
            setLayoutVisibility(false, true, false)
        }
    }

    override fun onPurchaseListReceived(purchaseList: List<Purchase>) {
        // Records that a check ran, whatever its result, before the list is filtered.
        settings.putBoolean(settings.fullVersionCheckedKey, true)

        // Only purchases whose sku equals "full_version" count, so a list holding only other skus
        // is treated like an empty one.
        val list = ArrayList<Purchase>()
        for (purchase in purchaseList) {
            if (purchase.sku == "full_version") {
                list.add(purchase)
            }
        }

        // Ownership wins over every mode: the flag is stored, the success layout shown, the event
        // posted, and FinishUpgradeTask is scheduled 2000 ms later on the handler.
        if (list.isNotEmpty()) {
            settings.putBoolean(settings.fullVersionKey, true)
            setLayoutVisibility(false, false, true)
            EventBus.getDefault().post(UpgradeFinishedEvent())
            handler.postDelayed(FinishUpgradeTask(this), 2000)
        } else if (checkOnly) {
            finishWithUpgrade()
        } else if (upgradeRequested) {
            upgradeRequested = false
            upgradeButton.isEnabled = true

            val flowParams = BillingFlowParams.newBuilder()
                .setSku("full_version")
                .setType(BillingClient.SkuType.INAPP)
                .build()
            // The !! assumes startConnection has created billingClient before a purchase list
            // arrives.
            val responseCode = billingManager.billingClient!!.launchBillingFlow(this, flowParams)
            // A non-OK launch code is sent to all registered listeners, this activity included, so
            // onError re-enables the button, shows the failure text and queries purchases again.
            if (responseCode != BillingClient.BillingResponse.OK) {
                for (listener in billingManager.listeners) {
                    listener.onError(responseCode)
                }
            }
        } else {
            setLayoutVisibility(false, true, false)
        }
    }

    /**
     * The isFinishing guard skips UI work once the activity is closing; ownership is re-read
     * through queryOwnedPurchases rather than taken from the single purchase passed in.
     */
    override fun onPurchaseReceived(purchase: Purchase) {
        if (!isFinishing) {
            upgradeButton.isEnabled = true
            queryOwnedPurchases()
        }
    }

    override fun onCancelled() {
        if (!isFinishing) {
            upgradeButton.isEnabled = true
            this.showUpgradeError(getString(R.string.billing_purchase_canceled))
        }
    }

    /**
     * After the failure is shown, ownership is queried again, so a product that is already owned
     * still reaches the success layout.
     */
    override fun onError(responseCode: Int) {
        if (!isFinishing) {
            upgradeButton.isEnabled = true
            this.showUpgradeError(getString(R.string.billing_purchase_failed))
            queryOwnedPurchases()
        }
    }

    /**
     * Whatever responseCode is, it is appended to the setup-failed message; in check-only mode the
     * message goes to the check layout and FinishUpgradeRunnable is posted after 1500 ms.
     */
    override fun onSetupFinished(responseCode: Int) {
        if (checkOnly) {
            this.showCheckError(getString(R.string.billing_setup_failed) + " " + responseCode)
            handler.postDelayed(FinishUpgradeRunnable(this), 1500)
        } else {
            upgradeButton.isEnabled = true
            this.showUpgradeError(getString(R.string.billing_setup_failed) + " " + responseCode)
        }
    }

    override fun onConnected() {
        if (!isFinishing) {
            queryOwnedPurchases()
        }
    }

    override fun onDisconnected() {
        if (!isFinishing) {
            ToastUtils.showToast(this, R.string.no_internet_connection)
        }
    }

    /**
     * Uses the same connectivity test as onCreate; the button stays disabled until a billing
     * callback re-enables it.
     */
    @OnClick(R.id.upgradeButton)
    fun onUpgradeButtonClick() {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo != null && networkInfo.isConnected) {
            upgradeRequested = true
            upgradeButton.isEnabled = false
            billingManager.startConnection(this, this)
        } else {
            ToastUtils.showToast(this, R.string.no_internet_connection)
        }
    }

    /**
     * Only the layouts passed true become VISIBLE; the rest are GONE rather than INVISIBLE, so
     * they take no space.
     */
    private fun setLayoutVisibility(checkStatusLayoutVisibility: Boolean, upgradeLayoutVisibility: Boolean, successLayoutVisibility: Boolean) {
        checkStatusLayout.visibility = if (checkStatusLayoutVisibility) View.VISIBLE else View.GONE
        upgradeLayout.visibility = if (upgradeLayoutVisibility) View.VISIBLE else View.GONE
        successLayout.visibility = if (successLayoutVisibility) View.VISIBLE else View.GONE
    }

    /**
     * Runs synchronously on the caller's thread; a non-OK code or a null list is reported as an
     * empty list, so listeners cannot tell a failed query from owning nothing.
     */
    private fun queryOwnedPurchases() {
        val purchasesResult = billingManager.billingClient!!.queryPurchases(BillingClient.SkuType.INAPP)

        val responseCode = purchasesResult.responseCode
        val purchaseList = purchasesResult.purchasesList

        if (responseCode == BillingClient.BillingResponse.OK && purchaseList != null) {
            for (listener in billingManager.listeners) {
                listener.onPurchaseListReceived(purchaseList)
            }
        } else {
            for (listener in billingManager.listeners) {
                listener.onPurchaseListReceived(emptyList())
            }
        }
    }

    /**
     * An empty message reverses the error state, restoring the spinner and hiding the text.
     */
    private fun showCheckError(message: String) {
        if (!TextUtils.isEmpty(message)) {
            circleProgressBar.visibility = View.GONE
            checkErrorText.text = message
            checkErrorText.visibility = View.VISIBLE
        } else {
            circleProgressBar.visibility = View.VISIBLE
            checkErrorText.visibility = View.GONE
        }
    }

    /**
     * An empty message hides the error text instead of setting it.
     */
    private fun showUpgradeError(message: String) {
        if (!TextUtils.isEmpty(message)) {
            upgradeErrorText.text = message
            upgradeErrorText.visibility = View.VISIBLE
        } else {
            upgradeErrorText.visibility = View.GONE
        }
    }

    private fun finishWithUpgrade() {
        EventBus.getDefault().post(UpgradeFinishedEvent())
        finish()
    }

    companion object {
        /**
         * Also read back in onCreate, so the writer and the reader use the same extra name.
         */
        private val CHECK_ONLY_KEY = "check_only"

        fun createIntent(context: Context, checkOnly: Boolean): Intent {
            val intent = Intent(context, UpgradeActivity::class.java)
            intent.putExtra(CHECK_ONLY_KEY, checkOnly)
            return intent
        }
    }
}
