/*
 * Catalog of in-app purchase items, each tying a store product id to the credits and research it
 * grants, a display price, a request code, a consumable flag and optional details text.
 * getItemBySKU maps a store id back to its entry, and getDescription and toString build the text
 * shown for it from localized labels.
 */
package org.alvania.superior.billing;

import com.badlogic.gdx.utils.StringBuilder;

import org.alvania.superior.lang.Lang;
import org.alvania.superior.utils.Tools;

public class SKU {

    private static final boolean CONSUMABLE = true;
    private static final boolean NOT_CONSUMABLE = false;

    public enum Item {
        /**
         * The details argument is read once, when the enum class initializes, so it keeps the
         * localized text of that moment; only RemoveAds sets it.
         */
        RemoveAds("remove_ads", 0, 0, "$1.99", 0, CONSUMABLE, Lang.Text.iap_remove_ads_details.value),
        Combo3("combo3", 3000, 3, "$2.99", 2, CONSUMABLE, null),
        Combo10("combo10", 10000, 10, "$5.99", 3, CONSUMABLE, null),
        Combo20("combo20", 20000, 20, "$9.99", 4, CONSUMABLE, null),
        Combo50("combo50", 50000, 50, "$14.99", 5, CONSUMABLE, null),
        Combo100("combo100", 100000, 100, "$19.99", 11, CONSUMABLE, null),
        Combo500("combo500", 500000, 500, "$24.99", 13, CONSUMABLE, null);

        public String sku;
        public int credits;
        public int research;
        public String price;
        public int requestCode;
        public boolean consumable;
        public String details;

        /**
         * Drops the first character of the price as the currency sign before parsing. For Combo10
         * this gives 10000 / 5.99 ≈ 1669.4 credits and 10 / 5.99 ≈ 1.67 research per dollar.
         */
        public static void printPriceRatios() {
            for (Item item : values()) {
                float dollarValue = Float.parseFloat(item.price.substring(1));
                float cpd = item.credits / dollarValue; // credits per dollar
                float rpd = item.research / dollarValue; // research per dollar
                Tools.log.info(item.sku + " - CPD: " + cpd + " RPD: " + rpd);
            }
        }

        /**
         * Returns the localized credits label, logging at debug level when it is null instead of
         * failing.
         */
        static String cr() {
            String credits = Lang.Text.credits.value;
            if (credits == null) Tools.log.debug("credit val is null");
            return credits;
        }

        /**
         * Returns the localized research label, logging at debug level when it is null instead of
         * failing.
         */
        static String re() {
            String research = Lang.Text.research.value;
            if (research == null) Tools.log.debug("research val is null");
            return research;
        }

        /**
         * Labels are read on each call, so a language change shows up here at once. Combo3 yields
         * 3000, a space and the credits label, then " + ", 3, a space and the research label; an
         * item granting neither would yield an empty string.
         */
        public String getDescription() {
            if (this == RemoveAds) {
                return Lang.Text.iap_remove_ads.value;
            }
            boolean hasCredits = false;
            StringBuilder desc = new StringBuilder();
            if (credits > 0) {
                hasCredits = true;
                desc.append(credits).append(" ").append(Lang.Text.credits.value);
            }
            if (research > 0) {
                if (hasCredits) desc.append(" + ");
                desc.append(research).append(" ").append(Lang.Text.research.value);
            }
            return desc.toString();
        }

        Item(String sku, int credits, int research, String price, int requestCode, boolean consumable, String details) {
            this.sku = sku;
            this.credits = credits;
            this.research = research;
            this.price = price;
            this.requestCode = requestCode;
            this.consumable = consumable;
            this.details = details;
        }

        /**
         * Combo3 prints as "combo3 - " followed by its description, then ": 3000 / 3 / $2.99".
         */
        public String toString() {
            return sku + " - " + getDescription() + ": " + credits + " / " + research + " / " + price;
        }

        /**
         * Matching ignores case and returns null when no item matches; a null sku throws
         * NullPointerException on the first comparison.
         */
        public static Item getItemBySKU(String sku) {
            for (Item item : Item.values()) {
                if (item.sku.toLowerCase().equals(sku.toLowerCase())) {
                    return item;
                }
            }
            return null;
        }
    }
}
