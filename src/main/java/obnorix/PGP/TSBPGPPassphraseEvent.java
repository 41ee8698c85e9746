/*
 * Wraps a handler that receives a sender, a TSBString passphrase and a TSBBoolean handled object;
 * unlike the key passphrase event, it has no key argument. invoke sends the three values, in the
 * declared order, through invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBPGPPassphraseEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpPassphraseEventCallback(TObject sender, TSBString passphrase, TSBBoolean handled);
      }
    public TSBPGPPassphraseEvent()
      {
      }
    public TSBPGPPassphraseEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPPassphraseEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The type list TObject, TSBString, TSBBoolean must stay identical to the Callback parameters.
     * Only the method name and this list are passed for the binding.
     */
    public TSBPGPPassphraseEvent(TSBPGPPassphraseEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpPassphraseEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TSBString.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TSBString passphrase, TSBBoolean handled)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          passphrase,
          handled
        });
      }
  }
