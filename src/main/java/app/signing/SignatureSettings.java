/*
 * Holds the details of one ASiC signature: its type code, level, signed file names, raw signature
 * bytes, signer issuer, serial number and key identifier, plus a pair of CMS option masks. The
 * CAdES, XAdES and timestamp loaders each start with loadFromSignature, which resets every field
 * of this class. Each then adds details for its type: the CAdES signer, the XAdES key info, or the
 * timestamp serial and time. CMS options are read and written as named boolean config properties.
 * setConfigProperty, getConfigProperty and isKnownProperty share one list of names and pass any
 * other name to the superclass.
 */
package app.signing;

import obnorix.ASiC.TElASiCCAdESSignature;
import obnorix.ASiC.TElASiCCAdESSignatureEntry;
import obnorix.ASiC.TElASiCSignature;
import obnorix.ASiC.TElASiCTimestamp;
import obnorix.ASiC.TElASiCXAdESSignature;
import obnorix.ASiC.TElASiCXAdESSignatureEntry;
import obnorix.ASiC.TSBASiCSignatureType;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElStringList;
import obnorix.PKI.SBCMS;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;

public class SignatureSettings
	extends ClaimedRoleHolder
{
	/**
	 * Starts with level 1, type code 0, empty strings and byte arrays, the default date and a new
	 * empty file-name list; reset restores the same values.
	 */
	public SignatureSettings()
	{
		super();
		fileNames = new TElStringList();
		asicSignatureType = 0;
		level = 1;
		fileName = "";
		label = "";
		enabledOptions = 0;
		disabledOptions = 0;
		issuer = "";
		serialNumber = CoreUtils.emptyBytes();
		subjectKeyId = CoreUtils.emptyBytes();
		contents = CoreUtils.emptyBytes();
		contentType = "";
		signingDate = CoreUtils.defaultDate();
	}

	/**
	 * Empties the existing fileNames list instead of replacing it, so any code holding that list
	 * sees it emptied. Every other field returns to the constructor's defaults after the
	 * superclass reset.
	 */
	@Override
	public void reset()
	{
		super.reset();
		fileNames.clear();
		asicSignatureType = 0;
		this.level = 1;
		fileName = "";
		this.label = "";
		enabledOptions = 0;
		disabledOptions = 0;
		issuer = "";
		serialNumber = CoreUtils.emptyBytes();
		subjectKeyId = CoreUtils.emptyBytes();
		contents = CoreUtils.emptyBytes();
		contentType = "";
		signingDate = CoreUtils.defaultDate();
	}

	/**
	 * Accepts only the codes 1, 2 and 3. Any other value, including the 0 that reset uses, is
	 * passed to throwIntError with the unsupported-type message.
	 */
	public void setAsicSignatureType(int value)
	{
		/**
		 * text Updates signature type.
		 */
		if (value != 1 && value != 2 && value != 3)
			CoreUtils.throwIntError(16777219, "Unsupported signature type");
		asicSignatureType = value;
	}


	/**
	 * Records Option as explicitly on or off and clears the same bits from the other mask. For
	 * example, enabledOptions 0b0101 with setOption(0b0011, false) sets bits 0b0011 in
	 * disabledOptions and leaves enabledOptions at 0b0100. Bits outside Option are untouched in
	 * both masks.
	 */
	public void setOption(int Option, boolean Value)
	{
		if (Value) 
		{
			enabledOptions = enabledOptions|Option;
			disabledOptions = disabledOptions&(~Option);
		}
		else 
		{
			disabledOptions = disabledOptions|Option;
			enabledOptions = enabledOptions&(~Option);
		}
	}


	/**
	 * A source that is not a SignatureSettings, null included, goes to throwInvalidObjectType
	 * before anything is copied. The file-name list contents are copied with assign. The byte
	 * arrays and the date are shared with the source by reference, so a later change to their
	 * contents shows in both objects. The superclass part is copied last.
	 */
	@Override
	public void copyFrom(Item source)
	{
		if (!(source instanceof SignatureSettings))
			CoreUtils.throwInvalidObjectType();
		fileNames.assign(((source instanceof SignatureSettings) ? (SignatureSettings)source : null).fileNames);
		asicSignatureType = (source instanceof SignatureSettings) ? ((SignatureSettings)source).asicSignatureType : null;
		level = (source instanceof SignatureSettings) ? ((SignatureSettings)source).level : null;
		fileName = ((source instanceof SignatureSettings) ? (SignatureSettings)source : null).fileName;
		this.label = ((source instanceof SignatureSettings) ? (SignatureSettings)source : null).label;
		enabledOptions = (source instanceof SignatureSettings) ? ((SignatureSettings)source).enabledOptions : null;
		disabledOptions = (source instanceof SignatureSettings) ? ((SignatureSettings)source).disabledOptions : null;
		issuer = ((SignatureSettings)source).issuer;
		serialNumber = ((SignatureSettings)source).serialNumber;
		subjectKeyId = ((SignatureSettings)source).subjectKeyId;
		contents = ((SignatureSettings)source).contents;
		contentType = ((SignatureSettings)source).contentType;
		signingDate = ((SignatureSettings)source).signingDate;
		super.copyFrom(source);
	}


	/**
	 * Maps a CMS option name, compared case-insensitively, to its SBCMS bit. The same names appear
	 * in isKnownProperty and getConfigProperty and must be kept in step. Any other name goes to
	 * the superclass unchanged.
	 */
	@Override
	protected void setConfigProperty(String name, String value)
	{
		int option;
		if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
			option = SBCMS.csoInsertMessageDigests;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
			option = SBCMS.csoInsertSigningTime;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
			option = SBCMS.csoInsertContentType;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
			option = SBCMS.csoUseGeneralizedTimeFormat;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
			option = SBCMS.csoIncludeCertToMessage;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
			option = SBCMS.csoIncludeCertToAttributes;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
			option = SBCMS.csoImzagerMIMCompatibility;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
			option = SBCMS.csoForceSigningCertificateV2Usage;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
			option = SBCMS.csoAnnexKArchiveTimestampV2Mode;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
			option = SBCMS.csoDigitPADSSCompatibility;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
			option = SBCMS.csoCompareRDNAsStrings;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
			option = SBCMS.csoIgnoreDERReqInArchiveTimestamps;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
			option = SBCMS.csoSkipEnvContentInfoOnSigArchival;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
			option = SBCMS.csoUseGenericSigAlgorithmOIDs;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
			option = SBCMS.csoUsePlainContentForTimestampHashes;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
			option = SBCMS.csoUseATSHashIndexV1;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
			option = SBCMS.csoCheckATSHashIndexElements;
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
			option = SBCMS.csoDEREncodeContentForATSv2;
		else
		{
			super.setConfigProperty(name, value);
			return;
		}
		// The text is parsed by the shared converter and applied through setOption. Setting an
		// option to false therefore records its bit in disabledOptions as well as clearing it from
		// enabledOptions.
		boolean enabled = ConfigurableObject.ValueConverter.instance.validateBoolean(value);
		setOption(option, enabled);
	}


	/**
	 * The common load runs first and resets this object. Issuer, serial number and subject key
	 * identifier are then taken from the CAdES signer, but only when the entry has both a
	 * signature and a signer; otherwise they stay empty. The issuer is saved as a DN string.
	 */
	public void loadFromCAdES(TElASiCCAdESSignature Signature, TElASiCCAdESSignatureEntry SignatureEntry, String FileName)
	{
		loadFromSignature((TElASiCSignature)Signature, FileName);
		if ((SignatureEntry.getSignature() != null) && (SignatureEntry.getSignature().getSigner() != null)) 
		{
			issuer = SignatureEntry.getSignature().getSigner().getIssuer().saveToDNString();
			serialNumber = SBBufferUtils.cloneArray(SignatureEntry.getSignature().getSigner().getSerialNumber());
			subjectKeyId = SBBufferUtils.cloneArray(SignatureEntry.getSignature().getSigner().getSubjectKeyIdentifier());
		}
	}


	/**
	 * Resets every field, then takes the type code, signature bytes and file name from Signature
	 * and builds fileNames. With a manifest, its references supply the names and FileName is
	 * ignored. Signature must not be null, because its methods are called without a check.
	 */
	public void loadFromSignature(TElASiCSignature Signature, String FileName)
	{
		int i;
		reset();
		/**
		 * text Detect type of the signature.
		 */
		
		if(Signature.getSignatureType() != null)
		{

			// Type codes: CAdES is 1, XAdES 2, timestamp 3, and a null or other type 0; getAsicSignatureType
			// returns the same codes.
			if (Signature.getSignatureType() == TSBASiCSignatureType.astCAdES) 
		{
				asicSignatureType = 1;
			}
			else if(Signature.getSignatureType() == TSBASiCSignatureType.astXAdES)
			{
				asicSignatureType = 2;
			}
			else if(Signature.getSignatureType() == TSBASiCSignatureType.astTimestamp)
			{
				asicSignatureType = 3;
			}
			else
			{
				asicSignatureType = 0;
			}
		}
		else
		{
			asicSignatureType = 0;
		}
		contents = SBBufferUtils.cloneArray(Signature.getContents());
		fileName = Signature.getFileName();
		if (Signature.getManifest() != null) 
		{
			// References with no entry are skipped, and indexOf keeps each name once. For example,
			// references to a.txt, a.txt and b.txt leave fileNames as a.txt, b.txt.
			int referenceCount = Signature.getManifest().getReferenceCount();
			for (i = 0; i < (referenceCount) ; i += 1) 
			{
				if (Signature.getManifest().getReferences(i).getEntry() != null) 
				{
					if (fileNames.indexOf(Signature.getManifest().getReferences(i).getEntry().getFileName()) < 0) 
					{
						fileNames.add(Signature.getManifest().getReferences(i).getEntry().getFileName());
					}
				}
			}
		}
		else
		{
			// Used only without a manifest; an empty FileName adds nothing.
			if (!SBStrUtils.stringIsEmpty(FileName)) 
			{
				if (fileNames.indexOf(FileName) < 0) 
				{
					fileNames.add(FileName);
				}
			}
		}
	}


	/**
	 * After the common load, takes the serial number and signing time from the TSP info when
	 * present. Issuer and subject key identifier stay empty, and without TSP info signingDate
	 * keeps the default date.
	 */
	public void loadFromTimestamp(TElASiCTimestamp Signature, String FileName)
	{
		loadFromSignature((TElASiCSignature)Signature, FileName);
		if (Signature.getTSPInfo() != null) 
		{
			serialNumber = SBBufferUtils.cloneArray(Signature.getTSPInfo().getSerialNumber());
			signingDate = Signature.getTSPInfo().getTime();
		}
	}


	/**
	 * After the common load, adds the files referenced by this XAdES entry to those from the
	 * manifest, again skipping null entries and duplicates. It then reads signer identity from the
	 * verifier's key info, checking each level of the verifier, signature and key-info chain for
	 * null.
	 */
	public void loadFromXAdES(TElASiCXAdESSignature Signature, TElASiCXAdESSignatureEntry SignatureEntry, String FileName)
	{
		int i, j;
		loadFromSignature((TElASiCSignature)Signature, FileName);
		
		int referenceCount = SignatureEntry.getReferenceCount();
		for (i = 0; i < (referenceCount) ; i += 1) 
		{
			if (SignatureEntry.getReferences(i).getEntry() != null) 
			{
				if (fileNames.indexOf(SignatureEntry.getReferences(i).getEntry().getFileName()) < 0) 
				{
					{
						fileNames.add(SignatureEntry.getReferences(i).getEntry().getFileName());
						continue;
					}
				}
			}
		}
		if (SignatureEntry.getVerifier() != null) 
		{
			if (SignatureEntry.getVerifier().getSignature() != null) 
		{
				if (SignatureEntry.getVerifier().getSignature().getKeyInfo() != null) 
				{
				    int keyInfoCount = SignatureEntry.getVerifier().getSignature().getKeyInfo().getCount();
					for (j = 0; j < (keyInfoCount) ; j += 1) 
					{
						// Stops at the first X509Data item even if it holds neither an
						// issuer-serial pair nor an SKI, and reads only index 0 of each list. For
						// example, key info [KeyValue, X509Data with one SKI, X509Data with issuer
						// and serial] sets only subjectKeyId, taken from the second item.
						if ((SignatureEntry.getVerifier().getSignature().getKeyInfo().getItem(j) instanceof TElXMLKeyInfoX509Data) != false) 
						{
							TElXMLKeyInfoX509Data x509Data = (SignatureEntry.getVerifier().getSignature().getKeyInfo().getItem(j) instanceof TElXMLKeyInfoX509Data) ? (TElXMLKeyInfoX509Data)SignatureEntry.getVerifier().getSignature().getKeyInfo().getItem(j) : null;
							if (x509Data.getIssuerSerialCount() > 0) 
							{
								issuer = x509Data.getIssuerRDN(0).saveToDNString();
								serialNumber = SBBufferUtils.cloneArray(x509Data.getSerialNumber(0));
							}
							if (x509Data.getSKICount() > 0) 
							{
								subjectKeyId = SBBufferUtils.cloneArray(x509Data.getSKI(0));
							}
							break;
						}
					}
				}
			}
		}
	}


	/**
	 * True for any name the superclass knows or for any CMS option name handled by the config
	 * property methods, compared case-insensitively.
	 */
	@Override
	protected boolean isKnownProperty(String name)
	{
		return ((super.isKnownProperty(name) != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements") != false) ||
			(CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2") != false));
	}


	@Override
	public Item newInstance() {
		return new SignatureSettings();
	}

	/**
	 * Returns the option's state as formatted boolean text. Only enabledOptions is consulted, so
	 * an option neither enabled nor disabled reads as false.
	 */
	@Override
	protected String getConfigProperty(String name)
	{
		ConfigurableObject.ValueConverter converter;
		int option;
		if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertMessageDigests"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoInsertMessageDigests;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertSigningTime"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoInsertSigningTime;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptInsertContentType"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoInsertContentType;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGeneralizedTimeFormat"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoUseGeneralizedTimeFormat;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToMessage"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoIncludeCertToMessage;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIncludeCertToAttributes"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoIncludeCertToAttributes;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptImzagerMIMCompatibility"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoImzagerMIMCompatibility;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptForceSigningCertificateV2Usage"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoForceSigningCertificateV2Usage;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptAnnexKArchiveTimestampV2Mode"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoAnnexKArchiveTimestampV2Mode;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDigitPADSSCompatibility"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoDigitPADSSCompatibility;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCompareRDNAsStrings"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoCompareRDNAsStrings;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptIgnoreDERReqInArchiveTimestamps"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoIgnoreDERReqInArchiveTimestamps;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptSkipEnvContentInfoOnSigArchival"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoSkipEnvContentInfoOnSigArchival;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseGenericSigAlgorithmOIDs"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoUseGenericSigAlgorithmOIDs;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUsePlainContentForTimestampHashes"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoUsePlainContentForTimestampHashes;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptUseATSHashIndexV1"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoUseATSHashIndexV1;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptCheckATSHashIndexElements"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoCheckATSHashIndexElements;
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(name, "CmsOptDEREncodeContentForATSv2"))
		{
			converter = ConfigurableObject.ValueConverter.instance;
			option = SBCMS.csoDEREncodeContentForATSv2;
		}
		else
			return super.getConfigProperty(name);
		return converter.formatBoolean(hasOption(option));
	}

	public TElStringList fileNames;
	/**
	 * Set by loadFromSignature from the detected type, or by setAsicSignatureType.
	 */
	public int asicSignatureType;
	/**
	 * setLevel keeps it within 0 to 22; the default is 1.
	 */
	public int level;
	public String fileName;
	public String label;
	/**
	 * Bitmask of SBCMS options switched on; hasOption reads only this mask.
	 */
	public int enabledOptions;
	/**
	 * Bitmask of options explicitly switched off; setOption removes from it each bit it enables.
	 */
	public int disabledOptions;
	public String issuer;
	/**
	 * The signer certificate serial for CAdES and XAdES, but the TSP serial for timestamps.
	 */
	public byte[] serialNumber;
	public byte[] subjectKeyId;
	/**
	 * Raw signature bytes taken from the ASiC signature by loadFromSignature.
	 */
	public byte[] contents;
	public String contentType;
	/**
	 * Only loadFromTimestamp sets a real time here; every other load leaves the default date.
	 */
	public java.util.Date signingDate;

	public String getIssuerRDN()
	{
		return issuer;
	}

	public byte[] getSerialNumber()
	{
		return serialNumber;
	}

	public byte[] getSubjectKeyID()
	{
		return subjectKeyId;
	}

	public byte[] getSignatureBytes()
	{
		return contents;
	}

	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Formats signingDate with CoreUtils.dateToString, so non-timestamp signatures give the text
	 * of the default date.
	 */
	public String getValidatedSigningTime()
	{
		return CoreUtils.dateToString(signingDate);
	}

	/**
	 * Accepts 0 through 22 inclusive. For example, 22 is stored, while 23 or -1 goes to
	 * throwIntError and the previous level stays.
	 */
	public void setLevel(int value)
	{
		/**
		 * text Updates level.
		 */
		if (value < 0 || value > 22)
			CoreUtils.throwIntError(16777217, "Unsupported level");
		else
			level = value;
	}

	/**
	 * Returns asicSignatureType when it is 1, 2 or 3 and 0 for any other value.
	 */
	public int getAsicSignatureType()
	{
		int retval = 0;
		{
			switch (asicSignatureType) 
			{
				case 1:
				{
					retval = 1;							
					break;
				}
				case 2:
				{
					retval = 2;							
					break;
				}
				case 3:
				{
					retval = 3;							
					break;
				}
				default:
				{
					retval = 0;							
					break;
				}
			}
		}
		return retval;
	}

	public void setFileName(String value)
	{
		fileName = value;
	}

	/**
	 * True only when every bit of Option is enabled. With enabledOptions 0b0100, hasOption(0b0100)
	 * is true, hasOption(0b0110) is false, and hasOption(0) is always true.
	 */
	public boolean hasOption(int Option)
	{
		return (enabledOptions&Option) == Option;
	}

	public int getLevel()
	{
		return level;
	}

	public void setLabel(String value)
	{
		this.label = value;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Gives all file names gathered by the load methods as one text.
	 */
	public String getFileNamesText()
	{
		return fileNames.getText();
	}

	public String getLabel()
	{
		return label;
	}

}
