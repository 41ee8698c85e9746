/*
 * Holds one pairing of an OID byte array with a TElControlAttribute subclass, both exposed as
 * plain properties without any checks.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBBufferUtils;

class TElAttrControlRecord extends TObject {
	static {
		fpc_init_typed_consts_helper();
	}

	Class<? extends TElControlAttribute> FCls;

	byte[] FOID;

	public final void setOID(byte[] value) { /* property setter */ 
		// Stores the result of cloneArray rather than value itself, while getOID returns the
		// stored array.
		FOID = SBBufferUtils.cloneArray(value);
	}

	public TElAttrControlRecord(){ super(); }

	public static void fpc_init_typed_consts_helper() {
	}

	public Class getCls() { return FCls; } /* property getter */ 
	public byte[] getOID() { return FOID; } /* property getter */ 
	public void setCls(Class<? extends TElControlAttribute> val) { /* property setter */ 
		FCls = val;
	}
}
