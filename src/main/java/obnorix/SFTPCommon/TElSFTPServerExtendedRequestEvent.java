/*
 * Wraps a handler for extended requests, which arrive with a request name and a byte array with an
 * offset and size, plus a TElStream named response. invoke passes all eight values to the bound
 * method through invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TElSFTPServerExtendedRequestEvent extends FpcBaseProcVarType
{
  public TElSFTPServerExtendedRequestEvent() {
  }
  public TElSFTPServerExtendedRequestEvent(Object obj, String name, Class[] cls) {
      super(obj, name, cls);
  }

  public TElSFTPServerExtendedRequestEvent(final TMethod method) {
      super(method);
  }

  /**
   * Class.forName("[B") returns byte[].class, the JVM name for a byte array. Because forName
   * declares ClassNotFoundException, this constructor must declare it too, unlike the other event
   * wrappers here.
   */
  public TElSFTPServerExtendedRequestEvent(final Callback callback)
    throws ClassNotFoundException {
    TElSFTPServerExtendedRequestEvent tempVar = this;
    final FpcBaseProcVarType tempTypecastVar = (FpcBaseProcVarType) tempVar;
    // bind the callback method by name, then copy the bound method into this instance
    FpcBaseProcVarType tempVar1 = new FpcBaseProcVarType(callback, "tElSFTPServerExtendedRequestEventCallback", new Class[]{TObject.class, String.class, Class.forName("[B"), Integer.TYPE, Integer.TYPE, TElStream.class, TSBInteger.class, TSBString.class});
    final FpcBaseProcVarType tempTypecastVar1 = tempVar1;
    final FpcBaseProcVarType tempTypecastVar2 = (FpcBaseProcVarType) this;
    tempVar1.method.fpcDeepCopy(tempVar.method);
  }

  public interface Callback {
    /*event*/
    void tElSFTPServerExtendedRequestEventCallback(TObject sender, String requestName, byte[] data, int dataOffset, int dataSize, TElStream response, TSBInteger errCode, TSBString errText);
  }

  public final void invoke(TObject sender, String requestName, byte[] data, int dataOffset, int dataSize, TElStream response, TSBInteger errCode, TSBString errText)
  {
    // data is placed in the array unchanged, with dataOffset and dataSize alongside it as separate
    // boxed ints.
    invokeObjectFunc(new Object[]{sender,requestName,data,dataOffset,dataSize,response,errCode,errText});
  }
}
