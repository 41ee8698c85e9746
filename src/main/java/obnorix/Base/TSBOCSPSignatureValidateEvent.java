/*
 * Holds a bindable function that takes a response object and an alwaysAccept flag and returns a
 * boolean, called through invoke. It can be bound from an object and member name, from a TMethod,
 * or from a Callback implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBOCSPSignatureValidateEvent extends FpcBaseProcVarType
{
  public TSBOCSPSignatureValidateEvent()
  {
  }

  public TSBOCSPSignatureValidateEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBOCSPSignatureValidateEvent(TMethod method)
  {
    super(method);
  }

  /**
   * boolean.class refers to the primitive type, matching the Callback's boolean parameter.
   */
  public TSBOCSPSignatureValidateEvent(TSBOCSPSignatureValidateEvent.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbocspSignatureValidateEventCallback", new Class[]
    {
      TObject.class, boolean.class
    });
    bound.method.fpcDeepCopy(this.method);
  }

  public final boolean invoke(TObject response, boolean alwaysAccept)
  {
    // alwaysAccept is autoboxed into the argument array, and the result is unboxed from Boolean,
    // so a null return throws NullPointerException.
    return (Boolean) this.invokeObjectFunc(new Object[]
    {
      response, alwaysAccept
    });
  }

  public static interface Callback
  {
    boolean tsbocspSignatureValidateEventCallback(TObject response, boolean alwaysAccept);
  }
}
