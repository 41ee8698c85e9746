/*
 * Wraps a tag-path callback receiving a sender, an absolute TElASN1TagPath, the current tag info
 * and a TSBASN1TagPathAction array. The Callback constructor binds it by name and parameter
 * classes, and invoke forwards all four arguments in that order.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBASN1TagPathHandler extends FpcBaseProcVarType
{
  public interface Callback {
    void tsbasn1TagPathHandlerCallback(org.freepascal.rtl.TObject sender, TElASN1TagPath AbsPath, TElASN1TagInfo Tag, TSBASN1TagPathAction[] DesiredAction);
  }

  public TSBASN1TagPathHandler() {}
  public TSBASN1TagPathHandler(Object obj, String methName, Class[] argTypes) { super(obj, methName, argTypes); }
  public TSBASN1TagPathHandler(TMethod AMethod) { super(AMethod); }

  /**
   * The array class is looked up by its JVM name, "[L" plus the element's full class name and ";",
   * so renaming or moving TSBASN1TagPathAction requires updating this string.
   */
  public TSBASN1TagPathHandler(Callback AInstance) throws ClassNotFoundException
  {
    // bind the callback in a temporary and copy its method into this one
    FpcBaseProcVarType tmp = new FpcBaseProcVarType
    (
      AInstance,
      "tsbasn1TagPathHandlerCallback",
      new Class[]{org.freepascal.rtl.TObject.class, TElASN1TagPath.class, TElASN1TagInfo.class, Class.forName("[Lobnorix.Base.TSBASN1TagPathAction;")}
    );
    tmp.method.fpcDeepCopy(this.method);
  }

  public final void invoke(org.freepascal.rtl.TObject sender, TElASN1TagPath AbsPath, TElASN1TagInfo Tag, TSBASN1TagPathAction[] DesiredAction)
  {
    super.invokeObjectFunc(new Object[]{sender, AbsPath, Tag, DesiredAction});
  }
}
