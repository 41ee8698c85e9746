/*
 * Wraps an Office package, either one passed in or a zip package opened from a stream, and keeps
 * the list of signature handlers found in it or added to it. Opening first closes any earlier
 * package and routes the package's temporary-stream events back through this object to the
 * user-set events. It then runs extractSignatureInfo, which follows the package's signature-origin
 * relationship to the origin part and builds one handler per part that the origin links to.
 * FSignatureHandlers lists every handler. FOwnSignatureHandlers lists the ones this object frees
 * on close or on removal. addSignature creates the origin part on first use, and removeSignature
 * deletes a signature part together with its origin relationship.
 */
package obnorix.Office;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.TElStream;

public class TElOfficeOpenXMLPackage extends TObject
{
	/**
	 * Origin part shared by every handler; found on open or created by the first addSignature, and
	 * dropped by close.
	 */
	protected TElOfficePackagePart FOriginPart;
	protected TElOfficePackage FPackage;
	protected TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
	protected TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
	/**
	 * Every handler in signature order; indexes used by getSignatureHandler and removeSignature
	 * refer to this list.
	 */
	protected ArrayList FSignatureHandlers;
	/**
	 * Subset of FSignatureHandlers whose lifetime this object owns; handlers not listed here are
	 * never freed here.
	 */
	protected ArrayList FOwnSignatureHandlers;
	protected TSBOfficeDocumentFormat FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXML;
	/**
	 * True from a successful open until close; close and Destroy do nothing to the package while
	 * it is false.
	 */
	protected boolean FOpened;
	
	public final int addSignature(TElOfficeOpenXMLCustomSignatureHandler handler)
	{
		return addSignature(handler, false);
	}
	
	/**
	 * Returns the handler's index in FSignatureHandlers; with addToOwn the handler is freed by
	 * close or removeSignature. Needs an open package, since FPackage is used without a null
	 * check.
	 */
	public final int addSignature(TElOfficeOpenXMLCustomSignatureHandler handler, boolean addToOwn)
	{
		obnorix.Base.SBUtils.checkLicenseKey();
		// Rejects the call when a license key is set that does not include the required package.
		if (obnorix.Base.SBUtils.swSLicenseKeySet() && !obnorix.Base.SBUtils.swSPackageIncluded(21))
		{
			throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (obnorix.Base.SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			obnorix.Office.SBOffice.tickCounter();
		}
		;
		// The origin part is created at most once per open package; later signatures reuse it.
		if (FOriginPart == null)
		{
			String partURI = "/_xmlsignatures";
			int i = 0;
			// Picks the first free folder: if /_xmlsignatures or /_xmlsignatures/origin.sigs
			// exists, it tries /_xmlsignatures1, then /_xmlsignatures2, and so on until neither
			// path exists.
			while (FPackage.getPart(partURI) != null || FPackage.getPart("" + partURI + "" + "/origin.sigs") != null)
			{
				i++;
				partURI = "" + "/_xmlsignatures" + "" + obnorix.Base.SBStrUtils.intToStr(i);
			}
			FOriginPart = FPackage.createPart("" + partURI + "" + "/origin.sigs", "application/vnd.openxmlformats-package.digital-signature-origin");
			// Adds a package-level origin relationship with a fresh id and a root-relative target,
			// which is what extractSignatureInfo looks for when the package is opened again.
			FPackage.getRelationships().add(SBOfficeXMLCore.generateUniqueIdForRelationship(FPackage.getRelationships()), SBOfficeXMLCore.getRelativePartURI(FOriginPart.getURI(), "/"), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
		}
		;
		// The handler is reset, then bound to this package and the shared origin part before it is
		// listed.
		handler.reset();
		handler.FPackage = getPackage();
		handler.FOriginPart = FOriginPart;
		int ix = FSignatureHandlers.add_2(handler);
		if (addToOwn)
		{
			FOwnSignatureHandlers.add_2(handler);
		}
		;
		return ix;
	}
	
	/**
	 * Does nothing when the view already holds this handler. A new handler must be uncalculated,
	 * registered here and not yet on a view. A null handler only detaches the current one.
	 */
	protected final void attachSignatureHandlerToSignatureView(TElOfficeOpenXMLCustomSignatureHandler handler, TElOfficeOpenXMLSignatureView signatureView)
	{
		if (signatureView.getSignatureHandler() != handler)
		{
			if (handler != null)
			{
				if (handler.getIsCalculated())
				{
					throw new EElOfficeDocumentError(733204, "Cannot attach (signature already calculated)");
				}
				;
				if (FSignatureHandlers.indexOf(handler) < 0)
				{
					throw new EElOfficeDocumentError(733205, "The signature handler is not attached to a document");
				}
				;
				if (handler.FSignatureView != null)
				{
					throw new EElOfficeDocumentError(733206, "Cannot attach (signature already attached)");
				}
				;
			}
			;
			// The old handler is detached before the new one attaches, so a view never holds two;
			// a calculated signature cannot be detached.
			if (signatureView.getSignatureHandler() != null)
			{
				if (signatureView.getSignatureHandler().getIsCalculated())
				{
					throw new EElOfficeDocumentError(733207, "Cannot detach (signature already calculated)");
				}
				;
				signatureView.getSignatureHandler().detachFromSignatureView(signatureView);
				signatureView.FSignatureHandler = null;
			}
			;
			if (handler != null)
			{
				handler.attachToSignatureView(signatureView);
				signatureView.FSignatureHandler = handler;
			}
			;
		}
		;
	}
	
	/**
	 * Frees only the owned handlers, forgets all handlers and frees the package, including a
	 * package passed to open(TElOfficePackage).
	 */
	public void close()
	{
		if (FOpened)
		{
			for (int i = 0, _to_ = FOwnSignatureHandlers.getCount() - 1; i <= _to_; i++)
			{
				((TElOfficeOpenXMLCustomSignatureHandler)FOwnSignatureHandlers.getItem(i)).Free();
				// The slot is nulled before clear so the list holds no reference to a freed
				// handler.
				FOwnSignatureHandlers.setItem(i, null);
			}
			;
			FOwnSignatureHandlers.clear();
			FSignatureHandlers.clear();
			FOriginPart = null;
			// freeAndNil works on an array slot, so the field is read back from the slot
			// afterwards.
			Object[] packageHolder = {FPackage};
			obnorix.Base.SBUtils.freeAndNil(packageHolder);
			FPackage = (TElOfficePackage)packageHolder[0];
			FOpened = false;
		}
		;
	}
	
	public final void completeAsyncSign(TElOfficeOpenXMLCustomSignatureHandler handler, obnorix.Base.TElDCAsyncState asyncState)
	{
		handler.completeAsyncSign(asyncState);
	}
	
	@Override
	public void Destroy()
	{
		// close runs first so that owned handlers are freed while both lists still exist.
		if (FOpened)
		{
			close();
		}
		;
		Object[] handlersHolder = {FSignatureHandlers};
		obnorix.Base.SBUtils.freeAndNil(handlersHolder);
		FSignatureHandlers = (ArrayList)handlersHolder[0];
		Object[] ownHandlersHolder = {FOwnSignatureHandlers};
		obnorix.Base.SBUtils.freeAndNil(ownHandlersHolder);
		FOwnSignatureHandlers = (ArrayList)ownHandlersHolder[0];
		super.Destroy();
	}
	
	/**
	 * Overridable step run at the end of each open.
	 */
	protected void extractDocumentInfo()
	{
		extractSignatureInfo();
	}
	
	protected final void extractSignatureInfo()
	{
		TElOfficePackagePart part = null;
		// Every package relationship is checked. If several are origin relationships with targets,
		// the last one decides FOriginPart.
		for (int i = 0, _to_ = FPackage.getRelationships().getCount() - 1; i <= _to_; i++)
		{
			if (system.fpc_unicodestr_compare_equal(FPackage.getRelationships().getRelationship(i).getRelationshipType(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin") == 0)
			{
				TElOfficeOpenXMLRelationship relationship = FPackage.getRelationships().getRelationship(i);
				if ((relationship.getTarget() == null ? 0 : relationship.getTarget().length()) != 0)
				{
					// An origin reached through an external target is treated as a corrupted
					// signature.
					if (relationship.getTargetMode() != TSBOfficeOpenXMLTargetMode.tmInternal)
					{
						throw new EElOfficeSecurityError(733230, "Package signature corrupted");
					}
					;
					part = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(relationship.getTarget())));
					FOriginPart = part;
					if (part == null)
					{
						throw new EElOfficeSecurityError(733231, "Digital Signature Origin part not found");
					}
					;
					// A part with the wrong content type is not used as the origin, so no
					// signatures are loaded from it.
					if (system.fpc_unicodestr_compare_equal(part.getContentType(), "application/vnd.openxmlformats-package.digital-signature-origin") != 0)
					{
						FOriginPart = null;
					}
					;
				}
				;
			}
			;
		}
		;
		if (FOriginPart != null)
		{
			// Each origin relationship target is resolved against the origin part's folder;
			// targets with no matching part are skipped.
			for (int j = 0, _to_1 = FOriginPart.getRelationships().getCount() - 1; j <= _to_1; j++)
			{
				part = FPackage.getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI()), SBOfficeXMLCore.convertPartIRIToURI(FOriginPart.getRelationships().getRelationship(j).getTarget())));
				if (part != null)
				{
					TElOfficeOpenXMLCustomSignatureHandler handler = null;
					// The handler is chosen by relationship type and document format. An unknown
					// type gets an unsupported handler. A load failure gets an invalid handler
					// that keeps the error message, unless defaultExceptionHandler returns true,
					// in which case the exception is rethrown.
					handler = obnorix.Office.SBOffice.getOpenXMLSignatureHandler(SBOfficeXMLCore.convertPartIRIToURI(FOriginPart.getRelationships().getRelationship(j).getRelationshipType()), FDocumentFormat);
					if (handler == null)
					{
						handler = new TElOfficeOpenXMLUnsupportedSignatureHandler(null);
						handler.loadFromPart(part);
					}
					else
					{
						try
						{
							handler.loadFromPart(part);
							handler.FOriginPart = FOriginPart;
						}
						catch (java.lang.Exception e)
						{
							if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(e, ""))
							{
								throw (java.lang.RuntimeException)e;
							}
							;
							obnorix.Base.SBUtils.freeAndNil(new Object[]{handler});
							TElOfficeOpenXMLInvalidSignatureHandler invalidHandler = null;
							handler = invalidHandler = new TElOfficeOpenXMLInvalidSignatureHandler(null);
							handler.loadFromPart(part);
							invalidHandler.FErrorMessage = e.getMessage();
						}
					}
					;
					// Handlers built while loading are always owned, so close frees them.
					FSignatureHandlers.add_2(handler);
					FOwnSignatureHandlers.add_2(handler);
				}
				;
			}
			;
		}
		;
	}
	
	public final void flush()
	{
		if (FPackage == null)
		{
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		}
		;
		FPackage.flush();
	}
	
	public final TElOfficeOpenXMLCoreProperties getCoreProperties()
	{
		if (FPackage == null)
		{
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		}
		;
		return FPackage.getCoreProperties();
	}
	
	public final boolean getIsSigned()
	{
		// Unsupported and invalid handlers count too, so a package with only an unreadable
		// signature still reports as signed.
		return true == (getSignatureHandlerCount() > 0);
	}
	
	protected final TElOfficePackagePart getPackageRelatedPartByType(String relationshipType)
	{
		if (FPackage == null)
		{
			throw new EElOfficeDocumentError(733195, "Document is not opened");
		}
		;
		return FPackage.getPackageRelatedPartByType(relationshipType);
	}
	
	public final int getSignatureHandlerCount()
	{
		return FSignatureHandlers.getCount();
	}
	
	protected final TElOfficeOpenXMLCustomSignatureHandler getSignatureHandler(int index)
	{
		// Valid indexes run from 0 to count - 1; an empty list rejects every index.
		if (index < 0 || FSignatureHandlers.getCount() <= index)
		{
			throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
		}
		;
		return (TElOfficeOpenXMLCustomSignatureHandler)FSignatureHandlers.getItem(index);
	}
	
	public final TElOfficePackagePart getThumbnailPart()
	{
		return getPackageRelatedPartByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail");
	}
	
	protected final void handleCloseTemporaryStream(TObject Sender, TElStream Stream)
	{
		// Events are forwarded only when a method is assigned; otherwise nothing happens.
		if (FOnCloseTemporaryStream.method.code != null)
		{
			FOnCloseTemporaryStream.invoke(Sender, Stream);
		}
		;
	}
	
	protected final void handleCreateTemporaryStream(TObject Sender, long StreamID, TElOfficeCreateTemporaryStreamEventParams Params)
	{
		if (FOnCreateTemporaryStream.method.code != null)
		{
			FOnCreateTemporaryStream.invoke(Sender, StreamID, Params);
		}
		;
	}
	
	public final void open(TElOfficePackage pkg)
	{
		// Earlier handlers and the earlier package are released before the new package is taken;
		// the passed package is then owned and freed by close.
		close();
		FPackage = pkg;
		// Events are hooked before the signatures are read, so temporary streams created from then
		// on reach the user events.
		pkg.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new java.lang.Class[]{TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
		FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new java.lang.Class[]{TObject.class, TElStream.class}));
		FOpened = true;
		extractDocumentInfo();
	}
	
	public final void open(TElStream stream)
	{
		open(stream, false, false);
	}
	
	public final void open(TElStream stream, boolean readOnly)
	{
		open(stream, readOnly, false);
	}
	
	public final void open(TElStream stream, boolean readOnly, boolean needsEncryption)
	{
		close();
		TElOfficeZipPackage zipPackage = new TElOfficeZipPackage();
		FPackage = zipPackage;
		zipPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new java.lang.Class[]{TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
		FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new java.lang.Class[]{TObject.class, TElStream.class}));
		// The stream is opened only after the events are hooked, and FOpened is set only after
		// this open returns.
		zipPackage.open(stream, readOnly, needsEncryption);
		FOpened = true;
		extractDocumentInfo();
	}
	
	public final void removeSignature(int index)
	{
		obnorix.Base.SBUtils.checkLicenseKey();
		if (obnorix.Base.SBUtils.swSLicenseKeySet() && !obnorix.Base.SBUtils.swSPackageIncluded(21))
		{
			throw new obnorix.Base.EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (obnorix.Base.SBUtils.getTimeLen() & 0xffffffffL) != 0L)
		{
			obnorix.Office.SBOffice.tickCounter();
		}
		;
		// Goes through the checked getter, so a bad index throws before anything is deleted.
		TElOfficeOpenXMLCustomSignatureHandler handler = getSignatureHandlers(index);
		if (handler.getSignaturePart() != null && FOriginPart != null)
		{
			// Runs backwards so that deleting entry i does not shift entries still to be visited.
			// A target matches in either absolute form or relative to the origin folder.
			for (int i = FOriginPart.getRelationships().getCount() - 1; i >= 0; i--)
			{
				if (FOriginPart.getRelationships().getRelationship(i).getTargetMode() == TSBOfficeOpenXMLTargetMode.tmInternal && system.fpc_unicodestr_compare_equal(FOriginPart.getRelationships().getRelationship(i).getRelationshipType(), "http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/signature") == 0 && (system.fpc_unicodestr_compare_equal(FOriginPart.getRelationships().getRelationship(i).getTarget(), handler.getSignaturePart().getURI()) == 0 || system.fpc_unicodestr_compare_equal(FOriginPart.getRelationships().getRelationship(i).getTarget(), SBOfficeXMLCore.getRelativePartURI(handler.getSignaturePart().getURI(), SBOfficeXMLCore.getPartURIPath(FOriginPart.getURI()))) == 0))
				{
					FOriginPart.getRelationships().delete(i);
				}
				;
			}
			;
		}
		;
		if (handler.getSignaturePart() != null)
		{
			FPackage.deletePart(handler.getSignaturePart().getURI());
			handler.reset();
		}
		;
		// The handler leaves the list in every case, but it is freed only when this object owns
		// it.
		FSignatureHandlers.removeAt(index);
		int idx = FOwnSignatureHandlers.indexOf(handler);
		if (idx >= 0)
		{
			FOwnSignatureHandlers.removeAt(idx);
			obnorix.Base.SBUtils.freeAndNil(new Object[]{handler});
		}
		;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Base packages report no encryption; subclasses may override.
	 */
	public boolean getEncryptable()
	{
		return false;
	}
	
	/**
	 * Returns a copy, so changing the result does not change the stored event; the setters copy in
	 * the same way.
	 */
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent result = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent result = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(result);
		return result;
	}
	
	public TElOfficePackage getPackage()
	{
		return FPackage;
	}
	
	/**
	 * Always true.
	 */
	public final boolean getSignable()
	{
		return true == true;
	}
	
	public final TElOfficeOpenXMLCustomSignatureHandler getSignatureHandlers(int i)
	{
		return getSignatureHandler(i);
	}
	
	public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseTemporaryStream);
	}
	
	public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}
	
	public TElOfficeOpenXMLPackage()
	{
		FSignatureHandlers = new ArrayList();
		FOwnSignatureHandlers = new ArrayList();
		FDocumentFormat = TSBOfficeDocumentFormat.dfOpenXML;
		FOpened = false;
	}
}
