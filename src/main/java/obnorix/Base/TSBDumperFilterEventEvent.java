/*
 * Wraps a bound method whose listener receives a sender, a source detail level, a category id and
 * name, an event id and name, raw event bytes, a content type and a TSBBoolean named Allow. The
 * last constructor binds a Callback, resolving byte[] via Class.forName("[B"), and thus declares
 * ClassNotFoundException. invoke forwards all nine arguments in declared order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDumperFilterEventEvent extends FpcBaseProcVarType {

  public interface Callback {
    /**
     * The four String parameters are interchangeable by type, so their order in this signature, in
     * the constructor's class array and in invoke's Object array must match by position.
     */
    void tsbDumperFilterEventEventCallback(TObject Sender, TSBDumperDetailLevel SourceDetailLevel, String SourceCategoryID, String SourceCategoryName, String SourceEventID, String SourceEventName, byte[] SourceEventData, TSBDumperContentType SourceEventContentType, TSBBoolean Allow);
  }
  
  // Constructors
  public TSBDumperFilterEventEvent() {
    super();
  }

  public TSBDumperFilterEventEvent(Object data, String name, Class[] paramTypes) {
    super(data, name, paramTypes);
  }

  public TSBDumperFilterEventEvent(TMethod method) {
    super(method);
  }

  public TSBDumperFilterEventEvent(TSBDumperFilterEventEvent.Callback callback) throws ClassNotFoundException {
    // bind the callback in a temporary wrapper and copy its method into this instance
    FpcBaseProcVarType bound = new FpcBaseProcVarType(callback, "tsbDumperFilterEventEventCallback", new Class[]{TObject.class, TSBDumperDetailLevel.class, String.class, String.class, String.class, String.class, Class.forName("[B"), TSBDumperContentType.class, TSBBoolean.class});
    bound.method.fpcDeepCopy(method);
  }

  // Methods
  public final void invoke(TObject Sender, TSBDumperDetailLevel SourceDetailLevel, String SourceCategoryID, String SourceCategoryName, String SourceEventID, String SourceEventName, byte[] SourceEventData, TSBDumperContentType SourceEventContentType, TSBBoolean Allow) {
    super.invokeObjectFunc(new Object[]{Sender, SourceDetailLevel, SourceCategoryID, SourceCategoryName, SourceEventID, SourceEventName, SourceEventData, SourceEventContentType, Allow});
  }
}
