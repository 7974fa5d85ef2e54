/*
 * Wraps a billing client and fans its connection and purchase results out to a shared list of
 * listeners. startConnection registers a listener once, then either notifies every listener at
 * once when the existing client is ready, or builds a new client with this object as its purchase
 * listener and starts connecting. The companion instance lets callers share one manager and its
 * listener list.
 */
package com.zalranix.gohelper

import android.content.Context

class BillingManager : PurchasesUpdatedListener {
    var billingClient: BillingClient? = null
    val listeners = ArrayList<Listener>()

    fun startConnection(context: Context, listener: Listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }

        // A ready client is reused; otherwise a fresh client replaces any existing client that is
        // not ready.
        if (billingClient != null && billingClient!!.isReady) {
            if (billingClient!!.isReady) {
                for (l in listeners) {
                    l.onConnected()
                }
            }
            return
        }

        billingClient = BillingClientImpl(context, this)

        val onConnectResponseListener = object : SetupFinishedListener {
            override fun onSetupFinished(resultCode: Int) {
                // A failed setup reports its code through onSetupFinished rather than onError.
                if (resultCode == BillingClient.BillingResponse.OK) {
                    for (l in listeners) {
                        l.onConnected()
                    }
                } else {
                    for (l in listeners) {
                        l.onSetupFinished(resultCode)
                    }
                }
            }
        }

        billingClient!!.startConnection(onConnectResponseListener)
    }

    override fun onPurchasesUpdated(resultCode: Int, purchaseList: List<Purchase>?) {
        // An OK code with a null list falls through to onError, not onCancelled.
        if (resultCode == BillingClient.BillingResponse.OK && purchaseList != null) {
            for (purchase in purchaseList) {
                for (l in listeners) {
                    l.onPurchaseReceived(purchase)
                }
            }
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            for (l in listeners) {
                l.onCancelled()
            }
        } else {
            for (l in listeners) {
                l.onError(resultCode)
            }
        }
    }

    interface Listener {
        fun onConnected()

        fun onDisconnected()

        fun onSetupFinished(resultCode: Int)

        fun onPurchaseReceived(purchase: Purchase)

        fun onPurchaseListReceived(purchaseList: List<Purchase>)

        fun onCancelled()

        fun onError(resultCode: Int)
    }

    companion object {
        val instance: BillingManager = BillingManager()
    }
}
