/*
 * Lets a handler that takes a sender, a file name and a finish time be stored and called as a
 * method reference. invoke packs its three arguments, in the order Callback declares them, into an
 * array for invokeObjectFunc.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPFileExtractionFinishEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpFileExtractionFinishEventCallback(TObject sender, String fileName, Date finishTime);
      }
    public TSBPGPFileExtractionFinishEvent()
      {
      }
    public TSBPGPFileExtractionFinishEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPFileExtractionFinishEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Builds a throwaway wrapper around the callback and deep-copies its method into this.method.
     * The name string and the Class list must match the Callback signature exactly.
     */
    public TSBPGPFileExtractionFinishEvent(TSBPGPFileExtractionFinishEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpFileExtractionFinishEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  String.class,
                  Date.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, String fileName, Date finishTime)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          fileName,
          finishTime
        });
      }
  }
