/*
 * Wraps a handler given a sender, an original file name, its last write time and a TSBString
 * newFileName object, and calls it through invokeObjectFunc when invoke runs. The handler can be
 * bound from a Callback, an existing TMethod, or an object with a method name and argument types.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBString;

public final class TSBPGPRequestOutputFileEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpRequestOutputFileEventCallback(TObject sender, String originalFileName, Date lastWriteTime, TSBString newFileName);
      }
    public TSBPGPRequestOutputFileEvent()
      {
      }
    public TSBPGPRequestOutputFileEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPRequestOutputFileEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The type list order is TObject, String, Date, TSBString, matching the four Callback
     * parameters.
     */
    public TSBPGPRequestOutputFileEvent(TSBPGPRequestOutputFileEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpRequestOutputFileEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  String.class,
                  Date.class,
                  TSBString.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, String originalFileName, Date lastWriteTime, TSBString newFileName)
      {
        // The String and Date arrive in the array as the same references given to invoke.
        this.invokeObjectFunc(new Object[]{
          sender,
          originalFileName,
          lastWriteTime,
          newFileName
        });
      }
  }
