/*
 * Wraps a handler that takes a sender, processed and total counts as longs, and a TSBBoolean
 * canceled object. invoke forwards them to invokeObjectFunc as a stored method reference.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPProgressEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpProgressEventCallback(TObject sender, long processed, long total, TSBBoolean canceled);
      }
    public TSBPGPProgressEvent()
      {
      }
    public TSBPGPProgressEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPProgressEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Lists long.class twice to match the primitive long parameters; Long.class would describe a
     * different signature.
     */
    public TSBPGPProgressEvent(TSBPGPProgressEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpProgressEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  long.class,
                  long.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, long processed, long total, TSBBoolean canceled)
      {
        // processed and total are autoboxed to Long. For example, 1024 and 4096 become two Long
        // objects in the array.
        this.invokeObjectFunc(new Object[]{
          sender,
          processed,
          total,
          canceled
        });
      }
  }
