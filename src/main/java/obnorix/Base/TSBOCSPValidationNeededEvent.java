/*
 * Holds a bindable event function that takes a sender, a URL string and request and response byte
 * arrays and returns a boolean, called through invoke. It can be bound from an object and member
 * name, from a TMethod, or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOCSPValidationNeededEvent extends FpcBaseProcVarType
{
  public TSBOCSPValidationNeededEvent()
  {
  }

  public TSBOCSPValidationNeededEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBOCSPValidationNeededEvent(TMethod method)
  {
    super(method);
  }

  /**
   * Each "[B" lookup resolves to byte[].class, one for request and one for response, so the
   * constructor declares ClassNotFoundException.
   */
  public TSBOCSPValidationNeededEvent(TSBOCSPValidationNeededEvent.Callback method) throws ClassNotFoundException
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbocspValidationNeededEventCallback", new Class[]
    {
      TObject.class, String.class, Class.forName("[B"), Class.forName("[B")
    });
    bound.method.fpcDeepCopy(this.method);
  }

  public final boolean invoke(TObject sender, String url, byte[] request, byte[] response)
  {
    // request and response are passed as the caller's arrays, not copies; the result is unboxed
    // from Boolean, so a null return throws NullPointerException.
    return (Boolean) this.invokeObjectFunc(new Object[]
    {
      sender, url, request, response
    });
  }

  public static interface Callback
  {
    boolean tsbocspValidationNeededEventCallback(TObject sender, String url, byte[] request, byte[] response);
  }
}
