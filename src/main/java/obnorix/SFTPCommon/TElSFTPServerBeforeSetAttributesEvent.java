/*
 * Wraps a handler taking a sender, a file handle string, new attributes and an error-code holder,
 * and calls it through invoke with those four values in order. It can be bound from an object and
 * method name, a TMethod, or a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeSetAttributesEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeSetAttributesEvent()
   {
   }

   public TElSFTPServerBeforeSetAttributesEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeSetAttributesEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeSetAttributesEvent(Callback callback)
   {
      // Builds a proc bound to the Callback method by name and types, then deep-copies its method
      // here; the list must follow the interface order.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeSetAttributesEventCallback", new Class[] {TObject.class, String.class, TElSftpFileAttributes.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String FileHandle, TElSftpFileAttributes NewAttributes, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, FileHandle, NewAttributes, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeSetAttributesEventCallback(TObject Sender, String FileHandle, TElSftpFileAttributes NewAttributes, TSBInteger ErrorCode);
   }
}
