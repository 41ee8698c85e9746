/*
 * Package-private wrapper that passes two byte counts and a TSBBoolean to a bound handler through
 * invoke; the handler is given by name and types, by a TMethod, or by a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBoolean;

final class TSBLzmaOnProgressFunc extends FpcBaseProcVarType {
  public TSBLzmaOnProgressFunc() {
  }
  
  public TSBLzmaOnProgressFunc(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBLzmaOnProgressFunc(TMethod method) {
    super(method);
  }
  
  public TSBLzmaOnProgressFunc(Callback cb) {
    Class[] par = new Class[] {long.class,long.class,TSBBoolean.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbLzmaOnProgressFuncCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }
  
  public interface Callback {
    void tsbLzmaOnProgressFuncCallback(long inBytes, long outBytes, TSBBoolean continue_work);
  }  
  
  public final void invoke(long inBytes, long outBytes, TSBBoolean continue_work) {
    // Both longs are autoboxed into the array, while continue_work goes in as the same reference,
    // so any change the handler makes to it is visible to the caller after invoke returns.
    invokeObjectFunc(new Object[] {inBytes, outBytes, continue_work});
  }
}
