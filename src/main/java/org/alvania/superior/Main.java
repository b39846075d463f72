/*
 * Runs the libGDX game loop and screen navigation for the app, with one static instance shared by
 * the other classes. The first render frame only draws a loading image and sets a flag. The next
 * frame runs initialize(), which builds data, art, menus and physics, and sets isInitialized last.
 * After that, each frame finishes pending asset loads, renders the screen and, on the HUD, steps
 * the battle at a fixed time step. setScreen pushes the outgoing screen onto prevScreens, and
 * backOneScreen pops it. Battle exit and the IAP menu are handled as flags between frames.
 */
package org.alvania.superior;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Stack;

import org.alvania.superior.ads.AdManager;
import org.alvania.superior.analytics.Analytics;
import org.alvania.superior.audio.AudioManager;
import org.alvania.superior.data.GameData;
import org.alvania.superior.data.Shop;
import org.alvania.superior.entity.Bullet;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.feedback.FeedbackHandler;
import org.alvania.superior.font.FontManager;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.lang.Lang;
import org.alvania.superior.lang.LocaleLord;
import org.alvania.superior.menu.AbstractMenu;
import org.alvania.superior.menu.DebugMenu;
import org.alvania.superior.menu.HUD;
import org.alvania.superior.menu.IAPMenu;
import org.alvania.superior.menu.LeaderMenu;
import org.alvania.superior.menu.LoginMenu;
import org.alvania.superior.menu.MainMenu;
import org.alvania.superior.menu.MenuTools;
import org.alvania.superior.menu.MissionSelectMenu;
import org.alvania.superior.menu.MockDebugMenu;
import org.alvania.superior.menu.ModifyMenu;
import org.alvania.superior.menu.OnlineMenu;
import org.alvania.superior.menu.OptionsMenu;
import org.alvania.superior.menu.PerkMenu;
import org.alvania.superior.menu.PopUpMenu;
import org.alvania.superior.menu.RedeemCodeMenu;
import org.alvania.superior.menu.ResearchMenu;
import org.alvania.superior.menu.UnitChooserMenu;
import org.alvania.superior.menu.UnitMenu;
import org.alvania.superior.missions.AdaptiveDifficulty;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.MissionGrid;
import org.alvania.superior.missions.RandomGroup;
import org.alvania.superior.missions.SectorLink;
import org.alvania.superior.modules.LaserInit;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ModuleData;
import org.alvania.superior.modules.TechLevel;
import org.alvania.superior.modules.bomb.BomberAI;
import org.alvania.superior.online.MatchResults;
import org.alvania.superior.online.Online;
import org.alvania.superior.purchase.PurchaseManager;
import org.alvania.superior.social.Social;
import org.alvania.superior.utils.AssetLord;
import org.alvania.superior.utils.FramerateManager;
import org.alvania.superior.utils.GraphicsTools;
import org.alvania.superior.utils.IntervalManager;
import org.alvania.superior.utils.Time;
import org.alvania.superior.utils.Tools;
import org.alvania.superior.utils.UniqueID;
import org.alvania.superior.video.ResolutionChooser;

public class Main extends Game {

	/**
	 * Menus that getScreenByClass and toggleTableDebug search; it is rebuilt by createMenus.
	 */
	private Array<Screen> screenList = new Array<Screen>();
	public static Application.ApplicationType Platform;
	/**
	 * Runtime class of the last screen passed to setScreen, so a rebuild by createMenus can reopen
	 * the same kind of menu.
	 */
	private Class currentScreenClass;
	public Stack<Screen> prevScreens = new Stack<Screen>();

	public static Main instance;
	public DebugMenu debugMenu;
	public ResolutionChooser resChooser;
	public Art art;

	public ModifyMenu modifyMenu;
	public MissionSelectMenu missionSelectMenu;
	public UnitChooserMenu unitChooserMenu;
	public UnitMenu unitMenu;
	public ResearchMenu researchMenu;
	public PerkMenu perkMenu;
	public HUD hud;

	public MissionGrid missionGrid;
	public OptionsMenu optionsMenu;
	private InputHandler inputHandler;
	/**
	 * The two flags drive the startup handshake in render: not initialized leads to a loading
	 * screen plus a request, and the request leads to initialize() on the next frame.
	 */
	private boolean isInitialized = false;
	private boolean initRequested = false;

	public Main() {
		instance = this;
	}

	public static boolean isAndroid() {
		return Platform == Application.ApplicationType.Android;
	}

	public static boolean isDesktop() {
		return Platform == Application.ApplicationType.Desktop;
	}

	public static boolean isIOS() {
		return Platform == Application.ApplicationType.iOS;
	}

	public static boolean isDebug() {
		return Gdx.app.getLogLevel() == Application.LOG_DEBUG;
	}


	@Override
	public void create() {

		// Must be set before any isAndroid/isDesktop/isIOS call, including the one at the top of
		// initialize().
		Platform = Gdx.app.getType();
		// set default log level (can be changed in debug menu)
		Gdx.app.setLogLevel(Application.LOG_ERROR);
		Tools.log.debug("Main create");

		// the real initialization code is in initialize()
		isInitialized = false;
		initRequested = false;
	}

	public void initialize() {
		if (isDesktop()) {
			resChooser = new ResolutionChooser();
		}
		// The order below matters: View is created before createMenus because createMenus builds
		// the InputHandler from it. isInitialized is set only at the very end, so render runs no
		// game logic on a half-built state.
		AdaptiveDifficulty.instanceDirty = true;
		TechLevel.initialize();
		UniqueID.initialize();
		Tools.log.info("UniqueID: '" + UniqueID.getDeviceID() + "'");
		GraphicsTools.initialize();
		Box2DUtils.initialize();
		Bullet.initialize();
		Laser.initialize();
		Missile.initialize();
		Tools.log.debug("Main init");
		instance = this;
		String fullName = getClass().getPackage().toString(); // returns something like "package org.alvania.superior"
		// Strips the "package " prefix, so "package org.alvania.superior" becomes
		// "org.alvania.superior".
		packageName = fullName.replaceFirst("package ", "");

		Lang.initialize(new LocaleLord());


		Time time = new Time();

		time.start("Assets");
		AssetLord.initialize();
		AssetLord.loadAssets();
		time.stop();

		time.start("Fonts");
		fontManager = new FontManager();
		time.stop();

		time.start("GameData");
		GameData.initialize();
		time.stop();

		time.start("Audio");
		AudioManager.loadSounds(); // load sound data
		time.stop();

		time.start("Art");
		art = new Art();
		time.stop();

		time.start("ModuleData");
		BackgroundObject.initialize();
		ModuleData.initialize();
		time.stop();

		time.start("Fleet");
		Fleet.initialize();
		time.stop();

		time.start("Shop");
		Shop.initialize();
		time.stop();

		time.start("RandomGroup");
		RandomGroup.initialize();
		time.stop();

		time.start("MissionGrid");
		SectorLink.initialize();
		loadMissionGrid();
		time.stop();

		fpslogger = new FPSLogger();

		view = new View();
		MenuTools.initialize();
		GameData.loadPlayerUpgrades();
		GameData.loadBuyables();

		createMenus();

		GameData.handleFirstStartup();

		time.start("Physics");
		Physics.initialize();
		time.stop();

		time.start("Clouds");
		Cloud.initialize();
		Cloud.generateStartClouds();
		time.stop();

		DyingStructure.initialize();
		Entity.initialize();
		Targeting.initialize();
		Explosion.initialize();

		time.start("Lights");
		Lights.initialize();
		time.stop();

		MatchResults.initialize();

		StructureModel.initialize();

		isInitialized = true;
	}

	public void loadMissionGrid() {
		missionGrid = new MissionGrid();

		GameData.loadMissionCompletionData();
	}

	public void createMenus() {
		MenuTools.initialize();
		Time time = new Time();
		time.start("Menu Creation");
		mainMenu = new MainMenu();
		// The log level set in create is LOG_ERROR, so the MockDebugMenu is built unless the level
		// was raised before the menus are rebuilt.
		hud = new HUD();

		if (Gdx.app.getLogLevel() == Application.LOG_DEBUG) {
			debugMenu = new DebugMenu();
		} else {
			debugMenu = new MockDebugMenu();
		}

		unitMenu = new UnitMenu();
		researchMenu = new ResearchMenu();
		modifyMenu = new ModifyMenu();
		unitChooserMenu = new UnitChooserMenu();
		missionSelectMenu = new MissionSelectMenu();
		optionsMenu = new OptionsMenu();
		iapMenu = new IAPMenu();
		perkMenu = new PerkMenu();
		redeemCodeMenu = new RedeemCodeMenu();
		loginMenu = new LoginMenu();
		leaderMenu = new LeaderMenu();

		// Old menu instances are dropped; getScreenByClass only finds the instances added below.
		screenList.clear();

		screenList.add(hud);
		screenList.add(mainMenu);
		screenList.add(debugMenu);
		screenList.add(unitMenu);
		screenList.add(modifyMenu);
		screenList.add(researchMenu);
		screenList.add(unitChooserMenu);
		screenList.add(missionSelectMenu);
		screenList.add(iapMenu);
		screenList.add(optionsMenu);
		screenList.add(loginMenu);
		screenList.add(leaderMenu);
		if (Main.isOnlineEnabled()) {
			onlineMenu = new OnlineMenu();
			screenList.add(onlineMenu);
		}

		// This must be created before setScreen, because setScreen calls
		// inputHandler.setScreenInput.
		inputHandler = new InputHandler(view);
		// First build opens the main menu; a rebuild, as from reloadAssets, reopens a screen of
		// the same class as before.
		if (currentScreenClass == null) {
			setScreen(instance.mainMenu);
		} else {
			setScreen(getScreenByClass(currentScreenClass));
		}
		// setScreen just pushed the outgoing screen, which is an instance from before the rebuild,
		// so the history is cleared to avoid returning to stale menus.
		prevScreens.clear();
		// This repeats the input binding so it matches the active screen even when setScreen
		// returned early.
		inputHandler.setScreenInput(getScreen());
		time.stop();
	}

	/**
	 * Matches by exact runtime class name, so a subclass does not match its parent. It throws if
	 * the class is not in screenList, which happens for screens never added there.
	 */
	public static AbstractMenu getScreenByClass(Class screenClass) {
		String s = screenClass.toString();
		for (int i = 0; i < instance.screenList.size; i++) {
			Object o = instance.screenList.get(i);
			if (o.getClass().toString().equals(s)) {
				return (AbstractMenu) o;
			}
		}
		throw new GdxRuntimeException("Couldn't find screen by class: " + s);
	}


	public Analytics analytics;

	public static void startAnalytics(Analytics analytics) {
		instance.analytics = analytics;
		System.out.println("Starting analytics from Main");
		instance.analytics.start();
	}


	private static String packageName;

	public static String getPackageName() {
		return packageName;
	}

	public static long getFrameTime() {
		return frameTime;
	}

	/**
	 * If the history is empty, the main menu asks to exit, and any other screen falls back to the
	 * main menu.
	 */
	public static void backOneScreen() {
		if (instance.prevScreens.size() > 0) {
			Screen screen = instance.prevScreens.pop();
			instance.setScreenNoPush(screen);
		} else {
			if (instance.getScreen() == instance.mainMenu) {
				instance.exitGame();
			} else {
				instance.setScreenNoPush(instance.mainMenu);
			}
		}
	}

	/**
	 * setScreen pushes the outgoing screen, and the pop removes that entry again. The result is a
	 * switch that leaves the history as it was before the call.
	 */
	public void setScreenNoPush(Screen screen) {
		setScreen(screen);
		if (!prevScreens.isEmpty()) {
			prevScreens.pop();
		}
	}

	// if using setScreen(), the previous screen is added to stack
	@Override
	public void setScreen(Screen screen) {
		// always save before switching between screens of any kind
		GameData.saveData();

		if (screen != null) {
			// A MockDebugMenu is never shown; switching to it does nothing besides the save above.
			if (screen instanceof MockDebugMenu) {
				return;
			}
		}
		if (screen == null || screen == getScreen()) {
			return; // don't create duplicates
		}
		currentScreenClass = screen.getClass(); // remember last screen
		Screen lastScreen = getScreen();
		if (lastScreen != null) {
			prevScreens.push(lastScreen);
		}
		inputHandler.setScreenInput(screen);

		// Ads are hidden on every screen except the battle HUD; pauseGame and resumeGame handle
		// the ad while on the HUD.
		if (screen != hud) {
			AdManager.hideAd();
		}
		super.setScreen(screen);
	}

	public static boolean battleExitRequested;
	public View view;

	public static long frame;
	private static long frameTime;

	/**
	 * The tick counter advances once every 6 physics frames (frames 6, 12, 18, ...), and each tick
	 * runs tick().
	 */
	public static final int framesPerTick = 6;
	public static long tick;
	public static final int ticksPerSecond = 10;

	public static boolean fastForward;
	/**
	 * With fast-forward on, each physics step consumes TIME_STEP/8 of real time, so eight steps
	 * run where one normally would.
	 */
	public static final float fastForwardSpeed = 8.0f;


	/**
	 * Real time not yet consumed by fixed physics steps, carried across render calls.
	 */
	private static float accumulatedDT;
	FPSLogger fpslogger;
	public MainMenu mainMenu;
	public FeedbackHandler feedbackHandler;
	public Social social;
	public FontManager fontManager;
	public PurchaseManager purchaseManager;
	public static long millisTime;
	public static boolean iapMenuRequested;

	@Override
	public void render() {
		// if any assets have changed, reload them before processing any other game logic
		reloadAssets();

		millisTime = TimeUtils.millis();
		// On the frame after the loading screen was drawn, initialization runs and the frame ends
		// without rendering anything else.
		if (initRequested) {
			initRequested = false;
			this.initialize();
			return;
		}
		if (!isInitialized) {
			showLoadingScreen();
			initRequested = true;
			return;
		}
		if (!isIOS()) {
			AdManager.showInterstitial();
		}

	// This blocks the frame until the asset manager has finished every queued asset.
	while (!AssetLord.getManager().update()) {
		Tools.log.debug("Asset loading: " + AssetLord.getManager().getProgress());
	}

	float dt = Gdx.graphics.getDeltaTime();
	FramerateManager.update(dt);

	if (profilingGL) {
		glProfiler.reset();
	}
	Screen screen = getScreen();

	// Battle rendering uses wall-clock time for frameTime. The simulation advances only while
	// unpaused, but the view and input still run while paused.
	if (screen == hud) {
		frameTime = millisTime;  // use system time to render battle

		view.render();

		if (!paused) {
			gameLoop(dt);
		}
		inputHandler.handle();

	} else {
		// While a server reply is pending, non-battle screens sleep 100 ms and skip rendering for
		// that frame; an interrupt falls through to a normal render.
		if (Online.isWaitingForServerResponse()) {
			try {
				// sleep while waiting for server
				Thread.sleep(100);
				return;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	screen.render(dt);

		GraphicsTools.update(dt);



	// Battle exit spans two frames. The first frame resets the battle and cleans up, then sets
	// processBattleExitRequested. The next frame calls hud.goBack().
	if (processBattleExitRequested) {
		hud.goBack();
		processBattleExitRequested = false;
	} else {
		// process exit requests one cycle at a time
		if (battleExitRequested && screen == hud) {
			resetBattle();
			cleanUp(); // clean up one last time
			battleExitRequested = false;
			processBattleExitRequested = true;
		} else {
			// A queued IAP menu waits until no fade is running and no battle exit is in progress.
			if (!GraphicsTools.fading) {  // don't allow while fading
				if (iapMenuRequested) {
					setScreen(iapMenu);
					iapMenuRequested = false;
				}
			}
		}
	}

	}

	/**
	 * This releases objects removed during the last step and refreshes lights. gameLoop calls it
	 * at the start of every physics step.
	 */
	public void cleanUp() {
		Tools.processReleasedVectors();
		Laser.cleanUp();
		Explosion.cleanUp();
		Entity.cleanUp();
		Mine.cleanUp();

		Lights.updateLights();
	}

	public static boolean processBattleExitRequested;

	// stop everything quickly with one last clean up,
	// delay until next cycle to save battle data
	private void resetBattle() {
		// Mission results are processed before units and effects are removed.
		GameData.processEndOfMission();
		DebugMenu.removeAllUnitsFromGame();
		Laser.removeAll();
		Explosion.removeAll();
		View.removeAllParticleEffects();
		AudioManager.stopAllSounds();

		WeaponSmokePuff.destroyAll();
		Lights.removeAll();
		Scrap.removeAll();
		Mine.removeAll();
		DyingStructure.removeAll();

		art.resetStructureSprites();

		System.gc();
	}

	private static boolean paused;
	public IAPMenu iapMenu;
	public RedeemCodeMenu redeemCodeMenu;
	public OnlineMenu onlineMenu;
	public LoginMenu loginMenu;
	public LeaderMenu leaderMenu;

	/**
	 * Every 6th frame, each entity in Entity.playerStructures is cast to Structure and
	 * auto-repaired; the cast fails for an entity that is not a Structure.
	 */
	private void tick() {
		for (Entity entity : Entity.playerStructures) {
			Structure structure = (Structure) entity;
			structure.autoRepair();
		}
	}

	private void gameLoop(float dt) {
		AudioManager.update();
		// Clamping dt bounds how many fixed steps one render can run. For example, a 0.1 s hitch
		// adds only 0.0334 s to the accumulator.
		float maxDt = 0.0334f; // a smidgeon above 1/30 so float math error doesn't allow one more iteration
		if (dt > maxDt) {
			dt = maxDt;
		}
		accumulatedDT += dt;
		float dtTarget = Physics.TIME_STEP;
		if (fastForward) {
			dtTarget = Physics.TIME_STEP / fastForwardSpeed;
		}

		// main loop
		while (accumulatedDT >= dtTarget) {
			// cleanUp runs before each step because several steps can run in one render when
			// fast-forward is on.
			cleanUp(); // when fast-forward is enabled, must clean up ahead of time
			frame++;
			if (frame % framesPerTick == 0) {
				tick();
				tick++;
			}
			Physics.runPhysics();
			// Any leftover below dtTarget stays in accumulatedDT for the next render call.
			accumulatedDT -= dtTarget;

			WeaponSmokePuff.updateAll();
			// Targeting is refreshed only on frames divisible by 10.
			if (frame % 10 == 0) {
				Targeting.update();
			}

			Mission.update();
			BomberAI.update();

			updateEntities();
			updateModules();
			updateClouds();
			updateLasers();
			updateExplosions();

			Scrap.updateAll();  // one at a time instead of each debris having own loop

		}
	}

	private void updateEntities() {
		// The loop reads size on every pass, so entities added during an update are updated in the
		// same step. Destroyed entities stay in the list but are skipped.
		for (int i = 0; i < Entity.entities.size; i++) {
			Entity entity = Entity.entities.get(i);
			if (!entity.destroyed) {
				entity.update();
			}
		}
	}

	private void updateLasers() {
		for (int i = 0; i < Laser.lasers.size; i++) {
			Laser laser = Laser.lasers.get(i);
			if (!laser.finished) {
				laser.update();
			}
		}
	}

	private void updateModules() {
		for (int i = 0; i < Module.modules.size; i++) {
			Module module = Module.modules.get(i);
			module.update();
		}
	}

	private void updateExplosions() {
		for (int i = 0; i < Explosion.getExplosions().size; i++) {
			Explosion explosion = Explosion.getExplosions().get(i);
			explosion.update();
		}
		// Queued explosions are processed only after every existing explosion has updated.
		Explosion.processQueue();
	}

	private void updateClouds() {
		for (int i = 0; i < Cloud.clouds.size; i++) {
			Cloud cloud = Cloud.clouds.get(i);
			cloud.update();
		}
	}


	public void exitGame() {
		// The popup is attached to the current screen's stage. OK runs confirmExitAction, and
		// Cancel uses the popup's default cancel.
		Stage currentStage = getStageFromScreen(getScreen());
		PopUpMenu menu = new PopUpMenu("Exit Game", new String[]{
				"Are you sure you\nwish to exit the game?"
		});

		menu.addButton("OK", PopUpMenu.RESPONSE.OK, confirmExitAction);
		menu.addButton("Cancel", PopUpMenu.RESPONSE.CANCEL, PopUpMenu.defaultCancel);
		menu.show(currentStage);
	}

	private PopUpMenu.ResponseAction confirmExitAction = new PopUpMenu.ResponseAction() {
		@Override
		public void execute(PopUpMenu menu) {
			Tools.print("exiting...");
			quit();
		}
	};

	private static void quit() {
		Gdx.app.exit();
	}

	/**
	 * On the HUD the back key asks to end the battle, on the main menu it asks to exit, and
	 * anywhere else it goes back one screen.
	 */
	public void handleBackButton() {
		Screen screen = getScreen();

		if (screen == hud) {
			hud.endBattlePopUp();
		} else if (screen == mainMenu) {
			exitGame();
		} else {
			backOneScreen();
		}
	}

	@Override
	public void resize(int width, int height) {
		// The HUD stage viewport is updated without centering its camera. View.WIDTH and HEIGHT
		// come from Gdx.graphics rather than the arguments.
		if (hud != null && hud.stage != null) {
			hud.stage.getViewport().update(width, height, false);
		}
		View.WIDTH = Gdx.graphics.getWidth();
		View.HEIGHT = Gdx.graphics.getHeight();
		if (View.camera != null) {
			View.camera.setToOrtho(false, View.WIDTH, View.HEIGHT);
		}
	}

	@Override
	public void resume() {
		GameData.loadPrefs();
		Tools.log.debug("Main: resume");
		InputHandler.reset();
	}

	@Override
	public void dispose() {
		Tools.log.debug("Main: dispose");
		AssetLord.dispose();
	}

	// called on android when game gets put in background
	@Override
	public void pause() {
		Tools.log.debug("Main: pause");
		InputHandler.reset();
		pauseGame();
	}

	public static Stage getCurrentStage() {
		return getStageFromScreen(instance.getScreen());
	}

	public static AbstractMenu getCurrentMenu() {
		return (AbstractMenu) instance.getScreen();
	}

	/**
	 * The screen must be an AbstractMenu, or the cast throws.
	 */
	public static Stage getStageFromScreen(Screen screen) {
		return ((AbstractMenu) screen).stage;
	}

	public void toggleTableDebug() {
		View.debugTables = !View.debugTables;
		// update all screens
		for (Screen screen : screenList) {
			// Null entries are skipped; every other entry must be an AbstractMenu.
			if (screen == null) {
				continue;
			}
			AbstractMenu menu = (AbstractMenu) screen;
			menu.updateDebugForTables();
		}
	}

	public static void pauseGame() {
		pauseGame(true);
	}

	/**
	 * Sounds always pause, but the ad is shown only when the battle HUD is the active screen and
	 * showAd is true.
	 */
	public static void pauseGame(boolean showAd) {
		paused = true;
		AudioManager.pauseAllSounds();

		if (instance.getScreen() == instance.hud && showAd) {
			AdManager.showAd();
		}
	}

	public static void resumeGame() {
		paused = false;
		AudioManager.resume();

		if (instance.getScreen() == instance.hud) {
			AdManager.hideAd();
		}
	}

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * pauseGame is called without arguments here, so pausing through this method shows the ad on
	 * the HUD.
	 */
	public static void setPauseState(boolean isPaused) {
		if (isPaused) {
			pauseGame();
		} else {
			resumeGame();
		}
	}

	public static void endBattle() {
		battleExitRequested = true;
	}

	public static void queueIapMenu() {
		iapMenuRequested = true;
	}

	private static int frameOffset = IntervalManager.getNextOffset();  // each object/class will get a new offset when called

	public static void resetSocial() {
		if (instance.social == null) {
			return;
		}
		instance.social.reset();
	}


	/**
	 * The sprite is scaled to a fifth of the screen width and centered. For a 1000-px-wide screen
	 * and a 250-px texture, width = 500, ratio = 2, fudge = 0.8, so the sprite is 200 px wide at x
	 * = 400. The batch and texture are created and disposed on each call.
	 */
	private void showLoadingScreen() {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		SpriteBatch batch = new SpriteBatch();
		Texture t = new Texture(Gdx.files.internal("art/load_screen.png"));
		Sprite sprite = new Sprite(t);
		// Integer division happens before the float conversion, so an odd width such as 1001 gives
		// 500.
		float width = Gdx.graphics.getWidth() / 2;
		float height = Gdx.graphics.getHeight() / 2;
		float ratio = width / sprite.getWidth();
		float scale = 0.4f;
		float fudge = ratio * scale;
		sprite.setSize(sprite.getWidth() * fudge, sprite.getHeight() * fudge);
		sprite.setPosition(width - sprite.getWidth() / 2f, height - sprite.getHeight() / 2f);
		batch.begin();
		sprite.draw(batch);
		batch.end();
		batch.dispose();
		sprite.getTexture().dispose();
	}

	public static boolean isOnlineEnabled() {
		// online features are disabled
		return false;
	}

	public boolean requestAssetReload = false;  // trigger asset reload between render cycles

	/**
	 * render calls this first, so a reload happens between frames before any game logic runs.
	 */
	public void reloadAssets() {
		if (requestAssetReload) {
			requestAssetReload = false;
			Time time = new Time();
			time.start("Reloading Assets");

			// Before initialize() has created the font manager, the request is turned into
			// initRequested. The render in progress then sees it and runs initialize() in the same
			// frame.
			if (fontManager == null) { // not initialized yet: run the full initialization instead
				initRequested = true;
				return;
			}
			fontManager.regenerateFonts(false);
			// Rebuilding the menus reopens a screen of the same class as before and clears the
			// back history.
			createMenus();
			time.stop();
		}
	}

	public void resetAllSprites() {
		for (Entity entity : Entity.entities) {
			entity.resetSprite();
		}

		LaserInit.initialize();
		for (Module module : Module.modules) {
			module.resetSprite();
		}
		for (DyingStructure dyingStructure : DyingStructure.dyingStructures) {
			dyingStructure.resetSprite();
		}
	}

	/**
	 * reset the global object lists
	 */
	public static void resetLists() {
		Entity.initialize();
		Laser.initialize();
		Module.modules = new Array<Module>();
		Shield.shields = new Array<Shield>();
		Bullet.initialize();
		Missile.initialize();
		Explosion.explosions.clear();
		Targeting.initialize();
	}


	private void profileOpenGL() {
		glProfiler = new GLProfiler(Gdx.graphics);
		// When profilingGL is true, render resets the profiler's counters at the start of each
		// frame.
		glProfiler.enable();
		profilingGL = true;
	}

	private boolean profilingGL = false;
	private GLProfiler glProfiler;

}
