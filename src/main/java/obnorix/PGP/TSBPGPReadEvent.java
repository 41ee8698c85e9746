/*
 * Wraps a handler given a sender, a source object, a byte[][] buffer, an int bufferLength, an
 * int[] bufferPos and a TSBBoolean handled object. It can be bound from a Callback, a TMethod, or
 * an object with a name and type list. invoke forwards all six arguments to invokeObjectFunc.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBPGPReadEvent extends FpcBaseProcVarType
  {
    public static interface Callback
      {
        public abstract void tsbpgpReadEventCallback(TObject sender, TObject source, byte[][] buffer, int bufferLength, int[] bufferPos, TSBBoolean handled);
      }
    public TSBPGPReadEvent()
      {
      }
    public TSBPGPReadEvent(Object obj, String methodCode, Class[] methodArgumentTypes)
      {
        super(obj, methodCode, methodArgumentTypes);
      }
    public TSBPGPReadEvent(TMethod aMethod)
      {
        super(aMethod);
      }
    public TSBPGPReadEvent(TSBPGPReadEvent.Callback callback) throws ClassNotFoundException
      {
(new FpcBaseProcVarType(callback, "tsbpgpReadEventCallback", //$NON-NLS-1$
                new Class[]{
                  TObject.class,
                  TObject.class,
                  Class.forName("[[B"), //$NON-NLS-1$
                  int.class,
                  Class.forName("[I"), //$NON-NLS-1$
                  TSBBoolean.class
                })).method.fpcDeepCopy(this.method);
      }
    public final void invoke(TObject sender, TObject source, byte[][] buffer, int bufferLength, int[] bufferPos, TSBBoolean handled)
      {
        // buffer and bufferPos are passed as the same array objects the caller supplied.
        this.invokeObjectFunc(new Object[]{
          sender,
          source,
          buffer,
          bufferLength,
          bufferPos,
          handled
        });
      }
  }
