/*
 * Stores a create-directory event handler as a callable object and forwards calls to it. The
 * handler receives the sender, the directory path, a TElSftpFileAttributes object from this same
 * package, and the error code and text objects, in that order.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerCreateDirectoryEvent extends FpcBaseProcVarType
{
  public TElSFTPServerCreateDirectoryEvent() {
  }
  public TElSFTPServerCreateDirectoryEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerCreateDirectoryEvent(final TMethod method) {
      super(method);
  }

  /**
   * TElSftpFileAttributes needs no import because it is in this package. Its class must appear
   * third in the type list to match the Callback method.
   */
  public TElSFTPServerCreateDirectoryEvent(final Callback callback) {
    TElSFTPServerCreateDirectoryEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerCreateDirectoryEventCallback", new Class[]{TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerCreateDirectoryEventCallback(TObject sender, String path, TElSftpFileAttributes attributes, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String path, TElSftpFileAttributes attributes, TSBInteger errCode, TSBString errText)
  {
    invokeObjectFunc(new Object[]{sender,path,attributes,errCode,errText});
  }
}
