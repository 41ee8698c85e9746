/*
 * Wraps an OpenDocument package so it can be opened, signed, unsigned, or copied out as an
 * encrypted or decrypted package. Each open overload first calls close, then routes the package's
 * temporary-stream events back here, then runs extractDocumentInfo. extractDocumentInfo reads the
 * manifest for encryption and the META-INF signature files for signature handlers. encryptTo and
 * decryptTo build a new package whose entry data is pulled through handleGetDataStream. That
 * method runs each manifest-listed entry through the encryption handler into a temporary stream,
 * obtained by doCreateTemporaryStream and released by doCloseTemporaryStream. close frees the
 * package, the owned handlers and the parsed signature documents, so one instance can be reopened.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import obnorix.ZIP.TElZipReader;

/**
 * * Represents an OpenDocument document.
 */
public class TElOpenOfficeDocument extends TObject {

    /**
     * Set by extractEncryptionInfo when any manifest entry is encrypted and cleared only by close.
     * It blocks setEncryptionHandler and encryptTo, and makes handleGetDataStream decrypt rather
     * than encrypt.
     */
    boolean FEncrypted;
    /**
     * Either found by extractEncryptionInfo or supplied through setEncryptionHandler; encryptTo
     * and decryptTo require it to be a TElOpenOfficeCustomEncryptionHandler.
     */
    TElOfficeCustomEncryptionHandler FEncryptionHandler;
    /**
     * Signatures document that addSignature binds new handlers to: the first valid one found on
     * open, or one created by addSignature. It is also held in FSignaturesDocuments, and close
     * frees it through that list.
     */
    TElXMLDOMDocument FMainSignaturesDocument;
    /**
     * Package path that FMainSignaturesDocument is saved to; close resets it to empty.
     */
    String FMainSignaturesPath;
    TElOpenOfficePackage FPackage;
    /**
     * The single temporary stream currently handed out by handleGetDataStream; each new request
     * releases the previous one first, so at most one is live.
     */
    TElStream FTempDataStream;
    /**
     * Target package of a running encryptTo, set only for its duration so handleGetDataStream can
     * look up the new manifest's entries.
     */
    TElOpenOfficePackage FTempPackage;
    TSBOfficeCloseTemporaryStreamEvent FOnCloseTemporaryStream = new TSBOfficeCloseTemporaryStreamEvent();
    TSBOfficeCreateTemporaryStreamEvent FOnCreateTemporaryStream = new TSBOfficeCreateTemporaryStreamEvent();
    /**
     * True when FTempDataStream is freed here on release; false when it is handed back through
     * OnCloseTemporaryStream.
     */
    TSBBoolean FOwnTempDataStream = new TSBBoolean();
    ArrayList FSignaturesDocuments = new ArrayList();
    /**
     * All handlers, exposed by index. FOwnSignatureHandlers holds the subset this object frees, so
     * a handler added with ownHandler false appears only in this list.
     */
    ArrayList FSignatureHandlers = new ArrayList();
    ArrayList FOwnSignatureHandlers = new ArrayList();
    /**
     * When true, close frees FEncryptionHandler; otherwise close only drops the reference.
     */
    boolean FOwnEncryptionHandler = false;
    TSBOpenOfficeDocumentType FDocumentType = TSBOpenOfficeDocumentType.odtUnknown;

    /**
     * * Contains the document type.
     */
    public TSBOpenOfficeDocumentType getDocumentType() {
        TSBOpenOfficeDocumentType odtUnknown = TSBOpenOfficeDocumentType.odtUnknown;
        return FDocumentType;
    }

    /**
     * * The custom encryption handler.
     */
    public TElOfficeCustomEncryptionHandler getEncryptionHandler() {
        return FEncryptionHandler;
    }

    /**
     * * Indicates whether document is encrypted.
     */
    public boolean getIsEncrypted() {
        return FEncrypted;
    }

    /**
     * * Occurs when ObnoRix finished additional processing for document's data stream.
     */
    public TSBOfficeCloseTemporaryStreamEvent getOnCloseTemporaryStream() {
        // Returns a copy of the stored event, so changing the returned value does not change what
        // this document invokes; the setter is needed for that.
        TSBOfficeCloseTemporaryStreamEvent event = new TSBOfficeCloseTemporaryStreamEvent();
        FOnCloseTemporaryStream.fpcDeepCopy(event);
        return event;
    }

    /**
     * * Provides a temporary stream for operations with document.
     */
    public TSBOfficeCreateTemporaryStreamEvent getOnCreateTemporaryStream() {
        TSBOfficeCreateTemporaryStreamEvent event = new TSBOfficeCreateTemporaryStreamEvent();
        FOnCreateTemporaryStream.fpcDeepCopy(event);
        return event;
    }

    /**
     * * Indicates whether ObnoRix should free EncryptionHandler on document's destruction.
     */
    public boolean getOwnEncryptionHandler() {
        return FOwnEncryptionHandler;
    }

    /**
     * Within this class only extractEncryptionInfo sets this to true, and setEncryptionHandler
     * leaves it unchanged. A handler set by the caller is therefore freed by close only after this
     * is set to true.
     */
    public void setOwnEncryptionHandler(boolean ownEncryptionHandler) {
        FOwnEncryptionHandler = ownEncryptionHandler;
    }

    /**
     * * The document package.
     */
    public TElOpenOfficePackage getPackage() {
        return FPackage;
    }


    /**
     * Releases a temporary stream according to its owner. An owned stream is freed here. A stream
     * that an OnCreateTemporaryStream handler supplied with FreeOnClose false is handed back
     * through OnCloseTemporaryStream, and nothing happens if no close handler is assigned.
     */
    final void doCloseTemporaryStream(TElStream stream, TSBBoolean ownStream) {

        // Works on a copy of the flag; each caller resets its own flag to false after this
        // returns.
        TSBBoolean ownCopy = new TSBBoolean();
        ownStream.fpcDeepCopy(ownCopy);
        if (!TSBBoolean.assign(ownCopy)) {
            FpcBaseProcVarType type;
            FpcBaseProcVarType closeEvent = FOnCloseTemporaryStream;
            type = closeEvent;

            if (type.method.code != null) {
                TSBOfficeCloseTemporaryStreamEvent onClose = FOnCloseTemporaryStream;
                onClose.invoke(this, stream);

            }
        } else {
            {
                Object[] stream_tempRef = {(Object) stream};
                SBUtils.freeAndNil(stream_tempRef);
                // Only the local reference is cleared; callers null their own field afterwards.
                stream = (TElStream) stream_tempRef[0];
            };

        }
    }

    /**
     * Returns through streams[0] a stream meant to hold size bytes and sets ownStream to say
     * whether this object frees it later. Ownership defaults to true; an assigned
     * OnCreateTemporaryStream supplies the stream and FreeOnClose. Example: a handler that sets
     * Stream to its own file stream with FreeOnClose false yields ownStream false, so
     * doCloseTemporaryStream later fires OnCloseTemporaryStream instead of freeing it.
     */
    final void doCreateTemporaryStream(long size, TElStream[] streams, TSBBoolean ownStream) {

        streams[0] = null;
        TSBBoolean.assign(true).fpcDeepCopy(ownStream);
        FpcBaseProcVarType type;
        FpcBaseProcVarType createEvent = FOnCreateTemporaryStream;
        type = createEvent;

        if (type.method.code != null) {
            TElOfficeCreateTemporaryStreamEventParams params = new TElOfficeCreateTemporaryStreamEventParams();
            try {
                TSBOfficeCreateTemporaryStreamEvent onCreate = FOnCreateTemporaryStream;
                onCreate.invoke(this, size, params);

                streams[0] = params.Stream;

                TSBBoolean.assign(params.FreeOnClose).fpcDeepCopy(ownStream);
            } finally {
                {
                    // The params object is freed even if the handler throws; on a normal return
                    // its Stream has already been copied out.
                    Object[] params_tempRef = {(Object) params};
                    SBUtils.freeAndNil(params_tempRef);
                    params = (TElOfficeCreateTemporaryStreamEventParams) params_tempRef[0];
                };
            }

        }
        // Fallback when no handler is assigned or the handler left Stream null. The resulting
        // in-memory stream is always owned, whatever FreeOnClose the handler set.
        if (streams[0] == null) {
            streams[0] = new TElMemoryStream();


            TSBBoolean.assign(true).fpcDeepCopy(ownStream);
        }
    }

    /**
     * Runs after the package is opened and works in this order: MIME type to document type, then
     * encryption, then signatures.
     */
    final void extractDocumentInfo() {
        FDocumentType = SBOfficeXMLCore.getOpenDocumentTypeFromMimeType(FPackage.getMimeType());
        extractEncryptionInfo();
        extractSignatureInfo();
    }

    /**
     * Scans the manifest for the first encrypted file entry, and one such entry is enough to treat
     * the whole document as encrypted. With none, FEncrypted and FEncryptionHandler stay as close
     * left them.
     */
    final void extractEncryptionInfo() {
        TSBOfficeVersion version = new TSBOfficeVersion();
        int i;
        {
            int stop = FPackage.getManifest().getCount() - 1;
            i = 0;
            if (i <= stop) {
                do {
                    if (FPackage.getManifest().getFileEntry(i).getIsEncrypted()) {
                        // The flag is set before the handler lookup. If no handler is returned for
                        // version 1.0, the method leaves with FEncrypted true, FEncryptionHandler
                        // null and ownership false.
                        FEncrypted = true;
                        version.Major = 1;
                        version.Minor = 0;
                        FEncryptionHandler = SBOffice.getOpenDocumentEncryptionHandler(version);
                        if (FEncryptionHandler == null) {
                            return;
                        }
                        // Marked as owned so close frees it; the next step loads the handler's
                        // settings from the manifest, and the loop stops at this first hit.
                        FOwnEncryptionHandler = true;
                        ((TElOpenOfficeCustomEncryptionHandler) FEncryptionHandler).loadFromManifest(FPackage.getManifest(), FPackage);
                        break;
                    }
                } while (++i <= stop);
            }
        }
    }

    /**
     * Reads each entry directly under META-INF whose file name contains "signature" (stringIndexOf
     * result of at least 1), but never descends into subdirectories. Files whose root element is
     * document-signatures are kept, and each direct child ds:Signature element becomes one
     * handler. Every handler created here goes into both handler lists, so close frees all of
     * them.
     */
    final void extractSignatureInfo() {
        int i;
        TElStream st;
        TElXMLDOMNode node;
        TElOpenOfficeCustomSignatureHandler sh;
        TElZipArchiveDirectoryEntry e = FPackage.getZipReader().getDirectory().entryWithPath("META-INF");
        if (e.getIsDirectory()) {

            {
                int stop = e.getEntriesCount() - 1;
                i = 0;
                if (i <= stop) {
                    do {
                        if (SBStrUtils.stringIndexOf(e.getEntry(i).getFileName(), "signature") >= 1) {
                            st = FPackage.getStream(e.getEntry(i).getPath());
                            if (st != null) {
                                try {
                                    TElXMLDOMDocument dc = new TElXMLDOMDocument();

                                    try {
                                        // A parse failure frees the half-built document and
                                        // propagates the error; the outer finally still closes st.
                                        dc.loadFromStream(st);
                                    } catch (Throwable ex) {
                                        {
                                            Object[] dc_tempRef = {(Object) dc};
                                            SBUtils.freeAndNil(dc_tempRef);
                                            dc = (TElXMLDOMDocument) dc_tempRef[0];
                                        };
                                        throw ex;
                                    }

                                    // compare_equal returns 0 on a match, so this branch takes
                                    // files with any other root element. They are freed and
                                    // skipped, and the continue still passes through the finally
                                    // that closes st.
                                    if (system.fpc_unicodestr_compare_equal(dc.getDocumentElement().getLocalName(), "document-signatures") != 0) {
                                        {
                                            Object[] dc_tempRef = {(Object) dc};
                                            SBUtils.freeAndNil(dc_tempRef);
                                            dc = (TElXMLDOMDocument) dc_tempRef[0];
                                        };
                                        continue;
                                    }

                                    // From here the document belongs to FSignaturesDocuments and
                                    // is freed by close, even if it holds no Signature element.
                                    FSignaturesDocuments.add_2((Object) dc);

                                    // The first accepted file becomes the target for signatures
                                    // added later. With documentsignatures.xml and
                                    // documentsignatures1.xml both valid, whichever the ZIP
                                    // directory lists first wins.
                                    if (FMainSignaturesDocument == null) {
                                        FMainSignaturesDocument = dc;


                                        FMainSignaturesPath = e.getEntry(i).getPath();
                                    }
                                    // Only direct children of the root are examined; Signature
                                    // elements nested deeper are not turned into handlers.
                                    node = dc.getDocumentElement().getFirstChild();


                                    while (node != null) {
                                        // node type 1 is an element node
                                        if (node.getNodeType() == 1 && system.fpc_unicodestr_compare_equal(node.getLocalName(), "Signature") == 0 && system.fpc_unicodestr_compare_equal(node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0) {


                                            // The handler type is chosen by the namespace of the
                                            // root document-signatures element, not by that of the
                                            // Signature element.
                                            sh = SBOffice.getOpenDocumentSignatureHandler(dc.getDocumentElement().getNamespaceURI());
                                            if (sh == null) {
                                                // No handler is registered for that namespace, yet
                                                // the signature is still listed through an
                                                // unsupported-signature handler, so counts and
                                                // indexes include it.
                                                sh = new TElOpenOfficeUnsupportedSignatureHandler(null);

                                                sh.loadFromXML((TElXMLDOMElement) node, FPackage, e.getEntry(i).getPath());
                                            } else {
                                                try {
                                                    sh.loadFromXML((TElXMLDOMElement) node, FPackage, e.getEntry(i).getPath());
                                                } catch (Exception ex) {
                                                    // The default exception handler decides whether the
                                                    // load error propagates. If it does not, the failed
                                                    // handler is freed and replaced by an
                                                    // invalid-signature handler that keeps the error
                                                    // message, so one bad signature does not stop the
                                                    // scan.
                                                    if (SBBaseClasses.defaultExceptionHandler(ex, "")) {
                                                        throw ex;
                                                    }
                                                    {
                                                        Object[] sh_tempRef = {(Object) sh};
                                                        SBUtils.freeAndNil(sh_tempRef);
                                                        sh = (TElOpenOfficeCustomSignatureHandler) sh_tempRef[0];
                                                    };
                                                    sh = new TElOpenOfficeInvalidSignatureHandler(null);

                                                    sh.loadFromXML((TElXMLDOMElement) node, FPackage, e.getEntry(i).getPath());

                                                    ((TElOpenOfficeInvalidSignatureHandler) sh).FErrorMessage = ex.getMessage();
                                                }
                                            }
                                            // Every handler created during this scan is also
                                            // recorded as owned.
                                            FSignatureHandlers.add_2((Object) sh);

                                            FOwnSignatureHandlers.add_2((Object) sh);
                                        }
                                        node = node.getNextSibling();
                                    }
                                } finally {
                                    // The source stream is closed whether parsing succeeded,
                                    // failed or was skipped.
                                    FPackage.closeStream(st);
                                }
                            }
                        }
                    } while (++i <= stop);
                }
            }
        }
    }

    /**
     * Installed on the target packages of encryptTo and decryptTo. Streams other than the current
     * temporary one came straight from FPackage.getStream and are closed there. The temporary one
     * is released by its ownership flag, and the field and flag are reset so it is not released
     * twice.
     */
    final void handleCloseDataStream(TObject sender, TElStream stream) {

        if (FTempDataStream != stream) {
            FPackage.closeStream(stream);
        } else {

            if (FTempDataStream != null) {
                doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
            }
            FTempDataStream = null;
            TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);
        }
    }

    /**
     * Relays the package's close event to the user's handler, keeping the package as sender;
     * nothing happens if no handler is assigned.
     */
    final void handleCloseTemporaryStream(TObject sender, TElStream stream) {

        FpcBaseProcVarType type;
        FpcBaseProcVarType closeEvent = FOnCloseTemporaryStream;
        type = closeEvent;

        if (type.method.code != null) {
            TSBOfficeCloseTemporaryStreamEvent onClose = FOnCloseTemporaryStream;
            onClose.invoke(sender, stream);

        }
    }

    /**
     * Relays the package's request for a temporary stream to the user's handler; without one,
     * params is left as the package passed it.
     */
    final void handleCreateTemporaryStream(TObject sender, long size, TElOfficeCreateTemporaryStreamEventParams params) {

        FpcBaseProcVarType type;
        FpcBaseProcVarType createEvent = FOnCreateTemporaryStream;
        type = createEvent;

        if (type.method.code != null) {
            TSBOfficeCreateTemporaryStreamEvent onCreate = FOnCreateTemporaryStream;
            onCreate.invoke(sender, size, params);

        }
    }

    /**
     * Supplies one entry's data to the target package of encryptTo or decryptTo. Entries listed in
     * the relevant manifest pass through the encryption handler into a fresh temporary stream
     * rewound to 0, and other entries come back as raw FPackage streams. A plain source is
     * encrypted against the FTempPackage manifest, and an encrypted source is decrypted against
     * its own manifest.
     */
    final TElStream handleGetDataStream(TObject sender, String dataName) {
        TElStream result;
        long sz;
        TElOpenOfficeXMLManifestFileEntry entry;
        TElStream st;
        if (!FEncrypted) {
            // The previous temporary stream is released before a new one is made, on the basis
            // that the package has finished reading the earlier entry.
            if (FTempDataStream != null) {
                doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
            }
            FTempDataStream = null;
            TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);



            // Looks the name up in the target package's manifest, which encryptTo fills before
            // pkg.flush, so the entry carries the size and media type copied from the source.
            entry = FTempPackage.getManifest().getFileEntryByFullPath(dataName);
            if (entry != null) {
                st = FPackage.getStream(dataName);
                try {
                    // The source size becomes the size hint; a 40000-byte entry asks
                    // OnCreateTemporaryStream for 40000 bytes.
                    sz = SBStreams.streamSize(st);
                    {
                        TElStream[] FTempDataStream_tempRef = {FTempDataStream};
                        doCreateTemporaryStream(sz, FTempDataStream_tempRef, FOwnTempDataStream);
                        FTempDataStream = FTempDataStream_tempRef[0];
                    };
                    ((TElOpenOfficeCustomEncryptionHandler) FEncryptionHandler).encryptStream(st, FTempDataStream, entry);



                    // Rewound so the package reads the encrypted bytes from the start.
                    FTempDataStream.setPosition(0L);
                    result = FTempDataStream;
                } finally {
                    // Only the source stream is closed here; the returned temporary stream lives
                    // until handleCloseDataStream or the next request.
                    FPackage.closeStream(st);
                }
            } else {
                // Unlisted entries pass through unchanged; when the package returns them,
                // handleCloseDataStream closes them on FPackage.
                result = FPackage.getStream(dataName);
            }
        } else {
            if (FTempDataStream != null) {
                doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
            }
            FTempDataStream = null;
            TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);



            // The decrypting branch looks entries up in the source manifest, whose entries
            // extractEncryptionInfo found marked as encrypted.
            entry = FPackage.getManifest().getFileEntryByFullPath(dataName);
            if (entry != null) {
                st = FPackage.getStream(dataName);
                try {
                    sz = SBStreams.streamSize(st);
                    {
                        TElStream[] FTempDataStream_tempRef = {FTempDataStream};
                        doCreateTemporaryStream(sz, FTempDataStream_tempRef, FOwnTempDataStream);
                        FTempDataStream = FTempDataStream_tempRef[0];
                    };
                    ((TElOpenOfficeCustomEncryptionHandler) FEncryptionHandler).decryptStream(st, FTempDataStream, entry);



                    FTempDataStream.setPosition(0L);
                    result = FTempDataStream;
                } finally {
                    FPackage.closeStream(st);
                }
            } else {
                result = FPackage.getStream(dataName);
            }
        }

        return result;
    }

    /**
     * Copies the given event into the stored one, replacing any earlier handler.
     */
    public void setOnCloseTemporaryStream(TSBOfficeCloseTemporaryStreamEvent event) {
        event.fpcDeepCopy(FOnCloseTemporaryStream);
    }

    public void setOnCreateTemporaryStream(TSBOfficeCreateTemporaryStreamEvent event) {
        event.fpcDeepCopy(FOnCreateTemporaryStream);
    }

    /**
     * Encryption is offered only for a document that is neither encrypted nor signed.
     */
    public final boolean getEncryptable() {


        return !FEncrypted && !getIsSigned();
    }

    public final boolean getIsSigned() {

        return getSignatureHandlerCount() > 0;
    }

    /**
     * Signing is refused only for encrypted documents.
     */
    public final boolean getSignable() {

        return !FEncrypted;
    }

    /**
     * * Adds existing signature to the document.
     */
    public final int addSignature(TElOpenOfficeCustomSignatureHandler handler) {
        return addSignature(handler, false);
    }

    /**
     * * Adds existing signature to the document.
     */
    public final int addSignature(TElOpenOfficeCustomSignatureHandler handler, boolean ownHandler) {
        int result;
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBOffice.tickCounter();
        }


        // The first signature added to a document without a valid signatures file creates one
        // under a free name. It uses documentsignatures.xml, or else the first
        // documentsignatures<i>.xml with i from 1 that does not exist. If documentsignatures.xml
        // and documentsignatures1.xml exist, the new file is documentsignatures2.xml.
        if (FMainSignaturesDocument == null) {

            String fpath = "META-INF" + "/documentsignatures";
            if (FPackage.streamExists(fpath.concat(".xml"))) {
                // The loop has no upper bound and ends at the first free index.
                for (int i = 1; ; ++i) {
                    if (!FPackage.streamExists("META-INF" + "/documentsignatures".concat(SBStrUtils.intToStr(i)).concat(".xml"))) {
                        fpath = "META-INF" + "/documentsignatures".concat(SBStrUtils.intToStr(i));
                        break;
                    }
                }
            }
            fpath = fpath.concat(".xml");
            FMainSignaturesPath = fpath;

            {
                String[] fpath_tempRef = {fpath};
                SBUtils.releaseString(fpath_tempRef);
                fpath = fpath_tempRef[0];
            };

            // Added to FSignaturesDocuments so close frees it along with the parsed ones.
            FMainSignaturesDocument = new TElXMLDOMDocument();
            FSignaturesDocuments.add_2((Object) FMainSignaturesDocument);

            FMainSignaturesDocument.appendChild(FMainSignaturesDocument.createElementNS("urn:oasis:names:tc:opendocument:xmlns:digitalsignature:1.0", "document-signatures"));

            // Saves the document with only its empty root element now, so the file exists in the
            // package before any handler writes a signature into it.
            TElStream st = FPackage.createStream(FMainSignaturesPath, 65536L);
            try {
                FMainSignaturesDocument.saveToStream(st);
            } finally {
                FPackage.closeStream(st);
            }
        }

        // The handler is reset and then bound to this package and to the main signatures document
        // and path, whatever signatures document it came with.
        handler.reset();

        handler.FPackage = getPackage();
        handler.FXMLDocument = FMainSignaturesDocument;
        handler.FSignaturePath = FMainSignaturesPath;


        // The returned index is the one getSignatureHandler and removeSignature accept.
        result = FSignatureHandlers.add_2((Object) handler);
        if (ownHandler) {

            FOwnSignatureHandlers.add_2((Object) handler);
        }


        return result;
    }

    /**
     * Returns the object to its unopened state, and every open overload calls it first. Owned
     * handlers and all signatures documents are freed, while other handlers are only dropped from
     * the list. The encryption handler is freed only if owned, and the package is freed even when
     * it came from open(TElOpenOfficePackage).
     */
    public final void close() {
        int i;
        int stop;


        {
            stop = FOwnSignatureHandlers.getCount() - 1;
            i = 0;
            if (i <= stop) {
                do {
                    ((TElOpenOfficeCustomSignatureHandler) FOwnSignatureHandlers.getItem(i)).Free();
                    // The slot is nulled so the list holds no freed object before it is cleared.
                    FOwnSignatureHandlers.setItem(i, null);
                } while (++i <= stop);
            }
        }

        FOwnSignatureHandlers.clear();

        // Handlers not owned stay alive for whoever added them.
        FSignatureHandlers.clear();


        {
            stop = FSignaturesDocuments.getCount() - 1;
            i = 0;
            if (i <= stop) {
                do {
                    ((TElXMLDOMDocument) FSignaturesDocuments.getItem(i)).Free();
                    FSignaturesDocuments.setItem(i, null);
                } while (++i <= stop);
            }
        }
        FSignaturesDocuments.clear();

        FMainSignaturesDocument = null;

        FMainSignaturesPath = "";

        if (!FOwnEncryptionHandler) {
            FEncryptionHandler = null;
        } else {
            Object[] tempRef2 = {(Object) FEncryptionHandler};
            SBUtils.freeAndNil(tempRef2);
            FEncryptionHandler = (TElOfficeCustomEncryptionHandler) tempRef2[0];
        }
        FOwnEncryptionHandler = false;
        FEncrypted = false;

        Object[] tempRef = {(Object) FPackage};
        SBUtils.freeAndNil(tempRef);
        FPackage = (TElOpenOfficePackage) tempRef[0];
        // Releases a temporary stream still held from handleGetDataStream, according to its
        // ownership flag.
        if (FTempDataStream != null) {
            doCloseTemporaryStream(FTempDataStream, FOwnTempDataStream);
        }
        FTempDataStream = null;
        TSBBoolean.assign(false).fpcDeepCopy(FOwnTempDataStream);



        FDocumentType = TSBOpenOfficeDocumentType.odtUnknown;
    }

    /**
     * * Completes asynchronous signature operation with document.
     */
    public final void completeAsyncSign(TElOpenOfficeCustomSignatureHandler handler, TElDCAsyncState state) {

        // Only delegates; the handler is not checked against this document's list.
        handler.completeAsyncSign(state);
    }

    /**
     * * Decrypts the document (if encrypted) to an output stream.
     */
    public final void decryptTo(TElStream outStream) {

        OfficeNestedVars676 ctx = new OfficeNestedVars676();
        int i;
        TElOpenOfficeXMLManifestFileEntry fe;
        TElOpenOfficeXMLManifestFileEntry entry;

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBOffice.tickCounter();
        }


        // Requires an encrypted source; the handler check below ensures decryptStream is
        // available.
        if (!FEncrypted) {
            throw new EElOfficeDocumentError(733196, "Document is not encrypted");
        }

        if (!(FEncryptionHandler instanceof TElOpenOfficeCustomEncryptionHandler)) {
            throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
        }

        // The target package is freed in finally whether or not writing succeeds.
        TElOpenOfficePackage pkg = new TElOpenOfficePackage();
        try {
            pkg.createNew(outStream, false);


            pkg.setMimeType(FPackage.getMimeType());



            // Registers each file path of the source except mimetype and the manifest; their data
            // is not copied here but requested through the data-stream callbacks.
            processDecryptEntries(ctx, FPackage.getZipReader().getDirectory(), pkg);

            // From here the target package obtains entry data via handleGetDataStream, which
            // decrypts manifest-listed entries, and returns streams via handleCloseDataStream.
            pkg.setOnGetDataStream(new TSBOfficeGetDataStreamEvent(this, "handleGetDataStream", new Class[]{TObject.class, String.class}));
            pkg.setOnCloseDataStream(new TSBOfficeCloseDataStreamEvent(this, "handleCloseDataStream", new Class[]{TObject.class, TElStream.class}));


            {
                int stop = FPackage.getManifest().getCount() - 1;
                i = 0;
                if (i <= stop) {
                    do {
                        fe = FPackage.getManifest().getFileEntry(i);
                        // The manifest's root entry "/" is skipped. For every other entry only
                        // full path, media type, preferred view mode and version are copied, so
                        // unlike encryptTo no size and no encryption settings are carried over.
                        if (system.fpc_unicodestr_compare_equal(fe.getFullPath(), "/") != 0) {
                            entry = new TElOpenOfficeXMLManifestFileEntry();

                            entry.setFullPath(fe.getFullPath());
                            entry.setMediaType(fe.getMediaType());
                            entry.setPreferredViewMode(fe.getPreferredViewMode());
                            entry.setVersion(fe.getVersion());


                            pkg.getManifest().add(entry);

                        }
                    } while (++i <= stop);
                }
            }

            pkg.close();


        } finally {
            Object[] tempRef = {(Object) pkg};
            SBUtils.freeAndNil(tempRef);
            pkg = (TElOpenOfficePackage) tempRef[0];
        }
    }

    /**
     * * Destroys TElOpenOfficeDocument instance.
     */
    @Override
    public void Destroy() {
        // close runs first because it walks the three lists that are freed next.
        close();
        Object[] tempRef = {(Object) FSignaturesDocuments};
        SBUtils.freeAndNil(tempRef);
        FSignaturesDocuments = (ArrayList) tempRef[0];
        Object[] tempRef2 = {(Object) FSignatureHandlers};
        SBUtils.freeAndNil(tempRef2);
        FSignatureHandlers = (ArrayList) tempRef2[0];
        Object[] tempRef3 = {(Object) FOwnSignatureHandlers};
        SBUtils.freeAndNil(tempRef3);
        FOwnSignatureHandlers = (ArrayList) tempRef3[0];
        super.Destroy();
    }

    /**
     * * Encrypts the document (if not encrypted) to an output stream.
     */
    public final void encryptTo(TElStream outStream) {

        OfficeNestedVars677 ctx = new OfficeNestedVars677();
        int i;
        TElOpenOfficeXMLManifestFileEntry fe;
        TElOpenOfficeXMLManifestFileEntry entry;

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBOffice.tickCounter();
        }


        // An encrypted document cannot be encrypted again. A handler must already have been set
        // through setEncryptionHandler, because extractEncryptionInfo assigns one only to
        // encrypted documents.
        if (getIsEncrypted()) {
            throw new EElOfficeDocumentError(733215, "Cannot encrypt encrypted document");
        }


        if (!(FEncryptionHandler instanceof TElOpenOfficeCustomEncryptionHandler)) {
            throw new EElOfficeDocumentError(733202, "Invalid encryption handler");
        }

        TElOpenOfficePackage pkg = new TElOpenOfficePackage();
        // Published so handleGetDataStream can look up target manifest entries while the package
        // writes; cleared in finally.
        FTempPackage = pkg;
        try {
            pkg.createNew(outStream, false);


            pkg.setMimeType(FPackage.getMimeType());



            processEncryptEntries(ctx, FPackage.getZipReader().getDirectory(), pkg);

            pkg.setOnGetDataStream(new TSBOfficeGetDataStreamEvent(this, "handleGetDataStream", new Class[]{TObject.class, String.class}));
            pkg.setOnCloseDataStream(new TSBOfficeCloseDataStreamEvent(this, "handleCloseDataStream", new Class[]{TObject.class, TElStream.class}));


            {
                int stop = FPackage.getManifest().getCount() - 1;
                i = 0;
                if (i <= stop) {
                    do {
                        fe = FPackage.getManifest().getFileEntry(i);
                        // Unlike decryptTo, the size is copied too, so encryptStream receives an
                        // entry carrying the plain size.
                        if (system.fpc_unicodestr_compare_equal(fe.getFullPath(), "/") != 0) {
                            entry = new TElOpenOfficeXMLManifestFileEntry();

                            entry.setFullPath(fe.getFullPath());
                            entry.setMediaType(fe.getMediaType());
                            entry.setPreferredViewMode(fe.getPreferredViewMode());
                            entry.setSize(fe.getSize());
                            entry.setVersion(fe.getVersion());


                            pkg.getManifest().add(entry);
                        }
                    } while (++i <= stop);
                }
            }

            // flush comes before close here, whereas decryptTo only calls close.
            pkg.flush();
            pkg.close();


        } finally {
            FTempPackage = null;
            Object[] tempRef = {(Object) pkg};
            SBUtils.freeAndNil(tempRef);
            pkg = (TElOpenOfficePackage) tempRef[0];
        }
    }

    /**
     * * Flushes unsaved changes to package.
     */
    public final void flush() {
        // Throws when no document is open, since close leaves FPackage null.
        if (FPackage == null) {
            throw new EElOfficeDocumentError(733195, "Document is not opened");
        }

        FPackage.flush();
    }

    /**
     * * The count of signatures in document.
     */
    public final int getSignatureHandlerCount() {

        return FSignatureHandlers.getCount();
    }

    /**
     * * Gets signature from document.
     */
    public final TElOpenOfficeCustomSignatureHandler getSignatureHandler(int index) {


        // Valid indexes run from 0 to count - 1; with 3 handlers, index 3 throws.
        if ((index < 0) || (FSignatureHandlers.getCount() <= index)) {
            throw new EElOfficeDocumentError(733187, "Index out of bounds (%d)", index);
        }

        return (TElOpenOfficeCustomSignatureHandler) FSignatureHandlers.getItem(index);
    }

    /**
     * * Opens package and processes an existing document.
     */
    public final void open(TElOpenOfficePackage pkg) {
        // This overload takes the package as given, without opening it, and close will later free
        // it.
        close();
        FPackage = pkg;
        pkg.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[]{TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
        FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[]{TObject.class, TElStream.class}));
        extractDocumentInfo();
    }

    /**
     * * Opens package and processes an existing document.
     */
    public final void open(TElStream stream) {

        // Opens with autoCloseStream and readOnly both false.
        open(stream, false, false);
    }

    /**
     * * Opens package and processes an existing document.
     */
    public final void open(TElStream stream, boolean autoCloseStream) {

        open(stream, autoCloseStream, false);
    }

    /**
     * * Opens package and processes an existing document.
     */
    public final void open(TElStream stream, boolean autoCloseStream, boolean readOnly) {
        close();
        FPackage = new TElOpenOfficePackage();
        FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[]{TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
        FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[]{TObject.class, TElStream.class}));
        // The events are hooked before FPackage.open, so any temporary stream the package requests
        // while opening reaches this object's handlers.
        FPackage.open(stream, autoCloseStream, readOnly);
        extractDocumentInfo();
    }

    /**
     * * Opens package and processes an existing document.
     */
    public final void open(TElStream stream, long encryptionKey, boolean autoCloseStream, boolean readOnly, TElZipReader zip) {
        close();
        FPackage = new TElOpenOfficePackage();
        FPackage.setOnCreateTemporaryStream(new TSBOfficeCreateTemporaryStreamEvent(this, "handleCreateTemporaryStream", new Class[]{TObject.class, long.class, TElOfficeCreateTemporaryStreamEventParams.class}));
        FPackage.setOnCloseTemporaryStream(new TSBOfficeCloseTemporaryStreamEvent(this, "handleCloseTemporaryStream", new Class[]{TObject.class, TElStream.class}));
        // Passes the key and ZIP reader straight to the package's matching overload.
        FPackage.open(stream, encryptionKey, autoCloseStream, readOnly, zip);
        extractDocumentInfo();
    }

    public final void removeSignature(int index) {

        TElOpenOfficeCustomSignatureHandler handler;
        TElStream stream;

        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(21)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
            SBOffice.tickCounter();
        }


        // Throws for an out-of-range index before anything is changed.
        handler = getSignatureHandler(index);

        // A handler without an XML element has nothing to remove from a file and is only dropped
        // from the list.
        if (handler.getXMLElement() != null) {

            handler.getXMLElement().getParentNode().removeChild(handler.getXMLElement());
            handler.FXMLElement = null;
            // Reopens the handler's signatures file and rewrites the whole document without the
            // removed element.
            stream = FPackage.getStream(handler.FSignaturePath, false);
            try {
                handler.FXMLDocument.saveToStream(stream);

                // Truncates to the bytes just written, so a 9000-byte file rewritten as 6000 bytes
                // loses its stale last 3000.
                stream.setLength(stream.getPosition());
            } finally {
                FPackage.closeStream(stream);
            }
            handler.reset();
        }

        FSignatureHandlers.removeAt(index);


        // Only a handler found in FOwnSignatureHandlers is removed there and freed; one added with
        // ownHandler false is left to the caller.
        index = FOwnSignatureHandlers.indexOf(handler);
        if (index >= 0) {

            FOwnSignatureHandlers.removeAt(index);


            Object[] tempRef = {(Object) handler};
            SBUtils.freeAndNil(tempRef);
            handler = (TElOpenOfficeCustomSignatureHandler) tempRef[0];
        }
    }

    /**
     * * Sets custom EncryptionHandler.
     */
    public final void setEncryptionHandler(TElOfficeCustomEncryptionHandler handler) {
        // Once the document is encrypted, its handler carries settings loaded from the manifest
        // and cannot be swapped. The new handler's ownership follows FOwnEncryptionHandler as
        // currently set.
        if (FEncrypted) {
            throw new EElOfficeDocumentError(733203, "Cannot change encryption handler");
        }

        FEncryptionHandler = handler;
    }

    /**
     * Adds to the package every file entry of the directory tree except the mimetype and manifest entries.
     */
    public static final void processDecryptEntries(OfficeNestedVars676 ctx, TElZipArchiveDirectoryEntry entry, TElOpenOfficePackage pkg) {
        int i;
        TElZipArchiveDirectoryEntry e;

        {
            // Walks directories depth first and creates target entries in ZIP directory order.
            int stop = entry.getEntriesCount() - 1;
            i = 0;
            if (i <= stop) {
                do {
                    if (!entry.getEntry(i).getIsDirectory()) {

                        // Compares full paths, so only the top-level mimetype and
                        // META-INF/manifest.xml are skipped; the callers set the MIME type and
                        // rebuild the manifest themselves.
                        if (system.fpc_unicodestr_compare_equal(entry.getEntry(i).getPath(), "mimetype") == 0 || system.fpc_unicodestr_compare_equal(entry.getEntry(i).getPath(), (SBStrUtils.pathNormalizeSlashes("META-INF\\manifest.xml"))) == 0) {
                            // continue goes to the loop test, so the index still advances.
                            continue;
                        }
                        pkg.createEntry(entry.getEntry(i).getPath());
                    } else {
                        e = entry.getEntry(i);
                        processDecryptEntries(ctx, e, pkg);
                    }
                } while (++i <= stop);
            }
        }
    }

    /**
     * Adds to the package every file entry of the directory tree except the mimetype and manifest entries.
     */
    public static final void processEncryptEntries(OfficeNestedVars677 ctx, TElZipArchiveDirectoryEntry entry, TElOpenOfficePackage pkg) {
        int i;
        TElZipArchiveDirectoryEntry e;


        {
            // Same depth-first walk and same two skipped paths as processDecryptEntries, used by
            // encryptTo.
            int stop = entry.getEntriesCount() - 1;
            i = 0;
            if (i <= stop) {
                do {
                    if (!entry.getEntry(i).getIsDirectory()) {

                        if (system.fpc_unicodestr_compare_equal(entry.getEntry(i).getPath(), "mimetype") == 0 || system.fpc_unicodestr_compare_equal(entry.getEntry(i).getPath(), (SBStrUtils.pathNormalizeSlashes("META-INF\\manifest.xml"))) == 0) {
                            continue;
                        }

                        pkg.createEntry(entry.getEntry(i).getPath());
                    } else {

                        e = entry.getEntry(i);
                        processEncryptEntries(ctx, e, pkg);
                    }
                } while (++i <= stop);
            }
        }
    }

}
