package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBCloseReason;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBReceiveState;

public class TElSSLClient extends TElSSLClass
{
	/**
	 * Bytes 0 and 1 hold the SSL2 record header; the handshake message starts at byte 2.
	 */
	protected byte[] FOutBuffer;
	protected int FByteBufferIndex;
	protected int FByteBufferNeeded;
	protected boolean FKeyAvailable;
	protected TSSL2State FSSL2State;
	protected byte[] FSSL2Challenge;
	protected byte[] FSSL2SessionID;
	protected int FSSL2ClientSequenceNumber;
	protected int FSSL2ServerSequenceNumber;
	protected TSSL3State FSSL3State;
	protected TSSL3CipherSuite[] FSSL3CipherSuites;
	protected byte[] FSSL3ClientRandom;
	protected TSSL3State FTLS1State;
	protected TSSL3CipherSuite[] FTLS1CipherSuites;
	protected byte[] FTLS1ClientRandom;
	protected TSBReceiveState FSSL3ReceiveState;
	protected TSBReceiveState FTLS1ReceiveState;
	protected TSBReceiveState FSSL2ReceiveState;
	protected boolean FSessionClosed;
	protected TSSL2CipherSuite[] FSSL2ClientCipherSuites;
	protected boolean FRenegotiating;
	
	/**
	 * Builds an SSL2-format hello that also lists SSL3/TLS suites. FOutBuffer must hold 27 + 3
	 * bytes per listed suite.
	 */
	protected final void ssl23SendClientHello()
	{
		// the buffer is taken before the protocol init runs
		byte[] outBuffer = FOutBuffer;
		int ssl2SpecLen;
		int ssl3SpecLen;
		int recordLen;
		ssl3SpecLen = 0;
		if (versionEnabled((short) 4))
		{
			tls1Init();
			outBuffer[2] = 1;
			outBuffer[3] = 3;
			if (versionEnabled((short) 16))
			{
				outBuffer[4] = 3;
			}
			else
			{
				if (versionEnabled((short) 8))
				{
					outBuffer[4] = 2;
				}
				else
				{
					outBuffer[4] = 1;
				}
			}
			ssl3SpecLen = (FTLS1CipherSuites != null ? FTLS1CipherSuites.length : 0);
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				ssl3Init();
				outBuffer[2] = 1;
				outBuffer[3] = 3;
				outBuffer[4] = 0;
				ssl3SpecLen = (FSSL3CipherSuites != null ? FSSL3CipherSuites.length : 0);
			}
		}
		FClientMaxVersion.Major = (byte)((short)(outBuffer[3] & 255));
		FClientMaxVersion.Minor = (byte)((short)(outBuffer[4] & 255));
		ssl2SpecLen = (FSSL2ClientCipherSuites != null ? FSSL2ClientCipherSuites.length : 0);
		// Every spec takes 3 bytes; SSL3/TLS suites get a leading zero byte. Example: 2 SSL2 and 3
		// TLS suites give 15, sent as 0x00 0x0F.
		recordLen = (ssl2SpecLen + ssl3SpecLen) * 3;
		// cipher specs length
		outBuffer[5] = (byte)((short)(recordLen >>> 8 & 255));
		outBuffer[6] = (byte)((short)(recordLen & 255));
		// session id length
		outBuffer[7] = 0;
		outBuffer[8] = 0;
		// challenge length
		outBuffer[9] = 0;
		outBuffer[10] = 16;
		for (int i = 0,
		stop = ssl2SpecLen - 1;
		i <= stop; i++)
		{
			outBuffer[11 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].First & 255));
			outBuffer[12 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].Second & 255));
			outBuffer[13 + (i * 3)] = (byte)((short)(FSSL2ClientCipherSuites[i].Third & 255));
		}
		if (versionEnabled((short) 4))
		{
			for (int i = 0,
			stop = ssl3SpecLen - 1;
			i <= stop; i++)
			{
				outBuffer[11 + (ssl2SpecLen * 3) + (i * 3)] = 0;
				outBuffer[12 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FTLS1CipherSuites[i].First & 255)));
				outBuffer[13 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FTLS1CipherSuites[i].Second & 255)));
			}
			FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
			// the challenge goes right-aligned into the 32-byte client random
			for (int i = 0,
			stop = 15; i <= stop; i++)
			{
				FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
				// The session id is empty, so the challenge follows the specs at 2 record-header
				// bytes plus 9 header bytes.
				outBuffer[recordLen + 11 + i] = (byte)((short)(FSSL2Challenge[i] & 255));
				// FTLS1ClientRandom must already hold at least 32 bytes.
				FTLS1ClientRandom[i] = 0;
				FTLS1ClientRandom[i + 16] = (byte)((short)(FSSL2Challenge[i] & 255));
			}
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				for (int i = 0,
				stop = ssl3SpecLen - 1;
				i <= stop; i++)
				{
					outBuffer[11 + (ssl2SpecLen * 3) + (i * 3)] = 0;
					outBuffer[12 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FSSL3CipherSuites[i].First & 255)));
					outBuffer[13 + (ssl2SpecLen * 3) + (i * 3)] = (byte)(((short)(FSSL3CipherSuites[i].Second & 255)));
				}
				FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
				for (int i = 0,
				stop = 15; i <= stop; i++)
				{
					FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
					outBuffer[recordLen + 11 + i] = (byte)((short)(FSSL2Challenge[i] & 255));
					FSSL3ClientRandom[i] = 0;
					FSSL3ClientRandom[i + 16] = (byte)((short)(FSSL2Challenge[i] & 255));
				}
			}
		}
		FSSL2State = TSSL2State.stClientHelloSent;
		// 9 header bytes plus the 16-byte challenge
		recordLen += 25;
		ssl2SendOnRecordLayer(recordLen);
		if (versionEnabled((short) 4))
		{
			// The hash covers only the message, from byte 2, never the record header.
			tls1AddToHash(outBuffer, 2, recordLen);
			FSSLVersion.Major = 2;
			FSSLVersion.Minor = 31;
			FTLS1ReceiveState = TSBReceiveState.rsOneByteWanted;
		}
		else
		{
			if ((versionEnabled((short) 2)) && (!(versionEnabled((short) 4))))
			{
				ssl3AddToHash(outBuffer, 2, recordLen);
				FSSLVersion.Major = 2;
				FSSLVersion.Minor = 30;
				FSSL3ReceiveState = TSBReceiveState.rsOneByteWanted;
			}
		}
		// Reading restarts one byte at a time for the server's reply.
		FByteBufferIndex = 0;
		FByteBufferNeeded = 1;
	}
	
	protected final void ssl2Initialize()
	{
		FSSLVersion.Major = 2;
		FSSLVersion.Minor = 0;
		FSSL2ClientSequenceNumber = 0;
		FSSL2ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FSSL2ServerSequenceNumber = 0;
		FSSL2State = TSSL2State.stAlone;
		FSSL3State = TSSL3State.st3Alone;
		FTLS1State = TSSL3State.st3Alone;
		ssl2GetCipherSuites();
		FByteBufferIndex = 0;
		// The two-byte record header is the first thing read.
		FByteBufferNeeded = 2;
		FVersion = 1;
		FKeyAvailable = false;
	}
	
	protected final void ssl2Finalize()
	{
		// The flag is set before the close callback runs.
		FSessionClosed = true;
		doCloseConnection(TSBCloseReason.crClose);
	}
	
	protected final void ssl2Negotiate()
	{
		// With neither bit 2 nor 4 of FVersions set, only SSL2 is offered. Otherwise the SSL3 and
		// TLS suite lists are loaded first, since the combined hello reads their lengths.
		if ((short)(FVersions & 6) == 0)
		{
			ssl2SendClientHello();
		}
		else
		{
			ssl3GetCipherSuites();
			tls1GetCipherSuites();
			ssl23SendClientHello();
		}
	}
	
	protected final void ssl2SendOnRecordLayer(int dataLen)
	{
		// The high bit marks a two-byte header, so the length keeps only 15 bits; anything above
		// 32767 loses its top bit.
		FOutBuffer[0] = (byte)((byte)((dataLen >>> 8 & 127 | 128) & 255));
		FOutBuffer[1] = (byte)((byte)(dataLen & 255));
		// The sequence number rises once per record, before it is sent.
		FSSL2ClientSequenceNumber += 1;
		doSend(FOutBuffer, 0, dataLen + 2);
	}
	
	protected final void ssl2SendOnRecordLayer(byte[] data, byte[] pubKey)
	{
		byte[] header = new byte[0];
		try
		{
			// Null parts count as zero length.
			int dataLen = (data != null ? data.length : 0) + (pubKey != null ? pubKey.length : 0);
			FSSL2ClientSequenceNumber += 1;
			header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[2], false, true);
			header[0] = (byte)((byte)((dataLen >>> 8 & 127 | 128) & 255));
			header[1] = (byte)((byte)(dataLen & 255));
			doSend(header);
			doSend(data);
			doSend(pubKey);
		}
		finally
		{
			// The header is released even when a send throws.
			byte[][] releaseList = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseList, 0);
			releaseList[0] = header;
			SBUtils.releaseArray(releaseList);
			header = releaseList[0];
		}
	}
	
	protected final void ssl2SendOnRecordLayer(byte[] data, byte[] eData, byte[] pubKey, byte padding)
	{
		int dataLen;
		byte[] header = new byte[0];
		int iter;
		try
		{
			dataLen = (data != null ? data.length : 0);
			// Null or empty parts add nothing to the length and are not sent.
			if ((eData != null ? eData.length : 0) != 0)
			{
				dataLen = dataLen + eData.length;
			}
			if ((pubKey != null ? pubKey.length : 0) != 0)
			{
				dataLen = dataLen + pubKey.length;
			}
			iter = padding & 255;
			FSSL2ClientSequenceNumber += 1;
			// three-byte header: length without the high bit, then padding
			header = (byte[])system.fpc_setlength_dynarr_generic(header, new byte[3], false, true);
			// Without the high bit this is the three-byte form, whose third byte is the padding
			// count.
			header[0] = (byte)((byte)(dataLen >>> 8 & 127));
			header[1] = (byte)((byte)(dataLen & 255));
			header[2] = (byte)((byte)(iter));
			doSend(header);
			if ((data != null ? data.length : 0) != 0)
			{
				doSend(data);
			}
			if ((eData != null ? eData.length : 0) != 0)
			{
				doSend(eData);
			}
			if ((pubKey != null ? pubKey.length : 0) != 0)
			{
				doSend(pubKey);
			}
		}
		finally
		{
			byte[][] releaseList = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseList, 0);
			releaseList[0] = header;
			SBUtils.releaseArray(releaseList);
			header = releaseList[0];
		}
	}
	
	protected final void ssl2SendClientHello()
	{
		int ssl2SpecLen;
		int iter;
		int recordLen;
		FOutBuffer[2] = 1;
		FOutBuffer[3] = 0;
		FOutBuffer[4] = 2;
		ssl2SpecLen = (FSSL2ClientCipherSuites != null ? FSSL2ClientCipherSuites.length : 0);
		// cipher specs length
		FOutBuffer[5] = (byte)((short)((ssl2SpecLen * 3) >>> 8 & 255));
		FOutBuffer[6] = (byte)((short)((ssl2SpecLen * 3) & 255));
		// session id length
		if (!(FRenegotiating))
		{
			FOutBuffer[7] = 0;
			FOutBuffer[8] = 0;
			recordLen = 0;
		}
		else
		{
			recordLen = (FSSL2SessionID != null ? FSSL2SessionID.length : 0);
			FOutBuffer[7] = (byte)((short)(recordLen >>> 8 & 255));
			FOutBuffer[8] = (byte)((short)(recordLen & 255));
		}
		// challenge length
		FOutBuffer[9] = 0;
		FOutBuffer[10] = 16;
		for (int i = 0,
		stop = ssl2SpecLen - 1;
		i <= stop; i++)
		{
			iter = (11 + (i * 3));
			FOutBuffer[iter + 0] = (byte)((short)(FSSL2ClientCipherSuites[i].First & 255));
			FOutBuffer[iter + 1] = (byte)((short)(FSSL2ClientCipherSuites[i].Second & 255));
			FOutBuffer[iter + 2] = (byte)((short)(FSSL2ClientCipherSuites[i].Third & 255));
		}
		if (FRenegotiating)
		{
			for (int i = 0,
			stop = recordLen - 1;
			i <= stop; i++)
			{
				// The resent id sits between the specs and the challenge, shifting the challenge
				// by its length.
				FOutBuffer[11 + (ssl2SpecLen * 3) + i] = (byte)((short)(FSSL2SessionID[i] & 255));
			}
		}
		FSSL2Challenge = (byte[])system.fpc_setlength_dynarr_generic(FSSL2Challenge, new byte[16], false, true);
		for (int i = 0,
		stop = 15; i <= stop; i++)
		{
			FSSL2Challenge[i] = (byte)((short)(SBRandom.sbRndGenerate(256) & 255));
		}
		SBBufferUtils.sbMove(FSSL2Challenge, 0, FOutBuffer, 11 + (ssl2SpecLen * 3) + recordLen, 16);
		FSSL2State = TSSL2State.stClientHelloSent;
		// recordLen already holds the session id length. Example: 4 suites and a 16-byte id give
		// 16 + 9 + 12 + 16 = 53.
		recordLen += 9 + (ssl2SpecLen * 3) + 16;
		ssl2SendOnRecordLayer(recordLen);
	}
	
}
