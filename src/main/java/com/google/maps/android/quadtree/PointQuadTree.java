package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A quad tree which tracks items by their point within a given bounding box.
 */
public class PointQuadTree<T extends PointQuadTree.Item> {

    public interface Item {
        public Point getPoint();
    }

    // Contains child quadrants if this node has been subdivided, null otherwise.
    private List<PointQuadTree<T>> mChildren = null;
    // Contains a list of items that are contained within this quad and not its children. Null for non-leaf nodes.
    private List<T> mItems;
    // Bounds of this quad.
    private final Bounds mBounds;
    // Depth of this quad in tree.
    private final int mDepth;

    /**
     * Creates a quad tree for items within the given bounds, at the given depth.
     */
    private PointQuadTree(Bounds bounds, int depth) {
        this.mBounds = bounds;
        this.mDepth = depth;
    }

    public PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    private PointQuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Bounds(minX, maxX, minY, maxY), depth);
    }

    /**
     * Insert an item.
     */
    public void add(T item) {
        Point point = item.getPoint();
        if(mBounds.contains(point.x, point.y)) {
            insert(point.x, point.y, item);
        }
    }

    /**
     * Insert an item into the proper leaf.
     */
    private void insert(double x, double y, T item) {
        if (this.mChildren != null) {
            // This node has children, so traverse down the tree.
            if (y < mBounds.midY) {
                if (x < mBounds.midX) {
                    this.mChildren.get(0).insert(x, y, item);
                } else {
                    this.mChildren.get(1).insert(x, y, item);
                }
            } else {
                if (x < mBounds.midX) {
                    this.mChildren.get(2).insert(x, y, item);
                } else {
                    this.mChildren.get(3).insert(x, y, item);
                }
            }
        } else {
            // This is a leaf, insert into list of items.
            if (this.mItems == null)
                this.mItems = new ArrayList<T>();
            this.mItems.add(item);

            // Split the leaf if there are more than 50 items.
            if (this.mItems.size() > 50 && mDepth < 40) {
                this.split();
            }
        }
    }

    private void split() {
        // Create four children which fully divide this quad into four quads of equal area.
        mChildren = new ArrayList<PointQuadTree<T>>(4);
        mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.minY, mBounds.midY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.minY, mBounds.midY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.midY, mBounds.maxY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.midY, mBounds.maxY, mDepth + 1));

        // Re-insert the items in this quad into the children.
        List<T> currentItems = this.mItems;
        this.mItems = null;
        for (T item : currentItems) {
            insert(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Returns all items within the given bounds.
     */
    public Collection<T> search(Bounds queryBounds) {
        Collection<T> results = new ArrayList<T>();
        search(queryBounds, results);
        return results;
    }

    private void search(Bounds queryBounds, Collection<T> results) {
        if (!this.mBounds.intersects(queryBounds)) {
            // This node does not intersect with the search area.
            return;
        }
        if (this.mChildren != null) {
            // Recurse down children in tree.
            for (PointQuadTree<T> quad : mChildren) {
                quad.search(queryBounds, results);
            }
        } else {
            // This is a leaf, append all items if there are any.
            if (this.mItems == null)
                return;
            if (queryBounds.contains(mBounds)) {
                // This node is entirely within the search area, so just append all items within this node.
                results.addAll(this.mItems);
            } else {
                // Intersection of bounds is non-zero but does not contain this node.
                for (T object : this.mItems) {
                    if (queryBounds.contains(object.getPoint()))
                        results.add(object);
                }
            }
        }
    }

}
