package com.google.maps.android.d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * QuadTree class that helps to quickly retrieve points that are nearby.
 */
public class a<T extends com.google.maps.android.quadtree.PointQuadTree.Item> {
    private final com.google.maps.android.geometry.Bounds a;
    private final int b;
    private List<a<T>> d = null;
    private List<T> c;


    public a(double minX, double maxX, double minY, double maxY) {
        this(new com.google.maps.android.geometry.Bounds(minX, maxX, minY, maxY));
    }

    private a(double minX, double maxX, double minY, double maxY, int depth) {
        this(new com.google.maps.android.geometry.Bounds(minX, maxX, minY, maxY), depth);
    }

    public a(com.google.maps.android.geometry.Bounds bounds) {
        this(bounds, 0);
    }

    private a(com.google.maps.android.geometry.Bounds newBounds, int depth) {
        this.a = newBounds;
        this.b = depth;
    }

    /**
     * Builds a new list on every call; an item added twice is returned twice.
     */
    public Collection<T> a(com.google.maps.android.geometry.Bounds searchBounds) {
        final List<T> results = new ArrayList<T>();
        a(searchBounds, results);
        return results;
    }

    /**
     * A node failing the check on searchBounds is skipped along with everything below it. A node
     * holds either children or items, never both, so only one branch applies.
     */
    private void a(com.google.maps.android.geometry.Bounds searchBounds, Collection<T> results) {
        if (!a.intersects(searchBounds)) {
            return;
        }

        if (d != null) {
            for (a<T> quad : d) {
                quad.a(searchBounds, results);
            }
        } else if (c != null) {
            // When this check passes, every stored item is taken without testing its point.
            if (searchBounds.contains(a)) {
                results.addAll(c);
            } else {
                for (T qi: c) {
                    if (searchBounds.contains(qi.getPoint())) {
                        results.add(qi);
                    }
                }
            }
        }
    }

    public void a() {
        d = null;
        if (c != null) {
            c.clear();
        }
    }

    /**
     * An item whose point fails the bounds check is dropped silently, and the tree never grows to
     * fit it.
     */
    public void a(T item) {
        final com.google.maps.android.geometry.Point point = item.getPoint();
        if (a.contains(point.x, point.y)) {
            a(point.x, point.y, item);
        }
    }

    private void a(double x, double y, T item) {
        if (d != null) {
            // Child order: 0 and 1 when y is below a.midY, 2 and 3 otherwise, with the higher index
            // when x is not below a.midX. A point exactly on a split value goes to the higher child.
            if (y < a.midY) {
                if (x < a.midX) {
                    d.get(0).a(x, y, item);
                } else {
                    d.get(1).a(x, y, item);
                }
            } else {
                if (x < a.midX) {
                    d.get(2).a(x, y, item);
                } else {
                    d.get(3).a(x, y, item);
                }
            }
            return;
        }

        if (c == null) {
            c = new ArrayList<T>();
        }

        c.add(item);
        // A leaf splits when it gets its 51st item. A leaf at depth 40 never splits and keeps
        // every further item.
        if (c.size() > 50) {
            if (b < 40) {
                b();
            }
        }
    }

    private void b() {
        // d is set before the old items are added again, so each one goes straight to a child and
        // this node ends up holding none.
        d = new ArrayList<a<T>>(4);
        d.add(new a<T>(a.minX, a.midX, a.minY, a.midY, b + 1));
        d.add(new a<T>(a.midX, a.maxX, a.minY, a.midY, b + 1));
        d.add(new a<T>(a.minX, a.midX, a.midY, a.maxY, b + 1));
        d.add(new a<T>(a.midX, a.maxX, a.midY, a.maxY, b + 1));

        List<T> items = this.c;
        this.c = null;

        for (T item : items) {
            a(item.getPoint().x, item.getPoint().y, item);
        }
    }
}
