/*
 * Base handler for signatures kept in a compound-file stream. It remembers the stream entry
 * holding the signature and the compound storage that entry belongs to, and it also holds a
 * certificate storage field that only Destroy clears. Both load methods call reset first, then
 * bind the entry and its storage and mark the signature calculated. reset and Destroy clear these
 * references, and create picks the concrete handler class at run time.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

/** 
*  Signature handler for Office Binary Document formats.
*  This class acts as a base for Office Binary Document signature handling.
*/
public class TElOfficeBinaryCustomSignatureHandler extends TElOfficeCustomSignatureHandler {
	/**
	 * Entry the signature was loaded from; both load methods set it, and reset and Destroy null
	 * it.
	 */
	protected TElCompoundFileStreamEntry FSignatureStreamEntry;
	protected TElCompoundFileStorage FStorage;
	/**
	 * Not assigned in this class; reset leaves it alone and only Destroy clears it.
	 */
	protected TElCustomCertStorage FIntermediateCertificatesStorage;
	@Override
	public void Destroy()
	{
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FStorage = null;
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FSignatureStreamEntry = null;
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FIntermediateCertificatesStorage = null;
		super.Destroy();
	}
	protected void loadFromCertificateInfo(TElOfficeCertificateInfo info, TElCompoundFileStreamEntry streamEntry)
	{
		// reset runs first so the entry and storage from an earlier load are dropped before new
		// ones are set. streamEntry must be non-null, since getStorage is called on it.
		reset();
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FSignatureStreamEntry = streamEntry;
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FStorage = streamEntry.getStorage();
		// FCalculated marks the signature as already computed; signed entries refuse digest
		// changes while their handler's getIsCalculated is true.
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FCalculated = true;
	}
	protected void loadFromStream(TElStream signatureStream, TElCompoundFileStreamEntry streamEntry)
	{
		reset();
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FSignatureStreamEntry = streamEntry;
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FStorage = streamEntry.getStorage();
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FCalculated = true;
	}
	protected TElOfficeCertificateInfo createCertificateInfo()
	{
		// Returns null in this class, so callers must handle a missing certificate info.
		return null;
	}
	@Override
	public void reset()
	{
		// The base state is reset before this class's fields, and then the entry and storage are
		// nulled.
		super.reset();
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FStorage = null;
		obnorix.Office.TElOfficeBinaryCustomSignatureHandler.this.FSignatureStreamEntry = null;
	}
	/** 
	*  Signature stream entry.
	*/
	public TElCompoundFileStreamEntry getSignatureStreamEntry()
	{
		return FSignatureStreamEntry;
	}
	public TElCompoundFileStorage getStorage()
	{
		return FStorage;
	}
	public TElOfficeBinaryCustomSignatureHandler()
	{
		super();
	}
	public TElOfficeBinaryCustomSignatureHandler(TSBBaseObject AOwner)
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
		public final TElOfficeBinaryCustomSignatureHandler invoke()
		{
			return (TElOfficeBinaryCustomSignatureHandler)invokeObjectFunc(new Object[0]);
		}
	};
	/**
	 * Builds a method holder for the create__fpcvirtualclassmethod__ taking a Class parameter as
	 * resolved against ASelf, copies it into tmp, and invokes that copy. A subclass passed as
	 * ASelf can therefore supply its own instance type.
	 */
	public static TElOfficeBinaryCustomSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> ASelf)
	{
		ClassMethodHolder tmp = new ClassMethodHolder();
		new ClassMethodHolder(ASelf, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(tmp);
		return tmp.invoke();
	}
	public static TElOfficeBinaryCustomSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> ASelf)
	{
		// This class's version ignores ASelf and builds a plain handler with the no-owner
		// constructor.
		return new TElOfficeBinaryCustomSignatureHandler();
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
}
