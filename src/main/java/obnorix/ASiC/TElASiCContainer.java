/*
 * Reads, validates and writes ASiC signature containers on top of a ZIP writer. Opening an archive
 * first fixes the signature form, simple or extended. It uses the file extension, the stored
 * mimetype entry or a "mimetype=" archive comment, or else the number of document entries. It then
 * loads the manifests, CAdES, XAdES and timestamp entries found under META-INF and registers the
 * entry hashes each one depends on. Hash requests live in one shared list of hash-info records:
 * hashing units spliced into the ZIP processing chain fill them while entries are extracted or
 * compressed, and hashOfEntry extracts an entry on demand when its record is still empty. On
 * compression, internalAddSignatureEntries creates the META-INF entries and hash requests, and
 * internalCompressEntry signs, timestamps or builds each manifest just before its own entry is
 * written.
 */
package obnorix.ASiC;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.SBXMLSec;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXAdESVerifier;
import obnorix.XMLSecurity.TElXMLKeyInfoX509Data;
import obnorix.XMLSecurity.TElXMLReference;
import obnorix.XMLSecurity.TElXMLSigner;
import obnorix.XMLSecurity.TElXMLTransformChain;
import obnorix.XMLSecurity.TElXMLVerifier;
import obnorix.XMLSecurity.TSBXMLReferenceProcessDataEvent;
import obnorix.ZIP.TElArchiveDirectoryEntry;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipProcessingUnit;
import obnorix.ZIP.TElZipWriter;

/**
 * Extends the ZIP writer, so one object can open, extract and re-compress an archive; the five
 * lists declared below are owned by the container and their items are released by close and
 * Destroy.
 */
public class TElASiCContainer extends TElZipWriter 
{
	/**
	 * UTF-8 file names are switched on, no ASiC option bits are set and update mode is off, so
	 * internalCompress will add signature entries unless setUpdateMode(true) is called.
	 */
	public TElASiCContainer(TSBBaseObject AOwner) 
	{
		super(); 

		FUseUTF8Filenames = true;
		FASiCOptions = 0;
		FUpdateMode = false;
	}

	public TElASiCContainer() 
	{
		super(); 

		FUseUTF8Filenames = true;
		FASiCOptions = 0;
		FUpdateMode = false;
	}

	/**
	 * The archive is closed first, while the signature, manifest and hash objects still exist,
	 * because closing may still compress entries that use them; only then are the list items and
	 * finally the lists released.
	 */
	@Override
	public void Destroy()
	{
		if (getOpened())
			close();

		clearASiCSignatures();
		clearHashes();
		clearManifests();

		// freeAndNil works on a one-element array, so the list field is reassigned from the slot
		// afterwards to pick up the value left there.
		Object[] os = {FTimestamps};
		SBUtils.freeAndNil(os);
		FTimestamps = (ArrayList)os[0];
		Object[] os1 = {FCAdESSignatures};
		SBUtils.freeAndNil(os1);
		FCAdESSignatures = (ArrayList)os1[0];
		Object[] os2 = {FXAdESSignatures};
		SBUtils.freeAndNil(os2);
		FXAdESSignatures = (ArrayList)os2[0];
		Object[] os3 = {FManifests};
		SBUtils.freeAndNil(os3);
		FManifests = (ArrayList)os3[0];
		Object[] os4 = {FHashes};
		SBUtils.freeAndNil(os4);
		FHashes = (ArrayList)os4[0];

		super.Destroy();
	}

	/**
	 * Each list owns its items: the clear methods release every item before emptying the list, and
	 * getASiCSignatures reads the three signature lists as one flat sequence.
	 */
	protected ArrayList FTimestamps = new ArrayList();
	protected ArrayList FCAdESSignatures = new ArrayList();
	protected ArrayList FXAdESSignatures = new ArrayList();
	protected ArrayList FManifests = new ArrayList();
	/**
	 * Hash requests, one record per pair of archive entry and hash algorithm because addHashInfo
	 * reuses existing pairs; an empty hash means the value has not been computed yet.
	 */
	protected ArrayList FHashes = new ArrayList();
	/**
	 * Starts unknown and is set by open from the extension, by internalLoadASiCSignatures from the
	 * mime type or entry count, or by setSignatureForm; the add, compress and validate paths all
	 * branch on it.
	 */
	protected TSBASiCSignatureForm FSignatureForm = TSBASiCSignatureForm.asfUnknown;

	/**
	 * When true, createArchive and internalAddSignatureEntries add a META-INF directory entry and
	 * signature files are created with addEntry; when false, only addUnparsedEntry paths are used
	 * for manifests and XAdES files.
	 */
	protected boolean FGenerateMetaInfEntry = true;

	/**
	 * Handler holders; each do* method fires its handler only when method.code is assigned, and
	 * the public getters and setters copy through fpcDeepCopy instead of sharing the stored
	 * holder.
	 */
	protected TSBASiCXAdESPrepareSignatureEvent FOnPrepareXAdESSignature = new TSBASiCXAdESPrepareSignatureEvent();
	protected TSBASiCXAdESBeforeSignEvent FOnBeforeXAdESSign = new TSBASiCXAdESBeforeSignEvent();
	protected TSBASiCXAdESAfterSignEvent FOnAfterXAdESSign = new TSBASiCXAdESAfterSignEvent();
	protected TSBASiCXAdESExternalSignEvent FOnExternalXAdESSign = new TSBASiCXAdESExternalSignEvent();
	protected TSBASiCCAdESExternalSignEvent FOnExternalCAdESSign = new TSBASiCCAdESExternalSignEvent();
	protected TSBASiCBeforeManifestPreparedEvent FOnBeforeManifestPrepared = new TSBASiCBeforeManifestPreparedEvent();
	protected TSBASiCManifestPreparedEvent FOnManifestPrepared = new TSBASiCManifestPreparedEvent();

	/**
	 * Bit set tested against aoUseP7MExtensionForExtendedCAdES and aoEncodeIRI with a
	 * mask-and-compare, so other bits are ignored by this class.
	 */
	protected int FASiCOptions;
	/**
	 * When true, internalCompress skips internalAddSignatureEntries, so no new META-INF entries or
	 * hash requests are created for pending signatures.
	 */
	protected boolean FUpdateMode;

	public final int getTimestampCount() 
{
	return FTimestamps.getCount();
}

	public final TElASiCTimestamp getTimestamps(int Index) 
{
	// Out-of-range indexes, negative or past the end, return null instead of throwing; the same
	// rule holds for the other indexed getters.
	return ( Index < 0 || FTimestamps.getCount() <= Index ) ? null : (TElASiCTimestamp)(FTimestamps.getItem(Index));
}

	public final int getCAdESSignatureCount() 
{
	return FCAdESSignatures.getCount();
}

	public final TElASiCCAdESSignature getCAdESSignatures(int Index) 
{
	return ( Index < 0 || FCAdESSignatures.getCount() <= Index ) ? null : (TElASiCCAdESSignature)(FCAdESSignatures.getItem(Index));
}

	public final int getXAdESSignatureCount() 
{
	return FXAdESSignatures.getCount();
}

	public final TElASiCXAdESSignature getXAdESSignatures(int Index) 
{
	return ( Index < 0 || FXAdESSignatures.getCount() <= Index ) ? null : (TElASiCXAdESSignature)(FXAdESSignatures.getItem(Index));
}

	public final int getASiCSignatureCount() 
{
	// Sum of the three signature lists; manifests are not counted.
	return FTimestamps.getCount() + FXAdESSignatures.getCount() + FCAdESSignatures.getCount();
}

	/**
	 * Maps one flat index onto the lists in the order CAdES, XAdES, timestamps. Example with 2
	 * CAdES, 1 XAdES and 3 timestamps: index 4 becomes 2 after the CAdES step, 2 is not below 1 so
	 * it becomes 1, and timestamp 1 is returned; index 6 ends at 3, which is not below 3, so null
	 * is returned.
	 */
	public final TElASiCSignature getASiCSignatures(int Index) 
{
	if (Index < 0)
		return null;
	if (FCAdESSignatures.getCount() <= Index)
	{
		Index -= FCAdESSignatures.getCount();
		if (FXAdESSignatures.getCount() <= Index)
		{
			Index -= FXAdESSignatures.getCount();
			if (FTimestamps.getCount() <= Index)
				return null;
			else
				return (TElASiCSignature)(FTimestamps.getItem(Index));
		}
		else
			return (TElASiCSignature)(FXAdESSignatures.getItem(Index));
	}
	else
		return (TElASiCSignature)(FCAdESSignatures.getItem(Index));
}

	public final int getManifestCount() 
{
	return FManifests.getCount();
}

	public final TElASiCManifest getManifests(int Index) 
{
	return ( Index < 0 || FManifests.getCount() <= Index ) ? null : (TElASiCManifest)(FManifests.getItem(Index));
}

	protected final void clearManifests() 
{
	int i;

	// Every manifest is released before the list is emptied, so no list slot keeps a released
	// object.
	for (i = 0; i <= FManifests.getCount() - 1; i++)
		((TElASiCManifest)FManifests.getItem(i)).Free();

	FManifests.clear();
}

	protected final void clearHashes() 
{
	int i;

	for (i = 0; i <= FHashes.getCount() - 1; i++)
		((TElASiCEntryHashInfo)FHashes.getItem(i)).Free();

	FHashes.clear();
}

	/**
	 * Releases all three signature kinds; counts are re-read on every pass but stay fixed because
	 * clear runs only after each loop.
	 */
	protected final void clearASiCSignatures() 
{
	int i;

	for (i = 0; i <= getTimestampCount() - 1; i++)
	{
		getTimestamps(i).Free();
	}

	FTimestamps.clear();

	for (i = 0; i <= getCAdESSignatureCount() - 1; i++)
	{
		getCAdESSignatures(i).Free();
	}

	FCAdESSignatures.clear();

	for (i = 0; i <= getXAdESSignatureCount() - 1; i++)
	{
		getXAdESSignatures(i).Free();
	}

	FXAdESSignatures.clear();
}

	/**
	 * Adds the mimetype entry as a stored file, compression method 0, right after the base archive
	 * is created; its data is set later in internalCompress once the form decides the mime type.
	 */
	@Override
	public void createArchive() 
{
	TElZipArchiveDirectoryEntry MimeType;

	super.createArchive();

	MimeType = getDirectory().addNewEntry(SBASiCContainer.ASiCMimeTypeEntry);
	MimeType.setIsDirectory(false);
	MimeType.setCompressionMethod(0);

	// The META-INF directory entry is created only when FGenerateMetaInfEntry is set; otherwise
	// internalAddSignatureEntries decides later.
	if (FGenerateMetaInfEntry)
		getDirectory().addNewEntry(SBASiCContainer.ASiCMETAINF).setIsDirectory(true);
}

	/**
	 * Public name for createArchive, which also adds the ASiC service entries.
	 */
	public final void createContainer() 
{
	createArchive();
}

	/**
	 * The form is guessed from the extension, long or short spelling for ASiC-S and ASiC-E; any
	 * other extension leaves it unknown so the loaded mime type or the entry count decides.
	 */
	@Override
	public void open(String AFileName, boolean Append) 
{
	String Ext;

	Ext = SBStrUtils.sbExtractFileExt(AFileName, false);

	if (SBStrUtils.stringEquals(Ext, SBASiCContainer.ASiCSContainerExtension) || SBStrUtils.stringEquals(Ext, SBASiCContainer.ASiCSContainerExtensionShort))
		FSignatureForm = TSBASiCSignatureForm.asfSimple;
	else if (SBStrUtils.stringEquals(Ext, SBASiCContainer.ASiCEContainerExtension) || SBStrUtils.stringEquals(Ext, SBASiCContainer.ASiCEContainerExtensionShort))
		FSignatureForm = TSBASiCSignatureForm.asfExtended;
	else
		FSignatureForm = TSBASiCSignatureForm.asfUnknown;

	// The base open must run first because loading the signatures reads the archive directory and
	// extracts META-INF entries.
	super.open(AFileName, Append);
	internalLoadASiCSignatures();
}

	/**
	 * A stream has no file name, so FSignatureForm keeps its earlier value until the mime type, or
	 * the entry count when the form is unknown, sets it during loading.
	 */
	@Override
	public void open(TElStream InStream) 
{
	super.open(InStream);
	internalLoadASiCSignatures();
}

	@Override
	public void close() 
{
	// Signatures, hashes and manifests are released after the archive is closed.
	super.close();

	clearASiCSignatures();
	clearHashes();
	clearManifests();
}

	/**
	 * Validates with content hashing switched on.
	 */
	public final TSBASiCSignatureValidity validate(TElASiCSignature ASiCSignature) 
{
	TSBASiCSignatureValidity Result = TSBASiCSignatureValidity.asvUnknown;
	Result = validate(ASiCSignature, true);
	return Result;
}

	/**
	 * Recomputes the hashes the signature covers and compares them with the stored ones, storing
	 * the verdict on the signature and, for CAdES and XAdES, on each entry. With ValidateContent
	 * false, timestamps and CAdES signatures only return their stored validity, while XAdES still
	 * verifies the signature values but skips reference hashes.
	 */
	public final TSBASiCSignatureValidity validate(TElASiCSignature ASiCSignature, boolean ValidateContent) 
{
	TSBASiCSignatureValidity Result = TSBASiCSignatureValidity.asvUnknown;
	int j;
	int l;
	byte[] SignedHash;
	TElASiCTimestamp Timestamp;
	TElASiCCAdESSignature CAdESSignature;
	TElASiCXAdESSignature XAdESSignature;
	TElASiCCAdESSignatureEntry CAdESEntry;
	TElASiCXAdESSignatureEntry XAdESEntry;
	TElASiCDataObjectReference Ref;
	boolean hv;
	boolean sv;
	boolean xa;

	SignedHash = SBUtils.emptyArray();

	// Fills every still-empty hash record this signature depends on, using one extraction per
	// covered entry, so the hashOfEntry calls below find the values ready.
	if (ValidateContent)
		calculateMissingHashes(ASiCSignature);

	switch (ASiCSignature.getSignatureType()) 
	{
		case astTimestamp:
		{
			if (!ValidateContent)
			{
				Result = ASiCSignature.getValidity();
				return Result;
			}

			Timestamp = (TElASiCTimestamp)(ASiCSignature);

			// A token that failed to parse during loading is already marked invalid; a hash
			// algorithm of 0 means no usable imprint algorithm, which counts as an invalid hash.
			if (Timestamp.getValidity() == TSBASiCSignatureValidity.asvInvalidSignature)
				Result = TSBASiCSignatureValidity.asvInvalidSignature;
			else if (Timestamp.getTSPInfo().getHashAlgorithm() == 0)
				Result = TSBASiCSignatureValidity.asvInvalidHash;
			else
			{
				// calculate hash over data object

				if (FSignatureForm == TSBASiCSignatureForm.asfSimple)
					SignedHash = hashOfEntry(aSiCSSignedEntry(), Timestamp.getTSPInfo().getHashAlgorithm());
				else
				{
					// In ASiC-E the manifest's own references must match first; on a mismatch
					// SignedHash stays empty and the check below reports an invalid hash.
					if (!(internalValidateManifestHashes(Timestamp.getManifest()) == true ))
						SignedHash = SBUtils.emptyArray();
					else
						SignedHash = hashOfEntry(Timestamp.getManifest().getFileEntry(), Timestamp.getTSPInfo().getHashAlgorithm());
				}

				// The hash of the document or manifest must equal the imprint held in the token;
				// an empty hash counts as a mismatch.
				if ((SignedHash == null || SignedHash.length == 0) || !(SBBufferUtils.compareMem(SignedHash , Timestamp.getTSPInfo().getHashedData())))
					Result = TSBASiCSignatureValidity.asvInvalidHash;
				else
					Result = TSBASiCSignatureValidity.asvValidSignatureAndHash;
			}

			ASiCSignature.setValidity(Result);
			return Result;
		}

		case astCAdES:
		{
			CAdESSignature = (TElASiCCAdESSignature)(ASiCSignature);
			// sv starts true only with at least one signer, so a CAdES signature with no entries
			// ends as an invalid signature.
			sv = CAdESSignature.getSignatureEntryCount() > 0;

			if (!ValidateContent)
			{
				Result = CAdESSignature.getValidity();
				return Result;
			}

			// Manifest reference hashes are checked once for the whole signature; a null manifest
			// passes this step.
			hv = internalValidateManifestHashes(CAdESSignature.getManifest()) && sv;

			for (j = 0; j <= CAdESSignature.getSignatureEntryCount() - 1; j++)
			{
				CAdESEntry = CAdESSignature.getSignatureEntries(j);
				if (FSignatureForm == TSBASiCSignatureForm.asfSimple)
					SignedHash = hashOfEntry(aSiCSSignedEntry(), CAdESEntry.getSignature().getDigestAlgorithm());
				else
					SignedHash = hashOfEntry(CAdESSignature.getManifest().getFileEntry(), CAdESEntry.getSignature().getDigestAlgorithm());

				// With no hash there is nothing to check the signer against, so both flags fail
				// and the entry is marked invalid hash.
				if ((SignedHash == null || SignedHash.length == 0))
				{
					CAdESEntry.FValidity = TSBASiCSignatureValidity.asvInvalidHash;
					hv = false;
					sv = false;
					continue;
				}

				// The detached content is handed to CMS validation as a precomputed hash for this
				// signer's digest algorithm, so the signature check needs no access to the data.
				CAdESSignature.getCMSMessage().getContent().addKnownHash(CAdESEntry.getSignature().getDigestAlgorithm(), SBUtils.emptyArray(), SignedHash);

				if (CAdESEntry.getSignature().validate() != TSBCMSSignatureValidity.csvValid)
				{
					CAdESEntry.FValidity = TSBASiCSignatureValidity.asvInvalidSignature;
					sv = false;
				}
				else
					CAdESEntry.FValidity = TSBASiCSignatureValidity.asvValidSignatureAndHash;
			}

			// Signature failure takes precedence over hash failure: one failing signer makes the
			// whole signature invalid even if all hashes match.
			if (!sv)
				CAdESSignature.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
			else if (!(hv == true ))
				CAdESSignature.setValidity(TSBASiCSignatureValidity.asvInvalidHash);
			else
				CAdESSignature.setValidity(TSBASiCSignatureValidity.asvValidSignatureAndHash);

			Result = CAdESSignature.getValidity();
		}
		break;

		case astXAdES:
		{
			XAdESSignature = (TElASiCXAdESSignature)(ASiCSignature);
			// xa starts true only with at least one entry, so a signature without ds:Signature
			// elements ends as invalid.
			xa = XAdESSignature.getSignatureEntryCount() > 0;
			// hash validity is accumulated over all signature entries
			hv = xa;

			// A signature already marked invalid signature is not verified again and keeps that
			// verdict.
			if (XAdESSignature.getValidity() == TSBASiCSignatureValidity.asvInvalidSignature)
			{
				xa = false;
			}
			else
			{
				for (j = 0; j <= XAdESSignature.getSignatureEntryCount() - 1; j++)
				{
					XAdESEntry = XAdESSignature.getSignatureEntries(j);

					// An entry with no verifier was not parsed successfully from the archive, so
					// it cannot be checked and the signature becomes invalid.
					if (XAdESEntry.getVerifier() == null)
					{
						xa = false;
						continue;
					}

					if (XAdESEntry.getVerifier().validateSignature())
					{
						if (!ValidateContent)
							XAdESEntry.setValidity(TSBASiCSignatureValidity.asvValidSignature);
						else
						{
							for (l = 0; l <= XAdESEntry.getReferenceCount() - 1; l++)
							{
								Ref = XAdESEntry.getReferences(l);

								// A reference that names no archive entry was checked by the XML
								// verifier while loading; its stored flag is reused instead of a
								// fresh hash.
								if (Ref.getEntry() == null)
								{
									if (!Ref.FHashValid)
										hv = false;

									continue;
								}

								SignedHash = hashOfEntry(Ref.getEntry(), Ref.getHashAlgorithm());

								if ((SignedHash == null || SignedHash.length == 0) || !SBBufferUtils.compareMem(SignedHash, Ref.getHash()))
								{
									hv = false;
									Ref.FHashValid = false;
								}
								else
								{
									Ref.FHashValid = true;
								}
							}

							// hv is not reset between entries, so once one reference fails, the
							// current entry and every later one are reported as invalid hash.
							if (!hv)
								XAdESEntry.setValidity(TSBASiCSignatureValidity.asvInvalidHash);
							else
								XAdESEntry.setValidity(TSBASiCSignatureValidity.asvValidSignatureAndHash);
						}
					}
					else
					{
						XAdESEntry.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
						xa = false;
					}
				}
			}

			// Same precedence as for CAdES: invalid signature first, then signature-only when
			// content was not checked, then invalid hash.
			if (!xa)
				XAdESSignature.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
			else if (!ValidateContent)
				XAdESSignature.setValidity(TSBASiCSignatureValidity.asvValidSignature);
			else if (!(hv == true ))
				XAdESSignature.setValidity(TSBASiCSignatureValidity.asvInvalidHash);
			else
				XAdESSignature.setValidity(TSBASiCSignatureValidity.asvValidSignatureAndHash);

			Result = XAdESSignature.getValidity();
		}
		break;

	}

	return Result;
}

	/**
	 * Visits signatures in flat order, CAdES first, then XAdES, then timestamps; return values are
	 * dropped because each verdict is stored on the signature.
	 */
	public final void validateAllSignatures(boolean ValidateContent) 
{
	int i;

	for (i = 0; i <= getASiCSignatureCount() - 1; i++)
		validate(getASiCSignatures(i), ValidateContent);
}

	/**
	 * Picks a file name under META-INF that no directory entry uses and that no pending signature
	 * or manifest has claimed. Example: with signatures.xml and signatures1.xml present, the loop
	 * tries signatures1.xml, then signatures2.xml, and returns signatures2.xml.
	 */
	protected final String nextAvailableFilename(String ABaseName, String ABaseExtension) 
{
	String result;
	int i;
	int j;

	i = 1;
	result = ABaseName + "." + ABaseExtension;

	// Names are compared as full paths below META-INF, so a file of the same name elsewhere in the
	// archive does not count.
	while (getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF + "/" + result) != null)
	{
		result = ABaseName + SBStrUtils.intToStr(i) + "." + ABaseExtension;
		i++;
	}

	// names already taken by signatures and manifests that are not written yet
	for (j = 0; j <= getASiCSignatureCount() - 1; j++)
	{
		if (result.equals(getASiCSignatures(j).getFileName()))
		{
			result = ABaseName + SBStrUtils.intToStr(i) + "." + ABaseExtension;
			i++;
		}
	}

	for (j = 0; j <= getManifestCount() - 1; j++)
	{
		if (result.equals(getManifests(j).getFileName()))
		{
			result = ABaseName + SBStrUtils.intToStr(i) + "." + ABaseExtension;
			i++;
		}
	}

	return result;
}

	/**
	 * Registers a timestamp that is requested only when its entry is compressed. In ASiC-E a
	 * numbered timestamp name is chosen; in ASiC-S the archive must hold exactly one document and
	 * no timestamp yet, and the fixed name timestamp.tst must be free.
	 */
	public final TElASiCTimestamp addTimestamp(TElCustomTSPClient TSPClient) 
{
	TElASiCTimestamp result = null;
	String AFileName;
	int i;
	int j;
	int k;
	TElASiCTimestamp Timestamp;

	// A timestamp cannot be produced later without a client, so a null client is rejected here.
	if (TSPClient == null)
		throw new EElASiCError("Invalid parameter");

	if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
	{
		AFileName = nextAvailableFilename("timestamp", "tst");
	}
	else
	{
		j = getDirectory().getEntriesCount();

		// Besides one document the directory may hold only the mimetype and META-INF entries, so
		// more than three or fewer than one entry fails at once; the loop then counts non-service
		// entries exactly and rejects a second one.
		if (j > 3 || j < 1)
			throw new EElASiCError("ASiC-S can be used only with single document in archive");

		k = 0;

		for (i = 0; i <= getDirectory().getEntriesCount() - 1; i++)
		{
			if (!isServiceEntry(getDirectory().getEntry(i)))
			{
				if (k > 0)
					throw new EElASiCError("ASiC-S can be used only with single document in archive");

				k++;
			}
		}

		if (getTimestampCount() > 0)
			throw new EElASiCError("Only one timestamp is allowed in ASiC");

		if (getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF + "/" + "timestamp.tst") != null)
			throw new EElASiCError("Archive already contains entry with ASiC-S timestamp path");

		AFileName = "timestamp.tst";
	}

	// Only the client is stored now; internalCalculateTimestamp sends the request during
	// compression.
	Timestamp  = new TElASiCTimestamp(TSPClient);
	Timestamp.setFileName(AFileName);
	FTimestamps.add_2(Timestamp);
	result = Timestamp;
	return result;
}

	/**
	 * Registers an empty CAdES signature; the caller adds signers to it, and signing runs when its
	 * entry is compressed. ASiC-S enforces a single document, a single CAdES signature and a free
	 * signature.p7s name.
	 */
	public final TElASiCCAdESSignature addCAdESSignature() 
{
	TElASiCCAdESSignature result = null;
	String AFileName;
	int i;
	int j;
	int k;
	TElASiCCAdESSignature Signature;

	if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
	{
		// In ASiC-E the extension is p7m when the option bit is set and p7s otherwise.
		if (SBASiCContainer.aoUseP7MExtensionForExtendedCAdES == (FASiCOptions & SBASiCContainer.aoUseP7MExtensionForExtendedCAdES))
			AFileName = nextAvailableFilename("signature", "p7m");
		else
			AFileName = nextAvailableFilename("signature", "p7s");
	}
	else
	{
		j = getDirectory().getEntriesCount();

		if (j > 3 || j < 1)
			throw new EElASiCError("ASiC-S can be used only with single document in archive");

		k = 0;

		for (i = 0; i <= getDirectory().getEntriesCount() - 1; i++)
		{
			if (!isServiceEntry(getDirectory().getEntry(i)))
			{
				if (k > 0)
					throw new EElASiCError("ASiC-S can be used only with single document in archive");

				k++;
			}
		}

		if (getCAdESSignatureCount() > 0)
			throw new EElASiCError("Only one CAdES signature is allowed in ASiC-S");

		if (getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF + "/" + "signature.p7s") != null)
			throw new EElASiCError("Archive already contains entry with ASiC-S CAdES signature path");

		AFileName = "signature.p7s";
	}

	Signature  = new TElASiCCAdESSignature();
	// The CMS message starts empty; internalCAdESSign later makes it detached and adds the known
	// hash for each signer.
	Signature.getCMSMessage().createNew(SBUtils.emptyArray(), 0, 0);
	Signature.setFileName(AFileName);
	FCAdESSignatures.add_2(Signature);
	result = Signature;
	return result;
}

	/**
	 * Chooses the signature method from the certificate, passing the fixed code 28929 as the hash
	 * argument. The reference hash algorithm is then taken from the digest method that belongs to
	 * the chosen signature method.
	 */
	public final TElASiCXAdESSignature addXAdESSignature(TElX509Certificate Certificate, TElCustomCertStorage CertStorage) 
{
	TElASiCXAdESSignature result = null;
	short SignMethod;

	SignMethod = SBASiCContainer.chooseSignatureMethod(Certificate, 28929);
	result = addXAdESSignature(Certificate, CertStorage, SignMethod, SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(SignMethod)));
	return result;
}

	/**
	 * Creates the XAdES signature with its first entry for the given certificate. In ASiC-S that
	 * entry is given a reference to the single document automatically; in ASiC-E the caller adds
	 * references.
	 */
	public final TElASiCXAdESSignature addXAdESSignature(TElX509Certificate Certificate, TElCustomCertStorage CertStorage, short SignatureMethod, int HashAlgorithm) 
{
	TElASiCXAdESSignature result = null;
	String AFileName;
	int i;
	int j;
	int k;
	TElASiCXAdESSignature Signature;

	if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
	{
		AFileName = nextAvailableFilename("signatures", "xml");
	}
	else
	{
		j = getDirectory().getEntriesCount();

		// Same single-document checks as for timestamps and CAdES signatures.
		if (j > 3 || j < 1)
			throw new EElASiCError("ASiC-S can be used only with single document in archive");

		k = 0;

		for (i = 0; i <= getDirectory().getEntriesCount() - 1; i++)
		{
			if (!isServiceEntry(getDirectory().getEntry(i)))
			{
				if (k > 0)
					throw new EElASiCError("ASiC-S can be used only with single document in archive");

				k++;
			}
		}

		if (getXAdESSignatureCount() > 0)
			throw new EElASiCError("Only one XAdES signature is allowed in ASiC-S");

		if (getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF + "/" + "signatures.xml") != null)
			throw new EElASiCError("Archive already contains entry with ASiC-S XAdES signature path");

		AFileName = "signatures.xml";
	}

	Signature  = new TElASiCXAdESSignature();
	Signature.setFileName(AFileName);
	FXAdESSignatures.add_2(Signature);
	result = Signature;
	// i is reused to hold the index of the entry just added.
	i = result.addSignatureEntry(Certificate, CertStorage, SignatureMethod, HashAlgorithm);

	if (FSignatureForm == TSBASiCSignatureForm.asfSimple)
		result.getSignatureEntries(i).addReference(aSiCSSignedEntry());

	return result;
}

	/**
	 * Manifests exist only in ASiC-E; the default name follows the ASiCManifest*.xml mask that
	 * loading recognises.
	 */
	public final TElASiCManifest addManifest() 
{
	TElASiCManifest result = null;
	TElASiCManifest Manifest;

	if (FSignatureForm != TSBASiCSignatureForm.asfExtended)
		throw new EElASiCError("Operation is applicable only to ASiC-E signature form");

	Manifest  = new TElASiCManifest();
	Manifest.setFileName(nextAvailableFilename("ASiCManifest", "xml"));
	FManifests.add_2(Manifest);
	result = Manifest;
	return result;
}

	/**
	 * CAdES manifests get the ASiCManifest name and all other types manifest*.xml; loading accepts
	 * both masks, while internalBuildManifest picks the XML format from the linked signature's
	 * type, not from the name.
	 */
	public final TElASiCManifest addManifest(TSBASiCSignatureType OfType) 
{
	TElASiCManifest result = null;
	TElASiCManifest Manifest;

	if (FSignatureForm != TSBASiCSignatureForm.asfExtended)
		throw new EElASiCError("Operation is applicable only to ASiC-E signature form");

	Manifest  = new TElASiCManifest();

	switch (OfType) 
	{
		case astCAdES:
			Manifest.setFileName(nextAvailableFilename("ASiCManifest", "xml"));
			break;

		default:
			Manifest.setFileName(nextAvailableFilename("manifest", "xml"));
	}

	FManifests.add_2(Manifest);
	result = Manifest;
	return result;
}

	/**
	 * Unlinks the manifest first so it no longer points at this signature, then removes the
	 * signature from its list and its file entry, if any, from the archive directory.
	 */
	public final void deleteSignature(TElASiCSignature ASiCSignature) 
{
	TElZipArchiveDirectoryEntry E;
	int i;

	if (ASiCSignature.getManifest() != null)
		ASiCSignature.getManifest().setSignature(null);

	E = ASiCSignature.getFileEntry();

	switch (ASiCSignature.getSignatureType()) 
	{
		case astCAdES:
			i = FCAdESSignatures.indexOf(ASiCSignature);

			if (i >= 0)
				FCAdESSignatures.removeAt(i);

			break;

		case astXAdES:
			i = FXAdESSignatures.indexOf(ASiCSignature);

			if (i >= 0)
				FXAdESSignatures.removeAt(i);

			break;

		case astTimestamp:
			i = FTimestamps.indexOf(ASiCSignature);

			if (i >= 0)
				FTimestamps.removeAt(i);

			break;

	}

	// The entry is removed through its parent, so a signature inside META-INF is detached from
	// that directory node.
	if (E != null)
		E.getParent().removeEntry(E);
}

	/**
	 * With AlsoDeleteSignature false the signature stays in the container and only loses its
	 * manifest link; with true it is deleted through deleteSignature first.
	 */
	public final void deleteManifest(TElASiCManifest Manifest, boolean AlsoDeleteSignature) 
{
	TElZipArchiveDirectoryEntry E;
	int i;

	if (Manifest.getSignature() != null)
	{
		if (!AlsoDeleteSignature)
			Manifest.getSignature().setManifest(null);
		else
			deleteSignature(Manifest.getSignature());
	}

	E = Manifest.getFileEntry();
	i = FManifests.indexOf(Manifest);

	if (i >= 0)
		FManifests.removeAt(i);

	if (E != null)
		E.getParent().removeEntry(E);
}

	/**
	 * Manifests go first with AlsoDeleteSignature false, which only unlinks them; the second loop
	 * then deletes from the end of the flat index, so timestamps go first, then XAdES, then CAdES.
	 */
	public final void deleteAllSignatures() 
{
	while (getManifestCount() > 0)
		deleteManifest(getManifests(getManifestCount() - 1), false);
	while (getASiCSignatureCount() > 0)
		deleteSignature(getASiCSignatures(getASiCSignatureCount() - 1));
}

	/**
	 * For a new archive, fills the mimetype entry: an empty FMimeType defaults to the ASiC-E type
	 * only in the extended form and to the ASiC-S type otherwise, even when the form is unknown.
	 * An empty archive comment becomes mimetype= followed by that type, which loading reads back
	 * when the entry is missing.
	 */
	@Override
	protected void internalCompress() 
{
	TElZipArchiveDirectoryEntry MimeType;
	String comment;
	int i;

	if (getNewArchive())
	{
		MimeType = getDirectory().entryWithName(SBASiCContainer.ASiCMimeTypeEntry);

		if (MimeType != null)
		{
			if ((FMimeType == null ? 0 : FMimeType.length()) == 0)
			{
				if (FSignatureForm != TSBASiCSignatureForm.asfExtended)
					FMimeType = SBASiCContainer.ASiCSMimeType;
				else
					FMimeType = SBASiCContainer.ASiCEMimeType;
			}

			comment = getArchiveComment();

			if ((comment == null ? 0 : comment.length()) == 0)
				setArchiveComment("mimetype=" + FMimeType);

			MimeType.setInputData(SBStrUtils.strToUTF8(FMimeType));
		}
	}

	// Signature entries and hash requests must exist before the base compression walks the
	// directory, since internalCompressEntry depends on them.
	if (!(FUpdateMode == true ))
		internalAddSignatureEntries();

	// Hash records are released even when compression throws, so the next compression or
	// validation starts with an empty list.
	try 
	{
		super.internalCompress();
	}
	finally 
	{
		for (i = 0; i <= FHashes.getCount() - 1; i++)
			((TElASiCEntryHashInfo)FHashes.getItem(i)).Free();

		FHashes.clear();
	}
}

	/**
	 * Only delegates; kept so recalculate methods call the extraction through this class.
	 */
	@Override
	protected void internalExtract(TElZipArchiveDirectoryEntry Entry) 
{
	super.internalExtract(Entry);
}

	/**
	 * After the base chain is built, a hashing unit is appended for each hash record of this entry
	 * that is still empty and not transformed. Filled records, records of other entries and
	 * transformed records are skipped; transformed ones are hashed by
	 * recalculateTransformedEntryHash.
	 */
	@Override
	protected void createExtractionProcessingUnits(TElZipArchiveDirectoryEntry Entry) 
{
	TElASiCHashingUnit HU;
	TElASiCEntryHashInfo HI;
	TElZipProcessingUnit PU;
	int i;

	super.createExtractionProcessingUnits(Entry);

	for (i = 0; i <= FHashes.getCount() - 1; i++)
	{
		HI = (TElASiCEntryHashInfo)FHashes.getItem(i);

		if (!(HI.getHash() == null || HI.getHash().length == 0) || HI.getEntry() != Entry || HI.getEntryTransformed())
			continue;

		// chain a new hashing unit after the last processing unit
		HU = new TElASiCHashingUnit();
		HU.setProcessingEntry(Entry);
		HU.setHashInfo(HI);
		HU.setCryptoProviderManager(getCryptoProviderManager());
		FProcessingUnits.add_2(HU);

		// The new unit takes over the output stream of the unit before it, which now forwards into
		// the hashing unit, so extracted data is hashed and still reaches its original
		// destination.
		PU = (TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 2);
		HU.setOutputStream(PU.getOutputStream());
		PU.setOutputProcessingUnit(HU);
		PU.setOutputStream(null);
		HU.initializeProcessing();
	}
}

	/**
	 * Undoes the splicing from the tail: each trailing hashing unit gives its output stream back
	 * to its predecessor, is finalised and released, until a non-hashing unit or a single unit
	 * remains; then the base finishing runs.
	 */
	@Override
	protected void internalFinishExtraction(TElZipArchiveDirectoryEntry Entry) 
{
	do 
	{
		// A lone unit has no predecessor to hand its stream back to.
		if (FProcessingUnits.getCount() < 2)
			break;

		// stop at the first trailing unit that is not a hashing unit

		if (!(((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)) instanceof TElASiCHashingUnit))
			break; // disengage and remove

		((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 2)).setOutputStream(((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).getOutputStream());
		((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 2)).setOutputProcessingUnit(null);
		((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).finalizeProcessing();
		((TElZipProcessingUnit)FProcessingUnits.getItem(FProcessingUnits.getCount() - 1)).Free();
		FProcessingUnits.removeAt(FProcessingUnits.getCount() - 1);
	}
	while (true);

	super.internalFinishExtraction(Entry);
}

	/**
	 * Collects the entries whose hash record is still empty and that the given signature covers,
	 * or every pending entry when the signature is null, then extracts each with output discarded
	 * so the hashing units fill the records. The discard flag is restored and the temporary list
	 * released even on failure.
	 */
	protected final void calculateMissingHashes(TElASiCSignature ASiCSignature) 
{
	boolean dout;
	int i;
	int j;
	int k;
	long pos;
	TElASiCEntryHashInfo HI;
	ArrayList Entries = new ArrayList();
	boolean found;

	dout = FDiscardOutput;
	FDiscardOutput = true;

	try 
	{
		for (i = 0; i <= FHashes.getCount() - 1; i++)
		{
			HI = (TElASiCEntryHashInfo)FHashes.getItem(i);

			if (!(HI.getHash() == null || HI.getHash().length == 0))
				continue;

			// A null signature means all pending records are wanted, as used before bulk
			// validation.
			if (ASiCSignature == null)
			{
				Entries.add_2(HI.getEntry());
			}
			else 
			{
				// CAdES and timestamps cover the single document in ASiC-S, or the manifest file
				// plus each manifest reference in ASiC-E.
				if (ASiCSignature.getSignatureType() == TSBASiCSignatureType.astCAdES || ASiCSignature.getSignatureType() == TSBASiCSignatureType.astTimestamp)
				{
					if (FSignatureForm == TSBASiCSignatureForm.asfSimple && aSiCSSignedEntry() == HI.getEntry())
						Entries.add_2(HI.getEntry());
					else if (FSignatureForm == TSBASiCSignatureForm.asfExtended && ASiCSignature.getManifest() != null)
					{
						if (HI.getEntry() == ASiCSignature.getManifest().getFileEntry())
							Entries.add_2(HI.getEntry());

						for (k = 0; k <= ASiCSignature.getManifest().getReferenceCount() - 1; k++)
						{
							if (HI.getEntry() == ASiCSignature.getManifest().getReferences(k).getEntry())
							{
								Entries.add_2(HI.getEntry());
								break;
							}
						}
					}
				}
				else 
				{
					// XAdES covers every entry referenced by any of its signature entries; found
					// ends both loops at the first match.
					found = false;

					for (j = 0; j <= ((TElASiCXAdESSignature)ASiCSignature).getSignatureEntryCount() - 1; j++)
					{
						for (k = 0; k <= ((TElASiCXAdESSignature)ASiCSignature).getSignatureEntries(j).getReferenceCount() - 1; k++)
						{
							if (HI.getEntry() == ((TElASiCXAdESSignature)ASiCSignature).getSignatureEntries(j).getReferences(k).getEntry())
							{
								Entries.add_2(HI.getEntry());
								found = true;
								break;
							}
						}

						if (found)
							break;
					}
				}
			}
		}

		// An entry with several pending records is listed once per record; the first extraction
		// fills them all, and later passes add no hashing units because the records are no longer
		// empty.
		for (i = 0; i <= Entries.getCount() - 1; i++)
		{
			if (!FSameArchive || !FCompressing)
				extract(((TElZipArchiveDirectoryEntry)Entries.getItem(i)), "");
			else 
			{
				// When extracting from the archive being written, the work stream position is
				// saved and restored so the write position is not disturbed.
				pos = FWorkStream.getPosition();
				extract(((TElZipArchiveDirectoryEntry)Entries.getItem(i)), "");
				FWorkStream.setPosition(pos);
			}
		}
	}
	finally 
	{
		FDiscardOutput = dout;
		Object[] os = {Entries};
		SBUtils.freeAndNil(os);
	}
}

	/**
	 * Puts one hashing unit at the head of the chain for every hash record of this entry, each
	 * forwarding into the previous head, so raw entry data is hashed before compression. With two
	 * records the chain becomes second unit, first unit, then the base units.
	 */
	@Override
	protected void createCompressionProcessingUnits(TElZipArchiveDirectoryEntry Entry) 
{
	TElASiCHashingUnit HU;
	TElASiCEntryHashInfo HI;
	int i;

	super.createCompressionProcessingUnits(Entry);

	for (i = 0; i <= FHashes.getCount() - 1; i++)
	{
		HI = (TElASiCEntryHashInfo)(FHashes.getItem(i));
		if (HI.getEntry() != Entry)
			continue;

		HU = new TElASiCHashingUnit();
		HU.setProcessingEntry(Entry);
		HU.setHashInfo(HI);
		// The new unit outputs into the current head before being inserted in front of it, so the
		// chain stays linked at every step.
		HU.setOutputProcessingUnit((TElZipProcessingUnit)FProcessingUnits.getItem(0));
		HU.setCryptoProviderManager(getCryptoProviderManager());
		HU.initializeProcessing();
		FProcessingUnits.insert(0, HU);
	}
}

	@Override
	protected void internalFinishCompression(TElZipArchiveDirectoryEntry Entry) 
{
	TElASiCHashingUnit HU;

	// Removes the hashing units from the head until the first non-hashing unit; each is finalised
	// before release so its record receives the hash.
	while (FProcessingUnits.getCount() > 0 && ((TElZipProcessingUnit)FProcessingUnits.getItem(0)) instanceof TElASiCHashingUnit)
	{
		HU = (TElASiCHashingUnit)FProcessingUnits.getItem(0);
		HU.finalizeProcessing(); // get rid of hashing unit <--> compression unit

		((TElASiCHashingUnit)FProcessingUnits.getItem(0)).Free();
		FProcessingUnits.removeAt(0);
	}

	super.internalFinishCompression(Entry);
}

	/**
	 * When the entry about to be written is the file of a not yet calculated signature, the
	 * signature is produced now and its bytes become the entry input. Manifests are built only
	 * when their contents are empty, so loaded manifests keep their original bytes.
	 */
	@Override
	protected void internalCompressEntry(TElZipArchiveDirectoryEntry Entry) 
{
	int i;
	TElASiCManifest Manifest;
	TElASiCSignature ASiCSignature;

	for (i = 0; i <= getASiCSignatureCount() - 1; i++)
	{
		ASiCSignature = getASiCSignatures(i);

		if (ASiCSignature.getIsCalculated() || ASiCSignature.getFileEntry() != Entry)
			continue;

		// Any hash of the covered data still missing is computed by extraction before signing
		// needs it.
		calculateMissingHashes(ASiCSignature);

		switch (ASiCSignature.getSignatureType()) 
		{
			case astCAdES:
				internalCAdESSign((TElASiCCAdESSignature)ASiCSignature);
				break;

			case astXAdES:
				internalXAdESSign((TElASiCXAdESSignature)ASiCSignature);
				break;

			case astTimestamp:
				internalCalculateTimestamp((TElASiCTimestamp)ASiCSignature);
				break;

		}

		// The produced signature, token or CMS bytes replace the entry data that the base
		// compression writes next.
		ASiCSignature.getFileEntry().setInputData(ASiCSignature.getContents());
	}

	for (i = 0; i <= getManifestCount() - 1; i++)
	{
		Manifest = getManifests(i);

		if (Manifest.getFileEntry() == Entry)
		{
			if (Manifest.getContents() == null || Manifest.getContents().length == 0)
				internalBuildManifest(Manifest);

			Manifest.getFileEntry().setInputData(Manifest.getContents());
		}
	}

	super.internalCompressEntry(Entry);
}

	/**
	 * Hashes the ASiC-S document or the ASiC-E manifest file with the TSP client's algorithm,
	 * sends the digest, and stores the reply CMS as the timestamp contents; a non-zero client
	 * result raises an error.
	 */
	protected final void internalCalculateTimestamp(TElASiCTimestamp ASiCTimestamp) 
{
	TElTSPReply reply;
	byte[] digest;
	TElZipArchiveDirectoryEntry ToSign;
	int Res;

	reply  = new TElTSPReply();

	if (ASiCTimestamp.getTSPClient() == null)
		throw new EElASiCError("Cannot calculate timestamp : no timestamp client");

	if (getSignatureForm() == TSBASiCSignatureForm.asfSimple)
		ToSign = aSiCSSignedEntry();
	else 
	{
		if (ASiCTimestamp.getManifest() == null)
			throw new EElASiCError("Cannot calculate ASiC-E signature or timestamp without manifest");

		ToSign = ASiCTimestamp.getManifest().getFileEntry();
	}

	// The hash record must have been registered by internalAddSignatureEntries; otherwise
	// hashOfEntry returns empty and signing stops.
	digest = hashOfEntry(ToSign, ASiCTimestamp.getTSPClient().getHashAlgorithm());

	if (digest == null || digest.length == 0)
		throw new EElASiCError("Signing failed : hash is not calculated");

	Res = ASiCTimestamp.getTSPClient().timestamp(digest, reply);

	if (Res != 0)
		throw new EElASiCError("Timestamping failed");

	ASiCTimestamp.setContents(reply.ReplyCMS);
}

	/**
	 * Produces a detached CMS over the ASiC-S document or the ASiC-E manifest. Signers whose
	 * content is already set are left as they are; each other signer gets the entry hash as a
	 * known hash and the current UTC signing time, then is signed locally, remotely or through the
	 * external event.
	 */
	protected final void internalCAdESSign(TElASiCCAdESSignature ASiCCAdES) 
{
	byte[] digest;
	byte[] buf;
	TElMemoryStream MS;
	TElASiCCAdESSignatureEntry Entry;
	TElZipArchiveDirectoryEntry ToSign;
	int i;

	if (getSignatureForm() == TSBASiCSignatureForm.asfSimple)
		ToSign = aSiCSSignedEntry();
	else 
	{
		if (ASiCCAdES.getManifest() == null)
			throw new EElASiCError("Cannot calculate ASiC-E signature or timestamp without manifest");

		ToSign = ASiCCAdES.getManifest().getFileEntry();
	}

	ASiCCAdES.getCMSMessage().setDetached(true);
	ASiCCAdES.getCMSMessage().getContent().setContentIsHash(false);

	for (i = 0; i <= ASiCCAdES.getSignatureEntryCount() - 1; i++)
	{
		Entry = ASiCCAdES.getSignatureEntries(i);

		// only entries that are not signed yet
		digest = Entry.getSignature().getContent();

		if (digest == null || digest.length == 0)
		{
			digest = hashOfEntry(ToSign, Entry.getSignature().getDigestAlgorithm());
			if (digest == null || digest.length == 0)
				throw new EElASiCError("Signing failed : hash is not calculated");

			ASiCCAdES.getCMSMessage().getContent().addKnownHash(Entry.getSignature().getDigestAlgorithm(), SBUtils.emptyArray(), digest);
			Entry.getSignature().setSigningTime(SBDateUtils.dateTimeUtcNow());

			// An assigned external handler replaces both local and remote signing for every
			// signer.
			if (FOnExternalCAdESSign.method.code == null)
			{
				if (!Entry.getRemoteSign())
					Entry.getSignature().sign(Entry.getSigningCertificate(), Entry.getSigningCertificateChain());
				else
					Entry.getSignature().signRemote(Entry.getSigningCertificate(), Entry.getRemoteSignCallback(), Entry.getRemoteSignParam(), Entry.getSigningCertificateChain());
			}
			else 
			{
				FOnExternalCAdESSign.invoke(this, Entry.getSignature(), Entry.getSigningCertificate(), Entry.getSigningCertificateChain());
			}

			// The entry is marked valid without validation, since it was just signed with the
			// computed hash.
			Entry.FValidity = TSBASiCSignatureValidity.asvValidSignatureAndHash;
		}
	}

	// The whole message, including signers kept from before, is serialised to the signature bytes.
	MS  = new TElMemoryStream();

	try 
	{
		ASiCCAdES.getCMSMessage().save(MS);
		MS.setPosition(0);
		buf = new byte[(int)(SBStreams.streamSize(MS))];
		MS.read(buf, 0, (int)(SBStreams.streamSize(MS)));
	}
	finally 
	{
		{
			MS.Free();
			MS = null;
		}
	}

	ASiCCAdES.setContents(buf);
}

	/**
	 * Fired after the signer is configured and qualifying properties exist, before the signature
	 * value is computed.
	 */
	protected final void doPrepareXAdESSignature(TElXMLSigner XMLSigner, TElXAdESSigner XAdESSigner) 
{
	if (FOnPrepareXAdESSignature.method.code != null)
		FOnPrepareXAdESSignature.invoke(this, XMLSigner, XAdESSigner);
}

	/**
	 * Fired after the signature value is computed locally, or straight after preparation when the
	 * external handler is assigned.
	 */
	protected final void doBeforeXAdESSign(TElXMLSigner XMLSigner, TElXAdESSigner XAdESSigner) 
{
	if (FOnBeforeXAdESSign.method.code != null)
		FOnBeforeXAdESSign.invoke(this, XMLSigner, XAdESSigner);
}

	/**
	 * Fired after the signature element is stored in the document.
	 */
	protected final void doAfterXAdESSign(TElXMLSigner XMLSigner, TElXAdESSigner XAdESSigner) 
{
	if (FOnAfterXAdESSign.method.code != null)
		FOnAfterXAdESSign.invoke(this, XMLSigner, XAdESSigner);
}

	/**
	 * Lets a handler adjust the OpenDocument manifest entries before they are written to XML.
	 */
	protected final void doBeforeManifestPrepared(TElOpenDocumentXMLManifest ASiCEManifest) 
{
	if (FOnBeforeManifestPrepared.method.code != null)
		FOnBeforeManifestPrepared.invoke(this, ASiCEManifest);
}

	/**
	 * Lets a handler edit the finished manifest document before it is serialised.
	 */
	protected final void doManifestPrepared(TElXMLDOMDocument ManifestDocument) 
{
	if (FOnManifestPrepared.method.code != null)
		FOnManifestPrepared.invoke(this, ManifestDocument);
}

	/**
	 * Feeds the archive data of an XML reference into the hash. Returns false when the sender is
	 * not a reference, when it has transforms, or when its URI names no archive entry; otherwise
	 * the entry bytes are hashed and true is returned.
	 */
	protected final boolean handleReferenceProcessData(TObject Sender, TElHashFunction Hash, short ProcessDirection) 
{
	boolean result = false;
	TElXMLReference ref;
	TElZipArchiveDirectoryEntry E;
	TElMemoryStream MS;

	result = false;

	if (!(Sender instanceof TElXMLReference))
		return result;

	ref = (TElXMLReference)(Sender);
	if (ref.getTransformChain().getCount() > 0)
		return result;

	// The URI is converted to an IRI, unescaped and slash-normalised so that encoded names written
	// with aoEncodeIRI still resolve to the entry path.
	E = getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(SBXMLUtils.convertURIToIRI(ref.getURI()))));

	if (E == null)
		return result;

	// hash the entry data, taken from the compression stream if one is supplied
	TElStream[] streams = {FCompressionStream};
	// The handler may supply a stream through the one-element array; the field is updated from the
	// slot afterwards.
	doCompressionStreamNeeded(E, streams);
	FCompressionStream = streams[0];

	if (FCompressionStream == null)
	{
		// Without a supplied stream, the entry is extracted into memory and hashed from the start;
		// the entry's extraction stream is cleared again afterwards.
		MS  = new TElMemoryStream();

		try 
		{
			E.setExtractionStream(MS);
			extract(E, "");
			MS.setPosition(0);
			Hash.updateStream(MS, 0L);
		}
		finally 
		{
			E.setExtractionStream(null);

			{
				MS.Free();
				MS = null;
			}
		}
	}
	else 
	{
		try 
		{
			FCompressionStream.setPosition(0);
			Hash.updateStream(FCompressionStream, 0L);
		}
		finally 
		{
			// An owned stream is released; a borrowed one is only dropped from the field, so it is
			// not used for the next reference.
			if (FCompressionStream != null)
			{
				if (!FOwnCompressionStream)
					FCompressionStream = null;
				else 
				{
					Object[] os = {FCompressionStream};
					SBUtils.freeAndNil(os);
					FCompressionStream = (TElStream)os[0];
				}
			}
		}
	}

	result = true;
	return result;
}

	/**
	 * Creates the XAdESSignatures document on first use with the ASiC, XML-DSig, schema-instance
	 * and XAdES namespace declarations. It adds one enveloped ds:Signature per new entry, then
	 * saves the whole document as the signature contents.
	 */
	protected final void internalXAdESSign(TElASiCXAdESSignature ASiCXAdES) 
{
	int i;
	int j;
	byte[] buf;
	TElMemoryStream MS;
	TElXMLDOMDocument Doc;
	TElASiCXAdESSignatureEntry Entry;
	TElXMLSigner Signer;
	TElXAdESSigner XASigner;
	TElMemoryCertStorage CertStorage;
	TElXMLReference XRef;
	TElXMLKeyInfoX509Data KeyInfo;

	if (ASiCXAdES.getXMLDocument() == null)
	{
		ASiCXAdES.FXMLDocument = new TElXMLDOMDocument();
		Doc = ASiCXAdES.getXMLDocument();
		Doc.appendChild(Doc.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "XAdESSignatures"));
		Doc.getDocumentElement().setAttributeNS("", "xmlns:asic", "http://uri.etsi.org/02918/v1.2.1#");
		Doc.getDocumentElement().setAttributeNS("", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
		Doc.getDocumentElement().setAttributeNS("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		Doc.getDocumentElement().setAttributeNS("", "xmlns:xades", "http://uri.etsi.org/01903/v1.3.2#");
	}
	else
	{
		Doc = ASiCXAdES.getXMLDocument();
	}

	for (j = 0; j <= ASiCXAdES.getSignatureEntryCount() - 1; j++)
	{
		Entry = ASiCXAdES.getSignatureEntries(j);

		// entries with a verifier were loaded from the archive and are already signed
		if (Entry.getVerifier() != null)
			continue;

		// A temporary store holds the signing certificate and its chain so the key info can
		// include them; it is released after this entry is signed.
		CertStorage = new TElMemoryCertStorage(null);

		try 
		{
			if (Entry.getSigningCertificate() != null)
				CertStorage.add(Entry.getSigningCertificate(), true);

			if (Entry.getSigningCertificateChain() != null)
			{
				for (i = 0; i <= Entry.getSigningCertificateChain().getCount() - 1; i++)
					CertStorage.add(Entry.getSigningCertificateChain().getCertificate(i), true);
			}

			KeyInfo  = new TElXMLKeyInfoX509Data(false);

			try 
			{
				KeyInfo.setCertificate(Entry.getSigningCertificate());
				KeyInfo.setCertStorage(CertStorage);
				KeyInfo.setIncludeKeyValue(false);
				Signer  = new TElXMLSigner(null);

				try 
				{
					Signer.setCryptoProviderManager(getCryptoProviderManager());
					Signer.setCanonicalizationMethod((short) 1);
					Signer.setSignatureMethod(Entry.getSignatureMethod());
					Signer.setKeyData(KeyInfo);
					Signer.setIncludeKey(true);

					for (i = 0; i <= Entry.getReferenceCount() - 1; i++)
					{
						// The reference hash comes from the hash records filled during compression
						// or extraction; an empty value aborts signing.
						Entry.getReferences(i).setHash(hashOfEntry(Entry.getReferences(i).getEntry(), Entry.getReferences(i).getHashAlgorithm()));

						if (Entry.getReferences(i).getHash() == null || Entry.getReferences(i).getHash().length == 0)
							throw new EElASiCError("Signing failed : hash is not calculated");

						XRef  = new TElXMLReference();
						XRef.setURI(SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(Entry.getReferences(i).getEntry().getPath())));

						// With aoEncodeIRI set, non-ASCII characters in the path are written in
						// encoded URI form.
						if (SBASiCContainer.aoEncodeIRI == (FASiCOptions & SBASiCContainer.aoEncodeIRI))
							XRef.setURI(SBXMLUtils.convertIRIToURI(XRef.getURI()));

						XRef.setDigestMethod(SBXMLSec.hashAlgorithmToDigestMethod(Entry.getReferences(i).getHashAlgorithm()));
						XRef.setDigestValue(Entry.getReferences(i).getHash());
						// The process-data handler lets the XML library read referenced data
						// straight from the archive.
						XRef.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] {TObject.class, TElHashFunction.class, short.class}));

						Signer.getReferences().add(XRef);
					}

					XASigner = (TElXAdESSigner)(Entry.getXAdESProcessor());
					Signer.setXAdESProcessor(XASigner);

					// Qualifying properties are generated only when the entry does not carry them
					// yet, so properties set by the caller are kept.
					if (XASigner.getQualifyingProperties() == null)
						XASigner.generate();

					doPrepareXAdESSignature(Signer, XASigner);

					// When an external handler is assigned, both computing the signature and
					// storing it are left to that handler, which receives the document element.
					if (FOnExternalXAdESSign.method.code == null)
						Signer.generateSignature();

					doBeforeXAdESSign(Signer, XASigner);

					if (FOnExternalXAdESSign.method.code == null)
						Signer.saveEnveloped(Doc.getDocumentElement());
					else 
					{
						FOnExternalXAdESSign.invoke(this, Signer, XASigner, Doc.getDocumentElement());
					}

					doAfterXAdESSign(Signer, XASigner);
				}
				finally 
				{
					{
						Signer.Free();
						Signer = null;
					}
				}
			}
			finally 
			{
				{
					KeyInfo.Free();
					KeyInfo = null;
				}
			}
		}
		finally 
		{
			{
				CertStorage.Free();
				CertStorage = null;
			}
		}
	}

	MS  = new TElMemoryStream();

	try 
	{
		Doc.saveToStream(MS);
		buf = new byte[(int)(SBStreams.streamSize(MS))];
		MS.setPosition(0);
		MS.read(buf, 0, buf.length);
	}
	finally 
	{
		{
			MS.Free();
			MS = null;
		}
	}

	ASiCXAdES.setContents(buf);
}

	/**
	 * XAdES manifests use the OpenDocument manifest format: a root entry "/" with the ASiC-E mime
	 * type plus one entry per reference. Other manifests become an ASiCManifest with one
	 * SigReference to the signature file and, per reference, a DataObjectReference carrying the
	 * digest method and base64 digest value.
	 */
	protected final void internalBuildManifest(TElASiCManifest ASiCManifest) 
{
	TElXMLDOMDocument Doc;
	TElMemoryStream MS;
	TElOpenDocumentXMLManifest ODManifest;
	TElXMLDOMElement el;
	TElXMLDOMElement dataRef;
	String sref;
	byte[] buf;
	int i;

	Doc  = new TElXMLDOMDocument();

	try 
	{
		if (ASiCManifest.getSignature().getSignatureType() == TSBASiCSignatureType.astXAdES)
		{
			ODManifest  = new TElOpenDocumentXMLManifest();
			try 
			{
				ODManifest.add("/", SBASiCContainer.ASiCEMimeType);

				for (i = 0; i <= ASiCManifest.getReferenceCount() - 1; i++)
					ODManifest.add(SBStrUtils.pathEnforceForwardSlashes(ASiCManifest.getReferences(i).getEntry().getPath()), ASiCManifest.getReferences(i).getMediaType());

				doBeforeManifestPrepared(ODManifest);
				Doc.appendChild(ODManifest.saveToXML(Doc));
			}
			finally 
			{
				{
					ODManifest.Free();
					ODManifest = null;
				}
			}
		}
		else 
		{
			Doc.appendChild(Doc.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "ASiCManifest"));
			Doc.getDocumentElement().setAttributeNS("", "xmlns:asic", "http://uri.etsi.org/02918/v1.2.1#");
			Doc.getDocumentElement().setAttributeNS("", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#");
			Doc.getDocumentElement().setAttributeNS("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

			el = Doc.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "SigReference");
			Doc.getDocumentElement().appendChild(el);
			// The signature path is written with forward slashes and escaped for XML, and encoded
			// further when aoEncodeIRI is set.
			sref = SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(ASiCManifest.getSignature().getFileEntry().getPath()));

			if (SBASiCContainer.aoEncodeIRI == (FASiCOptions & SBASiCContainer.aoEncodeIRI))
				sref = SBXMLUtils.convertIRIToURI(sref);

			el.setAttribStrings("URI", sref);

			// The MimeType attribute tells loading which signature kind to create; any other
			// signature type falls back to text/xml.
			if (ASiCManifest.getSignature().getSignatureType() == TSBASiCSignatureType.astTimestamp)
				el.setAttribStrings("MimeType", "application/vnd.etsi.timestamp-token");
			else if (ASiCManifest.getSignature().getSignatureType() == TSBASiCSignatureType.astCAdES)
				el.setAttribStrings("MimeType", "application/x-pkcs7-signature");
			else
				el.setAttribStrings("MimeType", "text/xml");

			for (i = 0; i <= ASiCManifest.getReferenceCount() - 1; i++)
			{
				dataRef = Doc.createElementNS("http://uri.etsi.org/02918/v1.2.1#", "DataObjectReference");
				Doc.getDocumentElement().appendChild(dataRef);
				sref = SBXMLUtils.stringToXMLString(SBStrUtils.pathEnforceForwardSlashes(ASiCManifest.getReferences(i).getEntry().getPath()));

				if (SBASiCContainer.aoEncodeIRI == (FASiCOptions & SBASiCContainer.aoEncodeIRI))
					sref = SBXMLUtils.convertIRIToURI(sref);

				dataRef.setAttribStrings("URI", sref);

				if (!SBStrUtils.stringIsEmpty(ASiCManifest.getReferences(i).getMediaType()))
					dataRef.setAttribStrings("MimeType", ASiCManifest.getReferences(i).getMediaType());

				el = Doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
				el.setAttribStrings("Algorithm", SBXMLSec.digestMethodToURI(SBXMLSec.hashAlgorithmToDigestMethod(ASiCManifest.getReferences(i).getHashAlgorithm())));
				dataRef.appendChild(el);

				el = Doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue");
				// The hash is stored on the reference and written as base64; no emptiness check is
				// made here.
				ASiCManifest.getReferences(i).setHash(hashOfEntry(ASiCManifest.getReferences(i).getEntry(), ASiCManifest.getReferences(i).getHashAlgorithm()));
				SBXMLUtils.addTextToXMLElement(SBXMLUtils.convertToBase64String(ASiCManifest.getReferences(i).getHash()), el);
				dataRef.appendChild(el);
			}
		}

		// Fired after the document is complete but before serialisation, so changes made by the
		// handler end up in the stored bytes.
		doManifestPrepared(Doc);

		MS  = new TElMemoryStream();

		try 
		{
			Doc.saveToStream(MS);
			buf = new byte[(int)(SBStreams.streamSize(MS))];
			MS.setPosition(0);
			MS.read(buf, 0, buf.length);
		}
		finally 
		{
			{
				MS.Free();
				MS = null;
			}
		}

		ASiCManifest.setContents(buf);
	}
	finally 
	{
		{
			Doc.Free();
			Doc = null;
		}
	}
}

	/**
	 * Checks every reference of a non-XAdES manifest against a freshly obtained hash, setting each
	 * reference's flag. It returns false if any reference has no entry, no hash or a mismatch, and
	 * returns true for a null manifest.
	 */
	protected final boolean internalValidateManifestHashes(TElASiCManifest ASiCManifest) 
{
	boolean result = false;
	byte[] SignedHash;
	int i;
	TElASiCDataObjectReference Ref;

	result = true;

	if (ASiCManifest == null)
		return result;
	else if (ASiCManifest.getSignature().getSignatureType() == TSBASiCSignatureType.astXAdES)
		return result; // XAdES handles reference validation

	{
		for (i = 0; i <= ASiCManifest.getReferenceCount() - 1; i++)
		{
			Ref = ASiCManifest.getReferences(i);

			if (Ref.getEntry() == null)
			{
				result = false;
				Ref.FHashValid = false;
				continue;
			}

			SignedHash = hashOfEntry(Ref.getEntry(), Ref.getHashAlgorithm());

			if ((SignedHash == null || SignedHash.length == 0) || !(SBBufferUtils.compareMem(SignedHash , Ref.getHash())))
			{
				result = false;
				Ref.FHashValid = false;
			}
			else
			{
				Ref.FHashValid = true;
			}
		}
	}

	return result;
}

	/**
	 * Registers a hash request without transforms.
	 */
	protected final int addHashInfo(TElZipArchiveDirectoryEntry Entry, int HashAlgorithm) 
{
	int result = 0;
	result = addHashInfo(Entry, HashAlgorithm, null);
	return result;
}

	/**
	 * Returns the index of the record for this entry and algorithm, reusing an existing one, so
	 * calling twice with the same pair returns the same index. Only a new record copies the
	 * transform chain, so the first chain registered for a pair is the one kept.
	 */
	protected final int addHashInfo(TElZipArchiveDirectoryEntry Entry, int HashAlgorithm, TElXMLTransformChain TransformChain) 
{
	int result = 0;
	int i;
	TElASiCEntryHashInfo HI;

	{
		for (i = 0; i <= FHashes.getCount() - 1; i++)
		{
			HI = (TElASiCEntryHashInfo)FHashes.getItem(i);
			if (HI.getEntry() == Entry && HI.getHashAlgorithm() == HashAlgorithm)
			{
				result = i;
				return result;
			}
		}
	}

	HI  = new TElASiCEntryHashInfo();
	HI.setEntry(Entry);
	HI.setHashAlgorithm(HashAlgorithm);

	// A cloned chain is stored only when it has at least one transform.
	if ((TransformChain != null) && (TransformChain.getCount() > 0))
		HI.FTransformChain = TransformChain.cloneTransforms(TransformChain.getXMLElement().getNamespaceURI());

	result = FHashes.add_2(HI);

	return result;
}

	/**
	 * Registers a hash request for each reference of a non-XAdES manifest that resolves to an
	 * entry; references without an entry are skipped.
	 */
	protected final void addHashInfosForManifest(TElASiCManifest ASiCManifest) 
{
	int i;
	TElASiCDataObjectReference Ref;

	if (ASiCManifest == null)
		return;
	else if (ASiCManifest.getSignature().getSignatureType() == TSBASiCSignatureType.astXAdES)
		return; // XAdES handles reference validation

	{
		for (i = 0; i <= ASiCManifest.getReferenceCount() - 1; i++)
		{
			Ref = ASiCManifest.getReferences(i);

			if (Ref.getEntry() != null)
				addHashInfo(Ref.getEntry(), Ref.getHashAlgorithm());
		}
	}
}

	/**
	 * Extracts the entry into memory with output enabled, runs the transform chain over the bytes
	 * and hashes the result. The entry's previous extraction stream and the discard flag are
	 * restored even on failure.
	 */
	protected final void recalculateTransformedEntryHash(TElASiCEntryHashInfo HashInfo) 
{
	byte[] buf;
	boolean dout;
	TElMemoryStream ms;
	TElStream stm;

	dout = FDiscardOutput;
	try 
	{
		// Output must not be discarded here, since the bytes have to land in the memory stream
		// before the transforms run.
		FDiscardOutput = false;
		stm = HashInfo.getEntry().getExtractionStream();
		try 
		{
			ms  = new TElMemoryStream();
			try 
			{
				HashInfo.getEntry().setExtractionStream(ms);
				internalExtract(HashInfo.getEntry());
				buf = new byte[(int)(ms.getSize())];
				ms.setPosition(0);
				ms.read(buf, 0, buf.length);

				buf = HashInfo.FTransformChain.transformData(buf, (short) 1);

				HashInfo.FHash = TElHashFunction.hash(TElHashFunction.class, HashInfo.FHashAlgorithm, buf, 0, buf != null ? buf.length : 0);
			}
			finally 
			{
				ms.Free();
				ms = null;
			}
		}
		finally 
		{
			HashInfo.getEntry().setExtractionStream(stm);
		}
	}
	finally 
	{
		FDiscardOutput = dout;
	}
}

	/**
	 * Untransformed records are filled by hashing units during an extraction whose output is
	 * discarded; transformed ones need the bytes first.
	 */
	protected final void recalculateEntryHash(TElASiCEntryHashInfo HashInfo) 
{
	boolean dout;

	if (HashInfo.getEntryTransformed())
		recalculateTransformedEntryHash(HashInfo);
	else 
	{
		dout = FDiscardOutput;
		try 
		{
			FDiscardOutput = true;
			internalExtract(HashInfo.getEntry());
		}
		finally 
		{
			FDiscardOutput = dout;
		}
	}
}

	/**
	 * Returns the stored hash for this entry and algorithm, computing it on first use. When no
	 * record was registered it returns an empty array without computing anything, so callers must
	 * register through addHashInfo first.
	 */
	protected final byte[] hashOfEntry(TElZipArchiveDirectoryEntry Entry, int HashAlgorithm) 
{
	byte[] result = new byte[0];
	int i;
	TElASiCEntryHashInfo HI;

	{
		for (i = 0; i <= FHashes.getCount() - 1; i++)
		{
			HI = (TElASiCEntryHashInfo)FHashes.getItem(i);
			if (HI.getEntry() == Entry && HI.getHashAlgorithm() == HashAlgorithm)
			{
				if ((HI.getHash() == null || HI.getHash().length == 0))
					recalculateEntryHash(HI);

				result = HI.getHash();
				return result;
			}
		}
	}
	result = SBUtils.emptyArray();
	return result;
}

	/**
	 * Runs before compression: ensures META-INF is a directory and creates an entry for each
	 * pending manifest and signature. It also registers the hash records that signing will need,
	 * so hashing units capture the data while entries are compressed.
	 */
	protected final void internalAddSignatureEntries() 
{
	TElASiCManifest manifest;
	TElASiCSignature signature;
	TElASiCTimestamp tsig;
	TElASiCXAdESSignature xasig;
	TElASiCCAdESSignature casig;
	TElASiCXAdESSignatureEntry aref;
	TElZipArchiveDirectoryEntry M;
	TElArchiveDirectoryEntry Meta;
	int i;
	int j;
	int k;

	Meta = getDirectory().entryWithPath(SBASiCContainer.ASiCMETAINF);

	// An existing META-INF that is a file is rejected before any entry is added under it.
	if (Meta != null && !Meta.getIsDirectory())
		throw new EElASiCError("Invalid META-INF directory (or not a directory)");

	if (Meta == null && FGenerateMetaInfEntry)
		getDirectory().addEntry(SBASiCContainer.ASiCMETAINF).setIsDirectory(true);

	// In ASiC-E every manifest and its linked signature get entries using the archive's
	// compression settings; the manifest file is hashed with the algorithm its signature will use.
	if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
	{
		for (i = 0; i <= getManifestCount() - 1; i++)
		{
			manifest = getManifests(i);

			if (!FGenerateMetaInfEntry)
				manifest.setFileEntry(getDirectory().addUnparsedEntry(SBASiCContainer.ASiCMETAINF + "/" + manifest.getFileName()));
			else
				manifest.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + manifest.getFileName()));

			manifest.getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			manifest.getFileEntry().setCompressionLevel(getCompressionLevel());

			// Each ASiC-E manifest must be linked to a signature, since the manifest itself is
			// what that signature signs.
			if (manifest.getSignature() == null)
				throw new EElASiCError("Manifest without signature reference is not allowed");

			for (j = 0; j <= manifest.getReferenceCount() - 1; j++)
			{
				addHashInfo(manifest.getReferences(j).getEntry(), manifest.getReferences(j).getHashAlgorithm());
			}

			if (!FGenerateMetaInfEntry)
			{
				signature = manifest.getSignature();
				signature.setFileEntry(getDirectory().addUnparsedEntry(SBASiCContainer.ASiCMETAINF + "/" + manifest.getSignature().getFileName()));
			}
			else
			{
				signature = manifest.getSignature();
				signature.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + manifest.getSignature().getFileName()));
			}

			manifest.getSignature().getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			manifest.getSignature().getFileEntry().setCompressionLevel(getCompressionLevel());

			if (manifest.getSignature().getSignatureType() == TSBASiCSignatureType.astTimestamp)
			{
				tsig = (TElASiCTimestamp)(manifest.getSignature());

				// A timestamp without a client was loaded from the archive, so the algorithm is
				// taken from its parsed token.
				if (tsig.getTSPClient() == null)
					addHashInfo(manifest.getFileEntry(), tsig.getTSPInfo().getHashAlgorithm());
				else
					addHashInfo(manifest.getFileEntry(), tsig.getTSPClient().getHashAlgorithm());
			}
			else if (manifest.getSignature().getSignatureType() == TSBASiCSignatureType.astXAdES)
			{
				xasig = (TElASiCXAdESSignature)(manifest.getSignature());

				if (xasig.getSignatureEntryCount() == 0)
					throw new EElASiCError("No signers for CAdES signature specified");

				for (j = 0; j <= xasig.getSignatureEntryCount() - 1; j++)
				{
					// The manifest file is hashed with the fixed code 28929; repeated calls reuse
					// the same record, so one request remains.
					addHashInfo(manifest.getFileEntry(), 28929);
				}
			}
			else
			{
				casig = (TElASiCCAdESSignature)(manifest.getSignature());

				if (casig.getSignatureEntryCount() == 0)
					throw new EElASiCError("No signers for CAdES signature specified");

				// One request per signer algorithm; signers sharing an algorithm reuse one record.
				for (j = 0; j <= casig.getSignatureEntryCount() - 1; j++)
					addHashInfo(manifest.getFileEntry(), casig.getSignatureEntries(j).getSignature().getDigestAlgorithm());
			}
		}

		// Every XAdES signature gets its own file entry and requests for every referenced archive
		// entry.
		for (i = 0; i <= getXAdESSignatureCount() - 1; i++)
		{
			xasig = getXAdESSignatures(i);

			if (xasig.getSignatureEntryCount() == 0)
				throw new EElASiCError("No signature entries for XAdES signature specified");

			for (j = 0; j <= xasig.getSignatureEntryCount() - 1; j++)
			{
				aref = xasig.getSignatureEntries(j);

				for (k = 0; k <= aref.getReferenceCount() - 1; k++)
				{
					if (aref.getReferences(k).getEntry() != null)
						addHashInfo(aref.getReferences(k).getEntry(), aref.getReferences(k).getHashAlgorithm());
				}
			}

			if (!FGenerateMetaInfEntry)
				xasig.setFileEntry(getDirectory().addUnparsedEntry(SBASiCContainer.ASiCMETAINF + "/" + xasig.getFileName()));
			else
				xasig.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + xasig.getFileName()));

			xasig.getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			xasig.getFileEntry().setCompressionLevel(getCompressionLevel());
		}
	}
	else
	{
		// ASiC-S holds at most one signature of each kind
		if (getTimestampCount() > 0 && !getTimestamps(0).getIsCalculated())
		{
			tsig = getTimestamps(0);
			addHashInfo(aSiCSSignedEntry(), tsig.getTSPClient().getHashAlgorithm());
			tsig.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + tsig.getFileName()));
			tsig.getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			tsig.getFileEntry().setCompressionLevel(getCompressionLevel());
		}

		if (getCAdESSignatureCount() > 0 && !getCAdESSignatures(0).getIsCalculated())
		{
			casig = getCAdESSignatures(0);

			if (casig.getSignatureEntryCount() == 0)
				throw new EElASiCError("No signers for CAdES signature specified");

			// All signers hash the single document; the directory is scanned once for it.
			M = aSiCSSignedEntry();

			for (k = 0; k <= casig.getSignatureEntryCount() - 1; k++)
			{
				addHashInfo(M, casig.getSignatureEntries(k).getSignature().getDigestAlgorithm());
			}

			casig.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + casig.getFileName()));
			casig.getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			casig.getFileEntry().setCompressionLevel(getCompressionLevel());
		}

		if (getXAdESSignatureCount() > 0 && !getXAdESSignatures(0).getIsCalculated())
		{
			xasig = getXAdESSignatures(0);

			if (xasig.getSignatureEntryCount() == 0)
				throw new EElASiCError("No signature entries for XAdES signature specified");

			for (j = 0; j <= xasig.getSignatureEntryCount() - 1; j++)
			{
				aref = xasig.getSignatureEntries(j);

				for (k = 0; k <= aref.getReferenceCount() - 1; k++)
				{
					if (aref.getReferences(k).getEntry() != null)
						addHashInfo(aref.getReferences(k).getEntry(), aref.getReferences(k).getHashAlgorithm());
				}
			}

			if (!FGenerateMetaInfEntry)
				xasig.setFileEntry(getDirectory().addUnparsedEntry(SBASiCContainer.ASiCMETAINF + "/" + xasig.getFileName()));
			else
				xasig.setFileEntry(getDirectory().addEntry(SBASiCContainer.ASiCMETAINF + "/" + xasig.getFileName()));

			xasig.getFileEntry().setCompressionMethod(getCompressionAlgorithm());
			xasig.getFileEntry().setCompressionLevel(getCompressionLevel());
		}
	}
}

	/**
	 * Fixes the form from the mimetype entry or the archive comment, else from the number of
	 * document entries. It then loads manifests and signatures from META-INF by file name and
	 * parses them.
	 */
	protected final void internalLoadASiCSignatures() 
{
	TElZipArchiveDirectoryEntry MimeType;
	TElZipArchiveDirectoryEntry ASiCMeta;
	TElZipArchiveDirectoryEntry E;
	TElASiCSignature Signature;
	TElASiCManifest Manifest;
	String Mime;
	String comment;
	int i;
	int j;

	MimeType = getDirectory().entryWithPath(SBASiCContainer.ASiCMimeTypeEntry);

	if (MimeType == null)
	{
		// fall back to a mime type stored in the archive comment
		comment = getArchiveComment();

		// Example: a comment "mimetype=X" yields X, because the first 9 characters are the
		// "mimetype=" prefix; any other comment yields an empty mime type.
		if ((comment == null ? 0 : comment.length()) <= 0 || !SBStrUtils.stringStartsWith(getArchiveComment(), "mimetype=", true))
			Mime = "";
		else
			Mime = SBStrUtils.stringSubstring(getArchiveComment(), 9);
	}
	else
	{
		Mime = SBStrUtils.utf8ToStr(extractContents(MimeType));
	}

	// A mime type matching neither form leaves the form as set before, for example from the
	// extension.
	if ((Mime == null ? 0 : Mime.length()) > 0)
	{
		if (SBStrUtils.stringEquals(Mime, SBASiCContainer.ASiCSMimeType))
			FSignatureForm = TSBASiCSignatureForm.asfSimple;
		else if (SBStrUtils.stringEquals(Mime, SBASiCContainer.ASiCEMimeType))
			FSignatureForm = TSBASiCSignatureForm.asfExtended;
	}

	if (FSignatureForm == TSBASiCSignatureForm.asfUnknown)
	{
		j = 0;

		for (i = 0; i <= getDirectory().getEntriesCount() - 1; i++)
		{
			if (!isServiceEntry(getDirectory().getEntry(i)))
				j++;
		}

		// Exactly one document entry means ASiC-S; zero or two and more mean ASiC-E.
		if (j == 1)
			FSignatureForm = TSBASiCSignatureForm.asfSimple;
		else 
		{
			// the form is decided by the number of document entries
			FSignatureForm = TSBASiCSignatureForm.asfExtended;
		}
	}

	ASiCMeta = getDirectory().entryWithName(SBASiCContainer.ASiCMETAINF);

	if (ASiCMeta != null)
	{
		if (!ASiCMeta.getIsDirectory())
			throw new EElASiCError("Invalid META-INF directory (or not a directory)");

		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			// In ASiC-E only manifests and XAdES files are found by name; CAdES signatures and
			// timestamps are found later through each manifest's SigReference.
			for (i = 0; i <= ASiCMeta.getEntriesCount() - 1; i++)
			{
				E = ASiCMeta.getEntry(i);

				if (SBStrUtils.filenameMatchesMask(E.getFileName(), "ASiCManifest*.xml", false))
				{
					Manifest  = new TElASiCManifest();
					Manifest.setContents(extractContents(E));
					Manifest.setFileName(E.getFileName());
					Manifest.setFileEntry(E);
					FManifests.add_2(Manifest);
				}
				else if (SBStrUtils.filenameMatchesMask(E.getFileName(), "manifest*.xml", false))
				{
					Manifest  = new TElASiCManifest();
					Manifest.setContents(extractContents(E));
					Manifest.setFileName(E.getFileName());
					Manifest.setFileEntry(E);
					FManifests.add_2(Manifest);
				}
				else if (SBStrUtils.filenameMatchesMask(E.getFileName(), "*signatures*.xml", false))
				{
					Signature = new TElASiCXAdESSignature();
					Signature.setContents(extractContents(E));
					Signature.setFileName(E.getFileName());
					Signature.setFileEntry(E);
					FXAdESSignatures.add_2(Signature);
				}
			}
		}
		else 
		{
			// ASiC-S uses fixed names only; the three checks are independent, so each kind can be
			// loaded once per matching entry.
			for (i = 0; i <= ASiCMeta.getEntriesCount() - 1; i++)
			{
				E = ASiCMeta.getEntry(i);

				if (!E.getIsDirectory() && SBStrUtils.stringEquals(E.getFileName(), "timestamp.tst"))
				{
					Signature = new TElASiCTimestamp();
					Signature.setContents(extractContents(E));
					Signature.setFileName(E.getFileName());
					Signature.setFileEntry(E);
					FTimestamps.add_2(Signature);
				}

				if (!E.getIsDirectory() && SBStrUtils.stringEquals(E.getFileName(), "signature.p7s"))
				{
					Signature = new TElASiCCAdESSignature();
					Signature.setContents(extractContents(E));
					Signature.setFileName(E.getFileName());
					Signature.setFileEntry(E);
					FCAdESSignatures.add_2(Signature);
				}

				if (!E.getIsDirectory() && SBStrUtils.stringEquals(E.getFileName(), "signatures.xml"))
				{
					Signature = new TElASiCXAdESSignature();
					Signature.setContents(extractContents(E));
					Signature.setFileName(E.getFileName());
					Signature.setFileEntry(E);
					FXAdESSignatures.add_2(Signature);
				}
			}
		}

		// Parsing runs only when META-INF exists; otherwise the container has no signatures.
		internalParseASiCSignatures();
	}
}

	/**
	 * Manifests are parsed first, because in ASiC-E the CAdES signatures and timestamps are
	 * created from their SigReference elements. Then each timestamp, CAdES and XAdES signature is
	 * decoded and the hash records needed for validation are registered.
	 */
	protected final void internalParseASiCSignatures() 
{
	TElOpenDocumentXMLManifest ODM;
	TElXMLDOMDocument Doc;
	TElXMLDOMNode nd;
	int j;
	int i;
	boolean stored;
	TElASiCManifest Manifest;
	TElZipArchiveDirectoryEntry E;
	TElASiCSignature ASiCSignature;
	TElASiCTimestamp Timestamp;
	TElASiCCAdESSignature CAdESSig;
	TElASiCCAdESSignatureEntry CAdESEntry;
	TElASiCXAdESSignature XAdESSig;
	TElASiCXAdESSignatureEntry XAdESEntry;
	TElMemoryStream ms;
	TElXMLVerifier Verifier;
	TElXAdESVerifier XAdESProcessor;
	TElXMLDOMElement dm;
	TElXMLDOMElement dv;
	String uri;
	String mimeType_;
	TElZipArchiveDirectoryEntry centry;
	TElASiCDataObjectReference Ref;
	TElXMLReference XMLRef;

	// parse manifests
	for (j = 0; j <= getManifestCount() - 1; j++)
	{
		Manifest = getManifests(j);
		Doc  = new TElXMLDOMDocument();

		try 
		{
			ms = SBASiCContainer.createMemoryStream(Manifest.getContents());

			try 
			{
				Doc.loadFromStream(ms);
			}
			finally 
			{
				ms.Free();
				ms = null;
			}

			// The root element decides the format: ASiCManifest for CAdES and timestamps, manifest
			// for the OpenDocument form used with XAdES; anything else is rejected.
			if (SBStrUtils.stringEquals(Doc.getDocumentElement().getLocalName(), "ASiCManifest"))
			{
				nd = Doc.getDocumentElement().getFirstChild();

				while (nd != null)
				{
					// element nodes in the ASiC namespace
					if (nd.getNodeType() == 1 && SBStrUtils.stringEquals(nd.getNamespaceURI(), "http://uri.etsi.org/02918/v1.2.1#"))
					{
						// A manifest may name only one signature; a second SigReference raises an
						// error.
						if (SBStrUtils.stringEquals(nd.getLocalName(), "SigReference"))
						{
							if (Manifest.getSignature() != null)
							{
								throw new EElASiCError("Too many signature references in manifest");
							}

							uri = SBXMLUtils.convertURIToIRI(((TElXMLDOMElement)nd).getAttribStrings("URI"));
							mimeType_ = ((TElXMLDOMElement)nd).getAttribStrings("MimeType");
							E = getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(uri)));

							if (E == null)
								throw new EElASiCError("Invalid signature reference in manifest");

							// The MimeType attribute decides the signature kind; both PKCS#7
							// spellings create a CAdES signature.
							if (SBStrUtils.stringEquals(mimeType_, "application/vnd.etsi.timestamp-token"))
							{
								ASiCSignature= new TElASiCTimestamp();
								ASiCSignature.setContents(extractContents(E));
								ASiCSignature.setFileName(E.getFileName());
								ASiCSignature.setFileEntry(E);
								Manifest.setSignature(ASiCSignature);
								FTimestamps.add_2(ASiCSignature);
							}
							else if (SBStrUtils.stringEquals(mimeType_, "application/x-pkcs7-signature") || SBStrUtils.stringEquals(mimeType_, "application/pkcs7-signature"))
							{
								ASiCSignature= new TElASiCCAdESSignature();
								ASiCSignature.setContents(extractContents(E));
								ASiCSignature.setFileName(E.getFileName());
								ASiCSignature.setFileEntry(E);
								Manifest.setSignature(ASiCSignature);
								FCAdESSignatures.add_2(ASiCSignature);
							}
							else
							{
								throw new EElASiCError("Unknown signature mime type in manifest");
							}
						}
						else if (SBStrUtils.stringEquals(nd.getLocalName(), "DataObjectReference"))
						{
							uri = SBXMLUtils.convertURIToIRI(((TElXMLDOMElement)nd).getAttribStrings("URI"));
							dm = SBXMLSec.findChildElementSig((TElXMLDOMElement)nd, "DigestMethod");
							dv = SBXMLSec.findChildElementSig((TElXMLDOMElement)nd, "DigestValue");
							centry = getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(uri)));

							// A data reference needs a digest method, a digest value and an
							// existing archive entry.
							if (dm == null || dv == null || centry == null)
								throw new EElASiCError("Invalid data object reference");

							Ref  = new TElASiCDataObjectReference();
							Ref.setEntry(centry);
							Ref.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(dm.getAttribStrings("Algorithm"))));
							Ref.setHash(SBXMLUtils.convertFromBase64String(SBXMLUtils.getTextFromXMLElement(dv)));
							Manifest.FReferences.add_2(Ref);
						}
					}

					nd = nd.getNextSibling();
				}
			}
			else if (!SBStrUtils.stringEquals(Doc.getDocumentElement().getLocalName(), "manifest"))
			{
				throw new EElASiCError("Invalid ASiC manifest root element");
			}
			else
			{
				// The OpenDocument manifest is parsed and released right away; none of its entries
				// are kept.
				ODM  = new TElOpenDocumentXMLManifest();
				try 
				{
					ODM.loadFromXML(Doc.getDocumentElement());
				}
				finally 
				{
					{
						ODM.Free();
						ODM = null;
					}
				}

				if (FSignatureForm == TSBASiCSignatureForm.asfExtended)
				{
					E = getDirectory().entryWithName(SBASiCContainer.ASiCMETAINF);

					if (E == null)
						return;
					if (!E.getIsDirectory())
						throw new EElASiCError("Invalid META-INF directory (or not a directory)");

					// link the manifest to the XAdES signature stored in META-INF
					for (i = 0; i <= E.getEntriesCount() - 1; i++)
					{
						centry = E.getEntry(i);

						// A manifest is linked to each XAdES signature whose file entry sits in
						// META-INF; with several matches the last one wins.
						for (int index_ = 0; index_ < getXAdESSignatureCount(); index_++)
						{
							if (getXAdESSignatures(index_).getFileEntry() != centry)
								continue;

							Manifest.setSignature(getXAdESSignatures(index_));
							break; // match
						}
					}
				}
			}
		}
		finally 
		{
			{
				Doc.Free();
				Doc = null;
			}
		}
	}

	for (j = 0; j <= getTimestampCount() - 1; j++)
	{
		Timestamp = getTimestamps(j);
		// A fresh TSP info is parsed from the token; a non-zero result marks the timestamp invalid
		// and no hashes are registered for it.
		Timestamp.setTSPInfo(new TElClientTSPInfo());

		if (Timestamp.getTSPInfo().parseCMS(Timestamp.getContents()) != 0)
			Timestamp.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
		else 
		{
			// Only the token structure is known to be good here; the hash check waits for
			// validate.
			Timestamp.setValidity(TSBASiCSignatureValidity.asvValidSignature);

			if (FSignatureForm == TSBASiCSignatureForm.asfSimple)
			{
				addHashInfo(aSiCSSignedEntry(), Timestamp.getTSPInfo().getHashAlgorithm());
			}
			else
			{
				addHashInfo(Timestamp.getManifest().getFileEntry(), Timestamp.getTSPInfo().getHashAlgorithm());
				addHashInfosForManifest(Timestamp.getManifest());
			}
		}
	}

	for (j = 0; j <= getCAdESSignatureCount() - 1; j++)
	{
		CAdESSig = getCAdESSignatures(j);
		// The CMS is opened as detached, since the signed data is the document or manifest stored
		// elsewhere in the archive.
		ms = SBASiCContainer.createMemoryStream(CAdESSig.getContents());

		try 
		{
			CAdESSig.getCMSMessage().setDetached(true);
			CAdESSig.getCMSMessage().open(ms, null, 0L, 0L);
		}
		finally 
		{
			{
				ms.Free();
				ms = null;
			}
		}

		for (i = 0; i <= CAdESSig.getCMSMessage().getSignatureCount() - 1; i++)
		{
			// One entry per CMS signer, remembering the signer index.
			CAdESEntry = new TElASiCCAdESSignatureEntry();
			CAdESEntry.setSignature(CAdESSig.getCMSMessage().getSignature(i));
			CAdESEntry.FSignatureIdx = i;
			CAdESSig.FSignatureEntries.add_2(CAdESEntry);
		}

		if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		{
			for (i = 0; i <= CAdESSig.getCMSMessage().getSignatureCount() - 1; i++)
				addHashInfo(CAdESSig.getManifest().getFileEntry(), CAdESSig.getCMSMessage().getSignature(i).getDigestAlgorithm());

			addHashInfosForManifest(CAdESSig.getManifest());
		}
		else 
		{
			for (i = 0; i <= CAdESSig.getCMSMessage().getSignatureCount() - 1; i++)
				addHashInfo(aSiCSSignedEntry(), CAdESSig.getCMSMessage().getSignature(i).getDigestAlgorithm());
		}

		// Validity stays unknown until validate checks signers and hashes.
		CAdESSig.setValidity(TSBASiCSignatureValidity.asvUnknown);
	}

	for (j = 0; j <= getXAdESSignatureCount() - 1; j++)
	{
		XAdESSig = getXAdESSignatures(j);
		Doc  = new TElXMLDOMDocument();
		// stored records whether the DOM document was handed to the signature; otherwise it is
		// released in the finally block.
		stored = false;

		try 
		{
			ms = SBASiCContainer.createMemoryStream(XAdESSig.getContents());

			try 
			{
				Doc.loadFromStream(ms);
			}
			finally 
			{
				ms.Free();
				ms = null;
			}

			// A XAdES file must have XAdESSignatures as its root element, or loading fails.
			if (!SBStrUtils.stringEquals(Doc.getDocumentElement().getLocalName(), "XAdESSignatures"))
				throw new EElASiCError("Invalid signature root element");

			nd = Doc.getDocumentElement().getFirstChild();

			while (nd != null)
			{
				// only ds:Signature elements are processed
				if (nd.getNodeType() != 1 || !SBStrUtils.stringEquals(nd.getLocalName(), "Signature") || !SBStrUtils.stringEquals(nd.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#"))
				{
					nd = nd.getNextSibling();
					continue;
				}

				// The entry is added before parsing, so a ds:Signature that fails to parse still
				// appears as an invalid entry.
				XAdESEntry = new TElASiCXAdESSignatureEntry();
				XAdESSig.FSignatureEntries.add_2(XAdESEntry);

				Verifier  = new TElXMLVerifier(null);
				XAdESProcessor  = new TElXAdESVerifier(null);

				try 
				{
					Verifier.setXAdESProcessor(XAdESProcessor);
					Verifier.load((TElXMLDOMElement)(nd));

					// Only signature method type 0 is accepted; any other type is rejected as
					// invalid.
					if (Verifier.getSignatureMethodType() != 0)
						throw new EElASiCError("Invalid XAdES signature method");

					XAdESEntry.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.getDigestMethodFromSignatureMethod(Verifier.getSignatureMethod())));

					for (i = 0; i <= Verifier.getReferences().getCount() - 1; i++)
					{
						XMLRef = Verifier.getReferences().getReference(i);

						Ref  = new TElASiCDataObjectReference();
						// The handler supplies archive data when the verifier later hashes this
						// reference.
						XMLRef.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[] {TObject.class, TElHashFunction.class, short.class}));
						Ref.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(XMLRef.getDigestMethod()));
						Ref.setEntry(getDirectory().entryWithPath(SBStrUtils.pathNormalizeSlashes(SBXMLUtils.xmlStringToString(SBXMLUtils.convertURIToIRI(XMLRef.getURI())))));
						Ref.setHash(XMLRef.getDigestValue());

						// A reference outside the archive cannot be hashed from entries later, so
						// the verifier checks it now and the result is kept in the flag.
						if (Ref.getEntry() == null)
							Ref.FHashValid = Verifier.validateReference(XMLRef);

						XAdESEntry.FReferences.add_2(Ref);

						// The transform chain is passed along so transformed references are hashed
						// after the transforms run.
						if (Ref.getEntry() != null)
							addHashInfo(Ref.getEntry(), Ref.getHashAlgorithm(), XMLRef.getTransformChain());
					}

					XAdESEntry.FVerifier = Verifier;
					XAdESEntry.FXAdESProcessor = XAdESProcessor;
				}
				catch (Exception ex)
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "ASiC", "SBASiCContainer", "TElASiCContainer", "InternalParseASiCSignatures", ex);

					XAdESEntry.setValidity(TSBASiCSignatureValidity.asvInvalidSignature);
					Verifier.Free();
					Verifier = null;
					XAdESProcessor.Free();
					XAdESProcessor = null;
				}
				nd = nd.getNextSibling();
			}

			// the document is kept by the signature
			XAdESSig.FXMLDocument = Doc;
			stored = true;
		}
		finally 
		{
			// The document is released only when it was not handed over to the signature.
			if (!stored)
			{
				Doc.Free();
				Doc = null;
			}
		}
	}
}

	/**
	 * Service entries are the mimetype file, META-INF itself and anything below it. Example:
	 * META-INF/signatures.xml has META-INF as its first component, so it is a service entry.
	 */
	public final boolean isServiceEntry(TElZipArchiveDirectoryEntry Entry) 
{
	boolean result = false;
	result = SBStrUtils.stringEquals(Entry.getPath(), SBASiCContainer.ASiCMimeTypeEntry) || SBStrUtils.stringEquals(Entry.getPath(), SBASiCContainer.ASiCMETAINF) || SBStrUtils.stringEquals(SBStrUtils.zipPathFirstComponent(Entry.getPath()), SBASiCContainer.ASiCMETAINF);
	return result;
}

	/**
	 * Returns the first non-service entry, the single signed document; it throws outside ASiC-S
	 * and returns null when only service entries exist.
	 */
	public final TElZipArchiveDirectoryEntry aSiCSSignedEntry() 
{
	TElZipArchiveDirectoryEntry result = null;
	int i;

	if (FSignatureForm != TSBASiCSignatureForm.asfSimple)
		throw new EElASiCError("Operation is applicable only to ASiC-S signature form");
	else
	{
		for (i = 0; i <= getDirectory().getEntriesCount() - 1; i++)
		{
			if (!isServiceEntry(getDirectory().getEntry(i)))
			{
				result = getDirectory().getEntry(i);
				return result;
			}
		}
	}

	result = null;
	return result;
}

	public int getASiCOptions() 
{
	return FASiCOptions;
}

	public boolean getGenerateMetaInfEntry() 
{
	return FGenerateMetaInfEntry;
}

	/**
	 * Returns a new holder filled from the stored one through fpcDeepCopy, not the stored
	 * instance.
	 */
	public TSBASiCXAdESAfterSignEvent getOnAfterXAdESSign() 
{
	TSBASiCXAdESAfterSignEvent result = new TSBASiCXAdESAfterSignEvent();
	FOnAfterXAdESSign.fpcDeepCopy(result);
	return result;
}

	public TSBASiCBeforeManifestPreparedEvent getOnBeforeManifestPrepared() 
{
	TSBASiCBeforeManifestPreparedEvent result = new TSBASiCBeforeManifestPreparedEvent();
	FOnBeforeManifestPrepared.fpcDeepCopy(result);
	return result;
}

	public TSBASiCXAdESBeforeSignEvent getOnBeforeXAdESSign() 
{
	TSBASiCXAdESBeforeSignEvent result = new TSBASiCXAdESBeforeSignEvent();
	FOnBeforeXAdESSign.fpcDeepCopy(result);
	return result;
}

	public TSBASiCCAdESExternalSignEvent getOnExternalCAdESSign() 
{
	TSBASiCCAdESExternalSignEvent result = new TSBASiCCAdESExternalSignEvent();
	FOnExternalCAdESSign.fpcDeepCopy(result);
	return result;
}

	public TSBASiCXAdESExternalSignEvent getOnExternalXAdESSign() 
{
	TSBASiCXAdESExternalSignEvent result = new TSBASiCXAdESExternalSignEvent();
	FOnExternalXAdESSign.fpcDeepCopy(result);
	return result;
}

	public TSBASiCManifestPreparedEvent getOnManifestPrepared() 
{
	TSBASiCManifestPreparedEvent result = new TSBASiCManifestPreparedEvent();
	FOnManifestPrepared.fpcDeepCopy(result);
	return result;
}

	public TSBASiCXAdESPrepareSignatureEvent getOnPrepareXAdESSignature() 
{
	TSBASiCXAdESPrepareSignatureEvent result = new TSBASiCXAdESPrepareSignatureEvent();
	FOnPrepareXAdESSignature.fpcDeepCopy(result);
	return result;
}

	public TSBASiCSignatureForm getSignatureForm() 
{
	TSBASiCSignatureForm SBASiCSignatureFormRead = TSBASiCSignatureForm.asfUnknown;
	SBASiCSignatureFormRead = FSignatureForm;
	return SBASiCSignatureFormRead;
}

	public boolean getUpdateMode() 
{
	return FUpdateMode;
}

	public void setASiCOptions(int Value) 
{
	FASiCOptions = Value;
}

	public void setGenerateMetaInfEntry(boolean Value) 
{
	FGenerateMetaInfEntry = Value;
}

	/**
	 * Copies the given holder into the stored one through fpcDeepCopy; the stored holder object
	 * itself is never replaced.
	 */
	public void setOnAfterXAdESSign(TSBASiCXAdESAfterSignEvent Value) 
{
	Value.fpcDeepCopy(FOnAfterXAdESSign);
}

	public void setOnBeforeManifestPrepared(TSBASiCBeforeManifestPreparedEvent Value) 
{
	Value.fpcDeepCopy(FOnBeforeManifestPrepared);
}

	public void setOnBeforeXAdESSign(TSBASiCXAdESBeforeSignEvent Value) 
{
	Value.fpcDeepCopy(FOnBeforeXAdESSign);
}

	public void setOnExternalCAdESSign(TSBASiCCAdESExternalSignEvent Value) 
{
	Value.fpcDeepCopy(FOnExternalCAdESSign);
}

	public void setOnExternalXAdESSign(TSBASiCXAdESExternalSignEvent Value) 
{
	Value.fpcDeepCopy(FOnExternalXAdESSign);
}

	public void setOnManifestPrepared(TSBASiCManifestPreparedEvent Value) 
{
	Value.fpcDeepCopy(FOnManifestPrepared);
}

	public void setOnPrepareXAdESSignature(TSBASiCXAdESPrepareSignatureEvent Value) 
{
	Value.fpcDeepCopy(FOnPrepareXAdESSignature);
}

	/**
	 * Changing the form after loading changes which paths later add, compress and validate calls
	 * take.
	 */
	public final void setSignatureForm(TSBASiCSignatureForm Value) 
{
	FSignatureForm = Value;
}

	public void setUpdateMode(boolean Value) 
{
	FUpdateMode = Value;
}

	/**
	 * Empty helper, called once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
