/*
 * Record holding a keyring owner, search flags, a value string and a list of keys; each saved*
 * field sits beside a current field of the same type.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeySearchFrame extends FpcBaseRecordType {
	public boolean savedKeyOnly;
	public String savedValue;
	public TElPGPKeyring owner;
	public boolean IncludeSubkeysMatchingUserIDTemplateInResult;
	public boolean KeyOnly;
	public obnorix.Base.ArrayList ListOfKeys;
	public boolean PublicOnly;
	public String Value;

	public KeySearchFrame() {
	}
}
