/*
 * Describes one character set as a TPlASCII subclass that overrides only the metadata getters,
 * each returning a literal. The create method builds an instance indirectly by binding
 * create__fpcvirtualclassmethod__ on the Class it is given and invoking it. The serialization
 * check delegates to TPlASCII with the same self argument.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP862 extends TPlASCII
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

   public final TPlCP862 invoke() {
      return (TPlCP862) invokeObjectFunc(new Object[0]);
   }
}

/**
 * Dispatch goes through the Class passed in, so the method of that class runs. Its return value is
 * then cast to TPlCP862, and any other type raises ClassCastException.
 */
public static TPlCP862 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP862 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP862();
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(self);
}



/**
 * The body is empty, so the static block that calls it once when the class loads does no work.
 */
public static void fpc_init_typed_consts_helper() {
}

static {
   fpc_init_typed_consts_helper();
}

@Override
public String getAliases()
{
return "dos-862,ibm862,cp862,862,csPC862LatinHebrew";
}

@Override
public String getCategory()
{
return "Hebrew";
}

@Override
public String getClassNameStr()
{
return "TPlCP862";
}

@Override
public String getDescription()
{
return "Hebrew (IBM-862)";
}

}
