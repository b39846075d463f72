/*
 * Builds a bitmap font at a given size from a FreeType font file. It covers FreeType's default
 * characters plus Russian letters. The font and its packed glyph pages then go to the save
 * strategy, so they can be written to the cache. Saving gets the packer, so it runs before the
 * packer is disposed; the generator is disposed once the font exists.
 */
package org.alvania.superior.font;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import org.alvania.superior.lang.Lang;

/**
 * Generates a font with FreeType and saves it through FontManager.fontSaveStrategy, so the next
 * start can load it from the cache.
 */
public class SmartFontGenerator {
    /**
     * Glyphs are packed onto 512 by 512 pixel pages, and a new page starts when one is full.
     */
    private static final int PAGE_SIZE = 512;

    public BitmapFont createFont(FileHandle fontFile, String fontName, int fontSize) {
        // Two pixels of padding between glyphs keep linear filtering from blending neighbouring
        // glyphs.
        PixmapPacker packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, 2, false);
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(fontFile);
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = fontSize;
        parameter.characters = FreeTypeFontGenerator.DEFAULT_CHARS + Lang.getRussianChars();
        parameter.packer = packer;
        // Linear filtering in both directions keeps text smooth when it is scaled.
        parameter.minFilter = Texture.TextureFilter.Linear;
        parameter.magFilter = Texture.TextureFilter.Linear;
        BitmapFont font = generator.generateFont(parameter);
        FontManager.fontSaveStrategy.saveFontToFile(font, fontSize, fontName, packer);
        generator.dispose();
        packer.dispose();
        return font;
    }
}
