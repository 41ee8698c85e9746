/*
 * Defines constants for the simple FTPS server: fraAuto to fraAbort numbered 1 to 3, and
 * froUnknown at 0 followed by froDownload and froUpload. The values count up rather than being
 * bits, so each is a distinct code and not meant to be combined.
 */
package obnorix.FTPSServer;

public final class SBSimpleFTPSServer
{
	public static final byte fraAuto = (byte)1;
	public static final byte fraCustom = (byte)2;
	public static final byte fraAbort = (byte)3;
	public static final byte froUnknown = (byte)0;
	public static final byte froDownload = (byte)1;
	public static final byte froUpload = (byte)2;
	/**
	 * Public, static and not final, so any code can change it while running; it starts as true.
	 */
	public static boolean G_FTPQuickListeningSocketDisposal = true;
	/**
	 * Texts with %d expect one integer, the error number, when they are formatted.
	 */
	static final String SCloseFailed = "Close operation failed due to error %d";
	static final String SControlChannelTransferError = "Control channel transfer error";
	static final String SDataChannelTransferError = "Data channel transfer error";
	static final String SFailedToBindServerSocket = "Failed to bind server socket";
	static final String SFailedToListenOnServerSocket = "Failed to listen on server socket";
	static final String SOperationNotSupported = "Operation is not supported";
	static final String SReadFailed = "Read operation failed due to error %d";
	static final String SServerIsNotOpened = "Server is not opened";
	static final String SUnassignedValidationHandler = "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.";
	static final String SWriteFailed = "Write operation failed due to error %d";
	static final String SWrongConnectionId = "Wrong connection ID";
}
