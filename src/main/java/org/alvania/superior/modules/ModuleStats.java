/*
 * Builds a three-column stats panel for one module in a scene2d Table: a label, the upgraded
 * value, and the base value for comparison. createModuleStats clears the given table and stores it
 * in a static field. It lazily builds the white and green label styles, then picks stat rows by
 * the module's runtime type and finishes with cost and description. Every row helper writes into
 * that shared static table, so the helpers only work after createModuleStats has set it and
 * created the styles. addInfoRow colours the upgraded value green when its text differs from the
 * base text, and otherwise blanks the base column.
 */
package org.alvania.superior.modules;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import org.alvania.superior.Main;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.font.FontUtils;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.menu.MenuTools;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

public class ModuleStats {

    /**
     * Label styles shared by every row, built once by initStyles; the green one marks values that
     * upgrades have changed.
     */
    private static Label.LabelStyle greenStyle;
    private static Label.LabelStyle whiteStyle;
    /**
     * Table filled by the current createModuleStats call; each row helper adds its cells here, so
     * it must be set before any helper runs.
     */
    private static Table workingTable;

    /**
     * Row order on screen follows call order: title, type-specific stats, then cost and
     * description. A module that is neither a Weapon nor a Shield ends in a fatal error before
     * cost and description are added.
     */
    public static void createModuleStats(Table wTable, ModuleData.BaseModule module, Upgrades.ModuleUpgrades moduleUpgrades) {
        // Clearing first makes repeated calls for different modules replace the previous panel
        // instead of appending to it.
        wTable.clear();
        workingTable = wTable;
        // Styles must exist before any helper below creates a Label with whiteStyle or greenStyle.
        initStyles();
        workingTable.setSkin(MenuTools.getSkin());
        Cell titleCell = workingTable.add(module.moduleType.toString());
        // colspan 3 matches the label / upgraded / base layout of the info rows.
        titleCell.align(Align.center).fillX().colspan(3).pad(32f).row();
        // An empty slot shows only its title, with no stats, cost or description.
        if (module.moduleType == Module.ModuleType.NONE) {
            return;
        }
        // Mine rows are checked inside this Weapon branch, so a mine gets its speed row only when
        // it is also a Weapon.
        if (module instanceof ModuleData.Weapon) {
            ModuleData.Weapon weapon = (ModuleData.Weapon) module;
            addDamageRow(weapon, moduleUpgrades);
            addDPSRow(weapon, moduleUpgrades);
            addReloadRow(weapon, moduleUpgrades);
            addRangeRow(weapon, moduleUpgrades);
            if (module instanceof ModuleData.MissileWeapon) {
                ModuleData.MissileWeapon missileWeapon = (ModuleData.MissileWeapon) weapon;
                // The fuel row takes the module itself rather than moduleUpgrades, because
                // addFuelRow reads its upgrade level from the player's own upgrades.
                addFuelRow(missileWeapon, module);
                addSpeedRow(missileWeapon, moduleUpgrades);
            }
            if (module instanceof ModuleData.Armored) {
                // Bomb types can be Armored but never get an armor row.
                if (!Module.bombTypes.contains(module.moduleType)) {
                    addArmorRow((ModuleData.Armored) weapon, moduleUpgrades);
                }
            }
            if (module instanceof ModuleData.PushBeamWeapon) {
                // repair and shield booster beams don't show a push/pull force
                if (!Tools.arrayContains(new Module.ModuleType[]{Module.ModuleType.REPAIR_BEAM, Module.ModuleType.SHIELD_BOOSTER_BEAM}, module.moduleType)) {
                    addPushBeamRow((ModuleData.PushBeamWeapon) weapon, moduleUpgrades);
                }
            }
            if (module instanceof ModuleData.Mine) {
                addSpeedRow((ModuleData.Mine) module, moduleUpgrades);
            }
        } else if (module instanceof ModuleData.Shield) {
            ModuleData.Shield shield = (ModuleData.Shield) module;
            addMaxChargeRow(shield, moduleUpgrades);
            addRechargeRow(shield, moduleUpgrades);
            addShieldSizeRow(shield, moduleUpgrades);
            addDamageReductionRow(shield, moduleUpgrades);
        } else {
            Tools.FatalError("can't handle this");
        }
        // --- final info stats
        addFinalInfo(module);
    }

    /**
     * Cost and description always come last, after the type-specific rows.
     */
    private static void addFinalInfo(ModuleData.BaseModule module) {
        addCostRow(module);
        addDescription(module);
    }

    private static void addDescription(ModuleData.BaseModule module) {
        String desc = ModuleData.getModuleDescription(module.moduleType);
        Label label = new Label(desc, MenuTools.getSkin());
        label.setWrap(true);
        // The width is read after the stat rows are added, so the wrapped description matches the
        // width those rows established; colspan 2 keeps it out of the third column.
        workingTable.add(label).width(workingTable.getPrefWidth()).align(Align.left).colspan(2).row();

    }

    /**
     * Starts from the generic damage label and the plain numbers, then the module type may add a
     * count suffix, switch the label, or flip the sign.
     */
    private static void addDamageRow(ModuleData.Weapon weapon, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedDamage = weapon.getUpgradedDamage(moduleUpgrades);
        float baseDamage = weapon.getBaseDamage();
        String info = Lang.Text.damage.value + ":";
        String infoValue = Tools.floatString(upgradedDamage);
        String baseValue = Tools.floatString(baseDamage);
        Module.ModuleType modType = moduleUpgrades.moduleType;
        // The suffix is appended to both strings, so addInfoRow's comparison still works: "12 x8"
        // against "10 x8" is highlighted, while equal numbers stay plain.
        if (modType == Module.ModuleType.FLAK_MISSILE || modType == Module.ModuleType.CLUSTER_BOMB || modType == Module.ModuleType.FLAK_MINE) {
            // add fragment count
            infoValue += " x8";
            baseValue += " x8";
        } else if (modType == Module.ModuleType.FLAK_CANNON) {
            // add bullet count
            infoValue += " x6";
            baseValue += " x6";
        } else if (modType == Module.ModuleType.MULTI_MISSILE) {
            // add missile count
            infoValue += " x3";
            baseValue += " x3";
        } else if (modType == Module.ModuleType.REPAIR_BEAM){
            // repair beam, instead of damage, display "repair" amount
            info = Lang.Text.repair.value + ":";
            // Both values are negated so the repair figure shows positive; for example, a damage
            // of -20 displays as 20.
            float thisDamage = upgradedDamage * -1;
            infoValue = Tools.floatString(thisDamage);
            baseValue = Tools.floatString(baseDamage * -1);
        } else if (modType == Module.ModuleType.SHIELD_BOOSTER_BEAM) {
            // Booster and ECM beams keep the numbers unchanged and only relabel the row.
            info = Lang.Text.boost.value + ":";
        } else if (modType == Module.ModuleType.ECM_LASER) {
            info = Lang.Text.hack.value + ":";
        }
        addInfoRow(info, infoValue, baseValue);
    }

    /**
     * Mirrors addDamageRow's per-type suffixes and labels for per-second values, so the two must
     * be changed together when a type is added.
     */
    private static void addDPSRow(ModuleData.Weapon weapon, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradeDPS = weapon.getUpgradedDPS(moduleUpgrades);
        float baseDPS = weapon.getBaseDPS();
        String upgradeValueString = Tools.floatString(upgradeDPS);
        String baseValueString = Tools.floatString(baseDPS);
        String infoString = Lang.Text.damage_per_sec.value + ":";
        Module.ModuleType modType = moduleUpgrades.moduleType;
        if (modType == Module.ModuleType.FLAK_MISSILE || modType == Module.ModuleType.CLUSTER_BOMB || modType == Module.ModuleType.FLAK_MINE) {
            // add fragment count
            upgradeValueString += " x8";
            baseValueString += " x8";
        } else if (modType == Module.ModuleType.FLAK_CANNON) {
            // add bullet count
            upgradeValueString += " x6";
            baseValueString += " x6";
        } else if (modType == Module.ModuleType.MULTI_MISSILE) {
            // add missile count
            upgradeValueString += " x3";
            baseValueString += " x3";
        } else if (modType == Module.ModuleType.REPAIR_BEAM){
            // repair beam, instead of damage, display "repair" amount
            infoString = Lang.Text.repair_per_sec.value + ":";
            // Negated like in addDamageRow, so the repair rate reads as positive.
            upgradeDPS *= -1;
            baseDPS *= -1;
            upgradeValueString = Tools.floatString(upgradeDPS);
            baseValueString = Tools.floatString(baseDPS);
        } else if (modType == Module.ModuleType.SHIELD_BOOSTER_BEAM) {
            infoString = Lang.Text.boost_per_sec.value + ":";
        } else if (modType == Module.ModuleType.ECM_LASER) {
            infoString = Lang.Text.hack_per_sec.value + ":";
        }
        addInfoRow(infoString, upgradeValueString, baseValueString);
    }

    private static void addRangeRow(ModuleData.Weapon weapon, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradeRange = weapon.getUpgradedRange(moduleUpgrades);
        float baseRange = weapon.getBaseRange();
        String upgradeRangeString = Tools.floatString(upgradeRange);
        String baseRangeString = Tools.floatString(baseRange);
        addInfoRow(Lang.Text.range.value + ":", upgradeRangeString, baseRangeString);
    }

    private static void addReloadRow(ModuleData.Weapon weapon, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedReload = weapon.getUpgradedReload(moduleUpgrades);
        float baseReload = weapon.getBaseReload();
        // The stored reload is divided by 10 for display in seconds; for example, 25 shows as "2.5
        // sec".
        String upgradeValueString = String.format("%.1f sec", upgradedReload / 10);
        String baseValueString = String.format("%.1f sec", baseReload / 10);
        addInfoRow(Lang.Text.reload.value + ":", upgradeValueString, baseValueString);
    }
    private static void addArmorRow(ModuleData.Armored armored, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedArmor = armored.getUpgradedArmor(moduleUpgrades);
        float baseArmor = armored.getBaseArmor();
        // %.0f rounds, so an upgrade smaller than half a point can print the same as the base and
        // stay unhighlighted.
        String upgradeValueString = String.format("%.0f", upgradedArmor);
        String baseValueString = String.format("%.0f", baseArmor);
        addInfoRow(Lang.Text.armor.value + ":", upgradeValueString, baseValueString);
    }
    private static void addPushBeamRow(ModuleData.PushBeamWeapon pushBeam, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedForce = pushBeam.getUpgradedPushForce(moduleUpgrades);
        float baseForce = pushBeam.getBasePushForce();
        String upgradeValueString = String.format("%.0f", upgradedForce);
        String baseValueString = String.format("%.0f", baseForce);
        // The same force row is labelled push or pull depending on the beam's direction.
        String infoText = pushBeam.isPusher() ? Lang.Text.push.value + ":" : Lang.Text.pull.value + ":";
        addInfoRow(infoText, upgradeValueString, baseValueString);
    }

    /**
     * Separate overloads exist because missiles and mines each expose their own speed getters.
     */
    private static void addSpeedRow(ModuleData.MissileWeapon missile, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedSpeed = missile.getUpgradedSpeed(moduleUpgrades);
        float baseSpeed = missile.getBaseSpeed();
        String upgradedString = String.format("%.0f", upgradedSpeed);
        String baseSpeedString = String.format("%.0f", baseSpeed);
        addInfoRow(Lang.Text.speed.value + ":", upgradedString, baseSpeedString);
    }

    private static void addSpeedRow(ModuleData.Mine mine, Upgrades.ModuleUpgrades moduleUpgrades) {
        float upgradedSpeed = mine.getUpgradedSpeed(moduleUpgrades);
        float baseSpeed = mine.getBaseSpeed();
        String upgradedString = String.format("%.0f", upgradedSpeed);
        String baseSpeedString = String.format("%.0f", baseSpeed);
        addInfoRow(Lang.Text.speed.value + ":", upgradedString, baseSpeedString);
    }

    /**
     * Upgraded fuel is the base plus the player's RANGE upgrade level times
     * Missile.fuelBonusPerLevel; with level 2 and a bonus of 0.5, a base of 3.0 shows 4.0 seconds.
     */
    private static void addFuelRow(ModuleData.MissileWeapon missileWeapon, ModuleData.BaseModule mod) {
        String fuelLabel = Lang.Text.fuel.value + ": ";
        float baseFuel = missileWeapon.getFuel();
        Module.ModuleType modType = mod.moduleType;
        float upgradeFuel = Upgrades.playerUpgrades.getModule(modType).levels.get(Upgrades.UpgradeType.RANGE);
        upgradeFuel *= Missile.fuelBonusPerLevel;
        Label fuelInfo = new Label(String.format("%.1f seconds", missileWeapon.getFuel()), whiteStyle);
        String upgradeString = String.format("%.1f seconds", upgradeFuel + baseFuel);
        String baseString = String.format("%.1f seconds", baseFuel);
        addInfoRow(fuelLabel, upgradeString, baseString);
    }

    private static void addFlakRow() {
        String rowText = String.format(Lang.Text.fragments.value + ": %d", 6);
        Label label = new Label(rowText, whiteStyle);
        addNarrowHeightTextLabel(label);
        workingTable.row();
    }
    private static void addMultiMissileRow() {
        String rowText = String.format(Lang.Text.missiles.value + ": %d", 3);
        Label label = new Label(rowText, whiteStyle);
        addNarrowHeightTextLabel(label);
        workingTable.row();
    }
    private static void addMaxChargeRow(ModuleData.Shield shield, Upgrades.ModuleUpgrades moduleUpgrades) {
        float baseCharge = shield.getBaseMaxCharge();
        String baseValue = String.format("%.0f", baseCharge);
        // Max charge is the base plus a flat bonus from the upgrades, so a base of 5000 with a
        // bonus of 500 shows 5500.
        String upgradedString = String.format("%.0f", baseCharge + moduleUpgrades.getMaxChargeBonus());
        addInfoRow(Lang.Text.max_charge.value + ":", upgradedString, baseValue);
    }
    private static void addRechargeRow(ModuleData.Shield shield, Upgrades.ModuleUpgrades moduleUpgrades) {
        float baseRecharge = shield.getBaseRechargeRate();
        String baseValue = String.format("%.2f", baseRecharge);
        // Two decimals are used so that small recharge bonuses remain visible in the text
        // comparison.
        String upgradedString = String.format("%.2f", baseRecharge + moduleUpgrades.getRechargeBonus());
        addInfoRow(Lang.Text.recharge.value + ":", upgradedString, baseValue);
    }
    private static void addShieldSizeRow(ModuleData.Shield shield, Upgrades.ModuleUpgrades moduleUpgrades) {
        String upgradedString = String.format("%.0f", shield.getUpgradedSizeBonus(moduleUpgrades));
        // The base column is a fixed "0", so any nonzero size bonus is highlighted, while a zero
        // bonus shows "0" with an empty base column.
        addInfoRow(Lang.Text.size_bonus.value + ":", upgradedString, "0");
    }
    private static void addDamageReductionRow(ModuleData.Shield shield, Upgrades.ModuleUpgrades moduleUpgrades) {
        // Only anti-shield types get this row; all other shields skip it.
        boolean antiShield = moduleUpgrades.moduleType.isType(Module.antiShieldTypes);
        if (!antiShield) {
            return;
        }
        float baseDmgReducePercentage = 50f;
        String baseValue = String.format("-%.0f%%", baseDmgReducePercentage);
        // The upgraded value is 100 × (1 − (0.5 − bonus)). A bonus of 0.1 gives 60, shown as
        // "-60%". A bonus of 0 gives "-50%", which equals the base and so is not highlighted.
        String upgradedString = String.format("-%.0f%%", (100f * (1f - (0.5f - moduleUpgrades.getDamageReductionBonus()))));
        addInfoRow(Lang.Text.damage.value + ":", upgradedString, baseValue);
    }
    private static void addCostRow(ModuleData.BaseModule mod) {
        Label nameLabel = new Label(Lang.Text.cost.value + ":", whiteStyle);
        // The cost row fills only two cells, leaving the third column empty.
        Label costLabel = new Label(String.valueOf(mod.getCost()), whiteStyle);
        addNarrowHeightTextLabel(nameLabel);
        addNarrowHeightTextLabel(costLabel);
        workingTable.row();
    }
    /**
     * Builds one label / upgraded / base row; the highlight depends on a string comparison, so the
     * formatting chosen by callers decides what counts as a change.
     */
    private static void addInfoRow(String labelText, String infoString, String compString) {
        Label label = new Label(labelText, whiteStyle);
        Label info = new Label(infoString, whiteStyle);
        Label comp = new Label(compString, whiteStyle);
        comp.setStyle(whiteStyle);
        // highlight the value if it differs from the base value
        if (!infoString.equals(compString)) {
            info.setStyle(greenStyle);
        } else {
            // no change, make compColumn empty string
            comp.setText("");
        }
        // Cells are added in fixed column order before the row is closed.
        for (Label l : new Label[]{label, info, comp}) {
            addNarrowHeightTextLabel(l);
        }
        workingTable.row();
    }
    private static void addTextRow(String text) {
        Label label = new Label(text, whiteStyle);
        // Spans all three columns so free text is not squeezed into one stat column.
        addNarrowHeightTextLabel(label).colspan(3);
        workingTable.row();
    }
    // attempt to have labels take up all the necessary space
    private static Cell addNarrowHeightTextLabel(Label label) {
        // The height comes from the label's measured text, and the width is 60% of a menu button.
        // The Cell is returned so callers can chain further settings such as colspan.
        float height = FontUtils.labelHeight(label);
        return workingTable
                .add(label)
                .height(height)
                .padBottom(16f)
                .width(MenuTools.btnWidth * .6f)
                .align(Align.left);
    }
    private static void initStyles() {
        // The styles are built on the first call only, so they keep the font the font manager
        // chose at that time.
        if (whiteStyle == null || greenStyle == null) {// should only run once here
            Skin skin = MenuTools.getSkin();
            Label.LabelStyle defaultStyle = skin.get(Label.LabelStyle.class);
            whiteStyle = new Label.LabelStyle(defaultStyle);
            greenStyle = new Label.LabelStyle(defaultStyle);
            BitmapFont font = Main.instance.fontManager.getSizeAppropriateFont();
            whiteStyle.font = font;
            greenStyle.font = font;
            greenStyle.fontColor = MoreColors.LIGHT_GREEN;
        }
    }
}
