/*
 * Wraps a page-content handler as a method binding in FpcBaseProcVarType. The handler receives a
 * sender, HTTP request and response parameters, a byte array of page content and a TSBInteger
 * size. A constructor sets up the binding, and invoke passes the five arguments on in declaration
 * order.
 */
package obnorix.SAMLIDP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;

public final class TSBSAMLPageContentEvent extends FpcBaseProcVarType {

  public TSBSAMLPageContentEvent() {
  }

  public TSBSAMLPageContentEvent(Object instance,String className, Class[] paramTypes) {
    super(instance, className, paramTypes);
  }

  public TSBSAMLPageContentEvent(TMethod value) {
    super(value);
  }

  public TSBSAMLPageContentEvent(Callback value) throws ClassNotFoundException {
    // Class.forName("[B") yields the JVM class of byte[], which matches the pageContent parameter.
    // This lookup is why the constructor declares ClassNotFoundException.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(value, "tsbsamlPageContentEventCallback", new Class[] { TObject.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, Class.forName("[B"), TSBInteger.class });
    // take over the method binding built for the callback
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(TObject sender, TElHTTPServerRequestParams params, TElHTTPServerResponseParams respParams, byte[] pageContent, TSBInteger pageSize) {
    invokeObjectFunc(new Object[] { sender, params, respParams, pageContent, pageSize });
  }

  public static interface Callback {
    public void tsbsamlPageContentEventCallback(TObject sender, TElHTTPServerRequestParams params, TElHTTPServerResponseParams respParams, byte[] pageContent, TSBInteger pageSize);
  }
}
