/*
 * Matches the client external-sign event with an added connectionID; signedData is writable and
 * starts null.
 */
package obnorix;

public class SftpserverExternalSignEvent extends java.util.EventObject {

	public long connectionID = 0;

	public String operationId = null;

	public String hashAlgorithm = null;

	public String pars = null;

	public String data = null;

	public String signedData = null;

	SftpserverExternalSignEvent(Object source) {
		super(source);
	}

}
