/*
 * Holds one PKCS#7 signer entry: version, issuer, digest and digest-encryption algorithm
 * identifiers with their parameters, the encrypted digest, two attribute collections and several
 * encoded byte forms. Byte-array setters and assign store clones, while the plain field getters
 * hand back the stored arrays themselves. The authenticated attributes are encoded on demand as an
 * ASN.1 SET, in stored order and in lexicographic order, and each encoding is cached in a field
 * until reset or recalculateAuthenticatedAttributes empties it. recalculate round-trips the whole
 * signer through SBPKCS7's save and process routines.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7Signer extends TObject
{
	int FVersion;
	TElPKCS7Issuer FIssuer;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	TElPKCS7Attributes FAuthenticatedAttributes;
	TElPKCS7Attributes FUnauthenticatedAttributes;
	byte[] FDigestEncryptionAlgorithm;
	byte[] FDigestEncryptionAlgorithmParams;
	byte[] FEncryptedDigest;
	byte[] FAuthenticatedAttributesPlain;
	byte[] FSortedAuthenticatedAttributesPlain;
	byte[] FContent;
	byte[] FEncodedValue;
	byte[] FArchivalEncodedValue;
	boolean FWriteNullInDigestEncryptionAlgID;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Each owned object and array is passed in a one-element array, so the helper can replace the
	 * reference, and the result is written back to the field before the base destroy runs.
	 */
	@Override
	public void Destroy()
	{
		Object[] objRef0 = {FAuthenticatedAttributes};
		SBUtils.freeAndNil(objRef0);
		FAuthenticatedAttributes = (TElPKCS7Attributes)objRef0[0];
		Object[] objRef1 = {FUnauthenticatedAttributes};
		SBUtils.freeAndNil(objRef1);
		FUnauthenticatedAttributes = (TElPKCS7Attributes)objRef1[0];
		Object[] objRef2 = {FIssuer};
		SBUtils.freeAndNil(objRef2);
		FIssuer = (TElPKCS7Issuer)objRef2[0];
		byte[][] arrRef0 = {FDigestAlgorithm};
		byte[][] arrRef1 = {FDigestAlgorithmParams};
		byte[][] arrRef2 = {FDigestEncryptionAlgorithm};
		byte[][] arrRef3 = {FDigestEncryptionAlgorithmParams};
		byte[][] arrRef4 = {FEncryptedDigest};
		byte[][] arrRef5 = {FAuthenticatedAttributesPlain};
		byte[][] arrRef6 = {FSortedAuthenticatedAttributesPlain};
		byte[][] arrRef7 = {FContent};
		byte[][] arrRef8 = {FEncodedValue};
		byte[][] arrRef9 = {FArchivalEncodedValue};
		SBUtils.releaseArrays(arrRef0, arrRef1, arrRef2, arrRef3, arrRef4, arrRef5, arrRef6, arrRef7, arrRef8, arrRef9);
		FDigestAlgorithm = arrRef0[0];
		FDigestAlgorithmParams = arrRef1[0];
		FDigestEncryptionAlgorithm = arrRef2[0];
		FDigestEncryptionAlgorithmParams = arrRef3[0];
		FEncryptedDigest = arrRef4[0];
		FAuthenticatedAttributesPlain = arrRef5[0];
		FSortedAuthenticatedAttributesPlain = arrRef6[0];
		FContent = arrRef7[0];
		FEncodedValue = arrRef8[0];
		FArchivalEncodedValue = arrRef9[0];
		super.Destroy();
	}

	/**
	 * Clears the issuer and both attribute collections in place rather than replacing them, so
	 * references already obtained from getIssuer or the attribute getters stay attached to this
	 * signer. The NULL-writing flag returns to true, matching the constructor.
	 */
	public final void reset()
	{
		FVersion = 0;
		FIssuer.reset();
		FDigestAlgorithm = SBUtils.emptyArray();
		FDigestAlgorithmParams = SBUtils.emptyArray();
		FAuthenticatedAttributes.clear();
		FUnauthenticatedAttributes.clear();
		FDigestEncryptionAlgorithm = SBUtils.emptyArray();
		FDigestEncryptionAlgorithmParams = SBUtils.emptyArray();
		FEncryptedDigest = SBUtils.emptyArray();
		FAuthenticatedAttributesPlain = SBUtils.emptyArray();
		FSortedAuthenticatedAttributesPlain = SBUtils.emptyArray();
		FContent = SBUtils.emptyArray();
		FEncodedValue = SBUtils.emptyArray();
		FArchivalEncodedValue = SBUtils.emptyArray();
		FWriteNullInDigestEncryptionAlgID = true;
	}

	/**
	 * Returns a clone of the cached stored-order encoding, building it first when the cache is
	 * null or empty. The cache is not refreshed when the attribute collection changes later;
	 * callers must use recalculateAuthenticatedAttributes or reset for that.
	 */
	public final byte[] getAuthenticatedAttributesPlain()
	{
		byte[] result = new byte[0];
		
		if ((FAuthenticatedAttributesPlain != null ? FAuthenticatedAttributesPlain.length : 0) <= 0)
		{
			TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// Tag byte 0x31 is the ASN.1 SET tag, so the attributes are written as one SET.
				SBPKCS7Utils.saveAttributes(tmpTag, FAuthenticatedAttributes, (byte)0x31);
				FAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain,new byte[0], false, true);
				{
					byte[][] InOut0 = new byte[1][];
					system.fpc_initialize_array_dynarr(InOut0,0);
					InOut0[0] = FAuthenticatedAttributesPlain;
					int[] InOut1 = new int[1];
					int[] InOut2 = new int[]{0};
					// first pass only reports the required buffer size
					tmpTag.saveToBuffer(InOut0, InOut2);
					FAuthenticatedAttributesPlain = InOut0[0];
					// The array is sized from the size reported by the first pass. For example, if
					// the encoding needs 50 bytes, InOut2[0] becomes 50, the array becomes 50
					// bytes long, and the second pass fills it.
					FAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FAuthenticatedAttributesPlain,new byte[InOut2[0]], false, true);
					InOut1[0] = InOut2[0];
					{
						byte[][] InOut6 = new byte[1][];
						system.fpc_initialize_array_dynarr(InOut6, 0);
						InOut6[0] = FAuthenticatedAttributesPlain;
						tmpTag.saveToBuffer(InOut6, InOut1);
						FAuthenticatedAttributesPlain = InOut6[0];
					}
				}
			}
			finally
			{
				Object[] tagRef = {tmpTag};
				SBUtils.freeAndNil(tagRef);
			}
			result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
		}
		else
			result = SBBufferUtils.cloneArray(FAuthenticatedAttributesPlain);
		return result;
	}

	/**
	 * Same two-pass build as the stored-order getter, but it works on a sorted copy, so the live
	 * collection keeps its order.
	 */
	public final byte[] getSortedAuthenticatedAttributesPlain()
	{
		byte[] result = new byte[0];
		
		if ((FSortedAuthenticatedAttributesPlain != null ? FSortedAuthenticatedAttributesPlain.length : 0) <= 0)
		{
			TElPKCS7Attributes tmpAttrs = new TElPKCS7Attributes();
			try
			{
				// copy fills its argument, so tmpAttrs receives the signer's attributes here.
				FAuthenticatedAttributes.copy(tmpAttrs);
				tmpAttrs.sortLexicographically();
				TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					SBPKCS7Utils.saveAttributes(tmpTag, tmpAttrs, (byte)0x31);
					FSortedAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FSortedAuthenticatedAttributesPlain,new byte[0], false, true);
					{
						byte[][] InOut3 = new byte[1][];
						system.fpc_initialize_array_dynarr(InOut3,0);
						InOut3[0] = FSortedAuthenticatedAttributesPlain;
						int[] InOut4 = new int[1];
						int[] InOut5 = new int[]{0};
						// first pass only reports the required buffer size
						tmpTag.saveToBuffer(InOut3, InOut5);
						FSortedAuthenticatedAttributesPlain = InOut3[0];
						FSortedAuthenticatedAttributesPlain = (byte[])system.fpc_setlength_dynarr_generic(FSortedAuthenticatedAttributesPlain,new byte[InOut5[0]], false, true);
						InOut4[0] = InOut5[0];
						{
							byte[][] InOut7 = new byte[1][];
							system.fpc_initialize_array_dynarr(InOut7, 0);
							InOut7[0] = FSortedAuthenticatedAttributesPlain;
							tmpTag.saveToBuffer(InOut7, InOut4);
							FSortedAuthenticatedAttributesPlain = InOut7[0];
						}
					}
				}
				finally
				{
					Object[] tagRef = {tmpTag};
					SBUtils.freeAndNil(tagRef);
				}
			}
			finally
			{
				Object[] attrsRef = {tmpAttrs};
				SBUtils.freeAndNil(attrsRef);
			}
			result = SBBufferUtils.cloneArray(FSortedAuthenticatedAttributesPlain);
		}
		else
			result = SBBufferUtils.cloneArray(FSortedAuthenticatedAttributesPlain);
		return result;
	}

	public final void setDigestAlgorithm(byte[] value)
	{
		FDigestAlgorithm = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestAlgorithmParams(byte[] value)
	{
		FDigestAlgorithmParams = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestEncryptionAlgorithm(byte[] value)
	{
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value);
	}

	public final void setDigestEncryptionAlgorithmParams(byte[] value)
	{
		FDigestEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value);
	}

	public final void setEncryptedDigest(byte[] value)
	{
		FEncryptedDigest = SBBufferUtils.cloneArray(value);
	}

	/**
	 * Rebuilds both encodings without reordering the stored attributes.
	 */
	public final void recalculateAuthenticatedAttributes()
	{
		recalculateAuthenticatedAttributes(false);
	}
	
	/**
	 * With sort true, the live collection is reordered first, so the stored-order encoding also
	 * comes out sorted. Setting both caches to empty arrays makes the two getters re-encode
	 * instead of returning stale bytes.
	 */
	public final void recalculateAuthenticatedAttributes(boolean sort)
	{
		if (sort)
			FAuthenticatedAttributes.sortLexicographically();
		FAuthenticatedAttributesPlain = new byte[0];
		FSortedAuthenticatedAttributesPlain = new byte[0];
		getAuthenticatedAttributesPlain();
		getSortedAuthenticatedAttributesPlain();
	}

	/**
	 * Encodes this signer into a temporary tag and then passes that tag back to
	 * SBPKCS7.processSignerInfo with this same object, so whatever that call sets is derived from
	 * the current field values. The save must come first because the tag is empty until then.
	 */
	public final void recalculate()
	{
		TElASN1ConstrainedTag tmpTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			SBPKCS7.saveSignerInfo(tmpTag, this);
			SBPKCS7.processSignerInfo(tmpTag, this);
		}
		finally
		{
			Object[] tagRef = {tmpTag};
			SBUtils.freeAndNil(tagRef);
		}
	}

	/**
	 * Copies the issuer and attribute contents into this signer's existing objects and clones
	 * every byte field. The cached encodings are copied too, so they match the copied attributes
	 * without a rebuild.
	 */
	public final void assign(TElPKCS7Signer value)
	{
		FVersion = value.FVersion;
		FIssuer.assign(value.FIssuer);
		FDigestAlgorithm = SBBufferUtils.cloneArray(value.FDigestAlgorithm);
		FDigestAlgorithmParams = SBBufferUtils.cloneArray(value.FDigestAlgorithmParams);
		value.FAuthenticatedAttributes.copy(FAuthenticatedAttributes);
		value.FUnauthenticatedAttributes.copy(FUnauthenticatedAttributes);
		FDigestEncryptionAlgorithm = SBBufferUtils.cloneArray(value.FDigestEncryptionAlgorithm);
		FDigestEncryptionAlgorithmParams = SBBufferUtils.cloneArray(value.FDigestEncryptionAlgorithmParams);
		FEncryptedDigest = SBBufferUtils.cloneArray(value.FEncryptedDigest);
		FAuthenticatedAttributesPlain = SBBufferUtils.cloneArray(value.FAuthenticatedAttributesPlain);
		FSortedAuthenticatedAttributesPlain = SBBufferUtils.cloneArray(value.FSortedAuthenticatedAttributesPlain);
		FContent = SBBufferUtils.cloneArray(value.FContent);
		FEncodedValue = SBBufferUtils.cloneArray(value.FEncodedValue);
		FArchivalEncodedValue = SBBufferUtils.cloneArray(value.FArchivalEncodedValue);
		FWriteNullInDigestEncryptionAlgID = value.FWriteNullInDigestEncryptionAlgID;
	}

	/**
	 * The byte-array fields start as null rather than empty. The plain-encoding getters treat null
	 * as length 0, but the direct getters can return null until a value is set or reset runs.
	 */
	public TElPKCS7Signer()
	{
		super();
		FAuthenticatedAttributes = new TElPKCS7Attributes();
		FUnauthenticatedAttributes = new TElPKCS7Attributes();
		FIssuer = new TElPKCS7Issuer();
		FWriteNullInDigestEncryptionAlgID = true;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the stored array itself, not a copy, so changes to it alter this signer's state; the
	 * other byte getters below behave the same way.
	 */
	public byte[] getArchivalEncodedValue()
	{
		return FArchivalEncodedValue;
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	public byte[] getContent()
	{
		return FContent;
	}

	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public byte[] getDigestAlgorithmParams()
	{
		return FDigestAlgorithmParams;
	}

	public byte[] getDigestEncryptionAlgorithm()
	{
		return FDigestEncryptionAlgorithm;
	}

	public byte[] getDigestEncryptionAlgorithmParams()
	{
		return FDigestEncryptionAlgorithmParams;
	}

	public byte[] getEncodedValue()
	{
		return FEncodedValue;
	}

	public byte[] getEncryptedDigest()
	{
		return FEncryptedDigest;
	}

	public TElPKCS7Issuer getIssuer()
	{
		return FIssuer;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnauthenticatedAttributes;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public void setVersion(int Value)
	{
		FVersion = Value;
	}
}
