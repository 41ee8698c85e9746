/*
 * Provides a signature handler whose only behaviour of its own is the fixed name that getName
 * reports. Construction through create goes indirectly: a procedure variable looks up a static
 * method named create__fpcvirtualclassmethod__ on the class passed in and calls it. This class's
 * version of that method returns a new handler built with the parameterless constructor.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

public class TElOfficeBinaryUnsupportedSignatureHandler extends TElOfficeBinaryCustomSignatureHandler
{
	public TElOfficeBinaryUnsupportedSignatureHandler()
	{
		super();
	}

	public TElOfficeBinaryUnsupportedSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

	/**
	 * Binds a procedure variable to the named static method of aTClass and copies it into procVar
	 * with fpcDeepCopy before invoking it. The instance returned therefore depends on the class
	 * passed in, not on the class this method is called through.
	 */
	public static TElOfficeBinaryUnsupportedSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> aTClass)
	{
		{
			// dispatch to the class method of the given class
			CreateProcVar157 procVar = new CreateProcVar157();
			new CreateProcVar157(aTClass,
				"create__fpcvirtualclassmethod__",
				new Class[]
			{
				Class.class
			}).fpcDeepCopy(procVar);
			return procVar.invoke();
		}
	}

	/**
	 * The self argument is ignored; every call builds a new instance with the parameterless
	 * constructor.
	 */
	public static TElOfficeBinaryUnsupportedSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> self)
	{
		return new TElOfficeBinaryUnsupportedSignatureHandler();
	}

	private static final class CreateProcVar157 extends FpcBaseProcVarType
	{
		public CreateProcVar157()
		{
			super();
		}

		public CreateProcVar157(Object AObject, String AMethodName, Class[] AParamTypes)
		{
			super(AObject, AMethodName, AParamTypes);
		}

		public CreateProcVar157(TMethod t)
		{
			super(t);
		}

		public final TElOfficeBinaryUnsupportedSignatureHandler invoke()
		{
			return (TElOfficeBinaryUnsupportedSignatureHandler) invokeObjectFunc(new Object[]{});
		}
	}

	@Override
	public String getName()
	{
		String result;
		result = "Unsupported Binary Signature Handler";
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		TElOfficeBinaryUnsupportedSignatureHandler.fpc_init_typed_consts_helper();
	}
}
