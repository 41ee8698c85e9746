/*
 * Models a PKCS#10 certificate signing request and the private key that belongs to it: it parses
 * an encoded request, builds and signs a new one, checks its signature, and writes the request and
 * key out as raw bytes, PEM or PVK. Every load path ends in loadFromBuffer, which clears the
 * object, parses the outer SEQUENCE in readRequestFromASN and keeps the exact signed bytes in FTBS
 * and the whole encoding in FSource. The generate overloads create or check FKeyMaterial, encode
 * the request through the write* helpers, sign it in sign(), then reparse their own output and put
 * the private key back. Most save methods follow a two-pass convention: a first call with size 0
 * reports the needed length, and a second call with a buffer of that length fills it. clearInfo
 * resets the shared parsed state between loads.
 */
package obnorix.PKI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBMSKeyBlob;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRC4;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDSAAlgorithmIdentifier;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElECAlgorithmIdentifier;
import obnorix.Base.TElECDSAAlgorithmIdentifier;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElEdDSAAlgorithmIdentifier;
import obnorix.Base.TElEdDSAKeyMaterial;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAOAEPAlgorithmIdentifier;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStream;
import obnorix.Base.TPVKHeader;
import obnorix.Base.TRC4Context;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBEdDSAAlgorithmVariant;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSymmetricCryptoMode;

/**
 * Owns its subject name, attributes, extensions, remote-signing parameters, key material and both
 * algorithm identifiers, and releases all of them in Destroy.
 */
public class TElCertificateRequest extends TSBBaseObject {
	/**
	 * Callback that sign() invokes to get signature bytes when FRemoteSigningParams has a
	 * certificate index of 0 or more; sign() reads only its method code to decide whether a
	 * handler is set.
	 */
	TSBCSRRemoteSignEvent FOnRemoteSign = new TSBCSRRemoteSignEvent();
	/**
	 * Subject distinguished name; filled by readRequestFromASN and encoded by writeName, which may
	 * rewrite its string tags in place.
	 */
	TElRelativeDistinguishedName FName = new TElRelativeDistinguishedName();
	/**
	 * Request attributes as parsed from the optional [0] field; writeAttributes re-encodes each
	 * one, and processAttributes reads the extension-request entries from it.
	 */
	TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
	/**
	 * Extensions parsed from an extension-request attribute or set by the caller; writeAttributes
	 * appends them as one extra attribute when any are present.
	 */
	TElCertificateExtensions FExtensions = new TElCertificateExtensions();
	/**
	 * Version number written as the first INTEGER of the request info; on load only the first
	 * content byte is kept.
	 */
	int FVersion;
	/**
	 * The subject public key data.
	 */
	byte[] FPublicKey;
	/**
	 * The signature data.
	 */
	byte[] FSignature;
	/**
	 * Complete encoding of the last loaded or generated request; all saveToBuffer forms and the
	 * PEM writers output exactly these bytes.
	 */
	byte[] FSource;
	/**
	 * Byte-exact copy of the CertificationRequestInfo SEQUENCE from the parsed input, so
	 * validateSignature hashes what was signed rather than a re-encoding.
	 */
	byte[] FTBS;
	/**
	 * Key pair or public key for the request; after a load it holds only the public key that was
	 * parsed, and after generate it holds the cloned private key.
	 */
	TElPublicKeyMaterial FKeyMaterial;
	/**
	 * Identifier of the signature algorithm, taken from the second field of a parsed request or
	 * from the generate arguments.
	 */
	TElAlgorithmIdentifier FSignatureAlgorithmIdentifier;
	/**
	 * Identifier of the subject public key algorithm; its parameters are filled from FKeyMaterial
	 * by saveParameters before encoding.
	 */
	TElAlgorithmIdentifier FAlgorithmIdentifier;
	/**
	 * Bit flags: 1 makes setupExtensions add a subject key identifier, 2 selects the alternative
	 * extensions OID in addExtensionsAttribute, and 4 makes writeName re-tag name entries.
	 */
	short FOptions;
	/**
	 * When true, generate keeps the current FKeyMaterial and only checks that its type matches the
	 * requested algorithm, instead of creating a new key pair.
	 */
	boolean FPreserveKeyMaterial;
	/**
	 * A certificate index of 0 or more sends signing to FOnRemoteSign and lets generate accept key
	 * material that has no secret part.
	 */
	TElRemoteSigningParams FRemoteSigningParams;
	
	/**
	 * Starts empty with options 4 (name re-tagging on) and certificate index -1, so sign() uses
	 * the local key until remote parameters are set.
	 */
	public TElCertificateRequest(TSBBaseObject AOwner) {
		super();
		FKeyMaterial = null;
		FSignatureAlgorithmIdentifier = null;
		FAlgorithmIdentifier = null;
		FOptions = 4;
		FPreserveKeyMaterial = false;
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}
	
	/**
	 * Sets up the same initial state as the owner-taking constructor.
	 */
	public TElCertificateRequest() {
		super();
		FKeyMaterial = null;
		FSignatureAlgorithmIdentifier = null;
		FAlgorithmIdentifier = null;
		FOptions = 4;
		FPreserveKeyMaterial = false;
		FRemoteSigningParams = new TElRemoteSigningParams();
		FRemoteSigningParams.setCertificateIndex(-1);
	}
	
	/**
	 * Each owned object goes through SBUtils.freeAndNil via a one-slot array, and the field takes
	 * whatever the helper leaves in that slot; the four byte arrays are released together before
	 * the base class is destroyed.
	 */
	@Override
	public void Destroy() {
		if (FKeyMaterial != null) {
			Object[] keyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		if (FSignatureAlgorithmIdentifier != null) {
			Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(sigAlgRef);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
		}
		if (FAlgorithmIdentifier != null) {
			Object[] algRef = {FAlgorithmIdentifier};
			SBUtils.freeAndNil(algRef);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
		}
		Object[] extensionsRef = {FExtensions};
		SBUtils.freeAndNil(extensionsRef);
		FExtensions = (TElCertificateExtensions) extensionsRef[0];
		Object[] nameRef = {FName};
		SBUtils.freeAndNil(nameRef);
		FName = (TElRelativeDistinguishedName) nameRef[0];
		Object[] attributesRef = {FAttributes};
		SBUtils.freeAndNil(attributesRef);
		FAttributes = (TElPKCS7Attributes) attributesRef[0];
		Object[] remoteSigningParamsRef = {FRemoteSigningParams};
		SBUtils.freeAndNil(remoteSigningParamsRef);
		FRemoteSigningParams = (TElRemoteSigningParams) remoteSigningParamsRef[0];
		byte[][] LSource = new byte[][]{FSource};
		byte[][] LPublicKey = new byte[][]{FPublicKey};
		byte[][] LSignature = new byte[][]{FSignature};
		byte[][] LTBS = new byte[][]{FTBS};
		SBUtils.releaseArrays(LSource, LPublicKey, LSignature, LTBS);
		FSource = LSource[0];
		FPublicKey = LPublicKey[0];
		FSignature = LSignature[0];
		FTBS = LTBS[0];
		super.Destroy();
	}
	
	/**
	 * Only throws; the checks in readRequestFromASN and loadFromBuffer call it to abort parsing
	 * with the generic PKCS10 error.
	 */
	public static final void $loadFromBuffer$200$raiseInvalidFormatException(final PKCS10Vars36 $_fpc_nestedvars) {
		throw new EElCertificateRequestError("Invalid PKCS10 data");
	}
	
	/**
	 * Walks the outer CertificationRequest SEQUENCE, which must have exactly three fields: the
	 * request info, the signature algorithm SEQUENCE and the signature BIT STRING, and stores each
	 * part on $self. Buffer must be the same bytes the tag was parsed from, because FTBS is cut
	 * out of it by offset.
	 */
	public static final void $loadFromBuffer$200$readRequestFromASN(final PKCS10Vars36 $_fpc_nestedvars, TElASN1ConstrainedTag rawData, final byte[] Buffer) {
		byte[] tmpSrc = new byte[0];
		// Tag 48 is a constructed SEQUENCE; a count other than 3, for example a request without
		// its signature, is rejected before any field is read.
		if ((!rawData.checkType((byte) 48, true)) || (rawData.getCount() != 3))
			$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
		try {
			if (!rawData.getField(0).checkType((byte) 48, true))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			TElASN1ConstrainedTag infoTag = (TElASN1ConstrainedTag) rawData.getField(0);
			// The info must begin with an INTEGER version (tag 2), then the subject name SEQUENCE
			// and the SubjectPublicKeyInfo SEQUENCE.
			if ((infoTag.getCount() < 3) || (!infoTag.getField(0).checkType((byte) 2, false)) || (!infoTag.getField(1).checkType((byte) 48, true))
					|| (!infoTag.getField(2).checkType((byte) 48, true))
				)
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			// An optional fourth field must be the context-specific constructed [0] attributes tag
			// (128 + 32); a fifth field is rejected.
			if (((infoTag.getCount() == 4) && (!infoTag.getField(3).checkType((byte) (128 + 32), true))) || (infoTag.getCount() > 4))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			tmpSrc = ((TElASN1SimpleTag) infoTag.getField(0)).getContent();
			// An empty version INTEGER gives 0; otherwise only the first content byte counts, so
			// content 00 gives 0 and 01 gives 1.
			if ((tmpSrc != null ? tmpSrc.length : 0) <= 0)
				$_fpc_nestedvars.$self.FVersion = 0;
			else
				$_fpc_nestedvars.$self.FVersion = (tmpSrc[0] & 0xFF);
			// SubjectPublicKeyInfo must hold exactly an algorithm SEQUENCE and a BIT STRING (tag
			// 3).
			$_fpc_nestedvars.$self.FName.loadFromTag((TElASN1ConstrainedTag) infoTag.getField(1), false);
			// reading key
			TElASN1ConstrainedTag spkTag = (TElASN1ConstrainedTag) infoTag.getField(2);
			if (spkTag.getCount() != 2)
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			if (!spkTag.getField(0).checkType((byte) 48, true))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			if (!spkTag.getField(1).checkType((byte) 3, false))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			// Bit-string content begins with an unused-bits byte; it is dropped only when it is
			// zero, so content 00 30 82 ... becomes the key bytes 30 82 ..., while a nonzero first
			// byte is left in place.
			tmpSrc = ((TElASN1SimpleTag) spkTag.getField(1)).getContent();
			if (((tmpSrc != null ? tmpSrc.length : 0) > 0) && ((tmpSrc[0] & 0xFF) == 0))
			{ tmpSrc = SBBufferUtils.cloneArray(tmpSrc, 1, ((tmpSrc != null ? tmpSrc.length : 0) - 1)); }
			// A previously held identifier is released before being replaced by one parsed from
			// the key's algorithm SEQUENCE.
			if ($_fpc_nestedvars.$self.FAlgorithmIdentifier != null) {
				Object[] algRef = {$_fpc_nestedvars.$self.FAlgorithmIdentifier};
				SBUtils.freeAndNil(algRef);
				$_fpc_nestedvars.$self.FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
			}
			$_fpc_nestedvars.$self.FAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) spkTag.getField(0));
			if ($_fpc_nestedvars.$self.FKeyMaterial != null) {
				Object[] keyMaterialRef = {$_fpc_nestedvars.$self.FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				$_fpc_nestedvars.$self.FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			// createKeyMaterial returns null for an identifier it does not map, and the load then
			// continues with no key material.
			$_fpc_nestedvars.$self.FKeyMaterial = $_fpc_nestedvars.$self.createKeyMaterial(tmpSrc, $_fpc_nestedvars.$self.FAlgorithmIdentifier);
			// The stored public key is a separate copy; tmpSrc itself is released in the finally
			// block below.
			$_fpc_nestedvars.$self.FPublicKey = SBBufferUtils.cloneArray(tmpSrc);
			// With attributes present, they are parsed into FAttributes first and then scanned for
			// an extension request that fills FExtensions.
			if (infoTag.getCount() == 4)
			{  
				SBPKCS7Utils.processAttributes(infoTag.getField(3), $_fpc_nestedvars.$self.FAttributes);
				$_fpc_nestedvars.$self.processAttributes();
			}
			// FTBS is sized to the info tag's full encoded size and copied from its offset in
			// Buffer, so the header bytes are kept as they were received.
			$_fpc_nestedvars.$self.FTBS = (byte[]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.$self.FTBS, new byte[(int) rawData.getField(0).getTagSize()], false, true);
			SBBufferUtils.sbMove(Buffer, (int) rawData.getField(0).getTagOffset(), $_fpc_nestedvars.$self.FTBS, 0, ($_fpc_nestedvars.$self.FTBS != null ? $_fpc_nestedvars.$self.FTBS.length : 0)
		    );
			// read sig algid
			if (!rawData.getField(1).checkType((byte) 48, true))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			// Second field: the signature algorithm SEQUENCE, checked for tag 48 above and parsed
			// into a new identifier.
			if ($_fpc_nestedvars.$self.FSignatureAlgorithmIdentifier != null) {
				Object[] sigAlgRef = {$_fpc_nestedvars.$self.FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(sigAlgRef);
				$_fpc_nestedvars.$self.FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
			}
			$_fpc_nestedvars.$self.FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) rawData.getField(1));
			// read signature data
			if (!rawData.getField(2).checkType((byte) 3, false))
				$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
			// Third field must be a BIT STRING; the same zero unused-bits byte is stripped before
			// the raw signature is copied.
			tmpSrc = ((TElASN1SimpleTag) rawData.getField(2)).getContent();
			if (((tmpSrc != null ? tmpSrc.length : 0) > 0) && ((tmpSrc[0] & 0xFF) == 0))
			{ tmpSrc = SBBufferUtils.cloneArray(tmpSrc, 1, ((tmpSrc != null ? tmpSrc.length : 0) - 1)); }
			$_fpc_nestedvars.$self.FSignature = SBBufferUtils.cloneArray(tmpSrc);
		}
		finally {
			// tmpSrc is released even when a format check throws part way through.
			byte[][] LtmpSrc = new byte[][]{tmpSrc};
			SBUtils.releaseArray(LtmpSrc);
			tmpSrc = LtmpSrc[0];
		}
	}
	
	/**
	 * Accepts DER, or Base64 in either byte form, which is decoded into a buffer the size of the
	 * input because decoded Base64 is shorter than its text. A successful load replaces all parsed
	 * state; a failed one leaves the object cleared by clearInfo, with FSource empty. It throws
	 * EElCertificateRequestError on bad data and EElLicenseError when the license check fails.
	 */
	public final void loadFromBuffer(byte[] s) {
		PKCS10Vars36 $_fpc_nestedvars = new PKCS10Vars36();
		int Size;
		byte[] Buf = new byte[0];
		TElASN1ConstrainedTag priv = null;
		$_fpc_nestedvars.$self = this;
		SBUtils.checkLicenseKey();
		if (((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		try {
			// The Unicode Base64 test comes first, so input that passes both tests is decoded as
			// Unicode Base64.
			if(SBPEM.isBase64UnicodeSequence(s, 0, (s != null ? s.length : 0))) {
				// The decoder reports the decoded length through the one-slot int array, and Size
				// takes that value.
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[(s != null ? s.length : 0)], false, true);
				byte[][] BufRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(BufRef0, 0);
				BufRef0[0] = Buf;
				int[] BufIntRef0 = new int[]{(s != null ? s.length : 0)};
				SBEncoding.base64UnicodeDecode(s, BufRef0, BufIntRef0);
				Buf = BufRef0[0];
				Size = BufIntRef0[0];
			}
			else if(SBPEM.isBase64Sequence(s, 0, (s != null ? s.length : 0))) {
				Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[(s != null ? s.length : 0)], false, true);
				byte[][] BufRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(BufRef1, 0);
				BufRef1[0] = Buf;
				int[] BufIntRef1 = new int[]{(s != null ? s.length : 0)};
				SBEncoding.base64Decode(s, BufRef1, BufIntRef1);
				Buf = BufRef1[0];
				Size = BufIntRef1[0];
			}
			else {
				// Input that is not Base64 is parsed as binary DER from a copy.
				Buf = SBBufferUtils.cloneArray(s);
				Size = (s != null ? s.length : 0);
			}
			// Clearing happens after decoding, so an exception from a decoder leaves the previous
			// request untouched.
			$_fpc_nestedvars.$self.clearInfo();
			priv = TElASN1ConstrainedTag.createInstance();
			try {
				// Size is replaced by the value loadFromBufferSingle returns, and that value later
				// bounds FSource; zero or a negative value means nothing usable was parsed.
				Size = priv.loadFromBufferSingle(Buf, 0, Size);
				if (Size <= 0)
					$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
				// The top level must contain exactly one element, the CertificationRequest
				// SEQUENCE.
				if ((priv.getCount() != 1) || (!priv.getField(0).checkType((byte) 48, true)))
					$loadFromBuffer$200$raiseInvalidFormatException($_fpc_nestedvars);
				$loadFromBuffer$200$readRequestFromASN($_fpc_nestedvars, (TElASN1ConstrainedTag) priv.getField(0), Buf);
			}
			finally {
				// The parse tree is released whether or not readRequestFromASN throws.
				Object[] privRef = {priv};
				SBUtils.freeAndNil(privRef);
			}
			// FSource keeps only the first Size bytes of the decoded buffer, not the original
			// text, so a Base64 input is stored as DER.
			$_fpc_nestedvars.$self.FSource = SBBufferUtils.cloneArray(Buf, 0, Size);
		}
		finally {
			// The decoded buffer is released on every path.
			byte[][] LBuf = new byte[][]{Buf};
			SBUtils.releaseArray(LBuf);
			Buf = LBuf[0];
		}
	}
	
	/**
	 * Deep-copies src into this object after clearing it; byte arrays, name, attributes,
	 * extensions, key material and identifiers are copied rather than shared. The instanceof test
	 * fails only for a null src, and in that case the object is just left cleared.
	 */
	public final void assign(TElCertificateRequest src) {
		clearInfo();
		if (src instanceof TElCertificateRequest) {
			FSource = SBBufferUtils.cloneArray(src.FSource);
			src.FName.copyTo(FName);
			src.FAttributes.copy(FAttributes);
			FVersion = src.FVersion;
			FPublicKey = SBBufferUtils.cloneArray(src.FPublicKey, 0, (src.FPublicKey != null ? src.FPublicKey.length : 0));
			FSignature = SBBufferUtils.cloneArray(src.FSignature, 0, (src.FSignature != null ? src.FSignature.length : 0));
			FExtensions.assign(src.FExtensions);
			// clearInfo has already released FKeyMaterial, so this branch runs only if it is still
			// set; the key and both identifiers are cloned so the two requests can be destroyed
			// independently.
			if (FKeyMaterial != null) {
				Object[] keyMaterialRef = {FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			if (src.FKeyMaterial != null)
				FKeyMaterial = (TElPublicKeyMaterial) src.FKeyMaterial.clone();
			if (FSignatureAlgorithmIdentifier != null) {
				Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(sigAlgRef);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
			}
			if (src.FSignatureAlgorithmIdentifier != null)
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) src.FSignatureAlgorithmIdentifier.clone();
			if (src.FAlgorithmIdentifier != null)
				FAlgorithmIdentifier = (TElAlgorithmIdentifier) src.FAlgorithmIdentifier.clone();
			FTBS = SBBufferUtils.cloneArray(src.FTBS, 0, (src.FTBS != null ? src.FTBS.length : 0));
			FOptions = src.FOptions;
			FPreserveKeyMaterial = src.FPreserveKeyMaterial;
			FRemoteSigningParams.assign(src.FRemoteSigningParams);
		}
	}
	
	/**
	 * Returns true only when the public key in FKeyMaterial verifies FSignature over the stored
	 * FTBS bytes. With no signature identifier, or with an unsupported hash or signature
	 * algorithm, it returns false, and any exception thrown during verification also gives false.
	 * Setup errors before verification are rethrown.
	 */
	public final boolean validateSignature() {
		boolean result = false;
		byte[] digest = new byte[0];
		int ha = 0;
		TElPublicKeyCryptoFactory factory = null;
		TElPublicKeyCrypto crypto = null;
		TElHashFunction hs = null;
		SBUtils.checkLicenseKey();
		if (((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		if (FSignatureAlgorithmIdentifier != null) {
			boolean hashed = false;
			try {
				// The identifier class decides which hash is applied to FTBS before verification;
				// hashed records whether the crypto object is given a digest or the raw message.
				if(FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier) {
					ha = ((TElRSAAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
					hashed = true;
				}
				else if(FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier) {
					ha = ((TElRSAPSSAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
					hashed = true;
				}
				else if(FSignatureAlgorithmIdentifier instanceof TElDSAAlgorithmIdentifier) {
					ha = ((TElDSAAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getSignatureHashAlgorithm();
					hashed = true;
				}
				else if(FSignatureAlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier) {
					// For ECDSA identifiers with algorithm code 16, the hash comes from the key
					// material's recommendation; the cast requires FKeyMaterial to be EC key
					// material.
					if(FSignatureAlgorithmIdentifier.getAlgorithm() != 16) {
						ha = ((TElECDSAAlgorithmIdentifier) FSignatureAlgorithmIdentifier).getHashAlgorithm();
					} else {
						ha = ((TElECKeyMaterial) FKeyMaterial).getRecommendedHashAlgorithm();
					}
					hashed = true;
				}
				else if(FSignatureAlgorithmIdentifier instanceof TElEdDSAAlgorithmIdentifier) {
					// EdDSA verifies over the whole FTBS message, so hashed stays false and no
					// digest is computed.
					ha = 0;
				}
				else if(FSignatureAlgorithmIdentifier instanceof TElGOST3411WithGOST3410AlgorithmIdentifier) {
					ha = ((TElGOST3411WithGOST3410AlgorithmIdentifier) FSignatureAlgorithmIdentifier).getSignatureHashAlgorithm();
					hashed = true;
				}
				else {
					// Unrecognised identifiers use hash code 32767, which then goes through the
					// same isAlgorithmSupported test and yields false if it is not supported.
					ha = 32767;
					hashed = true;
				}
				if (hashed) {
					// An unsupported hash returns false here; the finally block still releases the
					// empty digest.
					if (!(TElHashFunction.isAlgorithmSupported(TElHashFunction.class, ha, null))) {
						result = false;
						return result;
					}
					hs = new TElHashFunction(ha, (TElCustomCryptoProvider) null);
					try {
						hs.update(FTBS, 0, (FTBS != null ? FTBS.length : 0));
						digest = hs.finish();
					}
					finally {
						Object[] hsRef = {hs};
						SBUtils.freeAndNil(hsRef);
					}
				}
				// The crypto object is chosen by the signature algorithm code, and the factory is
				// released right after that choice.
				factory = new TElPublicKeyCryptoFactory(null);
				try {
					crypto = factory.createInstance(FSignatureAlgorithmIdentifier.getAlgorithm());
				}
				finally {
					Object[] factoryRef = {factory};
					SBUtils.freeAndNil(factoryRef);
				}
				// No crypto implementation for the code means the signature cannot be checked, so
				// the result is false.
				if (crypto == null) {
					result = false;
				}
				else {
					try {
						// RSA verification expects the algorithm prefix in the signed data, and
						// RSA-PSS needs its parameters loaded from the identifier before the key
						// is set.
						crypto.setInputIsHash(hashed);
						if(crypto instanceof TElRSAPublicKeyCrypto)
							((TElRSAPublicKeyCrypto) crypto).setUseAlgorithmPrefix(true);
						if(FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
							crypto.loadParameters(FSignatureAlgorithmIdentifier);
						crypto.setKeyMaterial(FKeyMaterial);
					}
					catch (Throwable E) {
						// A failure while configuring the crypto object releases it before the
						// exception propagates.
						Object[] cryptoRef = {crypto};
						SBUtils.freeAndNil(cryptoRef);
						throw E;
					}
					try {
						// A verifyDetached result with ordinal 0 counts as a valid signature; any
						// other result, or an exception, gives false.
						if (!hashed) {
							if (crypto.verifyDetached(FTBS, 0, (FTBS != null ? FTBS.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0)).fpcOrdinal() == 0)
								result = true;
							else
								result = false;
						} 
						else {
							if (crypto.verifyDetached(digest, 0, (digest != null ? digest.length : 0), FSignature, 0, (FSignature != null ? FSignature.length : 0)).fpcOrdinal() == 0)
								result = true;
							else
								result = false;
						} 
					}
					catch (Throwable E)
					{ result = false; }
				}
				// Reached on the non-null and null crypto paths alike, so the crypto object is
				// released once in both.
				Object[] cryptoRef = {crypto};
				SBUtils.freeAndNil(cryptoRef);
			}
			finally {
				byte[][] LdistVar = new byte[][]{digest};
				SBUtils.releaseArray(LdistVar);
				digest = LdistVar[0];
			}
		}
		return result;
	}
	
	/**
	 * Builds a new signed request from numeric algorithm codes: it seeds the RNG, replaces both
	 * identifiers, makes or checks the key, then calls saveParameters, setupExtensions and
	 * writeCertificateRequest in that order. Finally it reparses its own output so the parsed
	 * fields match the encoding. Subject, attributes and extensions must be set before the call.
	 * It throws EElCertificateRequestError for unsupported key codes, a missing private key or a
	 * mismatched preserved key.
	 */
	public final void generate(int publicKeyAlgorithm, int bits, int signatureAlgorithm) {
		byte[] tmpData = new byte[0];
		SBUtils.checkLicenseKey();
		if (((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		// The RNG is seeded with an empty array before any key generation or signing randomness is
		// drawn.
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try {
			if (FSignatureAlgorithmIdentifier != null) {
				Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(sigAlgRef);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
			}
			if (FAlgorithmIdentifier != null) {
				Object[] algRef = {FAlgorithmIdentifier};
				SBUtils.freeAndNil(algRef);
				FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
			}
			
			// For public key code 4 (DSA key material below), the signature code is adjusted from
			// the key size before its identifier is built.
			if(publicKeyAlgorithm == 4)
				signatureAlgorithm = SBPKCS10.adjustDSASignatureAlgorithm(bits, signatureAlgorithm);
			FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, signatureAlgorithm);
			FAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, publicKeyAlgorithm);
			// Without preservation any old key is released and new key material is created by
			// type, then generated with the given bit count.
			if (!FPreserveKeyMaterial) {
				// generate keypair
				if (FKeyMaterial != null) {
					Object[] keyMaterialRef = {FKeyMaterial};
					SBUtils.freeAndNil(keyMaterialRef);
					FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
				}
				// Codes 0 and 11 both produce RSA key material; the identifiers built above keep
				// the caller's exact codes.
				if (publicKeyAlgorithm == 0 || publicKeyAlgorithm == 11) {
					FKeyMaterial = new TElRSAKeyMaterial();
				}
				else if (publicKeyAlgorithm == 4) {
					FKeyMaterial = new TElDSAKeyMaterial();
				}
				else if (publicKeyAlgorithm == 21) {
					FKeyMaterial = new TElECKeyMaterial();
					// The curve is the smallest listed one that covers bits: 192 or less picks
					// P-192, 200 picks P-224, 256 picks P-256, 300 picks P-384, and anything above
					// 384, such as 521, picks P-521.
					if(bits <= 192)
						((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP192R1));
					else if(bits <= 224)
						((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP224R1));
					else if(bits <= 256)
						((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
					else if(bits <= 384)
						((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
					else
						((TElECKeyMaterial) FKeyMaterial).setCurveOID(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1));
				}
				else if (SBX509.isEDDSAPublicKeyAlgorithm(publicKeyAlgorithm)) {
					// EdDSA key codes require signature code 93; any other signature code is
					// rejected before a key is created.
					if(signatureAlgorithm != 93) {
						throw new EElCertificateRequestError("Invalid signature algorithm");
					}
					FKeyMaterial = new TElEdDSAKeyMaterial();
					// Codes below 88, code 88 and any unmatched EdDSA code give Ed25519; 89 gives
					// Ed448, 90 Ed25519ph and 91 Ed448ph.
					if(publicKeyAlgorithm < 88)
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
					else if(publicKeyAlgorithm == 88)
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
					else if(publicKeyAlgorithm == 89)
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd448);
					else if(publicKeyAlgorithm == 90)
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519ph);
					else if(publicKeyAlgorithm == 91)
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd448ph);
					else
						((TElEdDSAKeyMaterial) FKeyMaterial).setVariant(TSBEdDSAAlgorithmVariant.edvEd25519);
				}
				else if (publicKeyAlgorithm == 23) {
					FKeyMaterial = new TElGOST94KeyMaterial();
				}
				else if (publicKeyAlgorithm == 24) {
					FKeyMaterial = new TElGOST2001KeyMaterial();
				}
				else
					throw new EElCertificateRequestError("Invalid public key algorithm");
				FKeyMaterial.generate(bits);
			} 
			else {
				// A preserved key must exist, and it must hold a secret part unless remote signing
				// is configured, because sign() otherwise uses it locally.
				if (FKeyMaterial == null)
					throw new EElCertificateRequestError("Private key is not available");
				if ((FKeyMaterial instanceof TElPublicKeyMaterial) && !FKeyMaterial.getSecretKey() && (FRemoteSigningParams.getCertificateIndex() < 0))
					throw new EElCertificateRequestError("Private key is not available");
				// Each known key code must match the preserved key's class; a code with no check
				// here is accepted as is.
				if (((publicKeyAlgorithm == 0) || (publicKeyAlgorithm == 11)) && (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((publicKeyAlgorithm == 4) && (!(FKeyMaterial instanceof TElDSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((publicKeyAlgorithm == 21) && (!(FKeyMaterial instanceof TElECKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((SBX509.isEDDSAPublicKeyAlgorithm(publicKeyAlgorithm)) && (!(FKeyMaterial instanceof TElEdDSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((publicKeyAlgorithm == 23) && (!(FKeyMaterial instanceof TElGOST94KeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((publicKeyAlgorithm == 24) && (!(FKeyMaterial instanceof TElGOST2001KeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
			}
			// save parameters...
			FKeyMaterial.saveParameters(FAlgorithmIdentifier);
			// setting up extensions
			setupExtensions();
			// build and sign the request
			tmpData = writeCertificateRequest();
			// FSource takes a copy of the freshly signed encoding, so saveToBuffer has output even
			// though loadFromBuffer below rebuilds it.
			FSource = (byte[]) system.fpc_setlength_dynarr_generic(FSource, new byte[(tmpData != null ? tmpData.length : 0)], false, true);
			SBBufferUtils.sbMove(tmpData, 0, FSource, 0, (FSource != null ? FSource.length : 0));
			// reread it
			TElPublicKeyMaterial km = (TElPublicKeyMaterial)FKeyMaterial.clone();
			// Reparsing refreshes version, name, attributes, extensions, identifiers, FTBS and
			// FSignature from the encoding just written.
			loadFromBuffer(tmpData);
			if (FKeyMaterial != null) {
				Object[] keyMaterialRef = {FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			// The reparsed public-only key is released, and the cloned key, which keeps any secret
			// part, takes its place, so saveKeyToBuffer and PVK/PEM export still work.
			FKeyMaterial = km;
		}
		finally {
			byte[][] LtmpData = new byte[][]{tmpData};
			SBUtils.releaseArray(LtmpData);
			tmpData = LtmpData[0];
		}
	}
	
	/**
	 * Same flow as the numeric generate, but the algorithms come as identifier objects, whose
	 * parameters (curve, PSS settings, GOST parameters) are loaded into the new key. Both
	 * identifiers are cloned, so the caller keeps ownership of its arguments.
	 */
	public final void generate(TElAlgorithmIdentifier algIdentifier, int bits, TElAlgorithmIdentifier signAlgIdentifier) {
		byte[] tmpData = new byte[0];
		SBUtils.checkLicenseKey();
		if (((SBUtils.swSLicenseKeySet()) && (!SBUtils.swSPackageIncluded(1))))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		try {
			if (FSignatureAlgorithmIdentifier != null) {
				Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
				SBUtils.freeAndNil(sigAlgRef);
				FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
			}
			if (FAlgorithmIdentifier != null) {
				Object[] algRef = {FAlgorithmIdentifier};
				SBUtils.freeAndNil(algRef);
				FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
			}
			// The clones are taken before any curve default is applied below, so
			// FAlgorithmIdentifier gets its curve only later through saveParameters.
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) signAlgIdentifier.clone();
			FAlgorithmIdentifier = (TElAlgorithmIdentifier) algIdentifier.clone();
			if (!FPreserveKeyMaterial) {
				// generate keypair
				if (FKeyMaterial != null) {
					Object[] keyMaterialRef = {FKeyMaterial};
					SBUtils.freeAndNil(keyMaterialRef);
					FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
				}
				// RSA and RSA-PSS identifiers both give RSA key material; for PSS the parameters
				// are loaded before generation and again after it.
				if(algIdentifier instanceof TElRSAAlgorithmIdentifier || algIdentifier instanceof TElRSAPSSAlgorithmIdentifier) {
					FKeyMaterial = new TElRSAKeyMaterial();
					if(algIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
						FKeyMaterial.loadParameters(algIdentifier);
				}
				else if(algIdentifier instanceof TElDSAAlgorithmIdentifier) {
					FKeyMaterial = new TElDSAKeyMaterial();
				}
				else if(algIdentifier instanceof TElECAlgorithmIdentifier) {
					// With no curve on the identifier, a default is picked from bits by the same
					// thresholds as the numeric generate, and it is written into the caller's
					// algIdentifier before being loaded into the key.
					byte[] curve = ((TElECAlgorithmIdentifier) algIdentifier).getCurve();
					if((curve != null ? curve.length : 0) == 0) {
						if(bits <= 192)
							((TElECAlgorithmIdentifier) algIdentifier).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP192R1));
						else if(bits <= 224)
							((TElECAlgorithmIdentifier) algIdentifier).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP224R1));
						else if(bits <= 256)
							((TElECAlgorithmIdentifier) algIdentifier).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
						else if(bits <= 384)
							((TElECAlgorithmIdentifier) algIdentifier).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
						else
							((TElECAlgorithmIdentifier) algIdentifier).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1));
					}
					FKeyMaterial = new TElECKeyMaterial();
					FKeyMaterial.loadParameters(algIdentifier);
				}
				else if(algIdentifier instanceof TElEdDSAAlgorithmIdentifier) {
					FKeyMaterial = new TElEdDSAKeyMaterial();
					FKeyMaterial.loadParameters(algIdentifier);
				}
				else if(algIdentifier instanceof TElGOST3410AlgorithmIdentifier) {
					// Any GOST 34.10 identifier other than code 29700 gives GOST 2001 key
					// material; 29700 gives GOST 94.
					if(algIdentifier.getAlgorithm() != 29700)
						FKeyMaterial = new TElGOST2001KeyMaterial();
					else
						FKeyMaterial = new TElGOST94KeyMaterial();
					FKeyMaterial.loadParameters(algIdentifier);
				}
				else
					throw new EElCertificateRequestError("Invalid public key algorithm");
				// Generation happens after loadParameters, so the key is built on the identifier's
				// curve, variant or GOST parameters.
				FKeyMaterial.generate(bits);
				if(algIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
					FKeyMaterial.loadParameters(algIdentifier);
			}
			else {
				// Preserved-key checks mirror the numeric overload: a key must be present, hold a
				// secret unless remote signing is set, and match the identifier class.
				if (FKeyMaterial == null)
					throw new EElCertificateRequestError("Private key is not available");
				if ((FKeyMaterial instanceof TElPublicKeyMaterial) && (!FKeyMaterial.getSecretKey()) && (FRemoteSigningParams.getCertificateIndex() < 0))
					throw new EElCertificateRequestError("Private key is not available");
				// RSA and RSA-OAEP identifiers require RSA key material here; GOST is checked by
				// algorithm codes 23 and 24 rather than by class.
				if (((algIdentifier instanceof TElRSAAlgorithmIdentifier || algIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)) && (!(FKeyMaterial instanceof TElRSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((algIdentifier instanceof TElDSAAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElDSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((algIdentifier instanceof TElECAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElECKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((algIdentifier instanceof TElEdDSAAlgorithmIdentifier) && (!(FKeyMaterial instanceof TElEdDSAKeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((algIdentifier.getAlgorithm() == 23) && (!(FKeyMaterial instanceof TElGOST94KeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
				if ((algIdentifier.getAlgorithm() == 24) && (!(FKeyMaterial instanceof TElGOST2001KeyMaterial)))
					throw new EElCertificateRequestError("Invalid public key algorithm");
			}
			// save parameters...
			FKeyMaterial.saveParameters(FAlgorithmIdentifier);
			// setting up extensions
			setupExtensions();
			// build and sign the request
			tmpData = writeCertificateRequest();
			// The signed encoding is stored before reparsing, as in the numeric generate.
			FSource = (byte[]) system.fpc_setlength_dynarr_generic(FSource, new byte[(tmpData != null ? tmpData.length : 0)], false, true);
			SBBufferUtils.sbMove(tmpData, 0, FSource, 0, (FSource != null ? FSource.length : 0));
			// reread it
			TElPublicKeyMaterial km = (TElPublicKeyMaterial)FKeyMaterial.clone();
			loadFromBuffer(tmpData);
			if (FKeyMaterial != null) {
				Object[] keyMaterialRef = {FKeyMaterial};
				SBUtils.freeAndNil(keyMaterialRef);
				FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
			}
			FKeyMaterial = km;
		}
		finally {
			byte[][] LtmpData = new byte[][]{tmpData};
			SBUtils.releaseArray(LtmpData);
			tmpData = LtmpData[0];
		}
	}
	
	/**
	 * Writes exactly the FSource bytes through the byte[][] saveToBuffer, then releases the
	 * temporary copy.
	 */
	public final void saveToStream(OutputStream output) throws IOException {
		byte[] bt = null;
		byte[][] btRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef0, 0);
		btRef0[0] = bt;
		saveToBuffer(btRef0);
		bt = btRef0[0];
		output.write(SBUtils.byteArrayToJByteArray(bt), 0, (bt != null ? bt.length : 0));
		byte[][] btRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef1, 0);
		btRef1[0] = bt;
		SBUtils.releaseArray(btRef1);
		bt = btRef1[0];
	}
	
	/**
	 * Writes the raw private key bytes from getPrivateKey; if no secret key is held, nothing
	 * useful is written.
	 */
	public final void saveKeyToStream(OutputStream output) throws IOException {
		byte[] bt = null;
		byte[][] btRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef0, 0);
		btRef0[0] = bt;
		getPrivateKey(btRef0);
		bt = btRef0[0];
		output.write(SBUtils.byteArrayToJByteArray(bt), 0, (bt != null ? bt.length : 0));
		byte[][] btRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef1, 0);
		btRef1[0] = bt;
		SBUtils.releaseArray(btRef1);
		bt = btRef1[0];
	}
	
	/**
	 * TElStream form of saveToStream; the temporary copy is not released afterwards.
	 */
	public final void saveToStream(TElStream output) {
		byte[] bt = null;
		byte[][] btRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef0, 0);
		btRef0[0] = bt;
		saveToBuffer(btRef0);
		bt = btRef0[0];
		output.write(bt, 0, (bt != null ? bt.length : 0));
	}
	
	/**
	 * TElStream form of saveKeyToStream, writing whatever getPrivateKey returns.
	 */
	public final void saveKeyToStream(TElStream output) {
		byte[] bt = null;
		byte[][] btRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(btRef0, 0);
		btRef0[0] = bt;
		getPrivateKey(btRef0);
		bt = btRef0[0];
		output.write(bt, 0, (bt != null ? bt.length : 0));
	}
	
	/**
	 * Two-pass wrapper: the first call with size 0 only learns the FSource length, and the second
	 * call fills a new array of exactly that length.
	 */
	public final boolean saveToBuffer(byte[][] buffer) {
		boolean result = false;
		TSBInteger Size = new TSBInteger();
		buffer[0] = null;
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveToBuffer(buffer[0], Size);
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Size)], false, true);
		result = saveToBuffer(buffer[0], Size);
		return result;
	}
	
	/**
	 * Copies FSource into buffer when size is at least its length or equals -1, and always sets
	 * size to the length. Example: with a 600-byte FSource, size 0 gives false and size 600; size
	 * 1000 copies 600 bytes, sets size to 600 and returns true.
	 */
	public final boolean saveToBuffer(byte[] buffer, TSBInteger size) {
		boolean result = false;
		// The test reads as size >= length or size == -1; otherwise the buffer is too small and
		// only the required length is reported.
		if ((!TSBInteger.lower(size, (FSource != null ? FSource.length : 0))) || (!TSBInteger.not_equal(size, -1))) {
			if (!TSBInteger.equal(size, -1))
				TSBInteger.assign((FSource != null ? FSource.length : 0)).fpcDeepCopy(size);
			else {
				TSBInteger.assign((FSource != null ? FSource.length : 0)).fpcDeepCopy(size);
				buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
			}
			SBBufferUtils.sbMove(FSource, 0, buffer, 0, TSBInteger.assign(size));
			result = true;
		} else
			TSBInteger.assign((FSource != null ? FSource.length : 0)).fpcDeepCopy(size);
		return result;
	}
	
	/**
	 * Returns a copy, so callers cannot change the stored encoding.
	 */
	public final byte[] saveToBuffer() {
		byte[] result = null;
		result = SBBufferUtils.cloneArray(FSource);
		return result;
	}
	
	/**
	 * Returns the RSA public modulus and exponent in caller-supplied arrays. If either size is too
	 * small, both needed lengths are written back and false is returned; for example a 256-byte
	 * modulus with modulusSize 128 sets modulusSize to 256. Non-RSA key material returns false and
	 * leaves the sizes untouched.
	 */
	public final boolean getRSAParams(byte[][] modulus, int[] modulusSize, byte[][] exponent, int[] exponentSize) {
		boolean result = false;
		TElRSAKeyMaterial km = null;
		if (FKeyMaterial instanceof TElRSAKeyMaterial) {
			km = (TElRSAKeyMaterial) FKeyMaterial;
			if ((((km.getPublicModulus()!= null ? km.getPublicModulus().length : 0) > (modulusSize[0])) || ((km.getPublicExponent()!= null ? km.getPublicExponent().length : 0) > (exponentSize[0])))) {
				modulusSize[0] = (km.getPublicModulus()!= null ? km.getPublicModulus().length : 0);
				exponentSize[0] = (km.getPublicExponent()!= null ? km.getPublicExponent().length : 0);
			} else {
				result = true;
				modulusSize[0] = (km.getPublicModulus()!= null ? km.getPublicModulus().length : 0);
				exponentSize[0] = (km.getPublicExponent()!= null ? km.getPublicExponent().length : 0);
				// The copies go into the existing modulus[0] and exponent[0] arrays, which must
				// already hold at least the reported lengths.
				SBBufferUtils.sbMove(km.getPublicModulus(), 0, modulus[0], 0, modulusSize[0]);
				SBBufferUtils.sbMove(km.getPublicExponent(), 0, exponent[0], 0, exponentSize[0]);
			} 
		} 
		return result;
	}
	
	/**
	 * Exports DSA p, q, g and y through exportPublicKey using one-slot reference arrays and writes
	 * arrays and lengths back. The result is true only when the incoming pLen was nonzero, so a
	 * first call with zero lengths works as a size query. Non-DSA key material returns false.
	 */
	public final boolean getDSAParams(byte[][] p, int[] pLen, byte[][] q, int[] qLen, byte[][] g, int[] gLen, byte[][] y, int[] yLen) {
		try {
			boolean result = false;
			TElDSAKeyMaterial km = null;
			if (FKeyMaterial instanceof TElDSAKeyMaterial) {
				km = (TElDSAKeyMaterial) FKeyMaterial;
				result = pLen[0] != 0;
				byte[][] pRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(pRef0, 0);
				pRef0[0] = p[0];
				int[] pLenRef1 = new int[]{pLen[0]};
				byte[][] qRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(qRef0, 0);
				qRef0[0] = q[0];
				int[] qLenRef1 = new int[]{qLen[0]};
				byte[][] gRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(gRef0, 0);
				gRef0[0] = g[0];
				int[] gLenRef1 = new int[]{gLen[0]};
				byte[][] yRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(yRef0, 0);
				yRef0[0] = y[0];
				int[] yLenRef1 = new int[]{yLen[0]};
				km.exportPublicKey(pRef0, 0, pLenRef1, qRef0, 0, qLenRef1, gRef0, 0, gLenRef1, yRef0, 0, yLenRef1);
				p[0] = pRef0[0];
				pLen[0] = pLenRef1[0];
				q[0] = qRef0[0];
				qLen[0] = qLenRef1[0];
				g[0] = gRef0[0];
				gLen[0] = gLenRef1[0];
				y[0] = yRef0[0];
				yLen[0] = yLenRef1[0];
			} 
			return result;
		}
		catch (Exception E) {
			// Exceptions go to the default handler; when it asks for propagation the exception is
			// rethrown, otherwise the method returns false.
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
		}
		return false;
	}
	
	/**
	 * Resets everything a load fills in, leaving the options, remote-signing parameters, callback
	 * and preserve flag as they were; loadFromBuffer and assign start here.
	 */
	protected final void clearInfo() {
		FName.setCount(0);
		FAttributes.setCount(0);
		FVersion = 0;
		FPublicKey = new byte[0];
		FSignature = new byte[0];
		if (FAlgorithmIdentifier != null) {
			Object[] algRef = {FAlgorithmIdentifier};
			SBUtils.freeAndNil(algRef);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
		}
		if (FSignatureAlgorithmIdentifier != null) {
			Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(sigAlgRef);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
		}
		if (FKeyMaterial != null) {
			Object[] keyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		// FSource becomes empty, so saveToBuffer returns nothing until a new load or generate.
		FSource = new byte[0];
		FExtensions.clearExtensions();
	}
	
	/**
	 * Assembles the outer SEQUENCE of request info, signature algorithm and signature BIT STRING.
	 */
	protected final byte[] writeCertificateRequest() {
		byte[] result = null;
		byte[][] TmpLst = new byte[0][];
		TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(TmpLst, new byte[3][], false, true);
		TmpLst[0] = writeCertificationRequestInfo();
		// Signing must happen right after the info is encoded, because writeSignature reads
		// FSignature, which sign() produces from exactly these info bytes.
		FSignature = sign(TmpLst[0]);
		TmpLst[1] = writeSignatureAlgorithm();
		TmpLst[2] = writeSignature();
		result = SBASN1.writeArraySequence(TmpLst);
		TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(TmpLst, new byte[0][], false, true);
		return result;
	}
	
	/**
	 * Encodes the request info SEQUENCE: version INTEGER, subject name, SubjectPublicKeyInfo and
	 * the [0] attributes, in that order.
	 */
	protected final byte[] writeCertificationRequestInfo() {
		byte[] result = null;
		byte[][] TmpLst = new byte[0][];
		TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(TmpLst, new byte[4][], false, true);
		// The INTEGER tag (0x2) is passed explicitly; FVersion is written as given, so a
		// caller-set version ends up in the signed data.
		TmpLst[0] = SBASN1.writeInteger(FVersion, (byte) 0x2);
		TmpLst[1] = writeName(FName);
		TmpLst[2] = writeSubjectPublicKeyInfo();
		TmpLst[3] = writeAttributes();
		result = SBASN1.writeArraySequence(TmpLst);
		TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(TmpLst, new byte[0][], false, true);
		return result;
	}
	
	/**
	 * Returns the DER of the signature algorithm identifier using a two-pass size query, or an
	 * empty array when no identifier is set.
	 */
	protected final byte[] writeSignatureAlgorithm() {
		byte[] result = null;
		if (FSignatureAlgorithmIdentifier != null) {
			int Size = 0;
			byte[] Buf = new byte[0];
			byte[][] BufRef0 = new byte[1][];
			system.fpc_initialize_array_dynarr(BufRef0, 0);
			BufRef0[0] = Buf;
			int[] BufIntRef0 = new int[]{0};
			FSignatureAlgorithmIdentifier.saveToBuffer(BufRef0, BufIntRef0);
			Buf = BufRef0[0];
			Size = BufIntRef0[0];
			// The result is sized to the reported length, and the second saveToBuffer fills it; a
			// reported size of 0 leaves an empty result.
			result = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
			if (Size > 0) {
				byte[][] ResultRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(ResultRef0, 0);
				ResultRef0[0] = result;
				int[] ResultIntRef0 = new int[]{Size};
				FSignatureAlgorithmIdentifier.saveToBuffer(ResultRef0, ResultIntRef0);
				result = (byte[]) system.fpc_setlength_dynarr_generic(ResultRef0[0], new byte[ResultIntRef0[0]], false, true);
			}
		} 
		else
			result = SBUtils.emptyArray();
		return result;
	}
	
	/**
	 * Wraps FSignature as an ASN.1 BIT STRING, the third field of the request.
	 */
	protected final byte[] writeSignature() {
		return SBASN1.writeBitString(FSignature);
	}
	
	/**
	 * Encodes a distinguished name through an ASN.1 tag. With option bit 4 set, the name's entries
	 * are re-tagged in place before encoding, which also changes the caller's object, FName
	 * included. If saveToTag fails, an empty array is returned.
	 */
	protected final byte[] writeName(TElRelativeDistinguishedName name) {
		if ((short) (FOptions & (short) 4) != 0) {
			// e-mail entries are IA5String, everything else PrintableString
			for (int I = 0, stop_0 = name.getCount() - 1; I <= stop_0; I++) {
				// Entries are told apart by their OID: only the e-mail OID gets tag 22, and every
				// other entry gets tag 19.
				if(!SBBufferUtils.compareContent(name.getOID(I), SBConstants.SB_CERT_OID_EMAIL))
					name.setTag(I, (byte) 19);
				else
					name.setTag(I, (byte) 22);
			}
		}
		byte[] result = SBUtils.emptyArray();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		try {
			if (name.saveToTag(tag)) {
				int Size = 0;
				byte[] Buf = result;
				byte[][] BufRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(BufRef0, 0);
				BufRef0[0] = Buf;
				int[] BufIntRef0 = new int[]{0};
				// First pass with size 0 learns the encoded length; the second pass fills a buffer
				// of that length, and the result is trimmed to the final count.
				tag.saveToBuffer(BufRef0, BufIntRef0);
				Buf = BufRef0[0];
				Size = BufIntRef0[0];
				result = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[Size], false, true);
				byte[][] ResultRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(ResultRef0, 0);
				ResultRef0[0] = result;
				int[] ResultIntRef0 = new int[]{Size};
				tag.saveToBuffer(ResultRef0, ResultIntRef0);
				result = (byte[]) system.fpc_setlength_dynarr_generic(ResultRef0[0], new byte[ResultIntRef0[0]], false, true);
			}
		}
		finally {
			Object[] tagRef = {tag};
			SBUtils.freeAndNil(tagRef);
		}
		return result;
	}
	
	/**
	 * Builds the SubjectPublicKeyInfo SEQUENCE {algorithm identifier, BIT STRING key} from
	 * FKeyMaterial and FAlgorithmIdentifier; with no identifier it returns an empty array. Key and
	 * identifier bytes are each obtained with a size query followed by a fill.
	 */
	protected final byte[] writeSubjectPublicKeyInfo() {
		byte[] result = null;
		TSBInteger KeySize = new TSBInteger();
		byte[][] TmpLst = new byte[0][];
		system.fpc_initialize_array_dynarr(TmpLst, 0);
		byte[] Key = new byte[0];
		byte[] AlgID = new byte[0];
		if (FAlgorithmIdentifier != null) {
			try {
				// RSA material is switched to raw public key output so the bit string holds the
				// key itself, matching what createKeyMaterial expects when parsing.
				if(FKeyMaterial instanceof TElRSAKeyMaterial)
					((TElRSAKeyMaterial) FKeyMaterial).setRawPublicKey(true);
				TSBInteger.assign(0).fpcDeepCopy(KeySize);
				FKeyMaterial.savePublic(Key, 0, KeySize);
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[TSBInteger.assign(KeySize)], false, true);
				FKeyMaterial.savePublic(Key, 0, KeySize);
				Key = (byte[]) system.fpc_setlength_dynarr_generic(Key, new byte[TSBInteger.assign(KeySize)], false, true);
				// The public key bytes become the BIT STRING; KeySize is then reset to 0 to start
				// the identifier's size query.
				Key = SBASN1.writeBitString(Key);
				TSBInteger.assign(0).fpcDeepCopy(KeySize);
				byte[][] AlgIDRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(AlgIDRef0, 0);
				AlgIDRef0[0] = AlgID;
				int[] KeySizeLongRef0 = new int[]{KeySize.value};
				FAlgorithmIdentifier.saveToBuffer(AlgIDRef0, KeySizeLongRef0);
				AlgID = AlgIDRef0[0];
				KeySize.value = KeySizeLongRef0[0];
				AlgID = (byte[]) system.fpc_setlength_dynarr_generic(AlgID, new byte[TSBInteger.assign(KeySize)], false, true);
				byte[][] AlgIDRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(AlgIDRef1, 0);
				AlgIDRef1[0] = AlgID;
				int[] KeySizeLongRef1 = new int[]{KeySize.value};
				FAlgorithmIdentifier.saveToBuffer(AlgIDRef1, KeySizeLongRef1);
				AlgID = AlgIDRef1[0];
				KeySize.value = KeySizeLongRef1[0];
				AlgID = (byte[]) system.fpc_setlength_dynarr_generic(AlgID, new byte[TSBInteger.assign(KeySize)], false, true);
				byte[][] LTmpLst = new byte[0][];
				LTmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(LTmpLst, new byte[2][], false, true);
				LTmpLst[0] = AlgID;
				LTmpLst[1] = Key;
				// The finished SEQUENCE is the result; the temporary key and identifier bytes are
				// released in the finally block.
				result = SBASN1.writeArraySequence(LTmpLst);
			}
			finally {
				byte[][] LKey = new byte[][]{Key};
				byte[][] LAlgID = new byte[][]{AlgID};
				SBUtils.releaseArrays(LKey, LAlgID);
				Key = LKey[0];
				AlgID = LAlgID[0];
				TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic(TmpLst, new byte[0][], false, true);
			}
		} 
		else
			result = SBUtils.emptyArray();
		return result;
	}
	
	/**
	 * Encodes FExtensions as one attribute, SEQUENCE {OID, SET {extensions}}, and stores it in the
	 * last slot of Lst, which writeAttributes has just grown by one. It reuses TmpLst and SetLst
	 * from the shared $_fpc_nestedvars, so it must run after the attribute loop.
	 */
	public static final void $writeAttributes$166$addExtensionsAttribute(final PKCS10Vars18 $_fpc_nestedvars) {
		TElExtensionWriter extensionWriter = new TElExtensionWriter($_fpc_nestedvars.$self.FExtensions, false);
		try {
			// Option bit 2 clear selects the standard extensions OID; set, it selects the
			// alternative extensions OID.
			if ((short) ($_fpc_nestedvars.$self.getOptions() & (short) 2) != 2) {
				$_fpc_nestedvars.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CERT_EXTENSIONS));
			}
			else {
				$_fpc_nestedvars.TmpLst[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CERT_EXTENSIONS_MS));
			} 
			$_fpc_nestedvars.SetLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.SetLst, new byte[1][], false, true);
			$_fpc_nestedvars.SetLst[0] = extensionWriter.writeExtensions();
			$_fpc_nestedvars.TmpLst[1] = SBASN1.writeSet($_fpc_nestedvars.SetLst);
			$_fpc_nestedvars.Lst[($_fpc_nestedvars.Lst != null ? $_fpc_nestedvars.Lst.length : 0) - 1] = SBASN1.writeArraySequence($_fpc_nestedvars.TmpLst);
		}
		finally {
			Object[] extensionWriterRef = {extensionWriter};
			SBUtils.freeAndNil(extensionWriterRef);
		}
	}
	
	/**
	 * Encodes FAttributes as a [0] tagged list, each attribute as SEQUENCE {OID, SET of its
	 * values}, and adds the extensions attribute when any extension is included. The lists are
	 * shared through $_fpc_nestedvars with addExtensionsAttribute and emptied in finally.
	 */
	protected final byte[] writeAttributes() {
		final PKCS10Vars18 $_fpc_nestedvars = new PKCS10Vars18();
		$_fpc_nestedvars.$hiddenLst = new byte[0][];
		system.fpc_initialize_array_dynarr($_fpc_nestedvars.$hiddenLst, 0);
		$_fpc_nestedvars.$hiddenTmpLst = new byte[0][];
		system.fpc_initialize_array_dynarr($_fpc_nestedvars.$hiddenTmpLst, 0);
		$_fpc_nestedvars.$hiddenSetLst = new byte[0][];
		system.fpc_initialize_array_dynarr($_fpc_nestedvars.$hiddenSetLst, 0);
		$_fpc_nestedvars.$self = this;
		try {
			// Lst gets one slot per stored attribute; the extensions slot, when needed, is added
			// after the loop.
			$_fpc_nestedvars.Lst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.Lst, new byte[$_fpc_nestedvars.$self.FAttributes.getCount()][], false, true);
			$_fpc_nestedvars.SetLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.SetLst, new byte[1][], false, true);
			$_fpc_nestedvars.TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.TmpLst, new byte[2][], false, true);
			for (int I = 0, stop_0 = $_fpc_nestedvars.$self.FAttributes.getCount() - 1; I <= stop_0; I++) {
				$_fpc_nestedvars.TmpLst[0] = SBASN1.writeOID($_fpc_nestedvars.$self.FAttributes.getAttribute(I));
				// SetLst is resized for each attribute to its value count, so an attribute with
				// three values yields a SET of three items; the values are inserted as stored,
				// already encoded.
				$_fpc_nestedvars.SetLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.SetLst, new byte[$_fpc_nestedvars.$self.FAttributes.getValue(I).getCount()][], false, true);
				for (int count0 = ($_fpc_nestedvars.$self.FAttributes.getValue(I).getCount() - 1), i0 = 0; i0 <= count0; i0++)
					$_fpc_nestedvars.SetLst[i0] = $_fpc_nestedvars.$self.FAttributes.getValue(I).getItem(i0);
				$_fpc_nestedvars.TmpLst[1] = SBASN1.writeSet($_fpc_nestedvars.SetLst);
				$_fpc_nestedvars.Lst[I] = SBASN1.writeArraySequence($_fpc_nestedvars.TmpLst);
			}
			// A nonzero Included mask or any other extension triggers the extra attribute.
			if (($_fpc_nestedvars.$self.FExtensions.getIncluded() != 0) || ($_fpc_nestedvars.$self.FExtensions.getOtherCount() > 0)) {
				$_fpc_nestedvars.Lst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.Lst, new byte[($_fpc_nestedvars.Lst != null ? $_fpc_nestedvars.Lst.length : 0) + 1][], false, true);
				$writeAttributes$166$addExtensionsAttribute($_fpc_nestedvars);
			}
			// The attribute list is wrapped under the [0] tag that readRequestFromASN accepts as
			// the fourth info field.
			return SBASN1.writeA0($_fpc_nestedvars.Lst);
		}
		finally {
			$_fpc_nestedvars.Lst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.Lst, new byte[0][], false, true);
			$_fpc_nestedvars.TmpLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.TmpLst, new byte[0][], false, true);
			$_fpc_nestedvars.SetLst = (byte[][]) system.fpc_setlength_dynarr_generic($_fpc_nestedvars.SetLst, new byte[0][], false, true);
		}
	}
	
	/**
	 * Returns the raw private key in s[0] through getPrivateKey; false when no secret key is held.
	 */
	public final boolean saveKeyToBuffer(byte[][] s) {
		boolean result = false;
		s[0] = null;
		byte[][] sRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(sRef1, 0);
		result = getPrivateKey(sRef1);
		s[0] = sRef1[0];
		return result;
	}
	
	public final boolean saveKeyToBuffer(byte[] s, TSBInteger size) {
		boolean result = false;
		result = getPrivateKey(s, size);
		return result;
	}
	
	/**
	 * Two-pass retrieval of the raw private key, trimmed to the reported size; an empty array
	 * results when there is no secret key.
	 */
	public final byte[] saveKeyToBuffer() {
		byte[] result = null;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBuffer(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveKeyToBuffer(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = Buf;
		return result;
	}
	
	/**
	 * Returns the PEM-encoded private key; the buffer overload used here always encrypts with the
	 * CBC algorithm choice, even for an empty password.
	 */
	public final byte[] saveKeyToBufferPEM(String password) {
		byte[] result = null;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPEM(Buf, Size, password);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveKeyToBufferPEM(Buf, Size, password);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = Buf;
		return result;
	}
	
	/**
	 * Returns the PVK-format key using the pvk3 key-derivation flag set to true; the numeric
	 * status code is dropped.
	 */
	public final byte[] saveKeyToBufferPVK(String password) {
		byte[] result = null;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPVK(Buf, Size, password, true);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveKeyToBufferPVK(Buf, Size, password, true);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = Buf;
		return result;
	}
	
	/**
	 * Two-pass wrapper: the first call learns the secret key size, and the second fills a new
	 * array of that size and gives the result.
	 */
	public final boolean getPrivateKey(byte[][] buffer) {
		TSBInteger Size = new TSBInteger();
		buffer[0] = null;
		boolean result = false;
		TSBInteger.assign(0).fpcDeepCopy(Size);
		getPrivateKey(buffer[0], Size);
		buffer[0] = (byte[]) system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(Size)], false, true);
		result = getPrivateKey(buffer[0], Size);
		return result;
	}
	
	/**
	 * Writes the secret key through saveSecret, which updates size to the bytes needed or written.
	 * Only key material with a secret part produces output; otherwise false is returned and size
	 * is untouched.
	 */
	public final boolean getPrivateKey(byte[] buffer, TSBInteger size) {
		boolean result = false;
		if ((FKeyMaterial != null) && FKeyMaterial.getSecretKey()) {
			try {
				// Size -1 means "allocate for me": the secret is sized with a 0 query, then
				// written into a new array of that length.
				if (!TSBInteger.not_equal(size, -1)) {
					TSBInteger.assign(0).fpcDeepCopy(size);
					FKeyMaterial.saveSecret(buffer, 0, size);
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
					FKeyMaterial.saveSecret(buffer, 0, size);
					buffer = (byte[]) system.fpc_setlength_dynarr_generic(buffer, new byte[TSBInteger.assign(size)], false, true);
					result = true;
				} 
				else {
					// The result is set from the size passed in, so a query with size 0 returns
					// false even though saveSecret reports the needed length.
					result = TSBInteger.greater(size, 0);
					FKeyMaterial.saveSecret(buffer, 0, size);
				} 
			}
			catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
					throw e;
				}
			}
		} 
		return result;
	}
	
	/**
	 * Produces the signature over Buf, the encoded request info. With a remote certificate index
	 * of 0 or more, Buf is hashed unless hashing is left to the remote side, and the FOnRemoteSign
	 * callback returns the signature. Otherwise a local crypto object for the signature algorithm
	 * signs with FKeyMaterial.
	 */
	protected final byte[] sign(byte[] Buf) {
		byte[] result = null;
		int sigSize = 0;
		byte[] sig = new byte[0];
		TElPublicKeyCryptoFactory factory;
		TElPublicKeyCrypto crypto = null;
		// Both the signature identifier and key material are required; the message speaks of the
		// private key in both cases.
		if ((FSignatureAlgorithmIdentifier == null) || (FKeyMaterial == null))
			throw new EElCertificateRequestError("Private key is not available");
		// An identifier that is not a signature algorithm, such as a bare key algorithm, is
		// rejected before any hashing.
		if (!FSignatureAlgorithmIdentifier.getIsSignatureAlgorithm())
			throw new EElCertificateRequestError("Invalid signature algorithm");
		if (FRemoteSigningParams.getCertificateIndex() >= 0) {
			// The hash comes from the identifier's signature hash algorithm, and the callback then
			// receives the digest instead of the full info bytes.
			if (!FRemoteSigningParams.getExternalHashCalculation())
				Buf = TElHashFunction.hash(TElHashFunction.class, FSignatureAlgorithmIdentifier.getSignatureHashAlgorithm(), Buf, 0, (Buf != null ? Buf.length : 0));
			byte[] remoteSig = new byte[0];
			// With no callback assigned, the remote path returns an empty signature instead of
			// failing.
			if (FOnRemoteSign.method.code != null)
				remoteSig = FOnRemoteSign.invoke(this, Buf);
			result = SBBufferUtils.cloneArray(remoteSig);
		}
		else {
			// The factory maps the identifier's algorithm code to a crypto implementation and is
			// released once the instance is created.
			factory = new TElPublicKeyCryptoFactory(null);
			try {
				crypto = factory.createInstance(FSignatureAlgorithmIdentifier.getAlgorithm());
			}
			finally {
				Object[] factoryRef = {factory};
				SBUtils.freeAndNil(factoryRef);
			}
			if (crypto == null)
				throw new EElCertificateRequestError("Invalid public key algorithm");
			try {
				crypto.setKeyMaterial(FKeyMaterial);
				// The input is the full message, so the crypto object hashes it with the
				// identifier's signature hash algorithm.
				crypto.setInputIsHash(false);
				crypto.setHashAlgorithm(FSignatureAlgorithmIdentifier.getSignatureHashAlgorithm());
				// For RSA identifiers the crypto object is cast to the RSA type and asked to add
				// the algorithm prefix, matching what validateSignature expects.
				if(FSignatureAlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
					((TElRSAPublicKeyCrypto) crypto).setUseAlgorithmPrefix(true);
				if(FSignatureAlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
					crypto.loadParameters(FSignatureAlgorithmIdentifier);
				// signDetached first runs with a zero-length output to learn the signature size,
				// then again into an array of that size, and the array is trimmed to the final
				// size.
				sigSize = crypto.signDetached(Buf, 0, (Buf != null ? Buf.length : 0), sig, 0, 0);
				sig = (byte[]) system.fpc_setlength_dynarr_generic(sig, new byte[sigSize], false, true);
				sigSize = crypto.signDetached(Buf, 0, (Buf != null ? Buf.length : 0), sig, 0, sigSize);
				sig = (byte[]) system.fpc_setlength_dynarr_generic(sig, new byte[sigSize], false, true);
				result = sig;
			}
			finally {
				Object[] cryptoRef = {crypto};
				SBUtils.freeAndNil(cryptoRef);
			}
		}
		return result;
	}
	
	/**
	 * Builds public key material from raw key bytes, choosing the class from the identifier: the
	 * RSA family, DSA, EC or EdDSA by class, and GOST by codes 23 and 24. Unmatched identifiers
	 * return null and the bytes are ignored.
	 */
	protected final TElPublicKeyMaterial createKeyMaterial(byte[] buf, TElAlgorithmIdentifier algId) {
		TElPublicKeyMaterial result = null;
		// RSA material is put into raw public key mode before loadPublic, because the bit-string
		// content is the bare key.
		if(algId instanceof TElRSAAlgorithmIdentifier || algId instanceof TElRSAPSSAlgorithmIdentifier || algId instanceof TElRSAOAEPAlgorithmIdentifier) {
			result = new TElRSAKeyMaterial();
			((TElRSAKeyMaterial) result).setRawPublicKey(true);
		}
		else if(algId instanceof TElDSAAlgorithmIdentifier)
			result = new TElDSAKeyMaterial();
		else if(algId instanceof TElECAlgorithmIdentifier)
			result = new TElECKeyMaterial();
		else if(algId instanceof TElEdDSAAlgorithmIdentifier)
			result = new TElEdDSAKeyMaterial();
		else if(algId.getAlgorithm() == 23)
			result = new TElGOST94KeyMaterial();
		else if(algId.getAlgorithm() == 24)
			result = new TElGOST2001KeyMaterial();
		// Parameters are loaded before the public key so that, for example, an EC key is read on
		// the identifier's curve.
		if (result != null) {
			result.loadParameters(algId);
			result.loadPublic(buf, 0, (buf != null ? buf.length : 0));
		} 
		return result;
	}
	
	/**
	 * Decodes a PEM block with no passphrase and passes the DER to loadFromBuffer. The first
	 * decode learns the size and the second fills a buffer of that size. A nonzero status from the
	 * second decode throws "Invalid PEM data"; the header text is not checked.
	 */
	public final void loadFromBufferPEM(byte[] s) {
		byte[] Buf = new byte[0];
		byte[] tmpBuf = new byte[0];
		String tmpHeader = "";
		int tmpSize = 0;
		int resi = 0;
		byte[][] bufRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef0, 0);
		bufRef0[0] = tmpBuf;
		int[] tmpSizeRef0 = new int[]{tmpSize};
		String[] tmpHeaderRef0 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpHeaderRef0, 0);
		tmpHeaderRef0[0] = tmpHeader;
		SBPEM.decode(s, bufRef0, "", tmpSizeRef0, tmpHeaderRef0);
		tmpBuf = bufRef0[0];
		tmpSize = tmpSizeRef0[0];
		tmpHeader = tmpHeaderRef0[0];
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(tmpBuf, new byte[tmpSize], false, true);
		byte[][] bufRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef1, 0);
		bufRef1[0] = Buf;
		int[] tmpSizeRef1 = new int[]{tmpSize};
		String[] tmpHeaderRef1 = new String[1];
		system.fpc_initialize_array_unicodestring(tmpHeaderRef1, 0);
		tmpHeaderRef1[0] = tmpHeader;
		resi = SBPEM.decode(s, bufRef1, "", tmpSizeRef1, tmpHeaderRef1);
		Buf = bufRef1[0];
		tmpSize = tmpSizeRef1[0];
		tmpHeader = tmpHeaderRef1[0];
		// Status 0 means success; loadFromBuffer can still throw if the decoded bytes are not a
		// valid request.
		if (resi == 0)
			loadFromBuffer(Buf);
		else
			throw new EElCertificateRequestError("Invalid PEM data");
		byte[][] LBuf = new byte[][]{Buf};
		SBUtils.releaseArray(LBuf);
		Buf = LBuf[0];
	}
	
	/**
	 * Starts with size -1, and only when that first encode succeeds does it size s[0] to the
	 * reported length and encode again, trimming to the final size.
	 */
	public final boolean saveToBufferPEM(byte[][] s) {
		boolean result = false;
		TSBInteger Size = new TSBInteger();
		s[0] = null;
		TSBInteger.assign(-1).fpcDeepCopy(Size);
		result = saveToBufferPEM(s[0], Size);
		if (result) {
			s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(Size)], false, true);
			result = saveToBufferPEM(s[0], Size);
			s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(Size)], false, true);
		} 
		return result;
	}
	
	/**
	 * PEM-encodes the FSource bytes under the label "CERTIFICATE REQUEST", without encryption,
	 * into buf, with bufSize updated to the needed or written length.
	 */
	public final boolean saveToBufferPEM(byte[] buf, TSBInteger bufSize) {
		boolean result = false;
		byte[] Buf = new byte[0];
		byte[][] BufRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(BufRef0, 0);
		saveToBuffer(BufRef0);
		Buf = BufRef0[0];
		byte[][] bufRef1 = new byte[1][];
		system.fpc_initialize_array_dynarr(bufRef1, 0);
		bufRef1[0] = buf;
		int[] bufSizeLongRef0 = new int[]{bufSize.value};
		result = SBPEM.encode(Buf, bufRef1, bufSizeLongRef0, "CERTIFICATE REQUEST", false, "");
		buf = bufRef1[0];
		bufSize.value = bufSizeLongRef0[0];
		byte[][] LBuf = new byte[][]{Buf};
		SBUtils.releaseArray(LBuf);
		Buf = LBuf[0];
		return result;
	}
	
	/**
	 * Two-pass PEM output trimmed to the reported size; the boolean results are not checked.
	 */
	public final byte[] saveToBufferPEM() {
		byte[] result = null;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveToBufferPEM(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveToBufferPEM(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = Buf;
		return result;
	}
	
	/**
	 * Reads count bytes from the stream through SBUtils.streamToBuffer, then parses them as DER or
	 * Base64.
	 */
	public final void loadFromStream(InputStream input, int count) {
		byte[] A = SBUtils.streamToBuffer(input, count);
		loadFromBuffer(A);
		byte[][] LA = new byte[][]{A};
		SBUtils.releaseArray(LA);
		A = LA[0];
	}
	
	/**
	 * Reads count bytes and parses them as a PEM-wrapped request.
	 */
	public final void loadFromStreamPEM(InputStream input, int count) {
		byte[] A = SBUtils.streamToBuffer(input, count);
		loadFromBufferPEM(A);
		byte[][] LA = new byte[][]{A};
		SBUtils.releaseArray(LA);
		A = LA[0];
	}
	
	/**
	 * Two-pass PEM encoding, then writes exactly Size bytes and releases the buffer.
	 */
	public final void saveToStreamPEM(OutputStream output) throws IOException {
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveToBufferPEM(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveToBufferPEM(Buf, Size);
		output.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
		byte[][] LBuf = new byte[][]{Buf};
		SBUtils.releaseArray(LBuf);
		Buf = LBuf[0];
	}
	
	/**
	 * A null or empty password picks algorithm 28682 with the default mode; any other password
	 * picks 28675 with CBC.
	 */
	public final void saveKeyToStreamPEM(OutputStream output, String password) throws IOException {
		if ((password == null ? 0 : password.length()) <= 0)
			saveKeyToStreamPEM(output, 28682, TSBSymmetricCryptoMode.cmDefault, password);
		else
			saveKeyToStreamPEM(output, 28675, TSBSymmetricCryptoMode.cmCBC, password);
	}
	
	/**
	 * Two-pass PEM key encoding with the given cipher choice, then writes the Size bytes.
	 */
	public final void saveKeyToStreamPEM(OutputStream output, int encAlgorithm, TSBSymmetricCryptoMode encMode, String password) throws IOException {
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPEM(Buf, encAlgorithm, encMode, Size, password);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveKeyToBufferPEM(Buf, encAlgorithm, encMode, Size, password);
		output.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
		byte[][] LBuf = new byte[][]{Buf};
		SBUtils.releaseArray(LBuf);
		Buf = LBuf[0];
	}
	
	/**
	 * A count of 0 reads from the current position to the end of the stream; for example length
	 * 1000 at position 200 gives 800 bytes.
	 */
	public final void loadFromStream(TElStream input, int count) {
		byte[] A = new byte[0];
		if (count == 0) {
			long position = input.getPosition();
			count = (int) (input.getLength() - position);
		}
		A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[count], false, true);
		input.read(A, 0, (A != null ? A.length : 0));
		loadFromBuffer(A);
	}
	
	/**
	 * PEM counterpart of the TElStream loader, with the same rule for count 0.
	 */
	public final void loadFromStreamPEM(TElStream input, int count) {
		byte[] A = new byte[0];
		if (count == 0) {
			long position = input.getPosition();
			count = (int) (input.getLength() - position);
		}
		A = (byte[]) system.fpc_setlength_dynarr_generic(A, new byte[count], false, true);
		input.read(A, 0, (A != null ? A.length : 0));
		loadFromBufferPEM(A);
	}
	
	/**
	 * Two-pass PEM encoding written to a TElStream.
	 */
	public final void saveToStreamPEM(TElStream output) {
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveToBufferPEM(Buf, Size);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveToBufferPEM(Buf, Size);
		output.write(Buf, 0, TSBInteger.assign(Size));
	}
	
	/**
	 * Same password-based cipher choice as the OutputStream overload.
	 */
	public final void saveKeyToStreamPEM(TElStream output, String password) {
		if ((password == null ? 0 : password.length()) <= 0)
			saveKeyToStreamPEM(output, 28682, TSBSymmetricCryptoMode.cmDefault, password);
		else
			saveKeyToStreamPEM(output, 28675, TSBSymmetricCryptoMode.cmCBC, password);
	}
	
	/**
	 * Two-pass PEM key encoding written to a TElStream.
	 */
	public final void saveKeyToStreamPEM(TElStream output, int encAlgorithm, TSBSymmetricCryptoMode encMode, String password) {
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPEM(Buf, encAlgorithm, encMode, Size, password);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		saveKeyToBufferPEM(Buf, encAlgorithm, encMode, Size, password);
		output.write(Buf, 0, TSBInteger.assign(Size));
	}
	
	/**
	 * Chooses the cipher by password the same way as the stream methods: null or empty gives 28682
	 * with the default mode, otherwise 28675 with CBC.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] s, String password) {
		boolean result = false;
		s[0] = null;
		if ((password == null ? 0 : password.length()) <= 0) {
			byte[][] sRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(sRef1, 0);
			result = saveKeyToBufferPEM(sRef1, 28682, TSBSymmetricCryptoMode.cmDefault, password);
			s[0] = sRef1[0];
		} else {
			byte[][] sRef1 = new byte[1][];
			system.fpc_initialize_array_dynarr(sRef1, 0);
			result = saveKeyToBufferPEM(sRef1, 28675, TSBSymmetricCryptoMode.cmCBC, password);
			s[0] = sRef1[0];
		} 
		return result;
	}
	
	/**
	 * Two-pass wrapper that sizes s[0] to the reported PEM length, fills it and trims it to the
	 * final size.
	 */
	public final boolean saveKeyToBufferPEM(byte[][] s, int encAlgorithm, TSBSymmetricCryptoMode encMode, String password) {
		boolean result = false;
		TSBInteger bufferSize = new TSBInteger();
		s[0] = null;
		s[0] = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(bufferSize);
		saveKeyToBufferPEM(s[0], encAlgorithm, encMode, bufferSize, password);
		s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(bufferSize)], false, true);
		result = saveKeyToBufferPEM(s[0], encAlgorithm, encMode, bufferSize, password);
		s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(bufferSize)], false, true);
		return result;
	}
	
	/**
	 * Always uses 28675 with CBC, without the empty-password switch the other overloads make.
	 */
	public final boolean saveKeyToBufferPEM(byte[] buf, TSBInteger bufSize, String password) {
		boolean result = false;
		result = saveKeyToBufferPEM(buf, 28675, TSBSymmetricCryptoMode.cmCBC, bufSize, password);
		return result;
	}
	
	/**
	 * Fetches the raw private key with a size query and a fill, picks the PEM label from the key
	 * material class, and encodes with SBPEM.encodeEx using the given cipher and password. When no
	 * secret key exists, keySize stays 0 and false is returned before anything is written.
	 */
	public final boolean saveKeyToBufferPEM(byte[] buf, int encAlgorithm, TSBSymmetricCryptoMode encMode, TSBInteger bufSize, String password) {
		boolean result = false;
		TSBInteger keySize = new TSBInteger();
		byte[] key = new byte[0];
		String tag;
		TSBInteger.assign(0).fpcDeepCopy(keySize);
		saveKeyToBuffer(key, keySize);
		if (TSBInteger.equal(keySize, 0))
			return result;
		try {
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[TSBInteger.assign(keySize)], false, true);
			saveKeyToBuffer(key, keySize);
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[TSBInteger.assign(keySize)], false, true);
			// The label defaults to the generic one and is narrowed for RSA, DSA, EC, EdDSA and
			// the GOST key classes.
			tag = "PRIVATE KEY";
			if(FKeyMaterial instanceof TElRSAKeyMaterial) {
				tag = "RSA PRIVATE KEY";
			}
			else if(FKeyMaterial instanceof TElDSAKeyMaterial) {
				tag = "DSA PRIVATE KEY";
			}
			else if(FKeyMaterial instanceof TElECKeyMaterial) {
				tag = "EC PRIVATE KEY";
			}
			else if(FKeyMaterial instanceof TElEdDSAKeyMaterial) {
				tag = "EDDSA PRIVATE KEY";
			}
			else if(FKeyMaterial instanceof TElGOST94KeyMaterial || FKeyMaterial instanceof TElGOST2001KeyMaterial) {
				tag = "GOST PRIVATE KEY";
			}
			byte[][] bufRef0 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef0, 0);
			bufRef0[0] = buf;
			int[] bufSizeLongRef0 = new int[]{bufSize.value};
			// bufSize carries the needed or written length back to the caller, so a first call
			// with size 0 works as a size query.
			result = SBPEM.encodeEx(key, bufRef0, bufSizeLongRef0, tag, encAlgorithm, encMode, password);
			buf = bufRef0[0];
			bufSize.value = bufSizeLongRef0[0];
		}
		finally {
			byte[][] LKey = new byte[][]{key};
			SBUtils.releaseArray(LKey);
			key = LKey[0];
		}
		return result;
	}
	
	/**
	 * Writes the PVK bytes only when the second pass returns status 0; the status is returned so
	 * callers can tell why nothing was written.
	 */
	public final int saveKeyToStreamPVK(OutputStream output, String password, boolean pvk3) throws IOException {
		int result = 0;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPVK(Buf, Size, password, pvk3);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = saveKeyToBufferPVK(Buf, Size, password, pvk3);
		if (result == 0)
			output.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
		byte[][] LBuf = new byte[][]{Buf};
		SBUtils.releaseArray(LBuf);
		Buf = LBuf[0];
		return result;
	}
	
	/**
	 * TElStream form of the PVK writer with the same write-on-success rule.
	 */
	public final int saveKeyToStreamPVK(TElStream output, String password, boolean pvk3) {
		int result = 0;
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		saveKeyToBufferPVK(Buf, Size, password, pvk3);
		Buf = (byte[]) system.fpc_setlength_dynarr_generic(Buf, new byte[TSBInteger.assign(Size)], false, true);
		result = saveKeyToBufferPVK(Buf, Size, password, pvk3);
		if (result == 0)
			output.write(Buf, 0, TSBInteger.assign(Size));
		return result;
	}
	
	/**
	 * Two-pass wrapper that returns the status of the second PVK pass and trims s[0] to the
	 * reported size.
	 */
	public final int saveKeyToBufferPVK(byte[][] s, String password, boolean pvk3) {
		int result = 0;
		TSBInteger bufferSize = new TSBInteger();
		s[0] = null;
		TSBInteger.assign(0).fpcDeepCopy(bufferSize);
		saveKeyToBufferPVK(s[0], bufferSize, password, pvk3);
		s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(bufferSize)], false, true);
		result = saveKeyToBufferPVK(s[0], bufferSize, password, pvk3);
		s[0] = (byte[]) system.fpc_setlength_dynarr_generic(s[0], new byte[TSBInteger.assign(bufferSize)], false, true);
		return result;
	}
	
	/**
	 * Makes a fresh 16-byte random salt; the length matches the saltlen written into the PVK
	 * header.
	 */
	public static final byte[] $saveKeyToBufferPVK$276$generateSalt(final PKCS10Vars58 $_fpc_nestedvars) {
		byte[] result = new byte[0];
		result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[16], false, true);
		SBRandom.sbRndGenerate(result, (result != null ? result.length : 0));
		return result;
	}
	
	/**
	 * RC4-encrypts blob[0] in place with the derived password as key: the cipher output goes into
	 * a temporary array and is copied back over the original bytes, and then the temporary is
	 * released.
	 */
	public static final void $saveKeyToBufferPVK$276$encryptBlob(final PKCS10Vars58 $_fpc_nestedvars, byte[] password, byte[][] blob) {
		TRC4Context ctx = new TRC4Context();
		byte[] tmpBuf = new byte[0];
		SBRC4.initialize(ctx, password);
		byte[][] tmpBufRef0 = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpBufRef0, 0);
		tmpBufRef0[0] = tmpBuf;
		SBRC4.encrypt(ctx, blob[0], tmpBufRef0, (blob[0]!= null ? blob[0].length : 0));
		tmpBuf = tmpBufRef0[0];
		SBBufferUtils.sbMove(tmpBuf, 0, blob[0], 0, (blob[0]!= null ? blob[0].length : 0));
		byte[][] LtmpBuf = new byte[][]{tmpBuf};
		SBUtils.releaseArray(LtmpBuf);
		tmpBuf = LtmpBuf[0];
	}
	
	/**
	 * Writes a PVK file image: a 24-byte header, then a 16-byte salt if encrypted, then the key
	 * blob. Status codes: 0 success, 20483 no private key, 20484 a public key code other than 0 or
	 * 4, 20485 blob failure, 20486 blob under 8 bytes, and 20487 buffer too small, with bufSize
	 * set to the required length. Example: a 596-byte blob needs 636 bytes with a password and 620
	 * without.
	 */
	public final int saveKeyToBufferPVK(byte[] buf, TSBInteger bufSize, String password, boolean pvk3) {
		int result = 0;
		TSBInteger keySize = new TSBInteger();
		TPVKHeader pvkHeader = new TPVKHeader();
		final PKCS10Vars58 $_fpc_nestedvars = new PKCS10Vars58();
		byte[] key = new byte[0];
		byte[] blob = new byte[0];
		byte[] salt = new byte[0];
		byte[] derivedPwd = new byte[0];
		byte[] rc4Key = new byte[0];
		byte KeyType;
		int blobSize;
		try {
			TSBInteger.assign(0).fpcDeepCopy(keySize);
			saveKeyToBuffer(key, keySize);
			// A zero key size means no secret key is available, so the method stops before any
			// blob is built.
			if (TSBInteger.equal(keySize, 0)) {
				result = 20483;
				return result;
			}
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[TSBInteger.assign(keySize)], false, true);
			if (!saveKeyToBuffer(key, keySize)) {
				result = 20483;
				return result;
			}
			key = (byte[]) system.fpc_setlength_dynarr_generic(key, new byte[TSBInteger.assign(keySize)], false, true);
			// Only public key codes 0 and 4 are supported; they pick key types 0x1 and 0x2 for the
			// blob writer.
			if (getPublicKeyAlgorithm() == 0)
				KeyType = (0x1);
			else if (getPublicKeyAlgorithm() == 4)
				KeyType = (0x2);
			else {
				result = 20484;
				return result;
			}
			byte[][] blobRef0 = new byte[1][];
			system.fpc_initialize_array_dynarr(blobRef0, 0);
			blobRef0[0] = blob;
			int[] blobSizeRef0 = new int[]{0};
			// The first writeMSKeyBlob call with size 0 learns the blob size; the second fills a
			// blob of that size and must report success.
			SBMSKeyBlob.writeMSKeyBlob(key, blobRef0, blobSizeRef0, KeyType);
			blob = blobRef0[0];
			blobSize = blobSizeRef0[0];
			if (blobSize > 0) {
				blob = (byte[]) system.fpc_setlength_dynarr_generic(blob, new byte[blobSize], false, true);
				byte[][] blobRef1 = new byte[1][];
				system.fpc_initialize_array_dynarr(blobRef1, 0);
				blobRef1[0] = blob;
				int[] blobSizeRef1 = new int[]{blobSize};
				boolean blobWritten = SBMSKeyBlob.writeMSKeyBlob(key, blobRef1, blobSizeRef1, KeyType);
				blob = blobRef1[0];
				blobSize = blobSizeRef1[0];
				if (!blobWritten) {
					result = 20485;
					return result;
				}
			} 
			else {
				result = 20485;
				return result;
			} 
			if (blobSize < 8) {
				result = 20486;
				return result;
			}
			// A nonempty password needs room for the header, the salt and the blob (blobSize +
			// 40); the size check comes before any salt is generated.
			if (!((password == null ? 0 : password.length()) <= 0)) {
				if (TSBInteger.lower(bufSize, blobSize + 40)) {
					TSBInteger.assign(blobSize + 40).fpcDeepCopy(bufSize);
					result = 20487;
					return result;
				}
				salt = $saveKeyToBufferPVK$276$generateSalt($_fpc_nestedvars);
				// The key is derived from the password bytes and the salt, with the derivation
				// flag set to the opposite of pvk3.
				derivedPwd = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(password), salt, !pvk3);
				// everything after the 8-byte blob header is encrypted
				rc4Key = (byte[]) system.fpc_setlength_dynarr_generic(rc4Key, new byte[blobSize - 8], false, true);
				SBBufferUtils.sbMove(blob, 8, rc4Key, 0, (rc4Key != null ? rc4Key.length : 0));
				byte[][] rc4KeyRef0 = new byte[1][];
				system.fpc_initialize_array_dynarr(rc4KeyRef0, 0);
				rc4KeyRef0[0] = rc4Key;
				$saveKeyToBufferPVK$276$encryptBlob($_fpc_nestedvars, derivedPwd, rc4KeyRef0);
				rc4Key = rc4KeyRef0[0];
				SBBufferUtils.sbMove(rc4Key, 0, blob, 8, blobSize - 8);
				pvkHeader.encrypted = 1;
				pvkHeader.saltlen = 16;
			} 
			else {
				// With no password the blob is stored unencrypted after the 24-byte header and
				// saltlen is 0, so no salt bytes are copied.
				if (TSBInteger.lower(bufSize, blobSize + 24)) {
					TSBInteger.assign(blobSize + 24).fpcDeepCopy(bufSize);
					result = 20487;
					return result;
				}
				pvkHeader.encrypted = 0;
				pvkHeader.saltlen = 0;
			} 
			// The header takes a fixed magic value, a zero reserved field, the key type (2 for key
			// type 0x2, otherwise 1) and the blob length.
			pvkHeader.magic = -1330253538;
			pvkHeader.reserved = (0);
			if (KeyType == (0x2))
				pvkHeader.keytype = 2;
			else
				pvkHeader.keytype = 1;
			pvkHeader.keylen = blobSize;
			// Layout offsets follow from saltlen: the salt at offset 24, and the blob at 24 +
			// saltlen, that is at 40 when encrypted or at 24 when not.
			SBBufferUtils.sbMove(SBX509.pvkHeaderToByteArray(pvkHeader), 0, buf, 0, 24);
			SBBufferUtils.sbMove(salt, 0, buf, 24, pvkHeader.saltlen);
			SBBufferUtils.sbMove(blob, 0, buf, pvkHeader.saltlen + 24, blobSize);
			// On success bufSize reports the bytes written, blobSize + saltlen + 24.
			TSBInteger.assign(blobSize + (pvkHeader.saltlen + 24)).fpcDeepCopy(bufSize);
		}
		finally {
			// All buffers holding key material, the salt and the derived key are released on every
			// return path, early returns included.
			byte[][] LKey = new byte[][]{key};
			byte[][] LBlob = new byte[][]{blob};
			byte[][] LRC4Key = new byte[][]{rc4Key};
			byte[][] LSalt = new byte[][]{salt};
			byte[][] LDerivedPwd = new byte[][]{derivedPwd};
			SBUtils.releaseArrays(LKey, LBlob, LRC4Key, LSalt, LDerivedPwd);
			key = LKey[0];
			blob = LBlob[0];
			rc4Key = LRC4Key[0];
			salt = LSalt[0];
			derivedPwd = LDerivedPwd[0];
		}
		return result;
	}
	
	/**
	 * Rebuilds both identifiers from the class of the loaded key: RSA, DSA, EC or EdDSA get a
	 * matching key identifier filled by saveParameters. The signature identifier is released and
	 * left null, and other key classes leave FAlgorithmIdentifier null. Without key material
	 * nothing changes.
	 */
	protected final void adjustAlgorithmValues() {
		if (FKeyMaterial == null)
			return;
		if (FAlgorithmIdentifier != null) {
			Object[] algRef = {FAlgorithmIdentifier};
			SBUtils.freeAndNil(algRef);
			FAlgorithmIdentifier = (TElAlgorithmIdentifier) algRef[0];
		}
		if (FSignatureAlgorithmIdentifier != null) {
			Object[] sigAlgRef = {FSignatureAlgorithmIdentifier};
			SBUtils.freeAndNil(sigAlgRef);
			FSignatureAlgorithmIdentifier = (TElAlgorithmIdentifier) sigAlgRef[0];
		}
		if(FKeyMaterial instanceof TElRSAKeyMaterial) {
			FAlgorithmIdentifier = new TElRSAAlgorithmIdentifier();
		}
		else if(FKeyMaterial instanceof TElDSAKeyMaterial) {
			FAlgorithmIdentifier = new TElDSAAlgorithmIdentifier();
		}
		else if(FKeyMaterial instanceof TElECKeyMaterial) {
			FAlgorithmIdentifier = new TElECAlgorithmIdentifier();
		}
		else if(FKeyMaterial instanceof TElEdDSAKeyMaterial) {
			FAlgorithmIdentifier = new TElEdDSAAlgorithmIdentifier();
		}
		// The identifier receives the key's parameters, such as the EC curve, so a later generate
		// with PreserveKeyMaterial can encode them.
		if (FAlgorithmIdentifier != null)
			FKeyMaterial.saveParameters(FAlgorithmIdentifier);
	}
	
	/**
	 * Parses a key with the factory and no password, then replaces FKeyMaterial and rebuilds the
	 * identifiers. Returns 0 on success, or 20485 when parsing failed and the default handler did
	 * not ask for a rethrow; in that case the existing key is kept.
	 */
	public final int loadKeyFromBuffer(byte[] value, int offset, int count) {
		int result = 0;
		TElPublicKeyMaterial kmNew = null;
		try {
			TElPublicKeyCryptoFactory pkc = new TElPublicKeyCryptoFactory(null);
			try {
				kmNew = pkc.createKeyInstance(value, offset, count, "");
			}
			finally {
				Object[] pkcRef = {pkc};
				SBUtils.freeAndNil(pkcRef);
			}
		}
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			result = 20485;
			return result;
		}
		// The old key is released only after the new one has been parsed, so a failed load does
		// not lose it.
		if (FKeyMaterial != null) {
			Object[] keyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		FKeyMaterial = kmNew;
		// adjustAlgorithmValues clears the signature identifier, so generate must supply one again
		// before signing.
		adjustAlgorithmValues();
		return result;
	}
	
	/**
	 * Same as loadKeyFromBuffer, except that the password is passed to the factory so encrypted
	 * PEM keys can be read.
	 */
	public final int loadKeyFromBufferPEM(byte[] value, int offset, int count, String password) {
		int result = 0;
		TElPublicKeyMaterial kmNew = null;
		try {
			TElPublicKeyCryptoFactory pkc = new TElPublicKeyCryptoFactory(null);
			try {
				kmNew = pkc.createKeyInstance(value, offset, count, password);
			}
			finally {
				Object[] pkcRef = {pkc};
				SBUtils.freeAndNil(pkcRef);
			}
		}
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			result = 20485;
			return result;
		}
		if (FKeyMaterial != null) {
			Object[] keyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		FKeyMaterial = kmNew;
		adjustAlgorithmValues();
		return result;
	}
	
	/**
	 * Reads count bytes via streamToBuffer and loads them as a key, returning the loader's status.
	 */
	public final int loadKeyFromStream(InputStream input, int count) {
		int result = 0;
		byte[] Buffer = SBUtils.streamToBuffer(input, count);
		result = loadKeyFromBuffer(Buffer, 0, (Buffer != null ? Buffer.length : 0));
		byte[][] LBuffer = new byte[][]{Buffer};
		SBUtils.releaseArray(LBuffer);
		Buffer = LBuffer[0];
		return result;
	}
	
	/**
	 * Reads count bytes and loads them as a key with the given password.
	 */
	public final int loadKeyFromStreamPEM(InputStream input, String password, int count) {
		int result = 0;
		byte[] Buffer = SBUtils.streamToBuffer(input, count);
		result = loadKeyFromBufferPEM(Buffer, 0, (Buffer != null ? Buffer.length : 0), password);
		byte[][] LBuffer = new byte[][]{Buffer};
		SBUtils.releaseArray(LBuffer);
		Buffer = LBuffer[0];
		return result;
	}
	
	/**
	 * A nonzero count is capped at the bytes left in the stream; for example count 500 with 300
	 * bytes left reads 300. A count of 0 reads everything from the current position.
	 */
	public final int loadKeyFromStream(TElStream input, int count) {
		int result = 0;
		byte[] A;
		long si = 0;
		if (count != 0) {
			si = input.getPosition();
			si = SBUtils.min(count, input.getLength() - si);
		} else {
			si = input.getPosition();
			si = input.getLength() - si;
		} 
		A = new byte[(int) si];
		input.read(A, 0, (A != null ? A.length : 0));
		result = loadKeyFromBuffer(A, 0, (A != null ? A.length : 0));
		return result;
	}
	
	/**
	 * PEM counterpart of the TElStream key loader, with the same rule for count.
	 */
	public final int loadKeyFromStreamPEM(TElStream input, String password, int count) {
		int result = 0;
		byte[] A;
		long si = 0;
		if (count != 0) {
			si = input.getPosition();
			si = SBUtils.min(count, input.getLength() - si);
		} else {
			si = input.getPosition();
			si = input.getLength() - si;
		} 
		A = new byte[(int) si];
		input.read(A, 0, (A != null ? A.length : 0));
		result = loadKeyFromBufferPEM(A, 0, (A != null ? A.length : 0), password);
		return result;
	}
	
	/**
	 * Parses extension-request attributes into FExtensions through TElExtensionReader. It handles
	 * each attribute whose OID equals either extension OID and reads only its first value.
	 * Extension entries that do not fit the expected shape are skipped without error; an attribute
	 * with no values throws.
	 */
	protected final void processAttributes() {
		TElASN1ConstrainedTag tag;
		TElExtensionReader extReader;
		if (FAttributes.getCount() > 0) {
			// Both the standard and the alternative extensions OID are accepted, mirroring the two
			// OIDs addExtensionsAttribute can write.
			for (int k = 0, stop_0 = FAttributes.getCount() - 1; k <= stop_0; k++)
				if ((SBBufferUtils.compareContent(FAttributes.getAttribute(k), SBConstants.SB_OID_CERT_EXTENSIONS)) || (SBBufferUtils.compareContent(FAttributes.getAttribute(k), SBConstants.SB_OID_CERT_EXTENSIONS_MS))) {
					tag = TElASN1ConstrainedTag.createInstance();
					extReader = new TElExtensionReader(FExtensions, false);
					try {
						if (FAttributes.getValue(k).getCount() == 0)
							throw new EElCertificateRequestError("Invalid PKCS10 data");
						
						// The first value must parse as exactly one SEQUENCE of extensions;
						// otherwise this attribute is skipped, and continue still passes through
						// finally, which releases the tag and reader.
						if (tag.loadFromBuffer(FAttributes.getValue(k).getItem(0))) {
							if ((tag.getCount() != 1) || (!tag.getField(0).checkType((byte) 48, true)))
								continue;
							TElASN1ConstrainedTag sequence = (TElASN1ConstrainedTag) tag.getField(0);
							for (int i = 0, stop_1 = sequence.getCount() - 1; i <= stop_1; i++) {
								if (sequence.getField(i).checkType((byte) 48, true)) {
									TElASN1ConstrainedTag extensionTag = (TElASN1ConstrainedTag) sequence.getField(i);
									// Each extension is a SEQUENCE whose first field must be an
									// OID (tag 6); entries without one are skipped.
									if ((extensionTag.getCount() <= 0) || (!extensionTag.getField(0).checkType((byte) 6, false)))
										continue;
									byte[] extOID = ((TElASN1SimpleTag) extensionTag.getField(0)).getContent();
									boolean critical = false;
									int C = 1;
									// C indexes the value field: without the optional BOOLEAN
									// critical flag the OCTET STRING is field 1, and with it,
									// field 2. Critical is true only when the BOOLEAN content is
									// the single byte 0xFF.
									if ((extensionTag.getCount() > 1) && (extensionTag.getField(1).checkType((byte) 1, false)))
									{ critical = (((TElASN1SimpleTag) extensionTag.getField(1)).getContent() != null) && 
												((((TElASN1SimpleTag) extensionTag.getField(1)).getContent()).length == 1) && 
												((((TElASN1SimpleTag) extensionTag.getField(1)).getContent()[0] & 0xFF) == 255); C++; }
									// The value must be an OCTET STRING (tag 4); its content is
									// handed to the reader with the OID and critical flag.
									if ((extensionTag.getCount() > C) && (extensionTag.getField(C).checkType((byte) 4, false))) {
										byte[] extensionValue = ((TElASN1SimpleTag) extensionTag.getField(C)).getContent();
										extReader.parseExtension(extOID, critical, extensionValue);
									}
								}
							}
						}
					}
					finally {
						Object[] tagRef = {tag};
						SBUtils.freeAndNil(tagRef);
						Object[] extReaderRef = {extReader};
						SBUtils.freeAndNil(extReaderRef);
					}
				}
		}
	}
	
	/**
	 * Returns the key size in bits reported by the key material, or 0 when none is held.
	 */
	public final int getPublicKeySize() {
		int result = 0;
		if (FKeyMaterial == null)
			result = 0;
		else
			result = FKeyMaterial.getBits();
		return result;
	}
	
	/**
	 * Returns 65535 when no public key identifier is held; saveKeyToBufferPVK relies on the
	 * returned code.
	 */
	public final int getPublicKeyAlgorithm() {
		int result = 0;
		if (FAlgorithmIdentifier == null)
			result = 65535;
		else
			result = FAlgorithmIdentifier.getAlgorithm();
		return result;
	}
	
	/**
	 * Returns 65535 when no signature identifier is held, for example right after
	 * loadKeyFromBuffer.
	 */
	public final int getSignatureAlgorithm() {
		int result = 0;
		if (FSignatureAlgorithmIdentifier == null)
			result = 65535;
		else
			result = FSignatureAlgorithmIdentifier.getAlgorithm();
		return result;
	}
	
	/**
	 * Opens the file with mode 66 and detects its format from the stream. If the default handler
	 * does not ask for a rethrow, failures to open or read give 0.
	 */
	public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> cls, String fileName) {
		int result = 0;
		try {
			TElFileStream fileStream = new TElFileStream(fileName, 66);
			try {
				result = detectCertReqFileFormat(cls, fileStream);
			}
			finally {
				Object[] fileStreamRef = {fileStream};
				SBUtils.freeAndNil(fileStreamRef);
			}
		}
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, "")) {
				// rethrowUnchecked lets a checked exception leave this method, which does not
				// declare it.
				throw rethrowUnchecked(E);
			}
		}
		return result;
	}
	
	/**
	 * Detects the request format by trial parsing a memory copy: 1 when loadFromStream succeeds, 2
	 * when PEM loading succeeds, 0 when neither does. loadFromBuffer also accepts Base64 text, so
	 * headerless Base64 is reported as 1.
	 */
	public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> cls, TElStream inputStream) {
		int result = 0;
		TElMemoryStream ms = new TElMemoryStream();
		try {
			// The remaining bytes are copied to a memory stream and the input position is
			// restored, so the caller's stream reads as before.
			int oldPosition = (int) inputStream.getPosition();
			SBStreams.copyStream(inputStream, ms, inputStream.getLength() - inputStream.getPosition());
			ms.setPosition(0L);
			inputStream.setPosition(oldPosition);
			TElCertificateRequest req = new TElCertificateRequest(null);
			try {
				try {
					// A count of 0 loads the whole memory copy; a parse error falls through to the
					// PEM attempt unless the handler asks for a rethrow.
					req.loadFromStream(ms, 0);
					result = 1;
					return result;
				}
				catch (Exception E) {
					if (SBBaseClasses.defaultExceptionHandler(E, "")) {
						throw E;
					}
				}
				// The memory stream is rewound because the DER attempt moved its position.
				ms.setPosition(0L);
				try {
					req.loadFromStreamPEM(ms, 0);
					result = 2;
					return result;
					
				}
				catch (Exception E) {
					if (SBBaseClasses.defaultExceptionHandler(E, "")) {
						throw E;
					}
				}
			}
			finally {
				Object[] reqRef = {req};
				SBUtils.freeAndNil(reqRef);
			}
		}
		finally {
			Object[] msRef = {ms};
			SBUtils.freeAndNil(msRef);
		}
		return result;
	}
	
	/**
	 * Same detection for an InputStream; the whole stream is read and consumed, and its position
	 * is not restored.
	 */
	public static int detectCertReqFileFormat(Class<? extends TElCertificateRequest> cls, InputStream inputStream) {
		int result = 0;
		byte[] fileContents = SBUtils.streamToBuffer(inputStream, 0);
		TElCertificateRequest req = new TElCertificateRequest(null);
		try {
			try {
				req.loadFromBuffer(fileContents);
				result = 1;
				return result;
			}
			catch (Exception E) {
				if (SBBaseClasses.defaultExceptionHandler(E, "")) {
					throw E;
				}
			}
			try {
				req.loadFromBufferPEM(fileContents);
				result = 2;
				return result;
				
			}
			catch (Exception E) {
				if (SBBaseClasses.defaultExceptionHandler(E, "")) {
					throw E;
				}
			}
		}
		finally {
			Object[] reqRef = {req};
			SBUtils.freeAndNil(reqRef);
		}
		return result;
	}
	
	/**
	 * With option bit 1 set, computes a key identifier by hashing the public key bytes and puts it
	 * in the subject key identifier extension. generate calls it before encoding, so the extension
	 * enters the attributes written by writeAttributes.
	 */
	protected final void setupExtensions() {
		byte[] tmpSPKI = new byte[0];
		TSBInteger Count = new TSBInteger();
		TElHashFunction hash;
		byte[] KeyID = new byte[0];
		if (((short) (FOptions & (short) 1)) == 1) {
			if (FKeyMaterial instanceof TElPublicKeyMaterial) {
				// Bit 2 of the Included mask is turned on alongside the key identifier set below,
				// so writeAttributes sees a nonzero mask and adds the extensions attribute.
				FExtensions.setIncluded(FExtensions.getIncluded() | 2);
				TSBInteger.assign(0).fpcDeepCopy(Count);
				// Two-pass savePublic: the first call with a 0 count learns the size, and the
				// second writes the public key into tmpSPKI.
				FKeyMaterial.savePublic(tmpSPKI, 0, Count);
				tmpSPKI = (byte[]) system.fpc_setlength_dynarr_generic(tmpSPKI, new byte[TSBInteger.assign(Count)], false, true);
				FKeyMaterial.savePublic(tmpSPKI, 0, Count);
				// subject key identifier is the SHA-1 hash of the public key
				hash = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
				try {
					hash.update(tmpSPKI, 0, TSBInteger.assign(Count));
					KeyID = hash.finish();
				}
				finally {
					Object[] hashRef = {hash};
					SBUtils.freeAndNil(hashRef);
				}
				// The digest of those bytes becomes the key identifier value.
				FExtensions.getSubjectKeyIdentifier().setKeyIdentifier(KeyID);
			} 
		} 
	}
	
	/**
	 * Stores a clone of m, so the caller keeps ownership of its object; the identifiers are not
	 * updated here, so generate or loadKey* must set them.
	 */
	public final void setKeyMaterial(TElPublicKeyMaterial m) {
		if (FKeyMaterial != null) {
			Object[] keyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(keyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) keyMaterialRef[0];
		}
		FKeyMaterial = (TElPublicKeyMaterial)m.clone();
		// RSA keys are put in raw public key mode to match the form writeSubjectPublicKeyInfo and
		// createKeyMaterial use.
		if(FKeyMaterial instanceof TElRSAKeyMaterial)
			((TElRSAKeyMaterial) FKeyMaterial).setRawPublicKey(true);
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Returns the live attribute list; changes made through it are encoded by the next generate.
	 */
	public TElPKCS7Attributes getAttributes() {
		return FAttributes;
	}
	
	public TElCertificateExtensions getExtensions() {
		return FExtensions;
	}
	
	/**
	 * Returns the owned key material, not a copy; it is released when the request is cleared,
	 * reloaded or destroyed.
	 */
	public TElPublicKeyMaterial getKeyMaterial() {
		return FKeyMaterial;
	}
	
	/**
	 * Returns a copy of the callback, so changing it does not affect this request until it is
	 * passed to setOnRemoteSign.
	 */
	public TSBCSRRemoteSignEvent getOnRemoteSign() {
		TSBCSRRemoteSignEvent _value = new TSBCSRRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(_value);
		return _value;
	}
	
	/**
	 * Bit flags read by writeName, addExtensionsAttribute and setupExtensions.
	 */
	public short getOptions() {
		return FOptions;
	}
	
	/**
	 * When true, generate reuses the current key material.
	 */
	public boolean getPreserveKeyMaterial() {
		return FPreserveKeyMaterial;
	}
	
	public TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier() {
		return FAlgorithmIdentifier;
	}
	
	public TElRemoteSigningParams getRemoteSigningParams() {
		return FRemoteSigningParams;
	}
	
	public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
		return FSignatureAlgorithmIdentifier;
	}
	
	/**
	 * Returns the live subject name; generate encodes it, and writeName may re-tag its entries.
	 */
	public TElRelativeDistinguishedName getSubject() {
		return FName;
	}
	
	public int getVersion() {
		return FVersion;
	}
	
	/**
	 * Copies the callback into the owned field rather than keeping the caller's object.
	 */
	public void setOnRemoteSign(TSBCSRRemoteSignEvent value) {
		value.fpcDeepCopy(FOnRemoteSign);
	}
	
	/**
	 * Takes effect at the next generate, since the flags are read only while encoding.
	 */
	public void setOptions(short value) {
		FOptions = value;
	}
	
	public void setPreserveKeyMaterial(boolean value) {
		FPreserveKeyMaterial = value;
	}
	
	/**
	 * Written into the request info by generate; any load overwrites it with the parsed version.
	 */
	public void setVersion(int value) {
		FVersion = value;
	}
	
	/**
	 * Casts to the erased type parameter T so any Throwable, checked ones included, is thrown
	 * without being declared; it never returns normally, and its return type lets call sites write
	 * throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
