/*
 * Wraps one of four Office document kinds (binary, OpenXML, XPS or OpenDocument) behind a single
 * object and forwards each operation to whichever one is loaded. open clears the current state,
 * sniffs the first eight bytes of the stream, and for ZIP archives inspects the archive directory
 * and package relationships to choose the concrete document class. Every other public method then
 * checks the four document fields in the fixed order binary, OpenXML, XPS, OpenDocument and calls
 * the first non-null one. Operations the loaded kind does not handle raise EElOfficeDocumentError.
 * Temporary-stream requests from the sub-documents are routed back through this object to the
 * user's events.
 */
package obnorix.Office;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.ZIP.SBZipUtils;
import obnorix.ZIP.TElZipReader;

public class TElOfficeDocument extends TSBBaseObject
{

	/**
	 * open clears all four document fields and then sets at most one of them, so the nested null
	 * checks in each dispatch method pick out the single loaded document.
	 */
	TElOfficeBinaryDocument FBinaryDocument = null;

	TElOpenOfficeDocument FOpenDocument = null;

	TElOfficeOpenXMLDocument FOpenXMLDocument = null;

	TElOfficeOpenXPSDocument FOpenXPSDocument = null;

	/**
	 * Held here rather than passed to the sub-documents directly; handleCloseTemporaryStream reads
	 * it on every call, so a later setter call takes effect at once.
	 */
	TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream =
		new TSBOfficeCloseTemporaryStreamEvent(); ///< This event is fired when the temporary stream must be closed.

	TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream =
		new TSBOfficeCreateTemporaryStreamEvent(); ///< This event is fired when temporary stream must be created.

	/**
	 * Frees and nulls every document field, so the dispatch methods afterwards behave as if
	 * nothing is loaded. Most of them throw, while getDocumentFormat returns dfUnknown.
	 */
	public final void close()
	{
		// freeAndNil takes a one-element array so it can clear the slot. Reading the slot back
		// writes that null into the field, and the same array is reused for each field in turn.
		Object[] tmpObj = {FBinaryDocument};
		SBUtils.freeAndNil(tmpObj);
		FBinaryDocument = (TElOfficeBinaryDocument) (tmpObj[0]);
		tmpObj[0] = FOpenXMLDocument;
		SBUtils.freeAndNil(tmpObj);
		FOpenXMLDocument = (TElOfficeOpenXMLDocument) (tmpObj[0]);
		tmpObj[0] = FOpenXPSDocument;
		SBUtils.freeAndNil(tmpObj);
		FOpenXPSDocument = (TElOfficeOpenXPSDocument) (tmpObj[0]);
		tmpObj[0] = FOpenDocument;
		SBUtils.freeAndNil(tmpObj);
		FOpenDocument = (TElOpenOfficeDocument) (tmpObj[0]);
	}

	public TElOfficeDocument(TSBBaseObject AOwner)
	{
		
	}

	public TElOfficeDocument()
	{

	}

	/**
	 * Checks encryption first, so an unencrypted document fails with that error even when its kind
	 * supports decryption. Only the binary and OpenDocument kinds are dispatched; any other kind
	 * reaches the unsupported-format error.
	 */
	public final void decryptTo(TElStream AStream)
	{
		if (!getIsEncrypted())
		{
			throw new EElOfficeDocumentError(733196, 
				"Document is not encrypted");
		}
		if (FBinaryDocument == null)
		{
			if (FOpenDocument == null)
			{
				throw new EElOfficeDocumentError(
					733197, 
					"Operation is not supported for this document format");
			}
			else
			{
				FOpenDocument.decryptTo(AStream);
			}
		}
		else
		{
			FBinaryDocument.decryptTo(AStream);
		}
	}

	/**
	 * Releases the loaded sub-document before the base class tears down the object.
	 */
	@Override
	public void Destroy()
	{
		close();
		super.Destroy();
	}

	/**
	 * Returns dfBinary when the 8-byte header matches either compound-file signature. It returns
	 * dfOpenXML when the first four bytes, read as a 32-bit value, equal the ZIP local-file-header
	 * signature, and dfUnknown otherwise. For example, a 5-byte stream makes read return 5, which
	 * differs from the header length of 8, so no comparison runs and the result stays dfUnknown.
	 */
	final TSBOfficeDocumentFormat detectDocumentFormat(TElStream AStream)
	{
		byte[] header = new byte[0];
		TSBOfficeDocumentFormat result = TSBOfficeDocumentFormat.dfUnknown;
		result = TSBOfficeDocumentFormat.dfUnknown;
		// Sizes the header buffer to exactly 8 bytes, the length both compound-file signatures are
		// compared against.
		header = (byte[]) (system.fpc_setlength_dynarr_generic(header, 
			new byte[8], false, true));
		// The start position is saved so the finally block can rewind the stream. open then hands
		// the stream to a reader starting at the same offset the header was read from.
		long sp = AStream.getPosition();
		try
		{
			int w =
				AStream.read(header, 0, (header != null) ? header.length : 0);
			if (((header != null) ? header.length : 0) == w)
			{
				if (
					(!SBBufferUtils.compareMem(header, 
					SBCompoundFile.CompoundFileSignature)) &&
					(!SBBufferUtils.compareMem(header, 
					SBCompoundFile.CompoundFileSignatureBeta))
					)
				{
					if (SBZipUtils.bufferToUINT32(header, 0) !=
					SBZipUtils.ZIP_SIGNATURE_LOCAL_FILE_HEADER)
					{
						result = TSBOfficeDocumentFormat.dfUnknown;
					}
					else
					{
						result = TSBOfficeDocumentFormat.dfOpenXML;
					}
				}
				else
				{
					result = TSBOfficeDocumentFormat.dfBinary;
				}
			}
		}
		finally
		{
			AStream.setPosition(sp);
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray, 0);
			tmpArray[0] = header;
			SBUtils.releaseArray(tmpArray);
			header = tmpArray[0];
		}
		return result;
	}

	/**
	 * The binary, OpenXML and OpenDocument kinds are tried in that order. An XPS document, or no
	 * document, ends in the unsupported-format error.
	 */
	public final void encryptTo(TElStream AStream)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
				{
					throw new EElOfficeDocumentError(
						733197, 
						"Operation is not supported for this document format");
				}
				else
				{
					FOpenDocument.encryptTo(AStream);
				}
			}
			else
			{
				FOpenXMLDocument.encryptTo(AStream);
			}
		}
		else
		{
			FBinaryDocument.encryptTo(AStream);
		}
	}

	/**
	 * Flushes whichever of the four kinds is loaded and throws when none is.
	 */
	public final void flush()
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						throw new EElOfficeDocumentError(
							733197, 
							"Operation is not supported for this document format");
					}
					else
					{
						FOpenDocument.flush();
					}
				}
				else
				{
					FOpenXPSDocument.flush();
				}
			}
			else
			{
				FOpenXMLDocument.flush();
			}
		}
		else
		{
			FBinaryDocument.flush();
		}
	}

	/**
	 * For a binary document the format comes from the sub-document itself. The other three kinds
	 * map to one fixed constant each, and nothing loaded yields dfUnknown.
	 */
	public final TSBOfficeDocumentFormat getDocumentFormat()
	{
		TSBOfficeDocumentFormat result;
		result = TSBOfficeDocumentFormat.dfUnknown;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						result = TSBOfficeDocumentFormat.dfUnknown;
					}
					else
					{
						result = TSBOfficeDocumentFormat.dfOpenDocument;
					}
				}
				else
				{
					result = TSBOfficeDocumentFormat.dfOpenXPS;
				}
			}
			else
			{
				result = TSBOfficeDocumentFormat.dfOpenXML;
			}
		}
		else
		{
			result = FBinaryDocument.getDocumentFormat();
		}
		return result;
	}

	/**
	 * Only the binary and OpenDocument kinds are asked. Any other state returns false.
	 */
	public final boolean getIsEncrypted()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenDocument == null)
			{
				result = false;
			}
			else
			{
				result = FOpenDocument.getIsEncrypted();
			}
		}
		else
		{
			result = FBinaryDocument.getIsEncrypted();
		}
		return result;
	}

	/**
	 * Returns false when no document is loaded instead of throwing, so callers can probe
	 * capability before calling encryptTo.
	 */
	public final boolean getEncryptable()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						result = false;
					}
					else
					{
						result = FOpenDocument.getEncryptable();
					}
				}
				else
				{
					result = FOpenXPSDocument.getEncryptable();
				}
			}
			else
			{
				result = FOpenXMLDocument.getEncryptable();
			}
		}
		else
		{
			result = FBinaryDocument.getEncryptable();
		}
		return result;
	}

	/**
	 * Same dispatch as getEncryptable; false when no document is loaded.
	 */
	public final boolean getSignable()
	{
		boolean result = false;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						result = false;
					}
					else
					{
						result = FOpenDocument.getSignable();
					}
				}
				else
				{
					result = FOpenXPSDocument.getSignable();
				}
			}
			else
			{
				result = FOpenXMLDocument.getSignable();
			}
		}
		else
		{
			result = FBinaryDocument.getSignable();
		}
		return result;
	}

	/**
	 * Returns null when none of the binary, OpenXML or OpenDocument fields is set, including when
	 * only an XPS document is loaded.
	 */
	public final TElOfficeCustomEncryptionHandler getEncryptionHandler()
	{
		TElOfficeCustomEncryptionHandler result;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
				{
					result = null;
				}
				else
				{
					result = FOpenDocument.getEncryptionHandler();
				}
			}
			else
			{
				result = FOpenXMLDocument.getEncryptionHandler();
			}
		}
		else
		{
			result = FBinaryDocument.getEncryptionHandler();
		}
		return result;
	}

	/**
	 * With no document loaded, every index is reported as out of bounds, and AIndex is formatted
	 * into the message. The OpenXML and XPS documents expose this lookup under the plural name
	 * getSignatureHandlers.
	 */
	public final TElOfficeCustomSignatureHandler getSignatureHandler(int AIndex)
	{
		TElOfficeCustomSignatureHandler result;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						throw new EElOfficeDocumentError(
							733187, 
							"Index out of bounds (%d)", AIndex);
					}
					else
					{
						result = FOpenDocument.getSignatureHandler(AIndex);
					}
				}
				else
				{
					result = FOpenXPSDocument.getSignatureHandlers(AIndex);
				}
			}
			else
			{
				result = FOpenXMLDocument.getSignatureHandlers(AIndex);
			}
		}
		else
		{
			result = FBinaryDocument.getSignatureHandler(AIndex);
		}
		return result;
	}

	/**
	 * Yields 0 when nothing is loaded, which also makes getIsSigned return false in that state.
	 */
	public final int getSignatureHandlerCount()
	{
		int result;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						result = 0;
					}
					else
					{
						result = FOpenDocument.getSignatureHandlerCount();
					}
				}
				else
				{
					result = FOpenXPSDocument.getSignatureHandlerCount();
				}
			}
			else
			{
				result = FOpenXMLDocument.getSignatureHandlerCount();
			}
		}
		else
		{
			result = FBinaryDocument.getSignatureHandlerCount();
		}
		return result;
	}

	public final boolean getIsSigned()
	{
		return getSignatureHandlerCount() > 0;
	}

	/**
	 * The source is wrapped in a memory stream that this object creates. AFreeOnError is therefore
	 * true, and the document is opened read-only.
	 */
	public final void open(InputStream AStream)
	{
		open(new TElMemoryStream(AStream), true, true);
	}

	/**
	 * Reads from ASource and pairs it with ATarget in one memory stream. The document is opened
	 * writable, and that stream is freed on error.
	 */
	public final void open(InputStream ASource, OutputStream ATarget)
	{
		open(new TElMemoryStream(ASource, ATarget), true, false);
	}

	public final void open(String AFilename)
	{
		open(AFilename, false);
	}

	/**
	 * The file stream is opened with mode "r" when read-only and "rw" otherwise. AFreeOnError is
	 * true because the stream is created here and would otherwise be leaked by a failed open.
	 */
	public final void open(String AFilename, boolean AReadOnly)
	{
		close();
		open((!AReadOnly)
			? new TElFileStream(AFilename, "rw", false)
			: new TElFileStream(AFilename, "r", false), true, AReadOnly);
	}

	/**
	 * A caller-supplied stream is not freed on failure and is opened writable.
	 */
	public final void open(TElStream AStream)
	{
		open(AStream, false, false);
	}

	public final void open(TElStream AStream, boolean AFreeOnError)
	{
		open(AStream, AFreeOnError, false);
	}

	/**
	 * Main entry: clears any loaded document, detects the format and builds the matching
	 * sub-document. When AFreeOnError is true, each failure path shown here frees AStream before
	 * rethrowing.
	 */
	public final void open(TElStream AStream, boolean AFreeOnError, 
		boolean AReadOnly)
	{
		TSBOfficeDocumentFormat df = TSBOfficeDocumentFormat.dfUnknown;
		TElZipReader zr = null;
		long sp = 0;
		TElOfficePackage pkg = null;
		close();
		df = detectDocumentFormat(AStream);
		// The ordinal-1 branch builds a binary document, and the ordinal-2 branch reads the stream
		// as a ZIP archive. Any other value rejects the stream.
		switch (df.fpcOrdinal())
		{
			case 1 :
				FBinaryDocument = new TElOfficeBinaryDocument();
				FBinaryDocument.open(AStream, AFreeOnError, AReadOnly);
				break;
			case 2 :
				// detectDocumentFormat has already rewound the stream, so sp is the archive's
				// starting offset. It is passed on to the package or OpenDocument reader.
				sp = AStream.getPosition();
				zr = new TElZipReader(null);
				try
				{
					zr.open(AStream);
				}
				catch (Throwable e1)
				{
					Object[] tmpObj = {zr};
					SBUtils.freeAndNil(tmpObj);
					zr = (TElZipReader) (tmpObj[0]);
					if (AFreeOnError)
					{
						tmpObj[0] = AStream;
						SBUtils.freeAndNil(tmpObj);
						AStream = (TElStream) (tmpObj[0]);
					}
					throw e1;
				}
				// A ZIP is accepted only if it has a [Content_Types].xml entry or a
				// /META-INF/manifest.xml entry. A plain archive with neither is rejected as an
				// invalid format.
				if ((zr.getDirectory().entryWithPath("[Content_Types].xml") == null) &&
					(zr.getDirectory().entryWithPath("/META-INF/manifest.xml") == null))
				{
					Object[] tmpObj = {zr};
					SBUtils.freeAndNil(tmpObj);
					zr = (TElZipReader) (tmpObj[0]);
					if (AFreeOnError)
					{
						tmpObj[0] = AStream;
						SBUtils.freeAndNil(tmpObj);
						AStream = (TElStream) (tmpObj[0]);
					}
					throw new EElOfficeDocumentError(
						733199, 
						"Invalid document format");
				}
				// [Content_Types].xml is checked first, so an archive containing both entries is
				// treated as a package rather than as an OpenDocument.
				if (zr.getDirectory().entryWithPath("[Content_Types].xml") != null)
				{
					// pkg and officePackage refer to the same new zip package. pkg is used later
					// to read relationships after officePackage's handlers have been replaced.
					TElOfficePackage officePackage = 
						pkg = new TElOfficeZipPackage();
					TElOfficeZipPackage zipPackage = 
						(TElOfficeZipPackage) (officePackage);
					// Temporary-stream callbacks are bound by method name and parameter types to
					// this object's handlers. They let the package's temporary streams reach the
					// user's events while the package opens.
					zipPackage.setOnCreateTemporaryStream(
						new TSBOfficeCreateTemporaryStreamEvent(this, 
						"handleCreateTemporaryStream", 
						new Class[] {
							TObject.class, 
							long.class, 
							TElOfficeCreateTemporaryStreamEventParams.class}));
					zipPackage.setOnCloseTemporaryStream(
						new TSBOfficeCloseTemporaryStreamEvent(this, 
						"handleCloseTemporaryStream", 
						new Class[] {TObject.class, TElStream.class}));
					try
					{
						zipPackage.open(AStream, sp, AFreeOnError, AReadOnly, 
							zr);
					}
					catch (Throwable e2)
					{
						Object[] tmpObj = {officePackage};
						SBUtils.freeAndNil(tmpObj);
						officePackage = (TElOfficePackage) (tmpObj[0]);
						throw e2;
					}
					// the package no longer forwards temporary stream events
					officePackage.setOnCreateTemporaryStream(
						new TSBOfficeCreateTemporaryStreamEvent());
					officePackage.setOnCloseTemporaryStream(
						new TSBOfficeCloseTemporaryStreamEvent());
					// A package without a relationship of the fixed-representation type becomes an
					// OpenXML document; one with it becomes an XPS document.
					if (pkg.getRelationships().getRelationshipByType(
						"http://schemas.microsoft.com/xps/2005/06/fixedrepresentation") == null)
					{
						TElOfficeOpenXMLDocument officeOpenXMLDocument = 
							FOpenXMLDocument = 
							new TElOfficeOpenXMLDocument();
						TElOfficeOpenXMLDocument tmpObjOpenXMLDocument = 
							officeOpenXMLDocument;
						// Both temporary-stream events are routed to this object before open is
						// called, so streams needed while parsing the package already reach the
						// user's handlers.
						tmpObjOpenXMLDocument.setOnCreateTemporaryStream(
							new TSBOfficeCreateTemporaryStreamEvent(this, 
							"handleCreateTemporaryStream", 
							new Class[] {
								TObject.class, 
								long.class, 
								TElOfficeCreateTemporaryStreamEventParams.class}));
						FOpenXMLDocument.setOnCloseTemporaryStream(
							new TSBOfficeCloseTemporaryStreamEvent(this, 
							"handleCloseTemporaryStream", 
							new Class[] {TObject.class, TElStream.class}));
						FOpenXMLDocument.open(pkg);
					}
					else
					{
						TElOfficeOpenXPSDocument officeOpenXPSDocument = 
							FOpenXPSDocument = 
							new TElOfficeOpenXPSDocument();
						TElOfficeOpenXPSDocument tmpObjOpenXPSDocument = 
							officeOpenXPSDocument;
						tmpObjOpenXPSDocument.setOnCreateTemporaryStream(
							new TSBOfficeCreateTemporaryStreamEvent(this, 
							"handleCreateTemporaryStream", 
							new Class[] {
								TObject.class, 
								long.class, 
								TElOfficeCreateTemporaryStreamEventParams.class}));
						FOpenXPSDocument.setOnCloseTemporaryStream(
							new TSBOfficeCloseTemporaryStreamEvent(this, 
							"handleCloseTemporaryStream", 
							new Class[] {TObject.class, TElStream.class}));
						FOpenXPSDocument.open(pkg);
					}
				}
				else
				{
					// Reached only for archives with a manifest entry but no [Content_Types].xml.
					// The OpenDocument reader takes the raw stream, the start offset and the
					// already-opened ZIP reader instead of a package.
					FOpenDocument = new TElOpenOfficeDocument();
					FOpenDocument.setOnCreateTemporaryStream(
						new TSBOfficeCreateTemporaryStreamEvent(this, 
						"handleCreateTemporaryStream", 
						new Class[] {
							TObject.class, 
							long.class, 
							TElOfficeCreateTemporaryStreamEventParams.class}));
					FOpenDocument.setOnCloseTemporaryStream(
						new TSBOfficeCloseTemporaryStreamEvent(this, 
						"handleCloseTemporaryStream", 
						new Class[] {TObject.class, TElStream.class}));
					FOpenDocument.open(AStream, sp, AFreeOnError, AReadOnly, zr);
				}
				break;
			default :
				// Unrecognized headers end here. The stream is freed first if requested, because
				// no sub-document has taken ownership of it.
				if (AFreeOnError)
				{
					Object[] tmpObj = {AStream};
					SBUtils.freeAndNil(tmpObj);
					AStream = (TElStream) (tmpObj[0]);
				}
				throw new EElOfficeDocumentError(
					733199, 
					"Invalid document format");
		}
	}

	/**
	 * Throws for an XPS document or an empty object; only the binary, OpenXML and OpenDocument
	 * kinds accept a handler.
	 */
	public final void setEncryptionHandler(
		TElOfficeCustomEncryptionHandler AValue)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenDocument == null)
				{
					throw new EElOfficeDocumentError(
						733197, 
						"Operation is not supported for this document format");
				}
				else
				{
					FOpenDocument.setEncryptionHandler(AValue);
				}
			}
			else
			{
				FOpenXMLDocument.setEncryptionHandler(AValue);
			}
		}
		else
		{
			FBinaryDocument.setEncryptionHandler(AValue);
		}
	}

	/**
	 * Adds a signature that is not visible, by passing AVisible = false.
	 */
	public final int addSignature(TElOfficeCustomSignatureHandler AHandler)
	{
		return addSignature(AHandler, false);
	}

	/**
	 * Each kind accepts only its own handler class. Binary needs
	 * TElOfficeBinaryCustomSignatureHandler, OpenXML and XPS both need
	 * TElOfficeOpenXMLCustomSignatureHandler, and OpenDocument needs
	 * TElOpenOfficeCustomSignatureHandler. A mismatch throws before the document is touched, and
	 * the result is whatever the sub-document's addSignature returns.
	 */
	public final int addSignature(TElOfficeCustomSignatureHandler AHandler, 
		boolean AVisible)
	{
		int result = 0;
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						throw new EElOfficeDocumentError(
							733197, 
							"Operation is not supported for this document format");
					}
					else
					{
						if (!(AHandler instanceof TElOpenOfficeCustomSignatureHandler))
						{
							throw new EElOfficeDocumentError(
								733201, 
								"Invalid signature handler");
						}
						result = FOpenDocument.addSignature(
							(TElOpenOfficeCustomSignatureHandler) (AHandler), 
							AVisible);
					}
				}
				else
				{
					if (!(AHandler instanceof TElOfficeOpenXMLCustomSignatureHandler))
					{
						throw new EElOfficeDocumentError(
							733201, 
							"Invalid signature handler");
					}
					result = FOpenXPSDocument.addSignature(
						(TElOfficeOpenXMLCustomSignatureHandler) (AHandler), 
						AVisible);
				}
			}
			else
			{
				if (!(AHandler instanceof TElOfficeOpenXMLCustomSignatureHandler))
				{
					throw new EElOfficeDocumentError(
						733201, 
						"Invalid signature handler");
				}
				result = FOpenXMLDocument.addSignature(
					(TElOfficeOpenXMLCustomSignatureHandler) (AHandler), 
					AVisible);
			}
		}
		else
		{
			if (!(AHandler instanceof TElOfficeBinaryCustomSignatureHandler))
			{
				throw new EElOfficeDocumentError(
					733201, 
					"Invalid signature handler");
			}
			result = FBinaryDocument.addSignature(
				(TElOfficeBinaryCustomSignatureHandler) (AHandler), 
				AVisible);
		}
		return result;
	}

	/**
	 * Applies the same per-kind handler class checks as addSignature before the handler and async
	 * state are passed on. A null handler fails the instanceof test and is rejected as invalid.
	 */
	public final void completeAsyncSign(TElOfficeCustomSignatureHandler AHandler, 
		TElDCAsyncState AAsyncState)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						throw new EElOfficeDocumentError(
							733197, 
							"Operation is not supported for this document format");
					}
					else
					{
						if (!(AHandler instanceof TElOpenOfficeCustomSignatureHandler))
						{
							throw new EElOfficeDocumentError(
								733201, 
								"Invalid signature handler");
						}
						FOpenDocument.completeAsyncSign(
							(TElOpenOfficeCustomSignatureHandler) (AHandler), 
							AAsyncState);
					}
				}
				else
				{
					if (!(AHandler instanceof TElOfficeOpenXMLCustomSignatureHandler))
					{
						throw new EElOfficeDocumentError(
							733201, 
							"Invalid signature handler");
					}
					FOpenXPSDocument.completeAsyncSign(
						(TElOfficeOpenXMLCustomSignatureHandler) (AHandler), 
						AAsyncState);
				}
			}
			else
			{
				if (!(AHandler instanceof TElOfficeOpenXMLCustomSignatureHandler))
				{
					throw new EElOfficeDocumentError(
						733201, 
						"Invalid signature handler");
				}
				FOpenXMLDocument.completeAsyncSign(
					(TElOfficeOpenXMLCustomSignatureHandler) (AHandler), 
					AAsyncState);
			}
		}
		else
		{
			if (!(AHandler instanceof TElOfficeBinaryCustomSignatureHandler))
			{
				throw new EElOfficeDocumentError(
					733201, 
					"Invalid signature handler");
			}
			FBinaryDocument.completeAsyncSign(
				(TElOfficeBinaryCustomSignatureHandler) (AHandler), 
				AAsyncState);
		}
	}

	/**
	 * Static and independent of any loaded document; it only asks the default DC request factory
	 * to pull the extra data out of the async state.
	 */
	public static byte[] extractAdditionalDataFromAsyncState(
		TElDCAsyncState AAsyncState)
	{
		return SBDCDef.defaultDCRequestFactory().extractAdditionalData(
			AAsyncState);
	}

	/**
	 * Bound to the sub-documents during open. It forwards to the user's close event only when that
	 * event has a method attached, and otherwise does nothing.
	 */
	final void handleCloseTemporaryStream(TObject Sender, TElStream AStream)
	{
		TSBOfficeCloseTemporaryStreamEvent o = 
			FOnCloseTemporaryStream;
		if (o.method.code != null)
		{
			TSBOfficeCloseTemporaryStreamEvent o1 =
				FOnCloseTemporaryStream;
			o1.invoke(Sender, AStream);
		}
	}

	/**
	 * Passes AStreamID and AParams through unchanged to the user's create event, so the user's
	 * handler fills AParams. Nothing happens when no method is attached.
	 */
	final void handleCreateTemporaryStream(TObject Sender, long AStreamID,
		TElOfficeCreateTemporaryStreamEventParams AParams)
	{
		TSBOfficeCreateTemporaryStreamEvent o = 
			FOnCreateTemporaryStream;
		if (o.method.code != null)
		{
			TSBOfficeCreateTemporaryStreamEvent o2 =
				FOnCreateTemporaryStream;
			o2.invoke(Sender, AStreamID, AParams);
		}
	}

	/**
	 * Removes by index on whichever kind is loaded and throws the unsupported-format error when
	 * nothing is loaded.
	 */
	public final void removeSignature(int AIndex)
	{
		if (FBinaryDocument == null)
		{
			if (FOpenXMLDocument == null)
			{
				if (FOpenXPSDocument == null)
				{
					if (FOpenDocument == null)
					{
						throw new EElOfficeDocumentError(
							733197, 
							"Operation is not supported for this document format");
					}
					else
					{
						FOpenDocument.removeSignature(AIndex);
					}
				}
				else
				{
					FOpenXPSDocument.removeSignature(AIndex);
				}
			}
			else
			{
				FOpenXMLDocument.removeSignature(AIndex);
			}
		}
		else
		{
			FBinaryDocument.removeSignature(AIndex);
		}
	}

	/**
	 * Calls the typed-constant helper once when the class is loaded.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	/**
	 * Returns the field itself, which is null unless a binary document is loaded. close frees the
	 * object, so callers must not keep it across close or open.
	 */
	public TElOfficeBinaryDocument getBinaryDocument()
	{
		return FBinaryDocument;
	}

	/**
	 * Returns a new event object filled from the stored one through fpcDeepCopy, rather than the
	 * field itself.
	 */
	public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream()
	{
		TSBOfficeCloseTemporaryStreamEvent result =
			new TSBOfficeCloseTemporaryStreamEvent();
		FOnCloseTemporaryStream.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Same pattern as getOnCloseTemporaryStream: a new event object is filled from the stored one.
	 */
	public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream()
	{
		TSBOfficeCreateTemporaryStreamEvent result =
			new TSBOfficeCreateTemporaryStreamEvent();
		FOnCreateTemporaryStream.fpcDeepCopy(result);
		return result;
	}

	public TElOpenOfficeDocument getOpenDocument()
	{
		return FOpenDocument;
	}

	public TElOfficeOpenXMLDocument getOpenXMLDocument()
	{
		return FOpenXMLDocument;
	}

	public TElOfficeOpenXPSDocument getOpenXPSDocument()
	{
		return FOpenXPSDocument;
	}

	/**
	 * Copies value into the existing field instead of replacing the field. The handlers bound
	 * during open read this field, so the change reaches already-open documents.
	 */
	public void setOnCloseTemporaryStream(
		TSBOfficeCloseTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCloseTemporaryStream);
	}

	/**
	 * Copies into the existing field, so handleCreateTemporaryStream sees the new handler on its
	 * next call.
	 */
	public void setOnCreateTemporaryStream(
		TSBOfficeCreateTemporaryStreamEvent value)
	{
		value.fpcDeepCopy(FOnCreateTemporaryStream);
	}

}
