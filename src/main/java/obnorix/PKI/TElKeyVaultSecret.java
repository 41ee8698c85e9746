/*
 * Models one secret: on top of the base object's state it keeps content type, key id, managed flag
 * and value, as read from the service. setContentType sends a partial update through patchAndLoad,
 * while setValue sends the full current state with the new value as a PUT to the secret's URL and
 * reloads from the reply. Both skip unchanged values, run checkNotManaged and checkNotUpdated, and
 * confirm afterwards that the reloaded field equals the requested value.
 */
package obnorix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

/** 
 * Represents a secret in an Azure Key Vault. 
 */
public class TElKeyVaultSecret extends TElKeyVaultObject {
	protected String FContentType;
	protected String FKeyId;
	protected String FValue;

	public TElKeyVaultSecret(TElKeyVaultObjects AOwner) {
		super(AOwner);
		FContentType = SBStrUtils.EmptyString;
		FKeyId = SBStrUtils.EmptyString;
		// FManaged is declared in the base object; a secret stays unmanaged until loadData reads a
		// "managed" flag.
		FManaged = false;
		FValue = SBStrUtils.EmptyString;
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	@Override
	protected void clear() {
		// Releases the secret-specific strings after the base class clears its own state.
		super.clear();
		String[] contentTypeRef = {FContentType};
		SBUtils.releaseString(contentTypeRef);
		FContentType = contentTypeRef[0];
		String[] keyIdRef = {FKeyId};
		SBUtils.releaseString(keyIdRef);
		FKeyId = keyIdRef[0];
		String[] valueRef = {FValue};
		SBUtils.releaseString(valueRef);
		FValue = valueRef[0];
	}
	
	@Override
	protected String getId(TElJsonObject obj) {
		return obj.getStringValue("id", SBStrUtils.EmptyString);
	}
	
	public final String getKeyId() {
		// Key id and value are guarded by checkLoaded; getContentType below has no such guard.
		checkLoaded();
		return FKeyId;
	}
	
	public final String getValue() {
		checkLoaded();
		return FValue;
	}
	
	@Override
	protected void loadData(TElJsonObject obj) {
		super.loadData(obj);
		// Each field falls back to its current value when the key is absent, so a partial reply
		// leaves earlier data intact.
		FContentType = obj.getStringValue("contentType", FContentType);
		FKeyId = obj.getStringValue("kid", FKeyId);
		FManaged = obj.getBooleanValue("managed", FManaged);
		FValue = obj.getStringValue("value", FValue);
	}
	
	@Override
	protected void save(TElJsonObject obj) {
		super.save(obj);
		// Only content type and value are sent; key id and managed flag are not written.
		obj.setStringValue("contentType", FContentType);
		obj.setStringValue("value", FValue);
	}
	
	/** 
	 * The arbitrary string value that specifies the MIME type of the object value. 
	 */
	public final String getContentType() {
		return FContentType;
	}
	
	/** 
	 * The arbitrary string value that specifies the MIME type of the object value. 
	 */
	public final void setContentType(String value) {
		TElJsonObject patch;
		// An unchanged value returns early, with no request and without the managed or updated
		// checks.
		if (SBStrUtils.stringEquals(FContentType, value))
			return;
		checkNotManaged();
		checkNotUpdated();
		patch = new TElJsonObject();
		try {
			patch.setStringValue("contentType", value);
			patchAndLoad(patch);
		} finally {
			SBUtils.freeAndNil(new Object[] {patch});
		}
		// The change is confirmed by re-reading FContentType after patchAndLoad reloaded it; a
		// mismatch raises an error even though the request itself returned.
		if (!SBStrUtils.stringEquals(FContentType, value)) throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
	}
	
	/** 
	 * Actual string value of the secret. 
	 */
	public final void setValue(String value) {
		TElJsonObject obj;
		String fullPath;
		TElKeyVaultResponse response;
		// Unlike setContentType, this requires a loaded secret, so the comparison and save() start
		// from current data.
		checkLoaded();
		if (SBStrUtils.stringEquals(FValue, value))
			return;
		checkNotManaged();
		checkNotUpdated();
		obj = new TElJsonObject();
		try {
			save(obj);
			// save() fills in the current fields and this line overrides value, so the PUT carries
			// the existing content type with the new value.
			obj.setStringValue("value", value);
			fullPath = "" + FUrl + "?api-version=7.1";
			response = FOwner.getOwner().performPut(fullPath, obj, 200, false);
			try {
				SBUtils.releaseString(new String[] {fullPath});
				// The reply replaces the local fields, which the check below depends on.
				loadData((TElJsonObject)response.getBody());
			} finally {
				SBUtils.freeAndNil(new Object[] {response});
			}
		} finally {
			SBUtils.freeAndNil(new Object[] {obj});
		}
		if (!SBStrUtils.stringEquals(FValue, value)) throw new EElKeyVaultError(28678, "Failed to perform operation due to unknown reason");
	}

	private static final class ClassMethodProc extends FpcBaseProcVarType {
		public ClassMethodProc() {
		}
		public ClassMethodProc(final Object cls, final String methodName, Class<?>[] invokeSignature) {
			super(cls, methodName, invokeSignature);
		}
		public ClassMethodProc(final TMethod method) {
			super(method);
		}
		public TElKeyVaultSecret invoke(final TElKeyVaultObjects AOwner) {
			return (TElKeyVaultSecret) invokeObjectFunc(new Object[] {AOwner});
		}
	}

	public TElKeyVaultSecret() {
		super();
	}

	public static TElKeyVaultSecret create(Class<? extends TElKeyVaultObject> cls, TElKeyVaultObjects AOwner) {
		final ClassMethodProc proc = new ClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class<?>[] {java.lang.Class.class, obnorix.PKI.TElKeyVaultObjects.class});
		return proc.invoke(AOwner);
	}

	public static TElKeyVaultSecret create__fpcvirtualclassmethod__(Class<? extends TElKeyVaultObject> cls, TElKeyVaultObjects AOwner) {
		// Concrete factory that create() reaches through the method name.
		return new TElKeyVaultSecret(AOwner);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
