/*
 * Handles a MIME part whose content type is application/pgp-keys, and owns a PGP keyring that
 * holds its keys. During parsing, onParse waits for one parse state and then calls decodeKeys,
 * which copies the part's body into a temporary stream and loads it into the keyring. During
 * assembly, onAssemble makes sure a Content-Type field exists, writes a fixed application/pgp-keys
 * header line when that field comes up, and writes the saved keyring as the body. Failures are
 * kept as bits in FErrors; setError turns them into text, and clear resets them together with the
 * keyring.
 */
package obnorix.PGPMIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBConstants;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;
import obnorix.PGP.TElPGPKeyring;

/**
 * TElMessagePartHandlerPGPKeys is a handler for PGP keys embedded in MIME messages.
 */
public class TElMessagePartHandlerPGPKeys extends TElMessagePartHandler
{
    /**
     * Procedure-variable wrapper used by create to call a factory method found on a handler class;
     * invoke casts whatever that method returns to this handler type, so a factory returning
     * another type raises ClassCastException.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
            super();
        }

        public final TElMessagePartHandlerPGPKeys invoke(TObject owner)
        {
            return (TElMessagePartHandlerPGPKeys) super.invokeObjectFunc(new Object[]{owner});
        }

        public CreateProcVar(Object owner, String methodName, Class[] parameterTypes)
        {
            super(owner, methodName, parameterTypes);
        }

        public CreateProcVar(TMethod AMethod)
        {
            super(AMethod);
        }
    }

    /**
     * Error bit set: onAssemble sets 4 when the keyring has no public keys, and onParse sets 2
     * when decodeKeys fails; setError reads bits 4, 2 and 1, and clear resets the value to 0.
     */
    protected int FErrors;
    /**
     * Created by the Owner constructor and freed in Destroy; the no-argument constructor leaves it
     * null, so every method that touches it needs an instance built with an Owner.
     */
    protected TElPGPKeyring FKeys;

    @Override
    protected int onAssemble(TAnsiStringMIMEStream stream, String defaultCharset, TElHeaderEncoding defaultEncoding,
                             String indent, String currentBoundary, TElOnAssembleState state,
                             int assembledLen, String defaultContentType, TSBBoolean handled, TSBBoolean cancel)  {
        int result;
        TElMessageHeaderField headerField;
        // With no public keys there is nothing to write, so assembly is refused: bit 4 is set and
        // 9 is returned without touching the stream or handled.
        if (FKeys.getPublicCount() != 0) {
            result = 0;
            // handled is reset to false on each call, so it only becomes true if the Content-Type
            // branch below sets it.
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            if (!(TSBBoolean.assign(cancel) && (state.fpcOrdinal() == 1)) && !((state.fpcOrdinal() != 0) &&
                    (FKeys.getPublicCount() == 0))) {
                switch (state.fpcOrdinal()){
                    case 0: {
                        // A placeholder value is enough here, because the field's content is never
                        // written; the branch for state ordinal 8 emits its own fixed line for it.
                        if (fElMessagePart.getHeader().getField("Content-Type", 0) == null) {
                            fElMessagePart.getHeader().setField("Content-Type", "dummy", 0, false);
                        }
                        break;
                    }
                    case 1: {
                        if (!TSBBoolean.or(handled, cancel)) {
                            // Writes the keyring into the assembly stream as the part body,
                            // followed by a CRLF; the CRLF is written even if saving is skipped.
                            FKeys.save(stream, null, true);
                        }
                        SBMIMEStream.writeStringToStream(TByteArrayConst.assign(SBConstants.CRLFByteArray), stream, 0L, -1L);
                        break;
                    }
                    case 8: {
                        // In state ordinal 8, assembledLen is used as the index of the header
                        // field being assembled, not as a byte count.
                        headerField = fElMessagePart.getHeader().getField(assembledLen);
                        if ((headerField != null) && SBMIME.wideSameText(headerField.getName(), "Content-Type")) {
                            // Marking the field handled and writing a fixed line means the part
                            // always goes out as application/pgp-keys, whatever Content-Type value
                            // it carried.
                            TSBBoolean.assign(true).fpcDeepCopy(handled);
                            byte[] tmpCt = SBUtils.bytesOfString("Content-Type: application/pgp-keys\r\n");
                            SBMIMEStream.writeStringToStream(tmpCt, stream, 0L, -1L);
                            byte[][] tmpCtRef = new byte[][]{tmpCt};
                            // The byte array is passed inside a one-element array so releaseArray
                            // can write its result back, and tmpCt is then reloaded from that
                            // slot.
                            SBUtils.releaseArray(tmpCtRef);
                            tmpCt = tmpCtRef[0];
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            FErrors = FErrors | 4;
            result = 9;
        }
        return result;
    }



    /**
     * Returns false without reading anything unless the part is single-part and its Content-Type
     * value matches application/pgp-keys case-insensitively. Otherwise it rewinds the shared part
     * stream to the body start, copies getBodyLen bytes into a temporary stream, rewinds that copy
     * and loads the keyring from it. Only after a successful load does it record this part as the
     * decoded part and return true; if loading throws, the temporary stream is still freed and the
     * exception propagates.
     */
    protected final boolean decodeKeys() {
        boolean result;
        TElMessageHeader hdr;
        TElMessageHeaderField cptype;
        TAnsiStringMIMEStream keyStream;
        result = false;
        hdr = fElMessagePart.getHeader();
        cptype = hdr.getField("Content-Type", 0);
        if (!(fElMessagePart.isMultipart()) && (cptype != null) &&
                SBMIME.wideSameText(cptype.getValue(), "application/pgp-keys")) {
            keyStream = new TAnsiStringMIMEStream();
            try {
                // The part's stream is shared with the whole message, so it must be repositioned
                // to the body start before copying, or the copy would begin wherever the last
                // reader stopped.
                fElMessagePart.getStream().setPosition(fElMessagePart.getStreamPosBegin());
                SBMIMEStream.writeStreamToStream(fElMessagePart.getStream(), keyStream, fElMessagePart.getBodyLen());
                // Loading reads from the current position, so the copy is rewound after being
                // filled.
                keyStream.setPosition(0L);
                FKeys.load(keyStream, null, true);
            } finally {
                Object[] tmp_assignobj = new Object[]{keyStream};
                SBUtils.freeAndNil(tmp_assignobj);
                keyStream = (TAnsiStringMIMEStream) tmp_assignobj[0];
            }
            fDecodedPart = fElMessagePart;
            result = true;
        }
        return result;
    }

    @Override
    protected void setError(){
        // Messages are appended, each with a leading space. For example, FErrors = 6 gives " No
        // public keys." for 4; 3 is skipped because 6 & 3 = 2; 2 adds " Keys not found."; 1 is
        // skipped. The result is " No public keys. Keys not found.".
        fErrorText = "";
        // each error flag whose bits are all set in FErrors adds its message
        for (int errs = 4; errs >= 1; errs--) {
            if ((FErrors & errs) == errs) {
                switch (errs){
                    case 4: {
                        fErrorText = fErrorText + " No public keys.";
                        break;
                    }
                    case 2: {
                        fErrorText = fErrorText + " Keys not found.";
                        break;
                    }
                    case 1: {
                        fErrorText = fErrorText + " Unknown error.";
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }


    /**
     * Accepts a part only by its media type, compared case-insensitively with
     * application/pgp-keys; the field and header arguments are not consulted.
     */
    protected static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String ContentType, TElMessageHeaderField field, TElMessageHeader header){
        return SBMIME.wideSameText(ContentType, "application/pgp-keys");
    }
    @Override
    protected int onParse(TElStream stream, String defaultCharset,
                          String indent, String currentBoundary, short nestingLevel,
                          boolean rfc2231, boolean allowLongLines, boolean decode,
                          TElOnParseState state, int parsedLen, TSBBoolean handled, TSBBoolean cancel){
        int result;
        result = 0;
        // Only the parse state with ordinal 15 triggers key decoding; every other state returns 0
        // and leaves the error bits alone.
        if (state.fpcOrdinal() == 15) {
            // Decoding is skipped only when handled and cancel are both true; either one alone
            // does not stop it.
            if (!(TSBBoolean.and(handled, cancel))) {
                if (!(decodeKeys())) {
                    FErrors = FErrors | 2;
                    result = 9;
                } else {
                    // A successful decode still returns 1 if error bits are left from earlier
                    // work, such as bit 4 from assembly, unless clear was called in between.
                    if (FErrors != 0) {
                        result = 1;
                    }
                }
            }
        }
        return result;
    }
    @Override
    protected void clear(){
        super.clear();
        FErrors = 0;
        // The keyring is emptied rather than replaced, so references obtained from getKeys stay
        // valid.
        FKeys.clear();
    }
    @Override
    protected TElMessagePartHandler clone(){
        TElMessagePartHandlerPGPKeys clonePtr;
        clonePtr = new TElMessagePartHandlerPGPKeys(null);
        clonePtr.FErrors = FErrors;
        FKeys.exportTo(clonePtr.FKeys);
        return clonePtr;
    }

    public TElMessagePartHandlerPGPKeys(){

    }

    public TElMessagePartHandlerPGPKeys(TObject Owner)  {
        super(Owner);
        FKeys = new TElPGPKeyring(null);
    }

    /**
     * Binds a procedure variable to the method named create__fpcvirtualclassmethod__, with
     * parameter types Class and TObject, on handlerClass, and invokes it with Owner. This lets the
     * class argument choose which factory runs.
     */
    public static TElMessagePartHandlerPGPKeys create(Class<? extends TElMessagePartHandler> handlerClass, TObject Owner){
        CreateProcVar procVar = new CreateProcVar();
        new CreateProcVar(handlerClass, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TObject.class}).fpcDeepCopy(procVar);
        return procVar.invoke(Owner);
    }

    public static TElMessagePartHandlerPGPKeys create__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            TObject Owner){
        return new TElMessagePartHandlerPGPKeys(Owner);
    }

    @Override
    public void Destroy(){
        // The owned keyring is released before the base destructor runs, and the field is then
        // reloaded from what freeAndNil left in the slot.
        Object[] tmp_assignobj = new Object[]{FKeys};
        SBUtils.freeAndNil(tmp_assignobj);
        FKeys = (TElPGPKeyring) tmp_assignobj[0];
        super.Destroy();
    }

    public static String getDescription(Class<? extends TElMessagePartHandler> handlerClass){
        return TElMessagePartHandler.getDescription(handlerClass);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass){
        // Fixed description for this handler class, returned for any class argument.
        return "PGP/Keys";
    }

    protected static boolean isAttachment(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isAttachment(handlerClass, contentType, field, header);
    }

    protected static boolean isAttachment__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    protected static boolean isAudio(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isAudio(handlerClass, contentType, field, header);
    }

    protected static boolean isAudio__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    protected static boolean isImage(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isImage(handlerClass, contentType, field, header);
    }

    protected static boolean isImage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    protected static boolean isInline(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isInline(handlerClass, contentType, field, header);
    }

    protected static boolean isInline__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    protected static boolean isMessage(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isMessage(handlerClass, contentType, field, header);
    }

    protected static boolean isMessage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    protected static boolean isMultipart(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isMultipart(handlerClass, contentType, field, header);
    }

    protected static boolean isMultipart__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        // Key parts are never treated as multipart, text or text/plain: these three class-level
        // checks return false for any content type.
        return false;
    }

    protected static boolean isSupportedThisBody(Class<? extends TElMessagePartHandler> handlerClass, TElMessagePart Part,
            TObject[] UserInfo) {
        // UserInfo must have at least one element: the first slot is copied into a fresh array for
        // the base call, and whatever the base leaves there is written back.
        TObject[] userInfoRef = new TObject[]{UserInfo[0]};
        boolean result = TElMessagePartHandler.isSupportedThisBody(handlerClass, Part, userInfoRef);
        UserInfo[0] = userInfoRef[0];
        return result;
    }

    protected static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            TElMessagePart Part, TObject[] UserInfo) {
        TObject[] userInfoRef = new TObject[]{UserInfo[0]};
        boolean result = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(handlerClass, Part, userInfoRef);
        UserInfo[0] = userInfoRef[0];
        return result;
    }

    protected static boolean isSupportedThisContentType(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isSupportedThisContentType(handlerClass, contentType, field, header);
    }

    protected static boolean isText(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isText(handlerClass, contentType, field, header);
    }

    protected static boolean isText__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return false;
    }

    protected static boolean isTextPlain(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isTextPlain(handlerClass, contentType, field, header);
    }

    protected static boolean isTextPlain__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return false;
    }

    protected static boolean isVideo(Class<? extends TElMessagePartHandler> handlerClass, String contentType,
            TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isVideo(handlerClass, contentType, field, header);
    }

    protected static boolean isVideo__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> handlerClass,
            String contentType, TElMessageHeaderField field, TElMessageHeader header) {
        return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(handlerClass, contentType, field, header);
    }

    /**
     * Returns the live keyring owned by this handler, not a copy; it is emptied by clear and freed
     * by Destroy.
     */
    public TElPGPKeyring getKeys(){
        return FKeys;
    }

    static{
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper(){
        //no constants
    }
}
