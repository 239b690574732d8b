/*
 * Wraps either a string resource id, which loadText resolves through a Context, or a copied
 * Integer array; state is 1 for the id form and 2 for the array form.
 */
package app.backup.client.common.model;

import android.annotation.NonNull;
import android.content.Context;

public class ArrayResource {
    public int resourceId;
    public int state;
    public Integer[] values;

    public ArrayResource(int rid) {
        this.state = 1;
        this.values = null;
        this.resourceId = rid;
    }

    public ArrayResource(@NonNull Integer[] values) {
        this.state = 1;
        this.values = null;
        if (values != null) {
            // A null array still sets state 2 but leaves values null.
            this.values = (Integer[]) values.clone();
        }
        this.state = 2;
    }

    public int getState() {
        return this.state;
    }

    public Integer[] getValues() {
        return (Integer[]) this.values.clone();
    }

    public String loadText(Context ctx) {
        if (ctx == null) {
            return "";
        }
        return ctx.getResources().getString(this.resourceId);
    }
}
