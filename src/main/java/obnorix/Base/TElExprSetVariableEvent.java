/*
 * Wraps a bound method that is called when an expression assigns a value to a variable, passing
 * the sender, variable name, member, index values and new value. The callback constructor binds a
 * Callback object's method by name and parameter types, and invoke packs the five arguments and
 * dispatches them through invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElExprSetVariableEvent extends FpcBaseProcVarType {
  public TElExprSetVariableEvent() {

  }

  public TElExprSetVariableEvent(Object srcNestObj, String name, Class[] param) {
    super(srcNestObj, name, param);
  }

  public TElExprSetVariableEvent(TMethod method) {
    super(method);
  }

  /**
   * Builds a temporary proc var bound to the callback's method, looked up by name with the
   * parameter types sender, name, member, Object[] indices and value, then copies its method into
   * this object's method.
   */
  public TElExprSetVariableEvent(Callback callback) throws ClassNotFoundException {
    FpcBaseProcVarType res = new FpcBaseProcVarType(
        callback, "tElExprSetVariableEventCallback",
        new Class[]{TObject.class, String.class, String.class, Class.forName("[Ljava.lang.Object;"), Object.class});

    res.method.fpcDeepCopy(this.method);
  }

  public interface Callback {
    public void tElExprSetVariableEventCallback(
        TObject sender,
        String variableName,
        String variableMember,
        Object[] variableIndices,
        Object variableValue
    );
  }

  public final void invoke(
      TObject sender,
      String variableName,
      String variableMember,
      Object[] variableIndices,
      Object variableValue
  )  {

    // The array order must match the Callback parameter order, since dispatch passes the elements
    // positionally.
    invokeObjectFunc(new Object[]{sender, variableName, variableMember, variableIndices, variableValue});
  }

}
