/*
 * Holds a handler for text given as a String, with its sender, as a proc-var value; a Callback is
 * bound by its constructor, and invoke forwards both arguments to invokeObjectFunc as an Object
 * array.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSTextDataAsStringEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    public void tsbftpsTextDataAsStringEventCallback(TObject Sender, String Text);
  }
  public TSBFTPSTextDataAsStringEvent()
  {
    super();
  }
  public TSBFTPSTextDataAsStringEvent(Object pSelf, String pName, Class[] pParams)
  {
     super(pSelf, pName, pParams);
  }
  public TSBFTPSTextDataAsStringEvent(TMethod pValue)
  {
     super(pValue);
  }
  public TSBFTPSTextDataAsStringEvent(TSBFTPSTextDataAsStringEvent.Callback pCB)
  {
    // bind the callback in a temporary proc var, then copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(pCB, "tsbftpsTextDataAsStringEventCallback", new Class[]{TObject.class,String.class});
    procVar.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender,String Text)
  {
    // The value invokeObjectFunc returns is dropped, since the handler returns void.
    invokeObjectFunc(new Object[]{Sender,Text});
  }
  
};
