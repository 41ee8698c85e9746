/*
 * Holds a handler for text given as raw bytes, with its sender, as a proc-var value; a Callback is
 * bound by its constructor, and invoke forwards both arguments to invokeObjectFunc as an Object
 * array.
 */
package obnorix.FTPSClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFTPSTextDataEvent extends FpcBaseProcVarType
{
  public interface Callback
  {
    public void tsbftpsTextDataEventCallback(TObject Sender, byte [] Text);
  }
  public TSBFTPSTextDataEvent()
  {
    super();
  }
  public TSBFTPSTextDataEvent(Object pSelf, String pName, Class[] pParams)
  {
     super(pSelf, pName, pParams);
  }
  public TSBFTPSTextDataEvent(TMethod pValue)
  {
     super(pValue);
  }
  /**
   * This constructor declares ClassNotFoundException, so a caller must catch or declare it when
   * binding a Callback this way.
   */
  public TSBFTPSTextDataEvent(TSBFTPSTextDataEvent.Callback pCB) throws ClassNotFoundException
  {
    // bind the callback in a temporary proc var, then copy its method into this one
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(pCB, "tsbftpsTextDataEventCallback", new Class[]{TObject.class,byte [].class});
    procVar.method.fpcDeepCopy(method);
  }
  public final void invoke(TObject Sender,byte [] Text)
  {
    invokeObjectFunc(new Object[]{Sender,Text});
  }
  
};
