/*
 * Wraps a handler given a sender, a packet type byte, an array of TElPGPEntity packets and a
 * TSBBoolean handled object. invoke forwards them to invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPPacketEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpPacketEventCallback(TObject sender, byte packetType, TElPGPEntity[] packets, TSBBoolean handled);
      }
    public TSBPGPPacketEvent()
      {
      }
    public TSBPGPPacketEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPPacketEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    /**
     * The array class is looked up by its binary name, [Lobnorix.PGP.TElPGPEntity;, which is why
     * ClassNotFoundException must be declared.
     */
    public TSBPGPPacketEvent(TSBPGPPacketEvent.Callback callback) throws ClassNotFoundException
      {
(new FpcBaseProcVarType(callback, "tsbpgpPacketEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  byte.class,
                  Class.forName("[Lobnorix.PGP.TElPGPEntity;"), //$NON-NLS-1$
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, byte packetType, TElPGPEntity[] packets, TSBBoolean handled)
      {
        // Masking and casting back leaves the value unchanged. For example, -1 becomes 255 as an
        // int and then -1 again as a byte, so the callback gets a Byte with the caller's bits.
        this.invokeObjectFunc(new Object[]{
          sender,
          (byte) (packetType & 0xff),
          packets,
          handled
        });
      }
  }
