/*
 * The passphrase and skip set by the handler are written back for the decryptor.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderPassphraseNeededEvent extends EventObject {


	public String passphrase = null;


	public boolean skip = false;

	PgpreaderPassphraseNeededEvent(Object source) {
		super(source);
	}
}
