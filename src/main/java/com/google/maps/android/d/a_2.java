package com.google.maps.android.d;

import com.google.maps.android.a.b_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items by their point within a given bounding box.
 */
public class a_2<T extends a_2.a_3> {

    public interface a_3 {
        public b_2 a();
    }

    // Contains child quadrants if this node has been subdivided, null otherwise.
    private List<a_2<T>> d = null;
    // Contains a list of items that are contained within this quad and not its children. Null for non-leaf nodes.
    private List<T> c;
    // Bounds of this quad.
    private final com.google.maps.android.a.a_2 a;
    // Depth of this quad in tree.
    private final int b;

    /**
     * Creates a quad tree for items within the given bounds, at the given depth.
     */
    private a_2(com.google.maps.android.a.a_2 bounds, int depth) {
        this.a = bounds;
        this.b = depth;
    }

    public a_2(com.google.maps.android.a.a_2 bounds) {
        this(bounds, 0);
    }

    private a_2(double minX, double maxX, double minY, double maxY, int depth) {
        this(new com.google.maps.android.a.a_2(minX, maxX, minY, maxY), depth);
    }

    /**
     * Insert an item.
     */
    public void a(T item) {
        b_2 point = item.a();
        if(a.a(point.a, point.b)) {
            a(point.a, point.b, item);
        }
    }

    /**
     * Insert an item into the proper leaf.
     */
    private void a(double x, double y, T item) {
        if (this.d != null) {
            // This node has children, so traverse down the tree.
            if (y < a.f) {
                if (x < a.e) {
                    this.d.get(0).a(x, y, item);
                } else {
                    this.d.get(1).a(x, y, item);
                }
            } else {
                if (x < a.e) {
                    this.d.get(2).a(x, y, item);
                } else {
                    this.d.get(3).a(x, y, item);
                }
            }
        } else {
            // This is a leaf, insert into list of items.
            if (this.c == null)
                this.c = new ArrayList<T>();
            this.c.add(item);

            // Split the leaf if there are more than 50 items.
            if (this.c.size() > 50 && b < 40) {
                this.a();
            }
        }
    }

    private void a() {
        // Create four children which fully divide this quad into four quads of equal area.
        d = new ArrayList<a_2<T>>(4);
        d.add(new a_2<T>(a.a, a.e, a.b, a.f, b + 1));
        d.add(new a_2<T>(a.e, a.c, a.b, a.f, b + 1));
        d.add(new a_2<T>(a.a, a.e, a.f, a.d, b + 1));
        d.add(new a_2<T>(a.e, a.c, a.f, a.d, b + 1));

        // Re-insert the items in this quad into the children.
        List<T> currentItems = this.c;
        this.c = null;
        for (T item : currentItems) {
            a(item.a().a, item.a().b, item);
        }
    }

    /**
     * Returns all items within the given bounds.
     */
    public Collection<T> a(com.google.maps.android.a.a_2 queryBounds) {
        Collection<T> results = new ArrayList<T>();
        a(queryBounds, results);
        return results;
    }

    private void a(com.google.maps.android.a.a_2 queryBounds, Collection<T> results) {
        if (!this.a.a(queryBounds)) {
            // This node does not intersect with the search area.
            return;
        }
        if (this.d != null) {
            // Recurse down children in tree.
            for (a_2<T> quad : d) {
                quad.a(queryBounds, results);
            }
        } else {
            // This is a leaf, append all items if there are any.
            if (this.c == null)
                return;
            if (queryBounds.b(a)) {
                // This node is entirely within the search area, so just append all items within this node.
                results.addAll(this.c);
            } else {
                // Intersection of bounds is non-zero but does not contain this node.
                for (T object : this.c) {
                    if (queryBounds.a(object.a()))
                        results.add(object);
                }
            }
        }
    }

}
