/*
 * Wraps a PDF document with the input and output handling that signing components need. Input
 * comes as a file name, stream or byte array, and output goes to a file name or stream.
 * openStreams or openInput checks these choices and builds one working stream in `stream`, and
 * finishStream copies that stream to the output and releases it together with any temporary copy
 * of the input file. Subclasses implement process, which notifyDocumentLoaded runs once a document
 * is loaded, and refreshState rebuilds the page and attachment lists from the document.
 * readSetting and applySetting expose document data as text settings, and temporary streams asked
 * for by the document are tracked in tempFiles until deleteTempFiles removes them.
 */
package app.signing;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.PDF.TElPDFCreateTemporaryStreamEventParams;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFFileAttachment;
import obnorix.PDF.TElPDFPageInfo;
import obnorix.PDF.TElPDFPermissions;
import obnorix.PDF.TElPDFSignature;
import obnorix.PDF.TElPDFSignatureInfo;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;

/**
 * Base class for PDF document components.
 */
public abstract class PdfDocumentComponent extends BaseSigner implements TSBPDFCreateTemporaryStreamEvent.Callback {

	/**
	 * Shared converter that readSetting and applySetting use to format and parse setting values;
	 * the protected constructor leaves INSTANCE as the usual access point while still allowing
	 * subclasses.
	 */
	public static class Values extends BaseSigner.ValueConverter {
		public static final Values INSTANCE = new Values();

		protected Values() {}
	}

	/**
	 * Stays null until a subclass loads a document. The count and XMP reads in readSetting then
	 * return zero or empty text, while readAttachment and the XMPMetadataContent setting throw
	 * instead.
	 */
	protected TElPDFDocument document = null;

	/**
	 * Working stream built by openStreams or openInput and released by finishStream or
	 * closeStream, which set it back to null; both releasing methods dereference it without a
	 * check, so a stream must be open when they run.
	 */
	protected TElStream stream = null;

	protected String inputFileName = "";

	protected String outputFileName = "";

	protected InputStream inputStream = null;

	protected OutputStream outputStream = null;

	/**
	 * Used as input only when no input file name is set and no input stream is given.
	 */
	protected byte [] inputBytes;

	protected boolean processed = false;

	protected boolean opened = false;

	/**
	 * Filled by finishStream with the result of StreamUtils.copyStream, and only when it is asked
	 * to generate output.
	 */
	protected byte [] outputBytes;

	/**
	 * Path of the copy of the input file that openStreams makes under tempPath; it stays empty for
	 * other inputs, and finishStream deletes the file when the name is set.
	 */
	protected String tempFileName = "";

	protected String tempPath = "";

	/**
	 * Paths of the temporary files handed to the document by the stream callback; deleteTempFiles
	 * removes them and empties the list.
	 */
	protected TElStringList tempFiles = new TElStringList();

	protected PdfEncryption signatures = new PdfEncryption();

	protected MailAttachmentEntryList attachments = new MailAttachmentEntryList();

	protected PageBoxInfoCollection pageInfos = new PageBoxInfoCollection();


	/**
	 * Builds a name under tempPath from the input file's name with the extension replaced, trying
	 * "tmp", then "tmp1", "tmp2" and so on until no file by that name exists. For example, input
	 * "a.pdf" gives "a.tmp", and if that exists, "a.tmp1".
	 */
	protected void generateTempFileName() {
		String fileName = "";
		int i = 0;
					if (!CoreUtils.isNullOrEmpty(inputFileName)) {
						fileName = SBStrUtils.sbExtractFileName(inputFileName);
					}
					else {
						// Fallback base name when the input is a stream or bytes rather than a
						// file.
						fileName = "temp.tmp";
					}

					tempFileName = SBStrUtils.pathConcatenate(tempPath, SBStrUtils.replaceExt(fileName, "tmp"));
					i = 0;
					// The counter has no upper limit; the loop ends at the first free name.
					while (SBUtils.fileExists(tempFileName)) {
						++i;
						tempFileName = SBStrUtils.pathConcatenate(tempPath, SBStrUtils.replaceExt(fileName, "tmp" + CoreUtils.intToString(i)));
					}
	}


	/**
	 * Sends the attachment to the given stream; an empty path makes readAttachment use only the
	 * stream.
	 */
	public void extractAttachmentTo(int index, OutputStream target) {
		readAttachment(index, "", target);
	}


	/**
	 * Writes the attachment to a file at the given path; no stream is passed.
	 */
	public void extractAttachment(int index, String path) {
		readAttachment(index, path, null);
	}


	/**
	 * Maps each bit of perms to one permission. disableAll runs first so that clear bits leave
	 * their permission off. For example, perms = 5 (1 + 4) enables only annotations and
	 * extraction, 0 leaves everything disabled, and bits above 128 have no effect.
	 */
	protected void applyPermissions(int perms, final TElPDFPermissions permissions) {
		permissions.disableAll();
		permissions.setAnnotations((perms & 1) == 1);
		permissions.setAssemble((perms & 2) == 2);
		permissions.setExtract((perms & 4) == 4);
		permissions.setExtractAcc((perms & 8) == 8);
		permissions.setFillInForms((perms & 16) == 16);
		permissions.setHighQualityPrint((perms & 32) == 32);
		permissions.setLowQualityPrint((perms & 64) == 64);
		permissions.setModify((perms & 128) == 128);
	}


	public void setInputStream(InputStream input) {
		inputStream = input;
	}


	public void setOutputStream(OutputStream output) {
		outputStream = output;
	}


	public void setInputFileName(String path) {
		inputFileName = path;
	}


	@Override
	protected void applySetting(String settingName, String value) {
		// XMPMetadataContent needs an open document and is parsed into bytes, TempPath is stored
		// as plain text, and any other name goes to the base class.
		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "XMPMetadataContent")) {
			if (document == null)
				throw sneakyThrow(new XmlSecurityException(1048579, "The document is not opened"));
			document.setXMPMetadataContent(Values.INSTANCE.parseBytes(value));
		}
		else if (CoreUtils.equalsIgnoreCaseNullable(settingName, "TempPath"))
			tempPath = Values.INSTANCE.asText(value);
		else
			super.applySetting(settingName, value);
	}


	/**
	 * Copies the PDF attachment's fields into a new list entry. The creation date goes into the
	 * sent date, the modification date into the created date, and the associated-file relationship
	 * name into the mailbox.
	 */
	public void addAttachment(final TElPDFFileAttachment att) {
		MailAttachmentEntry item = new MailAttachmentEntry();
		// A null or empty Unicode file name falls back to the plain file name.
		item.setText((att.getUnicodeFilename() != null? att.getUnicodeFilename().length(): 0) > 0 ? att.getUnicodeFilename() : att.getFilename());
		item.setLabel(att.getDescription());
		item.setMailboxPath(att.getSubType());
		item.setSize(att.getSize());
		item.setSentDate(att.getCreationDate());
		item.setCreatedDate(att.getModificationDate());
		item.setMailbox(att.getAssociatedFileRelationshipName());
		this.attachments.add(item);
	}


	/**
	 * With generateOutput, the working stream is copied to outputFileName or outputStream, and the
	 * returned bytes are kept in outputBytes; the stream is then closed and dropped in every case.
	 */
	protected void finishStream(boolean generateOutput) {
		if (generateOutput) {
			outputBytes = StreamUtils.copyStream(stream, outputFileName, outputStream, tempPath);
		}

		stream.close();
		CoreUtils.ignore(stream);
		stream = null;
		// The name is empty unless openStreams copied an input file under tempPath, so in-memory
		// inputs delete nothing.
		if (!CoreUtils.isNullOrEmpty(tempFileName))
			SBUtils.deleteFile(tempFileName);
	}


	public void setInputBytes(byte [] input) {
		inputBytes = CoreUtils.copyOfBytes(input);
	}


	/**
	 * needStop is a one-element array used as an out parameter; setting its element to true makes
	 * notifyDocumentLoaded throw a cancellation error.
	 */
	protected abstract void process(boolean [] needStop);


	/**
	 * Returns the attachment as bytes, because neither a path nor a stream is given.
	 */
	public byte [] getAttachmentBytes(int index) {
		return readAttachment(index, "", null);
	}


	/**
	 * Shared by the three attachment readers. It checks that a document is open and that index
	 * lies in 0..count-1 (with three attachments, index 3 fails), saves the attachment into a
	 * memory stream and hands it to copyStream with the caller's path or stream.
	 */
	public byte [] readAttachment(int index, String path, OutputStream outputStream) {
		byte [] result = null;
		TElStream stream = null;
			{
				if (!((document != null))) {
					CoreUtils.throwIntError(1048579, "Invalid component state");
				}

				if (index < 0 || index >= document.getAttachedFileCount()) {
					CoreUtils.throwIntError(1048577, "Index out of bounds");
				}

				stream = new TElMemoryStream();
				try {
					document.getAttachedFile(index).save(stream);
					// Rewinds after saving so that the copy starts at the first saved byte.
					stream.setPosition(0);
					result = StreamUtils.copyStream(stream, path, outputStream, tempPath);
				}
				finally {
					CoreUtils.ignore(stream);
				}
				return result;
			}
	}


	/**
	 * Builds "<tempPath>\sbxt<8 hex digits>.tmp" from a random number. For example, tempPath
	 * "C:\tmp" and idx 16 give "C:\tmp\sbxt00000010.tmp". When that file exists, idx is increased
	 * by one and the name is built again until a free name is found.
	 */
	protected String generateTempFilePath() {
		String folder = tempPath;
		// A separator is added only when tempPath does not already end with a backslash.
		if (!SBStrUtils.stringEndsWith(folder, "\\")) {
			folder = CoreUtils.stringConcatNullable(folder, "\\");
		}

		folder = CoreUtils.stringConcatNullable(folder, "sbxt");
		int idx = SBRandom.sbRndGenerate(Integer.MAX_VALUE);
		String identifier = SBUtils.intToHex(idx, 8);
		String path = CoreUtils.stringConcatNullable(folder, CoreUtils.stringConcatNullable(identifier, ".tmp"));
		while (SBUtils.fileExists(path)) {
			++idx;
			identifier = SBUtils.intToHex(idx, 8);
			path = SBStrUtils.pathConcatenate(folder, CoreUtils.stringConcatNullable(identifier, ".tmp"));
		}

		return path;
	}


	@Override
	protected String readSetting(String settingName) {
		// Each exact "...Count" name is tested before the matching prefix test below, because the
		// prefix test would also match it. The "EmptySignatureField" block also comes before
		// "Signature", so empty-field names never reach the signature branch.
		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "EmptySignatureFieldCount"))
			return (document == null)? Values.INSTANCE.formatLong(0) :
				Values.INSTANCE.formatLong(document.getEmptySignatureFieldCount());
		if (SBStrUtils.stringStartsWith(settingName, "EmptySignatureField", true)) {
					String indexStr = "", propertyName = "";
					int index = 0;
					TElPDFSignatureInfo esi = null;
					if (document == null)
						return Values.INSTANCE.formatString("");
					// Removes the 19-character prefix "EmptySignatureField" (position 1 is the
					// first character). AttributeCodec.decode then splits the remainder into an
					// index and a property name, checked against the field count.
					indexStr = SBStrUtils.stringRemove(settingName, 1, 19);
					TSBString propertyNameRef = new TSBString();
					TSBInteger indexRef = new TSBInteger();
					AttributeCodec.decode(indexStr, document.getEmptySignatureFieldCount(), indexRef, propertyNameRef);
					index = indexRef.value;
					propertyName = propertyNameRef.value;
					esi = document.getEmptySignatureField(index);
					if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Width"))
						return Values.INSTANCE.formatInt(esi.getWidth());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Height"))
						return Values.INSTANCE.formatInt(esi.getHeight());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ViewWidth")) {
						// The width as seen on the page: on a valid page rotated 90 or 270 degrees
						// the height is returned instead. For example, a 200 × 50 field on a page
						// rotated 90 degrees gives ViewWidth 50.
						if ((esi.getPage() >= 0 && esi.getPage() < document.getPageInfoCount()) &&
							(document.getPageInfo(esi.getPage()).getRotate() == 90 || document.getPageInfo(esi.getPage()).getRotate() == 270)) {
							return Values.INSTANCE.formatInt(esi.getHeight());
						}
						else {
							return Values.INSTANCE.formatInt(esi.getWidth());
						}
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "ViewHeight")) {
						// Mirror of ViewWidth: a rotated page swaps in the width, so the same 200
						// × 50 field gives ViewHeight 200.
						if ((esi.getPage() >= 0 && esi.getPage() < document.getPageInfoCount()) &&
							(document.getPageInfo(esi.getPage()).getRotate() == 90 || document.getPageInfo(esi.getPage()).getRotate() == 270)) {
							return Values.INSTANCE.formatInt(esi.getWidth());
						}
						else {
							return Values.INSTANCE.formatInt(esi.getHeight());
						}
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "OffsetX"))
						return Values.INSTANCE.formatInt(esi.getOffsetX());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "OffsetY"))
						return Values.INSTANCE.formatInt(esi.getOffsetY());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Page"))
						return Values.INSTANCE.formatInt(esi.getPage());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Invisible"))
						return Values.INSTANCE.formatBoolean(esi.getInvisible());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AddRevInfo"))
						return Values.INSTANCE.formatBoolean(esi.getAddRevInfo());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "LegalAttestations"))
						return Values.INSTANCE.formatString(esi.getLegalAttestations().getText());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "TimestampRequired"))
						return Values.INSTANCE.formatBoolean(esi.getTimestampRequired());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "TSPURL"))
						return Values.INSTANCE.formatString(esi.getTSPURL());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "FieldName") || CoreUtils.equalsIgnoreCaseNullable(propertyName, "Name"))
						return Values.INSTANCE.formatString(esi.getFieldName());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "FieldFlags") || CoreUtils.equalsIgnoreCaseNullable(propertyName, "Flags")) {
						// Turns bits 1, 2 and 4 into a comma list in fixed order. For example,
						// flags 5 give "readonly,noexport" and 0 gives an empty string.
						String result = "";
						if ((esi.getFieldFlags() & 1) > 0)
							result = "readonly";
						if ((esi.getFieldFlags() & 2) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "required");
						}
						if ((esi.getFieldFlags() & 4) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "noexport");
						}
						return Values.INSTANCE.formatString(result);
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MappingName"))
						return Values.INSTANCE.formatString(esi.getMappingName());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "AlternateName"))
						return Values.INSTANCE.formatString(esi.getAlternateName());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredConstraints")) {
						// Names each of the nine constraint bits in ascending order, adding a
						// comma only after the first name. For example, 3 gives "filter,subfilter"
						// and 136 (8 + 128) gives "reasons,lockdocument".
						String result = "";
						if ((esi.getRequiredConstraints() & 1) > 0)
							result = "filter";
						if ((esi.getRequiredConstraints() & 2) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "subfilter");
						}
						if ((esi.getRequiredConstraints() & 4) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "v");
						}
						if ((esi.getRequiredConstraints() & 8) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "reasons");
						}
						if ((esi.getRequiredConstraints() & 16) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "legalattestation");
						}
						if ((esi.getRequiredConstraints() & 32) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "addrevinfo");
						}
						if ((esi.getRequiredConstraints() & 64) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "digestmethod");
						}
						// bit 128 marks a lock requirement
						if ((esi.getRequiredConstraints() & 128) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "lockdocument");
						}
						if ((esi.getRequiredConstraints() & 256) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "appearancefilter");
						}

						return Values.INSTANCE.formatString(result);
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredFilter"))
						return Values.INSTANCE.formatString(esi.getRequiredFilter());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredSubfilters"))
						return Values.INSTANCE.formatString(esi.getRequiredSubfilters().getText());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredDigestAlgorithms")) {
						String result = "";
						int i = 0;
						// A null array counts as length 0 and yields an empty string. Entries
						// equal to 0x7FFF are skipped, and the rest are converted with
						// hashAlgorithmName and joined by commas.
						int[] algorithms = esi.getRequiredDigestAlgorithms();
						int length = algorithms != null ? algorithms.length : 0;
						for (i = 0; i <= length - 1; ++i) {
							if (esi.getRequiredDigestAlgorithms()[i] != 0x7FFF) {
								if (!CoreUtils.isNullOrEmpty(result))
									result = CoreUtils.stringConcatNullable(result, ",");
								result = CoreUtils.stringConcatNullable(result, HashAlgorithms.hashAlgorithmName(esi.getRequiredDigestAlgorithms()[i]));
							}
						}

						return Values.INSTANCE.formatString(result);
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredReasons"))
						return Values.INSTANCE.formatString(esi.getRequiredReasons().getText());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredLockAction")) {
						// Codes 1 to 3 map to all, include and exclude; any other code returns an
						// empty string.
						if (esi.getRequiredLockAction() == 1)
							return Values.INSTANCE.formatString("all");
						else if (esi.getRequiredLockAction() == 2)
							return Values.INSTANCE.formatString("include");
						else if (esi.getRequiredLockAction() == 3)
							return Values.INSTANCE.formatString("exclude");
						return Values.INSTANCE.formatString("");
					}
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredLockFields"))
						return Values.INSTANCE.formatString(esi.getRequiredLockFields().getText());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "RequiredAllowedChanges")) {
						// Bits 1 and 2 map to "fillinforms" and "comment", so a value of 3 gives
						// "fillinforms,comment".
						String result = "";
						if ((esi.getRequiredAllowedChanges() & 1) > 0)
							result = "fillinforms";
						if ((esi.getRequiredAllowedChanges() & 2) > 0) {
							if (!CoreUtils.isNullOrEmpty(result))
								result = CoreUtils.stringConcatNullable(result, ",");
							result = CoreUtils.stringConcatNullable(result, "comment");
						}

						return Values.INSTANCE.formatString(result);
					}
					else
						CoreUtils.throwIntError(1048580, "Invalid property name");
					// The compiler cannot tell that throwIntError ends the method, so this return
					// keeps every path returning a value.
					return null;
		}

		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "PageInfoCount"))
			return (document == null)? Values.INSTANCE.formatLong(0) :
				Values.INSTANCE.formatLong(document.getPageInfoCount());
		if (SBStrUtils.stringStartsWith(settingName, "PageInfo", true)) {
					String indexStr = "", propertyName = "";
					int index = 0;
					TElPDFPageInfo pi = null;
					if (document == null)
						return Values.INSTANCE.formatString("");
					// Removes the 8-character prefix "PageInfo" and decodes the index and property
					// against the page count.
					indexStr = SBStrUtils.stringRemove(settingName, 1, 8);
					TSBString propertyNameRef = new TSBString();
					TSBInteger indexRef = new TSBInteger();
					AttributeCodec.decode(indexStr, document.getPageInfoCount(), indexRef, propertyNameRef);
					index = indexRef.value;
					propertyName = propertyNameRef.value;
					// The crop and media coordinates below are rounded to the nearest whole number
					// before formatting, so 10.5 becomes 11 and -0.5 becomes 0; UserUnit keeps its
					// fraction.
					pi = document.getPageInfo(index);
					if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Width"))
						return Values.INSTANCE.formatInt(pi.getWidth());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Height"))
						return Values.INSTANCE.formatInt(pi.getHeight());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Rotate"))
						return Values.INSTANCE.formatInt(pi.getRotate());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CropBoxEmpty"))
						return Values.INSTANCE.formatBoolean(pi.cropBoxEmpty());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CropLLX"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getCropLLX())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CropLLY"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getCropLLY())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CropURX"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getCropURX())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "CropURY"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getCropURY())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MediaLLX"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getMediaLLX())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MediaLLY"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getMediaLLY())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MediaURX"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getMediaURX())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "MediaURY"))
						return Values.INSTANCE.formatInt((int)(Math.round(pi.getMediaURY())));
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "UserUnit"))
						return Values.INSTANCE.formatDouble(pi.getUserUnit());
					else
						CoreUtils.throwIntError(1048580, "Invalid property name");
					return null;
		}

		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "SignatureCount"))
			return (document == null)? Values.INSTANCE.formatLong(0) :
				Values.INSTANCE.formatLong(document.getSignatureCount());
		if (SBStrUtils.stringStartsWith(settingName, "Signature", true)) {
					String indexStr = "", propertyName = "";
					int index = 0;
					TElPDFSignature sig = null;
					if (document == null)
						return Values.INSTANCE.formatString("");
					// Removes the 9-character prefix "Signature". Size and offset come from the
					// signature's widget properties, while page, visibility and name come from the
					// signature itself.
					indexStr = SBStrUtils.stringRemove(settingName, 1, 9);
					TSBString propertyNameRef = new TSBString();
					TSBInteger indexRef = new TSBInteger();
					AttributeCodec.decode(indexStr, document.getSignatureCount(), indexRef, propertyNameRef);
					index = indexRef.value;
					propertyName = propertyNameRef.value;
					sig = document.getSignatureEntry(index);
					if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Width"))
						return Values.INSTANCE.formatInt(sig.getWidgetProps().getWidth());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Height"))
						return Values.INSTANCE.formatInt(sig.getWidgetProps().getHeight());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "OffsetX"))
						return Values.INSTANCE.formatInt(sig.getWidgetProps().getOffsetX());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "OffsetY"))
						return Values.INSTANCE.formatInt(sig.getWidgetProps().getOffsetY());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Page"))
						return Values.INSTANCE.formatInt(sig.getPage());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "Invisible"))
						return Values.INSTANCE.formatBoolean(sig.getInvisible());
					else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SignatureName") || CoreUtils.equalsIgnoreCaseNullable(propertyName, "Name"))
						return Values.INSTANCE.formatString(sig.getSignatureName());
					else
						CoreUtils.throwIntError(1048580, "Invalid property name");
					return null;
		}

		if (CoreUtils.equalsIgnoreCaseNullable(settingName, "XMPMetadataContent"))
			return (document == null)? Values.INSTANCE.formatString("") :
				Values.INSTANCE.formatBytes(document.getXMPMetadataContent());
		// TempPath returns the stored text; every other name is handled by the base class.
		return CoreUtils.equalsIgnoreCaseNullable(settingName, "TempPath") ? Values.INSTANCE.formatString(tempPath) : super.readSetting(settingName);
	}


	/**
	 * Empty hook that notifyDocumentLoaded calls with "DocumentLoaded"; subclasses can override it
	 * to react to named events.
	 */
	protected void onPropertySet(String name, String accessNamespace) {
	}


	/**
	 * Performs the same input checks as openStreams but skips the output check and reads the file
	 * in place. Priority goes to the file name, then to the bytes when no stream is given, then to
	 * the stream, which is buffered in a temp-file stream when tempPath is set and in memory
	 * otherwise.
	 */
	protected void openInput() {
		// Fails only when all three inputs are missing; bytes of length zero count as missing. A
		// stream together with bytes is allowed, and the stream wins.
		if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null &&
			(inputBytes != null? inputBytes.length: 0) == 0)
			CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
		if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			CoreUtils.throwIntError(26214401, "The input file does not exist");
		{
			stream = (!CoreUtils.isNullOrEmpty(inputFileName)) ? StreamUtils.openStreamRead(inputFileName) : (inputStream == null) ?
				StreamUtils.toMemoryStream(inputBytes) : (!CoreUtils.isNullOrEmpty(tempPath)) ?
					new TElTempFileStream(tempPath, inputStream) : new TElMemoryStream(inputStream);
		}
	}


	/**
	 * Adds a check that output is not both a file and a stream. A file input is either read fully
	 * into memory when no tempPath is set, or copied to a generated temp name that is opened for
	 * append, so writes go to the copy rather than to inputFileName.
	 */
	protected void openStreams() {
		if (CoreUtils.isNullOrEmpty(inputFileName) && inputStream == null &&
			(inputBytes != null? inputBytes.length: 0) == 0)
			CoreUtils.throwIntError(1048578, "Neither input filename nor an input stream have been provided");
		if (!CoreUtils.isNullOrEmpty(inputFileName) && inputStream != null)
			CoreUtils.throwIntError(1048578, "Either input filename or input stream should be specified, but not both");
		if (!CoreUtils.isNullOrEmpty(inputFileName) && !SBUtils.fileExists(inputFileName))
			CoreUtils.throwIntError(26214401, "The input file does not exist");
		if (!CoreUtils.isNullOrEmpty(outputFileName) && outputStream != null)
			CoreUtils.throwIntError(1048578, "Either output filename or output stream should be specified, but not both");
		// Cleared on each call so that finishStream deletes only a copy made by this call.
		tempFileName = "";
		if (!CoreUtils.isNullOrEmpty(inputFileName)) {
			if (CoreUtils.isNullOrEmpty(tempPath)) {
				TElStream inputStream =  StreamUtils.openStreamRead(inputFileName);
				try {
					stream = new TElMemoryStream();
					// Copies the file from offset 0 to its full size, then rewinds the memory
					// stream for the reader.
					SBStreams.copyStream(inputStream, stream, 0, SBStreams.streamSize(inputStream), false);
					SBStreams.setStreamPosition(stream, 0);
				}
				finally {
					CoreUtils.ignore(inputStream);
				}
			}
			else {
				try {
					generateTempFileName();
					SBUtils.copyFile(inputFileName, tempFileName, false);
				}
				catch (Exception e) {
					// Any copy failure is rethrown with a message about the temporary file.
					StreamUtils.throwWithMessage(e, "Failed to create a temporary file");
				}
				stream = StreamUtils.openStreamAppend(tempFileName);
			}
		}
		else {
			// Same stream choice as openInput for stream or byte input.
			stream = (inputStream == null) ? StreamUtils.toMemoryStream(inputBytes) :
				(!CoreUtils.isNullOrEmpty(tempPath)) ? new TElTempFileStream(tempPath, inputStream) : new TElMemoryStream(inputStream);
		}
	}


	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}


	/**
	 * Like finishStream without producing output and without deleting tempFileName.
	 */
	protected void closeStream() {
		stream.close();
		CoreUtils.ignore(stream);
		stream = null;
	}


	/**
	 * Deletes each listed path that is still a regular file; a failure on one file does not stop
	 * the rest.
	 */
	protected void deleteTempFiles() {
		try {
						int i = 0, cnt = 0;
						cnt = tempFiles.getCount();
						for (i = 0; i <= cnt - 1; ++i) {
							try {
								if (CoreUtils.isRegularFile(tempFiles.getString(i)))
									CoreUtils.deleteFile(tempFiles.getString(i));
							}
							catch (Throwable e) {
								// a file that cannot be removed is skipped
							}
						}

					}
		finally {
			// Runs even if the loop throws, so a path is never attempted twice.
			tempFiles.clear();
		}
	}


	/**
	 * Without a document, both lists keep their old contents. Otherwise both are cleared and
	 * refilled in document order, so their indexes match the document's indexes.
	 */
	protected void refreshState() {
		int i = 0, cnt = 0;
		PageBoxInfo pageInfo = null;
		if (document == null)
			return;
		pageInfos.clear();
		cnt = document.getPageInfoCount();
		for (i = 0; i <= cnt - 1; ++i) {
			pageInfo = new PageBoxInfo();
			pageInfo.loadFrom(document.getPageInfo(i));
			pageInfos.add(pageInfo);
		}

		attachments.clear();
		cnt = document.getAttachedFileCount();
		for (i = 0; i <= cnt - 1; ++i)
			addAttachment(document.getAttachedFile(i));
	}


	/**
	 * Announces the load, then runs the subclass's process; a stop request set during processing
	 * ends in a cancellation error.
	 */
	protected void notifyDocumentLoaded() {
					onPropertySet("DocumentLoaded", "");
					boolean [] needStop = new boolean [] {false};
					process(needStop);
					if (CoreUtils.unpackBoolean(needStop))
						CoreUtils.throwIntError(1048582, "Cancelled by the user");
	}


	public String getInputFileName() {
		return inputFileName;
	}


	public InputStream getInputStream() {
		return inputStream;
	}


	public byte [] getInputBytes() {
		return inputBytes;
	}


	public String getOutputFileName() {
		return outputFileName;
	}


	public OutputStream getOutputStream() {
		return outputStream;
	}


	public byte [] getOutputBytes() {
		return outputBytes;
	}


	public PdfEncryption getSignatures() {
		return signatures;
	}


	public MailAttachmentEntryList getAttachments() {
		return attachments;
	}


	public PageBoxInfoCollection getPageInfos() {
		return pageInfos;
	}


	/**
	 * Supplies a temporary stream for the PDF document: in memory when no temp path is set,
	 * otherwise a file under the temp path that is removed later.
	 */
	@Override
	public final void tsbpdfCreateTemporaryStreamEventCallback(TObject sender, TElPDFCreateTemporaryStreamEventParams e) {
			{
				if (CoreUtils.isNullOrEmpty(tempPath)) {
					// FreeOnClose is set in both branches, so the document frees the stream when
					// it closes it.
					e.Stream = new TElMemoryStream();
					e.FreeOnClose = true;
				}
				else {
					String tempFile = generateTempFilePath();
					e.Stream = StreamUtils.openStreamShared(tempFile);
					e.FreeOnClose = true;
					// Closing the stream does not remove the file; recording the path lets
					// deleteTempFiles remove it later.
					tempFiles.add(tempFile);
				}
			}
	}

	/**
	 * Passes owner and target to BaseSigner unchanged.
	 */
	public PdfDocumentComponent(Object owner, Object target) {
		super(owner, target);
	}

	// throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased at run time, so the cast is never checked and the original Throwable
		// propagates unchanged.
		throw (T) thrown;
	}
}
