/*
 * Enables each key whose ID string, from SBPGPUtils.keyID2Str, is in keyIds and disables the
 * others, removing every matched ID so that keyIds ends up holding the IDs no key matched.
 */
package app.signing;

import obnorix.Base.TElStringList;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TElPGPCustomPublicKey;
import obnorix.PGP.TElPGPCustomSecretKey;

final class PgpKeyEnabler {
	/**
	 * Must be assigned before either enable method is called.
	 */
	public TElStringList keyIds;
	public boolean changed;
	public PgpKeyEnabler() {
	}
	public void enablePublicKey(TElPGPCustomPublicKey publicKey) {
		String kid = SBPGPUtils.keyID2Str(publicKey.keyID(), true);
		int ndx = keyIds.indexOf(kid);
		if (ndx >= 0) {
			publicKey.setEnabled(true);
			keyIds.removeAt(ndx);
			// Set only on the public-key path; enableSecretKey never changes it.
			changed = true;
		}
		else {
			publicKey.setEnabled(false);
		}
	}
	public void enableSecretKey(TElPGPCustomSecretKey secretKey) {
		String kid = SBPGPUtils.keyID2Str(secretKey.keyID(), true);
		int ndx = keyIds.indexOf(kid);
		if (ndx >= 0) {
			secretKey.setEnabled(true);
			keyIds.removeAt(ndx);
		}
		else {
			secretKey.setEnabled(false);
		}
	}
}
