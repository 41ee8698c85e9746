/*
 * Wraps a handler for old and new names, integer flags and an error-code holder; invoke forwards
 * the five values with the sender in declared order. A handler is set from an object and method
 * name, a TMethod, or a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRenameFileEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeRenameFileEvent()
   {
   }

   public TElSFTPServerBeforeRenameFileEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeRenameFileEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeRenameFileEvent(Callback callback)
   {
      // Flags is listed as int.class to match the primitive parameter; the temporary proc's method
      // is deep-copied into this instance.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeRenameFileEventCallback", new Class[] {TObject.class, String.class, String.class, int.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String Old_File_Handle, String New_File_Handle, int Flags, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, Old_File_Handle, New_File_Handle, Flags, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeRenameFileEventCallback(TObject Sender, String Old_File_Handle, String New_File_Handle, int Flags, TSBInteger ErrorCode);
   }
}
