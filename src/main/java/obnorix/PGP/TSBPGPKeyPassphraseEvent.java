/*
 * Wraps a handler that is given a sender, a TElPGPCustomSecretKey, a TSBString passphrase and a
 * TSBBoolean handled object, so it can be stored and called later. Binding goes through a
 * Callback, an existing TMethod, or an explicit object, method name and type list. invoke forwards
 * all four arguments to invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBPGPKeyPassphraseEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpKeyPassphraseEventCallback(TObject sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean handled);
      }
    public TSBPGPKeyPassphraseEvent()
      {
      }
    public TSBPGPKeyPassphraseEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPKeyPassphraseEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The four Class entries follow the Callback parameter order. They must change together with
     * that declaration and with the method name string.
     */
    public TSBPGPKeyPassphraseEvent(TSBPGPKeyPassphraseEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpKeyPassphraseEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TElPGPCustomSecretKey.class,
                  TSBString.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TElPGPCustomSecretKey key, TSBString passphrase, TSBBoolean handled)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          key,
          passphrase,
          handled
        });
      }
  }
