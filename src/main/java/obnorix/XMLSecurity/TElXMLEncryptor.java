package obnorix.XMLSecurity;

import java.util.Arrays;

import org.freepascal.rtl.TObject;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSHA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TEl3DESSymmetricCrypto;
import obnorix.Base.TElAESSymmetricCrypto;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

/** Provides properties and methods required to encrypt XML data. */
public class TElXMLEncryptor extends TElXMLEncProcessor
{
	protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
	protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
	/**
	 * The KEK is written into the EncryptedKey KeyInfo unless this is switched off.
	 */
	protected boolean FIncludeKeyEncryptionKey = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Wraps data with the key using the AES-family key wrap algorithm
	 * (six rounds over the 64-bit blocks of the data).
	 */
	protected final byte[] aesKeyWrapEncrypt(int alg, byte[] data, byte[] key)
	{
		byte[] a;
		byte[] r;
		byte[] b;
		byte[] t;
		int n;
		TElSymmetricCrypto crypto;
		TElSymmetricKeyMaterial material;
		int i;
		int j;
		int k;
		int num;
		int counter;
		byte[] result;
		a = new byte[0];
		r = new byte[0];
		b = new byte[0];
		t = new byte[0];
		// n is the number of 64-bit blocks. For example, a 16-byte key gives n = 2, and an 8-byte
		// key gives n = 1, which takes the single-block path below.
		n = (((data != null) ? data.length : 0)) >>> 3;

		// <<Check the length of data.>>
		if ((((data != null) ? data.length : 0) & 7) != 0 || n <= 0)
		{
			throw new EElXMLEncryptionError(726019, "The length of the data in Key Wrap must be 8, 16, 24 and etc. bytes.");
		}

		// <<Construct AES by k (Kek value)>>
		crypto = new TElAESSymmetricCrypto(alg, TSBSymmetricCryptoMode.cmECB, FCryptoProviderManager, null);
		crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
		material = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
		try
		{
			material.setKey(key);
			crypto.setKeyMaterial(material);
			num = crypto.getBlockSize();
			b = new byte[num];
			t = new byte[num];

			// <<if there is only one entry>>
			if (n == 1)
			{
				// <<Compute B = AES(K, IV | P1)>>
				SBBufferUtils.sbMove(SBXMLEnc.KeyWrap_AES_IV, 0, b, 0, 8);
				// With n == 1 the eight data bytes fill the second half of b, so IV followed by P1
				// forms exactly one cipher block.
				SBBufferUtils.sbMove(data, 0, b, 8, ((data != null) ? data.length : 0));

				// <<After solving B, stop.>>
				byte[][] tRef = new byte[][] { t };
				// A single ECB encryption replaces the six wrapping rounds when there is only one
				// block.
				crypto.encrypt(b, 0, num, tRef, 0, num);
				t = tRef[0];
				result = t;
			}
			else
			{
				// <<The plaintext is divided into n blocks of 64 bits stored after the 8-byte slot for A.>>
				// <<Let A = IV>>
				a = new byte[8];
				// r holds n + 1 slots of 8 bytes. Slot 0 is reserved for A, and R[1] to R[n]
				// follow it.
				r = new byte[((data != null) ? data.length : 0) + 8];
				SBBufferUtils.sbMove(SBXMLEnc.KeyWrap_AES_IV, 0, a, 0, 8);
				SBBufferUtils.sbMove(data, 0, r, 8, ((data != null) ? data.length : 0));
				crypto.initializeEncryption();

				// <<Loop j by 6.>>
				for (j = 0; j <= 5; j++)
				{
					// <<Loop i by n.>>
					for (i = 1; i <= n; i++)
					{
						// <<Compute B = AES(K, A | R[i])>>
						SBBufferUtils.sbMove(a, 0, b, 0, 8);
						// R[i] sits at offset i * 8 because slot 0 is taken; for example, i = 1
						// reads bytes 8 to 15.
						SBBufferUtils.sbMove(r, i << 3, b, 8, 8);
						byte[][] tRef = new byte[][] { t };
						// num is reassigned to the count that encryptUpdate returns, and the next
						// iteration reuses it as the block length.
						num = crypto.encryptUpdate(b, 0, num, tRef, 0, num);
						t = tRef[0];
						// <<Let A = MSB(64, B) ^ (n*j + i)>>
						for (k = 0; k <= 3; k++)
						{
							a[k] = (byte) (t[k] & 0xFF);
						}
						// For example, with n = 2, j = 1 and i = 2 the counter is 4, so only a[7]
						// differs from t[7], by XOR with 4.
						counter = j * n + i;
						for (k = 4; k <= 7; k++)
						{
							// The counter is a 32-bit int, so only bytes 4 to 7 of the 64-bit
							// big-endian value n*j + i can be non-zero. Bytes 0 to 3 of A are
							// copied from B unchanged, and byte 4 takes counter bits 24 to 31.
							a[k] = (byte) (((counter >>> ((7 - k) << 3)) & 0xFF) ^ (t[k] & 0xFF));
						}
						// <<Let R[i] = LSB(64, B)>>
						SBBufferUtils.sbMove(t, 8, r, i << 3, 8);
					}
				}

				// <<Set cipher text C equal to A followed by R1, ..., Rn>>
				SBBufferUtils.sbMove(a, 0, r, 0, 8);
				result = r;
			}
		}
		finally
		{
				// The crypto object and key material are freed even when encryption fails.
				SBUtils.freeAndNil(new Object[] { crypto });
				SBUtils.freeAndNil(new Object[] { material });
				SBUtils.releaseArray(new byte[][] { a });
				SBUtils.releaseArray(new byte[][] { r });
				SBUtils.releaseArray(new byte[][] { b });
				SBUtils.releaseArray(new byte[][] { t });
		}

		return result;
	}

	public TElXMLEncryptor(TObject owner)
	{
		super(owner);
	}

	public TElXMLEncryptor()
	{
		this(null);
	}

	/**
	 * Encrypts XML node.
	 * @param aNode XML node to be encrypted.
	 */
	public final void encrypt(TElXMLDOMNode aNode)
	{
		byte[] data;
		String str = "";
		data = new byte[0];
		// The license check runs before any argument is checked, so an unlicensed call fails even
		// with a null node.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(4)))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (SBUtils.getTimeLen() != 1)
		{
			SBXMLSec.tickCounter();
		}
		if (aNode == null)
		{
			throw new EElXMLEncryptionError(725004, "No XML node available.");
		}

		try
		{
			// element mode
			if (getEncryptedDataType() == 0)
			{
				if (!(aNode instanceof TElXMLDOMElement))
				{
					throw new EElXMLEncryptionError(725006, "No XML element available.");
				}

				// In element mode the whole element, including its own tag, is encrypted.
				str = ((TElXMLDOMElement) aNode).getOuterXML();
			}
			else
			{
					// content mode
					if (getEncryptedDataType() == 1)
					{
						if (aNode instanceof TElXMLDOMAttr)
						{
							throw new EElXMLEncryptionError(726040, "Cann't encrypt attribute.");
						}

						if (!(aNode instanceof TElXMLDOMElement))
						{
							// Content mode takes the full markup of a node that is not an element.
							str = aNode.getOuterXML();
						}
						else
						{
							// For an element, content mode encrypts only its children, and the
							// element itself stays in place.
							str = ((TElXMLDOMElement) aNode).getInnerXML();
						}
					}
					else
					{
						throw new EElXMLEncryptionError(726020, "xedtExternal mode not allowed for Node encryption");
					}
			}

			// The markup is encrypted as UTF-8 bytes.
			data = SBStrUtils.strToUTF8(str);
			internalEncrypt(data);
		}
		finally
		{
				SBUtils.releaseArray(new byte[][] { data });
				SBUtils.releaseString(new String[] { str });
		}

	}

	public final void encrypt(TElXMLDOMNodeList aNodeList)
	{
		byte[] data;
		int i;
		String str = "";
		data = new byte[0];
		if (aNodeList == null)
		{
			throw new EElXMLEncryptionError(725005, "No XML node list available.");
		}

		try
		{
			// element mode
			if (getEncryptedDataType() == 0)
			{
				throw new EElXMLEncryptionError(726022, "xedtElement mode not allowed for Node list encryption");
			}
			else
			{
					// content mode
					if (getEncryptedDataType() == 1)
					{
						if (aNodeList.getLength() <= 0)
						{
							throw new EElXMLEncryptionError(725007, "No XML node available.");
						}

						// Nodes are concatenated in list order into a single plaintext.
						for (i = 0; i <= aNodeList.getLength() - 1; i++)
						{
							str += aNodeList.getItem(i).getOuterXML();
						}
					}
					else
					{
						throw new EElXMLEncryptionError(726021, "xedtExternal mode not allowed for Node list encryption");
					}
			}

			data = SBStrUtils.strToUTF8(str);
			internalEncrypt(data);
		}
		finally
		{
				SBUtils.releaseArray(new byte[][] { data });
				SBUtils.releaseString(new String[] { str });
		}

	}

	/**
	 * Encrypts a data block providing pointer to it.
	 * @param aData Data to be encrypted.
	 */
	public final void encrypt(byte[] aData)
	{
		// element mode
		if (getEncryptedDataType() == 0)
		{
			throw new EElXMLEncryptionError(726023, "xedtElement mode not allowed for Binary encryption");
		}
		else
		{
			// content mode
			if (getEncryptedDataType() == 1)
			{
				throw new EElXMLEncryptionError(726024, "xedtContent mode not allowed for Binary encryption");
			}
		}

		// Only modes other than element and content reach this point.
		internalEncrypt(aData);
	}

	/**
	 * Encrypts data using the specified key and algorithm.
	 * @param data Data to be encrypted.
	 * @param keyMaterial Key to be used.
	 * @param encryptionMethod Encryption algorithm.
	 * @return Returns encrypted data.
	 */
	protected final byte[] encryptData(byte[] data, TElSymmetricKeyMaterial keyMaterial, short encryptionMethod)
	{
		byte[] buf;
		int len;
		byte[] iv;
		TElSymmetricCrypto crypto;
		buf = new byte[0];
		iv = new byte[0];
		// The key length is passed along with the method, so the same method code can select
		// different cipher variants.
		crypto = getSymmetricCrypto(encryptionMethod, ((keyMaterial.getKey() != null) ? keyMaterial.getKey().length : 0));
		try
		{
			crypto.setKeyMaterial(keyMaterial);
			// AES-GCM: the random nonce is put in front of the cipher text
			if (encryptionMethod == 6)
			{
				iv = new byte[12];
				SBRandom.sbRndGenerate(iv, (iv != null) ? iv.length : 0);
				crypto.setNonce(iv);
				byte[][] bufRef = new byte[][] { buf };
				// This first call passes an output size of zero to learn the needed length, and
				// nothing is written.
				len = crypto.encryptAEAD(data, 0, 0, data, 0, ((data != null) ? data.length : 0), bufRef, 0, 0);
				// The buffer holds the 12-byte nonce followed by the AEAD output; for example, the
				// actual output length plus 12.
				buf = new byte[((iv != null) ? iv.length : 0) + len];
				bufRef = new byte[][] { buf };
				len = crypto.encryptAEAD(data, 0, 0, data, 0, ((data != null) ? data.length : 0), bufRef, ((iv != null) ? iv.length : 0), len);
				buf = bufRef[0];
				SBBufferUtils.sbMove(iv, 0, buf, 0, ((iv != null) ? iv.length : 0));
				// The buffer is trimmed to the length actually produced plus the nonce.
				buf = Arrays.copyOf(buf, len + ((iv != null) ? iv.length : 0));
			}
			else
			{
				byte[][] bufRef = new byte[][] { buf };
				// This is a sizing call: with a zero output size it only returns the required
				// length.
				len = crypto.encrypt(data, 0, ((data != null) ? data.length : 0), bufRef, 0, 0);
				if (!crypto.getIsStreamCipher())
				{
					// block ciphers: the IV is put in front of the cipher text
					buf = new byte[crypto.getBlockSize() + len];
					bufRef = new byte[][] { buf };
					len = crypto.encrypt(data, 0, ((data != null) ? data.length : 0), bufRef, crypto.getBlockSize(), len);
					buf = bufRef[0];
					// The IV comes from the key material, so the caller's material must already
					// hold one of at least block size.
					SBBufferUtils.sbMove(keyMaterial.getIV(), 0, buf, 0, crypto.getBlockSize());
					buf = Arrays.copyOf(buf, len + crypto.getBlockSize());
				}
				else
				{
					buf = new byte[len];
					bufRef = new byte[][] { buf };
					len = crypto.encrypt(data, 0, ((data != null) ? data.length : 0), bufRef, 0, len);
					buf = Arrays.copyOf(bufRef[0], len);
				}

			}

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] { crypto });
			SBUtils.releaseArray(new byte[][] { iv });
		}

		return buf;
	}

	/**
	 * Performs the actual encryption.
	 * @param data Data to be encrypted.
	 */
	protected final void internalEncrypt(byte[] data)
	{
		byte[] encKey;
		String method = "";
		encKey = new byte[0];
		Object[] encryptedDataRef = { FEncryptedData };
		// The previous result is discarded first, so a call that fails leaves no EncryptedData
		// behind.
		SBUtils.freeAndNil(encryptedDataRef);
		FEncryptedData = (TElXMLEncryptedData) encryptedDataRef[0];
		if (FKeyData == null)
		{
			throw new EElXMLEncryptionError(725770, "No key data available.");
		}

		// Only symmetric or derived key data can encrypt the payload.
		if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData) && !(FKeyData instanceof TElXMLKeyInfoDerivedKeyData))
		{
			throw new EElXMLEncryptionError(725777, "Invalid key data.");
		}

		// <<encrypt data using specified algorithm>>
		if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData))
		{
			getEncryptedData().getCipherData().setCipherValue(encryptData(data, ((TElXMLKeyInfoDerivedKeyData) FKeyData).getKey(), FEncryptionMethod)
			);
		}
		else
		{
			getEncryptedData().getCipherData().setCipherValue(encryptData(data, ((TElXMLKeyInfoSymmetricData) FKeyData).getKey(), FEncryptionMethod)
			);
		}

		// Set the DataType parameter depending on the processing mode
		if (getEncryptedDataType() == 0)
		{
			getEncryptedData().setDataType("http://www.w3.org/2001/04/xmlenc#Element");
		}
		else
		{
				if (getEncryptedDataType() == 1)
				{
					getEncryptedData().setDataType("http://www.w3.org/2001/04/xmlenc#Content");
				}
				else
				{
					if ((FMIMEType == null ? 0 : FMIMEType.length()) > 0)
					{
						getEncryptedData().setMimeType(FMIMEType);
					}

				}
		}

		try
		{
			// get URI
			switch (FEncryptionMethod)
			{
				case 0:
					method = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
					break;
				case 1:
					{
						byte[] key;
						int tempVar;
						if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData))
						{
							key = ((TElXMLKeyInfoDerivedKeyData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}
						else
						{
							key = ((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}

						// Any key length other than 16 or 24 bytes maps to the 256-bit URI.
						switch (tempVar)
						{
							case 16:
								method = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
								break;
							case 24:
								method = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
								break;
							default:
								method = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
								break;
						}
					}
					break;
				case 2:
					{
						byte[] key;
						int tempVar;
						if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData))
						{
							key = ((TElXMLKeyInfoDerivedKeyData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}
						else
						{
							key = ((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}

						switch (tempVar)
						{
							case 16:
								method = "http://www.w3.org/2001/04/xmldsig-more#camellia128-cbc";
								break;
							case 24:
								method = "http://www.w3.org/2001/04/xmldsig-more#camellia192-cbc";
								break;
							default:
								method = "http://www.w3.org/2001/04/xmldsig-more#camellia256-cbc";
								break;
						}
					}
					break;
				case 3:
					method = "http://www.w3.org/2001/04/xmlenc#des-cbc";
					break;
				case 4:
					{
						method = "http://www.w3.org/2001/04/xmldsig-more#arcfour";
						TElXMLEncryptionMethodType encryptionMethod = getEncryptedData().getEncryptionMethod();
						// This branch reads the key as symmetric or derived key data.
						byte[] key = (FKeyData instanceof TElXMLKeyInfoSymmetricData) ? ((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey() : ((TElXMLKeyInfoDerivedKeyData) FKeyData).getKey().getKey();
						encryptionMethod.setKeySize((key != null) ? key.length : 0);
					}
					break;
				case 5:
					method = "http://www.w3.org/2007/05/xmldsig-more#seed128-cbc";
					break;
				case 6:
					{
						byte[] key;
						int tempVar;
						if (!(FKeyData instanceof TElXMLKeyInfoSymmetricData))
						{
							key = ((TElXMLKeyInfoDerivedKeyData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}
						else
						{
							key = ((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey();
							tempVar = (key != null) ? key.length : 0;
						}

						switch (tempVar)
						{
							case 16:
								method = "http://www.w3.org/2009/xmlenc11#aes128-gcm";
								break;
							case 24:
								method = "http://www.w3.org/2009/xmlenc11#aes192-gcm";
								break;
							default:
								method = "http://www.w3.org/2009/xmlenc11#aes256-gcm";
								break;
						}
					}
					break;
				default:
					throw new EElXMLEncryptionError(726029, "Unsupported algorithm");
			}

			getEncryptedData().getEncryptionMethod().setAlgorithm(method);
			// <<If "EncryptKey" set as False OR there is no need to process EncryptedKey then ready>>
			if (!getEncryptKey())
			{
				getEncryptedData().getKeyInfo().setKeyData(FKeyData);
				getEncryptedData().getKeyInfo().setKeyName(FKeyName);
				return;
			}

			// <<encrypt key>>
			if (FKCKeyData == null)
			{
				throw new EElXMLEncryptionError(726026, "No Key Encryption Key (KEK) data available.");
			}

			// symmetric key wrapping
			if (getKeyEncryptionType() == 1)
			{
				if (!(FKCKeyData instanceof TElXMLKeyInfoSymmetricData))
				{
					throw new EElXMLEncryptionError(726027, "Invalid Key Encryption Key (KEK) data.");
				}

				switch (getKeyWrapMethod())
				{
					case 0:
						method = "http://www.w3.org/2001/04/xmlenc#kw-tripledes";
						break;
					case 1:
						method = "http://www.w3.org/2001/04/xmlenc#kw-aes128";
						break;
					case 2:
						method = "http://www.w3.org/2001/04/xmlenc#kw-aes192";
						break;
					case 3:
						method = "http://www.w3.org/2001/04/xmlenc#kw-aes256";
						break;
					case 4:
						method = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia128";
						break;
					case 5:
						method = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia192";
						break;
					case 6:
						method = "http://www.w3.org/2001/04/xmldsig-more#kw-camellia256";
						break;
					case 7:
						method = "http://www.w3.org/2007/05/xmldsig-more#kw-seed128";
						break;
					default:
						throw new EElXMLEncryptionError(726033, "Unsupported Key Encryption Key (KEK) algorithm");
				}

				// The wrap method selects both the URI above and the cipher used. keyWrapEncrypt
				// rejects a KEK whose length does not match the method.
				encKey = keyWrapEncrypt(((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey(), ((TElXMLKeyInfoSymmetricData) FKCKeyData).getKey().getKey(), getKeyWrapMethod());
			}
			else
			{
					// RSA key transport
					if (getKeyEncryptionType() == 0)
					{
						// The RSA key material is refreshed from the current KEK data before it is
						// checked for null.
						updateRSAKeyMaterial(false);
						if (FRSAKeyMaterial == null)
						{
							throw new EElXMLEncryptionError(726027, "Invalid Key Encryption Key (KEK) data.");
						}

						switch (getKeyTransportMethod())
						{
							case 0:
								method = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
								break;
							case 1:
								method = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
								break;
							default:
								throw new EElXMLEncryptionError(726034, "Unsupported Key Encryption Key (KEK) algorithm");
						}

						// The data key is read as symmetric key data here.
						encKey = keyTransportEncrypt(((TElXMLKeyInfoSymmetricData) FKeyData).getKey().getKey(), FRSAKeyMaterial, getKeyTransportMethod());
					}
					else
					{
						throw new EElXMLEncryptionError(726032, "Unsupported Key Encryption Key (KEK) algorithm");
					}
			}

			getEncryptedData().getEncryptedKey().getEncryptionMethod().setAlgorithm(method);
			// <<set hashing for the OAEP parameters>>
			if (getKeyEncryptionType() == 0 && getKeyTransportMethod() == 1 && FRSAKeyMaterial != null)
			{
				switch (FRSAKeyMaterial.getHashAlgorithm())
				{
					case 28929:
						method = "http://www.w3.org/2000/09/xmldsig#sha1";
						break;
					case 28930:
						method = "http://www.w3.org/2001/04/xmldsig-more#md5";
						break;
					case 28932:
						method = "http://www.w3.org/2001/04/xmlenc#sha256";
						break;
					case 28933:
						method = "http://www.w3.org/2001/04/xmldsig-more#sha384";
						break;
					case 28934:
						method = "http://www.w3.org/2001/04/xmlenc#sha512";
						break;
					case 28935:
						method = "http://www.w3.org/2001/04/xmldsig-more#sha224";
						break;
					case 28943:
						method = "http://www.w3.org/2007/05/xmldsig-more#sha3-224";
						break;
					case 28944:
						method = "http://www.w3.org/2007/05/xmldsig-more#sha3-384";
						break;
					case 28945:
						method = "http://www.w3.org/2007/05/xmldsig-more#sha3-512";
						break;
					case 28946:
						method = "http://www.w3.org/2007/05/xmldsig-more#sha3-256";
						break;
					default:
						throw new EElXMLEncryptionError(725763, "Unsupported hash algorithm");
				}

				getEncryptedData().getEncryptedKey().getEncryptionMethod().setDigestMethod(method);
				// The RSA label is stored as the OAEP parameters so the receiver can decrypt with
				// the same label.
				getEncryptedData().getEncryptedKey().getEncryptionMethod().setOAEPparams(SBUtils.bytesOfString(FRSAKeyMaterial.getStrLabel()));
			}

			getEncryptedData().getEncryptedKey().getCipherData().setCipherValue(encKey);
			if (FIncludeKeyEncryptionKey)
			{
				getEncryptedData().getEncryptedKey().getKeyInfo().setKeyData(FKCKeyData);
			}

			getEncryptedData().getEncryptedKey().getKeyInfo().setKeyName(FKeyName);
		}
		finally
		{
				SBUtils.releaseArray(new byte[][] { encKey });
				SBUtils.releaseString(new String[] { method });
		}
	}

	protected final byte[] keyTransportEncrypt(byte[] data, TElRSAKeyMaterial key, short str)
	{
		byte[] buf;
		TElRSAPublicKeyCrypto crypto;
		int len;
		buf = new byte[0];
		crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
		try
		{
			crypto.setKeyMaterial(key);
			crypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			crypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			// 0 selects PKCS#1 v1.5, anything else OAEP
			if (str != 0)
			{
				crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
			}
			else
			{
				crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			}

			// The first call only measures the output size, and the second writes into a buffer of
			// that size.
			len = crypto.encrypt(data, 0, ((data != null) ? data.length : 0), buf, 0, 0);
			buf = new byte[len];
			len = crypto.encrypt(data, 0, ((data != null) ? data.length : 0), buf, 0, len);
			buf = Arrays.copyOf(buf, len);

		}
		finally
		{
				SBUtils.freeAndNil(new Object[] { crypto });
		}

		return buf;
	}

	/**
	 * Encrypts a key.
	 * @param keyData Data to be encrypted.
	 * @param encKey Key to be used for encryption.
	 * @param wrapMethod Algorithm to be used for key wrapping.
	 * @return Returns encrypted data.
	 */
	protected final byte[] keyWrapEncrypt(byte[] keyData, byte[] encKey, short wrapMethod)
	{
		byte[] result;
		int aesAlg;
		result = null;
		switch (wrapMethod)
		{
			// TripleDES
			case 0:
				result = tripleDESKeyWrapEncrypt(keyData, encKey);
				break;
			// AES128, AES192, AES256, Camellia128, Camellia192, Camellia256, SEED128
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				{
					// <<The algorithm used for key wrapping depends on the type of key encryption key (kek).>>
					if (encKey != null && encKey.length == 16 && wrapMethod == 1)
					{
						aesAlg = 28677;
					}
					else
					{
							if (encKey != null && encKey.length == 24 && wrapMethod == 2)
							{
								aesAlg = 28678;
							}
							else
							{
									if (encKey != null && encKey.length == 32 && wrapMethod == 3)
									{
										aesAlg = 28679;
									}
									else
									{
											if (encKey != null && encKey.length == 16 && wrapMethod == 4)
											{
												aesAlg = 28697;
											}
											else
											{
													if (encKey != null && encKey.length == 24 && wrapMethod == 5)
													{
														aesAlg = 28698;
													}
													else
													{
															if (encKey != null && encKey.length == 32 && wrapMethod == 6)
															{
																aesAlg = 28699;
															}
															else
															{
																	if (encKey != null && encKey.length == 16 && wrapMethod == 7)
																	{
																		aesAlg = 28704;
																	}
																	else
																	{
																		throw new EElXMLEncryptionError(726028, "The Key Wrap method is incorrect for the current Key Encryption Key (KEK).");
																	}
															}
													}
											}
									}
							}
					}

					result = aesKeyWrapEncrypt(aesAlg, keyData, encKey);
					break;
				}
			default:
				throw new EElXMLEncryptionError(726033, "The Key Wrap method is incorrect.");
		}

		return result;
	}

	/**
	 * Saves EncryptedData element to specified document.
	 * @param aDocument Target document.
	 * @return Returns the stored element.
	 */
	public final TElXMLDOMElement save(TElXMLDOMDocument aDocument)
	{
		TElXMLDOMElement result;
		result = null;
		if (FEncryptedData == null)
		{
			throw new EElXMLEncryptionError(726025, "EncryptedData not loaded");
		}

		// The generic formatter is used only when at least one formatting handler is set.
		if (FOnFormatText.method.code == null && FOnFormatElement.method.code == null)
		{
			result = FEncryptedData.saveToXML(aDocument);
		}
		else
		{
			TElXMLFormatter formatter;

			// <<use generic formatter to save output XML>>
			formatter = new TElXMLFormatter();
			formatter.setOnFormatElement(FOnFormatElement);
			formatter.setOnFormatText(FOnFormatText);
			try
			{
				result = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, FEncryptedData, aDocument);
			}
			finally
			{
					SBUtils.freeAndNil(new Object[] { formatter });
			}

		}

		return result;
	}

	/**
	 * Saves EncryptedData element as a XML document.
	 * @return Returns XML document containing the output.
	 */
	public final TElXMLDOMDocument saveToDocument()
	{
		TElXMLDOMDocument result;
		result = null;
		if (FEncryptedData == null)
		{
			throw new EElXMLEncryptionError(726025, "EncryptedData not loaded");
		}

		result = new TElXMLDOMDocument();
		if (FOnFormatText.method.code == null && FOnFormatElement.method.code == null)
		{
			result.appendChild(FEncryptedData.saveToXML(result));
		}
		else
		{
			TElXMLFormatter formatter;

			// <<use generic formatter to save output XML>>
			formatter = new TElXMLFormatter();
			formatter.setOnFormatElement(FOnFormatElement);
			formatter.setOnFormatText(FOnFormatText);
			try
			{
				result.appendChild(TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, FEncryptedData, result));
			}
			finally
			{
					SBUtils.freeAndNil(new Object[] { formatter });
			}
		}

		return result;
	}

	protected final byte[] tripleDESKeyWrapEncrypt(byte[] key, byte[] encKey)
	{
		TEl3DESSymmetricCrypto crypto;
		byte[] tempA;
		byte[] buf;
		byte[] R;
		TElSymmetricKeyMaterial material;
		byte[] data;
		// <<check the length of the input data (it may be 16, 24 or 32 bytes) and throw exception if it does not match>>
		buf = new byte[0];
		R = new byte[0];
		tempA = new byte[0];
		data = new byte[0];
		// Only 16-, 24- and 32-byte keys are accepted.
		if ((key == null || key.length != 16) && (key == null || key.length != 24) && (key == null || key.length != 32))
		{
			throw new EElXMLEncryptionError(726035, "The length of the data in Wrapped Key is either 16, 24 or 32 bytes.");
		}

		// <<Compute WKCKS = WK | | CKS>>
		data = new byte[((key != null) ? key.length : 0) + 8];
		try
		{
			SBBufferUtils.sbMove(key, 0, data, 0, ((key != null) ? key.length : 0));

			// <<Compute the checksum (first 8 bytes of the SHA-1 hash of the input) and append it>>
			tempA = SBBufferUtils.digestToByteArray160(SBSHA.hashSHA1(key));
			SBBufferUtils.sbMove(tempA, 0, data, (key != null) ? key.length : 0, 8);

			// <<Construct a TDES engine by k (Kek value)>>
			crypto = new TEl3DESSymmetricCrypto(28675, TSBSymmetricCryptoMode.cmCBC, FCryptoProviderManager, null);
			crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
			material = new TElSymmetricKeyMaterial(FCryptoProviderManager, null);
			try
			{
				material.setKey(encKey);
				// The IV size is given in bits: block size times 8, for example 64 bits for an
				// 8-byte block.
				material.generateIV(crypto.getBlockSize() << 3);
				crypto.setKeyMaterial(material);
				// <<Encrypt WKCKS in CBC mode with a random IV, leaving room for the IV in front>>
				buf = new byte[((data != null) ? data.length : 0) + crypto.getBlockSize()];
				byte[][] bufRef = new byte[][] { buf };
				crypto.encrypt(data, 0, ((data != null) ? data.length : 0), bufRef, crypto.getBlockSize(), ((data != null) ? data.length : 0));
				buf = bufRef[0];
				// <<Let TEMP1 = IV | | encrypted WKCKS>>
				SBBufferUtils.sbMove(material.getIV(), 0, buf, 0, crypto.getBlockSize());

				// <<Reverse the order of the octets>>
				for (int i = 0, stop_ = (((buf != null) ? buf.length : 0) >>> 1) - 1 ; i<=stop_ ; i++)
				{
					int bitEntry = buf[i] & 0xFF;
					buf[i] = buf[buf.length - i - 1];
					buf[buf.length - i - 1] = (byte)(bitEntry & 0xFF);
				}

				// <<Encrypt the reversed buffer in CBC mode with the fixed key wrap IV>>
				material.setIV(SBStrUtils.sbCopy(SBXMLEnc.KeyWrap_TripleDES_IV));
				R = new byte[(buf != null) ? buf.length : 0];
				byte[][] resultRef = new byte[][] { R };
				crypto.encrypt(buf, 0, ((buf != null) ? buf.length : 0), resultRef, 0, ((buf != null) ? buf.length : 0));
				R = resultRef[0];

			}
			finally
			{
					SBUtils.freeAndNil(new Object[] { crypto });
					SBUtils.freeAndNil(new Object[] { material });
			}

			return R;
		}
		finally
		{
				SBUtils.releaseArray(new byte[][] { data });
				SBUtils.releaseArray(new byte[][] { buf });
				SBUtils.releaseArray(new byte[][] { tempA });
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/** Specifies whether the data key is encrypted with the Key Encryption Key (KEK)
	 *  instead of being placed into the output as is. */
	public boolean getEncryptKey()
	{
		return FEncryptKey;
	}

	/** Specifies the type of contents of the processed data (see xedtXX constants). */
	public short getEncryptedDataType()
	{
		return FEncryptedDataType;
	}

	/** Specifies what encryption method to use for encryption. */
	public short getEncryptionMethod()
	{
		return FEncryptionMethod;
	}

	/** Indicates whether the output document should include the key used to
	 *  encrypt the given data.
	 *  Default value: True */
	public boolean getIncludeKeyEncryptionKey()
	{
		return FIncludeKeyEncryptionKey;
	}

	/** Contains the key data that will be used to encrypt the processed data. */
	public TElXMLKeyInfoData getKeyData()
	{
		return FKeyData;
	}

	/** Specifies how the key used to encrypt the data is encrypted. */
	public short getKeyEncryptionType()
	{
		return FKeyEncryptionType;
	}

	/** Specifies the name of the key used to encrypt data. */
	public String getKeyName()
	{
		return FKeyName;
	}

	/** Specifies what method to use to perform key transport of the given key. */
	public short getKeyTransportMethod()
	{
		return FKeyTransportMethod;
	}

	/** Specifies what key wrapping method to use for encryption. */
	public short getKeyWrapMethod()
	{
		return FKeyWrapMethod;
	}

	/** Specifies the type of data in an encrypted object. */
	public String getMimeType()
	{
		return FMIMEType;
	}

	/** Specifies a routine to call when an XML element should be formatted. */
	public TSBXMLFormatElementEvent getOnFormatElement()
	{
		TSBXMLFormatElementEvent tempVar = new TSBXMLFormatElementEvent();
		// The getter returns a copy, so changing the result does not affect this object.
		FOnFormatElement.fpcDeepCopy(tempVar);
		return tempVar;
	}

	/** Specifies a routine to call when XML text should be formatted. */
	public TSBXMLFormatTextEvent getOnFormatText()
	{
		TSBXMLFormatTextEvent tempVar = new TSBXMLFormatTextEvent();
		FOnFormatText.fpcDeepCopy(tempVar);
		return tempVar;
	}

	/** Specifies whether the data key is encrypted with the Key Encryption Key (KEK)
	 *  instead of being placed into the output as is. */
	public void setEncryptKey(boolean value)
	{
		FEncryptKey = value;
	}

	/** Specifies the type of contents of the processed data (see xedtXX constants). */
	public void setEncryptedDataType(short value)
	{
		FEncryptedDataType = value;
	}

	/** Specifies what encryption method to use for encryption. */
	public void setEncryptionMethod(short value)
	{
		FEncryptionMethod = value;
	}

	/** Indicates whether the output document should include the key used to
	 *  encrypt the given data.
	 *  Default value: True */
	public void setIncludeKeyEncryptionKey(boolean value)
	{
		FIncludeKeyEncryptionKey = value;
	}

	/** Contains the key data that will be used to encrypt the processed data. */
	public void setKeyData(TElXMLKeyInfoData value)
	{
		FKeyData = value;
	}

	/** Specifies how the key used to encrypt the data is encrypted. */
	public void setKeyEncryptionType(short value)
	{
		FKeyEncryptionType = value;
	}

	/** Specifies the name of the key used to encrypt data. */
	public void setKeyName(String value)
	{
		FKeyName = value;
	}

	/** Specifies what method to use to perform key transport of the given key. */
	public void setKeyTransportMethod(short value)
	{
		FKeyTransportMethod = value;
	}

	/** Specifies what key wrapping method to use for encryption. */
	public void setKeyWrapMethod(short value)
	{
		FKeyWrapMethod = value;
	}

	/** Specifies the type of data in an encrypted object. */
	public void setMimeType(String value)
	{
		FMIMEType = value;
	}

	/** Specifies a routine to call when an XML element should be formatted. */
	public void setOnFormatElement(TSBXMLFormatElementEvent value)
	{
		// The value is copied into the field, so later changes to the caller's object have no
		// effect.
		value.fpcDeepCopy(FOnFormatElement);
	}

	/** Specifies a routine to call when XML text should be formatted. */
	public void setOnFormatText(TSBXMLFormatTextEvent value)
	{
		value.fpcDeepCopy(FOnFormatText);
	}
}
