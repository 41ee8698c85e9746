/*
 * Chooses which parts and relationships of an Open XML package an Open XML digital signature
 * covers, and checks whether an existing signature covers them. collectDocumentParts starts at the
 * package-root relationships and follows each collected part's relationships transitively,
 * skipping the optional relationship types and any relationship whose target mode ordinal is not
 * 0. addDocument turns that walk into signed-part and signed-relationship-part entries in
 * FSignedParts, and isDocumentSigned repeats the same walk to check coverage. Signature-line
 * attachment and the custom references and objects handed to the base handler all go through one
 * shared FSignatureInfoV1 object.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XMLSecurity.TElXMLObjectList;
import obnorix.XMLSecurity.TElXMLReferenceList;

public class TElOfficeOpenXMLSignatureHandler extends TElOfficeOpenXMLBaseSignatureHandler
{
	/**
	 * Shared by attach, detach, custom reference and object creation, and loading; reset clears
	 * it, and Destroy releases it and writes back whatever freeAndNil left, so later code
	 * null-checks it.
	 */
	TElOfficeXMLSignatureInfoV1 FSignatureInfoV1 = new TElOfficeXMLSignatureInfoV1();
	
	/**
	 * Exact string comparisons against seven relationship types (signature, origin, certificate,
	 * extended properties, core properties, customXml, customXmlProps); a match excludes the
	 * relationship from document coverage, and core properties are signed separately by
	 * addCoreProperties.
	 */
	final boolean isOptionalRelationshipType(String type)
	{
		boolean Result;
		Result = (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature") == 0) || (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin") == 0) || (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/certificate") == 0) || (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties") == 0) || (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties") == 0) 
	|| (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml") == 0) || (system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps") == 0);
		return Result;
	}
	
	/**
	 * Appends to parts without clearing it; indexOf keeps each URI once, and a URI is added only
	 * if getPart finds the part in the package.
	 */
	final void collectDocumentParts(TElStringList parts)
	{
		TElOfficeOpenXMLRelationship rel = null;
		String partURI = "";
		String localpartURI = "";
		int i = 0;
		int j = 0;
		for (i = 0; i <= FPackage.getRelationships().getCount() - 1; i++)
		{
			rel = FPackage.getRelationships().getRelationship(i);
			if (!isOptionalRelationshipType(rel.getRelationshipType()) && rel.getTargetMode().fpcOrdinal() == 0)
			{
				localpartURI = rel.getTarget();
				// Root targets are converted from IRI form and resolved against "/", so relative
				// targets become package-absolute URIs comparable with getPart keys.
				partURI = SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(localpartURI));
				if (parts.indexOf(partURI) < 0)
				{
					if (FPackage.getPart(partURI) != null)
						parts.add(partURI);
				}
			}
		}
		// getCount is re-read on every pass, so parts appended inside this loop are visited too;
		// the walk reaches parts at any depth, and the indexOf check stops cycles between parts
		// from looping forever.
		for (i = 0; i <= parts.getCount() - 1; i++)
		{
			partURI = parts.getString(i);
			// Non-null here as long as parts started empty, as in both callers, because every
			// entry was added only after getPart succeeded.
			TElOfficePackagePart part = FPackage.getPart(partURI);
			for (j = 0; j <= part.getRelationships().getCount() - 1; j++)
			{
				rel = part.getRelationships().getRelationship(j);
				if (!isOptionalRelationshipType(rel.getRelationshipType()) && rel.getTargetMode().fpcOrdinal() == 0)
				{
					localpartURI = rel.getTarget();
					// Child targets resolve against the source part's own path, not the root,
					// unlike the first loop.
					localpartURI = SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(localpartURI));
					if (parts.indexOf(localpartURI) < 0)
					{
						if (FPackage.getPart(localpartURI) != null)
							parts.add(localpartURI);
					}
				}
			}
		}
	}
	
	@Override
	protected boolean isSignatureTypeSupported(String type, TSBOfficeDocumentFormat format)
	{
		boolean Result;
		// True only for the signature relationship type combined with format ordinal 2.
		Result = format.fpcOrdinal() == 2 && system.fpc_unicodestr_compare_equal(type, "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature") == 0;
		return Result;
	}
	
	@Override
	protected boolean checkCustomReferences(TElXMLReferenceList references)
	{
		return FSignatureInfoV1.checkReferences(references);
	}
	
	@Override
	protected void createCustomObjects(TElXMLObjectList objects, String baseID, TElXMLDOMDocument skeleton, TElXMLCustomFormatter formatter)
	{
		FSignatureInfoV1.createObjects(objects, baseID, skeleton, formatter);
	}
	
	@Override
	protected void createCustomReferences(TElXMLReferenceList references)
	{
		FSignatureInfoV1.createReferences(references, getDigestMethod());
	}
	
	@Override
	protected void attachToSignatureView(TElOfficeOpenXMLSignatureView SignatureView)
	{
		// Views other than signature lines are left to the base handler's own handling.
		if (!(SignatureView instanceof TElOfficeOpenXMLSignatureLine))
			super.attachToSignatureView(SignatureView);
		else
		{
			TElOfficeOpenXMLSignatureLine SignatureLine = (TElOfficeOpenXMLSignatureLine) SignatureView;
			{
				// The included flag and setup id set here are what isAttachedToSignatureView later
				// matches against the line's ID.
				getSignatureInfoV1().setIncluded(true);
				getSignatureInfoV1().setSetupID(SignatureLine.getID());
				// A null or empty provider id from the line is replaced with a fixed GUID-form
				// string.
				if ((SignatureLine.getSignatureProviderId() == null ? 0 : SignatureLine.getSignatureProviderId().length()) <= 0)
					getSignatureInfoV1().setSignatureProviderId("{00000000-0000-0000-0000-000000000000}");
				else
					getSignatureInfoV1().setSignatureProviderId(SignatureLine.getSignatureProviderId());
				getSignatureInfoV1().setSignatureProviderUrl(SignatureLine.getSignatureProviderUrl());
				getSignatureInfoV1().setDelegateSuggestedSigner(SignatureLine.getSuggestedSigner());
				getSignatureInfoV1().setDelegateSuggestedSigner2(SignatureLine.getSuggestedSigner2());
				getSignatureInfoV1().setDelegateSuggestedSignerEmail(SignatureLine.getSuggestedSignerEmail());
			}
			// Stored so getSignatureLine can return the line afterwards.
			FSignatureView = SignatureView;
		}
	}
	@Override
	protected boolean isAttachedToSignatureView(TElOfficeOpenXMLSignatureView SignatureView)
	{
		boolean Result;
		Result = SignatureView instanceof TElOfficeOpenXMLSignatureLine && getSignatureInfoV1().getIncluded() && system.fpc_unicodestr_compare_equal(getSignatureInfoV1().getSetupID(), ((TElOfficeOpenXMLSignatureLine)SignatureView).getID()) == 0;
		return Result;
	}
	@Override
	protected void detachFromSignatureView(TElOfficeOpenXMLSignatureView SignatureView)
	{
		if (!(SignatureView instanceof TElOfficeOpenXMLSignatureLine))
			super.detachFromSignatureView(SignatureView);
		else
		{
			// Only the setup id and view are cleared; the included flag and provider fields stay
			// as attachToSignatureView set them.
			getSignatureInfoV1().setSetupID("");
			FSignatureView = null;
		}
	}
	@Override
	protected void loadCustomObjects(TElXMLObjectList objects)
	{
		FSignatureInfoV1.loadFromObjectList(objects);
	}
	
	@Override
	public void addDocument()
	{
		String relType = "";
		int i = 0;
		// Both guards run before anything is added, so a failed call leaves FSignedParts
		// untouched.
		if (getIsCalculated())
			throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		//main rels
		{
			// The root relationship entry is added unconditionally and lists the ids of every
			// non-optional root relationship, with the handler's digest method copied in.
			TElOfficeOpenXMLSignedRelationshipPart mainRels = new TElOfficeOpenXMLSignedRelationshipPart(this, "/_rels/.rels", "application/vnd.openxmlformats-package.relationships+xml", "/");
			mainRels.FDigestMethod = FDigestMethod;
			for (i = 0; i <= FPackage.getRelationships().getCount() - 1; i++)
			{
				if (!isOptionalRelationshipType(FPackage.getRelationships().getRelationship(i).getRelationshipType()))
					mainRels.addSourceId(FPackage.getRelationships().getRelationship(i).getID());
			}
			FSignedParts.add_2(mainRels);
		}
		TElStringList parts = new TElStringList();
		try
		{
			collectDocumentParts(parts);
			for (i = 0; i <= parts.getCount() - 1; i++)
			{
				TElOfficePackagePart part = FPackage.getPart(parts.getString(i));
				{
					// Parts with no relationships get no relationship-part entry, only the
					// signed-part entry below.
					if (part.getRelationships().getCount() > 0)
					{
						TElOfficeOpenXMLSignedRelationshipPart partRels = new TElOfficeOpenXMLSignedRelationshipPart(this, SBOfficeXMLCore.getRelationshipURI(part.getURI()), "application/vnd.openxmlformats-package.relationships+xml", part.getURI());
						partRels.FDigestMethod = FDigestMethod;
						for (int j = 0; j <= part.getRelationships().getCount() - 1; j++)
						{
							relType = part.getRelationships().getRelationship(j).getRelationshipType();
							if (!isOptionalRelationshipType(relType))
								partRels.addSourceId(part.getRelationships().getRelationship(j).getID());
						}
						// If every relationship of the part is optional, the empty entry is freed
						// rather than added.
						if (partRels.getSourceIdCount() <= 0)
							SBUtils.freeAndNil(new Object[]{partRels});
						else
							FSignedParts.add_2(partRels);
					}
				}
				// Each collected part is added after its relationships entry, with the same digest
				// method.
				TElOfficeOpenXMLSignedPart signedPart = new TElOfficeOpenXMLSignedPart(this, part.getURI(), part.getContentType());
				signedPart.FDigestMethod = FDigestMethod;
				FSignedParts.add_2(signedPart);
			}
		}
		finally
		{
			// Runs on both normal exit and exceptions, so the temporary list is always released.
			SBUtils.freeAndNil(new Object[]{parts});
		}
	}
	@Override
	public void addCoreProperties()
	{
		TElOfficeOpenXMLSignedRelationshipPart mainRels = null;
		TElOfficeOpenXMLRelationship coreRel = null;
		TElOfficePackagePart corePart = null;
		if (getIsCalculated())
			throw new EElOfficeSecurityError(733490, "Cannot modify signed parts (signature already calculated)");
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		coreRel = FPackage.getRelationships().getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		// Returns without error when there is no core-properties relationship, its target mode
		// ordinal is not 0, or its target is empty.
		if (coreRel == null || coreRel.getTargetMode().fpcOrdinal() != 0 || (coreRel.getTarget() == null ? 0 : coreRel.getTarget().length()) == 0)
			return;
		corePart = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(coreRel.getTarget())));
		if (corePart != null)
			addPart(corePart);
		// Reuses a root relationship entry already in FSignedParts (for example from addDocument)
		// and creates one only if none exists.
		mainRels = getSignedRelationshipPartByPartURI("/");
		if (mainRels == null)
		{
			mainRels = new TElOfficeOpenXMLSignedRelationshipPart(this, SBOfficeXMLCore.getRelationshipURI("/"), "application/vnd.openxmlformats-package.relationships+xml", "/");
			mainRels.FDigestMethod = FDigestMethod;
			FSignedParts.add_2(mainRels);
		}
		mainRels.addSourceId(coreRel.getID());
	}
	
	@Override
	public boolean isDocumentSigned()
	{
		boolean Result;
		TElOfficeOpenXMLSignedRelationshipPart mainRels = null;
		TElOfficePackagePart part = null;
		TElOfficeOpenXMLSignedRelationshipPart partRels = null;
		String relType = "";
		TElStringList parts = null;
		int i = 0;
		int j = 0;
		Result = false;
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		mainRels = getSignedRelationshipPartByPartURI("/");
		if (mainRels == null)
			return Result;
		for (i = 0; i <= FPackage.getRelationships().getCount() - 1; i++)
		{
			relType = FPackage.getRelationships().getRelationship(i).getRelationshipType();
			if (!isOptionalRelationshipType(relType))
			{
				// A relationship counts as covered if the root entry lists its type or its id; an
				// entry listing no types and no ids covers every relationship. For example, with
				// ids {rId1} and no types, a non-optional rId2 of an unlisted type makes the
				// result false.
				if ((mainRels.getSourceTypeCount() > 0 || mainRels.getSourceIdCount() > 0) && !mainRels.hasSourceType(relType) && !mainRels.hasSourceId(FPackage.getRelationships().getRelationship(i).getID()))
					return Result;
			}
		}
		parts = new TElStringList();
		try
		{
			collectDocumentParts(parts);
			for (i = 0; i <= parts.getCount() - 1; i++)
			{
				part = FPackage.getPart(parts.getString(i));
				// Every part reached by the walk must itself be signed.
				if (!isPartSigned(part))
					return Result;
				if (part.getRelationships().getCount() > 0)
				{
					partRels = getSignedRelationshipPartByPartURI(part.getURI());
					for (j = 0; j <= part.getRelationships().getCount() - 1; j++)
					{
						relType = part.getRelationships().getRelationship(j).getRelationshipType();
						if (!isOptionalRelationshipType(relType))
						{
							// Unlike the root check, a part with relationships but no signed
							// relationship entry fails at its first non-optional relationship.
							if (partRels == null || (partRels.getSourceTypeCount() > 0 || partRels.getSourceIdCount() > 0) && !partRels.hasSourceType(relType) && !partRels.hasSourceId(part.getRelationships().getRelationship(j).getID()))
								return Result;
						}
					}
				}
			}
		}
		finally
		{
			// Early returns inside the try still pass through here, so the list is freed on every
			// path.
			SBUtils.freeAndNil(new Object[]{parts});
		}
		Result = true;
		return Result;
	}
	@Override
	public boolean isCorePropertiesSigned()
	{
		boolean Result;
		TElOfficeOpenXMLRelationship coreRel = null;
		TElOfficePackagePart corePart = null;
		TElOfficeOpenXMLSignedRelationshipPart mainRels = null;
		Result = false;
		if (FPackage == null)
			throw new EElOfficeSecurityError(733205, "The signature handler is not attached to a document");
		mainRels = getSignedRelationshipPartByPartURI("/");
		if (mainRels == null)
			return Result;
		coreRel = FPackage.getRelationships().getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		if (coreRel == null || coreRel.getTargetMode().fpcOrdinal() != 0 || (coreRel.getTarget() == null ? 0 : coreRel.getTarget().length()) == 0)
			return Result;
		corePart = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(coreRel.getTarget())));
		// Both the core part's signature and the root entry's listing of the core relationship id
		// are required; the type-based coverage used in isDocumentSigned does not count here.
		Result = (corePart != null) ? isPartSigned(corePart) : false;
		if (!Result)
			return Result;
		Result = mainRels.hasSourceId(coreRel.getID());
		return Result;
	}
	@Override
	public void reset()
	{
		// The base state is reset first; the null check covers calls made after Destroy has
		// released the info object.
		super.reset();
		if (FSignatureInfoV1 != null)
			FSignatureInfoV1.clear();
	}
	
	public TElOfficeOpenXMLSignatureHandler()
	{
	}
	@Override
	public void Destroy()
	{
		// Resetting before the release clears the info object's contents, then the field takes
		// back whatever freeAndNil left in the holder.
		reset();
		Object[] holder = {FSignatureInfoV1};
		SBUtils.freeAndNil(holder);
		FSignatureInfoV1 = (TElOfficeXMLSignatureInfoV1) holder[0];
		super.Destroy();
	}
	@Override
	public String getName()
	{
		String Result;
		Result = "Open XML Digital Signature";
		return Result;
	}
	public final TElOfficeOpenXMLSignatureLine getSignatureLine()
	{
		TElOfficeOpenXMLSignatureLine Result;
		// Null when no view is attached or the attached view is not a signature line.
		Result = !(FSignatureView instanceof TElOfficeOpenXMLSignatureLine) ? null : (TElOfficeOpenXMLSignatureLine)FSignatureView;
		return Result;
	}
	public final TElOfficeXMLSignatureInfoV2 getSignatureInfoV2()
	{
		TElOfficeXMLSignatureInfoV2 Result;
		// The V2 info is reached only through the V1 object, so it depends on FSignatureInfoV1
		// still being set.
		Result = FSignatureInfoV1.getSignatureInfoV2();
		return Result;
	}
	
	/**
	 * The result of the bound method is cast to this handler type by create.invoke.
	 */
	public static TElOfficeOpenXMLSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> class_) {
		// dispatches to the class-specific virtual class constructor of class_
		create procVar = new create();
		FpcBaseProcVarType method = new create(class_, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		method.fpcDeepCopy(procVar);
		return procVar.invoke();
	}
	
	/**
	 * Ignores self and always builds this exact class through the no-argument constructor.
	 */
	public static TElOfficeOpenXMLSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> self) {
		return new TElOfficeOpenXMLSignatureHandler();
	}
	
	public TElOfficeXMLSignatureInfoV1 getSignatureInfoV1() {
		return FSignatureInfoV1;
	}
	
	static {
		// The helper it calls has an empty body, so class loading does nothing else here.
		fpc_init_typed_consts_helper();
	}
	
	static public void fpc_init_typed_consts_helper() {
	}
	
	/**
	 * Passes the owner to the base constructor; FSignatureInfoV1 is still created by its field
	 * initializer.
	 */
	public TElOfficeOpenXMLSignatureHandler(TSBBaseObject _owner) {
		super(_owner);
	}

/**
 * Wraps a bound method taking no arguments; invoke calls it and casts the returned object to the
 * handler type.
 */
private final static class create extends FpcBaseProcVarType {
	public create() {
	}
	public create(Object data, String methodName, Class[] params) {
		super(data, methodName, params);
	}
	public create(TMethod method) {
		super(method);
	}
	public final TElOfficeOpenXMLSignatureHandler invoke() {
		return ((TElOfficeOpenXMLSignatureHandler)invokeObjectFunc(new Object[0]));
	}
}
}
