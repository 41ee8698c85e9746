/*
 * Keeps an in-memory model of an Office Open XML package and leaves the storage of part bytes to
 * subclasses through abstract stream methods. When a package is opened, extractPackageInfo loads
 * the root relationships, the content-type table, the part list and the core properties, in that
 * order. Part creation and deletion keep the content-type table in step and mark it modified. The
 * flush helpers write only modified XML models back into their streams. Temporary streams come
 * from an optional event handler or fall back to a memory stream, and a flag records who frees
 * each one.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLDOMDocument;

public abstract class TElOfficePackage extends TObject
{
	TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
	TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
	/**
	 * Starts true, so createPart and deletePart refuse to run until something clears it.
	 */
	protected boolean FIsReadOnly = true;
	/**
	 * Owns the TElOfficePackagePart objects: close and deletePart free them.
	 */
	protected ArrayList FParts = new ArrayList();
	TElOfficeOpenXMLRelationships FRelationships = new TElOfficeOpenXMLRelationships();
	TElOfficeOpenXMLContentTypes FContentTypes = new TElOfficeOpenXMLContentTypes();
	/**
	 * Set by readCoreProperties only when a core-properties stream could be read, and used by
	 * flushCoreProperties as the write target.
	 */
	TElOfficePackagePart FCorePropertiesPart;
	TElOfficeOpenXMLCoreProperties FCoreProperties = new TElOfficeOpenXMLCoreProperties();
	/**
	 * Guards close so a second call, or the call made from Destroy, does nothing.
	 */
	protected boolean FOpened;
	
	public static TElOfficePackage create(Class<? extends TElOfficePackage> cls)
	{
		// Looks up the static factory by name on the requested class and calls it, so the class
		// passed in picks the implementation that is built.
		VirtualCreateMethod create = new VirtualCreateMethod(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{ Class.class });
		return create.invoke();
	}
	
	private static final class VirtualCreateMethod extends FpcBaseProcVarType {
		public		VirtualCreateMethod() {}
		public		VirtualCreateMethod(Object obj, String methodName, Class[] args) { super(obj, methodName, args); }
		public		VirtualCreateMethod(TMethod pvmt) { super(pvmt); }
		
		public TElOfficePackage invoke() {
			return (TElOfficePackage)invokeObjectFunc(new Object[0]);
		}
	};

	/**
	 * In this class the factory yields null.
	 */
	static public TElOfficePackage create__fpcvirtualclassmethod__(Class<? extends TElOfficePackage> cls)
	{
		return null;
	}
	
	public void close()
	{
		if (FOpened)
		{
			// Pending changes are written out before the parts they belong to are freed below.
			flush();
			this.FOpened = false;
			int partCount = FParts.getCount();
			if (partCount > 0)
			{
				int c = partCount - 1;
				for (int index = 0; index <= c; ++index)
				{
					((TElOfficePackagePart)FParts.getItem(index)).Free();
					// Each slot is nulled after its part is freed, so the list never holds a freed
					// part, even briefly, before clear runs.
					FParts.setItem(index, null);
				}
			}
			FParts.clear();
			FRelationships.clear();
			FContentTypes.clear();
			FCoreProperties.clear();
			// Only a reference into FParts, so it is dropped here rather than freed.
			FCorePropertiesPart = null;
		}
	}
	
	public final void closePackageRelationshipsStream()
	{
		closeStream(getRelationshipsPath(""));
	}
	
	public final TElOfficePackagePart createPart(String partName, String contentType)
	{
		return createPart(partName, contentType, -1);
	}
	
	public final TElOfficePackagePart createPart(String partName, String contentType, long initialSize)
	{
		// Checked before any name work, so a read-only package rejects the call even for a name
		// that is invalid or already taken.
		if (this.FIsReadOnly)
			throw new EElOfficePackageError(733698, "Failed to create part (package is read-only)");
		
		String URI = SBOfficeXMLCore.normalizePartURI(partName);
		int uriLength = (URI == null) ? 0 : URI.length();
		// The slash marks a folder boundary, so prefix checks match whole path segments and
		// "/word/a" does not clash with "/word/ab.xml".
		String uriWithSlash = ((URI == null) ? "" : URI) + '/';
		int partCount = FParts.getCount();
		if (partCount > 0)
		{
			int c = partCount - 1;
			// the new name must not collide with an existing part name, nor be a folder prefix of one or vice versa
			for (int index = 0; index <= c; ++index)
			{
				String comparedUri = ((TElOfficePackagePart)FParts.getItem(index)).getURI();
				int comparedLength = (comparedUri == null) ? 0 : comparedUri.length();
				// Example: creating "/word/a" while "/word/a/b.xml" exists takes the shorter
				// branch, because the leading 8 characters of the existing name equal "/word/a/".
				// Creating "/word/a/b.xml" while "/word/a" exists takes the longer branch, because
				// "/word/a/" equals the new name's leading characters. Either case throws.
				if (uriLength == comparedLength
					&& SBOfficeXMLCore.comparePartURI(uriWithSlash, comparedUri) == 0
					|| uriLength < comparedLength
					&& SBOfficeXMLCore.comparePartURI(uriWithSlash, SBStrUtils.stringSubstring(comparedUri, 1, uriWithSlash.length())) == 0
					|| uriLength > comparedLength
					&& SBOfficeXMLCore.comparePartURI(((comparedUri == null) ? "" : comparedUri) + '/', SBStrUtils.stringSubstring(URI, 1, comparedLength + 1)) == 0)
					throw new EElOfficePackageError(733697, "Cannot create part (%s) the part {%s} already exists", URI, ((TElOfficePackagePart)FParts.getItem(index)).getURI());
			}
		}
		String path = getPathFromURI(URI);
		// The stream and the content type are registered before the part object exists, so the new
		// part is backed by storage and a type as soon as it is in FParts.
		createStream(path, initialSize);
		setContentType(URI, contentType);
		
		TElOfficePackagePart local = new TElOfficePackagePart(this, path, URI, contentType, 0);
		this.FParts.add_2(local);
		
		return local;
	}
	
	@Override
	public void Destroy()
	{
		if (this.FOpened)
			this.close();
		// Each owned object is passed through a one-slot array so freeAndNil can change the slot.
		// The slot is then read back into the field.
		Object[] local = { this.FCoreProperties };
		SBUtils.freeAndNil(local);
		this.FCoreProperties = (TElOfficeOpenXMLCoreProperties)local[0];
		
		local = new Object []{ this.FContentTypes };
		SBUtils.freeAndNil(local);
		this.FContentTypes = (TElOfficeOpenXMLContentTypes)local[0];
		
		local = new Object []{ this.FRelationships };
		SBUtils.freeAndNil(local);
		this.FRelationships = (TElOfficeOpenXMLRelationships)local[0];
		
		local = new Object []{ this.FParts };
		SBUtils.freeAndNil(local);
		this.FParts = (ArrayList)local[0];
		// Only a reference into the part list, so it is not freed separately.
		this.FCorePropertiesPart = null;
		super.Destroy();
	}
	
	public final void deletePart(String partName)
	{
		if (this.FIsReadOnly)
			throw new EElOfficePackageError(733699, "Failed to delete part (package is read-only)");
		// The part's own stream is closed before its storage and its relationships storage are
		// deleted, and the part is freed only after it leaves FParts.
		TElOfficePackagePart part = getPart(partName);
		part.closeStream();
		deleteStream(part.FPath);
		deleteStream(getRelationshipsPath(part.FPath));
		FParts.removeAt(FParts.indexOf(part));
		Object[] local = { part };
		SBUtils.freeAndNil(local);
	}
	
	protected final void doCloseTemporaryStream(TElStream stream, boolean freeOnClose)
	{
		if (!freeOnClose)
		{
			// When the package does not own the stream, it is handed to the handler if one is
			// assigned, and is otherwise left alone.
			if (FOnCloseTemporaryStream.method.code != null)
				this.FOnCloseTemporaryStream.invoke(this, stream);
		}
		else
		{
			Object[] local = { stream };
			// The package owns this stream, either as the memory-stream fallback or because the
			// handler set FreeOnClose.
			SBUtils.freeAndNil(local);
		}
	}
	
	protected final void doCreateTemporaryStream(long size, TElStream[] stream, TSBBoolean freeOnClose)
	{
		// stream and freeOnClose act as out parameters: a one-slot array and a TSBBoolean whose
		// value is overwritten by fpcDeepCopy.
		stream[0] = null;
		TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		if (FOnCreateTemporaryStream.method.code != null)
		{
			TElOfficeCreateTemporaryStreamEventParams eParams = new TElOfficeCreateTemporaryStreamEventParams();
			try
			{
				this.FOnCreateTemporaryStream.invoke(this, size, eParams);
				stream[0] = eParams.Stream;
				// The handler decides both the stream and who frees it. The params object is freed
				// afterwards, but the stream it carried stays with the caller.
				TSBBoolean.assign(eParams.FreeOnClose).fpcDeepCopy(freeOnClose);
			}
			finally
			{
				Object[] local = { eParams };
				SBUtils.freeAndNil(local);
				eParams = (TElOfficeCreateTemporaryStreamEventParams)local[0];
			}
		}
		// Covers both the case with no handler and a handler that supplied no stream. The package
		// then owns a memory stream.
		if (stream[0] == null)
		{
			stream[0] = new TElMemoryStream();
			TSBBoolean.assign(true).fpcDeepCopy(freeOnClose);
		}
	}
	
	protected void extractPackageInfo()
	{
		SBUtils.checkLicenseKey();
		// Throws a licence error when a key is set but does not include the required package,
		// before any package data is read.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(16 + 5))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		this.readRelationships("/", this.FRelationships);
		this.readContentTypes();
		this.readParts();
		// Core properties come last because their lookup uses both the root relationships and the
		// part list loaded above.
		this.readCoreProperties();
	}
	
	public final void flushCoreProperties()
	{
		if (this.FCoreProperties.getIsModified() && this.FCorePropertiesPart != null)
			this.flushXMLElement(this.FCoreProperties, this.FCorePropertiesPart.FPath);
	}
	
	protected final void flushContentTypes()
	{
		if (FContentTypes.getIsModified())
		{
			// The content-type table always has this fixed name at the package root.
			flushXMLElement(FContentTypes, "[Content_Types].xml");
			FContentTypes.setIsModified(false);
		}
	}
	
	protected final void flushPackageRelationships()
	{
		if (this.FRelationships.getIsModified())
		{
			String path = this.getRelationshipsPath("");
			// With no relationships left, the stream is deleted rather than written as an empty
			// document.
			if (this.FRelationships.getCount() <= 0)
				this.deleteStream(path);
			else
				this.flushXMLElement(this.FRelationships, path);
			this.FRelationships.setIsModified(false);
		}
	}
	
	protected final void flushRelationships()
	{
		// Only parts whose relationships object already exists are checked, so the loop does not
		// create one for every part.
		int c = this.FParts.getCount() - 1;
		String path = "";
		if (c >= 0)
			for (int i = 0; i <= c; ++i)
				if (((TElOfficePackagePart)this.FParts.getItem(i)).FRelationships != null)
					if (((TElOfficePackagePart)this.FParts.getItem(i)).getRelationships().getIsModified())
					{
						path = this.getRelationshipsPath(((TElOfficePackagePart)this.FParts.getItem(i)).FPath);
						if (((TElOfficePackagePart)this.FParts.getItem(i)).getRelationships().getCount() <= 0)
							this.deleteStream(path);
						else
						{
							this.flushXMLElement(((TElOfficePackagePart)this.FParts.getItem(i)).getRelationships(), path);
							// After a part's relationships are written, its .rels URI gets the
							// relationships content type, so a freshly created .rels file has a
							// type entry.
							this.setContentType(SBOfficeXMLCore.getRelationshipURI(((TElOfficePackagePart)this.FParts.getItem(i)).getURI()), "application/vnd.openxmlformats-package.relationships+xml");
						}
						((TElOfficePackagePart)this.FParts.getItem(i)).getRelationships().setIsModified(false);
					}
	}
	
	/**
	 * Serialises one XML model into a fresh DOM document and writes it to the named stream,
	 * creating the stream with a 64 KiB initial size when getStream(uri, false) returns null.
	 */
	protected final void flushXMLElement(TElXMLCustomElement element, String uri)
	{
		TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
		try
		{
			xmlDoc.appendChild(element.saveToXML(xmlDoc));
			TElStream stream = getStream(uri, false);
			if (stream == null)
				stream = createStream(uri, 64 * 1024);
			try
			{
				xmlDoc.saveToStream(stream);
				// Truncates at the write position so no bytes from longer earlier content remain.
				// Example: an old 10 KB stream rewritten with 6 KB is cut to 6 KB.
				stream.setLength(stream.getPosition());
			}
			finally
			{
				closeStream(stream);
			}
		}
		finally
		{
			Object[] local = { xmlDoc };
			SBUtils.freeAndNil(local);
			xmlDoc = (TElXMLDOMDocument)local[0];
		}
	}
	
	protected final String getContentType(String partURI)
	{
		// Calls the two-argument overload and ignores whether a match was found.
		TSBBoolean dummy = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(dummy);
		
		String result = getContentType(partURI, dummy);
		return result;
	}
	
	/**
	 * Looks for a match in two steps. First it checks overrides by full part name, with both sides
	 * normalised. Then it checks defaults by extension. It returns "" and found=false when neither
	 * matches. Example: "/word/document.xml" with an override returns the override's type, while
	 * "/media/image1.png" with only a "png" default returns that default.
	 */
	protected final String getContentType(String partURI, TSBBoolean found)
	{
		TSBBoolean.assign(false).fpcDeepCopy(found);
		String Result = "";
		int c = FContentTypes.getOverrides().getCount() - 1;
		if (c >= 0)
		{
			for (int i = 0; i <= c; ++i)
				if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getOverrides().getOverride(i).getPartName())), partURI) == 0)
				{
					Result = FContentTypes.getOverrides().getOverride(i).getContentType();
					TSBBoolean.assign(true).fpcDeepCopy(found);
					return Result;
				}
		}
		String localExtension = SBOfficeXMLCore.getPartURIExtension(partURI);
		// A part with no extension can only match an override.
		if ((localExtension == null ? 0 : localExtension.length()) != 0)
		{
			c = FContentTypes.getDefaults().getCount() - 1;
			if (c >= 0)
			{
				for (int i = 0; i <= c; ++i)
					if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getDefaults().getDefault(i).getExtension()), localExtension) == 0)
					{
						Result = FContentTypes.getDefaults().getDefault(i).getContentType();
						TSBBoolean.assign(true).fpcDeepCopy(found);
						return Result;
					}
			}
		}
		return Result;
	}
	
	public final TElOfficePackagePart getPackageRelatedPartByType(String type)
	{
		TElOfficeOpenXMLRelationship rel = null;
		
		TElOfficePackagePart result = null;
		if (this.FRelationships != null)
		{
			rel = this.FRelationships.getRelationshipByType(type);
			// A relationship gives a part only when its target mode has ordinal 0 and its target
			// is non-empty. Package-level targets are resolved against the root "/".
			if (rel != null && rel.getTargetMode().fpcOrdinal() == 0 && (rel.getTarget() == null ? 0 : rel.getTarget().length()) != 0)
				result = this.getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(rel.getTarget())));
		}
		
		return result;
	}
	
	public final TElStream getPackageRelationshipsStream()
	{
		TElStream result = null;
		String path = "";
		// Pending in-memory relationships are written first so the returned stream matches the
		// current model.
		if (this.FRelationships != null && this.FRelationships.getIsModified())
		{
			path = this.getRelationshipsPath("");
			if (this.FRelationships.getCount() <= 0)
				this.deleteStream(path);
			else
				this.flushXMLElement(this.FRelationships, path);
			this.FRelationships.setIsModified(false);
		}
		
		result = this.getStream(this.getRelationshipsPath(""));
		return result;
	}
	
	/**
	 * Linear scan that returns the first part whose URI compares equal, or null if none does.
	 */
	public final TElOfficePackagePart getPart(String uri)
	{
		TElOfficePackagePart Result = null;
		int partCount = FParts.getCount();
		if (partCount > 0)
		{
			int c = partCount - 1;
			for (int Index = 0; Index <= c; ++Index)
				if (SBOfficeXMLCore.comparePartURI(((TElOfficePackagePart)this.FParts.getItem(Index)).getURI(), uri) == 0)
				{
					Result = ((TElOfficePackagePart)FParts.getItem(Index));
					break;
				}
		}
		return Result;
	}
	
	public final TElOfficePackagePart getPartByIndex(int partIndex)
	{
		TElOfficePackagePart Result = null;
		// Accepts indices from 0 to count-1 and throws for anything outside that range.
		if (partIndex < 0 || FParts.getCount() <= partIndex)
			throw new EElOfficePackageError(733187, "Index out of bounds (%d)", partIndex);
		
		Result = ((TElOfficePackagePart)FParts.getItem(partIndex));
		return Result;
	}
	
	public final int getPartCount()
	{
		int result = this.FParts.getCount();
		return result;
	}
	
	public final TElOfficePackagePart getRelatedPartByType(TElOfficePackagePart part, String type)
	{
		TElOfficeOpenXMLRelationship rel = null;
		
		TElOfficePackagePart result = null;
		if (part != null)
		{
			rel = part.getRelationships().getRelationshipByType(type);
			// Same rules as for package-level relationships, but the target is resolved against
			// the source part's folder rather than the root.
			if (rel != null && rel.getTargetMode().fpcOrdinal() == 0 && (rel.getTarget() == null ? 0 : rel.getTarget().length()) != 0)
				result = this.getPart(SBOfficeXMLCore.resolveRelativePartURI(SBOfficeXMLCore.getPartURIPath(part.getURI()), SBOfficeXMLCore.convertPartIRIToURI(rel.getTarget())));
		}
		return result;
	}
	
	protected final TElStream getStream(String uri)
	{
		TElStream result = null;
		// Passes create=true.
		result = getStream(uri, true);
		return result;
	}
	
	protected final void readContentTypes()
	{
		TElStream stream = getStream("[Content_Types].xml");
		// The content-type table is mandatory, so a package without it cannot be read.
		if (stream == null)
			throw new EElOfficePackageError(733703, "Content Types stream not found");
		try
		{
			TElXMLDOMDocument xml = new TElXMLDOMDocument();
			try
			{
				xml.loadFromStream(stream);
				FContentTypes.loadFromXML(xml.getDocumentElement());
			}
			finally
			{
				Object[] local = { xml };
				SBUtils.freeAndNil(local);
				xml = (TElXMLDOMDocument)local[0];
				// Clears the model's link to a DOM element that belonged to the document freed
				// just above.
				this.FContentTypes.setXMLElement(null);
			}
		}
		finally
		{
			closeStream(stream);
		}
	}
	
	protected final void readCoreProperties()
	{
		// Cleared first so a package without core properties ends up with an empty model rather
		// than stale values.
		FCoreProperties.clear();
		TElOfficeOpenXMLRelationship rel = null;
		
		TElOfficePackagePart corePropertiesPart = null;
		rel = FRelationships.getRelationshipByType("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");
		// The core-properties relationship is preferred. A target whose content type is not the
		// core-properties type is dropped, and the code falls back to the scan below.
		if (rel != null && rel.getTargetMode().fpcOrdinal() == 0 && (rel.getTarget() == null ? 0 : rel.getTarget().length()) > 0)
		{
			corePropertiesPart = getPart(SBOfficeXMLCore.resolveRelativePartURI("/", SBOfficeXMLCore.convertPartIRIToURI(rel.getTarget())));
			
			// fpc_unicodestr_compare_equal returns 0 for equal strings, so a nonzero result here
			// means a type mismatch.
			if (corePropertiesPart != null && system.fpc_unicodestr_compare_equal(corePropertiesPart.getContentType(), "application/vnd.openxmlformats-package.core-properties+xml") != 0)
				corePropertiesPart = null;
		}
		if (corePropertiesPart == null)
		{
			int partCount = FParts.getCount();
			if (partCount > 0)
			{
				int c = partCount - 1;
				// Fallback: the first part carrying the core-properties content type is used,
				// whatever relationships point to.
				for (int index = 0; index <= c; ++index)
					if (system.fpc_unicodestr_compare_equal(((TElOfficePackagePart)FParts.getItem(index)).getContentType(), "application/vnd.openxmlformats-package.core-properties+xml") == 0)
					{
						corePropertiesPart = ((TElOfficePackagePart)FParts.getItem(index));
						break;
					}
			}
		}
		if (corePropertiesPart != null)
		{
			TElStream stream = corePropertiesPart.getStream();
			if (stream != null)
			{
				try
				{
					TElXMLDOMDocument xml = new TElXMLDOMDocument();
					try
					{
						xml.loadFromStream(stream);
						FCoreProperties.loadFromXML(xml.getDocumentElement());
					}
					finally
					{
						Object[] local = { xml };
						SBUtils.freeAndNil(local);
						xml = (TElXMLDOMDocument)local[0];
						FCoreProperties.setXMLElement(null);
					}
				}
				finally
				{
					corePropertiesPart.closeStream();
				}
				// Recorded only after a successful read, so flushCoreProperties never targets a
				// part whose stream was unavailable.
				this.FCorePropertiesPart = corePropertiesPart;
			}
		}
	}
	
	protected final void readRelationships(String baseURI, TElOfficeOpenXMLRelationships relationships)
	{
		// Cleared before reading, so a missing .rels stream leaves an empty set rather than old
		// entries.
		relationships.clear();
		TElStream stream = getStream(getRelationshipsPath(baseURI));
		if (stream != null)
		{
			try
			{
				TElXMLDOMDocument xml = new TElXMLDOMDocument();
				try
				{
					xml.loadFromStream(stream);
					relationships.loadFromXML(xml.getDocumentElement());
				}
				finally
				{
					Object[] local = { xml };
					SBUtils.freeAndNil(local);
					xml = (TElXMLDOMDocument)local[0];
					relationships.setXMLElement(null);
				}
			}
			finally
			{
				closeStream(stream);
			}
		}
	}
	
	/**
	 * Updates the content-type table for one part. A new extension gets a default entry. An
	 * extension whose default already carries this type needs no change. An extension whose
	 * default carries another type, or a part with no extension, gets an override. Example: with
	 * an "xml" default of one type, setting "/word/document.xml" to another type adds or updates
	 * an override.
	 */
	protected final void setContentType(String partUri, String contentType)
	{
		String Extension = SBOfficeXMLCore.getPartURIExtension(partUri);
		if ((Extension == null ? 0 : Extension.length()) > 0)
		{
			// set when the extension is registered with another content type, so an override is needed
			boolean defaultListContains = false;
			int c = FContentTypes.getDefaults().getCount() - 1;
			if (c >= 0)
			{
				for (int i = 0; i <= c; ++i)
					if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getDefaults().getDefault(i).getExtension()), Extension) == 0)
					{
						// The same type is already covered by the default, so nothing is added.
						if (system.fpc_unicodestr_compare_equal(contentType, FContentTypes.getDefaults().getDefault(i).getContentType()) != 0)
						{
							defaultListContains = true;
							break;
						}
						else
							return;
					}
			}
			if (!defaultListContains)
			{
				TElOfficeOpenXMLDefault defaultNode = new TElOfficeOpenXMLDefault();
				defaultNode.setExtension(Extension);
				defaultNode.setContentType(contentType);
				FContentTypes.getDefaults().add(defaultNode);
				return;
			}
		}
		int c = FContentTypes.getOverrides().getCount() - 1;
		if (c >= 0)
		{
			for (int i = 0; i <= c; ++i)
				if (SBOfficeXMLCore.comparePartURI(SBOfficeXMLCore.normalizePartURI(SBOfficeXMLCore.convertPartIRIToURI(FContentTypes.getOverrides().getOverride(i).getPartName())), partUri) == 0)
				{
					FContentTypes.getOverrides().getOverride(i).setContentType(contentType);
					return;
				}
		}
		TElOfficeOpenXMLOverride overrideNode = new TElOfficeOpenXMLOverride();
		// New overrides store the part name in IRI form, the reverse of the conversion used when
		// overrides are read.
		overrideNode.setPartName(SBOfficeXMLCore.convertPartURIToIRI(partUri));
		overrideNode.setContentType(contentType);
		FContentTypes.getOverrides().add(overrideNode);
	}
	
	/**
	 * The members from here on are storage and package-format operations that each subclass
	 * supplies. Paths come from getPathFromURI and getRelationshipsPath.
	 */
	protected abstract void closeStream(TElStream stream);
	protected abstract TElStream createStream(String uri, long initialSize);
	protected abstract void deleteStream(String uri);
	protected abstract TElStream getStream(String uri, boolean create);
	protected abstract void closeStream(String uid);
	protected abstract void readParts();
	public abstract void flush();

	protected abstract String getPathFromURI(String uri);
	protected abstract String getRelationshipsPath(String baseURI);
	
	public abstract TElStream getZipPackageStream();
	public abstract void closeZipPackageStream();
		
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream() {
		// Returns a copy of the handler, so changing the result does not change the package's
		// handler.
		TSBOfficeCloseTemporaryStreamEvent event = new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(event);
		return event;
	}

	public void setOnCloseTemporaryStream(
			TSBOfficeCloseTemporaryStreamEvent onCloseTemporaryStream) {
		// Copies the given handler into the field rather than keeping a reference to the caller's
		// object.
		onCloseTemporaryStream.fpcDeepCopy(FOnCloseTemporaryStream);
	}

	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream() {
		TSBOfficeCreateTemporaryStreamEvent event = new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(event);
		return event;
	}

	public void setOnCreateTemporaryStream(
			TSBOfficeCreateTemporaryStreamEvent onCreateTemporaryStream) {
		onCreateTemporaryStream.fpcDeepCopy(FOnCreateTemporaryStream);
	}

	public boolean getIsReadOnly() {
		return FIsReadOnly;
	}

	public TElOfficeOpenXMLRelationships getRelationships() {
		return FRelationships;
	}

	public TElOfficeOpenXMLContentTypes getContentTypes() {
		return FContentTypes;
	}

	public TElOfficeOpenXMLCoreProperties getCoreProperties() {
		return FCoreProperties;
	}

}
