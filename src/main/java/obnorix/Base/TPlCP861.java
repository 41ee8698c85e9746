/*
 * Describes one character set as a TPlASCII subclass whose getters return constant strings for
 * aliases, category, class name and description. Instances come from create, which binds the
 * create__fpcvirtualclassmethod__ method of a given Class through the org.freepascal.rtl proc-var
 * wrapper and then calls it. The allowSerializationData methods forward to TPlASCII unchanged.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP861 extends TPlASCII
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

   public final TPlCP861 invoke() {
      return (TPlCP861) invokeObjectFunc(new Object[0]);
   }
}

/**
 * The bound method is found on self by name, so a subclass's version would be the one to run. The
 * invoke wrapper casts its result to TPlCP861, which fails with ClassCastException on any other
 * type.
 */
public static TPlCP861 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP861 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP861();
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(self);
}



public static void fpc_init_typed_consts_helper() {
}

static {
   fpc_init_typed_consts_helper();
}

@Override
public String getAliases()
{
// Six names in a single comma-separated string, with no spaces between them.
return "ibm861,cp-is,ibm-861,cp861,861,csIBM861";
}

@Override
public String getCategory()
{
return "Central European";
}

@Override
public String getClassNameStr()
{
return "TPlCP861";
}

@Override
public String getDescription()
{
return "Icelandic (IBM-861)";
}

}
