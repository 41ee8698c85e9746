/*
 * Holds a find-next event handler and fires it on demand. invoke gives the bound method the
 * sender, the search handle, a TElSftpFileInfo and the error code and text objects, using the
 * inherited invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindNextEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindNextEvent() {
  }
  public TElSFTPServerFindNextEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerFindNextEvent(final TMethod method) {
      super(method);
  }

  /**
   * The type list begins with TObject twice, for sender and searchHandle, and must keep the same
   * five-entry order as the Callback method it binds.
   */
  public TElSFTPServerFindNextEvent(final Callback callback) {
    TElSFTPServerFindNextEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerFindNextEventCallback", new Class[]{TObject.class, TObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerFindNextEventCallback(TObject sender, TObject searchHandle, TElSftpFileInfo info, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, TObject searchHandle, TElSftpFileInfo info, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,searchHandle,info,errCode,errText});
  }
}
