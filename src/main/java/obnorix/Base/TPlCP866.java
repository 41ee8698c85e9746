/*
 * Describes one character set as a TPlASCII subclass whose getters return literal alias, category,
 * class-name and description strings. The create method binds create__fpcvirtualclassmethod__ on a
 * supplied Class through the org.freepascal.rtl proc-var wrapper and then invokes it to get an
 * instance. The allowSerializationData methods inherit the TPlASCII answer unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP866 extends TPlASCII
{
protected static  boolean allowSerializationData(Class<? extends TPlCharset> self)
{
  return TPlASCII.allowSerializationData(self);
}



private static final class ClassMethodCall extends FpcBaseProcVarType {   
   public ClassMethodCall() {
   }
   
   public ClassMethodCall(Object obj, String name, Class[] args) {
      super(obj, name, args);
   }
   
   public ClassMethodCall(TMethod m) {
      super(m);
   }

   public final TPlCP866 invoke() {
      return (TPlCP866) invokeObjectFunc(new Object[0]);
   }
}

/**
 * The lookup happens on self, so the method of that class runs. Its result is cast to TPlCP866,
 * and a result of any other type throws ClassCastException.
 */
public static TPlCP866 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP866 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP866();
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(self);
}



/**
 * The body is empty, so calling it once from the static block when the class loads has no effect.
 */
public static void fpc_init_typed_consts_helper() {
}

static {
   fpc_init_typed_consts_helper();
}

@Override
public String getAliases()
{
return "dos-866,ibm866,csIBM866,cp866,866";
}

@Override
public String getCategory()
{
return "Cyrillic";
}

@Override
public String getClassNameStr()
{
return "TPlCP866";
}

@Override
public String getDescription()
{
return "Cyrillic/Russian (IBM-866)";
}

}
