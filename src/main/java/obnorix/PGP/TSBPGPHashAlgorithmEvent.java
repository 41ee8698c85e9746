/*
 * Wraps a handler that takes a sender and two ints, hashAlgorithm and hashKey, as a callable
 * method reference. invoke hands the values to invokeObjectFunc in the declared order.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPHashAlgorithmEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpHashAlgorithmEventCallback(TObject sender, int hashAlgorithm, int hashKey);
      }
    public TSBPGPHashAlgorithmEvent()
      {
      }
    public TSBPGPHashAlgorithmEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPHashAlgorithmEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Uses int.class, not Integer.class, so the type list matches the primitive parameters of the
     * Callback method.
     */
    public TSBPGPHashAlgorithmEvent(TSBPGPHashAlgorithmEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpHashAlgorithmEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  int.class,
                  int.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, int hashAlgorithm, int hashKey)
      {
        // The ints are autoboxed to Integer because the argument array holds objects.
        this.invokeObjectFunc(new Object[]{
          sender,
          hashAlgorithm,
          hashKey
        });
      }
  }
