/*
 * Record linking to a parent KeySearchFrame; it stores the Is4 flag together with a saved copy.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseRecordType;

final class KeySearchIs4Frame extends FpcBaseRecordType {
	public boolean savedIs4;
	public obnorix.PGP.KeySearchFrame parent;
	public boolean Is4;

	public KeySearchIs4Frame() {
	}
}
