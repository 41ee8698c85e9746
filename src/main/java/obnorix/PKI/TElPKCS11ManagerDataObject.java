package obnorix.PKI;

import obnorix.Base.SBUtils;

/**
 * Data object (CKO_DATA): an application name and a value, on top of the attributes of the base
 * class. TElPKCS11Manager writes the label, application and value when it creates one on a token.
 */
public class TElPKCS11ManagerDataObject extends TElPKCS11ManagerObject {
	protected String FApplication = "";
	protected byte[] FValue = SBUtils.emptyArray();

	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void loadProperties() {
		super.loadProperties();
		// Holders carry the current value in and the read result out; "" is passed as the default.
		String applicationHolder[] = new String[] { FApplication };
		// CKA_APPLICATION
		readStringAttribute(16L, "", applicationHolder);
		FApplication = applicationHolder[0];
		byte valueHolder[][] = new byte[1][];
		valueHolder[0] = FValue;
		// CKA_VALUE
		readBinaryAttribute(17L, valueHolder);
		FValue = valueHolder[0];
	}

	@Override
	public void Destroy() {
		// The value array is released, and the field takes what releaseArray leaves in the holder,
		// before the base class is destroyed.
		byte valueHolder[][] = new byte[1][];
		valueHolder[0] = FValue;
		SBUtils.releaseArray(valueHolder);
		FValue = valueHolder[0];
		super.Destroy();
	}

	public TElPKCS11ManagerDataObject() {
	}

	public TElPKCS11ManagerDataObject(TElPKCS11Manager AOwner) {
		super(AOwner);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String getApplication() {
		return FApplication;
	}

	public byte[] getValue() {
		return FValue;
	}
}
