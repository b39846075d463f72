/*
 * Supplies the language that Lang.initialize tries to use; LocaleLord implements it from the
 * device locale.
 */
package org.alvania.superior.lang;

public interface LocaleManager {

    public Lang.Language getLocale();
}
