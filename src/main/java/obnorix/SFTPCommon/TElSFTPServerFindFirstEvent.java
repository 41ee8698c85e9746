/*
 * Wraps a find-first event handler as a callable object. The handler receives the sender, the path
 * to search, a TSBObject search handle, a TElSftpFileInfo and the error code and text, and invoke
 * passes them on in that order through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerFindFirstEvent extends FpcBaseProcVarType
{
  public TElSFTPServerFindFirstEvent() {
  }
  public TElSFTPServerFindFirstEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerFindFirstEvent(final TMethod method) {
      super(method);
  }

  /**
   * The search handle is typed TSBObject here, whereas the find-next and find-close events take it
   * as TObject, so the type list must use TSBObject.class to match this Callback.
   */
  public TElSFTPServerFindFirstEvent(final Callback callback) {
    TElSFTPServerFindFirstEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerFindFirstEventCallback", new Class[]{TObject.class, String.class, TSBObject.class, TElSftpFileInfo.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerFindFirstEventCallback(TObject sender, String path, TSBObject searchHandle, TElSftpFileInfo info, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String path, TSBObject searchHandle, TElSftpFileInfo info, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,path,searchHandle,info,errCode,errText});
  }
}
