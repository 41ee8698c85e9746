/*
 * Holds a bound handler taking a sender, source and destination names, an overwrite flag and an
 * error-code holder, and calls it through invoke. The handler comes from an object plus method
 * name and parameter types, from a TMethod, or from a Callback implementation.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;

public final class TElSFTPServerBeforeCopyRemoteFileEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBeforeCopyRemoteFileEvent()
   {
   }

   public TElSFTPServerBeforeCopyRemoteFileEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBeforeCopyRemoteFileEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBeforeCopyRemoteFileEvent(Callback callback)
   {
      // Binds a temporary proc to the Callback method by name and these five types in order, then
      // deep-copies its method into this object's own method field.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBeforeCopyRemoteFileEventCallback", new Class[] {TObject.class, String.class, String.class, boolean.class, TSBInteger.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, String SourceHandle, String DestinationHandle, boolean OverwriteExisting, TSBInteger ErrorCode)
   {
      invokeObjectFunc(new Object[] {Sender, SourceHandle, DestinationHandle, OverwriteExisting, ErrorCode});
   }

   public static interface Callback
   {
      public void tElSFTPServerBeforeCopyRemoteFileEventCallback(TObject Sender, String SourceHandle, String DestinationHandle, boolean OverwriteExisting, TSBInteger ErrorCode);
   }
}
