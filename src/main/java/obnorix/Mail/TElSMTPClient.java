package obnorix.Mail;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElReadCachingStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElSASLDigestMD5Client;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBSASLSecurityLevel;
import obnorix.Base.TSBString;
import obnorix.MIME.EElMIMEError;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.SSLClient.EElSSLCmdClientError;
import obnorix.SSLClient.TElCommandSSLClient;
import obnorix.SSLCommon.TSBSSLMode;

public class TElSMTPClient extends TElCommandSSLClient
{
	protected TSBSMTPDSNEnvIDGenerateEvent
		FOnDSNEnvIDGenerate = new TSBSMTPDSNEnvIDGenerateEvent();

	protected TSBSMTPDSNOptionsEvent
		FOnDSNOptions = new TSBSMTPDSNOptionsEvent();

	protected int
		FReason,
		FMaxMessageSize,
		FSendBufferSize,
		FSendBufferOffset,
		FAuthPlainPriority,
		FAuthLoginPriority,
		FAuthSASLPriority,
		FBinaryChunkSize;

	protected TElStream
		FRecvStream;

	protected TSBSASLSecurityLevel
		FSASLSecurityLevel;

	protected TSBSSLMode
		FSSLMode;

	protected TSBSMTPState
		FState;

	protected TSBCertificateValidity
		FValidity;

	protected TElStringList
		FSASLMechanismsList;

	protected short
		FSendBufferLastBytes,
		FDSNOptions,
		FDSNReturnType;

	protected boolean
		FErrorOccured,
		FRemoveBCC,
		FAllowAuthentication,
		FForceAuthentication,
		FUseSSL,
		FAllowBinaryMode,
		FExtEHLOSupported,
		FExtAuthLoginSupported,
		FExtAuthPlainSupported,
		FExtBinarySupported,
		FExtChunkingSupported,
		FExtDSNSupported,
		FExtSASLLoginSupported,
		FExtSizeSupported,
		FExtStartTLSSupported,
		FExtStatusCodesSupported;

	protected String
		FUsername,
		FPassword,
		FDomain;

	protected byte[]
		FSendBuffer;

	protected String[]
		FExtSASLMechanisms;

	protected TSBProgressEvent
		FOnProgress = new TSBProgressEvent();

	static
	{
		fpc_init_typed_consts_helper();
	}

	protected final void initialize()
	{
		FExtAuthPlainSupported = false;
		FExtAuthLoginSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
	}

	@Override
	public void Destroy()
	{
		Object[] ListRef = {FSASLMechanismsList};
		SBUtils.freeAndNil(ListRef);
		FSASLMechanismsList = (TElStringList) ListRef[0];
		String[] UsernameRef = {FUsername};
		SBUtils.releaseString(UsernameRef);
		FUsername = UsernameRef[0];
		String[] PasswordRef = {FPassword};
		SBUtils.releaseString(PasswordRef);
		FPassword = PasswordRef[0];
		String[] DomainRef = {FDomain};
		SBUtils.releaseString(DomainRef);
		FDomain = DomainRef[0];
		byte[][] SendBufferRef = {FSendBuffer};
		SBUtils.releaseArray(SendBufferRef);
		FSendBuffer = SendBufferRef[0];
		String[][] MechanismsRef = {FExtSASLMechanisms};
		SBUtils.releaseArray(MechanismsRef);
		FExtSASLMechanisms = MechanismsRef[0];
		super.Destroy();
	}

	protected final String generateEnvid(TElStringList ARcptTo)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (ARcptTo != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "GenerateEnvid", "RcptTo:");

				for (int i = 0, stop5 = ARcptTo.getCount() - 1; i <= stop5; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "GenerateEnvid", ARcptTo.getString(i));
			}

		}

		TSBString AEnvID = new TSBString();
		String result;

		TSBString.assign(SBRandom.sbRndString(16)).fpcDeepCopy(AEnvID);
		doDSNEnvIDGenerate(ARcptTo, AEnvID);
		result = TSBString.assign(AEnvID);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "GenerateEnvid", "Result: " + result);

		return result;
	}

	protected final String retTypeToStr(short AReturnType)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "RetTypeToStr", "Value: " + SBStrUtils.intToStr(AReturnType));

		String result;

		if (AReturnType == SBSMTPClient.srtFull)
			result = "FULL";
		else if (AReturnType == SBSMTPClient.srtHeaders)
			result = "HDRS";
		else
			throw new EElSMTPError(169987, "Invalid parameter");

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "RetTypeToStr", "Result: " + result);

		return result;
	}

	protected final String notifyOptionsToStr(String ARcptTo, short ANotifyOptions, TSBBoolean AIncludeORCPT)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "NotifyOptionsToStr", "RcptTo: " + ARcptTo);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "NotifyOptionsToStr", "Value: " + SBStrUtils.intToStr(ANotifyOptions));
		}

		String result;
		String IncludeORCPT;

		result = SBStrUtils.EmptyString;
		TSBBoolean.assign(true).fpcDeepCopy(AIncludeORCPT);
		short[] OptionsRef = {ANotifyOptions};
		doDSNOptions(ARcptTo, OptionsRef);
		ANotifyOptions = OptionsRef[0];
		if (ANotifyOptions != 0)
		{
			if ((ANotifyOptions & SBSMTPClient.sdnSuccess) > 0)
				result += "SUCCESS,";
			if ((ANotifyOptions & SBSMTPClient.sdnFailure) > 0)
				result += "FAILURE,";
			if ((ANotifyOptions & SBSMTPClient.sdnDelay) > 0)
				result += "DELAY,";
			IncludeORCPT = SBStrUtils.stringRemove(result, result == null ? 0 : result.length(), 1);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "NotifyOptionsToStr", "IncludeORCPT: " + SBUtils.sbBoolToStr(TSBBoolean.assign(AIncludeORCPT)));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "NotifyOptionsToStr", "Result: " + IncludeORCPT);
			}

			return IncludeORCPT;
		}
		else
		{
			IncludeORCPT = "NEVER";
			return IncludeORCPT;
		}
	}

	protected final AnsistringClass getHeaderFromStream(TElStream AStream)
	{
		int i, i2;
		long PrePos;
		TElReadCachingStream Stream;
		byte[] TestArr;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (AStream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "GetHeaderFromStream", "Source:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "GetHeaderFromStream", AStream);
			}

		}

		// stays 0 only when the end of the stream was reached
		i = 0;
		AnsistringClass result = SBUtils.emptyAnsiString();
		PrePos = AStream.getPosition();
		TestArr = new byte[1];
		Stream = new TElReadCachingStream();
		try
		{
			Stream.setStream(AStream);
			i2 = 0;
			while (true)
			{
				if (Stream.read(TestArr, 0, 1) != 1)
				{
					try
					{
						AStream.setPosition(PrePos);
						result = SBUtils.emptyAnsiString();
						break;
					}
					catch (Exception e)
					{
						if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
							throw new EElMIMEError(161795, "Invalid MIME header");
						else
							throw e;
					}
				}

				AnsistringClass[] ResultRef = {result};
				system.fpc_ansistr_concat(ResultRef, result, system.fpc_char_to_ansistr(TestArr[0], (short) 0), (short) 0);
				result = ResultRef[0];
				i2++;
				if (i2 == 2)
				{
					if ((result.charAt(0) & 0xFF) == 13 && (result.charAt(1) & 0xFF) == 10)
					{
						//need to seek back to the point after header on parent stream as well
						try
						{
							AStream.setPosition(PrePos + (result == null ? 0 : result.length()));
							i = 2;
							break;
						}
						catch (Exception e)
						{
							if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw new EElMIMEError(161795, "Invalid MIME header");
							else
								throw e;
						}
					}

				}

				if (i2 >= 4)
				{
					if ((result.charAt(i2 - 1) & 0xFF) == 10 && (result.charAt(i2 - 2) & 0xFF) == 13 && (result.charAt(i2 - 3) & 0xFF) == 10 && (result.charAt(i2 - 4) & 0xFF) == 13)
					{
						//need to seek back to the point after header on parent stream as well
						try
						{
							AStream.setPosition(PrePos + (result == null ? 0 : result.length()));
							i = 2;
							break;
						}
						catch (Exception e)
						{
							if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw new EElMIMEError(161795, "Invalid MIME header");
							else
								throw e;
						}
					}

				}

			}
		}
		finally
		{
			Object[] StreamRef = {Stream};
			SBUtils.freeAndNil(StreamRef);
			Stream = (TElReadCachingStream) StreamRef[0];
		}

		if (i == 0 && SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "GetHeaderFromStream", "Result: " + SBUtils.stringOfAnsiString(result));

		return result;
	}

	protected final void sendCached(byte[] ABuffer, int AOffset, int ACount, boolean ACheckDots)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			byte[] DumpBuffer;

			DumpBuffer = new byte[ABuffer == null ? 0 : ABuffer.length];
			SBBufferUtils.sbMove(ABuffer, 0, DumpBuffer, 0, ABuffer == null ? 0 : ABuffer.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendCached", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendCached", DumpBuffer, 0, DumpBuffer.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendCached", "Offset: " + SBStrUtils.intToStr(AOffset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendCached", "Count: " + SBStrUtils.intToStr(ACount));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendCached", "CheckDots: " + SBUtils.sbBoolToStr(ACheckDots));
		}

		int pPos, i, len;

		if (ACheckDots)
		{
			// a dot at the start of a line gets an extra dot in front of it
			pPos = SBSMTPClient.arrayIndexOf(ABuffer, (byte) '.', AOffset, ACount);
			len = ACount;
			while (pPos >= 0)
			{
				if (((pPos == AOffset) && (FSendBufferLastBytes == ((13 << 8) | 10))) || ((pPos == AOffset + 1) && (ABuffer[AOffset] == 10) && (FSendBufferLastBytes == (13))) || ((pPos > AOffset + 1) && (ABuffer[pPos - 2] == 13) && (ABuffer[pPos - 1] == 10)))
				{
					i = pPos - AOffset;
					if (i != 0)
					{
						putToCache(ABuffer, AOffset, i);
						AOffset += i;
						len -= i;
					}

					putToCache((byte) '.');
				}

				pPos = SBSMTPClient.arrayIndexOf(ABuffer, (byte) '.', pPos + 1, ACount - pPos - 1);
			}
			if (len != 0)
				putToCache(ABuffer, AOffset, len);
		}
		else
			putToCache(ABuffer, AOffset, ACount);
	}

	protected final void flushCache()
	{
		byte[] TempBuffer;

		TempBuffer = new byte[0];
		if (FSendBufferOffset != 0)
		{
			sendData(FSendBuffer, 0, FSendBufferOffset);
			if ((FSendBuffer == null ? 0 : FSendBuffer.length) != FSendBufferOffset)
			{
				TempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(TempBuffer, new byte[FSendBufferOffset], false, true);
				SBBufferUtils.sbMove(FSendBuffer, 0, TempBuffer, 0, FSendBufferOffset);
				doSent(TempBuffer);
				byte[][] TempRef = {TempBuffer};
				SBUtils.releaseArray(TempRef);
				TempBuffer = TempRef[0];
			}
			else
				doSent(FSendBuffer);

			FSendBufferOffset = 0;
		}

	}

	public final void setSASLMechanism(String AMechanism, boolean AValue)
	{
		int i;

		i = FSASLMechanismsList.indexOfName(AMechanism);
		if (i == -1)
		{
			if (AValue)
				FSASLMechanismsList.add(AMechanism + "=" + "0");
		}

		if ((i >= 0) && (!(AValue)))
			FSASLMechanismsList.removeAt(i);
	}

	public final boolean getSASLMechanism(String AMechanism)
	{
		return FSASLMechanismsList.indexOfName(AMechanism) != -1;
	}

	protected final void setSASLMechanismPriority(String AMechanism, int APriority)
	{
		int i;

		i = FSASLMechanismsList.indexOfName(AMechanism);
		if (i >= 0)
		{
			FSASLMechanismsList.removeAt(i);
			FSASLMechanismsList.add(AMechanism + "=" + SBStrUtils.intToStr(APriority));
		}

	}

	protected final int getSASLMechanismPriority(String AMechanism)
	{
		return SBStrUtils.strToIntDef(FSASLMechanismsList.value(AMechanism), 0);
	}

	public final void setSendBufferSize(int value)
	{
		if ((value != FSendBufferSize) && (value >= 0))
		{
			FSendBufferSize = value;
			if (FClient.getActive())
			{
				FSendBufferOffset = 0;
				FSendBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FSendBuffer, new byte[FSendBufferSize], false, true);
			}

		}

	}

	protected final boolean canUseSASL(String[][] AList)
	{
		boolean result = false;

		AList[0] = null;

		AList[0] = new String[0];
		if (FSASLMechanismsList.getCount() == 0)
			return result;

		TElStringList ServerList = new TElStringList();
		try
		{
			for (int i = 0, stop8 = (FExtSASLMechanisms == null ? 0 : FExtSASLMechanisms.length) - 1; i <= stop8; i++)
				ServerList.add(FExtSASLMechanisms[i]);

			AList[0] = SBSMTPClient.compareSASLLists(FSASLMechanismsList, ServerList);
			result = (AList[0] == null ? 0 : AList[0].length) > 0;
		}
		finally
		{
			Object[] ListRef = {ServerList};
			SBUtils.freeAndNil(ListRef);
			ServerList = (TElStringList) ListRef[0];
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if(result)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "CanUseSASL", "List:");
				for (int i1 = 0, stop5 = (AList[0] == null ? 0 : AList[0].length) - 1; i1 <= stop5; i1++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "CanUseSASL", AList[0][i1]);
			}
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "CanUseSASL", "Result: " + SBUtils.sbBoolToStr(result));
		}
		
		return result;
	}

	protected final void loginSASL(String[] AMechanisms, String AUserName, String APassword)
	{
		TElSASLClient SASLClient;
		byte[] SASLData, SASLResponse, Encoded, EncodedBuffer;
		byte[][] BufferRef;
		int[] SizeRef;
		short ResponseCode;
		String ResponseString, Response;

		EncodedBuffer = new byte[0];

		if ((AMechanisms == null ? 0 : AMechanisms.length) == 0)
			throw new EElSMTPError(169988, "No SASL mechanisms supported by both the client and the server");

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "LoginSASL", "List:");

			for (int i1 = 0, stop6 = AMechanisms.length - 1; i1 <= stop6; i1++)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "LoginSASL", AMechanisms[i1]);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "LoginSASL", "AUserName: " + AUserName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "LoginSASL", "APassword: " + SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()));
		}

		SASLClient = SBSASL.createSASLClient(AMechanisms);
		try
		{
			SASLClient.setValue("UserName", AUserName);
			SASLClient.setValue("Password", APassword);
			SASLClient.setValue("AuthID", AUserName);
			SASLClient.setValue("AccessToken", APassword);

			FSASLSecurityLevel = SASLClient.getSecurityLevel();
			SASLData = new byte[0];

			if (SASLClient instanceof TElSASLDigestMD5Client)
			{
				((TElSASLDigestMD5Client) SASLClient).setHTTPAuth(false);
				((TElSASLDigestMD5Client) SASLClient).setRequestURI("smtp/" + getAddress());
			}

			BufferRef = new byte[1][];
			SASLClient.processChallenge(SASLData, BufferRef);
			SASLResponse = BufferRef[0];

			if ((SASLResponse == null ? 0 : SASLResponse.length) != 0)
			{
				// the first call only determines the encoded size
				BufferRef = new byte[][] {EncodedBuffer};
				SizeRef = new int[] {0};
				SBEncoding.base64Encode(SASLResponse, BufferRef, SizeRef, false);
				Encoded = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[SizeRef[0]], false, true);
				if (SizeRef[0] > 0)
				{
					BufferRef = new byte[][] {Encoded};
					SBEncoding.base64Encode(SASLResponse, BufferRef, SizeRef, false);
					Encoded = BufferRef[0];
				}
				Encoded = (byte[]) system.fpc_setlength_dynarr_generic(Encoded, new byte[SizeRef[0]], false, true);
				BufferRef = new byte[][] {SASLResponse};
				SBUtils.releaseArray(BufferRef);
				SASLResponse = BufferRef[0];
				ResponseString = "AUTH " + SASLClient.getMechanismName() + " " + SBUtils.stringOfBytes(Encoded);
				BufferRef = new byte[][] {Encoded};
				SBUtils.releaseArray(BufferRef);
				EncodedBuffer = BufferRef[0];
				ResponseCode = sendCmd(ResponseString, SBSMTPClient.AuthLoginSASLCodes);
				String[] StringRef = {ResponseString};
				SBUtils.releaseString(StringRef);
				ResponseString = StringRef[0];
			}
			else
			{
				ResponseString = "AUTH " + SASLClient.getMechanismName();
				ResponseCode = sendCmd(ResponseString, SBSMTPClient.AuthLoginSASLCodes);
			}

			ResponseString = FLastGotString;
			while (!(SASLClient.getComplete()) || (ResponseCode == 334))
			{
				if ((SBStrUtils.stringStartsWith(ResponseString, "334 ")) && ResponseString != null && (ResponseString.length() > 4))
				{
					byte[] Challenge = SBUtils.bytesOfString(SBStrUtils.stringSubstring(ResponseString, 5));
					BufferRef = new byte[][] {SASLData};
					SizeRef = new int[] {0};
					SBEncoding.base64Decode(Challenge, BufferRef, SizeRef);
					SASLData = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[SizeRef[0]], false, true);
					if (SizeRef[0] > 0)
					{
						BufferRef = new byte[][] {SASLData};
						SBEncoding.base64Decode(Challenge, BufferRef, SizeRef);
						SASLData = BufferRef[0];
					}
					SASLData = (byte[]) system.fpc_setlength_dynarr_generic(SASLData, new byte[SizeRef[0]], false, true);
					BufferRef = new byte[][] {Challenge};
					SBUtils.releaseArray(BufferRef);
					EncodedBuffer = BufferRef[0];
				}
				BufferRef = new byte[1][];
				SASLClient.processChallenge(SASLData, BufferRef);
				SASLResponse = BufferRef[0];
				BufferRef = new byte[][] {SASLData};
				SBUtils.releaseArray(BufferRef);
				SASLData = BufferRef[0];

				BufferRef = new byte[][] {EncodedBuffer};
				SizeRef = new int[] {0};
				SBEncoding.base64Encode(SASLResponse, BufferRef, SizeRef, false);
				Encoded = (byte[]) system.fpc_setlength_dynarr_generic(BufferRef[0], new byte[SizeRef[0]], false, true);
				if (SizeRef[0] > 0)
				{
					BufferRef = new byte[][] {Encoded};
					SBEncoding.base64Encode(SASLResponse, BufferRef, SizeRef, false);
					Encoded = BufferRef[0];
				}
				Encoded = (byte[]) system.fpc_setlength_dynarr_generic(Encoded, new byte[SizeRef[0]], false, true);
				BufferRef = new byte[][] {SASLResponse};
				SBUtils.releaseArray(BufferRef);
				SASLResponse = BufferRef[0];

				Response = SBUtils.stringOfBytes(Encoded);
				BufferRef = new byte[][] {Encoded};
				SBUtils.releaseArray(BufferRef);
				EncodedBuffer = BufferRef[0];
				ResponseCode = sendCmd(Response, SBSMTPClient.AuthLoginSASLCodes);
				String[] StringRef = {Response};
				SBUtils.releaseString(StringRef);
				Response = StringRef[0];
				ResponseString = FLastGotString;
			}
		}
		finally
		{
			Object[] ClientRef = {SASLClient};
			SBUtils.freeAndNil(ClientRef);
			SASLClient = (TElSASLClient) ClientRef[0];
		}

	}

	protected final void addAddresses(TElMailAddressList AFrom, TElStringList ATo)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (AFrom != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "AddAddresses", "Addresses Count: " + SBStrUtils.intToStr(AFrom.getTotalCount()));

		}

		TElMailAddressGroup grp;

		if (AFrom == null || AFrom.getTotalCount() == 0)
			return;

		if (AFrom.getCount() != 0)
		{
			for (int i = 0, stop3 = AFrom.getCount() - 1; i <= stop3; i++)
				ATo.add(AFrom.getAddress(i).getAddress());
		}
		if (AFrom.getGroupsCount() != 0)
		{
			for (int j = 0, stop4 = AFrom.getGroupsCount() - 1; j <= stop4; j++)
			{
				grp = AFrom.getGroup(j);
				if (grp.getAddressesCount() != 0)
				{
					for (int k = 0, stop5 = grp.getAddressesCount() - 1; k <= stop5; k++)
						ATo.add(grp.getAddress(k).getAddress());
				}
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (ATo != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "AddAddresses", "List:");

				for (int i1 = 0, stop7 = ATo.getCount() - 1; i1 <= stop7; i1++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "AddAddresses", ATo.getString(i1));
			}

		}
	}

	protected final void authenticate()
	{
		int AuthTypes;
		EObnoRixError error;
		String[] SASLMechanisms = new String[0];
		String[][] SASLMechanisms2= new String[1][0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "Username: " + getUsername());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FAuthPlainPriority: " + SBStrUtils.intToStr(FAuthPlainPriority));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FAuthLoginPriority: " + SBStrUtils.intToStr(FAuthLoginPriority));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FAuthSASLPriority: " + SBStrUtils.intToStr(FAuthSASLPriority));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FExtAuthPlainSupported: " + SBUtils.sbBoolToStr(FExtAuthPlainSupported));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FExtAuthLoginSupported: " + SBUtils.sbBoolToStr(FExtAuthLoginSupported));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "Authenticate", "FExtSASLLoginSupported: " + SBUtils.sbBoolToStr(FExtSASLLoginSupported));
		}

		if (FExtAuthPlainSupported || FExtAuthLoginSupported || FExtSASLLoginSupported || (FForceAuthentication))
		{
			AuthTypes = 0;
			if (FExtSASLLoginSupported && FAuthSASLPriority > 0)
			{
				boolean CanUse = canUseSASL(SASLMechanisms2);
				SASLMechanisms = SASLMechanisms2[0];
				if (CanUse)
					AuthTypes = 4;
			}
			if (AuthTypes != 4)
			{
				if ((FExtAuthPlainSupported) && (FAuthPlainPriority > 0) && (!(SBStrUtils.stringIsEmpty(getUsername()))))
					AuthTypes = 1;
				else
				{
					if ((FForceAuthentication) && (!((FExtAuthLoginSupported) && (FAuthLoginPriority > 0))) && (!(SBStrUtils.stringIsEmpty(getUsername()))))
						AuthTypes = 1;
					else
					{
						if ((FExtAuthLoginSupported) && (FAuthLoginPriority > 0) && (!(SBStrUtils.stringIsEmpty(getUsername()))))
							AuthTypes = 2;
						else
						{
							throw new EElSMTPError(169990, "No authentication method enabled from those supported by the server");
						}

					}

				}

			}

			if (AuthTypes == 4)
			{
				//if we have multiple options, choose the preferred one
				if ((FExtAuthPlainSupported) && (FAuthPlainPriority > FAuthSASLPriority))
					AuthTypes = 1;
				else if ((FExtAuthLoginSupported) && (FAuthLoginPriority > FAuthSASLPriority))
					AuthTypes = 2;
			}

			if (AuthTypes == 1)
			{
				//if we have multiple options, choose the preferred one
				if ((FExtAuthLoginSupported) && (FAuthLoginPriority > FAuthPlainPriority))
					AuthTypes = 2;
				else if ((FExtSASLLoginSupported) && (FAuthSASLPriority > FAuthPlainPriority) && (SASLMechanisms == null ? 0 : SASLMechanisms.length) != 0)
					AuthTypes = 4;
			}

			if (AuthTypes == 2)
			{
				//if we have multiple options, choose the preferred one
				if ((FExtAuthPlainSupported) && (FAuthPlainPriority > FAuthLoginPriority))
					AuthTypes = 1;
				else if ((FExtSASLLoginSupported) && (FAuthSASLPriority > FAuthLoginPriority) && (SASLMechanisms == null ? 0 : SASLMechanisms.length) != 0)
					AuthTypes = 4;
			}

			try
			{
				try
				{
					if (AuthTypes < 1)
						return;

					switch ((AuthTypes - 1))
					{
						case 0:
							try
							{
								sendCmd("AUTH PLAIN " + encodeUsername(getUsername(), getPassword(), false), SBSMTPClient.AuthPlainAccCodes);
							}
							catch (EElSSLCmdClientError E)
							{
								// retry with the alternative encoding of the credentials
								int ErrorCode = E.getErrorCode();
								if (E.getSupplErrorCode() != 0)
									ErrorCode = E.getSupplErrorCode();
								String LastReply = FLastGotString;
								try
								{
									sendCmd("AUTH PLAIN " + encodeUsername(getUsername(), getPassword(), true), SBSMTPClient.AuthPlainAccCodes);
								}
								catch (Exception e)
								{
									if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
										throw new EElSMTPError(169989, ErrorCode, SBStrUtils.stringTrim(LastReply));
									else
										throw e;
								}
							}
							break;

						case 1:
							sendCmd("AUTH LOGIN", SBSMTPClient.AuthLoginAccCodes);
							try
							{
								sendCmd(SBEncoding.base64EncodeString(getUsername(), false), SBSMTPClient.AuthLoginUserAccCodes);
								sendCmd(SBEncoding.base64EncodeString(getPassword(), false), SBSMTPClient.AuthLoginPassAccCodes);
							}
							catch (EElSSLCmdClientError E)
							{
								if (!SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
									throw new EElSMTPError(169989, E.getSupplErrorCode(), SBStrUtils.stringTrim(FLastGotString));
								else
									throw E;
							}
							break;

						case 3:
							loginSASL(SASLMechanisms, getUsername(), getPassword());
							break;
					}

				}
				finally
				{
					if ((SASLMechanisms == null ? 0 : SASLMechanisms.length) > 0)
					{
						String[][] MechanismsRef = {SASLMechanisms};
						SBUtils.releaseArray(MechanismsRef);
						SASLMechanisms = MechanismsRef[0];
					}
				}
			}
			catch (EElSSLCmdClientError E1)
			{
				error = E1;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "Authenticate", error);
				throw new EElSMTPError(error.getErrorCode(), error.getSupplErrorCode(), 
					"User authentication failed: " + error.getMessage());
			}
		}

	}

	public final void clearSASLMechanisms()
	{
		FSASLMechanismsList.clear();
	}

	@Override
	public void close(boolean ANotify)
	{
		try
		{
			if ((!(ANotify)) && (getActive()))
				sendCmd("QUIT", SBSMTPClient.QUITAccCodes);
		}
		catch (Exception e)
		{
			if (!SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
				ANotify = true;
			else
				throw e;
		}

		FSendBuffer = new byte[0];
		super.close(ANotify);
	}

	protected final void doProgress(long ATotalSize, long ACurrentSize, TSBBoolean ACancel)
	{
		if (FOnProgress.method.code != null)
			FOnProgress.invoke(this, ATotalSize, ACurrentSize, ACancel);

	}

	protected final void doDSNEnvIDGenerate(TElStringList ARcptTo, TSBString AEnvID)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (ARcptTo != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "DoDSNEnvIDGenerate", "RcptTo:");

				for (int i = 0, stop5 = ARcptTo.getCount() - 1; i <= stop5; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "DoDSNEnvIDGenerate", ARcptTo.getString(i));
			}

		}

		if (FOnDSNEnvIDGenerate.method.code != null)
			FOnDSNEnvIDGenerate.invoke(this, ARcptTo, AEnvID);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoDSNEnvIDGenerate", TSBString.assign(TSBString.plus("EnvID: ", AEnvID)));

	}

	protected final void doDSNOptions(String ARcptTo, short[] AOptions)
	{
		short[] local;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoDSNOptions", "RcptTo: " + ARcptTo);

		if (FOnDSNOptions.method.code != null)
		{
			local = new short[] {AOptions[0]};
			FOnDSNOptions.invoke(this, ARcptTo, local); 
			AOptions[0] = local[0];
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoDSNOptions", "Options: " + SBStrUtils.intToStr(AOptions[0]));

	}

	protected final String encodeUsername(String AUserName, String APassword, boolean AUseWorkaround)
	{
		String tempVar;
		String Workaround = null, Correct = null;
		String result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "EncodeUsername", "AUsername: " + AUserName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "EncodeUsername", "APassword: " + SBUtils.stringOfChar('*', APassword == null ? 0 : APassword.length()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "EncodeUsername", "UseWorkaround: " + SBUtils.sbBoolToStr(AUseWorkaround));
		}

		if (!(AUseWorkaround))
		{
			tempVar = AUserName + '\0' + AUserName + '\0' + APassword;
			Correct = SBEncoding.base64EncodeString(tempVar, false);
			String[] TempRef = {tempVar};
			SBUtils.releaseString(TempRef);
			tempVar = TempRef[0];
		}
		else
		{
			tempVar = AUserName + '\0' + APassword;
			Workaround = SBEncoding.base64EncodeString(tempVar, false);
			String[] TempRef = {tempVar};
			SBUtils.releaseString(TempRef);
			tempVar = TempRef[0];
		}

		result = (AUseWorkaround) ? Workaround : Correct;

		// the result carries the password, so only its length is dumped
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "EncodeUsername", "Result: " + SBUtils.stringOfChar('*', result == null ? 0 : result.length()));

		return result;
	}

	public final void login()
	{
		if (FAllowAuthentication)
			authenticate();

	}

	@Override
	public void open()
	{
		long tt;

		SBUtils.checkLicenseKey();

		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(19))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		tt = 1 - (SBUtils.getTimeLen() & 0xFFFFFFFFL);
		if (tt != 0)
			SBSMTPClient.tickCounter();

		FLastGotString = "";
		FState = TSBSMTPState.ssPlain;
		FInBuffer = new byte[0];
		FErrorOccured = false;
		FExtEHLOSupported = false;

		FClient.setEnabled(getUseSSL() && FSSLMode.fpcOrdinal() == 1);
		super.open();

		if ((FClient.getEnabled()) && FClient.getActive())
			FState = TSBSMTPState.ssEncrypted;
		FSendBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FSendBuffer, new byte[FSendBufferSize], false, true);
		short ReplyCode = getReply();
		if (ReplyCode != 220)
			throw new EElSMTPError(165889, ReplyCode, "Unaccepted server reply code %d", ReplyCode);

		sendEHLO();
		if ((FUseSSL) && (FSSLMode.fpcOrdinal() == 2))
			establishSSLSession();

	}

	public final void establishSSLSession()
	{
		int StartTime;
		EObnoRixError error;

		try
		{
			try
			{
				sendCmd("STARTTLS", SBSMTPClient.StartTLSAccCodes);
			}
			catch (EElSSLCmdClientError E)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "EstablishSSLSession", E);
				if (E.getErrorCode() == 500)
				{
					FState = TSBSMTPState.ssPlain;
				}
				throw E;
			}

			FErrorOccured = false;
			FClient.close(false);
			FClient.setEnabled(true);
			FClient.open();
			StartTime = (int) SBDateUtils.getTickCount();
			while (!(FClient.getActive()) && !(FErrorOccured))
			{
				if ((getSocketTimeout() > 0) && (Integer.compareUnsigned(getSocketTimeout(), SBDateUtils.tickDiff(StartTime, (int) (SBDateUtils.getTickCount()))) <= 0))
					doError(this, 73730, true, false);
				else
					dataAvailable();
			}

			if (!(FClient.getActive()))
				FState = TSBSMTPState.ssPlain;
			else
				FState = TSBSMTPState.ssEncrypted;

			if (FErrorOccured)
				throw new EElSMTPError(75782, FErrorCode, "Server cannot perform SSL negotiation due to error %d", FErrorCode);
		}
		catch (EElSSLCmdClientError E)
		{
			error = E;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "EstablishSSLSession", error);
			if (!(error instanceof EElSMTPError))
				throw new EElSMTPError(75782, error.getErrorCode(), "Server cannot perform SSL negotiation due to error %d", error.getErrorCode());
			else
				throw error;
		}

		if (FExtEHLOSupported)
			sendEHLO();

	}

	@Override
	protected void doError(TObject Sender, int ErrorCode, boolean Fatal, boolean Remote)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoError", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoError", "Fatal: " + SBUtils.sbBoolToStr(Fatal));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "DoError", "Remote: " + SBUtils.sbBoolToStr(Remote));
		}

		if (Fatal)
			FErrorOccured = true;

		super.doError(Sender, ErrorCode, Fatal, Remote);
	}

	public final boolean getSSLActive()
	{
		return FState.fpcOrdinal() == 1;
	}

	public final void send(TElMessage AMessage)
	{
		int StopSend;
		TElStream MemStream;
		String Sender = "";
		TElStringList Recipients;

		if (AMessage.getSender().getCount() == 0)
		{
			if (AMessage.getFrom().getCount() == 0)
				Sender = SBStrUtils.EmptyString;
			else
				Sender = AMessage.getFrom().getAddress(0).getAddress();

		}
		else
			Sender = AMessage.getSender().getAddress(0).getAddress();

		Recipients = new TElStringList();
		try
		{
			for (int i = 0, stop3 = AMessage.getTo_().getCount() - 1; i <= stop3; i++)
				Recipients.add(AMessage.getTo_().getAddress(i).getAddress());

			for (int i = 0, stop4 = AMessage.getCC().getCount() - 1; i <= stop4; i++)
				Recipients.add(AMessage.getCC().getAddress(i).getAddress());

			for (int i = 0, stop5 = AMessage.getBCC().getCount() - 1; i <= stop5; i++)
				Recipients.add(AMessage.getBCC().getAddress(i).getAddress());

			MemStream = new TElMemoryStream();
			try
			{
				if ((StopSend = AMessage.assembleMessage(MemStream, false)) != 0)
					throw new EElMIMEError(161794, StopSend, "Mail message assembly failed with error %d", StopSend);
				MemStream.setPosition(0L);
				send(Sender, Recipients, MemStream);
			}
			finally
			{
				Object[] StreamRef = {MemStream};
				SBUtils.freeAndNil(StreamRef);
				MemStream = (TElMemoryStream) StreamRef[0];
			}

		}
		finally
		{
			Object[] RecipientsRef = {Recipients};
			SBUtils.freeAndNil(RecipientsRef);
			Recipients = (TElStringList) RecipientsRef[0];
			String[] SenderRef = {Sender};
			SBUtils.releaseString(SenderRef);
			Sender = SenderRef[0];
		}
	}

	public final void send(TElSimpleMIMEMessage AMessage)
	{
		TElStream Stream;

		Stream = new TElMemoryStream();
		try
		{
			AMessage.saveToStream(Stream);
			Stream.setPosition(0L);
			send(Stream);
		}
		finally
		{
			Object[] StreamRef = {Stream};
			SBUtils.freeAndNil(StreamRef);
			Stream = (TElMemoryStream) StreamRef[0];
		}
	}

	protected final void sendChunk(byte[] ABuffer, int AOffset, int ACount, boolean ALast)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunk", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunk", ABuffer, 0, ABuffer == null ? 0 : ABuffer.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunk", "Start: " + SBStrUtils.intToStr(AOffset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunk", "Count: " + SBStrUtils.intToStr(ACount));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunk", "Last: " + SBUtils.sbBoolToStr(ALast));
		}

		String LenStr;

		LenStr = "BDAT " + SBStrUtils.intToStr(ACount);
		if (ALast)
			LenStr += " LAST";
		LenStr += "\r\n";
		byte[] LenStrBuf = SBUtils.bytesOfString(LenStr);
		String[] LenStrRef = {LenStr};
		SBUtils.releaseString(LenStrRef);
		LenStr = LenStrRef[0];
		sendCached(LenStrBuf, 0, LenStrBuf == null ? 0 : LenStrBuf.length, false);
		byte[][] LenStrBufRef = {LenStrBuf};
		SBUtils.releaseArray(LenStrBufRef);
		LenStrBuf = LenStrBufRef[0];
		sendCached(ABuffer, AOffset, ACount, false);
		flushCache();
		checkReply(getReply(), SBSMTPClient.BDATAccCodes);

	}

	protected final void sendChunked(String ASender, TElStringList ARcptTo, TElStream AStream)
	{
		byte[] DataToSend = new byte[0];

		TSBBoolean AIncludeORCPT = new TSBBoolean();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendChunked", "MailFrom: " + ASender);
			if (ARcptTo != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "SendChunked", "RcptTo:");

				for (int i = 0, stop5 = ARcptTo.getCount() - 1; i <= stop5; i++)
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
						"TElSMTPClient", "SendChunked", ARcptTo.getString(i));
			}

			if (AStream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "SendChunked", "Message:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "Mail", "SBSMTPClient", 
					"TElSMTPClient", "SendChunked", AStream);
			}

		}

		int SentData;
		long AllDataSize, SendPos;
		StringBuilder ResponseCommand;
		int i;
		TSBBoolean Cancel = new TSBBoolean();
		TElStringList HeadList;

		FSendBufferOffset = 0;
		try
		{
			ResponseCommand = new StringBuilder(50);
			try
			{
				ResponseCommand.append("MAIL FROM: <").append(ASender).append("> BODY=BINARYMIME");
				if (FExtDSNSupported)
				{
					ResponseCommand.append(" RET=").append(retTypeToStr(FDSNReturnType)).append(" ENVID=").append(generateEnvid(ARcptTo));
				}

				sendCmd(ResponseCommand.toString(), SBSMTPClient.FROMAccCodes);
				for (i = 0; i <= ARcptTo.getCount() - 1; i++)
				{
					ResponseCommand.setLength(0);
					ResponseCommand.append("RCPT TO: <").append(ARcptTo.getString(i)).append('>');
					if (FExtDSNSupported)
					{
						ResponseCommand.append(" NOTIFY=").append(notifyOptionsToStr(ARcptTo.getString(i), FDSNOptions, AIncludeORCPT));
						if (TSBBoolean.assign(AIncludeORCPT))
							ResponseCommand.append(" ORCPT=rfc822;").append(ARcptTo.getString(i));
					}

					sendCmd(ResponseCommand.toString(), SBSMTPClient.RCPTAccCodes);
				}
			}
			finally
			{
				Object[] BuilderRef = {ResponseCommand};
				SBUtils.freeAndNil(BuilderRef);
				ResponseCommand = (StringBuilder) BuilderRef[0];
			}

			TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			SendPos = 0;
			AllDataSize = SBStreams.streamSize(AStream);

			if (FRemoveBCC)
			{
				HeadList = new TElStringList();
				try
				{
					TByteArrayConst Header = new TByteArrayConst();
					TByteArrayConst.assign(system.fpc_ansistr_to_unicodestr(getHeaderFromStream(AStream))).fpcDeepCopy(Header);
					HeadList.setText(SBUtils.stringOfBytes(Header));
					i = 0;
					while (HeadList.getCount() > i)
					{
						if (!SBStrUtils.stringStartsWith(HeadList.getString(i), "BCC:", true))
						{
							i++;
							continue;
						}
						AllDataSize = AllDataSize - (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) + 2);
						HeadList.removeAt(i);
						// folded continuation lines of the BCC field
						while (HeadList.getCount() > i && (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) > 0) && (HeadList.getString(i).charAt(0) == ' ' || HeadList.getString(i).charAt(0) == '\u0009'))
						{
							AllDataSize = AllDataSize - (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) + 2);
							HeadList.removeAt(i);
						}
						break;
					}
					DataToSend = SBUtils.bytesOfString(HeadList.getText());
				}
				finally
				{
					Object[] HeadListRef = {HeadList};
					SBUtils.freeAndNil(HeadListRef);
					HeadList = (TElStringList) HeadListRef[0];
				}

				doProgress(AllDataSize, 0L, Cancel);
				if (TSBBoolean.assign(Cancel))
				{
					close(true);
					byte[][] DataRef = {DataToSend};
					SBUtils.releaseArray(DataRef);
					DataToSend = DataRef[0];
					return;
				}

				while ((DataToSend == null ? 0 : DataToSend.length) > SendPos)
				{
					SentData = (int) (SBUtils.min(FBinaryChunkSize, ((DataToSend == null ? 0 : DataToSend.length) - SendPos)));
					SendPos += SentData;
					sendChunk(DataToSend, ((int) (SendPos - SentData)), SentData, SendPos == (DataToSend == null ? 0 : DataToSend.length) && SBStreams.streamSize(AStream) == AStream.getPosition());

					doProgress(AllDataSize, SendPos, Cancel);
					if (TSBBoolean.assign(Cancel))
					{
						close(true);
						byte[][] DataRef = {DataToSend};
						SBUtils.releaseArray(DataRef);
						DataToSend = DataRef[0];
						return;
					}

				}
			}

			doProgress(AllDataSize, SendPos, Cancel);
			if (TSBBoolean.assign(Cancel))
			{
				close(true);
				byte[][] DataRef = {DataToSend};
				SBUtils.releaseArray(DataRef);
				DataToSend = DataRef[0];
				return;
			}

			DataToSend = (byte[]) system.fpc_setlength_dynarr_generic(DataToSend, new byte[FBinaryChunkSize], false, true);
			while (SBStreams.streamSize(AStream) > AStream.getPosition())
			{
				SentData = AStream.read(DataToSend, 0, DataToSend == null ? 0 : DataToSend.length);
				sendChunk(DataToSend, 0, SentData, SBStreams.streamSize(AStream) == SBStreams.streamPosition(AStream));

				SendPos += SentData;
				doProgress(AllDataSize, SendPos, Cancel);
				if (TSBBoolean.assign(Cancel))
				{
					close(true);
					byte[][] DataRef = {DataToSend};
					SBUtils.releaseArray(DataRef);
					DataToSend = DataRef[0];
					return;
				}
			}

			byte[][] DataRef = {DataToSend};
			SBUtils.releaseArray(DataRef);
			DataToSend = DataRef[0];
		}
		catch (EElSSLCmdClientError e)
		{
			String temp;
			temp = FLastGotString;
			sendCmd("RSET", SBSMTPClient.RSETAccCodes);
			FLastGotString = temp;
			throw e;
		}

	}

	protected final void sendEHLO()
	{
		String CmdStr;
		short ResponseCode;

		FExtEHLOSupported = false;
		FExtAuthLoginSupported = false;
		FExtAuthPlainSupported = false;
		FExtBinarySupported = false;
		FExtChunkingSupported = false;
		FExtDSNSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
		FExtStartTLSSupported = false;
		FExtStatusCodesSupported = false;
		FMaxMessageSize = 0;

		String ActualDomain = FDomain;
		if (SBStrUtils.stringIsEmpty(ActualDomain))
			ActualDomain = FSocket.getLocalHostName();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "SendEHLO", "ActualDomain: " + ActualDomain);

		CmdStr = "EHLO " + ActualDomain;
		ResponseCode = sendCmd(CmdStr, SBSMTPClient.EHLOAccCodes);
		if ((ResponseCode == 550) || (ResponseCode == 504))
			throw new EElSMTPError(169986, ResponseCode, "Unaccepted domain name", ResponseCode);
		if (ResponseCode != 250)
		{
			CmdStr = "HELO " + ActualDomain;
			ResponseCode = sendCmd(CmdStr, SBSMTPClient.EHLOAccCodes);
			if ((ResponseCode == 550) || (ResponseCode == 504))
				throw new EElSMTPError(169986, ResponseCode, "Unaccepted domain name", ResponseCode);
			if (ResponseCode == 250)
				return;
			throw new EElSSLCmdClientError(169985, ResponseCode, "Unaccepted server reply code %d", ResponseCode);
		}
		FExtEHLOSupported = true;
		parseEHLO(FLastGotString);

	}

	public final void send(String ASender, TElStringList ARcptTo, TElStream AStream)
	{
		int SentData, i;
		long AllDataSize, StreamPos, tmp;
		TSBBoolean Cancel = new TSBBoolean();
		byte[] DataToSend;
		TElStringList HeadList;
		StringBuilder ResponseCommand;
		TSBBoolean AIncludeORCPT = new TSBBoolean();

		DataToSend = new byte[0];
		if (!(FExtBinarySupported) || !(FExtChunkingSupported) || !(getAllowBinaryMode()))
		{

			FSendBufferOffset = 0;
			FSendBufferLastBytes = 0;

			StreamPos = SBStreams.streamPosition(AStream);
			AllDataSize = SBStreams.streamSize(AStream) - StreamPos;
			if (FRemoveBCC)
			{
				HeadList = new TElStringList();
				try
				{
					TByteArrayConst Header = new TByteArrayConst();
					TByteArrayConst.assign(system.fpc_ansistr_to_unicodestr(getHeaderFromStream(AStream))).fpcDeepCopy(Header);
					HeadList.setText(SBUtils.stringOfBytes(Header));
					i = 0;
					while (HeadList.getCount() > i)
					{
						if (!SBStrUtils.stringStartsWith(HeadList.getString(i), "BCC:", true))
						{
							i++;
							continue;
						}
						AllDataSize = AllDataSize - (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) + 2);
						HeadList.removeAt(i);
						// folded continuation lines of the BCC field
						while (HeadList.getCount() > i && (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) > 0) && (HeadList.getString(i).charAt(0) == ' ' || HeadList.getString(i).charAt(0) == '\u0009'))
						{
							AllDataSize = AllDataSize - (((HeadList.getString(i) == null) ? 0 : HeadList.getString(i).length()) + 2);
							HeadList.removeAt(i);
						}
						break;
					}
					DataToSend = SBUtils.bytesOfString(HeadList.getText());
				}
				finally
				{
					Object[] HeadListRef = {HeadList};
					SBUtils.freeAndNil(HeadListRef);
					HeadList = (TElStringList) HeadListRef[0];
				}
			}

			try
			{
				ResponseCommand = new StringBuilder(50);
				ResponseCommand.append("MAIL FROM: <").append(ASender).append('>');
				if (FExtSizeSupported)
				{
					ResponseCommand.append(" SIZE=").append(SBStrUtils.intToStr(AllDataSize));
				}
				if (FExtDSNSupported)
				{
					ResponseCommand.append(" RET=").append(retTypeToStr(FDSNReturnType)).append(" ENVID=").append(generateEnvid(ARcptTo));
				}

				sendCmd(ResponseCommand.toString(), SBSMTPClient.FROMAccCodes);
				for (i = 0; i <= ARcptTo.getCount() - 1; i++)
				{
					ResponseCommand.setLength(0);
					ResponseCommand.append("RCPT TO: <").append(ARcptTo.getString(i)).append('>');
					if (FExtDSNSupported)
					{
						ResponseCommand.append(" NOTIFY=").append(notifyOptionsToStr(ARcptTo.getString(i), FDSNOptions, AIncludeORCPT));
						if (TSBBoolean.assign(AIncludeORCPT))
							ResponseCommand.append(" ORCPT=rfc822;").append(SBSMTPClient.encodeXtext(ARcptTo.getString(i)));
					}

					sendCmd(ResponseCommand.toString(), SBSMTPClient.RCPTAccCodes);
				}

				sendCmd("DATA", SBSMTPClient.DATAAccCodes);
				TSBBoolean.assign(false).fpcDeepCopy(Cancel);
				tmp = 0;
				if (FRemoveBCC)
				{
					doProgress(AllDataSize, 0L, Cancel);
					if (TSBBoolean.assign(Cancel))
					{
						close(true);
						byte[][] DataRef = {DataToSend};
						SBUtils.releaseArray(DataRef);
						DataToSend = DataRef[0];
						return;
					}
					sendCached(DataToSend, 0, DataToSend == null ? 0 : DataToSend.length, false);
					tmp = DataToSend == null ? 0 : DataToSend.length;
					doProgress(AllDataSize, tmp, Cancel);
					if (TSBBoolean.assign(Cancel))
					{
						close(true);
						byte[][] DataRef = {DataToSend};
						SBUtils.releaseArray(DataRef);
						DataToSend = DataRef[0];
						return;
					}
				}
				doProgress(AllDataSize, tmp, Cancel);
				if (!TSBBoolean.assign(Cancel))
				{
					byte[][] DataRef = {DataToSend};
					SBUtils.releaseArray(DataRef);
					DataToSend = (byte[]) system.fpc_setlength_dynarr_generic(DataRef[0], new byte[FBinaryChunkSize], false, true);
					while (SBStreams.streamSize(AStream) > AStream.getPosition())
					{
						SentData = AStream.read(DataToSend, 0, DataToSend == null ? 0 : DataToSend.length);
						sendCached(DataToSend, 0, SentData, true);
						tmp += SentData;
						doProgress(AllDataSize, tmp, Cancel);
						if (TSBBoolean.assign(Cancel))
						{
							close(true);
							DataRef = new byte[][] {DataToSend};
							SBUtils.releaseArray(DataRef);
							DataToSend = DataRef[0];
							return;
						}
					}

					// when the data already ends with CR LF, only "." CR LF is appended
					if ((FSendBufferLastBytes & 0xFFFF) == ((13 << 8) | 10))
					{
						sendCached(SBSMTPClient.MessageEnd, 2, 3, false);
					}
					else
					{
						sendCached(SBSMTPClient.MessageEnd, 0, 5, false);
					}
					flushCache();
					short ReplyCode = getReply();
					if (ReplyCode != 250)
						throw new EElSSLCmdClientError(169985, ReplyCode, "Unaccepted server reply code %d", ReplyCode);

					DataRef = new byte[][] {DataToSend};
					SBUtils.releaseArray(DataRef);
					DataToSend = DataRef[0];
					return;
				}

				close(true);
				byte[][] DataRef = {DataToSend};
				SBUtils.releaseArray(DataRef);
				DataToSend = DataRef[0];
			}
			catch (EElSSLCmdClientError e)
			{
				String temp;
				temp = FLastGotString;
				sendCmd("RSET", SBSMTPClient.RSETAccCodes);
				FLastGotString = temp;
				throw e;
			}

		}
		else
			sendChunked(ASender, ARcptTo, AStream);

	}

	public final void send(String ASender, TElStringList ARcptTo, TElStringList AMessage)
	{
		TElStream Stream;

		Stream = new TElMemoryStream();
		try
		{
			AMessage.saveToStream(Stream);
			Stream.setPosition(0L);
			send(ASender, ARcptTo, Stream);
		}
		finally
		{
			Object[] StreamRef = {Stream};
			SBUtils.freeAndNil(StreamRef);
			Stream = (TElMemoryStream) StreamRef[0];
		}
	}

	protected final void parseEHLO(String AReply)
	{
		String CurLine = "";
		String[] Fields;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "ParseEHLO", "AReply: " + AReply);

		int i;
		TElStringList ReplyList;

		ReplyList = new TElStringList();

		try
		{
			ReplyList.setText(AReply);
			// the first line is the greeting; the others carry "250-" or "250 " before the extension
			for (i = 1; i <= ReplyList.getCount() - 1; i++)
			{
				CurLine = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(ReplyList.getString(i), 5));

				if (SBStrUtils.stringStartsWith(CurLine, "SIZE ", true))
				{
					FExtSizeSupported = true;
					FMaxMessageSize = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(CurLine, 6), 0);
				}

				else if (SBStrUtils.stringEquals(CurLine, "BINARYMIME", true))
					FExtBinarySupported = true;

				else if (SBStrUtils.stringEquals(CurLine, "CHUNKING", true))
					FExtChunkingSupported = true;

				else if (SBStrUtils.stringEquals(CurLine, "DSN", true))
					FExtDSNSupported = true;

				else if (SBStrUtils.stringEquals(CurLine, "STARTTLS", true))
					FExtStartTLSSupported = true;

				else if (SBStrUtils.stringEquals(CurLine, "ENHANCEDSTATUSCODES", true))
					FExtStatusCodesSupported = true;

				else if (SBStrUtils.stringStartsWith(CurLine, "AUTH ", true))
				{
					// process authentication modes
					Fields = SBStrUtils.stringSplit(CurLine, ' ', true);
					for (int j = 1, stop16 = (Fields == null ? 0 : Fields.length) - 1; j <= stop16; j++)
					{
						CurLine = Fields[j];
						if (SBStrUtils.stringEquals(CurLine, "PLAIN", true))
							FExtAuthPlainSupported = true;
						else if (SBStrUtils.stringEquals(CurLine, "LOGIN", true))
							FExtAuthLoginSupported = true;
						else if (SBStrUtils.stringEquals(CurLine, "DIGEST-MD5", true) || SBStrUtils.stringEquals(CurLine, "CRAM-MD5", true) || SBStrUtils.stringEquals(CurLine, "NTLM", true) || SBStrUtils.stringEquals(CurLine, "GSSAPI", true) || SBStrUtils.stringEquals(CurLine, "ANONYMOUS", true) || SBStrUtils.stringEquals(CurLine, "XOAUTH2", true))
						{
							FExtSASLLoginSupported = true;
							FExtSASLMechanisms = (String[]) system.fpc_setlength_dynarr_generic(FExtSASLMechanisms, new String[(FExtSASLMechanisms == null ? 0 : FExtSASLMechanisms.length) + 1], false, true);
							FExtSASLMechanisms[(FExtSASLMechanisms == null ? 0 : FExtSASLMechanisms.length) - 1] = CurLine;
						}
					}
					String[][] FieldsRef = {Fields};
					SBUtils.releaseArray(FieldsRef);
					Fields = FieldsRef[0];
				}
			}
		}
		finally
		{
			Object[] ReplyListRef = {ReplyList};
			SBUtils.freeAndNil(ReplyListRef);
			ReplyList = (TElStringList) ReplyListRef[0];
			String[] CurLineRef = {CurLine};
			SBUtils.releaseString(CurLineRef);
			CurLine = CurLineRef[0];
		}

	}

	protected final void putToCache(byte[] ABuffer, int AOffset, int ACount)
	{
		byte[] DumpBuffer;
		int i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			DumpBuffer = new byte[ABuffer == null ? 0 : ABuffer.length];
			SBBufferUtils.sbMove(ABuffer, 0, DumpBuffer, 0, ABuffer == null ? 0 : ABuffer.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "PutToCache", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "PutToCache", DumpBuffer, 0, DumpBuffer.length);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "PutToCache", "Offset: " + SBStrUtils.intToStr(AOffset));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "PutToCache", "Count: " + SBStrUtils.intToStr(ACount));
		}

		while (ACount > 0)
		{
			i = (int) (SBUtils.min((long) (ACount), (long) ((FSendBuffer == null ? 0 : FSendBuffer.length) - FSendBufferOffset)));
			if (i > 0)
			{
				SBBufferUtils.sbMove(ABuffer, AOffset, FSendBuffer, FSendBufferOffset, i);
				AOffset += i;
				FSendBufferOffset += i;
				ACount -= i;
				// keep the last two bytes written, for line-start detection
				if (FSendBufferOffset != 1)
					FSendBufferLastBytes = (short) ((((((FSendBuffer[FSendBufferOffset - 2] & 0xFF) << 8) & 0xFF00) | (FSendBuffer[FSendBufferOffset - 1] & 0xFF))));
				else
					FSendBufferLastBytes = (short) (((((FSendBufferLastBytes & 0xFFFF) << 8) & 0xFF00) | (FSendBuffer[0] & 0xFF)));
			}
			if ((FSendBuffer == null ? 0 : FSendBuffer.length) == FSendBufferOffset)
			{
				sendData(FSendBuffer, 0, FSendBufferOffset);
				FSendBufferOffset = 0;
			}
		}

	}

	protected final void putToCache(byte AByte)
	{
		int I;

		I = AByte & 0xFF;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Mail", "SBSMTPClient", 
				"TElSMTPClient", "PutToCache", "B: " + SBStrUtils.intToStr(I));

		if ((FSendBuffer == null ? 0 : FSendBuffer.length) == FSendBufferOffset)
			flushCache();
		FSendBuffer[FSendBufferOffset] = (byte) (I);
		FSendBufferOffset++;

	}

	public final void send(TElStream AStream)
	{
		String Sender = "";
		long MIMEPos;
		AnsistringClass DataStream;
		TElStringList Recipients;
		TElMailAddressList From;

		MIMEPos = SBStreams.streamPosition(AStream);
		DataStream = getHeaderFromStream(AStream);
		SBStreams.setStreamPosition(AStream, MIMEPos);

		Recipients = new TElStringList();

		try
		{
			// process headers
			TElMessageHeader headers = new TElMessageHeader();
			try
			{
				String[] tempVar = {""};
				int StopSend;
				if ((StopSend = headers.parse(DataStream, tempVar, false)) > 1)
					throw new EElSMTPError(161796, "Failed to parse message header");

				From = headers.getMailAddressList("Sender", 0);
				if (From == null)
					From = headers.getMailAddressList("From", 0);
				if (From == null)
					throw new EElSMTPError(161793, "No message originator found");
				if (From.getTotalCount() == 0)
					throw new EElSMTPError(161793, "No message originator found");
				if (From.getTotalCount() > 1)
					throw new EElSMTPError(161797, "Multiple message originators found");
				Sender = From.getAddressFromAll(0).getAddress();

				addAddresses(headers.getMailAddressList("To", 0), Recipients);
				addAddresses(headers.getMailAddressList("Cc", 0), Recipients);
				addAddresses(headers.getMailAddressList("Bcc", 0), Recipients);

				if (Recipients.getCount() == 0)
					throw new EElSMTPError(161793, "No message recipients found");

			}
			finally
			{
				Object[] HeadersRef = {headers};
				SBUtils.freeAndNil(HeadersRef);
				headers = (TElMessageHeader) HeadersRef[0];
			}

			send(Sender, Recipients, AStream);

		}
		finally
		{
			Object[] RecipientsRef = {Recipients};
			SBUtils.freeAndNil(RecipientsRef);
			Recipients = (TElStringList) RecipientsRef[0];
			String[] SenderRef = {Sender};
			SBUtils.releaseString(SenderRef);
			Sender = SenderRef[0];
			AnsistringClass[] DataStreamRef = {DataStream};
			SBUtils.releaseString(DataStreamRef);
			DataStream = DataStreamRef[0];
		}
	}

	public TElSMTPClient()
	{
		super();
		FPort = 25;
		FAllowAuthentication = true;
		FAllowBinaryMode = false;
		FBinaryChunkSize = 32768;
		FForceAuthentication = false;
		FRemoveBCC = true;
		FSSLMode = TSBSSLMode.smExplicit;
		FState = TSBSMTPState.ssPlain;
		FUseSSL = false;
		FPassword = SBStrUtils.EmptyString;
		FUsername = SBStrUtils.EmptyString;
		FDomain = SBStrUtils.EmptyString;
		FExtEHLOSupported = false;
		FExtAuthLoginSupported = false;
		FExtAuthPlainSupported = false;
		FExtBinarySupported = false;
		FExtChunkingSupported = false;
		FExtDSNSupported = false;
		FExtSASLLoginSupported = false;
		FExtSizeSupported = false;
		FExtStartTLSSupported = false;
		FExtStatusCodesSupported = false;
		FMaxMessageSize = 0;
		FSASLMechanismsList = new TElStringList();
		FExtSASLMechanisms = new String[0];
		FSendBufferSize = 65536;
		FSendBufferOffset = 0;
		FSendBuffer = new byte[0];
		FAuthPlainPriority = 20;
		FAuthLoginPriority = 10;
		FAuthSASLPriority = 30;

		setSASLMechanism("DIGEST-MD5", true);
		setSASLMechanism("CRAM-MD5", true);
		setSASLMechanism("NTLM", true);

		FDSNOptions = 0;
		FDSNReturnType = SBSMTPClient.srtHeaders;
	}

	public static void fpc_init_typed_consts_helper() {
		 
	}

	public boolean getAllowAuthentication() { return FAllowAuthentication; }

	public boolean getAllowBinaryMode() { return FAllowBinaryMode; }

	public int getAuthLoginPriority() { return FAuthLoginPriority; }

	public int getAuthPlainPriority() { return FAuthPlainPriority; }

	public int getAuthSASLPriority() { return FAuthSASLPriority; }

	public int getBinaryChunkSize() { return FBinaryChunkSize; }

	public short getDSNOptions() { return FDSNOptions; }

	public short getDSNReturnType() { return FDSNReturnType; }

	public String getDomain() { return FDomain; }

	public String[] getExtSASLMechanisms() {
		return FExtSASLMechanisms;
	}

	public boolean getExtensionAuthLoginSupported() { return FExtAuthLoginSupported; }

	public boolean getExtensionAuthPlainSupported() { return FExtAuthPlainSupported; }

	public boolean getExtensionBinarySupported() { return FExtBinarySupported; }

	public boolean getExtensionChunkingSupported() { return FExtChunkingSupported; }

	public boolean getExtensionDSNSupported() { return FExtDSNSupported; }

	public boolean getExtensionEHLOSupported() { return FExtEHLOSupported; }

	public boolean getExtensionSASLLoginSupported() { return FExtSASLLoginSupported; }

	public boolean getExtensionSizeSupported() { return FExtSizeSupported; }

	public boolean getExtensionStatusCodesSupported() { return FExtStatusCodesSupported; }

	public boolean getForceAuthentication() { return FForceAuthentication; }

	public int getMaxMessageSize() { return FMaxMessageSize; }

	public TSBSMTPDSNEnvIDGenerateEvent getOnDSNEnvIDGenerate() {
		TSBSMTPDSNEnvIDGenerateEvent tmp = new TSBSMTPDSNEnvIDGenerateEvent();
		FOnDSNEnvIDGenerate.fpcDeepCopy(tmp);
		return tmp; 
	}

	public TSBSMTPDSNOptionsEvent getOnDSNOptions() {
		TSBSMTPDSNOptionsEvent tmp = new TSBSMTPDSNOptionsEvent();
		FOnDSNOptions.fpcDeepCopy(tmp);
		return tmp; 
	}

	public TSBProgressEvent getOnProgress() {
		TSBProgressEvent tmp = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(tmp);
		return tmp; 
	}

	public String getPassword() { return FPassword; }

	public boolean getRemoveBCC() { return FRemoveBCC; }

	public final int getSASLMechanismPriorities(String AMechanism) { return getSASLMechanismPriority(AMechanism); }

	public TSBSSLMode getSSLMode() {
		TSBSSLMode tmp = TSBSSLMode.smNone;
		tmp = FSSLMode;
		return tmp; 
	}

	public int getSendBufferSize() { return FSendBufferSize; }

	public boolean getUseSSL() { return FUseSSL; }

	public String getUsername() { return FUsername; }

	public void setAllowAuthentication(boolean value) { FAllowAuthentication = value; }

	public void setAllowBinaryMode(boolean value) { FAllowBinaryMode = value; }

	public void setAuthLoginPriority(int value) { FAuthLoginPriority = value; }

	public void setAuthPlainPriority(int value) { FAuthPlainPriority = value; }

	public void setAuthSASLPriority(int value) { FAuthSASLPriority = value; }

	public final void setBinaryChunkSize(int value) {
		if ((value != FBinaryChunkSize) && (value >= 1024))
			FBinaryChunkSize = value; 
	}

	public void setDSNOptions(short value) { FDSNOptions = value; }

	public void setDSNReturnType(short value) { FDSNReturnType = value; }

	public void setDomain(String value) { FDomain = value; }

	public void setForceAuthentication(boolean value) { FForceAuthentication = value; }

	public void setOnDSNEnvIDGenerate(TSBSMTPDSNEnvIDGenerateEvent value) { value.fpcDeepCopy(FOnDSNEnvIDGenerate); }

	public void setOnDSNOptions(TSBSMTPDSNOptionsEvent value) { value.fpcDeepCopy(FOnDSNOptions); }

	public void setOnProgress(TSBProgressEvent value) { value.fpcDeepCopy(FOnProgress); }

	public void setPassword(String value) { FPassword = value; }

	public void setRemoveBCC(boolean value) { FRemoveBCC = value; }

	public final void setSASLMechanismPriorities(String AMechanism, int APriority) { setSASLMechanismPriority(AMechanism, APriority); }

	public void setSSLMode(TSBSSLMode value) { FSSLMode = value; }

	public void setUseSSL(boolean value) { FUseSSL = value; }

	public void setUsername(String value) { FUsername = value; }

}
