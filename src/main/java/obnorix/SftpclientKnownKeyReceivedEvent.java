/*
 * Describes a received key by algorithm, bit size and SHA-256 fingerprint, all in public fields.
 */
package obnorix;

public class SftpclientKnownKeyReceivedEvent extends java.util.EventObject {

	public String algorithm = null;

	public int bits = 0;

	public String fingerprintSHA256 = null;

	SftpclientKnownKeyReceivedEvent(Object source) {
		super(source);
	}

}
