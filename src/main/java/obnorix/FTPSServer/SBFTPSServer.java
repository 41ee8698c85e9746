/*
 * Collects the fixed values an FTPS server shares with clients: numeric reply codes, command
 * verbs, transfer block and spool sizes, and two sets of single-bit flags. It also holds
 * package-private message texts and a static tick counter that tickCounter advances. There are no
 * instance fields, so every member is read through the class name.
 */
package obnorix.FTPSServer;

public final class SBFTPSServer
{
	/**
	 * Codes above 127 wrap when cast to byte: 220 is stored as 220 - 256 = -36, and 220 comes back
	 * with code & 0xFF. The same holds for every byte code through the next sixteen lines except
	 * 125, which fits unchanged.
	 */
	public static final byte FTP_CODE_SERVICE_READY = (byte)220;
	public static final byte FTP_CODE_LOGGED_IN = (byte)230;
	public static final byte FTP_CODE_CLOSING_DC = (byte)226;
	public static final byte FTP_CODE_CLOSING_CONNECTION = (byte)221;
	public static final byte FTP_CODE_AUTH_COMPLETE = (byte)234;
	public static final byte FTP_CODE_ABORT_OK = (byte)225;
	public static final byte FTP_CODE_DIR_STATUS = (byte)212;
	public static final byte FTP_CODE_DC_ALREADY_OPEN = (byte)125;
	public static final byte FTP_CODE_OPENING_DC = (byte)150;
	public static final byte FTP_CODE_SYSTEM_TYPE = (byte)215;
	public static final byte FTP_CODE_HELP_MESSAGE = (byte)214;
	public static final byte FTP_CODE_FILE_STATUS = (byte)213;
	public static final byte FTP_CODE_FEATURES = (byte)211;
	public static final byte FTP_CODE_ENTER_PASSIVE_MODE = (byte)227;
	public static final byte FTP_CODE_ENTER_EXT_PASV_MODE = (byte)229;
	public static final byte FTP_CODE_COMMAND_OK = (byte)200;
	public static final byte FTP_CODE_ACTION_OK = (byte)250;
	/**
	 * From here the codes are short, because 421 and the codes after it do not fit in a byte but
	 * do fit in a short, whose limit is 32767.
	 */
	public static final short FTP_CODE_SERVICE_UNAVAILABLE = 421;
	public static final short FTP_CODE_CANNOT_OPEN_DC = 425;
	public static final short FTP_CODE_TRANSFER_ABORTED = 426;
	public static final short FTP_CODE_ACTION_NOT_TAKEN = 450;
	public static final short FTP_CODE_PROCESSING_ERROR = 451;
	public static final short FTP_CODE_DISK_QUOTA_EXCEEDED = 452;
	public static final short FTP_CODE_CMD_NOT_UNDERSTOOD = 500;
	public static final short FTP_CODE_PARAMETERS_ERROR = 501;
	public static final short FTP_CODE_CMD_NOT_IMPLEMENTED = 502;
	public static final short FTP_CODE_BAD_CMD_SEQUENCE = 503;
	public static final short FTP_CODE_PARAM_NOT_IMPLEMENTED = 504;
	public static final short FTP_CODE_UNKNOWN_PROTOCOL = 522;
	public static final short FTP_CODE_NOT_LOGGED_IN = 530;
	public static final short FTP_CODE_CMD_NOT_SECURED = 533;
	public static final short FTP_CODE_REQUEST_DENIED = 534;
	public static final short FTP_CODE_ACTION_NOT_TAKEN_NAME_NOT_ALLOWED = 553;
	public static final short FTP_CODE_ACTION_UNAVAILABLE = 550;
	public static final short FTP_CODE_FILE_ACTION_PENDING = 350;
	public static final short FTP_CODE_DIRECTORY_OK = 257;
	public static final short FTP_CODE_PASSWORD_NEEDED = 331;
	public static final short FTP_CODE_ACCOUNT_NEEDED = 332;
	/**
	 * These verbs are upper case, like the keys TElFTPSServerMessageTable stores after
	 * upper-casing each command it is given.
	 */
	public static final String FTP_CMD_ABOR = "ABOR";
	public static final String FTP_CMD_ALLO = "ALLO";
	public static final String FTP_CMD_APPE = "APPE";
	public static final String FTP_CMD_AUTH = "AUTH";
	public static final String FTP_CMD_CCC = "CCC";
	public static final String FTP_CMD_CDUP = "CDUP";
	public static final String FTP_CMD_CWD = "CWD";
	public static final String FTP_CMD_DELE = "DELE";
	public static final String FTP_CMD_EPSV = "EPSV";
	public static final String FTP_CMD_EPRT = "EPRT";
	public static final String FTP_CMD_FEAT = "FEAT";
	public static final String FTP_CMD_HELP = "HELP";
	public static final String FTP_CMD_HOST = "HOST";
	public static final String FTP_CMD_LIST = "LIST";
	public static final String FTP_CMD_MDTM = "MDTM";
	public static final String FTP_CMD_MKD = "MKD";
	public static final String FTP_CMD_MLSD = "MLSD";
	public static final String FTP_CMD_MLST = "MLST";
	public static final String FTP_CMD_MODE = "MODE";
	public static final String FTP_CMD_NLST = "NLST";
	public static final String FTP_CMD_NOOP = "NOOP";
	public static final String FTP_CMD_OPTS = "OPTS";
	public static final String FTP_CMD_PASS = "PASS";
	public static final String FTP_CMD_PASV = "PASV";
	public static final String FTP_CMD_PBSZ = "PBSZ";
	public static final String FTP_CMD_PORT = "PORT";
	public static final String FTP_CMD_PROT = "PROT";
	public static final String FTP_CMD_PWD = "PWD";
	public static final String FTP_CMD_QUIT = "QUIT";
	public static final String FTP_CMD_REIN = "REIN";
	public static final String FTP_CMD_REST = "REST";
	public static final String FTP_CMD_RETR = "RETR";
	public static final String FTP_CMD_RMD = "RMD";
	public static final String FTP_CMD_RNFR = "RNFR";
	public static final String FTP_CMD_RNTO = "RNTO";
	public static final String FTP_CMD_SITE = "SITE";
	public static final String FTP_CMD_SIZE = "SIZE";
	public static final String FTP_CMD_STAT = "STAT";
	public static final String FTP_CMD_STOR = "STOR";
	public static final String FTP_CMD_SYST = "SYST";
	public static final String FTP_CMD_TYPE = "TYPE";
	public static final String FTP_CMD_USER = "USER";
	/**
	 * One block is exactly four steps of FTP_TRANSFER_BLOCK_STEP, since 4 × 16384 = 65536.
	 */
	public static final int FTP_TRANSFER_BLOCK_SIZE = 65536;
	public static final short FTP_TRANSFER_BLOCK_STEP = 16384;
	/**
	 * 66560 is one 65536-byte block plus 1024 bytes, so a default spool holds a full block with 1
	 * KiB to spare.
	 */
	public static final int FTP_DEF_DATA_SPOOL_SIZE = 66560;
	/**
	 * Defined by the data spool default, so changing 66560 changes both values.
	 */
	public static final int FTP_DEF_TRANSFER_SPOOL_SIZE = FTP_DEF_DATA_SPOOL_SIZE;
	/**
	 * The options are distinct powers of two from 1 to 32, so they can be ORed into one value and
	 * tested with AND; fsoPlainLogin | fsoAuth gives 5.
	 */
	public static final byte fsoPlainLogin = (byte)1;
	public static final byte fsoEncryption = (byte)2;
	public static final byte fsoAuth = (byte)4;
	public static final byte fsoClearControlChannel = (byte)8;
	public static final byte fsoClearDataChannel = (byte)16;
	public static final byte fsoEncryptedDataChannel = (byte)32;
	static final String SMessageGreeting = "ObnoRix FTPS server ready.\r\nLibrary version 20.0.8385.0";
	static final String SNoMessageTable = "No message table assigned";
	static final String SReceiveSendHandlerNotSet = "Receive or send handler not set";
	static final String SReplyAlreadySent = "Reply is already sent";
	static final String SServerAlreadyOpen = "Server is already open";
	static final String SServerIsNotOpened = "Server is not opened";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	public static final byte fsaSize = (byte)1;
	public static final byte fsaName = (byte)2;
	public static final byte fsaFileType = (byte)4;
	public static final byte fsaModificationDate = (byte)8;
	public static final byte fsaCreationDate = (byte)16;
	public static final byte fsaUnixPermissions = (byte)32;
	public static final byte fsaOwner = (byte)64;
	/**
	 * (byte)-128 is the bit pattern 0x80, the eighth flag; widened to int it sign-extends to -128
	 * (0xFFFFFF80), not 128.
	 */
	public static final byte fsaGroup = (byte)-128;
	static long G_TickCounter = 0L;
	static int tickCounter$$818$SB_MAXCOUNT = 64;

	/**
	 * Adds one to G_TickCounter and always returns true, so a call inside a boolean condition
	 * counts without changing that condition's result.
	 */
	static final boolean tickCounter() {
		G_TickCounter++;
		return true;
	}
}
