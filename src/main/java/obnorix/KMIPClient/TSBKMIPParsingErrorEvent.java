/*
 * Holds a bound handler method and fires it through invoke, which passes the sender, a message
 * string and a TSBBoolean flag to that handler in that order, as one Object array handed to
 * invokeObjectFunc.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBKMIPParsingErrorEvent extends FpcBaseProcVarType{
  public TSBKMIPParsingErrorEvent(){}
  public TSBKMIPParsingErrorEvent(Object AClass, String AMethodName, Class[] AParamTypes)
  {
    super(AClass, AMethodName, AParamTypes);
  }
  public TSBKMIPParsingErrorEvent(TMethod AData){
    super(AData);
  }
  /**
   * The method name and the three parameter types given here must match the Callback method
   * exactly and in the same order, or the wrapper is built for a method the callback does not
   * have.
   */
  public TSBKMIPParsingErrorEvent(final Callback AData){
    // bind the callback in a temporary wrapper and copy its method into this event
    FpcBaseProcVarType Data = new FpcBaseProcVarType(AData, "tsbkmipParsingErrorEventCallback", new Class[]{TObject.class, String.class, TSBBoolean.class});
    Data.method.fpcDeepCopy(this.method);
  }
  public interface Callback {
    public void tsbkmipParsingErrorEventCallback(TObject Sender, String Message, TSBBoolean Continue);
  }
  public final void invoke (TObject Sender, String Message, TSBBoolean Continue){
    this.invokeObjectFunc(new Object[]{Sender, Message, Continue});
  }
}
