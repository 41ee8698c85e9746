/*
 * Holds a bindable event procedure that receives a sender, a responder, an issuer, an OCSP
 * response, a signer certificate and a reject flag, called through invoke. It can be bound from an
 * object and member name, from a TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOCSPResponseSignerValidEvent extends FpcBaseProcVarType
{
  public TSBOCSPResponseSignerValidEvent()
  {
  }

  public TSBOCSPResponseSignerValidEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBOCSPResponseSignerValidEvent(TMethod method)
  {
    super(method);
  }

  /**
   * The method is found by name and parameter types, so this type array must list the six types in
   * the same order as the Callback method.
   */
  public TSBOCSPResponseSignerValidEvent(TSBOCSPResponseSignerValidEvent.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbocspResponseSignerValidEventCallback", new Class[]
    {
      TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class, TElX509Certificate.class, TSBBoolean.class
    });
    // The binding is copied into this instance's method, and the temporary is then dropped.
    bound.method.fpcDeepCopy(this.method);
  }

  public final void invoke(TObject sender, TElX509Certificate responder, TElX509Certificate issuer, TElOCSPResponse response, TElX509Certificate signerCertificate, TSBBoolean reject)
  {
    // The three certificate arguments share one type, so their order here must match the Callback
    // parameters; reject is passed as the caller's own reference.
    this.invokeObjectFunc(new Object[]
    {
      sender, responder, issuer, response, signerCertificate, reject
    });
  }

  public static interface Callback
  {
    void tsbocspResponseSignerValidEventCallback(TObject sender, TElX509Certificate responder, TElX509Certificate issuer, TElOCSPResponse response, TElX509Certificate signerCertificate, TSBBoolean reject);
  }
}
