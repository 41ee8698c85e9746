/*
 * Calls a bound handler with a sender, a TElTarArchiveDirectoryEntry and a TSBBoolean through
 * invoke; the handler comes from a name and types, a TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBTarCompressionStartEvent extends FpcBaseProcVarType {
  public TSBTarCompressionStartEvent() {
  }
  
  public TSBTarCompressionStartEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarCompressionStartEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarCompressionStartEvent(Callback cb) {
    // Three entries in the order of the Callback method's parameters; adding or reordering a
    // parameter in the interface needs the same change here, or the name-and-types lookup no
    // longer matches.
    Class[] par = new Class[] {TObject.class,TElTarArchiveDirectoryEntry.class,TSBBoolean.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarCompressionStartEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    void tsbTarCompressionStartEventCallback(TObject sender, TElTarArchiveDirectoryEntry entry, TSBBoolean retain);
  }  
  
  public final void invoke(TObject sender, TElTarArchiveDirectoryEntry entry, TSBBoolean retain) {
    invokeObjectFunc(new Object[] {sender, entry, retain});
  }
}
