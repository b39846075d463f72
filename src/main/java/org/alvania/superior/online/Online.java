/*
 * Keeps one static Kryonet client that carries this game's online play: login, registration,
 * password changes, matchmaking, code redemption and leader boards. Each public request method
 * connects on demand, sends a packet and may arm a 5 second wait flag that the UI polls. Server
 * replies go to a listener whose work is queued onto the libGDX game loop thread. There they show
 * popups or change screens, and they update cached stats under a shared lock or store an opponent
 * fleet. Each update call takes that stored fleet and starts an Online mission through
 * startBattle, and win or loss settles the MatchResult made there. initialize must run before any
 * other method, since the client is null until then.
 */
package org.alvania.superior.online;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.minlog.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.alvania.superior.Faction;
import org.alvania.superior.Fleet;
import org.alvania.superior.Main;
import org.alvania.superior.StructureModel;
import org.alvania.superior.Unit;
import org.alvania.superior.billing.SKU;
import org.alvania.superior.data.GameData;
import org.alvania.superior.menu.LeaderMenu;
import org.alvania.superior.menu.OnlineMenu;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionType;
import org.alvania.superior.missions.Wave;
import org.alvania.superior.net.NetCommon;
import org.alvania.superior.net.NetCommon.ChangePassword;
import org.alvania.superior.net.NetCommon.ForgotPassword;
import org.alvania.superior.net.NetCommon.Message;
import org.alvania.superior.net.NetCommon.RedeemCode;
import org.alvania.superior.net.NetCommon.RegisterUser;
import org.alvania.superior.net.NetCommon.RegistrationResponse;
import org.alvania.superior.net.NetCommon.RequestMatchAgainstPlayer;
import org.alvania.superior.net.NetCommon.ServerFleet;
import org.alvania.superior.net.NetCommon.ServerRequest;
import org.alvania.superior.net.NetCommon.UserAuth;
import org.alvania.superior.net.NetCommon.UserLogin;
import org.alvania.superior.net.NetCommon.YourFleetScore;
import org.alvania.superior.net.NetCommon.YourRank;
import org.alvania.superior.net.NetCommon.YourUserId;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.upgrades.Upgrades;
import org.alvania.superior.utils.Time;
import org.alvania.superior.utils.Tools;

public class Online {
	
	// The setting superior.server.host (a system property) points the game at another server.
	private static final String host = System.getProperty("superior.server.host", "game-server.example");
	private static final int port = 18127;
	
	/**
	 * Shared by every method; it is null until initialize runs.
	 */
	private static Client client;
	
	/**
	 * -1 means no id has arrived from the server yet; getUserId asks for it again while it stays
	 * negative.
	 */
	private static int userId = -1;
	private static int wins;
	private static int losses;
	/**
	 * Starts at -1, meaning unknown; getEloScore asks the server again while it is negative. The
	 * listener writes it without taking the lock.
	 */
	private static AtomicInteger eloScore = new AtomicInteger(-1);
	private static int rank;
	private static int lowestRank;
	/**
	 * Fleet accepted in the Ready for Battle popup that is waiting for update to start its battle;
	 * guarded by lock.
	 */
	private static NetCommon.ServerFleet waitingOpponent;
	/**
	 * Guards userId, wins, losses, rank, lowestRank and waitingOpponent.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Set by startBattle from the fleet being fought and read back by the getters without the
	 * lock.
	 */
	private static String opponentName = "";
	private static int opponentRating;
	private static float opponentUpgradeLevel;
	
	/**
	 * Result of the battle in progress. The first of win or loss to run sets its outcome and then
	 * clears it, so any later call does nothing.
	 */
	private static NetCommon.MatchResult currentMatch;
	
	// initalizes kryonet and sets up listener for communication with server
	public static void initialize() {
		// Sets minlog so that only Kryonet error messages are printed.
		Log.ERROR();
		Tools.log.info("Initializing Client");
		client = new Client(NetCommon.BUFFER, NetCommon.OBJECT_BUFFER);
		// Registers the shared packet classes with this client's Kryo serializer; it comes before
		// start so packets can be encoded and decoded.
		NetCommon.init(client.getKryo());
		// Starts Kryonet's own network thread, which reads packets and passes them to the
		// listener.
		client.start();
		
		// Replies are handled on the game loop's thread, where the popups and screens they show
		// are drawn.
		client.addListener(new Listener.QueuedListener(new Listener() {
			@Override
			public void received(Connection connection, Object object) {
				// Any server Message ends the wait. NOT_LOGGED_IN also sends the player back to
				// the login screen before the text is shown.
				if (object instanceof Message) {
					cancelWaitForServerResponse();
					Message message = (Message)object;
					if (message == Message.NOT_LOGGED_IN) {
						returnToLoginMenu();
					}
					PopUpMenu.show(message.msg);
				} else if (object instanceof UserAuth) {
					gotResponseFromServer();
					UserAuth auth = (UserAuth) object;
					Tools.log.info("Auth reponse from server: " + auth);
					boolean authOk = false;
					String failureText = null;
					// AUTH_OK opens the online menu; the other two listed cases only choose the
					// popup text.
					switch(auth) {
						case AUTH_OK:
							authOk = true;
							break;
						case AUTH_INVALID:
							failureText = "User Name or Password is incorrect";
							break;
						case AUTH_ERROR:
							failureText = "Server error";
							break;
					}
					if (authOk) {
						Main.instance.setScreen(Main.instance.onlineMenu);
						// These three requests come back as YourUserId, YourFleetScore and
						// YourRank, which fill the cached values in the branches below.
						client.sendTCP(new YourUserId());
						client.sendTCP(new YourFleetScore());
                        client.sendTCP(new YourRank());
					} else {
						PopUpMenu.show(failureText);
					}
				} else if (object instanceof RegistrationResponse) {
					RegistrationResponse response = (RegistrationResponse) object;
					gotResponseFromServer();
					switch(response) {
						case REGISTRATION_OK:
							PopUpMenu.simpleMenu("Registration Complete", Align.left, "Registration successful").show(Main.getCurrentStage());
							Main.instance.loginMenu.registrationSuccessful();
							break;
						case EMAIL_ALREADY_EXISTS:
							PopUpMenu.error("Email address already used by other user");
							break;
						case SERVER_ERROR:
							PopUpMenu.error("Server error during registration");
							break;
						case USER_NAME_ALREADY_EXISTS:
							PopUpMenu.error("User name already exists");
							break;
					}
				} else if (object instanceof ServerRequest) {
					ServerRequest request = (ServerRequest) object;
					switch(request) {
						// The server asks for the player's current fleet, which is sent only if it
						// has units.
						case SEND_WRITE_FLEET:
							sendFleetToServer();
							break;
					}
				} else if (object instanceof ServerFleet) {
					gotResponseFromServer();
					final ServerFleet opponent = (ServerFleet)object;
					// Only FIGHT_OPPONENT fleets offer a battle; a fleet of any other type just
					// ends the wait.
					if (opponent.networkType == ServerFleet.NetworkType.FIGHT_OPPONENT) {
						PopUpMenu menu = new PopUpMenu("Ready for Battle", new String[] {"Press OK to begin battle."});
						PopUpMenu.ResponseAction okAction = new PopUpMenu.ResponseAction() {
							
							@Override
							public void execute(PopUpMenu popUp) {
								// Only stores the fleet. The battle starts on the next update
								// call, which takes it through consumeOpponent.
								setOpponent(opponent);
							}
						};
						menu.addButton("OK", PopUpMenu.RESPONSE.OK, okAction);
						menu.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
						menu.show(Main.getCurrentStage());
					}
				} else if (object instanceof YourUserId) {
					YourUserId yourId = (YourUserId) object;
					setUserId(yourId.userId);
                    OnlineMenu.queueLabelUpdate();
				} else if (object instanceof YourFleetScore) {
					YourFleetScore score = (YourFleetScore) object;
					eloScore.set(score.score);
					setWins(score.wins);
					setLosses(score.losses);
                    OnlineMenu.queueLabelUpdate();
				} else if (object instanceof YourRank) {
                    YourRank rank = (YourRank)object;
                    setRank(rank.rank);
                    setLowestRank(rank.lowestRank);
                    OnlineMenu.queueLabelUpdate();
                } else if (object instanceof NetCommon.MatchResult) {
                    NetCommon.MatchResult result = (NetCommon.MatchResult) object;
                    // The server's copy of a result is removed from the pending results, then
                    // score and rank are fetched again so the menu shows the new standing.
                    MatchResults.removeMatchResult(result);
                    client.sendTCP(new YourFleetScore());
                    client.sendTCP(new YourRank());
				} else if (object instanceof RedeemCode) {
                    RedeemCode code = (RedeemCode) object;
                    // A null item grants nothing, leaves the code unconfirmed and leaves any wait
                    // running.
                    SKU.Item item = SKU.Item.getItemBySKU(code.SKUName);
                    if (item == null) {
                        PopUpMenu.error("Nothing to redeem");
                    } else {
                        // we have a good code to redeem!
                        GameData.disableAdsPermanently();
                        GameData.adjustCredits(item.credits);
                        GameData.adjustResearchPoints(item.research);
                        PopUpMenu.simpleMenu("Redeemed Code", Align.left, String.format("Credits: %d\nResearch: %d", item.credits, item.research))
                                .show(Main.getCurrentStage());
                        // Confirms to the server only after the credits and research have been
                        // added locally.
                        consumeCode(code);
                        cancelWaitForServerResponse();
                    }
                } else if (object instanceof NetCommon.LeaderBoardPackage) {
                    NetCommon.LeaderBoardPackage boards = (NetCommon.LeaderBoardPackage) object;
                    LeaderMenu.updateLeaderBoards(boards);
                    cancelWaitForServerResponse();
                }
			}
		}) {
			@Override
			protected void queue(Runnable runnable) {
				Gdx.app.postRunnable(runnable);
			}
		});
	}

    /**
     * Sends back the same code string to tell the server its rewards were applied.
     */
    private static void consumeCode(RedeemCode code) {
        NetCommon.ConsumedRedeemCode consumed = new NetCommon.ConsumedRedeemCode();
        consumed.code = code.code;
        client.sendTCP(consumed);
    }

    private static void setUserId(int id) {
		synchronized(lock) {
			userId = id;
			Tools.log.debug("User ID set from server data: " + userId);
		}
	}
	
	/**
	 * Returns the cached id, which is -1 until the server answers. In that case it also sends a
	 * new request, so a later call may return the real id.
	 */
	public static int getUserId() {
		synchronized(lock) {
			if (userId < 0) {
				client.sendTCP(new YourUserId());
			}
			return userId;
		}
	}
	
	private static void setWins(int wins) {
		synchronized(lock) {
			Online.wins = wins;
		}
	}
	
	private static void setLosses(int losses) {
		synchronized(lock) {
			Online.losses = losses;
		}
	}

	private static void setRank(int rank) {
        synchronized(lock) {
            Online.rank = rank;
        }
    }

    private static void setLowestRank(int lowest) {
        synchronized(lock) {
            Online.lowestRank = lowest;
        }
    }

	public static int getWins() {
		synchronized(lock) {
			return wins;
		}
	}
	
	public static int getLosses() {
		synchronized(lock) {
			return losses;
		}
	}

	public static int getRank() {
        synchronized(lock) {
            return rank;
        }
    }

    public static int getLowestRank() {
        synchronized(lock) {
            return lowestRank;
        }
    }
	
	/**
	 * Works like getUserId: a negative score returns -1 at once and triggers a new YourFleetScore
	 * request.
	 */
	public static int getEloScore() {
		synchronized(lock) {
			int elo = eloScore.get();
			if (elo < 0) {
				client.sendTCP(new YourFleetScore());
			}
			return elo;
		}
	}
	
	private static void setOpponent(NetCommon.ServerFleet opponent) {
		synchronized(lock) {
			waitingOpponent = opponent;
		}
	}
	
	/**
	 * Hands the opponent from the Ready for Battle popup to the game loop's update; clearing it
	 * under the same lock means each fleet starts at most one battle.
	 */
	private static NetCommon.ServerFleet consumeOpponent() {
		synchronized(lock) {
			NetCommon.ServerFleet temp = waitingOpponent;
			waitingOpponent = null;
			return temp;
		}
	}

	/**
	 * Connects first when needed, which can block for up to 15 seconds. A failed connect clears
	 * any wait and shows an error popup.
	 */
	public static void login(String userName, String password) {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			UserLogin login = new UserLogin();
			login.userName = userName;
			login.password = password;
			// The wait starts before sending, as the reply may come at once; a reply handler or the
			// 5 second timeout clears it.
			waitForServerResponse();
			client.sendTCP(login);
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	public static void register(String userName, String password, String email) {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			RegisterUser account = new RegisterUser();
			account.userName 	= userName;
			account.password	= password;
			account.email		= email;
			waitForServerResponse();
			client.sendTCP(account);
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	/**
	 * Blocks the calling thread for up to 15000 ms while it connects to host and port, and throws
	 * IOException on failure.
	 */
	private static void clientConnect() throws IOException {
		client.connect(15000, host, port);
	}
	
	/**
	 * Asks the server for a matched opponent and sends the player's current fleet with the
	 * request. The answer comes back as a ServerFleet, handled in the listener.
	 */
	public static void fight() {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			NetCommon.GetOpponent fightReq = new NetCommon.GetOpponent();
			fightReq.writeFleet = generateWriteFleet();
			client.sendTCP(fightReq);
			waitForServerResponse();
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	/**
	 * Sends the email for a password reset; the server's answer comes back as a Message popup.
	 */
	public static void requestPasswordReset(String email) {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			ForgotPassword forgot = new ForgotPassword();
			forgot.email = email;
			waitForServerResponse();
			client.sendTCP(forgot);
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	/**
	 * Sends both passwords to the server, which replies with a Message.
	 */
	public static void requestPasswordChange(String oldPassword, String newPassword) {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			ChangePassword change = new ChangePassword();
			change.oldPassword = oldPassword;
			change.newPassword = newPassword;
			client.sendTCP(change);
			waitForServerResponse();
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	/**
	 * Like fight, but names the opponent by player name.
	 */
	public static void fightByName(String name) {
		try {
			if (!client.isConnected()) {
				clientConnect();
			}
			RequestMatchAgainstPlayer fight = new RequestMatchAgainstPlayer();
			fight.playerName = name;
			fight.writeFleet = generateWriteFleet();
			client.sendTCP(fight);
			waitForServerResponse();
		} catch (IOException ex) {
			cancelWaitForServerResponse();
			PopUpMenu.error("Cannot connect to server");
		}
	}
	
	/**
	 * Called when the server sends SEND_WRITE_FLEET. If the fleet has no units, nothing is sent
	 * and an error popup shows.
	 */
	public static void sendFleetToServer() {
		if(Fleet.playerFleet.allNone()) {
			PopUpMenu.error("Your fleet has no units!");
			return;
		}
		NetCommon.WriteFleet writePacket = generateWriteFleet();
		client.sendTCP(writePacket);
	}
	
	/**
	 * Turns the player's global fleet, upgrades and perks into JSON strings as they stand when
	 * called.
	 */
	private static NetCommon.WriteFleet generateWriteFleet() {
		NetCommon.WriteFleet writePacket = new NetCommon.WriteFleet();
		writePacket.fleetJson = Fleet.playerFleet.serializeToJson();
		writePacket.upgradesJson = Upgrades.playerUpgrades.serializeToJson();
		writePacket.perksJson = PerkManager.playerPerks.serializeToJson();
		return writePacket;
	}
	
	// load opponent upgrades, fleet, start battle
	public static void startBattle(NetCommon.ServerFleet fleet) {
		opponentName = fleet.getName();
		opponentRating = fleet.getScore();
		Fleet opponent = Fleet.deserializeFromJson(fleet.getFleetJson(), Faction.ID.ENEMY, "opponent");
		Fleet.enemyFleet = opponent;
		Upgrades.enemyUpgrades.deserializeFromJson(fleet.getUpgradesJson());
		opponentUpgradeLevel = Upgrades.enemyUpgrades.getAverageUpgradeLevel();
		PerkManager.enemyPerks = PerkManager.deserializeFromJson(fleet.getPerksJson());
		if (opponent == null) {
			PopUpMenu.error("Enemy fleet data invalid");
			return;
		}
		Mission mission = new Mission(MissionType.Online);
		// Wave index 0 is the only wave of this mission.
		Wave w1 = new Wave(0, mission);
		w1.factionID = Faction.ID.ENEMY;
		
		// add opponent units that have a structure
		for (Unit u : opponent.getUnits()) {
			if (u.getStructureModel().type != StructureModel.Type.NONE) {
				w1.addEnemyUnits(u, 1);
			}
		}
		
		Mission.setCurrentMission(mission);
        // This user is userA, the opponent is userB, and the match counts as a loss until win
        // runs. It is added to MatchResults before the screen changes.
        currentMatch = new NetCommon.MatchResult();
		currentMatch.userA = getUserId();
		currentMatch.userB = fleet.getUserId();
		currentMatch.aWins = false;
        MatchResults.addResult(currentMatch);
		Main.instance.hud.startMission();
		Main.instance.setScreen(Main.instance.hud);
	}
	
	/**
	 * Each call starts the battle of the waiting opponent, if there is one. consumeOpponent clears
	 * the fleet, so one accepted fleet starts one battle.
	 */
	public static void update() {
		// handle things like waiting opponent
		NetCommon.ServerFleet opponent = consumeOpponent();
		if (opponent != null) {
			startBattle(opponent);
		}
	}

	public static String getOpponentName() {
		return opponentName;
	}

	public static int getOpponentRating() {
		return opponentRating;
	}
	
	public static float getOpponentUpgradeLevel() {
		return opponentUpgradeLevel;
	}

    /**
     * Empties the screen history, then shows the login menu without pushing the current screen.
     */
    public static void returnToLoginMenu() {
        Main.instance.prevScreens.clear();
        Main.instance.setScreenNoPush(Main.instance.loginMenu);
    }

    /**
     * Atomic because it is armed by request methods and cleared by reply handlers and the timeout
     * check.
     */
    private static AtomicBoolean waitingForServerResponse = new AtomicBoolean(false);
    private static AtomicLong startWaitingTime = new AtomicLong();
    /**
     * Five seconds in nanoseconds, matching TimeUtils.nanoTime.
     */
    private final static long SERVER_TIMEOUT = Time.Nano.second * 5;

    public static void waitForServerResponse() {
        waitingForServerResponse.set(true);
        startWaitingTime.set(TimeUtils.nanoTime());
    }

    public static void cancelWaitForServerResponse() {
        waitingForServerResponse.set(false);
    }

    /**
     * When the wait has run longer than SERVER_TIMEOUT, it shows a timeout popup, clears the flag
     * and returns false, so the popup appears once per wait. For example, armed at 0 ns and polled
     * at 6,000,000,000 ns, the elapsed time is greater than 5,000,000,000, so it returns false.
     */
    public static boolean isWaitingForServerResponse() {
        boolean waiting = waitingForServerResponse.get();
        if (waiting) {
            // have we reached a timeout?
            long elapsed = TimeUtils.nanoTime() - startWaitingTime.get();
            if (elapsed > SERVER_TIMEOUT) {
                PopUpMenu.error("Server timed out");
                cancelWaitForServerResponse();
                waiting = false;
            }
        }
        return waiting;
    }

    public static void gotResponseFromServer() {
        waitingForServerResponse.set(false);
    }

    /**
     * Sends the result packet as it is; the server's copy returns through the MatchResult branch
     * of the listener.
     */
    public static void reportMatchResult(NetCommon.MatchResult result) {
        client.sendTCP(result);
    }

    /**
     * Marks this user as the winner and hands the result to MatchResults.
     */
    public static void win() {
        if (currentMatch == null) {
            return;
        }
        currentMatch.aWins = true;
        MatchResults.processResults();
        currentMatch = null;
    }

    /**
     * Keeps aWins false, passes the result on, and ends the match like win does.
     */
    public static void loss() {
        if (currentMatch == null) {
            return;
        }
        currentMatch.aWins = false;
        MatchResults.processResults();
        currentMatch = null;
    }

    /**
     * No wait is armed here. The answer comes back as a RedeemCode, handled in the listener.
     */
    public static void redeemCode(String code) {
        RedeemCode redeem = new RedeemCode();
        redeem.code = code;
        client.sendTCP(redeem);
    }

    /**
     * The answer comes back as a LeaderBoardPackage, which updates LeaderMenu and ends this wait.
     */
    public static void getLeaderBoards() {
        client.sendTCP(NetCommon.ServerRequest.SEND_LEADER_BOARDS);
        waitForServerResponse();
    }


}
