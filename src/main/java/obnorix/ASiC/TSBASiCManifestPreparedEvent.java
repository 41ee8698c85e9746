/*
 * Wraps a handler that takes a sender and a TElXMLDOMDocument in an FPC procedural-variable
 * object, which is built from a Callback, a TMethod or a named method and fired through invoke.
 */
package obnorix.ASiC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.XML.TElXMLDOMDocument;

public final class TSBASiCManifestPreparedEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCManifestPreparedEventCallback(TObject sender, TElXMLDOMDocument manifestDocument);
  }

  public TSBASiCManifestPreparedEvent() {
    super();
  }

  public TSBASiCManifestPreparedEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCManifestPreparedEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The method name and class list must match the Callback declaration exactly.
   */
  public TSBASiCManifestPreparedEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCManifestPreparedEventCallback",new Class[] {TObject.class, TElXMLDOMDocument.class}).method.fpcDeepCopy(method);
  }

  /**
   * Both arguments are passed on unchanged, in their declared order.
   */
  public final void invoke(TObject sender, TElXMLDOMDocument manifestDocument) {
    invokeObjectFunc(new Object[] {sender, manifestDocument});
  }

}
