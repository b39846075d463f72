/*
 * Gets a label's height as one text line of its style's font.
 */
package org.alvania.superior.font

import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.scenes.scene2d.ui.Label

object FontUtils {

    @JvmStatic
    fun labelHeight(lab: Label): Float {
        val font: BitmapFont = lab.style.font
        return font.getLineHeight()
    }

}
