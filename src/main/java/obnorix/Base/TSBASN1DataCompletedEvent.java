/*
 * Procedure variable for an ASN.1 data-completed event carrying a sender and a data object. It can
 * be bound by code holder and method name, by a TMethod, or by a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1DataCompletedEvent extends FpcBaseProcVarType
 {
  public interface Callback
   {
    void tsbasn1DataCompletedEventCallback(org.freepascal.rtl.TObject sender, obnorix.Base.TSBObject data);
   }
   
  public TSBASN1DataCompletedEvent()
  {
  }
  
  public TSBASN1DataCompletedEvent(Object pCodeHolder, String pCodeName, Class[] pCodeParams)
  {
    super(pCodeHolder, pCodeName, pCodeParams);
  }
  
  public TSBASN1DataCompletedEvent(TMethod pCodeM)
  {
    super(pCodeM);
  }
  
  public TSBASN1DataCompletedEvent(Callback pCodeRef) 
  {
    // The class list has to match the Callback method's two parameters for the binding to resolve.
    FpcBaseProcVarType callbackRef = new FpcBaseProcVarType(pCodeRef, "tsbasn1DataCompletedEventCallback", new Class[]{org.freepascal.rtl.TObject.class, obnorix.Base.TSBObject.class});
    callbackRef.method.fpcDeepCopy(this.method);
  }
  
  public final void invoke(org.freepascal.rtl.TObject sender, obnorix.Base.TSBObject data)
  {
    // The callback receives a fresh TSBObject filled by deep copy, so reassigning that object's
    // fields does not change the caller's object.
    obnorix.Base.TSBObject dataLCpy = new obnorix.Base.TSBObject();
    data.fpcDeepCopy(dataLCpy);
    this.invokeObjectFunc(new Object[]{sender, dataLCpy});
  }
}
