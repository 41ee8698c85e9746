package obnorix.FTPSServer;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
	protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
	protected boolean FPassiveMode = false;
	protected boolean FExtPassiveOnly = false;
	protected String FLastCommand;
	protected boolean FASCIIMode;
	protected TElFTPSServerMessageTable FMessageTable;
	protected void processCommandPwd(String Param)
	{
		TSBString Dir = new TSBString();
		TSBInteger ErrorCode = new TSBInteger();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Param: " + (Param == null ? "" : Param));
			}
		}
		// Every command is refused with 530 before login, regardless of its parameter.
		if (!FAuthenticated) {
			sendCommandReply("PWD", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) <= 0) {
				// Starts empty so that the handler is the only source of the directory name in the
				// reply.
				TSBString.assign("").fpcDeepCopy(Dir);
				// error code reported if no handler sets one
				TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
				if (FOnWorkingDirectoryRequest.method.code != null) {
					TSBFTPSServerDirectoryRequestEvent method = (TSBFTPSServerDirectoryRequestEvent)(FOnWorkingDirectoryRequest);
					method.invoke(this, Dir, ErrorCode);
				}
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
					}
				}
				// Zero from the handler means success. Any other value is translated to an FTP
				// reply code by vfsCodeToFTPCode.
				if (!TSBInteger.not_equal(ErrorCode, 0)) {
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "LastCommand: " + (FLastCommand == null ? "" : FLastCommand));
						}
					}
					//Contacting client
					{
						String Msg = FMessageTable.getMessage(257, FLastCommand);
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Msg: " + (Msg == null ? "" : Msg));
							}
						}
						// The directory is substituted only if the message template contains
						// %dir%; otherwise the template is sent unchanged.
						if (SBStrUtils.stringIndexOf(Msg, "%dir%") >= 1) {
							sendReply(257, SBStrUtils.stringReplace(Msg, "%dir%", TSBString.assign(Dir)), FLastCommand, false);
						}
						else {
							sendReply(257, Msg, FLastCommand, false);
						}
					}
				}
				else {
					sendCommandReply("PWD", "", vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
				}
			}
			else {
				sendCommandReply("PWD", "", 501);
			}
	}
	protected void processCommandType(String Param)
	{
		char Argument;
		String Arg;
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandType", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("TYPE", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("TYPE", "", 501);
			}
			else {
				// Only the first character selects the type, and it is matched case-insensitively.
				Argument = system.upCase(Param.charAt(0));
				if ((Param == null ? 0 : Param.length()) <= 1) {
					Arg = "";
				}
				else {
					// A subtype must be separated by exactly one space in the second character. "A
					// N" has length 3, so the substring starting at the 1-based position 3 with
					// length 1 yields "N".
					if ((Param == null ? 0 : Param.length()) < 3 || (Param.charAt(1) != ' ')) {
						sendCommandReply("TYPE", Param, 501);
						return;
					}
					Arg = SBStrUtils.stringSubstring(Param, 3, (Param == null ? 0 : Param.length()) - 2);
				}
				switch (Argument) {
					case 'A':
						if ((Arg == null ? 0 : Arg.length()) == 0 || (SBStrUtils.compareStr(Arg, "N") == 0)) {
							FASCIIMode = true;
						}
						else {
							sendCommandReply("TYPE", Param, 501);
							return;
						}
						break;
					case 'I':
						FASCIIMode = false;
						break;
					// "L 8" is acknowledged with 200 but does not change FASCIIMode. Any other
					// byte size is refused with 504.
					case 'L':
						if (SBStrUtils.compareStr(Arg, "8") != 0) {
							sendCommandReply("TYPE", Param, 504);
							return;
						}
						break;
					default:
						sendCommandReply("TYPE", Param, 504);
						return;
				}
				sendCommandReply("TYPE", Param, 200);
			}
	}
	protected void processCommandRest(String Param)
	{
		char C;
		long Pos;
		String Msg;
		TSBBoolean Success = new TSBBoolean();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("REST", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("REST", "", 501);
			}
			else {
				// Only plain decimal digits are accepted, so signs, spaces and empty groups are
				// rejected before conversion.
				for (int __stop = (Param == null ? 0 : Param.length()), __step = 1, CharPos = 1; __step > 0 ? (CharPos <= __stop) : (CharPos >= __stop); CharPos += __step) {
					C = Param.charAt(CharPos - 1);
					if (!((C >= 0x30 && C <= 0x39))) {
						sendCommandReply("REST", "", 501);
						return;
					}
				}
				// A digit string too large for a 64-bit value falls back to -1 and gets the 501
				// below. For example, a 20-digit offset cannot be converted.
				Pos = SBStrUtils.strToInt64Def(Param, -1L);
				if (Pos != -1L) {
					// Defaults to false, so with no handler every REST gets a 550 reply.
					TSBBoolean.assign(false).fpcDeepCopy(Success);
					if (FOnRestartTransferRequest.method.code != null) {
						TSBFTPSServerRestartTransferRequestEvent method = (TSBFTPSServerRestartTransferRequestEvent)(FOnRestartTransferRequest);
						method.invoke(this, Pos, Success);
					}
					{
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
						}
					}
					if (!TSBBoolean.not(Success)) {
						Msg = FMessageTable.getMessage(350, FLastCommand);
						// stringIndexOf is 1-based here, so a result of 1 or more means the
						// placeholder is present. The reply echoes Param, not Pos.
						if (SBStrUtils.stringIndexOf(Msg, "%pos%") >= 1) {
							sendReply(350, SBStrUtils.stringReplace(Msg, "%pos%", Param), FLastCommand, false);
						}
						else {
							sendReply(350, Msg, FLastCommand, false);
						}
					}
					else {
						sendCommandReply("REST", "", 550);
					}
				}
				else {
					sendCommandReply("REST", "", 501);
				}
			}
	}
	protected void processCommandCwd(String Param)
	{
		TSBInteger ErrorCode = new TSBInteger();
		TSBString Dir = new TSBString();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("CWD", "", 530);
		}
		else
			if ((Param == null ? 0 : Param.length()) == 0) {
				sendCommandReply("CWD", "", 501);
			}
			else {
				// error code reported if no handler sets one
				TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
				// The handler receives its own copy of the path. The replies below echo the
				// original Param, even if the handler changes Dir.
				TSBString.assign(Param).fpcDeepCopy(Dir);
				if (FOnChangeDirectoryRequest.method.code != null) {
					TSBFTPSServerDirectoryRequestEvent method = (TSBFTPSServerDirectoryRequestEvent)(FOnChangeDirectoryRequest);
					method.invoke(this, Dir, ErrorCode);
				}
				// A handler must reset ErrorCode to 0 to accept the change. Without a handler, the
				// preset code is mapped and sent.
				if (!TSBInteger.not_equal(ErrorCode, 0)) {
					sendCommandReply("CWD", Param, 250);
				}
				else {
					sendCommandReply("CWD", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
				}
			}
	}
	protected void processCommandPort(String Param)
	{
		int pos;
		int ValueCount;
		int[] Values = new int[6];
		String S;
		int i;
		TSBBoolean Success = new TSBBoolean();
		{
			if (SBDumper.Dumper != null &&
				SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", "Param: " + (Param == null ? "" : Param));
			}
		}
		if (!FAuthenticated) {
			sendCommandReply("PORT", "", 530);
		}
		else
			if (FExtPassiveOnly) {
				// When only extended passive mode is allowed, PORT is refused before its parameter
				// is even looked at.
				sendCommandReply("PORT", "", 421); //Service Not available
			}
			else
				if ((Param == null ? 0 : Param.length()) == 0) {
					sendCommandReply("PORT", "", 501); //Syntax error in parameters
				}
				else
					if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) == 0L || SBFTPSServer.tickCounter()) {
						// Only digits and commas may reach the parser below, so the arithmetic
						// never sees a sign, a space or any other character.
						for (int __stop = (Param == null ? 0 : Param.length()), __step = 1, CharPos = 1; __step > 0 ? (CharPos <= __stop) : (CharPos >= __stop); CharPos += __step) {
							if (!((Param.charAt(CharPos - 1) >= 0x30 && Param.charAt(CharPos - 1) <= 0x39) || (Param.charAt(CharPos - 1) == ','))) {
								sendCommandReply("PORT", "", 501);
								return;
							}
						}
						//Analyze Param
						ValueCount = 0;
						pos = 1;
						Label1:  
							while (true) {
								Values[ValueCount] = 0;
								while (!(!((Param == null ? 0 : Param.length()) >= pos) || !(Param.charAt(pos - 1) >= 0x30 && Param.charAt(pos - 1) <= 0x39))) {
									Values[ValueCount] = 10 * Values[ValueCount] + ((int)(Param.charAt(pos - 1)) - 48);
									pos++;
								}
								pos++;
								ValueCount++;
								if (ValueCount < 6) {
									;
								}
								else {

									break Label1;
								}
							}
						S = "" + SBStrUtils.intToStr(Values[0]) + "" + '.' + "" + SBStrUtils.intToStr(Values[1]) + "" + '.' + "" + SBStrUtils.intToStr(Values[2]) + "" + '.' + "" + SBStrUtils.intToStr(Values[3]) + "";
						i = (Values[4] << 8) + Values[5];
						// Stays false when no handler is set, so without a handler PORT always
						// gets a 421 reply.
						TSBBoolean.assign(false).fpcDeepCopy(Success);
						// the handler accepts or rejects the new data address
						if (FOnDataPortChange.method.code != null) {
							TSBFTPSServerDataPortChangeEvent method = (TSBFTPSServerDataPortChangeEvent)(FOnDataPortChange);
							method.invoke(this, S, i, Success);
						}
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPort", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
							}
						}
						if (!TSBBoolean.not(Success)) {
							// Active mode is chosen only after the handler accepts the address; a
							// rejected PORT leaves the previous mode as it was.
							FPassiveMode = false;
							sendCommandReply("PORT", Param, 200);
						}
						else {
							sendCommandReply("PORT", Param, 421);
						}
					}
					else {
						sendCommandReply("PORT", "", 421);
					}
	}
};
