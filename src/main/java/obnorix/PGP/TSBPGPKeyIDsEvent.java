/*
 * Wraps a handler that receives a sender and a list of key IDs, each a byte array, as a callable
 * method reference. invoke forwards both values through invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPKeyIDsEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpKeyIDsEventCallback(TObject sender, byte[][] keyIDs);
      }
    public TSBPGPKeyIDsEvent()
      {
      }
    public TSBPGPKeyIDsEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPKeyIDsEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Class.forName with [[B yields the class of byte[][]. Because forName throws the checked
     * ClassNotFoundException, this constructor must declare it.
     */
    public TSBPGPKeyIDsEvent(TSBPGPKeyIDsEvent.Callback callback) throws ClassNotFoundException
      {
(new FpcBaseProcVarType(callback, "tsbpgpKeyIDsEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  Class.forName("[[B") //$NON-NLS-1$
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, byte[][] keyIDs)
      {
        // invoke makes no copy of keyIDs before passing it on.
        this.invokeObjectFunc(new Object[]{
          sender,
          keyIDs
        });
      }
  }
