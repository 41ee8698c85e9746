/*
 * Wraps a handler taking a sender, a directory handle, a file name, a String buffer and a
 * TSBInteger count as a callable event object. It can be built from a Callback, a TMethod, or a
 * target with method name and parameter types; invoke passes the five arguments as one object
 * array to invokeObjectFunc.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSWriteFileTagEvent extends FpcBaseProcVarType 
{
  public interface Callback
  {
    void tElVFSWriteFileTagEventCallback(TObject sender, String DirHandle, String FileName, String buffer, TSBInteger transferred);
  }
  
  public TElVFSWriteFileTagEvent() {}
  
  public TElVFSWriteFileTagEvent(Object method, String aMethodName, Class[] parameterTypes)
  {
    super(method, aMethodName, parameterTypes);
  }
  
  public TElVFSWriteFileTagEvent(TMethod method)
  {
    super(method);
  }
  
  public TElVFSWriteFileTagEvent(Callback callback)
  {
    // The class array must match the callback's parameter types in order for the named method to
    // be found; here the buffer is a plain String.
    FpcBaseProcVarType tempVar = new FpcBaseProcVarType(callback, "tElVFSWriteFileTagEventCallback", new Class[]{TObject.class, String.class, String.class, String.class, TSBInteger.class});
    tempVar.method.fpcDeepCopy(method);
  }
  
  public final void invoke(TObject sender, String DirHandle, String FileName, String buffer, TSBInteger transferred)
  {
    invokeObjectFunc(new Object[] {sender, DirHandle, FileName, buffer, transferred});
  }
}
