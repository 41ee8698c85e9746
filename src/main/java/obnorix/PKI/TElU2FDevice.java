/*
 * Abstract U2F device contract: subclasses register and authenticate users, tell whether a key
 * handle is theirs for an application ID, and close the device.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;

public abstract class TElU2FDevice extends TObject
{
	protected abstract byte[] authenticateUser(String applicationID, String challenge, byte[] keyHandle, int option, int timeout);

	protected abstract void close();

	protected abstract boolean recognizesKey(byte[] keyHandle, String applicationID);

	protected abstract byte[] registerUser(String applicationID, String challenge, int option, int timeout);


}
