/*
 * Specializes element info for keys. The factory override builds an encapsulated key element bound
 * to this info's provider and owner. getEncapsulatedKey returns the stored encapsulated element
 * cast to the key type.
 */
package obnorix.Base;

class TElBuiltInCryptoKeyContainerFileKeyInfo extends TElBuiltInCryptoKeyContainerFileElementInfo {
	static {
		fpc_init_typed_consts_helper();
	}

	protected TElBuiltInCryptoKeyContainerFileEncapsulatedElement createEncapsulatedElement() /* override */ {
		TElBuiltInCryptoKeyContainerFileEncapsulatedElement result;
		result = new TElBuiltInCryptoKeyContainerFileEncapsulatedKey(this.FCryptoProvider, this.FOwner);
		return result;
	}

	protected final TElBuiltInCryptoKeyContainerFileEncapsulatedKey getEncapsulatedElement_2() {
		// The cast throws if the stored element is another encapsulated type. A null element
		// passes through as null.
		return ((TElBuiltInCryptoKeyContainerFileEncapsulatedKey)this.FEncapsulatedElement);
	}

	/**
	 * This constructor passes no provider or owner to the base class.
	 */
	public TElBuiltInCryptoKeyContainerFileKeyInfo() {
	}

	public TElBuiltInCryptoKeyContainerFileKeyInfo(TElCustomCryptoProvider ACryptoProvider, TElBuiltInCryptoKeyContainerFile AOwner) {
		super(ACryptoProvider, AOwner);
	}
	public final TElBuiltInCryptoKeyContainerFileEncapsulatedKey getEncapsulatedKey() {
		return this.getEncapsulatedElement_2();
	}

	static public void fpc_init_typed_consts_helper() {
	}

}
