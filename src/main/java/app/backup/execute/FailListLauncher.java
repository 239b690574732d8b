/*
 * Click listener that opens FailListActivity for one module, putting the module id, display name,
 * module type and backup-or-restore flag into intent extras. The constructor copies these values
 * and holds the context only through a weak reference. onClick resolves that reference when the
 * click happens, and startFailList returns without doing anything if the context is gone.
 */
package app.backup.execute;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.huawei.android.common.activity.FailListActivity;

import java.lang.ref.WeakReference;

public class FailListLauncher implements View.OnClickListener {
    public String module;

    public String moduleName;

    public int moduleType;

    public int backOrRestore;

    public WeakReference<Context> contextRef = null;

    public FailListLauncher(String module, String moduleName, int moduleType, int backOrRestore, Context context) {
        this.module = module;
        this.moduleName = moduleName;
        this.moduleType = moduleType;
        this.backOrRestore = backOrRestore;
        contextRef = new WeakReference<>(context);
    }

    public final void startFailList(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, FailListActivity.class);
        intent.putExtra("clickModule", module);
        intent.putExtra("clickModuleName", moduleName);
        intent.putExtra("clickModuleType", moduleType);
        intent.putExtra("clickModuleBackOrRestore", backOrRestore);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        if (contextRef == null) {
            return;
        }
        // get() returns null once the context has been collected, and startFailList treats that
        // null as a no-op.
        startFailList(contextRef.get());
    }
}
