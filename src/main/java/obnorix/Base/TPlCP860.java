/*
 * Describes one character set as a subclass of TPlASCII whose four overridden getters return fixed
 * metadata strings. The static create method turns a Class argument into an instance through the
 * org.freepascal.rtl proc-var type. Serialization permission is passed straight through to
 * TPlASCII, so this class adds no rule of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP860 extends TPlASCII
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

   public final TPlCP860 invoke() {
      return (TPlCP860) invokeObjectFunc(new Object[0]);
   }
}

/**
 * The method is looked up by name on self, so the one that runs belongs to the class passed in.
 * Its result is cast to TPlCP860, and the cast throws ClassCastException if that method returns
 * some other type.
 */
public static TPlCP860 create (Class<? extends TPlCharset> self) {
   ClassMethodCall callProc = new ClassMethodCall();
   // bind the virtual class constructor of the given class and copy it into callProc
   new ClassMethodCall(self, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(callProc);
   return callProc.invoke();
}

public static TPlCP860 create__fpcvirtualclassmethod__(Class<? extends TPlCharset> self)
{
  return new TPlCP860();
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
// All five names sit in one comma-separated string with no spaces between them.
return "ibm860,ibm-860,cp860,860,csIBM860";
}

@Override
public String getCategory()
{
return "South European";
}

@Override
public String getClassNameStr()
{
return "TPlCP860";
}

@Override
public String getDescription()
{
return "DOS Portuguese (IBM-860)";
}

}
