package obnorix.PDF;

import java.util.Date;
import java.util.IdentityHashMap;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBoolean;
import obnorix.DC.TElDCParameters;

/**
 * The PDF document model over a TElPDFFile: open reads the file (objects, cross-references and
 * trailer, through TElPDFFile.load), then the page tree and the signature fields of the AcroForm.
 * Signatures added with addSignature are written by close(true) as an incremental update: the
 * signature dictionary with a reserved Contents string and a fixed-width ByteRange goes in with its
 * widget annotation and field, the update is appended, the ByteRange is filled in place, the byte
 * ranges are hashed and signed by the signature's security handler, and the signature value is
 * written into the reserved Contents. Changes made by security handlers (for example DSS data) and
 * updated signature values are saved by close(true) as well.
 */
public class TElPDFDocument extends TObject
{
	protected TElPDFFile FPDFFile;
	protected TElStream FStream;
	protected boolean FOwnStream;
	protected boolean FOpened;
	protected boolean FCompress = true;
	protected boolean FSignatureUpdatePerformed;
	protected boolean FDocChangedBySecHandler;
	protected boolean FOwnActivatedSecurityHandlers;
	protected boolean FAdobe8Compatibility = true;
	protected boolean FDecrypted;
	protected boolean FReassemble;
	protected short FDecryptionMode = SBPDF.dmOnDemand;
	protected int FAssemblyOptions;
	/**
	 * The next free object number; createIndirectObject keeps the trailer Size equal to it.
	 */
	protected int FNextObjNumber;
	/**
	 * FNewSignatures is a subset of FSignatures: every new signature is in both lists.
	 */
	protected ArrayList FSignatures = new ArrayList();
	protected ArrayList FNewSignatures = new ArrayList();
	/**
	 * Unsigned signature fields found at open, or left behind by removeSignature.
	 */
	protected ArrayList FEmptySignatureFields = new ArrayList();
	protected ArrayList FPages = new ArrayList();
	/**
	 * Keyed by identity; maps a new signature to the empty field it fills.
	 */
	protected IdentityHashMap<TElPDFSignature, TElPDFSignatureInfo> FSignatureFields = new IdentityHashMap<TElPDFSignature, TElPDFSignatureInfo>();
	/**
	 * Maps loaded signatures to their field dictionaries, for removeSignature.
	 */
	protected IdentityHashMap<TElPDFSignature, TElPDFDictionary> FSignatureFieldDicts = new IdentityHashMap<TElPDFSignature, TElPDFDictionary>();
	protected ArrayList FAttachments = new ArrayList();
	protected TElPDFSecurityHandler FEncryptionHandler;
	protected TElPDFPublicKeyRevocationInfo FDSSRevocationInfo;
	protected TSBPDFDecryptionInfoNeededEvent FOnDecryptionInfoNeeded = new TSBPDFDecryptionInfoNeededEvent();
	protected TSBPDFCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBPDFCreateTemporaryStreamEvent();
	protected TSBPDFPrepareSignatureWidgetEvent FOnPrepareSignatureWidget = new TSBPDFPrepareSignatureWidgetEvent();

	static final String SPDFDocumentAlreadyOpened = "Document is already opened";
	static final String SPDFCannotSignEncrypted = "Cannot sign encrypted document";

	static {
		SBPDF.initialize();
		// the PAdES handler first, so it wins the signatures' SubFilter lookup
		obnorix.PKIPDF.SBPAdES.initialize();
		// the standard (password) and public-key handlers that encrypted documents name
		SBPDFSecurity.initialize();
		fpc_init_typed_consts_helper();
	}

	public TElPDFDocument()
	{
		super();
		// The file object lives as long as the document; open only gives it a stream.
		FPDFFile = new TElPDFFile((TElStream)null);
	}

	@Override
	public void Destroy()
	{
		// Closes without saving, so pending signatures and changes are dropped.
		if (FOpened)
			close(false);
		// freeAndNil takes a one-element array so it can clear the value; the field is read back
		// from that array.
		Object[] os = {FSignatures};
		SBUtils.freeAndNil(os);
		FSignatures = (ArrayList)os[0];
		os = new Object[] {FNewSignatures};
		SBUtils.freeAndNil(os);
		FNewSignatures = (ArrayList)os[0];
		os = new Object[] {FEmptySignatureFields};
		SBUtils.freeAndNil(os);
		FEmptySignatureFields = (ArrayList)os[0];
		os = new Object[] {FPages};
		SBUtils.freeAndNil(os);
		FPages = (ArrayList)os[0];
		os = new Object[] {FPDFFile};
		SBUtils.freeAndNil(os);
		FPDFFile = (TElPDFFile)os[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/* opening and closing */

	/** Opens the document in stream; the stream must stay open (and writable, to sign) until close. */
	public void open(TElStream stream)
	{
		// Only one document can be open at a time; close it before opening another.
		if (FOpened)
			throw new EElPDFDocumentError(720969, SPDFDocumentAlreadyOpened);
		FStream = stream;
		FOwnStream = false;
		internalOpen();
	}

	/** Opens a file for reading and writing (read-only when it cannot be written). */
	public void open(String fileName)
	{
		if (FOpened)
			throw new EElPDFDocumentError(720969, SPDFDocumentAlreadyOpened);
		TElFileStream fs;
		java.io.File f = new java.io.File(fileName);
		// A file that cannot be written is opened read-only, so it can still be inspected.
		if (f.canWrite())
			fs = new TElFileStream(fileName, SBStreams.fmOpenReadWrite);
		else
			fs = new TElFileStream(fileName, SBStreams.fmOpenRead);
		FStream = fs;
		FOwnStream = true;
		try
		{
			internalOpen();
		}
		catch (RuntimeException e)
		{
			// The stream was opened here, so it is freed here when loading fails.
			closeOwnStream();
			throw e;
		}
	}

	protected final void internalOpen()
	{
		FPDFFile.setStream(FStream);
		FPDFFile.load();
		// Set before the loading below, because getEncrypted and the loaders check FOpened.
		FOpened = true;
		FSignatureUpdatePerformed = false;
		FDocChangedBySecHandler = false;
		try
		{
			// The highest of the last object number and Size - 1, plus one: Size 10 with last
			// object 12 gives 13.
			FNextObjNumber = Math.max(FPDFFile.getLastObjectNum(), SBPDFCore.getIntObjectFromDictionary(FPDFFile.getTrailer(), "Size", 1, false) - 1) + 1;
			loadPages();
			loadSignatures();
			loadAttachments();
			if (getEncrypted())
			{
				loadEncryptionHandler();
				// The event fires only when a handler is assigned (method.code set).
				if (FOnDecryptionInfoNeeded.method.code != null)
					FOnDecryptionInfoNeeded.invoke(this);
			}
		}
		catch (RuntimeException e)
		{
			// A failed load leaves the document closed, so open can be tried again.
			FOpened = false;
			throw e;
		}
	}

	/**
	 * Closes the document. With save set, the signatures added since open are written and signed,
	 * changes made by security handlers are appended, and updated signature values are written in
	 * place.
	 */
	public void close(boolean save)
	{
		// Closing a document that is not open does nothing.
		if (!FOpened)
			return;
		try
		{
			if (save)
			{
				// Only one new signature per save, because each one is its own incremental update
				// with a ByteRange over the file written before it.
				if (FNewSignatures.getCount() > 1)
					throw new EElPDFSignatureError(721176, "Cannot add more than one signature");
				// Attachments go in first, so they are part of the bytes the new signature covers.
				writeNewAttachments();
				// Signing saves the pending changes in its own incremental update, so the save
				// branches below are skipped.
				if (FNewSignatures.getCount() == 1)
					signNewSignature((TElPDFSignature)FNewSignatures.getItem(0), null, null, null);
				else if (FReassemble)
				{
					// encrypted or decrypted: the whole file is rewritten, so no clear or
					// encrypted copy of an object stays behind
					reassemble();
				}
				else if (FPDFFile.fTouched.getCount() > 0)
				{
					// Only changed objects are appended, which keeps the byte ranges of earlier
					// signatures intact.
					FPDFFile.setAssembleType(TPDFAssembleType.atAppendChanges);
					FPDFFile.save();
				}
				// Runs after any append; it overwrites existing Contents strings in place and
				// never changes the file length.
				writeUpdatedSignatureValues();
			}
		}
		finally
		{
			// Cleanup runs even when saving throws: the document is closed either way, and unsaved
			// changes are lost.
			FOpened = false;
			FDecrypted = false;
			FReassemble = false;
			FNewSignatures.clear();
			FSignatures.clear();
			FEmptySignatureFields.clear();
			FSignatureFields.clear();
			FSignatureFieldDicts.clear();
			FAttachments.clear();
			FPages.clear();
			FDSSRevocationInfo = null;
			FPDFFile.clear(true);
			closeOwnStream();
			FStream = null;
		}
	}

	/** Writes the whole file anew, with no link to an earlier cross-reference section. */
	protected final void reassemble()
	{
		// Without Prev, the rewritten file does not chain to the old cross-reference section.
		FPDFFile.getTrailer().removeItemByName("Prev");
		FPDFFile.setAssembleType(TPDFAssembleType.atReassemble);
		FPDFFile.save();
	}

	protected final void closeOwnStream()
	{
		if (FOwnStream && (FStream != null))
		{
			Object[] os = {FStream};
			SBUtils.freeAndNil(os);
			FStream = null;
		}
		FOwnStream = false;
	}

	/* document parts */

	public TElPDFFile getPDFFile()
	{
		return FPDFFile;
	}

	public boolean getOpened()
	{
		return FOpened;
	}

	public boolean getEncrypted()
	{
		// Only an Encrypt entry in the trailer counts, and decrypt removes it.
		return FOpened && (FPDFFile.getTrailer() != null) && (FPDFFile.getTrailer().getItemByName("Encrypt") != null);
	}

	/** True when the document carries at least one signature. */
	public boolean getSigned()
	{
		// New signatures are counted in both lists, so only the surplus counts as existing
		// signatures.
		return FSignatures.getCount() > FNewSignatures.getCount();
	}

	/** True once decrypt has decrypted the document (its Encrypt entry is then gone). */
	public boolean getDecrypted()
	{
		return FDecrypted;
	}

	/** The document catalog (trailer Root). */
	public TElPDFDictionary getDocumentCatalog()
	{
		if (FPDFFile.getTrailer() == null)
			return null;
		return SBPDFCore.getDictionaryObjectFromDictionary(FPDFFile.getTrailer(), "Root", false);
	}

	/** The document information dictionary (trailer Info), or null. */
	public TElPDFDictionary getDocumentInfoDictionary()
	{
		if (FPDFFile.getTrailer() == null)
			return null;
		return SBPDFCore.getDictionaryObjectFromDictionary(FPDFFile.getTrailer(), "Info", false);
	}

	/** The file identifier array (trailer ID), or null. */
	public TElPDFArray getDocumentID()
	{
		if (FPDFFile.getTrailer() == null)
			return null;
		return SBPDFCore.getArrayObjectFromDictionary(FPDFFile.getTrailer(), "ID", false);
	}

	/** True when the catalog names a DocMDP signature in its permissions dictionary. */
	public boolean documentSupportsMDP()
	{
		TElPDFDictionary perms = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "Perms", false);
		return (perms != null) && (perms.getItemByName("DocMDP") != null);
	}

	public int getAssemblyOptions()
	{
		return FAssemblyOptions;
	}

	public void setAssemblyOptions(int value)
	{
		FAssemblyOptions = value;
		// The split flag passes to the file at once; the other option bits are read at save or
		// sign time.
		FPDFFile.setSplitHybridReferenceSection((value & SBPDF.aoSplitHybridReferenceSection) != 0);
	}

	/** The version from the header, as major * 100 + minor * 10 (e.g. 170 for 1.7). */
	public int getDocumentVersion()
	{
		return FPDFFile.getVersion();
	}

	public void setDocumentVersion(int value)
	{
		FPDFFile.setVersion(value);
	}

	public void setDecryptionMode(short value)
	{
		// The mode cannot change while a document is open.
		if (FOpened)
			throw new EElPDFError(721155, SBPDF.SPDFCannotChangeDecryptionModePropertyForOpenedDocument);
		FDecryptionMode = value;
	}

	public short getDecryptionMode()
	{
		return FDecryptionMode;
	}

	public void setOwnActivatedSecurityHandlers(boolean value)
	{
		FOwnActivatedSecurityHandlers = value;
	}

	public void setAdobe8Compatibility(boolean value)
	{
		FAdobe8Compatibility = value;
	}

	public void setOnDecryptionInfoNeeded(TSBPDFDecryptionInfoNeededEvent value)
	{
		value.fpcDeepCopy(FOnDecryptionInfoNeeded);
	}

	public void setOnCreateTemporaryStream(TSBPDFCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}

	public void setOnPrepareSignatureWidget(TSBPDFPrepareSignatureWidgetEvent value)
	{
		value.fpcDeepCopy(FOnPrepareSignatureWidget);
	}

	/* objects */

	/** A reference to object objNum generation genNum of this document. */
	public TElPDFRef createReference(int objNum, int genNum)
	{
		TElPDFRef result = new TElPDFRef(FPDFFile);
		result.setNumbers(objNum, genNum);
		return result;
	}

	/**
	 * Makes dataObject a new indirect object under the next free object number, to be written by
	 * the next save; returns it with its numbers in objNum and genNum.
	 */
	public TElPDFIndirect createIndirectObject(TElPDFObject dataObject, int[] objNum, int[] genNum)
	{
		TElPDFIndirect result = new TElPDFIndirect(FPDFFile);
		// Generation 0, because numbers handed out here are always fresh.
		result.setObjNumber(FNextObjNumber);
		result.setGenNumber(0);
		FNextObjNumber++;
		FPDFFile.add(result);
		result.setObj(dataObject);
		objNum[0] = result.getObjNumber();
		genNum[0] = result.getGenNumber();
		// Size is raised with every new object and stays one above the highest number in use.
		FPDFFile.getTrailer().addInt("Size", FNextObjNumber, true);
		return result;
	}

	/** Marks the indirect object that holds obj as changed, so that the next save writes it. */
	protected final void markChanged(TElPDFObject obj)
	{
		TElPDFObject o = obj;
		// Climbs parents to the enclosing indirect object; a direct object without one is not
		// marked.
		while ((o != null) && !(o instanceof TElPDFIndirect))
			o = o.getParent();
		if (o != null)
			((TElPDFIndirect)o).xrefAdd();
	}

	/** Adds the Contents strings of all signatures to list (they are never encrypted). */
	public void getSignatureContentsObj(ArrayList list)
	{
		for (int i = 0; i < FSignatures.getCount(); i++)
		{
			TElPDFSignature sig = (TElPDFSignature)FSignatures.getItem(i);
			if (sig.FContentsObj != null)
				list.add_2(sig.FContentsObj);
		}
	}

	/* pages */

	public int getPageInfoCount()
	{
		return FPages.getCount();
	}

	public TElPDFPageInfo getPageInfo(int index)
	{
		if ((index < 0) || (index >= FPages.getCount()))
			throw new EElPDFError(720899, SBPDF.SFPDFIndexOutOfBounds, index);
		return (TElPDFPageInfo)FPages.getItem(index);
	}

	protected final void loadPages()
	{
		FPages.clear();
		TElPDFDictionary pages = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "Pages", false);
		// visited stops page trees whose Kids loop back on themselves.
		if (pages != null)
			loadPageNode(pages, new java.util.IdentityHashMap<TElPDFDictionary, Boolean>(), null, null, 0, 1.0);
	}

	/**
	 * Inheritable MediaBox, CropBox, Rotate and UserUnit are passed down, and each node that sets
	 * one overrides it.
	 */
	protected final void loadPageNode(TElPDFDictionary node, java.util.IdentityHashMap<TElPDFDictionary, Boolean> visited,
			TElPDFArray mediaBox, TElPDFArray cropBox, int rotate, double userUnit)
	{
		if (visited.containsKey(node))
			return;
		visited.put(node, Boolean.TRUE);
		TElPDFArray m = SBPDFCore.getArrayObjectFromDictionary(node, "MediaBox", false);
		if (m != null)
			mediaBox = m;
		TElPDFArray c = SBPDFCore.getArrayObjectFromDictionary(node, "CropBox", false);
		if (c != null)
			cropBox = c;
		// Rotate is taken only when it is a number, so a malformed entry keeps the inherited
		// value.
		if (SBPDFCore.getEntry(node, "Rotate") instanceof TElPDFReal)
			rotate = SBPDFCore.getIntObjectFromDictionary(node, "Rotate", 0, false);
		TElPDFObject uu = SBPDFCore.getEntry(node, "UserUnit");
		if (uu instanceof TElPDFReal)
			userUnit = ((TElPDFReal)uu).getRealValue();
		TElPDFArray kids = SBPDFCore.getArrayObjectFromDictionary(node, "Kids", false);
		// A node typed Page, or one without Kids, is a leaf, so a Pages node missing Kids becomes
		// a page too.
		if (SBStrUtils_equals(SBPDFCore.getNameObjectFromDictionary(node, "Type", "", false), "Page") || (kids == null))
		{
			TElPDFPageInfo info = new TElPDFPageInfo();
			info.FPageObj = node;
			// A missing or short MediaBox reads as all zeros, which gives a 0 x 0 page.
			double[] mb = readRect(mediaBox);
			info.FMediaLLX = mb[0];
			info.FMediaLLY = mb[1];
			info.FMediaURX = mb[2];
			info.FMediaURY = mb[3];
			double[] cb = readRect(cropBox);
			info.FCropLLX = cb[0];
			info.FCropLLY = cb[1];
			info.FCropURX = cb[2];
			info.FCropURY = cb[3];
			info.FRotate = rotate;
			info.FUserUnit = userUnit;
			// Size in default units, before rotation and UserUnit: a box [0 0 612 792] gives 612 x
			// 792.
			info.FWidth = (int)SBPDFCore.correctRound(Math.abs(mb[2] - mb[0]));
			info.FHeight = (int)SBPDFCore.correctRound(Math.abs(mb[3] - mb[1]));
			FPages.add_2(info);
			return;
		}
		for (int i = 0; i < kids.getCount(); i++)
		{
			TElPDFObject kid = SBPDFCore.resolve(kids.getItems(i));
			if (kid instanceof TElPDFDictionary)
				loadPageNode((TElPDFDictionary)kid, visited, mediaBox, cropBox, rotate, userUnit);
		}
	}

	static final boolean SBStrUtils_equals(String a, String b)
	{
		// A null first argument gives false.
		return (a != null) && a.equals(b);
	}

	static final double[] readRect(TElPDFArray arr)
	{
		double[] r = new double[4];
		// Items that are not numbers stay 0, and fewer than four items give all zeros.
		if ((arr != null) && (arr.getCount() >= 4))
			for (int i = 0; i < 4; i++)
			{
				TElPDFObject o = SBPDFCore.resolve(arr.getItems(i));
				if (o instanceof TElPDFReal)
					r[i] = ((TElPDFReal)o).getRealValue();
			}
		return r;
	}

	protected final int findPageIndex(TElPDFDictionary pageObj)
	{
		// Pages are matched by the identity of their dictionary, not by content.
		for (int i = 0; i < FPages.getCount(); i++)
			if (((TElPDFPageInfo)FPages.getItem(i)).FPageObj == pageObj)
				return i;
		return -1;
	}

	/* signatures */

	public int getSignatureCount()
	{
		return FSignatures.getCount();
	}

	public TElPDFSignature getSignatureEntry(int index)
	{
		if ((index < 0) || (index >= FSignatures.getCount()))
			throw new EElPDFError(720899, SBPDF.SFPDFIndexOutOfBounds, index);
		return (TElPDFSignature)FSignatures.getItem(index);
	}

	public int getEmptySignatureFieldCount()
	{
		return FEmptySignatureFields.getCount();
	}

	public TElPDFSignatureInfo getEmptySignatureField(int index)
	{
		if ((index < 0) || (index >= FEmptySignatureFields.getCount()))
			throw new EElPDFError(720899, SBPDF.SFPDFIndexOutOfBounds, index);
		return (TElPDFSignatureInfo)FEmptySignatureFields.getItem(index);
	}

	/** Adds a new signature (written by close(true)) in a new field; returns its index. */
	public int addSignature()
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		TElPDFSignature sig = new TElPDFSignature(this);
		// A new signature goes into both lists; the returned index is into FSignatures.
		FNewSignatures.add_2(sig);
		return FSignatures.add_2(sig);
	}

	/** Adds a new signature that fills the empty signature field of the given index. */
	public int addSignature(int emptyFieldIndex)
	{
		// Throws for a bad index before anything is added.
		TElPDFSignatureInfo info = getEmptySignatureField(emptyFieldIndex);
		int result = addSignature();
		TElPDFSignature sig = (TElPDFSignature)FSignatures.getItem(result);
		sig.FEmptyField = true;
		sig.FFullSignatureName = info.FFullFieldName;
		sig.FSignatureName = info.FFieldName;
		// With this entry, signNewSignature sets V in the existing field instead of making a new
		// field.
		FSignatureFields.put(sig, info);
		return result;
	}

	protected final void loadSignatures()
	{
		FSignatures.clear();
		FEmptySignatureFields.clear();
		FSignatureFields.clear();
		TElPDFDictionary acroForm = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "AcroForm", false);
		if (acroForm == null)
			return;
		TElPDFArray fields = SBPDFCore.getArrayObjectFromDictionary(acroForm, "Fields", false);
		if (fields == null)
			return;
		// Shared by the whole field tree, so a field reached twice is read only once.
		java.util.IdentityHashMap<TElPDFDictionary, Boolean> visited = new java.util.IdentityHashMap<TElPDFDictionary, Boolean>();
		for (int i = 0; i < fields.getCount(); i++)
		{
			TElPDFObject f = SBPDFCore.resolve(fields.getItems(i));
			if (f instanceof TElPDFDictionary)
				loadField((TElPDFDictionary)f, "", "", visited);
		}
		// signatures in the order they were made
		java.util.Collections.sort(FSignatures, new TSignatureSortFunc());
	}

	protected final void loadField(TElPDFDictionary field, String parentName, String inheritedFT, java.util.IdentityHashMap<TElPDFDictionary, Boolean> visited)
	{
		// visited stops field trees that loop back on themselves.
		if (visited.containsKey(field))
			return;
		visited.put(field, Boolean.TRUE);
		// Partial names are joined with dots: parent "a" and partial "b" give "a.b"; a nameless
		// node keeps its parent's name.
		String partial = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "T", false));
		String fullName = parentName;
		if (partial.length() > 0)
			fullName = (parentName.length() > 0) ? parentName + "." + partial : partial;
		// FT is inherited from the ancestors when the field has none of its own.
		String ft = SBPDFCore.getNameObjectFromDictionary(field, "FT", inheritedFT, false);
		TElPDFArray kids = SBPDFCore.getArrayObjectFromDictionary(field, "Kids", false);
		boolean hasFieldKids = false;
		if (kids != null)
			for (int i = 0; i < kids.getCount(); i++)
			{
				TElPDFObject k = SBPDFCore.resolve(kids.getItems(i));
				// Only kids with a T entry are fields; kids without one are widgets of this field.
				if ((k instanceof TElPDFDictionary) && (((TElPDFDictionary)k).getItemByName("T") != null))
				{
					hasFieldKids = true;
					loadField((TElPDFDictionary)k, fullName, ft, visited);
				}
			}
		// Non-terminal fields and fields of other types are done once their children are read.
		if (hasFieldKids || !SBStrUtils_equals(ft, "Sig"))
			return;
		TElPDFDictionary v = SBPDFCore.getDictionaryObjectFromDictionary(field, "V", false);
		// A signature field without V is unsigned, so it is listed as an empty field.
		if (v == null)
		{
			FEmptySignatureFields.add_2(createFieldInfo(field, fullName, partial, kids));
			return;
		}
		TElPDFSignature sig = new TElPDFSignature(this);
		loadSignature(sig, field, v, fullName, partial);
		FSignatures.add_2(sig);
		// The field is recorded so that removeSignature can find it.
		FSignatureFieldDicts.put(sig, field);
	}

	protected final TElPDFSignatureInfo createFieldInfo(TElPDFDictionary field, String fullName, String partial, TElPDFArray kids)
	{
		TElPDFSignatureInfo info = new TElPDFSignatureInfo();
		TElPDFDictionary widget = field;
		// The first kid widget gives the position when the field has kids; otherwise field and
		// widget are one dictionary.
		if ((kids != null) && (kids.getCount() > 0) && (SBPDFCore.resolve(kids.getItems(0)) instanceof TElPDFDictionary))
			widget = (TElPDFDictionary)SBPDFCore.resolve(kids.getItems(0));
		info.FAnnotObject = field;
		info.FFullFieldName = fullName;
		info.FFieldName = partial;
		info.FMappingName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TM", false));
		info.FAlternateName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(field, "TU", false));
		info.FFieldFlags = SBPDFCore.getIntObjectFromDictionary(field, "Ff", 0, false);
		double[] r = readRect(SBPDFCore.getArrayObjectFromDictionary(widget, "Rect", false));
		// Rect corners may come in any order, hence min and abs: [200 100 50 40] gives offset (50,
		// 40) and size 150 x 60.
		info.FOffsetX = (int)SBPDFCore.correctRound(Math.min(r[0], r[2]));
		info.FOffsetY = (int)SBPDFCore.correctRound(Math.min(r[1], r[3]));
		info.FWidth = (int)SBPDFCore.correctRound(Math.abs(r[2] - r[0]));
		info.FHeight = (int)SBPDFCore.correctRound(Math.abs(r[3] - r[1]));
		// Zero width or height means the field is invisible.
		info.FInvisible = (info.FWidth == 0) || (info.FHeight == 0);
		TElPDFDictionary page = SBPDFCore.getDictionaryObjectFromDictionary(widget, "P", false);
		// Without a P entry, the page is found by searching every page's Annots; the result is -1
		// when none holds it.
		info.FPage = (page == null) ? findPageByAnnot(widget) : findPageIndex(page);
		return info;
	}

	protected final int findPageByAnnot(TElPDFDictionary annot)
	{
		for (int i = 0; i < FPages.getCount(); i++)
		{
			TElPDFArray annots = SBPDFCore.getArrayObjectFromDictionary(((TElPDFPageInfo)FPages.getItem(i)).FPageObj, "Annots", false);
			if (annots != null)
				for (int j = 0; j < annots.getCount(); j++)
					if (SBPDFCore.resolve(annots.getItems(j)) == annot)
						return i;
		}
		return -1;
	}

	/** Reads a signature value dictionary into sig and binds it to the handler its Filter/SubFilter name. */
	protected final void loadSignature(TElPDFSignature sig, TElPDFDictionary field, TElPDFDictionary v, String fullName, String partial)
	{
		sig.FObject = v;
		sig.FFullSignatureName = fullName;
		sig.FSignatureName = partial;
		sig.FAuthorName = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(v, "Name", false));
		sig.FReason = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(v, "Reason", false));
		sig.FLocation = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(v, "Location", false));
		sig.FContactInfo = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(v, "ContactInfo", false));
		String m = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(v, "M", false));
		sig.FSigningTime = (m.length() > 0) ? SBPDFCore.decodePDFDate(m) : SBDateUtils.emptyDateTime();
		TElPDFObject contents = SBPDFCore.getEntry(v, "Contents");
		// With a Contents entry of another type there is no value object, so
		// writeUpdatedSignatureValues skips the signature.
		sig.FContentsObj = (contents instanceof TElPDFString) ? (TElPDFString)contents : null;
		sig.FByteRangeObj = SBPDFCore.getArrayObjectFromDictionary(v, "ByteRange", false);
		sig.clearByteRanges();
		if (sig.FByteRangeObj != null)
			for (int i = 0; i + 1 < sig.FByteRangeObj.getCount(); i += 2)
			{
				TElPDFObject a = SBPDFCore.resolve(sig.FByteRangeObj.getItems(i));
				TElPDFObject b = SBPDFCore.resolve(sig.FByteRangeObj.getItems(i + 1));
				if ((a instanceof TElPDFReal) && (b instanceof TElPDFReal))
					sig.addByteRange((int)((TElPDFReal)a).getIntValue(), (int)((TElPDFReal)b).getIntValue());
			}
		// A document signature unless a Reference names DocMDP, UR or UR3; the last matching
		// reference decides.
		sig.FSignatureType = SBPDF.stDocument;
		sig.clearSigRefEntries();
		TElPDFArray refs = SBPDFCore.getArrayObjectFromDictionary(v, "Reference", false);
		if (refs != null)
			for (int i = 0; i < refs.getCount(); i++)
			{
				TElPDFObject r = SBPDFCore.resolve(refs.getItems(i));
				if (!(r instanceof TElPDFDictionary))
					continue;
				String tm = SBPDFCore.getNameObjectFromDictionary((TElPDFDictionary)r, "TransformMethod", "", false);
				if (tm.equals("DocMDP"))
					sig.FSignatureType = SBPDF.stMDP;
				else if (tm.equals("UR") || tm.equals("UR3"))
					sig.FSignatureType = SBPDF.stUsageRights;
				sig.addEntry().loadFromDictionary((TElPDFDictionary)r);
			}
		double[] rect = readRect(SBPDFCore.getArrayObjectFromDictionary(field, "Rect", false));
		// A zero-area Rect marks the signature invisible; a field without Rect reads as zeros and
		// counts as invisible too.
		sig.FInvisible = (rect[2] - rect[0] == 0) || (rect[3] - rect[1] == 0);
		TElPDFSecurityHandler handler;
		try
		{
			handler = SBPDF.getSignatureSecurityHandler(SBPDFCore.getNameObjectFromDictionary(v, "Filter", "", false),
					SBPDFCore.getNameObjectFromDictionary(v, "SubFilter", "", false));
		}
		catch (EElPDFError e)
		{
			// a signature of an unknown format stays in the list, without a handler to validate it
			return;
		}
		sig.setHandler(handler);
		handler.loadBaseSignatureProps(v, (short)1);
		handler.loadCustomSignatureProps(v, (short)1);
	}

	/* revocation information of the document security store (DSS) */

	public TElPDFPublicKeyRevocationInfo getDSSRevocationInfo()
	{
		// Loaded on first use and kept until close or reload.
		if (FDSSRevocationInfo == null)
			reloadRevocationInfoFromDSS();
		return FDSSRevocationInfo;
	}

	/** Reads the certificates, CRLs and OCSP responses of the catalog's DSS dictionary. */
	public void reloadRevocationInfoFromDSS()
	{
		// The same object is cleared and refilled, so a reference obtained earlier sees the
		// reloaded data.
		if (FDSSRevocationInfo == null)
			FDSSRevocationInfo = new TElPDFPublicKeyRevocationInfo();
		else
			FDSSRevocationInfo.clear();
		TElPDFDictionary dss = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "DSS", false);
		if (dss == null)
			return;
		TElPDFArray certs = SBPDFCore.getArrayObjectFromDictionary(dss, "Certs", false);
		if (certs != null)
			for (int i = 0; i < certs.getCount(); i++)
			{
				byte[] data = streamData(certs.getItems(i));
				// Entries that are not streams are skipped.
				if (data == null)
					continue;
				TElX509Certificate cert = new TElX509Certificate(null);
				cert.loadFromBuffer(data);
				FDSSRevocationInfo.getCertificates().add(cert, false);
			}
		TElPDFArray crls = SBPDFCore.getArrayObjectFromDictionary(dss, "CRLs", false);
		if (crls != null)
			for (int i = 0; i < crls.getCount(); i++)
			{
				byte[] data = streamData(crls.getItems(i));
				if (data == null)
					continue;
				int idx = FDSSRevocationInfo.addCRL();
				TElAbstractCRL crl = FDSSRevocationInfo.getCRL(idx);
				crl.loadFromBuffer(data);
			}
		TElPDFArray ocsps = SBPDFCore.getArrayObjectFromDictionary(dss, "OCSPs", false);
		if (ocsps != null)
			for (int i = 0; i < ocsps.getCount(); i++)
			{
				byte[] data = streamData(ocsps.getItems(i));
				if (data == null)
					continue;
				int idx = FDSSRevocationInfo.addOCSPResponse();
				FDSSRevocationInfo.setOCSPResponse(idx, data);
			}
	}

	/** The decoded data of a stream (through a reference); null for anything else. */
	static final byte[] streamData(TElPDFObject obj)
	{
		TElPDFObject o = SBPDFCore.resolve(obj);
		if (!(o instanceof TElPDFStream))
			return null;
		// Filters are applied, so the result is the decoded content.
		return ((TElPDFStream)o).getDecompressedStream();
	}

	/* removing signatures */

	/**
	 * Removes signature index from the document (saved by close(true)). mode sroFull removes its
	 * field and widget, sroKeepField keeps the field without value and appearance, and
	 * sroKeepAppearance keeps the field and its appearance without value.
	 */
	public void removeSignature(int index, short mode)
	{
		TElPDFSignature sig = getSignatureEntry(index);
		FSignatures.removeAt(index);
		// A signature added since open has nothing in the file yet, so removing it from the lists
		// is enough.
		if (FNewSignatures.indexOf(sig) >= 0)
		{
			FNewSignatures.remove(sig);
			FSignatureFields.remove(sig);
			return;
		}
		TElPDFDictionary field = FSignatureFieldDicts.remove(sig);
		// A signature with no recorded field dictionary has nothing to remove from the file.
		if (field == null)
			return;
		if (mode == SBPDF.sroFull)
		{
			TElPDFDictionary acroForm = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "AcroForm", false);
			TElPDFDictionary parent = SBPDFCore.getDictionaryObjectFromDictionary(field, "Parent", false);
			// A field with a parent is listed in the parent's Kids; otherwise it is listed in the
			// AcroForm Fields.
			TElPDFArray owners = (parent != null) ? SBPDFCore.getArrayObjectFromDictionary(parent, "Kids", false)
					: SBPDFCore.getArrayObjectFromDictionary(acroForm, "Fields", false);
			removeReferenceTo(owners, field);
			TElPDFArray kids = SBPDFCore.getArrayObjectFromDictionary(field, "Kids", false);
			// The field, as its own widget, and then each kid widget are removed from every page's
			// Annots.
			removeFromPageAnnots(field);
			if (kids != null)
				for (int i = 0; i < kids.getCount(); i++)
				{
					TElPDFObject kid = SBPDFCore.resolve(kids.getItems(i));
					if (kid instanceof TElPDFDictionary)
						removeFromPageAnnots((TElPDFDictionary)kid);
				}
		}
		else
		{
			// Without V, the field is an empty signature field again and is listed as one below.
			field.removeItemByName("V");
			if (mode == SBPDF.sroKeepField)
				field.removeItemByName("AP");
			markChanged(field);
			TElPDFSignatureInfo info = createFieldInfo(field, sig.getFullSignatureName(), sig.getSignatureName(), SBPDFCore.getArrayObjectFromDictionary(field, "Kids", false));
			FEmptySignatureFields.add_2(info);
		}
	}

	/** Removes the items of arr that are (or refer to) target, marking arr changed. */
	protected final void removeReferenceTo(TElPDFArray arr, TElPDFObject target)
	{
		if (arr == null)
			return;
		// Walks backward so that removals do not shift the items still to be checked.
		for (int i = (int)arr.getCount() - 1; i >= 0; i--)
			if (SBPDFCore.resolve(arr.getItems(i)) == target)
			{
				// Every occurrence is removed, whether direct or by reference.
				arr.remove(arr.getItems(i));
				markChanged(arr);
			}
	}

	protected final void removeFromPageAnnots(TElPDFDictionary widget)
	{
		for (int i = 0; i < FPages.getCount(); i++)
			removeReferenceTo(SBPDFCore.getArrayObjectFromDictionary(((TElPDFPageInfo)FPages.getItem(i)).FPageObj, "Annots", false), widget);
	}

	/* encryption */

	/** The security handler named by the Encrypt dictionary of an encrypted document, or the one set for encryption. */
	public TElPDFSecurityHandler getEncryptionHandler()
	{
		return FEncryptionHandler;
	}

	public void setEncryptionHandler(TElPDFSecurityHandler value)
	{
		FEncryptionHandler = value;
		if (value != null)
			value.FDocument = this;
	}

	protected final void loadEncryptionHandler()
	{
		TElPDFDictionary enc = SBPDFCore.getDictionaryObjectFromDictionary(FPDFFile.getTrailer(), "Encrypt", false);
		if (enc == null)
			return;
		TElPDFSecurityHandler handler = SBPDF.getEncryptionSecurityHandler(SBPDFCore.getNameObjectFromDictionary(enc, "Filter", "", false),
				SBPDFCore.getNameObjectFromDictionary(enc, "SubFilter", "", false));
		handler.FDocument = this;
		handler.loadBaseEncryptionProps(enc);
		handler.loadCustomEncryptionProps(enc);
		if (handler.FFilterV >= 4)
		{
			// crypt filters (ISO 32000 7.6.5): StmF and StrF name entries of CF
			TElPDFDictionary cf = SBPDFCore.getDictionaryObjectFromDictionary(enc, "CF", false);
			// A missing StmF or StrF defaults to Identity, meaning that kind of data is not
			// encrypted.
			String stmF = SBPDFCore.getNameObjectFromDictionary(enc, "StmF", "Identity", false);
			String strF = SBPDFCore.getNameObjectFromDictionary(enc, "StrF", "Identity", false);
			handler.loadBaseCipherInfo(cf, stmF, strF);
			handler.loadCustomCipherInfo(cf, stmF, strF);
		}
		handler.loadBaseDocumentInfo(FPDFFile);
		handler.loadCustomDocumentInfo(FPDFFile);
		// Stored only once fully loaded, so a failure leaves the previous handler in place.
		FEncryptionHandler = handler;
	}

	/**
	 * Decrypts all strings and streams of the document in memory with the handler of its Encrypt
	 * dictionary (its password or recipient certificate set beforehand), and removes the Encrypt
	 * entry, so that close(true) writes the whole document unencrypted. Signature Contents strings
	 * and the trailer ID are left as they are (the handler skips them).
	 */
	public void decrypt()
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		if (!getEncrypted() || (FEncryptionHandler == null))
			throw new EElPDFDocumentError(721166, SBPDF.SPDFDocumentNotEncrypted);
		TElPDFSecurityHandler handler = FEncryptionHandler;
		TElPDFObject encEntry = FPDFFile.getTrailer().getItemByName("Encrypt");
		// the file key first: a wrong password or a missing certificate stops here, before any change
		handler.generateEncryptionKey();
		// The Encrypt dictionary's own strings are skipped, because they are not encrypted.
		ArrayList objects = collectStringsAndStreams(SBPDFCore.resolve(encEntry));
		for (int i = 0; i < objects.getCount(); i++)
			handler.decryptObject((TElPDFObject)objects.getItem(i));
		// Removed only after decryption, so getEncrypted turns false once all data is in clear.
		FPDFFile.getTrailer().removeItemByName("Encrypt");
		if ((encEntry instanceof TElPDFRef) && (((TElPDFRef)encEntry).getObj() != null))
			((TElPDFRef)encEntry).getObj().xrefFree();
		// the signature and attachment fields read at open are read again in clear
		loadSignatures();
		loadAttachments();
		FDecrypted = true;
		FReassemble = true;
	}

	/**
	 * Encrypts the document with the handler set by setEncryptionHandler (its passwords or
	 * recipients and algorithm set beforehand): the handler computes the Encrypt dictionary, all
	 * strings and streams are encrypted in place, and close(true) rewrites the whole document.
	 */
	public void encrypt()
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		if (getEncrypted())
			throw new EElPDFDocumentError(721167, SBPDF.SPDFCannotEncryptEncryptedDocument);
		// A signed document cannot be encrypted, because encryption would change the bytes its
		// signatures cover.
		if (getSigned())
			throw new EElPDFDocumentError(721169, SBPDF.SPDFCannotEncryptSignedDocument);
		TElPDFSecurityHandler handler = FEncryptionHandler;
		if (handler == null)
			throw new EElPDFSecurityHandlerError(721156, "No security handler available");
		handler.FDocument = this;
		if (getDocumentID() == null)
		{
			// the file identifier takes part in the keys of revisions 2 to 4
			TElPDFArray id = new TElPDFArray(FPDFFile);
			// Both ID entries get the same 16 random bytes, as for a new file.
			byte[] v = new byte[16];
			SBRandom.sbRndGenerate(v, 0, v.length);
			SBPDFCore.addStringObjectToArray(id, v, TPDFStringEncoding.seHexadecimal);
			SBPDFCore.addStringObjectToArray(id, v, TPDFStringEncoding.seHexadecimal);
			id.setRender(true);
			FPDFFile.getTrailer().setItemByName("ID", id);
		}
		handler.initializeEncryption(FPDFFile);
		TElPDFDictionary enc = new TElPDFDictionary(FPDFFile);
		handler.saveCustomEncryptionProps(enc);
		handler.saveBaseEncryptionProps(enc);
		enc.setRender(true);
		// Collected before Encrypt is added, so the Encrypt dictionary itself is never encrypted.
		ArrayList objects = collectStringsAndStreams(null);
		for (int i = 0; i < objects.getCount(); i++)
			handler.encryptObject((TElPDFObject)objects.getItem(i));
		int[] n = {0};
		int[] g = {0};
		createIndirectObject(enc, n, g);
		FPDFFile.getTrailer().setItemByName("Encrypt", createReference(n[0], g[0]));
		FReassemble = true;
	}

	/** The strings and streams of all indirect objects of the file but skip (not through references). */
	protected final ArrayList collectStringsAndStreams(TElPDFObject skip)
	{
		ArrayList result = new ArrayList();
		TElPDFArray root = FPDFFile.getRoot();
		for (int i = 0; i < root.getCount(); i++)
		{
			TElPDFObject item = root.getItems(i);
			// Only references in the root list are followed; other items are ignored.
			TElPDFIndirect ind = (item instanceof TElPDFRef) ? ((TElPDFRef)item).loadObj() : null;
			// skip is compared by identity; passing null skips nothing.
			if ((ind != null) && (ind.getObj() != skip))
				addStringsAndStreams(ind.getObj(), result);
		}
		return result;
	}

	static final void addStringsAndStreams(TElPDFObject obj, ArrayList list)
	{
		if (obj instanceof TElPDFString)
			list.add_2(obj);
		else if (obj instanceof TElPDFStream)
		{
			// The stream's dictionary is searched first, then the stream itself is added.
			addStringsAndStreams(((TElPDFStream)obj).getDict(), list);
			list.add_2(obj);
		}
		else if (obj instanceof TElPDFArray)
			for (int i = 0; i < ((TElPDFArray)obj).getCount(); i++)
				addStringsAndStreams(((TElPDFArray)obj).getItems(i), list);
	}

	/* XMP metadata */

	/** The catalog's XMP metadata stream, decoded; empty when there is none. */
	public byte[] getXMPMetadataContent()
	{
		// A null catalog or a missing Metadata entry gives an empty array, never null.
		byte[] data = streamData(getDocumentCatalog() == null ? null : getDocumentCatalog().getItemByName("Metadata"));
		return (data == null) ? SBUtils.emptyArray() : data;
	}

	/** Replaces the catalog's XMP metadata stream (saved by close(true)). */
	public void setXMPMetadataContent(byte[] value)
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		TElPDFDictionary catalog = getDocumentCatalog();
		// This is always a new stream object; the catalog no longer refers to the old one.
		TElPDFStream meta = SBPDFCore.createStream(FPDFFile);
		SBPDFCore.addNameObjectToDictionary(meta.getDict(), "Type", "Metadata");
		SBPDFCore.addNameObjectToDictionary(meta.getDict(), "Subtype", "XML");
		// A null value stores an empty stream.
		meta.setStream((value == null) ? SBUtils.emptyArray() : value);
		int[] n = {0};
		int[] g = {0};
		createIndirectObject(meta, n, g);
		catalog.setItemByName("Metadata", createReference(n[0], g[0]));
		markChanged(catalog);
	}

	/* attachments */

	public int getAttachedFileCount()
	{
		return FAttachments.getCount();
	}

	public TElPDFFileAttachment getAttachedFile(int index)
	{
		if ((index < 0) || (index >= FAttachments.getCount()))
			throw new EElPDFError(720899, SBPDF.SFPDFIndexOutOfBounds, index);
		return (TElPDFFileAttachment)FAttachments.getItem(index);
	}

	/** Adds an empty attachment, to be filled by its init and written by close(true); returns its index. */
	public int addAttachedFile()
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		return FAttachments.add_2(new TElPDFFileAttachment());
	}

	/** Reads the embedded files name tree of the catalog's Names dictionary. */
	protected final void loadAttachments()
	{
		FAttachments.clear();
		TElPDFDictionary names = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "Names", false);
		TElPDFDictionary tree = SBPDFCore.getDictionaryObjectFromDictionary(names, "EmbeddedFiles", false);
		if (tree != null)
			loadNameTreeNode(tree, new java.util.IdentityHashMap<TElPDFDictionary, Boolean>());
	}

	protected final void loadNameTreeNode(TElPDFDictionary node, java.util.IdentityHashMap<TElPDFDictionary, Boolean> visited)
	{
		if (visited.containsKey(node))
			return;
		visited.put(node, Boolean.TRUE);
		TElPDFArray pairs = SBPDFCore.getArrayObjectFromDictionary(node, "Names", false);
		// Names holds key/value pairs; an odd trailing item is ignored.
		if (pairs != null)
			for (int i = 0; i + 1 < pairs.getCount(); i += 2)
			{
				TElPDFObject key = SBPDFCore.resolve(pairs.getItems(i));
				TElPDFObject spec = SBPDFCore.resolve(pairs.getItems(i + 1));
				if ((key instanceof TElPDFString) && (spec instanceof TElPDFDictionary))
					FAttachments.add_2(createAttachment(SBPDFCore.decodeTextString(((TElPDFString)key).getBinaryValue()), (TElPDFDictionary)spec, pairs));
			}
		TElPDFArray kids = SBPDFCore.getArrayObjectFromDictionary(node, "Kids", false);
		if (kids != null)
			for (int i = 0; i < kids.getCount(); i++)
			{
				TElPDFObject kid = SBPDFCore.resolve(kids.getItems(i));
				if (kid instanceof TElPDFDictionary)
					loadNameTreeNode((TElPDFDictionary)kid, visited);
			}
	}

	protected final TElPDFFileAttachment createAttachment(String name, TElPDFDictionary spec, TElPDFArray namesArray)
	{
		TElPDFFileAttachment a = new TElPDFFileAttachment();
		a.FObjectName = name;
		a.FAttObj = spec;
		// The Names array holding the pair is kept with the attachment.
		a.FNamesObj = namesArray;
		a.FFilename = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(spec, "F", false));
		a.FUnicodeFilename = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(spec, "UF", false));
		a.FDescription = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(spec, "Desc", false));
		TElPDFDictionary ef = SBPDFCore.getDictionaryObjectFromDictionary(spec, "EF", false);
		TElPDFObject f = (ef == null) ? null : SBPDFCore.resolve(ef.getItemByName("F"));
		if (f instanceof TElPDFStream)
		{
			TElPDFStream stream = (TElPDFStream)f;
			a.FStreamObj = stream;
			a.FSubType = SBPDFCore.getNameObjectFromDictionary(stream.getDict(), "Subtype", "", false);
			TElPDFDictionary params = SBPDFCore.getDictionaryObjectFromDictionary(stream.getDict(), "Params", false);
			if (params != null)
			{
				a.FSize = SBPDFCore.getIntObjectFromDictionary(params, "Size", 0, false);
				a.FMD5Checksum = SBPDFCore.getStringObjectFromDictionary(params, "CheckSum", false);
				String cd = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(params, "CreationDate", false));
				if (cd.length() > 0)
					a.FCreationDate = SBPDFCore.decodePDFDate(cd);
				String md = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(params, "ModDate", false));
				if (md.length() > 0)
					a.FModificationDate = SBPDFCore.decodePDFDate(md);
			}
		}
		a.FModified = false;
		return a;
	}

	/** Writes the attachments added since open into the embedded files name tree. */
	protected final void writeNewAttachments()
	{
		for (int i = 0; i < FAttachments.getCount(); i++)
		{
			TElPDFFileAttachment a = (TElPDFFileAttachment)FAttachments.getItem(i);
			// Only attachments added since open that have data are written; loaded ones already
			// have a file specification.
			if ((a.FAttObj != null) || (a.FDataStream == null))
				continue;
			boolean utc = (FAssemblyOptions & SBPDF.aoAdjustTimesToUTC) != 0;
			TElPDFStream ef = SBPDFCore.createStream(FPDFFile);
			SBPDFCore.addNameObjectToDictionary(ef.getDict(), "Type", "EmbeddedFile");
			if ((a.FSubType != null) && (a.FSubType.length() > 0))
				SBPDFCore.addNameObjectToDictionary(ef.getDict(), "Subtype", a.FSubType);
			TElPDFDictionary params = new TElPDFDictionary(FPDFFile);
			SBPDFCore.addIntObjectToDictionary(params, "Size", (int)a.FSize);
			if (!SBDateUtils.isEmptyDateTime(a.FCreationDate))
				addTextString(params, "CreationDate", SBPDFCore.encodePDFDate(a.FCreationDate, utc));
			if (!SBDateUtils.isEmptyDateTime(a.FModificationDate))
				addTextString(params, "ModDate", SBPDFCore.encodePDFDate(a.FModificationDate, utc));
			if ((a.FMD5Checksum != null) && (a.FMD5Checksum.length > 0))
				SBPDFCore.addStringObjectToDictionary(params, "CheckSum", a.FMD5Checksum, TPDFStringEncoding.seHexadecimal);
			params.setRender(true);
			ef.getDict().add("Params", params);
			// Reads the whole data stream into memory.
			ef.setStream(SBStreams.streamReadAll(a.FDataStream));
			// compressStream leaves the stream as it is when a Filter is already set.
			if (FCompress)
				SBPDFCore.compressStream(ef, false);
			int[] en = {0};
			int[] eg = {0};
			createIndirectObject(ef, en, eg);

			// File name fallback order: F, then the object name, then AttachmentN with N the
			// 1-based position, such as Attachment3.
			String fileName = ((a.FFilename != null) && (a.FFilename.length() > 0)) ? a.FFilename : a.FObjectName;
			if ((fileName == null) || (fileName.length() == 0))
				fileName = "Attachment" + (i + 1);
			TElPDFDictionary spec = new TElPDFDictionary(FPDFFile);
			SBPDFCore.addNameObjectToDictionary(spec, "Type", "Filespec");
			addTextString(spec, "F", fileName);
			addTextString(spec, "UF", ((a.FUnicodeFilename != null) && (a.FUnicodeFilename.length() > 0)) ? a.FUnicodeFilename : fileName);
			addTextString(spec, "Desc", a.FDescription);
			TElPDFDictionary efDict = new TElPDFDictionary(FPDFFile);
			SBPDFCore.addReferenceToDictionary(efDict, "F", createReference(en[0], eg[0]));
			efDict.setRender(true);
			spec.add("EF", efDict);
			spec.setRender(true);
			int[] sn = {0};
			int[] sg = {0};
			createIndirectObject(spec, sn, sg);

			// The name tree key is the object name, or the file name when there is none.
			String key = ((a.FObjectName != null) && (a.FObjectName.length() > 0)) ? a.FObjectName : fileName;
			a.FNamesObj = addToEmbeddedFiles(key, createReference(sn[0], sg[0]));
			// Setting FAttObj marks the attachment as written, so a later call skips it.
			a.FAttObj = spec;
			a.FStreamObj = ef;
			a.FObjectName = key;
			a.FModified = false;
		}
	}

	/** Adds the pair (key, ref) to the embedded files name tree, keeping the Names array sorted. */
	protected final TElPDFArray addToEmbeddedFiles(String key, TElPDFRef ref)
	{
		TElPDFDictionary catalog = getDocumentCatalog();
		TElPDFDictionary names = SBPDFCore.getDictionaryObjectFromDictionary(catalog, "Names", false);
		if (names == null)
		{
			names = new TElPDFDictionary(FPDFFile);
			names.setRender(true);
			catalog.setItemByName("Names", names);
			markChanged(catalog);
		}
		TElPDFDictionary tree = SBPDFCore.getDictionaryObjectFromDictionary(names, "EmbeddedFiles", false);
		if (tree == null)
		{
			tree = new TElPDFDictionary(FPDFFile);
			tree.setRender(true);
			names.setItemByName("EmbeddedFiles", tree);
			markChanged(names);
		}
		TElPDFArray pairs = SBPDFCore.getArrayObjectFromDictionary(tree, "Names", false);
		if ((pairs == null) && (tree.getItemByName("Kids") != null))
		{
			// a tree with intermediate nodes gets the new entry in a leaf of its own
			TElPDFArray kids = SBPDFCore.getArrayObjectFromDictionary(tree, "Kids", false);
			TElPDFDictionary leaf = new TElPDFDictionary(FPDFFile);
			pairs = new TElPDFArray(FPDFFile);
			pairs.setRender(true);
			leaf.add("Names", pairs);
			TElPDFArray limits = new TElPDFArray(FPDFFile);
			// The Limits of a leaf holding one key are that key twice.
			SBPDFCore.addStringObjectToArray(limits, SBPDFCore.encodeTextString(key), TPDFStringEncoding.seBinary);
			SBPDFCore.addStringObjectToArray(limits, SBPDFCore.encodeTextString(key), TPDFStringEncoding.seBinary);
			limits.setRender(true);
			leaf.add("Limits", limits);
			leaf.setRender(true);
			int[] ln = {0};
			int[] lg = {0};
			createIndirectObject(leaf, ln, lg);
			kids.add(createReference(ln[0], lg[0]));
			markChanged(kids);
		}
		else if (pairs == null)
		{
			pairs = new TElPDFArray(FPDFFile);
			pairs.setRender(true);
			tree.setItemByName("Names", pairs);
			markChanged(tree);
		}
		// Inserts before the first key greater than key, so equal keys keep their insertion order;
		// String.compareTo compares UTF-16 code units.
		int pos = 0;
		while (pos + 1 < pairs.getCount())
		{
			TElPDFObject k = SBPDFCore.resolve(pairs.getItems(pos));
			if ((k instanceof TElPDFString) && (SBPDFCore.decodeTextString(((TElPDFString)k).getBinaryValue()).compareTo(key) > 0))
				break;
			pos += 2;
		}
		TElPDFString keyObj = SBPDFCore.createString(FPDFFile, SBPDFCore.encodeTextString(key), TPDFStringEncoding.seBinary);
		// The ref goes in first, then the key at the same position, which gives the order key,
		// ref.
		pairs.insert(ref, pos);
		pairs.insert(keyObj, pos);
		markChanged(pairs);
		return pairs;
	}

	/* signing */

	/**
	 * Writes a new signature as an incremental update and signs it: see the class comment for the
	 * order of the steps.
	 */
	protected final void signNewSignature(TElPDFSignature sig, TElDCParameters asyncPars, byte[] asyncData, TElDCAsyncState[] asyncState)
	{
		TElPDFSecurityHandler handler = sig.FHandler;
		if (handler == null)
			throw new EElPDFSignatureError(721156, "No security handler available");
		if (getEncrypted())
			throw new EElPDFSignatureError(721168, SPDFCannotSignEncrypted);
		if (FReassemble)
		{
			// a decrypted document is rewritten whole before the signature is appended
			reassemble();
		}
		handler.FDocument = this;
		handler.preInitializeSigning(FPDFFile);
		if (FOnPrepareSignatureWidget.method.code != null)
		{
			// The event may change visibility, and the result is read back into sig.
			TSBBoolean invisible = TSBBoolean.assign(sig.getInvisible());
			FOnPrepareSignatureWidget.invoke(this, sig, invisible);
			sig.setInvisible(TSBBoolean.assign(invisible));
		}

		// the signature dictionary
		TElPDFDictionary v = new TElPDFDictionary(FPDFFile);
		handler.saveBaseSignatureProps(v);
		handler.saveCustomSignatureProps(v);
		// Type Sig is added only when the handler did not set a Type.
		if (v.getItemByName("Type") == null)
			SBPDFCore.addNameObjectToDictionary(v, "Type", "Sig");
		// Reserved bytes for the value: an estimate of 8000 plus 192 extra gives 8192 zero bytes,
		// written as 16386 hex characters including the angle brackets.
		int size = handler.getEstimatedSignatureSize(false) + sig.getExtraSpace();
		TElPDFString contents = new TElPDFString(FPDFFile);
		contents.setEncoding(TPDFStringEncoding.seHexadecimal);
		contents.setBinaryValue(new byte[size]);
		contents.setAfter(SBUtils.emptyArray());
		v.add("Contents", contents);
		TElPDFArray byteRange = new TElPDFArray(FPDFFile);
		byteRange.setBetween(SBUtils.bytesOfString(" "));
		// Four ten-digit placeholders fix the ByteRange width before the offsets are known; ten
		// digits hold any offset below 10^10.
		for (int i = 0; i < 4; i++)
		{
			TElPDFReal r = new TElPDFReal(FPDFFile);
			r.setData(SBUtils.bytesOfString("0000000000"));
			r.setAfter(SBUtils.emptyArray());
			byteRange.add(r);
		}
		byteRange.setRender(true);
		v.add("ByteRange", byteRange);
		Date signingTime = sig.getSigningTime();
		// Without a signing time set, the current UTC time is used.
		if (SBDateUtils.isEmptyDateTime(signingTime))
			signingTime = SBDateUtils.dateTimeUtcNow();
		addTextString(v, "M", SBPDFCore.encodePDFDate(signingTime, (FAssemblyOptions & SBPDF.aoAdjustTimesToUTC) != 0));
		addTextString(v, "Name", sig.getAuthorName());
		addTextString(v, "Reason", sig.getReason());
		addTextString(v, "Location", sig.getLocation());
		addTextString(v, "ContactInfo", sig.getContactInfo());
		v.setRender(true);
		int[] objNum = {0};
		int[] genNum = {0};
		// Object numbers are assigned now; byte offsets are known only after save.
		TElPDFIndirect sigObj = createIndirectObject(v, objNum, genNum);

		// its field and widget
		TElPDFSignatureInfo info = FSignatureFields.get(sig);
		// A signature filling an existing empty field sets that field's V; otherwise a new field
		// and widget are made.
		if (info != null)
		{
			TElPDFDictionary field = (TElPDFDictionary)info.FAnnotObject;
			field.setItemByName("V", createReference(objNum[0], genNum[0]));
			markChanged(field);
		}
		else
			addSignatureField(sig, objNum[0], genNum[0]);
		TElPDFDictionary acroForm = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "AcroForm", false);
		// Marks signatures present and the file append-only, replacing any earlier SigFlags value.
		acroForm.addInt("SigFlags", SBPDF.SB_PDF_SIGFLAG_SIGNATURES_EXIST | SBPDF.SB_PDF_SIGFLAG_APPEND_ONLY, true);
		markChanged(acroForm);

		// the incremental update
		FPDFFile.setAssembleType(TPDFAssembleType.atAppendChanges);
		// Appends the changed objects after the existing file; earlier bytes stay as they are, so
		// earlier signatures remain valid.
		FPDFFile.save();
		// Absolute file positions are sums of nested offsets: an object at 50000, its dictionary
		// at 12 and Contents at 300 within it give 50312.
		long dictStart = sigObj.FOffset + v.FOffset;
		long contentsStart = dictStart + contents.FOffset;
		long contentsLen = (contents.FData == null) ? 0 : contents.FData.length;
		long rangeStart = dictStart + byteRange.FOffset;
		int rangeLen = (byteRange.FData == null) ? 0 : byteRange.FData.length;
		long fileSize = SBStreams.streamSize(FStream);
		// Checks that the computed offsets land on '<', '>' and '[' before anything is
		// overwritten.
		if ((readByte(contentsStart) != '<') || (readByte(contentsStart + contentsLen - 1) != '>') || (readByte(rangeStart) != '['))
			throw new EElPDFSignatureError(721163, SBPDF.SPDFInvalidSignatureContents);

		// the byte ranges: everything but the Contents string
		long secondStart = contentsStart + contentsLen;
		// Contents at 1000 spanning 16386 bytes in a 20000-byte file gives [0 1000 17386 2614].
		String ranges = "[0 " + contentsStart + " " + secondStart + " " + (fileSize - secondStart);
		StringBuilder sb = new StringBuilder(ranges);
		// Padded with spaces to the exact placeholder width so no later byte moves; a longer text
		// fails the check below.
		while (sb.length() < rangeLen - 1)
			sb.append(' ');
		sb.append(']');
		if (sb.length() != rangeLen)
			throw new EElPDFSignatureError(721164, SBPDF.SPDFInvalidSignatureByteRange);
		// Written in place after save, so the file length does not change.
		writeAt(rangeStart, SBUtils.bytesOfString(sb.toString()));
		sig.clearByteRanges();
		sig.addByteRange(0, (int)contentsStart);
		// The signature's ranges are set from the same numbers, so hashing covers exactly what the
		// ByteRange states.
		sig.addByteRange((int)secondStart, (int)(fileSize - secondStart));

		// the signature value
		handler.initializeSigning(FPDFFile);
		handler.beginHashCalculation();
		for (int i = 0; i < sig.getByteRangeCount(); i++)
			hashRange(handler, sig.getByteRanges(i).getStartOffset(), sig.getByteRanges(i).getCount());
		byte[] hash = handler.endHashCalculation();
		byte[] value;
		if (asyncPars == null)
			value = handler.signHash(hash, 0, (hash == null) ? 0 : hash.length);
		else
			value = handler.initiateAsyncSign(hash, 0, (hash == null) ? 0 : hash.length, asyncPars.getAsyncSignMethod(), asyncPars, asyncData, asyncState);
		int valueLen = (value == null) ? 0 : value.length;
		// Each value byte takes two hex digits inside the brackets: 16386 characters leave room
		// for at most 8192 bytes.
		if (valueLen * 2L > contentsLen - 2)
			throw new EElPDFSignatureError(721174, SBPDF.SPDFSignatureSizeEstimatedIncorrectly);
		// Only the value's digits are written after '<'; the rest of the reserved zeros stays as
		// padding.
		writeAt(contentsStart + 1, hexBytes(value));
		contents.setBinaryValue(value);
		// Offset and size are recorded so that writeUpdatedSignatureValues can rewrite this string
		// in place later.
		contents.FOrigOffset = contentsStart;
		contents.FSize = contentsLen;
		sig.FObject = v;
		sig.FContentsObj = contents;
		sig.FByteRangeObj = byteRange;
		// signingCompleted runs only for a synchronous signature; an asynchronous one is finished
		// by completeAsyncOperation.
		if (asyncPars == null)
			handler.signingCompleted(v);
	}

	/* asynchronous (distributed cryptography) signing */

	/**
	 * Writes the document as close(true) does, but the new signature gets the pre-signature of an
	 * asynchronous signing operation; returns the operation's state, which completeAsyncOperation
	 * takes with the pre-signed document. The document is closed afterwards.
	 */
	public TElDCAsyncState initiateAsyncOperation(TElDCParameters pars, byte[] additionalData)
	{
		if (!FOpened)
			throw new EElPDFError(720967, SBPDF.SPDFDocumentNotOpened);
		// Exactly one new signature is required, so none also fails here.
		if (FNewSignatures.getCount() != 1)
			throw new EElPDFSignatureError(721176, "Cannot add more than one signature");
		TElDCAsyncState[] state = {null};
		try
		{
			writeNewAttachments();
			signNewSignature((TElPDFSignature)FNewSignatures.getItem(0), pars, additionalData, state);
			FNewSignatures.clear();
		}
		finally
		{
			// Closed without save, because signNewSignature already wrote the update with the
			// pre-signature.
			close(false);
		}
		return state[0];
	}

	/**
	 * Finishes an asynchronous signature: opens the pre-signed document in stream, has handler make
	 * the final signature value from the pre-signature of its newest signature and the completed
	 * state, and writes it in place of the pre-signature.
	 */
	public void completeAsyncOperation(TElStream stream, TElDCAsyncState state, TElPDFSecurityHandler handler)
	{
		// Throws if a document is already open.
		open(stream);
		try
		{
			if (FSignatures.getCount() == 0)
				throw new EElPDFSignatureError(721211, SBPDF.SPDFBadAsyncState);
			// The last signature in signing order is taken as the pre-signed one.
			TElPDFSignature sig = (TElPDFSignature)FSignatures.getItem(FSignatures.getCount() - 1);
			if (sig.FContentsObj == null)
				throw new EElPDFSignatureError(721163, SBPDF.SPDFInvalidSignatureContents);
			byte[] padded = sig.FContentsObj.getBinaryValue();
			// The reserved string is zero-padded; only the DER element at its start is the
			// pre-signature.
			int len = derLength(padded);
			byte[] preSignature = new byte[len];
			System.arraycopy(padded, 0, preSignature, 0, len);
			handler.FDocument = this;
			handler.preInitializeSigning(FPDFFile);
			byte[] value = handler.completeAsyncSign(preSignature, state);
			int valueLen = (value == null) ? 0 : value.length;
			long start = sig.FContentsObj.getOrigOffset();
			long size = sig.FContentsObj.getSize();
			if (valueLen * 2L > size - 2)
				throw new EElPDFSignatureError(721174, SBPDF.SPDFSignatureSizeEstimatedIncorrectly);
			// The whole reserved field is rewritten: a 4000-byte value in 16384 digits is followed
			// by 8384 '0' digits.
			byte[] hex = new byte[(int)size - 2];
			java.util.Arrays.fill(hex, (byte)'0');
			byte[] v = hexBytes(value);
			System.arraycopy(v, 0, hex, 0, v.length);
			writeAt(start + 1, hex);
		}
		finally
		{
			// Closed without save, because the value was already written in place.
			close(false);
		}
	}

	/** The additional data that initiateAsyncOperation passed in, as handler reads it from state. */
	public static byte[] extractAdditionalDataFromAsyncState(TElPDFSecurityHandler handler, TElDCAsyncState state)
	{
		return handler.extractAsyncData(state);
	}

	/** Length of the DER element at the start of data (all of data when it is not one). */
	static final int derLength(byte[] data)
	{
		int n = (data == null) ? 0 : data.length;
		if (n < 2)
			return n;
		// Short form gives 2 + the length byte: 30 05 gives 7. Long form counts the length bytes:
		// 30 82 01 F4 gives 2 + 2 + 500 = 504.
		int l = data[1] & 0xFF;
		long total;
		if (l < 0x80)
			total = 2 + l;
		else
		{
			int k = l & 0x7F;
			// Indefinite length (k is 0), more than four length bytes or a truncated header: the
			// whole array is used.
			if ((k == 0) || (k > 4) || (n < 2 + k))
				return n;
			long v = 0;
			for (int i = 0; i < k; i++)
				v = (v << 8) | (data[2 + i] & 0xFF);
			total = 2 + k + v;
		}
		// A length past the end is cut to the data size.
		return (total > n) ? n : (int)total;
	}

	/** Creates the merged signature field and widget annotation of a new signature. */
	protected final void addSignatureField(TElPDFSignature sig, int sigObjNum, int sigGenNum)
	{
		TElPDFDictionary catalog = getDocumentCatalog();
		TElPDFDictionary acroForm = SBPDFCore.getDictionaryObjectFromDictionary(catalog, "AcroForm", false);
		if (acroForm == null)
		{
			acroForm = new TElPDFDictionary(FPDFFile);
			acroForm.setRender(true);
			int[] n = {0};
			int[] g = {0};
			createIndirectObject(acroForm, n, g);
			catalog.setItemByName("AcroForm", createReference(n[0], g[0]));
			markChanged(catalog);
		}
		TElPDFArray fields = SBPDFCore.getArrayObjectFromDictionary(acroForm, "Fields", false);
		if (fields == null)
		{
			fields = new TElPDFArray(FPDFFile);
			fields.setRender(true);
			acroForm.setItemByName("Fields", fields);
		}
		int pageIndex = sig.getPage();
		// A page index out of range falls back to the first page.
		if ((pageIndex < 0) || (pageIndex >= FPages.getCount()))
			pageIndex = 0;
		// In a document without pages, the widget is placed on no page.
		TElPDFPageInfo page = (FPages.getCount() > 0) ? (TElPDFPageInfo)FPages.getItem(pageIndex) : null;

		TElPDFDictionary widget = new TElPDFDictionary(FPDFFile);
		SBPDFCore.addNameObjectToDictionary(widget, "Type", "Annot");
		SBPDFCore.addNameObjectToDictionary(widget, "Subtype", "Widget");
		SBPDFCore.addNameObjectToDictionary(widget, "FT", "Sig");
		String name = sig.getSignatureName();
		if ((name == null) || (name.length() == 0))
			name = uniqueFieldName();
		sig.FSignatureName = name;
		sig.FFullSignatureName = name;
		SBPDFCore.addStringObjectToDictionary(widget, "T", SBPDFCore.encodeTextString(name), TPDFStringEncoding.seBinary);
		// Annotation flags: 4 is Print, and 128 adds Locked.
		int flags = 4;
		if (sig.getWidgetProps().getLocked())
			flags |= 128;
		SBPDFCore.addIntObjectToDictionary(widget, "F", flags);
		int x = 0, y = 0, w = 0, h = 0;
		// Invisible signatures get a zero Rect at 0,0.
		if (!sig.getInvisible())
		{
			x = sig.getWidgetProps().getOffsetX();
			y = sig.getWidgetProps().getOffsetY();
			w = sig.getWidgetProps().getWidth();
			h = sig.getWidgetProps().getHeight();
		}
		// Rect from offset and size: offset (100, 50) with 200 x 80 gives [100 50 300 130].
		SBPDFCore.addRectangleObjectToDictionary(widget, "Rect", x, y, x + w, y + h);
		// Only a visible widget with a positive size gets an appearance stream.
		if ((w > 0) && (h > 0))
		{
			// an empty appearance of the widget's size
			TElPDFStream ap = SBPDFCore.createStream(FPDFFile);
			SBPDFCore.addNameObjectToDictionary(ap.getDict(), "Type", "XObject");
			SBPDFCore.addNameObjectToDictionary(ap.getDict(), "Subtype", "Form");
			SBPDFCore.addRectangleObjectToDictionary(ap.getDict(), "BBox", 0, 0, w, h);
			ap.setStream(SBUtils.emptyArray());
			int[] n = {0};
			int[] g = {0};
			createIndirectObject(ap, n, g);
			TElPDFDictionary apDict = new TElPDFDictionary(FPDFFile);
			SBPDFCore.addReferenceToDictionary(apDict, "N", createReference(n[0], g[0]));
			apDict.setRender(true);
			widget.add("AP", apDict);
		}
		// The merged field and widget dictionary points to the signature dictionary through V.
		SBPDFCore.addReferenceToDictionary(widget, "V", createReference(sigObjNum, sigGenNum));
		int[] wn = {0};
		int[] wg = {0};
		if (page != null)
		{
			// P needs the page's object number, taken from the indirect object holding the page; a
			// direct page dictionary gets no P.
			TElPDFObject pageParent = page.FPageObj.getParent();
			if (pageParent instanceof TElPDFIndirect)
				SBPDFCore.addReferenceToDictionary(widget, "P", createReference(((TElPDFIndirect)pageParent).getObjNumber(), ((TElPDFIndirect)pageParent).getGenNumber()));
		}
		widget.setRender(true);
		createIndirectObject(widget, wn, wg);
		fields.add(createReference(wn[0], wg[0]));
		markChanged(fields);
		markChanged(acroForm);
		if (page != null)
		{
			TElPDFObject annotsEntry = page.FPageObj.getItemByName("Annots");
			TElPDFArray annots = SBPDFCore.getArrayObjectFromDictionary(page.FPageObj, "Annots", false);
			if (annots == null)
			{
				annots = new TElPDFArray(FPDFFile);
				annots.setRender(true);
				page.FPageObj.setItemByName("Annots", annots);
				annotsEntry = annots;
			}
			annots.add(createReference(wn[0], wg[0]));
			markChanged(annots);
			// A new Annots array was just set into the page, so the page object is marked as
			// changed too.
			if (annotsEntry == annots)
				markChanged(page.FPageObj);
		}
	}

	protected final String uniqueFieldName()
	{
		java.util.HashSet<String> names = new java.util.HashSet<String>();
		for (int i = 0; i < FSignatures.getCount(); i++)
			names.add(((TElPDFSignature)FSignatures.getItem(i)).getFullSignatureName());
		for (int i = 0; i < FEmptySignatureFields.getCount(); i++)
			names.add(((TElPDFSignatureInfo)FEmptySignatureFields.getItem(i)).FFullFieldName);
		// The first free SignatureN counting from 1: with Signature1 and Signature2 taken, it is
		// Signature3.
		int n = 1;
		while (names.contains("Signature" + n))
			n++;
		return "Signature" + n;
	}

	static final void addTextString(TElPDFDictionary dict, String name, String value)
	{
		// A null or empty value adds no entry.
		if ((value != null) && (value.length() > 0))
			SBPDFCore.addStringObjectToDictionary(dict, name, SBPDFCore.encodeTextString(value), TPDFStringEncoding.seBinary);
	}

	/** Writes signature values set by update or timestamp into their Contents strings, in place. */
	protected final void writeUpdatedSignatureValues()
	{
		for (int i = 0; i < FSignatures.getCount(); i++)
		{
			TElPDFSignature sig = (TElPDFSignature)FSignatures.getItem(i);
			// Only signatures with an updated value and a known Contents string are rewritten.
			int len = (sig.FUpdatedSigValue == null) ? 0 : sig.FUpdatedSigValue.length;
			if ((len == 0) || (sig.FContentsObj == null))
				continue;
			long start = sig.FContentsObj.getOrigOffset();
			long size = sig.FContentsObj.getSize();
			// The new value must fit the reserved digits, because the file is never grown here.
			if (len * 2L > size - 2)
				throw new EElPDFSignatureError(721177, SBPDF.SPDFNoEnoughSpaceForTimestamp);
			// Leftover digits are padded with '0', overwriting any longer old value.
			byte[] hex = new byte[(int)size - 2];
			java.util.Arrays.fill(hex, (byte)'0');
			byte[] v = hexBytes(sig.FUpdatedSigValue);
			System.arraycopy(v, 0, hex, 0, v.length);
			writeAt(start + 1, hex);
		}
	}

	protected final void hashRange(TElPDFSecurityHandler handler, long offset, long count)
	{
		// 64 KiB chunks keep memory use flat for large files.
		byte[] buf = new byte[65536];
		// The position is restored even on failure, so the caller's stream position is unchanged.
		long oldPos = FStream.getPosition();
		try
		{
			FStream.setPosition(offset);
			while (count > 0)
			{
				int chunk = (int)Math.min(count, buf.length);
				byte[][] ref = {buf};
				int read = SBStreams.streamReadAvailable(FStream, ref, 0, chunk);
				// The stream ended before count bytes were read, so the range reaches past the
				// file.
				if (read <= 0)
					throw new EElPDFSignatureError(721165, SBPDF.SPDFByteRangeDoesNotCoverDocument);
				handler.hashBlock(buf, 0, read);
				count -= read;
			}
		}
		finally
		{
			FStream.setPosition(oldPos);
		}
	}

	protected final int readByte(long pos)
	{
		byte[][] b = {new byte[1]};
		long oldPos = FStream.getPosition();
		try
		{
			FStream.setPosition(pos);
			// Gives -1 when pos is past the end, which fails the bracket checks of the caller.
			if (SBStreams.streamReadAvailable(FStream, b, 0, 1) != 1)
				return -1;
			return b[0][0] & 0xFF;
		}
		finally
		{
			FStream.setPosition(oldPos);
		}
	}

	/**
	 * Overwrites in place at pos; callers keep data within its reserved space so nothing after it
	 * shifts.
	 */
	protected final void writeAt(long pos, byte[] data)
	{
		long oldPos = FStream.getPosition();
		try
		{
			FStream.setPosition(pos);
			SBStreams.streamWrite(FStream, data);
		}
		finally
		{
			FStream.setPosition(oldPos);
		}
	}

	static final byte[] hexBytes(byte[] value)
	{
		final String digits = "0123456789ABCDEF";
		int len = (value == null) ? 0 : value.length;
		byte[] result = new byte[len * 2];
		for (int i = 0; i < len; i++)
		{
			// Uppercase, high nibble first: 0x0A gives "0A".
			result[2 * i] = (byte)digits.charAt((value[i] >> 4) & 15);
			result[2 * i + 1] = (byte)digits.charAt(value[i] & 15);
		}
		return result;
	}
}
