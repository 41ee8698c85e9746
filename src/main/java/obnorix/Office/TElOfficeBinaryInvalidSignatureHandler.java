/*
 * Signature handler standing for a signature record that could not be processed, carrying a text
 * error message next to the entry and storage kept by its base. reset clears the message after the
 * base reset, Destroy releases it before the base teardown, and create goes through the same
 * class-method dispatch as the base handler.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

/** 
*  Signature handler that is used to represent invalid signature records,
*  keeping an error message for further inspection.
*/
public class TElOfficeBinaryInvalidSignatureHandler extends TElOfficeBinaryCustomSignatureHandler {
	/**
	 * Package-private with no setter here, so it is assigned from within obnorix.Office; it is
	 * empty after reset.
	 */
	String FErrorMessage;
	@Override
	public void Destroy()
	{
		// The string is passed in a one-element array so SBUtils.releaseString can replace the
		// reference, and the array's value is then written back to the field.
		String[] tmpRelString = new String[1];
		system.fpc_initialize_array_unicodestring(tmpRelString, 0);
		tmpRelString[0] = obnorix.Office.TElOfficeBinaryInvalidSignatureHandler.this.FErrorMessage;
		SBUtils.releaseString(tmpRelString);
		obnorix.Office.TElOfficeBinaryInvalidSignatureHandler.this.FErrorMessage = tmpRelString[0];
		super.Destroy();
	}
	public String getErrorMessage()
	{
		return FErrorMessage;
	}
	@Override
	public String getName()
	{
		// Fixed name, the same for every instance.
		return "Invalid Binary Signature Handler";
	}
	@Override
	public void reset()
	{
		super.reset();
		// Runs after super.reset, so the entry and storage are already cleared when the message is
		// emptied.
		obnorix.Office.TElOfficeBinaryInvalidSignatureHandler.this.FErrorMessage = "";
	}
	public TElOfficeBinaryInvalidSignatureHandler()
	{
		super();
	}
	public TElOfficeBinaryInvalidSignatureHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}
	private static final class ClassMethodHolder extends FpcBaseProcVarType
	{
		public ClassMethodHolder()
		{
		}
		public ClassMethodHolder(Object aSelf, String aMethod, Class<?>[] aArguments)
		{
			super(aSelf, aMethod, aArguments);
		}
		public ClassMethodHolder(TMethod aMethod)
		{
			super(aMethod);
		}
		public final TElOfficeBinaryInvalidSignatureHandler invoke()
		{
			return (TElOfficeBinaryInvalidSignatureHandler)invokeObjectFunc(new Object[0]);
		}
	};
	public static TElOfficeBinaryInvalidSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> ASelf)
	{
		ClassMethodHolder tmp = new ClassMethodHolder();
		new ClassMethodHolder(ASelf, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	public static TElOfficeBinaryInvalidSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> ASelf)
	{
		// Ignores ASelf and builds an owner-less invalid handler.
		return new TElOfficeBinaryInvalidSignatureHandler();
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
