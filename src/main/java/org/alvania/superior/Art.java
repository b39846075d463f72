/*
 * Loads and holds the game's sprites, nine-patches and background images, and builds every one of
 * them in initialize, which the constructor calls. Most images come from one texture atlas
 * obtained through AssetLord. The sky, ground and menu backgrounds are read as separate textures
 * from internal files. Projectile variants are made by copying a base sprite and then resizing or
 * tinting the copy, and structure and module sprites are registered in maps keyed by type. The
 * lookup methods hand out the cached, shared instances, except getStructureMenuSprite, which
 * returns a fresh scaled copy on each call, and getAndStoreSpriteOrigin, which maps a module
 * sprite to its pivot point.
 */
package org.alvania.superior;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;

import org.alvania.superior.modules.Module.ModuleType;
import org.alvania.superior.utils.AssetLord;

public class Art {

    /**
     * Maps each structure type to its own Sprite. initializeSprites scales these in place by the
     * model's scale, so the instances returned by getStructureSprite are already at game size and
     * are shared by every caller.
     */
    private ObjectMap<StructureModel.Type, Sprite> structureSprites;
    /**
     * Holds unscaled copies of the structure sprites, taken before initializeSprites resizes the
     * originals. getStructureMenuSprite copies from here and applies its own smaller scale.
     */
    private ObjectMap<StructureModel.Type, Sprite> structureMenuSprites;
    public Array<Sprite> cloudSprites;
    public Array<Sprite> skyBackgrounds;
    public Array<Sprite> menuBackgrounds;
    /**
     * Holds the positions 0 to 10 in skyBackgrounds, where the eleven space images sit, which
     * keeps them apart from the two sky images appended after them.
     */
    public Array<Integer> spaceBackgrounds;
    public Sprite groundBackground;
    public Sprite bulletProjectile, mediumBulletProjectile, heavyBulletProjectile;
    public Sprite ultraBulletProjectile;
    public Sprite flakBulletProjectile;
    /**
     * Many module types point at the same Sprite instance here. getAndStoreSpriteOrigin depends on
     * this, because it compares the looked-up sprite by identity against the module sprite fields.
     */
    private ObjectMap<ModuleType, Sprite> moduleSprites;
    public Sprite gun1ModuleSprite, gun2ModuleSprite, missile1ModuleSprite, bomb1ModuleSprite, bomb2ModuleSprite;
    public Sprite shield1Sprite;
    public Sprite lightMissile;
    public Sprite mediumMissile, heavyMissile, flakMissile, armorMissile, multiMissile, multiMissileSpawner;
    public Array<Sprite> scrapSprites;
    public Sprite weaponSmokePuff;
    public Sprite missileExhaustFlame;
    public Sprite none;
    public Sprite smallShipSprite;
    public Sprite smallShip2Sprite;
    public Sprite mediumShipSprite;
    public Sprite mediumShip2Sprite;
    public Sprite largeShipSprite;
    public Sprite largeShip2Sprite;
    public Sprite battleshipSprite;
    public Sprite building1Sprite;
    public Sprite mediumBuildingSprite;
    public Sprite groundDefense1Sprite;
    public Sprite ceresSprite;
    public Sprite andromedaSprite;
    public Sprite carrierSprite;
    public Sprite bulwarkSprite;
    public Sprite eridanusSprite;
    public Sprite rigelSprite;
    public Sprite intrepidSprite;
    public Sprite stalwartSprite;
    public Sprite razorSprite;
    public Sprite hammerSprite;
    public Sprite hyperionSprite;
    public Sprite crasherSprite;
    public Sprite stilettoSprite;
    public Sprite zeusSprite;
    public Sprite tritonSprite;

    public Array<Sprite> backgroundObjectSprites;
    public Sprite blackBorder;
    public NinePatch greyMenuNinePatch;
    /**
     * Wraps the grey menu nine-patch so that scene2d widgets can use it as a Drawable.
     */
    public NinePatchDrawable greyMenuNinePatchDrawable;

    public Sprite battleTankSprite, assaultTankSprite, laserTankSprite, missileTankSprite;
    public Sprite blueLaser, redLaser, greenLaser, ecmLaser, cyanLaser, purpleLaser;
    public Sprite yellowLaser;
    public Sprite laserTip;
    public NinePatch targetReticle;
    public Sprite greenFactionCircle, redFactionCircle, blueFactionCircle;
    public Sprite healthBar;
    public Sprite healthBarBorder;
    public Sprite upgradeEmpty, upgradeFilled;
    public Sprite targetLineSprite;
    public Sprite waypointLineSprite;
    public Sprite greenOffScreen, redOffScreen, blueOffScreen;
    public NinePatch queryBox;
    public Sprite debugExplosionCircle;
    public Sprite laserWave;
    /**
     * Half of the laser wave region's original height, in whole pixels, set when initialize crops
     * the region.
     */
    public int laserWaveHeight;
    public Sprite wideBeam;
    /**
     * The laser wave region's y offset as it stood right after the crop to laserWaveHeight.
     */
    public int laserWaveOriginalY;

    // projectiles
    public Sprite lightBombSprite, mediumBombSprite, heavyBombSprite, clusterBombSprite;
    public Sprite lightMineSprite, mediumMineSprite, heavyMineSprite, ultraMineSprite, antiMineSprite;
    public Sprite flakMineSprite;

    // shields
    public Sprite shieldSprite, shieldFlashSprite;
    public Sprite redShieldSprite, greenShieldSprite, yellowShieldSprite;

    // buttons
    public Sprite pauseButtonSprite;
    public Sprite selectButtonSprite;
    public Sprite deselectButtonSprite;
    public Sprite queryButtonSprite;
    public Sprite twitterLogo, facebookLogo;

    // ui
    public Sprite sector;

    /**
     * The atlas lookup in initialize runs at construction time, so the atlas must already be
     * loaded into the manager that AssetLord returns before an Art is created.
     */
    public Art() {
        initialize();
    }

    /**
     * Draws random menu backgrounds until one differs from exclude and gives up after 101 draws.
     * If the only background is exclude itself, exclude is returned. If there are no backgrounds,
     * Array.random yields null, so null comes back. Passing null accepts whatever the first draw
     * returns.
     */
    public Sprite getRandomMenuBG(Sprite exclude) {
        Sprite result = exclude;
        int total = 0;
        while (result == exclude && total <= 100) {
            result = menuBackgrounds.random();
            total++;
        }
        return result;
    }

    /**
     * Creates every collection anew before filling it, so a second call replaces the earlier
     * contents instead of appending to them. Some steps depend on order: missile and bullet
     * variants copy their base before it is resized, the structure menu copies are taken before
     * initializeSprites scales the originals, and initializeSprites comes last because it needs
     * every structure type mapped.
     */
    public void initialize() {
        skyBackgrounds = new Array<Sprite>();
        spaceBackgrounds = new Array<Integer>();
        cloudSprites = new Array<Sprite>();
        backgroundObjectSprites = new Array<Sprite>();
        moduleSprites = new ObjectMap<ModuleType, Sprite>();
        structureSprites = new ObjectMap<StructureModel.Type, Sprite>();
        structureMenuSprites = new ObjectMap<StructureModel.Type, Sprite>();
        scrapSprites = new Array<Sprite>();
        menuBackgrounds = new Array<Sprite>();

        // The atlas is fetched from AssetLord's manager, not loaded here. Every atlas-based sprite
        // below shares this atlas's textures.
        TextureAtlas atlas = AssetLord.getManager().get("texture_packs/objects.atlas", TextureAtlas.class);

        // Needs menuBackgrounds, which is created above, to be non-null.
        addMenuTextures();


        // A one-pixel transparent sprite for places that require a Sprite but should show nothing.
        none = new Sprite(atlas.findRegion("ui/transparent_1px"));

        // skybox
        skyBackgrounds.clear();
        // The eleven space images take indices 0 to 10, which match the numbers put into
        // spaceBackgrounds below. Inserting another image ahead of them would shift those indices.
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space1.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space2.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space3.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space4.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space5.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space6.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space7.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space8.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space9.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space10.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/space11.png"))));

        // Each number is a position in skyBackgrounds, not an image id. Positions 11 and 12 hold
        // the two sky images added next and are left out.
        spaceBackgrounds.addAll(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);

        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/sky.png"))));
        skyBackgrounds.add(new Sprite(new Texture(Gdx.files.internal("art/sky2.png"))));

        groundBackground = new Sprite(new Texture(Gdx.files.internal("art/ground.png")));

        blackBorder = new Sprite(atlas.findRegion("background-objects/black_border"));

        TextureRegion greyMenuRegion = atlas.findRegion("ui/grey-menu");
        int border = 16;
        // The left, right, top and bottom borders of 16 pixels are not stretched while the middle
        // scales, so the panel's corners keep their size at any dimensions.
        greyMenuNinePatch = new NinePatch(greyMenuRegion, border, border, border, border);
        greyMenuNinePatchDrawable = new NinePatchDrawable(greyMenuNinePatch);

        // Built from the whole region with no split borders, so the reticle stretches as a single
        // piece.
        targetReticle = new NinePatch(atlas.findRegion("misc/target-reticle"));

        // createPatch takes the split borders stored for this region in the atlas. The copy is
        // then tinted yellow, and the tint affects only this instance.
        queryBox = new NinePatch(atlas.createPatch("misc/query-box"));
        queryBox.setColor(Color.YELLOW);

        // ships
        smallShipSprite = new Sprite(atlas.findRegion("structures-and-modules/small-ship"));
        smallShip2Sprite = new Sprite(atlas.findRegion("structures-and-modules/small-ship2"));
        mediumShipSprite = new Sprite(atlas.findRegion("structures-and-modules/medium-ship"));
        mediumShip2Sprite = new Sprite(atlas.findRegion("structures-and-modules/medium-ship2"));
        largeShipSprite = new Sprite(atlas.findRegion("structures-and-modules/large-ship"));
        largeShip2Sprite = new Sprite(atlas.findRegion("structures-and-modules/large-ship2"));
        battleshipSprite = new Sprite(atlas.findRegion("structures-and-modules/battleship"));
        // buildings
        building1Sprite = new Sprite(atlas.findRegion("structures-and-modules/building1"));
        mediumBuildingSprite = new Sprite(atlas.findRegion("structures-and-modules/medium-building"));
        groundDefense1Sprite = new Sprite(atlas.findRegion("structures-and-modules/ground-defense1"));

        ceresSprite = new Sprite(atlas.findRegion("structures-and-modules/ceres"));
        andromedaSprite = new Sprite(atlas.findRegion("structures-and-modules/andromeda"));
        carrierSprite = new Sprite(atlas.findRegion("structures-and-modules/carrier"));
        bulwarkSprite = new Sprite(atlas.findRegion("structures-and-modules/bulwark"));
        eridanusSprite = new Sprite(atlas.findRegion("structures-and-modules/eridanus"));
        rigelSprite = new Sprite(atlas.findRegion("structures-and-modules/rigel"));
        intrepidSprite = new Sprite(atlas.findRegion("structures-and-modules/intrepid"));
        stalwartSprite = new Sprite(atlas.findRegion("structures-and-modules/stalwart"));
        razorSprite = new Sprite(atlas.findRegion("structures-and-modules/razor"));
        hammerSprite = new Sprite(atlas.findRegion("structures-and-modules/hammer"));
        hyperionSprite = new Sprite(atlas.findRegion("structures-and-modules/hyperion"));
        crasherSprite = new Sprite(atlas.findRegion("structures-and-modules/crasher"));
        stilettoSprite = new Sprite(atlas.findRegion("structures-and-modules/stiletto"));
        zeusSprite = new Sprite(atlas.findRegion("structures-and-modules/zeus"));
        tritonSprite = new Sprite(atlas.findRegion("structures-and-modules/triton"));

        battleTankSprite = new Sprite(atlas.findRegion("structures-and-modules/battle-tank"));
        assaultTankSprite = new Sprite(atlas.findRegion("structures-and-modules/assault-tank"));
        laserTankSprite = new Sprite(atlas.findRegion("structures-and-modules/laser-tank"));
        missileTankSprite = new Sprite(atlas.findRegion("structures-and-modules/missile-tank"));


        backgroundObjectSprites.add(new Sprite(atlas.findRegion("background-objects/tree1")));
        backgroundObjectSprites.add(new Sprite(atlas.findRegion("background-objects/tree3")));
        backgroundObjectSprites.add(new Sprite(atlas.findRegion("background-objects/rock1")));
        // Setting the origin at the bottom-left corner makes rotation and scaling of these objects
        // pivot on that corner instead of the centre.
        for (Sprite s : backgroundObjectSprites) {
            s.setOrigin(0, 0);
        }


        gun1ModuleSprite = new Sprite(atlas.findRegion("structures-and-modules/gun1"));
        gun2ModuleSprite = new Sprite(atlas.findRegion("structures-and-modules/gun2"));
        missile1ModuleSprite = new Sprite(atlas.findRegion("structures-and-modules/missile1"));
        bomb1ModuleSprite = new Sprite(atlas.findRegion("structures-and-modules/bomb1"));
        bomb2ModuleSprite = new Sprite(atlas.findRegion("structures-and-modules/bomb2"));
        shield1Sprite = new Sprite(atlas.findRegion("structures-and-modules/shield1"));


        // missiles
        Color lightMissileColor = Color.WHITE; // color tint
        // A white tint multiplies each channel by one, so the light, medium and heavy missiles
        // keep the region's own colours.
        Color mediumMissileColor = Color.WHITE;
        Color heavyMissileColor = Color.WHITE;
        Color flakMissileColor = new Color(1f, 0.4f, 0.4f, 1f);
        Color armorMissileColor = Color.valueOf("4040A8FF");
        Color multiMissileColor = new Color(1f, 1f, 0.7f, 1f);
        float mediumMissileScale = 1.25f;
        float heavyMissileScale = 1.5f;
        float lightMultiScale = 1f;
        // Every missile variant below is copied from this sprite before any resizing. Each one
        // therefore starts at the region's natural size and shares its texture region.
        lightMissile = new Sprite(atlas.findRegion("projectiles/missile-projectile1"));
        mediumMissile = new Sprite(lightMissile);
        heavyMissile = new Sprite(lightMissile);
        flakMissile = new Sprite(lightMissile);
        armorMissile = new Sprite(lightMissile);
        multiMissile = new Sprite(lightMissile);
        multiMissileSpawner = new Sprite(lightMissile);

        // Sizes are multiples of lightMissile's current size. For example, a 16 by 48 region gives
        // heavy 24 by 72, medium and armor 20 by 60, multi 16 by 48 and the spawner 32 by 96.
        heavyMissile.setSize(lightMissile.getWidth() * heavyMissileScale, lightMissile.getHeight() * heavyMissileScale);
        heavyMissile.setColor(heavyMissileColor);
        mediumMissile.setSize(lightMissile.getWidth() * mediumMissileScale, lightMissile.getHeight() * mediumMissileScale);
        mediumMissile.setColor(mediumMissileColor);
        // Setting lightMissile to its own size changes nothing. The armor, multi and spawner sizes
        // are computed after this point, so a scale applied here would carry into them, while
        // medium and heavy, sized earlier, would not change.
        lightMissile.setSize(lightMissile.getWidth(), lightMissile.getHeight());
        lightMissile.setColor(lightMissileColor);

        float flakMissileScale = 1.5f;
        // Scales from flakMissile's own size, which equals lightMissile's natural size because it
        // was copied before any resizing.
        flakMissile.setSize(flakMissile.getWidth() * flakMissileScale, flakMissile.getHeight() * flakMissileScale);
        flakMissile.setColor(flakMissileColor);

        float armorMissileScale = 1.25f;
        armorMissile.setSize(lightMissile.getWidth() * armorMissileScale, lightMissile.getHeight() * armorMissileScale);
        armorMissile.setColor(armorMissileColor);

        multiMissile.setSize(lightMissile.getWidth() * lightMultiScale, lightMissile.getHeight() * lightMultiScale);
        multiMissile.setColor(multiMissileColor);
        float multiSpawnerScale = 2f;
        multiMissileSpawner.setSize(lightMissile.getWidth() * multiSpawnerScale, lightMissile.getHeight() * multiSpawnerScale);
        multiMissileSpawner.setColor(multiMissileColor);


        missileExhaustFlame = new Sprite(atlas.findRegion("projectiles/missile-exhaust-flame"));


        lightMineSprite = new Sprite(atlas.findRegion("projectiles/mine"));
        mediumMineSprite = new Sprite(atlas.findRegion("projectiles/medium-mine"));
        heavyMineSprite = new Sprite(atlas.findRegion("projectiles/large-mine"));
        ultraMineSprite = new Sprite(atlas.findRegion("projectiles/ultra-mine"));
        flakMineSprite = new Sprite(atlas.findRegion("projectiles/flak-mine"));
        antiMineSprite = new Sprite(atlas.findRegion("projectiles/anti-mine"));

        // Every mine size derives from the light mine's natural size, and the other mines' own
        // region sizes are overridden. A 32-pixel square gives medium 40, heavy 48, ultra and flak
        // 56, and anti-mine 25.6.
        float origWidth = lightMineSprite.getWidth();
        float origHeight = lightMineSprite.getHeight();
        mediumMineSprite.setSize(origWidth * 1.25f, origHeight * 1.25f);
        heavyMineSprite.setSize(origWidth * 1.5f, origHeight * 1.5f);
        ultraMineSprite.setSize(origWidth * 1.75f, origHeight * 1.75f);
        flakMineSprite.setSize(origWidth * 1.75f, origHeight * 1.75f);
        antiMineSprite.setSize(origWidth * 0.8f, origHeight * 0.8f);



        Color lightBombColor = new Color(0.7f, 0.5f, 0.2f, 1f);
        Color mediumBombColor = Color.valueOf("614F37");
        Color heavyBombColor = Color.valueOf("00593E");
        Color clusterBombColor = Color.valueOf("FF9100");
        float lightBombScale = 1f;
        float medBombScale = 1.25f;
        float heavyBombScale = 1.5f;

        // The bombs reuse the missile region and differ only in tint and size.
        TextureRegion bombRegion = atlas.findRegion("projectiles/missile-projectile1");
        lightBombSprite = new Sprite(bombRegion);
        lightBombSprite.setColor(lightBombColor);
        mediumBombSprite = new Sprite(bombRegion);
        mediumBombSprite.setColor(mediumBombColor);
        heavyBombSprite = new Sprite(bombRegion);
        heavyBombSprite.setColor(heavyBombColor);
        clusterBombSprite = new Sprite(bombRegion);
        clusterBombSprite.setColor(clusterBombColor);

        // The larger bombs are sized before lightBombSprite, so they scale from its natural size.
        // Because lightBombSprite is resized last, changing lightBombScale affects only the light
        // bomb.
        clusterBombSprite.setSize(
                lightBombSprite.getWidth() * heavyBombScale,
                lightBombSprite.getHeight() * heavyBombScale);

        heavyBombSprite.setSize(
                lightBombSprite.getWidth() * heavyBombScale,
                lightBombSprite.getHeight() * heavyBombScale);

        mediumBombSprite.setSize(
                lightBombSprite.getWidth() * medBombScale,
                lightBombSprite.getHeight() * medBombScale);

        // With lightBombScale at 1, this leaves the light bomb at its natural size.
        lightBombSprite.setSize(
                lightBombSprite.getWidth() * lightBombScale,
                lightBombSprite.getHeight() * lightBombScale);


        // Bullet sizes are fixed pixel values, not multiples of the region. The medium, heavy and
        // ultra copies share bullet1's region and differ only in size.
        bulletProjectile = new Sprite(atlas.findRegion("projectiles/bullet1"));
        bulletProjectile.setSize(48, 48);
        mediumBulletProjectile = new Sprite(bulletProjectile);
        mediumBulletProjectile.setSize(64, 64);
        heavyBulletProjectile = new Sprite(bulletProjectile);
        heavyBulletProjectile.setSize(80, 80);
        ultraBulletProjectile = new Sprite(bulletProjectile);
        ultraBulletProjectile.setSize(106, 106);
        flakBulletProjectile = new Sprite(atlas.findRegion("projectiles/flak-bullet1"));
        flakBulletProjectile.setSize(96, 96);


        // scrap sprites
        scrapSprites.add(new Sprite(atlas.findRegion("projectiles/scrap1")));
        scrapSprites.add(new Sprite(atlas.findRegion("projectiles/scrap2")));

        weaponSmokePuff = new Sprite(atlas.findRegion("projectiles/weapon-smoke-puff"));

        blueLaser = new Sprite(atlas.findRegion("lasers/blue-laser"));
        redLaser = new Sprite(atlas.findRegion("lasers/red-laser"));
        greenLaser = new Sprite(atlas.findRegion("lasers/green-laser"));
        cyanLaser = new Sprite(atlas.findRegion("lasers/cyan-laser"));
        ecmLaser = new Sprite(atlas.findRegion("lasers/orange-laser"));
        purpleLaser = new Sprite(atlas.findRegion("lasers/purple-laser"));
        yellowLaser = new Sprite(atlas.findRegion("lasers/yellow-laser"));

        laserTip = new Sprite(atlas.findRegion("lasers/laser-tip-core"));
        laserWave = new Sprite(atlas.findRegion("lasers/laser-wave"));
        // The cast binds before the division, so the height is truncated first and then halved
        // with integer division; a height of 65 gives 32.
        laserWaveHeight = (int) laserWave.getHeight() / 2;
        // Narrows the texture region to laserWaveHeight rows starting from its top in texture
        // coordinates. The sprite's drawn size does not change.
        laserWave.setRegionHeight(laserWaveHeight);
        laserWaveOriginalY = laserWave.getRegionY();

        wideBeam = new Sprite(atlas.findRegion("lasers/wide-beam"));

        // Gathered only to give every coloured laser the same 0.9 alpha. laserTip, laserWave and
        // wideBeam keep full opacity.
        Sprite[] laserSprites = {blueLaser, redLaser, greenLaser, ecmLaser, cyanLaser, purpleLaser, yellowLaser};
        for (Sprite laser : laserSprites) {
            laser.setAlpha(0.9f);
        }

        greenFactionCircle = new Sprite(atlas.findRegion("misc/faction-green"));
        redFactionCircle = new Sprite(atlas.findRegion("misc/faction-red"));
        blueFactionCircle = new Sprite(atlas.findRegion("misc/faction-blue"));
        float factionCircleSize = 160;
        greenFactionCircle.setSize(factionCircleSize, factionCircleSize);
        redFactionCircle.setSize(factionCircleSize, factionCircleSize);
        blueFactionCircle.setSize(factionCircleSize, factionCircleSize);

        healthBar = new Sprite(atlas.findRegion("misc/health-bar"));
        healthBarBorder = new Sprite(atlas.findRegion("misc/health-bar-border"));
        upgradeEmpty = new Sprite(atlas.findRegion("misc/upgrade-empty"));
        upgradeFilled = new Sprite(atlas.findRegion("misc/upgrade-filled"));
        TextureRegion waypointLineRegion = atlas.findRegion("misc/waypoint-line");
        targetLineSprite = new Sprite(waypointLineRegion);
        // Doubles only the height and keeps the region's width.
        targetLineSprite.setSize(targetLineSprite.getWidth(), targetLineSprite.getHeight() * 2);
        // Copied after the doubling, so the waypoint line also has the doubled height and shares
        // the same region.
        waypointLineSprite = new Sprite(targetLineSprite);

        // The copies start at the faction circles' 160 size and are then shrunk to one
        // thirty-sixth of View.WIDTH.
        greenOffScreen = new Sprite(greenFactionCircle);
        redOffScreen = new Sprite(redFactionCircle);
        blueOffScreen = new Sprite(blueFactionCircle);
        float offScreenSize = View.WIDTH / 36;
        greenOffScreen.setSize(offScreenSize, offScreenSize);
        redOffScreen.setSize(offScreenSize, offScreenSize);
        blueOffScreen.setSize(offScreenSize, offScreenSize);


        // debug stuff
        debugExplosionCircle = new Sprite(redFactionCircle);

        shieldSprite = new Sprite(atlas.findRegion("shields/shield1"));
        redShieldSprite = new Sprite(atlas.findRegion("shields/red-shield"));
        yellowShieldSprite = new Sprite(atlas.findRegion("shields/yellow-shield"));
        greenShieldSprite = new Sprite(atlas.findRegion("shields/green-shield"));
        shieldFlashSprite = new Sprite(atlas.findRegion("shields/shield-flash"));

        pauseButtonSprite = new Sprite(atlas.findRegion("ui/pause-button"));
        selectButtonSprite = new Sprite(atlas.findRegion("ui/select-button"));
        deselectButtonSprite = new Sprite(atlas.findRegion("ui/deselect-button"));
        queryButtonSprite = new Sprite(atlas.findRegion("ui/query-button"));
        twitterLogo = new Sprite(atlas.findRegion("ui/twitter"));
        facebookLogo = new Sprite(atlas.findRegion("ui/facebook"));

        sector = new Sprite(atlas.findRegion("ui/sector"));


        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud1")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud2")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud3")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud4")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud5")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud6")));
        cloudSprites.add(new Sprite(atlas.findRegion("background-objects/clouds/cloud7")));


        // map
        structureSprites.put(StructureModel.Type.SCOUT, smallShipSprite);
        // Each type needs its own Sprite instance. initializeSprites scales once per type, so a
        // sprite shared by two types would be scaled twice.
        structureSprites.put(StructureModel.Type.FRIGATE, smallShip2Sprite);
        structureSprites.put(StructureModel.Type.GUNSHIP, mediumShipSprite);
        structureSprites.put(StructureModel.Type.CORVETTE, mediumShip2Sprite);
        structureSprites.put(StructureModel.Type.ORION, largeShipSprite);
        structureSprites.put(StructureModel.Type.CRUISER, largeShip2Sprite);
        structureSprites.put(StructureModel.Type.BATTLESHIP, battleshipSprite);

        structureSprites.put(StructureModel.Type.BUILDING_1, building1Sprite);
        structureSprites.put(StructureModel.Type.BUILDING_2, mediumBuildingSprite);
        structureSprites.put(StructureModel.Type.GROUND_DEFENSE_1, groundDefense1Sprite);
        structureSprites.put(StructureModel.Type.CERES, ceresSprite);
        structureSprites.put(StructureModel.Type.ANDROMEDA, andromedaSprite);
        structureSprites.put(StructureModel.Type.CARRIER, carrierSprite);
        structureSprites.put(StructureModel.Type.BULWARK, bulwarkSprite);
        structureSprites.put(StructureModel.Type.ERIDANUS, eridanusSprite);
        structureSprites.put(StructureModel.Type.RIGEL, rigelSprite);
        structureSprites.put(StructureModel.Type.INTREPID, intrepidSprite);
        structureSprites.put(StructureModel.Type.STALWART, stalwartSprite);
        structureSprites.put(StructureModel.Type.HYPERION, hyperionSprite);
        structureSprites.put(StructureModel.Type.HAMMER, hammerSprite);
        structureSprites.put(StructureModel.Type.RAZOR, razorSprite);
        structureSprites.put(StructureModel.Type.CRASHER, crasherSprite);
        structureSprites.put(StructureModel.Type.STILETTO, stilettoSprite);
        structureSprites.put(StructureModel.Type.ZEUS, zeusSprite);
        structureSprites.put(StructureModel.Type.TRITON, tritonSprite);

        structureSprites.put(StructureModel.Type.BATTLE_TANK, battleTankSprite);
        structureSprites.put(StructureModel.Type.MISSILE_TANK, missileTankSprite);
        structureSprites.put(StructureModel.Type.LASER_TANK, laserTankSprite);
        structureSprites.put(StructureModel.Type.ASSAULT_TANK, assaultTankSprite);

        // The copies taken here keep the atlas size, because initializeSprites scales the
        // originals only after this loop.
        for (StructureModel.Type key : structureSprites.keys()) {
            Sprite sprite = structureSprites.get(key);
            Sprite spriteCopy = new Sprite(sprite);
            structureMenuSprites.put(key,  spriteCopy);
        }

        // tie module types to Sprites
        // missiles and cannons
        moduleSprites.put(ModuleType.LIGHT_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.MEDIUM_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.HEAVY_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.FLAK_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.ARMOR_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.MULTI_MISSILE, missile1ModuleSprite);
        moduleSprites.put(ModuleType.LIGHT_CANNON, gun1ModuleSprite);
        moduleSprites.put(ModuleType.MEDIUM_CANNON, gun1ModuleSprite);
        moduleSprites.put(ModuleType.HEAVY_CANNON, gun1ModuleSprite);
        moduleSprites.put(ModuleType.FLAK_CANNON, gun1ModuleSprite);
        moduleSprites.put(ModuleType.ULTRA_CANNON, gun1ModuleSprite);

        // lasers
        moduleSprites.put(ModuleType.DEFENSE_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.MEDIUM_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.SMALL_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.LARGE_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.FUSION_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.ION_LASER, gun2ModuleSprite);

        // bombs
        moduleSprites.put(ModuleType.LIGHT_BOMB, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.MEDIUM_BOMB, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.HEAVY_BOMB, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.CLUSTER_BOMB, bomb2ModuleSprite);

        // shields
        moduleSprites.put(ModuleType.LIGHT_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.MEDIUM_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.HEAVY_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.ULTRA_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.MISSILE_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.CANNON_SHIELD, shield1Sprite);
        moduleSprites.put(ModuleType.LASER_SHIELD, shield1Sprite);
        // beam weapons
        moduleSprites.put(ModuleType.TRACTOR_BEAM, gun2ModuleSprite);
        moduleSprites.put(ModuleType.REPULSOR_BEAM, gun2ModuleSprite);
        moduleSprites.put(ModuleType.REPAIR_BEAM, gun2ModuleSprite);
        moduleSprites.put(ModuleType.SHIELD_BOOSTER_BEAM, gun2ModuleSprite);


        moduleSprites.put(ModuleType.HEAVY_DEFENSE_LASER, gun2ModuleSprite);
        moduleSprites.put(ModuleType.ECM_LASER, gun2ModuleSprite);
        // mines
        moduleSprites.put(ModuleType.LIGHT_MINE, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.MEDIUM_MINE, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.HEAVY_MINE, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.ULTRA_MINE, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.FLAK_MINE, bomb2ModuleSprite);
        moduleSprites.put(ModuleType.ANTI_MINE, bomb2ModuleSprite);

        // Must run last. It requires every structure type except NONE to be in structureSprites,
        // and it must follow the loop that makes the menu copies.
        initializeSprites();
    }


    /**
     * Returns the shared sprite for a module type, and throws for any type with no entry instead
     * of returning null.
     */
    public Sprite getModuleSprite(ModuleType type) {
        Sprite sprite = moduleSprites.get(type);
        if (sprite == null) {
            throw new GdxRuntimeException("sprite is null. type: " + type);
        }
        return sprite;
    }


    /**
     * returns the origin (location on shaft) of a given Sprite object that is
     * being used as a weapon module.
     * @param sprite
     * @param out the vector object to place the value
     */
    public void getAndStoreSpriteOrigin(Sprite sprite, Vector2 out) {
        // Matches by reference, not by image, so only the instances stored in gun1ModuleSprite,
        // gun2ModuleSprite, missile1ModuleSprite, bomb2ModuleSprite and shield1Sprite are
        // recognised; a copy made with new Sprite throws. The constants are measured down from the
        // image top, and h minus originY turns them into an offset up from the bottom. For
        // example, a gun1 sprite 120 high gives (21, 27).
        float h = sprite.getHeight();
        if (sprite == gun1ModuleSprite) {
            float originX = 21, originY = 93;
            out.set(originX, h - originY);
        }
        else if (sprite == gun2ModuleSprite) {
            float originX = 19, originY = 94;
            out.set(originX, h - originY);
        }
        else if (sprite == missile1ModuleSprite) {
            float originX = 37, originY = 76;
            out.set(originX, h - originY);
        }
        else if (sprite == bomb2ModuleSprite) {
            float originX = 31, originY = 44;
            out.set(originX, h - originY);
        }
        else if (sprite == shield1Sprite) {
            // Shield modules pivot on their centre, which is taken from the sprite's size at call
            // time.
            out.set(shield1Sprite.getWidth() / 2, shield1Sprite.getHeight() / 2);
        }
        else {
            throw new GdxRuntimeException("did not find origin for Sprite: " + sprite.toString());
        }
    }

    /**
     * Throws through getModuleSprite for an unmapped type, and through the overload above for a
     * mapped sprite that has no origin branch.
     */
    public void getAndStoreSpriteOrigin(ModuleType type, Vector2 out) {
        getAndStoreSpriteOrigin(getModuleSprite(type), out);
    }

    /**
     * Returns the shared, already scaled instance. Any rotation a caller sets on it stays for
     * every user until resetStructureSprites runs.
     */
    public Sprite getStructureSprite(StructureModel.Type type) {
        Sprite sprite = structureSprites.get(type);
        if (sprite == null) {
            throw new GdxRuntimeException("struct sprite is null for type: " + type);
        }
        return sprite;
    }

    /**
     * Each call builds a fresh copy from the unscaled menu sprite and scales it by the model's
     * scale times 0.2, so callers may change the copy freely. For example, a 200-pixel-wide image
     * with model scale 1.5 becomes 200 × 0.3 = 60 pixels wide.
     */
    public Sprite getStructureMenuSprite(StructureModel.Type type) {
        Sprite original = structureMenuSprites.get(type);
        Sprite sprite = new Sprite(original);
        float menuScale = 0.2f;
        StructureModel model = type.getModel();
        float spriteScale = model.scale * menuScale;
        sprite.setSize(sprite.getWidth() * spriteScale, sprite.getHeight() * spriteScale);
        return sprite;
    }


    /**
     * Scales each structure sprite in place by its model's scale. NONE is skipped because it has
     * no sprite, and any other type without an entry throws, so adding a type needs a matching put
     * in initialize.
     */
    private void initializeSprites() {
        for (StructureModel.Type type : StructureModel.Type.values()) {
            if (type == StructureModel.Type.NONE) {
                continue;
            }
            Sprite sprite = structureSprites.get(type);
            if (sprite == null) {
                throw new GdxRuntimeException("sprite is null for type: " + type);
            }
            StructureModel model = type.getModel();
            float spriteScale = model.scale;
            sprite.setSize(sprite.getWidth() * spriteScale, sprite.getHeight() * spriteScale);
        }
    }

    /**
     * Only the five cannon types have bullet sprites; any other module type throws.
     */
    public Sprite getBulletSprite(ModuleType type) {
        switch (type) {
            case LIGHT_CANNON:
                return bulletProjectile;
            case MEDIUM_CANNON:
                return mediumBulletProjectile;
            case HEAVY_CANNON:
                return heavyBulletProjectile;
            case FLAK_CANNON:
                return flakBulletProjectile;
            case ULTRA_CANNON:
                return ultraBulletProjectile;
            default:
                throw new GdxRuntimeException("unhandled");
        }
    }

    /**
     * Picks at random between the two shared scrap instances.
     */
    public Sprite getRandomScrapSprite() {
        return scrapSprites.random();
    }

    /**
     * Missile, cannon and laser shields get coloured sprites, and every other module type falls
     * back to the plain shieldSprite.
     */
    public Sprite getShieldSprite(Shield shield) {
        switch (shield.moduleType) {
            case MISSILE_SHIELD:
                return redShieldSprite;
            case CANNON_SHIELD:
                return yellowShieldSprite;
            case LASER_SHIELD:
                return greenShieldSprite;
            default:
                return shieldSprite;
        }
    }

    // load menu images from file
    private void addMenuTextures() {
        // load menu images
        int counter = 1;
        // File numbers start at 1, and the scan stops at the first missing file, so images after a
        // gap are never loaded. For example, with menuBG1, menuBG2 and menuBG4 present, only the
        // first two are loaded.
        while (true) {
            FileHandle file = Gdx.files.internal("art/menu-backgrounds/menuBG" + counter + ".png");
            if (!file.exists()) {
                break;
            }
            Texture texture = new Texture(file);
            // Linear filtering smooths the image when it is drawn at a size other than its own, as
            // it is below.
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Sprite sprite = new Sprite(texture);
            // Sizes each background to twice the view in each dimension.
            sprite.setSize(View.WIDTH * 2, View.HEIGHT * 2);
            menuBackgrounds.add(sprite);
            counter++;
        }
    }

    /**
     * Resets only the rotation of the shared structure sprites. Size, position, colour and the
     * menu copies are left untouched.
     */
    public void resetStructureSprites() {
        for (Sprite sprite : structureSprites.values()) {
            sprite.setRotation(0);
        }
    }
}
