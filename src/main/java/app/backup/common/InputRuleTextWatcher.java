package app.backup.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a text field and hands each finished edit to onTextChanged. A positive maximum length
 * cuts longer input back to that length, and the edit is then reported as limited.
 */
public abstract class InputRuleTextWatcher implements TextWatcher {
    private final int maxLength;

    /**
     * @param maxLength the longest text the field keeps; 0 keeps any length
     */
    public InputRuleTextWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Called after each edit with the field's text.
     *
     * @param editable the text of the field
     * @param hasInputFilterLimited true when the edit was cut to the maximum length
     */
    public abstract void onTextChanged(Editable editable, boolean hasInputFilterLimited);

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        boolean limited = maxLength > 0 && editable.length() > maxLength;
        if (limited) {
            editable.delete(maxLength, editable.length());
        }
        onTextChanged(editable, limited);
    }
}
