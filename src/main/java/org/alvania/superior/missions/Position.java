/*
 * Supplies spawn coordinates near the world edges and centre, taken from the physics world bounds
 * and inset by a fixed gap. Static helpers pick one of two or three preset values at random for
 * each axis. randomPosition combines one horizontal and one vertical pick, and can re-pick one
 * axis so the exact centre is never returned. The Wrapper enum exposes the same presets as named
 * constants.
 */
package org.alvania.superior.missions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import org.alvania.superior.Physics;

public class Position {
    /**
     * Inset from each boundary, so spawns at LEFT, RIGHT and TOP sit inside the world rather than
     * on its edge.
     */
    private static final float gap = 125f;
    public static final float LEFT = Physics.WORLD_LEFT_BOUNDARY + gap;
    public static final float RIGHT = Physics.WORLD_RIGHT_BOUNDARY - gap;
    public static final float TOP = Physics.WORLD_CEILING - gap;
    /**
     * Half the ceiling height, raised by the ground height.
     */
    public static final float V_CENTER = (Physics.WORLD_CEILING / 2f) + Physics.WORLD_GROUND_HEIGHT;
    public static final float H_CENTER = 0;
    public static final float BOTTOM = 135.72f;
    public float horizPos;
    public float vertPos;


    /**
     * Names each preset coordinate so it can be chosen as an enum value; position() returns the
     * stored float.
     */
    public enum Wrapper {
        Left(LEFT),
        Right(RIGHT),
        HorizCenter(H_CENTER),
        Top(TOP),
        Bottom(BOTTOM),
        VertCenter(V_CENTER);

        private float pos;

        Wrapper(float pos) {
            this.pos = pos;
        }

        public float position() {
            return pos;
        }


    }


    public static float leftOrRight() {
        boolean left = MathUtils.randomBoolean();
        return left ? LEFT : RIGHT;
    }

    public static float topOrBottom() {
        boolean top = MathUtils.randomBoolean();
        return top ? TOP : BOTTOM;
    }

    /**
     * MathUtils.random(int, int) includes both ends, so each of the three cases has an equal
     * chance and the throw is reached only if that range changes.
     */
    public static float randomHoriz() {
        int pos = MathUtils.random(0, 2);
        switch (pos) {
            case 0: // left
                return LEFT;
            case 1: // center
                return H_CENTER;
            case 2: // right
                return RIGHT;
        }
        throw new GdxRuntimeException("unhandled");
    }

    public static float randomVert() {
        int pos = MathUtils.random(0, 2);
        switch (pos) {
            case 0: // top
                return TOP;
            case 1: // center
                return V_CENTER;
            case 2: // bottom
                return BOTTOM;
        }
        throw new GdxRuntimeException("unhandled");
    }

    /**
     * Without avoidCenter the centre comes up 1 time in 9. With it, that pick is changed by moving
     * one axis to a non-centre preset, so at least one coordinate is then never a centre value.
     */
    public static Position randomPosition(boolean avoidCenter) {
        Position position = new Position();
        position.horizPos = randomHoriz();
        position.vertPos = randomVert();
        if (avoidCenter) {
            if (position.horizPos == H_CENTER && position.vertPos == V_CENTER) {
                // avoid center, change either to top/bottom or left/right
                if (MathUtils.randomBoolean()) {
                    // change horiz to left or right
                    position.horizPos = leftOrRight();
                } else {
                    // change vert to top or bottom
                    position.vertPos = topOrBottom();
                }
            }
        }
        return position;
    }
}
