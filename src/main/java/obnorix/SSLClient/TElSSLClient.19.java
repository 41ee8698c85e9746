package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBAlertDescription;
import obnorix.SSLCommon.TSBDigestAlgorithm;
import obnorix.SSLCommon.TSSL3ContentType;

public class TElSSLClient extends TElSSLClass 
{
	protected byte[] FSSL3MasterSecret;
	protected byte[] FSSL3ServerRandom;
	protected byte[] FSSL3ClientRandom;

	protected long FSSL3ServerSeqNum;
	protected long FSSL3ClientSeqNum;
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();

	protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();

	protected byte[] FSSL3PreMasterSecret;
	protected byte[] FSSL3DHPreMasterSecret;

	protected byte[] FSSL3ClientWriteMACSecret;
	protected byte[] FSSL3ServerWriteMACSecret;

	protected byte[] FSSL3TempServerWriteMACSecret;

	protected byte[] FSSL3ServerWriteKey;

	protected byte[] FSSL3ServerWriteIV;

	protected TElSymmetricKeyMaterial FInputKeyMaterial;

	protected TElSymmetricCrypto FInputCrypto;

	protected boolean FSecureHandshake;

	protected final void ssl3PreCalculateKeys()
	{
		int i;
		byte[] preMasterSecret = null;

		int preMasterSecretSize = 0;

		TElHashFunction MD5;
		TElHashFunction SHA1;
		byte[] digest = new byte[0];
		byte[] hash = new byte[0];
		byte[] AChar = new byte[0];
		try 
		{
			AChar = (byte[])system.fpc_setlength_dynarr_generic(AChar, new byte[3], false, true);
			if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
			{
				preMasterSecret = FSSL3PreMasterSecret;
				preMasterSecretSize = 48;
			}
			else
			{
				// key exchange ordinals 2..4 use the DH pre-master secret
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 ||
			   		FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 ||
					FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
				{
					preMasterSecret = FSSL3DHPreMasterSecret;
					preMasterSecretSize = (preMasterSecret != null) ? preMasterSecret.length : 0;
				}
				else
				{
					preMasterSecret = FSSL3PreMasterSecret;
					preMasterSecretSize = 0;
				}
			}

			SHA1 = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
			MD5 = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
			try
			{
				for (i = 0; i <= 2; i++)
				{
					// master secret block i: MD5(pre-master + SHA1(label + pre-master + client random + server random))
					if (i > 0)
						SHA1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys3[i], 0, AChar, 0, i + 1);
					SHA1.update(AChar, 0, i + 1);
					SHA1.update(preMasterSecret, 0, preMasterSecretSize);
					SHA1.update(FSSL3ClientRandom, 0, 32);
					SHA1.update(FSSL3ServerRandom, 0, 32);
					if (i > 0)
						MD5.reset();
					MD5.update(preMasterSecret, 0, preMasterSecretSize);
					digest = SHA1.finish();
					MD5.update(digest, 0, 20);
					hash = MD5.finish();
					SBBufferUtils.sbMove(hash, 0, FSSL3MasterSecret, i * 16, 16);
				}
			}
			finally
			{
				Object[] tmpRefParam = {SHA1};
				SBUtils.freeAndNil(tmpRefParam);
				SHA1 = (TElHashFunction)tmpRefParam[0];
				Object[] tmpRefParam2 = {MD5};
				SBUtils.freeAndNil(tmpRefParam2);
				MD5 = (TElHashFunction)tmpRefParam2[0];
			}
		}
        finally
        {
            byte[][] tmpRefParam3 = {digest};
            SBUtils.releaseArray(tmpRefParam3);
            digest = tmpRefParam3[0];
            byte[][] tmpRefParam4 = {hash};
            SBUtils.releaseArray(tmpRefParam4);
            hash = tmpRefParam4[0];
            byte[][] tmpRefParam5 = {AChar};
            SBUtils.releaseArray(tmpRefParam5);
            AChar = tmpRefParam5[0];
        }
	}

	protected final void ssl3SetInputKeys()
	{
		TElSymmetricCryptoFactory F;
		int alg;
		int prevKeySize;
		FSSL3ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
		prevKeySize = FSSL3CurrentCipherSuite.HashSize & 0xFF;
		if ((FSSL3TempServerWriteMACSecret != null ? FSSL3TempServerWriteMACSecret.length : 0) < prevKeySize)
			SBRandom.sbRndGenerate(FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
		else
			SBBufferUtils.sbMove(FSSL3TempServerWriteMACSecret, 0, FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);

		if (!FSecureHandshake)
			return;

		// map the bulk cipher ordinal to the symmetric algorithm id
		if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
			alg = 28673;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5)
			alg = 28692;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
			alg = 28674;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4)
			alg = 28675;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2)
			alg = 28676;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6)
			alg = 28677;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
			alg = 28679;
		else if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10)
			alg = 28704;
		else
			alg = 28682;
		if (FInputCrypto != null)
		{
			Object[] tmpRefParam6 = {FInputCrypto};
			SBUtils.freeAndNil(tmpRefParam6);
			FInputCrypto = (TElSymmetricCrypto)tmpRefParam6[0];
		}
		if (FInputKeyMaterial != null)
		{
			Object[] tmpRefParam7 = {FInputKeyMaterial};
			SBUtils.freeAndNil(tmpRefParam7);
			FInputKeyMaterial = (TElSymmetricKeyMaterial)tmpRefParam7[0];
		}
		F = new TElSymmetricCryptoFactory();
		try
		{
			F.setCryptoProviderManager(FCryptoProviderManager);
			FInputCrypto = F.createInstance(alg, TSBSymmetricCryptoMode.cmDefault);
			if (FInputCrypto != null)
			{
				FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
				FInputKeyMaterial.setKey(FSSL3ServerWriteKey);
				if (!FInputCrypto.getIsStreamCipher())
				{
					FInputKeyMaterial.setIV(FSSL3ServerWriteIV);
				}
				FInputCrypto.setKeyMaterial(FInputKeyMaterial);
				FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				FInputCrypto.initializeDecryption();

				FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);
			}
			else
			{
				doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
				doCloseConnection(TSBCloseReason.crError);
			}
		}
		finally
		{
			Object[] tmpRefParam8 = {F};
			SBUtils.freeAndNil(tmpRefParam8);
			F = (TElSymmetricCryptoFactory)tmpRefParam8[0];
		}
	}

	protected final void ssl3CalculateMACData(byte[] DataBuffer, int DataOffset, int DataLength, TSSL3ContentType AType, TSBRole EncryptMode, byte[][] OutArray, int OutOffset, int[] MacAdj)
	{
		TElHashFunction H;
		TSBDigestAlgorithm H_algHash;
		byte[] data1 = new byte[0];
		byte[] PBA = new byte[0];
		byte[] SBA = new byte[0];
		byte[] PadB = new byte[0];
		byte[] Seq = new byte[0];
		byte[] SeqLE = new byte[0];
		int loopValue = 0;
		// MacAdj: room available in OutArray on entry, MAC length on return
		if (MacAdj[0] < 20)
		{
			MacAdj[0] = 0;
			return;
		}

		try
		{
			data1 = (byte[])system.fpc_setlength_dynarr_generic(data1, new byte[1], false, true);
			PadB = (byte[])system.fpc_setlength_dynarr_generic(PadB, new byte[48], false, true);
			Seq = (byte[])system.fpc_setlength_dynarr_generic(Seq, new byte[8], false, true);

			// pick the cipher suite whose MAC parameters apply to this record
			if (!FSecureHandshake || ((AType.fpcOrdinal() == 2) && ((DataBuffer[DataOffset] & 0xFF) == 20) && (EncryptMode.fpcOrdinal() == 0)))
			{
				H_algHash = FSSL3CurrentCipherSuite.DigestAlgorithm;
				loopValue = FSSL3CurrentCipherSuite.HashSize & 0xFF;
			}
			else
			{
				H_algHash = FSSL3PrevCipherSuite.DigestAlgorithm;
				loopValue = FSSL3PrevCipherSuite.HashSize & 0xFF;
			}

			if (H_algHash.fpcOrdinal() == 1)
			{
				H = new TElHashFunction(28930, (TElCustomCryptoProvider)null);
				try
				{
					if (EncryptMode.fpcOrdinal() != 0)
						H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
					else
						H.update(FSSL3ClientWriteMACSecret, 0, loopValue);
					for (int i = 0; i <= 47; i++)
						PadB[i+0] = 0x36;
					H.update(PadB, 0, 48);

					if (EncryptMode.fpcOrdinal() != 1)
						SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ClientSeqNum);
					else
						SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ServerSeqNum);
					// sequence number in big-endian order
					for (int i = 0; i <= 7; i++)
						Seq[i + 0] = (byte)(SeqLE[7 - i] & 0xFF);
					H.update(Seq, 0, (Seq != null ? Seq.length : 0));

					// record content type byte
					switch (AType.fpcOrdinal())
					{
						case 0:
							data1[0] = 20;
							break;
						case 1:
							data1[0] = 21;
							break;
						case 2:
							data1[0] = 22;
							break;
						case 3:
							data1[0] = 23;
							break;
						case 4:
							data1[0] = 24;
							break;
					}
					H.update(data1, 0, 1);
					data1[0] = (byte)((DataLength >>> 8) & 0xFF);
					H.update(data1, 0, 1);
					data1[0] = (byte)(DataLength & 0xFF);
					H.update(data1, 0, 1);
					H.update(DataBuffer, DataOffset, DataLength);
					PBA = H.finish();
					H.reset();

					if (EncryptMode.fpcOrdinal() != 0)
						H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
					else
						H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

					for (int i = 0; i <= 47; i++)
						PadB[i + 0] = 0x5C;
					H.update(PadB, 0, 48);

					H.update(PBA, 0, (PBA != null ? PBA.length : 0));
					PBA = H.finish();

					SBBufferUtils.sbMove(PBA, 0, OutArray[0], OutOffset, (PBA != null ? PBA.length : 0));
					MacAdj[0] = (PBA != null ? PBA.length : 0);
				}
				finally
				{
					Object[] tmpRefParam10 = {H};
					SBUtils.freeAndNil(tmpRefParam10);
					H = (TElHashFunction)tmpRefParam10[0];
				}
			}
			else
			{
				if (H_algHash.fpcOrdinal() == 2)
				{
					H = new TElHashFunction(28929, (TElCustomCryptoProvider)null);
					try
					{
						if (EncryptMode.fpcOrdinal() != 0)
							H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
						else
							H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

						// inner hash
						for (int i = 0; i <= 39; i++)
							PadB[i + 0] = 0x36;
						H.update(PadB, 0, 40);

						if (EncryptMode.fpcOrdinal() != 1)
							SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ClientSeqNum);
						else
							SeqLE = SBBufferUtils.getByteArrayFromInt64LE(FSSL3ServerSeqNum);

						// sequence number in big-endian order
						for (int i = 0; i <= 7; i++)
							Seq[i + 0] = (byte)(SeqLE[7 - i] & 0xFF);
						H.update(Seq, 0, (Seq != null ? Seq.length : 0));

						// record content type byte
						switch (AType.fpcOrdinal())
						{
							case 0:
								data1[0] = 20;
								break;
							case 1:
								data1[0] = 21;
								break;
							case 2:
								data1[0] = 22;
								break;
							case 3:
								data1[0] = 23;
								break;
							case 4:
								data1[0] = 24;
								break;
						}

						H.update(data1, 0, 1);
						data1[0] = (byte)((DataLength >>> 8) & 0xFF);
						H.update(data1, 0, 1);
						data1[0] = (byte)(DataLength & 0xFF);
						H.update(data1, 0, 1);
						H.update(DataBuffer, DataOffset, DataLength);
						SBA = H.finish();
						H.reset();

						// outer hash
						if (EncryptMode.fpcOrdinal() != 0)
							H.update(FSSL3ServerWriteMACSecret, 0, loopValue);
						else
							H.update(FSSL3ClientWriteMACSecret, 0, loopValue);

						for (int i = 0; i <= 39; i++)
							PadB[i+0] = 0x5C;
						H.update(PadB, 0, 40);
						H.update(SBA, 0, (SBA != null ? SBA.length : 0));
						SBA = H.finish();
						SBBufferUtils.sbMove(SBA, 0, OutArray[0], OutOffset, (SBA != null ? SBA.length : 0));
						MacAdj[0] = (SBA != null ? SBA.length : 0);
					}
                    finally
                    {
                        Object[] tmpRefParam11 = {H};
                        SBUtils.freeAndNil(tmpRefParam11);
                        H = (TElHashFunction)tmpRefParam11[0];
                    }
				}
				else
					MacAdj[0] = 0;
			}
		}
		finally
		{
			byte[][] tmpRefParam12 = {PBA};
			SBUtils.releaseArray(tmpRefParam12);
			PBA = tmpRefParam12[0];
			byte[][] tmpRefParam13 = {SBA};
			SBUtils.releaseArray(tmpRefParam13);
			SBA = tmpRefParam13[0];
			byte[][] tmpRefParam14 = {SeqLE};
			SBUtils.releaseArray(tmpRefParam14);
			SeqLE = tmpRefParam14[0];
		}
	}
}
