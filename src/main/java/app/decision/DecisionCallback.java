/*
 * Base for decision-service result callbacks. Each one can hold a single successor in next.
 * setNext and clearNext return the same instance so calls can chain, and onTimeout does nothing
 * unless a subclass overrides it.
 */
package app.decision;

import android.os.RemoteException;

import com.huawei.common.service.IDecisionCallback;

import java.util.Map;

public abstract class DecisionCallback
    extends IDecisionCallback.Stub
{
  public DecisionCallback next;
  
  public void onTimeout() {}
  
  public DecisionCallback setNext(DecisionCallback nextCallback)
  {
    next = nextCallback;
    return this;
  }
  
  public DecisionCallback clearNext()
  {
    setNext(null);
    return this;
  }

  @Override
  public abstract void onResult(Map result) throws RemoteException;
}
