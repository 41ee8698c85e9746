/*
 * Wraps an open-file event handler so the server can store it and call it later. The handler gets
 * the sender, the path, accessFlags, openFlags and mode as ints, a TElSftpFileAttributes, a
 * TSBObject handle and the error code and text, and invoke forwards all nine.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public final class TElSFTPServerOpenFileEvent extends FpcBaseProcVarType
{
  public TElSFTPServerOpenFileEvent() {
  }
  public TElSFTPServerOpenFileEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerOpenFileEvent(final TMethod method) {
      super(method);
  }

  /**
   * Integer.TYPE is int.class, so the three Integer.TYPE entries match the three primitive int
   * parameters of the Callback method.
   */
  public TElSFTPServerOpenFileEvent(final Callback callback) {
    TElSFTPServerOpenFileEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerOpenFileEventCallback", new Class[]{TObject.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerOpenFileEventCallback(TObject sender, String path, int accessFlags, int openFlags, int mode, TElSftpFileAttributes attrs, TSBObject handle, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String path, int accessFlags, int openFlags, int mode, TElSftpFileAttributes attrs, TSBObject handle, TSBInteger errCode, TSBString errText)
  {
    // accessFlags, openFlags and mode share a type, so only their order here tells them apart.
    // Each is boxed to Integer in the array.
    invokeObjectFunc(new Object[]{sender,path,accessFlags,openFlags,mode,attrs,handle,errCode,errText});
  }
}
