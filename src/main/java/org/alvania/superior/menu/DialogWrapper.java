/*
 * Extends scene2d's Dialog, keeping its title-and-skin constructor and adding a public
 * fadeDuration field set to 0.4.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class DialogWrapper extends Dialog {

    public float fadeDuration = 0.4f;

    public DialogWrapper(String s, Skin skin) {
        super(s, skin);
    }
}
