/*
 * Specializes element info for non-key objects. The factory override creates an encapsulated
 * object element tied to the same provider and owner. getEncapsulatedObject returns the stored
 * element cast to that object type.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileObjectInfo extends TElBuiltInCryptoKeyContainerFileElementInfo {
	static {
		fpc_init_typed_consts_helper();
	}

	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() /* override */ {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement result;
		result = new TElBuiltInCryptoKeyContainerFileEncapsulatedObject(this.FCryptoProvider, this.FOwner);
		return result;
	}

	protected final TElBuiltInCryptoKeyContainerFileEncapsulatedObject getEncapsulatedElement_2() {
		// The cast throws when the stored element is a different encapsulated type. A null element
		// is returned as null.
		return ((TElBuiltInCryptoKeyContainerFileEncapsulatedObject)this.FEncapsulatedElement);
	}

	/**
	 * This constructor gives the base class no provider or owner.
	 */
	public TElBuiltInCryptoKeyContainerFileObjectInfo() {
	}

	public TElBuiltInCryptoKeyContainerFileObjectInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner) {
		super(ACryptoProvider, AOwner);
	}
	public final TElBuiltInCryptoKeyContainerFileEncapsulatedObject getEncapsulatedObject() {
		return this.getEncapsulatedElement_2();
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
