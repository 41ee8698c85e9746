/*
 * Declares the base type for Office Open XML encryption handlers. Subclasses supply version
 * information, encrypt and decrypt between cleartext and ciphertext streams, write transform info,
 * and load and save their own state from streams. create builds a handler by calling the static
 * method create__fpcvirtualclassmethod__, looked up by name on the class passed in, through a
 * procedure-variable wrapper.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeOpenXMLCustomEncryptionHandler
	extends TElOfficeCustomEncryptionHandler
{
	protected abstract TSBOfficeVersion getEncryptionVersionInfo();
	protected abstract void encryptStream(TElStream cleartext, TElStream ciphertext);
	protected abstract void decryptStream(TElStream ciphertext, TElStream cleartext);
	protected abstract void writeEncryptionTransformInfo(TElStream s);
	protected abstract void loadFromStream(TElStream s);
	protected abstract void saveToStream(TElStream s);
	public TElOfficeOpenXMLCustomEncryptionHandler()
	{
		super();
	}

	public TElOfficeOpenXMLCustomEncryptionHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

	/**
	 * Wraps a method found by name so it can be called as a function returning this handler type;
	 * invoke casts whatever invokeObjectFunc returns to that type.
	 */
	private static final class CreateHandlerProcVar
		extends FpcBaseProcVarType
	{
		public CreateHandlerProcVar()
		{
		}

		public CreateHandlerProcVar(Object o, String name, Class[] paramTypes)
		{
			super(o, name, paramTypes);
		}

		public CreateHandlerProcVar(TMethod method)
		{
			super(method);
		}

		public final TElOfficeOpenXMLCustomEncryptionHandler invoke ()
		{
			return (TElOfficeOpenXMLCustomEncryptionHandler) invokeObjectFunc(new Object[0]);
		}

	}

	// Dispatches to the virtual class constructor of the given class by name
	public static TElOfficeOpenXMLCustomEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> other)
	{
		CreateHandlerProcVar stackvar_0 = new CreateHandlerProcVar();
		FpcBaseProcVarType method = new CreateHandlerProcVar(other, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		method.fpcDeepCopy(stackvar_0);
		return stackvar_0.invoke();
	}

	/**
	 * This class's own version returns null, because an abstract class has no instance to build.
	 */
	public static TElOfficeOpenXMLCustomEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> other)
	{
		return null;
	}

	public static void fpc_init_typed_consts_helper ()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
