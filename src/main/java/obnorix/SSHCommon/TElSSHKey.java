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
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBAES;
import obnorix.Base.SBDSA;
import obnorix.Base.SBRSA;
import obnorix.Base.SBRandom;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBStreams;
import obnorix.Base.TElBCrypt;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElRSADecodedPrivateKey;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBEdDSAAlgorithmVariant;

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
	protected boolean FPreserveLoadedKeyParams;
	protected TElStringList FHeaders = new TElStringList();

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
		FHeaders.clear();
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
		t.FPreserveLoadedKeyParams = FPreserveLoadedKeyParams;
		t.FHeaders.setText(FHeaders.getText());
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
	 * Generates a new key pair: RSA and DSS of the given size in bits, ECDSA on the NIST curve of
	 * that size (256/384/521) or else the one named by FCurveID, EdDSA as Ed25519 (Ed448 when
	 * FCurveID is CURVE_ED448).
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
			byte[] secret = rsa.saveSecret();
			TElRSADecodedPrivateKey dk = rsa.decodePrivateKey(secret, 0, secret.length);
			FRSAP = dk.P;
			FRSAQ = dk.Q;
			FRSAIQMP = dk.QInv;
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
			// a size of 256, 384 or 521 bits picks its NIST curve; other sizes keep FCurveID
			if ((bits == 256) || (bits == 384) || (bits == 521))
				FCurveID = bits == 256 ? 0 : (bits == 384 ? 1 : 2);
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
			if (FCurveID == CURVE_ED448)
				ed.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
			ed.generate(FCurveID == CURVE_ED448 ? 0 : bits);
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
			case SBSSHKeyStorage.ALGORITHM_EDDSA: return FCurveID == CURVE_ED448 ? "ssh-ed448" : "ssh-ed25519";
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
						SBSSHUtils.writeString(ecPoint(), false));
				break;
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				FSSHBlob = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(name, false),
						SBSSHUtils.writeString(FEdPublic, false));
				break;
			default:
				FSSHBlob = SBUtils.emptyArray();
		}
	}

	/**
	 * The uncompressed point 04 || X || Y, each coordinate left-padded with zeros to the field
	 * size of the curve (32/48/66 bytes), as RFC 5656 3.1 and SEC1 2.3.3 write it.
	 */
	protected byte[] ecPoint()
	{
		int size = FCurveID == 2 ? 66 : (FCurveID == 1 ? 48 : 32);
		return SBBufferUtils.sbConcatArrays((byte)4, padLeft(FECCQX, size), padLeft(FECCQY, size));
	}

	protected static byte[] padLeft(byte[] v, int size)
	{
		int i = 0;
		while ((i < v.length - 1) && (v.length - i > size) && (v[i] == 0))
			i++;
		byte[] r = new byte[Math.max(size, v.length - i)];
		System.arraycopy(v, i, r, r.length - (v.length - i), v.length - i);
		return r;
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
			else if (SBStrUtils.stringEquals(name, "ssh-ed25519") || SBStrUtils.stringEquals(name, "ssh-ed448"))
			{
				FEdPublic = SBSSHUtils.readBuffer(data, p, e);
				FAlgorithm = SBSSHKeyStorage.ALGORITHM_EDDSA;
				FCurveID = SBStrUtils.stringEquals(name, "ssh-ed448") ? CURVE_ED448 : CURVE_ED25519;
				TElEdDSAKeyMaterial ed = new TElEdDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				if (FCurveID == CURVE_ED448)
					ed.setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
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
		TElStringList headers = new TElStringList();
		String subject = "";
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
				else if (!cont && header.regionMatches(true, 0, SBSSHConstants.SSHKEY_HEADER_SUBJECT, 0, 8))
					subject = header.substring(8).trim();
				else if (!cont)
					headers.add(header);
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
		byte[] blob;
		try
		{
			blob = SBEncoding.base64DecodeArray(b64);
		}
		catch (EObnoRixError ex)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		}
		if ((blob == null) || (blob.length == 0))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PUBLIC_KEY;
		int result = loadPublicKeyFromBlob("", blob, 0, blob.length);
		if (result == 0)
		{
			FKeyFormat = format;
			FComment = SBStrUtils.strToUTF8(comment);
			FHeaders.addAll(headers);
			FSubject = SBStrUtils.strToUTF8(subject);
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
			if ((FSubject != null) && (FSubject.length > 0))
				sb.append(SBSSHConstants.SSHKEY_HEADER_SUBJECT).append(getSubject()).append(nl);
			for (int i = 0; i < FHeaders.size(); i++)
				sb.append((String)FHeaders.get(i)).append(nl);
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

	/** FCurveID values of EdDSA keys (the curve codes of the key manager). */
	public static final int CURVE_ED25519 = 12;
	public static final int CURVE_ED448 = 13;

	/** Generates an ECDSA key on the curve 0/1/2 (NIST P-256/P-384/P-521). */
	public void generateEC(int curve)
	{
		if ((curve < 0) || (curve > 2))
			throw new EElSSHKeyStorageError("Unsupported curve");
		FCurveID = curve;
		generate(SBSSHKeyStorage.ALGORITHM_ECDSA, 0);
	}

	/** Generates an EdDSA key: CURVE_ED25519 or CURVE_ED448. */
	public void generateEdDSA(int curve)
	{
		if ((curve != CURVE_ED25519) && (curve != CURVE_ED448))
			throw new EElSSHKeyStorageError("Unsupported curve");
		FCurveID = curve;
		generate(SBSSHKeyStorage.ALGORITHM_EDDSA, 0);
	}

	/**
	 * Takes the public key (and the private one when the certificate holds it) from the
	 * certificate's key material and keeps the certificate.
	 */
	public void import_(TElX509Certificate certificate)
	{
		import_(certificate.getKeyMaterial());
		FCertificate = certificate;
	}

	/** Takes the public key (and the private one when it holds it) from the key material. */
	protected void import_(TElPublicKeyMaterial km)
	{
		TElCustomCryptoProviderManager m = FCryptoProviderManager;
		clear();
		FCryptoProviderManager = m;
		if (km instanceof TElRSAKeyMaterial)
		{
			TElRSAKeyMaterial rsa = (TElRSAKeyMaterial)km;
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_RSA;
			FRSAPublicModulus = SBBufferUtils.cloneArray(rsa.getPublicModulus());
			FRSAPublicExponent = SBBufferUtils.cloneArray(rsa.getPublicExponent());
			if (rsa.getSecretKey())
			{
				byte[] secret = rsa.saveSecret();
				TElRSADecodedPrivateKey dk = rsa.decodePrivateKey(secret, 0, secret.length);
				FRSAPrivateExponent = dk.D;
				FRSAP = dk.P;
				FRSAQ = dk.Q;
				FRSAIQMP = dk.QInv;
			}
		}
		else if (km instanceof TElDSAKeyMaterial)
		{
			TElDSAKeyMaterial dsa = (TElDSAKeyMaterial)km;
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_DSS;
			FDSSP = SBBufferUtils.cloneArray(dsa.getP());
			FDSSQ = SBBufferUtils.cloneArray(dsa.getQ());
			FDSSG = SBBufferUtils.cloneArray(dsa.getG());
			FDSSY = SBBufferUtils.cloneArray(dsa.getY());
			if (dsa.getSecretKey())
				FDSSX = SBBufferUtils.cloneArray(dsa.getX());
		}
		else if (km instanceof TElECKeyMaterial)
		{
			TElECKeyMaterial ec = (TElECKeyMaterial)km;
			if (ec.getCurve() == SBConstants.SB_EC_SECP256R1)
				FCurveID = 0;
			else if (ec.getCurve() == SBConstants.SB_EC_SECP384R1)
				FCurveID = 1;
			else if (ec.getCurve() == SBConstants.SB_EC_SECP521R1)
				FCurveID = 2;
			else
				throw new EElSSHKeyStorageError("Unsupported curve");
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_ECDSA;
			FECCQX = SBBufferUtils.cloneArray(ec.getQX());
			FECCQY = SBBufferUtils.cloneArray(ec.getQY());
			if (ec.getSecretKey())
				FECCD = SBBufferUtils.cloneArray(ec.getD());
		}
		else if (km instanceof TElEdDSAKeyMaterial)
		{
			TElEdDSAKeyMaterial ed = (TElEdDSAKeyMaterial)km;
			FAlgorithm = SBSSHKeyStorage.ALGORITHM_EDDSA;
			FCurveID = ed.getVariant() == TSBEdDSAAlgorithmVariant.edvEd448 ? CURVE_ED448 : CURVE_ED25519;
			FEdPublic = SBBufferUtils.cloneArray(ed.getPublicShare());
			if (ed.getSecretKey())
				FEdPrivate = SBBufferUtils.cloneArray(ed.getSecretShare());
		}
		else
			throw new EElSSHKeyStorageError("Unsupported algorithm");
		FKeyMaterial = km;
		FIsPrivate = km.getSecretKey();
		regenerateSSHBlob();
	}

	/** The header lines (name: value) of the key file, other than the comment. */
	public TElStringList getHeaders() { return FHeaders; }

	/** When set, saving a private key reuses the KDF salt and rounds of the loaded key. */
	public void setPreserveLoadedKeyParams(boolean Value) { FPreserveLoadedKeyParams = Value; }

	public boolean getPreserveLoadedKeyParams() { return FPreserveLoadedKeyParams; }

	protected static final String OPENSSH_PRIVATE_BEGIN = "-----BEGIN OPENSSH PRIVATE KEY-----";
	protected static final String OPENSSH_PRIVATE_END = "-----END OPENSSH PRIVATE KEY-----";
	protected static final String OPENSSH_AUTH_MAGIC = "openssh-key-v1";
	protected static final int DEFAULT_KDF_ROUNDS = 16;
	/** FKeyProtectionAlgorithm of an aes256-ctr protected key (SB_ALGORITHM_CNT_AES256). */
	protected static final int PROTECTION_AES256_CTR = 28679;

	/**
	 * Writes the private key in the OpenSSH private key format (openssh-key-v1), the form that
	 * OpenSSH writes for every key type; a non-empty password protects it with bcrypt and
	 * aes256-ctr. Formats other than kfOpenSSH/kfOpenSSH2 are not written. When size is too small,
	 * size gets the needed length and BUFFER_TOO_SMALL is returned.
	 */
	public int savePrivateKey(byte[] buffer, TSBInteger size, String password)
	{
		if (!FIsPrivate)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_NO_PRIVATE_KEY;
		if ((FKeyFormat != TSBSSHKeyFormat.kfOpenSSH) && (FKeyFormat != TSBSSHKeyFormat.kfOpenSSH2))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM;
		byte[] priv = privateKeyFields();
		if (priv == null)
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		if ((FSSHBlob == null) || (FSSHBlob.length == 0))
			regenerateSSHBlob();
		boolean encrypt = (password != null) && (password.length() > 0);
		byte[] check = new byte[4];
		SBRandom.sbRndGenerate(check, 4);
		byte[] plain = SBBufferUtils.sbConcatArrays(check, check, priv, SBSSHUtils.writeString(FComment, false));
		int block = encrypt ? 16 : 8;
		int pad = (block - plain.length % block) % block;
		byte[] padding = new byte[pad];
		for (int i = 0; i < pad; i++)
			padding[i] = (byte)(i + 1);
		plain = SBBufferUtils.sbConcatArrays(plain, padding);
		byte[] kdfOptions = SBUtils.emptyArray();
		if (encrypt)
		{
			if (!FPreserveLoadedKeyParams || (FKDFSalt == null) || (FKDFSalt.length == 0) || (FKDFRounds <= 0))
			{
				FKDFSalt = new byte[16];
				SBRandom.sbRndGenerate(FKDFSalt, 16);
				FKDFRounds = DEFAULT_KDF_ROUNDS;
			}
			FKeyProtectionAlgorithm = PROTECTION_AES256_CTR;
			kdfOptions = SBBufferUtils.sbConcatArrays(SBSSHUtils.writeString(FKDFSalt, false), SBBufferUtils.getByteArrayFromDWordBE(FKDFRounds));
			byte[] keyIV = bcryptPBKDF(SBStrUtils.strToUTF8(password), FKDFSalt, FKDFRounds, 48);
			aes256CTR(keyIV, plain);
		}
		byte[] data = SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(SBUtils.bytesOfString(OPENSSH_AUTH_MAGIC), (byte)0),
				SBSSHUtils.writeString(SBUtils.bytesOfString(encrypt ? "aes256-ctr" : "none"), false),
				SBSSHUtils.writeString(SBUtils.bytesOfString(encrypt ? "bcrypt" : "none"), false),
				SBSSHUtils.writeString(kdfOptions, false));
		data = SBBufferUtils.sbConcatArrays(data, SBBufferUtils.getByteArrayFromDWordBE(1),
				SBSSHUtils.writeString(FSSHBlob, false), SBSSHUtils.writeString(plain, false));
		StringBuilder sb = new StringBuilder(OPENSSH_PRIVATE_BEGIN).append("\n");
		String b64 = SBEncoding.base64EncodeArray(data, false);
		for (int i = 0; i < b64.length(); i += 70)
			sb.append(b64, i, Math.min(b64.length(), i + 70)).append("\n");
		sb.append(OPENSSH_PRIVATE_END).append("\n");
		byte[] b = SBUtils.bytesOfString(sb.toString());
		if ((buffer == null) || (TSBInteger.assign(size) < b.length) || (buffer.length < b.length))
		{
			TSBInteger.assign(b.length).fpcDeepCopy(size);
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_BUFFER_TOO_SMALL;
		}
		SBBufferUtils.sbMove(b, 0, buffer, 0, b.length);
		TSBInteger.assign(b.length).fpcDeepCopy(size);
		return 0;
	}

	/** The key type name and private fields of the openssh-key-v1 private section. */
	protected byte[] privateKeyFields()
	{
		byte[] name = SBSSHUtils.writeString(SBUtils.bytesOfString(getSSHAlgorithmName()), false);
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
				return SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(name, mpint(FRSAPublicModulus), mpint(FRSAPublicExponent),
						mpint(FRSAPrivateExponent)), mpint(FRSAIQMP), mpint(FRSAP), mpint(FRSAQ));
			case SBSSHKeyStorage.ALGORITHM_DSS:
				return SBBufferUtils.sbConcatArrays(SBBufferUtils.sbConcatArrays(name, mpint(FDSSP), mpint(FDSSQ), mpint(FDSSG)),
						mpint(FDSSY), mpint(FDSSX));
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
				return SBBufferUtils.sbConcatArrays(name, SBSSHUtils.writeString(SBUtils.bytesOfString(ecCurveName(FCurveID)), false),
						SBSSHUtils.writeString(ecPoint(), false),
						mpint(FECCD));
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
				// OpenSSH keeps the secret as seed || public key
				return SBBufferUtils.sbConcatArrays(name, SBSSHUtils.writeString(FEdPublic, false),
						SBSSHUtils.writeString(SBBufferUtils.sbConcatArrays(FEdPrivate, FEdPublic), false));
		}
		return null;
	}

	/**
	 * Loads a private key in the OpenSSH private key format (openssh-key-v1, unprotected or
	 * bcrypt/aes256-ctr) or in the PEM form of an RSA or DSA key. Returns 0, INVALID_PASSPHRASE
	 * when the password does not open it, or another SB_ERROR_SSH_KEYS_* code.
	 */
	public int loadPrivateKey(byte[] buffer, int size, String password)
	{
		if ((buffer == null) || (size <= 0))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		String s = SBUtils.stringOfBytes(buffer, 0, size).trim();
		if (s.startsWith("-----BEGIN RSA PRIVATE KEY-----") || s.startsWith("-----BEGIN DSA PRIVATE KEY-----"))
		{
			TElRSAKeyMaterial rsa = new TElRSAKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			TElDSAKeyMaterial dsa = new TElDSAKeyMaterial(FCryptoProviderManager, (TElCustomCryptoProvider)null);
			rsa.setPassphrase(password == null ? "" : password);
			dsa.setPassphrase(password == null ? "" : password);
			TElPublicKeyMaterial km = s.charAt(11) == 'R' ? rsa : dsa;
			try
			{
				km.loadSecret(buffer, 0, size);
			}
			catch (Throwable ex)
			{
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
			}
			import_(km);
			return 0;
		}
		int b = s.indexOf(OPENSSH_PRIVATE_BEGIN);
		int e = s.indexOf(OPENSSH_PRIVATE_END);
		if ((b < 0) || (e < b))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		byte[] data;
		try
		{
			data = SBEncoding.base64DecodeArray(s.substring(b + OPENSSH_PRIVATE_BEGIN.length(), e).replaceAll("\\s", ""));
		}
		catch (EObnoRixError ex)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		}
		byte[] magic = SBUtils.bytesOfString(OPENSSH_AUTH_MAGIC);
		if ((data == null) || (data.length <= magic.length) || (data[magic.length] != 0)
				|| !SBUtils.stringOfBytes(data, 0, magic.length).equals(OPENSSH_AUTH_MAGIC))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		try
		{
			int p = magic.length + 1;
			int end = data.length;
			String cipher = SBSSHUtils.readString(data, p, end);
			p += 4 + SBSSHUtils.readLength(data, p, end);
			String kdf = SBSSHUtils.readString(data, p, end);
			p += 4 + SBSSHUtils.readLength(data, p, end);
			byte[] kdfOptions = SBSSHUtils.readBuffer(data, p, end);
			p += 4 + kdfOptions.length;
			if (SBSSHUtils.readLength(data, p, end) != 1)
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
			p += 4;
			byte[] pub = SBSSHUtils.readBuffer(data, p, end);
			p += 4 + pub.length;
			int l = SBSSHUtils.readLength(data, p, end);
			if ((l < 0) || (l > end - p - 4))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
			byte[] priv = SBBufferUtils.cloneArray(data, p + 4, l);
			byte[] salt = SBUtils.emptyArray();
			int rounds = 0;
			int protection = 0;
			if (SBStrUtils.stringEquals(cipher, "aes256-ctr") && SBStrUtils.stringEquals(kdf, "bcrypt"))
			{
				if ((password == null) || (password.length() == 0))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE;
				salt = SBSSHUtils.readBuffer(kdfOptions, 0, kdfOptions.length);
				rounds = SBSSHUtils.readLength(kdfOptions, 4 + salt.length, kdfOptions.length);
				if ((rounds <= 0) || (priv.length % 16 != 0))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				aes256CTR(bcryptPBKDF(SBStrUtils.strToUTF8(password), salt, rounds, 48), priv);
				protection = PROTECTION_AES256_CTR;
			}
			else if (!SBStrUtils.stringEquals(cipher, "none") || !SBStrUtils.stringEquals(kdf, "none"))
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_PEM_ALGORITHM;
			// the two check words match only when the section was opened with the right password
			if ((priv.length < 8) || (SBSSHUtils.readLength(priv, 0, 4) != SBSSHUtils.readLength(priv, 4, 8)))
				return protection != 0 ? SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE : SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
			int result = loadPublicKeyFromBlob("", pub, 0, pub.length);
			if (result != 0)
				return result;
			result = loadPrivateKeyFields(priv, 8);
			if (result != 0)
			{
				clear();
				return result;
			}
			FKeyFormat = TSBSSHKeyFormat.kfOpenSSH;
			FKDFSalt = salt;
			FKDFRounds = rounds;
			FKeyProtectionAlgorithm = protection;
			return 0;
		}
		catch (EElSSHError ex)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		}
	}

	/**
	 * Reads the private section's key fields and comment from p on, checks them against the
	 * public key already loaded and builds the key material from them.
	 */
	protected int loadPrivateKeyFields(byte[] d, int p)
	{
		int e = d.length;
		int[] t = new int[1];
		String name = SBSSHUtils.readString(d, p, e);
		p += 4 + SBSSHUtils.readLength(d, p, e);
		if (!SBStrUtils.stringEquals(name, getSSHAlgorithmName()))
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
		byte[][] f = new byte[6][];
		int n = FAlgorithm == SBSSHKeyStorage.ALGORITHM_RSA ? 6 : (FAlgorithm == SBSSHKeyStorage.ALGORITHM_DSS ? 5 : 3);
		if (FAlgorithm == SBSSHKeyStorage.ALGORITHM_EDDSA)
			n = 2;
		for (int i = 0; i < n; i++)
		{
			boolean mp = (FAlgorithm == SBSSHKeyStorage.ALGORITHM_RSA) || (FAlgorithm == SBSSHKeyStorage.ALGORITHM_DSS)
					|| ((FAlgorithm == SBSSHKeyStorage.ALGORITHM_ECDSA) && (i == 2));
			f[i] = mp ? SBSSHUtils.readSSH2MPInt(d, p, e, t) : SBSSHUtils.readBuffer(d, p, e);
			p += 4 + SBSSHUtils.readLength(d, p, e);
		}
		FComment = SBSSHUtils.readBuffer(d, p, e);
		TElCustomCryptoProviderManager m = FCryptoProviderManager;
		switch (FAlgorithm)
		{
			case SBSSHKeyStorage.ALGORITHM_RSA:
			{
				if (!SBBufferUtils.compareContent(f[0], FRSAPublicModulus))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				FRSAPrivateExponent = f[2];
				FRSAIQMP = f[3];
				FRSAP = f[4];
				FRSAQ = f[5];
				java.math.BigInteger dd = new java.math.BigInteger(1, f[2]);
				byte[] dp = dd.mod(new java.math.BigInteger(1, f[4]).subtract(java.math.BigInteger.ONE)).toByteArray();
				byte[] dq = dd.mod(new java.math.BigInteger(1, f[5]).subtract(java.math.BigInteger.ONE)).toByteArray();
				byte[][] out = new byte[1][];
				int[] len = new int[1];
				SBRSA.encodePrivateKey(FRSAPublicModulus, FRSAPublicExponent, f[2], f[4], f[5], dp, dq, f[3], out, len);
				out[0] = new byte[len[0]];
				if (!SBRSA.encodePrivateKey(FRSAPublicModulus, FRSAPublicExponent, f[2], f[4], f[5], dp, dq, f[3], out, len))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				TElRSAKeyMaterial rsa = new TElRSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				rsa.loadSecret(out[0], 0, len[0]);
				FKeyMaterial = rsa;
				break;
			}
			case SBSSHKeyStorage.ALGORITHM_DSS:
			{
				if (!SBBufferUtils.compareContent(f[3], FDSSY))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				FDSSX = f[4];
				byte[][] out = new byte[1][];
				int[] len = new int[1];
				SBDSA.encodePrivateKey(FDSSP, FDSSQ, FDSSG, FDSSY, FDSSX, out, len);
				out[0] = new byte[len[0]];
				if (!SBDSA.encodePrivateKey(FDSSP, FDSSQ, FDSSG, FDSSY, FDSSX, out, len))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				TElDSAKeyMaterial dsa = new TElDSAKeyMaterial(m, (TElCustomCryptoProvider)null);
				dsa.loadSecret(out[0], 0, len[0]);
				FKeyMaterial = dsa;
				break;
			}
			case SBSSHKeyStorage.ALGORITHM_ECDSA:
			{
				FECCD = f[2];
				((TElECKeyMaterial)FKeyMaterial).setD(FECCD);
				break;
			}
			case SBSSHKeyStorage.ALGORITHM_EDDSA:
			{
				int l = FEdPublic.length;
				if ((f[1].length != 2 * l) || !SBBufferUtils.compareContent(SBBufferUtils.cloneArray(f[1], l, l), FEdPublic))
					return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PRIVATE_KEY;
				FEdPrivate = SBBufferUtils.cloneArray(f[1], 0, l);
				((TElEdDSAKeyMaterial)FKeyMaterial).setSecretShare(FEdPrivate);
				break;
			}
			default:
				return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_UNSUPPORTED_ALGORITHM;
		}
		FIsPrivate = true;
		return 0;
	}

	/** bcrypt_pbkdf as OpenSSH uses it to derive the key and IV of a protected private key. */
	protected static byte[] bcryptPBKDF(byte[] password, byte[] salt, int rounds, int keyLen)
	{
		byte[] key = new byte[keyLen];
		byte[] sha2pass = SBBufferUtils.digestToByteArray512(SBSHA2.hashSHA512(password));
		int stride = (keyLen + 31) / 32;
		int amt = (keyLen + stride - 1) / stride;
		int remaining = keyLen;
		for (int count = 1; remaining > 0; count++)
		{
			byte[] sha2salt = SBBufferUtils.digestToByteArray512(SBSHA2.hashSHA512(SBBufferUtils.sbConcatArrays(salt, SBBufferUtils.getByteArrayFromDWordBE(count))));
			byte[][] tmp = { new byte[32] };
			TElBCrypt.encryptRaw32(TElBCrypt.class, sha2pass, sha2salt, tmp);
			byte[] out = SBBufferUtils.cloneArray(tmp[0]);
			for (int i = 1; i < rounds; i++)
			{
				sha2salt = SBBufferUtils.digestToByteArray512(SBSHA2.hashSHA512(tmp[0]));
				TElBCrypt.encryptRaw32(TElBCrypt.class, sha2pass, sha2salt, tmp);
				for (int j = 0; j < 32; j++)
					out[j] ^= tmp[0][j];
			}
			amt = Math.min(amt, remaining);
			int i;
			for (i = 0; i < amt; i++)
			{
				int dest = i * stride + (count - 1);
				if (dest >= keyLen)
					break;
				key[dest] = out[i];
			}
			remaining -= i;
		}
		return key;
	}

	/** AES-256 in counter mode over data in place; keyIV holds the 32-byte key and 16-byte IV. */
	protected static void aes256CTR(byte[] keyIV, byte[] data)
	{
		int[] w = new int[64];
		SBAES.expandKeyForEncryption256(SBBufferUtils.cloneArray(keyIV, 0, 32), w);
		byte[] ctr = SBBufferUtils.cloneArray(keyIV, 32, 16);
		byte[] ks = new byte[16];
		for (int p = 0; p < data.length; p += 16)
		{
			SBAES.encrypt256(ctr, w, ks);
			for (int i = 0; (i < 16) && (p + i < data.length); i++)
				data[p + i] ^= ks[i];
			for (int i = 15; (i >= 0) && (++ctr[i] == 0); i--)
				;
		}
	}

	public int savePrivateKey(TElStream stream, String password)
	{
		TSBInteger size = new TSBInteger();
		savePrivateKey(null, size, password);
		byte[] b = new byte[size.value];
		int result = savePrivateKey(b, size, password);
		if (result == 0)
			stream.write(b, 0, size.value);
		return result;
	}

	public int savePrivateKey(String fileName, String password)
	{
		TSBInteger size = new TSBInteger();
		savePrivateKey(null, size, password);
		byte[] b = new byte[size.value];
		int result = savePrivateKey(b, size, password);
		return result == 0 ? writeFile(fileName, b, size.value) : result;
	}

	public int loadPrivateKey(TElStream stream, String password)
	{
		byte[] b = SBStreams.streamReadAllFromCurrentPosition(stream);
		return loadPrivateKey(b, b != null ? b.length : 0, password);
	}

	public int loadPrivateKey(String fileName, String password)
	{
		byte[] b = readFile(fileName);
		return b == null ? SBSSHKeyStorage.SB_ERROR_SSH_KEYS_FILE_READ_ERROR : loadPrivateKey(b, b.length, password);
	}

	public int savePublicKey(TElStream stream, TSBEOLMarker eol)
	{
		TSBInteger size = new TSBInteger();
		savePublicKey(null, size, eol);
		byte[] b = new byte[size.value];
		int result = savePublicKey(b, size, eol);
		if (result == 0)
			stream.write(b, 0, size.value);
		return result;
	}

	public int savePublicKey(String fileName, TSBEOLMarker eol)
	{
		TSBInteger size = new TSBInteger();
		savePublicKey(null, size, eol);
		byte[] b = new byte[size.value];
		int result = savePublicKey(b, size, eol);
		return result == 0 ? writeFile(fileName, b, size.value) : result;
	}

	public int loadPublicKey(TElStream stream)
	{
		byte[] b = SBStreams.streamReadAllFromCurrentPosition(stream);
		return loadPublicKey(b, b != null ? b.length : 0);
	}

	public int loadPublicKey(String fileName)
	{
		byte[] b = readFile(fileName);
		return b == null ? SBSSHKeyStorage.SB_ERROR_SSH_KEYS_FILE_READ_ERROR : loadPublicKey(b, b.length);
	}

	protected static byte[] readFile(String fileName)
	{
		TElFileStream fs;
		try
		{
			fs = new TElFileStream(fileName, "r", true);
		}
		catch (Throwable t)
		{
			return null;
		}
		try
		{
			return SBStreams.streamReadAll(fs);
		}
		finally
		{
			fs.close();
		}
	}

	protected static int writeFile(String fileName, byte[] b, int size)
	{
		TElFileStream fs;
		try
		{
			fs = new TElFileStream(fileName, SBStreams.fmCreate);
		}
		catch (Throwable t)
		{
			return SBSSHKeyStorage.SB_ERROR_SSH_KEYS_FILE_WRITE_ERROR;
		}
		try
		{
			fs.write(b, 0, size);
		}
		finally
		{
			fs.close();
		}
		return 0;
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
