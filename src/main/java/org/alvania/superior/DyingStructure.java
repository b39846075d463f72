/*
 * Animates the wreck of a destroyed structure. The constructor copies size, position, sprite
 * offset and velocity from the live Structure and adds the wreck to a shared static list. Each
 * frame, updateAll moves and spins every wreck and sets off random small explosions. A wreck ends
 * when its frame budget runs out or it nears the ground: it then fires a final blast, spawns scrap
 * and smoke, and returns its pooled vectors. initialize must run before any wreck is built,
 * because the list and the scratch vector start out null.
 */
package org.alvania.superior;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.DelayedRemovalArray;

import org.alvania.superior.entity.Structure;
import org.alvania.superior.utils.Tools;

// this class only created when a structure dies
public class DyingStructure {

    /**
     * Shared list of live wrecks. DelayedRemovalArray lets cleanUp remove an entry while updateAll
     * is still iterating between begin and end.
     */
    public static DelayedRemovalArray<DyingStructure> dyingStructures;
    private static final float maxVelX = 30f;
    private static final float maxVelY = 30f;
    /**
     * update multiplies the spin rate by this each frame, so after 100 updates it has decayed to
     * about 0.995^100 ≈ 0.61 of its starting value.
     */
    private static final float rotDamp = 0.995f;
    /**
     * Scratch vector that update reuses for the per-frame displacement, so no vector is allocated
     * each frame.
     */
    private static Vector2 tmp;
    public Sprite sprite;
    public float width, height, maxDimension;
    // used for reloading the sprite
    private StructureModel.Type structType;
    /**
     * Stored so alignSpriteWithBody can reapply the same flip each time it positions the sprite.
     */
    public boolean spriteFlipped;
    public Vector2 pos, spriteOffset, velocity;
    public float rotation;
    private float velDamp, yAccel, rotAccel;
    // life duration metrics
    private long birthTime;
    private long lifeTime;
    /**
     * update recomputes this from the frame counter each frame, and forces it to -1 when the wreck
     * reaches the ground so cleanUp runs.
     */
    public long remainingLifeFrames;
    // explosions
    private DyingExplosions dyingExplosions;

    public static void initialize() {
        if (dyingStructures == null) dyingStructures = new DelayedRemovalArray<>();
        if (tmp == null) tmp = new Vector2();
    }

    public DyingStructure(Structure structure) {
        width = Tools.toWorld(structure.viewWidth);
        height = Tools.toWorld(structure.viewHeight);
        maxDimension = Math.max(width, height);
        structType = structure.modelType;
        resetSprite();
        spriteFlipped = sprite.isFlipX();
        structure.alignSpriteWithBody();
        // These vectors come from the shared Vector2 pool and go back to it in cleanUp, so nothing
        // may hold them after the wreck is removed.
        pos = Tools.obtainVector2FromPool(structure.bodyPos);
        spriteOffset = Tools.obtainVector2FromPool(structure.spriteOffset);
        velocity = Tools.obtainVector2FromPool(structure.body.getLinearVelocity());
        rotation = sprite.getRotation();
        // Each wreck gets its own damping and downward pull so wrecks fall differently; with
        // velDamp 0.97, speed drops 3% per update after gravity is added.
        velDamp = MathUtils.random(0.96f, 0.98f);
        yAccel = MathUtils.random(-1.5f, -1f);
        rotAccel = getNewRotationAccel();
        birthTime = Main.frame;
        // Lifetime is counted in frames from birthTime: scouts and frigates last 80–120, every
        // other type 180–300.
        if (structure.modelType == StructureModel.Type.SCOUT || structure.modelType == StructureModel.Type.FRIGATE) lifeTime = MathUtils.random(80, 120);
        else lifeTime = MathUtils.random(180, 300);
        remainingLifeFrames = lifeTime;
        // add to static array
        dyingStructures.add(this);
        // The model's scale, truncated to an int, sets how many explosion attempts happen per
        // frame and how big the final blast is.
        dyingExplosions = new DyingExplosions(structure.modelType.getModel().scale);
    }

    /**
     * Converts the world position to view units and centres the sprite on it, then shifts it by
     * spriteOffset, mirrored in x when flipped. For example, an offset x of 10 moves the sprite 10
     * left when unflipped and 10 right when flipped. The origin is set to the centre so the sprite
     * rotates about its middle.
     */
    public void alignSpriteWithBody() {
        sprite.setFlip(spriteFlipped, false);
        float width = sprite.getWidth();
        float height = sprite.getHeight();
        float x = Tools.toView(pos.x) - width / 2;
        float y = Tools.toView(pos.y) - height / 2;

        if (spriteOffset != null) {
            if (sprite.isFlipX()) x += spriteOffset.x;
                else x -= spriteOffset.x;
            y += spriteOffset.y;
        }
        sprite.setOrigin(width / 2, height / 2);
        sprite.setPosition(x, y);
    }

    /**
     * Gravity is added before damping, then position advances by velocity times delta. For
     * example, velocity (10,0) with yAccel -1 and velDamp 0.97 becomes (9.7,-0.97); with delta 0.5
     * the position moves by (4.85,-0.485).
     */
    public void update(float delta) {
        velocity.add(0, yAccel); // " gravity "
        velocity.scl(velDamp);
        tmp.set(velocity).scl(delta);
        pos.add(tmp);
        // The spin step is not scaled by delta, so spin speed follows the frame count.
        rotation += rotAccel;
        rotAccel *= rotDamp;
        // do explosions
        dyingExplosions.createExplosions();
        // For example, lifeTime 100 and birth at frame 50 give -1 at frame 151, which triggers
        // cleanUp.
        remainingLifeFrames = lifeTime - (Main.frame - birthTime);
        // check if structure is dead, regardless of duration
        if (pos.y <= Physics.WORLD_GROUND_HEIGHT + maxDimension) remainingLifeFrames = -1;
        if (remainingLifeFrames < 0) cleanUp();
    }

    /**
     * begin and end postpone the removals cleanUp makes during the loop, so indices stay valid
     * while iterating.
     */
    public static void updateAll(float delta) {
        dyingStructures.begin();
        for (int i = 0; i < dyingStructures.size; i++) {
            DyingStructure ds = dyingStructures.get(i);
            ds.update(delta);
        }
        dyingStructures.end();
    }

    /**
     * finalExplosion reads pos, so it must run before pos is released to the pool.
     */
    private void cleanUp() {
        dyingStructures.removeValue(this, true);
        dyingExplosions.finalExplosion();
        Tools.releaseVector2ToPool(pos);
        Tools.releaseVector2ToPool(spriteOffset);
        Tools.releaseVector2ToPool(velocity);
    }

    /**
     * Returns a magnitude between 0.1 and 0.5 with a random sign, so a wreck may spin either way.
     */
    private float getNewRotationAccel() {
        float rot = MathUtils.random(0.1f, 0.5f);
        if (MathUtils.randomBoolean()) rot = -rot;
        return rot;
    }

    /**
     * Drops every wreck without final explosions and without returning their pooled vectors.
     */
    public static void removeAll() {
        dyingStructures.clear();
    }

    public void resetSprite() {
        sprite = Main.instance.art.getStructureSprite(structType);
    }

    /**
     * Reads the outer wreck's width, height, pos and rotation, so its blasts follow the wreck as
     * it moves and turns.
     */
    private class DyingExplosions {
        private static final float chance = 0.03f;
        private static final float largerChance = 0.1f;
        int scale;
        public DyingExplosions(float scale) {
            this.scale = (int)scale;
        }
        /**
         * Each frame makes 2 + scale attempts at 3% each; scale 1 gives 3 attempts, about 0.09
         * blasts per frame. Each hit lands at a random point in the wreck's box, rotated with the
         * wreck, and 10% of hits are LIGHT_MISSILE instead of BULLET.
         */
        void createExplosions() {
            int amount = 2 + scale;
            Vector2 offset = Tools.obtainVector2FromPool();
            for (int i = 0; i < amount; i++) {
                if (MathUtils.randomBoolean(chance)) {
                    Explosion.ExplosionType type = Explosion.ExplosionType.BULLET;
                    // random chance of larger explosion
                    if (MathUtils.randomBoolean(largerChance)) type = Explosion.ExplosionType.LIGHT_MISSILE;
                    float halfW = width / 2;
                    float halfH = height / 2;
                    offset.set(MathUtils.random(-halfW, halfW), MathUtils.random(-halfH, halfH));
                    offset.rotate(rotation);
                    explode(type, pos.x + offset.x, pos.y + offset.y);
                }
            }
            Tools.releaseVector2ToPool(offset);
        }
        void explode(Explosion.ExplosionType type, float x, float y) {
            // A null source with zero damage and force means detonate only draws smoke and light;
            // the 20 is passed as the range.
            Explosion.createExplosionFromPool(null, x, y, 0, 0, 20, type);
        }
        void finalExplosion() {
            Explosion.ExplosionType type;
            // Bigger scale gives a bigger final blast: 5 or more is VERY_LARGE, 3–4 LARGE, 2
            // HEAVY_MISSILE, anything lower LIGHT_MISSILE.
            if (scale >= 5) type = Explosion.ExplosionType.VERY_LARGE;
            else if (scale >= 3) type = Explosion.ExplosionType.LARGE;
            else if (scale >= 2) type = Explosion.ExplosionType.HEAVY_MISSILE;
            else type = Explosion.ExplosionType.LIGHT_MISSILE;
            explode(type, pos.x, pos.y);
            spawnScrap();
        }
        // scrap & smoke
        void spawnScrap() {
            float w = Tools.toView(width);
            float h = Tools.toView(height);
            float hw = w / 2;
            float hh = h / 2;
            float left = -hw;
            float bottom = -hh;
            float scrapScale = scale;
            int smallIncrement = 32;
            int largeIncrement = 64;
            // Steps across the width in view units, 32 at a time. Every multiple of 32 is also a
            // multiple of 16, so every step makes a smoke puff. Scrap appears only when the width
            // exceeds 256 and the step is a multiple of 64. For example, width 300 gives 10 puffs
            // (i = 0 to 288) and 5 scraps (i = 0, 64, 128, 192, 256).
            for (int i = 0; i <= w; i+=smallIncrement) {
                boolean small = false;
                boolean large = false;
                if (i % 16 == 0) small = true; // make smaller scraps more often
                if (w > 256 && i % largeIncrement == 0) large = true; // large object

                if (small || large) {
                    float offX = MathUtils.random(left, hw);
                    float offY = MathUtils.random(bottom, hh);
                    float x = Tools.toView(pos.x) + offX;
                    float y = Tools.toView(pos.y) + offY;
                    if (large) Scrap.createScrap(x, y, scrapScale);
                    if (small) WeaponSmokePuff.createBlackSmokePuff(Tools.toWorld(x), Tools.toWorld(y), 120, 26);
                }
            }
        }
    }
}
