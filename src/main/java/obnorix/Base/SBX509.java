/*
 * Collects the X.509 module's shared constants and helpers: format codes, error codes and
 * messages, validity bit flags, and small static routines. raiseX509Error turns the first seven
 * facility error codes into an EElX509Error. The PVK helpers build a 24-byte header, derive an RC4
 * key from salt and password with SHA-1, and check that key by decrypting a 4-byte signature. The
 * serial-number helpers both read the mutable NegativeSerialWorkaround flag, so changing it
 * changes how serials are compared and how they are returned.
 */
package obnorix.Base;

public final class SBX509
{

public static final String RSA_STR = "RSA";
public static final String DSA_STR = "DSA";

/**
 * Read by serialNumberCorresponds and getOriginalSerialNumber; when true and a certificate reports
 * a negative serial, its stored serial is treated as carrying one extra leading zero byte.
 */
public static boolean NegativeSerialWorkaround = true;

// Certificate file formats

static public final short cfUnknown = (short)(0);
static public final short cfDER = (short)(1);
static public final short cfPEM = (short)(2);
static public final short cfPFX = (short)(3);
static public final short cfSPC = (short)(4);

// Compatible key file formats

static public final short kffUnknown = (short)(0);
static public final short kffDER = (short)(1);
static public final short kffPEM = (short)(2);
static public final short kffPFX = (short)(3);
static public final short kffPVK = (short)(4);
static public final short kffNET = (short)(5);
static public final short kffPKCS8 = (byte)(6);

static final String sInvalidPVKFormat = "Invalid file format (possibly not a PVK?)";
static final String sIncorrectPassphrase = "Incorrect password";
static final String sNotEnoughBufferSpace = "Not enough buffer space";

// Internal exception messages
static final String SInvalidPointer = "Invalid pointer";
static final String SInvalidParameter = "Invalid parameter";
static final String SInvalidCertificate = "No X.509 certificate data found";
static final String SInvalidPrivateKey = "No private key found";
public static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
static final String SUnknownAlgorithm = "Unknown algorithm";
static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
static final String SKeyTypeNotSupported = "Key type is not supported [%s]";
static final String SInvalidPKCS15ASN1Data = "Invalid PKCS#15 ASN.1 data";
static final String SAlgorithmUnsupportedByCryptoProvider = "Algorithm unsupported by the underlying cryptographic provider";
static final String SInvalidtbsCert = "Invalid certificate data";
static final String SInvalidPublicKey = "Invalid public key";
static final String SInvalidPublicKeyParInnEx = "Invalid or unsupported public key in certificate <%s> (inner exception: %s)";
static final String SInvalidPublicKeyPar = "Invalid or unsupported public key in certificate <%s>";
static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
static final String SPublicKeyTooLong = "Public key is too long";
static final String SCertificateTooLong = "Certificate is too long";
static final String SFailedToSetFriendlyName = "Failed to set certificate friendly name";
static final String SInvalidRequestSignature = "Invalid request signature";
static final String SCertAlgorithmMismatch = "Certificate algorithm mismatch";
static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
static final String SInternalError = "Internal Error. Please contact ObnoRix support for details.";

public static final String SPrivateKeyNotExtractable = "Private key not extractable";
public static final String SPrivateKeyNotFound = "Private key not found";

static final String SInvalidPassword = "Invalid password";
static final String SNoCertificateFound = "No certificate found";

// Internal errors of the SBX509 module

public static final short ERROR_FACILITY_X509 = 0x5000;

/**
 * Codes are offsets from the facility base 0x5000, so INVALID_PVK_FILE is 0x5001 and
 * INVALID_PASSWORD is 0x5002; raiseX509Error relies on the first seven codes running consecutively
 * from +1.
 */
public static final int SB_X509_ERROR_INVALID_PVK_FILE =          ERROR_FACILITY_X509 + 1;
public static final int SB_X509_ERROR_INVALID_PASSWORD =          ERROR_FACILITY_X509 + 2;
public static final int SB_X509_ERROR_NO_PRIVATE_KEY =            ERROR_FACILITY_X509 + 3;
public static final int SB_X509_ERROR_UNSUPPORTED_ALGORITHM =     ERROR_FACILITY_X509 + 4;
public static final int SB_X509_ERROR_INVALID_PRIVATE_KEY =       ERROR_FACILITY_X509 + 5;
public static final int SB_X509_ERROR_INTERNAL_ERROR =            ERROR_FACILITY_X509 + 6;
public static final int SB_X509_ERROR_BUFFER_TOO_SMALL =          ERROR_FACILITY_X509 + 7;
public static final int SB_X509_ERROR_NO_CERTIFICATE =            ERROR_FACILITY_X509 + 8;
public static final int SB_X509_ERROR_UNRECOGNIZED_FORMAT =       ERROR_FACILITY_X509 + 9;
public static final int SB_X509_ERROR_EMPTY_ISSUER =              ERROR_FACILITY_X509 + 10;
public static final int SB_X509_ERROR_EMPTY_SUBJECT =             ERROR_FACILITY_X509 + 11;
public static final int SB_X509_ERROR_BLOB_SIZE_TOO_SMALL =       ERROR_FACILITY_X509 + 12;
/**
 * Values here are not in declaration order: CERTIFICATE_TOO_LONG is +14, while
 * INVALID_TBS_CERTIFICATE on the next line is +13.
 */
public static final int SB_X509_ERROR_CERTIFICATE_TOO_LONG =      ERROR_FACILITY_X509 + 14;
public static final int SB_X509_ERROR_INVALID_TBS_CERTIFICATE =   ERROR_FACILITY_X509 + 13;
public static final int SB_X509_ERROR_INVALID_KEY_MATERIAL =      ERROR_FACILITY_X509 + 15;
public static final int SB_X509_ERROR_INVALID_PUBKEY_PARAMS =     ERROR_FACILITY_X509 + 16;
public static final int SB_X509_ERROR_CANT_SET_FRIENDLY_NAME =    ERROR_FACILITY_X509 + 17;
public static final int SB_X509_ERROR_UNSUPPORTED_KEY_TYPE =      ERROR_FACILITY_X509 + 18;
public static final int SB_X509_ERROR_FAILED_TO_CLONE_CONTEXT =   ERROR_FACILITY_X509 + 19;
public static final int SB_X509_ERROR_PRIVATE_KEY_NONEXTRACTABLE =  ERROR_FACILITY_X509 + 20;


// validity errors & flags

public static final int vrBadData =               0x00000001;
/**
 * Each flag is a single bit, so several validity results combine with bitwise OR in one int; for
 * example, vrRevoked | vrExpired is 0x0A.
 */
public static final int vrRevoked =               0x00000002;
public static final int vrNotYetValid =           0x00000004;
public static final int vrExpired =               0x00000008;
public static final int vrInvalidSignature =      0x00000010;
public static final int vrUnknownCA	    =         0x00000020;
public static final int vrCAUnauthorized  =       0x00000040;
public static final int vrCRLNotVerified  =       0x00000080;
public static final int vrOCSPNotVerified =       0x00000100;
public static final int vrIdentityMismatch  =     0x00000200;
public static final int vrNoKeyUsage =            0x00000400;
public static final int vrBlocked =               0x00000800;
public static final int vrFailure =               0x00001000;
public static final int vrChainLoop =             0x00002000;
public static final int vrWeakAlgorithm =         0x00004000;
public static final int vrUnused1 =               0x00008000;
public static final int vrUnused2 =               0x00010000;
public static final int vrUnused3 =               0x00020000;
public static final int vrUnused4 =               0x00040000;

public static final int vrUserEnforced =          0x00080000;

/**
 * Each value is a distinct single bit, so several can be combined in one byte with bitwise OR.
 */
public static final byte BT_FILE    = (byte)0x10;
public static final byte BT_WINDOWS = (byte)0x01;
public static final byte BT_PKCS11  = (byte)0x02;
public static final byte BT_WAB     = (byte)0x04;
public static final byte BT_OUTLOOK = (byte)0x08;
public static final byte BT_APPLE   = (byte)0x20;

static final short SB_CERT_BUFFER_SIZE      =  (short)(0x1000);
static final short SB_MAX_CERT_LENGTH       =  (short)(0x8000);

/**
 * Throws an EElX509Error for codes SB_X509_ERROR_INVALID_PVK_FILE through
 * SB_X509_ERROR_BUFFER_TOO_SMALL. Each nested switch subtracts the next code, and a zero
 * difference selects that code's message. For 0x5002, the outer switch sees 1 and goes to default;
 * the next level sees 0 and throws with sIncorrectPassphrase. Any other code, lower or higher,
 * leaves through the breaks without throwing.
 */
static public final void raiseX509Error(int errCode) {

	if (errCode >= SB_X509_ERROR_INVALID_PVK_FILE)
		switch(errCode - SB_X509_ERROR_INVALID_PVK_FILE) {
			case 0: throw new EElX509Error(errCode, sInvalidPVKFormat, errCode);
			default: 
				switch(errCode - SB_X509_ERROR_INVALID_PASSWORD) {
					case 0: throw new EElX509Error(errCode, sIncorrectPassphrase, errCode);
					default: 
						switch(errCode - SB_X509_ERROR_NO_PRIVATE_KEY) {
							case 0: throw new EElX509Error(errCode, SPrivateKeyNotFound, errCode);
							default:
								switch(errCode - SB_X509_ERROR_UNSUPPORTED_ALGORITHM) {
									case 0: throw new EElX509Error(errCode, SUnknownAlgorithm, errCode);
									default:
										switch(errCode - SB_X509_ERROR_INVALID_PRIVATE_KEY) {
											case 0: throw new EElX509Error(errCode, SInvalidPrivateKey, errCode);
											default:
												switch(errCode - SB_X509_ERROR_INTERNAL_ERROR) {
													case 0: throw new EElX509Error(errCode, SInternalError, errCode);
													default: 
												        switch (errCode - SB_X509_ERROR_BUFFER_TOO_SMALL) {
												        	case 0: throw new EElX509Error(errCode, sNotEnoughBufferSpace, errCode);
												        	default:
												        		break;
												        }		
												        break;  
												}
												break;
													
										}
						    			break;
									
								}
								break;
						}															
						break;	
				
				}
	        break;
	        
	}
	        
		
}

/**
 * Builds a certificate with a null constructor argument and parses buffer into it; anything
 * loadFromBuffer throws reaches the caller, and no certificate is returned in that case.
 */
static final public TElX509Certificate certificateFromBuffer(byte [] buffer)
{
	  TElX509Certificate cert;

	  cert = new TElX509Certificate(null);
	  cert.loadFromBuffer(buffer);
	  return cert;
}

public static final int SizeOf_TPVKHeader = 24;

/**
 * Serializes the six 32-bit header fields little-endian at offsets 0, 4, 8, 12, 16 and 20, filling
 * exactly SizeOf_TPVKHeader bytes; a magic of 0x01020304 would be stored as 04 03 02 01.
 */
static final public byte[] pvkHeaderToByteArray(TPVKHeader header)
{
	
	byte[] res = new byte[SizeOf_TPVKHeader];
	SBBufferUtils.writeDWordToByteArrayLE(header.magic, res, 0);
	SBBufferUtils.writeDWordToByteArrayLE(header.reserved, res, 4);
	SBBufferUtils.writeDWordToByteArrayLE(header.keytype, res, 8);
    SBBufferUtils.writeDWordToByteArrayLE(header.encrypted, res, 12);
    SBBufferUtils.writeDWordToByteArrayLE(header.saltlen, res, 16);
    SBBufferUtils.writeDWordToByteArrayLE(header.keylen, res, 20);
	return res;
}



/**
 * Hashes Salt followed by Password with SHA-1 and keeps part of the 20-byte digest as a 16-byte
 * key. Normally the first 16 digest bytes are used. With is40bit, only the first 5 are kept and
 * bytes 5 to 15 are zeroed, so the key stays 16 bytes long but carries only 40 bits from the
 * digest.
 */
static final public byte[] pvk_DeriveKey(byte[] Password, byte[] Salt, boolean is40bit)
{
	TMessageDigest160 dig = new TMessageDigest160();
    byte[] buf;

  //generate strong key from password
  SBSHA.hashSHA1(SBBufferUtils.sbConcatArrays(Salt, Password)).fpcDeepCopy(dig);
  
  buf = new byte[16];
  
  if (!is40bit) 
  {
	  SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray160(dig), 0, buf, 0, buf.length);
  } 
  else 
  {
	SBBufferUtils.sbMove(SBBufferUtils.digestToByteArray160(dig), 0, buf, 0, 5);
    SBBufferUtils.zeroBytes(buf, 5, buf.length - 5); //clear last 11 bytes
  }
  return buf;
}

/**
 * Initializes the caller's rc4 context with Key and decrypts the 4 bytes at buf[bufIndex]. ctx is
 * the same object, not a copy, so on return rc4 has consumed 4 bytes of keystream and further
 * decryption with it continues from the next byte. Returns false when the decrypted value differs
 * from the expected constant, leaving res untouched; on a match the decrypted bytes are written to
 * res[0] at resIndex.
 */
static final boolean pvk_CheckKey(byte[] Key, byte[] buf, int bufIndex, byte[][] res, int resIndex, TRC4Context rc4)
{
	boolean result;
    int intval;
    TRC4Context ctx;
    byte[] sig;
    byte[][] dec;

  result = true;

  SBRC4.initialize(rc4, Key);
  ctx = rc4;

  sig = new byte[4];
  
  SBBufferUtils.sbMove(buf, bufIndex, sig, 0, 4);
  
  // decrypt writes its output through a one-element array, so the decrypted bytes are read back
  // from dec[0].
  dec = new byte[][] { sig };
  
  SBRC4.decrypt(ctx, sig, dec, 4);
  sig = dec[0];

  intval = SBUtils.getInt32(sig, 0);

  // the decrypted block must start with the expected key signature
  if (intval != 843141970) 
  {
    result = false;
  }
  else 
  {
	SBBufferUtils.sbMove(sig, 0, res[0], resIndex, 4);
  }

  return result;

}


/**
 * Compares two byte arrays that may differ only by one leading zero byte, treating null as length
 * 0. Equal lengths compare directly. If Y is one byte longer, its first byte must be 0 and X is
 * compared with Y from index 1; the mirror case checks X[0] instead. For X = {80 01} and Y = {00
 * 80 01} the result is true; lengths differing by two or more give false.
 */
static final boolean compareInt32Mem(byte[] X, byte[] Y) {
	boolean result = false;
	int lenX = X != null ? X.length : 0;
	int lenY = Y != null ? Y.length : 0;
	if (lenX == lenY || lenY == lenX + 1 || lenY == lenX - 1) {
		if (lenY == lenX)
			result = SBBufferUtils.compareMem(X, 0, Y, 0);
		else {
			if (lenY == lenX + 1) {
				if ((Y[0] & 0xFF) == 0)
					result =  SBBufferUtils.compareMem(X, 0, Y, 1);
			}
			else if (((X[0] & 0xFF) == 0) && SBBufferUtils.compareMem(X, 1, Y, 0))
				result = true;
		}
	}
	return result;
}

/**
 * Without a negative serial, or with the workaround off, the stored serial must match serialNumber
 * as given. Otherwise a 0 byte is prepended to serialNumber before comparing, so {FF 10} matches a
 * stored {00 FF 10}.
 */
static final public boolean serialNumberCorresponds(TElX509Certificate cert, byte[] serialNumber) {
	return !cert.getNegativeSerial() || !SBX509.NegativeSerialWorkaround ? 
			SBBufferUtils.compareContent(cert.getSerialNumber(), serialNumber) : 
				SBBufferUtils.compareContent(cert.getSerialNumber(), SBBufferUtils.sbConcatArrays((byte)0, serialNumber));
}

/**
 * Works from a copy of the stored serial; when the workaround applies, cloneArray(serialNumber, 1)
 * is returned instead, undoing the leading zero that serialNumberCorresponds prepends.
 */
static public final byte[] getOriginalSerialNumber(TElX509Certificate cert) {
	byte [] serialNumber = SBBufferUtils.cloneArray(cert.getSerialNumber());
	return cert.getNegativeSerial() && SBX509.NegativeSerialWorkaround ? 
		SBBufferUtils.cloneArray(serialNumber, 1) : serialNumber;
}

/**
 * Returns true for exactly the five identifiers listed and false for any other value.
 */
static public final boolean isEDDSAPublicKeyAlgorithm(int algorithm) {
	// identifiers of the EdDSA certificate algorithms
	return (algorithm == 92) || (algorithm == 88) ||
			(algorithm == 89) || (algorithm == 90) ||
			(algorithm == 91) ? true : false;
}

}
