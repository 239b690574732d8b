/*
 * Comparator that orders ViewPager.a_2 objects by their int field b, ascending.
 */
package app.viewpager;

import androidx.viewpager.widget.ViewPager;

import java.util.Comparator;

/**
 * Sorts items by position, lowest first.
 */
public final class ItemPositionComparator implements Comparator<ViewPager.a_2> {
    @Override

    public int compare(ViewPager.a_2 lhs, ViewPager.a_2 rhs) {
        // For b values 2 and 5 it returns -3, so lhs sorts first.
        return lhs.b - rhs.b;
    }
}
