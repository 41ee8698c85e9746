/*
 * Wraps a handler that is given a sender, a TElPGPStream and a TSBBoolean error object. The
 * handler is called through invokeObjectFunc when invoke runs.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPNewStreamEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpNewStreamEventCallback(TObject sender, TElPGPStream stream, TSBBoolean error);
      }
    public TSBPGPNewStreamEvent()
      {
      }
    public TSBPGPNewStreamEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPNewStreamEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The temporary FpcBaseProcVarType exists only to resolve the callback method. Its method is
     * deep-copied into this.method, and the temporary is then dropped.
     */
    public TSBPGPNewStreamEvent(TSBPGPNewStreamEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpNewStreamEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TElPGPStream.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TElPGPStream stream, TSBBoolean error)
      {
        // No argument is checked for null before forwarding.
        this.invokeObjectFunc(new Object[]{
          sender,
          stream,
          error
        });
      }
  }
