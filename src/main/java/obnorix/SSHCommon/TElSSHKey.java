package obnorix.SSHCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMD;
import obnorix.Base.SBSHA;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TMessageDigest128;
import obnorix.Base.TMessageDigest160;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

/**
 * An SSH key: its algorithm (SBSSHKeyStorage.ALGORITHM_*), public and private parts, the SSH
 * wire blob built from the public parts, and the OpenSSH / IETF public key file forms.
 */
public class TElSSHKey extends TSBBaseObject
{
	protected int FAlgorithm;
	protected TSBSSHKeyFormat FKeyFormat;
	protected boolean FIsPrivate;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected TElX509Certificate FCertificate;
	protected byte[] FComment;
	protected byte[] FSubject;
	protected byte[] FSSHBlob;
	protected byte[] FRSAPublicModulus;
	protected byte[] FRSAPublicExponent;
	protected byte[] FRSAPrivateExponent;
	protected byte[] FRSAP;
	protected byte[] FRSAQ;
	protected byte[] FRSAIQMP;
	protected byte[] FDSSP;
	protected byte[] FDSSQ;
	protected byte[] FDSSG;
	protected byte[] FDSSY;
	protected byte[] FDSSX;
	protected int FCurveID;
	protected byte[] FECCQX;
	protected byte[] FECCQY;
	protected byte[] FECCD;
	protected byte[] FEdPublic;
	protected byte[] FEdPrivate;
	protected byte[] FKDFSalt;
	protected int FKDFRounds;
	protected int FKeyProtectionAlgorithm;

	public TElSSHKey()
	{
		super();
		clear();
	}

	@Override
	public void Destroy()
	{
		clear();
		super.Destroy();
	}

	public void clear()
	{
		FAlgorithm = SBSSHKeyStorage.ALGORITHM_NOT_SPECIFIED;
		FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
		FIsPrivate = false;
		FKeyMaterial = null;
		FCertificate = null;
		FComment = SBUtils.emptyArray();
		FSubject = SBUtils.emptyArray();
		FSSHBlob = SBUtils.emptyArray();
		FRSAPublicModulus = SBUtils.emptyArray();
		FRSAPublicExponent = SBUtils.emptyArray();
		FRSAPrivateExponent = SBUtils.emptyArray();
		FRSAP = SBUtils.emptyArray();
		FRSAQ = SBUtils.emptyArray();
		FRSAIQMP = SBUtils.emptyArray();
		FDSSP = SBUtils.emptyArray();
		FDSSQ = SBUtils.emptyArray();
		FDSSG = SBUtils.emptyArray();
		FDSSY = SBUtils.emptyArray();
		FDSSX = SBUtils.emptyArray();
		FCurveID = 0;
		FECCQX = SBUtils.emptyArray();
		FECCQY = SBUtils.emptyArray();
		FECCD = SBUtils.emptyArray();
		FEdPublic = SBUtils.emptyArray();
		FEdPrivate = SBUtils.emptyArray();
		FKDFSalt = SBUtils.emptyArray();
		FKDFRounds = 0;
		FKeyProtectionAlgorithm = 0;
	}

	public TElSSHKey createObjectInstance()
	{
		return new TElSSHKey();
	}

	/**
	 * Copies this key into destination.value, creating a key of this class there when it is
	 * empty. Arrays are cloned; the key material and certificate are shared.
	 */
	public void copy(TSBObject destination)
	{
		TElSSHKey t;
		if (destination.value == null)
			destination.value = createObjectInstance();
		t = (TElSSHKey)destination.value;
		t.FAlgorithm = FAlgorithm;
		t.FKeyFormat = FKeyFormat;
		t.FIsPrivate = FIsPrivate;
		t.FKeyMaterial = FKeyMaterial;
		t.FCryptoProviderManager = FCryptoProviderManager;
		t.FCertificate = FCertificate;
		t.FComment = SBBufferUtils.cloneArray(FComment);
		t.FSubject = SBBufferUtils.cloneArray(FSubject);
		t.FSSHBlob = SBBufferUtils.cloneArray(FSSHBlob);
		t.FRSAPublicModulus = SBBufferUtils.cloneArray(FRSAPublicModulus);
		t.FRSAPublicExponent = SBBufferUtils.cloneArray(FRSAPublicExponent);
		t.FRSAPrivateExponent = SBBufferUtils.cloneArray(FRSAPrivateExponent);
		t.FRSAP = SBBufferUtils.cloneArray(FRSAP);
		t.FRSAQ = SBBufferUtils.cloneArray(FRSAQ);
		t.FRSAIQMP = SBBufferUtils.cloneArray(FRSAIQMP);
		t.FDSSP = SBBufferUtils.cloneArray(FDSSP);
		t.FDSSQ = SBBufferUtils.cloneArray(FDSSQ);
		t.FDSSG = SBBufferUtils.cloneArray(FDSSG);
		t.FDSSY = SBBufferUtils.cloneArray(FDSSY);
		t.FDSSX = SBBufferUtils.cloneArray(FDSSX);
		t.FCurveID = FCurveID;
		t.FECCQX = SBBufferUtils.cloneArray(FECCQX);
		t.FECCQY = SBBufferUtils.cloneArray(FECCQY);
		t.FECCD = SBBufferUtils.cloneArray(FECCD);
		t.FEdPublic = SBBufferUtils.cloneArray(FEdPublic);
		t.FEdPrivate = SBBufferUtils.cloneArray(FEdPrivate);
		t.FKDFSalt = SBBufferUtils.cloneArray(FKDFSalt);
		t.FKDFRounds = FKDFRounds;
		t.FKeyProtectionAlgorithm = FKeyProtectionAlgorithm;
	}

	public TElSSHKey clone_2()
	{
		TSBObject cont = new TSBObject();
		TElSSHKey result = createObjectInstance();
		TSBObject.assign((Object)result).fpcDeepCopy(cont);
		copy(cont);
		return result;
	}

	protected void intSetKeyMaterial(TElPublicKeyMaterial Value)
	{
		FKeyMaterial = Value;
	}

	protected void intSetIsPrivate(boolean Value)
	{
		FIsPrivate = Value;
	}

	protected void intSetAlgorithm(int Value)
	{
		FAlgorithm = Value;
	}

	/**
	 * Generates a new key pair: RSA and DSS of the given size in bits, ECDSA on the curve named by
	 * FCurveID, EdDSA as Ed25519.
	 */
	public void generate(int algorithm, int bits)
	{
		TElCustomCryptoProviderManager m = FCryptoProviderManager;
		int curve = FCurveID;
		clear();
		FCryptoProviderManager = m;
		FCurveID = curve;
		if (algorithm == SBSSHKeyStorage.ALGORITHM_RSA)
		{
			TElRSAKeyMaterial rsa = new TElRSAKeyMaterial(m, (TElCustomCryptoProvider)null);
			rsa.generate(bits);
			FRSAPublicModulus = SBBufferUtils.cloneArray(rsa.getPublicModulus());
			FRSAPublicExponent = SBBufferUtils.cloneArray(rsa.getPublicExponent());
			FRSAPrivateExponent = SBBufferUtils.cloneArray(rsa.getPrivateExponent());
			FKeyMaterial = rsa;
		}
		else if (algorithm == SBSSHKeyStorage.ALGORITHM_DSS)
		{
			TElDSAKeyMaterial dsa = new TElDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
			dsa.generate(bits);
			FDSSP = SBBufferUtils.cloneArray(dsa.getP());
			FDSSQ = SBBufferUtils.cloneArray(dsa.getQ());
			FDSSG = SBBufferUtils.cloneArray(dsa.getG());
			FDSSY = SBBufferUtils.cloneArray(dsa.getY());
			FDSSX = SBBufferUtils.cloneArray(dsa.getX());
			FKeyMaterial = dsa;
		}
		else if (algorithm == SBSSHKeyStorage.ALGORITHM_ECDSA)
		{
			TElECKeyMaterial ec = new TElECKeyMaterial(m, (TElCustomCryptoProvider)null);
			ec.setCurve(ecCurveConst(FCurveID));
			ec.generate();
			FECCQX = SBBufferUtils.cloneArray(ec.getQX());
			FECCQY = SBBufferUtils.cloneArray(ec.getQY());
			FECCD = SBBufferUtils.cloneArray(ec.getD());
			FKeyMaterial = ec;
		}
		else if (algorithm == SBSSHKeyStorage.ALGORITHM_EDDSA)
		{
			TElEdDSAKeyMaterial ed = new TElEdDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
			ed.generate(bits);
			FEdPublic = SBBufferUtils.cloneArray(ed.getPublicShare());
			FEdPrivate = SBBufferUtils.cloneArray(ed.getSecretShare());
			FKeyMaterial = ed;
		}
		else
			throw new EElSSHKeyStorageError("Unsupported algorithm");
		FAlgorithm = algorithm;
		FIsPrivate = true;
		regenerateSSHBlob();
	}

	/** The SB_EC_* curve for the SSH curve ID 0/1/2 (NIST P-256/P-384/P-521). */
	protected static int ecCurveConst(int curveID)
	{
		switch (curveID)
		{
			case 1: return SBConstants.SB_EC_SECP384R1;
			case 2: return SBConstants.SB_EC_SECP521R1;
			default: return SBConstants.SB_EC_SECP256R1;
		}
	}

	protected static String ecCurveName(int curveID)
	{
		switch (curveID)
		{
			case 1: return "nistp384";
			case 2: return "nistp521";
			default: return "nistp256";
		}
	}

	/** The SSH algorithm name of the key, e.g. ssh-rsa; empty when the algorithm is unknown. */
	protected String getSSHAlgorithmName()
	{
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA: return "ssh-rsa";
			case SBSSHKeyStorage.ALGORITHM_DSS: return "ssh-dss";
			case SBSSHKeyStorage.ALGORITHM_ECDSA: return "ecdsa-sha2-" + ecCurveName(FCurveID);
			case SBSSHKeyStorage.ALGORITHM_EDDSA: return "ssh-ed25519";
		}
		return "";
	}

	/** Rebuilds the SSH wire blob (RFC 4253 6.6, RFC 5656, RFC 8709) from the public parts. */
	protected void regenerateSSHBlob()
	{
		byte[] name = SBUtils.bytesOfString(getSSHAlgorithmName());
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
				FSSHBlob = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(name, false),
						mpint(FRSAPublicExponent), mpint(FRSAPublicModulus));
				break;
			case SBSSHKeyStorage.ALGORITHM_DSS:
				FSSHBlob = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(name, false),
						mpint(FDSSP), mpint(FDSSQ)), mpint(FDSSG), mpint(FDSSY));
				break;
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
				FSSHBlob = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(name, false),
						SBSSHUtils.writeString(SBUtils.bytesOfString(ecCurveName(FCurveID)), false),
						SBSSHUtils.writeString(SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays((byte)4, FECCQX), FECCQY), false));
				break;
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				FSSHBlob = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(name, false),
						SBSSHUtils.writeString(FEdPublic, false));
				break;
			default:
				FSSHBlob = SBUtils.emptyArray();
		}
	}

	protected static byte[] mpint(byte[] value)
	{
		return SBSSHUtils.writeSSH2MPInt(value, value != null ? value.length : 0);
	}

	/**
	 * Loads the public key from an SSH wire blob at data[start..start+len). algName, when not
	 * empty, must match the name inside the blob. Returns 0 or an SB_ERROR_SSH_KEYS_* code.
	 */
	public int loadPublicKeyFromBlob(String algName, byte[] data, int start, int len)
	{
		int e = start + len;
		int p = start;
		int[] t = new int[1];
		try
		{
			String name = SBSSHUtils.readString(data, p, e);
			p += 4 + SBSSHUtils.readLength(data, p, e);
			if ((algName != null) && (algName.length() > 0) && !SBStrUtils.stringEquals(algName, name))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			TElCustomCryptoProviderManager m = FCryptoProviderManager;
			TSBSSHKeyFormat f = FKeyFormat;
			byte[] comment = FComment;
			clear();
			FCryptoProviderManager = m;
			FKeyFormat = f;
			FComment = comment;
			if (SBStrUtils.stringEquals(name, "ssh-rsa"))
			{
				FRSAPublicExponent = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				p += 4 + SBSSHUtils.readLength(data, p, e);
				FRSAPublicModulus = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				FAlgorithm = SBSSHKeyStorage.ALGORITHM_RSA;
				TElRSAKeyMaterial rsa = new TElRSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				rsa.loadPublic(FRSAPublicModulus, 0, FRSAPublicModulus.length, FRSAPublicExponent, 0, FRSAPublicExponent.length);
				FKeyMaterial = rsa;
			}
			else if (SBStrUtils.stringEquals(name, "ssh-dss"))
			{
				FDSSP = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				p += 4 + SBSSHUtils.readLength(data, p, e);
				FDSSQ = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				p += 4 + SBSSHUtils.readLength(data, p, e);
				FDSSG = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				p += 4 + SBSSHUtils.readLength(data, p, e);
				FDSSY = SBSSHUtils.readSSH2MPInt(data, p, e, t);
				FAlgorithm = SBSSHKeyStorage.ALGORITHM_DSS;
				TElDSAKeyMaterial dsa = new TElDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				dsa.importPublicKey(FDSSP, 0, FDSSP.length, FDSSQ, 0, FDSSQ.length, FDSSG, 0, FDSSG.length, FDSSY, 0, FDSSY.length);
				FKeyMaterial = dsa;
			}
			else if (SBStrUtils.stringStartsWith(name, "ecdsa-sha2-"))
			{
				String curve = SBSSHUtils.readString(data, p, e);
				p += 4 + SBSSHUtils.readLength(data, p, e);
				byte[] q = SBSSHUtils.readBuffer(data, p, e);
				if (SBStrUtils.stringEquals(curve, "nistp256"))
					FCurveID = 0;
				else if (SBStrUtils.stringEquals(curve, "nistp384"))
					FCurveID = 1;
				else if (SBStrUtils.stringEquals(curve, "nistp521"))
					FCurveID = 2;
				else
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_CURVE;
				// uncompressed point: 04 || X || Y
				if ((q.length < 3) || (q[0] != 4) || ((q.length & 1) == 0))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
				int l = (q.length - 1) >> 1;
				FECCQX = SBBufferUtils.cloneArray(q, 1, l);
				FECCQY = SBBufferUtils.cloneArray(q, 1 + l, l);
				FAlgorithm = SBSSHKeyStorage.ALGORITHM_ECDSA;
				TElECKeyMaterial ec = new TElECKeyMaterial(m, (TElCustomCryptoProvider)null);
				ec.setCurve(ecCurveConst(FCurveID));
				ec.setQX(FECCQX);
				ec.setQY(FECCQY);
				FKeyMaterial = ec;
			}
			else if (SBStrUtils.stringEquals(name, "ssh-ed25519"))
			{
				FEdPublic = SBSSHUtils.readBuffer(data, p, e);
				FAlgorithm = SBSSHKeyStorage.ALGORITHM_EDDSA;
				TElEdDSAKeyMaterial ed = new TElEdDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				ed.setPublicShare(FEdPublic);
				FKeyMaterial = ed;
			}
			else
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		}
		catch (EElSSHError ex)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
		regenerateSSHBlob();
		return 0;
	}

	/**
	 * Writes the SSH wire blob to buffer at startIndex and its algorithm name to algName. When
	 * size is too small, size gets the needed length and BUFFER_TOO_SMALL is returned.
	 */
	public int savePublicKeyToBlob(TSBString algName, byte[] buffer, int startIndex, TSBInteger size)
	{
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		if (FSSHBlob.length == 0)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		TSBString.assign(getSSHAlgorithmName()).fpcDeepCopy(algName);
		if ((TSBInteger.assign(size) < FSSHBlob.length) || (buffer == null) || (buffer.length - startIndex < FSSHBlob.length))
		{
			TSBInteger.assign(FSSHBlob.length).fpcDeepCopy(size);
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL;
		}
		SBBufferUtils.sbMove(FSSHBlob, 0, buffer, startIndex, FSSHBlob.length);
		TSBInteger.assign(FSSHBlob.length).fpcDeepCopy(size);
		return 0;
	}

	/**
	 * Loads a public key file: the OpenSSH one-line form ("ssh-rsa AAAA... comment") or the IETF
	 * SECSH form (RFC 4716). Returns 0 or an SB_ERROR_SSH_KEYS_* code.
	 */
	public int loadPublicKey(byte[] buffer, int size)
	{
		String s = SBUtils.stringOfBytes(buffer, 0, size).trim();
		String comment = "";
		String b64;
		TSBSSHKeyFormat format;
		if (s.startsWith("---- BEGIN SSH2 PUBLIC KEY ----"))
		{
			int endPos = s.indexOf("---- END SSH2 PUBLIC KEY ----");
			if (endPos < 0)
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			String[] lines = s.substring(31, endPos).split("\r\n|\r|\n");
			StringBuilder body = new StringBuilder();
			boolean cont = false;
			String header = "";
			for (String line : lines)
			{
				if (cont)
				{
					header = header + line;
					cont = line.endsWith("\\");
				}
				else if (line.indexOf(':') > 0)
				{
					header = line;
					cont = line.endsWith("\\");
				}
				else
				{
					body.append(line.trim());
					continue;
				}
				if (!cont && header.regionMatches(true, 0, "Comment:", 0, 8))
				{
					comment = header.substring(8).trim();
					if ((comment.length() > 1) && comment.startsWith("\"") && comment.endsWith("\""))
						comment = comment.substring(1, comment.length() - 1);
				}
			}
			b64 = body.toString();
			format = TSBSSHKeyFormat.kfIETF;
		}
		else
		{
			String[] parts = s.split("\\s+", 3);
			if (parts.length < 2)
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
			b64 = parts[1];
			if (parts.length > 2)
				comment = parts[2];
			format = TSBSSHKeyFormat.kfOpenSSH;
		}
		byte[] blob = SBEncoding.base64DecodeArray(b64);
		if ((blob == null) || (blob.length == 0))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		int result = loadPublicKeyFromBlob("", blob, 0, blob.length);
		if (result == 0)
		{
			FKeyFormat = format;
			FComment = SBStrUtils.strToUTF8(comment);
		}
		return result;
	}

	/**
	 * Writes the public key file in the key format (IETF SECSH for kfIETF, OpenSSH otherwise)
	 * with the given line ends. When size is too small, size gets the needed length and
	 * BUFFER_TOO_SMALL is returned.
	 */
	public int savePublicKey(byte[] buffer, TSBInteger size, TSBEOLMarker eol)
	{
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		if (FSSHBlob.length == 0)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		String nl = eolString(eol);
		String comment = SBStrUtils.utf8ToStr(FComment);
		String text;
		if (FKeyFormat == TSBSSHKeyFormat.kfIETF)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("---- BEGIN SSH2 PUBLIC KEY ----").append(nl);
			if (comment.length() > 0)
				sb.append("Comment: \"").append(comment).append("\"").append(nl);
			String b64 = SBEncoding.base64EncodeArray(FSSHBlob, false);
			for (int i = 0; i < b64.length(); i += 70)
				sb.append(b64, i, Math.min(b64.length(), i + 70)).append(nl);
			sb.append("---- END SSH2 PUBLIC KEY ----").append(nl);
			text = sb.toString();
		}
		else
			text = getSSHAlgorithmName() + " " + SBEncoding.base64EncodeArray(FSSHBlob, false)
					+ (comment.length() > 0 ? " " + comment : "") + nl;
		byte[] b = SBUtils.bytesOfString(text);
		if ((buffer == null) || (TSBInteger.assign(size) < b.length) || (buffer.length < b.length))
		{
			TSBInteger.assign(b.length).fpcDeepCopy(size);
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL;
		}
		SBBufferUtils.sbMove(b, 0, buffer, 0, b.length);
		TSBInteger.assign(b.length).fpcDeepCopy(size);
		return 0;
	}

	protected static String eolString(TSBEOLMarker eol)
	{
		switch (eol)
		{
			case emCRLF: return "\r\n";
			case emCR: return "\r";
			case emLF: return "\n";
		}
		return "";
	}

	public TMessageDigest128 getFingerprintMD5()
	{
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		return SBMD.hashMD5(FSSHBlob);
	}

	public TMessageDigest160 getFingerprintSHA1()
	{
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		return SBSHA.hashSHA1(FSSHBlob);
	}

	public String getFingerprintMD5String()
	{
		return SBBufferUtils.digestToStr128(getFingerprintMD5(), true);
	}

	public String getFingerprintSHA1String()
	{
		return SBBufferUtils.digestToStr160(getFingerprintSHA1(), true);
	}

	/** The SHA-256 fingerprint in OpenSSH's form: unpadded base64 of the blob's digest. */
	public String getFingerprintSHA256String()
	{
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		// 28932: SHA-256
		TElHashFunction hf = new TElHashFunction(28932, (TElCustomCryptoProvider)null);
		hf.update(FSSHBlob, 0, FSSHBlob.length);
		String s = SBEncoding.base64EncodeArray(hf.finish(), false);
		while (s.endsWith("="))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	public int getBits()
	{
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA: return bitCount(FRSAPublicModulus);
			case SBSSHKeyStorage.ALGORITHM_DSS: return bitCount(FDSSP);
			case SBSSHKeyStorage.ALGORITHM_ECDSA: return bitCount(FECCQX) == 0 ? 0 : (FCurveID == 2 ? 521 : (FCurveID == 1 ? 384 : 256));
			case SBSSHKeyStorage.ALGORITHM_EDDSA: return (FEdPublic != null ? FEdPublic.length : 0) * 8;
		}
		return 0;
	}

	protected static int bitCount(byte[] v)
	{
		if (v == null)
			return 0;
		int i = 0;
		while ((i < v.length) && (v[i] == 0))
			i++;
		if (i == v.length)
			return 0;
		return (v.length - i - 1) * 8 + (32 - Integer.numberOfLeadingZeros(v[i] & 0xff));
	}

	// Properties
	public int getAlgorithm() { return FAlgorithm; }

	public void setAlgorithm(int Value)
	{
		FAlgorithm = Value;
		regenerateSSHBlob();
	}

	public TSBSSHKeyFormat getKeyFormat() { return FKeyFormat; }

	public void setKeyFormat(TSBSSHKeyFormat Value) { FKeyFormat = Value; }

	public boolean getIsPrivate() { return FIsPrivate; }

	public boolean getIsPublic() { return (FSSHBlob != null) && (FSSHBlob.length > 0); }

	public boolean getIsExtractable() { return true; }

	public TElPublicKeyMaterial getKeyMaterial() { return FKeyMaterial; }

	public TElX509Certificate getCertificate() { return FCertificate; }

	public void setCryptoProviderManager(TElCustomCryptoProviderManager Value) { FCryptoProviderManager = Value; }

	public String getComment() { return SBStrUtils.utf8ToStr(FComment); }

	public void setComment(String Value) { FComment = SBStrUtils.strToUTF8(Value); }

	public String getSubject() { return SBStrUtils.utf8ToStr(FSubject); }

	public void setSubject(String Value) { FSubject = SBStrUtils.strToUTF8(Value); }

	public int getCurveID() { return FCurveID; }

	public byte[] getRSAPublicModulus() { return FRSAPublicModulus; }

	public void setRSAPublicModulus(byte[] Value) { FRSAPublicModulus = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getRSAPublicExponent() { return FRSAPublicExponent; }

	public void setRSAPublicExponent(byte[] Value) { FRSAPublicExponent = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getRSAPrivateExponent() { return FRSAPrivateExponent; }

	public byte[] getRSAP() { return FRSAP; }

	public byte[] getRSAQ() { return FRSAQ; }

	public byte[] getRSAIQMP() { return FRSAIQMP; }

	public byte[] getDSSP() { return FDSSP; }

	public void setDSSP(byte[] Value) { FDSSP = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getDSSQ() { return FDSSQ; }

	public void setDSSQ(byte[] Value) { FDSSQ = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getDSSG() { return FDSSG; }

	public void setDSSG(byte[] Value) { FDSSG = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getDSSY() { return FDSSY; }

	public void setDSSY(byte[] Value) { FDSSY = SBBufferUtils.cloneArray(Value); regenerateSSHBlob(); }

	public byte[] getDSSX() { return FDSSX; }

	public byte[] getECCQX() { return FECCQX; }

	public byte[] getECCQY() { return FECCQY; }

	public byte[] getECCD() { return FECCD; }

	public byte[] getEdPublic() { return FEdPublic; }

	public byte[] getEdPrivate() { return FEdPrivate; }

	public byte[] getKDFSalt() { return FKDFSalt; }

	public int getKDFRounds() { return FKDFRounds; }

	public int getKeyProtectionAlgorithm() { return FKeyProtectionAlgorithm; }
}
