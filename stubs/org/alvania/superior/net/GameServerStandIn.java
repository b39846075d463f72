// Stand-in for the game's online server (accounts and login), which is not part of this code.
package org.alvania.superior.net;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alvania.superior.net.NetCommon.ForgotPassword;
import org.alvania.superior.net.NetCommon.Message;
import org.alvania.superior.net.NetCommon.RegisterUser;
import org.alvania.superior.net.NetCommon.RegistrationResponse;
import org.alvania.superior.net.NetCommon.UserAuth;
import org.alvania.superior.net.NetCommon.UserLogin;
import org.alvania.superior.net.NetCommon.YourFleetScore;
import org.alvania.superior.net.NetCommon.YourRank;
import org.alvania.superior.net.NetCommon.YourUserId;

/**
 * Answers what Online sends from the login menu: registration, login and password reset, and the
 * user id, fleet score and rank asked for after a login. Accounts live in memory only; ids
 * count from 1, each starts with a score of 1000 and ranks in the order it registered. Nothing of
 * matchmaking, leader boards or redeem codes. The README says how to run it by hand.
 */
public class GameServerStandIn {
    public static final int PORT = 18127;

    private static class Account {
        String userName, email, password;
        int id, score = 1000, wins, losses;
    }

    public static Server start() throws IOException {
        final List<Account> accounts = new ArrayList<Account>();
        final Map<Connection, Account> loggedIn = new HashMap<Connection, Account>();
        Server server = new Server(NetCommon.BUFFER, NetCommon.OBJECT_BUFFER);
        NetCommon.init(server.getKryo());
        server.addListener(new Listener() {
            @Override
            public void received(Connection connection, Object object) {
                Account account = loggedIn.get(connection);
                if (object instanceof RegisterUser) {
                    RegisterUser register = (RegisterUser) object;
                    for (Account a : accounts) {
                        if (a.userName.equalsIgnoreCase(register.userName)) {
                            connection.sendTCP(RegistrationResponse.USER_NAME_ALREADY_EXISTS);
                            return;
                        }
                        if (a.email.equalsIgnoreCase(register.email)) {
                            connection.sendTCP(RegistrationResponse.EMAIL_ALREADY_EXISTS);
                            return;
                        }
                    }
                    Account a = new Account();
                    a.userName = register.userName;
                    a.email = register.email;
                    a.password = register.password;
                    a.id = accounts.size() + 1;
                    accounts.add(a);
                    connection.sendTCP(RegistrationResponse.REGISTRATION_OK);
                } else if (object instanceof UserLogin) {
                    UserLogin login = (UserLogin) object;
                    loggedIn.remove(connection);
                    for (Account a : accounts) {
                        if (a.userName.equalsIgnoreCase(login.userName) && a.password.equals(login.password)) {
                            loggedIn.put(connection, a);
                        }
                    }
                    connection.sendTCP(loggedIn.containsKey(connection) ? UserAuth.AUTH_OK : UserAuth.AUTH_INVALID);
                } else if (object instanceof ForgotPassword) {
                    for (Account a : accounts) {
                        if (a.email.equalsIgnoreCase(((ForgotPassword) object).email)) {
                            // no mail leaves this machine: the new password is printed instead
                            a.password = Long.toString(60466176L + System.nanoTime() % 100000000L, 36);
                            System.out.println("Password of " + a.userName + " reset to " + a.password);
                            connection.sendTCP(Message.PASSWORD_RESET_SUCCESS);
                            return;
                        }
                    }
                    connection.sendTCP(Message.PASSWORD_RESET_FAILURE);
                } else if (object instanceof YourUserId || object instanceof YourFleetScore
                        || object instanceof YourRank) {
                    if (account == null) {
                        connection.sendTCP(Message.NOT_LOGGED_IN);
                    } else if (object instanceof YourUserId) {
                        YourUserId id = new YourUserId();
                        id.userId = account.id;
                        connection.sendTCP(id);
                    } else if (object instanceof YourFleetScore) {
                        YourFleetScore score = new YourFleetScore();
                        score.score = account.score;
                        score.wins = account.wins;
                        score.losses = account.losses;
                        connection.sendTCP(score);
                    } else {
                        YourRank rank = new YourRank();
                        rank.rank = account.id;
                        rank.lowestRank = accounts.size();
                        connection.sendTCP(rank);
                    }
                }
            }

            @Override
            public void disconnected(Connection connection) {
                loggedIn.remove(connection);
            }
        });
        server.bind(PORT);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Game server stand-in listening on port " + PORT);
    }
}
