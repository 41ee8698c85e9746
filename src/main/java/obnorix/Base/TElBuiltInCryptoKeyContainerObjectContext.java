/*
 * Binds a handle to one element info entry, with a touched flag and a list of acquired objects.
 * Every content query goes through tryUnprotect. It asks the owner to unprotect the element chain,
 * walks to the innermost element, and returns it only if that element reports itself unprotected.
 * The type checks confirm the info class before casting. keyID, subject, issuer and objLabel fall
 * back to an empty array when nothing unprotected is found.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerObjectContext extends TSBBaseObject {
	// Handle
	protected long FHandle;
	// Object
	protected TElBuiltInCryptoKeyContainerFileElementInfo FObject;
	// Touched
	protected boolean FTouched;
	// Acquired object list
	protected ArrayList FAcquiredObjects;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInCryptoKeyContainerObjectContext(long AHandle, TElBuiltInCryptoKeyContainerFileElementInfo AObject, boolean ATouched) {
		this.FHandle = AHandle;
		this.FObject = AObject;
		this.FTouched = ATouched;
		this.FAcquiredObjects = new ArrayList();
	}

	public void Destroy() /* override */ {
		// freeAndNil receives the list through a holder array. The next line reads the holder
		// back, so the field reflects whatever freeAndNil left in it.
		Object[] listHolder = {FAcquiredObjects};
		SBUtils.freeAndNil(listHolder);
		this.FAcquiredObjects = (ArrayList)listHolder[0];
		super.Destroy();
	}

	/**
	 * elemInfo and its encapsulated element must be non-null, or the walk below throws. Example:
	 * for an outer element wrapping an inner one that stays protected, the result is null.
	 */
	protected final TElBuiltInCryptoKeyContainerFileEncapsulatedElement tryUnprotect(TElBuiltInCryptoKeyContainerFileElementInfo elemInfo) {
		elemInfo.FOwner.unprotectElementChain(elemInfo.getEncapsulatedElement());
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem;
		elem = elemInfo.getEncapsulatedElement();
		// Follows getInnerElement links down to the innermost element, which carries the actual
		// content.
		while (elem.getInnerElement() != null) {
			elem = elem.getInnerElement();
		}
		if (elem != null && elem.getIsUnprotected()) {
			return elem;
		}
		else {
			return null;
		}
	}

	public final boolean isKeyObject() {
		// Only the info class is checked here. Unlike the other queries, nothing is unprotected.
		return FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo;
	}

	public final boolean isAsymmetricKeyObject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedKey keyData;
		keyData = null;
		if (FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo) {
			// The cast assumes the innermost element of a key info is an encapsulated key.
			keyData = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)this.tryUnprotect(FObject));
		}
		// key types 1..3 are the asymmetric ones
		if (keyData != null && (keyData.FKeyType == 1 || keyData.FKeyType == 2 || keyData.FKeyType == 3)) {
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean isSymmetricKeyObject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedKey keyData;
		keyData = null;
		if (FObject instanceof TElBuiltInCryptoKeyContainerFileKeyInfo) {
			keyData = ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)this.tryUnprotect(FObject));
		}
		// key type 4 is the symmetric one
		if (keyData != null && keyData.FKeyType == 4) {
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean isCertificateObject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject objData;
		objData = null;
		if (FObject instanceof TElBuiltInCryptoKeyContainerFileObjectInfo) {
			// Only object infos reach the cast. Any other info, or an element that stays
			// protected, yields false.
			objData = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)this.tryUnprotect(FObject));
		}
		if (objData != null) {
			return objData.isCertificateObject();
		}
		else {
			return false;
		}
	}

	public final boolean isDataObject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedObject objData;
		objData = null;
		if (FObject instanceof TElBuiltInCryptoKeyContainerFileObjectInfo) {
			// Same path as isCertificateObject, but the type bytes are compared with the
			// data-object constant.
			objData = ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)this.tryUnprotect(FObject));
		}
		if (objData != null) {
			return objData.isDataObject();
		}
		else {
			return false;
		}
	}

	public final byte[] keyID() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem;
		// Each of the four value getters repeats the unprotect step on every call rather than
		// caching the element.
		elem = this.tryUnprotect(this.FObject);
		if (elem == null) {
			return SBUtils.emptyArray();
		}
		else {
			return elem.getID();
		}
	}

	public final byte[] subject() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem;
		elem = this.tryUnprotect(this.FObject);
		if (elem == null) {
			return SBUtils.emptyArray();
		}
		else {
			return elem.getSubject();
		}
	}

	public final byte[] issuer() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem;
		elem = this.tryUnprotect(this.FObject);
		if (elem == null) {
			return SBUtils.emptyArray();
		}
		else {
			return elem.getIssuer();
		}
	}

	public final byte[] objLabel() {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement elem;
		elem = this.tryUnprotect(this.FObject);
		if (elem == null) {
			return SBUtils.emptyArray();
		}
		else {
			return elem.getObjLabel();
		}
	}

	/**
	 * This constructor leaves the acquired-object list null, so Destroy hands freeAndNil a null
	 * reference.
	 */
	public TElBuiltInCryptoKeyContainerObjectContext() {
	}

	static public void fpc_init_typed_consts_helper() {
	}
}
