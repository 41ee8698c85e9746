/*
 * Handles S/MIME for one MIME message part, both when building a message and when reading one. On
 * assembly, onAssemble picks signing, encryption or both from the encoder flags and loads
 * certificates into internal memory storages. It then rewrites the assembled part stream through
 * assembleSigned, assembleEncrypted or assembleSignedAndEncrypted, and frees those storages
 * afterwards. On parsing, onParse calls decoderDecode, which either checks a clear
 * multipart/signed part with decoderCheckSign or loads a base64 pkcs7-mime body and unwraps it
 * with unSignPart or decryptPart, recursing into nested S/MIME. Results and certificates are
 * gathered on the root handler, and problems become fErrors bit flags that setError turns into
 * text.
 */
package obnorix.SMIME;

import java.util.Date;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBChSUnicode;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElMessageEncryptor;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElSMIMEMessageSigner;
import obnorix.Base.TElSMIMEMessageVerifier;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.MIME.SBMIME;
import obnorix.MIME.SBMIMEStream;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElHeaderEncoding;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElOnAssembleState;
import obnorix.MIME.TElOnParseState;

/**
 * Decoder results are reset by clear and at the start of decoderDecode. Encoder settings stay
 * until clear runs. The two internal encoder storages live only from the initialization call of
 * onAssemble until releaseResources.
 */
public class TElMessagePartHandlerSMime extends TElMessagePartHandler 
{
    static String[] onAssembleSMimeTypes;
    /**
     * Both type names are compared with the smime-type Content-Type parameter by
     * isApplicationPkcsDataSMimeType. The comparison goes through SBMIME.wideSameText, as every
     * other header test in this class does.
     */
    static String smimeEnvelopedDataType;
    static String smimeSignedDataType;
    /**
     * Used by getSenderAddress both to look up the parsed address list and to find the raw field
     * it replaces.
     */
    static String fromHeaderName;

    /**
     * The single %s receives the charset. Every line ends with CRLF but no blank line follows, so
     * each caller that ends a header here writes its own CRLF afterwards.
     */
    private static final String SIGNED_DATA_HEADER = "Content-Type: application/pkcs7-mime; smime-type=signed-data;\r\n\tname=smime.p7m; charset=\"%s\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m\r\n";
    private static final String ENVELOPED_DATA_HEADER = "Content-Type: application/pkcs7-mime; smime-type=enveloped-data;\r\n\tname=smime.p7m; charset=\"%s\"\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7m\r\n";
    /**
     * Arguments go in the order charset, micalg, boundary. The tab-indented continuation lines
     * fold into one Content-Type field. assembleSigned supplies the blank line that ends the
     * header by writing a CRLF before the first delimiter.
     */
    private static final String MULTIPART_SIGNED_HEADER = "Content-Type: multipart/signed; charset=\"%s\";\r\n\tprotocol=\"application/pkcs7-signature\"; micalg=%s;\r\n\tboundary=\"%s\"\r\n";

    /**
     * Generated in onAssemble after certificates load, and emptied by clear and releaseResources.
     * The header written by writeSignedContentType and the delimiters written by assembleSigned
     * both read this field, so it must not change between the two.
     */
    protected String fBoundary;
    protected TElCustomCertStorage fCertificatesStorage;
    /**
     * Keeps the S/MIME Content-Type from being written twice in one header assembly. onAssemble
     * clears it at state 7, sets it when the field is replaced at state 8, and at state 9 writes
     * the field only if it is still false.
     */
    protected boolean fContentTypeHandled;
    protected TElCustomCertStorage fDecoderCryptCertStorage;
    protected boolean fDecoderCrypted;
    protected boolean fDecoderIncludeIssuerCertificates;
    protected TElCustomCertStorage fDecoderSignCertStorage;
    protected boolean fDecoderSigned;
    /**
     * Bit flags. setError has text for 1, 2, 4, 8, 16 and 32. decoderCheckSign also sets 0x40, and
     * unSignPart sets 0x80 and 0x100. decode zeroes the flags before each parse, and nested
     * handlers write into the root handler's copy.
     */
    protected short fErrors;
    /**
     * Owned by this handler. clear, Destroy and the start of decoderDecode free it. On the root
     * handler decoderDecode moves it into fDecodedPart, and decryptPart takes it from a nested
     * handler by nulling that handler's reference.
     */
    protected TElMessagePart fDecoderDecodedPart;
    /**
     * Ordinal 0 means not checked yet and makes getDecoderSignIsCorrectly run decoderCheckSign.
     * Ordinal 2 is the only value read as a valid signature. Several merges keep an existing
     * ordinal 1 instead of taking a nested handler's state.
     */
    protected TElSMimeBoolState fDecoderSignIsCorrectly;
    protected int fEncoderCryptAlgorithm;
    protected boolean fEncoderCrypted;
    protected boolean fEncoderIncludeCertificate;
    protected boolean fEncoderIncludeIssuerCertificates;
    protected boolean fEncoderSignBeforeCrypt;
    protected boolean fEncoderSignOnlyClearFormat;
    protected boolean fEncoderSignRootHeader;
    protected boolean fEncoderSigned;
    /**
     * True only while writeOriginalHeader assembles the header. During that time onAssemble
     * replaces or drops the content fields instead of passing them through.
     */
    protected boolean fHideContentFields;
    protected String fEncoderMicalg;
    /**
     * Chosen when onAssemble initializes. Its ordinal routes the final assembly step and
     * writeContentTypeField. releaseResources resets it, and onAssemble then ignores every later
     * state until the next initialization.
     */
    protected TElSMimeType fSMimeType;
    protected boolean fUseSystemCertificates;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected Date FDecoderSignTime;
    protected int FDecoderHashAlgorithm;
    /**
     * Filled by copyCertIDs from the last verifier or decryptor used. The list holds
     * TElPKCS7Issuer objects that the handler owns, and clear frees it.
     */
    protected TSBObjectList FDecoderCertIDs;
    protected int FDecoderCryptAlgorithm;
    /**
     * Created by onAssemble only for the modes that need them and filled by loadCertificates.
     * releaseResources and clear free them. The assemble methods throw when the storage they need
     * is null.
     */
    protected TElMemoryCertStorage FIntEncoderCryptCertStorage;
    protected TElMemoryCertStorage FIntEncoderSignCertStorage;
    protected boolean FEncoderAlignEncryptedKey;
    protected int fEncoderCryptBitsInKey;
    protected Date FEncoderSignTime;
    protected TAnsiStringMIMEStream fDecryptedStream;
    /**
     * Storage supplied by the caller. loadCertificates only reads it, copying every distinct
     * certificate into the internal encryption storage.
     */
    protected TElCustomCertStorage FEncoderCryptCertStorage;
    protected TElCustomCertStorage FEncoderSignCertStorage;
    /**
     * When true, loadCertificates accepts signing candidates without comparing their e-mail
     * addresses to the From address.
     */
    protected boolean FEncoderIgnoreCertAddress;
    /**
     * The default of -1 lets loadCertificates take any certificate that has a private key. A value
     * of 0 or more limits signing to that single index, even if that certificate has no private
     * key.
     */
    protected int FSigningCertIndex;

    static
    {
        onAssembleSMimeTypes = new String[] {"signed-data", "enveloped-data"};
        smimeEnvelopedDataType = "enveloped-data";
        smimeSignedDataType = "signed-data";
        fromHeaderName = "From";
        fpc_init_typed_consts_helper();
    }

    /**
     * clear sets every encoder and decoder default right away, so a new handler is ready to sign
     * with sha1 in opaque format unless changed.
     */
    public TElMessagePartHandlerSMime(TObject aMessagePart)
    {
        super(aMessagePart);
        clear();
    }

    @Override
    public void Destroy()
    {
        // clear frees the decoder results, the certificate IDs and both internal encoder storages
        // before the base destructor runs. The four freeAndNil blocks below then see the fields
        // clear has reset.
        clear();
        {
            Object[] temp = new Object[] {fDecryptedStream};
            SBUtils.freeAndNil(temp);
            fDecryptedStream = (TAnsiStringMIMEStream) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecoderSignCertStorage};
            SBUtils.freeAndNil(temp);
            fDecoderSignCertStorage = (TElCustomCertStorage) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecoderCryptCertStorage};
            SBUtils.freeAndNil(temp);
            fDecoderCryptCertStorage = (TElCustomCertStorage) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecoderDecodedPart};
            SBUtils.freeAndNil(temp);
            fDecoderDecodedPart = (TElMessagePart) temp[0];
        }
        super.Destroy();
    }

    // Writes the bytes to the stream and releases the buffer afterwards.
    private static void writeBytes(byte[] bytes, TElStream stream)
    {
        // The byte array is released only after it has been written, so callers must not use it
        // again.
        SBMIMEStream.writeStringToStream(bytes, stream, 0L, -1L);
        byte[][] bytesRef = new byte[][] {bytes};
        SBUtils.releaseArray(bytesRef);
    }

    // Writes the text to the stream and releases the intermediate string and buffer.
    private static void writeText(String text, TElStream stream)
    {
        // The text is converted to bytes first, because both the string reference and the byte
        // buffer are released before writeText returns.
        byte[] bytes = SBUtils.bytesOfString(text);
        String[] textRef = new String[] {text};
        SBUtils.releaseString(textRef);
        writeBytes(bytes, stream);
    }

    private static void writeCRLF(TElStream stream)
    {
        SBMIMEStream.writeStringToStream(TByteArrayConst.assign(SBConstants.CRLFByteArray), stream, 0L, -1L);
    }

    private static void writeTwoDashes(TElStream stream)
    {
        SBMIMEStream.writeStringToStream(TByteArrayConst.assign(SBConstants.TwoDashesByteArray), stream, 0L, -1L);
    }

    // Assembles the original part header with the content fields hidden and writes it to the stream.
    private void writeOriginalHeader(TElStream stream, String aCharset, TElHeaderEncoding mode)
    {
        // Must be set before hd.assemble and cleared right after, because onAssemble checks it to
        // hide or replace the Content-Type, Content-Transfer-Encoding and Content-Disposition
        // fields. The flag is cleared before the result check, so a failed assembly does not leave
        // it set.
        fHideContentFields = true;
        TElMessageHeader hd = fElMessagePart.getHeader();
        AnsistringClass[] headerRef = new AnsistringClass[] {null};
        int res = hd.assemble(headerRef, aCharset, mode, this);
        AnsistringClass header = headerRef[0];
        fHideContentFields = false;
        // Assembler results 0 and 1 are accepted. Any other value aborts with code 81923 and
        // carries the assembler's result.
        if (res != 0 && res != 1)
        {
            throw new ElSMimeException(81923, res, "Failed to assemble the original part header");
        }
        SBMIMEStream.writeStringToStream(header, stream, 1L, -1L);
        // This CRLF adds the blank line that ends the header, so the base64 S/MIME body written
        // next becomes the part body.
        writeCRLF(stream);
        AnsistringClass[] releaseRef = new AnsistringClass[] {header};
        SBUtils.releaseString(releaseRef);
    }

    /**
     * Needs a non-empty FIntEncoderCryptCertStorage, checked before any output. With bAbstain set,
     * the fixed enveloped-data header replaces the original header; this is the inner-layer form
     * used by assembleSignedAndEncrypted. A null destStream, or one equal to origStream, sends
     * output to a temporary memory stream that is then copied over origStream.
     */
    protected void assembleEncrypted(TElStream origStream, TElStream destStream, boolean bAbstain, String aCharset, TElHeaderEncoding mode)
    {
        boolean useInternalStream = (destStream == null) || (destStream == origStream);
        if (FIntEncoderCryptCertStorage == null) 
        {
            throw new ElSMimeException(81924, "No encryption certificate storage");
        }
        if (FIntEncoderCryptCertStorage.getCount() == 0) 
        {
            throw new ElSMimeException(81925, "No encryption certificate available in the storage");
        }
        if (useInternalStream)
        {
            destStream = new TElMemoryStream();
        }
        try 
        {
            if (!bAbstain) 
            {
                writeOriginalHeader(destStream, aCharset, mode);
            } 
            else 
            {
                writeText(SBStrUtils.format(ENVELOPED_DATA_HEADER, new Object[] {aCharset}), destStream);
                writeCRLF(destStream);
            }

            // The source is rewound so encryption always starts from its first byte, wherever
            // earlier writes left the position.
            origStream.setPosition(0L);
            // The envelope is written through a base64 stream wrapped around destStream. flush
            // runs while the wrapper is still alive, so buffered output reaches destStream before
            // the wrapper is freed in the finally block.
            TElBase64Stream txt = new TElBase64Stream(destStream, -1, 0);
            try
            {
                encrypt(origStream, txt, FIntEncoderCryptCertStorage);
                txt.flush();
            }
            finally
            {
                Object[] temp = new Object[] {txt};
                SBUtils.freeAndNil(temp);
                txt = (TElBase64Stream) temp[0];
            }
            // Only in the in-place case is origStream emptied and refilled with the whole
            // temporary stream, starting at offset 0.
            if (useInternalStream)
            {
                SBStreams.streamClear(origStream);
                SBStreams.copyStream(destStream, origStream, 0L, SBStreams.streamSize(destStream), false);
            }
        }
        finally
        {
            // The temporary stream is freed even when encryption throws. A destStream passed in by
            // the caller is never freed here.
            if (useInternalStream)
            {
                Object[] temp = new Object[] {destStream};
                SBUtils.freeAndNil(temp);
                destStream = (TElStream) temp[0];
            }
        }
    }

    /**
     * Builds a one-shot encryptor from the encoder settings and the given recipient storage, then
     * encrypts the whole source into destStream. Any non-zero result becomes ElSMimeException
     * 81926 with that code, and the encryptor is freed either way.
     */
    protected void encrypt(TElStream origStream, TElStream destStream, TElCustomCertStorage recipientCertStorage)
    {
        TElMessageEncryptor encryptor = new TElMessageEncryptor(null);
        try
        {
            encryptor.setAlgorithm(fEncoderCryptAlgorithm);
            encryptor.setAlignEncryptedKey(FEncoderAlignEncryptedKey);
            encryptor.setBitsInKey(fEncoderCryptBitsInKey);
            encryptor.setCertStorage(recipientCertStorage);
            encryptor.setCryptoProviderManager(FCryptoProviderManager);
            int res = encryptor.encrypt(origStream, destStream, 0L);
            if (res != 0)
            {
                throw new ElSMimeException(81926, res, "Failed to encrypt data");
            }
        }
        finally
        {
            Object[] temp = new Object[] {encryptor};
            SBUtils.freeAndNil(temp);
            encryptor = (TElMessageEncryptor) temp[0];
        }
    }

    /**
     * Needs FIntEncoderSignCertStorage. With bMultipart set it produces a clear multipart/signed
     * entity with a detached signature after the content. Otherwise it produces opaque
     * signed-data. bAbstain chooses between the original header and a fixed S/MIME header, and the
     * in-place rule matches assembleEncrypted.
     */
    protected void assembleSigned(TElStream srcStream, TElStream dstStream, boolean bAbstain, boolean bMultipart,
            String ACharset, TElHeaderEncoding Encoding) 
    {
        if (FIntEncoderSignCertStorage == null)
        {
            throw new ElSMimeException(81921, "No signing certificate storage");
        }

        // Turns the micalg name into the numeric hash identifier passed to sign. setEncoderMicalg
        // stores names in lower case, which is the form these literals use. An unlisted name
        // aborts with 81927 before anything is written. For example, "sha256" gives 28932.
        int digestAlg;
        if (SBStrUtils.stringEquals(getEncoderMicalg(), "md5"))
        {
            digestAlg = 28930;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha1", true))
        {
            digestAlg = 28929;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha256", true))
        {
            digestAlg = 28932;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha384", true))
        {
            digestAlg = 28933;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha512", true))
        {
            digestAlg = 28934;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-256", true))
        {
            digestAlg = 28946;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-384", true))
        {
            digestAlg = 28944;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "sha3-512", true))
        {
            digestAlg = 28945;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-128", true))
        {
            digestAlg = 28947;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-160", true))
        {
            digestAlg = 28948;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-224", true))
        {
            digestAlg = 28949;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2s-256", true))
        {
            digestAlg = 28950;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-160", true))
        {
            digestAlg = 28951;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-256", true))
        {
            digestAlg = 28952;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-384", true))
        {
            digestAlg = 28953;
        }
        else if (SBStrUtils.stringEquals(getEncoderMicalg(), "blake2b-512", true))
        {
            digestAlg = 28954;
        }
        else
        {
            throw new ElSMimeException(81927, "Unknown digest algorithm specified: %s", getEncoderMicalg());
        }

        // A null destination, or one equal to srcStream, makes the method build the result in
        // memory and copy it over srcStream at the end.
        boolean useInternalStream = (dstStream == null) || (dstStream == srcStream);
        TElStream internalStream = useInternalStream ? new TElMemoryStream() : dstStream;
        try 
        {
            // There are three header forms. The first is the original header, with content fields
            // replaced through onAssemble, followed by a blank line. The second is the fixed
            // opaque signed-data header followed by a blank line. The third is the
            // multipart/signed header, whose blank line comes from the CRLF written before the
            // first delimiter.
            if (!bAbstain) 
            {
                writeOriginalHeader(internalStream, ACharset, Encoding);
            } 
            else if (!bMultipart)
            { 
                writeText(SBStrUtils.format(SIGNED_DATA_HEADER, new Object[] {ACharset}), internalStream);
                writeCRLF(internalStream);
            }
            else
            {
                writeText(SBStrUtils.format(MULTIPART_SIGNED_HEADER, new Object[] {ACharset, getEncoderMicalg(), fBoundary}),
                        internalStream);
            }

            // For a boundary value B the body is laid out as: optional preamble line, blank line,
            // --B, the original content copied byte for byte, --B, the signature part header and a
            // blank line, the base64 signature, and finally --B-- to close the multipart.
            if (bMultipart)
            {
                // The preamble appears only after the original header. In the abstain case the
                // next CRLF is the blank line that ends the multipart/signed header.
                if (!bAbstain)
                {
                    byte[] prefix;
                    // Uses the parent message's MIME prefix when it is non-empty, otherwise a
                    // fixed line. This requires a parent message; onAssemble only sets up signing
                    // when one exists.
                    if (!SBStrUtils.stringIsEmpty(fElMessagePart.getParentMessage().getMIMEPrefix()))
                    {
                        prefix = SBUtils.bytesOfString(fElMessagePart.getParentMessage().getMIMEPrefix());
                    }
                    else
                    {
                        prefix = SBUtils.bytesOfString("This is a multi-part message in MIME format");
                    }
                    writeBytes(prefix, internalStream);
                    writeCRLF(internalStream);
                }
                writeCRLF(internalStream);
                writeTwoDashes(internalStream);
                writeBytes(SBUtils.bytesOfString(fBoundary), internalStream);
                writeCRLF(internalStream);
                // The first delimiter is followed by the content copied from offset 0, and the
                // same bytes are then signed. The detached signature therefore covers exactly what
                // appears between the first two delimiters.
                SBStreams.copyStream(srcStream, internalStream, 0L, SBStreams.streamSize(srcStream), false);
                writeCRLF(internalStream);
                writeTwoDashes(internalStream);
                writeBytes(SBUtils.bytesOfString(fBoundary), internalStream);
                writeCRLF(internalStream);
                writeBytes(SBUtils.bytesOfString("Content-Type: application/pkcs7-signature; name=smime.p7s\r\nContent-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n"),
                        internalStream);
                writeCRLF(internalStream);
            }

            // The source is rewound because the copy above has just read it to the end. bMultipart
            // is passed as sign's detached flag, so clear format keeps the content outside the
            // signature and opaque mode embeds it in the base64 blob.
            srcStream.setPosition(0L);
            TElBase64Stream txt = new TElBase64Stream(internalStream, -1, 0);
            try
            {
                sign(srcStream, txt, FIntEncoderSignCertStorage, digestAlg, bAbstain, bMultipart);
                txt.flush();
            }
            finally
            {
                Object[] temp = new Object[] {txt};
                SBUtils.freeAndNil(temp);
                txt = (TElBase64Stream) temp[0];
            }

            // This closing delimiter is written only in multipart mode; an opaque entity ends
            // right after the base64 data.
            if (bMultipart)
            {
                writeCRLF(internalStream);
                writeTwoDashes(internalStream);
                writeBytes(SBUtils.bytesOfString(fBoundary), internalStream);
                writeTwoDashes(internalStream);
                writeCRLF(internalStream);
            }
            if (useInternalStream)
            {
                SBStreams.streamClear(srcStream);
                SBStreams.copyStream(internalStream, srcStream, 0L, SBStreams.streamSize(internalStream), false);
            }
        }
        finally 
        {
            if (useInternalStream)
            {
                Object[] temp = new Object[] {internalStream};
                SBUtils.freeAndNil(temp);
                internalStream = (TElStream) temp[0];
            }
        }
    }

    /**
     * Both internal storages must exist. The inner layer is built with bAbstain true, so it
     * carries a fixed S/MIME header. The outer layer is built with bAbstain false, so it carries
     * the original header. fEncoderSignBeforeCrypt decides which operation is the inner one, and
     * aStream is the final destination.
     */
    protected void assembleSignedAndEncrypted(TElStream aStream, String ACharset, TElHeaderEncoding mode) 
    {
        if (FIntEncoderSignCertStorage == null)
        {
            throw new ElSMimeException(81921, "No signing certificate storage");
        }
        if (FIntEncoderCryptCertStorage == null)
        {
            throw new ElSMimeException(81924, "No encryption certificate storage");
        }
        TElMemoryStream internalStream = new TElMemoryStream();
        try 
        {
            // With the flag false, the content is encrypted first and the enveloped entity is then
            // signed. The signature is multipart/signed when fEncoderSignOnlyClearFormat is set.
            if (!fEncoderSignBeforeCrypt) 
            {
                assembleEncrypted(aStream, internalStream, true, ACharset, mode);
                // The temporary result is rewound before it is read back, and aStream is emptied
                // because the second step writes the finished entity into it.
                SBStreams.streamRewind(internalStream);
                SBStreams.streamClear(aStream);
                assembleSigned(internalStream, aStream, false, fEncoderSignOnlyClearFormat, ACharset, mode);
            } 
            else 
            {
                // Default order: the content is signed first, then the signed entity is wrapped in
                // an envelope. Only the signing step uses the clear-format flag.
                assembleSigned(aStream, internalStream, true, fEncoderSignOnlyClearFormat, ACharset, mode);
                SBStreams.streamRewind(internalStream);
                SBStreams.streamClear(aStream);
                assembleEncrypted(internalStream, aStream, false, ACharset, mode);
            }
        }
        finally
        {
            Object[] temp = new Object[] {internalStream};
            SBUtils.freeAndNil(temp);
            internalStream = (TElMemoryStream) temp[0];
        }
    }

    @Override
    protected void clear()
    {
        // Resets decoder results, encoder options and the internal encoder storages together. The
        // constructor calls it, so these lines also define the starting values of a new handler.
        super.clear();
        fCertificatesStorage = null;
        fErrors = 0;
        fSMimeType = TElSMimeType.smtUnknown;
        fHideContentFields = false;
        fBoundary = "";
        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
        // Issuer certificates are collected into the decoder storages by default. decryptPart,
        // checkSender and decoderCheckSign all read this flag, always from the root handler.
        fDecoderIncludeIssuerCertificates = true;
        fDecoderCrypted = false;
        fDecoderSigned = false;
        FDecoderCryptAlgorithm = 0;
        FDecoderHashAlgorithm = 0;
        {
            Object[] temp = new Object[] {fDecryptedStream};
            SBUtils.freeAndNil(temp);
            fDecryptedStream = (TAnsiStringMIMEStream) temp[0];
        }
        {
            Object[] temp1 = new Object[] {fDecoderSignCertStorage};
            SBUtils.freeAndNil(temp1);
            fDecoderSignCertStorage = (TElCustomCertStorage) temp1[0];
        }
        {
            Object[] temp2 = new Object[] {fDecoderCryptCertStorage};
            SBUtils.freeAndNil(temp2);
            fDecoderCryptCertStorage = (TElCustomCertStorage) temp2[0];
        }
        {
            Object[] temp3 = new Object[] {fDecoderDecodedPart};
            SBUtils.freeAndNil(temp3);
            fDecoderDecodedPart = (TElMessagePart) temp3[0];
        }
        {
            Object[] temp4 = new Object[] {FDecoderCertIDs};
            SBUtils.freeAndNil(temp4);
            FDecoderCertIDs = (TSBObjectList) temp4[0];
        }
        fEncoderCrypted = false;
        // Defaults: sign before encrypting, opaque rather than clear signing, sha1 micalg,
        // algorithm 28675 with a 192-bit key, the signer certificate included but its issuers not
        // added, and root header fields not signed.
        fEncoderSignBeforeCrypt = true;
        fEncoderSigned = false;
        fEncoderSignOnlyClearFormat = false;
        fEncoderMicalg = "sha1";
        fEncoderCryptAlgorithm = 28675;
        fEncoderCryptBitsInKey = 192;
        fEncoderIncludeCertificate = true;
        fEncoderIncludeIssuerCertificates = false;
        fEncoderSignRootHeader = false;
        FEncoderAlignEncryptedKey = false;
        {
            Object[] temp5 = new Object[] {FIntEncoderSignCertStorage};
            SBUtils.freeAndNil(temp5);
            FIntEncoderSignCertStorage = (TElMemoryCertStorage) temp5[0];
        }
        {
            Object[] temp6 = new Object[] {FIntEncoderCryptCertStorage};
            SBUtils.freeAndNil(temp6);
            FIntEncoderCryptCertStorage = (TElMemoryCertStorage) temp6[0];
        }
        FEncoderIgnoreCertAddress = false;
        // -1 means no explicit signing certificate; see loadCertificates.
        FSigningCertIndex = -1;
    }

    @Override
    protected TElMessagePartHandler cloneHandler() 
    {
        // The clone has no message part and copies only some of the state. fCertificatesStorage is
        // shared by reference, not duplicated. The decrypted stream becomes a new stream given the
        // source's memory through setMemory. The signature state is reset to not checked, so the
        // clone verifies again when asked.
        TElMessagePartHandlerSMime result = new TElMessagePartHandlerSMime(null);
        if (fDecryptedStream != null)
        {
            result.fDecryptedStream = new TAnsiStringMIMEStream();
            result.fDecryptedStream.setMemory(fDecryptedStream.getMemory());
        }
        result.fEncoderCrypted = fEncoderCrypted;
        result.fEncoderSigned = fEncoderSigned;
        result.fEncoderMicalg = fEncoderMicalg;
        result.FEncoderAlignEncryptedKey = FEncoderAlignEncryptedKey;
        result.fCertificatesStorage = fCertificatesStorage;
        result.fUseSystemCertificates = fUseSystemCertificates;
        result.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
        if (fDecoderDecodedPart != null)
        {
            // The decoded part is cloned rather than shared, so each handler can free its own.
            result.fDecoderDecodedPart = fDecoderDecodedPart.clone_2();
        }
        return result;
    }

    /**
     * Reuses the existing list after clearing it, or creates one. Each entry is a new
     * TElPKCS7Issuer filled from the verifier's entry through assign, so the list holds its own
     * objects and the verifier can be freed afterwards.
     */
    protected final void copyCertIDs(TElMessageVerifier msgObject)
    {
        if (FDecoderCertIDs != null) 
        {
            FDecoderCertIDs.clear();
        } 
        else 
        {
            FDecoderCertIDs = new TSBObjectList();
        }
        int last = msgObject.getCertIDCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            TElPKCS7Issuer p = msgObject.getCertID(i);
            TElPKCS7Issuer issuer = new TElPKCS7Issuer();
            issuer.assign(p);
            FDecoderCertIDs.add_2(issuer);
        }
    }

    /**
     * Same as the verifier overload, but reads recipient IDs from a decryptor. decryptPart calls
     * it before throwing for a missing certificate, so the caller can see which certificates were
     * needed.
     */
    protected final void copyCertIDs(TElMessageDecryptor msgObject)
    {
        if (FDecoderCertIDs != null) 
        {
            FDecoderCertIDs.clear();
        } 
        else 
        {
            FDecoderCertIDs = new TSBObjectList();
        }
        int last = msgObject.getCertIDCount() - 1;
        for (int i = 0; i <= last; i++)
        {
            TElPKCS7Issuer p = msgObject.getCertID(i);
            TElPKCS7Issuer issuer = new TElPKCS7Issuer();
            issuer.assign(p);
            FDecoderCertIDs.add_2(issuer);
        }
    }

    public final boolean getDecoderSignIsCorrectly() 
    {
        // The check runs lazily and only once. The null root sends any error flags and collected
        // certificates to this handler.
        if (fDecoderSignIsCorrectly.fpcOrdinal() == 0) 
        {
            decoderCheckSign(null);
        }
        return fDecoderSignIsCorrectly.fpcOrdinal() == 2;
    }

    /**
     * Stricter than isSignedOnly and false for any encrypted part. A multipart/signed part passes
     * if its protocol is a pkcs7-signature type. A single part passes only if it is pkcs7-mime
     * with smime-type signed-data, a name ending in .p7m, base64 encoding, and an attachment
     * disposition whose filename also ends in .p7m.
     */
    public final boolean decoderIsSignedOnly() 
    {
        boolean result = false;
        if (!decoderIsCrypted() && fElMessagePart != null)
        {
            TElMessageHeaderField contentTypeField = fElMessagePart.getHeader().getField("Content-Type", 0);
            if (contentTypeField != null)
            {
                if (SBMIME.wideSameText(contentTypeField.getValue(), "multipart/signed"))
                {
                    String protocolName = contentTypeField.getParamValue("protocol");
                    if (!SBMIME.wideSameText(protocolName, "application/pkcs7-signature")
                            && !SBMIME.wideSameText(protocolName, "application/x-pkcs7-signature"))
                    {
                        return false;
                    }
                }
                else
                {
                    if (!SBMIME.wideSameText(contentTypeField.getValue(), "application/pkcs7-mime")
                            && !SBMIME.wideSameText(contentTypeField.getValue(), "application/x-pkcs7-mime"))
                    {
                        return false;
                    }
                    String smimeType = contentTypeField.getParamValue("smime-type");
                    if (!SBMIME.wideSameText(smimeType, "signed-data"))
                    {
                        return false;
                    }
                    // The extension is the text after the last dot. A dotPos of 0 or less rejects
                    // names without a usable extension before the substring is taken.
                    String fn = contentTypeField.getParamValue("name");
                    int dotPos = SBStrUtils.widePosLast(".", fn);
                    if (dotPos <= 0 || !SBMIME.wideSameText(SBStrUtils.stringSubstring(fn, dotPos + 1,
                            (fn == null ? 0 : fn.length()) - dotPos), "p7m"))
                    {
                        return false;
                    }
                    // Every check in this branch returns false as soon as it fails, so a missing
                    // Content-Transfer-Encoding or Content-Disposition field is enough to reject
                    // the part.
                    TElMessageHeaderField contentTransferEncodingField = fElMessagePart.getHeader()
                            .getField("Content-Transfer-Encoding", 0);
                    if (contentTransferEncodingField == null
                            || !SBMIME.wideSameText(contentTransferEncodingField.getValue(), "base64"))
                    {
                        return false;
                    }
                    TElMessageHeaderField contentDispositionField = fElMessagePart.getHeader()
                            .getField("Content-Disposition", 0);
                    if (contentDispositionField == null
                            || !SBMIME.wideSameText(contentDispositionField.getValue(), "attachment"))
                    {
                        return false;
                    }
                    fn = contentDispositionField.getParamValue("filename");
                    dotPos = SBStrUtils.widePosLast(".", fn);
                    if (dotPos <= 0 || !SBMIME.wideSameText(SBStrUtils.stringSubstring(fn, dotPos + 1,
                            (fn == null ? 0 : fn.length()) - dotPos), "p7m"))
                    {
                        return false;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public final boolean decoderIsSigned() 
    {
        // The flag set during a previous decode is checked first, then the part's structure.
        // isSigned already includes isSignedOnly, so the second call only adds the opaque
        // attachment forms.
        boolean result = fDecoderSigned;
        if (!result)
        {
            result = isSignedOnly(fElMessagePart);
            if (!result)
            {
                result = isSigned(fElMessagePart);
            }
        }
        return result;
    }

    /**
     * Returns true if the contained message is encrypted, false otherwise.
     */
    public final boolean decoderIsCrypted() 
    {
        // fDecoderCrypted is set by decryptPart. The header test also reports enveloped parts that
        // have not been decoded yet.
        return fDecoderCrypted || isApplicationPkcsDataSMimeTypeEnveloped(fElMessagePart);
    }

    // Loads the base64 body of the part into its data buffer; returns false if the part has no body.
    public static final boolean loadMessagePartBody(SMimeHandlerVars ctx) 
    {
        // A part that is not a body yields false and decoderDecode then returns false. In every
        // other case the method returns true, even when there was nothing to load.
        if (!ctx.$self.isBody())
        {
            return false;
        }
        ctx.fElMessagePart.setDataStream(null);
        // New buffers are made on every call. decoderDecode frees msgBody and the base64 stream
        // afterwards, and frees msgBody64 unless a decoded part has taken it over.
        ctx.msgBody = new TAnsiStringMIMEStream();
        ctx.msgBody64 = new TAnsiStringMIMEStream();
        byte[] data = ctx.fElMessagePart.getData();
        // Data that is already decoded is used as it is. Otherwise the raw base64 text is read
        // from the source stream, but only when a stream and a positive body length exist.
        if ((data != null ? data.length : 0) <= 0)
        {
            if (ctx.fElMessagePart.getStream() != null && ctx.fElMessagePart.getBodyLen() > 0)
            {
                // Exactly bodyLen bytes are read from the part's source stream, starting at its
                // body position, into a Tmp array sized to that length.
                ctx.msgBody64.setSize(ctx.fElMessagePart.getBodyLen());
                ctx.fElMessagePart.getStream().setPosition(ctx.fElMessagePart.getStreamPosBegin());
                ctx.Tmp = (byte[]) system.fpc_setlength_dynarr_generic(ctx.Tmp, new byte[(int) ctx.msgBody64.getSize()],
                        false, true);
                ctx.fElMessagePart.getStream().read(ctx.Tmp, 0, (int) ctx.msgBody64.getSize());
                ctx.msgBody64.setMemory(ctx.Tmp);
                ctx.smBase64Encoder = new TElBase64Stream(ctx.msgBody64, -1, 0);
                // Capacity is three bytes per four encoded characters. For example, a body of 400
                // characters reserves 300 bytes before the base64 stream is copied out and the
                // buffer squeezed.
                ctx.msgBody.setCapacity((ctx.msgBody64.getSize() >>> 2) * 3L);
                ctx.smBase64Encoder._CopyTo(ctx.msgBody, 0L);
                ctx.msgBody.squeeze();
                {
                    Object[] temp = new Object[] {ctx.smBase64Encoder};
                    SBUtils.freeAndNil(temp);
                    ctx.smBase64Encoder = (TElBase64Stream) temp[0];
                }
                // msgBody64 is emptied but kept. unSignPart and decryptPart later reuse it as the
                // output buffer for the unwrapped content.
                ctx.msgBody64.clear(0L);
                ctx.fElMessagePart.setData(ctx.msgBody.getMemory());
                byte[] decoded = ctx.fElMessagePart.getData();
                ctx.fElMessagePart.setDataSize(decoded != null ? decoded.length : 0);
                ctx.msgBody.clear(0L);
            }
        }
        else
        {
            byte[] existing = ctx.fElMessagePart.getData();
            ctx.fElMessagePart.setDataSize(existing != null ? existing.length : 0);
        }
        return true;
    }

    public static final boolean assignCertStorages(SMimeHandlerVars ctx) 
    {
        // Only slot 0 can be filled, from fCertificatesStorage when it holds at least one
        // certificate; slot 1 stays null. The result is stored as bIsCertStorages and controls
        // unSignPart's retry with user storages.
        int storageIndex = 0;
        ctx.CertStorages[0] = null;
        ctx.CertStorages[1] = null;
        if (ctx.$self.fCertificatesStorage != null && ctx.$self.fCertificatesStorage.getCount() > 0)
        {
            ctx.CertStorages[storageIndex] = ctx.$self.fCertificatesStorage;
            storageIndex = storageIndex + 1;
        }
        return storageIndex > 0;
    }

    /**
     * Decrypts the loaded pkcs7 data into msgBody64 and parses the plaintext as a new part in
     * destPartRef. It records the recipient certificate, and optionally its issuers, in the root
     * handler's fDecoderCryptCertStorage. When part handlers are active, nested S/MIME content is
     * decoded recursively with the same root, and signature state found inside is copied up.
     */
    public static final boolean decryptPart(SMimeHandlerVars ctx, TElMessagePart aPart,
            TElMessagePart[] destPartRef) 
    {
        boolean result;
        TSBInteger cryptedLen = new TSBInteger();
        // Set before anything can fail, so decoderIsCrypted reports true even when decryption
        // later throws.
        ctx.$self.fDecoderCrypted = true;
        TElMessageHeader hd = null;
        TElMessageDecryptor decryptor = new TElMessageDecryptor(null);
        decryptor.setCryptoProviderManager(ctx.$self.FCryptoProviderManager);
        try
        {
            TSBInteger.assign(0).fpcDeepCopy(cryptedLen);
            int iErrCode = decryptor.decrypt(ctx.fElMessagePart.getData(), SBUtils.emptyArray(), cryptedLen);
            // The first call passes an empty output array. It must return 8196 together with a
            // positive cryptedLen, and that length sizes msgBody64. Any other outcome throws, with
            // a message for each of the two failure cases.
            if (iErrCode != 8196 || !TSBInteger.greater(cryptedLen, 0))
            {
                if (iErrCode != 8196)
                {
                    throw new ElSMimeException(SBStrUtils.format("Decrypt message error code: %d",
                            new Object[] {Integer.valueOf(iErrCode)}));
                }
                if (TSBInteger.lower_or_equal(cryptedLen, 0))
                {
                    throw new ElSMimeException("Decrypt message error: can not calculate destination buffer size.");
                }
            }
            ctx.msgBody64.setSize(TSBInteger.assign_2(cryptedLen));
            // bufferLen keeps the sized capacity, because each decrypt attempt overwrites
            // cryptedLen with the length actually produced.
            int bufferLen = TSBInteger.assign(cryptedLen);

            // try each of the two certificate storage slots
            boolean decryptSuccess;
            int storageIndex = -1;
            while (true)
            {
                // Slot 0 is tried first, then slot 1. Each attempt decrypts into the array from
                // getMemory and hands it back with setMemory. A failure empties msgBody64, and the
                // loop ends after slot 1 whether or not a slot was null.
                storageIndex++;
                decryptor.setCertStorage(ctx.CertStorages[storageIndex]);
                TSBInteger.assign(bufferLen).fpcDeepCopy(cryptedLen);
                byte[] memory = ctx.msgBody64.getMemory();
                iErrCode = decryptor.decrypt(aPart.getData(), memory, cryptedLen);
                ctx.msgBody64.setMemory(memory);
                if (iErrCode == 0)
                {
                    ctx.msgBody64.setSize(TSBInteger.assign_2(cryptedLen));
                    decryptSuccess = true;
                    break;
                }
                ctx.msgBody64.setSize(0L);
                if (storageIndex >= 1)
                {
                    decryptSuccess = false;
                    break;
                }
            }

            if (!decryptSuccess)
            {
                // Only code 8194 leads to the certificate-not-found error, after the algorithm and
                // the recipient IDs have been recorded. Any other code throws with that code.
                if (iErrCode != 8194)
                {
                    throw new ElSMimeException(0, iErrCode, SBStrUtils.format("Decrypt message error code: %d",
                            new Object[] {Integer.valueOf(iErrCode)}));
                }
                // An algorithm value of 65535 is not stored, so an earlier recorded value is kept.
                if (decryptor.getAlgorithm() != 65535)
                {
                    ctx.$self.FDecoderCryptAlgorithm = decryptor.getAlgorithm();
                }
                ctx.$self.copyCertIDs(decryptor);
                throw new ElSMimeException(0, iErrCode, "Certificate needed to decode the message was not found.");
            }
            // Success also requires a non-negative used-certificate index; otherwise the same
            // not-found error is raised with code 8194.
            if (decryptor.getUsedCertificate() < 0)
            {
                throw new ElSMimeException(0, 8194, "Certificate needed to decode the message was not found.");
            }
            if (decryptor.getAlgorithm() != 65535)
            {
                ctx.$self.FDecoderCryptAlgorithm = decryptor.getAlgorithm();
            }
            {
                // The root storage goes in through a one-element array and is written back,
                // because addCertificate can replace the reference.
                TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {ctx.RootHandler.fDecoderCryptCertStorage};
                SBSMIMECore.addCertificate(storageRef, decryptor.getCertStorage(), decryptor.getUsedCertificate());
                ctx.RootHandler.fDecoderCryptCertStorage = storageRef[0];
            }
            // Walks issuers inside the decryptor's storage until getIssuerCertificate returns a
            // negative index, adding each issuer the root storage does not already hold.
            if (ctx.$self.getDecoderIncludeIssuerCertificates() && decryptor.getCertStorage() != null)
            {
                TElX509Certificate certificate = decryptor.getCertStorage().getCertificate(decryptor.getUsedCertificate());
                for (int certIssuerIndex = decryptor.getCertStorage().getIssuerCertificate(certificate);
                        certIssuerIndex >= 0;
                        certIssuerIndex = decryptor.getCertStorage().getIssuerCertificate(certificate))
                {
                    certificate = decryptor.getCertStorage().getCertificate(certIssuerIndex);
                    if (!ctx.RootHandler.fDecoderCryptCertStorage.isPresent(certificate))
                    {
                        ctx.RootHandler.fDecoderCryptCertStorage.add(certificate, false);
                    }
                }
            }

            // The header is read from the start of the decrypted buffer. It is limited by the
            // parent message's maximum header size when there is a parent.
            AnsistringClass header;
            if (ctx.fElMessagePart.getParentMessage() == null)
            {
                header = SBMIME.getHeaderFromStream(ctx.msgBody64);
            }
            else
            {
                header = SBMIME.getHeaderFromStream(ctx.msgBody64, ctx.fElMessagePart.getParentMessage().getMaxHeaderSize());
            }
            hd = new TElMessageHeader();
            {
                String[] charsetRef = new String[] {ctx.HeaderCharset};
                hd.parse(header, charsetRef, ctx.IgnoreHeaderNativeCharset);
            }
            {
                AnsistringClass[] headerRef = new AnsistringClass[] {header};
                SBUtils.releaseString(headerRef);
            }
            // With option bit 1 set, the header records its own span. It starts at 0, and its
            // length is the stream position left after the header was read.
            if ((short) (ctx.AOptions & 1) == 1)
            {
                hd.setStreamPosBegin(0);
                hd.setBodyLen((int) ctx.msgBody64.getPosition());
            }
            // createPartForHeader chooses the part class. parse adds option bit 2 to the caller's
            // options and reads the rest of msgBody64 as the body. Results 0 and 1 count as
            // success.
            destPartRef[0] = TElMessagePart.createPartForHeader(hd, ctx.fElMessagePart.getParentMessage(),
                    ctx.fElMessagePart.getParent());
            int parseResult = destPartRef[0].parse(hd, ctx.msgBody64, "", ctx.HeaderCharset, ctx.BodyCharset,
                    (short) (ctx.AOptions | 2), ctx.IgnoreHeaderNativeCharset, ctx.IgnoreBodyNativeCharset,
                    ctx.bActivatePartHandlers);
            result = parseResult == 0 || parseResult == 1;
            // the header now belongs to the created part
            hd = null;

            // Further handling only happens when part handlers are active and the new part itself
            // got an S/MIME handler.
            if (destPartRef[0].getMessagePartHandler() != null
                    && destPartRef[0].getMessagePartHandler() instanceof TElMessagePartHandlerSMime
                    && ctx.bActivatePartHandlers)
            {
                TElMessagePartHandlerSMime handler = (TElMessagePartHandlerSMime) destPartRef[0].getMessagePartHandler();
                // Inner content that is not pkcs7-mime is handled here. A clear-signed part passes
                // its signature state up unless this handler already holds ordinal 1, and then
                // only a valid signature counts as success. Any other inner content is a plain
                // success.
                if (!handler.isApplicationPkcsData(destPartRef[0]))
                {
                    if (handler.decoderIsSignedOnly())
                    {
                        ctx.$self.fDecoderSigned = true;
                        if (ctx.$self.fDecoderSignIsCorrectly.fpcOrdinal() != 1)
                        {
                            ctx.$self.fDecoderSignIsCorrectly = handler.fDecoderSignIsCorrectly;
                        }
                        result = ctx.$self.fDecoderSignIsCorrectly.fpcOrdinal() == 2;
                    }
                    else
                    {
                        result = true;
                    }
                }
                else
                {
                    // Opaque pkcs7-mime inside the envelope is decoded recursively with options
                    // value 7 and the same root handler.
                    boolean decoded = handler.decoderDecode(ctx.HeaderCharset, ctx.BodyCharset, (short) 7,
                            ctx.IgnoreHeaderNativeCharset, ctx.IgnoreBodyNativeCharset, ctx.bActivatePartHandlers,
                            ctx.RootHandler);
                    if (handler.getDecoderDecodedPart() != null)
                    {
                        if (handler.fDecoderSigned)
                        {
                            ctx.$self.fDecoderSigned = handler.fDecoderSigned;
                            ctx.$self.FDecoderSignTime = handler.FDecoderSignTime;
                            ctx.$self.FDecoderHashAlgorithm = handler.FDecoderHashAlgorithm;
                            if (ctx.$self.fDecoderSignIsCorrectly.fpcOrdinal() != 1)
                            {
                                ctx.$self.fDecoderSignIsCorrectly = handler.fDecoderSignIsCorrectly;
                            }
                        }
                        // The inner decoded part replaces the intermediate part, which is then
                        // freed. Ownership moves by nulling the inner handler's reference first,
                        // so only one owner remains.
                        TElMessagePart oldPart = destPartRef[0];
                        destPartRef[0] = handler.getDecoderDecodedPart();
                        handler.setDecoderDecodedPart(null);
                        Object[] temp = new Object[] {oldPart};
                        SBUtils.freeAndNil(temp);
                        oldPart = (TElMessagePart) temp[0];
                    }
                    result = decoded;
                }
            }
        }
        finally
        {
            {
                Object[] temp = new Object[] {decryptor};
                SBUtils.freeAndNil(temp);
                decryptor = (TElMessageDecryptor) temp[0];
            }
            {
                // hd is null after a successful parse, because the created part then owns the
                // header. It is only freed here when parsing did not get that far.
                Object[] temp1 = new Object[] {hd};
                SBUtils.freeAndNil(temp1);
                hd = (TElMessageHeader) temp1[0];
            }
        }
        return result;
    }

    // Looks for a signer certificate that matches the sender address and collects it into the verification storage.
    public static final boolean checkSender(SMimeVerifyVars signCtx, String senderAddress)
    {
        boolean result = false;
        TElMemoryCertStorage certificates = signCtx.sMimeMsgVerifier.getCertificates();
        // An empty or missing certificate set leaves nothing to match. The signature state becomes
        // false unless an earlier check had already confirmed it.
        if (certificates != null && signCtx.sMimeMsgVerifier.getCertificates().getCount() != 0)
        {
            // Verify code 0 with certificates present marks the signature valid before any address
            // matching. A sender mismatch is then reported through flag 0x10 ("Signing certificate
            // mismatch.") and not as an invalid signature.
            if (signCtx.iErrCode == 0)
            {
                signCtx.$parentfp.$self.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
            }
            if ((senderAddress == null ? 0 : senderAddress.length()) != 0)
            {
                TElStringList emails = new TElStringList();
                TElByteArrayList byteEmails = new TElByteArrayList();
                int certIndex = -1;
                TElX509Certificate certificate = null;
                try
                {
                    int last = signCtx.sMimeMsgVerifier.getCertificates().getCount() - 1;
                    for (int i = 0; i <= last; i++)
                    {
                        certificate = signCtx.sMimeMsgVerifier.getCertificates().getCertificate(i);
                        certificate.getSubjectRDN().getValuesByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
                                byteEmails);
                        int lastEmail = byteEmails.getCount() - 1;
                        for (int j = 0; j <= lastEmail; j++)
                        {
                            // Subject e-mail values are lower-cased. getSenderAddress lower-cases
                            // the sender too, so a mixed-case From address still matches.
                            emails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(byteEmails.getItem(j))));
                        }
                        // The subject alternative name is consulted only when bit 0x40 of
                        // getIncluded is set, and then searched with containsEmailAddress.
                        if (emails.indexOf(senderAddress) >= 0
                                || (certificate.getExtensions().getIncluded() & 0x40) != 0
                                && certificate.getExtensions().getSubjectAlternativeName().getContent()
                                        .containsEmailAddress(senderAddress))
                        {
                            certIndex = i;
                            break;
                        }
                        emails.clear();
                    }
                    // All certificates are merged only when no storage has been collected yet, so
                    // a later retry with another slot keeps the first merge. Flag 0x10 goes into
                    // vErrors, which unSignPart adds to the root only when no sender matched.
                    if (certIndex < 0 && signCtx.vCertStorage == null)
                    {
                        TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {signCtx.vCertStorage};
                        SBSMIMECore.mergeCertStorages(storageRef, signCtx.sMimeMsgVerifier.getCertificates(),
                                signCtx.$parentfp.RootHandler.getDecoderIncludeIssuerCertificates());
                        signCtx.vCertStorage = storageRef[0];
                        signCtx.vErrors |= 0x10;
                    }
                }
                finally
                {
                    {
                        Object[] temp = new Object[] {emails};
                        SBUtils.freeAndNil(temp);
                        emails = (TElStringList) temp[0];
                    }
                    {
                        Object[] temp1 = new Object[] {byteEmails};
                        SBUtils.freeAndNil(temp1);
                        byteEmails = (TElByteArrayList) temp1[0];
                    }
                }
                // The matching certificate is added first. Its issuers are then taken from the
                // message's own certificates, and again from the verifier's configured storage,
                // starting from the matched certificate.
                if (certIndex >= 0)
                {
                    {
                        TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {signCtx.vCertStorage};
                        SBSMIMECore.addCertificate(storageRef, signCtx.sMimeMsgVerifier.getCertificates(), certIndex);
                        signCtx.vCertStorage = storageRef[0];
                    }
                    if (signCtx.$parentfp.RootHandler.getDecoderIncludeIssuerCertificates()
                            && signCtx.sMimeMsgVerifier.getCertificates() != null)
                    {
                        TElX509Certificate issuerCert = certificate;
                        for (int issuerIndex = signCtx.sMimeMsgVerifier.getCertificates().getIssuerCertificate(issuerCert);
                                issuerIndex >= 0;
                                issuerIndex = signCtx.sMimeMsgVerifier.getCertificates().getIssuerCertificate(issuerCert))
                        {
                            issuerCert = signCtx.sMimeMsgVerifier.getCertificates().getCertificate(issuerIndex);
                            if (!signCtx.vCertStorage.isPresent(issuerCert))
                            {
                                signCtx.vCertStorage.add(issuerCert, false);
                            }
                        }
                        if (signCtx.sMimeMsgVerifier.getCertStorage() != null)
                        {
                            TElX509Certificate storageIssuerCert = signCtx.sMimeMsgVerifier.getCertificates()
                                    .getCertificate(certIndex);
                            for (int issuerIndex = signCtx.sMimeMsgVerifier.getCertStorage().getIssuerCertificate(storageIssuerCert);
                                    issuerIndex >= 0;
                                    issuerIndex = signCtx.sMimeMsgVerifier.getCertStorage().getIssuerCertificate(storageIssuerCert))
                            {
                                storageIssuerCert = signCtx.sMimeMsgVerifier.getCertStorage().getCertificate(issuerIndex);
                                if (!signCtx.vCertStorage.isPresent(storageIssuerCert))
                                {
                                    signCtx.vCertStorage.add(storageIssuerCert, false);
                                }
                            }
                        }
                    }
                    result = true;
                }
            }
            else
            {
                // Without a sender address there is nothing to match, so every certificate is
                // merged and flag 0x10 is recorded.
                TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {signCtx.vCertStorage};
                SBSMIMECore.mergeCertStorages(storageRef, signCtx.sMimeMsgVerifier.getCertificates(),
                        signCtx.$parentfp.RootHandler.getDecoderIncludeIssuerCertificates());
                signCtx.vCertStorage = storageRef[0];
                signCtx.vErrors |= 0x10;
            }
        }
        else if (signCtx.$parentfp.$self.fDecoderSignIsCorrectly.fpcOrdinal() != 2)
        {
            signCtx.$parentfp.$self.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
        }
        return result;
    }

    /**
     * Verifies opaque signed data held in the part and writes the recovered content into
     * msgBody64. It checks the signer against the From address, retries with user storages when no
     * signer matched, and gathers signer certificates on the root handler. The content is then
     * parsed as a new part in destPartRef.
     */
    public static final boolean unSignPart(SMimeHandlerVars ctx, TElMessagePart aPart,
            TElMessagePart[] destPartRef) 
    {
        SMimeVerifyVars signCtx = new SMimeVerifyVars();
        TSBInteger destLength = new TSBInteger();
        TElMessageHeader hd = null;
        signCtx.$hiddensMimeMsgVerifier = null;
        signCtx.$hiddenvErrors = 0;
        signCtx.$hiddenvCertStorage = null;
        signCtx.$hiddeniErrCode = 0;
        signCtx.$parentfp = ctx;
        // Marked signed up front, so decoderIsSigned reports true even when verification throws.
        signCtx.$parentfp.$self.fDecoderSigned = true;
        // The sender is read once here and reused by every checkSender call, including the retries
        // below.
        String senderAddress = signCtx.$parentfp.$self.getSenderAddress();
        signCtx.vErrors = 0;
        signCtx.vCertStorage = null;
        signCtx.sMimeMsgVerifier = new TElSMIMEMessageVerifier(null);
        boolean result;
        try
        {
            signCtx.sMimeMsgVerifier.setCryptoProviderManager(signCtx.$parentfp.$self.FCryptoProviderManager);
            // Bit 0x20 is added to whatever verification options the verifier starts with;
            // decoderCheckSign does the same.
            signCtx.sMimeMsgVerifier.setVerificationOptions((short) (signCtx.sMimeMsgVerifier.getVerificationOptions() | 0x20));
            TSBInteger.assign(0).fpcDeepCopy(destLength);
            signCtx.iErrCode = signCtx.sMimeMsgVerifier.verify(aPart.getData(), SBUtils.emptyArray(), destLength);
            // The first verify passes an empty output array and must return 8196 with a positive
            // destLength; otherwise it throws, as decryptPart does.
            if (signCtx.iErrCode != 8196 || !TSBInteger.greater(destLength, 0))
            {
                if (signCtx.iErrCode != 8196)
                {
                    throw new ElSMimeException(SBStrUtils.format("Verify message error code: %d",
                            new Object[] {Integer.valueOf(signCtx.iErrCode)}));
                }
                if (TSBInteger.lower_or_equal(destLength, 0))
                {
                    throw new ElSMimeException("Verify message error: can not calculate destination buffer size.");
                }
            }
            signCtx.$parentfp.msgBody64.setSize(TSBInteger.assign_2(destLength));
            {
                byte[] memory = signCtx.$parentfp.msgBody64.getMemory();
                // The second call verifies into msgBody64, and destLength becomes the content
                // length, which is applied to msgBody64's size further down.
                signCtx.iErrCode = signCtx.sMimeMsgVerifier.verify(aPart.getData(), memory, destLength);
                signCtx.$parentfp.msgBody64.setMemory(memory);
            }

            boolean senderMatched;
            int errCode = signCtx.iErrCode;
            // Codes 0, 8272 and 8273 all lead to sender matching, provided at least one signer ID
            // was found.
            if ((errCode == 0 || errCode == 8272 || errCode == 8273) && signCtx.sMimeMsgVerifier.getCertIDCount() > 0)
            {
                senderMatched = checkSender(signCtx, senderAddress);
            }
            else
            {
                senderMatched = false;
            }

            // Signing time, hash algorithm and signer IDs are recorded whether or not a sender
            // matched.
            signCtx.$parentfp.$self.FDecoderSignTime = signCtx.sMimeMsgVerifier.getSigningTime();
            signCtx.$parentfp.$self.FDecoderHashAlgorithm = signCtx.sMimeMsgVerifier.getHashAlgorithm();
            signCtx.$parentfp.$self.copyCertIDs(signCtx.sMimeMsgVerifier);

            // retry with the user supplied certificate storages
            if (!senderMatched && signCtx.$parentfp.bIsCertStorages)
            {
                int storageIndex = -1;
                // Each non-null slot is tried. destLength is reset to the buffer size before every
                // attempt because verify overwrites it. Only a result of 0 leads to sender
                // matching, and a match ends the loop early.
                do
                {
                    storageIndex++;
                    if (signCtx.$parentfp.CertStorages[storageIndex] != null)
                    {
                        signCtx.sMimeMsgVerifier.setCertStorage(signCtx.$parentfp.CertStorages[storageIndex]);
                        TSBInteger.assign((int) signCtx.$parentfp.msgBody64.getSize()).fpcDeepCopy(destLength);
                        byte[] memory = signCtx.$parentfp.msgBody64.getMemory();
                        signCtx.iErrCode = signCtx.sMimeMsgVerifier.verify(aPart.getData(), memory, destLength);
                        signCtx.$parentfp.msgBody64.setMemory(memory);
                        if (signCtx.iErrCode == 0)
                        {
                            senderMatched = checkSender(signCtx, senderAddress);
                            if (senderMatched)
                            {
                                break;
                            }
                        }
                    }
                } while (storageIndex < 1);
            }

            // When the state is not confirmed valid, any code other than 8272 and 8273 throws,
            // with a message chosen by the code. Those two codes are tolerated and recorded in the
            // root's flags as 0x80 and 0x100.
            if (signCtx.$parentfp.$self.fDecoderSignIsCorrectly.fpcOrdinal() != 2)
            {
                if (signCtx.iErrCode != 8272 && signCtx.iErrCode != 8273)
                {
                    if (signCtx.iErrCode == 0)
                    {
                        throw new ElSMimeException("Certificate storage not specified or the storage is empty.");
                    }
                    if (signCtx.iErrCode != 8194)
                    {
                        throw new ElSMimeException(SBStrUtils.format("Verify message error code: %d",
                                new Object[] {Integer.valueOf(signCtx.iErrCode)}));
                    }
                    throw new ElSMimeException("Certificate needed to sign the message was not found.");
                }
                if (signCtx.iErrCode == 8272)
                {
                    signCtx.$parentfp.RootHandler.fErrors |= 0x80;
                }
                else if (signCtx.iErrCode == 8273)
                {
                    signCtx.$parentfp.RootHandler.fErrors |= 0x100;
                }
            }

            signCtx.$parentfp.msgBody64.setSize(TSBInteger.assign_2(destLength));
            // The collected storage is merged into the root's signer storage. If the root has
            // none, the storage is handed over and nulled here so the finally block does not free
            // it.
            if (signCtx.$parentfp.RootHandler.fDecoderSignCertStorage != null)
            {
                TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {signCtx.$parentfp.RootHandler.fDecoderSignCertStorage};
                SBSMIMECore.mergeCertStorages(storageRef, signCtx.vCertStorage, true);
                signCtx.$parentfp.RootHandler.fDecoderSignCertStorage = storageRef[0];
            }
            else
            {
                signCtx.$parentfp.RootHandler.fDecoderSignCertStorage = signCtx.vCertStorage;
                signCtx.vCertStorage = null;
            }

            if (!senderMatched)
            {
                // vErrors is added to the root's flags only when no sender matched. For example,
                // root flags 0 plus vErrors 0x10 give 0x10.
                signCtx.$parentfp.RootHandler.fErrors = (short) (signCtx.vErrors + signCtx.$parentfp.RootHandler.fErrors);
            }
            signCtx.$parentfp.msgBody64.setSize(TSBInteger.assign_2(destLength));

            AnsistringClass header;
            if (signCtx.$parentfp.fElMessagePart.getParentMessage() == null)
            {
                header = SBMIME.getHeaderFromStream(signCtx.$parentfp.msgBody64);
            }
            else
            {
                header = SBMIME.getHeaderFromStream(signCtx.$parentfp.msgBody64,
                        signCtx.$parentfp.fElMessagePart.getParentMessage().getMaxHeaderSize());
            }
            hd = new TElMessageHeader();
            // The charset the header parser settles on is written back into ACharset.
            signCtx.$parentfp.ACharset = signCtx.$parentfp.HeaderCharset;
            {
                String[] charsetRef = new String[] {signCtx.$parentfp.ACharset};
                hd.parse(header, charsetRef, signCtx.$parentfp.IgnoreHeaderNativeCharset);
                signCtx.$parentfp.ACharset = charsetRef[0];
            }
            {
                AnsistringClass[] headerRef = new AnsistringClass[] {header};
                SBUtils.releaseString(headerRef);
            }
            if ((short) (signCtx.$parentfp.AOptions & 1) == 1)
            {
                hd.setStreamPosBegin(0);
                hd.setBodyLen((int) signCtx.$parentfp.msgBody64.getPosition());
            }
            // As in decryptPart, the content is parsed with option bit 2 added, and results 0 and
            // 1 count as success.
            destPartRef[0] = TElMessagePart.createPartForHeader(hd, signCtx.$parentfp.fElMessagePart.getParentMessage(),
                    signCtx.$parentfp.fElMessagePart.getParent());
            int parseResult = destPartRef[0].parse(hd, signCtx.$parentfp.msgBody64, "", signCtx.$parentfp.HeaderCharset,
                    signCtx.$parentfp.BodyCharset, (short) (signCtx.$parentfp.AOptions | 2),
                    signCtx.$parentfp.IgnoreHeaderNativeCharset, signCtx.$parentfp.IgnoreBodyNativeCharset,
                    signCtx.$parentfp.bActivatePartHandlers);
            result = parseResult == 0 || parseResult == 1;
            // the header now belongs to the created part
            hd = null;
        }
        finally
        {
            {
                // The verifier and a storage that was not handed to the root are always freed. hd
                // is freed only if parsing did not take it over.
                Object[] temp1 = new Object[] {signCtx.sMimeMsgVerifier};
                SBUtils.freeAndNil(temp1);
                signCtx.sMimeMsgVerifier = (TElSMIMEMessageVerifier) temp1[0];
            }
            {
                Object[] temp2 = new Object[] {hd};
                SBUtils.freeAndNil(temp2);
                hd = (TElMessageHeader) temp2[0];
            }
            {
                Object[] temp3 = new Object[] {signCtx.vCertStorage};
                SBUtils.freeAndNil(temp3);
                signCtx.vCertStorage = (TElCustomCertStorage) temp3[0];
            }
        }
        return result;
    }

    /**
     * Decodes this handler's part and returns whether it succeeded. Clear-signed multipart is
     * checked in place. Opaque pkcs7-mime is loaded and then unsigned, decrypted, or tried both
     * ways when no smime-type is given. Any other content returns false. rootHandler is where
     * nested calls put flags and certificates.
     */
    protected final boolean decoderDecode(String headerCharset, String bodyCharset, short options,
            boolean ignoreHeaderNativeCharset, boolean ignoreNativeCharset, boolean bActivatePartHandlers,
            TElMessagePartHandlerSMime rootHandler) 
    {
        boolean result = false;
        SMimeHandlerVars ctx = new SMimeHandlerVars();
        ctx.$hiddenACharset = "";
        ctx.$hiddenTmp = new byte[0];
        ctx.$hiddenfElMessagePart = null;
        ctx.$hiddenmsgBody64 = null;
        ctx.$hiddenmsgBody = null;
        ctx.$hiddensmBase64Encoder = null;
        ctx.$hiddenbIsCertStorages = false;
        ctx.bActivatePartHandlers = bActivatePartHandlers;
        ctx.IgnoreBodyNativeCharset = ignoreNativeCharset;
        ctx.BodyCharset = bodyCharset;
        ctx.AOptions = options;
        ctx.IgnoreHeaderNativeCharset = ignoreHeaderNativeCharset;
        ctx.HeaderCharset = headerCharset;
        ctx.RootHandler = rootHandler;
        ctx.$self = this;
        ctx.fElMessagePart = fElMessagePart;
        {
            Object[] temp = new Object[] {fDecoderDecodedPart};
            SBUtils.freeAndNil(temp);
            fDecoderDecodedPart = (TElMessagePart) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecryptedStream};
            SBUtils.freeAndNil(temp);
            fDecryptedStream = (TAnsiStringMIMEStream) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecoderSignCertStorage};
            SBUtils.freeAndNil(temp);
            fDecoderSignCertStorage = (TElCustomCertStorage) temp[0];
        }
        {
            Object[] temp = new Object[] {fDecoderCryptCertStorage};
            SBUtils.freeAndNil(temp);
            fDecoderCryptCertStorage = (TElCustomCertStorage) temp[0];
        }
        fDecoderSigned = false;
        fDecoderCrypted = false;
        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;

        if (isSignedOnlyClearFormat(ctx.fElMessagePart))
        {
            fDecoderSigned = true;
            decoderCheckSign(ctx.RootHandler);
            if (fDecoderSignIsCorrectly.fpcOrdinal() == 2)
            {
                result = true;
            }
        }
        else if (isApplicationPkcsData(ctx.fElMessagePart))
        {
            // These buffers are nulled before the try block so the finally block can free
            // whichever ones loadMessagePartBody created.
            ctx.bIsCertStorages = assignCertStorages(ctx);
            ctx.msgBody = null;
            ctx.smBase64Encoder = null;
            ctx.msgBody64 = null;
            try
            {
                if (loadMessagePartBody(ctx))
                {
                    if (isApplicationPkcsDataSMimeTypeSigned(ctx.fElMessagePart))
                    {
                        TElMessagePart[] partRef = new TElMessagePart[] {fDecoderDecodedPart};
                        result = unSignPart(ctx, ctx.fElMessagePart, partRef);
                        fDecoderDecodedPart = partRef[0];
                    }
                    else if (isApplicationPkcsDataSMimeType(ctx.fElMessagePart, ""))
                    {
                        // no smime-type given: try as signed data first, then as encrypted data
                        try
                        {
                            TElMessagePart[] partRef = new TElMessagePart[] {fDecoderDecodedPart};
                            result = unSignPart(ctx, ctx.fElMessagePart, partRef);
                            fDecoderDecodedPart = partRef[0];
                        }
                        catch (Exception e)
                        {
                            // If defaultExceptionHandler returns true the exception is rethrown.
                            // Otherwise the same loaded body is retried as enveloped data.
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                            {
                                throw e;
                            }
                            TElMessagePart[] partRef = new TElMessagePart[] {fDecoderDecodedPart};
                            result = decryptPart(ctx, ctx.fElMessagePart, partRef);
                            fDecoderDecodedPart = partRef[0];
                        }
                    }
                    else
                    {
                        TElMessagePart[] partRef = new TElMessagePart[] {fDecoderDecodedPart};
                        result = decryptPart(ctx, ctx.fElMessagePart, partRef);
                        fDecoderDecodedPart = partRef[0];
                    }

                    // Only the root handler exposes the result through the base-class
                    // fDecodedPart. Nested handlers keep it in fDecoderDecodedPart so decryptPart
                    // can take it.
                    if (fDecoderDecodedPart != null && this == ctx.RootHandler)
                    {
                        fDecodedPart = fDecoderDecodedPart;
                        fDecoderDecodedPart = null;
                    }
                }
            }
            finally
            {
                // msgBody64 may have become the stream of the decoded part. In that case the part
                // is told to dispose of it; otherwise it is freed here.
                if (fDecodedPart != null && fDecodedPart.getStream() == ctx.msgBody64)
                {
                    fDecodedPart.setDisposeStream(true);
                }
                else if (fDecoderDecodedPart != null && fDecoderDecodedPart.getStream() == ctx.msgBody64)
                {
                    fDecoderDecodedPart.setDisposeStream(true);
                }
                else
                {
                    Object[] temp = new Object[] {ctx.msgBody64};
                    SBUtils.freeAndNil(temp);
                    ctx.msgBody64 = (TAnsiStringMIMEStream) temp[0];
                }
                {
                    Object[] temp1 = new Object[] {ctx.msgBody};
                    SBUtils.freeAndNil(temp1);
                    ctx.msgBody = (TAnsiStringMIMEStream) temp1[0];
                }
                {
                    Object[] temp2 = new Object[] {ctx.smBase64Encoder};
                    SBUtils.freeAndNil(temp2);
                    ctx.smBase64Encoder = (TElBase64Stream) temp2[0];
                }
            }
        }
        return result;
    }

    @Override
    public int decode(boolean OldDecodedParts) 
    {
        // Clearing the flags before the base decode keeps flags from an earlier parse out of the
        // new result.
        fErrors = 0;
        return super.decode(OldDecodedParts);
    }

    /**
     * Verifies a clear multipart/signed part against its last child. Flags and collected signer
     * certificates go to rootHandler, or to this handler when rootHandler is null. The signature
     * state, hash algorithm, signing time and signer IDs are stored on this handler.
     */
    protected final void decoderCheckSign(TElMessagePartHandlerSMime rootHandler)
    {
        TElCustomCertStorage[] certStorages = new TElCustomCertStorage[2];
        byte[] signedContent = new byte[0];
        // Runs at most once per reset of the state. Setting the state to false first means every
        // early return below leaves it false.
        if (fDecoderSignIsCorrectly.fpcOrdinal() != 0)
        {
            return;
        }
        fDecoderSigned = false;
        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
        TElMessagePartHandlerSMime dest = (rootHandler != null) ? rootHandler : this;
        TElMessagePart messagePart = fElMessagePart;

        // Flag 0x40 marks a part with no source stream or no valid start position. This flag adds
        // no text in setError.
        if (messagePart.getStream() == null || messagePart.getStreamPosBegin() < 0)
        {
            dest.fErrors |= 0x40;
            return;
        }
        // Flag 1 ("Message was corrupted.") covers a part that is not multipart, has no children,
        // or is not signed-only.
        if (!messagePart.isMultipart() || messagePart.getPartsCount() <= 0 || !isSignedOnly(messagePart))
        {
            dest.fErrors |= 1;
            return;
        }

        TElX509Certificate certificate = null;
        certStorages[0] = null;
        certStorages[1] = null;
        int storageCount = 0;
        // As in assignCertStorages, only slot 0 can be filled, from fCertificatesStorage.
        if (fCertificatesStorage != null && fCertificatesStorage.getCount() > 0)
        {
            certStorages[0] = fCertificatesStorage;
            storageCount = 1;
        }
        boolean hasCertStorages = storageCount > 0;

        // the signature is expected in the last part
        TElMessagePart part = null;
        if (messagePart.getPartsCount() > 0 && isSMime(messagePart))
        {
            // The last child must itself be signed-only, for example an attachment named .p7s
            // inside this multipart/signed. Otherwise flag 2 ("Signature part not found.") is set.
            part = messagePart.getPart(messagePart.getPartsCount() - 1);
            if (!isSignedOnly(part))
            {
                part = null;
            }
        }
        if (part == null)
        {
            dest.fErrors |= 2;
            return;
        }
        // With only one child there is no signed body beside the signature, so flag 4 ("Body part
        // not found.") is set.
        if (messagePart.getPartsCount() == 1)
        {
            dest.fErrors |= 4;
            return;
        }

        TAnsiStringMIMEStream bufData = new TAnsiStringMIMEStream();
        TAnsiStringMIMEStream bufSigned = null;
        try
        {
            bufSigned = new TAnsiStringMIMEStream(part.getBodyLen());
            byte[] data = part.getData();
            // The signature part's data is parsed from the source stream only if it is still empty
            // and the stream, the positions and the body length are all usable.
            if ((data != null ? data.length : 0) == 0 && part.getStream() != null && part.getStreamPosBegin() > 0
                    && part.getBodyLen() > 0 && part.getHeader() != null && part.getHeader().getStreamPosBegin() > 0)
            {
                // the signature part has not been loaded yet: parse it from the source stream
                messagePart.getStream().setPosition(part.getHeader().getStreamPosBegin());
                AnsistringClass header;
                if (messagePart.getParentMessage() != null)
                {
                    header = SBMIME.getHeaderFromStream(messagePart.getStream(),
                            messagePart.getParentMessage().getMaxHeaderSize());
                }
                else
                {
                    header = SBMIME.getHeaderFromStream(messagePart.getStream());
                }
                TElMessageHeader hd = new TElMessageHeader();
                try
                {
                    hd.setStreamPosBegin(part.getHeader().getStreamPosBegin());
                    {
                        String[] charsetRef = new String[] {messagePart.getHeaderCharset()};
                        hd.parse(header, charsetRef, false);
                    }
                    {
                        AnsistringClass[] headerRef = new AnsistringClass[] {header};
                        SBUtils.releaseString(headerRef);
                    }
                    hd.setBodyLen(part.getHeader().getBodyLen());
                    // The part parses with options value 7 and part handlers off, so this nested
                    // read does not start another S/MIME decode.
                    part.parse(hd, messagePart.getStream(), "", messagePart.getHeaderCharset(),
                            messagePart.getBodyCharset(), (short) 7, true, true, false);
                    // the header now belongs to the part
                    hd = null;
                }
                finally
                {
                    Object[] temp = new Object[] {hd};
                    SBUtils.freeAndNil(temp);
                    hd = (TElMessageHeader) temp[0];
                }
            }

            byte[] signature = part.getData();
            if ((signature != null ? signature.length : 0) <= 0)
            {
                dest.fErrors |= 2;
            }
            else
            {
                bufSigned.setMemory(part.getData());
                int signedLen;
                if (messagePart.getPartsCount() <= 0)
                {
                    signedLen = 0;
                }
                else
                {
                    // The signed bytes run from the first child's header start, covering header
                    // length plus body length. For example, a 120-byte header and an 880-byte body
                    // give a 1000-byte read into bufData.
                    signedLen = messagePart.getPart(0).getBodyLen() + messagePart.getPart(0).getHeader().getBodyLen();
                }
                if (signedLen > 0)
                {
                    bufData.setSize(signedLen);
                    messagePart.getStream().setPosition(messagePart.getPart(0).getHeader().getStreamPosBegin());
                    byte[] buffer = (byte[]) system.fpc_setlength_dynarr_generic(signedContent, new byte[signedLen],
                            false, true);
                    messagePart.getStream().read(buffer, 0, signedLen);
                    bufData.setMemory(buffer);
                }

                TElSMIMEMessageVerifier sMimeMsgVerifier = new TElSMIMEMessageVerifier(null);
                sMimeMsgVerifier.setCryptoProviderManager(FCryptoProviderManager);
                try
                {
                    try
                    {
                        sMimeMsgVerifier.setVerificationOptions((short) (sMimeMsgVerifier.getVerificationOptions() | 0x20));
                        // Without user storages the detached signature is verified once. With
                        // storages each non-null slot is tried, and a verify result of 0 stops the
                        // loop.
                        if (!hasCertStorages)
                        {
                            if (sMimeMsgVerifier.verifyDetached(bufData.getMemory(), bufSigned.getMemory()) == 0)
                            {
                                fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
                            }
                        }
                        else
                        {
                            int storageIndex = -1;
                            do
                            {
                                storageIndex++;
                                TElCustomCertStorage storage = certStorages[storageIndex];
                                if (storage != null)
                                {
                                    sMimeMsgVerifier.setCertStorage(storage);
                                    if (sMimeMsgVerifier.verifyDetached(bufData.getMemory(), bufSigned.getMemory()) == 0)
                                    {
                                        fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
                                        break;
                                    }
                                }
                            } while (storageIndex < 1);
                        }

                        // Metadata is recorded even if no attempt succeeded. A message with no
                        // embedded certificates is always treated as unverified.
                        FDecoderHashAlgorithm = sMimeMsgVerifier.getHashAlgorithm();
                        FDecoderSignTime = sMimeMsgVerifier.getSigningTime();
                        copyCertIDs(sMimeMsgVerifier);

                        if (sMimeMsgVerifier.getCertificates() == null || sMimeMsgVerifier.getCertificates().getCount() == 0)
                        {
                            fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
                        }

                        // With a valid signature the signer is matched against the From address in
                        // the same way as checkSender. A mismatch, or a missing sender, merges all
                        // certificates and sets flag 0x10.
                        if (fDecoderSignIsCorrectly.fpcOrdinal() == 2)
                        {
                            String senderAddress = getSenderAddress();
                            if ((senderAddress == null ? 0 : senderAddress.length()) != 0)
                            {
                                TElStringList emails = new TElStringList();
                                TElByteArrayList byteEmails = new TElByteArrayList();
                                int certIndex = -1;
                                try
                                {
                                    int last = sMimeMsgVerifier.getCertificates().getCount() - 1;
                                    for (int i = 0; i <= last; i++)
                                    {
                                        certificate = sMimeMsgVerifier.getCertificates().getCertificate(i);
                                        certificate.getSubjectRDN().getValuesByOID(
                                                TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL), byteEmails);
                                        int lastEmail = byteEmails.getCount() - 1;
                                        for (int j = 0; j <= lastEmail; j++)
                                        {
                                            emails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(byteEmails.getItem(j))));
                                        }
                                        if (emails.indexOf(senderAddress) >= 0
                                                || (certificate.getExtensions().getIncluded() & 0x40) != 0
                                                && certificate.getExtensions().getSubjectAlternativeName().getContent()
                                                        .containsEmailAddress(senderAddress))
                                        {
                                            certIndex = i;
                                            break;
                                        }
                                        emails.clear();
                                    }
                                    // Unlike checkSender, this merge happens whatever dest's
                                    // storage already holds.
                                    if (certIndex < 0)
                                    {
                                        TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {dest.fDecoderSignCertStorage};
                                        SBSMIMECore.mergeCertStorages(storageRef, sMimeMsgVerifier.getCertificates(),
                                                dest.getDecoderIncludeIssuerCertificates());
                                        dest.fDecoderSignCertStorage = storageRef[0];
                                        dest.fErrors |= 0x10;
                                    }
                                }
                                finally
                                {
                                    {
                                        Object[] temp = new Object[] {emails};
                                        SBUtils.freeAndNil(temp);
                                        emails = (TElStringList) temp[0];
                                    }
                                    {
                                        Object[] temp1 = new Object[] {byteEmails};
                                        SBUtils.freeAndNil(temp1);
                                        byteEmails = (TElByteArrayList) temp1[0];
                                    }
                                    {
                                        String[] senderRef = new String[] {senderAddress};
                                        SBUtils.releaseString(senderRef);
                                    }
                                }
                                if (certIndex >= 0)
                                {
                                    {
                                        TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {dest.fDecoderSignCertStorage};
                                        SBSMIMECore.addCertificate(storageRef, sMimeMsgVerifier.getCertificates(), certIndex);
                                        dest.fDecoderSignCertStorage = storageRef[0];
                                    }
                                    if (dest.getDecoderIncludeIssuerCertificates() && sMimeMsgVerifier.getCertificates() != null)
                                    {
                                        TElX509Certificate issuerCert = certificate;
                                        for (int issuerIndex = sMimeMsgVerifier.getCertificates().getIssuerCertificate(issuerCert);
                                                issuerIndex >= 0;
                                                issuerIndex = sMimeMsgVerifier.getCertificates().getIssuerCertificate(issuerCert))
                                        {
                                            issuerCert = sMimeMsgVerifier.getCertificates().getCertificate(issuerIndex);
                                            if (!dest.fDecoderSignCertStorage.isPresent(issuerCert))
                                            {
                                                dest.fDecoderSignCertStorage.add(issuerCert, false);
                                            }
                                        }
                                        if (sMimeMsgVerifier.getCertStorage() != null)
                                        {
                                            TElX509Certificate storageIssuerCert = sMimeMsgVerifier.getCertificates()
                                                    .getCertificate(certIndex);
                                            for (int issuerIndex = sMimeMsgVerifier.getCertStorage().getIssuerCertificate(storageIssuerCert);
                                                    issuerIndex >= 0;
                                                    issuerIndex = sMimeMsgVerifier.getCertStorage().getIssuerCertificate(storageIssuerCert))
                                            {
                                                storageIssuerCert = sMimeMsgVerifier.getCertStorage().getCertificate(issuerIndex);
                                                if (!dest.fDecoderSignCertStorage.isPresent(storageIssuerCert))
                                                {
                                                    dest.fDecoderSignCertStorage.add(storageIssuerCert, false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else
                            {
                                TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {dest.fDecoderSignCertStorage};
                                SBSMIMECore.mergeCertStorages(storageRef, sMimeMsgVerifier.getCertificates(),
                                        dest.getDecoderIncludeIssuerCertificates());
                                dest.fDecoderSignCertStorage = storageRef[0];
                                dest.fErrors |= 0x10;
                            }
                        }
                        else
                        {
                            // When the signature did not verify, all certificates are still merged
                            // so they can be inspected, and flag 8 ("Invalid signature.") is set.
                            TElCustomCertStorage[] storageRef = new TElCustomCertStorage[] {dest.fDecoderSignCertStorage};
                            SBSMIMECore.mergeCertStorages(storageRef, sMimeMsgVerifier.getCertificates(),
                                    dest.getDecoderIncludeIssuerCertificates());
                            dest.fDecoderSignCertStorage = storageRef[0];
                            dest.fErrors |= 8;
                        }
                    }
                    finally
                    {
                        Object[] temp = new Object[] {sMimeMsgVerifier};
                        SBUtils.freeAndNil(temp);
                        sMimeMsgVerifier = (TElSMIMEMessageVerifier) temp[0];
                    }
                }
                catch (Exception e)
                {
                    // Exceptions raised during verification are swallowed unless
                    // defaultExceptionHandler returns true. The state then stays false, as set at
                    // the start.
                    if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                    {
                        throw e;
                    }
                }
            }
        }
        finally
        {
            {
                Object[] temp = new Object[] {bufData};
                SBUtils.freeAndNil(temp);
                bufData = (TAnsiStringMIMEStream) temp[0];
            }
            {
                Object[] temp1 = new Object[] {bufSigned};
                SBUtils.freeAndNil(temp1);
                bufSigned = (TAnsiStringMIMEStream) temp1[0];
            }
        }
    }

    /**
     * True for application/pkcs7-mime or application/x-pkcs7-mime, compared case-insensitively. A
     * part with no Content-Type field is always false.
     */
    protected final boolean isApplicationPkcsData(TElMessagePart aMessagePart)
    {
        boolean result = false;
        if (aMessagePart != null && aMessagePart.getHeader().getField("Content-Type", 0) != null)
        {
            String cType = aMessagePart.getContentType();
            String cSubtype = aMessagePart.getContentSubtype();
            result = (cType != null && cType.length() != 0) && (cSubtype != null && cSubtype.length() != 0)
                    && SBMIME.wideSameText(cType, "application")
                    && (SBMIME.wideSameText(cSubtype, "pkcs7-mime") || SBMIME.wideSameText(cSubtype, "x-pkcs7-mime"));
        }
        return result;
    }

    /**
     * Same type test as isApplicationPkcsData, plus an smime-type parameter equal to aSMimeType.
     * Passing an empty string is how decoderDecode detects a pkcs7-mime part without a usable
     * smime-type.
     */
    protected final boolean isApplicationPkcsDataSMimeType(TElMessagePart aMessagePart, String aSMimeType)
    {
        boolean result = false;
        if (aMessagePart != null)
        {
            TElMessageHeaderField f = aMessagePart.getHeader().getField("Content-Type", 0);
            if (f != null)
            {
                String cType = aMessagePart.getContentType();
                String cSubtype = aMessagePart.getContentSubtype();
                result = (cType != null && cType.length() != 0)
                        && (cSubtype != null && cSubtype.length() != 0)
                        && SBMIME.wideSameText(cType, "application")
                        && (SBMIME.wideSameText(cSubtype, "pkcs7-mime") || SBMIME.wideSameText(cSubtype, "x-pkcs7-mime"))
                        && SBMIME.wideSameText(f.getParamValue("smime-type"), aSMimeType);
            }
        }
        return result;
    }

    protected final boolean isApplicationPkcsDataSMimeTypeEnveloped(TElMessagePart aMessagePart)
    {
        return isApplicationPkcsDataSMimeType(aMessagePart, smimeEnvelopedDataType);
    }

    protected final boolean isApplicationPkcsDataSMimeTypeSigned(TElMessagePart aMessagePart)
    {
        return isApplicationPkcsDataSMimeType(aMessagePart, smimeSignedDataType);
    }

    /**
     * Adds the opaque form to isSignedOnly: an S/MIME attachment with smime-type signed-data whose
     * disposition filename ends in p7m, p7c or p10.
     */
    protected final boolean isSigned(TElMessagePart aMessagePart)
    {
        boolean result = false;
        if (aMessagePart != null)
        {
            result = isSignedOnly(aMessagePart);
            if (!result && aMessagePart.isAttachment() && isSMime(aMessagePart))
            {
                TElMessageHeaderField f = aMessagePart.getHeader().getField("Content-Type", 0);
                if (f != null && SBMIME.wideSameText(f.getParamValue("smime-type"), "signed-data"))
                {
                    f = aMessagePart.getHeader().getField("Content-Disposition", 0);
                    if (f != null)
                    {
                        String fileName = f.getParamValue("filename");
                        int dotPos = SBStrUtils.widePosLast(".", fileName);
                        if (dotPos > 0)
                        {
                            String ext = SBStrUtils.stringSubstring(fileName, dotPos + 1,
                                    (fileName == null ? 0 : fileName.length()) - dotPos);
                            if (SBMIME.wideSameText(ext, "p7m") || SBMIME.wideSameText(ext, "p7c")
                                    || SBMIME.wideSameText(ext, "p10"))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A multipart part qualifies as multipart/signed with a pkcs7-signature protocol. A single
     * part qualifies only as an S/MIME attachment named .p7s or .aps whose parent is signed-only,
     * so the check climbs the parent chain.
     */
    protected final boolean isSignedOnly(TElMessagePart aMessagePart)
    {
        if (aMessagePart == null)
        {
            return false;
        }
        if (!aMessagePart.isMultipart())
        {
            // not standard clear signed attachment
            if (!aMessagePart.isAttachment() || !isSMime(aMessagePart) || aMessagePart.getParent() == null
                    || !isSignedOnly(aMessagePart.getParent()))
            {
                return false;
            }
            TElMessageHeaderField f = aMessagePart.getHeader().getField("Content-Disposition", 0);
            if (f == null)
            {
                return false;
            }
            String fileName = f.getParamValue("filename");
            int dotPos = SBStrUtils.widePosLast(".", fileName);
            if (dotPos <= 0)
            {
                return false;
            }
            String ext = SBStrUtils.stringSubstring(fileName, dotPos + 1,
                    (fileName == null ? 0 : fileName.length()) - dotPos);
            return SBMIME.wideSameText(ext, "p7s") || SBMIME.wideSameText(ext, "aps");
        }
        else
        {
            TElMessageHeaderField f = aMessagePart.getHeader().getField("Content-Type", 0);
            if (f == null || !SBMIME.wideSameText(f.getValue(), "multipart/signed"))
            {
                return false;
            }
            String protocolName = f.getParamValue("protocol");
            return SBMIME.wideSameText(protocolName, "application/pkcs7-signature")
                    || SBMIME.wideSameText(protocolName, "application/x-pkcs7-signature");
        }
    }

    /**
     * Same test as the multipart branch of isSignedOnly, but it never accepts a single attachment
     * part.
     */
    protected final boolean isSignedOnlyClearFormat(TElMessagePart aMessagePart)
    {
        boolean result = false;
        if (aMessagePart != null && aMessagePart.isMultipart())
        {
            TElMessageHeaderField f = aMessagePart.getHeader().getField("Content-Type", 0);
            if (f != null && SBMIME.wideSameText(f.getValue(), "multipart/signed"))
            {
                String protocolName = f.getParamValue("protocol");
                result = SBMIME.wideSameText(protocolName, "application/pkcs7-signature")
                        || SBMIME.wideSameText(protocolName, "application/x-pkcs7-signature");
            }
        }
        return result;
    }

    /**
     * A non-multipart child counts as S/MIME whenever its parent does, checked recursively up the
     * tree. Otherwise it needs a pkcs7 or pkcs10 application type, multipart/signed with a
     * pkcs7-signature protocol, or octet-stream with a recognized file extension.
     */
    protected final boolean isSMime(TElMessagePart aMessagePart)
    {
        if (aMessagePart == null)
        {
            return false;
        }
        if (!aMessagePart.isMultipart() && aMessagePart.getParent() != null && isSMime(aMessagePart.getParent()))
        {
            return true;
        }
        TElMessageHeaderField ctHeaderField = aMessagePart.getHeader().getField("Content-Type", 0);
        if (ctHeaderField != null)
        {
            String ct = aMessagePart.getContentType();
            String ctSubtype = aMessagePart.getContentSubtype();
            if ((ct == null ? 0 : ct.length()) != 0 && (ctSubtype == null ? 0 : ctSubtype.length()) != 0)
            {
                if (!SBMIME.wideSameText(ct, "application"))
                {
                    if (aMessagePart.isMultipart() && SBMIME.wideSameText(ctSubtype, "signed"))
                    {
                        String protocolName = ctHeaderField.getParamValue("protocol");
                        if (SBMIME.wideSameText(protocolName, "application/pkcs7-signature")
                                || SBMIME.wideSameText(protocolName, "application/x-pkcs7-signature"))
                        {
                            return true;
                        }
                    }
                }
                else
                {
                    if (SBMIME.wideSameText(ctSubtype, "pkcs7-mime") || SBMIME.wideSameText(ctSubtype, "x-pkcs7-mime")
                            || SBMIME.wideSameText(ctSubtype, "pkcs10"))
                    {
                        return true;
                    }
                    if (SBMIME.wideSameText(ctSubtype, "octet-stream"))
                    {
                        // check the file extension
                        String fileName = ctHeaderField.getParamValue("filename");
                        int dotPos = SBStrUtils.widePosLast(".", fileName);
                        if (dotPos > 0)
                        {
                            String ext = SBStrUtils.stringSubstring(fileName, dotPos + 1,
                                    (fileName == null ? 0 : fileName.length()) - dotPos);
                            if (SBMIME.wideSameText(ext, "p7m") || SBMIME.wideSameText(ext, "p7s")
                                    || SBMIME.wideSameText(ext, "p7c") || SBMIME.wideSameText(ext, "p10")
                                    || SBMIME.wideSameText(ext, "aps"))
                            {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides which parts get this handler. multipart/signed qualifies only with a pkcs7-signature
     * protocol; otherwise the full type must be a pkcs7-mime type. Reading the protocol
     * dereferences ctHeaderField, so a multipart/signed type needs a non-null field.
     */
    protected static boolean isSupportedThisContentType__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader) 
    {
        if (SBMIME.wideSameText(contentType, "multipart/signed"))
        {
            return SBMIME.wideSameText(ctHeaderField.getParamValue("protocol"), "application/pkcs7-signature")
                    || SBMIME.wideSameText(ctHeaderField.getParamValue("protocol"), "application/x-pkcs7-signature");
        }
        else
        {
            return SBMIME.wideSameText(contentType, "application/x-pkcs7-mime")
                    || SBMIME.wideSameText(contentType, "application/pkcs7-mime");
        }
    }

    protected static boolean isMultipart__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader) 
    {
        // Only multipart/signed is reported as multipart; enveloped and opaque signed parts are
        // single parts.
        return SBMIME.wideSameText(contentType, "multipart/signed");
    }

    protected final String getSenderAddress()
    {
        String result;
        // Uses this part's From address. If that is empty and the part is not the main part, it
        // falls back to the parent message's main part. With no part at all the result is an empty
        // string.
        if (fElMessagePart != null)
        {
            result = getSenderAddress(fElMessagePart);
            if ((result == null ? 0 : result.length()) == 0 && fElMessagePart.getParentMessage() != null
                    && fElMessagePart.getParentMessage().getMainPart() != fElMessagePart)
            {
                // fall back to the header of the main message part
                fElMessagePart.getParentMessage().getFrom();
                result = getSenderAddress(fElMessagePart.getParentMessage().getMainPart());
            }
        }
        else
        {
            result = "";
        }
        return result;
    }

    protected final String getSenderAddress(TElMessagePart thePart)
    {
        if (thePart != null)
        {
            TElMessageHeader h = thePart.getHeader();
            if (h != null)
            {
                // A raw From field is parsed once and replaces the original field with a mail
                // address list, so the header is changed as a side effect. If parsing fails and
                // the exception is not rethrown, the list is freed and the method returns an empty
                // string.
                TElMailAddressList ml = h.getMailAddressList(fromHeaderName, 0);
                if (ml == null)
                {
                    TElMessageHeaderField f = h.getField(fromHeaderName, 0);
                    if (f == null)
                    {
                        return "";
                    }
                    ml = new TElMailAddressList();
                    try
                    {
                        ml.parse(f.getBody());
                        h.deleteField(fromHeaderName, 0);
                        ml.setFieldName(fromHeaderName);
                        h.addMailAddressList(ml);
                    }
                    catch (Exception ee)
                    {
                        if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
                        {
                            throw ee;
                        }
                        Object[] temp = new Object[] {ml};
                        SBUtils.freeAndNil(temp);
                        ml = (TElMailAddressList) temp[0];
                    }
                }
                if (ml != null)
                {
                    TElMailAddress mail = ml.getAddressFromAll(0);
                    if (mail != null && mail.isAddress())
                    {
                        // Only the first address is used, lower-cased so it can be compared with
                        // lower-cased certificate e-mail values.
                        return SBChSUnicode.wideLowerCase(mail.getAddress());
                    }
                }
            }
        }
        return "";
    }

    // Fills the signing storage and the encryption storage from the configured encoder storages.
    protected final boolean loadCertificates(TElCustomCertStorage signCertStorage, TElCustomCertStorage cryptCertStorage)
    {
        String senderAddress = getSenderAddress();
        // Encoding requires a From address even for encryption only, because the lookup happens
        // before either storage is filled.
        if ((senderAddress == null ? 0 : senderAddress.length()) == 0)
        {
            throw new ElSMimeException(SBStrUtils.format("Field \"%s\" not defined.", new Object[] {"From"}));
        }
        if (signCertStorage != null)
        {
            signCertStorage.clear();
        }
        // The target storage is cleared first, so each assembly starts from an empty signing set.
        if (FEncoderSignCertStorage != null && signCertStorage != null)
        {
            TElStringList emails = new TElStringList();
            TElByteArrayList byteEmails = new TElByteArrayList();
            try
            {
                int last = FEncoderSignCertStorage.getCount() - 1;
                for (int i = 0; i <= last; i++)
                {
                    TElX509Certificate certificate = FEncoderSignCertStorage.getCertificate(i);
                    // without an explicit index, take certificates with a private key; otherwise only the chosen one
                    boolean candidate = (certificate.getPrivateKeyExists() && FSigningCertIndex < 0)
                            || (FSigningCertIndex >= 0 && FSigningCertIndex == i);
                    if (!candidate)
                    {
                        continue;
                    }
                    boolean matches;
                    // Matching uses subject e-mail values first, then the subject alternative name
                    // when bit 0x40 of getIncluded is set.
                    if (!FEncoderIgnoreCertAddress)
                    {
                        emails.clear();
                        certificate.getSubjectRDN().getValuesByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
                                byteEmails);
                        int lastEmail = byteEmails.getCount() - 1;
                        for (int j = 0; j <= lastEmail; j++)
                        {
                            emails.add(SBChSUnicode.wideLowerCase(SBUtils.stringOfBytes(byteEmails.getItem(j))));
                        }
                        matches = emails.indexOf(senderAddress) >= 0;
                        if (!matches)
                        {
                            matches = (certificate.getExtensions().getIncluded() & 0x40) != 0
                                    && certificate.getExtensions().getSubjectAlternativeName().getContent()
                                            .containsEmailAddress(senderAddress);
                        }
                    }
                    else
                    {
                        matches = true;
                    }
                    if (matches)
                    {
                        signCertStorage.add(certificate, true);
                        // Issuers come from the same source storage and stop at the first
                        // self-signed issuer. sign disables chain inclusion, so this is the only
                        // way issuers reach the signature.
                        if (!certificate.getSelfSigned() && fEncoderIncludeIssuerCertificates)
                        {
                            TElX509Certificate issuerCert = certificate;
                            for (int index = FEncoderSignCertStorage.getIssuerCertificate(issuerCert); index >= 0;
                                    index = FEncoderSignCertStorage.getIssuerCertificate(issuerCert))
                            {
                                issuerCert = FEncoderSignCertStorage.getCertificate(index);
                                if (!signCertStorage.isPresent(issuerCert))
                                {
                                    signCertStorage.add(issuerCert, false);
                                }
                                if (issuerCert.getSelfSigned())
                                {
                                    break;
                                }
                            }
                        }
                    }
                    // With an explicit index the scan stops right after that certificate, whether
                    // or not it matched. For example, index 2 in a five-certificate storage
                    // examines only i = 2.
                    if (FSigningCertIndex == i)
                    {
                        break;
                    }
                }
            }
            finally
            {
                {
                    Object[] temp1 = new Object[] {byteEmails};
                    SBUtils.freeAndNil(temp1);
                    byteEmails = (TElByteArrayList) temp1[0];
                }
                {
                    Object[] temp2 = new Object[] {emails};
                    SBUtils.freeAndNil(temp2);
                    emails = (TElStringList) temp2[0];
                }
            }
        }
        {
            String[] senderRef = new String[] {senderAddress};
            SBUtils.releaseString(senderRef);
        }

        if (cryptCertStorage != null)
        {
            cryptCertStorage.clear();
        }
        // Every distinct certificate in the caller's encryption storage becomes a recipient; no
        // address check applies here.
        if (FEncoderCryptCertStorage != null && cryptCertStorage != null)
        {
            int last = FEncoderCryptCertStorage.getCount() - 1;
            for (int i = 0; i <= last; i++)
            {
                TElX509Certificate certificate = FEncoderCryptCertStorage.getCertificate(i);
                if (!cryptCertStorage.isPresent(certificate))
                {
                    cryptCertStorage.add(certificate, true);
                }
            }
        }
        // The only return value is true; the failure paths throw instead.
        return true;
    }

    @Override
    protected boolean mustStoreMultiPartSourceData()
    {
        // True for a clear-signed multipart whose handler is not activated. decoderCheckSign later
        // reads the signed child back from the source stream by position.
        return (fElMessagePart != null)
                && !fElMessagePart.getIsActivatedMessagePartHandler()
                && isSignedOnlyClearFormat(fElMessagePart);
    }

    // Writes the Content-Type field matching the current S/MIME type.
    private void writeContentTypeField(TElStream aStream, String ACharset)
    {
        // Ordinal 1 writes the signed header and ordinal 2 the enveloped one. For signing with
        // encryption, the outer layer decides: enveloped when signing comes first, signed
        // otherwise.
        int smimeType = fSMimeType.fpcOrdinal();
        if (smimeType == 1)
        {
            writeSignedContentType(aStream, ACharset);
        }
        else if (smimeType == 2)
        {
            writeText(SBStrUtils.format(ENVELOPED_DATA_HEADER, new Object[] {ACharset}), aStream);
        }
        else if (!fEncoderSignBeforeCrypt)
        {
            writeSignedContentType(aStream, ACharset);
        }
        else
        {
            writeText(SBStrUtils.format(ENVELOPED_DATA_HEADER, new Object[] {ACharset}), aStream);
        }
    }

    /**
     * Clear format writes multipart/signed with micalg and boundary; otherwise the opaque
     * signed-data header is written.
     */
    private void writeSignedContentType(TElStream aStream, String ACharset)
    {
        if (!fEncoderSignOnlyClearFormat)
        {
            writeText(SBStrUtils.format(SIGNED_DATA_HEADER, new Object[] {ACharset}), aStream);
        }
        else
        {
            writeText(SBStrUtils.format(MULTIPART_SIGNED_HEADER, new Object[] {ACharset, fEncoderMicalg, fBoundary}),
                    aStream);
        }
    }

    /**
     * Called repeatedly during header and part assembly. State 0 chooses the S/MIME type and loads
     * certificates. State 1 rewrites aStream. States 4, 7, 8 and 9 decide how header fields are
     * written. Other states only act once a type has been chosen, and it always returns 0.
     */
    @Override
    protected int onAssemble(TAnsiStringMIMEStream aStream, String ACharset, TElHeaderEncoding Encoding, String fieldText,
            String ContentType, TElOnAssembleState state, int fieldIndex, String src, TSBBoolean aSinglePartOverride,
            TSBBoolean returnHandlerAsNonDecodedPart) 
    {
        // The override output starts false on every call, and only the field branches below set
        // it.
        TSBBoolean.assign(false).fpcDeepCopy(aSinglePartOverride);
        if (!TSBBoolean.assign(returnHandlerAsNonDecodedPart))
        {
            if (state.fpcOrdinal() == 0 || fSMimeType.fpcOrdinal() != 0)
            {
                switch (state.fpcOrdinal())
                {
                    case 0:
                        // Resources from a previous assembly are released before a new type is
                        // chosen.
                        releaseResources();
                        // Nothing is set up without a parent message, and the type then stays
                        // unknown so later states are skipped.
                        if ((getEncoderSigned() || getEncoderCrypted()) && fElMessagePart.getParentMessage() != null)
                        {
                            if (getEncoderSigned() && getEncoderCrypted())
                            {
                                fSMimeType = TElSMimeType.smtSignAndCrypt;
                                FIntEncoderCryptCertStorage = new TElMemoryCertStorage(null);
                                FIntEncoderSignCertStorage = new TElMemoryCertStorage(null);
                            }
                            else if (getEncoderSigned())
                            {
                                fSMimeType = TElSMimeType.smtSignOnly;
                                FIntEncoderSignCertStorage = new TElMemoryCertStorage(null);
                            }
                            else
                            {
                                if (!getEncoderCrypted())
                                {
                                    return 0;
                                }
                                fSMimeType = TElSMimeType.smtCryptOnly;
                                FIntEncoderCryptCertStorage = new TElMemoryCertStorage(null);
                            }
                            // loadCertificates either returns true or throws, so the boundary is
                            // generated whenever setup gets this far.
                            if (loadCertificates(FIntEncoderSignCertStorage, FIntEncoderCryptCertStorage))
                            {
                                fBoundary = TElMultiPartList.generateBoundary();
                            }
                        }
                        break;
                    case 1:
                        if (!TSBBoolean.or(aSinglePartOverride, returnHandlerAsNonDecodedPart))
                        {
                            try
                            {
                                // Rewrites aStream in place, because source and destination are
                                // the same stream. The finally block releases the internal
                                // storages even when signing or encryption throws.
                                int smimeType = fSMimeType.fpcOrdinal();
                                if (smimeType == 1)
                                {
                                    assembleSigned(aStream, aStream, false, fEncoderSignOnlyClearFormat, ACharset, Encoding);
                                }
                                else if (smimeType == 2)
                                {
                                    assembleEncrypted(aStream, aStream, false, ACharset, Encoding);
                                }
                                else
                                {
                                    assembleSignedAndEncrypted(aStream, ACharset, Encoding);
                                }
                            }
                            finally
                            {
                                releaseResources();
                            }
                        }
                        else
                        {
                            releaseResources();
                        }
                        break;
                    case 4:
                        // While content fields are hidden the override stays false here. The field
                        // handling in state 8 does the replacing instead.
                        if (!fHideContentFields)
                        {
                            TSBBoolean.assign(true).fpcDeepCopy(aSinglePartOverride);
                        }
                        break;
                    case 7:
                        // Reset at the start of each field pass, so state 9 can tell whether a
                        // Content-Type field was met during this pass.
                        fContentTypeHandled = false;
                        break;
                    case 8:
                    {
                        TElMessageHeaderField f = fElMessagePart.getHeader().getField(fieldIndex);
                        if (f != null)
                        {
                            if (!fHideContentFields)
                            {
                                // In normal assembly Content-Type and Content-Transfer-Encoding
                                // are not overridden. Other fields are overridden when they are
                                // message-scope fields, or when root header fields are not being
                                // signed.
                                if (!SBMIME.wideSameText(f.getName(), "Content-Type")
                                        && !SBMIME.wideSameText(f.getName(), "Content-Transfer-Encoding"))
                                {
                                    TSBBoolean.assign(SBMIME.isMessageScopeField(f.getName()) || !fEncoderSignRootHeader)
                                            .fpcDeepCopy(aSinglePartOverride);
                                }
                                else
                                {
                                    TSBBoolean.assign(false).fpcDeepCopy(aSinglePartOverride);
                                }
                            }
                            else if (SBMIME.wideSameText(f.getName(), "Content-Type"))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(aSinglePartOverride);
                                fContentTypeHandled = true;
                                writeContentTypeField(aStream, ACharset);
                            }
                            else if (SBMIME.wideSameText(f.getName(), "Content-Transfer-Encoding")
                                    || SBMIME.wideSameText(f.getName(), "Content-Disposition"))
                            {
                                TSBBoolean.assign(true).fpcDeepCopy(aSinglePartOverride);
                            }
                        }
                        break;
                    }
                    case 9:
                        // If the header had no Content-Type field, the S/MIME one is written here
                        // at the end, so the entity always gets exactly one.
                        if (!fContentTypeHandled && fHideContentFields)
                        {
                            fContentTypeHandled = true;
                            writeContentTypeField(aStream, ACharset);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        else if (state.fpcOrdinal() == 1)
        {
            // Even when the handler is returned as a non-decoded part, the internal storages are
            // still released at state 1.
            releaseResources();
        }
        return 0;
    }

    public final void setEncoderMicalg(String value) 
    {
        // Accepts a name from the supported list in any letter case and stores it lower-cased, so
        // "SHA256" becomes "sha256". Empty or unknown names throw, and the old value is kept.
        String vLower = SBStrUtils.lowerCase(value);
        if ((vLower == null ? 0 : vLower.length()) <= 0 || (!SBStrUtils.sameText(vLower, "sha1")
                && !SBStrUtils.sameText(vLower, "md5")
                && !SBStrUtils.sameText(vLower, "sha256")
                && !SBStrUtils.sameText(vLower, "sha384")
                && !SBStrUtils.sameText(vLower, "sha512")
                && !SBStrUtils.sameText(vLower, "sha3-256")
                && !SBStrUtils.sameText(vLower, "sha3-384")
                && !SBStrUtils.sameText(vLower, "sha3-512")
                && !SBStrUtils.sameText(vLower, "blake2s-128")
                && !SBStrUtils.sameText(vLower, "blake2s-160")
                && !SBStrUtils.sameText(vLower, "blake2s-224")
                && !SBStrUtils.sameText(vLower, "blake2s-256")
                && !SBStrUtils.sameText(vLower, "blake2b-160")
                && !SBStrUtils.sameText(vLower, "blake2b-256")
                && !SBStrUtils.sameText(vLower, "blake2b-384")
                && !SBStrUtils.sameText(vLower, "blake2b-512")))
        {
            throw new ElSMimeException(SBStrUtils.format("Value \"%s\" for %s not supported",
                    new Object[] {value, "EncoderMicalg"}));
        }
        fEncoderMicalg = vLower;
    }

    public final void setEncoderCryptAlgorithm(int value)
    {
        // Only these ten algorithm identifiers are accepted; any other value throws and leaves the
        // setting unchanged.
        if (value != 28673 && value != 28674 && value != 28675 && value != 28676 && value != 28677
                && value != 28678 && value != 28679 && value != 29954 && value != 29955 && value != 29956)
        {
            throw new ElSMimeException(SBStrUtils.format("Unsupported encryption algorithm \"%d\"",
                    new Object[] {Integer.valueOf(value)}));
        }
        fEncoderCryptAlgorithm = value;
    }

    public final void setEncoderCryptBitsInKey(int value)
    {
        // The bounds are inclusive: 32 and 256 are stored, while 16 or 512 throw.
        if (value < 32 || value > 256)
        {
            throw new ElSMimeException(SBStrUtils.format("Value \"%s\" for %s not supported",
                    new Object[] {SBStrUtils.intToStr(value), "EncoderCryptBitsInKey"}));
        }
        fEncoderCryptBitsInKey = value;
    }

    @Override
    protected int onParse(TElStream originalData, String originalContentType, String headerCharset, String bodyCharset,
            short options, boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset,
            boolean bActivatePartHandlers, TElOnParseState state, int partsCount, TSBBoolean singlePartOverride,
            TSBBoolean returnHandlerAsNonDecodedPart)
    {
        int result = 0;
        // Decoding runs only at state 15, and not when both override flags are set. It uses this
        // handler as root. A failed decode returns 9, a success with flags set returns 1, and a
        // clean success returns 0.
        if (state.fpcOrdinal() == 15 && !TSBBoolean.and(singlePartOverride, returnHandlerAsNonDecodedPart))
        {
            if (!decoderDecode(headerCharset, bodyCharset, options, ignoreHeaderNativeCharset, ignoreBodyNativeCharset,
                    bActivatePartHandlers, this))
            {
                result = 9;
            }
            else if (fErrors != 0)
            {
                result = 1;
            }
        }
        return result;
    }

    protected void releaseResources()
    {
        // Resetting the type makes onAssemble ignore later states until the next initialization.
        fSMimeType = TElSMimeType.smtUnknown;
        {
            Object[] temp = new Object[] {FIntEncoderSignCertStorage};
            SBUtils.freeAndNil(temp);
            FIntEncoderSignCertStorage = (TElMemoryCertStorage) temp[0];
        }
        {
            Object[] temp1 = new Object[] {FIntEncoderCryptCertStorage};
            SBUtils.freeAndNil(temp1);
            FIntEncoderCryptCertStorage = (TElMemoryCertStorage) temp1[0];
        }
        fHideContentFields = false;
        {
            String[] boundaryRef = new String[] {fBoundary};
            SBUtils.releaseString(boundaryRef);
            fBoundary = boundaryRef[0];
        }
    }

    @Override
    protected void setError() 
    {
        // Text is built only when flags are set; otherwise the base class sets the error.
        if (fErrors != 0) 
        {
            fErrorText = "";
            // messages are appended from the highest error flag down to the lowest
            for (int flag = 32767; flag >= 1; flag--)
            {
                if (flag == (fErrors & flag))
                {
                    switch (flag)
                    {
                        case 1:
                            // Each message starts with a space. For example, fErrors = 0x12
                            // produces " Signing certificate mismatch. Signature part not found.",
                            // in that order.
                            fErrorText = fErrorText + " Cannot check S/MIME Message. Message was corrupted.";
                            break;
                        case 2:
                            fErrorText = fErrorText + " Signature part not found.";
                            break;
                        case 4:
                            fErrorText = fErrorText + " Body part not found.";
                            break;
                        case 8:
                            fErrorText = fErrorText + " Invalid signature.";
                            break;
                        case 16:
                            fErrorText = fErrorText + " Signing certificate mismatch.";
                            break;
                        case 32:
                            fErrorText = fErrorText + " Encrypting certificate mismatch.";
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        else
        {
            super.setError();
        }
    }

    protected void sign(TElStream origStream, TElStream destStream, TElCustomCertStorage signCertStorage, int hashAlgorithm,
            boolean includeContent, boolean detached)
    {
        // Builds a one-shot signer from the encoder settings and signs the whole source into
        // destStream, attached or detached. Any non-zero result becomes ElSMimeException 81928
        // with that code, and the signer is freed either way.
        TElSMIMEMessageSigner signer = new TElSMIMEMessageSigner(null);
        try
        {
            signer.setCryptoProviderManager(FCryptoProviderManager);
            signer.setCertStorage(signCertStorage);
            signer.setHashAlgorithm(hashAlgorithm);
            signer.setSigningTime(FEncoderSignTime);
            signer.setIncludeCertificates(fEncoderIncludeCertificate);
            // The chain is not added by the signer; loadCertificates has already put issuers into
            // the storage when fEncoderIncludeIssuerCertificates is set.
            signer.setIncludeChain(false);
            int res = signer.sign(origStream, destStream, detached, 0L);
            if (res != 0)
            {
                throw new ElSMimeException(81928, res, "Failed to sign data");
            }
        }
        finally
        {
            Object[] temp = new Object[] {signer};
            SBUtils.freeAndNil(temp);
            signer = (TElSMIMEMessageSigner) temp[0];
        }
    }

    public TElMessagePartHandlerSMime()
    {
    }

    /**
     * Emulates a virtual constructor. A procedure value is bound to the
     * create__fpcvirtualclassmethod__ method found on cls and invoked, so a subclass that supplies
     * its own method of that name controls which handler is built.
     */
    public static TElMessagePartHandlerSMime create(Class<? extends TElMessagePartHandler> cls, TObject aMessagePart)
    {
        __fpc_virtualclassmethod_pv_t234 method = new __fpc_virtualclassmethod_pv_t234();
        new __fpc_virtualclassmethod_pv_t234(cls, "create__fpcvirtualclassmethod__",
                new Class[] {Class.class, TObject.class}).fpcDeepCopy(method);
        return method.invoke(aMessagePart);
    }

    public static TElMessagePartHandlerSMime create__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            TObject aMessagePart)
    {
        // This class's variant just calls the constructor, which runs clear.
        return new TElMessagePartHandlerSMime(aMessagePart);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public static String getDescription(Class<? extends TElMessagePartHandler> cls)
    {
        // Forwards to the base class entry point. This class's own variant, below, returns
        // "SMIME".
        return TElMessagePartHandler.getDescription(cls);
    }

    public static String getDescription__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls)
    {
        return "SMIME";
    }

    protected static boolean isAttachment(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isAttachment(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isAttachment__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isAttachment__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isAudio(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isAudio(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isAudio__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isAudio__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isImage(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isImage(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isImage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isImage__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isInline(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isInline(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isInline__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isInline__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isMessage(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isMessage(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isMessage__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isMessage__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isMultipart(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isMultipart(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isSupportedThisBody(Class<? extends TElMessagePartHandler> cls, TElMessagePart aPart,
            TObject[] messagePartHandler)
    {
        // The reference is passed through a fresh one-element array and copied back, so a handler
        // set by the base method reaches the caller.
        TObject[] handlerRef = new TObject[] {messagePartHandler[0]};
        boolean result = TElMessagePartHandler.isSupportedThisBody(cls, aPart, handlerRef);
        messagePartHandler[0] = handlerRef[0];
        return result;
    }

    protected static boolean isSupportedThisBody__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            TElMessagePart aPart, TObject[] messagePartHandler)
    {
        TObject[] handlerRef = new TObject[] {messagePartHandler[0]};
        boolean result = TElMessagePartHandler.isSupportedThisBody__fpcvirtualclassmethod__(cls, aPart, handlerRef);
        messagePartHandler[0] = handlerRef[0];
        return result;
    }

    protected static boolean isSupportedThisContentType(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isSupportedThisContentType(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isText(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isText(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isTextPlain(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isTextPlain(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isTextPlain__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        // Both text checks are false for this handler, so S/MIME parts are never treated as text
        // or plain text.
        return false;
    }

    protected static boolean isText__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return false;
    }

    protected static boolean isVideo(Class<? extends TElMessagePartHandler> cls, String contentType,
            TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isVideo(cls, contentType, ctHeaderField, messageHeader);
    }

    protected static boolean isVideo__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls,
            String contentType, TElMessageHeaderField ctHeaderField, TElMessageHeader messageHeader)
    {
        return TElMessagePartHandler.isVideo__fpcvirtualclassmethod__(cls, contentType, ctHeaderField, messageHeader);
    }

    public TElCustomCertStorage getCertificatesStorage() { return fCertificatesStorage; }
    /**
     * This storage fills slot 0 for decryption and verification in assignCertStorages and
     * decoderCheckSign. It is used only when it holds at least one certificate.
     */
    public void setCertificatesStorage(TElCustomCertStorage cs) { fCertificatesStorage = cs; }

    public TElCustomCryptoProviderManager getCryptoProviderManager() { return FCryptoProviderManager; }
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) { FCryptoProviderManager = value; }

    /**
     * Filled by copyCertIDs during decoding; the handler owns the list, and clear frees it.
     */
    public TSBObjectList getDecoderCertIDs() { return FDecoderCertIDs; }

    public int getDecoderCryptAlgorithm() { return FDecoderCryptAlgorithm; }

    public TElCustomCertStorage getDecoderCryptCertStorage() { return fDecoderCryptCertStorage; }

    protected TElMessagePart getDecoderDecodedPart() { return fDecoderDecodedPart; }
    protected void setDecoderDecodedPart(TElMessagePart value) { fDecoderDecodedPart = value; }

    public int getDecoderHashAlgorithm() { return FDecoderHashAlgorithm; }

    /**
     * Read from the root handler by the decoders to decide whether issuer chains are added to the
     * collected storages.
     */
    public boolean getDecoderIncludeIssuerCertificates() { return fDecoderIncludeIssuerCertificates; }
    public void setDecoderIncludeIssuerCertificates(boolean value) { fDecoderIncludeIssuerCertificates = value; }

    public TElCustomCertStorage getDecoderSignCertStorage() { return fDecoderSignCertStorage; }

    public Date getDecoderSignTime() { return FDecoderSignTime; }

    public boolean getEncoderAlignEncryptedKey() { return FEncoderAlignEncryptedKey; }
    public void setEncoderAlignEncryptedKey(boolean value) { FEncoderAlignEncryptedKey = value; }

    public int getEncoderCryptAlgorithm() { return fEncoderCryptAlgorithm; }

    public int getEncoderCryptBitsInKey() { return fEncoderCryptBitsInKey; }

    public final void setEncoderCryptCertStorage(TElCustomCertStorage value) { FEncoderCryptCertStorage = value; }
    public TElCustomCertStorage getEncoderCryptCertStorage() { return FEncoderCryptCertStorage; }

    public boolean getEncoderCrypted() { return fEncoderCrypted; }
    public void setEncoderCrypted(boolean value) { fEncoderCrypted = value; }

    public boolean getEncoderIgnoreCertAddress() { return FEncoderIgnoreCertAddress; }
    public void setEncoderIgnoreCertAddress(boolean value) { FEncoderIgnoreCertAddress = value; }

    public boolean getEncoderIncludeCertificate() { return fEncoderIncludeCertificate; }
    public void setEncoderIncludeCertificate(boolean value) { fEncoderIncludeCertificate = value; }

    public boolean getEncoderIncludeIssuerCertificates() { return fEncoderIncludeIssuerCertificates; }
    public void setEncoderIncludeIssuerCertificates(boolean value) { fEncoderIncludeIssuerCertificates = value; }

    public String getEncoderMicalg() { return fEncoderMicalg; }

    public boolean getEncoderSignBeforeCrypt() { return fEncoderSignBeforeCrypt; }
    public void setEncoderSignBeforeCrypt(boolean value) { fEncoderSignBeforeCrypt = value; }

    public final void setEncoderSignCertStorage(TElCustomCertStorage value) { FEncoderSignCertStorage = value; }
    public TElCustomCertStorage getEncoderSignCertStorage() { return FEncoderSignCertStorage; }

    public boolean getEncoderSignOnlyClearFormat() { return fEncoderSignOnlyClearFormat; }
    public void setEncoderSignOnlyClearFormat(boolean value) { fEncoderSignOnlyClearFormat = value; }

    public boolean getEncoderSignRootHeader() { return fEncoderSignRootHeader; }
    public void setEncoderSignRootHeader(boolean value) { fEncoderSignRootHeader = value; }

    public Date getEncoderSignTime() { return FEncoderSignTime; }
    public void setEncoderSignTime(Date value) { FEncoderSignTime = value; }

    public boolean getEncoderSigned() { return fEncoderSigned; }
    public void setEncoderSigned(boolean value) { fEncoderSigned = value; }

    /**
     * Bit flags from the last decode; setError turns the bits 1 to 32 into text.
     */
    public short getErrors() { return fErrors; }

    public int getSigningCertIndex() { return FSigningCertIndex; }
    /**
     * Use -1 to sign with any certificate that has a private key and matches the sender; see
     * loadCertificates.
     */
    public void setSigningCertIndex(int value) { FSigningCertIndex = value; }

    public boolean getUseSystemCertificates() { return fUseSystemCertificates; }
    public void setUseSystemCertificates(boolean value) { fUseSystemCertificates = value; }

    /**
     * Procedure-value wrapper that create uses to call the class method by name with a Class and a
     * TObject argument.
     */
    private static final class __fpc_virtualclassmethod_pv_t234 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t234()
        {
        }

        public __fpc_virtualclassmethod_pv_t234(Object o, String methodName, Class[] paramTypes)
        {
            super(o, methodName, paramTypes);
        }

        public __fpc_virtualclassmethod_pv_t234(TMethod method)
        {
            super(method);
        }

        public final TElMessagePartHandlerSMime invoke(TObject aMessagePart)
        {
            // The reflective call returns Object, which is cast to this handler type, so the bound
            // method must return a TElMessagePartHandlerSMime.
            return (TElMessagePartHandlerSMime) invokeObjectFunc(new Object[] {aMessagePart});
        }
    }
}
