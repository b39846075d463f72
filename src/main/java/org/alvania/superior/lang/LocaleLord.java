/*
 * Picks a Lang.Language from the language code of the JVM's default locale: de, ru and fr map to
 * German, Russian and French, and any other code maps to English. It logs both the locale and the
 * result.
 */
package org.alvania.superior.lang;

import java.util.Locale;

import org.alvania.superior.utils.Tools;

public class LocaleLord implements LocaleManager {

    @Override
    public Lang.Language getLocale() {
		String language = Locale.getDefault().getLanguage();
		Tools.log.info("Device locale: " + Locale.getDefault());
        Tools.log.info("Device lang: " + language);
		Lang.Language androidLang;
		switch (language.toLowerCase()) {
			case "de":
				androidLang = Lang.Language.German;
				break;
			case "ru":
				androidLang = Lang.Language.Russian;
                break;
            case "fr":
                androidLang = Lang.Language.French;
                break;
			default:
				androidLang = Lang.Language.English;
				break;
		}
		Tools.log.info("Device language: (" + language + ") " + androidLang);
		return androidLang;
    }
}
