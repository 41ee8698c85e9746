/*
 * Reports progress to a bound handler through invoke, passing a sender, four long values and a
 * TSBBoolean holder named Cancel.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarProgressEvent extends FpcBaseProcVarType {
  public TSBTarProgressEvent() {
  }
  
  public TSBTarProgressEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarProgressEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarProgressEvent(Callback cb) {
    // Six types in order: TObject, four long.class entries, then TSBBoolean; long.class matches
    // the primitive long parameters of the Callback method.
    Class[] par = new Class[] {TObject.class,long.class,long.class,long.class,long.class,TSBBoolean.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarProgressEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarProgressEventCallback(TObject sender, long ProcessedSize, long TotalSize, long ProcessedFileCount, long TotalFileCount, TSBBoolean Cancel);
  }  
  
  public final void invoke(TObject sender, long ProcessedSize, long TotalSize, long ProcessedFileCount, long TotalFileCount, TSBBoolean Cancel) {
    // The four longs are autoboxed into the array; Cancel goes in by reference, so a handler's
    // change to it is visible to the caller.
    invokeObjectFunc(new Object[] {sender, ProcessedSize, TotalSize, ProcessedFileCount, TotalFileCount, Cancel});
  }
}
