/*
 * Robolectric tests of the upgrade screen, which the main screen starts on a first run or from its
 * menu. On a first run, the screen checks purchases, records that the check was done, and closes.
 * It marks the install paid only when a "full_version" purchase is owned. Without a network it
 * shows a toast and leaves the check unrecorded. The upgrade button shows the purchase-failed
 * text, and a cancelled purchase reported to BillingManager replaces that text. Owned purchases
 * are seeded through BillingClientImpl before the screen opens.
 */
package com.zalranix.gohelper

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.zalranix.batterygohelper.R
import com.zalranix.gohelper.model.UpgradeFinishedEvent
import com.zalranix.gohelper.ui.MainActivity
import com.zalranix.gohelper.ui.UpgradeActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = Settings2.instance

    @Before
    fun setUp() = TestState.reset()

    // Opens the main screen and the upgrade screen it starts: on a first run, or from the menu.
    private fun open(fromMenu: Boolean = false): UpgradeActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Without fromMenu, the main screen is relied on to start the upgrade screen by itself,
        // because reset cleared the checked flag. With fromMenu, the upgrade menu item is clicked
        // first.
        if (fromMenu) shadowOf(main).clickMenuItem(R.id.upgradeItem)
        return Robolectric.buildActivity(UpgradeActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
    }

    @Test
    fun firstRunChecksPurchasesAndClosesWhenNoneIsOwned() {
        val screen = open()
        // The check-status layout is still visible even though the screen has already finished.
        assertEquals(View.VISIBLE, screen.checkStatusLayout.visibility)
        assertTrue(screen.isFinishing)
        // The check is recorded even though no purchase is owned.
        assertTrue(prefs.getBoolean(prefs.fullVersionCheckedKey, false))
        assertFalse(prefs.isFullVersion)
        // reset replaced the default bus, so this subscriber was registered during this test.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(UpgradeFinishedEvent::class.java))
    }

    @Test
    fun firstRunWithoutNetworkToastsAndClosesUnchecked() {
        // A null active network stands for no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .setActiveNetworkInfo(null)
        val screen = open()
        assertTrue(screen.isFinishing)
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        // Unlike the case with a network, the checked flag is left unset.
        assertFalse(prefs.getBoolean(prefs.fullVersionCheckedKey, false))
    }

    @Test
    fun onlyAnOwnedFullVersionMakesTheInstallPaid() {
        // A purchase under any other name leaves the install unpaid.
        BillingClientImpl.addOwnedPurchase(Purchase("other"))
        assertTrue(open().isFinishing)
        assertFalse(prefs.isFullVersion)

        // Clears the first purchase and the checked flag so the main screen starts the check
        // again.
        TestState.reset()
        BillingClientImpl.addOwnedPurchase(Purchase("full_version"))
        val screen = open()
        assertTrue(prefs.isFullVersion)
        assertEquals(View.VISIBLE, screen.successLayout.visibility)
        assertFalse(screen.isFinishing)
        // The success layout stays up until the main looper has advanced two seconds, and only
        // then does the screen finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun upgradeButtonShowsFailureThenCancel() {
        // With the check marked done, the upgrade screen is reached through the menu click.
        prefs.putBoolean(prefs.fullVersionCheckedKey, true)
        val screen = open(fromMenu = true)
        assertEquals(View.VISIBLE, screen.upgradeLayout.visibility)
        screen.upgradeButton.performClick()
        // The button is enabled again after the failed purchase.
        assertTrue(screen.upgradeButton.isEnabled)
        assertEquals(app.getString(R.string.billing_purchase_failed), screen.upgradeErrorText.text.toString())
        assertFalse(prefs.isFullVersion)

        // The billing client reports a purchase the user cancelled.
        BillingManager.instance.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null)
        // The cancelled message replaces the earlier failure text in the same view.
        assertEquals(app.getString(R.string.billing_purchase_canceled), screen.upgradeErrorText.text.toString())
        assertEquals(View.VISIBLE, screen.upgradeErrorText.visibility)
    }
}
