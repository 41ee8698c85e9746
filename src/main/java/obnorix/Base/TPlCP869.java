/*
 * Describes one character set as a TPlASCII subclass that only overrides metadata getters
 * returning fixed strings. The create method builds an instance indirectly: it binds
 * create__fpcvirtualclassmethod__ on the given Class with the org.freepascal.rtl proc-var type,
 * copies that binding into a new wrapper and calls it. Serialization permission is delegated to
 * TPlASCII.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP869 extends TPlASCII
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

   public final TPlCP869 invoke() {
      return (TPlCP869) invokeObjectFunc(new Object[0]);
   }
}

/**
 * Resolution is by name on self, so the method of the class passed in is the one that runs. Its
 * return value is cast to TPlCP869, which throws ClassCastException on any other type.
 */
public static TPlCP869 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP869 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP869();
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
// Six names in one comma-separated string, with no spaces between them.
return "dos-869,ibm869,cp-gr,cp869,869,csIBM869";
}

@Override
public String getCategory()
{
return "South European";
}

@Override
public String getClassNameStr()
{
return "TPlCP869";
}

@Override
public String getDescription()
{
return "Greek, Modern (IBM-869)";
}

}
