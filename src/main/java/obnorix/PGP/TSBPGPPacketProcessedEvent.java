/*
 * Wraps a handler told about one processed TElPGPEntity packet, together with the sender and a
 * TSBBoolean validsignature object. It is stored as a method reference that invoke calls through
 * invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPPacketProcessedEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpPacketProcessedEventCallback(TObject sender, TElPGPEntity packet, TSBBoolean validsignature);
      }
    public TSBPGPPacketProcessedEvent()
      {
      }
    public TSBPGPPacketProcessedEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPPacketProcessedEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * Builds a temporary binding to tsbpgpPacketProcessedEventCallback with TObject, TElPGPEntity
     * and TSBBoolean parameters, then copies its method into this.method. No checked exception
     * arises because only class literals are used.
     */
    public TSBPGPPacketProcessedEvent(TSBPGPPacketProcessedEvent.Callback callback)
      {
(new FpcBaseProcVarType(callback, "tsbpgpPacketProcessedEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TElPGPEntity.class,
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TElPGPEntity packet, TSBBoolean validsignature)
      {
        this.invokeObjectFunc(new Object[]{
          sender,
          packet,
          validsignature
        });
      }
  }
