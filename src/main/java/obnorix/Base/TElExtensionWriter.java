package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Encodes the included extensions of a TElCertificateExtensions (in the order of their Included
 * flags, then the other extensions) as Extensions ::= SEQUENCE OF Extension. For a certificate
 * the sequence is wrapped in the [3] tag that tbsCertificate gives it.
 */
public class TElExtensionWriter extends TObject
{
	TElCertificateExtensions FCertificateExtensions;
	boolean FUseExtensionTag;
	boolean FSaveDefaultASN1Tags;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElExtensionWriter(TElCertificateExtensions Extensions, boolean CertificateExtensions)
	{
		FCertificateExtensions = Extensions;
		FUseExtensionTag = CertificateExtensions;
	}

	public TElExtensionWriter()
	{
	}

	public final boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public final void setSaveDefaultASN1Tags(boolean Value)
	{
		FSaveDefaultASN1Tags = Value;
	}

	/**
	 * The extensions in Included-flag order: bit k of Included selects the k-th entry.
	 */
	final TElCustomExtension[] flagged()
	{
		TElCertificateExtensions e = FCertificateExtensions;
		// Index k matches bit 1 << k of Included, so this order must not change. Index 1, the
		// subject key identifier, is bit value 2.
		return new TElCustomExtension[] { e.getAuthorityKeyIdentifier(), e.getSubjectKeyIdentifier(), e.getKeyUsage(),
			e.getPrivateKeyUsagePeriod(), e.getCertificatePolicies(), e.getPolicyMappings(), e.getSubjectAlternativeName(),
			e.getIssuerAlternativeName(), e.getBasicConstraints(), e.getNameConstraints(), e.getPolicyConstraints(),
			e.getExtendedKeyUsage(), e.getCRLDistributionPoints(), e.getAuthorityInformationAccess(), e.getNetscapeCertType(),
			e.getNetscapeBaseURL(), e.getNetscapeRevokeURL(), e.getNetscapeCARevokeURL(), e.getNetscapeRenewalURL(),
			e.getNetscapeCAPolicy(), e.getNetscapeServerName(), e.getNetscapeComment(), e.getCommonName(),
			e.getSubjectDirectoryAttributes(), e.getOCSPNoCheck(), e.getQualifiedStatements() };
	}

	static final byte[] tagToBuffer(TElASN1CustomTag Tag)
	{
		byte[][] ref = new byte[][] { new byte[0] };
		int[] size = new int[] { 0 };
		// The first call only measures. The buffer is then sized, the second call writes, and the
		// result is cut to the size written.
		Tag.saveToBuffer(ref, size);
		ref[0] = (byte[])system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
		Tag.saveToBuffer(ref, size);
		return (byte[])system.fpc_setlength_dynarr_generic(ref[0], new byte[size[0]], false, true);
	}

	public final byte[] writeExtensions()
	{
		TElASN1ConstrainedTag outer = TElASN1ConstrainedTag.createInstance();
		try
		{
			TElASN1ConstrainedTag seq;
			if (FUseExtensionTag)
			{
				// 0xA3 is the context-specific constructed tag [3]; the SEQUENCE (0x30) becomes
				// its only field.
				outer.setTagId((byte)0xA3);
				seq = (TElASN1ConstrainedTag)outer.getField(outer.addField(true));
			}
			else
				seq = outer;
			seq.setTagId((byte)0x30);
			TElCustomExtension[] exts = flagged();
			int included = FCertificateExtensions.getIncluded();
			for (int k = 0; k < exts.length; k++)
				if ((included & (1 << k)) != 0)
				{
					TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)seq.getField(seq.addField(true));
					// This sets the extension object's own flag, which stays set after writing.
					exts[k].setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
					exts[k].saveToTag(t);
				}
			// Other extensions always follow the flagged ones, in list order, with no Included
			// check.
			for (int i = 0; i < FCertificateExtensions.getOtherCount(); i++)
			{
				TElASN1ConstrainedTag t = (TElASN1ConstrainedTag)seq.getField(seq.addField(true));
				FCertificateExtensions.getOtherExtension(i).setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
				FCertificateExtensions.getOtherExtension(i).saveToTag(t);
			}
			return tagToBuffer(outer);
		}
		finally
		{
			// Only outer is freed; seq and the extension tags were created as its fields.
			SBUtils.freeAndNil(new Object[] { outer });
		}
	}

	/**
	 * The key identifier of the subject key identifier extension when it is included, else an
	 * empty array.
	 */
	public final byte[] writeExtensionSubjectKeyIdentifier()
	{
		// Bit value 2 is index 1 of flagged(), the subject key identifier.
		if ((FCertificateExtensions.getIncluded() & 2) == 0)
			return SBUtils.emptyArray();
		return SBBufferUtils.cloneArray(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier());
	}
}
