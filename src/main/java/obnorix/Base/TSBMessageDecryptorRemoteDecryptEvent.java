/*
 * Holds a bindable event procedure that receives a sender, a recipient, a certificate and an array
 * of byte arrays for the session key, called through invoke. It can be bound from an object and
 * member name, from a TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBMessageDecryptorRemoteDecryptEvent extends FpcBaseProcVarType
{
  public TSBMessageDecryptorRemoteDecryptEvent()
  {
  }

  public TSBMessageDecryptorRemoteDecryptEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBMessageDecryptorRemoteDecryptEvent(TMethod method)
  {
    super(method);
  }

  /**
   * "[[B" resolves to byte[][].class to match the sessionkey parameter, so the lookup can throw
   * ClassNotFoundException.
   */
  public TSBMessageDecryptorRemoteDecryptEvent(TSBMessageDecryptorRemoteDecryptEvent.Callback method) throws ClassNotFoundException
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbMessageDecryptorRemoteDecryptEventCallback", new Class[]
    {
      TObject.class, TElPKCS7Recipient.class, TElX509Certificate.class, Class.forName("[[B")
    });
    // The temporary procvar's method is copied into this one, and the temporary is then dropped.
    bound.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject sender, TElPKCS7Recipient recipientinfo, TElX509Certificate certificate, byte[][] sessionkey)
  {
    // sessionkey is passed as the caller's own outer array, so anything the callback stores into
    // its elements is seen by the caller.
    this.invokeObjectFunc(new Object[]
    {
      sender, recipientinfo, certificate, sessionkey
    });
  }

  public static interface Callback
  {
    void tsbMessageDecryptorRemoteDecryptEventCallback(TObject sender, TElPKCS7Recipient recipientinfo, TElX509Certificate certificate, byte[][] sessionkey);
  }
}
