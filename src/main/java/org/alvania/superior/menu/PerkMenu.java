/*
 * Builds a screen that lists the player's perks in two side-by-side columns inside a scroll pane,
 * under a top row of back, credits, optional add-credits and help controls. The constructor lays
 * out the fixed tables once and then calls refreshPerks, which empties both columns and re-adds
 * every perk from PerkManager.playerPerks, alternating sides by a running counter. Each unbought
 * perk gets a buy button that opens a confirmation PopUpMenu. Confirming calls buy on the perk and
 * then updateLabels, which rewrites the credits text and rebuilds the columns so the perk shows as
 * owned.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.MoreColors;

public class PerkMenu extends AbstractMenu {

    /**
     * Counts the perks placed since the last refresh. Its parity picks the column, so refreshPerks
     * resets it to zero before re-adding, or the first perk could land on the right.
     */
    private int perksAdded = 0;

    private float btnWidth = MenuTools.btnWidth, btnHeight = MenuTools.btnHeight;
    private Skin skin = MenuTools.getSkin();

    /**
     * main is created by the field initializer, which runs before the constructor body, so it
     * exists when the constructor configures it; buttons is only assigned in the constructor.
     */
    private Table main = createTable(), buttons;
    private Table perks, left, right;
    private Label creditsLabel;
    private ScrollPane scrollPane;

    /**
     * Static, so every PerkMenu reuses one drawable, and both columns of each menu share it as
     * their background.
     */
    private static SpriteDrawable tableBackground;

    /**
     * On the first call, fills a 4x4 RGBA pixmap with dark grey at 70% opacity and wraps it in a
     * sprite drawable that stretches to the table's size. Later calls return the cached drawable.
     */
    private static SpriteDrawable getTableBackground() {
        if (tableBackground == null) {
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            Color color = new Color(0.2f, 0.2f, 0.2f, 0.7f);
            pixmap.setColor(color);
            pixmap.fill();
            Texture texture = new Texture(pixmap);
            tableBackground = new SpriteDrawable(new Sprite(texture));
        }
        return tableBackground;
    }

    public PerkMenu() {
        main.setFillParent(true);
        buttons = createTable();

        main.align(Align.topLeft);
        // colspan(100) lets the button row span every column below it. The bottom padding of one
        // eighth of the view height separates it from the scroll pane.
        main.add(buttons).align(Align.topLeft).size(View.WIDTH, btnHeight).colspan(100).padBottom(View.HEIGHT / 8).row();
        stage.addActor(main);
        // perks table
        perks = createTable();
        left = createTable();
        right = createTable();
        left.setBackground(getTableBackground());
        right.setBackground(getTableBackground());
        left.align(Align.topLeft);
        right.align(Align.topLeft);
        // Each column is 97% of half the view width, leaving a small gap. For example, a view 1280
        // wide gives 640 * 0.97 = 620.8 per column.
        perks.add(left).width(View.WIDTH / 2 * 0.97f).align(Align.topLeft);
        perks.add(right).width(View.WIDTH / 2 * 0.97f).align(Align.topRight);

        // buttons - back, credits, add, help
        buttons.align(Align.topLeft);
        // back button
        final TextButton back = new TextButton(Lang.Text.back.value, skin);
        back.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        buttons.add(back).size(btnWidth, btnHeight).align(Align.left);
        // credit label
        creditsLabel = new Label(Lang.Text.credits.value, skin);
        // The label starts with the bare word; the credit count is appended only when updateLabels
        // runs.
        buttons.add(creditsLabel).align(Align.left);
        // add credits button
        TextButton addCredits = MenuTools.createIAPMenuButton(Lang.Text.add.value);
        // createIAPMenuButton can return null, and in that case the row simply has no add-credits
        // button.
        if (addCredits != null) {
            buttons.add(addCredits).size(btnWidth, btnHeight).align(Align.left);
        }
        // help button
        TextButton help = new TextButton(Lang.Text.help.value, skin);
        help.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                showHelp();
            }
        });
        buttons.add(help).size(btnWidth, btnHeight);

        // perks added last - scrolling pane holding perks list from above
        scrollPane = new ScrollPane(perks, skin, "blackScrollPane");
        // Keeps the scroll bars visible instead of fading them out when idle.
        scrollPane.setFadeScrollBars(false);
        // The pane holding the columns takes 75% of the view height below the button row.
        main.add(scrollPane).size(View.WIDTH, View.HEIGHT * 0.75f);

        // Fills the columns for the first time; later rebuilds go through updateLabels.
        refreshPerks();
    }

    /**
     * Each perk adds two rows to its column. The first holds the name plus either the cost and a
     * buy button, or an owned label spanning those two cells. The second holds the wrapped
     * description.
     */
    private void addPerkToMenu(final PerkManager.Perk perk) {
        // perk name, buy button, description
        Label name = new Label(perk.getName(), skin);
        name.setStyle(Main.instance.fontManager.normalLabelStyle);
        Label cost = new Label(perk.getCost() + " " + Lang.Text.credits.value.toLowerCase(), Main.instance.fontManager.smallLabelStyle);
        TextButton buyButton = new TextButton(Lang.Text.buy.value, skin);
        Label description = new Label(perk.getDescription(), Main.instance.fontManager.smallLabelStyle);
        description.setWrap(true);
        description.setAlignment(Align.left, Align.left);
        Table column;
        // Even counts go left and odd counts go right, so perks 0, 2 and 4 fill the left column
        // and perks 1 and 3 fill the right.
        if (perksAdded % 2 == 0) {
            column = left;
        } else {
            column = right;
        }
        perksAdded++;
        column.add(name).align(Align.left).height(btnHeight * 0.7f);
        if (perk.isEnabled() == false) {
            // not yet purchased, give "Buy" button
            column.add(cost).expandX().align(Align.right);
            column.add(buyButton).size(btnWidth * 0.6f, btnHeight * 0.7f).align(Align.right);
        } else {
            // this perk has already been purchased
            Label boughtLabel = new Label(Lang.Text.owned.value, Main.instance.fontManager.normalLabelStyle);
            boughtLabel.setColor(MoreColors.LIGHT_GREEN);
            // The green colour is set first because getActorData reads the label's colour at this
            // point.
            boughtLabel.setUserObject(MenuTools.getActorData(boughtLabel.getColor()));
            column.add(boughtLabel).expandX().colspan(2).align(Align.center);
        }
        column.row();
        int pad = View.WIDTH / 12;
        // For a view 1200 wide, pad is 100, so the description is 500 wide and indented by 100.
        // colspan(100) lets it span all cells of the row above.
        column.add(description).width(View.WIDTH / 2 - pad).colspan(100).padLeft(pad).padBottom(View.HEIGHT / 24f).row();

        // The listener is attached in both cases, but the button is only placed in the table for
        // perks that are not yet enabled.
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                buyPerk(perk);
            }
        });
    }

    /**
     * Asks for confirmation with the cost formatted into the localized message. OK buys the perk
     * and then refreshes labels and columns; Cancel uses the shared no-op action, which the
     * PopUpMenu constructor above has already created.
     */
    private void buyPerk(final PerkManager.Perk perk) {
        String message = String.format(Lang.Text.buy_for_credits.value, perk.getCost());
        PopUpMenu popUpMenu = new PopUpMenu(perk.getName(), message);
        PopUpMenu.ResponseAction response = new PopUpMenu.ResponseAction() {
            @Override
            public void execute(PopUpMenu dialog) {
                perk.buy();
                updateLabels();
            }
        };
        popUpMenu.addButton(Lang.Text.ok.value, PopUpMenu.RESPONSE.OK, response);
        popUpMenu.addButton(Lang.Text.cancel.value, PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
        popUpMenu.show(Main.getCurrentStage());
    }

    private void showHelp() {
        String title = "Help";
        // The title is a fixed English string, while the body text comes from Lang.
        PopUpMenu helpMenu = PopUpMenu.simpleMenu(title, Align.left, Lang.Text.perk_help.value);
        helpMenu.show(Main.getCurrentStage());
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void updateLabels() {
        // The count is read from GameData each time, so it reflects any purchase just made.
        creditsLabel.setText(Lang.Text.credits.value + " " + GameData.getCredits());
        refreshPerks();
    }

    /**
     * Clears both columns and resets the counter so the rebuilt list starts again on the left,
     * with each perk's current enabled state.
     */
    private void refreshPerks() {
        perksAdded = 0;
        left.clear();
        right.clear();
        // add perks
        for (final PerkManager.Perk perk : PerkManager.playerPerks.perks) {
            addPerkToMenu(perk);
        }
    }
}
