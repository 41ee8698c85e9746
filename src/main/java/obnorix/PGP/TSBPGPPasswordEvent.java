/*
 * Wraps a handler that receives a sender, an algorithmRef typed only as TObject, and a TSBString
 * name. The handler is callable as a stored method reference through invoke.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBPGPPasswordEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpPasswordEventCallback(TObject sender, TObject algorithmRef, TSBString name);
      }
    public TSBPGPPasswordEvent()
      {
      }
    public TSBPGPPasswordEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPPasswordEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Both the sender entry and the algorithmRef entry are TObject.class, so the list's order, not
     * its types, tells them apart.
     */
    public TSBPGPPasswordEvent(TSBPGPPasswordEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpPasswordEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TObject.class,
                  TSBString.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TObject algorithmRef, TSBString name)
      {
        // Arguments go to invokeObjectFunc exactly as received, with no conversion.
        this.invokeObjectFunc(new Object[]{
          sender,
          algorithmRef,
          name
        });
      }
  }
