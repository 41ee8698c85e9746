/*
 * Holds a TElSocket owner, an int Timeout, and Err and AuthMethods, each with an outer-prefixed
 * twin.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SocketFrame418 extends FpcBaseRecordType
{
	public int[] outerAuthMethods;
	public int Timeout;
	public TElSocket owner;
	public int Err;
	public int outerErr;
	public int[] AuthMethods;
}
