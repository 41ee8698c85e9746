/*
 * Decrypts an OpenPGP message fed through the stream: a stream processor parses packets and calls
 * back into the onProcessor handlers below. Session-key packets are collected until the encrypted
 * data packet arrives. Its first encrypted bytes are buffered in FCFBPrefix while findSuitableKey
 * tries secret keys from the keyring and then passphrases, testing each candidate key against the
 * data header with trySymmetricKey. Once a key fits, initializeDecryption sets up
 * FDecryptionCrypto, and processBlock sends the rest of the data through writeDecryptedData. For
 * integrity-protected data, the last 22 decrypted bytes are held back and checked against a
 * running hash in nFinalize.
 */
package obnorix.PGP;

import java.util.Arrays;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public class TElPGPDecryptingStream extends TElPGPStream
{
	protected TSBPGPPassphraseEvent FOnPassphrase = new TSBPGPPassphraseEvent();

	protected TSBPGPKeyPassphraseEvent FOnKeyPassphrase = new TSBPGPKeyPassphraseEvent();

	protected TSBPGPKeyIDsEvent FOnKeyIDs = new TSBPGPKeyIDsEvent();

	protected TNotifyEvent FOnDecryptionStart = new TNotifyEvent();

	/**
	 * Cipher algorithm id of the session key that was found; set only when findSuitableKey
	 * succeeds.
	 */
	protected int FAlgorithm;

	protected TElPGPKeyring FKeyring;

	/**
	 * Protection level of the key that succeeded: ptNormal for a public-key match, otherwise
	 * chosen from the S2K type of the passphrase packet.
	 */
	protected TSBPGPProtectionType FProtection;

	protected boolean FSymmetricallyEncrypted;

	protected boolean FIntegrityProtected;

	/**
	 * Encrypted bytes collected before a key is known; after initializeDecryption the BlockSize+2
	 * header bytes are cut off the front and the rest is decrypted in processBlock.
	 */
	protected byte[] FCFBPrefix;

	/**
	 * Set once a tag 9 or 18 data packet has been handled, so key search proceeds with whatever
	 * prefix has arrived and dataAvailable stops pumping the processor.
	 */
	protected boolean FNoMoreData;

	protected TElPGPStreamProcessor FStreamProcessor;

	/**
	 * Tag of the most recent packet, read by onProcessorPacketProcessed.
	 */
	protected byte FLastPacket;

	/**
	 * Owned lists of session-key entities; clearESK frees their items and Destroy frees the lists.
	 */
	protected ArrayList FPKESKEntities;

	protected ArrayList FSKESKEntities;

	protected TElPGPSymmetricallyEncrypted FSymEnc;

	protected TElHashFunction FHashFunction;

	/**
	 * Trailing decrypted bytes withheld from output and hash, at most 22 once filled; nFinalize
	 * expects exactly 22 here.
	 */
	protected byte[] FProtCache;

	protected TElSymmetricCrypto FDecryptionCrypto;

	/**
	 * Pulls input for the stream processor from FInputFunc and adds the byte count to
	 * FProcessedLength; without an input function BytesRead is left as the caller set it.
	 */
	protected final void onProcessorRead(TObject Sender, TObject Owner, byte[][] Buffer, int Size, int[] BytesRead, TSBBoolean Abort)
	{
		if (FInputFunc.method.code != null)
			BytesRead[0] = FInputFunc.invoke(Buffer, Size, Abort);
		FProcessedLength = FProcessedLength + BytesRead[0];
	}

	/**
	 * 18 bytes cover the BlockSize+2 data header for any block size up to 16, so key testing can
	 * start without waiting for more input.
	 */
	protected boolean enoughInputAvailable()
	{
		return FCFBPrefix != null && FCFBPrefix.length >= 18;
	}

	/**
	 * Returns true when some key decrypts the data header, after which FDecryptionCrypto is ready;
	 * returns false when nothing fits and no specific failure was recorded.
	 */
	protected boolean findSuitableKey()
	{
		boolean result = false;
		TSBBoolean Skip = new TSBBoolean();
		TSBString Passphrase = new TSBString();
		byte[] RevelKeyID = new byte[8];
		TElFindSecretKeyByIDResult FindKeyResult = new TElFindSecretKeyByIDResult();
		byte[] AuxBuffer = new byte[0];
		byte[] SessionKey = new byte[0];
		boolean WrongEncryptionMethod = false;
		int UnsupportedAlgo = -1;
		boolean DecryptionFailed = false;
		int CipherAlgo = 255;

		try
		{
			SessionKey = new byte[0];
			// Public-key pass: each session-key packet is matched to a secret key by its key ID,
			// or tried against every secret key when the ID is hidden.
			if (FKeyring != null)
			{
				for (int I = 0, stop = FPKESKEntities.getCount() - 1; I <= stop; I++)
				{
					TElPGPPublicKeyEncryptedSessionKeyEntity P = (TElPGPPublicKeyEncryptedSessionKeyEntity) (FPKESKEntities.getItem(I));
					System.arraycopy(P.getKeyID(), 0, RevelKeyID, 0, 8);
					if (!isHiddenKeyId(RevelKeyID))
					{
						FKeyring.findSecretKeyByID(RevelKeyID, 0).fpcDeepCopy(FindKeyResult);
						TElPGPCustomSecretKey tmpK = FindKeyResult.Key;
						if (FindKeyResult.Total > 0)
						{
							tmpK.acquireLock();
							try
							{
								int PassphraseEnterTimes = 0;
								// Loops until the key is skipped or decryption succeeds; an
								// invalid passphrase leads to another prompt, and an empty answer
								// after an earlier answer ends the loop.
								while (true)
								{
									Passphrase.value = "";
									TSBBoolean.assign(false).fpcDeepCopy(Skip);
									if (!tmpK.passphraseValid())
									{
										// No handler, or an unprotected key, means no prompt; the
										// key is still tried if passphraseValid reports it usable.
										if (FOnKeyPassphrase.method.code != null && (tmpK.getProtection().fpcOrdinal() != 0 && !tmpK.passphraseValid()))
										{
											FOnKeyPassphrase.invoke(this, tmpK, Passphrase, Skip);
											if (SBStrUtils.stringIsEmpty(TSBString.assign(Passphrase)) && PassphraseEnterTimes != 0)
												TSBBoolean.assign(true).fpcDeepCopy(Skip);
											if (TSBBoolean.not(Skip))
												PassphraseEnterTimes = 1;
										}
										else
											TSBBoolean.assign(true).fpcDeepCopy(Skip);
										tmpK.setPassphrase(TSBString.assign(Passphrase));
									}
									if (tmpK.passphraseValid())
									{
										try
										{
											TSBPGPEncryptedSymmetricKey K = new TSBPGPEncryptedSymmetricKey();
											P.getEncryptedKey().fpcDeepCopy(K);
											SessionKey = tmpK.decrypt(K);
											// Decrypted layout is one algorithm byte, KeySize key
											// bytes and a two-byte big-endian checksum. For
											// example, a 16-byte key whose bytes sum to 0x0ABC
											// must end with 0x0A 0xBC, so the total length is 19.
											if (SessionKey == null || SessionKey.length < 1)
												throw new EElPGPException("Bad decrypted key");
											CipherAlgo = SessionKey[0] & 0xff;
											int KeySize = SBPGPUtils.skGetKeySize(CipherAlgo);
											if (SessionKey.length != KeySize + 3)
												throw new EElPGPException("Bad decrypted key");
											int Checksum = 0;
											for (int i = 1, stop2 = KeySize; i <= stop2; i++)
												Checksum = Checksum + (SessionKey[i] & 0xff) & 0xffff;
											if (((SessionKey[KeySize + 1] & 0xff) << 8 | SessionKey[KeySize + 2] & 0xff) !=
												Checksum)
												throw new EElPGPException("Bad decrypted key");
											AuxBuffer = new byte[KeySize];
											SBBufferUtils.sbMove(SessionKey, 1, AuxBuffer, 0, KeySize);
											result = trySymmetricKey(CipherAlgo, AuxBuffer);
										}
										catch (Exception E)
										{
											// WrongKeyOrCipher
											if (SBBaseClasses.defaultExceptionHandler(E, ""))
												throw E;
											else
											{
												// The failure kind is kept so that, if no other key
												// works, the final exception reports it instead of
												// the generic message from processBlock.
												if ((E instanceof EElPGPUnsupportedAlgorithmException))
												{
													UnsupportedAlgo = CipherAlgo;
													WrongEncryptionMethod = true;
												}
												else if ((E instanceof EElPGPDecryptionFailedException))
												{
													DecryptionFailed = true;
												}
											}
											result = false;
										}
										// One decryption attempt per key: whether it succeeded or
										// failed, the passphrase loop ends.
										TSBBoolean.assign(true).fpcDeepCopy(Skip);
									}
									// The passphrase is cleared from the key after each try, so it
									// is not left set after the lock is released.
									tmpK.setPassphrase("");
									if (TSBBoolean.or(Skip, result))
										break;
								}
							}
							finally
							{
								tmpK.releaseLock();
							}
							if (result)
							{
								FProtection = TSBPGPProtectionType.ptNormal;
								break;
							}
						}
					}
					else
					{
						// the recipient is hidden, so every secret key of the keyring is tried
						for (int J = 0, stop1 = FKeyring.getSecretCount() - 1; J <= stop1; J++)
						{
							TElPGPCustomSecretKey tmpK = FKeyring.getSecretKeys(J);
							tmpK.acquireLock();
							try
							{
								int PassphraseEnterTimes = 0;
								while (true)
								{
									Passphrase.value = "";
									TSBBoolean.assign(false).fpcDeepCopy(Skip);
									boolean PassphraseOK;
									// Any exception from the prompt or passphrase check clears the
									// passphrase before it propagates.
									try
									{
										if (!tmpK.passphraseValid())
										{
											if (FOnKeyPassphrase.method.code != null && tmpK.getProtection().fpcOrdinal() != 0)
											{
												FOnKeyPassphrase.invoke(this, tmpK, Passphrase, Skip);
												if (SBStrUtils.stringIsEmpty(TSBString.assign(Passphrase)) && PassphraseEnterTimes != 0)
													TSBBoolean.assign(true).fpcDeepCopy(Skip);
												if (TSBBoolean.not(Skip))
													PassphraseEnterTimes = 1;
											}
											else
												TSBBoolean.assign(true).fpcDeepCopy(Skip);
											tmpK.setPassphrase(TSBString.assign(Passphrase));
										}
										PassphraseOK = tmpK.passphraseValid();
									}
									catch (Throwable E)
									{
										tmpK.setPassphrase("");
										throw E;
									}
									if (PassphraseOK)
									{
										try
										{
											TSBPGPEncryptedSymmetricKey K = new TSBPGPEncryptedSymmetricKey();
											P.getEncryptedKey().fpcDeepCopy(K);
											SessionKey = tmpK.decrypt(K);
											// Same layout and checksum check as the named-key
											// path, but a mismatch simply moves on to the next
											// secret key instead of throwing.
											if (SessionKey != null && SessionKey.length >= 1)
											{
												CipherAlgo = SessionKey[0] & 0xff;
												int KeySize = SBPGPUtils.skGetKeySize(CipherAlgo);
												if (SessionKey.length == KeySize + 3)
												{
													int Checksum = 0;
													for (int i = 1, stop2 = KeySize; i <= stop2; i++)
														Checksum = Checksum + (SessionKey[i] & 0xff) & 0xffff;
													if (((SessionKey[KeySize + 1] & 0xff) << 8 | SessionKey[KeySize + 2] & 0xff) ==
														Checksum)
													{
														AuxBuffer = new byte[KeySize];
														SBBufferUtils.sbMove(SessionKey, 1, AuxBuffer, 0, KeySize);
														if (trySymmetricKey(CipherAlgo, AuxBuffer))
															result = true;
													}
												}
											}
										}
										catch (Throwable E)
										{
											// wrong key: go on with the next one
										}
									}
									tmpK.setPassphrase("");
									// only a key without a valid passphrase is asked for again
									if (!PassphraseOK && !TSBBoolean.or(Skip, result))
										continue;
									break;
								}
							}
							finally
							{
								tmpK.releaseLock();
							}
							if (result)
								break;
						}
						if (result)
						{
							FProtection = TSBPGPProtectionType.ptNormal;
							break;
						}
					}
				}
			}
			// Passphrase pass, used only when no public-key match worked. Each round asks once and
			// tries every symmetric session-key packet; rounds repeat until the handler sets Skip
			// or a key fits. Without a handler, a single round runs with an empty passphrase.
			if (!result && FSKESKEntities.getCount() > 0)
			{
				for (; ; )
				{
					TSBBoolean.assign(false).fpcDeepCopy(Skip);
					Passphrase.value = "";
					if (FOnPassphrase.method.code != null)
						FOnPassphrase.invoke(this, Passphrase, Skip);
					else
						TSBBoolean.assign(true).fpcDeepCopy(Skip);
					for (int I = 0, stop = FSKESKEntities.getCount() - 1; I <= stop; I++)
					{
						TElPGPSymmetricKeyEncryptedSessionKeyEntity S = (TElPGPSymmetricKeyEncryptedSessionKeyEntity) (FSKESKEntities.getItem(I));
						CipherAlgo = S.getSymmetricAlgorithm();
						int KeySize = SBPGPUtils.skGetKeySize(CipherAlgo);
						// The S2K specifier turns the passphrase into KeySize bytes for the
						// packet's own algorithm.
						SessionKey = S.getS2K().getSymmetricKey(TSBString.assign(Passphrase), KeySize);
						// With encrypted key data, the S2K output only unlocks the real session
						// key; without it, the S2K output is the session key itself.
						if ((S.getEncryptedKey() != null ? S.getEncryptedKey().length : 0) != 0)
						{
							try
							{
								AuxBuffer = decryptSymmetricKey(CipherAlgo, S.getEncryptedKey(), SessionKey);
							}
							catch (Exception E)
							{
								if (SBBaseClasses.defaultExceptionHandler(E, ""))
									throw E;
								else
								{
									AuxBuffer = new byte[0];
								}
							}
							// The decrypted session key starts with its algorithm byte, which
							// replaces CipherAlgo before the byte is dropped, so the buffer
							// shrinks by one.
							if (AuxBuffer != null)
							{
								if (AuxBuffer.length >= 1)
								{
									CipherAlgo = AuxBuffer[0] & 0xff;
									SBBufferUtils.sbMove(AuxBuffer, 1, AuxBuffer, 0, AuxBuffer.length - 1);
									AuxBuffer = (byte[]) system.fpc_setlength_dynarr_generic(AuxBuffer, new byte[AuxBuffer.length - 1], false, true);
								}
							}
						}
						else
							AuxBuffer = SessionKey;
						try
						{
							result = trySymmetricKey(CipherAlgo, AuxBuffer);
						}
						catch (Exception E)
						{
							if (SBBaseClasses.defaultExceptionHandler(E, ""))
								throw E;
							else
							{
								result = false;
							}
						}
						if (result)
						{
							// S2K types 0, 1 and 3 give ptLow, ptNormal and ptHigh; any other type
							// leaves FProtection unchanged.
							int s2k = S.getS2K().getS2KType() & 0xff;
							switch (s2k)
							{
								case 0:
								{
									FProtection = TSBPGPProtectionType.ptLow;
								}
								break;
								case 1:
								{
									FProtection = TSBPGPProtectionType.ptNormal;
								}
								break;
								case
									3:
								{
									FProtection = TSBPGPProtectionType.ptHigh;
								}
								break;
							}
							break;
						}
					}
					if (!TSBBoolean.or(Skip, result))
					{
						continue;
					}
					break;
				}
			}
			// Exceptions are raised only for recorded failures; otherwise false goes back to
			// processBlock, which raises its own error.
			if (!result)
			{
				if (DecryptionFailed)
					throw new EElPGPDecryptionStreamException("Bad decrypted key");
				if (WrongEncryptionMethod)
					throw new EElPGPDecryptionStreamException(SBStrUtils.format("Unsupported stream cipher algorithm : %d", new Object[]{UnsupportedAlgo}));
			}
			else
			{
				FAlgorithm = CipherAlgo;
				// Internal code 7 marks a header that passed trySymmetricKey but failed again when
				// decryption was set up.
				if (!initializeDecryption(CipherAlgo, AuxBuffer))
					throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{7}));
				if (FOnDecryptionStart.method.code != null)
					FOnDecryptionStart.invoke(this);
			}
		}
		finally
		{
			// Both key buffers are released on every exit, including exceptions. When AuxBuffer is
			// the S2K output itself, both entries refer to the same array.
			byte[][] tmpAux = {AuxBuffer};
			byte[][] tmpSession = {SessionKey};
			SBUtils.releaseArrays(tmpAux, tmpSession);
		}
		return result;
	}

	/**
	 * Decrypts the first BlockSize+2 prefix bytes with a zero IV using a throwaway cipher. It
	 * accepts the key when the last two bytes repeat the two before them; with a 16-byte block it
	 * compares Temp[14] with Temp[16] and Temp[15] with Temp[17].
	 */
	protected boolean trySymmetricKey(int SymmetricAlgorithm, byte[] Key)
	{
		boolean result = false;
		TElSymmetricCrypto Alg = null;
		byte[] IV = new byte[0];
		byte[] Temp = new byte[0];
		try
		{
			int BlockSize = SBPGPUtils.skGetBlockSize(SymmetricAlgorithm);
			int HeaderLength = BlockSize + 2;
			int PrefixLength = FCFBPrefix != null ? FCFBPrefix.length : 0;
			// Internal code 6: the data ended before a full header arrived, which can happen when
			// FNoMoreData forces a key search on a short prefix.
			if (HeaderLength > PrefixLength)
				throw new EElPGPInternalException(SBStrUtils.format("Internal exception [%d]", new Object[]{6}));
			Temp = new byte[BlockSize];
			SBBufferUtils.fillByteArray(Temp, (byte) 0);
			{
				TElSymmetricCrypto[] tmp1 = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(SymmetricAlgorithm, tmp1, Key, Temp);
				Alg = tmp1[0];
			}
			// symmetricInitialize returns no cipher for an algorithm it cannot set up, and that
			// counts as a non-matching key.
			if (Alg == null)
				return result;
			Temp = new byte[HeaderLength];
			IV = new byte[HeaderLength];
			SBBufferUtils.sbMove(FCFBPrefix, 0, IV, 0, HeaderLength);
			{
				byte[][] tmpOut = {Temp};
				Alg.decrypt(IV, 0, HeaderLength, tmpOut, 0, HeaderLength);
				Temp = tmpOut[0];
			}
			{
				TElSymmetricCrypto[] tmp2 = new TElSymmetricCrypto[1];
				TElSymmetricCrypto tmp2_ = Alg;
				tmp2[0] = tmp2_;
				SBPGPUtils.symmetricFinalize(tmp2);
				Alg = tmp2[0];
			}
			result = (Temp[BlockSize - 2] & 0xFF) == (Temp[BlockSize] & 0xFF) &&
				(Temp[BlockSize + 1] & 0xFF) == (Temp[BlockSize - 1] & 0xFF);
			return result;
		}
		finally
		{
			byte[][] tmpTemp = {Temp};
			byte[][] tmpIV = {IV};
			SBUtils.releaseArrays(tmpTemp, tmpIV);
		}
	}

	/**
	 * Builds the long-lived cipher for the data, decrypts the header through it, and checks the
	 * same repeated bytes as trySymmetricKey. It returns false and finalizes the cipher on a
	 * mismatch.
	 */
	protected boolean initializeDecryption(int SymmetricAlgorithm, byte[] Key)
	{
		boolean result = false;
		int BlockSize = SBPGPUtils.skGetBlockSize(SymmetricAlgorithm);
		byte[] Temp = new byte[0];
		try
		{
			Temp = new byte[BlockSize];
			SBBufferUtils.fillByteArray(Temp, (byte) 0);
			// Any cipher from an earlier call is finalized before a new one replaces it.
			if (FDecryptionCrypto != null)
			{
				{
					TElSymmetricCrypto[] tmp3 = new TElSymmetricCrypto[1];
					TElSymmetricCrypto tmp3_ = FDecryptionCrypto;
					tmp3[0] = tmp3_;
					SBPGPUtils.symmetricFinalize(tmp3);
					FDecryptionCrypto = tmp3[0];
				}
			}
			{
				TElSymmetricCrypto[] tmp3 = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(SymmetricAlgorithm, tmp3, Key, Temp);
				FDecryptionCrypto = tmp3[0];
			}
			FDecryptionCrypto.initializeDecryption();
			int Preamb = BlockSize + 2;
			Temp = new byte[Preamb];
			{
				byte[][] tmpOut = {Temp};
				FDecryptionCrypto.decryptUpdate(FCFBPrefix, 0, Preamb, tmpOut, 0, Preamb);
				Temp = tmpOut[0];
			}
			if ((Temp[BlockSize - 2] & 0xFF) == (Temp[BlockSize] & 0xFF) &&
				(Temp[BlockSize + 1] & 0xFF) == (Temp[BlockSize - 1] & 0xFF))
			{
				// Without integrity protection the cipher is restarted with an IV taken from the
				// encrypted prefix. With protection it continues as one stream, and the decrypted
				// header becomes the first input to the hash.
				if (!FIntegrityProtected)
				{
					FDecryptionCrypto.getKeyMaterial().setIV(SBStrUtils.sbCopy(FCFBPrefix, 2, BlockSize));
					FDecryptionCrypto.initializeDecryption();
				}
				else
				{
					// Only version 1 of the integrity-protected packet is accepted.
					if (FSymEnc.getVersion() != 1)
						throw new EElPGPDecryptionStreamException("Unsupported version");
					if (FHashFunction != null)
					{
						{
							TElHashFunction[] tmp4 = new TElHashFunction[1];
							TElHashFunction tmp4_ = FHashFunction;
							tmp4[0] = tmp4_;
							SBPGPMD.mdFinalize(tmp4);
							FHashFunction = tmp4[0];
						}
					}
					{
						TElHashFunction[] tmp4 = new TElHashFunction[1];
						// A fresh hash is started on each call, so a rerun does not mix data into
						// an old digest.
						SBPGPMD.mdInitialize(tmp4, 2);
						FHashFunction = tmp4[0];
					}
					FHashFunction.update(Temp, 0, Preamb);
				}
				// The consumed header is dropped: a 40-byte prefix with a 16-byte block keeps its
				// last 22 bytes for processBlock to decrypt.
				SBBufferUtils.sbMove(FCFBPrefix, Preamb, FCFBPrefix, 0, (FCFBPrefix != null ? FCFBPrefix.length : 0) - BlockSize - 2);
				FCFBPrefix = (byte[]) system.fpc_setlength_dynarr_generic(FCFBPrefix, new byte[(FCFBPrefix != null ? FCFBPrefix.length : 0) - BlockSize - 2], false, true);
				result = true;
			}
			else
			{
				{
					TElSymmetricCrypto[] tmp5 = new TElSymmetricCrypto[1];
					TElSymmetricCrypto tmp5_ = FDecryptionCrypto;
					tmp5[0] = tmp5_;
					SBPGPUtils.symmetricFinalize(tmp5);
					FDecryptionCrypto = tmp5[0];
				}
			}
		}
		finally
		{
			byte[][] tmpTemp = {Temp};
			SBUtils.releaseArray(tmpTemp);
		}
		return result;
	}

	/**
	 * Without integrity protection, data goes straight to output. With it, the newest 22 bytes are
	 * always held in FProtCache, so the trailer is never written or hashed. Example: with 10 bytes
	 * cached and 30 arriving, the cache fills to 22 with 12 new bytes; 18 cached bytes are written
	 * and hashed; the last 4 cached bytes move to the front; the remaining 18 input bytes are
	 * appended behind them.
	 */
	protected final void writeDecryptedData(byte[] Buf, int BufOffset, int BufCount)
	{
		if (!FIntegrityProtected)
			writeToOutput(Buf, BufOffset, BufCount);
		else
		{
			int OldLen = FProtCache != null ? FProtCache.length : 0;
			if (OldLen + BufCount >= 22)
			{
				if (OldLen < 22)
				{
					FProtCache = (byte[]) system.fpc_setlength_dynarr_generic(FProtCache, new byte[22], false, true);
					SBBufferUtils.sbMove(Buf, BufOffset, FProtCache, OldLen, 22 - OldLen);
					BufCount = BufCount - 22 + OldLen;
					BufOffset = BufOffset + 22 - OldLen;
					OldLen = 22;
				}
				// Number of cached bytes that must stay because the remaining input is too short
				// to fill the 22-byte tail on its own.
				int DoNotTouch = SBUtils.max(22 - BufCount, 0);
				writeToOutput(FProtCache, 0, OldLen - DoNotTouch);
				FHashFunction.update(FProtCache, 0, OldLen - DoNotTouch);
				SBBufferUtils.sbMove(FProtCache, OldLen - DoNotTouch, FProtCache, 0, DoNotTouch);
				BufCount = BufCount - 22 + DoNotTouch;
				writeToOutput(Buf, BufOffset, BufCount);
				FHashFunction.update(Buf, BufOffset, BufCount);
				SBBufferUtils.sbMove(Buf, BufOffset + BufCount, FProtCache, DoNotTouch, OldLen - DoNotTouch);
			}
			else
			{
				// Fewer than 22 bytes seen so far, so everything is held back.
				FProtCache = (byte[]) system.fpc_setlength_dynarr_generic(FProtCache, new byte[OldLen + BufCount], false, true);
				SBBufferUtils.sbMove(Buf, BufOffset, FProtCache, OldLen, BufCount);
			}
		}
	}

	@Override
	protected void processBlock(byte[] Buf, int BufOffset, int BufCount)
	{
		// State 3 gathers the encrypted prefix until enough has arrived or the packet ended, then
		// finds the key and decrypts what remains of the prefix. State 2 decrypts each block as it
		// comes.
		if (FState == 3)
		{
			int OldSize = FCFBPrefix != null ? FCFBPrefix.length : 0;
			FCFBPrefix = (byte[]) system.fpc_setlength_dynarr_generic(FCFBPrefix, new byte[OldSize + BufCount], false, true);
			SBBufferUtils.sbMove(Buf, BufOffset, FCFBPrefix, OldSize, BufCount);
			if (enoughInputAvailable() || FNoMoreData)
			{
				if (!findSuitableKey())
					throw new EElPGPDecryptionStreamException("No appropriate OpenPGP secret key for decryption found");
				FState = 2;
				OldSize = FCFBPrefix != null ? FCFBPrefix.length : 0;
				// FTempBuffer only grows, and FTempBufferSize tracks its capacity.
				if (FTempBufferSize < OldSize)
				{
					FTempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTempBuffer, new byte[OldSize], false, true);
					FTempBufferSize = OldSize;
				}
				byte[][] tmpOut = {FTempBuffer};
				int i = FDecryptionCrypto.decryptUpdate(FCFBPrefix, 0, OldSize, tmpOut, 0, OldSize);
				FTempBuffer = tmpOut[0];
				writeDecryptedData(FTempBuffer, 0, i);
				// The prefix is emptied once decrypted, so later blocks in state 2 do not see it
				// again.
				FCFBPrefix = new byte[0];
			}
		}
		else if (FState == 2)
		{
			if (FTempBufferSize < BufCount)
			{
				FTempBuffer = (byte[]) system.fpc_setlength_dynarr_generic(FTempBuffer, new byte[BufCount], false, true);
				FTempBufferSize = BufCount;
			}
			byte[][] tmpOut = {FTempBuffer};
			int i = FDecryptionCrypto.decryptUpdate(Buf, BufOffset, BufCount, tmpOut, 0, BufCount);
			FTempBuffer = tmpOut[0];
			writeDecryptedData(FTempBuffer, 0, i);
		}
	}

	protected final void onProcessorWrite(TObject Sender, TObject Owner, byte[] Buffer, int Offset, int Count)
	{
		processBlock(Buffer, Offset, Count);
	}

	/**
	 * Frees every collected session-key entity and empties both lists, leaving them reusable for
	 * the next message.
	 */
	protected final void clearESK()
	{
		for (int I = 0, stop = FSKESKEntities.getCount() - 1; I <= stop; I++)
			((TElPGPEntity) (FSKESKEntities.getItem(I))).Free();
		FSKESKEntities.clear();
		for (int I = 0, stop = FPKESKEntities.getCount() - 1; I <= stop; I++)
			((TElPGPEntity) (FPKESKEntities.getItem(I))).Free();
		FPKESKEntities.clear();
	}

	/**
	 * For integrity-protected data, the 22 held-back bytes must start with 0xD3 and 20 and end
	 * with a 20-byte digest. The digest covers the decrypted data plus those two header bytes. Any
	 * mismatch throws, and FSymEnc is freed afterwards either way.
	 */
	@Override
	protected void nFinalize()
	{
		byte[] HashValue = new byte[0];
		if (FIntegrityProtected)
		{
			try
			{
				if (FProtCache == null || FProtCache.length != 22)
					throw new EElPGPIntegrityViolationException("Message was tampered");
				if ((FProtCache[0] & 0xFF) != 0xD3 || (FProtCache[1] & 0xFF) != 20)
					throw new EElPGPIntegrityViolationException("Message was tampered");
				FHashFunction.update(FProtCache, 0, 2);
				{
					TElHashFunction[] tmp6 = new TElHashFunction[1];
					TElHashFunction tmp6_ = FHashFunction;
					tmp6[0] = tmp6_;
					HashValue = SBPGPMD.mdFinalize(tmp6);
					FHashFunction = tmp6[0];
				}
				if (HashValue == null || HashValue.length != 20 ||
					!SBBufferUtils.compareMem(HashValue, 0, FProtCache, 2, 20))
					throw new EElPGPIntegrityViolationException("Message was tampered");
			}
			finally
			{
				byte[][] tmpHashValue = {HashValue};
				SBUtils.releaseArray(tmpHashValue);
			}
		}
		{
			Object[] tmpObj = {FSymEnc};
			SBUtils.freeAndNil(tmpObj);
			FSymEnc = (TElPGPSymmetricallyEncrypted) tmpObj[0];
		}
	}

	/**
	 * Resets per-message state before a new run; the cipher and hash are replaced later by
	 * initializeDecryption.
	 */
	@Override
	protected void initialize()
	{
		FState = 0;
		clearESK();
		FCFBPrefix = new byte[0];
		FProtCache = new byte[0];
		FProcessedLength = 0;
	}

	/**
	 * Finalizes the cipher and hash, frees the entity lists and processor, and releases both byte
	 * buffers before the base class tears down.
	 */
	@Override
	public void Destroy()
	{
		clearESK();
		if (FDecryptionCrypto != null)
		{
			TElSymmetricCrypto[] tmpCrypto = {FDecryptionCrypto};
			SBPGPUtils.symmetricFinalize(tmpCrypto);
			FDecryptionCrypto = tmpCrypto[0];
		}
		if (FHashFunction != null)
		{
			TElHashFunction[] tmpHash = {FHashFunction};
			SBPGPMD.mdFinalize(tmpHash);
			FHashFunction = tmpHash[0];
		}
		{
			Object[] tmpObj = {FPKESKEntities};
			SBUtils.freeAndNil(tmpObj);
			FPKESKEntities = (ArrayList) tmpObj[0];
		}
		{
			Object[] tmpObj = {FSKESKEntities};
			SBUtils.freeAndNil(tmpObj);
			FSKESKEntities = (ArrayList) tmpObj[0];
		}
		{
			Object[] tmpObj = {FStreamProcessor};
			SBUtils.freeAndNil(tmpObj);
			FStreamProcessor = (TElPGPStreamProcessor) tmpObj[0];
		}
		{
			byte[][] tmpBuf = {FCFBPrefix};
			SBUtils.releaseArray(tmpBuf);
			FCFBPrefix = tmpBuf[0];
		}
		{
			byte[][] tmpBuf = {FProtCache};
			SBUtils.releaseArray(tmpBuf);
			FProtCache = tmpBuf[0];
		}
		FKeyring = null;
		FSymEnc = null;
		super.Destroy();
	}

	/**
	 * Handles each packet header from the processor: session-key packets are stored, data packets
	 * switch to state 3, and any unexpected tag throws.
	 */
	protected final void onProcessorPacket(TObject Sender, byte PacketTag, TElPGPEntity[] Entity, TSBBoolean Decrypt)
	{
		int PacketType;
		byte[] KeyID = new byte[8];
		byte[][] KeyIDList = new byte[0][];
		byte[] SessionKey = new byte[0];

		PacketType = PacketTag & 0xff;
		FLastPacket = (byte) PacketType;
		try
		{
			switch (PacketType)
			{
				case
					1:
				{
					Entity[0] = new TElPGPPublicKeyEncryptedSessionKeyEntity();
					FPKESKEntities.add_2(Entity[0]);
				}
				break;
				case
					3:
				{
					Entity[0] = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
					FSKESKEntities.add_2(Entity[0]);
				}
				break;
				case 18:
				case 9:
				{
					// Placing GENERIC symmetrically encrypted session key if no ESK
					if (FPKESKEntities.getCount() == 0 && FSKESKEntities.getCount() == 0)
					{
						Entity[0] = new TElPGPSymmetricKeyEncryptedSessionKeyEntity();

						TElMemoryStream Str = new TElMemoryStream();

						SessionKey = new byte[6];
						// create the packet...
						// header:
						//  - tag byte
						//  - body length
						// body:
						//  - version byte
						//  - symmetric algorithm
						//  - s2k type
						//  - s2k hash algorithm
						//  - no encrypted session key data
						SessionKey[0] = (byte) 0x8C;
						SessionKey[1] = 4;
						SessionKey[2] = 4;
						SessionKey[3] = 1; // IDEA
						SessionKey[4] = 0; // SIMPLE
						SessionKey[5] = 1; // MD5

						// write to the stream...
						Str.write(SessionKey, 0, 6);
						Str.setPosition(0);
						try
						{
							((TElPGPSymmetricKeyEncryptedSessionKeyEntity)(Entity[0])).loadFromStream(Str);
						}
						finally
						{
							Object[] tmpObj = {Str};
							SBUtils.freeAndNil(tmpObj);
						}

						FSKESKEntities.add_2(Entity[0]);
					}
					// The processor fills this entity with the data packet.
					// ForceUndefLenProcessing follows FIgnoreDataPacketLengthTag from the base
					// class.
					FSymEnc = new TElPGPSymmetricallyEncrypted();
					FSymEnc.setForceUndefLenProcessing(FIgnoreDataPacketLengthTag);
					Entity[0] = FSymEnc;
					FState = 3;
					if (PacketType != 18)
						FIntegrityProtected = false;
					else
						FIntegrityProtected = true;
					if (FSKESKEntities.getCount() <= 0)
						FSymmetricallyEncrypted = false;
					else
						FSymmetricallyEncrypted = true;
					// Copies the 8-byte key ID of every public-key session-key packet into a new
					// list for the OnKeyIDs handler. Hidden all-zero IDs are included too.
					for (int I = 0, stop = FPKESKEntities.getCount() - 1; I <= stop; I++)
					{
						KeyIDList = Arrays.copyOf(KeyIDList, (KeyIDList != null ? KeyIDList.length : 0) + 1);
						KeyIDList[KeyIDList.length - 1] = new byte[8];
						System.arraycopy(((TElPGPPublicKeyEncryptedSessionKeyEntity)FPKESKEntities.getItem(I)).getKeyID(), 0, KeyID, 0, 8);
						System.arraycopy(KeyID, 0, KeyIDList[((KeyIDList != null ? KeyIDList.length : 0)) - 1], 0, 8);
					}
					if (FOnKeyIDs.method.code != null)
						FOnKeyIDs.invoke(this, KeyIDList);
				}
				break;
				case 10:
				{
					// marker packet, nothing to do
				}
				break;
				default:
					throw new EElPGPDecryptionStreamException("Unexpected packet");
			}
		}
		finally
		{
			byte[][] tmpSession = {SessionKey};
			SBUtils.releaseArray(tmpSession);
		}
	}

	protected final void onProcessorPacketProcessed(TObject Sender, TElPGPEntity Entity, TSBBoolean Abort)
	{
		// Abort is set exactly when the last packet was not a data packet. After tag 9 or 18, an
		// empty block forces the key search if the header is still being collected.
		TSBBoolean.assign(FLastPacket != 9 && FLastPacket != 18).fpcDeepCopy(Abort);
		FNoMoreData = FLastPacket == 9 || FLastPacket == 18;
		if (FNoMoreData && FState == 3)
			processBlock(SBUtils.emptyArray(), 0, 0);
	}

	/**
	 * Runs the integrity check and cleanup first, then marks the stream finished (state 255)
	 * before notifying the OnFinish handler.
	 */
	protected final void onProcessorFinish(TObject Sender)
	{
		nFinalize();
		FState = 255;
		if (FOnFinish.method.code != null)
		{
			FOnFinish.invoke(this);
		}
	}

	/**
	 * Decrypts an encrypted session key with the S2K-derived key under a zero IV. It returns an
	 * empty array when the algorithm cannot be set up, and the output is the same length as the
	 * input.
	 */
	protected byte[] decryptSymmetricKey(int SymmetricAlgorithm, byte[] EncryptedKey, byte[] SessionKey)
	{
		byte[] result = new byte[0];
		byte[] Temp = new byte[0];
		TElSymmetricCrypto Alg = null;

		try
		{
			Temp = new byte[SBPGPUtils.skGetBlockSize(SymmetricAlgorithm)];
			SBBufferUtils.fillByteArray(Temp, (byte) 0);
			{
				TElSymmetricCrypto[] tmp7 = new TElSymmetricCrypto[1];
				SBPGPUtils.symmetricInitialize(SymmetricAlgorithm, tmp7, SessionKey, Temp);
				Alg = tmp7[0];
			}
			if (Alg == null)
			{
				result = SBUtils.emptyArray();
				return result;
			}
			byte[][] tmpOut = {new byte[(EncryptedKey != null ? EncryptedKey.length : 0)]};
			Alg.decrypt(EncryptedKey, 0, (EncryptedKey != null ? EncryptedKey.length : 0), tmpOut, 0, (EncryptedKey != null ? EncryptedKey.length : 0));
			result = tmpOut[0];
			{
				TElSymmetricCrypto[] tmp8 = new TElSymmetricCrypto[1];
				TElSymmetricCrypto tmp8_ = Alg;
				tmp8[0] = tmp8_;
				SBPGPUtils.symmetricFinalize(tmp8);
				Alg = tmp8[0];
			}
			return result;
		}
		finally
		{
			byte[][] tmpTemp = {Temp};
			SBUtils.releaseArray(tmpTemp);
		}
	}

	/**
	 * True only when all 8 bytes of the key ID are zero: i starts at -1, so indexes 0 to 7 are
	 * checked.
	 */
	boolean isHiddenKeyId(byte[] KeyID)
	{
		boolean result = true;
		int i = -1;
		do
		{
			if ((KeyID[i + 1] & 0xFF) != 0)
			{
				result = false;
				break;
			}
			i++;
		} while(i < 7);
		return result;
	}

	/**
	 * The first call wires the processor callbacks to this object and starts processing. Later
	 * calls pump the processor until a data packet has been fully handled.
	 */
	@Override
	public void dataAvailable()
	{
		if (FState != 0)
		{
			if (!FNoMoreData)
				FStreamProcessor.dataAvailable();
		}
		else
		{
			FStreamProcessor.setOnRead(new TSBPGPReadEvent(this, "onProcessorRead", new Class[] {TObject.class, TObject.class, byte[][].class, int.class, int[].class, TSBBoolean.class}));
			FStreamProcessor.setOnPacket(new TSBPGPPacketEvent(this, "onProcessorPacket", new Class[] {TObject.class, byte.class, TElPGPEntity[].class, TSBBoolean.class}));
			FStreamProcessor.setOnWrite(new TSBPGPWriteEvent(this, "onProcessorWrite", new Class[] {TObject.class, TObject.class, byte[].class, int.class, int.class}));
			FStreamProcessor.setOnFinish(new TNotifyEvent(this, "onProcessorFinish", new Class[] {TObject.class}));
			FStreamProcessor.setOnPacketProcessed(new TSBPGPPacketProcessedEvent(this, "onProcessorPacketProcessed", new Class[] {TObject.class, TElPGPEntity.class, TSBBoolean.class}));
			FState = 1;
			try { FStreamProcessor.process(null, null); } catch (ClassNotFoundException e) { throw new RuntimeException(e); }
		}
	}

	/**
	 * The processor runs in async mode, so input is pulled through onProcessorRead each time
	 * dataAvailable is called rather than all at once.
	 */
	public TElPGPDecryptingStream()
	{
		super();
		FStreamProcessor = new TElPGPStreamProcessor();
		FStreamProcessor.setAsyncMode(true);
		FPKESKEntities = new ArrayList();
		FSKESKEntities = new ArrayList();
		FHashFunction = null;
		FDecryptionCrypto = null;
	}

	public int getAlgorithm()
	{
		return FAlgorithm;
	}

	public boolean getIntegrityProtected()
	{
		return FIntegrityProtected;
	}

	public TElPGPKeyring getKeyring()
	{
		return FKeyring;
	}

	/**
	 * Each event getter returns a copy, so changing the result does not change the handler stored
	 * here; setters copy in the same way.
	 */
	public TNotifyEvent getOnDecryptionStart()
	{
		TNotifyEvent result = new TNotifyEvent();
		FOnDecryptionStart.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPKeyIDsEvent getOnKeyIDs()
	{
		TSBPGPKeyIDsEvent result = new TSBPGPKeyIDsEvent();
		FOnKeyIDs.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPKeyPassphraseEvent getOnKeyPassphrase()
	{
		TSBPGPKeyPassphraseEvent result = new TSBPGPKeyPassphraseEvent();
		FOnKeyPassphrase.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPPassphraseEvent getOnPassphrase()
	{
		TSBPGPPassphraseEvent result = new TSBPGPPassphraseEvent();
		FOnPassphrase.fpcDeepCopy(result);
		return result;
	}

	public TSBPGPProtectionType getProtection()
	{
		TSBPGPProtectionType result = TSBPGPProtectionType.ptNone;
		result = FProtection;
		return result;
	}

	public boolean getSymmetricallyEncrypted()
	{
		return FSymmetricallyEncrypted;
	}

	/**
	 * PGP Decryption Keyring.
	 */
	public final void setKeyring(TElPGPKeyring Value)
	{
		FKeyring = Value;
	}

	public void setOnDecryptionStart(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnDecryptionStart);
	}

	public void setOnKeyIDs(TSBPGPKeyIDsEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyIDs);
	}

	public void setOnKeyPassphrase(TSBPGPKeyPassphraseEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyPassphrase);
	}

	public void setOnPassphrase(TSBPGPPassphraseEvent Value)
	{
		Value.fpcDeepCopy(FOnPassphrase);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
