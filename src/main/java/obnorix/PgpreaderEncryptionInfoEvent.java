/*
 * Holds the key IDs and protection flags that Pgpreader.fireEncryptionInfo copies in; nothing is
 * read back.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderEncryptionInfoEvent extends EventObject {


	public String keyIDs = null;


	public boolean integrityProtected = false;


	public boolean passphraseUsed = false;

	PgpreaderEncryptionInfoEvent(Object source) {
		super(source);
	}
}
