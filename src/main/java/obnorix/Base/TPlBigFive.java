/*
 * Charset descriptor for Chinese Traditional Big5 that extends TPlTableCharset directly, so it
 * does not use the shared extra table that TPlASCII supplies. It overrides only the text getters
 * and builds instances through a create call dispatched on a class argument.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlBigFive extends TPlTableCharset
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return ""; 
	}

	@Override
	public String getCategory()
	{
		return "Chinese"; 
	}

	@Override
	public String getClassNameStr()
	{
		return ""; 
	}

	@Override
	public String getDescription()
	{
		return "Chinese Traditional (Big5)"; 
	}


  /**
   * Both serialization checks forward unchanged to TPlTableCharset.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> ty){ return TPlTableCharset.allowSerializationData(ty); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> ty){ return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(ty); }
  private static final class CreateInvoker extends FpcBaseProcVarType {
    public CreateInvoker(){}
    public CreateInvoker(Object bindObj, String bindMethName, java.lang.Class<?>[] methParams){
      super(bindObj, bindMethName, methParams);
    }

    public CreateInvoker( TMethod methVal )
    {
    	super( methVal );
    }


    public final TPlBigFive invoke(){ return (TPlBigFive)invokeObjectFunc(new Object[0]); }
  }
  /**
   * selfType is not used; the result is always a new TPlBigFive.
   */
  public static TPlBigFive create__fpcvirtualclassmethod__(Class<? extends TPlCharset> selfType)
  {
    final TPlBigFive  result = new obnorix.Base.TPlBigFive ();
    return result;
  }

  // dispatches to the virtual class constructor of the given class
  public static TPlBigFive create(Class<? extends TPlCharset> selfType)
  {
    final CreateInvoker invoker = new CreateInvoker();
    {
      // The method of this name is looked up against the class passed in. The cast in invoke
      // throws ClassCastException if that call returns anything other than a TPlBigFive.
      CreateInvoker src = new CreateInvoker( selfType, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{ java.lang.Class.class} );
      src.fpcDeepCopy(invoker);
    }
    return invoker.invoke();
  }


  public static void fpc_init_typed_consts_helper(){
  }

}
