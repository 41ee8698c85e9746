/*
 * Describes the US-ASCII charset for a table-based converter. The getters give its alias list,
 * category, class name and description. create builds instances through a call that dispatches on
 * a class argument, and getAdditionalFromUCS supplies an extra byte table kept in a shared static
 * field.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlASCII extends TPlTableCharset
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "us-ascii,ansi_x3.4-1968,ANSI_X3.4-1986,ISO_646.irv:1991,ASCII,ISO646-US,us,IBM367,cp367,csASCII,iso-ir-6,20127";
	}

	@Override
	public String getCategory()
	{
		return "United States"; 
	}

	@Override
	public String getClassNameStr()
	{
		// The name is a fixed literal rather than the runtime class name, so a subclass reports
		// "TPlASCII" unless it overrides this.
		return "TPlASCII"; 
	}

	@Override
	public String getDescription()
	{
		return "US-ASCII (7 bit)"; 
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


    public final TPlASCII invoke(){ return (TPlASCII)invokeObjectFunc(new Object[0]); }
  }
  /**
   * selfType is not used and a new TPlASCII is always returned, so a subclass needs its own copy
   * of this method to get its own type.
   */
  public static TPlASCII create__fpcvirtualclassmethod__(Class<? extends TPlCharset> selfType)
  {
    final TPlASCII  result = new obnorix.Base.TPlASCII ();
    return result;
  }

  // dispatches to the virtual class constructor of the given class
  public static TPlASCII create(Class<? extends TPlCharset> selfType)
  {
    final CreateInvoker invoker = new CreateInvoker();
    {
      // The method of this name is looked up against selfType. The cast in invoke throws
      // ClassCastException if the result is not a TPlASCII.
      CreateInvoker src = new CreateInvoker( selfType, "create__fpcvirtualclassmethod__", new java.lang.Class<?>[]{ java.lang.Class.class} );
      src.fpcDeepCopy(invoker);
    }
    return invoker.invoke();
  }


  public static void fpc_init_typed_consts_helper(){
  }

  // lazily fills the shared table on first use
  @Override
  protected byte[] getAdditionalFromUCS() {
		// SBChSConvBase.ASCIIAdditionalFromUCS is static, so once filled it serves every instance.
		// It also serves subclasses that do not override this method, such as TPlARMSCII_8 and
		// TPlAtariST.
		if (SBUtils.constLength(SBChSConvBase.ASCIIAdditionalFromUCS) == 0)
			TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SBChSConvBase.ASCIIAdditionalFromUCS);
		return TByteArrayConst.assign(SBChSConvBase.ASCIIAdditionalFromUCS);
	}

}
