/*
 * Wraps a handler that receives a sender, a base file name and a TSBBoolean handled object, so it
 * can be stored and later called as a method reference. invoke passes the three values, unchanged
 * and in Callback's order, to invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPMultipleFilesFoundEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpMultipleFilesFoundEventCallback(TObject sender, String baseFileName, TSBBoolean handled);
      }
    public TSBPGPMultipleFilesFoundEvent()
      {
      }
    public TSBPGPMultipleFilesFoundEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPMultipleFilesFoundEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Binds the Callback by its method name and the TObject, String, TSBBoolean type list, then
     * copies the result into this.method.
     */
    public TSBPGPMultipleFilesFoundEvent(TSBPGPMultipleFilesFoundEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpMultipleFilesFoundEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  String.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, String baseFileName, TSBBoolean handled)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          baseFileName,
          handled
        });
      }
  }
