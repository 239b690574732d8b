/*
 * Parcelable creator that rebuilds ViewPager.SavedState from a parcel, with or without a class
 * loader. It also allocates arrays of that type.
 */
package app.viewpager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.viewpager.widget.ViewPager;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator<ViewPager.SavedState> {
    @Override
    public ViewPager.SavedState[] newArray(int size) {
        return new ViewPager.SavedState[size];
    }

    @Override
    public ViewPager.SavedState createFromParcel(Parcel in, ClassLoader loader) {
        return new ViewPager.SavedState(in, loader);
    }

    @Override
    public ViewPager.SavedState createFromParcel(Parcel in) {
        // Without a loader, null is passed to the same constructor.
        return new ViewPager.SavedState(in, null);
    }
}
