/*
 * Maintains one signed relationships entry of an Office Open XML signature: the URI of the part
 * whose relationships are signed, plus optional source ids and source types. createReference turns
 * these into a leading relationship transform, and loadFromReference reads them back from one.
 * calculateDigest and validate both find the relationships element, either package-level for "/"
 * or on the named part. They digest it as an XML node when the first transform is a relationship
 * transform, and otherwise as the raw relationships stream, which they close afterwards.
 * calculateDigest stores the digest in FDigestValue, and validate recomputes it and compares the
 * two, recording the outcome in FValidationStatus.
 */
package obnorix.Office;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLReference;

public class TElOfficeOpenXMLSignedRelationshipPart extends TElOfficeOpenXMLSignedPart
{
	/**
	 * Filled without duplicates by addSourceId, but loadFromReference appends whatever the
	 * transform holds without checking.
	 */
	protected TElStringList FSourceIds;
	protected TElStringList FSourceTypes;
	/**
	 * "/" selects the package-level relationships; an empty value makes calculateDigest throw and
	 * validate report the part as missing.
	 */
	protected String FPartURI;
	static 
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the index of the existing entry or of the newly added one, so adding "rId1" twice
	 * yields the same index both times; null or empty input changes nothing and returns -1.
	 */
	public final int addSourceId(String value)
	{
		int Result;
		// Every mutator refuses changes once the handler reports the signature as calculated,
		// because the digest would no longer match.
		if (FHandler != null && FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		if ((value == null ? 0 : value.length()) > 0)
		{
			Result = FSourceIds.indexOf(value);
			if (Result < 0)
				Result = FSourceIds.add(value);
		}
		else
			Result = -1;
		return Result;
	}

	/**
	 * Same rules as addSourceId, applied to the source type list.
	 */
	public final int addSourceType(String value)
	{
		int Result;
		if (FHandler != null && FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		if ((value == null ? 0 : value.length()) > 0)
		{
			Result = FSourceTypes.indexOf(value);
			if (Result < 0)
				Result = FSourceTypes.add(value);
		}
		else
			Result = -1;
		return Result;
	}

	/**
	 * Throws instead of returning a status when the handler, the part URI or the relationships
	 * element is missing.
	 */
	@Override
	protected void calculateDigest(TElXMLReference reference)
	{
		TElOfficePackagePart part;
		TElXMLCustomElement node;
		TElXMLDOMDocument doc;
		if (FHandler == null)
			throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");
		if ((getPartURI() == null ? 0 : getPartURI().length()) == 0)
			throw new EElOfficeSecurityError(733488, "Package part not found (%s)", getURI());
		part = null;
		// "/" denotes the package-level relationships
		if (system.fpc_unicodestr_compare_equal(getPartURI(), "/") != 0)
		{
			// A non-root URI with no matching part leaves node null, so the check below throws.
			part = FHandler.getPackage().getPart(getPartURI());
			node = (part == null) ? null : part.getRelationships();
		}
		else
			node = FHandler.getPackage().getRelationships();
		if (node == null)
			throw new EElOfficeSecurityError(733488, "Package part not found (%s)", getURI());
		// The relationship transform works on a node rather than bytes, so the element is
		// serialized into a fresh DOM document that the reference can point at.
		if (reference.getTransformChain().getCount() != 0 && (reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform))
		{
			Object[] localDoc = new Object[1];
			doc = new TElXMLDOMDocument();
			localDoc[0] = doc;
			try
			{
				doc.appendChild(node.saveToXML(doc));
				reference.setURINode(doc.getDocumentElement());
				try
				{
					reference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
					FDigestValue = reference.getDigestValue();
				}
				finally
				{
					// Detaches the reference from the temporary document before that document is
					// freed below.
					reference.setURINode(null);
				}
			}
			finally
			{
				// freeAndNil releases the document through the array slot, and doc is then
				// reloaded from that slot.
				SBUtils.freeAndNil(localDoc);
				doc = (TElXMLDOMDocument)(localDoc[0]);
			}
		}
		else
		{
			// part is null here only for the "/" URI, because a missing named part has already
			// thrown.
			if (part == null)
				reference.setURIStream(FHandler.getPackage().getPackageRelationshipsStream());
			else
				reference.setURIStream(part.getRelationshipsStream());
			try
			{
				reference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
				FDigestValue = reference.getDigestValue();
			}
			finally
			{
				// Runs even if hashing fails, so the stream is always detached and closed.
				reference.setURIStream(null);
				if (part == null)
					FHandler.getPackage().closePackageRelationshipsStream();
				else
					part.closeRelationshipsStream();
			}
		}
	}

	public TElOfficeOpenXMLSignedRelationshipPart(TElOfficeOpenXMLCustomSignatureHandler owner)
	{
		super(owner);
		FSourceIds = new TElStringList();
		FSourceTypes = new TElStringList();
		// Defaults to method 1, one of the two values setCanonicalizationMethod accepts.
		FCanonicalizationMethod = 1;
	}

	public TElOfficeOpenXMLSignedRelationshipPart(TElOfficeOpenXMLCustomSignatureHandler owner, String id, String xmlns, String partURI)
	{
		super(owner, id, xmlns);
		FPartURI = partURI;
		FSourceIds = new TElStringList();
		FSourceTypes = new TElStringList();
		FCanonicalizationMethod = 1;
	}

	@Override
	public void Destroy()
	{
		// Frees both lists and releases the URI string before the inherited cleanup runs.
		Object[] localTypes = {FSourceTypes};
		SBUtils.freeAndNil(localTypes);
		FSourceTypes = (TElStringList)(localTypes[0]);
		Object[] localIds = {FSourceIds};
		SBUtils.freeAndNil(localIds);
		FSourceIds = (TElStringList)(localIds[0]);
		String[] localPartURI = new String[1];
		system.fpc_initialize_array_unicodestring(localPartURI, 0);
		localPartURI[0] = FPartURI;
		SBUtils.releaseString(localPartURI);
		FPartURI = localPartURI[0];
		super.Destroy();
	}

	@Override
	protected TElXMLReference createReference()
	{
		TElXMLReference Result;
		int i;
		TElOfficeOpenXMLRelationshipTransform selectionTransform;
		// The transform is added only when at least one id or type exists, and it is placed at
		// index 0 because calculateDigest, validate and loadFromReference look for it only there.
		Result = super.createReference();
		if (getSourceIdCount() != 0 || getSourceTypeCount() != 0)
		{
			selectionTransform = new TElOfficeOpenXMLRelationshipTransform();
			Result.getTransformChain().insert(0, selectionTransform);
			for (i = 0; i <= getSourceIdCount() - 1; i++)
				selectionTransform.addSourceId(getSourceId(i));
			for (i = 0; i <= getSourceTypeCount() - 1; i++)
				selectionTransform.addSourceType(getSourceType(i));
		}
		return Result;
	}

	/**
	 * Throws once the signature is calculated; otherwise removes the entry at that index.
	 */
	public final void deleteSourceId(int index)
	{
		if (FHandler != null && FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		FSourceIds.removeAt(index);
	}

	public final void deleteSourceType(int index)
	{
		if (FHandler != null && FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		FSourceTypes.removeAt(index);
	}

	public final String getSourceId(int index)
	{
		return FSourceIds.getString(index);
	}

	public final int getSourceIdCount()
	{
		return FSourceIds.getCount();
	}

	public final String getSourceType(int index)
	{
		return FSourceTypes.getString(index);
	}

	public final int getSourceTypeCount()
	{
		return FSourceTypes.getCount();
	}

	public final boolean hasSourceId(String value)
	{
		boolean Result;
		Result = FSourceIds.indexOf(value) >= 0;
		return Result;
	}

	public final boolean hasSourceType(String value)
	{
		boolean Result;
		Result = FSourceTypes.indexOf(value) >= 0;
		return Result;
	}

	/**
	 * Clears the ids, the types and the part URI first, so no values survive from an earlier load.
	 */
	@Override
	protected void loadFromReference(TElXMLReference reference, String partURI, String path)
	{
		int i;
		TElOfficeOpenXMLRelationshipTransform selectionTransform;
		super.loadFromReference(reference, partURI, path);
		FSourceIds.clear();
		FSourceTypes.clear();
		FPartURI = "";
		// a relationships part "<dir>/_rels/<name>.rels" belongs to the part "<dir>/<name>"
		if (system.fpc_unicodestr_compare_equal(SBOfficeXMLCore.getPartURIExtension(partURI), "rels") == 0)
		{
			path = SBOfficeXMLCore.getPartURIPath(partURI);
			if (system.fpc_unicodestr_compare_equal(SBOfficeXMLCore.getPartURIName(path), "_rels") == 0)
			{
				String[] joined = new String[1];
				system.fpc_initialize_array_unicodestring(joined, 0);
				joined[0] = "";
				String[] pieces = new String[3];
				system.fpc_initialize_array_unicodestring(pieces, 0);
				pieces[0] = SBOfficeXMLCore.getPartURIPath(path);
				pieces[1] = "/";
				pieces[2] = SBOfficeXMLCore.removePartURIExtension(SBOfficeXMLCore.getPartURIName(partURI));
				system.fpc_unicodestr_concat_multi(joined, pieces);
				FPartURI = SBOfficeXMLCore.normalizePartURI(joined[0]);
			}
		}
		// Only a relationship transform at index 0 is read, which mirrors where createReference
		// puts it.
		if (reference.getTransformChain().getCount() > 0 && (reference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform))
		{
			selectionTransform = (TElOfficeOpenXMLRelationshipTransform)(reference.getTransformChain().getTransform(0));
			for (i = 0; i <= selectionTransform.getSourceIdCount() - 1; i++)
				FSourceIds.add(selectionTransform.getSourceId(i));
			for (i = 0; i <= selectionTransform.getSourceTypeCount() - 1; i++)
				FSourceTypes.add(selectionTransform.getSourceType(i));
		}
	}

	@Override
	public void setCanonicalizationMethod(short value)
	{
		// Changing the method after calculation would invalidate the digest.
		if (FHandler != null && FHandler.getIsCalculated())
			throw new EElOfficeSecurityError(733464, "Cannot modify signature properties (signature already calculated)");
		// only methods 1 and 2 are accepted for relationship parts
		if (value != 1 && value != 2)
			throw new EElOfficeSecurityError(733482, "Unsupported canonicalization method");
		FCanonicalizationMethod = value;
	}

	/**
	 * Works on the stored FReference. Unlike calculateDigest, it reports a missing URI, part or
	 * relationships element as pvsPartIsMissing instead of throwing. An exception from hashing
	 * propagates, leaving FValidationStatus unchanged.
	 */
	@Override
	protected TSBOfficeOpenXMLPartValidationStatus validate()
	{
		TSBOfficeOpenXMLPartValidationStatus Result;
		TElOfficePackagePart part;
		TElXMLCustomElement node;
		TElXMLDOMDocument doc;
		Result = TSBOfficeOpenXMLPartValidationStatus.pvsUnknown;
		if (FHandler == null)
			throw new EElOfficeSecurityError(733487, "The signed part is not attached to a signature handler");
		if ((getPartURI() == null ? 0 : getPartURI().length()) == 0)
		{
			Result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
			FValidationStatus = Result;
		}
		else
		{
			part = null;
			if (system.fpc_unicodestr_compare_equal(getPartURI(), "/") != 0)
			{
				part = FHandler.getPackage().getPart(getPartURI());
				node = (part == null) ? null : part.getRelationships();
			}
			else
				node = FHandler.getPackage().getRelationships();
			if (node == null)
			{
				Result = TSBOfficeOpenXMLPartValidationStatus.pvsPartIsMissing;
				FValidationStatus = Result;
			}
			else
			{
				if (FReference.getTransformChain().getCount() != 0 && (FReference.getTransformChain().getTransform(0) instanceof TElOfficeOpenXMLRelationshipTransform))
				{
					Object[] localDoc = new Object[1];
					doc = new TElXMLDOMDocument();
					localDoc[0] = doc;
					try
					{
						doc.appendChild(node.saveToXML(doc));
						FReference.setURINode(doc.getDocumentElement());
						try
						{
							FReference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
							// A byte-wise mismatch with the stored digest gives pvsInvalidDigest;
							// equal bytes give pvsValid.
							if (!SBBufferUtils.compareMem(FDigestValue, FReference.getDigestValue()))
								Result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;
							else
								Result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
							FValidationStatus = Result;
						}
						finally
						{
							FReference.setURINode(null);
						}
					}
					finally
					{
						SBUtils.freeAndNil(localDoc);
						doc = (TElXMLDOMDocument)(localDoc[0]);
					}
				}
				else
				{
					if (part == null)
						FReference.setURIStream(FHandler.getPackage().getPackageRelationshipsStream());
					else
						FReference.setURIStream(part.getRelationshipsStream());
					try
					{
						FReference.updateDigestValue(FHandler.getCryptoProviderManager(), null);
						if (!SBBufferUtils.compareMem(FDigestValue, FReference.getDigestValue()))
							Result = TSBOfficeOpenXMLPartValidationStatus.pvsInvalidDigest;
						else
							Result = TSBOfficeOpenXMLPartValidationStatus.pvsValid;
						FValidationStatus = Result;
					}
					finally
					{
						FReference.setURIStream(null);
						if (part == null)
							FHandler.getPackage().closePackageRelationshipsStream();
						else
							part.closeRelationshipsStream();
					}
				}
			}
		}
		return Result;
	}

	public TElOfficeOpenXMLSignedRelationshipPart()
	{
		super();
	}

	/**
	 * Creates the lists but sets neither FPartURI nor FCanonicalizationMethod, leaving both as
	 * inherited.
	 */
	public TElOfficeOpenXMLSignedRelationshipPart(TElOfficeOpenXMLCustomSignatureHandler owner, String id, String xmlns)
	{
		super(owner, id, xmlns);
		FSourceIds = new TElStringList();
		FSourceTypes = new TElStringList();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * calculateDigest and validate read the URI through this overridable getter rather than the
	 * field.
	 */
	public String getPartURI()
	{
		return FPartURI;
	}
}
