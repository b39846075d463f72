/*
 * Builds a store screen with a fixed top bar holding a back button (and, when not on iOS, a
 * heading) above a scrolling table of purchasable items. The table body is filled only by
 * updateLabels, which clears it and refills it, so the constructor leaves it empty. Each SKU.Item
 * gets a row with its description, its price and a buy button. The button hands the item to
 * Main.instance.purchaseManager, except when no purchase manager exists or when remove-ads is
 * chosen after ads are already off. On iOS a restore-purchases row is placed above the items.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.billing.SKU;
import org.alvania.superior.billing.SKU.Item;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang;

public class IAPMenu extends AbstractMenu {

    Skin skin;
    float btnWidth, btnHeight;
    Table main;
    Table top;
    /**
     * Dark translucent nine-patch, shared as the background of both the scroll pane and the
     * heading label.
     */
    NinePatchDrawable shadedBackground;
    Label title;

    public IAPMenu() {
        skin = MenuTools.getSkin();
        btnWidth = MenuTools.btnWidth;
        btnHeight = MenuTools.btnHeight;
        NinePatch patch = new NinePatch(art.greyMenuNinePatch);
        // The tint of 0.2 grey at 40% alpha turns the grey menu patch into a dim, see-through
        // shade.
        patch.setColor(new Color(0.2f, 0.2f, 0.2f, 0.4f));
        shadedBackground = new NinePatchDrawable(patch);

        main = createTable();
        main.align(Align.top | Align.center);
        ScrollPane pane = new ScrollPane(main, skin, "blackScrollPane");
        // The pane's height is the full view minus the top bar's btnHeight + 16. The bar is placed
        // at View.HEIGHT minus that same amount, so the two stack edge to edge without
        // overlapping.
        pane.setSize(View.WIDTH, View.HEIGHT - (btnHeight + 16));
        // The style is copied before its background is replaced, so the skin's shared
        // blackScrollPane style keeps its own background for other panes.
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(pane.getStyle());
        style.background = shadedBackground;
        pane.setFadeScrollBars(false);
        pane.setStyle(style);

        top = createTable();
        top.setSize(View.WIDTH, btnHeight + 16);
        top.setPosition(0, View.HEIGHT - top.getHeight());
        stage.addActor(top);
        
        TextButton button = new TextButton(Lang.Text.back.value, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        top.add(button).size(btnWidth, btnHeight).align(Align.left);
        stage.addActor(pane);
        main.setSkin(skin);
        if (!Main.isIOS()) {
            String value = Lang.Text.all_purchases_remove_ads.value;
            title = new Label(value, skin);
            // The label style is copied for the same reason, so other labels using the skin's
            // default style keep their background.
            Label.LabelStyle style2 = new Label.LabelStyle(title.getStyle());
            style2.background = shadedBackground;
            title.setStyle(style2);
            title.setAlignment(Align.center, Align.center);
            // The heading expands and fills the rest of the row to the right of the back button.
            top.add(title).align(Align.left).expandX().height(btnHeight).expandX().fillX().row();
        }
    }

    /**
     * Appends three cells: description, price and a buy button. The two text cells are each a
     * third of the view wide and a twelfth of its height, and the button column expands. When the
     * item has details, a wrapped line is added below.
     */
    private void addPurchaseRow(final Item item) {
        float columnWidth = View.WIDTH / 3;
        float rowHeight = View.HEIGHT / 12;
        main.add(item.getDescription()).size(columnWidth, rowHeight).align(Align.left);
        main.add(item.price).size(columnWidth, rowHeight).align(Align.left);

        final TextButton buyBtn = new TextButton(Lang.Text.buy.value, skin);
        // The item is stored on the button and read back in the listener, so each listener acts on
        // its own row's item.
        buyBtn.setUserObject(item);
        buyBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                
                // Without a purchase manager nothing can be bought, so an error popup is shown
                // instead.
                if (Main.instance.purchaseManager == null) {
                    PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value, Lang.Text.no_purchase_method.value).show(stage);
                } else {
                    Object userObject = buyBtn.getUserObject();
                    if (userObject instanceof Item) {
                        Item selectedItem = (Item) userObject;
                        // check if ads have already been disabled
                        if (selectedItem == Item.RemoveAds && !GameData.isAdsEnabled()) {
                            PopUpMenu.simpleMenu(Lang.Text.cannot_purchase.value, Lang.Text.ads_already_disabled_no_purchase.value).show(Main.getCurrentStage());
                        } else {
                            Main.instance.purchaseManager.executePurchase(selectedItem);
                        }
                    }
                }
            }
        });
        
        main.add(buyBtn).size(btnWidth, btnHeight).align(Align.center).expandX();
        main.row();

        if (item.details != null) {
            Label label = new Label(item.details, Main.instance.fontManager.smallLabelStyle);
            label.setWrap(true);
            // colspan(100) lets the details cell span every column of the row above. It is three
            // quarters of the view wide and aligned right.
            main.add(label).width(View.WIDTH * 0.75f).align(Align.right).colspan(100).row();
        }
    }

    @Override
    public void updateLabels() {
        // Clearing first makes repeated calls rebuild the list instead of appending duplicate
        // rows.
        main.clear();
        if (Main.isIOS()) {
            addRestorePurchaseRow();
        }
        addSKUs();
    }

    private void addSKUs() {
        for (Item item : SKU.Item.values()) {
            addPurchaseRow(item);
        }
    }

    private void addRestorePurchaseRow() {
        TextButton button = new TextButton("Restore Purchases", skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Main.instance.purchaseManager.restorePurchases();
            }
        });
        // Double-width button on its own row, placed before the item rows.
        main.add(button).size(btnWidth * 2, btnHeight).align(Align.left).row();
    }
}
