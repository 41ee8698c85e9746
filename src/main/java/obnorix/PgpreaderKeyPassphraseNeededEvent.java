/*
 * Identifies the key that needs a passphrase. The passphrase and skip set by the handler are read
 * back into the decryptor's arrays.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderKeyPassphraseNeededEvent extends EventObject {


	public String keyID = null;


	public String userID = null;


	public boolean mainKey = false;


	public String passphrase = null;


	public boolean skip = false;

	PgpreaderKeyPassphraseNeededEvent(Object source) {
		super(source);
	}
}
