/*
 * Wraps a notification handler as a procedure variable taking a sender, a session info, a numeric
 * event type and a TSBBoolean flag, and calls it through invokeObjectFunc.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TElPKCSNotifyEvent extends FpcBaseProcVarType
{
  public static interface Callback
  {
    public void tElPKCSNotifyEventCallback(TObject Sender, TElPKCS11SessionInfo Module,
                                           long EventType, 
                                           TSBBoolean EventSignalled);
  }
  
  public TElPKCSNotifyEvent() {
  }
  
  public TElPKCSNotifyEvent(Object _selfArg, String _procName, Class[] _procArgs) {
    super(_selfArg, _procName, _procArgs);
  }
  
  public TElPKCSNotifyEvent(TMethod _selfArg) {
    super(_selfArg);
  }
  
  public TElPKCSNotifyEvent(Callback cb) {
    // Binds the callback's single method by name and parameter types, then deep-copies the bound
    // method into this object's own method field so invoke reaches it.
    FpcBaseProcVarType tm = new FpcBaseProcVarType(cb,"tElPKCSNotifyEventCallback",new Class[] {TObject.class,TElPKCS11SessionInfo.class,long.class,TSBBoolean.class});
    tm.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject Sender, TElPKCS11SessionInfo Module, long EventType, TSBBoolean EventSignalled) {
     // The long event type is boxed into the argument array, kept in declared order.
     invokeObjectFunc(new Object[] {Sender,Module,EventType,EventSignalled});
  }
}
