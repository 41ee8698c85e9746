package obnorix.PKI;

import java.util.Date;

import obnorix.Base.TSBBoolean;

/**
 * Base of the key objects (public, private and secret keys) read from a PKCS#11 session. It reads
 * the attributes common to all keys: the key type, the validity dates, and the derive and local
 * flags.
 */
public class TElPKCS11ManagerKeyObject extends TElPKCS11ManagerObject {
	protected long FKeyType;
	protected Date FStartDate;
	protected Date FEndDate;
	protected TSBBoolean FDerive = new TSBBoolean();
	protected TSBBoolean FLocal = new TSBBoolean();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void loadProperties() {
		super.loadProperties();
		long keyTypeHolder[] = new long[] { FKeyType };
		// CKA_KEY_TYPE; -1 when the token does not give it
		readIntAttribute(256L, -1L, keyTypeHolder);
		FKeyType = keyTypeHolder[0];
		Date dateHolder[] = new Date[] { FStartDate };
		readDateAttribute(272L, dateHolder);
		FStartDate = dateHolder[0];
		// The holder is reused, so it must be reset to FEndDate here; otherwise the start date
		// would be passed into the end-date read.
		dateHolder[0] = FEndDate;
		readDateAttribute(273L, dateHolder);
		FEndDate = dateHolder[0];
		// Both flags are read with false as the default.
		readBoolAttribute(268L, false, FDerive);
		readBoolAttribute(355L, false, FLocal);
	}

	public TElPKCS11ManagerKeyObject() {
	}

	public TElPKCS11ManagerKeyObject(TElPKCS11Manager AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
