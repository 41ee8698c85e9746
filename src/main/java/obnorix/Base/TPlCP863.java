/*
 * Describes one character set as a TPlASCII subclass carrying fixed alias, category, name and
 * description strings. Construction goes through create, which binds the
 * create__fpcvirtualclassmethod__ method of a supplied Class via the org.freepascal.rtl proc-var
 * type and invokes it. Both allowSerializationData variants return whatever TPlASCII returns.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP863 extends TPlASCII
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

   public final TPlCP863 invoke() {
      return (TPlCP863) invokeObjectFunc(new Object[0]);
   }
}

/**
 * The lookup is by name on self, so the version that runs belongs to the class supplied. The
 * result is cast to TPlCP863, and a result of another type throws ClassCastException.
 */
public static TPlCP863 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP863 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP863();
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
// Five names in one comma-separated string, with no spaces between them.
return "dos-863,ibm863,csIBM863,cp863,863";
}

@Override
public String getCategory()
{
return "United States";
}

@Override
public String getClassNameStr()
{
return "TPlCP863";
}

@Override
public String getDescription()
{
return "DOS Canada F (IBM-863)";
}

}
