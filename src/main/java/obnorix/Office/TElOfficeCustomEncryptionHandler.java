/*
 * Abstract base for encryption handlers. Its create looks up a static method named
 * create__fpcvirtualclassmethod__ on the class passed in and calls it, so a subclass supplies its
 * instance by declaring its own version of that method. The version declared here returns null.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeCustomEncryptionHandler extends TElOfficeCustomSecurityHandler
{	
	public TElOfficeCustomEncryptionHandler()
	{
	    super();		
	}

	public TElOfficeCustomEncryptionHandler(TSBBaseObject AOwner)
	{
		super(AOwner);		
	}
	
	/**
	 * The procedure variable is built from aTClass, the method name and one Class parameter type,
	 * then copied into procVar with fpcDeepCopy. invoke then calls it with no arguments and casts
	 * the result.
	 */
	public static TElOfficeCustomEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> aTClass)
	{
		{
			// dispatch to the class method of the given class
			CreateProcVar31 procVar = new CreateProcVar31();
			new CreateProcVar31(aTClass,
				"create__fpcvirtualclassmethod__",
				new Class[]
			{
				Class.class
			}).fpcDeepCopy(procVar);
			return procVar.invoke();
		}
	}

	public static TElOfficeCustomEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> self)
	{
		// Returns null, so a create call that resolves to this version yields no handler.
		return null;
	}

	private static final class CreateProcVar31 extends FpcBaseProcVarType
	{
		public CreateProcVar31()
		{
			super();
		}

		public CreateProcVar31(Object AObject, String AMethodName, Class[] AParamTypes)
		{
			super(AObject, AMethodName, AParamTypes);
		}

		public CreateProcVar31(TMethod t)
		{
			super(t);
		}

		public final TElOfficeCustomEncryptionHandler invoke()
		{
			return (TElOfficeCustomEncryptionHandler) invokeObjectFunc(new Object[]{});
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeCustomEncryptionHandler.fpc_init_typed_consts_helper();
	}

}
