/*
 * Provides a fallback signature handler whose only behaviour of its own is a fixed display name.
 * create looks up the static create__fpcvirtualclassmethod__ on the given class by name and
 * invokes it through a proc-var wrapper. The version defined here ignores its argument and returns
 * a new instance built with the no-argument constructor.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLUnsupportedSignatureHandler extends TElOfficeOpenXMLCustomSignatureHandler
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public TElOfficeOpenXMLUnsupportedSignatureHandler()
	{
		super();
	}

	public TElOfficeOpenXMLUnsupportedSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

	public static TElOfficeOpenXMLUnsupportedSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> c)
	{
		ClassMethodProcVar procVar;

		// dispatches to the class's create__fpcvirtualclassmethod__ by name
		procVar = new ClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		return procVar.invoke();
	}

	public static TElOfficeOpenXMLUnsupportedSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> c)
	{
		return new TElOfficeOpenXMLUnsupportedSignatureHandler();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public String getName()
	{
		return "Unsupported Open XML Signature Handler";
	}

	/**
	 * Wraps a method reference and casts the invoked result to this handler type, so a method
	 * returning any other type causes a ClassCastException.
	 */
	private static final class ClassMethodProcVar extends FpcBaseProcVarType
	{
		public ClassMethodProcVar()
		{
			super();
		}

		public ClassMethodProcVar(Object target, String name, Class[] params)
		{
			super(target, name, params);
		}

		public ClassMethodProcVar(TMethod method)
		{
			super(method);
		}

		public final TElOfficeOpenXMLUnsupportedSignatureHandler invoke()
		{
			return (TElOfficeOpenXMLUnsupportedSignatureHandler)invokeObjectFunc(new Object[]{});
		}
	}
}
