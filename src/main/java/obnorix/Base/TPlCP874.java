/*
 * Describes one character set as a TPlASCII subclass whose overridden getters return constant
 * metadata strings. Instances come from create, which binds the create__fpcvirtualclassmethod__
 * method of a supplied Class through the org.freepascal.rtl proc-var wrapper and then invokes it.
 * Both serialization checks return the TPlASCII result for the same self argument.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP874 extends TPlASCII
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

   public final TPlCP874 invoke() {
      return (TPlCP874) invokeObjectFunc(new Object[0]);
   }
}

/**
 * Because the method is found on self by name, a subclass's version would run when that subclass
 * is passed. The result is cast to TPlCP874, and any other type raises ClassCastException.
 */
public static TPlCP874 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP874 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP874();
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
return "windows-874,cp874,dos-874,ibm874,tis-620,874";
}

@Override
public String getCategory()
{
return "South-West Asian";
}

@Override
public String getClassNameStr()
{
return "TPlCP874";
}

@Override
public String getDescription()
{
return "Thai (ISO-8859-11/TIS-620/Windows-874)";
}

}
