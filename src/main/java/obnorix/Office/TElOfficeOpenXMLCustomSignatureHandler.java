/*
 * Base type for Office Open XML signature handlers; it tracks a package, a signature part, an
 * origin part and a signature view. loadFromPart binds the handler to a part and that part's
 * package and marks it calculated, reset unbinds the package and signature part, and Destroy drops
 * all four references. Attaching to or detaching from a signature view is refused here, so a
 * usable handler is a subclass that overrides those methods.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLCustomSignatureHandler
	extends TElOfficeCustomSignatureHandler
{
	protected TElOfficePackagePart FOriginPart;
	protected TElOfficePackage FPackage;
	protected TElOfficePackagePart FSignaturePart;
	protected TElOfficeOpenXMLSignatureView FSignatureView;
	/**
	 * Throws error 733201 on every call; isAttachedToSignatureView likewise returns false for any
	 * view.
	 */
	protected void attachToSignatureView(TElOfficeOpenXMLSignatureView view)
	{
		throw new EElOfficeDocumentError(733201, "Invalid signature handler");
	}

	
	protected void detachFromSignatureView(TElOfficeOpenXMLSignatureView view)
	{
		throw new EElOfficeDocumentError(733201, "Invalid signature handler");
	}

	
	/**
	 * Only clears the references, without destroying the package, parts or view, and then runs the
	 * inherited teardown.
	 */
	public void Destroy()
	{
		FPackage = null;
		FSignaturePart = null;
		FOriginPart = null;
		FSignatureView = null;
		super.Destroy();
	}

	
	/**
	 * reset runs first, so inherited state is cleared before the new part is bound; part must be
	 * non-null because getPackage is called on it.
	 */
	protected void loadFromPart(TElOfficePackagePart part)
	{
		reset();
		FSignaturePart = part;
		FPackage = part.getPackage();
		FCalculated = true;
	}

	
	/**
	 * Leaves FOriginPart and FSignatureView untouched; only Destroy clears those two.
	 */
	public void reset()
	{
		super.reset();
		FPackage = null;
		FSignaturePart = null;
	}

	
	public TElOfficeOpenXMLCustomSignatureHandler()
	{
		super();
	}

	public TElOfficeOpenXMLCustomSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}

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

		public final TElOfficeOpenXMLCustomSignatureHandler invoke ()
		{
			return (TElOfficeOpenXMLCustomSignatureHandler) invokeObjectFunc(new Object[0]);
		}

	}

	// Dispatches to the virtual class constructor of the given class by name
	public static TElOfficeOpenXMLCustomSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> ACls)
	{
		CreateHandlerProcVar stackvar_0 = new CreateHandlerProcVar();
		FpcBaseProcVarType method = new CreateHandlerProcVar(ACls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		method.fpcDeepCopy(stackvar_0);
		return stackvar_0.invoke();
	}

	/**
	 * Ignores ACls and returns a new instance of this base class.
	 */
	public static TElOfficeOpenXMLCustomSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> ACls)
	{
		return new TElOfficeOpenXMLCustomSignatureHandler();
	}

	public static void fpc_init_typed_consts_helper ()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * <p>Returns the parent package.</p>
	 */
	public TElOfficePackage getPackage()
	{
		return FPackage;
	}

	/**
	 * <p>Returns a reference to the signature part relative to which the signature is calculated.</p>
	 */
	public TElOfficePackagePart getSignaturePart()
	{
		return FSignaturePart;
	}

	protected boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView view)
	{
		return false;
	}

}
