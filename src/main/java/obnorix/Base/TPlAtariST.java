/*
 * Charset descriptor for AtariST that extends TPlASCII and overrides only the alias, category,
 * class name and description text. Table handling, including the shared extra table, is inherited
 * from TPlASCII, and instances come from a create call dispatched on a class argument.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlAtariST extends TPlASCII
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "atarist,atari,x-atarist";
	}

	@Override
	public String getCategory()
	{
		return "Western European"; 
	}

	@Override
	public String getClassNameStr()
	{
		return ""; 
	}

	@Override
	public String getDescription()
	{
		return "AtariST"; 
	}


  /**
   * Both serialization checks just forward to TPlASCII with the same class argument.
   */
  protected static boolean allowSerializationData(Class<? extends TPlCharset> ty){ return TPlASCII.allowSerializationData(ty); }
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> ty){ return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(ty); }
  private static final class CreateInvoker extends FpcBaseProcVarType {
    public CreateInvoker(){}
    public CreateInvoker(Object bindObj, String bindMethName, java.lang.Class<?>[] methParams){
      super(bindObj, bindMethName, methParams);
    }

    public CreateInvoker( TMethod methVal )
    {
    	super( methVal );
    }


    public final TPlAtariST invoke(){ return (TPlAtariST)invokeObjectFunc(new Object[0]); }
  }
  /**
   * selfType is not used; the result is always a new TPlAtariST.
   */
  public static TPlAtariST create__fpcvirtualclassmethod__(Class<? extends TPlCharset> selfType)
  {
    final TPlAtariST  result = new obnorix.Base.TPlAtariST ();
    return result;
  }

  // dispatches to the virtual class constructor of the given class
  public static TPlAtariST create(Class<? extends TPlCharset> selfType)
  {
    final CreateInvoker invoker = new CreateInvoker();
    {
      // The method of this name is looked up against selfType, so that class decides what is
      // built. The cast in invoke throws ClassCastException if the result is not a TPlAtariST.
      CreateInvoker src = new CreateInvoker( selfType, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{ java.lang.Class.class} );
      src.fpcDeepCopy(invoker);
    }
    return invoker.invoke();
  }


  public static void fpc_init_typed_consts_helper(){
  }

}
