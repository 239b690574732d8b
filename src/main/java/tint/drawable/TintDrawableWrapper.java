package tint.drawable;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * the customized drawable wrapper to listen to the state changed
 */
@TargetApi(Build.VERSION_CODES.M)
public class TintDrawableWrapper extends DrawableWrapper {
    /**
     * The state before the latest setState call; it stays null until setState is called for the
     * first time.
     */
    public int[] lastState;

    public ColorStateList tintList;

    public StateChangeListener listener;

    public TintDrawableWrapper(
        @NonNull Drawable wrapped,
        @NonNull ColorStateList tintList
        ) {
        // An existing wrapper is unwrapped, so a wrapper never holds another one and the chain
        // stays one level deep.
        super(wrapped instanceof TintDrawableWrapper ? ((TintDrawableWrapper) wrapped).getDrawable() : wrapped);
        this.tintList = tintList;
    }

    public void setListener(StateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isStateful() {
        // Statefulness follows the tint list rather than the wrapped drawable; a non-stateful list
        // means no state callbacks.
        return tintList.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        if (getDrawable() != null) {
            // States the list does not match resolve to transparent.
            int newColor = tintList.getColorForState(state, Color.TRANSPARENT);
            int oldColor = tintList.getColorForState(lastState, Color.TRANSPARENT);
            if (listener != null) {
                // The listener runs before super, even when the two colors are equal.
                listener.onStateChanged(state, lastState, newColor, oldColor);
            }
        }
        return super.onStateChange(state);
    }

    /**
     * sets the current state of this Drawable and updates lastState
     * 
     * @param state the new states to set
     * @return true if this change in state has caused the appearance of the Drawable to change
     */
    @Override
    public boolean setState(@NonNull int[] state) {
        int[] old = getState();
        // The copy must happen before super.setState, which calls onStateChange only when the
        // state differs; it keeps later writes to that array out of lastState.
        lastState = Arrays.copyOf(old, old.length);
        return super.setState(state);
    }

    public interface StateChangeListener {
        /**
         *  callback when color state has changed
         * 
         * @param newState the new state
         * @param oldState the old state
         * @param newColor the new color with the newest state
         * @param oldColor the old color with the oldest state
         */
        void onStateChanged(int[] newState, int[] oldState, int newColor, int oldColor);
    }
}
