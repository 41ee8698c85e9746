/*
 * Wraps a handler taking a sender, a directory handle, a file name and a TSBInteger search record
 * as a callable event object. It can be built from a Callback, a TMethod, or a target with method
 * name and parameter types; invoke passes the four arguments as one object array to
 * invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSDeleteFileTagEvent extends FpcBaseProcVarType 
{
  public interface Callback
  {
    void tElVFSDeleteFileTagEventCallback(TObject sender, String DirHandle, String FileName, TSBInteger SearchRec);
  }
  
  public TElVFSDeleteFileTagEvent() {}
  
  public TElVFSDeleteFileTagEvent(Object method, String aMethodName, Class[] parameterTypes)
  {
    super(method, aMethodName, parameterTypes);
  }
  
  public TElVFSDeleteFileTagEvent(TMethod method)
  {
    super(method);
  }
  
  public TElVFSDeleteFileTagEvent(Callback callback)
  {
    // The class array must list the callback's parameter types in order so the named method can be
    // found; the bound method is then copied into this object's own method.
    FpcBaseProcVarType tempVar = new FpcBaseProcVarType(callback, "tElVFSDeleteFileTagEventCallback", new Class[]{TObject.class, String.class, String.class, TSBInteger.class});
    tempVar.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, String DirHandle, String FileName, TSBInteger SearchRec)
  {
    invokeObjectFunc(new Object[] {sender, DirHandle, FileName, SearchRec});
  }
}
