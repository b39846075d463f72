/*
 * Provides the online account screen, with fields for user name, password, confirmation and email
 * and buttons for login, register and reset password. Login and register first validate input
 * through validateUserNamePassword, then call the matching Online method, then save the user name
 * to preferences. The first show calls Online.initialize once. Every show reloads the saved values
 * and every hide saves them. Registration is rate-limited: registrationSuccessful records the
 * time, which is saved alongside the user name, and the register button refuses until ten minutes
 * have passed since then.
 */
package org.alvania.superior.menu;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import org.alvania.superior.Main;
import org.alvania.superior.View;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.online.Online;
import org.alvania.superior.utils.Tools;

public class LoginMenu extends AbstractMenu {

    /**
     * initialized guards the one-time Online.initialize call. resetPasswordThisSession allows a
     * single password reset for as long as this instance lives.
     */
    private boolean initialized = false, resetPasswordThisSession = false;
    private float btnWidth, btnHeight;
    private Skin skin;
    private TextField userField, passField, confirmField, emailField;
    /**
     * Name of the preferences store that holds the saved user name, the password key and the last
     * account-creation time.
     */
    private static final String onlinePrefsKey = "online-prefs";
    private static final String userNameKey = "user-name";
    private static final String passKey = "password";
    private static final String accountCreationTime = "account-creation-time";
    /**
     * Characters allowed in user names and passwords: lowercase ASCII letters and digits.
     * Uppercase input also passes, because containsIllegalChars lowercases each character before
     * checking.
     */
    private static final Array<Character> legalChars = new Array<Character>();

    static {
        char[] legalCharArray = new char[] {
            'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z',
            '0','1','2','3','4','5','6','7','8','9'
        };
        for (char c : legalCharArray) {
            legalChars.add(c);
        }
    }
    
    public LoginMenu() {
        btnWidth = MenuTools.btnWidth;
        btnHeight = MenuTools.btnHeight;
        skin = MenuTools.getSkin();

        Table table = createTable();
        table.setFillParent(true);
        table.align(Align.topLeft);
        stage.addActor(table);
        Table top = createTable();
        top.defaults().size(btnWidth, btnHeight).align(Align.left);
        table.add(top).align(Align.topLeft).row();
        TextButton button = new TextButton(Lang.Text.back.value, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                goBack();
            }
        });
        top.add(button);

        Table main = createTable();
        main.setSkin(skin);
        main.align(Align.center);
        table.add(main).width(View.WIDTH).height(View.HEIGHT * 0.75f).row();

        Label label = new Label(Lang.Text.user_name.value, skin);
        userField = new TextField("", Main.instance.fontManager.normalTextFieldStyle);
        // User names and passwords are capped at 24 characters; the email field allows 128.
        userField.setMaxLength(24);
        
        float width = btnWidth * 1.5f;
        float fieldWidth = btnWidth * 2;
        
        // add label, text field
        main.add(label).width(width);
        main.add(userField).width(fieldWidth).row();
        label = new Label(Lang.Text.password.value, skin);
        passField = new TextField("", Main.instance.fontManager.normalTextFieldStyle);
        passField.setMaxLength(24);
        passField.setPasswordCharacter('*');
        passField.setPasswordMode(true);
        main.add(label).width(width);
        main.add(passField).width(fieldWidth).row();
        
        // confirmation password
        Label confirmLabel = new Label(Lang.Text.confirm.value, skin);
        confirmField = new TextField("", Main.instance.fontManager.normalTextFieldStyle);
        confirmField.setMaxLength(24);
        confirmField.setPasswordCharacter('*');
        confirmField.setPasswordMode(true);
        Label newUserOnly = new Label(Lang.Text.new_user_only.value, Main.instance.fontManager.smallLabelStyle);
        main.add(confirmLabel).width(width);
        main.add(confirmField).width(fieldWidth);
        // The confirmation row has a third cell for the new-user-only note. That is why the
        // buttons table below spans three columns.
        main.add(newUserOnly).row();
        
        // email field
        label = new Label("Email", skin);
        emailField = new TextField("", Main.instance.fontManager.normalTextFieldStyle);
        emailField.setMaxLength(128);
        emailField.setPasswordMode(false);
        main.add(label).width(width);
        main.add(emailField).width(fieldWidth).row();
        
        // buttons
        Table buttonsTable = createTable();
        buttonsTable.defaults().size(btnWidth, btnHeight);
        buttonsTable.align(Align.left);
        main.add(buttonsTable).colspan(3).align(Align.left).row();

        // login button
        button = new TextButton(Lang.Text.login.value, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final String userName = userField.getText();
                final String password = passField.getText();
                String password2 = confirmField.getText();
                // Login passes a null email and forRegistration false, so neither the confirmation
                // field nor the email is checked.
                if (!validateUserNamePassword(userName, password, password2, null, false)) {
                    return;
                }
                
                Online.login(userName, password);
                
                // save user's name in preferences; the password is not kept
                saveUserCredentials();
            }
        });
        buttonsTable.add(button);

        // register button
        button = new TextButton(Lang.Text.register.value, skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Blocks registration while the ten-minute wait since the last successful
                // registration is still running.
                if (timeUntilNextAccountCreationAllowed() > 0) {
                    PopUpMenu.error(Lang.Text.must_wait_to_register.value);
                    return;
                }
                final String userName = userField.getText();
                final String password = passField.getText();
                final String email = emailField.getText();
                String password2 = confirmField.getText();
                if (!validateUserNamePassword(userName, password, password2, email, true)) {
                    return;
                }
                Online.register(userName, password, email);
                // save user's name in preferences; the password is not kept
                saveUserCredentials();
            }
        });
        buttonsTable.add(button);
        
        button = new TextButton("Reset Password", skin);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final String email = emailField.getText();
                // Only an '@' is required here. The address is shown back in the confirmation
                // popup before any request is sent.
                if (email.length() >= 0 && email.contains("@")) {
                    
                    PopUpMenu confirm = new PopUpMenu("Reset Password",
                            new String[] {"Reset password and send to email address: " + email + "?"}
                            
                    );
                    
                    PopUpMenu.ResponseAction confirmAction = new PopUpMenu.ResponseAction() {
                        @Override
                        public void execute(PopUpMenu popUp) {
                            // The flag is checked inside the OK action, not on the button. The
                            // popup still opens, but a second reset in the same session is refused
                            // there.
                            if (resetPasswordThisSession) {
                                PopUpMenu.error("You may only reset your password once per session. Shutdownt he application and restart to try again");
                                return;
                            }
                            Online.requestPasswordReset(email);
                            // Set only after the request is issued, so a cancelled popup does not
                            // use up the one allowed reset.
                            resetPasswordThisSession = true;
                        }
                    };
                    
                    confirm.addButton("OK", PopUpMenu.RESPONSE.OK, confirmAction);
                    confirm.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
                    confirm.show(Main.getCurrentStage());
                    
                } else {
                    PopUpMenu.show("To reset password, please enter a valid email address");
                }
            }
        });
        buttonsTable.add(button).width(btnWidth * 2);

        buttonsTable.row();
        String oldUserMessage = "If you had an old account for Superior Tactics 1.0,\n" +
                "please make a new account.";
        Label oldUsersMessageLabel = new Label(oldUserMessage, skin);
        oldUsersMessageLabel.setColor(new Color(1f, 1f, 0.6f, 1f));
        // colspan(5) lets the notice span the whole width of the buttons table.
        buttonsTable.add(oldUsersMessageLabel).left().colspan(5);
    }

    @Override
    public void show() {
        super.show();
        // Online.initialize runs only on the first show; later shows just reload the stored
        // fields.
        if (initialized == false) {
            // only want to do this the first time the menu is shown
            initialized = true;
            Online.initialize();
        }
        loadUserCredentials();
    }
    
    @Override
    public void hide() {
        super.hide();
        // Saving on hide keeps whatever name was typed, even if no button was pressed.
        saveUserCredentials();
    }

    /**
     * Writes the user name and last account-creation time, removes any stored password, then
     * flushes so the values survive a restart.
     */
    public synchronized void saveUserCredentials() {
        Preferences prefs = Tools.getPreferences(onlinePrefsKey);
        prefs.putString(userNameKey, userField.getText());
        prefs.remove(passKey);
        prefs.putLong(accountCreationTime, lastAccountCreationTime);
        prefs.flush();
    }

    /**
     * Reads back the saved values. The defaults are an empty name, an empty password and a
     * creation time of 0. saveUserCredentials removes the password key, so after any save the
     * password field loads empty.
     */
    public synchronized void loadUserCredentials() {
        Preferences prefs = Tools.getPreferences(onlinePrefsKey);
        userField.setText(prefs.getString(userNameKey, ""));
        passField.setText(prefs.getString(passKey, ""));
        lastAccountCreationTime = prefs.getLong(accountCreationTime, 0);
    }

    /**
     * Shared by all instances. The value 0 means no registration has been recorded.
     */
    private static long lastAccountCreationTime;
    public synchronized void registrationSuccessful() {
        lastAccountCreationTime = TimeUtils.millis();
        saveUserCredentials();
    }
    /**
     * Returns the milliseconds left of a ten-minute (600000 ms) wait; zero or less means
     * registration is allowed. For example, registering 4 minutes ago gives 600000 - 240000 =
     * 360000 ms left. With the default of 0, the result is far below zero.
     */
    public synchronized long timeUntilNextAccountCreationAllowed() {
        long start = lastAccountCreationTime;
        long diff = TimeUtils.millis() - start;
        final long tenMinutes = 1000 * 60 * 10;
        return tenMinutes - diff;
    }
    
    /**
     * Returns true at the first character, after lowercasing, that is not in legalChars. An empty
     * string has no such character and returns false. For example, "Bob_1" passes 'B' as 'b', then
     * 'o' and 'b', and stops at '_'.
     */
    private boolean containsIllegalChars(String string) {
        char[] chars = string.toCharArray();
        for (int i=0; i<chars.length; i++) {
            Character c = chars[i];
            c = Character.toLowerCase(c);
            // Passing false for identity makes the lookup compare by equals, so each boxed
            // Character matches by value rather than by object.
            if (!legalChars.contains(c, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in this order: illegal characters in the name, then in the password; name at
     * least 3 long; password at least 6 long; a matching confirmation only when registering; the
     * email only when it is non-null. It stops at the first failure and shows an error popup. The
     * character checks pass empty strings, so an empty name fails at the length rule.
     */
    private boolean validateUserNamePassword(String userName, String password, String password2, String email, boolean forRegistration) {
        if (containsIllegalChars(userName)) {
            PopUpMenu.error(Lang.Text.user_name.value + " " + Lang.Text.contains_illegal_chars.value);
            return false;
        }
        if (containsIllegalChars(password)) {
            PopUpMenu.error(Lang.Text.password.value + " " + Lang.Text.contains_illegal_chars.value);
            return false;
        }
        if (userName.length() < 3) {
            // too_short is a format string that takes the minimum length as its argument.
            String message = (String.format(Lang.Text.too_short.value, 3));
            PopUpMenu.error(Lang.Text.user_name.value + " " + message);
            return false;
        }
        if (password.length() < 6) {
            String message = String.format(Lang.Text.too_short.value, 6);
            PopUpMenu.error(Lang.Text.password.value + " " + message);
            return false;
        }
        if (forRegistration && !password.equals(password2)) {
            PopUpMenu.error(Lang.Text.pass_confirm_no_match.value);
            return false;
        }
        if (email != null) {
            // The email needs at least one character and an '@'; its format is not checked
            // further.
            if (email.length() < 1 || (!email.contains("@"))) {
                PopUpMenu.error("Please enter valid email address");
                return false;
            }
        }
        return true;
    }
    
}
