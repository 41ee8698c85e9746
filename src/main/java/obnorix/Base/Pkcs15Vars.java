package obnorix.Base;

/**
 * The PKCS#15 loading frame (PKCS15NestedVars) under the name des3EDEDecrypt uses; the same
 * frame is handed on to the key derivation routines.
 */
final class Pkcs15Vars extends PKCS15NestedVars
{
	/**
	 * This adds nothing to the shared PKCS#15 frame; it only gives it the name des3EDEDecrypt
	 * takes.
	 */
	public Pkcs15Vars()
	{
		super();
	}
}
