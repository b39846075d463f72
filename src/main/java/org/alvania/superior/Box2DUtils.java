/*
 * Measures Box2D bodies. getAndStoreBodySize takes the bounding box of a body's polygon and circle
 * fixtures in the body's local coordinates, then writes its width and height into a vector the
 * caller supplies. initialize must run first, because it creates the scratch vector that the
 * vertex loop reuses.
 */
package org.alvania.superior;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

public class Box2DUtils {
    /**
     * One scratch vector shared by every call, so reading vertices allocates nothing.
     */
    private static Vector2 vertex;

    public static void initialize() {
        vertex = new Vector2();
    }

    /**
     * Stores the full width and height of the body's fixtures, in world units and in the body's
     * own frame, into out.
     */
    public static void getAndStoreBodySize(Body body, Vector2 out) {
        // Bounds start inverted, so the first vertex or circle sets them.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Fixture fixture : body.getFixtureList()) {
            Shape shape = fixture.getShape();
            if (shape instanceof PolygonShape) {
                PolygonShape polygon = (PolygonShape) shape;
                for (int i = 0; i < polygon.getVertexCount(); i++) {
                    polygon.getVertex(i, vertex);
                    minX = Math.min(minX, vertex.x);
                    maxX = Math.max(maxX, vertex.x);
                    minY = Math.min(minY, vertex.y);
                    maxY = Math.max(maxY, vertex.y);
                }
            } else if (shape instanceof CircleShape) {
                Vector2 center = ((CircleShape) shape).getPosition();
                float r = shape.getRadius();
                minX = Math.min(minX, center.x - r);
                maxX = Math.max(maxX, center.x + r);
                minY = Math.min(minY, center.y - r);
                maxY = Math.max(maxY, center.y + r);
            }
        }
        // Bounds that are still inverted mean no polygon or circle was found, so the size is
        // reported as zero instead of a huge negative number.
        if (minX > maxX) {
            out.set(0, 0);
        } else {
            out.set(maxX - minX, maxY - minY);
        }
    }
}
