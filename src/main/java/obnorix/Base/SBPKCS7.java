package obnorix.Base;

import org.freepascal.rtl.system;

/**
 * PKCS#7 / CMS content type OIDs and the reading and writing of the structures that the message
 * classes share: ContentInfo (SEQUENCE { contentType, [0] EXPLICIT content }), SignerInfo and
 * IssuerAndSerialNumber. The processX functions return 0 or a PKCS#7 error code of SBPKCS7Utils.
 */
public final class SBPKCS7
{
	// 1.2.840.113549.1.7.1 .. 1.2.840.113549.1.7.6
	public static final TByteArrayConst SB_OID_PKCS7_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x01 });
	public static final TByteArrayConst SB_OID_PKCS7_SIGNED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x02 });
	public static final TByteArrayConst SB_OID_PKCS7_ENVELOPED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x03 });
	public static final TByteArrayConst SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x04 });
	public static final TByteArrayConst SB_OID_PKCS7_DIGESTED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x05 });
	public static final TByteArrayConst SB_OID_PKCS7_ENCRYPTED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x07, (byte)0x06 });
	// 1.2.840.113549.1.9.16.1.2 authenticated data, .1.9 compressed data, .1.23 auth-enveloped data, .1.31 timestamped data
	public static final TByteArrayConst SB_OID_PKCS7_AUTHENTICATED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x01, (byte)0x02 });
	public static final TByteArrayConst SB_OID_PKCS7_COMPRESSED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x01, (byte)0x09 });
	public static final TByteArrayConst SB_OID_PKCS7_AUTH_ENVELOPED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x01, (byte)0x17 });
	public static final TByteArrayConst SB_OID_PKCS7_TIMESTAMPED_DATA = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x01, (byte)0x1f });
	// 1.2.840.113549.1.9.16.3.8 zlib compression
	public static final TByteArrayConst SB_OID_PKCS7_COMPRESSION_ZLIB = TByteArrayConst.assign(new byte[] { (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86, (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x09, (byte)0x10, (byte)0x03, (byte)0x08 });

	public static final void raisePKCS7Error(int ErrorCode)
	{
		// Always throws.
		throw new EObnoRixError(ErrorCode, "Invalid PKCS#7 data (error %d)", ErrorCode);
	}

	static final byte[] tagToBuffer(TElASN1CustomTag Tag)
	{
		byte[][] ref = new byte[][] { new byte[0] };
		int[] size = new int[] { 0 };
		// The first save only sizes: size[0] then gives the length, the buffer is grown to it and
		// the tag saved again.
		Tag.saveToBuffer(ref, size);
		ref[0] = (byte[])system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
		Tag.saveToBuffer(ref, size);
		// Cut to the size the second save reports.
		return (byte[])system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
	}

	/**
	 * Checks the ContentInfo form and returns the content type; the content tag (inside [0]) or
	 * null when there is none goes to Content[0]. Null when the form is wrong.
	 */
	static final byte[] readContentInfo(TElASN1ConstrainedTag Tag, TElASN1CustomTag[] Content)
	{
		Content[0] = null;
		// Field 0 must be a primitive OBJECT IDENTIFIER (0x06); an optional second field must be a
		// constructed [0] (0xA0) holding exactly one element.
		if ((Tag.getCount() < 1) || (Tag.getCount() > 2) || !Tag.getField(0).checkType((byte)0x06, false))
			return null;
		byte[] type = ((TElASN1SimpleTag)Tag.getField(0)).getContent();
		// Without the [0] field the type is still returned and Content[0] stays null, as for
		// detached content.
		if (Tag.getCount() == 2)
		{
			if (!Tag.getField(1).checkType((byte)0xA0, true))
				return null;
			TElASN1ConstrainedTag explicit = (TElASN1ConstrainedTag)Tag.getField(1);
			if (explicit.getCount() != 1)
				return null;
			Content[0] = explicit.getField(0);
		}
		return type;
	}

	/**
	 * Adds the content as parts: each primitive OCTET STRING (also inside a constructed, chunked
	 * OCTET STRING) is one part; content of any other type is one part holding its whole encoding.
	 */
	static final void collectParts(TElASN1CustomTag Content, java.util.List<TElASN1DataSource> Parts)
	{
		// 0x04 is a primitive OCTET STRING, 0x24 a constructed one whose chunks may nest further.
		if (Content.checkType((byte)0x04, false))
			Parts.add(((TElASN1SimpleTag)Content).getDataSource());
		else if (Content.checkType((byte)0x24, true))
		{
			TElASN1ConstrainedTag chunks = (TElASN1ConstrainedTag)Content;
			for (int i = 0; i < chunks.getCount(); i++)
				collectParts(chunks.getField(i), Parts);
		}
		else
		{
			// Any other content goes in as one part, header included.
			TElASN1DataSource ds = new TElASN1DataSource();
			ds.init(tagToBuffer(Content));
			Parts.add(ds);
		}
	}

	/**
	 * Reads an encapsulated ContentInfo into the signed data's content parts. With ReadOnly the
	 * parts keep referring to the parsed buffer rather than copies. False for a malformed
	 * ContentInfo.
	 */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7SignedData SignedData, boolean ReadOnly, byte[][] ContentType)
	{
		TElASN1CustomTag[] content = new TElASN1CustomTag[1];
		byte[] type = readContentInfo(Tag, content);
		if (type == null)
			return false;
		// ContentType is set only when the form is right.
		ContentType[0] = type;
		if (content[0] != null)
		{
			java.util.ArrayList<TElASN1DataSource> parts = new java.util.ArrayList<TElASN1DataSource>();
			collectParts(content[0], parts);
			for (TElASN1DataSource ds : parts)
			{
				// ReadOnly adds the data sources themselves; otherwise each part is copied out
				// with toBuffer.
				if (ReadOnly)
					SignedData.addContentPart(ds);
				else
					SignedData.addContentPart(ds.toBuffer());
			}
		}
		return true;
	}

	/**
	 * As for signed data, into the authenticated data's content parts.
	 */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7AuthenticatedData AuthData, boolean ReadOnly, byte[][] ContentType)
	{
		TElASN1CustomTag[] content = new TElASN1CustomTag[1];
		byte[] type = readContentInfo(Tag, content);
		if (type == null)
			return false;
		ContentType[0] = type;
		if (content[0] != null)
		{
			java.util.ArrayList<TElASN1DataSource> parts = new java.util.ArrayList<TElASN1DataSource>();
			collectParts(content[0], parts);
			for (TElASN1DataSource ds : parts)
			{
				if (ReadOnly)
					AuthData.addContentPart(ds);
				else
					AuthData.addContentPart(ds.toBuffer());
			}
		}
		return true;
	}

	/**
	 * Reads a ContentInfo's content (the OCTET STRING bytes, joined when chunked) into Content[0].
	 * When Size[0] is smaller than the content, only the needed size is put in Size[0] and false is
	 * returned.
	 */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, byte[][] Content, int[] Size, byte[][] ContentType)
	{
		TElASN1CustomTag[] content = new TElASN1CustomTag[1];
		byte[] type = readContentInfo(Tag, content);
		if (type == null)
			return false;
		ContentType[0] = type;
		// Absent content gives empty data.
		byte[] data = SBUtils.emptyArray();
		if (content[0] != null)
		{
			java.util.ArrayList<TElASN1DataSource> parts = new java.util.ArrayList<TElASN1DataSource>();
			collectParts(content[0], parts);
			for (TElASN1DataSource ds : parts)
				data = SBBufferUtils.sbConcatArrays(data, ds.toBuffer());
		}
		// A null Content[0] always gives false, even for empty content; Size[0] then holds the
		// length needed for a second call.
		if ((Size[0] < data.length) || (Content[0] == null) || (Content[0].length < data.length))
		{
			Size[0] = data.length;
			return false;
		}
		System.arraycopy(data, 0, Content[0], 0, data.length);
		Size[0] = data.length;
		return true;
	}

	/**
	 * Reads IssuerAndSerialNumber (SEQUENCE { issuer Name, serialNumber INTEGER }) or, as in CMS
	 * SignerIdentifier / RecipientIdentifier, a [0] subject key identifier.
	 */
	public static final int processIssuerAndSerialNumber(TElASN1CustomTag Tag, TElPKCS7Issuer Issuer)
	{
		// Reset first so nothing from an earlier issuer remains on any return path.
		Issuer.reset();
		// 0x80 is the primitive context tag [0].
		if (Tag.checkType((byte)0x80, false))
		{
			Issuer.setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
			Issuer.setSubjectKeyIdentifier(((TElASN1SimpleTag)Tag).getContent());
			return 0;
		}
		if (!Tag.checkType((byte)0x30, true))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)Tag;
		// The issuer must be a SEQUENCE (0x30) and the serial an INTEGER (0x02); the serial is
		// kept as its raw content bytes.
		if ((seq.getCount() != 2) || !seq.getField(0).checkType((byte)0x30, true) || !seq.getField(1).checkType((byte)0x02, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		if (!Issuer.getIssuer().loadFromTag((TElASN1ConstrainedTag)seq.getField(0), true))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		Issuer.setSerialNumber(((TElASN1SimpleTag)seq.getField(1)).getContent());
		Issuer.setIssuerType(TSBPKCS7IssuerType.itIssuerAndSerialNumber);
		return 0;
	}

	/**
	 * Writes the issuer as IssuerAndSerialNumber, or as [0] subject key identifier.
	 */
	public static final void saveIssuerAndSerialNumber(TElASN1ConstrainedTag Tag, TElPKCS7Issuer Issuer)
	{
		if (Issuer.getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier)
		{
			// the caller gave a constructed tag; the identifier goes into it as its only field
			Tag.setTagId((byte)0x30);
			// The tag itself is not written, so only the [0] field appears in the parent's
			// encoding.
			Tag.setWriteHeader(false);
			TElASN1SimpleTag ski = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			ski.setTagId((byte)0x80);
			ski.setContent(Issuer.getSubjectKeyIdentifier());
			return;
		}
		Tag.setTagId((byte)0x30);
		TElASN1ConstrainedTag name = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
		Issuer.getIssuer().saveToTag(name);
		TElASN1SimpleTag serial = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		serial.setTagId((byte)0x02);
		serial.setContent(Issuer.getSerialNumber());
	}

	/**
	 * Reads a SignerInfo (RFC 5652, 5.3) into the signer. The signed attributes are kept as
	 * received (re-tagged as SET) for digesting, and the signer's encoding is kept.
	 */
	public static final int processSignerInfo(TElASN1CustomTag Tag, TElPKCS7Signer Signer)
	{
		if (!Tag.checkType((byte)0x30, true))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag)Tag;
		// At least version, signer id, digest algorithm, signature algorithm and signature, so
		// field 3 below always exists.
		if ((seq.getCount() < 5) || !seq.getField(0).checkType((byte)0x02, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		Signer.FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)seq.getField(0));
		// Versions 0..3 are accepted. On an error return the fields read so far stay in the
		// signer.
		if ((Signer.FVersion < 0) || (Signer.FVersion > 3))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION;
		int r = processIssuerAndSerialNumber(seq.getField(1), Signer.FIssuer);
		if (r != 0)
			return r;
		byte[][] alg = new byte[][] { Signer.FDigestAlgorithm };
		byte[][] params = new byte[][] { Signer.FDigestAlgorithmParams };
		r = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(2), alg, params, false);
		if (r != 0)
			return r;
		Signer.FDigestAlgorithm = alg[0];
		Signer.FDigestAlgorithmParams = params[0];
		int i = 3;
		// Cleared first so a signer without [0] attributes keeps none from an earlier read.
		Signer.FAuthenticatedAttributes.clear();
		Signer.FAuthenticatedAttributesPlain = SBUtils.emptyArray();
		Signer.FSortedAuthenticatedAttributesPlain = SBUtils.emptyArray();
		if (seq.getField(i).checkType((byte)0xA0, true))
		{
			r = SBPKCS7Utils.processAttributes(seq.getField(i), Signer.FAuthenticatedAttributes);
			if (r != 0)
				return r;
			byte[] plain = tagToBuffer(seq.getField(i));
			// the digest is taken over the attributes with their SET OF tag
			if (plain.length > 0)
				plain[0] = (byte)0x31;
			Signer.FAuthenticatedAttributesPlain = plain;
			i++;
		}
		// After the optional [0] attributes a signature algorithm and the signature must still
		// follow.
		if (seq.getCount() < i + 2)
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		alg = new byte[][] { Signer.FDigestEncryptionAlgorithm };
		params = new byte[][] { Signer.FDigestEncryptionAlgorithmParams };
		r = SBPKCS7Utils.processAlgorithmIdentifier(seq.getField(i), alg, params, false);
		if (r != 0)
			return r;
		Signer.FDigestEncryptionAlgorithm = alg[0];
		Signer.FDigestEncryptionAlgorithmParams = params[0];
		i++;
		if (!seq.getField(i).checkType((byte)0x04, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		Signer.FEncryptedDigest = ((TElASN1SimpleTag)seq.getField(i)).getContent();
		i++;
		Signer.FUnauthenticatedAttributes.clear();
		// Only an optional [1] right after the signature is read; further fields are ignored.
		if ((seq.getCount() > i) && seq.getField(i).checkType((byte)0xA1, true))
		{
			r = SBPKCS7Utils.processAttributes(seq.getField(i), Signer.FUnauthenticatedAttributes);
			if (r != 0)
				return r;
		}
		Signer.FEncodedValue = tagToBuffer(Tag);
		return 0;
	}

	/**
	 * Writes the signer as a SignerInfo (RFC 5652, 5.3).
	 */
	public static final void saveSignerInfo(TElASN1ConstrainedTag Tag, TElPKCS7Signer Signer)
	{
		// Any earlier content of Tag is dropped.
		Tag.clear();
		Tag.setTagId((byte)0x30);
		// Field order follows RFC 5652: version, signer id, digest algorithm, [0] signed
		// attributes, signature algorithm, signature, [1] unsigned attributes.
		TElASN1SimpleTag version = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		SBASN1Tree.asn1WriteInteger(version, Signer.FVersion);
		// The [0] identifier goes in directly, the same field saveIssuerAndSerialNumber yields
		// with its header turned off.
		if (Signer.FIssuer.getIssuerType() == TSBPKCS7IssuerType.itSubjectKeyIdentifier)
		{
			TElASN1SimpleTag ski = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			ski.setTagId((byte)0x80);
			ski.setContent(Signer.FIssuer.getSubjectKeyIdentifier());
		}
		else
			saveIssuerAndSerialNumber((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Signer.FIssuer);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Signer.FDigestAlgorithm, Signer.FDigestAlgorithmParams, (byte)0, true);
		// Attribute sets are written only when not empty, as both are optional.
		if (Signer.FAuthenticatedAttributes.getCount() > 0)
			SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Signer.FAuthenticatedAttributes, (byte)0xA0);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Signer.FDigestEncryptionAlgorithm, Signer.FDigestEncryptionAlgorithmParams, (byte)0, Signer.FWriteNullInDigestEncryptionAlgID);
		TElASN1SimpleTag sig = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		sig.setTagId((byte)0x04);
		sig.setContent(Signer.FEncryptedDigest);
		if (Signer.FUnauthenticatedAttributes.getCount() > 0)
			SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag)Tag.getField(Tag.addField(true)), Signer.FUnauthenticatedAttributes, (byte)0xA1);
	}
}
