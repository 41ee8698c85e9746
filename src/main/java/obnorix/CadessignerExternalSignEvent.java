/*
 * Cadessigner event whose operation id, hash algorithm, pars, data and signedData are public
 * strings, all null until assigned.
 */
package obnorix;

import java.util.EventObject;

public class CadessignerExternalSignEvent extends EventObject {
	public String operationId = null;
	public String hashAlgorithm = null;
	public String pars = null;
	public String data = null;
	public String signedData = null;

	CadessignerExternalSignEvent(Object source) {
		super(source);
	}
}
