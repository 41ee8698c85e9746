package obnorix.SSLClient;
import java.util.Collections;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.SBSSLConstants;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBAlertLevel;
import obnorix.SSLCommon.TSBReceiveState;
import obnorix.SSLCommon.TSSL3ContentType;
import obnorix.SSLCommon.TSSLVersion;

public class TElSSLClient extends TElSSLClass 
{
	protected int FByteBufferIndex;
	protected int FByteBufferNeeded;
	protected byte[] FByteHandshakeBuffer;
	protected int FByteHandshakeBufferIndex;
	protected byte[] FDTLSCookie;
	protected boolean FDTLSHelloVerifyRequestReceived;
	protected int FHandshakeBufferCHSHIndex;
	protected int FHandshakeBufferToSecretIndex;
	protected boolean FKeyAvailable;
	protected int FMaxFragmentLength;
	protected byte[] FOutBuffer;
	protected boolean FRenegotiating;
	protected TSSL3CipherSuite[] FSSL3CipherSuites;
	protected byte[] FSSL3ClientRandom;
	protected long FSSL3ClientSeqNum;
	protected byte[] FSSL3MasterSecret;
	protected byte[] FSSL3ServerRandom;
	protected long FSSL3ServerSeqNum;
	protected TSSL3State FSSL3State;
	protected boolean FSecureHandshake;
	protected boolean FSessionClosed;
	protected int FTLS1ClientEpoch;
	protected byte[] FTLS1ClientRandom;
	protected long FTLS1ClientSeqNum;
	protected long FTLS1PrevClientSeqNum;
	protected TSBReceiveState FTLS1ReceiveState;
	protected int FTLS1ServerEpoch;
	protected byte[] FTLS1ServerRandom;
	protected long FTLS1ServerSeqNum;
	protected TSSL3State FTLS1State;
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSLVersion FDTLSVersionID = new TSSLVersion();

	/**
	 * Builds the SSL 3.0 Finished value: two hashes, each an inner pass over the handshake bytes,
	 * the sender label, the master secret and a 0x36 pad, then an outer pass over the master
	 * secret, a 0x5C pad and the inner digest. Result[0] needs 36 bytes from ResultOffset: 16 from
	 * Hash1, then 20 from Hash2.
	 */
	protected final void ssl3CalculateFinishedDigest(TSBRole Peer, byte[][]/* var */ Result, int ResultOffset)
	{
		byte[] S = new byte[0], TempBuf1 = new byte[0], Hash1 = new byte[0], Hash2 = new byte[0];
		try
		{
		
			TempBuf1 = new byte[48];
			TElHashFunction Hash1Preserve = 

			new TElHashFunction(28930, (TElCustomCryptoProvider) null);

			TElHashFunction Hash2Preserve = 

			new TElHashFunction(28929, (TElCustomCryptoProvider) null);

			try
			{
				// ssl3 (not tls)
				// calculate hash on all handshake messages
				Hash1Preserve.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);
				Hash2Preserve.update(FByteHandshakeBuffer, 0, FByteHandshakeBufferIndex);

				// send the sender
				if (Peer.fpcOrdinal() != 0)
				{
					S = TByteArrayConst.assign(SBSSLConstants.SB_SSL_SRVR);
				}
				else
				{
					S = TByteArrayConst.assign(SBSSLConstants.SB_SSL_CLNT);
				}

				Hash1Preserve.update(S, 0, 4);
				// The master secret goes into both passes only when the key exchange algorithm's
				// ordinal is nonzero.
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash1Preserve.update(FSSL3MasterSecret, 0, 48);
				}
				Hash2Preserve.update(S, 0, 4);
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash2Preserve.update(FSSL3MasterSecret, 0, 48);
				}

				for (int i = 0; i <= 47; i ++ )
				{
					TempBuf1[i] = 0x36;
				}

				// The two hashes take pads of different lengths, 48 bytes for the first and 40 for
				// the second, here and in the outer pass.
				Hash1Preserve.update(TempBuf1, 0, 48);
				Hash2Preserve.update(TempBuf1, 0, 40);

				Hash1 = Hash1Preserve.finish();

				for (int i = 0; i <= 47; i ++ )
				{
					TempBuf1[i] = 0x5C;
				}
				// The object must be reset after finish before it takes the outer pass; the inner
				// digest is held in Hash1.
				Hash1Preserve.reset();

				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash1Preserve.update(FSSL3MasterSecret, 0, 48);
				}
				Hash1Preserve.update(TempBuf1, 0, 48);
				Hash1Preserve.update(Hash1, 0, (Hash1!=null ? Hash1.length : 0));

				// Hash2 took its 0x36 pad before TempBuf1 was refilled, so finishing it here still
				// gives the inner digest.
				Hash2 = Hash2Preserve.finish();
				Hash2Preserve.reset();
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() != 0)
				{
					Hash2Preserve.update(FSSL3MasterSecret, 0, 48);
				}

				Hash2Preserve.update(TempBuf1, 0, 40);
				Hash2Preserve.update(Hash2, 0, (Hash2!=null ? Hash2.length : 0));

				Hash1 = Hash1Preserve.finish();
				Hash2 = Hash2Preserve.finish();
			}
			finally
			{
				// The hash objects are freed even when hashing throws.
				Object[] os = {Hash1Preserve};
				SBUtils.freeAndNil(os);
				Hash1Preserve = (TElHashFunction) os[0];
				Object[] os1 = {Hash2Preserve};
				SBUtils.freeAndNil(os1);
				Hash2Preserve = (TElHashFunction) os1[0];
			}

			SBBufferUtils.sbMove(Hash1, 0, Result[0], ResultOffset, 16);
			SBBufferUtils.sbMove(Hash2, 0, Result[0], ResultOffset + 16, 20);
		}
		finally
		{
			byte[][] _PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = S;
			SBUtils.releaseArray(_PrepareArgs);
			S = _PrepareArgs[0];
			_PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = Hash1;
			SBUtils.releaseArray(_PrepareArgs);
			Hash1 = _PrepareArgs[0];
			_PrepareArgs = new byte[1][];
			system.fpc_initialize_array_dynarr(_PrepareArgs,  0);
			_PrepareArgs[0] = Hash2;
			SBUtils.releaseArray(_PrepareArgs);
			Hash2 = _PrepareArgs[0];
		}
	}

	/**
	 * Sends the SSL 3.0 hello unless the TLS1 bit (4) is set in FVersions.
	 */
	protected final void ssl3Negotiate()
	{
		//here we should choose protocol
		if ((short)(FVersions & 4) != 4/*TLS1*/)
		{
			ssl3SendClientHello();
		}
		else
		{
			ssl3TLS1SendClientHello();
		}
	}

	/**
	 * Linear search of the 46-entry suite tables by the two wire bytes. On a match it also
	 * overwrites FSSL3CurrentCipherSuite and returns a deep copy of it. With no match it reports
	 * illegal parameter, closes the connection and returns a default suite.
	 */
	protected final TSSL3CipherSuite ssl3GetCipherSuite(byte first, byte second)
	{
		TSSL3CipherSuite result = new TSSL3CipherSuite();
		int index, iFirst, iSecond;

		iFirst = (int)first & 255;
		iSecond = (int)second & 255;
		index = -1;
		for (int i = 0; i <= 45; i ++ )
		{
			if ((iFirst == (SBSSLClient.SSL3SuitesFirsts[i] & 255)) && 
			(iSecond == (SBSSLClient.SSL3SuitesSeconds[i] & 255)))
			{
				index = i;
				break;
			}
		}
		if (index >= 0)
		{
			FSSL3CurrentCipherSuite.First = (byte)(SBSSLClient.SSL3SuitesFirsts[index] & 255);
			FSSL3CurrentCipherSuite.Second = (byte)(SBSSLClient.SSL3SuitesSeconds[index] & 255);
			FSSL3CurrentCipherSuite.EncryptAlgorithm = SBSSLClient.SSL3SuitesEncryptions[index];
			FSSL3CurrentCipherSuite.DigestAlgorithm = SBSSLClient.SSL3SuitesDigests[index];
			FSSL3CurrentCipherSuite.KeyExchangeAlgorithm = SBSSLClient.SSL3SuitesExchanges[index];
			FSSL3CurrentCipherSuite.Exportable = SBSSLClient.SSL3SuitesExportables[index];
			FSSL3CurrentCipherSuite.HashSize = (byte)(SBSSLClient.SSL3SuitesHashSizes[index] & 255);
			FSSL3CurrentCipherSuite.KeySize = (byte)(SBSSLClient.SSL3SuitesKeySizes[index] & 255);
			FSSL3CurrentCipherSuite.IVSize = (byte)(SBSSLClient.SSL3SuitesIVSizes[index] & 255);
			FSSL3CurrentCipherSuite.Index = SBSSLClient.SSL3Suites[(int)index];
			FSSL3CurrentCipherSuite.SignatureAlgorithm = SBSSLClient.SSL3SuitesSignatures[index];
			// Key exchange group and bit counts are cleared so nothing from an earlier suite
			// carries over.
			FSSL3CurrentCipherSuite.KeyExchangeGroup = 0;
			FSSL3CurrentCipherSuite.KeyExchangeBits = 0;
			FSSL3CurrentCipherSuite.PublicKeyBits = 0;
			FSSL3CurrentCipherSuite.fpcDeepCopy(result);
		}
		else
		{
			doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
			doCloseConnection(TSBCloseReason.crError);
		}
		return result;
	}

	/**
	 * The first pass sizes the list to the enabled suites. Only those the crypto provider also
	 * supports are kept, in sorted order, and the array is then cut to that count. With nothing
	 * enabled the array ends up empty.
	 */
	protected final void ssl3GetCipherSuites()
	{
		ArrayList sorted = null;
		int count = 0;
		int counter;
		counter = 0;
		for (int i = 0; i <= 45; i ++ )
		{
			if (getCipherSuite(SBSSLClient.SSL3Suites[(int)i]))
			{
				counter = counter + 1;
			}
		}
		// resizing keeps the existing entries
		TSSL3CipherSuite[] resized = new TSSL3CipherSuite[counter];
		system.fpc_initialize_array_record(resized, 0, new TSSL3CipherSuite());
		FSSL3CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FSSL3CipherSuites, resized, false);
		if (counter > 0)
			{
			sorted = new ArrayList();
			try
			{
				for (int i = 0; i <= 45; i ++ )
				{
					if (getCipherSuite(SBSSLClient.SSL3Suites[(int)i]))
					{
						if (isCipherSuiteSupportedByCryptoProvider(SBSSLClient.SSL3SuitesEncryptions[i],
						SBSSLClient.SSL3SuitesDigests[i],
						SBSSLClient.SSL3SuitesExchanges[i], SBSSLClient.SSL3SuitesSignatures[i]))
						{
							sorted.add_2(new TElCipherSuiteSortHelper(SBSSLClient.SSL3Suites[i], i, this));
						}
					}
				}

				Collections.sort(sorted, new TCipherSuiteSortFuncClass());

				count = sorted.getCount() - 1;
				if (count >= 0)
				{
					for (int i = 0; i <= count; i ++ )
					{
						// Only First and Second are filled; the other record fields stay at their
						// defaults.
						FSSL3CipherSuites[(int)i].First = (byte)(SBSSLClient.SSL3SuitesFirsts[((TElCipherSuiteSortHelper)(sorted.getItem(i))).FPrivateIndex] & 255);
						FSSL3CipherSuites[(int)i].Second = (byte)(SBSSLClient.SSL3SuitesSeconds[((TElCipherSuiteSortHelper)(sorted.getItem(i))).FPrivateIndex] & 255);
					}
				}

				resized = new TSSL3CipherSuite[sorted.getCount()];
				system.fpc_initialize_array_record(resized, 0, new TSSL3CipherSuite());
				FSSL3CipherSuites = (TSSL3CipherSuite[]) system.fpc_setlength_dynarr_jrecord(FSSL3CipherSuites, resized, false);
			}
			finally
			{
				Object[] os = {sorted};
				SBUtils.freeAndNil(os);
				sorted = (ArrayList) os[0];
			}
		}
   }

	/**
	 * Both random arrays must hold at least 32 bytes.
	 */
	protected final void ssl3CopyHandshakeParameters()
	{
		SBBufferUtils.sbMove(FTLS1ClientRandom, 0, FSSL3ClientRandom, 0, 32);
		SBBufferUtils.sbMove(FTLS1ServerRandom, 0, FSSL3ServerRandom, 0, 32);
		FSSL3ClientSeqNum = FTLS1ClientSeqNum;
		FSSL3ServerSeqNum = FTLS1ServerSeqNum;
	}

	protected final void tls1Init()
	{
		// Picks the highest enabled version bit: 32 gives 3.4, 16 gives 3.3, 8 gives 3.2,
		// otherwise 3.1.
		if (!FUseDTLS)
		{
			if ((short)(FVersions & 32) != 32/*fv13*/)
			{
				if ((short)(FVersions & 16) != 16/*TLS12*/)
				{
					if ((short)(FVersions & 8) != 8/*TLS11*/)
					{
						FSSLVersion.Major = 3;
						FSSLVersion.Minor = 1;
						FVersion = 4;
					}
					else
					{
						FSSLVersion.Major = 3;
						FSSLVersion.Minor = 2;
						FVersion = 8;
					}
				}
				else
				{
					FSSLVersion.Major = 3;
					FSSLVersion.Minor = 3;
					FVersion = 16;
				}
			}
			else
			{
				FSSLVersion.Major = 3;
				FSSLVersion.Minor = 4;
				FVersion = 32;
			}
		}
		else
		{
			// DTLS uses 254.255 on the wire unless option bit 2 is set, in which case it uses 1.0.
			// The chosen value is also kept in FDTLSVersionID.
			if ((short)(getOptions() & 2) != 2)
			{
				FSSLVersion.Major = (byte)(254 & 255);
				FSSLVersion.Minor = (byte)(255 & 255);
			}
			else
			{
				FSSLVersion.Major = 1;
				FSSLVersion.Minor = 0;
			}
			FSSLVersion.fpcDeepCopy(FDTLSVersionID);
			FVersion = 8;
			FDTLSHelloVerifyRequestReceived = false;
		}

		tls1GetCipherSuites();

		FTLS1State = TSSL3State.st3Alone;
		FSSL3State = TSSL3State.st3Alone;
		FTLS1ClientSeqNum = 0;
		FTLS1ServerSeqNum = 0;
		FTLS1PrevClientSeqNum = 0;
		FByteHandshakeBufferIndex = 0;
		FHandshakeBufferToSecretIndex = 0;
		FHandshakeBufferCHSHIndex = 0;
		FByteBufferIndex = 0;
		// Reception starts by waiting for a 5-byte record header.
		FByteBufferNeeded = 5;
		FKeyAvailable = false;
		FDTLSCookie = new byte[0];
		FTLS1ClientEpoch = 0;
		FTLS1ServerEpoch = 0;
		FTLS1ReceiveState = TSBReceiveState.rsRecordHeaderWanted;
		FDTLSHandshakeMessageSeq = 0;
		FDTLSIncomingHandshakeMessageSeq = -1;
		clearKeyShareInfos();
	}

	protected final void tls1DeInit()
	{
		// The session is marked closed before the close_notify warning is sent.
		FSessionClosed = true;

		tls1SendAlert(TSBAlertLevel.alWarning, TSBAlertDescription.adCloseNotify);
	}

	/**
	 * The header bytes are copied in ahead of the body. When the buffer lacks room, nothing is
	 * copied.
	 */
	protected final void tls1AddToHash(byte[] HeaderHashValue, byte[] BodyHashValue)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSSLClient", "TElSSLClient", "TLS1AddToHash", SBStrUtils.intToStr(0) + ", " + SBStrUtils.intToStr(0));
		}

		int headerLength = (HeaderHashValue != null ? HeaderHashValue.length : 0);
		int bodyLength = (BodyHashValue != null ? BodyHashValue.length : 0);
		if ((FByteHandshakeBuffer!=null ? FByteHandshakeBuffer.length : 0) >= FByteHandshakeBufferIndex + bodyLength + headerLength)
		{
			for (int i = 0; i <= headerLength - 1; i ++ )
			{
				FByteHandshakeBuffer[(int)FByteHandshakeBufferIndex + i] = (byte)(HeaderHashValue[(int)i] & 255);
			}
			for (int i = 0; i <= bodyLength - 1; i ++ )
			{
				FByteHandshakeBuffer[(int)FByteHandshakeBufferIndex + i + headerLength] = (byte)(BodyHashValue[(int)i] & 255);
			}
			FByteHandshakeBufferIndex = FByteHandshakeBufferIndex + bodyLength;
		}
	}

	/**
	 * When FByteHandshakeBuffer cannot take Len more bytes, nothing is appended and the index
	 * stays as it was.
	 */
	protected final void tls1AddToHash(byte[] Buf, int Offset, int Len)
	{
		if ((FByteHandshakeBuffer!=null ? FByteHandshakeBuffer.length : 0) >= FByteHandshakeBufferIndex + Len)
		{
			SBBufferUtils.sbMove(Buf, Offset, FByteHandshakeBuffer, FByteHandshakeBufferIndex, Len);
			FByteHandshakeBufferIndex = FByteHandshakeBufferIndex + Len;
		}
	}

	@Override
	protected void tls1SendDataOnRecordLayer( 
		TSSL3ContentType ContentType,
		byte[] Buf, 
		int Offset,
		int Len,
		int Epoch,
		boolean Encrypted)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
			"SBSSLClient", "TElSSLClient", "TLS1SendDataOnRecordLayer", SBStrUtils.intToStr(Len));
		}

		if (!Encrypted)
		{
			tls1SendOnRecordLayer(ContentType, Buf, Offset, Len, Epoch);
		}
		else
		{
			tls1SendEncrypted(ContentType, Buf, Offset, Len, Epoch);
		}
	}

	protected final int pickMinorVersionNumberForTLS13() {
		/* Minor version for the record header: while TLS 1.3 is enabled and not renegotiating,
		 * the lowest enabled older version number is sent instead of the TLS 1.3 one. */
		byte minorVersion = (byte) 3;
		if (!FUseDTLS && versionEnabled((short) 32) /*fv13*/) {
			if (!FRenegotiating && FVersion == 32 /*fv13*/) {
				if (!versionEnabled((short) 4 /*TLS1*/)) {
					if (!versionEnabled((short) 8 /*TLS11*/)) {
						versionEnabled((short) 16 /*TLS12*/);
						minorVersion = (byte) 3;
					} else {
						minorVersion = (byte) 2;
					}
				} else {
					minorVersion = (byte) 1;
				}
			} else {
				minorVersion = FSSLVersion.Minor;
			}
		} else {
			minorVersion = FSSLVersion.Minor;
		}

		return minorVersion & 0xff;
	}

	protected final void tls1SendOnRecordLayer(
		TSSL3ContentType ContentType,
		byte[] Buf,
		int Offset,
		int Len,
		int Epoch)
	{
		if ((! (SBDumper.Dumper == null)) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient",
				"SBSSLClient", "TElSSLClient", "TLS1SendDataOnRecordLayer", SBStrUtils.intToStr((Buf!=null ? Buf.length : 0)));
		}

		// A record is sent whole in state ordinals 8 and 12, during a secure handshake, or when
		// Len fits FMaxFragmentLength. FOutBuffer must then hold Len plus the header (5 or 13
		// bytes).
		if ((FTLS1State.fpcOrdinal() == 8) ||
			(FTLS1State.fpcOrdinal() == 12) || (Len <= FMaxFragmentLength) ||
			(FSecureHandshake))
		{
			//do not fragment handshakes even when send directly on record layer
			if (!FUseDTLS)
			{
				SBBufferUtils.sbMove(Buf, Offset, FOutBuffer, 5, Len);

				// TLS header: content type, major, minor, then a big-endian length; for example
				// Len 300 gives 0x01 0x2C.
				FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[ContentType.fpcOrdinal()] & 255);
				FOutBuffer[1] = (byte)(FSSLVersion.Major & 255);
				FOutBuffer[2] = (byte)(pickMinorVersionNumberForTLS13() & 255);
				FOutBuffer[3] = (byte)((Len >>> 8) & 255);
				FOutBuffer[4] = (byte)((Len) & 255);

				doSend(FOutBuffer, 0, Len + 5);
			}
			else
			{
				long Seq = 0;
				// A record for an epoch other than the current client epoch takes its number from
				// the previous-epoch counter.
				if (FTLS1ClientEpoch != Epoch)
				{
					Seq = FTLS1PrevClientSeqNum;
				}
				else
				{
					Seq = FTLS1ClientSeqNum;
				}

				// DTLS header is 13 bytes: type, version, 2-byte epoch, 48-bit sequence number,
				// 2-byte length. Sequence bits above 47 are dropped.
				SBBufferUtils.sbMove(Buf, Offset, FOutBuffer, 13, Len);

				FOutBuffer[0] = (byte)(SBSSLClient.SSL3ContentTypes[ContentType.fpcOrdinal()] & 255);
				FOutBuffer[1] = (byte)(FSSLVersion.Major & 255);
				FOutBuffer[2] = (byte)(FSSLVersion.Minor & 255);
				FOutBuffer[3] = (byte)((Epoch >>> 8) & 255);
				FOutBuffer[4] = (byte)((Epoch) & 255);
				FOutBuffer[5] = (byte)((Seq >>> 40) & 255);
				FOutBuffer[6] = (byte)((Seq >>> 32) & 255);
				FOutBuffer[7] = (byte)((Seq >>> 24) & 255);
				FOutBuffer[8] = (byte)((Seq >>> 16) & 255);
				FOutBuffer[9] = (byte)((Seq >>> 8) & 255);
				FOutBuffer[10] = (byte)(Seq & 255);

				FOutBuffer[11] = (byte)((Len >>> 8) & 255);
				FOutBuffer[12] = (byte)((Len) & 255);
				doSend(FOutBuffer, 0, Len + 13);
			}

			// The counter used for the header is advanced only after the send.
			if (!FUseDTLS)
			{
				FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
			}
			else if (FTLS1ClientEpoch != Epoch)
				{
					FTLS1PrevClientSeqNum = FTLS1PrevClientSeqNum + 1;
				}
				else
				{
					FTLS1ClientSeqNum = FTLS1ClientSeqNum + 1;
				}
		}
		else // records longer than the maximum fragment length are split
		{
			tls1SendFragmented(
				ContentType,
				Buf, 
				Offset, 
				Len, 
				SBUtils.emptyArray(), 
				0, 
				0, 
				SBUtils.emptyArray(), 
				0, 
				0, 
				false, 0);
		}
	}

}
