/*
 * Wraps a handler taking a sender, a directory name, new directory attributes and an error-code
 * holder; invoke passes these four values in that order to invokeObjectFunc. It can be bound by
 * object and method name, by a TMethod, or by a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCreateDirectoryEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeCreateDirectoryEvent()
   {
   }

   public TElSFTPServerBeforeCreateDirectoryEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeCreateDirectoryEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeCreateDirectoryEvent(Callback callback)
   {
      // The type list must match the Callback method's signature, since the proc is looked up by
      // that method name; only its method part is kept, deep-copied into this instance.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeCreateDirectoryEventCallback", new Class[] {TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String DirectoryName, TElSftpFileAttributes NewDirectoryAttributes, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, DirectoryName, NewDirectoryAttributes, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeCreateDirectoryEventCallback(TObject Sender, String DirectoryName, TElSftpFileAttributes NewDirectoryAttributes, TSBInteger ErrorCode);
   }
}
