package org.alvania.superior.font;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Keeps the generated fonts in one folder of the app's local storage.
 */
public class LocalFontSaveStrategy extends FontSaveStrategy {

    @Override
    public FileHandle getFontFile(String fileName) {
        return Gdx.files.local("generated-fonts").child(fileName);
    }
}
