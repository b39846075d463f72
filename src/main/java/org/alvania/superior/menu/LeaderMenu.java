/*
 * Shows a leaderboard screen with a back button, a heading and a scrollable table of players
 * received from the server. Each row has a Fight button, the player's rank, name and rating.
 * Server data arrives through the static updateLeaderBoards, which copies the players into the
 * static netPlayers list. It then has Main.instance.leaderMenu rebuild its table through
 * updateLabels and addRankings. Pressing Fight asks for confirmation, then passes the name to
 * OnlineMenu and returns to the previous menu.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.alvania.superior.Main;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.net.NetCommon;

public class LeaderMenu extends AbstractMenu {

    /**
     * Static so that updateLeaderBoards can fill it. The constructor assigns it, so a LeaderMenu
     * must exist before any update arrives.
     */
    private static Array<NetCommon.NetPlayer> netPlayers;
    private Skin skin;
    private float btnWidth, btnHeight;
    private Table rankingsTable;

    public LeaderMenu() {
        netPlayers = new Array<NetCommon.NetPlayer>();
        skin = MenuTools.getSkin();
        btnWidth = MenuTools.btnWidth;
        btnHeight = MenuTools.btnHeight;
        Table table = createTable();
        table.setFillParent(true);
        stage.addActor(table);
        table.setSkin(skin);
        // back button
        TextButton button = new TextButton(Lang.Text.back.value, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        table.add(button).size(btnWidth, btnHeight).align(Align.topLeft).row();
        String rankingsLabel = "Rankings for Top 100 Players";
        table.add(rankingsLabel).align(Align.center).row();
        rankingsTable = createTable();
        // The scroll pane expands and fills all the space left below the heading.
        table.add(new ScrollPane(rankingsTable, skin, "blackScrollPane")).expand().fill();
    }

    /**
     * Rebuilds the given table from netPlayers: a header row first, then one row per player in
     * list order.
     */
    private void addRankings(Table table) {
        table.clear();
        table.setSkin(skin);
        table.add("Challenge");
        table.add("Rank");
        table.add("Name");
        table.add("Rating").row();
        // Rank follows list position, so the first player is 1 and the tenth is 10. The order
        // comes unchanged from the server list.
        int rank = 1;
        for (int i=0; i<netPlayers.size; i++) {
            final NetCommon.NetPlayer player = netPlayers.get(i);
            final Label rankLabel = new Label(Integer.toString(rank), Main.instance.fontManager.largeLabelStyle);
            final Label name = new Label(player.name, Main.instance.fontManager.largeLabelStyle);
            TextButton button = new TextButton("Fight", skin);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The name is read from the row's label when the button is clicked, then
                    // captured in oppName for the OK action.
                    final String oppName = name.getText().toString();
                    PopUpMenu confirm = new PopUpMenu("Confirm Opponent", Align.left, new String[]{"Fight against '" + oppName + "'?"});
                    PopUpMenu.ResponseAction confirmAction = new PopUpMenu.ResponseAction() {
                        @Override
                        public void execute(PopUpMenu popUp) {
                            // Puts the chosen name into the online menu's opponent field before
                            // returning there.
                            OnlineMenu.setOpponentNameText(oppName);
                            goBack();
                        }
                    };
                    confirm.addButton(Lang.Text.ok.value, PopUpMenu.RESPONSE.OK, confirmAction);
                    confirm.addButton(Lang.Text.cancel.value, PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                    confirm.show(Main.getCurrentStage());
                }
            });
            Label ratingLabel = new Label(Integer.toString(player.rating), Main.instance.fontManager.largeLabelStyle);
            table.add(button).size(btnWidth, btnHeight);
            table.add(rankLabel);
            table.add(name);
            table.add(ratingLabel).row();
            rank++;
        }
        // Forces the layout to be recomputed now that the rows have changed.
        table.invalidateHierarchy();
    }

    @Override
    public void updateLabels() {
        addRankings(rankingsTable);
    }

    public static void updateLeaderBoards(NetCommon.LeaderBoardPackage lbp) {
        // A null package leaves the previous rankings in place and only reports an error.
        if (lbp == null) {
            PopUpMenu.error("Invalid leader boards from server\nTry again later");
            return;
        }
        // Clearing before copying replaces the old list instead of appending to it.
        netPlayers.clear();
        for (NetCommon.NetPlayer player : lbp.players) {
            netPlayers.add(player);
        }
        Main.instance.leaderMenu.updateLabels();
    }
}
