/*
 * Wraps a two-argument handler, taking a sender and a TElPGPSignatureEntity, as a stored method
 * reference. invoke packs both into an array for invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPSignatureEntityEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpSignatureEntityEventCallback(TObject sender, TElPGPSignatureEntity entity);
      }
    public TSBPGPSignatureEntityEvent()
      {
      }
    public TSBPGPSignatureEntityEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPSignatureEntityEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Binds through a temporary FpcBaseProcVarType keyed on the Callback method name and its two
     * parameter classes. It then deep-copies that method into this.method so this object holds the
     * binding.
     */
    public TSBPGPSignatureEntityEvent(TSBPGPSignatureEntityEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpSignatureEntityEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TElPGPSignatureEntity.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TElPGPSignatureEntity entity)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          entity
        });
      }
  }
