/*
 * Serializes an array of PKCS#11 attribute structures by writing each one in array order through
 * the inherited writeStruct; deserializing throws EElPKCS11Error.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TElAttributes extends TElDynStruct {
	
	/**
	 * Storage for the attributes.
	 */
	public TPKCS11Attribute[] Attribs;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElAttributes(int alignment, int offset, int size, boolean increasing, TPKCS11Attribute[] attribs) {
		super(alignment, offset, size, increasing);
		// Overrides whatever alignment the parent constructor stored, so this constructor always
		// uses an alignment of 1.
		FAlignment = 1;
		Attribs = attribs;
	}

	public TElAttributes() {}

	public TElAttributes(int alignment, int offset, int size, boolean increasing) {
		super(alignment, offset, size, increasing);
	}

	public void Destroy() {
		super.Destroy();
	}

	protected void doSerialize() {
		int i;
		// A null array yields zero iterations.
		for (i = 0; i <= ((Attribs != null ? Attribs.length : 0) - 1); i++)
			writeStruct(Attribs[i]);
	}

	protected void doDeserialize() {
		throw new EElPKCS11Error("Not implemented");
	}
	
	public static void fpc_init_typed_consts_helper() {}

}
