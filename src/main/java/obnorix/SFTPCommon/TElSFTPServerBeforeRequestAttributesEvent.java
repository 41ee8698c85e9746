/*
 * Wraps a handler for a file handle string, a flag telling whether an earlier request failed, and
 * an error-code holder; invoke passes them with the sender in that order. Binding comes from an
 * object and method name, a TMethod, or a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeRequestAttributesEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeRequestAttributesEvent()
   {
   }

   public TElSFTPServerBeforeRequestAttributesEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeRequestAttributesEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeRequestAttributesEvent(Callback callback)
   {
      // The lookup uses the Callback method's name and four types; boolean.class matches the
      // primitive flag, which invoke boxes into the argument array.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeRequestAttributesEventCallback", new Class[] {TObject.class, String.class, boolean.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String FileHandle, boolean PreviousRequestFailed, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, FileHandle, PreviousRequestFailed, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeRequestAttributesEventCallback(TObject Sender, String FileHandle, boolean PreviousRequestFailed, TSBInteger ErrorCode);
   }
}
