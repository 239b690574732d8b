/*
 * Lets an animator read and write a float on an HwSwitch through the FloatProperty interface. get
 * and setValue delegate to getProgress and setProgress, which call the static HwSwitch.a overloads
 * and first check for a null switch.
 */
package c.c.i.p.animation;

import android.util.FloatProperty;
import android.util.Log;

import com.huawei.uikit.hwswitch.widget.HwSwitch;

public final class SwitchFloatProperty extends FloatProperty<HwSwitch> {
    public SwitchFloatProperty(String name) {
        super(name);
    }

    /**
     * Returns null rather than a number for a null switch, so a caller that unboxes the result of
     * get must check for null first.
     */
    public Float getProgress(HwSwitch switchObject) {
        if (switchObject == null) {
            return null;
        }
        return HwSwitch.a(switchObject);
    }

    @Override
    public Float get(HwSwitch switchObject) {
        return getProgress(switchObject);
    }

    @Override
    public void setValue(HwSwitch switchObject, float progress) {
        setProgress(switchObject, progress);
    }

    /**
     * A null switch only logs a warning, and the value is dropped.
     */
    public void setProgress(HwSwitch switchObject, float progress) {
        if (switchObject == null) {
            Log.w("HwSwitch", "setValue: HwSwitch object is null!");
            return;
        }
        HwSwitch.a(switchObject, progress);
    }
}
