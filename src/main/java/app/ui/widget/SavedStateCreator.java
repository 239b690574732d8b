/*
 * Parcelable creator that rebuilds a SlidingUpPanelLayout.SavedState from a parcel, passing null
 * as the second constructor argument, and allocates arrays of the requested size.
 */
package app.ui.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.backup.base.widget.SlidingUpPanelLayout;

public final class SavedStateCreator implements Parcelable.Creator<SlidingUpPanelLayout.SavedState> {
    @Override
    public SlidingUpPanelLayout.SavedState createFromParcel(Parcel parcel) {
        return new SlidingUpPanelLayout.SavedState(parcel, null);
    }

    @Override
    public SlidingUpPanelLayout.SavedState[] newArray(int size) {
        return new SlidingUpPanelLayout.SavedState[size];
    }
}
