/*
 * Makes a create-symlink event handler storable and callable. Its shape mirrors the hard-link
 * event (sender, target path, link path, error code and error text), and only the Callback method
 * name differs, which lets one class implement both interfaces.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateSymLinkEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateSymLinkEvent() {
  }
  public TElSFTPServerCreateSymLinkEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCreateSymLinkEvent(final TMethod method) {
      super(method);
  }

  /**
   * The type list names two String parameters back to back, so the binding cannot tell targetPath
   * from linkPath. Their meaning rests only on the order kept in invoke.
   */
  public TElSFTPServerCreateSymLinkEvent(final Callback callback) {
    TElSFTPServerCreateSymLinkEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCreateSymLinkEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCreateSymLinkEventCallback(TObject sender, String targetPath, String linkPath, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String targetPath, String linkPath, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,targetPath,linkPath,errCode,errText});
  }
}
