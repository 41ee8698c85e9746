package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals of TElSocket.socksAccept shared with its SOCKS helpers (socksReadNBytes, socksSendNBytes,
 * socksReadUntilNull, socksAddAuthMethod, ...): the socket the handshake runs on, its timeout, the
 * last error code and the authentication methods the peer offered.
 */
final class SocksState extends FpcBaseRecordType
{
	/**
	 * No constructor here: the fields start null or zero until socksAccept sets them.
	 */
	public TElSocket socket;
	public int Timeout;
	public int Err;
	public int[] AuthMethods;
}
