/*
 * Wraps a handler for a file name with access, share and create modes, file attributes, a
 * file-object holder and an error-code holder, called through invoke with all eight values in
 * declared order. Binding works from an object and method name, a TMethod, or a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;

public final class TElSFTPServerBeforeOpenFileEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeOpenFileEvent()
   {
   }

   public TElSFTPServerBeforeOpenFileEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeOpenFileEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeOpenFileEvent(Callback callback)
   {
      // The three int.class entries stand for Access, ShareMode and CreateMode; the list must keep
      // the Callback method's parameter order for the lookup to find it.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeOpenFileEventCallback", new Class[] {TObject.class, String.class, int.class, int.class, int.class, TElSftpFileAttributes.class, TSBObject.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String FileName, int Access, int ShareMode, int CreateMode, TElSftpFileAttributes FileAttributes, TSBObject FileObject, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, FileName, Access, ShareMode, CreateMode, FileAttributes, FileObject, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeOpenFileEventCallback(TObject Sender, String FileName, int Access, int ShareMode, int CreateMode, TElSftpFileAttributes FileAttributes, TSBObject FileObject, TSBInteger ErrorCode);
   }
}
