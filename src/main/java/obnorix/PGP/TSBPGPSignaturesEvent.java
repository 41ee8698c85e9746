/*
 * Wraps a handler receiving a sender, a TElPGPSignature array and a TSBPGPSignatureValidity array.
 * Unlike the other events, invoke hands the callback fresh arrays rather than the caller's. The
 * Callback constructor also rethrows lookup failures unchecked instead of declaring
 * ClassNotFoundException.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class TSBPGPSignaturesEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpSignaturesEventCallback(TObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validity);
      }
    public TSBPGPSignaturesEvent()
      {
      }
    public TSBPGPSignaturesEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPSignaturesEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    public TSBPGPSignaturesEvent(TSBPGPSignaturesEvent.Callback callback)
      {
        try
          {
(new FpcBaseProcVarType(callback, "tsbpgpSignaturesEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  Class.forName("[Lobnorix.PGP.TElPGPSignature;"), //$NON-NLS-1$
                  Class.forName("[Lobnorix.PGP.TSBPGPSignatureValidity;") //$NON-NLS-1$
                })).method.fpcDeepCopy(this.method);
          }
        catch (Throwable thrown)
          {
            // rethrow never returns; the throw here only satisfies the compiler. As a result,
            // ClassNotFoundException from forName escapes without appearing in the constructor's
            // signature.
            throw rethrow(thrown);
          }
      }
    public final void invoke(TObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validity)
      {
        {
          // A new array of the same length, or length zero when signatures is null, is filled by
          // shallow copy. Entries the callback replaces therefore do not change the caller's
          // array.
          TElPGPSignature[] $signatures = new TElPGPSignature[signatures != null ? signatures.length : 0];
          system.fpc_copy_shallow_array(signatures, $signatures, -1, -1);
          signatures = $signatures;
        }
        
        {
          TSBPGPSignatureValidity[] $validity = new TSBPGPSignatureValidity[validity != null ? validity.length : 0];
          // Prefills the new array with svValid, as passed to fpc_initialize_array_object, before
          // the caller's values are copied in.
          system.fpc_initialize_array_object($validity, 0, TSBPGPSignatureValidity.svValid);
          system.fpc_copy_shallow_array(validity, $validity, -1, -1);
          validity = $validity;
        }
        
        this.invokeObjectFunc(new Object[]{
          sender,
          signatures,
          validity
        });
      }
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
      {
        // The cast to T is erased at runtime, so no check runs and the original Throwable is
        // thrown unchanged.
        throw (T) thrown;
      }
  }
