/*
 * Wraps a handler for a range on a connection: offset, length, access level, an allow holder and a
 * range identifier holder, passed with the sender through invoke in declared order. Binding works
 * from an object and method name, a TMethod, or a Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerBlockEvent extends FpcBaseProcVarType
{
   public TElSFTPServerBlockEvent()
   {
   }

   public TElSFTPServerBlockEvent(Object obj, String method, Class paramTypes[])
   {
      super(obj, method, paramTypes);
   }

   public TElSFTPServerBlockEvent(TMethod method)
   {
      super(method);
   }

   public TElSFTPServerBlockEvent(Callback callback)
   {
      // Offset and Length use long.class and AccessLevel uses int.class, matching the primitives
      // of the Callback method; its method is deep-copied into this instance.
      FpcBaseProcVarType proc = new FpcBaseProcVarType(callback, "tElSFTPServerBlockEventCallback", new Class[] {TObject.class, TObject.class, long.class, long.class, int.class, TSBInteger.class, TSBString.class});

      proc.method.fpcDeepCopy(method);
   }

   public final void invoke(TObject Sender, TObject Connection, long Offset, long Length, int AccessLevel, TSBInteger Allow, TSBString RangeLocalID)
   {
      invokeObjectFunc(new Object[] {Sender, Connection, Offset, Length, AccessLevel, Allow, RangeLocalID});
   }

   public static interface Callback
   {
      public void tElSFTPServerBlockEventCallback(TObject Sender, TObject Connection, long Offset, long Length, int AccessLevel, TSBInteger Allow, TSBString RangeLocalID);
   }
}
