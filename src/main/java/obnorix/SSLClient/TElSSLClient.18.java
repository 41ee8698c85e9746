package obnorix.SSLClient;

import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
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

/**
 * Represents the SSL client transport.
 */
public class TElSSLClient extends TElSSLClass
{
	protected byte[] FSSL3ClientWriteMACSecret;
	protected byte[] FSSL3ServerWriteMACSecret;
	protected byte[] FSSL3TempServerWriteMACSecret;
	protected byte[] FSSL3ClientWriteKey;
	protected byte[] FSSL3ServerWriteKey;
	protected byte[] FSSL3ClientWriteIV;
	protected byte[] FSSL3ServerWriteIV;
	protected long FSSL3ClientSeqNum;
	protected byte[] FSSL3PreMasterSecret;
	protected byte[] FSSL3MasterSecret;
	protected byte[] FSSL3ServerRandom;
	protected byte[] FSSL3ClientRandom;
	protected byte[] FSSL3DHPreMasterSecret;
	protected TSSL3CipherSuite FSSL3CurrentCipherSuite = new TSSL3CipherSuite();
	protected TSSL3CipherSuite FSSL3PrevCipherSuite = new TSSL3CipherSuite();

	protected TElSymmetricKeyMaterial FOutputKeyMaterial;
	protected TElSymmetricCrypto FOutputCrypto;
	protected TElSymmetricKeyMaterial FInputKeyMaterial;
	protected TElSymmetricCrypto FInputCrypto;

	protected boolean FRenegotiating;
	protected boolean FSecureHandshake;

	protected final void ssl3CalculateKeys()		
	{
		byte[][] sub_keys;
		byte[] sub_key;
		byte[] key_block;
		byte[] md5Hash;
		byte[] shaHash;
		TElHashFunction md5;
		TElHashFunction sha_1;
		byte[] prefix;
		int md5_mark;
		int pre_master_len;
		int i;
		int key_block_count;
		byte[] pre_master_secret;
		int cipher_alg;

		md5Hash = new byte[0];
		shaHash = new byte[0];
		md5 = null;
		sha_1 = null;
		sub_key = new byte[0];
		key_block = new byte[144];
		prefix = new byte[0];
		pre_master_secret = new byte[0];

		try
		{
			prefix = (byte[])system.fpc_setlength_dynarr_generic(prefix, new byte[3], false, true);

			if (!FRenegotiating)
			{
				if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 1)
				{
					pre_master_secret = FSSL3PreMasterSecret;
					pre_master_len = 48;
				}
				else
				{
					if (FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 3 || FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 4 || FSSL3CurrentCipherSuite.KeyExchangeAlgorithm.fpcOrdinal() == 2)
					{
						pre_master_secret = FSSL3DHPreMasterSecret;
						pre_master_len = (pre_master_secret != null) ? (pre_master_secret.length) : 0;
					}
					else
					{
						pre_master_secret = FSSL3PreMasterSecret;
						pre_master_len = 0;
					}
				}
				
				sha_1 = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
				md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try
				{
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[0], 0, prefix, 0, 1);
					sha_1.update(prefix, 0, 1);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 0, 16);
					sha_1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[1], 0, prefix, 0, 2);
					sha_1.update(prefix, 0, 2);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.reset();
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 16, 16);
					sha_1.reset();
					SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[2], 0, prefix, 0, 3);
					sha_1.update(prefix, 0, 3);
					sha_1.update(pre_master_secret, 0, pre_master_len);
					sha_1.update(FSSL3ClientRandom, 0, 32);
					sha_1.update(FSSL3ServerRandom, 0, 32);
					md5.reset();
					md5.update(pre_master_secret, 0, pre_master_len);
					shaHash = sha_1.finish();
					md5.update(shaHash, 0, (byte) 20);
					md5Hash = md5.finish();
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3MasterSecret, 32, 16);
				}
				finally
				{
					{
						Object[] tempObj = {sha_1};
						SBUtils.freeAndNil(tempObj);
						sha_1 = (TElHashFunction)tempObj[0];
					}

					{
						Object[] tempObj1 = {md5};
						SBUtils.freeAndNil(tempObj1);
						md5 = (TElHashFunction)tempObj1[0];
					}

				}
			}


			if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
				key_block_count = 9;
			else
				key_block_count = 7;

			// the key block is assembled from 16-byte blocks
			for (i = 0; i <= key_block_count - 1; i++)
			{
				sub_key = (byte[])system.fpc_setlength_dynarr_generic(sub_key, new byte[i + 1], false, true);
				SBBufferUtils.sbMove(SBSSLCommon.SingleKeys[i], 0, sub_key, 0, sub_key != null ? sub_key.length : 0);
				sub_keys = new byte[][]{ sub_key };
				ssl3CalculateSingleKeyBlock(sub_key, sub_keys);
				sub_key = sub_keys[0];
				SBBufferUtils.sbMove(sub_key, 0, key_block, (i << 4), sub_key != null ? sub_key.length : 0);
			}

			FSSL3ClientWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, 0, FSSL3ClientWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);

			md5_mark = (FSSL3CurrentCipherSuite.HashSize & 0xFF);
			if (!FSecureHandshake)
			{
				FSSL3ServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
				SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
			}
			else
			{
				FSSL3TempServerWriteMACSecret = (byte[])system.fpc_setlength_dynarr_generic(FSSL3TempServerWriteMACSecret, new byte[FSSL3CurrentCipherSuite.HashSize & 0xFF], false, true);
				SBBufferUtils.sbMove(key_block, md5_mark, FSSL3TempServerWriteMACSecret, 0, FSSL3CurrentCipherSuite.HashSize & 0xFF);
			}

			md5_mark += (FSSL3CurrentCipherSuite.HashSize & 0xFF);
			FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[FSSL3CurrentCipherSuite.KeySize & 0xFF], false, true);
			FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[FSSL3CurrentCipherSuite.KeySize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ClientWriteKey, 0, FSSL3CurrentCipherSuite.KeySize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.KeySize & 0xFF);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteKey, 0, FSSL3CurrentCipherSuite.KeySize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.KeySize & 0xFF);
			FSSL3ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteIV, new byte[FSSL3CurrentCipherSuite.IVSize & 0xFF], false, true);
			FSSL3ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteIV, new byte[FSSL3CurrentCipherSuite.IVSize & 0xFF], false, true);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ClientWriteIV, 0, FSSL3CurrentCipherSuite.IVSize & 0xFF);
			md5_mark += (FSSL3CurrentCipherSuite.IVSize & 0xFF);
			SBBufferUtils.sbMove(key_block, md5_mark, FSSL3ServerWriteIV, 0, FSSL3CurrentCipherSuite.IVSize & 0xFF);

			if (FSSL3CurrentCipherSuite.Exportable)
			{
				md5 = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
				try
				{
					md5.update(FSSL3ClientWriteKey, 0, FSSL3ClientWriteKey != null ? FSSL3ClientWriteKey.length : 0);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[16], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ClientWriteKey, 0, FSSL3ClientWriteKey != null ? FSSL3ClientWriteKey.length : 0);
					md5.reset();
					md5.update(FSSL3ServerWriteKey, 0, FSSL3ServerWriteKey != null ? FSSL3ServerWriteKey.length : 0);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[16], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ServerWriteKey, 0, FSSL3ServerWriteKey != null ? FSSL3ServerWriteKey.length : 0);
					if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
					{
						FSSL3ClientWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteKey, new byte[8], false, true);
						FSSL3ServerWriteKey = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteKey, new byte[8], false, true);
					}

					md5.reset();
					md5.update(FSSL3ClientRandom, 0, 32);
					md5.update(FSSL3ServerRandom, 0, 32);
					md5Hash = md5.finish();
					FSSL3ClientWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ClientWriteIV, new byte[8], false, true);
					SBBufferUtils.sbMove(md5Hash, 0, FSSL3ClientWriteIV, 0, (byte) 8);
					md5.reset();
					md5.update(FSSL3ServerRandom, 0, 32);
					md5.update(FSSL3ClientRandom, 0, 32);
					md5Hash = md5.finish();
				}
				finally
				{
					{
						Object[] tempObj2 = {md5};
						SBUtils.freeAndNil(tempObj2);
						md5 = (TElHashFunction)tempObj2[0];
					}

				}
				FSSL3ServerWriteIV = (byte[])system.fpc_setlength_dynarr_generic(FSSL3ServerWriteIV, new byte[8], false, true);
				SBBufferUtils.sbMove(md5Hash, 0, FSSL3ServerWriteIV, 0, (byte) 8);
			}

			FSSL3ClientSeqNum = 0;

			if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 1)
				cipher_alg = 28673;
			else
			{
				if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 5)
					cipher_alg = 28692;
				else
				{
					if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 2)
						cipher_alg = 28676;
					else
					{
						if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 10)
							cipher_alg = 28704;
						else
						{
							if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 3)
								cipher_alg = 28674;
							else
							{
								if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 4)
									cipher_alg = 28675;
								else
								{
									if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 6)
										cipher_alg = 28677;
									else
									{
										if (FSSL3CurrentCipherSuite.EncryptAlgorithm.fpcOrdinal() == 7)
											cipher_alg = 28679;
										else
											cipher_alg = 28682;

									}

								}

							}

						}

					}

				}

			}


			if (FOutputCrypto != null)
			{
				Object[] tempObj3 = {FOutputCrypto};
				SBUtils.freeAndNil(tempObj3);
				FOutputCrypto = (TElSymmetricCrypto)tempObj3[0];
			}
			if (FOutputKeyMaterial != null)
			{
				Object[] tempObj4 = {FOutputKeyMaterial};
				SBUtils.freeAndNil(tempObj4);
				FOutputKeyMaterial = (TElSymmetricKeyMaterial)tempObj4[0];
			}

			FOutputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			TElSymmetricCryptoFactory tempFactory = new TElSymmetricCryptoFactory();
			try
			{
				tempFactory.setCryptoProviderManager(FCryptoProviderManager);
				FOutputCrypto = tempFactory.createInstance(cipher_alg, TSBSymmetricCryptoMode.cmDefault);
				if (FOutputCrypto == null)
				{
					doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
					doCloseConnection(TSBCloseReason.crError);
					return;
				}

				FOutputCrypto.setKeyMaterial(FOutputKeyMaterial);
				FOutputKeyMaterial.setKey(FSSL3ClientWriteKey);
				if (!FOutputCrypto.getIsStreamCipher())
					FOutputKeyMaterial.setIV(FSSL3ClientWriteIV);
				FOutputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
				FOutputCrypto.initializeEncryption();

				if (!FSecureHandshake)
				{
					if (FInputCrypto != null)
					{
						Object[] tempObj5 = {FInputCrypto};
						SBUtils.freeAndNil(tempObj5);
						FInputCrypto = (TElSymmetricCrypto)tempObj5[0];
					}
					if (FInputKeyMaterial != null)
					{
						Object[] tempObj7 = {FInputKeyMaterial};
						SBUtils.freeAndNil(tempObj7);
						FInputKeyMaterial = (TElSymmetricKeyMaterial)tempObj7[0];
					}

					FInputKeyMaterial = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
					FInputCrypto = tempFactory.createInstance(cipher_alg, TSBSymmetricCryptoMode.cmDefault);
					if (FInputCrypto == null)
					{
						doError(SBSSLCommon.convertAlertDescriptionToErrorCode(TSBAlertDescription.adIllegalParameter), true, false);
						doCloseConnection(TSBCloseReason.crError);
						return;
					}

					FInputCrypto.setKeyMaterial(FInputKeyMaterial);
					FInputKeyMaterial.setKey(FSSL3ServerWriteKey);
					if (!FInputCrypto.getIsStreamCipher())
						FInputKeyMaterial.setIV(FSSL3ServerWriteIV);
					FInputCrypto.setPadding(TSBSymmetricCipherPadding.cpNone);
					FInputCrypto.initializeDecryption();
					FSSL3CurrentCipherSuite.fpcDeepCopy(FSSL3PrevCipherSuite);
				}
			}
			finally
			{
				{
					Object[] tempObj6 = {tempFactory};
					SBUtils.freeAndNil(tempObj6);
					tempFactory = (TElSymmetricCryptoFactory)tempObj6[0];
				}

			}
		}
		finally
		{
			{
				byte[][] tempArrHlp = new byte[][]{md5Hash};
				SBUtils.releaseArray(tempArrHlp);
				md5Hash = tempArrHlp[0];
			}

			{
				byte[][] tempArrHlp2 = new byte[][]{shaHash};
				SBUtils.releaseArray(tempArrHlp2);
				shaHash = tempArrHlp2[0];
			}

			{
				byte[][] tempArrHlp5 = new byte[][]{pre_master_secret};
				SBUtils.releaseArray(tempArrHlp5);
				pre_master_secret = tempArrHlp5[0];
			}

			{
				byte[][] tempArrHlp6 = new byte[][]{sub_key};
				SBUtils.releaseArray(tempArrHlp6);
				sub_key = tempArrHlp6[0];
			}

		}
	}
}
