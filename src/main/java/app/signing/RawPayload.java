/*
 * Plain holder of a text, a byte array and an enabled flag.
 */
package app.signing;

class RawPayload {

	public String text;
	public boolean enabled;
	public byte[] bytes;

	public RawPayload() {
		super();
	}

}
