/*
 * Defines the message types that client and server exchange and registers them with Kryo. Both
 * peers call init on their Kryo instances. Kryo gives each registered class the next free id in
 * call order, so the list and its order must match on both sides. Most message classes only hold
 * public fields. MatchResult bases its equality on its id alone, and ServerFleet keeps its fields
 * private and changes score only through win and loss.
 */
package org.alvania.superior.net;

import com.esotericsoftware.kryo.Kryo;

public class NetCommon {

    /**
     * 2,000,000, twice OBJECT_BUFFER; neither constant is read within this class.
     */
    public final static int BUFFER = 1000000 * 2; // double 1mb
    public static final int OBJECT_BUFFER = 1000000;


    /**
     * Also registers nested types: the ServerFleet.NetworkType enum and the byte[] and NetPlayer[]
     * arrays, which appear as field or payload types. Adding new classes at the end keeps the ids
     * of those already listed.
     */
    public static void init(Kryo kryo) {
        kryo.register(UserAuth.class);
        kryo.register(UserLogin.class);
        kryo.register(WriteFleet.class);
        kryo.register(GetOpponent.class);
        kryo.register(RegisterUser.class);
        kryo.register(RegistrationResponse.class);
        kryo.register(Message.class);
        kryo.register(ServerRequest.class);
        kryo.register(ServerFleet.class);
        kryo.register(ServerFleet.NetworkType.class);
        kryo.register(byte[].class);
        kryo.register(MatchResult.class);
        kryo.register(YourUserId.class);
        kryo.register(YourFleetScore.class);
        kryo.register(YourRank.class);
        kryo.register(RedeemCode.class);
        kryo.register(ConsumedRedeemCode.class);
        kryo.register(RequestMatchAgainstPlayer.class);
        kryo.register(LeaderBoardPackage.class);
        kryo.register(NetPlayer.class);
        kryo.register(NetPlayer[].class);
        kryo.register(ForgotPassword.class);
        kryo.register(ChangePassword.class);
    }

    /**
     * Each constant carries readable text in msg, so a receiver can show it without a lookup table
     * of its own.
     */
    public static enum Message {
        NOT_LOGGED_IN("Not logged in"),
        CANNOT_GET_OPPONENT_FLEET("Cannot get opponent fleet"),
        INVALID_REDEEM_CODE("Code is invalid"),
        INVALID_PLAYER_NAME("Invalid player name"),
        PASSWORD_RESET_FAILURE("Cannot reset password"),
        PASSWORD_RESET_SUCCESS("Password has been reset, please check your email"),
        PASSWORD_CHANGE_FAILURE("Cannot change password"),
        PASSWORD_CHANGE_SUCCESS("Password has been changed");

        public String msg;
        Message(String msg) {
            this.msg = msg;
        }
    }

    public static class UserLogin {
        public String userName;
        public String password;
    }

    public static class RegisterUser {
        public String userName;
        public String email;
        public String password;
    }

    public static class ForgotPassword {
        public String email;
    }

    public static class ChangePassword {
        public String oldPassword;
        public String newPassword;
    }

    public static enum UserAuth {
        AUTH_OK, AUTH_INVALID, AUTH_ERROR
    }

    public static enum RegistrationResponse {
	    REGISTRATION_OK, USER_NAME_ALREADY_EXISTS, EMAIL_ALREADY_EXISTS, SERVER_ERROR
    }

    public static enum ServerRequest {
        SEND_WRITE_FLEET,
        SEND_LEADER_BOARDS,
    }

    public static class GetOpponent {
        public WriteFleet writeFleet;
    }

    public static class WriteFleet {
        public String fleetJson;
        public String perksJson;
        public String upgradesJson;
    }

    public static class YourUserId {
        public int userId;
    }

    public static class YourFleetScore {
        public int score;
        public int wins;
        public int losses;
    }

    public static class YourRank {
        public int rank;
        public int lowestRank;
    }

    /**
     * Two results are equal when their matchId strings are equal, whatever the other fields hold;
     * MatchResults relies on this when it removes a cached result by value.
     */
    public static class MatchResult {
        public int userA;
        public int userB;
        public boolean aWins;
        public String matchId;

        @Override
        public boolean equals(Object object) {
            // Returns false for null or any other type, because instanceof is false for null.
            if (!(object instanceof MatchResult)) return false;
            if (((MatchResult)object).matchId.equals(matchId)) return true;
            return false;
        }

        @Override
        public String toString() {
            return String.format("%d vs %d, (a-wins: %s), ID: %s", userA, userB, aWins, matchId);
        }
    }

    public static class RedeemCode {
        public String SKUName;
        public String code;
        public boolean validatedByServer;
    }

    public static class ConsumedRedeemCode {
        public String code;
    }

    public static class RequestMatchAgainstPlayer {
        public String playerName;
        public WriteFleet writeFleet;
    }

    public static class LeaderBoardPackage {
        /**
         * Starts as an empty array rather than null, so a package with no players assigned still
         * carries a zero-length array.
         */
        public NetPlayer[] players = new NetPlayer[0];
    }

    public static class NetPlayer {
        public String name;
        public int rating;
    }

    public static class ServerFleet {

        /**
         * Defaults to VIEW_FLEET unless the sender sets it otherwise.
         */
        public NetworkType networkType = NetworkType.VIEW_FLEET;

        private String name;
        private int userId;
        private int score;
        private String fleetJson;
        private String upgradesJson;
        private String perksJson;
        private int wins;
        private int losses;

        /**
         * Lets an empty instance be built before its fields are filled in; code outside the
         * package must use the full constructor.
         */
        ServerFleet() {

        }

        public ServerFleet(String name, int userId, int score, String fleetJson, String upgradesJson, String perksJson, int wins, int losses) {
            this.name = name;
            this.userId = userId;
            this.score = score;
            this.fleetJson = fleetJson;
            this.upgradesJson = upgradesJson;
            this.perksJson = perksJson;
            this.wins = wins;
            this.losses = losses;
        }

        public enum NetworkType {
            FIGHT_OPPONENT,
            VIEW_FLEET
        }

        public String toString() {
            return String.format("fleet[%d] score:(%d) win/loss: %d/%d", userId, score, wins, losses);
        }

        public String getName() {
            return this.name;
        }

        public int getUserId() {
            return userId;
        }

        public int getScore() {
            return score;
        }

        public String getFleetJson() {
            return fleetJson;
        }

        public String getUpgradesJson() {
            return upgradesJson;
        }

        public String getPerksJson() {
            return perksJson;
        }

        public int getWins() {
            return wins;
        }

        public int getLosses() {
            return losses;
        }

        /**
         * Adds deltaScore and counts a win: score 1000 with win(25) becomes 1025, and wins rises
         * by one.
         */
        public void win(int deltaScore) {
            this.score += deltaScore;
            this.wins++;
        }

        /**
         * Subtracts deltaScore with no lower bound, so score can drop below zero: score 10 with
         * loss(25) becomes -15.
         */
        public void loss(int deltaScore) {
            this.score -= deltaScore;
            this.losses++;
        }
    }
}
