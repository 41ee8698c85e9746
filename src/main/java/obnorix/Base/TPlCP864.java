/*
 * Describes one character set as a TPlASCII subclass whose overridden getters return constant
 * metadata. The create method reaches the constructor indirectly: it binds
 * create__fpcvirtualclassmethod__ on the Class it receives, deep-copies that binding into a fresh
 * wrapper and invokes it. Serialization permission comes unchanged from TPlASCII.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP864 extends TPlASCII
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

   public final TPlCP864 invoke() {
      return (TPlCP864) invokeObjectFunc(new Object[0]);
   }
}

/**
 * Because the method is resolved on self, the version of the class passed in runs. Its result is
 * then cast to TPlCP864, and the cast throws ClassCastException on any other type.
 */
public static TPlCP864 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP864 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP864();
}

protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  // Forwards self unchanged, so this class answers exactly as its parent does.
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
return "dos-864,ibm864,csIBM864,cp864,864";
}

@Override
public String getCategory()
{
return "Arabic";
}

@Override
public String getClassNameStr()
{
return "TPlCP864";
}

@Override
public String getDescription()
{
return "DOS Arabic (IBM-864)";
}

}
