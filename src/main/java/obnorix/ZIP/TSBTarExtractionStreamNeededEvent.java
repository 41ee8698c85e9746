/*
 * Asks a bound handler for the TElStream belonging to a TElTarArchiveDirectoryEntry and returns it
 * from invoke; the handler comes from a name and types, a TMethod, or a Callback.
 */
package obnorix.ZIP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public final class TSBTarExtractionStreamNeededEvent extends FpcBaseProcVarType {
  public TSBTarExtractionStreamNeededEvent() {
  }
  
  public TSBTarExtractionStreamNeededEvent(Object target, String methodName, Class[] argTypes) {
    super(target, methodName, argTypes);
  }

  public TSBTarExtractionStreamNeededEvent(TMethod method) {
    super(method);
  }
  
  public TSBTarExtractionStreamNeededEvent(Callback cb) {
    Class[] par = new Class[] {TObject.class,TElTarArchiveDirectoryEntry.class};
    FpcBaseProcVarType tmp0 = new FpcBaseProcVarType(cb, "tsbTarExtractionStreamNeededEventCallback", par);
    tmp0.method.fpcDeepCopy(method);
  }

  public interface Callback {
    /**
     * The Callback constructor binds this method by name and argument types only, so its TElStream
     * return type does not appear in par.
     */
    TElStream tsbTarExtractionStreamNeededEventCallback(TObject sender, TElTarArchiveDirectoryEntry entry);
  }  
  
  public final TElStream invoke(TObject sender, TElTarArchiveDirectoryEntry entry) {
    // Cast of the untyped result: null passes through, while a non-stream object throws
    // ClassCastException.
    return (TElStream) (invokeObjectFunc(new Object[] {sender, entry}));
  }
}
