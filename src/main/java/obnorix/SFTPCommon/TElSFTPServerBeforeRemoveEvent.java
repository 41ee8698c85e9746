/*
 * Wraps a handler that gets a sender, a file name and an error-code holder; invoke passes the
 * three in that order to invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRemoveEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeRemoveEvent()
   {
   }

   public TElSFTPServerBeforeRemoveEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeRemoveEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeRemoveEvent(Callback callback)
   {
      // Binds to the Callback method by name and three parameter types, then deep-copies that
      // binding's method into this instance and drops the temporary proc.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeRemoveEventCallback", new Class[] {TObject.class, String.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String FileName, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, FileName, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeRemoveEventCallback(TObject Sender, String FileName, TSBInteger ErrorCode);
   }
}
