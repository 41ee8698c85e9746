/*
 * Procedure variable for an ASN.1 data-available event that passes a sender, a byte id, a long
 * value, a streaming flag and a data object. It can be bound by code holder and method name, by a
 * TMethod, or by a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1DataAvailableEvent extends FpcBaseProcVarType
 {
  public interface Callback
   {
    void tsbasn1DataAvailableEventCallback(org.freepascal.rtl.TObject sender, byte id, long vl, TSBBoolean streaming, obnorix.Base.TSBObject data);
   }
   
  public TSBASN1DataAvailableEvent()
  {
  }
  
  public TSBASN1DataAvailableEvent(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TSBASN1DataAvailableEvent(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public TSBASN1DataAvailableEvent(Callback pCodeRef) 
  {
    // The name and class list must match the Callback method exactly for the binding to resolve;
    // its method is then deep-copied into this object's own method.
    FpcBaseProcVarType callbackRef = new FpcBaseProcVarType(pCodeRef, "tsbasn1DataAvailableEventCallback", new Class[]{org.freepascal.rtl.TObject.class, byte.class, long.class, obnorix.Base.TSBBoolean.class, obnorix.Base.TSBObject.class});
    callbackRef.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(org.freepascal.rtl.TObject sender, byte id, long vl, obnorix.Base.TSBBoolean streaming, obnorix.Base.TSBObject data)
  {
    // The data object is passed as is, so the callback works on the caller's instance, unlike the
    // two sibling events.
    this.invokeObjectFunc(new Object[]{sender, id, vl, streaming, data});
  }
}
