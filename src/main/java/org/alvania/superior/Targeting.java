/*
 * Chooses targets for units and modules: nearest enemy ground, structure, air, missile or mine,
 * plus friendly repair and shield-boost candidates and ranked nearest-N lists. For factions,
 * PLAYER maps to the enemy lists and ENEMY to the player lists; other IDs give null. The methods
 * share static scratch state: `tempCandidates` and `comparisonPos` are overwritten per call, and
 * the arrays returned by the nearest-N methods are replaced on the next call. The distance
 * comparators read `comparisonPos`, so callers set it just before sorting or selecting. Three
 * player-set marker lists are created by `initialize()` and pruned by `update()` once a marker is
 * too old or its structure is destroyed.
 */
package org.alvania.superior;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;

import java.util.Comparator;

import org.alvania.superior.Faction.ID;
import org.alvania.superior.entity.Entity;
import org.alvania.superior.entity.Mine;
import org.alvania.superior.entity.Missile;
import org.alvania.superior.entity.Structure;
import org.alvania.superior.utils.Tools;

public class Targeting {
    /**
     * A marker set at frame 1000 is dropped by `update()` from frame 1121 onward.
     */
    public static final long TARGET_DRAW_DURATION = 120; // frames
    /**
     * Structures the player marked; these lists stay null until `initialize()` runs, so it must
     * precede `update()`.
     */
    public static DelayedRemovalArray<Entity> playerSetGuardedStructs;
    public static DelayedRemovalArray<Entity> playerSetTargetStructs;
    public static DelayedRemovalArray<Entity> playerSetWaypointStructs;
    /**
     * Shared filter buffer for the air, repair and shield-boost searches, cleared at the start of
     * each.
     */
    private static Array<Entity> tempCandidates = new Array<Entity>();
    /**
     * Reference point for `entityDistComp` and `mineDistComp`; it must be set before they are
     * used.
     */
    private static Vector2 comparisonPos = new Vector2();
    private static Comparator<Entity> entityDistComp = new Comparator<Entity>() {
        @Override
        public int compare(Entity entity1, Entity entity2) {
            // The float difference is cast to int, so distances differing by less than 1 squared
            // unit tie (10.4 vs 10.0 gives 0).
            return (int) ((entity1.bodyPos.dst2(comparisonPos)) - (entity2.bodyPos.dst2(comparisonPos)));
        }
    };
    /**
     * Lower remaining-health ratio sorts first; it never returns 0, so entities with equal ratios
     * come back in arbitrary order.
     */
    private static Comparator<Entity> repairTargetComp = new Comparator<Entity>() {
        @Override
        public int compare(Entity entity1, Entity entity2) {
            if (entity1.getRatioOfHealthRemaining() < entity2.getRatioOfHealthRemaining()) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    /**
     * Larger missing shield charge sorts first, so rank 1 is the most drained structure; `s1` and
     * `s2` are fields overwritten on each comparison.
     */
    private static Comparator<Entity> shieldBoostTargetComp = new Comparator<Entity>() {
        Structure s1;
        Structure s2;

        @Override
        public int compare(Entity entity1, Entity entity2) {
            if (entity1 instanceof Structure) s1 = (Structure) entity1;
            if (entity2 instanceof Structure) s2 = (Structure) entity2;
            if (s1 == null || s2 == null) return 0;
            float missing1 = s1.getShieldMissing();
            float missing2 = s2.getShieldMissing();
            if (missing1 < missing2) {
                return 1;
            } else if (missing2 < missing1) {
                return -1;
            }
            return 0;
        }
    };
    private static InterceptableComp interceptableComp = new InterceptableComp();
    /**
     * Compares the floats directly, so unlike `entityDistComp` it orders sub-unit differences.
     */
    private static Comparator<Mine> mineDistComp = new Comparator<Mine>() {
        @Override
        public int compare(Mine mine1, Mine mine2) {
            float d1 = mine1.position.dst2(comparisonPos);
            float d2 = mine2.position.dst2(comparisonPos);
            if (d1 < d2) {
                return -1;
            } else if (d1 > d2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Returned to callers by the nearest-N methods; their contents are replaced on the next call.
     */
    private static Array<Entity> nearEntities = new Array<Entity>();
    private static Array<Mine> nearMines = new Array<Mine>();

    /**
     * Recreating the lists discards any existing markers.
     */
    public static void initialize() {
        playerSetWaypointStructs = new DelayedRemovalArray<Entity>();
        playerSetTargetStructs = new DelayedRemovalArray<Entity>();
        playerSetGuardedStructs = new DelayedRemovalArray<Entity>();
    }

    /**
     * Factions other than PLAYER and ENEMY get a null list from `getUnfriendlyGroundTargets`.
     */
    public static Entity getNewGroundTarget(Entity sourceEntity, ID sourceFactionID) {
        // TODO: select best targets, not just nearest
        Array<Entity> unfriendlyGroundTargets = getUnfriendlyGroundTargets(sourceFactionID);
        return getNearestFromList(sourceEntity.bodyPos, unfriendlyGroundTargets);
    }

    public static Array<Entity> getUnfriendlyGroundTargets(ID factionID) {
        switch (factionID) {
            case PLAYER:
                return Entity.enemyGroundUnits;
            case ENEMY:
                return Entity.playerGroundUnits;
        }
        return null;
    }

    public static void update() {
        // `begin`/`end` defer `removeIndex` until `end()`, so indices stay valid while the loop
        // runs.
        playerSetWaypointStructs.begin();
        for (int i = 0; i < playerSetWaypointStructs.size; i++) {
            Structure s = (Structure) playerSetWaypointStructs.get(i);
            if (Main.frame - s.waypointSetTime > TARGET_DRAW_DURATION || s.destroyed) {
                playerSetWaypointStructs.removeIndex(i);
                continue;
            }
        }
        playerSetWaypointStructs.end();

        playerSetTargetStructs.begin();
        for (int i = 0; i < playerSetTargetStructs.size; i++) {
            Structure s = (Structure) playerSetTargetStructs.get(i);
            if (Main.frame - s.targetSetTime > TARGET_DRAW_DURATION || s.destroyed) {
                playerSetTargetStructs.removeIndex(i);
                continue;
            }
        }
        playerSetTargetStructs.end();

        playerSetGuardedStructs.begin();
        for (int i = 0; i < playerSetGuardedStructs.size; i++) {
            Structure s = (Structure) playerSetGuardedStructs.get(i);
            // The guarded list ages by `targetSetTime`, the same stamp as the target list.
            if ((Main.frame - s.targetSetTime > TARGET_DRAW_DURATION) || s.destroyed) {
                playerSetGuardedStructs.removeIndex(i);
                continue;
            }
        }
        playerSetGuardedStructs.end();
    }


    /**
     * Returns a missile only when it is strictly inside range (range 200 compares against 40000);
     * otherwise it returns the nearest unfriendly structure at any distance.
     */
    public static Entity getPointDefenseTarget(Vector2 basePosition, ID baseFactionID, float range) {
        // find nearest missile first.. if not in range, return nearest structure
        Entity nearest = getNearestFromList(basePosition, Missile.getUnfriendlyMissiles(baseFactionID));
        if (nearest != null) {
            if (basePosition.dst2(nearest.bodyPos) < range * range) {
                return nearest;
            }
        }
        return getNearestFromList(basePosition, Entity.getUnfriendlyStructures(baseFactionID));
    }

    public static Entity getNewStructureTarget(Entity sourceEntity) {
        Entity target;
        Array<Entity> unfriendlyStructures;
        switch (sourceEntity.factionID) {
            case PLAYER:
                unfriendlyStructures = Entity.enemyStructures;
                break;
            case ENEMY:
                unfriendlyStructures = Entity.playerStructures;
                break;
            default:
                // Reports a fatal error for factions other than PLAYER and ENEMY.
                Tools.FatalError("unhandled factionID in module getNextTarget()");
                unfriendlyStructures = null;
                break;
        }
        if (unfriendlyStructures.size == 0) return null;
        target = getNearestFromList(sourceEntity.bodyPos, unfriendlyStructures);
        return target;
    }

    public static Entity getNewAirTarget(Entity sourceEntity, ID sourceFactionID) {
        Entity target = null;
        Array<Entity> unfriendlyAir;
        unfriendlyAir = getUnfriendlyStructures(sourceFactionID);
        tempCandidates.clear();
        for (Entity candidate : unfriendlyAir) {
            // Keeps only structures that are not ground units.
            if (((Structure) candidate).isGroundUnit() == false) {
                tempCandidates.add(candidate);
            }
        }
        // If structures exist but none fly, the filtered list is empty and `getNearestFromList`
        // returns null anyway.
        if (unfriendlyAir.size == 0) return null;
        target = getNearestFromList(sourceEntity.bodyPos, tempCandidates);
        return target;
    }

    public static Array<Entity> getUnfriendlyStructures(ID sourceFactionID) {
        switch (sourceFactionID) {
            case PLAYER:
                return Entity.enemyStructures;
            case ENEMY:
                return Entity.playerStructures;
        }
        return null;
    }


    /**
     * Linear scan on squared distance; the strict `<` keeps the first of equally near entities,
     * and an empty list gives null.
     */
    public static Entity getNearestFromList(Vector2 origin, Array<Entity> entities) {
        Entity best = null;
        float bestDist = Float.MAX_VALUE;
        if (entities.size == 0) return best;
        for (int i = 0; i < entities.size; i++) {
            Entity candidate = entities.get(i);
            float candidateDist = candidate.bodyPos.dst2(origin);
            if (candidateDist < bestDist) {
                best = candidate;
                bestDist = candidateDist;
            }
        }
        return best;
    }

    public static Entity getNearestFromListExcludeSelf(Entity entity, Array<Entity> candidates) {
        Entity best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < candidates.size; i++) {
            Entity candidate = candidates.get(i);
            // Skips by reference, so only the same instance is excluded.
            if (candidate == entity) continue;
            float candidateDist = candidate.bodyPos.dst2(entity.bodyPos);
            if (candidateDist < bestDist) {
                best = candidate;
                bestDist = candidateDist;
            }
        }
        return best;
    }

    public static Entity getKthNearestFromList(Entity entity, Array<Entity> candidates, int k) {
        if (candidates.size == 0) return null;
        comparisonPos.set(entity.bodyPos);
        // `selectRanked` is 1-based, so k=1 is the nearest; if `entity` is in the list it ranks
        // first at distance 0.
        return candidates.selectRanked(entityDistComp, k);
    }

    public static Faction.ID getUnfriendlyFactionID(ID factionID) {
        switch (factionID) {
            case PLAYER:
                return ID.ENEMY;
            case ENEMY:
                return ID.PLAYER;
        }
        return null;
    }

    /**
     * Considers friendly structures other than the source that are missing more than 100 health
     * and lie strictly within range, and returns the one with the lowest health ratio.
     */
    public static Entity getRepairTarget(Entity sourceEntity, float range) {
        Array<Entity> friendlyStructures = Entity.getFriendlyStructures(sourceEntity.factionID);
        tempCandidates.clear();
        for (Entity candidate : friendlyStructures) {
            if (candidate == sourceEntity) continue;  // don't count myself
            if (candidate.getHealthMissing() > 100) {
                if (sourceEntity.bodyPos.dst2(candidate.bodyPos) < (range * range)) {
                    tempCandidates.add(candidate);
                }
            }
        }
        if (tempCandidates.size == 0) return null;
        comparisonPos.set(sourceEntity.bodyPos);
        return tempCandidates.selectRanked(repairTargetComp, 1);
    }

    /**
     * Like `getRepairTarget`, but it keeps only structures missing more than 100 shield charge and
     * returns the one missing the most.
     */
    public static Entity getShieldBoostTarget(Entity sourceEntity, float range) {
        Array<Entity> friendlyStructures = Entity.getFriendlyStructures(sourceEntity.factionID);
        tempCandidates.clear();
        for (Entity candidate : friendlyStructures) {
            if (candidate == sourceEntity) continue;  // don't count  self
            if (candidate instanceof Structure == false) continue;
            if (((Structure) candidate).getShieldMissing() > 100) { // need to lose more than 100 to qualify
                if (sourceEntity.bodyPos.dst2(candidate.bodyPos) < (range * range)) {
                    tempCandidates.add(candidate);
                }
            }
        }
        if (tempCandidates.size == 0) return null;
        comparisonPos.set(sourceEntity.bodyPos);
        return tempCandidates.selectRanked(shieldBoostTargetComp, 1);
    }

    public static Mine getNearestUnfriendlyMine(Mine mine) {
        Array<Mine> unfriendlyMines;
        // Any faction other than PLAYER is matched against the player mines; it returns null when
        // there are none.
        if (mine.facID == Faction.ID.PLAYER) {
            unfriendlyMines = Mine.enemyMines;
        } else {
            unfriendlyMines = Mine.playerMines;
        }
        Mine best = null;
        float bestDist = Float.MAX_VALUE;
        for (int i = 0; i < unfriendlyMines.size; i++) {
            Mine candidate = unfriendlyMines.get(i);
            float dist = candidate.position.dst2(mine.position);
            if (dist < bestDist) {
                best = candidate;
                bestDist = dist;
            }
        }
        return best;
    }

    public static Array<Entity> getNearestEntitiesFromList(Array<Entity> candidates, int numberOfResults, float x, float y) {
        nearEntities.clear();
        // Works on a copy of the references, so the order of `candidates` is left unchanged.
        nearEntities.addAll(candidates);
        comparisonPos.set(x, y);
        nearEntities.sort(entityDistComp);
        if (numberOfResults < nearEntities.size) {
            // trim array to requested number of entities
            nearEntities.removeRange(numberOfResults, nearEntities.size - 1);
        }
        return nearEntities;
    }

    public static Array<Mine> getNearestMinesFromList(Array<Mine> candidates, int numberOfResults, float x, float y) {
        nearMines.clear();
        nearMines.addAll(candidates);
        comparisonPos.set(x, y);
        nearMines.sort(mineDistComp);
        if (numberOfResults < nearMines.size) {
            // trim array to requested number of mines
            nearMines.removeRange(numberOfResults, nearMines.size - 1);
        }
        return nearMines;
    }

    /**
     * Casts both arguments to `Missile`, so it should only sort missiles; it ranks them by squared
     * distance from `posX`, `posY`, with the same int truncation as `entityDistComp`.
     */
    private static class InterceptableComp implements Comparator<Entity> {
        private float posX, posY;

        public int compare(Entity entity1, Entity entity2) {
            Missile m1 = (Missile) entity1;
            Missile m2 = (Missile) entity2;
            return (int) (m1.bodyPos.dst2(posX, posY) - m2.bodyPos.dst2(posX, posY));
        }

    }
}
