/*
 * Wraps a bound method whose listener receives a sender and a value, both typed TObject. The last
 * constructor binds a Callback by its method name and the two parameter classes; invoke passes
 * both objects, in order, in an Object array to the inherited invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDictionaryDeleteValueEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The Callback constructor's name string and class array mirror this signature and must change
     * with it.
     */
    void tsbDictionaryDeleteValueEventCallback(TObject Sender, TObject Value);
  }
  
  // Constructors
  public TSBDictionaryDeleteValueEvent() {
    super();
  }

  public TSBDictionaryDeleteValueEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDictionaryDeleteValueEvent(TMethod method) {
    super(method);
  }

  public TSBDictionaryDeleteValueEvent(TSBDictionaryDeleteValueEvent.Callback callback) {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDictionaryDeleteValueEventCallback", new Class[]{TObject.class, TObject.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TObject Value) {
    super.invokeObjectFunc(new Object[]{Sender, Value});
  }
}
