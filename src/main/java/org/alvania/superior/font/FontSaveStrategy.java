/*
 * Writes a generated bitmap font to storage: page images go into a directory named after the font,
 * with a text .fnt file beside it. getFontFile decides where names resolve, and postSaveAction is
 * an optional hook run afterward.
 */
package org.alvania.superior.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;

import com.badlogic.gdx.tools.bmfont.BitmapFontWriter;
import org.alvania.superior.utils.Tools;

public abstract class FontSaveStrategy {

    public boolean saveFontToFile(BitmapFont font, int size, String fontName, PixmapPacker pixmapPacker) {
        FileHandle fontFile = getFontFile(fontName + ".fnt");
        FileHandle pixmapDir = getFontFile(fontName);
        BitmapFontWriter.setOutputFormat(BitmapFontWriter.OutputFormat.Text);
        String[] pages = BitmapFontWriter.writePixmaps(pixmapPacker.getPages(), pixmapDir, fontName);
        Tools.log.debug(String.format("Saving font [%s]: fontfile: %s, pixmapDir: %s\n", fontName, fontFile, pixmapDir));
        // Prefixing each page name with the font's directory, such as exo-normal/, lets the .fnt
        // file find its pages relative to itself.
        for (int c = 0; c < pages.length; c++) {
            pages[c] = fontName + "/" + pages[c];
        }
        BitmapFontWriter.writeFont(font.getData(), pages, fontFile,
                new BitmapFontWriter.FontInfo(fontName, size), 1, 1);
        if (fontFile == null) Tools.log.error("ERROR: fontFile is null: " + fontName);
        postSaveAction(fontFile);
        Tools.log.debug("exited from postSaveAction");
        return true;
    }

    /**
     * FontManager loads cached fonts through this same mapping, so saving and loading must resolve
     * names the same way.
     */
    public abstract FileHandle getFontFile(String fileName);

    public void postSaveAction(FileHandle fontFile) {
        // do nothing here
    }
}
