/*
 * Describes one character set as a TPlASCII subclass that supplies only constant metadata strings
 * through four getter overrides. Instances are produced by create, which binds and invokes the
 * create__fpcvirtualclassmethod__ method of a given Class via the org.freepascal.rtl proc-var
 * type. The serialization checks pass self straight to TPlASCII.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP865 extends TPlASCII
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

   public final TPlCP865 invoke() {
      return (TPlCP865) invokeObjectFunc(new Object[0]);
   }
}

/**
 * The method is resolved by name on self, so the one that runs belongs to the class passed in. The
 * invoke wrapper casts its result to TPlCP865, which fails with ClassCastException for any other
 * type.
 */
public static TPlCP865 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP865 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP865();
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
// Five names in a single comma-separated string, with no spaces between them.
return "dos-865,ibm865,csIBM865,cp865,865";
}

@Override
public String getCategory()
{
return "North European";
}

@Override
public String getClassNameStr()
{
return "TPlCP865";
}

@Override
public String getDescription()
{
return "DOS Nordic (IBM-865)";
}

}
