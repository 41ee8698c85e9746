/*
 * Procedure variable for an ASN.1 data event carrying a sender, a data object, a byte array with a
 * start and a length value, and a stream flag. It can be bound by code holder and method name, by
 * a TMethod, or by a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1DataEvent extends FpcBaseProcVarType
 {
  public interface Callback
   {
    void tsbasn1DataEventCallback(org.freepascal.rtl.TObject sender, obnorix.Base.TSBObject data, byte[] arr, int start, int vl, obnorix.Base.TSBBoolean stream);
   }
   
  public TSBASN1DataEvent()
  {
  }
  
  public TSBASN1DataEvent(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TSBASN1DataEvent(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public TSBASN1DataEvent(Callback pCodeRef) throws ClassNotFoundException 
  {
    // "[B" is the JVM name for byte[], which is why this constructor declares
    // ClassNotFoundException; the list must match the Callback method.
    FpcBaseProcVarType callbackRef = new FpcBaseProcVarType(pCodeRef, "tsbasn1DataEventCallback", new Class[]{org.freepascal.rtl.TObject.class, obnorix.Base.TSBObject.class, Class.forName("[B"), int.class, int.class, obnorix.Base.TSBBoolean.class});
    callbackRef.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(org.freepascal.rtl.TObject sender, obnorix.Base.TSBObject data, byte[] arr, int start, int vl, obnorix.Base.TSBBoolean stream)
  {
    // Only the data object is deep-copied; the byte array and stream flag are passed by reference,
    // so the callback shares them with the caller.
    obnorix.Base.TSBObject dataLCpy = new obnorix.Base.TSBObject();
    data.fpcDeepCopy(dataLCpy);
    this.invokeObjectFunc(new Object[]{sender, dataLCpy, arr, start, vl, stream});
  }
}
