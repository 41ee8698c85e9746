/*
 * Stores a handler that takes a sender, a file name and a start time as a method reference. It can
 * be bound from an object plus a method name and parameter types, from an existing TMethod, or
 * from a Callback. invoke then forwards the three arguments through invokeObjectFunc.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPGPFileExtractionStartEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpFileExtractionStartEventCallback(TObject sender, String fileName, Date startTime);
      }
    public TSBPGPFileExtractionStartEvent()
      {
      }
    public TSBPGPFileExtractionStartEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPFileExtractionStartEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The Class list mirrors the Callback parameters one to one: TObject, String, Date. The
     * temporary's method is copied into this.method.
     */
    public TSBPGPFileExtractionStartEvent(TSBPGPFileExtractionStartEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpFileExtractionStartEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  String.class,
                  Date.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, String fileName, Date startTime)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          fileName,
          startTime
        });
      }
  }
