/*
 * Forwards game analytics events to Firebase Analytics, each as a named event with a small bundle
 * of string or int parameters. The Firebase client and its context are resolved lazily on the
 * first logging call, so AndroidStarter.instance must be ready by then. Constructing an object
 * publishes it as the shared instance.
 */
package org.alvania.superior

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.alvania.superior.analytics.Analytics
import org.alvania.superior.modules.Module
import org.alvania.superior.upgrades.Upgrades

class AndroidFirebaseAnalytics() : Analytics {

    companion object {
        /**
         * Holds the most recently constructed object, and each construction replaces it.
         */
        var instance: AndroidFirebaseAnalytics? = null
    }

    init {
        instance = this
    }

    val context: Context by lazy { AndroidStarter.instance.context }

    /**
     * Wraps a single key-value pair in a bundle; null arguments at call sites arrive as the text
     * "null", since Kotlin's nullable toString yields that.
     */
    fun FirebaseAnalytics.quickLog(event: String, key: String, value: String) {
        val bundle = Bundle()
        bundle.putString(key, value)
        fire.logEvent(event, bundle)
    }

    val fire by lazy { FirebaseAnalytics.getInstance(context) }

    override fun start() {
        fire.logEvent("app_open", null)
    }

    override fun missionStart(mission: String?) {
        fire.quickLog("MissionStart", "mission", mission.toString())
    }

    override fun unlockModule(moduleType: Module.ModuleType?) {
        fire.quickLog("UnlockModule", "module", moduleType.toString())
    }

    override fun upgradeModule(moduleType: Module.ModuleType?, upgradeType: Upgrades.UpgradeType?, newLevel: Int) {
        val bundle = Bundle()
        bundle.putString("moduleType", moduleType.toString())
        bundle.putString("upgradeType", upgradeType.toString())
        // The level goes in as an int parameter, unlike the string values used elsewhere.
        bundle.putInt("level", newLevel)
        fire.logEvent("UpgradeModule", bundle)
    }

    override fun missionFail(mission: String?) {
        fire.quickLog("MissionFail", "mission", mission.toString())
    }

    override fun missionWin(mission: String?) {
        fire.quickLog("MissionWin", "mission", mission.toString())
    }

    override fun buyPerk(perk: String?) {
        fire.quickLog("BuyPerk", "perk", perk.toString())
    }

    override fun inAppPurchase(iap: String?) {
        fire.quickLog("InAppPurchase", "item", iap.toString())
    }
}
