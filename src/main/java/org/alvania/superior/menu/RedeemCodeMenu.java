/*
 * Shows a back button at the top and, centred below it, a code field with a redeem button.
 * Pressing redeem sends the field's text to Online.redeemCode and then calls
 * Online.waitForServerResponse.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;

import org.alvania.superior.View;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.online.Online;

public class RedeemCodeMenu extends AbstractMenu {

    private Skin skin = MenuTools.getSkin();
    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;

    public RedeemCodeMenu() {
        Table mainTable = createTable();
        stage.addActor(mainTable);
        mainTable.setFillParent(true);
        mainTable.align(Align.top);
        Table buttonTable = createTable();
        buttonTable.align(Align.left);
        // These defaults apply to every cell added to this table afterwards, so the back button
        // gets the standard size and left alignment.
        buttonTable.defaults().size(btnWidth, btnHeight).align(Align.left);
        mainTable.add(buttonTable).row();
        TextButton back = new TextButton(Lang.Text.back.value, skin);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                goBack();
            }
        });
        buttonTable.add(back);
        TextButton redeem = new TextButton("Redeem Code", skin);
        // Final so the redeem listener can read the field's text when clicked.
        final TextField text = new TextField("", skin);
        text.setMessageText("Enter code here");
        redeem.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor a) {
                String code = text.getText();
                // Only a null text stops the request; an empty string is still sent.
                if (code == null) return;
                Online.redeemCode(code);
                Online.waitForServerResponse();
            }
        });
        Table oTable = createTable();
        // A half-size table offset by a quarter on each axis sits in the centre. For an 800x480
        // view it is 400x240 at (200, 120).
        oTable.setSize(View.WIDTH / 2, View.HEIGHT / 2);
        oTable.setPosition(View.WIDTH * 0.25f, View.HEIGHT * 0.25f);
        stage.addActor(oTable);
        oTable.add(text).size(btnWidth * 2f, btnHeight).row();
        oTable.add(redeem).size(btnWidth, btnHeight);
    }
}
