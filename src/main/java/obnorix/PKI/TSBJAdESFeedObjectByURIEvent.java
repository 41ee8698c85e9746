package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 * Fires when the data referenced by a URI is needed.
 *
 * @param sender The event sender
 * @param Signature The signature context
 * @param URI The URI being requested
 * @param AbsoluteURI The corresponding absolute URI
 * @param IsBinary If the requested data blob is a binary data or not
 * @param Stream The container the data will be written into
 */
public final class TSBJAdESFeedObjectByURIEvent extends FpcBaseProcVarType
{
  public TSBJAdESFeedObjectByURIEvent()
  {
  }

  public TSBJAdESFeedObjectByURIEvent(Object o, String callbackMethod, Class[] args)
  {
    super(o, callbackMethod, args);
  }

  public TSBJAdESFeedObjectByURIEvent(TMethod rec)
  {
    super(rec);
  }

  public TSBJAdESFeedObjectByURIEvent(Callback rec)
  {
    // URI and AbsoluteURI are both java.lang.String, so the order of the two must not be swapped
    // here or in the Callback. IsBinary is a primitive boolean.
    FpcBaseProcVarType procVar = new FpcBaseProcVarType(rec, "tsbjAdESFeedObjectByURIEventCallback", new Class[]{org.freepascal.rtl.TObject.class,obnorix.PKI.TElJAdESSignatureInfo.class,java.lang.String.class,java.lang.String.class,boolean.class,obnorix.Base.ArrayList.class});
    // Only the resolved method record is kept, through fpcDeepCopy with this instance's method.
    procVar.method.fpcDeepCopy(method);
  }

  public final void invoke(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, java.lang.String URI, java.lang.String AbsoluteURI, boolean IsBinary, obnorix.Base.ArrayList Stream)
  {
    // IsBinary is autoboxed. Requested data is delivered only by the handler filling Stream, since
    // invoke returns nothing.
    invokeObjectFunc(new Object[]{Sender,Signature,URI,AbsoluteURI,IsBinary,Stream});
  }

   public static interface Callback
  {
    public void tsbjAdESFeedObjectByURIEventCallback(org.freepascal.rtl.TObject Sender, obnorix.PKI.TElJAdESSignatureInfo Signature, java.lang.String URI, java.lang.String AbsoluteURI, boolean IsBinary, obnorix.Base.ArrayList Stream);
  }

}
