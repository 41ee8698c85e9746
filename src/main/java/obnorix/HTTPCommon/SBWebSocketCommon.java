/*
 * Holds WebSocket protocol constants: frame header bit masks, opcodes, close status codes, the
 * client or server mode and the protocol version; it has no methods or state.
 */
package obnorix.HTTPCommon;

public final class SBWebSocketCommon {
	
	public static final short DEFAULT_FRAME_LEN = (short)1024;
	/**
	 * FIN_FLAG and MASK_FLAG share 128 because they test the top bit of different header bytes:
	 * FIN in the first byte, the mask bit in the second.
	 */
	static final byte FIN_FLAG = (byte)128;
	static final byte MASK_FLAG = (byte)128;
	/**
	 * The three reserved bits sit just below FIN in the first byte, leaving its low four bits for
	 * the opcode.
	 */
	static final byte RSV1_FLAG = (byte)64;
	static final byte RSV2_FLAG = (byte)32;
	static final byte RSV3_FLAG = (byte)16;
	static final String SClosing = "The connection is being closed";
	static final String SNotActive = "Connection is already closed";
	public static final byte WS_MODE_CLIENT = (byte)0;
	public static final byte WS_MODE_SERVER = (byte)1;
	public static final byte WS_NO_CLOSE_DESC = (byte)255;
	public static final byte WS_OP_BINARY = (byte)2;
	public static final byte WS_OP_CLOSE = (byte)8;
	public static final byte WS_OP_CONTINUATION = (byte)0;
	public static final byte WS_OP_PING = (byte)9;
	public static final byte WS_OP_PONG = (byte)10;
	public static final byte WS_OP_TEXT = (byte)1;
	public static final short WS_STATUS_CANT_ACCEPT_DATA = (short)1003;
	public static final short WS_STATUS_CLIENT_EXTENSIONS_EXPECTED = (short)1010;
	public static final short WS_STATUS_CONN_CLOSED_ABNORMALLY = (short)1006;
	public static final short WS_STATUS_GOING_AWAY = (short)1001;
	public static final short WS_STATUS_NOT_CONSISTENT_DATA = (short)1007;
	public static final short WS_STATUS_NO_STATUS_CODE = (short)1005;
	public static final short WS_STATUS_OK = (short)1000;
	public static final short WS_STATUS_POLICY_VIOLATION = (short)1008;
	public static final short WS_STATUS_PROTOCOL_ERROR = (short)1002;
	public static final short WS_STATUS_RESERVED = (short)1004;
	public static final short WS_STATUS_TLS_HANDSHAKE_FAILURE = (short)1015;
	public static final short WS_STATUS_TOO_BIG_MESSAGE = (short)1009;
	public static final short WS_STATUS_UNEXPECTED = (short)1011;
	/**
	 * Numeric and string forms of the same version; change both together.
	 */
	public static final byte WS_VERSION = (byte)13;
	public static final String WS_VERSION_STR = "13";
	
}
