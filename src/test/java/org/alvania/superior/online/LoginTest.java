package org.alvania.superior.online;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.kryonet.Server;

import org.alvania.superior.Main;
import org.alvania.superior.data.GameData;
import org.alvania.superior.lang.Lang.Text;
import org.alvania.superior.net.GameServerStandIn;
import org.alvania.superior.net.NetCommon.Message;
import org.alvania.superior.utils.Tools;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.concurrent.CountDownLatch;

import static org.alvania.superior.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Key O opens LoginMenu, which reaches the server's stand-in on this machine through the
 * setting superior.server.host (pom.xml, surefire argLine).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoginTest {
    private static Server server;

    @BeforeAll
    static void startServerAndGame() throws Exception {
        server = GameServerStandIn.start();
        start();
        click(Text.ok.value); // the first start's help popup
        key(Input.Keys.O);
        assertSame(Main.instance.loginMenu, screen());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    /** Types into the user, password, confirm and e-mail fields, in the menu's order. */
    private static void fill(String... texts) throws Exception {
        Array<TextField> fields = new Array<>();
        for (Actor actor : actors()) {
            if (actor instanceof TextField) {
                fields.add((TextField) actor);
            }
        }
        onGl(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
        });
    }

    /** Waits until the server's answer shows this text in a popup, then closes the popup. */
    private static void answer(String text) throws Exception {
        waitFor(() -> {
            try {
                return popup() != null && find(text) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, 10);
        click(Text.ok.value);
        assertNull(popup());
    }

    @Test
    @Order(1)
    void registerLogInAndResetThePassword() throws Exception {
        fill("pilot", "secret1", "secret1", "pilot@example.org");
        click(Text.register.value);
        answer("Registration successful");
        assertFalse(Tools.getPreferences("online-prefs").contains("password")); // the name alone is kept
        // the server's replies are handled on the game loop's thread, where a good login's reply
        // switches screens, which saves the game: while that thread is held, nothing is handled
        Preferences data = Tools.getPreferences("user-data");
        int saved = data.getInteger("credits", 0);
        GameData.setCredits(saved + 1);
        CountDownLatch loop = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                loop.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        try {
            Online.login("pilot", "secret1");
            Thread.sleep(1000); // the stand-in on this machine answers at once
            assertEquals(saved, data.getInteger("credits", 0));
            assertEquals(-1, Online.getUserId());
        } finally {
            loop.countDown();
        }
        // the stand-in's first account has id 1 and a score of 1000
        waitFor(() -> Online.getUserId() == 1 && Online.getEloScore() == 1000, 10);
        waitFor(() -> data.getInteger("credits", 0) == saved + 1, 10);
        click(Text.login.value);
        assertNull(popup());
        click("Reset Password");
        assertEquals("Reset Password", popupTitle());
        click("OK");
        answer(Message.PASSWORD_RESET_SUCCESS.msg);
    }

    @Test
    @Order(2)
    void refusals() throws Exception {
        fill("pilot", "wrong12");
        click(Text.login.value);
        answer("User Name or Password is incorrect");
        fill("pilot", "secret2", "secret2", "other@example.org");
        // within ten minutes of the last account the menu refuses another
        click(Text.register.value);
        answer(Text.must_wait_to_register.value);
        onGl(() -> {
            Tools.getPreferences("online-prefs").putLong("account-creation-time", 0);
            Main.instance.loginMenu.loadUserCredentials();
        });
        fill("pilot", "secret2", "secret2", "other@example.org");
        click(Text.register.value);
        answer("User name already exists");
        fill("pilot2", "secret2", "secret2", "pilot@example.org");
        click(Text.register.value);
        answer("Email address already used by other user");
        // a second reset in one session is refused by the menu itself
        click("Reset Password");
        click("OK");
        assertEquals(Text.error.value, popupTitle());
        click(Text.ok.value);
        // the menu's own call, for an address no account has
        Online.requestPasswordReset("nobody@example.org");
        answer(Message.PASSWORD_RESET_FAILURE.msg);
        server.stop();
        Thread.sleep(1000); // the client sees the connection close
        click(Text.login.value);
        answer("Cannot connect to server");
    }
}
