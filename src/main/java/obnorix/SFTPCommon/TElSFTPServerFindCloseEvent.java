/*
 * Stores a find-close event handler as a callable object for the server to fire later. invoke
 * passes the sender, the search handle and the error code and text objects to the bound method
 * through the inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindCloseEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindCloseEvent() {
  }
  public TElSFTPServerFindCloseEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerFindCloseEvent(final TMethod method) {
      super(method);
  }

  /**
   * The four types listed, TObject twice and then TSBInteger and TSBString, must stay in the
   * Callback's order for the name-and-types binding to match.
   */
  public TElSFTPServerFindCloseEvent(final Callback callback) {
    TElSFTPServerFindCloseEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerFindCloseEventCallback", new Class[]{TObject.class, TObject.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerFindCloseEventCallback(TObject sender, TObject searchHandle, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, TObject searchHandle, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,searchHandle,errCode,errText});
  }
}
