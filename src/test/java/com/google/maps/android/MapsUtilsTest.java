/*
 * Unit tests for the maps utility library's spherical Mercator projection and point quadtree. They
 * check fixed projected coordinates and the counts the tree returns for area searches.
 */
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import org.junit.Test;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapsUtilsTest {

    @Test
    public void projectionPutsTheOriginAtTheCentreAndNorthUp() {
        SphericalMercatorProjection projection = new SphericalMercatorProjection(256);
        Point centre = projection.toPoint(new LatLng(0, 0));
        // The world is 256 wide, so latitude and longitude 0 land in the middle, at 128,128.
        assertEquals(128, centre.x, 1e-9);
        assertEquals(128, centre.y, 1e-9);

        Point east = projection.toPoint(new LatLng(0, 90));
        // Longitude 90 is a quarter turn east: 128 + 256 / 4 = 192.
        assertEquals(192, east.x, 1e-9);
        // Y grows southward, so a northern latitude has y below the centre.
        assertTrue(projection.toPoint(new LatLng(45, 0)).y < 128);
    }

    /**
     * A tree item wrapping a fixed point.
     */
    static class Item implements PointQuadTree.Item {
        final Point point;

        Item(double x, double y) {
            point = new Point(x, y);
        }

        @Override
        public Point getPoint() {
            return point;
        }
    }

    @Test
    public void quadTreeKeepsItemsInsideItsBoundsAndFindsThemAfterSplitting() {
        PointQuadTree<Item> tree = new PointQuadTree<Item>(new Bounds(0, 100, 0, 100));
        // 60 items in the lower-left quarter split the root past 50; one lies outside the bounds.
        for (int i = 0; i < 60; i++) tree.add(new Item(1 + i * 0.5, 1 + i * 0.5));
        tree.add(new Item(90, 90));
        tree.add(new Item(150, 150));

        Collection<Item> all = tree.search(new Bounds(0, 100, 0, 100));
        // The 60 diagonal items plus (90,90) give 61. (150,150) lies outside the tree's bounds and
        // is not returned.
        assertEquals(61, all.size());

        Collection<Item> some = tree.search(new Bounds(0, 10, 0, 10));
        // Items sit at 1 + i × 0.5, which is at most 10 for i from 0 to 18, so 19 items.
        assertEquals(19, some.size());
        for (Item item : some) assertTrue(item.point.x <= 10);

        // Every item lies on x = y, so none falls in x 60–80 with y 0–20.
        assertTrue(tree.search(new Bounds(60, 80, 0, 20)).isEmpty());
        // Only (90,90) lies in this square.
        assertFalse(tree.search(new Bounds(85, 95, 85, 95)).isEmpty());
    }
}
