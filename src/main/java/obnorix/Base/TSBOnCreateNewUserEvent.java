/*
 * Holds a bindable factory with no parameters that returns a TElCustomUser, called through invoke.
 * It can be bound from an object and member name, from a TMethod, or from a Callback
 * implementation.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBOnCreateNewUserEvent extends FpcBaseProcVarType
{
  public TSBOnCreateNewUserEvent()
  {
  }

  public TSBOnCreateNewUserEvent(Object object, String memberName, Class[] parArr)
  {
    super(object, memberName, parArr);
  }

  public TSBOnCreateNewUserEvent(TMethod method)
  {
    super(method);
  }

  public TSBOnCreateNewUserEvent(TSBOnCreateNewUserEvent.Callback method)
  {
    // bind the callback method by name, then copy it into this procvar
    FpcBaseProcVarType bound = new FpcBaseProcVarType((Object) method, "tsbOnCreateNewUserEventCallback", new Class[0]);
    // An empty type array matches the callback's zero parameters; the binding is then copied into
    // this instance.
    bound.method.fpcDeepCopy(this.method);
  }

  public final TElCustomUser invoke()
  {
    // Passes an empty argument array and casts the result; a null result passes the cast
    // unchanged.
    return (TElCustomUser) this.invokeObjectFunc(new Object[0]);
  }

  public static interface Callback
  {
    TElCustomUser tsbOnCreateNewUserEventCallback();
  }
}
