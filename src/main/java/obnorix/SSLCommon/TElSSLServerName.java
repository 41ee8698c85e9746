package obnorix.SSLCommon;

import org.freepascal.rtl.TObject;

/**
 * Represents the name of the host that connection is intended for.
 */
public class TElSSLServerName extends TObject {

	/**
	 * Both fields stay null until set; nothing here checks that the name matches its declared
	 * type.
	 */
	String FName;

	TSBSSLServerNameType FNameType;

	public TElSSLServerName() {
		super();
	}

	/**
	 * Contains the host name.
	 */
	public String getName() {
		return FName;
	}
	public void setName(String value) {
		FName = value;
	}

	/**
	 * Contains the type of the host name value.
	 */
	public TSBSSLServerNameType getNameType() { return FNameType; }
	public void setNameType(TSBSSLServerNameType value) { FNameType = value; }

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
