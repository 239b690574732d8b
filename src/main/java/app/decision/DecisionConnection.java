/*
 * Handles the binding to the decision service. On connect it turns the binder into an IDecision,
 * stores it in DecisionUtil and sends one category-only event right away. On disconnect it clears
 * the stored interface, so later executeEvent calls return false.
 */
package app.decision;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.huawei.common.service.IDecision;

public final class DecisionConnection
    implements ServiceConnection
{
  @Override
  public void onServiceConnected(final ComponentName name, IBinder service)
  {
    Log.d("DecisionUtil", "service connected.");
    final IDecision decisionApi = IDecision.Stub.asInterface(service);
    DecisionUtil.setDecisionApi(decisionApi);
    DecisionUtil.executeCategory("com.huawei.KoBackup.intent.action.BackUpTime");
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    DecisionUtil.setDecisionApi(null);
    Log.i("DecisionUtil", "service disconnect.");
  }
}
