/*
 * Wraps a handler taking a sender, a directory handle, a file name, a TSBString buffer and a
 * TSBInteger count as a callable event object. It can be built from a Callback, a TMethod, or a
 * target with method name and parameter types; invoke passes the five arguments as one object
 * array to invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSReadFileTagEvent extends FpcBaseProcVarType 
{
  public interface Callback
  {
    void tElVFSReadFileTagEventCallback(TObject sender, String DirHandle, String FileName, TSBString buffer, TSBInteger transferred);
  }
  
  public TElVFSReadFileTagEvent() {}
  
  public TElVFSReadFileTagEvent(Object method, String aMethodName, Class[] parameterTypes)
  {
    super(method, aMethodName, parameterTypes);
  }
  
  public TElVFSReadFileTagEvent(TMethod method)
  {
    super(method);
  }
  
  public TElVFSReadFileTagEvent(Callback callback)
  {
    // The class array must match the callback's parameter types in order for the named method to
    // be found; its method is then copied into this object.
    FpcBaseProcVarType tempVar = new FpcBaseProcVarType(callback, "tElVFSReadFileTagEventCallback", new Class[]{TObject.class, String.class, String.class, TSBString.class, TSBInteger.class});
    tempVar.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, String DirHandle, String FileName, TSBString buffer, TSBInteger transferred)
  {
    invokeObjectFunc(new Object[] {sender, DirHandle, FileName, buffer, transferred});
  }
}
