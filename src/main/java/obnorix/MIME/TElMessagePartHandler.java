/*
 * Decodes one MIME message part through a handler object and answers class-level questions about
 * content types. decode takes the part's charsets and options, goes through onParseSafe, and
 * reaches onParse, which in this base class returns 0 and only resets out-flags. onParseSafe keeps
 * fIsError, fErrorText and fResultCode up to date. Once a decode succeeds, the part's
 * fIsActivatedMessagePartHandler flag makes later parse calls return the stored result code
 * instead of parsing again. Each static query (isText, isSupportedThisContentType, create and so
 * on) is given a handler Class and dispatches by name to that class's __fpcvirtualclassmethod__
 * counterpart. The base counterparts answer false, "Unknown", or a new base instance.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

/**
 * Simple descriptor for a class that will be used for assembling object into
 * MIME message or for parsing MIME message and creating corresponding object.
 */
public class TElMessagePartHandler extends TSBBaseObject {
	/**
	 * Result of decoding, owned by this handler: Destroy releases it, and nested decoding
	 * continues through this part's own handler.
	 */
	protected TElMessagePart fDecodedPart;
	/**
	 * Last error message; onParseSafe fills it from the exception text, the missing-part message,
	 * or setError.
	 */
	protected String fErrorText;
	/**
	 * True after onParse returned a code above 1 or threw; while set, onParseSafe skips onParse
	 * except when parseState has ordinal 15.
	 */
	protected boolean fIsError;
	/**
	 * Last code from onParse, or the error code taken from an EObnoRixError; onParseSafe returns
	 * it again for activated or failed parts.
	 */
	protected int fResultCode;
	/**
	 * Part this handler works on; when null, onParseSafe answers 9 and getIsDecoderActivated
	 * answers false.
	 */
	protected TElMessagePart fElMessagePart;

	/**
	 * Finalize the object
	 */
	@Override
	public void Destroy() {
		{Object[] temp = {this.fDecodedPart}; SBUtils.freeAndNil(temp); this.fDecodedPart = (TElMessagePart) temp[0];}

		// fDecodedPart was released above through a one-element array so that freeAndNil can write
		// null back into the field; treat the decoded part as owned here.
		super.Destroy();
	}

	/**
	 * Decodes the part that is associated with this object.
	 * 
	 * @return result code of the parsing.
	 */
	public int decode(boolean decodeNested) {
		// The two TSBBoolean holders are out-parameters whose values this method never reads back.
		int result;
		TSBBoolean dummy;
		TSBBoolean isAttachment;

		dummy = new TSBBoolean();
		isAttachment = new TSBBoolean();
		// Error state is reset first because onParseSafe will not call onParse again while
		// fIsError is set, so a failed earlier attempt can be retried this way.
		fIsError = false;
		fErrorText = SBStrUtils.EmptyString;
		fResultCode = 0;
		TSBBoolean.assign(false).fpcDeepCopy(dummy);
		TSBBoolean.assign(false).fpcDeepCopy(isAttachment);
		// fElMessagePart must be non-null here, since its fields are read before onParseSafe
		// checks it. The stream is null, the prefix is empty and the part index is -1, and
		// decodeNested is passed in the parseBody position. If the part is already activated,
		// onParseSafe returns the stored fResultCode.
		result = onParseSafe(null, "", fElMessagePart.fHeaderCharset, fElMessagePart.fBodyCharset, fElMessagePart.fOptions, fElMessagePart.fIgnoreHeaderNativeCharset, fElMessagePart.fIgnoreBodyNativeCharset, decodeNested, TElOnParseState.pstDecode, -1, dummy, isAttachment);

		return result;
	}

	/**
	 * Stream-based variant that can recurse into nested decoded parts; the caller's holders are
	 * reused as out-flags at every level.
	 */
	protected final int decode(TElStream inputStream, String livePrefix, String headerCharset, String bodyCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean decodeNested, TSBBoolean dummy, TSBBoolean isAttachment) {
		int result;
		// Default of 1 is returned when the part is missing or its handler was already activated,
		// so a finished part is not parsed twice.
		result = 1;
		if ((this.fElMessagePart != null) && (!this.fElMessagePart.fIsActivatedMessagePartHandler)) {
			TSBBoolean.assign(false).fpcDeepCopy(dummy);
			TSBBoolean.assign(false).fpcDeepCopy(isAttachment);
			// parseBody is always false at this level; decodeNested only controls the recursion
			// below.
			result = onParseSafe(inputStream, livePrefix, headerCharset, bodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, false, TElOnParseState.pstDecode, -1, dummy, isAttachment);

			// unsigned comparison: result is 0 or 1
			if ((0x80000000 ^ result) < (0x80000000 ^ 2)) {
				// Only codes 0 and 1 reach here. For example, 2 XORs to 0x80000002, which equals
				// the bound and fails, and -1 is 0xFFFFFFFF unsigned, far above 2, so errors never
				// activate the part.
				this.fElMessagePart.fIsActivatedMessagePartHandler = true;
				// Recursion stops at a handler whose decoded part or handler is null; a part that
				// is already activated further down yields 1.
				if ((decodeNested) && ((this.fDecodedPart != null) && (this.fDecodedPart.fMessagePartHandler != null))) {
					// The nested call's code replaces this level's result, so the caller sees the
					// deepest code returned.
					result = this.fDecodedPart.fMessagePartHandler.decode(inputStream, livePrefix, headerCharset, bodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, true, dummy, isAttachment);
				}
			}
		}

		return result;
	}

	/**
	 * Returns true if the handler of the associated message part was activated.
	 * 
	 * @return True if decoder was activated; otherwise, false.
	 */
	public final boolean getIsDecoderActivated() {
		boolean result;
		result = false;
		// A handler without a part reports not activated, without raising an error.
		if (this.fElMessagePart != null) {
			result = this.fElMessagePart.fIsActivatedMessagePartHandler;
		}
		return result;
	}

	/**
	 * Creates a new handler instance.
	 * 
	 * @return the new handler instance.
	 */
	protected TElMessagePartHandler cloneHandler() {
		TElMessagePartHandler result;
		// Builds a fresh base instance with a null creator; no field of this handler is carried
		// over.
		result = new TElMessagePartHandler(null);
		return result;
	}

	/**
	 * Returns true if the associated part has body data or a body stream.
	 */
	protected final boolean isBody() {
		boolean result;
		result = false;
		if (this.fElMessagePart != null) {
			// A null data array counts as length 0, so the stream check below decides.
			byte[] data = fElMessagePart.getData();
			result = ((data == null) ? 0 : data.length) > 0;
			if (!result) {
				// A stream counts as body only with a non-negative length: a stream with body
				// length 0 counts, one with -1 does not.
				result = (this.fElMessagePart.getStream() != null) && (this.fElMessagePart.getBodyLen() >= 0);
			}
		}
		return result;
	}

	/**
	 * Gets string description of handler class instance
	 * 
	 * @return class instance description
	 */
	public final String getPartHandlerDescription() {
		String result;
		String description;
		try {
			// Dispatches on the runtime class, so a handler class that provides its own
			// getDescription__fpcvirtualclassmethod__ gets its own text here.
			description = getDescription(this.getClass());
			// An empty text, or one that compares equal to the base class's "Unknown", is replaced
			// by the Java class name, so the result is never the generic placeholder.
			if (SBStrUtils.stringIsEmpty(description) || (system.fpc_unicodestr_compare_equal(description, getDescription__fpcvirtualclassmethod__(TElMessagePartHandler.class)) == 0)) {
				description = this.getClass().getName();
			}
		} catch (Exception ee) {
			// The shared exception handler decides whether to rethrow; if it does not, the class
			// name is used so a description is still returned.
			if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) {
				throw ee;
			}
			description = this.getClass().getName();
		}
		result = description;
		return result;
	}

	/**
	 * Base answer: no body is supported, and the caller's slot is cleared so no stale object is
	 * left behind; additionalData needs at least one element.
	 */
	protected static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, TElMessagePart MessagePart, TObject[] additionalData) {
		boolean result;
		additionalData[0] = null;
		result = false;
		return result;
	}

	/**
	 * Flags are written into the caller's holders with fpcDeepCopy rather than by reassigning the
	 * parameters, which the caller would not see.
	 */
	protected int onAssemble(TAnsiStringMIMEStream fInputStream, String linePrefix, TElHeaderEncoding encoding, String headerCharset, String bodyCharset, TElOnAssembleState assembleState, int partOptions, String partName, TSBBoolean isBody, TSBBoolean storeToFile) {
		int result;
		// When storeToFile is already true, both holders are left untouched; otherwise both are
		// set to false.
		if (!TSBBoolean.assign(storeToFile)) {
			TSBBoolean.assign(false).fpcDeepCopy(isBody);
			TSBBoolean.assign(false).fpcDeepCopy(storeToFile);
		}
		// 0 is the success code that onParseSafe treats as neither a warning nor an error.
		result = 0;
		return result;
	}

	/**
	 * Base parse step: it reads nothing from the stream and returns 0.
	 */
	protected int onParse(TElStream fInputStream, String linePrefix, String headerCharset, String bodyCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean parseBody, TElOnParseState parseState, int partIndex, TSBBoolean fetchBody, TSBBoolean fetchPart) {
		int result;
		// fetchBody is cleared only when fetchPart is false; a true fetchPart leaves fetchBody as
		// the caller set it.
		if (!TSBBoolean.assign(fetchPart)) {
			TSBBoolean.assign(false).fpcDeepCopy(fetchBody);
		}
		result = 0;
		return result;
	}

	protected final int onParseSafe(TElStream fInputStream, String linePrefix, String headerCharset, String bodyCharset, short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean parseBody, TElOnParseState parseState, int partIndex, TSBBoolean fetchBody, TSBBoolean fetchPart) {
		int result;
		// fetchBody is cleared before any branch, so every path returns it false unless onParse
		// sets it.
		TSBBoolean.assign(false).fpcDeepCopy(fetchBody);
		if (fElMessagePart == null) {
			// Code 9 with a fixed message; fIsError stays unchanged in this branch.
			result = 9;
			this.fErrorText = "Message part for message part handler was not specified";
		} else if (fElMessagePart.fIsActivatedMessagePartHandler) {
			// An activated part replays the stored code without calling onParse again.
			result = fResultCode;
		} else if ((!this.fIsError) || (parseState.fpcOrdinal() == 15)) {
			// onParse runs only when no earlier error is recorded, or when parseState has ordinal
			// 15, which gets another attempt even after a failure.
			try {
				result = onParse(fInputStream, linePrefix, headerCharset, bodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, parseBody, parseState, partIndex, fetchBody, fetchPart);
				// Codes are classed as follows: 0 leaves the flags alone; 1 fills the error text
				// but keeps fIsError false; 2 or higher sets fIsError.
				fResultCode = result;
				if (result >= 1) {
					this.fIsError = result > 1;
					if (((fErrorText == null) ? 0 : fErrorText.length()) == 0) {
						// A message already set by onParse is kept; setError only fills an empty
						// one.
						setError();
					}
				}
			} catch (Exception ee) {
				// The shared handler may rethrow at once, before any error state is recorded.
				if (SBBaseClasses.defaultExceptionHandler(ee, this.getInternalObjectID())) {
					throw ee;
				}
				// The return value is 9, but fResultCode is changed only for EObnoRixError, using
				// its supplementary code when the main code is 0; for other exceptions fResultCode
				// keeps its previous value.
				result = 9;
				this.fIsError = true;
				this.fErrorText = ee.getMessage();
				if (ee instanceof EObnoRixError) {
					EObnoRixError sbError = (EObnoRixError) ee;
					if (sbError.getErrorCode() == 0) {
						fResultCode = sbError.getSupplErrorCode();
					} else {
						fResultCode = sbError.getErrorCode();
					}
				}

				// Bit 8 of the part's options makes the exception rethrow after the error state
				// has been recorded.
				if ((this.fElMessagePart.fOptions & 8) == 8) {
					throw ee;
				}
			}
		} else {
			// Reached after an earlier error when the state is not 15: the stored code is
			// returned, and clear() or decode(boolean) is needed before onParse runs again.
			result = fResultCode;
		}

		return result;
	}

	protected void setError() {
		String description;
		description = getPartHandlerDescription();
		// The description may itself come from a rethrown exception, in which case fErrorText is
		// left unchanged.
		this.fErrorText = "MessagePartHandler \"" + description + "\" internal error";
	}

	/**
	 * Returns string description for this class.
	 * 
	 * @return string representation of this class
	 */
	public static String getDescription(Class<? extends TElMessagePartHandler> MessagePartHandlerClass) {
		String result;
		// dispatch to the implementation of the given class via reflection
		GetDescriptionProcVar procVar = new GetDescriptionProcVar(MessagePartHandlerClass, "getDescription__fpcvirtualclassmethod__", new Class[] {Class.class});
		// The method name and parameter list must match the counterpart's declaration exactly, or
		// the lookup cannot find it.
		result = procVar.invoke();
		return result;
	}

	public static String getDescription__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass) {
		String result;
		// getPartHandlerDescription treats this placeholder as no description at all.
		result = "Unknown";
		return result;
	}

	protected static boolean isAttachment(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Same pattern as every static query here: the ProcVar is told the counterpart's name and
		// its parameter list, which begins with Class, and only the remaining arguments are passed
		// to invoke.
		IsAttachmentProcVar procVar = new IsAttachmentProcVar(MessagePartHandlerClass, "isAttachment__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isAttachment__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: no content type is an attachment.
		result = false;
		return result;
	}

	protected static boolean isAudio(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsAudioProcVar procVar = new IsAudioProcVar(MessagePartHandlerClass, "isAudio__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Only the three header arguments are passed to invoke; the handler class goes in as the
		// owner.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isAudio__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never audio.
		result = false;
		return result;
	}

	protected static boolean isImage(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsImageProcVar procVar = new IsImageProcVar(MessagePartHandlerClass, "isImage__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isImage__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isImage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never an image.
		result = false;
		return result;
	}

	protected static boolean isInline(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsInlineProcVar procVar = new IsInlineProcVar(MessagePartHandlerClass, "isInline__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isInline__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isInline__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never inline.
		result = false;
		return result;
	}

	protected static boolean isMessage(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsMessageProcVar procVar = new IsMessageProcVar(MessagePartHandlerClass, "isMessage__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isMessage__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isMessage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never an embedded message.
		result = false;
		return result;
	}

	protected static boolean isMultipart(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsMultipartProcVar procVar = new IsMultipartProcVar(MessagePartHandlerClass, "isMultipart__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isMultipart__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isMultipart__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never multipart.
		result = false;
		return result;
	}

	protected static boolean isSupportedThisBody(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, TElMessagePart MessagePart, TObject[] additionalData) {
		boolean result;
		IsSupportedThisBodyProcVar procVar = new IsSupportedThisBodyProcVar(MessagePartHandlerClass, "isSupportedThisBody__fpcvirtualclassmethod__", new Class[] {Class.class, TElMessagePart.class, TObject[].class});
		// The slot is copied into a new one-element array and copied back after the call, so
		// whatever the counterpart stores in data[0] reaches the caller; additionalData needs at
		// least one element.
		TObject[] data = {additionalData[0]};
		result = procVar.invoke(MessagePart, data);
		additionalData[0] = data[0];
		return result;
	}

	protected static boolean isSupportedThisContentType(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsSupportedThisContentTypeProcVar procVar = new IsSupportedThisContentTypeProcVar(MessagePartHandlerClass, "isSupportedThisContentType__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isSupportedThisContentType__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: no content type is supported.
		result = false;
		return result;
	}

	protected static boolean isText(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsTextProcVar procVar = new IsTextProcVar(MessagePartHandlerClass, "isText__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isText__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isTextPlain(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsTextPlainProcVar procVar = new IsTextPlainProcVar(MessagePartHandlerClass, "isTextPlain__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isTextPlain__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isTextPlain__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never plain text.
		result = false;
		return result;
	}

	protected static boolean isText__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never text.
		result = false;
		return result;
	}

	protected static boolean isVideo(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		IsVideoProcVar procVar = new IsVideoProcVar(MessagePartHandlerClass, "isVideo__fpcvirtualclassmethod__", new Class[] {Class.class, String.class, TElMessageHeaderField.class, TElMessageHeader.class});
		// Dispatches to isVideo__fpcvirtualclassmethod__ on the given class.
		result = procVar.invoke(contentType, contentTypeField, baseHeader);
		return result;
	}

	protected static boolean isVideo__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
		boolean result;
		// Base answer: never video.
		result = false;
		return result;
	}

	protected void clear() {
		// Resetting fIsError lets onParseSafe call onParse again; the part's activation flag is
		// not touched, so an activated part still replays its stored code.
		this.fIsError = false;
		this.fResultCode = 0;
		this.fErrorText = "";
	}

	/**
	 * The link to the instance of the class where decoding results will be
	 * stored.
	 */
	public TElMessagePart getDecodedPart() {
		return this.fDecodedPart;
	}

	/**
	 * Textual description of the last error occurred.
	 */
	public String getErrorText() {
		return this.fErrorText;
	}

	/**
	 * Whether the last operation failed.
	 */
	public boolean getIsError() {
		return this.fIsError;
	}

	/**
	 * Result code of the last operation.
	 */
	public int getResultCode() {
		return this.fResultCode;
	}

	protected boolean mustStoreMultiPartSourceData() {
		// Base answer: source data of multipart bodies is not kept.
		return false;
	}

	public void setDecodedPart(TElMessagePart value) {
		// The previous decoded part is not released here; Destroy releases whichever part is set
		// at that time.
		this.fDecodedPart = value;
	}

	public static TElMessagePartHandler create(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, TObject creator) {
		TElMessagePartHandler result;
		CreateProcVar procVar = new CreateProcVar(MessagePartHandlerClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TObject.class});
		// Dispatches to create__fpcvirtualclassmethod__ on the given class, so the instance built
		// can be of that class.
		result = procVar.invoke(creator);
		return result;
	}

	public static TElMessagePartHandler create__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> MessagePartHandlerClass, TObject creator) {
		TElMessagePartHandler result;
		// The base version always builds a base-class instance, whatever class was passed in.
		result = new TElMessagePartHandler(creator);
		return result;
	}

	/**
	 * The creator argument is not stored.
	 */
	public TElMessagePartHandler(TObject creator) {
	}

	public TElMessagePartHandler() {
	}

	/**
	 * The static initializer below calls this; the method has no work to do.
	 */
	public static void fpc_init_typed_consts_helper() {
		// no initialization required
	}



	/**
	 * Adapter used by getDescription; invoke passes no arguments of its own and casts the returned
	 * object to String.
	 */
	private static final class GetDescriptionProcVar extends FpcBaseProcVarType {
		public GetDescriptionProcVar() {}

		public GetDescriptionProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public GetDescriptionProcVar(TMethod value) {
			super(value);
		}

		public final String invoke() {
			return (String) invokeObjectFunc(new Object[] {});
		}

	}

	private static final class IsSupportedThisContentTypeProcVar extends FpcBaseProcVarType {
		public IsSupportedThisContentTypeProcVar() {}

		public IsSupportedThisContentTypeProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsSupportedThisContentTypeProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// The result is unboxed from Boolean, so the counterpart must return a non-null value.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsSupportedThisBodyProcVar extends FpcBaseProcVarType {
		public IsSupportedThisBodyProcVar() {}

		public IsSupportedThisBodyProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsSupportedThisBodyProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(TElMessagePart MessagePart, TObject[] additionalData) {
			// The array itself is passed, not a copy, so a write by the counterpart into element 0
			// is seen by isSupportedThisBody.
			return ((Boolean) invokeObjectFunc(new Object[] {MessagePart, additionalData})).booleanValue();
		}

	}

	private static final class IsTextProcVar extends FpcBaseProcVarType {
		public IsTextProcVar() {}

		public IsTextProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsTextProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isText.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsTextPlainProcVar extends FpcBaseProcVarType {
		public IsTextPlainProcVar() {}

		public IsTextPlainProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsTextPlainProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isTextPlain.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsMessageProcVar extends FpcBaseProcVarType {
		public IsMessageProcVar() {}

		public IsMessageProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsMessageProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isMessage.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsImageProcVar extends FpcBaseProcVarType {
		public IsImageProcVar() {}

		public IsImageProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsImageProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isImage.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsAudioProcVar extends FpcBaseProcVarType {
		public IsAudioProcVar() {}

		public IsAudioProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsAudioProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isAudio.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsVideoProcVar extends FpcBaseProcVarType {
		public IsVideoProcVar() {}

		public IsVideoProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsVideoProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isVideo.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsMultipartProcVar extends FpcBaseProcVarType {
		public IsMultipartProcVar() {}

		public IsMultipartProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsMultipartProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isMultipart.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsAttachmentProcVar extends FpcBaseProcVarType {
		public IsAttachmentProcVar() {}

		public IsAttachmentProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsAttachmentProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isAttachment.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class IsInlineProcVar extends FpcBaseProcVarType {
		public IsInlineProcVar() {}

		public IsInlineProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public IsInlineProcVar(TMethod value) {
			super(value);
		}

		public final boolean invoke(String contentType, TElMessageHeaderField contentTypeField, TElMessageHeader baseHeader) {
			// Unboxes the counterpart's Boolean result for isInline.
			return ((Boolean) invokeObjectFunc(new Object[] {contentType, contentTypeField, baseHeader})).booleanValue();
		}

	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {}

		public CreateProcVar(Object owner, String methodName, Class[] parameterTypes) {
			super(owner, methodName, parameterTypes);
		}

		public CreateProcVar(TMethod value) {
			super(value);
		}

		public final TElMessagePartHandler invoke(TObject creator) {
			// The creator is the only argument forwarded, and the result is cast to the handler
			// type.
			return (TElMessagePartHandler) invokeObjectFunc(new Object[] {creator});
		}

	}

	static {
		// Runs once when the class is loaded.
		fpc_init_typed_consts_helper();
	}

}
