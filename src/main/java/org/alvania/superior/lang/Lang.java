/*
 * Loads the user-facing strings from an XML file into the value fields of the Text enum and tracks
 * which language is active. initialize picks a language through a LocaleManager and then calls
 * setStrings, which reads one child element per Text constant from the file chosen by getLangFile.
 * In a non-English file, entries that are missing or not yet read are filled from English; in
 * English, any failure throws. currentLanguage is shared static state that the English fallback
 * changes, and langWasChanged and writeLanguageUsed compare it with, and store it in, preferences
 * across runs.
 */
package org.alvania.superior.lang;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;

import java.io.File;

import org.alvania.superior.utils.Tools;

public class Lang {

    public enum Language {
        English,
        German,
        French,
        Russian
    }

    /**
     * Stays null until initialize or setStrings sets it; getLangFile and writeLanguageUsed read
     * it, and a failed non-English load switches it to English.
     */
    public static Language currentLanguage;

    /**
     * Preference key under which writeLanguageUsed stores the enum name and langWasChanged reads
     * it back.
     */
    private static final String lastLanguageKey = "last-language";

    /**
     * When set, getLangFile loads German from this absolute path instead of the bundled file;
     * checkForExternalXML sets it.
     */
    public static String pathToGermanXml;
	
	private static LocaleManager localeManager;

    /**
     * initialize accepts a language from the manager only if it appears here; testAllLanguages
     * loads each entry in this order.
     */
    private static Language[] supportedLangs = { Language.English, Language.German, Language.French, Language.Russian };

	/**
	 * A null manager means English and leaves localeManager unset; an unsupported answer is logged
	 * and also falls back to English. Strings are loaded last, so the language is settled before
	 * any file is picked.
	 */
	public static void initialize(LocaleManager locManager) {
        if (locManager == null) {
            currentLanguage = Language.English;
        } else {
            localeManager = locManager;
            Language lang = localeManager.getLocale();
            if (Tools.arrayContains(supportedLangs, lang)) {
                currentLanguage = lang;
            } else {
                Tools.log.error("Unsupported language: " + lang);
                currentLanguage = Language.English;
            }
        }
		setStrings();
	}

    /**
     * Looks for german.xml in the process working directory; when it exists, its absolute path
     * redirects German loading away from the bundled file.
     */
    private static void checkForExternalXML() {
        File override = new File("german.xml");
        if (override.exists()) {
            pathToGermanXml = override.getAbsolutePath();
            System.out.println("Found external german.xml for localization" + pathToGermanXml);
        }
    }

	/**
	 * Each constant's lowercased name must match a child element of the language file's root, for
	 * example cannot_afford_module.
	 */
	public enum Text {
        mission,
        skirmish,
        units,
        research,
        perks,
        online,
        login,
        help,
        feedback,
        add_credits,
        credits,
        add,
        back,
        options,
        normal,
        aggressive,
        defensive,
        retreat,
        mixed,
        credits_earned,
        paused,
        waves,
        enemy_upgrade_level,
        unit_info,
        end,
        all_purchases_remove_ads,
        cannot_purchase,
        no_purchase_method,
        ads_already_disabled_no_purchase,
        buy,
        iap_remove_ads,
        iap_remove_ads_details,
        user_name,
        password,
        confirm,

        new_user_only,
        register,
        cannot_register,
        must_wait_to_register,
        remember_your_password,
        contains_illegal_chars,
        too_short,
        pass_confirm_no_match,

        mission_select,
        mission_not_available,
        must_complete_previous,

        no_units,
        no_units_details,
        empty,
        equip,
        sell,
        cannot_afford_module,
        cannot_afford,
        none_selected,
        cannot_sell,
        cannot_sell_module,


        hide_control_group_btns,
        hide_zoom_btns,
        show_fps,
        hide_help_btn,
        player_auto_move,
        sound_volume,
        owned,
        buy_for_credits,
        ok,
        cancel,
        error,
        message,

        research_to_unlock,
        cost,
        unlock,
        unlock_for_points,
        cannot_upgrade,
        at_max_level,
        upgrade_for_points,
        upgrade,
        fuel,
        buy_research,
        armor,
        speed,
        module_slots,
        no_more_space,
        clear,
        weapons,
        copy,
        attitude,
        move,
        move_select,
        sell_all,
        cannot_modify,
        cannot_copy,
        copy_for_cost,

        damage,
        repair,
        boost,
        hack,
        damage_per_sec,
        repair_per_sec,
        boost_per_sec,
        hack_per_sec,
        range,
        reload,
        push,
        pull,
        fragments,
        missiles,
        max_charge,
        recharge,
        size_bonus,

        hud_help,
        perk_help,
        main_help,
        research_help,
        units_help,
        modify_help,


        total_fighters,
        max_active_fighters,
        fighter_type,
        fighter_weapon,

        perk_faster_ships,
        perk_faster_ships_info,
        perk_stronger_shields,
        perk_stronger_shields_info,
        perk_faster_recharge,
        perk_faster_recharge_info,
        perk_explosion_radius,
        perk_explosion_radius_info,
        perk_auto_repair,
        perk_auto_repair_info,
        perk_light_reinforce,
        perk_light_reinforce_info,
        perk_medium_reinforce,
        perk_medium_reinforce_info,
        perk_double_research,
        perk_double_research_info,
        perk_electronic_warfare,
        perk_electronic_warfare_info,
        perk_carrier_capacity,
        perk_carrier_capacity_info,
        perk_active_fighters,
        perk_active_fighters_info,
        perk_fighter_weapons,
        perk_fighter_weapons_info,
        perk_fighter_chassis,
        perk_fighter_chassis_info,

        online_help,
        mission_select_help,
        //module info
        def_laser_info,
        heavy_def_laser_info,
        ecm_laser_info,
        light_missile_info,
        medium_missile_info,
        heavy_missile_info,
        flak_missile_info,
        armor_missile_info,
        multi_missile_info,
        small_laser_info,
        medium_laser_info,
        large_laser_info,
        ion_laser_info,
        fusion_laser_info,
        light_cannon_info,
        medium_cannon_info,
        heavy_cannon_info,
        flak_cannon_info,
        ultra_cannon_info,
        light_bomb_info,
        medium_bomb_info,
        heavy_bomb_info,
        cluster_bomb_info,
        shield_info,
        tractor_beam_info,
        repulsor_beam_info,
        repair_beam_info,
        shield_beam_info,
        //unit info
        scout_info,
        frigate_info,
        corvette_info,
        gunship_info,
        orion_info,
        cruiser_info,
        battleship_info,
        ceres_info,
        andromeda_info,
        carrier_info,
        bulwark_info,
        eridanus_info,
        //structure info
        ground_def_info,
        building_one_info,
        building_two_info,
        end_mission_early,
        mission_complete,
        mission_failed,
        mission_in_progress,
        reward,
        tip,
        fighters_guard_carrier,
        only_one_anti_shield,
        missile_shield_info,
        laser_shield_info,
        cannon_shield_info,
        mine_launcher_info,

        ;


        /**
         * Holds the last text loaded for this constant; it stays null until a load succeeds, and a
         * missing or failed entry keeps its previous value.
         */
        public String value; // value filled from language file
    }

	/**
	 * Reloads every Text value for currentLanguage, first setting it to English if it is null.
	 */
	private static void setStrings() {
        if (currentLanguage == null) {
            currentLanguage = Language.English;
        }
        Tools.log.info("Loading string for language: " + currentLanguage);
		XmlReader reader = new XmlReader();

        // Every name counts as failed until it is read, so a file that is missing, does not parse
        // or fails midway has all of its unread names refilled from English.
        Array<String> failedSets = new Array<String>();
        for (Text langText : Text.values()) {
            failedSets.add(langText.toString().toLowerCase());
        }

		try {
            FileHandle file = getLangFile();
            // These checks only log; the failure that follows is caught below, so a German file
            // that is missing or unreadable still falls back to English.
            if (file == null) {
                Tools.log.error("langFile is null");
            }
            if (!file.exists()) {
                Tools.log.error("langFile does not exist");
            }
			XmlReader.Element root = reader.parse(file);
            int totalWordCount = 0;
			for (Text langText : Text.values()) {
                String textName = langText.toString().toLowerCase();
                XmlReader.Element xml = root.getChildByName(textName);
                // Every missing name stays in failedSets before throwing, so all gaps are logged
                // at once and can be refilled together.
                if (xml != null) {
                    // An element with no text content is stored as an empty string, which adds
                    // zero to the word count.
                    langText.value = xml.getText() == null ? "" : xml.getText();
                    failedSets.removeValue(textName, false);
                    totalWordCount += countWords(langText.value);
                }
            }
            Tools.log.info("Total word count: " + totalWordCount);
            // The thrown exception is caught just below, so in a non-English file, missing names
            // lead to the English refill and not straight to the caller.
            if (failedSets.size > 0) {
                for (String str : failedSets) {
                    Tools.log.error(String.format("Can't get '%s' in language '%s'", str, currentLanguage));
                }
                throw new GdxRuntimeException("Couldn't get localized strings");
            }
		} catch (Exception ex) {
            // English is the last fallback, so a failure here cannot be recovered and is rethrown.
            if (currentLanguage == Language.English) {
                String msg = ex.toString();
                Tools.log.error(msg);
                throw new GdxRuntimeException("Can't load English strings from xml");
            } else {
                String msg = ex.getMessage();
                Tools.log.error(msg);
                Tools.log.error("Failed to load strings from xml for language: " + currentLanguage + ", trying to fill gaps with English");
                currentLanguage = Language.English; // try again
                // Only names left in failedSets are refilled; entries read before the failure
                // keep their values.
                setStrings(failedSets);
            }
		}

	}

    /**
     * Called after currentLanguage has been switched to English, so getLangFile returns the
     * English file. Each name in subset must have an element there; a missing element or unknown
     * name ends the loop, and currentlySet records which name was being read when it failed.
     */
    private static void setStrings(Array<String> subset) {
        XmlReader reader = new XmlReader();
        String currentlySet = "";
        try {
            XmlReader.Element root = reader.parse(getLangFile());
            for (String textName : subset) {
                currentlySet = textName;
                XmlReader.Element xml = root.getChildByName(textName);
                Text langText = getLangText(textName);
                langText.value = xml.getText();
                Tools.log.info("failed string set, " + langText + ": " + langText.value);
            }
        } catch (Exception ex) {
            Tools.log.error("Can't load subset of strings from xml, current: " + currentlySet);
            throw new GdxRuntimeException("error loading lang strings");
        }
    }

    /**
     * Matches names without regard to case by scanning every constant, so each call is linear in
     * the size of Text.
     */
    private static Text getLangText(String name) {
        for (Text text : Text.values()) {
            String name2 = text.toString();
            if (name2.toLowerCase().equals(name.toLowerCase())) {
                return text;
            }
        }
        throw new GdxRuntimeException("Couldn't get Lang.Text for textName: " + name);
    }


    /**
     * The German override applies only when pathToGermanXml is set. Otherwise the lowercased enum
     * name picks the bundled file, for example Russian maps to lang/russian.xml.
     */
    private static FileHandle getLangFile() {
        if (currentLanguage == Language.German && pathToGermanXml != null) {
            return Gdx.files.absolute(pathToGermanXml);
        } else {
            Tools.log.info("getting xml language file for language: " + currentLanguage);
            return Gdx.files.internal("lang/" + currentLanguage.toString().toLowerCase() + ".xml");
        }
    }

    /** for testing */
    public static void testAllLanguages() {
        // Loads each supported file in turn, which fills every Text value once per language.
        // Afterwards currentLanguage is Russian, or English if the Russian file fell back.
        for (Language lo : supportedLangs) {
            System.out.println("Test Language XML: " + lo.toString());
            currentLanguage = lo;
            setStrings();
        }
    }

    /**
     * Counts runs of letters separated by any non-letter, so digits, hyphens and apostrophes split
     * words. For "Hi there" (last index 7), the space at index 2 ends word 1, and the letter at
     * index 7 counts word 2 because no non-letter follows it. An empty string returns 0.
     */
    public static int countWords(String s){

        int wordCount = 0;

        boolean word = false;
        // A letter at this index is counted directly, because no later character will close the
        // word.
        int endOfLine = s.length() - 1;

        for (int i = 0; i < s.length(); i++) {
            // if the char is a letter, word = true.
            if (Character.isLetter(s.charAt(i)) && i != endOfLine) {
                word = true;
                // if char isn't a letter and there have been letters before,
                // counter goes up.
            } else if (!Character.isLetter(s.charAt(i)) && word) {
                wordCount++;
                word = false;
                // last word of String; if it doesn't end with a non letter, it
                // wouldn't count without this.
            } else if (Character.isLetter(s.charAt(i)) && i == endOfLine) {
                wordCount++;
            }
        }

        return wordCount;
    }

    /**
     * All language preferences share the store named "language".
     */
    private static Preferences getLangPrefs() {
        return Tools.getPreferences("language");
    }

    /**
     * If no valid enum name has been stored, for example on a first run, valueOf throws and the
     * method reports a change.
     */
    public static boolean langWasChanged() {

        Preferences prefs = getLangPrefs();
        String lastLangValue = prefs.getString(lastLanguageKey);
        try {
            Language last = Language.valueOf(lastLangValue);
            Tools.log.debug("LAST LANG: " + last);
            Tools.log.debug("CURRENT LANG: " + currentLanguage);
            // Compares with currentLanguage, so the result is meaningful only after initialize has
            // set it.
            return last != currentLanguage;
        } catch (IllegalArgumentException ex) {
            // more than likely no saved value
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Needs currentLanguage to be non-null. The flush writes the value to storage so that
     * langWasChanged sees it on a later run.
     */
    public static void writeLanguageUsed() {
        Preferences prefs = getLangPrefs();
        prefs.putString(lastLanguageKey, currentLanguage.toString());
        prefs.flush();
    }


    // Cyrillic alphabet, upper and lower case
    public static String getRussianChars() {
        return "АаБбВвГгДдЕеЁёЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя";
    }

}
