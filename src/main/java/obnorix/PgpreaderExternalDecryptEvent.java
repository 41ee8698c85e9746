/*
 * Carries external decrypt parameters. Only data is read back after the handler and passed to the
 * decryptor.
 */
package obnorix;

import java.util.EventObject;

public class PgpreaderExternalDecryptEvent extends EventObject {


	public String operationId = null;


	public String algorithm = null;


	public String pars = null;


	public String encryptedData = null;


	public String data = null;

	PgpreaderExternalDecryptEvent(Object source) {
		super(source);
	}
}
