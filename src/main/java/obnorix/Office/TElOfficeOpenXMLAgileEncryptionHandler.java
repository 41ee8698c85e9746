/*
 * Encrypts and decrypts package data in 4096-byte segments under a random key, guards the result
 * with an HMAC, and keeps the settings, salt, wrapped HMAC key and value, and key encryptors in an
 * XML descriptor carried by an encryption-info stream. A non-empty salt marks the handler as bound
 * to a key: generateEncryptionInfo or loadFromStream sets it, and from then on every setter and
 * key-encryptor change throws until reset clears it. When writing, encryptStream fills the
 * encrypted HMAC fields that saveToStream puts into the descriptor. When reading, loadFromStream
 * fills the settings and the password encryptors, and decryptStream gets the key from those
 * encryptors before it checks the HMAC.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLUTF8Codec;

public class TElOfficeOpenXMLAgileEncryptionHandler extends TElOfficeOpenXMLCustomEncryptionHandler
{
	/**
	 * Owned list of key encryptors; reset and Destroy free each item, and each one wraps or
	 * unwraps FEncryptionKey.
	 */
	ArrayList FKeyEncryptors = new ArrayList();
	/**
	 * Defaults here match the values reset restores, so a new handler and a reset handler behave
	 * the same.
	 */
	int FCipherAlgorithm = 28677;
	TSBSymmetricCryptoMode FCipherChaining = TSBSymmetricCryptoMode.cmCBC;
	int FKeyBits = 128;
	int FBlockSize = 16;
	int FHashAlgorithm = 28929;
	int FHashSize = 20;
	int FSaltSize = 16;
	/**
	 * Empty until the handler is bound to a key; the length check on this array is the lock tested
	 * by every setter.
	 */
	byte[] FSaltValue = new byte[] {};
	/**
	 * Filled by encryptStream or loadFromStream and consumed by decryptStream or saveToStream.
	 */
	byte[] FEncryptedHmacKey = new byte[] {};
	byte[] FEncryptedHmacValue = new byte[] {};
	/**
	 * Intermediate key for the package data, FKeyBits / 8 bytes long once set, for example 16
	 * bytes for the default 128 bits.
	 */
	byte[] FEncryptionKey = new byte[] {};

	/**
	 * Takes the encryptor into the list and points its FHandler back at this handler; it returns
	 * what the list's add_2 returns.
	 */
	public final int addKeyEncryptor(TElOfficeOpenXMLKeyEncryptor enc)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");

		enc.FHandler = this;
		return FKeyEncryptors.add_2(enc);
	}
	
	/**
	 * Accepts passwords of 1 to 255 characters; null counts as length 0 and is rejected as too
	 * short.
	 */
	public final int addPasswordKeyEncryptor(String pass)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");

		if ((pass != null ? pass.length() : 0) <= 0)
			throw new EElOfficeSecurityError(733466, "Password is too short");
		if ((pass != null ? pass.length() : 0) > 255)
			throw new EElOfficeSecurityError(733467, "Password is too long");

		TElOfficeOpenXMLPasswordKeyEncryptor enc = new TElOfficeOpenXMLPasswordKeyEncryptor(this);
		enc.setPassword(pass);
		return FKeyEncryptors.add_2(enc);
	}
	
	public TElOfficeOpenXMLAgileEncryptionHandler(TSBBaseObject AOwner)
	{
		super(AOwner);
	}
	
	public TElOfficeOpenXMLAgileEncryptionHandler()
	{
		super();
	}

	/**
	 * Reads an 8-byte size header, unwraps the HMAC key and expected value, decrypts the rest
	 * segment by segment while computing the HMAC, then checks the HMAC and cuts Output to the
	 * stated size.
	 */
	@Override
    protected void decryptStream(TElStream Input, TElStream Output)
	{
		// checked exceptions of the called code are passed on unchanged
		try
		{
			byte[] HmacKey = new byte[] {};
			byte[] HmacValue = new byte[] {};
			byte[] buf = new byte[] {}; 
			byte[] outbuf = new byte[] {}; 
			byte[] BlockKey = new byte[] {};
			byte[] HmacComputedValue = new byte[] {};

			try 
			{
				// The key is looked up only once per handler; later calls reuse the cached
				// FEncryptionKey.
				if (lengthOf(FEncryptionKey) == 0)
				{
					// First pass takes the key from an encryptor whose user info was already
					// checked and found valid.
					for (int i = 0, stop = FKeyEncryptors.getCount() - 1; i <= stop; ++i)
					{
						TElOfficeOpenXMLKeyEncryptor enc = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i));
						if (enc.FUserInfoChecked && enc.FUserInfoValid)
						{
							FEncryptionKey = enc.decryptEncryptionKey();
							break;
						}
					}
					
					if (lengthOf(FEncryptionKey) == 0)
					{
						// Second pass tries each encryptor not checked yet; an exception moves on
						// to the next one unless the default exception handler says it must be
						// rethrown.
						for (int i = 0, stop = FKeyEncryptors.getCount() - 1; i <= stop; ++i)
						{
							TElOfficeOpenXMLKeyEncryptor enc = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i));
							if (!enc.FUserInfoChecked)
							{
								try
								{
									FEncryptionKey = enc.decryptEncryptionKey();
									if (lengthOf(FEncryptionKey) <= 0)
										continue;
									else
										break;
								}
								catch (Exception E)
								{
								    if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								    	throw E;
								}
							}
						}
						
						// Only when no encryptor produced a non-empty key is the password reported
						// as invalid.
						if (lengthOf(FEncryptionKey) == 0)
							throw new EElOfficeSecurityError(733444, "Invalid password");
					}
					
					// the decrypted key is cut to the cipher key size
					if (lengthOf(FEncryptionKey) > (FKeyBits >>> 3))
						FEncryptionKey = setArrayLength(FEncryptionKey, FKeyBits >>> 3);
				}

				// The header holds the plaintext length, which is smaller than the ciphertext when
				// the last segment was rounded up to whole blocks.
				buf = setArrayLength(buf, 8);
				if (!(Input.read(buf, 0, 8) == 8))
					throw new EElOfficeSecurityError(733461, "Failed to read data size from EncryptedPackage");

				long dataSize = SBOfficeBinaryCore.bufferToInt64(buf, 0);
				// The stated size may not exceed the bytes left, so a header larger than the
				// encrypted data is rejected before any decryption.
				if (SBStreams.streamBytesRemaining(Input) < dataSize)
					throw new EElOfficeSecurityError(733445, "Invalid EncryptedPackage stream size value");

				TElSymmetricCrypto crypto = getSymmetricCrypto();
				TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(this.FCryptoProviderManager, null);

				try 
				{
					km.setKey(FEncryptionKey);
					// The HMAC key and the HMAC value each use a fixed block key for their IV,
					// unlike the data segments, which use their segment index.
					km.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY));

					crypto.setKeyMaterial(km);
					crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

					// the first call only reports the output size
					byte[][] outRef = {HmacKey};
					int size = crypto.decrypt(FEncryptedHmacKey, 0, lengthOf(FEncryptedHmacKey), outRef, 0, 0);
					// The second call decrypts into an array resized to the size the first call
					// reported.
					HmacKey = setArrayLength(outRef[0], size);
					outRef = new byte[][] {HmacKey};
					size = crypto.decrypt(FEncryptedHmacKey, 0, lengthOf(FEncryptedHmacKey), outRef, 0, size);
					HmacKey = outRef[0];
					// The decrypted key is block-padded, for example 32 bytes for a 20-byte hash
					// with 16-byte blocks, and only its first FHashSize bytes are kept.
					if (FHashSize > size)
						throw new EElOfficeSecurityError(733455, "Invalid HMAC key size");
					HmacKey = setArrayLength(HmacKey, FHashSize);
	
					km.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY));
					outRef = new byte[][] {HmacValue};
					size = crypto.decrypt(FEncryptedHmacValue, 0, lengthOf(FEncryptedHmacValue), outRef, 0, 0);
					HmacValue = setArrayLength(outRef[0], size);
					
					outRef = new byte[][] {HmacValue};
					size = crypto.decrypt(FEncryptedHmacValue, 0, lengthOf(FEncryptedHmacValue), outRef, 0, size);
					HmacValue = setArrayLength(outRef[0], size);
				}
				finally
				{
					crypto = (TElSymmetricCrypto)freeAndNil(crypto);
					km = (TElSymmetricKeyMaterial)freeAndNil(km);
				}
				
				TElHashFunction HmacHash = null;
				TElHMACKeyMaterial HMACKm = new TElHMACKeyMaterial(this.FCryptoProviderManager, null);
				HMACKm.setKey(HmacKey);
				HmacHash = new TElHashFunction(
					SBConstants.getHMACAlgorithmByHashAlgorithm(FHashAlgorithm), HMACKm, this.getCryptoProviderManager(), null);
				try 
				{
					// The HMAC starts with the 8-byte size header still held in buf, matching the
					// order in encryptStream.
					HmacHash.update(buf, 0, lengthOf(buf));

					crypto = getSymmetricCrypto();
					km = new TElSymmetricKeyMaterial(this.FCryptoProviderManager, null);

					try 
					{
						km.setKey(FEncryptionKey);

						crypto.setKeyMaterial(km);
						crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

						// Counts the ciphertext left after the header; each 4096-byte read is one
						// segment with its own IV.
						long remain = SBStreams.streamBytesRemaining(Input);
						buf = setArrayLength(buf, 4096);
						outbuf = setArrayLength(outbuf, 4096);
						int block = 0;
						BlockKey = setArrayLength(BlockKey, 4);
						while (remain > 0)
						{
							int read = Input.read(buf, 0, (int)(SBUtils.min(4096L, remain)));
							// The HMAC covers the ciphertext as read, not the decrypted output.
							HmacHash.update(buf, 0, read);
							remain = remain - read;

							byte[][] blockKeyRef = {BlockKey};
							// The segment index is written into the 4-byte block key, so segment
							// 0, 1, 2 each get an IV from hash(salt + index).
							SBOfficeBinaryCore.uInt32ToBuffer(blockKeyRef, 0, block);
							BlockKey = blockKeyRef[0];
							km.setIV(generateIV(BlockKey));
							byte[][] outRef = {outbuf};
							read = crypto.decrypt(buf, 0, read, outRef, 0, 4096);
							outbuf = outRef[0];
							Output.write(outbuf, 0, read);
							++block;
						}
					}
					finally
					{
						crypto = (TElSymmetricCrypto)freeAndNil(crypto);
						km = (TElSymmetricKeyMaterial)freeAndNil(km);
					}
					HmacComputedValue = HmacHash.finish();
				}
				finally
				{
					HmacHash = (TElHashFunction)freeAndNil(HmacHash);
					HMACKm = (TElHMACKeyMaterial)freeAndNil(HMACKm);
				}

				// Passes only when the computed HMAC is exactly FHashSize bytes and matches the
				// leading bytes of the stored value, which may be longer because of block padding.
				if ( 
					!((lengthOf(HmacComputedValue) == FHashSize) && 
					((lengthOf(HmacValue) >= FHashSize) &&
					SBBufferUtils.compareMem(
						HmacValue, 0, HmacComputedValue, 0, lengthOf(HmacComputedValue)))))
					throw new EElOfficeSecurityError(733468, "Data integrity error");
				// Cuts the block-rounded output back to the header size, for example 16 decrypted
				// bytes to a stated size of 10.
				if (Output.getPosition() > dataSize)
					Output.setPosition(dataSize);
				Output.setLength(dataSize);
			}
			finally
			{
				HmacKey = releaseArray(HmacKey);
				HmacValue = releaseArray(HmacValue);
				buf = releaseArray(buf);
				outbuf = releaseArray(outbuf);
				BlockKey = releaseArray(BlockKey);
				HmacComputedValue = releaseArray(HmacComputedValue);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Frees the encryptor before removing it from the list; unlike getKeyEncryptor, the index is
	 * not range-checked here.
	 */
	public final void deleteKeyEncryptor(int Index)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");

		((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(Index))).Free();
		FKeyEncryptors.removeAt(Index);
	}
	
	@Override
    public void Destroy()
	{
		// reset frees the key encryptors first, so the list is empty when it is released.
		reset();
		FKeyEncryptors = (ArrayList)freeAndNil(FKeyEncryptors);
		FSaltValue = releaseArray(FSaltValue);
		FEncryptedHmacKey = releaseArray(FEncryptedHmacKey);
		FEncryptedHmacValue = releaseArray(FEncryptedHmacValue);
		FEncryptionKey = releaseArray(FEncryptionKey);
		super.Destroy();
	}
	
	/**
	 * Writes the 8-byte plaintext length, then each 4096-byte segment encrypted with its own IV,
	 * feeding the header and ciphertext into an HMAC under a fresh random key, and finally wraps
	 * that key and the HMAC result into the fields saveToStream writes.
	 */
	@Override
    protected void encryptStream(TElStream Input, TElStream Output)
	{
		// checked exceptions of the called code are passed on unchanged
		try
		{
			byte[] HmacKey = new byte[] {};
			byte[] HmacValue = new byte[] {};
			byte[] buf = new byte[] {};
			byte[] outbuf = new byte[] {};
			byte[] BlockKey = new byte[] {};

			try
			{
				// Binds the handler to a new salt and key on first use; key encryptors added after
				// this point are refused.
				if (lengthOf(FSaltValue) == 0)
					generateEncryptionInfo();

				long remain = SBStreams.streamBytesRemaining(Input);
				buf = setArrayLength(buf, 8);

				byte[][] sizeRef = {buf};
				SBOfficeBinaryCore.int64ToBuffer(sizeRef, 0, remain);
				buf = sizeRef[0];

				Output.write(buf, 0, 8);

				HmacKey = setArrayLength(HmacKey, FHashSize);
				// A fresh random HMAC key of FHashSize bytes is drawn for each call.
				SBRandom.sbRndGenerate(HmacKey, lengthOf(HmacKey));

				TElHashFunction HmacHash = null;
				TElHMACKeyMaterial HMACKm = new TElHMACKeyMaterial(this.FCryptoProviderManager, null);
				HMACKm.setKey(HmacKey);
				HmacHash = new TElHashFunction(
					SBConstants.getHMACAlgorithmByHashAlgorithm(FHashAlgorithm), HMACKm, this.getCryptoProviderManager(), null);
				try
				{
					// The HMAC covers the size header first and then each encrypted segment, the
					// same order decryptStream checks.
					HmacHash.update(buf, 0, lengthOf(buf));

					TElSymmetricCrypto crypto = getSymmetricCrypto();
					TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(this.FCryptoProviderManager, null);
					try
					{
						km.setKey(FEncryptionKey);
						crypto.setKeyMaterial(km);

						buf = setArrayLength(buf, 4096);
						outbuf = setArrayLength(outbuf, 4096);
						int block = 0;
						BlockKey = setArrayLength(BlockKey, 4);
						int read;
						int written;
						while (remain > 0)
						{
							read = Input.read(buf, 0, (int)(SBUtils.min(4096L, remain)));
							// The length header was taken from streamBytesRemaining before the
							// loop, so the stream is expected to deliver exactly that many bytes.
							remain -= read;

							byte[][] blockKeyRef = {BlockKey};
							SBOfficeBinaryCore.uInt32ToBuffer(blockKeyRef, 0, block);
							BlockKey = blockKeyRef[0];
							km.setIV(generateIV(BlockKey));

							crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
							// a partial chunk is rounded up to whole cipher blocks
							if (crypto.getBlockSize() > 0)
							{
								// For example 10 bytes with a 16-byte block become 16, since
								// padding is off and the cipher is given whole blocks.
								if (read % crypto.getBlockSize() > 0)
									read = crypto.getBlockSize() * ((read + (crypto.getBlockSize() - 1))/(crypto.getBlockSize()));
							}

							byte[][] outRef = {outbuf};
							written = crypto.encrypt(buf, 0, read, outRef, 0, 4096);
							outbuf = outRef[0];
							Output.write(outbuf, 0, written);

							// The HMAC is updated with the ciphertext just written, so it
							// authenticates what is stored rather than the plaintext.
							HmacHash.update(outbuf, 0, written);
							++block;
						}
					}
					finally
					{
						crypto = (TElSymmetricCrypto)freeAndNil(crypto);
						km = (TElSymmetricKeyMaterial)freeAndNil(km);
					}

					HmacValue = HmacHash.finish();
				}
				finally
				{
					HmacHash = (TElHashFunction)freeAndNil(HmacHash);
					HMACKm = (TElHMACKeyMaterial)freeAndNil(HMACKm);
				}

				TElSymmetricCrypto crypto = getSymmetricCrypto();
				TElSymmetricKeyMaterial km = new TElSymmetricKeyMaterial(this.FCryptoProviderManager, null);

				try
				{
					km.setKey(FEncryptionKey);
					km.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY));
					crypto.setKeyMaterial(km);
					crypto.setPadding(TSBSymmetricCipherPadding.cpNone);

					// the first call only reports the output size
					HmacKey = setArrayLength(HmacKey, FBlockSize * ((lengthOf(HmacKey) + FBlockSize - 1) / FBlockSize));
					byte[][] encRef = {FEncryptedHmacKey};
					// Output size 0 makes the call only report the size, which then sizes the
					// array for the second call.
					int size = crypto.encrypt(HmacKey, 0, lengthOf(HmacKey), encRef, 0, 0);
					FEncryptedHmacKey = setArrayLength(encRef[0], size);
					encRef = new byte[][] {FEncryptedHmacKey};
					size = crypto.encrypt(HmacKey, 0, lengthOf(HmacKey), encRef, 0, size);
					FEncryptedHmacKey = setArrayLength(encRef[0], size);

					km.setIV(generateIV(SBOfficeSecurity.AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY));
					// The HMAC value gets the same block rounding and its own fixed IV block key,
					// mirroring how decryptStream unwraps it.
					HmacValue = setArrayLength(HmacValue, FBlockSize * ((lengthOf(HmacValue) + FBlockSize - 1) / FBlockSize));
					encRef = new byte[][] {FEncryptedHmacValue};
					size = crypto.encrypt(HmacValue, 0, lengthOf(HmacValue), encRef, 0, 0);
					FEncryptedHmacValue = setArrayLength(encRef[0], size);
					encRef = new byte[][] {FEncryptedHmacValue};
					size = crypto.encrypt(HmacValue, 0, lengthOf(HmacValue), encRef, 0, size);
					FEncryptedHmacValue = setArrayLength(encRef[0], size);
				}
				finally
				{
					crypto = (TElSymmetricCrypto)freeAndNil(crypto);
					km = (TElSymmetricKeyMaterial)freeAndNil(km);
				}
			}
			finally
			{
				HmacKey = releaseArray(HmacKey);
				HmacValue = releaseArray(HmacValue);
				buf = releaseArray(buf);
				outbuf = releaseArray(outbuf);
				BlockKey = releaseArray(BlockKey);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Sets up the salt and the data key from random bytes, then has every key encryptor wrap the
	 * key; the non-empty salt it leaves is the lock that blocks later changes.
	 */
	final void generateEncryptionInfo()
	{
	    FSaltValue = setArrayLength(FSaltValue, FSaltSize);
		FEncryptionKey = setArrayLength(FEncryptionKey, FKeyBits >>> 3);
		SBRandom.sbRndGenerate(FSaltValue, lengthOf(FSaltValue));
		SBRandom.sbRndGenerate(FEncryptionKey, lengthOf(FEncryptionKey));
		for (int i = 0, stop = FKeyEncryptors.getCount() - 1; i <= stop; ++i)
		{
			TElOfficeOpenXMLKeyEncryptor enc = (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i));
			enc.encryptEncryptionKey(FEncryptionKey);
		}
	}
	
	/**
	 * Builds an IV of FBlockSize bytes: hash(salt + X) when X is non-empty, otherwise a copy of
	 * the salt, then cut or extended to the block size. For example a 20-byte digest with 16-byte
	 * blocks keeps its first 16 bytes.
	 */
	final byte[] generateIV(byte[] X)
	{
		byte[] result = null;
		// Calling this also binds the handler to a key if no salt exists yet.
		if (lengthOf(FSaltValue) == 0)
			generateEncryptionInfo();

		if (lengthOf(X) != 0)
		{
			TElHashFunction hash = new TElHashFunction(FHashAlgorithm, (TElCPParameters) null, this.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
			try 
			{
				hash.update(FSaltValue, 0, lengthOf(FSaltValue));
				hash.update(X, 0, lengthOf(X));
				result = hash.finish();
			}
			finally
			{
				hash = (TElHashFunction)freeAndNil(hash);
			}
		}
		else
			result = SBBufferUtils.cloneArray(FSaltValue);
		
		// a short IV is filled up with 0x36 bytes
		if (lengthOf(result) < FBlockSize)
		{
			int i = lengthOf(result);
			result = setArrayLength(result, FBlockSize);
			while (i < lengthOf(result) - 1)
			{
				result[i] = 0x36;
				++i;
			}
		}
		else
			result = setArrayLength(result, FBlockSize);
		return result;
	}
	
	/**
	 * Reports version 4.4, the same pair isEncryptionVersionSupported accepts.
	 */
	@Override
    protected TSBOfficeVersion getEncryptionVersionInfo()
	{
		TSBOfficeVersion result = new TSBOfficeVersion();
		result.Major = 4;
		result.Minor = 4;

	    return result;
	}
	
	public final int getKeyEncryptorCount()
	{
		return FKeyEncryptors.getCount();
	}
	
	public final TElOfficeOpenXMLKeyEncryptor getKeyEncryptor(int Index)
	{
		// Accepts 0 to getCount() - 1 and reports a bad index in the error text.
		if (!((Index >= 0) && (FKeyEncryptors.getCount() > Index)))
			throw new EElOfficeSecurityError(733187, "Index out of bounds (%d)", Index);
		return (TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(Index));
	}
	
	/**
	 * Builds a new cipher object from the configured algorithm; the caller owns it and must free
	 * it. The one algorithm id checked here gets the default mode instead of FCipherChaining.
	 */
	final TElSymmetricCrypto getSymmetricCrypto()
	{
		TElSymmetricCrypto result = null;
		TElSymmetricCryptoFactory fac = new TElSymmetricCryptoFactory();
		try 
		{
			fac.setCryptoProviderManager(this.getCryptoProviderManager());
			if (FCipherAlgorithm != 28673)
				result = fac.createInstance(FCipherAlgorithm, FCipherChaining);
			else
				result = fac.createInstance(FCipherAlgorithm, TSBSymmetricCryptoMode.cmDefault);
		}
		finally
		{
			fac = (TElSymmetricCryptoFactory)freeAndNil(fac);
		}
		return result;
	}
	
	public final void insertKeyEncryptor(int Index, TElOfficeOpenXMLKeyEncryptor enc)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733465, "Cannot modify key encryptors (document already encrypted)");

		enc.FHandler = this;
		FKeyEncryptors.insert(Index, enc);
	}
	
	@Override
    protected boolean isEncryptionVersionSupported(TSBOfficeVersion version, TSBOfficeDocumentFormat format)
	{
		// Accepts only version 4.4 with the document format whose ordinal is 2.
		return (format.fpcOrdinal() == 2) &&
			((version.Major & 0xFFFF) == 4) &&
			((version.Minor & 0xFFFF) == 4);
	}

	/**
	 * Parses the encryption-info stream, loads its XML descriptor, and checks each stated size
	 * against what the named algorithms give before taking the salt, HMAC data and key encryptors.
	 */
	@Override
    protected void loadFromStream(TElStream Input)
	{
		// checked exceptions of the called code are passed on unchanged
		try
		{
			TElOfficeEncryptionInfoV4 info = new TElOfficeEncryptionInfoV4();
			try 
			{
				info.loadFromStream(Input);

				TElMemoryStream ms = new TElMemoryStream();
				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try 
				{
					ms.write(info.getXmlEncryptionDescriptor(), 0, lengthOf(info.getXmlEncryptionDescriptor()));
					ms.setPosition(0L);
					doc.loadFromStream(ms);

					TElOfficeXMLEncryption xmldata = new TElOfficeXMLEncryption();
					try 
					{
						xmldata.loadFromXML(doc.getDocumentElement());
						FSaltSize = xmldata.getKeyData().getSaltSize();
						FSaltValue = xmldata.getKeyData().getSaltValue();
						// The salt must be 1 to 65536 bytes and its stated size must equal the
						// bytes actually supplied.
						if ((FSaltSize < 1) || (FSaltSize > 0x10000) || 
							 (FSaltSize != lengthOf(FSaltValue)))
							throw new EElOfficeSecurityError(733451, "Invalid salt size");
						
						FCipherAlgorithm = SBOfficeSecurity.agileEncryptionStringToCipherAlgorithm(xmldata.getKeyData().getCipherAlgorithm());
						// The descriptor names the cipher family, and its stated key bits pick the
						// id: 192 or 256 bits switch to another id, and anything else keeps the
						// first.
						if (FCipherAlgorithm == 28677) 
						{ 
							if (xmldata.getKeyData().getKeyBits() == 192) 
								FCipherAlgorithm = 28678;
							else if (xmldata.getKeyData().getKeyBits() == 256) 
								FCipherAlgorithm = 28679;	 
						}
							
						TElSymmetricCryptoFactory csf = new TElSymmetricCryptoFactory();
						try 
						{
							csf.setCryptoProviderManager(this.getCryptoProviderManager());	
							TElSymmetricKeyAndBlockLengths kl = new TElSymmetricKeyAndBlockLengths();
							csf.getDefaultKeyAndBlockLengths(FCipherAlgorithm, kl);
							// Key bits and block size come from the factory's defaults for the
							// chosen id, and a block length of 0 or 1 is stored as 2; the
							// descriptor's values must then match them.
							FKeyBits = kl.KeyLen << 3;
							if (kl.BlockLen <= 1)
								FBlockSize = 2;
							else
								FBlockSize = kl.BlockLen;
						}
						finally
						{
							csf = (TElSymmetricCryptoFactory)freeAndNil(csf);
						}
						
						if (xmldata.getKeyData().getKeyBits() != FKeyBits)
							throw new EElOfficeSecurityError(733449, "Invalid encryption algorithm key size");
						if (xmldata.getKeyData().getBlockSize() != FBlockSize)
							throw new EElOfficeSecurityError(733452, "Invalid block size");
						
						FCipherChaining = SBOfficeSecurity.agileEncryptionStringToCipherChaining(xmldata.getKeyData().getCipherChaining());
						FHashAlgorithm = SBOfficeSecurity.agileEncryptionStringToHashAlgorithm(xmldata.getKeyData().getHashAlgorithm());
						// The hash size comes from the digest size of the named hash, for example
						// 256 bits give 32 bytes.
						FHashSize = SBUtils.getDigestSizeBits(FHashAlgorithm) >>> 3;
						if (xmldata.getKeyData().getHashSize() != FHashSize)
							throw new EElOfficeSecurityError(733453, "Invalid hash size");
						
						FEncryptedHmacKey = xmldata.getDataIntegrity().getEncryptedHmacKey();
						FEncryptedHmacValue = xmldata.getDataIntegrity().getEncryptedHmacValue();
						
						for (int i = 0, stop = xmldata.getKeyEncryptors().getCount() - 1; i <= stop; ++i)
						{
							// Only password key encryptors are taken over; entries of other kinds
							// are skipped.
							if (xmldata.getKeyEncryptors().getKeyEncryptor(i) instanceof TElOfficeXMLPasswordKeyEncryptor)
							{
								TElOfficeOpenXMLKeyEncryptor enc = new TElOfficeOpenXMLPasswordKeyEncryptor(this);
								// The encryptor is listed before it loads, so if loading throws it
								// stays in the list where reset and Destroy free it.
								FKeyEncryptors.add_2(enc);
								enc.loadFromXMLKeyEncryptor(xmldata.getKeyEncryptors().getKeyEncryptor(i));
							}
						}
					}
					finally
					{
						xmldata = (TElOfficeXMLEncryption)freeAndNil(xmldata);
					}
				}
				finally
				{
					doc = (TElXMLDOMDocument)freeAndNil(doc);
					ms = (TElMemoryStream)freeAndNil(ms);
				}
			}
			finally
			{
				info = (TElOfficeEncryptionInfoV4)freeAndNil(info);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}
	
	/**
	 * Frees every key encryptor and restores all defaults; clearing the salt unlocks the setters
	 * and key-encryptor changes again.
	 */
	@Override
	public void reset()
	{
		for (int i = 0, stop = FKeyEncryptors.getCount() - 1; i <= stop; ++i)
		{
			((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).Free();
			FKeyEncryptors.setItem(i, null);
		}
		FKeyEncryptors.clear();

		FCipherAlgorithm = 28677;
		FCipherChaining = TSBSymmetricCryptoMode.cmCBC;
		FKeyBits = 128;
		FBlockSize = 16;
		FHashAlgorithm = 28929;
		FHashSize = 20;
		FSaltSize = 16;
		FSaltValue = new byte[] {};
		FEncryptedHmacKey = new byte[] {};
		FEncryptedHmacValue = new byte[] {};
		FEncryptionKey = new byte[] {};
	}
	
	/**
	 * Writes the encryption-info stream whose descriptor is the XML built from the current
	 * settings, salt, encrypted HMAC data and each key encryptor, encoded as UTF-8 without a BOM.
	 */
	@Override
    protected void saveToStream(TElStream Output)
	{
		// checked exceptions of the called code are passed on unchanged
		try
		{
			TElXMLCodec codec = null;
			byte[] s = new byte[] {};

			// Binds a salt and key first so the descriptor never carries an empty salt; the
			// encrypted HMAC fields are only filled once encryptStream has run.
			if (lengthOf(FSaltValue) == 0)
				generateEncryptionInfo();

			TElOfficeEncryptionInfoV4 info = new TElOfficeEncryptionInfoV4();
			try 
			{
				s = new byte[] {};

				TElMemoryStream ms = new TElMemoryStream();
				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try 
				{
					TElOfficeXMLEncryption xmldata = new TElOfficeXMLEncryption();
					try 
					{
						xmldata.getDataIntegrity().setEncryptedHmacKey(FEncryptedHmacKey);
						xmldata.getDataIntegrity().setEncryptedHmacValue(FEncryptedHmacValue);

						xmldata.getKeyData().setSaltSize(FSaltSize);
						xmldata.getKeyData().setBlockSize(FBlockSize);
						xmldata.getKeyData().setKeyBits(FKeyBits);
						xmldata.getKeyData().setHashSize(FHashSize);
						xmldata.getKeyData().setCipherAlgorithm(SBOfficeSecurity.agileEncryptionCipherAlgorithmToString(FCipherAlgorithm));
						xmldata.getKeyData().setCipherChaining(SBOfficeSecurity.agileEncryptionCipherChainingToString(FCipherChaining));
						xmldata.getKeyData().setHashAlgorithm(SBOfficeSecurity.agileEncryptionHashAlgorithmToString(FHashAlgorithm));
						xmldata.getKeyData().setSaltValue(FSaltValue);
						for (int i = 0, stop = FKeyEncryptors.getCount() - 1; i <= stop; ++i)
						{
							xmldata.getKeyEncryptors().add(((TElOfficeOpenXMLKeyEncryptor)(FKeyEncryptors.getItem(i))).createXMLKeyEncryptor());
						}

						doc.appendChild(xmldata.saveToXML(doc));
					}
					finally
					{
						xmldata = (TElOfficeXMLEncryption)freeAndNil(xmldata);
					}

					codec = new TElXMLUTF8Codec();

					try 
					{
						codec.setWriteBOM(false);
						doc.saveToStream(ms, (short)0, codec);
					}
					finally
					{
						codec = (TElXMLCodec)freeAndNil(codec);
					}

					// The serialized XML is copied out of the memory stream as raw bytes for the
					// info object.
					s = setArrayLength(s, (int)SBStreams.streamSize(ms));
					ms.setPosition(0L);
					ms.read(s, 0, lengthOf(s));
				}
				finally
				{
					doc = (TElXMLDOMDocument)freeAndNil(doc);
					ms = (TElMemoryStream)freeAndNil(ms);
				}
				info.setXmlEncryptionDescriptor(s);
				info.saveToStream(Output);
			}
			finally
			{
				info = (TElOfficeEncryptionInfoV4)freeAndNil(info);
				s = releaseArray(s);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrowUnchecked(thrown);
		}
	}

	/**
	 * Accepts only seven algorithm ids and then sets key bits and block size from the factory
	 * defaults, with a block length of 0 or 1 stored as 2, as loadFromStream does.
	 */
	public final void setCipherAlgorithm(int Value)
	{
		TElSymmetricCryptoFactory fac = null;

		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");
		if (!((Value == 28677) || 
			  (Value == 28678) || 
			  (Value == 28676) || 
			  (Value == 28673) || 
			  (Value == 28674) || 
			  (Value == 28675) ||
			  (Value == 28679)))
			throw new EElOfficeSecurityError(733441, "Unsupported algorithm (%d)", Value);
		
		FCipherAlgorithm = Value;
		fac = new TElSymmetricCryptoFactory();
		try 
		{
			fac.setCryptoProviderManager(this.getCryptoProviderManager());
			
			TElSymmetricKeyAndBlockLengths kl = new TElSymmetricKeyAndBlockLengths();
			fac.getDefaultKeyAndBlockLengths(FCipherAlgorithm, kl);
			FKeyBits = kl.KeyLen << 3;
			if (kl.BlockLen <= 1)
				FBlockSize = 2;
			else
				FBlockSize = kl.BlockLen;
		}
		finally
		{
			fac = (TElSymmetricCryptoFactory)freeAndNil(fac);
		}
	}

	public final void setCipherChaining(TSBSymmetricCryptoMode Value)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");

		// Accepts only the two modes whose ordinals are 2 and 4.
		if (!((Value.fpcOrdinal() == 2) || (Value.fpcOrdinal() == 4)))
			throw new EElOfficeSecurityError(733443, "Invalid cipher mode");
		FCipherChaining = Value;
	}

	/**
	 * Accepts a fixed list of hash ids, and the hash size follows from the digest length, for
	 * example a 512-bit digest gives 64 bytes.
	 */
	public final void setHashAlgorithm(int Value)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");

		if (!(
			(Value == 28929) ||
			(Value == 28932) ||
			(Value == 28933) ||
			(Value == 28934) ||
			(Value == 28946) ||
			(Value == 28944) ||
			(Value == 28945) ||
			(Value == 28947) ||
			(Value == 28948) ||
			(Value == 28949) ||
			(Value == 28950) ||
			(Value == 28951) ||
			(Value == 28952) ||
			(Value == 28953) ||
			(Value == 28954) || 
			(Value == 28930) || 
			(Value == 28937) ))
			throw new EElOfficeSecurityError(733442, "Unsupported hash algorithm (%d)", Value);
		FHashAlgorithm = Value;
		FHashSize = SBUtils.getDigestSizeBits(Value) >>> 3;
	}

	public final void setSaltSize(int Value)
	{
		if (lengthOf(FSaltValue) != 0)
			throw new EElOfficeSecurityError(733463, "Cannot modify encryption handler properties (document already encrypted)");

		// Salt size must lie in 1 to 65536 bytes, the same range loadFromStream enforces.
		if ((Value < 1) || (Value > 0x10000))
			throw new EElOfficeSecurityError(733451, "Invalid salt size");
		FSaltSize = Value;
	}
	
	/**
	 * Writes a transform record with an empty name and zero block size and mode.
	 */
	@Override
    protected void writeEncryptionTransformInfo(TElStream Output)
	{
		TElOfficeEncryptionTransformInfo info = new TElOfficeEncryptionTransformInfo();
		try
		{
			info.setEncryptionName("");
			info.setEncryptionBlockSize(0);
			info.setCipherMode(0);
			info.saveToStream(Output);
		}
		finally
		{
			info = (TElOfficeEncryptionTransformInfo)freeAndNil(info);
		}
	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on the given class through a procedure variable and
	 * calls it, so a class that has its own such method decides what is built.
	 */
	public static TElOfficeOpenXMLAgileEncryptionHandler create(Class<? extends TElOfficeCustomSecurityHandler> className) {
	    CreateProcVar procVar = new CreateProcVar();
	    // resolves the class method of the given class by name
	    FpcBaseProcVarType lookup = new CreateProcVar(className, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
	    lookup.fpcDeepCopy(procVar);
	    return procVar.invoke();
	}
	
	/**
	 * The class argument is ignored; a plain handler is always returned.
	 */
	public static TElOfficeOpenXMLAgileEncryptionHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> className) {
	    return new TElOfficeOpenXMLAgileEncryptionHandler();
	}

	static {
	    fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	public int getCipherAlgorithm() {
	    return FCipherAlgorithm;
	}

	public TSBSymmetricCryptoMode getCipherChaining() {
	    return FCipherChaining;
	}

	public int getHashAlgorithm() {
	    return FHashAlgorithm;
	}

	@Override
	public String getName() {
	    return "Open XML Agile Encryption";
	}

	public int getSaltSize() {
	    return FSaltSize;
	}

	/**
	 * Treats a null array as length 0, so every emptiness check here also holds for null.
	 */
	private static int lengthOf(byte[] buffer) {
	    return buffer != null ? buffer.length : 0;
	}

	private static byte[] setArrayLength(byte[] buffer, int size) {
	    return (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[size], false, true);
	}

	private static byte[] releaseArray(byte[] buffer) {
	    byte[][] ref = {buffer};
	    SBUtils.releaseArray(ref);
	    return ref[0];
	}

	/**
	 * Passes the object through a one-element array so SBUtils.freeAndNil can replace the
	 * reference, and returns what it left there.
	 */
	private static Object freeAndNil(Object obj) {
	    Object[] ref = {obj};
	    SBUtils.freeAndNil(ref);
	    return ref[0];
	}

	// throws any exception without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
	    throw (T) thrown;
	}

	/**
	 * Procedure variable used by create to call the class method it resolved and cast the result
	 * to this handler type.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
	    public CreateProcVar() {}

	    public CreateProcVar(Object target, String methodName, Class[] parameterTypes) {
	        super(target, methodName, parameterTypes);
	    }

	    public CreateProcVar(TMethod method) {
	        super(method);
	    }

	    public final TElOfficeOpenXMLAgileEncryptionHandler invoke() {
	        return (TElOfficeOpenXMLAgileEncryptionHandler) invokeObjectFunc(new Object[0]);
	    }
	}

}
