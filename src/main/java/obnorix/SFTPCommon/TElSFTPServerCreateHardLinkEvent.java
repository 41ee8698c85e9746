/*
 * Turns a create-hard-link event handler into a storable, callable object. After binding through
 * one of the constructors, invoke sends the sender, the target path, the link path and the error
 * code and text objects to the bound method.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateHardLinkEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateHardLinkEvent() {
  }
  public TElSFTPServerCreateHardLinkEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCreateHardLinkEvent(final TMethod method) {
      super(method);
  }

  public TElSFTPServerCreateHardLinkEvent(final Callback callback) {
    TElSFTPServerCreateHardLinkEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCreateHardLinkEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCreateHardLinkEventCallback(TObject sender, String targetPath, String linkPath, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String targetPath, String linkPath, TSBInteger errCode, TSBString errText)
  {
    // targetPath comes before linkPath. Because both are String, putting them in the wrong slot
    // here would not fail at bind time but would hand the handler the paths reversed.
    invokeObjectFunc(new Object[]{sender,targetPath,linkPath,errCode,errText});
  }
}
