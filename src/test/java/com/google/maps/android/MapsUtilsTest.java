package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.a.b_2;

import org.junit.Test;

import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapsUtilsTest {

    @Test
    public void projectionPutsTheOriginAtTheCentreAndNorthUp() {
        com.google.maps.android.c.b_2 projection = new com.google.maps.android.c.b_2(256);
        b_2 centre = projection.a(new LatLng(0, 0));
        assertEquals(128, centre.a, 1e-9);
        assertEquals(128, centre.b, 1e-9);

        b_2 east = projection.a(new LatLng(0, 90));
        assertEquals(192, east.a, 1e-9);
        assertTrue(projection.a(new LatLng(45, 0)).b < 128);
    }

    static class Item implements com.google.maps.android.d.a_2.a_3 {
        final b_2 point;

        Item(double x, double y) {
            point = new b_2(x, y);
        }

        @Override
        public b_2 a() {
            return point;
        }
    }

    @Test
    public void quadTreeKeepsItemsInsideItsBoundsAndFindsThemAfterSplitting() {
        com.google.maps.android.d.a_2<Item> tree =
                new com.google.maps.android.d.a_2<Item>(new com.google.maps.android.a.a_2(0, 100, 0, 100));
        // 60 items in the lower-left quarter split the root past 50; one lies outside the bounds.
        for (int i = 0; i < 60; i++) tree.a(new Item(1 + i * 0.5, 1 + i * 0.5));
        tree.a(new Item(90, 90));
        tree.a(new Item(150, 150));

        Collection<Item> all = tree.a(new com.google.maps.android.a.a_2(0, 100, 0, 100));
        assertEquals(61, all.size());

        Collection<Item> some = tree.a(new com.google.maps.android.a.a_2(0, 10, 0, 10));
        assertEquals(19, some.size());
        for (Item item : some) assertTrue(item.point.a <= 10);

        assertTrue(tree.a(new com.google.maps.android.a.a_2(60, 80, 0, 20)).isEmpty());
        assertFalse(tree.a(new com.google.maps.android.a.a_2(85, 95, 85, 95)).isEmpty());
    }
}
