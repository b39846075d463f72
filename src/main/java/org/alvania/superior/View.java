/*
 * Draws each game frame with libGDX. A first SpriteBatch pass in world space paints the
 * backgrounds, order lines, entities, lasers, shields, explosions and reticles, in that order.
 * Then Lights.render runs, a ShapeRenderer pass draws weapon ranges, and a second batch pass draws
 * particles, off-screen markers, health bars and faction circles; screen-space UI and optional
 * debug layers come last. The camera, batch, particle pools and debug switches are static, so
 * other classes reach them through View, and a View must be constructed before those statics are
 * used. Scratch vectors such as pos are shared, so each method overwrites them before reading.
 */
package org.alvania.superior;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Comparator;

import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.input.InputHandler;
import org.alvania.superior.missions.Mission;
import org.alvania.superior.missions.Position;
import org.alvania.superior.modules.Module;
import org.alvania.superior.modules.ShieldInit;
import org.alvania.superior.perks.PerkManager;
import org.alvania.superior.utils.CustomParticleEffectPool;
import org.alvania.superior.utils.MoreColors;
import org.alvania.superior.utils.Tools;

/**
 * initialize reassigns the static camera, batch, debug renderer and particle pools, so building a
 * second View replaces those shared objects for every static caller.
 */
public class View {
	/**
	 * Created in initialize; helpers here draw into it only between the begin/end pairs in render.
	 */
	public static SpriteBatch batch;
	/**
	 * Cached GL20 handle used only to clear the color buffer at the start of render.
	 */
	private GL20 gl;
	private ShapeRenderer shapes;
	/**
	 * Rebuilt every frame in render as a screen-pixel projection; the selection box and off-screen
	 * markers use it so their size does not change with zoom.
	 */
	Matrix4 uiMatrix = new Matrix4();
	private static Box2DDebugRenderer debugRenderer;
	/**
	 * Scratch vector for a missile target's view position in drawMissileWaypoints.
	 */
	private Vector2 targPos = new Vector2();
	private Vector2 chasePoint = new Vector2();
	/**
	 * Filled only while debugMissileWaypoints is set, and cleared at the start of every
	 * drawMissileWaypoints call.
	 */
	private Array<Missile> missileDrawList = new Array<>();
	public static OrthographicCamera camera;
	/**
	 * Read once when the class loads, so these keep the startup window size; uiMatrix and the
	 * off-screen marker math both depend on them.
	 */
	public static int WIDTH = Gdx.graphics.getWidth();
	public static int HEIGHT = Gdx.graphics.getHeight();
	/**
	 * Screen height relative to a 1080-pixel reference, e.g. a 720-pixel-high window gives 0.667.
	 */
	public static float RATIO = (float)Gdx.graphics.getHeight() / 1080f;
	/**
	 * -1 means not yet initialized; updateLaserWaveAnimation replaces it with the art's original
	 * region Y on its first call.
	 */
	public static int waveOffsetY = -1;
	// world and UI drawing constants
	public static final int WORLD_WIDTH_PIXELS = 49152;
	/**
	 * With the width, this sets the sky sprite size in setSkyBackground and the horizontal extent
	 * of the world drawing.
	 */
	public static final int WORLD_HEIGHT_PIXELS = 24576;
	public static int FAR_LEFT; // gets set based on WORLD_WIDTH_PIXELS
	/**
	 * FAR_LEFT and FAR_RIGHT are ±24576, half the world width, so the drawn world is centred on x
	 * = 0.
	 */
	public static int FAR_RIGHT;
	/**
	 * The ground tile is the art's own Sprite, not a copy, so size changes made here affect it
	 * everywhere.
	 */
	private Sprite groundBackground;
	private Sprite skyBackground;
	private Sprite blackBorderTop;
	private Sprite blackBorderSide;
	/**
	 * Zoom limits are enforced only by constrainZoom at the start of render, so zoomCamera may
	 * leave the zoom outside them until the next frame.
	 */
	public static final float minZoom = .5f;
	public static final float maxZoom = 40f;
	/**
	 * Each flash counter climbs by 0.01 per frame from -0.25 to 0.25 and wraps, and the line color
	 * is 0.9 - |counter|, so it pulses between 0.65 and 0.9.
	 */
	private final float flashBase = 0.9f;
	private final float flashMax = 0.25f;
	/**
	 * Red and blue counters are static while the green one is per instance; each is advanced once
	 * per frame by its own draw method.
	 */
	private static float redFlash;
	private static float blueFlash;
	private float greenFlash = 0;
	/**
	 * Scratch list for drawSteering, refilled from Entity.missiles on each call.
	 */
	Array<Missile> drawList = new Array<>();
	/**
	 * barWidth and healthRatio are overwritten per structure in drawHealthBars and
	 * drawFactionColorCircles; they carry no state between frames.
	 */
	private float barWidth;
	private float healthRatio;
	private Color healthColor = new Color();
	private float rot;
	/**
	 * Each effect below is a template loaded once in initialize, paired with a pool that copies
	 * it; every pool starts with 0 free effects and keeps at most 1000.
	 */
	private static ParticleEffect missLightPeff;
	private static CustomParticleEffectPool missLightPool;
	private static ParticleEffect missMediumPeff;
	private static CustomParticleEffectPool missMediumPool;
	private static ParticleEffect missHeavyPeff;
	private static CustomParticleEffectPool missHeavyPool;
	private static ParticleEffect bulletPeff;
	private static CustomParticleEffectPool bulletPool;
	private static ParticleEffect flakBulletPeff;
	private static CustomParticleEffectPool flakBulletPool;
	private static ParticleEffect largeExplosionPeff;
	private static CustomParticleEffectPool largeExplosionPool;
	private static ParticleEffect veryLargeExplosionPeff;
	private static CustomParticleEffectPool veryLargeExplosionPool;
	private static ParticleEffect laserSparksPeff;
	private static CustomParticleEffectPool laserSparksPool;
	/**
	 * Laser spark effects released while still animating; processLaserSparksCompletion frees each
	 * one to laserSparksPool once it completes. The delayed-removal array lets that loop remove
	 * entries while it iterates.
	 */
	private static DelayedRemovalArray<ParticleEffectPool.PooledEffect> completingLaserSparks = new DelayedRemovalArray<>();
	public static boolean trackSelected;
	private static final float maxHealthBarZoom = 40f; // stop drawing health bars if zoomed out past this point
	private static final float barHeight = 24f;
	/**
	 * A bar's width in view units is max health divided by this, e.g. 5000 max health gives a
	 * 200-unit bar; the shield bar uses the same divisor on max shield charge.
	 */
	private static final float barWidthDivisor = 25f;
	/**
	 * Taken from the green circle sprite in the constructor and used to offset all faction
	 * circles, whatever their color.
	 */
	private float factionCircleDiameter;
	/**
	 * Shared scratch vector written by most draw methods; no method may expect it to keep its
	 * value across another draw call.
	 */
	private static Vector2 pos = new Vector2();
	/**
	 * Camera matrix scaled by WORLD_TO_VIEW, so the Box2D debug renderer, which works in physics
	 * units, lines up with the sprites.
	 */
	private static Matrix4 debugMatrix = new Matrix4();
	/**
	 * Public debug switches set from outside; a draw method that checks one, such as
	 * drawBox2DDebug through debugBodies, does nothing while its switch is false.
	 */
	public static boolean debugBodies;
	public static boolean debugBodyRadii;
	public static boolean debugWaypoints;
	public static boolean debugTargets;
	public static boolean debugTargetLines;
	public static boolean debugSteering;
	public static boolean debugExplosions;
	public static boolean debugMissileWaypoints;
	public static boolean debugWeaponRanges;
	public static boolean debugModuleAiming;
	public static boolean debugTables;
	public static boolean debugFactions = true;
	public static boolean debugHUDDraw = true;
	/**
	 * Also gates drawFactionColorCircles, so turning it off hides both bars and faction circles.
	 */
	public static boolean drawHealthBars = true;
	/**
	 * Label slots for drawQueryUnitWeaponLabels, indexed by non-bomb weapon order; each label is
	 * created the first time its slot is used, then added to the HUD stage once and reused.
	 */
	private static Array<Label> weaponLabels = new Array<>();
	static { // initialize once on class load
		// Pre-fills 10 null slots so get and set by index work before any label exists.
		for (int i = 0; i < 10; i++) {
			weaponLabels.add(null);
		}
	}
	
	public View() {
		// Requires Main.instance.art to be loaded before a View is built; the circle width is read
		// before initialize runs.
		factionCircleDiameter = Main.instance.art.greenFactionCircle.getWidth();
		initialize();
	}
	
	/**
	 * Order matters: setSkyBackground must run before drawing, and the camera must exist before
	 * resetCameraZoom, which dereferences it without a null check.
	 */
	private void initialize() {
		initHealthBarHeights();
		// calc points that are just offscreen
		FAR_RIGHT = WORLD_WIDTH_PIXELS / 2;
		FAR_LEFT = FAR_RIGHT * -1;
		
		// The top border is the art's own sprite, and the side border is a separate copy, so
		// rotating and resizing one in drawBlackBorders does not disturb the other.
		blackBorderTop = Main.instance.art.blackBorder;
		blackBorderSide = new Sprite(Main.instance.art.blackBorder);
		
		setSkyBackground();
		
		groundBackground = Main.instance.art.groundBackground;
		// Because the ground sprite is shared, each call to initialize doubles its current size
		// again.
		groundBackground.setSize(groundBackground.getWidth() * 2, groundBackground.getHeight() * 2);
		
		camera = new OrthographicCamera(WIDTH, HEIGHT);
		// y-up orthographic camera sized to the window; the zoom set below then scales how much of
		// the world it covers.
		camera.setToOrtho(false, WIDTH, HEIGHT);
		View.resetCameraPosition();
		View.resetCameraZoom();
		batch = new SpriteBatch();
		shapes = new ShapeRenderer();
		
		debugRenderer = new Box2DDebugRenderer();
		
		gl = Gdx.graphics.getGL20();
		
		missLightPeff = new ParticleEffect();
		// Each effect file is loaded with its images looked up in the internal "particle"
		// directory.
		missLightPeff.load(Gdx.files.internal("particle_effects/missile_explosion_light.p"), Gdx.files.internal("particle"));
		// Shared upper bound on free effects held by each of the eight pools.
		int max = 1000;
		missLightPool = new CustomParticleEffectPool(missLightPeff, 0, max);
		missLightPool.setReporterName("Light Missile PFX");
		
		missMediumPeff = new ParticleEffect();
		missMediumPeff.load(Gdx.files.internal("particle_effects/missile_explosion_medium.p"), Gdx.files.internal("particle"));
		missMediumPool = new CustomParticleEffectPool(missMediumPeff, 0, max);
		missMediumPool.setReporterName("Medium Missile PFX");
		
		missHeavyPeff = new ParticleEffect();
		missHeavyPeff.load(Gdx.files.internal("particle_effects/missile_explosion_large.p"), Gdx.files.internal("particle"));
		missHeavyPool = new CustomParticleEffectPool(missHeavyPeff, 0, max);
		missHeavyPool.setReporterName("Heavy Missile PFX");
		
		bulletPeff = new ParticleEffect();
		bulletPeff.load(Gdx.files.internal("particle_effects/bullet_explosion.p"), Gdx.files.internal("particle"));
		bulletPool = new CustomParticleEffectPool(bulletPeff, 0, max);
		bulletPool.setReporterName("Bullet PFX");
		
		flakBulletPeff = new ParticleEffect();
		flakBulletPeff.load(Gdx.files.internal("particle_effects/flak_bullet_explosion.p"), Gdx.files.internal("particle"));
		flakBulletPool = new CustomParticleEffectPool(flakBulletPeff, 0, max);
		flakBulletPool.setReporterName("FlakBullet PFX");
		
		largeExplosionPeff = new ParticleEffect();
		largeExplosionPeff.load(Gdx.files.internal("particle_effects/large_explosion.p"), Gdx.files.internal("particle"));
		largeExplosionPool = new CustomParticleEffectPool(largeExplosionPeff, 0, max);
		largeExplosionPool.setReporterName("LargeExplosion PFX");
		
		veryLargeExplosionPeff = new ParticleEffect();
		veryLargeExplosionPeff.load(Gdx.files.internal("particle_effects/very_large_explosion.p"), Gdx.files.internal("particle"));
		veryLargeExplosionPool = new CustomParticleEffectPool(veryLargeExplosionPeff, 0, max);
		veryLargeExplosionPool.setReporterName("VeryLargeExplosion PFX");
		
		laserSparksPeff = new ParticleEffect();
		laserSparksPeff.load(Gdx.files.internal("particle_effects/laser_sparks.p"), Gdx.files.internal("particle"));
		laserSparksPool = new CustomParticleEffectPool(laserSparksPeff, 0, max);
		laserSparksPool.setReporterName("LaserSparks PFX");
	}
	
	
	/**
	 * Adds without clamping, e.g. zoom 12 plus -20 gives -8 until the next render clamps it to
	 * 0.5.
	 */
	public static void zoomCamera(float amount) {
		camera.zoom += amount;
	}
	
	/**
	 * Runs first in render, so any zoom change made since the last frame is clamped before the
	 * camera matrices are rebuilt.
	 */
	private void constrainZoom() {
		camera.zoom = MathUtils.clamp(camera.zoom, minZoom, maxZoom);
	}
	
	/**
	 * Rotation is applied to the camera immediately; isOnScreen does not account for it when
	 * culling.
	 */
	public static void rotateCamera(float degrees) {
		camera.rotate(degrees);
	}
	
	public void render() {
		constrainZoom();
		// Clears to transparent black each frame before any drawing.
		gl.glClearColor(0, 0, 0, 0);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// camera.update must come before its combined matrix is copied into the batch and shapes
		// projections, or they would use last frame's view.
		camera.update();
		uiMatrix.set(camera.combined);
		// setToOrtho2D replaces the whole matrix, so uiMatrix ends up as a plain 0..WIDTH by
		// 0..HEIGHT pixel projection.
		uiMatrix.setToOrtho2D(0, 0, WIDTH, HEIGHT);
		batch.setProjectionMatrix(camera.combined);

		// Within this batch pass, draw order is layering order: each later call paints over the
		// earlier ones, so reticles drawn last sit on top.
		batch.begin();
		drawBackground();

		drawClouds();
		drawWaypoints();
		drawTargets();
		drawGuarded();
		drawEntities();
		drawMines();
		drawDyingStructures();
		drawScrap();
		drawBackgroundObjects();
		drawLasers();
		drawShields();
		drawExplosions();
		drawSmoke();
		drawQueryUnit();
		drawQueryUnitWeaponLabels();
		drawMissionTargets();
		drawSelectedUnits();
		batch.end();
		
		// The first batch pass must be ended before the lighting pass renders, since both use the
		// GPU state in turn.
		Lights.render();
		
		// draw all shape renderer items that are affected by the lighting we just rendered
		shapes.setProjectionMatrix(camera.combined);
		// Everything drawn in this Line pass is composited after the lighting, so the lighting
		// does not darken the weapon range outlines.
		shapes.begin(ShapeRenderer.ShapeType.Line);

		drawQueryUnitWeaponRanges();

		shapes.end();
		
		// Set again because drawOffScreenUnits swaps the batch to uiMatrix and must find the world
		// projection in place here.
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		// particle effects are drawn underneath health bars
		drawParticleEffects();
		drawOffScreenUnits();
		drawHealthBars();
		drawExplosionsDebug();
		drawFactionColorCircles();
		batch.end();

		// The selection box is drawn after both batch passes so it sits over every world sprite.
		drawUI();
		
		if (View.debugBodies) {
			drawBox2DDebug();
		}
		// Checks its own debug switch and opens its own shape pass, so it must run while no other
		// shapes pass is active.
		drawAiming();
		// automatically removes particle effects when completed
		processLaserSparksCompletion();
	}
	
	/**
	 * Scratch vector for the view position of a reticle or query-unit box.
	 */
	static Vector2 selectedPos = new Vector2();
	
	/**
	 * Draws a nine-patch box 750 view units wider and taller than the selected unit's sprite,
	 * centred on its body, e.g. a 400x200 sprite gets a 1150x950 box.
	 */
	private void drawQueryUnit() {
		if (InputHandler.selectedQueryUnit == null) return;
		Structure st = InputHandler.selectedQueryUnit;
		View.selectedPos.set(st.bodyPos);
		Tools.toView(selectedPos, selectedPos);
		float width = st.sprite.getWidth();
		float height = st.sprite.getHeight();
		float spriteWidth = 750 + width;
		float spriteHeight = height + 750;
		View.pos.set(st.bodyPos);
		Tools.toView(pos, pos);
		float x = pos.x - spriteWidth/2f;
		float y = pos.y - spriteHeight/2f;
		Main.instance.art.queryBox.draw(View.batch, x, y, spriteWidth, spriteHeight);
	}
	
	/**
	 * Runs inside the Line pass opened in render, so it only adds outlines and never begins or
	 * ends the renderer itself.
	 */
	private void drawQueryUnitWeaponRanges() {
		if (InputHandler.selectedQueryUnit == null) return;
		Structure st = InputHandler.selectedQueryUnit;
		for (Module module : st.getAllInstalledWeapons()) {
			View.pos.set(module.worldPos);
			Tools.toView(pos, pos);
			shapes.setColor(getWeaponRangeColor(module));
			// maxFiringRange is converted from physics units, so the circle radius is in view
			// units like the module position.
			float range = Tools.toView(module.maxFiringRange);
			if (Module.bombTypes.contains(module.moduleType)) {
				// draw bomb range as a rectangle reaching down from the module
				float bombY = Tools.toView(Physics.WORLD_GROUND_HEIGHT);
				// Height from the module down to the ground line, so the rectangle's bottom edge
				// sits on the ground.
				float height = View.pos.y - bombY;
				// The bomb range is a 100-pixel-wide column from the module down to the ground.
				float width = 100;
				float bombX = View.pos.x - width / 2f;
				shapes.rect(bombX, bombY, width, height);
			} else {
				shapes.circle(View.pos.x, View.pos.y, range);
			}
			// Mine-laying modules also get one circle per live mine they own, sized by that mine's
			// activation range.
			if (module.moduleType.isType(Module.mineTypes)) {
				for (Mine mine : Mine.mines) {
					if (mine.parentModule == module) {
						// This overwrites pos with the mine position; the module position is not
						// needed again for this module.
						Tools.toView(mine.position, pos);
						float armRadius = Tools.toView(mine.activationRange);
						shapes.circle(View.pos.x, View.pos.y, armRadius);
					}
				}
			}
		}
	}
	
	/**
	 * Places a label for each non-bomb weapon of the queried unit on a fan of angles at that
	 * weapon's firing range, then projects the point to screen coordinates for the HUD stage.
	 */
	private void drawQueryUnitWeaponLabels() {
		Structure st = InputHandler.selectedQueryUnit;
		// Every label is hidden first, so labels left over from a previous unit or from a weapon
		// that no longer exists vanish.
		for (Label label : weaponLabels) {
			if (label != null) {
				label.setVisible(false);
			}
		}
		if (st == null) return;
		float orbitDegrees = 40;
		float offset = 20;
		int count = 0;
		Array<Module> modules = st.getAllInstalledWeapons();
		for (Module mod : modules) {
			if (!mod.isBomb) {
				count++;
			}
		}
		// With 3 weapons the step is 40/2 = 20 degrees; with 0 or 1 weapon the divisor is 1 and
		// the step is 40 degrees.
		float divisor = Math.max(1, count - 1);
		float step = orbitDegrees / divisor;
		// For units on the positive-x half the fan is turned 180 degrees, so labels fall toward
		// negative x, e.g. angles 200, 180, 160 instead of 20, 0, -20 for three weapons.
		if (st.bodyPos.x >= 0) { // select quadrant of the circle to draw near
			offset = 180 + offset;
		}
		int i = 0;
		for (Module mod : st.getAllInstalledWeapons()) {
			if (Module.bombTypes.contains(mod.moduleType)) continue; // exclude bombs
			View.pos.set(mod.worldPos);
			// A vector of firing-range length, rotated below so the label sits on the range circle
			// at this weapon's fan angle.
			tmp.set(mod.maxFiringRange, 0);
			float degreesOfSeparation = offset - (i * step);
			tmp.setAngle(degreesOfSeparation);
			Label lbl = weaponLabels.get(i);
			if (lbl == null) {
				lbl = new Label("", Main.instance.fontManager.smallLabelStyle);
				weaponLabels.set(i, lbl);
				Main.instance.hud.stage.addActor(lbl);
			}
			View.pos.add(tmp);
			Tools.toView(pos, pos);
			// Turns the view position into screen coordinates, as the HUD stage expects.
			Tools.projectVector2ByCamera(pos);
			lbl.setText(mod.toString());
			lbl.setPosition(View.pos.x, View.pos.y);
			lbl.setVisible(true);
			i++;
		}
	}
	
	/**
	 * Checks run in a fixed order and the first matching category wins; a type in none of them
	 * gets white.
	 */
	private Color getWeaponRangeColor(Module module) {
		if (Module.missileTypes.contains(module.moduleType)) {
			return missileColor;
		} else if (Module.laserTypes.contains(module.moduleType)) {
			return laserColor;
		} else if (Module.cannonTypes.contains(module.moduleType)) {
			return cannonColor;
		} else if (Module.pushBeamTypes.contains(module.moduleType)) {
			return beamColor;
		} else if (Module.bombTypes.contains(module.moduleType)) {
			return bombColor;
		} else if (module.moduleType.isType(Module.mineTypes)) {
			return mineColor;
		} else {
			return Color.WHITE;
		}
	}
	private static Color missileColor = new Color(.6f, .6f, 0, 1);
	private static Color laserColor = new Color(.8f, 0, 0, 1);
	private static Color cannonColor = new Color(.2f, .2f, .8f, 1);
	private static Color beamColor = new Color(.7f, 0f, .7f, 1);
	private static Color bombColor = new Color(.2f, 1f, .2f, 1);
	private static Color mineColor = Color.PINK;
	
	/**
	 * Only called when debugBodies is set; uses its own matrix so the camera matrix stays
	 * unscaled.
	 */
	private void drawBox2DDebug() {
		debugMatrix.set(camera.combined);
		debugMatrix.scale(Physics.WORLD_TO_VIEW, Physics.WORLD_TO_VIEW, 1);
		debugRenderer.render(Physics.world, debugMatrix);
	}
	
	/**
	 * drawSelectionBox switches the projection to uiMatrix after the camera matrix is set here.
	 */
	private void drawUI() {
		shapes.begin(ShapeRenderer.ShapeType.Line);
		shapes.identity();
		shapes.setProjectionMatrix(camera.combined);
		drawSelectionBox();
		shapes.end();
	}
	
		// for ordering structures by HP to draw largest HP first
		private static final Comparator<Entity> entityValueComp = new Comparator<Entity>() {
			@Override
			public int compare(Entity t, Entity t1) {
				return (int) (t1.maxHealth - t.maxHealth);
			}
		};
		
		/**
		 * Every entry in Entity.structures is cast to Structure. Higher max-health structures are
		 * drawn first so smaller ones appear on top. Each structure's modules are drawn right
		 * after its hull so they cover it, then missiles, bombs and bullets follow in that order.
		 */
		private void drawEntities() {
		// Sorting a list of 0 or 1 entries is skipped.
		if (Entity.structures.size > 1) {
			Entity.structures.sort(entityValueComp);
		}

		for (int i = 0; i < Entity.structures.size; i++) {
			Structure st = (Structure) Entity.structures.get(i);
			// Culling uses the body centre only, so a large sprite whose centre lies outside the
			// buffered screen area is skipped even if part of it would show.
			if (!entityIsOnScreen(st)) {
				continue;
			}
			st.sprite.setFlip(st.flipX, false);
			st.alignSpriteWithBody();
			st.sprite.draw(batch);
			for (int k = 0; k < st.getAllInstalledModules().size; k++) {
				Module mod = st.getAllInstalledModules().get(k);
				mod.alignSpriteWithHardpoint();
				mod.sprite.draw(batch);
			}
		}

		// draw missiles second
		drawMissiles();

		// draw bombs
		for (int i = 0; i < Entity.bombs.size; i++) {
			Entity ent = Entity.bombs.get(i);
			if (!entityIsOnScreen(ent)) {
				continue;
			}
			ent.alignSpriteWithBody();
			ent.sprite.draw(batch);
		}

		// draw bullets last
		for (int i = 0; i < Entity.bullets.size; i++) {
			Entity ent = Entity.bullets.get(i);
			if (!entityIsOnScreen(ent)) {
				continue;
			}
			ent.alignSpriteWithBody();
			ent.sprite.draw(batch);
		}
	}
	
	/**
	 * Dying structures are not culled; the rotation is set after alignSpriteWithBody so the
	 * wreck's own rotation value is what gets drawn.
	 */
	private void drawDyingStructures() {
		for (int i = 0; i < DyingStructure.dyingStructures.size; i++) {
			DyingStructure ds = DyingStructure.dyingStructures.get(i);
			ds.alignSpriteWithBody();
			ds.sprite.setRotation(ds.rotation);
			ds.sprite.draw(batch);
		}
	}
	
	/**
	 * The reticle nine-patch is shared, so its color is set right before each drawReticle call.
	 * Protect targets take precedence over destroy targets, and destroyed structures get no
	 * reticle.
	 */
	private void drawMissionTargets() {
		NinePatch sprite = Main.instance.art.targetReticle;

		for (Entity temp : Entity.structures) {
			if (temp.destroyed) continue;
			Structure st = (Structure)temp;
			if (st.missionProtectTarget) {
				if (InputHandler.selectedStructs.contains(st, true)) {
					sprite.setColor(MoreColors.TARGET_RETICLE_PROTECT_SELECTED);
				} else {
					sprite.setColor(MoreColors.TARGET_RETICLE_PROTECT);
				}
				drawReticle(st);
			} else if (st.missionDestroyTarget) {
				sprite.setColor(MoreColors.TARGET_RETICLE_DESTROY);
				drawReticle(st);
			}
		}
	}

	/**
	 * Selected protect targets are skipped because drawMissionTargets already drew them in their
	 * own selected color.
	 */
	private void drawSelectedUnits() {
		NinePatch sprite = Main.instance.art.targetReticle;
		sprite.setColor(MoreColors.TARGET_RETICLE_SELECTED);
		for (Structure st : InputHandler.selectedStructs) {
			if (st.missionProtectTarget) continue;
			drawReticle(st);
		}
	}

	/**
	 * Pads the sprite by 500 view units in each dimension and centres the box, e.g. a 400x200
	 * sprite gets a 900x700 reticle.
	 */
	private void drawReticle(Structure structure) {
		View.selectedPos.set(structure.bodyPos);
		Tools.toView(selectedPos, selectedPos);
		float width = structure.sprite.getWidth();
		float height = structure.sprite.getHeight();

		// increase these values to increase padding
		float spriteWidth = 500 + width;
		float spriteHeight = height + 500;
		float selOffsetX = selectedPos.x - spriteWidth / 2f;
		float selOffsetY = selectedPos.y - spriteHeight / 2f;
		
		Main.instance.art.targetReticle.draw(View.batch, selOffsetX, selOffsetY, spriteWidth, spriteHeight);
	}
	
	private static Color damageColor = new Color();
	private static Color shieldDrawColor = new Color();
	
	/**
	 * First pass draws each structure's largest active shield and anti-shield; second pass lays a
	 * white flash over every initialized active shield that has taken damage.
	 */
	void drawShields() {
		for (int i = 0; i < Entity.structures.size; i++) {
			Structure st = (Structure)Entity.structures.get(i);
			Shield largest = st.getLargestActiveShield();
			if (largest != null) {
				drawShield(largest);
			}
			Shield anti = st.getAntiShield();
			if (anti != null) {
				drawShield(anti);
			}
		}
		for (int i = 0; i < Shield.shields.size; i++) {
			Shield shield = Shield.shields.get(i);
			if (!shield.initialized || !shield.active) continue;
			if (shield.damageCounter <= 0) continue;
			float radius = shield.size * Physics.WORLD_TO_VIEW;
			Sprite flashSprite = Main.instance.art.shieldFlashSprite;
			Vector2 bodyDrawPoint = shield.getPosition();
			Tools.toView(bodyDrawPoint, bodyDrawPoint);
			flashSprite.setSize(radius * 2, radius * 2);
			float x = bodyDrawPoint.x - radius;
			float y = bodyDrawPoint.y - radius;
			flashSprite.setPosition(x, y);
			float w = flashSprite.getWidth();
			float h = flashSprite.getHeight();
			flashSprite.setOrigin(w / 2f, h / 2f);
			damageColor.set(Color.WHITE);
			// Random flicker in [0, 0.05) plus up to 0.1 from damage, e.g. damageCounter at half
			// of maxDamageCounter gives alpha between 0.05 and 0.1.
			float minAlpha = MathUtils.random(0.05f);
			float alpha = shield.damageCounter / Shield.maxDamageCounter;
			damageColor.a = minAlpha + (0.1f * alpha);
			flashSprite.setColor(damageColor);
			flashSprite.setRotation(shield.rotation);
			flashSprite.draw(batch);
		}
	}
	
	/**
	 * The sprite is a square of twice the shield size, converted to view units, centred on the
	 * shield and rotated about its centre.
	 */
	private void drawShield(Shield shield) {
		if (!shield.initialized || !shield.active) return;
		float radius = shield.size * Physics.WORLD_TO_VIEW;
		Sprite sprite = Main.instance.art.getShieldSprite(shield);
		Vector2 bodyDrawPoint = shield.getPosition();
		Tools.toView(bodyDrawPoint, bodyDrawPoint);
		sprite.setSize(radius * 2, radius * 2);
		float x = bodyDrawPoint.x - radius;
		float y = bodyDrawPoint.y - radius;
		sprite.setPosition(x, y);
		float w = sprite.getWidth();
		float h = sprite.getHeight();
		sprite.setOrigin(w / 2f, h / 2f);
		final float minAlpha = 0.15f;
		final float maxAlpha = 0.25f;
		// Alpha goes from 0.15 to 0.25 with charge, e.g. half of ShieldInit.defaultMax gives 0.2;
		// charge above the default is capped at 0.25.
		float alphaRatio = shield.charge / ShieldInit.defaultMax;
		float alpha = minAlpha + ((maxAlpha - minAlpha) * alphaRatio);
		alpha = Math.min(alpha, maxAlpha);
		shieldDrawColor.set(shield.color);
		sprite.setAlpha(alpha);
		// While paused the sprite keeps whatever rotation it last received.
		if (!Main.isPaused()) {
			sprite.setRotation(shield.rotation);
		}
		sprite.draw(batch);
	}
	
	private static Vector2 steer = new Vector2();
	
	/**
	 * Draws a red line from each player-targeted structure to its target, only when the structure
	 * is selected or debugTargetLines is set. The line fades out over 120 frames after the target
	 * was set, e.g. 60 frames later its alpha is 0.5.
	 */
	void drawTargets() {
		Sprite sprite = Main.instance.art.targetLineSprite;
		View.redFlash += 0.01f;
		if (redFlash > flashMax) {
			redFlash = -flashMax;
		}
		float alpha = flashBase - Math.abs(redFlash);
		for (Entity ent : Targeting.playerSetTargetStructs) {
			Structure st = (Structure)ent;
			sprite.setColor(alpha, 0, 0, MathUtils.clamp(1 - ((Main.frame - st.targetSetTime) / 120f),
					0, 1));
			boolean selected = InputHandler.selectedStructs.contains(st, true);
			if (!selected && !debugTargetLines) continue;
			if (ent.targetEntity ==  null || ent.destroyed || ent.targetEntity.destroyed) continue;
			float x = Tools.toView(ent.bodyPos.x);
			float y = Tools.toView(ent.bodyPos.y);
			float w = Tools.toView(ent.bodyPos.dst(ent.targetEntity.bodyPos));
			float h = sprite.getHeight();
			float rot = Tools.getAngleFromAtoB(ent.bodyPos, ent.targetEntity.bodyPos);
			// Origin at the left middle, so the sprite rotates about the structure and stretches
			// to the target distance.
			sprite.setOrigin(0, h / 2f);
			sprite.setRotation(rot);
			sprite.setBounds(x, y, w, h);
			sprite.draw(View.batch);
		}
	}
	
	/**
	 * Same as drawTargets but blue and toward the guarded entity; the fade also uses
	 * targetSetTime.
	 */
	void drawGuarded() {
		Sprite sprite = Main.instance.art.targetLineSprite;
		View.blueFlash += 0.01f;
		if (blueFlash > flashMax) {
			blueFlash = -flashMax;
		}
		float alpha = flashBase - Math.abs(blueFlash);
		for (Entity ent : Targeting.playerSetGuardedStructs) {
			Structure st = (Structure)ent;
			sprite.setColor(0, 0, alpha, MathUtils.clamp(1 - ((Main.frame - st.targetSetTime) / 120f),
					0, 1));
			boolean selected = InputHandler.selectedStructs.contains(st, true);
			if (!selected && !debugTargetLines) continue;
			if (ent.guardedEntity ==  null || ent.destroyed || ent.guardedEntity.destroyed) continue;
			float x = Tools.toView(ent.bodyPos.x);
			float y = Tools.toView(ent.bodyPos.y);
			float w = Tools.toView(ent.bodyPos.dst(ent.guardedEntity.bodyPos));
			float h = sprite.getHeight();
			float rot = Tools.getAngleFromAtoB(ent.bodyPos, ent.guardedEntity.bodyPos);
			sprite.setOrigin(0, h / 2f);
			sprite.setRotation(rot);
			sprite.setBounds(x, y, w, h);
			sprite.draw(View.batch);
		}
	}
	
	/**
	 * Only the first waypoint is shown, as a line from the structure that fades out over 120
	 * frames after the waypoint was set.
	 */
	void drawWaypoints() {
		Sprite sprite = Main.instance.art.waypointLineSprite;
		
		greenFlash += 0.01f;
		if (greenFlash > flashMax) {
			greenFlash = -flashMax;
		}
		
		float greenFade = flashBase - Math.abs(greenFlash);
		// Overwritten per structure below; it only matters if no structure has waypoints.
		sprite.setColor(0, greenFade, 0, 1);
		
		for (Entity ent : Targeting.playerSetWaypointStructs) {
			Structure st = (Structure)ent;
			Array<Vector2> waypoints = st.getWaypoints();
			if (waypoints.size == 0) continue;
			sprite.setColor(0, greenFade, 0, MathUtils.clamp(1 - ((Main.frame - st.waypointSetTime) / 120f),
					0, 1));
			Vector2 w = waypoints.first();
			float x = Tools.toView(st.bodyPos.x);
			float y = Tools.toView(st.bodyPos.y);
			float length = Tools.toView(st.bodyPos.dst(w));
			float h = sprite.getHeight();
			float rotation = Tools.getAngleFromAtoB(st.bodyPos, w);
			sprite.setOrigin(0, h / 2f);
			sprite.setRotation(rotation);
			sprite.setBounds(x, y, length, h);
			sprite.draw(View.batch);
		}
	}
	
	/**
	 * Opens and closes its own Filled shape pass, so it must be called while no other shapes pass
	 * is active.
	 */
	private void drawMissileWaypoints() {
		missileDrawList.clear();
		if (debugMissileWaypoints) {
			for (int i = 0; i < Entity.missiles.size; i++) {
				Missile missile = (Missile) Entity.missiles.get(i);
				missileDrawList.add(missile);
			}
		}
		shapes.identity();
		shapes.setProjectionMatrix(camera.combined);
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < missileDrawList.size; i++) {
			Missile missile = missileDrawList.get(i);
			Tools.toView(missile.bodyPos, pos);
			Color color = new Color(0, .3f, 0, 1);
			Color targColor = new Color(1, .2f, .4f, .9f);
			Entity target = missile.getTargetEntity();
			if (target != null) {
				Tools.toView(target.bodyPos, targPos);
				shapes.setColor(targColor);
				float size = 8;
				shapes.circle(targPos.x, targPos.y, size);
			}
			shapes.setColor(Color.GREEN);
			// The first waypoint is bright green; after each circle the color switches to dark
			// green, so the remaining waypoints use it.
			for (int j = 0; j < missile.getWaypoints().size; j++) {
				Vector2 wp = missile.getWaypoints().get(j);
				float wx = Tools.toView(wp.x);
				float wy = Tools.toView(wp.y);
				float size = 32;
				shapes.circle(wx, wy, size);
				shapes.setColor(color);
			}
			if (missile.getChasePoint() != null) {
				Tools.toView(missile.getChasePoint(), chasePoint);
				shapes.setColor(Color.YELLOW);
				float size = 32;
				shapes.circle(chasePoint.x, chasePoint.y, size);
			}
		}
		shapes.end();
	}
	
	/**
	 * Has no begin or end of its own, so the caller must already have the shapes renderer in a
	 * Filled or Line pass.
	 */
	void drawSteering() {
		if (!debugSteering) return;
		drawList.clear();
		for (Entity ent : Entity.missiles) {
			Missile missile = (Missile)ent;
			drawList.add(missile);
		}
		shapes.identity();
		shapes.setProjectionMatrix(camera.combined);
		for (int i = 0; i < drawList.size; i++) {
			Missile missile = drawList.get(i);
			if (missile.steeringCorrectionPoint == null) return;
			Tools.toView(missile.steeringCorrectionPoint, steer);
			shapes.setColor(Color.PINK);
			float size = 32;
			shapes.circle(steer.x, steer.y, size);
		}
	}
	
	/**
	 * Exhaust size is randomized each frame for flicker: width between half and all of the missile
	 * sprite width, height between a quarter and all of its height.
	 */
	void drawMissiles() {
		Sprite exhaust = Main.instance.art.missileExhaustFlame;
		exhaust.setColor(1, 1, 1, .7f);
		for (int i = 0; i < Entity.missiles.size; i++) {
			Missile missile = (Missile) Entity.missiles.get(i);
			if (entityIsOnScreen(missile)) {
				missile.alignSpriteWithBody();
				missile.sprite.draw(batch);
				float flameMinX = missile.sprite.getWidth() / 2f;
				float flameMinY = missile.sprite.getHeight() / 4f;
				float flameMaxX = missile.sprite.getWidth();
				float flameMaxY = missile.sprite.getHeight();
				float flameWidth = MathUtils.random(flameMinX, flameMaxX);
				float flameHeight = MathUtils.random(flameMinY, flameMaxY);
				exhaust.setSize(flameWidth, flameHeight);
				
				float width = exhaust.getWidth();
				float height = exhaust.getHeight();
				if (missile.isAccelerating()) {
					float x = missile.sprite.getWidth() / 2f - width / 2f;
					// Local point at the sprite's horizontal centre, one flame height behind it;
					// getBodyAlignedPoint turns it into world-aligned view coordinates.
					float y = height * -1; // negative to draw exhaust flame opposite of drawing point
					missile.getBodyAlignedPoint(x, y, exhaustPoint);
					exhaust.setRotation(missile.sprite.getRotation());
					// Origin 0,0 with the missile's rotation keeps the flame aligned with the
					// point worked out above.
					exhaust.setOrigin(0, 0);
					exhaust.setPosition(exhaustPoint.x, exhaustPoint.y);
					exhaust.draw(batch);
				}
			}
		}
	}
	
	static Vector2 exhaustPoint = new Vector2();
	
	
	/**
	 * Starts rather than draws effects: each explosion's particle effect is positioned and reset
	 * once, on the first frame after detonation; isDrawingPFX then blocks restarts and lets
	 * drawExplosionPFX draw it.
	 */
	private void drawExplosions() {
		Explosion expl;
		for (int i = 0; i < Explosion.getExplosions().size; i++) {
			expl = Explosion.getExplosions().get(i);
			if (expl.detonated && !expl.isDrawingPFX) {
				// With the explosion-radius perk, every emitter's X scaling is doubled, and the
				// effect is recorded so that obtainExplosionParticleEffect halves it back on
				// reuse.
				if (expl.source != null && PerkManager.getPerkManager(expl.source.factionID).explosionRadius.isEnabled()) {
					bonusScaledEffects.put(expl.particleEffect, true);
					for (ParticleEmitter emitter : expl.particleEffect.getEmitters()) {
						float[] values = emitter.getXScale().getScaling();
						for (int j = 0; j < values.length; j++) {
							values[j] *= 2;
						}
					}
				}
				expl.isDrawingPFX = true;
				expl.particleEffect.setPosition(Tools.toView(expl.getPosition().x), Tools.toView(expl.getPosition().y));
				expl.particleEffect.reset();
			}
		}
	}
	
	/**
	 * Marks pooled effects whose emitter X scaling is currently doubled;
	 * obtainExplosionParticleEffect reads and clears the mark.
	 */
	public static ObjectMap<ParticleEffect, Boolean> bonusScaledEffects = new ObjectMap<>();
	
	/**
	 * The sprite's side is the explosion range, so the circle's diameter equals the range rather
	 * than twice it.
	 */
	private void drawExplosionsDebug() {
		Sprite sprite = Main.instance.art.debugExplosionCircle;
		sprite.setColor(1, .3f, .3f, .2f);
		if (!debugExplosions) return;
		for (int i = 0; i < Explosion.getExplosions().size; i++) {
			Explosion expl = Explosion.getExplosions().get(i);
			Tools.toView(expl.getPosition(), pos);
			float explosionRadius = Tools.toView(expl.getRange());
			sprite.setSize(explosionRadius, explosionRadius);
			float w = explosionRadius;
			float h = explosionRadius;
			sprite.setPosition(pos.x - (w / 2f), pos.y - (h / 2f));
			sprite.draw(batch);
		}
	}
	
	/**
	 * The sky was sized to the whole world in setSkyBackground, so one draw from FAR_LEFT at y = 0
	 * covers it.
	 */
	private void drawSky() {
		skyBackground.setPosition(FAR_LEFT, 0);
		skyBackground.draw(batch);
	}
	
	/**
	 * Repeats the ground tile from FAR_LEFT until x reaches FAR_RIGHT, so the last tile may run
	 * past the right edge; the compound add truncates the float width back to int.
	 */
	private void drawGround() {
		// draw ground by repeating ground tile
		int x = FAR_LEFT;
		while (x < FAR_RIGHT) {
			groundBackground.setPosition(x, 0);
			groundBackground.draw(batch);
			x += groundBackground.getWidth();
		}
	}
	
	/**
	 * The top strip spans the full world width and ends at the ceiling; the side walls, each 1024
	 * units thick, run from the ground up to the ceiling just inside FAR_LEFT and FAR_RIGHT.
	 */
	private void drawBlackBorders() {
		// draw the black border above the world ceiling to indicate unplayable airspace
		float y = Tools.toView(Physics.WORLD_CEILING);
		float minHeight = Tools.toView(Physics.WORLD_GROUND_HEIGHT);
		float width = Math.abs(FAR_LEFT) + Math.abs(FAR_RIGHT);
		float wallWidth = 1024;
		blackBorderTop.setOrigin(blackBorderTop.getWidth() / 2, blackBorderTop.getHeight() / 2);
		// Rotated about its own centre so the art is upside down while its bounds stay in place.
		blackBorderTop.setRotation(180); // turn it upside-down
		blackBorderTop.setBounds(FAR_LEFT, y - wallWidth, width, wallWidth);
		blackBorderTop.draw(batch);
		// now draw the side walls vertically
		blackBorderSide.setSize(y, wallWidth);
		blackBorderSide.setOrigin(blackBorderSide.getWidth() / 2f, blackBorderSide.getHeight() / 2f);
		blackBorderSide.setRotation(90f * -1); // draw on left side
		// Sprite vertices are built from the origin in place at draw time, so only this corner
		// origin counts: -90 degrees lays the strip from the ceiling down to 0 at FAR_LEFT.
		blackBorderSide.setOrigin(0, 0);
		blackBorderSide.setPosition(FAR_LEFT, y);
		blackBorderSide.draw(batch);
		blackBorderSide.setOrigin(blackBorderSide.getWidth() / 2f, blackBorderSide.getHeight() / 2f);
		blackBorderSide.setRotation(90f); // draw on right side
		blackBorderSide.setOrigin(0, 0);
		// Rotated +90 about the same corner origin, the strip rises from y = 0 and extends inward
		// from FAR_RIGHT.
		blackBorderSide.setPosition(FAR_RIGHT, 0);
		blackBorderSide.draw(batch);
	}
	
	private void drawBackgroundObjects() {
		for (BackgroundObject bo : BackgroundObject.backgroundObjects) {
			// Background object positions go straight into isOnScreen, so they are compared in
			// view units.
			if (!isOnScreen(bo.x, bo.y)) continue;
			bo.draw(batch);
		}
	}
	
	/**
	 * Sky first, then ground tiles over it, then borders over both.
	 */
	private void drawBackground() {
		drawSky();
		drawGround();
		drawBlackBorders();
	}
	
	
	private static Vector2 aimPoint = new Vector2();
	private static Color aimLineColor = Color.RED;
	
	private void drawAiming() {
		if (!debugModuleAiming) return;
		shapes.identity();
		shapes.setProjectionMatrix(camera.combined);
		shapes.begin(ShapeRenderer.ShapeType.Line);
		shapes.setColor(aimLineColor);
		for (Module mod : Module.modules) {
			if (mod.targetEntity == null) continue;
			float degrees = mod.getFacing();
			float length = 125;
			Tools.toView(mod.worldPos, pos);
			aimPoint.set(Tools.toView(length), 0);
			aimPoint.setAngle(degrees);
			aimPoint.add(pos);
			shapes.line(pos.x, pos.y, aimPoint.x, aimPoint.y);
		}
		shapes.setColor(Color.ORANGE);
		for (Entity ent : Missile.missiles) {
			if (ent.targetEntity == null) continue;
			float degrees = ent.getForwardFacing();
			float length = 125;
			Tools.toView(ent.bodyPos, pos);
			aimPoint.set(Tools.toView(length), 0);
			aimPoint.setAngle(degrees);
			aimPoint.add(pos);
			shapes.line(pos.x, pos.y, aimPoint.x, aimPoint.y);
		}
		shapes.end();
	}
	
	/**
	 * Multiplier of a structure's viewHeight above its body centre where its health bar sits;
	 * every modelType drawn must have an entry, because a missing key returns null and unboxing it
	 * to float throws.
	 */
	private ObjectMap<StructureModel.Type, Float> drawHeights = new ObjectMap<>();
	
	private void initHealthBarHeights() {
		drawHeights.put(StructureModel.Type.SCOUT, 1.5f);
		drawHeights.put(StructureModel.Type.FRIGATE, 1.5f);
		drawHeights.put(StructureModel.Type.GUNSHIP, 1.5f);
		drawHeights.put(StructureModel.Type.CORVETTE, 1.5f);
		drawHeights.put(StructureModel.Type.ORION, 1.5f);
		drawHeights.put(StructureModel.Type.CRUISER, 1f);
		drawHeights.put(StructureModel.Type.BATTLESHIP, 1.5f);
		drawHeights.put(StructureModel.Type.CERES, 1f);
		drawHeights.put(StructureModel.Type.ANDROMEDA, 1.15f);
		drawHeights.put(StructureModel.Type.CARRIER, 1.3f);
		drawHeights.put(StructureModel.Type.BULWARK, 1.3f);
		drawHeights.put(StructureModel.Type.ERIDANUS, 1.1f);
		drawHeights.put(StructureModel.Type.RIGEL, 1f);
		drawHeights.put(StructureModel.Type.INTREPID, 1.3f);
		drawHeights.put(StructureModel.Type.STALWART, 1.2f);
		
		drawHeights.put(StructureModel.Type.BUILDING_1, 1f);
		drawHeights.put(StructureModel.Type.BUILDING_2, 1f);
		drawHeights.put(StructureModel.Type.GROUND_DEFENSE_1, 1f);
		
		drawHeights.put(StructureModel.Type.HAMMER, 1.5f);
		drawHeights.put(StructureModel.Type.RAZOR, 1.25f);
		drawHeights.put(StructureModel.Type.ZEUS, 1f);
		drawHeights.put(StructureModel.Type.CRASHER, 1f);
		drawHeights.put(StructureModel.Type.TRITON, 1f);
		drawHeights.put(StructureModel.Type.STILETTO, 1.7f);
		drawHeights.put(StructureModel.Type.HYPERION, 1f);
		drawHeights.put(StructureModel.Type.LASER_TANK, 1.5f);
		drawHeights.put(StructureModel.Type.MISSILE_TANK, 1.75f);
		drawHeights.put(StructureModel.Type.ASSAULT_TANK, 1.25f);
		drawHeights.put(StructureModel.Type.BATTLE_TANK, 1f);
	}
	/**
	 * Hidden when drawHealthBars is off or zoom is 40 or more. The border is 64 units high, and
	 * the fill is inset 8 on each side with width healthRatio times (barWidth - 16).
	 */
	private void drawHealthBars() {
		if (!drawHealthBars || camera.zoom >= maxHealthBarZoom) return;
		Sprite healthBar = Main.instance.art.healthBar;
		Sprite healthBarBorder = Main.instance.art.healthBarBorder;
		
		for (int i = 0; i < Entity.structures.size; i++) {
			Structure st = (Structure)Entity.structures.get(i);
			float maxHealth = st.getMaxHealth();
			barWidth = maxHealth / barWidthDivisor;
			Tools.toView(st.bodyPos, pos); // center of health bar
			pos.x -= barWidth / 2f; // bottom left of health bar
			float drawHeight = drawHeights.get(st.modelType);
			pos.y += (st.viewHeight) * drawHeight;
			healthRatio = st.getHealth() / st.getMaxHealth();
			batch.draw(healthBarBorder, pos.x, pos.y, barWidth, 64);
			// red reaches full intensity at 50% health
			float red = Math.min(1, (1 - healthRatio) * 2);
			float green = healthRatio;
			healthColor.set(red, green, 0, 1);
			batch.setColor(healthColor);
			// Casting to int snaps the fill to whole pixels.
			batch.draw(healthBar, (int)pos.x + 8, (int)pos.y + 8, healthRatio * (barWidth - 16), 48);
			
			float maxShieldCharge = st.getTotalMaxShieldCharge();
			if (maxShieldCharge > 0) {
				// The shield bar sits 56 units above the health bar, so the 64-unit borders
				// overlap by 8.
				pos.y += 56;
				float shieldRatio = st.getTotalShieldCharge() / maxShieldCharge;
				float shieldBarWidth = maxShieldCharge / barWidthDivisor;
				batch.draw(healthBarBorder, pos.x, pos.y, shieldBarWidth, 64);
				// Magenta shows stored charge with no active shield; cyan means a shield is
				// active.
				if (st.getActiveShield() == null) {
					batch.setColor(Color.MAGENTA);
				} else {
					batch.setColor(Color.CYAN);
				}
				batch.draw(healthBar, (int)pos.x + 8, (int)pos.y + 8, (shieldBarWidth - 16) * shieldRatio, 48);
			}
			// Reset per structure so the next border, and any later batch drawing, is untinted.
			batch.setColor(Color.WHITE);
		}
	} 
	
	/**
	 * Uses one shared sprite for every puff and positions it straight from puff.x and puff.y. With
	 * startScale 1 and maxScale 3, completionRatio 1 gives scale 1 + 3 - 2 = 2, and 0 gives 4.
	 */
	private void drawSmoke() {
		for (WeaponSmokePuff puff : WeaponSmokePuff.smokePuffs) {
			Sprite smoke = Main.instance.art.weaponSmokePuff;
			smoke.setRotation(puff.rotation);
			smoke.setPosition(puff.x, puff.y);
			float alpha = puff.completionRatio;
			smoke.setColor(puff.tint.r, puff.tint.g, puff.tint.b, alpha);
			float scale = puff.startScale + (puff.maxScale - (alpha * (puff.maxScale - puff.startScale)));
			smoke.setScale(scale, scale);
			smoke.draw(batch);
		}
	}
	
	
	/**
	 * Scrap shrinks linearly to nothing as it completes, e.g. scale 2 at completionRatio 0.25
	 * draws at 1.5.
	 */
	private void drawScrap() {
		for (Scrap scrap : Scrap.scraps) {
			scrap.sprite.setPosition(scrap.pos.x, scrap.pos.y);
			scrap.sprite.setRotation(scrap.rotation);
			float scale = scrap.scale - (scrap.scale * scrap.completionRatio);
			scrap.sprite.setScale(scale);
			scrap.sprite.draw(batch);
		}
	}

	/**
	 * Same visibility rule as the health bars. Player units get the circle left of the bar, with a
	 * 24-unit gap plus one diameter; other factions get it 24 units to the right. It is raised 24
	 * units above the bar height and lowered by half its diameter.
	 */
	private void drawFactionColorCircles() {
		if (!drawHealthBars || camera.zoom >= maxHealthBarZoom) return;
		for (int i = 0; i < Entity.structures.size; i++) {
			Structure st = (Structure) Entity.structures.get(i);
			if (st.destroyed) continue;
			Tools.toView(st.bodyPos, pos); // center of health bar
			barWidth = st.getMaxHealth() / barWidthDivisor;
			if (st.factionID == Faction.ID.PLAYER) {
				pos.x -= barWidth / 2f;
				pos.x = pos.x - (factionCircleDiameter + 24); // draw on left side
			} else {
				pos.x += barWidth / 2f;
				pos.x = pos.x + 24; // draw on right side
			}
			float drawHeight = drawHeights.get(st.modelType);
			pos.y += (st.viewHeight) * drawHeight;
			pos.y += 24;
			pos.y -= factionCircleDiameter / 2f; // compensate for the huge size
			Sprite sprite = null;
			switch (st.getFactionID()) {
				case PLAYER:
					if (st.alliedUnit) {
						sprite =  Main.instance.art.blueFactionCircle;
					} else {
						sprite =  Main.instance.art.greenFactionCircle;
					}
					break;
				case ENEMY:
					sprite =  Main.instance.art.redFactionCircle;
					break;
				// After this error sprite is still null, so only PLAYER and ENEMY structures can
				// be drawn here.
				default: Tools.FatalError("unhandled faction in drawHealthBars" + st.getFactionID());
			}
			sprite.setPosition(pos.x, pos.y);
			sprite.draw(batch);
		}
	}
	
	
	static Vector2 relPos = new Vector2();
	
	/**
	 * For each structure outside the buffered view, a marker is drawn on the screen edge in the
	 * structure's direction from the camera centre. The offset is scaled so it just touches an
	 * inset rectangle.
	 */
	private void drawOffScreenUnits() {
		// Switched to screen pixels here and restored at the end of the method, so the second
		// batch pass continues in world space.
		batch.setProjectionMatrix(uiMatrix); // projection on the border does not scale with how far zoomed in camera is
		for (int i = 0; i < Entity.structures.size; i++) {
			Structure st = (Structure) Entity.structures.get(i);
			pos.set(st.bodyPos);
			Tools.toView(pos, pos);
			if (!isOnScreen(pos.x, pos.y)) {
				pos.set(st.bodyPos);
				Tools.toView(pos, pos);
				relPos.set(pos.x - camera.position.x, pos.y - camera.position.y);
				float height = Main.instance.art.greenOffScreen.getHeight();
				// With WIDTH 1920 and a 32-high marker, the right limit is 926 and the left limit
				// -958, so the marker's far edge stays 2 pixels inside each side; the y limits
				// follow the same rule.
				float minX = (WIDTH / 2) - height - 2;
				float xFactor = minX;
				minX = (minX + height) * -1;
				float minY = (HEIGHT / 2) - height - 2;
				float yFactor = minY;
				minY = (minY + height) * -1;
				float xFraction, yFraction;
				if (relPos.x < 0) {
					xFraction =  minX / relPos.x;
				} else {
					xFraction =  xFactor / relPos.x;
				}
				if (relPos.y < 0) {
					yFraction = minY / relPos.y;
				} else {
					yFraction = yFactor / relPos.y;
				}
				// The smaller fraction reaches its edge first. e.g. relPos (10000, 1000) with x
				// limit 926 and y limit 506 gives 0.0926 < 0.506, so the point becomes (926,
				// 92.6), then (1886, 632.6) on a 1920x1080 screen.
				if (xFraction < yFraction) {
					relPos.scl(xFraction);
				} else {
					relPos.scl(yFraction);
				}
				relPos.add(WIDTH / 2, HEIGHT / 2);
				Sprite sprite = null;
				switch (st.factionID) {
					case PLAYER:
						if (st.alliedUnit) {
							sprite =  Main.instance.art.blueOffScreen;
						} else {
							sprite =  Main.instance.art.greenOffScreen;
						}
						break;
					case ENEMY:
						sprite =  Main.instance.art.redOffScreen;
						break;
					default: Tools.FatalError("unhandled case");
				}
				sprite.setPosition(relPos.x, relPos.y);
				sprite.draw(batch);
			}
		}
		batch.setProjectionMatrix(camera.combined); // set it back for any future drawing
	}

	/**
	 * While paused the delta is 0, so effects stay frozen on screen but are still drawn.
	 */
	private void drawParticleEffects() {
		float delta = Gdx.graphics.getDeltaTime();
		if (Main.isPaused()) delta = 0;
		drawLaserSparksPFX(delta);
		drawExplosionPFX(delta);
	}

	/**
	 * Only explosions started by drawExplosions are drawn; the batch must already be begun.
	 */
	private void drawExplosionPFX(float delta) {
		Explosion explosion;
		for (int i = 0; i < Explosion.explosions.size; i++) {
			explosion = Explosion.explosions.get(i);
			if (!explosion.isDrawingPFX) continue;
			explosion.particleEffect.draw(batch, delta);
		}
	}

	/**
	 * Each active laser's sparks follow its current end point; released sparks keep drawing where
	 * they were until processLaserSparksCompletion frees them.
	 */
	private void drawLaserSparksPFX(float delta) {
		for (int i = 0; i < Laser.lasers.size; i++) {
			Laser laser = Laser.lasers.get(i);
			if (laser.finished || laser.particleEffect == null) continue;
			laser.particleEffect.setPosition(Tools.toView(laser.end.x), Tools.toView(laser.end.y));
			laser.particleEffect.draw(batch, delta);
		}
		for (int i = 0; i < completingLaserSparks.size; i++) {
			completingLaserSparks.get(i).draw(batch, delta);
		}
	}

	/**
	 * start and end hold the current laser's view endpoints; drawLaser and drawBeam read start
	 * directly, so they only work when called from drawLasers.
	 */
	static Vector2 start = new Vector2();
	static Vector2 end = new Vector2();
	
	/**
	 * Advances the wave scroll once per frame before any laser is drawn. Lasers whose sprite is
	 * the art's wideBeam take the beam path; all others take the laser path.
	 */
	private void drawLasers() {
		// animate laser wave
		updateLaserWaveAnimation();
		Sprite laserWave = Main.instance.art.laserWave;
		laserWave.setRegionY(waveOffsetY);
		laserWave.setRegionHeight(Main.instance.art.laserWaveHeight);
		for (int i = 0; i < Laser.lasers.size; i++) {
			Laser laser = Laser.lasers.get(i);
			if (!laser.finished) {
				start.set(laser.start);
				end.set(laser.end);
				Tools.toView(start, start);
				Tools.toView(end, end);
				//calc rotation and render length
				float rot = Tools.getAngleFromAtoB(end, start);
				float length = start.dst(end);
				boolean isBeam = laser.sprite == Main.instance.art.wideBeam;
				if (isBeam) {
					drawBeam(laser, length, rot);
				} else {
					drawLaser(laser, length, end);
				}
			}
		}
	}

	/**
	 * The laser sprite is width laserWidth*32, with its origin at the bottom centre, and rotated
	 * rot + 90 so its long axis runs from start toward end. A random tip 16 to 38.4 units wide
	 * flickers at start.
	 */
	private void drawLaser(Laser laser, float length, Vector2 end) {
		float width = laser.laserWidth * 32f;
		float widthHalf = width / 2f;
		Sprite sprite = laser.sprite;
		float originX = widthHalf;
		float originY = 0;
		float x = start.x - originX;
		float y = start.y;
		float rot = Tools.getAngleFromAtoB(end, start);
		Sprite laserWave = Main.instance.art.laserWave;
		laserWave.setColor(laser.color);
		// Alpha is applied before the parent check, so a laser without a parent module still has
		// its alpha updated but is not drawn.
		setLaserAlpha(sprite, laserWave, laser.creationFrame, laser.duration, .25f, 1);
		if (laser.parent == null || laser.parent.moduleType == null) return;
		if (laser.parent.moduleType != Module.ModuleType.DEFENSE_LASER) { // defense laser does not need fancy wave stuff
			//This draws a suction tractor thing on the source of the laser
			laserWave.setScale(1, 1);
			float waveCenterX = laserWave.getWidth() / 2f;
			float waveX = start.x - waveCenterX;
			float waveY = start.y;
			rot = Tools.getAngleFromAtoB(end, start);
			float wHeight = laserWave.getHeight();
			float scaledHeight = wHeight * laserWave.getScaleY();
			laserWave.setOrigin(waveCenterX, 0);
			laserWave.setRotation(rot + 90);
			// The step points from end to start, so subtracting it walks the wave toward end. e.g.
			// length 300 with 128-high pieces draws at 0, 128 and 256, with the last piece scaled
			// to 44/128.
			waveStep.set(scaledHeight, 0);
			waveStep.setAngle(rot);
			float remainingLength = length;
			while (remainingLength > 0) {
				laserWave.setPosition(waveX, waveY);
				if (remainingLength < scaledHeight) { // last piece is smaller
					laserWave.setScale(1, remainingLength / scaledHeight);
				}
				laserWave.draw(batch);
				remainingLength -= scaledHeight;
				waveX -= waveStep.x;
				waveY -= waveStep.y;
			}
		}
		sprite.setOrigin(originX, originY);
		sprite.setRotation(rot + 90);
		sprite.setBounds(x, y, width, length);
		sprite.draw(batch);
		// draw a laser tip
		Main.instance.art.laserTip.setColor(laser.color.r, laser.color.g, laser.color.b, 1);	
		float tipSize = 32 * MathUtils.random(0.5f, 1.2f);
		float tipOffset = tipSize / 2f;
		Main.instance.art.laserTip.setOrigin(tipOffset, tipOffset);
		Main.instance.art.laserTip.setBounds(start.x - tipOffset, start.y - tipOffset, tipSize, tipSize);
		Main.instance.art.laserTip.draw(batch);
	}

	/**
	 * The beam width is 20 physics units in view space, or the target's body radius if larger. The
	 * length is extended by that width, so the beam runs past the target's centre.
	 */
	private void drawBeam(Laser beam, float length, float rot) {
		float width = beam.sprite.getWidth();
		float offset = width / 2f;
		Sprite sprite = beam.sprite;
		setLaserAlpha(sprite, null, beam.creationFrame, beam.duration, .2f, .5f);
		float x = start.x - offset;
		float y = start.y;
		if (beam.parent == null || beam.parent.targetEntity == null) return;
		float targetWidth = Tools.toView(beam.parent.targetEntity.bodyRadius);
		float beamWidth = Tools.toView(20);
		beamWidth = Math.max(beamWidth, targetWidth);
		sprite.setOrigin(offset, 0);
		sprite.setRotation(rot + 90);
		sprite.setBounds(x, y, beamWidth, length + beamWidth);
		float[] vertices = sprite.getVertices();
		float a = sprite.getColor().a;
		// fade the beam out towards its far end (vertex colors at indices 2, 7, 12, 17)
		vertices[2] = Color.toFloatBits(beam.color.r, beam.color.g, beam.color.b, a);
		vertices[17] = vertices[2];
		vertices[7] = Color.toFloatBits(beam.color.r, beam.color.g, beam.color.b, 0);
		vertices[12] = vertices[7];
		sprite.draw(batch);
	}

	/**
	 * The ratio rises from 0 to 1 over duration*3 frames, then falls by the same amount, e.g.
	 * duration 10 gives 0.5 at 15 frames, 1 at 30 and 0.5 at 45. Laser alpha maps it between
	 * alphaMin and alphaMax, while the wave alpha uses the raw ratio.
	 */
	private void setLaserAlpha(Sprite laser, Sprite laserWave, long creationFrame, int duration, float alphaMin, float alphaMax) {
		float alphaRatio =  2f * (Main.frame - creationFrame) / (duration * 6);
		if (alphaRatio > 1) {
			alphaRatio = 1 - (alphaRatio - 1);
		}
		laser.setAlpha(alphaMin + (((alphaMax - alphaMin) * alphaRatio)));
		if (laserWave != null) {
			laserWave.setAlpha(alphaRatio);
		}
	}



	/**
	 * Moves the camera centre to the entity's view position without changing zoom; a null entity
	 * leaves the camera as it is.
	 */
	private void camTrackEntity(Entity entity) {
		if (entity == null) return;
		Tools.toView(entity.bodyPos, pos);
		View.camera.position.set(View.pos.x, View.pos.y, 0);
	}
	
	
	/**
	 * Mines are not culled, and each mine's position becomes its sprite's lower-left corner.
	 */
	private void drawMines() {
		for (int i = 0; i < Mine.mines.size; i++) {
			Mine mine = Mine.mines.get(i);
			Sprite sprite = mine.sprite;
			sprite.setPosition(Tools.toView(mine.position.x), Tools.toView(mine.position.y));
			sprite.setRotation(mine.rotation);
			sprite.draw(batch);
		}
	}

	/**
	 * Works in view units: the window plus 200 pixels, scaled by zoom, centred on the camera. e.g.
	 * width 1920, zoom 12 and camera x 0 accept x in [-12720, 12720]. Camera rotation is ignored.
	 */
	private boolean isOnScreen(float x, float y) {
		float buffer = 200f;
		float maxWidth = (Gdx.graphics.getWidth() + buffer) * camera.zoom;
		float maxHeight = (Gdx.graphics.getHeight() + buffer) * camera.zoom;
		return x >= (camera.position.x - (maxWidth / 2)) && x <= (camera.position.x + (maxWidth / 2)) && y >= (camera.position.y - (maxHeight / 2)) && y <= (camera.position.y + (maxHeight / 2));
	}
	
	Color nonZeroColor = new Color(.8f, .3f, .9f, 1);
	
	/**
	 * Opens its own Filled pass and marks each vector in Tools.nonZeroVectors with a 64-unit
	 * circle; uses the shared tmp vector.
	 */
	private void drawNonZeroPooledVectors() {
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.setColor(nonZeroColor);
		for (int i = 0; i < Tools.nonZeroVectors.size; i++) {
			Vector2 v = Tools.nonZeroVectors.get(i);
			Tools.toView(v, tmp);
			shapes.circle(tmp.x, tmp.y, 64);
		}
		shapes.end();
	}
	
	/**
	 * Skipped when setSkyBackground picked a space background; each cloud supplies its own view
	 * position, scale and tint.
	 */
	private void drawClouds() {
		if (View.spaceMission) {
			return;
		}
		for (int i = 0; i < Cloud.clouds.size; i++) {
			Cloud cloud = Cloud.clouds.get(i);
			cloud.sprite.setPosition(cloud.getViewX(), cloud.getViewY());
			cloud.sprite.setScale(cloud.scaleX, cloud.scaleY);
			cloud.sprite.setColor(cloud.colorTint);
			cloud.sprite.draw(batch);
		}
	}
	/**
	 * Half-transparent faction colors for the debug faction markers.
	 */
	float alpha = 0.5f;
	Color fadeRed = new Color(1, 0, 0, alpha);
	Color fadeGreen = new Color(0, 1, 0, alpha);
	Color fadeBlue = new Color(0, 0, 1, alpha);
	/**
	 * Has no begin or end, so it needs the caller's active shapes pass; only PLAYER and ENEMY
	 * entities are handled.
	 */
	private void drawDebugFactions() {
		if (!debugFactions) return;
		for (int i = 0; i < Entity.entities.size; i++) {
			Entity ent = Entity.entities.get(i);
			Color color = null;
			switch (ent.factionID) {
				case PLAYER:
					color = fadeGreen;
					break;
				case ENEMY:
					color = fadeRed;
					break;
				default: Tools.FatalError("unhandled case");
			}
			shapes.setColor(color);
			float x = Tools.toView(ent.bodyPos.x);
			float y = Tools.toView(ent.bodyPos.y);
			shapes.circle(x, y, 32);
		}
	}
	
	/**
	 * Takes an effect from the pool for the given type. An effect that drawExplosions left with
	 * doubled X scaling is halved back and unmarked, e.g. 2.0 returns to 1.0, so each reuse starts
	 * at base size.
	 */
	public static ParticleEffectPool.PooledEffect obtainExplosionParticleEffect(Explosion.ExplosionType type) {
		ParticleEffectPool.PooledEffect effect;
		switch (type) {
			case LIGHT_MISSILE: effect = missLightPool.obtain();
				break;
			case MEDIUM_MISSILE: effect = missMediumPool.obtain();
				break;
			case HEAVY_MISSILE: effect = missHeavyPool.obtain();
				break;
			case BULLET: effect = bulletPool.obtain();
				break;
			case FLAK_BULLET: effect = flakBulletPool.obtain();
				break;
			case LARGE: effect = largeExplosionPool.obtain();
				break;
			case VERY_LARGE: effect = veryLargeExplosionPool.obtain();
				break;
			default: effect = null;
				Tools.FatalError("unhandled case");
		}
		if (bonusScaledEffects.get(effect, false)) {
			for (ParticleEmitter emitter : effect.getEmitters()) {
				float[] values = emitter.getXScale().getScaling();
				for (int i = 0; i < values.length; i++) {
					values[i] /= 2f;
				}
			}
			bonusScaledEffects.put(effect, false);
		}
		return effect;
	}
	
	/**
	 * The type must match the one used to obtain the effect, so it goes back to the pool that made
	 * it.
	 */
	public static void releaseExplosionParticleEffect(Explosion.ExplosionType type, ParticleEffectPool.PooledEffect effect) {
		switch (type) {
			case LIGHT_MISSILE: missLightPool.free(effect);
				break;
			case MEDIUM_MISSILE: missMediumPool.free(effect);
				break;
			case HEAVY_MISSILE: missHeavyPool.free(effect);
				break;
			case BULLET: bulletPool.free(effect);
				break;
			case FLAK_BULLET: flakBulletPool.free(effect);
				break;
			case LARGE: largeExplosionPool.free(effect);
				break;
			case VERY_LARGE: veryLargeExplosionPool.free(effect);
				break;
			default: Tools.FatalError("unhandled case");
		}
	}
	
	public static ParticleEffectPool.PooledEffect obtainLaserSparksParticleEffect() {
		return laserSparksPool.obtain();
	}
	
	/**
	 * Instead of freeing at once, allowCompletion lets the emitters play out their current
	 * particles; the effect is freed to the pool later, from render, once it completes. A null
	 * effect is ignored.
	 */
	public static void releaseLaserSparksParticleEffect(ParticleEffectPool.PooledEffect effect) {
		if (effect == null) return;
		effect.allowCompletion(); // finish animation then free()
		completingLaserSparks.add(effect);
	}
	
	/**
	 * Between begin and end, removeIndex only queues the removal, so indices stay valid for the
	 * rest of the loop; end applies the removals.
	 */
	private static void processLaserSparksCompletion() {
		completingLaserSparks.begin();
		for (int i = 0; i < completingLaserSparks.size; i++) {
			ParticleEffectPool.PooledEffect effect = completingLaserSparks.get(i);
			if (effect.isComplete()) {
				laserSparksPool.free(effect);
				completingLaserSparks.removeIndex(i);
			}
		}
		completingLaserSparks.end();
	}
	
	/**
	 * Draws each entity's body radius in cyan; needs the caller's shapes pass.
	 */
	private void drawBodyRadii() {
		if (!debugBodyRadii) return;
		shapes.setColor(Color.CYAN);
		for (Entity ent : Entity.entities) {
			Tools.toView(ent.bodyPos, pos);
			shapes.circle(pos.x, pos.y, Tools.toView(ent.bodyRadius));
		}
	}

	/**
	 * Stops every explosion effect from being drawn and empties completingLaserSparks, so the
	 * sparks' remaining animation is no longer shown.
	 */
	public static void removeAllParticleEffects() {
		for (Explosion exp : Explosion.explosions) {
			exp.isDrawingPFX = false;
		}
		completingLaserSparks.clear();
	}
	
	/**
	 * Scrolls the wave region 10 pixels per frame and wraps back by one region height, keeping the
	 * offset in [original Y, original Y + height), e.g. original 0 and height 64: 60 becomes 70,
	 * which wraps to 6.
	 */
	private static void updateLaserWaveAnimation() {
		if (waveOffsetY == -1) {
			waveOffsetY = Main.instance.art.laserWaveOriginalY;
		}
		waveOffsetY += 10;
		int endOffset = Main.instance.art.laserWaveOriginalY + Main.instance.art.laserWaveHeight;
		if (waveOffsetY >= endOffset) {
			waveOffsetY -= Main.instance.art.laserWaveHeight;
		}
	}
	
	
	/**
	 * Selection box coordinates are treated as screen pixels, because uiMatrix is set as the
	 * projection first.
	 */
	private void drawSelectionBox() {
		// draw the selection box if present
		Rectangle selectionBox = InputHandler.getSelectionBox();
		if (selectionBox == null) return; // nothing left to draw
		shapes.setProjectionMatrix(uiMatrix);
		shapes.setColor(Color.ORANGE);
		shapes.rect(selectionBox.x, selectionBox.y, selectionBox.width, selectionBox.height);
	}
	
	private boolean entityIsOnScreen(Entity entity) {
		// Converts physics coordinates by multiplying by WORLD_TO_VIEW, so the on-screen test runs
		// in view units.
		return isOnScreen(entity.bodyPos.x * Physics.WORLD_TO_VIEW, entity.bodyPos.y * Physics.WORLD_TO_VIEW);
	}
	
	private void debugAdBanner() {
		// Red 320x50 rectangle in the top-right corner of the screen, in screen pixels.
		shapes.begin(ShapeRenderer.ShapeType.Filled);
		shapes.setProjectionMatrix(uiMatrix);
		shapes.setColor(Color.RED);
		shapes.rect(WIDTH - 320, HEIGHT - 50, 320, 50);
		shapes.end();
	}
	
	/**
	 * Each missile's circle radius is its fuel value, converted from physics units to view units.
	 */
	private void drawFuel() {
		shapes.setColor(Color.RED);
		shapes.begin(ShapeRenderer.ShapeType.Line);
		for (Entity ent : Entity.missiles) {
			Missile m = (Missile)ent;
			Tools.toView(m.bodyPos, pos);
			shapes.circle(pos.x, pos.y, Tools.toView(m.fuel));
		}
		shapes.end();
	}
	
	/**
	 * Centres on x = 0, the middle of the world since FAR_LEFT = -FAR_RIGHT, and on the mission's
	 * vertical centre; the null check makes it a no-op before any View exists.
	 */
	public static void resetCameraPosition() {
		if (View.camera != null) {
			View.camera.position.set(0, Tools.toView(Position.V_CENTER), 0);
		}
	}
	
	/**
	 * Requires the camera to exist; 12 lies inside the 0.5 to 40 zoom limits.
	 */
	public static void resetCameraZoom() {
		camera.zoom = 12f;
	}

	/**
	 * Campaigns pick the sector's grid index, skirmish and online games pick a random 0 to 100,
	 * and no mission uses 0. The index is then taken modulo the number of sky backgrounds, e.g. 37
	 * with 5 backgrounds gives 2.
	 */
	public void setSkyBackground() {
		int index;
		if (Mission.getCurrentMission() == null) {
			index = 0; // use first background in list
		} else {
			switch (Mission.getCurrentMission().missionType) {
				case Campaign:
					index = Mission.getCurrentMission().sector.getGridIndex();
					break;
				case Skirmish:
					index = MathUtils.random(100);
					break;
				case Online:
					index = MathUtils.random(100);
					break;
				default:
					throw new GdxRuntimeException("unhandled");
			}
		}
		index %= Main.instance.art.skyBackgrounds.size;
		// Decides whether drawClouds runs for this background.
		View.spaceMission = Main.instance.art.spaceBackgrounds.contains(index, false);
		skyBackground = Main.instance.art.skyBackgrounds.get(index);
		skyBackground.setSize(WORLD_WIDTH_PIXELS, WORLD_HEIGHT_PIXELS);
	}

	/**
	 * Shared scratch vectors: tmp is used by the weapon labels and debug vectors, and waveStep
	 * holds the per-piece offset of the laser wave.
	 */
	static Vector2 tmp = new Vector2();
	static Vector2 waveStep = new Vector2();
	private static boolean spaceMission;

}
