package obnorix.Base;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.system;

public class TElX509Certificate extends TSBBaseObject {

	protected TElPublicKeyMaterial FKeyMaterial;
	protected final boolean getCertificateSelfSigned() {
		boolean result = false;

		// A certificate counts as self-signed only when issuer and subject names match; if both
		// key identifier extensions are present they must match as well.
		result = SBRDN.compareRDN(FIssuerRDN, FSubjectRDN);
		if (result) {
			// Bit 2 of the included mask is the subject key identifier and bit 1 the authority key
			// identifier, going by the getters compared below; when either is absent the name
			// match alone decides.
			if (((FCertificateExtensions.getIncluded() & 2) == 2) && ((FCertificateExtensions.getIncluded() & 1) == 1)) {
				result = SBBufferUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
			}
		}
		return result;
	}

	public final boolean validate() {
		boolean result = false;

		TElPublicKeyCrypto crypto = null;
		SBUtils.checkLicenseKey();
		try {
			// Only a self-signed certificate can be checked against its own key, so any other
			// certificate returns false here without touching the signature.
			if ((getSelfSigned() && (FSignatureAlgorithm != null))) {
				// The signature algorithm identifier must agree with the certificate's own public
				// key algorithm; any pairing not listed falls through to the final branch and
				// returns false.
				if (((getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) && ((getPublicKeyAlgorithm() == 0) || (getPublicKeyAlgorithm() == 11)))

					|| ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 0))) {

					crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
					((TElRSAPublicKeyCrypto) crypto).setUseAlgorithmPrefix(true);
				} else if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) && (getPublicKeyAlgorithm() == 4)) {
					crypto = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if (((getPublicKeyAlgorithm() == 21) && (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier))) {
					crypto = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if ((SBX509.isEDDSAPublicKeyAlgorithm(getPublicKeyAlgorithm()) && (getSignatureAlgorithmIdentifier() instanceof TElEdDSAAlgorithmIdentifier))) {
					// The EdDSA signature identifier takes its variant from the subject public key
					// identifier, so the verifier uses the same curve variant as the key.
					crypto = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
					((TElEdDSAAlgorithmIdentifier) (getSignatureAlgorithmIdentifier())).setVariant(((TElEdDSAAlgorithmIdentifier) (FtbsCertificate.getSubjectPublicKeyInfo().getPublicKeyAlgorithmIdentifier())).getVariant());
				} else if ((getPublicKeyAlgorithm() == 23) && (getSignatureAlgorithm() == 25)) {
					crypto = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else if ((getPublicKeyAlgorithm() == 24) && (getSignatureAlgorithm() == 26)) {
					crypto = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
				} else {
					// An unsupported algorithm pairing returns false rather than raising, so
					// callers cannot tell "unsupported" from "invalid signature".
					return result;
				}

				try {
					crypto.setKeyMaterial(FKeyMaterial);
					crypto.loadParameters(FSignatureAlgorithm);
					crypto.setInputIsHash(false);
					byte[] signature = getSignature();
					byte[] signatureForLength = getSignature();
					// The signature covers only the to-be-signed part, located by
					// FCertificateOffset and FCertificateSize inside FPData; a status ordinal of 0
					// means the signature verified.
					result = crypto.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, ((signatureForLength != null)) ? (signatureForLength.length) : (0)).fpcOrdinal() == 0;
				} finally {
					{
						// freeAndNil takes a one-element holder so it can clear the reference; the
						// finally block releases the verifier on both success and exceptions.
						Object []cryptoHolder = {crypto};
						SBUtils.freeAndNil(cryptoHolder);
						crypto = (TElPublicKeyCrypto)cryptoHolder[0];
					}
				}
			}
		} catch (java.lang.Exception e) {
			// Exceptions are rethrown only when the default handler asks for it; otherwise the
			// method returns false.
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Verifies this certificate's signature with the key of CACert; the names and key identifiers
	 * of the two certificates are not compared here.
	 */
	public final boolean validateWithCA(TElX509Certificate CACert) {
		boolean result = false;

		TElPublicKeyCrypto crypto = null;
		try {
			// Each branch first checks that the CA's key algorithm can produce this signature
			// algorithm and returns false on a mismatch before any verifier is built.
			if ((FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)) {
				if ((CACert.getPublicKeyAlgorithm() != 0)) {
					return result;
				}

				crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)) {
				if (!((CACert.getPublicKeyAlgorithm() == 0) || (CACert.getPublicKeyAlgorithm() == 11))) {
					return result;
				}

				crypto = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if (((FSignatureAlgorithm.getAlgorithm() == 5) || (FSignatureAlgorithm.getAlgorithm() == 34) || (FSignatureAlgorithm.getAlgorithm() == 35))) {
				if (!(CACert.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier)) {
					return result;
				}

				crypto = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier)) {
				if ((CACert.getPublicKeyAlgorithm() != 21)) {
					return result;
				}

				crypto = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm instanceof TElEdDSAAlgorithmIdentifier)) {
				if (!(SBX509.isEDDSAPublicKeyAlgorithm(CACert.getPublicKeyAlgorithm()))) {
					return result;
				}

				crypto = new TElEdDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm.getAlgorithm() == 25)) {
				if ((CACert.getPublicKeyAlgorithm() != 23)) {
					return result;
				}

				crypto = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else if ((FSignatureAlgorithm.getAlgorithm() == 26)) {
				if ((CACert.getPublicKeyAlgorithm() != 24)) {
					return result;
				}

				crypto = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
			} else {
				return result;
			}

			try {
				// The CA's key material is used, not FKeyMaterial, which is the only difference in
				// the verification steps from validate.
				crypto.setKeyMaterial(CACert.getKeyMaterial());
				crypto.loadParameters(FSignatureAlgorithm);
				crypto.setInputIsHash(false);
				byte[] signature = getSignature();
				byte[] signatureForLength = getSignature();
				result = crypto.verifyDetached(FPData, FCertificateOffset, FCertificateSize, signature, 0, ((signatureForLength != null)) ? (signatureForLength.length) : (0)).fpcOrdinal() == 0;
			} finally {
				{
					Object []cryptoHolder = {crypto};
					SBUtils.freeAndNil(cryptoHolder);
					crypto = (TElPublicKeyCrypto)cryptoHolder[0];
				}
			}
		} catch (java.lang.Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		return result;
	}

	public final int getSignatureAlgorithm() {
		int alg = 0;

		// 32767 is returned when no signature algorithm has been parsed.
		if ((FSignatureAlgorithm != null)) {
			alg = FSignatureAlgorithm.getAlgorithm();
		} else {
			alg = 32767;
		}
		return alg;
	}

	/**
	 * Always allocates a fresh array of FAllSize bytes and copies the whole stored encoding, not
	 * just the signed part.
	 */
	public final boolean saveToBuffer(byte[][] buffer) {
		buffer[0] = null;
		buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[FAllSize], false, true);
		SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
		return true;
	}

	public final boolean saveToBuffer(byte[][] buffer, int[] bufferSize) {
		boolean result = false;

		// When the buffer is too small nothing is copied, but bufferSize still receives the
		// required size so the caller can allocate and call again.
		if ((FAllSize <= bufferSize[0])) {
			bufferSize[0] = FAllSize;
			SBBufferUtils.sbMove(FPData, 0, buffer[0], 0, FAllSize);
			result = true;
		} else {
			bufferSize[0] = FAllSize;
		}
		return result;
	}

	public final void saveToStream(OutputStream stream) {
		byte[] buffer = {};
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		// Passing a size of 0 makes saveToBuffer report FAllSize without copying, except when
		// FAllSize is itself 0.
		saveToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		// The second call receives an array of exactly the reported size, so the copy succeeds and
		// bufSize holds the byte count to write.
		saveToBuffer(bufferHolder, bufSize);
		SBStreams.streamWrite(stream, bufferHolder[0], 0, bufSize[0]);
	}

	public final void saveToStream(TElStream stream) {
		byte[] buffer = {};
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveToBuffer(bufferHolder, bufSize);
		stream.write(bufferHolder[0], 0, bufSize[0]);
	}


	public final boolean saveKeyToBuffer(byte[][] buffer) {
		boolean result = false;

		buffer[0] = null;
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer[0];
		// -1 asks for a buffer allocated to fit the key
		int[] bufSize = {-1};
		result = saveKeyToBuffer(bufferHolder, bufSize);
		buffer[0] = bufferHolder[0];

		return result;
	}

	public final boolean saveKeyToBuffer(byte[][] buffer, int[] bufferSize) {
		boolean result = false;

		TSBInteger size = new TSBInteger();
		byte[] dummy = {};

		try {
			if ((FKeyMaterial != null)) {
				// A size of -1 means the key buffer is sized here: the first saveSecret call only
				// measures, then the array is allocated and filled.
				if ((bufferSize[0] == -1)) {
					TSBInteger.assign(0).fpcDeepCopy(size);
					FKeyMaterial.saveSecret(buffer[0], 0, size);
					buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(size)], false, true);
					FKeyMaterial.saveSecret(buffer[0], 0, size);
					// The array is trimmed again because the second save may report a different
					// length than the first.
					buffer[0] = (byte [])system.fpc_setlength_dynarr_generic(buffer[0], new byte[TSBInteger.assign(size)], false, true);
					bufferSize[0] = TSBInteger.assign(size);
					result = true;
				} else {
					TSBInteger.assign(0).fpcDeepCopy(size);
					((TElPublicKeyMaterial) (FKeyMaterial)).setStoreFormat(TSBKeyStoreFormat.ksfRaw);
					((TElPublicKeyMaterial) (FKeyMaterial)).saveSecret(dummy, 0, size);
					// Key bytes are written only when they fit; bufferSize always returns the
					// needed size, so callers can retry with a larger buffer.
					result = TSBInteger.lower_or_equal(size, bufferSize[0]);
					if ((result)) {
						FKeyMaterial.saveSecret(buffer[0], 0, size);
					}

					bufferSize[0] = TSBInteger.assign(size);
				}
			}
		} catch (java.lang.Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
				throw e;
			}
		}
		// Returns false when there is no key material, leaving the buffer and its size unchanged.
		return result;
	}

	public final void saveKeyToStream(OutputStream stream) {
		byte[] buffer = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveKeyToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveKeyToBuffer(bufferHolder, bufSize);
		buffer = bufferHolder[0];
		SBStreams.streamWrite(stream, buffer, 0, bufSize[0]);
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = buffer;
		// The key bytes are released after they are written, since the array holds secret key
		// data.
		SBUtils.releaseArray(releaseHolder);
	}

	public final void saveKeyToStream(TElStream stream) {
		byte[] buffer = (byte [])system.fpc_setlength_dynarr_generic(new byte[0], new byte[0], false, true);
		// The first call only reports the required size
		byte[][] sizeQueryBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(sizeQueryBuffer, 0);
		sizeQueryBuffer[0] = buffer;
		int[] bufSize = new int[1];
		int[] requiredSize = {0};
		saveKeyToBuffer(sizeQueryBuffer, requiredSize);
		bufSize[0] = requiredSize[0];
		buffer = (byte [])system.fpc_setlength_dynarr_generic(sizeQueryBuffer[0], new byte[requiredSize[0]], false, true);
		byte[][] bufferHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufferHolder, 0);
		bufferHolder[0] = buffer;
		saveKeyToBuffer(bufferHolder, bufSize);
		stream.write(bufferHolder[0], 0, bufSize[0]);
	}

	public final void loadKeyFromBuffer(byte[] buffer) {
		loadKeyFromBuffer(buffer, 0, ((buffer != null)) ? (buffer.length) : (0));
	}

	public final void loadKeyFromBuffer(byte[] buffer, int offset, int count) {
		byte[] buf = {};
		byte[] decodedBuf = {};

		if (FKeyMaterial == null) {
			return;
		}

		// The old secret is cleared before the count check, so an empty input leaves the
		// certificate with no private key.
		FKeyMaterial.clearSecret();
		if (count == 0) {
			return;
		}

		// The whole array is cloned only when it starts at offset 0 and fits within count;
		// otherwise exactly count bytes are copied from offset.
		if (offset == 0 && ((buffer != null) ? buffer.length : 0) <= count) {
			buf = SBBufferUtils.cloneArray(buffer);
		} else {
			buf = (byte [])system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
			SBBufferUtils.sbMove(buffer, offset, buf, 0, count);
		}

		// Base64-encoded key data is decoded before it is loaded
		if (SBPEM.isBase64UnicodeSequence(buf, 0, (buf != null) ? buf.length : 0)) {
			byte[] sizedBuf = (byte [])system.fpc_setlength_dynarr_generic(decodedBuf, new byte[count], false, true);
			byte[][] decodedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(decodedHolder, 0);
			decodedHolder[0] = sizedBuf;
			// The decoded array starts at count bytes because decoding never makes data longer;
			// count then becomes the decoded length.
			int[] decodedSize = {count};
			SBEncoding.base64UnicodeDecode(buf, decodedHolder, decodedSize);
			decodedBuf = decodedHolder[0];
			count = decodedSize[0];
		} else if (SBPEM.isBase64Sequence(buf, 0, (buf != null) ? buf.length : 0)) {
			byte[] sizedBuf = (byte [])system.fpc_setlength_dynarr_generic(decodedBuf, new byte[count], false, true);
			byte[][] decodedHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(decodedHolder, 0);
			decodedHolder[0] = sizedBuf;
			int[] decodedSize = {count};
			SBEncoding.base64Decode(buf, decodedHolder, decodedSize);
			decodedBuf = decodedHolder[0];
			count = decodedSize[0];
		} else {
			decodedBuf = buf;
		}

		FKeyMaterial.loadSecret(decodedBuf, 0, count);
		byte[][] decodedReleaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(decodedReleaseHolder, 0);
		decodedReleaseHolder[0] = decodedBuf;
		// Both the decoded and the raw copies are released after loading, because they hold key
		// material.
		SBUtils.releaseArray(decodedReleaseHolder);
		byte[][] bufReleaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(bufReleaseHolder, 0);
		bufReleaseHolder[0] = buf;
		SBUtils.releaseArray(bufReleaseHolder);
	}

	public final void loadKeyFromStream(TElStream stream, int count) {
		byte[] buf = {};

		if (count != 0) {
			// A nonzero count is capped at the bytes left in the stream; 0 means read the whole
			// rest of the stream.
			count = (int)(SBUtils.min((long) count, (long) (int)(SBStreams.streamBytesRemaining(stream))));
		} else {
			count = (int)(SBStreams.streamBytesRemaining(stream));
		}

		// Nothing is loaded and the existing key is kept when the stream has no bytes left.
		if (count <= 0) {
			return;
		}

		buf = (byte [])system.fpc_setlength_dynarr_generic(buf, new byte[count], false, true);
		try {
			byte[][] readHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(readHolder, 0);
			readHolder[0] = buf;
			SBStreams.streamRead(stream, readHolder, 0, count);
			buf = readHolder[0];
			loadKeyFromBuffer(buf);
		} finally {
			{
				byte[][] releaseHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(releaseHolder, 0);
				releaseHolder[0] = buf;
				SBUtils.releaseArray(releaseHolder);
			}
		}
	}

	public final void loadKeyFromStream(InputStream stream, int count) {
		byte[] buf = {};

		buf = SBUtils.streamToBuffer(stream, count);
		loadKeyFromBuffer(buf);
	}

	protected int FAllSize;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

	protected TElAlgorithmIdentifier FSignatureAlgorithm;

	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	protected final void addFieldByOID(TName value, byte[] oid, byte oidLen, byte[] stringValue) {
		int len = 0;
		String stringValueStr = "";

		len = oidLen & 0xff;
		stringValueStr = SBASN1Tree.asn1ReadString(stringValue, len);
		if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COMMON_NAME)) {
			value.CommonName = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_COUNTRY)) {
			value.Country = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_LOCALITY)) {
			value.Locality = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)) {
			value.StateOrProvince = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION)) {
			value.Organization = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)) {
			value.OrganizationUnit = stringValueStr;
		} else if (SBBufferUtils.compareContent(oid, SBConstants.SB_CERT_OID_EMAIL)) {
			value.EMailAddress = stringValueStr;
		}
	}

	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;

	protected TElCertificateExtensions FCertificateExtensions;

	public final int loadFromBufferPEM(byte[] buffer, String passphrase) {
		return loadFromBufferPEM(buffer, 0, ((buffer != null)) ? (buffer.length) : (0), passphrase);
	}

	protected byte[] FPData;
	protected int FCertificateSize;
	protected int FCertificateOffset;

}
