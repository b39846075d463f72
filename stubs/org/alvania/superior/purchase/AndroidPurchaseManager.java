package org.alvania.superior.purchase;

import android.util.Log;

import com.badlogic.gdx.Gdx;

import org.alvania.superior.Main;
import org.alvania.superior.billing.SKU;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.PopUpMenu;

/**
 * Stand-in for Google Play Billing, which no registry here serves: every purchase answers unpaid
 * and grants nothing. The player is told on the render thread with the game's own cannot_purchase
 * popup; restoring finds nothing.
 */
public class AndroidPurchaseManager implements PurchaseManager {
    public static final String TAG = "Billing";

    @Override
    public void executePurchase(SKU.Item item) {
        Log.i(TAG, "executePurchase " + item.sku + ": unpaid, nothing granted");
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value, Lang.Text.no_purchase_method.value).show(Main.getCurrentStage());
            }
        });
    }

    @Override
    public void restorePurchases() {
        Log.i(TAG, "restorePurchases: nothing to restore");
    }
}
