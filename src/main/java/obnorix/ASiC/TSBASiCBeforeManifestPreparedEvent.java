/*
 * Wraps a handler that takes a sender and a TElOpenDocumentXMLManifest in an FPC
 * procedural-variable object, which can be built from a Callback, a TMethod or a named method and
 * then fired through invoke.
 */
package obnorix.ASiC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASiCBeforeManifestPreparedEvent extends FpcBaseProcVarType {
  public interface Callback {
    void tsbaSiCBeforeManifestPreparedEventCallback(TObject sender, TElOpenDocumentXMLManifest manifest);
  }

  public TSBASiCBeforeManifestPreparedEvent() {
    super();
  }

  public TSBASiCBeforeManifestPreparedEvent(Object aInstance, String name, Class[] paramTypes) {
    super(aInstance,name,paramTypes);
  }

  public TSBASiCBeforeManifestPreparedEvent(TMethod mth) {
    super(mth);
  }

  /**
   * The name and class list passed here must match the Callback method exactly.
   */
  public TSBASiCBeforeManifestPreparedEvent(Callback cb) {
    // bind the callback, then copy its method binding into this event
    new FpcBaseProcVarType(cb,"tsbaSiCBeforeManifestPreparedEventCallback",new Class[] {TObject.class, TElOpenDocumentXMLManifest.class}).method.fpcDeepCopy(method);
  }

  /**
   * Arguments go into the array in the same order as the constructor's class list.
   */
  public final void invoke(TObject sender, TElOpenDocumentXMLManifest manifest) {
    invokeObjectFunc(new Object[] {sender, manifest});
  }

}
