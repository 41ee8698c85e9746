/*
 * Holds a bindable event function that takes a sender and returns a TElX509Certificate, called
 * through invoke. It can be bound from an object and member name, from a TMethod, or from a
 * Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOCSPCertificateNeededEvent extends FpcBaseProcVarType
{
  public TSBOCSPCertificateNeededEvent()
  {
  }

  public TSBOCSPCertificateNeededEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBOCSPCertificateNeededEvent(TMethod method)
  {
    super(method);
  }

  public TSBOCSPCertificateNeededEvent(TSBOCSPCertificateNeededEvent.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbocspCertificateNeededEventCallback", new Class[]
    {
      TObject.class
    });
    // The binding is copied from the temporary into this instance's method.
    bound.method.fpcDeepCopy(this.method);
  }

  public final TElX509Certificate invoke(TObject sender)
  {
    // The untyped result is cast to TElX509Certificate; a null result passes the cast unchanged,
    // and a result of any other type throws ClassCastException.
    return (TElX509Certificate) this.invokeObjectFunc(new Object[]
    {
      sender
    });
  }

  public static interface Callback
  {
    TElX509Certificate tsbocspCertificateNeededEventCallback(TObject sender);
  }
}
