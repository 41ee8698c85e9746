package obnorix.FTPSServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * Maps a reply code, optionally paired with a command name, to reply text. The three collections
 * are parallel: entry i is FCodes[i], FCommands[i] and FMessages[i], so they must grow and shrink
 * together.
 */
public class TElFTPSServerMessageTable extends TObject
{
	/**
	 * Stays null until setGreeting or setDefaults assigns it. clear does not reset it.
	 */
	protected String FGreeting;
	protected TElStringList FCommands = new TElStringList();
	protected TElStringList FMessages = new TElStringList();
	protected int[] FCodes = new int[0];
	static {
		fpc_init_typed_consts_helper();
	}

	public String getGreeting()
	{
		String result = "";
		result = FGreeting;
		return result;
	}

	public void setGreeting(String Value)
	{
		FGreeting = Value;
	}

	@Override
	public void Destroy()
	{
		// The base destructor runs before the lists are freed. freeAndNil takes a one-element
		// array so it can write null back into the field.
		super.Destroy();
		Object[] t0 = new Object[1];
		t0[0] = FCommands;
		SBUtils.freeAndNil(t0);
		FCommands = (TElStringList)t0[0];
		Object[] t1 = new Object[1];
		t1[0] = FMessages;
		SBUtils.freeAndNil(t1);
		FMessages = (TElStringList)t1[0];
	}

	/**
	 * Empties all three parallel collections together so their indices stay aligned. The greeting
	 * is kept.
	 */
	public final void clear()
	{
		FCommands.clear();
		FMessages.clear();
		FCodes = new int[0];
	}

	/**
	 * Adds or overwrites the built-in entries. Custom entries with other code/command pairs
	 * survive, because setMessage only replaces matching pairs.
	 */
	public final void setDefaults()
	{
		FGreeting = "ObnoRix FTPS server ready.\r\nLibrary version 20.0.8385.0";
		// general replies
		// 125 Data connection already open; transfer starting.
		setMessage(125, "Data connection already open; transfer starting.");
		// 150 Status okay; about to open data connection.
		setMessage(150, "Status okay; about to open data connection.");
		// 225 %cmd% command successfull.
		setMessage(225, "%cmd% command successfull.");
		// 226 Closing data connection.
		setMessage(226, "Closing data connection.");
		// 200 Command okay.
		setMessage(200, "Command okay.");
		// 250 Requested action okay, completed
		setMessage(250, "Requested action okay, completed");
		// 421 Service not available, closing control connection.
		setMessage(421, "Service not available, closing control connection.");
		// 425 - can't open data connection.
		setMessage(425, "Can't open data connection.");
		// 426 Connection closed; transfer aborted.
		setMessage(426, "Connection closed; transfer aborted.");
		// 450 Requested file action not taken.
		setMessage(450, "Requested file action not taken.");
		// 451 Requested action aborted: local error in processing.
		setMessage(451, "Requested action aborted: local error in processing.");
		// 500 syntax error in parameters or arguments.
		setMessage(500, "\'%cmd% %param%\' : syntax error in parameters or arguments.");
		// 501 Syntax error in parameters or arguments.
		setMessage(501, "Syntax error in parameters or arguments.");
		// 502 Command %cmd% not implemented.
		setMessage(502, "Command %cmd% not implemented.");
		// 530 - not logged in.
		setMessage(530, "Please login with USER and PASS");
		// 550 - requested action not taken.
		setMessage(550, "Requested action not taken");
		// 504 Command not implemented for that parameter.
		setMessage(504, "Command not implemented for that parameter.");
		// 534 Request denied for policy reasons.
		setMessage(534, "Request denied for policy reasons.");
		// 452 Disc quota exceeded.
		setMessage(452, "Disc quota exceeded.");
		// command-specific replies
		// USER
		// 230 User logged in, proceed.
		setMessage(230, "User logged in, proceed.", "USER");
		// 331 User name okay, need password.
		setMessage(331, "User name okay, need password.", "USER");
		// 332 Need account for login.
		setMessage(332, "Need account for login.", "USER");
		// 530 Not logged in.
		setMessage(530, "Not logged in.", "USER");
		// PASS
		// 230 User logged in, proceed.
		setMessage(230, "User logged in, proceed.", "PASS");
		// 530 Not logged in.
		setMessage(530, "Not logged in.", "PASS");
		// 503 Bad sequence of commands. Login with USER first.
		setMessage(503, "Bad sequence of commands. Login with USER first.", "PASS");
		// 332 Need account for login.
		setMessage(332, "Need account for login.", "PASS");
		// PWD
		// 257 "%dir%" is current directory
		setMessage(257, "\"%dir%\" is current directory", "PWD");
		// MKD
		// 257 "%dir%" created.
		setMessage(257, "\"%dir%\" created.", "MKD");
		// REST
		// 350 Restarting at %pos%. Send STORE or RETRIEVE to initiate transfer
		setMessage(350, "Restarting at %pos%. Send STORE or RETRIEVE to initiate transfer", "REST");
		// CWD
		// 250 Directory change successful.
		setMessage(250, "Directory change successful.", "CWD");
		// ABOR
		// 226 ABOR command successful.
		setMessage(226, "ABOR command successful.", "ABOR");
		// QUIT
		// 221 Service closing control connection.
		setMessage(221, "Service closing control connection.", "QUIT");
		// RNFR
		// 350 File exists, ready for destination name
		setMessage(350, "File exists, ready for destination name", "RNFR");
		// FEAT
		// 211 Extended features supported.
		setMessage(211, "Extended features supported", "FEAT");
		// OPTS
		// 501 "%param%" : no options supported
		setMessage(501, "\"%param%\" : no options supported", "OPTS");
		// PASV
		// 227 Entering Passive Mode %address%.
		setMessage(227, "Entering Passive Mode %address%.", "PASV");
		// MLST
		// 250 Listing %path%
		setMessage(250, "Listing %path%", "MLST");
		// LIST
		// 226 LIST completed.
		setMessage(226, "LIST completed", "LIST");
		// 550 The system can't find the path specified.
		setMessage(550, "The system cannot find the path specified.", "LIST");
		// NLST
		// 226 NLST completed.
		setMessage(226, "NLST completed", "NLST");
		// MLSD
		setMessage(226, "MLSD completed", "MLSD");
		// STAT
		setMessage(200, "FTPSBlackbox Server status:\r\n%status%", "STAT");
		// 450 Status not available
		setMessage(450, "Status not available", "STAT");
		// 212 and 213 share one template. %status% is expected to end with its own line break
		// before "End of status."
		setMessage(212, "Status of %param%:\r\n%status%End of status.", "STAT");
		setMessage(213, "Status of %param%:\r\n%status%End of status.", "STAT");
		// AUTH
		// 234 Security data exchange complete.
		setMessage(234, "Security data exchange complete.", "AUTH");
		// CCC
		// 533 Command channel is not secured
		setMessage(533, "Command channel is not secured", "CCC");
		// REIN
		// 220 Service ready for new user
		setMessage(220, "Service ready for new user", "REIN");
		// SIZE
		// 550 The system can't find the file specified.
		setMessage(550, "The system cannot find the file specified.", "SIZE");
		// HELP
		setMessage(214, "ObnoRix-based FTP/FTPS server. The following commands are supported:\r\n"
		 + "  ABOR\r\n  APPE\r\n  AUTH\r\n  CCC\r\n  CDUP\r\n  CWD\r\n  DELE\r\n  EPRT\r\n  EPSV\r\n"
		 + "  FEAT\r\n  HELP\r\n  HOST\r\n  LIST\r\n  MDTM\r\n  MKD\r\n  MLSD\r\n  MLST\r\n  NLST\r\n"
		 + "  NOOP\r\n  OPTS\r\n  PASS\r\n  PASV\r\n  PBSZ\r\n  PORT\r\n  PROT\r\n  PWD\r\n  QUIT\r\n"
		 + "  REIN\r\n  REST\r\n  RETR\r\n  RMD\r\n  RNFR\r\n  RNTO\r\n  SIZE\r\n  STAT\r\n  STOR\r\n"
		 + "  SYST\r\n  TYPE\r\n  USER\r\n%code% End of HELP\r\n", "HELP");
		// EPRT
		// 522 Network protocol not supported, use (%param%)
		setMessage(522, "Network protocol not supported, use (%param%)", "EPRT");
		// EPSV
		// 229 Entering Extended Passive Mode (%param%)
		setMessage(229, "Entering Extended Passive Mode (%param%)", "EPSV");
		// 522 Network protocol not supported, use (%param%)
		setMessage(522, "Network protocol not supported, use (%param%)", "EPSV");
		// other
		// 553 Requested action not taken. File name not allowed.
		setMessage(553, "Requested action not taken. File name not allowed.");
	}

	/**
	 * Matching is case-insensitive because both sides are upper-cased. An exact code+command entry
	 * wins and ends the search. Otherwise the last command-less entry for the code is used. If
	 * nothing matches, the result is "".
	 */
	public final String getMessage(int code, String command)
	{
		String result = "";
		String nc = "";
		int i;
		nc = obnorix.Base.SBStrUtils.upperCase(command);
		result = "";
		{
			// The length is taken as 0 for a null array, so an empty table skips the loop.
			int t0 = ((FCodes!=null)?(FCodes.length):(0)) - 1;
			i = -1;
			if (i < t0) do {
				i++;
				if (FCodes[i] == code) {
					if (obnorix.Base.SBStrUtils.compareStr(FCommands.getString(i), nc) == 0) {
						result = FMessages.getString(i);
						break;
					}
					// an entry without a command is the generic fallback for this code
					String entryCommand = FCommands.getString(i);
					// A generic match does not stop the scan, since a later exact command entry
					// must still take precedence.
					if ((entryCommand == null ? 0 : entryCommand.length()) == 0) {
						result = FMessages.getString(i);
					}
				}
			} while (!(i >= t0));
		}
		return result;
	}

	/**
	 * Stores a generic entry used for any command lacking its own text for this code.
	 */
	public final void setMessage(int code, String message)
	{
		setMessage(code, message, "");
	}

	/**
	 * Each code+command pair is unique. An existing pair has only its text replaced, in place.
	 */
	public final void setMessage(int code, String message, String command)
	{
		int i;
		String nc = "";
		nc = obnorix.Base.SBStrUtils.upperCase(command);
		{
			int t0 = ((FCodes!=null)?(FCodes.length):(0)) - 1;
			i = -1;
			if (i < t0) do {
				i++;
				if (FCodes[i] == code) {
					if (obnorix.Base.SBStrUtils.compareStr(FCommands.getString(i), nc) == 0) {
						FMessages.setString(i, message);
						return;
					}
				}
			} while (!(i >= t0));
		}
		// No match was found, so a new entry is appended at index i in all three collections,
		// keeping them aligned.
		i = FCodes!=null?FCodes.length:0;
		// This copies FCodes into a one-longer array, so each new entry costs a full array copy.
		FCodes = (int[])system.fpc_setlength_dynarr_generic(FCodes, new int[i + 1], false, true);
		FCodes[i] = code;
		FCommands.add(nc);
		FMessages.add(message);
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
