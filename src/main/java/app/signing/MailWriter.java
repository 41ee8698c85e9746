/*
 * Builds a MIME mail message from a MailMessageEntry and writes it, optionally S/MIME-signed,
 * encrypted or both, to a stream, a file path or a byte array. Public setters and getters fill
 * mailMessage, the certificate lists and the encoding options. writeTo, writeMessageToPath and
 * getMessageBytes all lead into writeMessage. writeMessage checks the inputs and runs
 * setupStructure, setSecurity and applyHeaders on a fresh TElMessage, firing an intercept hook
 * after each stage. It then assembles the message and copies generated header values back into
 * mailMessage through readBackHeaders. The two certificate storages exist only for the length of
 * one writeMessage call.
 */
package app.signing;

import java.io.OutputStream;
import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElTempFileStream;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElMultiPartList;
import obnorix.MIME.TElPlainTextPart;
import obnorix.SMIME.TElMessagePartHandlerSMime;

public class MailWriter extends BaseSigner {
    /**
     * Set only when the owner passed to the constructor implements MailWriterEvents; otherwise it
     * stays null.
     */
    protected MailWriterEvents host;
    /**
     * Kept in the range 0 to 3 by setEncoding, and turned into a library code by
     * AttributeCodec.encodingCode when the message is assembled.
     */
    protected int encoding;
    protected String charset;
    protected CertificateWrapperList encryptionCertificates;
    protected FileEntry settings;
    protected int headerEncoding;
    /**
     * Decides whether the signing certificate goes into the signature; setSecurity overrides it to
     * true whenever extra certificates are supplied.
     */
    protected boolean includeSigningCertificate;
    protected String mailerName;
    protected MailMessageEntry mailMessage;
    protected String textBody;
    protected MailSecurityOptions signOptions;
    protected CertificateWrapper signingCertificate;
    protected CertificateWrapperList extraCertificates;
    protected String tempPath;
    protected int bodyEncoding;
    /**
     * Created by setSecurity for a single write and released and nulled at the end of
     * writeMessage, whether the write succeeds or fails.
     */
    protected TElMemoryCertStorage encryptionCertStorage;
    protected TElMemoryCertStorage signCertStorage;
    /**
     * Only advanced in test mode and never reset, so boundary numbers keep counting up across
     * messages written by the same instance.
     */
    protected int boundaryCounter;
    protected boolean testMode;

    /**
     * Sets defaults for every field: utf-8 charset, encodings 0, signing certificate included, no
     * temp path and test mode off. It also initialises AttributeCodec and the Registry singleton
     * before the writer is used.
     */
    public MailWriter(Object owner, Object parent) {
        super(owner, parent);
        if (owner instanceof MailWriterEvents) {
            this.host = (MailWriterEvents) owner;
        }
        AttributeCodec.initialize();
        this.encoding = 0;
        this.charset = "utf-8";
        this.encryptionCertificates = new CertificateWrapperList();
        this.settings = new FileEntry();
        this.headerEncoding = 0;
        this.includeSigningCertificate = true;
        this.mailerName = CoreUtils.emptyString();
        this.mailMessage = new MailMessageEntry();
        this.textBody = CoreUtils.emptyString();
        this.signOptions = new MailSecurityOptions();
        this.signingCertificate = null;
        this.extraCertificates = new CertificateWrapperList();
        this.tempPath = CoreUtils.emptyString();
        this.bodyEncoding = 0;
        this.encryptionCertStorage = null;
        this.signCertStorage = null;
        this.boundaryCounter = 0;
        this.testMode = false;
        Registry.getInstance().initialize();
    }

    public int addAttachment(String fileRef, byte[] data) {
        return this.mailMessage.addAttachmentData(fileRef, data);
    }

    public int addAttachmentData(byte[] data) {
        return this.mailMessage.addAttachmentBytes(data);
    }

    /**
     * In test mode the counter is pre-incremented before use, so the first call returns
     * "---=_Test_Boundary_1" and the second returns "---=_Test_Boundary_2". Outside test mode it
     * returns CoreUtils.emptyString() and leaves the counter untouched.
     */
    protected String nextBoundary() {
        String str;
        if (this.testMode) {
            String intToString = CoreUtils.intToString(++this.boundaryCounter);
            str = "---=_Test_Boundary_";
            if (intToString != null) {
                str = "---=_Test_Boundary_".concat(intToString);
            }
        } else {
            str = CoreUtils.emptyString();
        }
        return str;
    }

    /**
     * Maps the code that HashAlgorithms.digestAlgorithmCode gives for the name to the lowercase
     * micalg names listed. Any other code, including an unrecognised name, returns the input
     * string unchanged, so names outside this table pass through as given.
     */
    protected String getDigestAlgorithmName(String algorithm) {
        switch (HashAlgorithms.digestAlgorithmCode(algorithm)) {
            case 28944:
                return "sha3-384";
            case 28945:
                return "sha3-512";
            case 28946:
                return "sha3-256";
            case 28947:
                return "blake2s-128";
            case 28948:
                return "blake2s-160";
            case 28949:
                return "blake2s-224";
            case 28950:
                return "blake2s-256";
            case 28951:
                return "blake2b-160";
            case 28952:
                return "blake2b-256";
            case 28953:
                return "blake2b-384";
            case 28954:
                return "blake2b-512";
            default:
                return algorithm;
        }
    }

    /**
     * Accepts only 0 to 3. A value outside that range is reported through throwIntError before the
     * assignment.
     */
    public void setEncoding(int value) {
        if (value < 0 || value > 3) {
            CoreUtils.throwIntError(1048580, "Invalid mail encoding");
        }
        this.encoding = value;
    }

    /**
     * The identity check makes re-setting the same wrapper a no-op. Otherwise the old wrapper is
     * dropped, and a non-null value is stored as a new wrapper that holds the result of clone(...,
     * true), not the caller's object; null just clears it.
     */
    public void setSigningCertificate(CertificateWrapper value) {
        if (value == this.signingCertificate) {
            return;
        }
        CoreUtils.ignore(this.signingCertificate);
        this.signingCertificate = null;
        if (value == null) {
            return;
        }
        this.signingCertificate = new CertificateWrapper();
        value.getCertificate().clone(this.signingCertificate.getCertificate(), true);
    }

    /**
     * Contents are copied into the writer's own list, which is cleared for null. The identity
     * check avoids copying a list onto itself when a caller passes back the list from
     * getEncryptionCertificates.
     */
    public void setEncryptionCertificates(CertificateWrapperList value) {
        if (value == this.encryptionCertificates) {
            return;
        }
        if (value == null) {
            this.encryptionCertificates.clear();
        } else {
            this.encryptionCertificates.copyFrom(value);
        }
    }

    public void setSender(MailAddressEntry value) {
        this.mailMessage.setSenderAddress(value);
    }

    public void addAddresses(MailAddressEntryList value) {
        this.mailMessage.setCc(value);
    }

    /**
     * Entries whose comment is empty are added to target as plain addresses. Entries that share a
     * non-empty comment are collected into one named group, which is added to target the first
     * time that comment is seen. Example: comments "", "Team" and "team" give one plain address
     * and one group named "Team" holding two members, because the lookup list ignores case.
     */
    protected void copyAddresses(MailAddressEntryList source, TElMailAddressList target) {
        if (source == null || target == null) {
            return;
        }
        // The target is cleared even when source is empty, so an empty source leaves an empty
        // header list.
        target.clear();
        if (source.count() == 0) {
            return;
        }
        // Maps each group name to its TElMailAddressGroup so later entries with the same comment
        // reuse that group instead of adding a duplicate.
        TElStringList values = new TElStringList();
        Throwable throwable = null;
        try {
            values.setCaseSensitive(false);
            int i = source.count();
            int index = 0;
            int len = (i - 1);
            if (len >= 0) {
                do {
                    MailAddressEntry address = source.getMailAddress(index);
                    if (CoreUtils.isNullOrEmpty(address.getComment())) {
                        target.addAddress(address.getName(), address.getAddress());
                    } else {
                        TElMailAddressGroup group = null;
                        int j = values.indexOf(address.getComment());
                        if (j >= 0) {
                            Object value = values.getObject(j);
                            if (!(value instanceof TElMailAddressGroup)) {
                                group = null;
                            } else {
                                group = (TElMailAddressGroup) value;
                            }
                        } else {
                            group = new TElMailAddressGroup();
                            group.setName(address.getComment());
                            target.addGroup(group, false);
                            values.addObject((group.getName()), group);
                        }
                        group.addAddress(address.getName(), address.getAddress());
                    }
                    index++;
                } while (index != i);
            }
        } catch (Throwable t) {
            throwable = t;
        }
        // The lookup list is released on both the success and the failure path, before any
        // captured throwable is rethrown.
        CoreUtils.ignore(values);
        if (throwable != null) throw rethrow(throwable);
    }

    /**
     * Fills a part from an attachment entry: the data (length 0 when the data is null), the
     * optional Content-ID and description, then the type and an "attachment" disposition.
     */
    protected void setPartContent(MailAttachmentEntry attachment, TElMessagePart part) {
        byte[] data = attachment.getData();
        {
            byte[] dataForLength = attachment.getData();
            part.setData(data, 0, dataForLength != null ? dataForLength.length : 0);
        }
        if (!CoreUtils.isNullOrEmpty(attachment.getTag())) {
            part.setContentID(attachment.getTag(), false);
        }
        if (!CoreUtils.isNullOrEmpty(attachment.getLabel())) {
            part.setContentDescription(attachment.getLabel(), false);
        }
        setPartType(attachment, part);
        setContentDisposition(attachment, false, part);
    }

    /**
     * Content type and subtype of an attachment's part.
     */
    protected void setPartType(MailAttachmentEntry attachment, TElMessagePart part) {
        String tmpType;
        // With no domain the top type is "application" and the subtype is the mailbox value, or
        // "octet-stream" when that is empty too. With a domain set, both values are used as given,
        // even when the mailbox is empty.
        if (CoreUtils.isNullOrEmpty(attachment.getDomain())) {
            part.setContentType("application", false);
            if (CoreUtils.isNullOrEmpty(attachment.getMailbox())) {
                tmpType = "octet-stream";
            } else {
                tmpType = attachment.getMailbox();
            }
        } else {
            part.setContentType(attachment.getDomain(), false);
            tmpType = attachment.getMailbox();
        }
        part.setContentSubtype(tmpType, false);
    }

    protected void setContentDisposition(MailAttachmentEntry attachment, boolean inline, TElMessagePart part) {
        TElMessageHeaderField field = null;
        // The disposition is set first so the header field exists, then it is read back and its
        // parameters are rebuilt from scratch. If the field cannot be found, no parameters are
        // added.
        part.setContentDisposition(inline ? "inline" : "attachment", true);
        field = part.getHeader().getField("Content-Disposition", 0);
        if (field == null) {
            return;
        }
        field.clearParams();
        if (!CoreUtils.isNullOrEmpty(attachment.getText())) {
            field.addParam("filename", attachment.getText());
        }
        if (!CoreUtils.isNullOrZero(attachment.getSentDate())) {
            field.addParam("creation-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(attachment.getSentDate()));
        }
        if (!CoreUtils.isNullOrZero(attachment.getCreatedDate())) {
            field.addParam("modification-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(attachment.getCreatedDate()));
        }
        if (!CoreUtils.isNullOrZero(attachment.getModifiedDate())) {
            field.addParam("read-date", SBDateUtils.universalDateTimeToRFC822DateTimeString(attachment.getModifiedDate()));
        }
        // A negative size leaves the size parameter out, while zero is still written, for example
        // size=0.
        if (attachment.getSize() >= 0) {
            field.addParam("size", CoreUtils.longToString(attachment.getSize()));
        }
    }

    public void addPart(MailAttachmentEntryList value) {
        this.mailMessage.setAttachments(value);
    }

    /**
     * Copies the given entry into the writer's own mailMessage, or resets that entry's fields for
     * null, so mailMessage is never replaced or set to null by this setter.
     */
    public void setMailMessage(MailMessageEntry value) {
        if (value == this.mailMessage) {
            return;
        }
        if (value == null) {
            this.mailMessage.resetFields();
        } else {
            this.mailMessage.copyFrom(value);
        }
    }

    public void setHeaderFields(HostEntryList value) {
        this.mailMessage.setHeaders(value);
    }

    /**
     * Output goes through a memory stream when no TempPath setting is set, and through a temp-file
     * stream in that directory otherwise. The stream is closed after writeMessage even if it
     * fails, and the original throwable is then rethrown unwrapped.
     */
    public void writeTo(OutputStream value) {
        TElStream target;
        Throwable throwable = null;
        if (CoreUtils.isNullOrEmpty(this.tempPath)) {
            target = new TElMemoryStream(null, value);
        } else target = new TElTempFileStream(this.tempPath, value);
        try {
            writeMessage(target);
        } catch (Throwable t) {
            throwable = t;
        }
        target.close();
        CoreUtils.ignore(target);
        if (throwable != null) throw rethrow(throwable);
    }

    @Override
    protected void applySetting(String key, String value) {
        // Setting names match without regard to case, and unknown names fall through to the base
        // class. BitsInKey is stored through signOptions.setVersion, which getEncryptionKeyBits
        // reads as an explicit key length.
        if (CoreUtils.equalsIgnoreCaseNullable(key, "BitsInKey")) {
            this.signOptions.setVersion(Options.instance.validateInt(value));
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeSigningCertificate")) {
            this.includeSigningCertificate = Options.instance.validateBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
            this.tempPath = Options.instance.asText(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TestMode")) {
            this.testMode = Options.instance.validateBoolean(value);
        } else {
            super.applySetting(key, value);
        }
    }

    /**
     * The checks run in this order and each one stops the write before any message object exists.
     * They require an output stream and a message, at least one address from getFrom(), and a
     * Sender address when getFrom() holds more than one.
     */
    protected void writeMessage(TElStream stream) {
        if (stream == null) {
            CoreUtils.throwIntError(1048577, "No output stream provided");
        }
        if (this.mailMessage == null) {
            CoreUtils.throwIntError(1048578, "No mail message has been provided");
        }
        if (getFrom() == null || getFrom().count() == 0) {
            CoreUtils.throwIntError(1048578, "The From address is empty; at least one address is required");
        }
        if (getFrom().count() > 1 &&
                (getSender() == null || CoreUtils.isNullOrEmpty(getSender().getAddress()))) {
            CoreUtils.throwIntError(1048578, "A non-empty Sender address is required in case of several From addresses");
        }
        // When signing is requested, the signing certificate must be present and carry a private
        // key. setSecurity later reads signingCertificate without its own null check.
        if (signOptions.isAddTimestamp() &&
                (signingCertificate == null || signingCertificate.getCertificate() == null)) {
            CoreUtils.throwIntError(1048578, "No signing certificate is provided");
        }
        if (signOptions.isAddTimestamp() &&
                !signingCertificate.getCertificate().getPrivateKeyExists()) {
            CoreUtils.throwIntError(1048581, "The certificate does not have an associated private key");
        }
        // Encryption requires at least one certificate in encryptionCertificates.
        if (signOptions.isIncludeCertificates() &&
                (encryptionCertificates == null || encryptionCertificates.count() == 0)) {
            CoreUtils.throwIntError(1048578, "No encryption certificate(s) provided");
        }
        TElMessage msg = new TElMessage(false, mailMessage.getMimeVersion());
        Throwable throwable = null;
        try {
            // The order matters. setSecurity attaches its handler to the main part that
            // setupStructure has just set, and each intercept hook sees the message after the
            // stage it names.
            fireIntercept(0, "MailWriter.BeforeSetupStructure.Message", msg);
            setupStructure(msg);
            fireIntercept(0, "MailWriter.AfterSetupStructure.Message", msg);
            setSecurity(msg);
            fireIntercept(0, "MailWriter.AfterSetupSecurity.Message", msg);
            applyHeaders(msg);
            fireIntercept(0, "MailWriter.AfterSetupHeader.Message", msg);
            int res = 0;
            try {
                // The charset and the three encodings are passed as library codes. Assembly is
                // where signing and encryption actually run through the handler attached by
                // setSecurity.
                res = msg.assembleMessage(stream, charset,
                        AttributeCodec.headerEncodingCode(headerEncoding),
                        AttributeCodec.encodingCode(bodyEncoding),
                        AttributeCodec.encodingCode(encoding), false);
                fireIntercept(0, "MailWriter.Assembled.Message", msg);
            } catch (Exception e) {
                StreamUtils.throwCoded(e, 22020097,
                        "Failed to assemble the mail message");
            }
            // Only result codes 0 and 1 count as success; any other value raises a formatted error
            // that includes the code.
            if (res != 0 && res != 1) {
                CoreUtils.throwFormattedIntError(22020097,
                        "Failed to assemble a message with error code %d",
                        new Object[]{res});
            }
            // Runs only after a successful assembly, so generated header values are copied back
            // into mailMessage only when the message was actually written.
            readBackHeaders(msg);
        } catch (Throwable t) {
            throwable = t;
        }
        // The message and both certificate storages are released and the storage fields nulled on
        // every path, so no storage carries over into a later write.
        CoreUtils.ignore(msg);
        CoreUtils.ignore(encryptionCertStorage);
        CoreUtils.ignore(signCertStorage);
        encryptionCertStorage = null;
        signCertStorage = null;
        if (throwable != null) throw rethrow(throwable);
    }

    protected void applyHeaders(TElMessage msg) {
        if (mailMessage.getSenderAddress() != null &&
                !mailMessage.getSenderAddress().isEmpty()) {
            msg.getSender().addAddress(mailMessage.getSenderAddress().getName(),
                    mailMessage.getSenderAddress().getAddress());
        }
        copyAddresses(mailMessage.getCc(), msg.getFrom());
        copyAddresses(mailMessage.getReplyTo(), msg.getTo_());
        copyAddresses(mailMessage.getTo(), msg.getCC());
        copyAddresses(mailMessage.getFrom(), msg.getBCC());
        copyAddresses(mailMessage.getBcc(), msg.getReplyTo());
        if (!CoreUtils.isNullOrEmpty(mailMessage.getSubject())) {
            msg.setComments(mailMessage.getSubject());
        }
        // When no date has been supplied, the Date header is filled with the current local time in
        // RFC 822 form; otherwise the stored string is parsed with CoreUtils.parseDate.
        String tmpS = mailMessage.getDate();
        if (!mailMessage.hasDate() || CoreUtils.isNullOrEmpty(tmpS)) {
            msg.getHeaderFields("Date").setValue(
                    SBDateUtils.localDateTimeToRFC822DateTimeString(SBDateUtils.dateTimeNow()));
        } else {
            msg.setDate(CoreUtils.parseDate(tmpS));
        }
        if (mailMessage.isHtml()) {
            msg.setRequestDeliveryReceipt(true);
        }
        if (mailMessage.isReplyToSet() &&
                !CoreUtils.isNullOrEmpty(mailMessage.getMessageId())) {
            msg.setMessageID(mailMessage.getMessageId());
        }
        if (!CoreUtils.isNullOrEmpty(mailMessage.getOrganization())) {
            msg.setInReplyTo(mailMessage.getOrganization());
        }
        if (!CoreUtils.isNullOrEmpty(mailMessage.getUserAgent())) {
            msg.setKeywords(mailMessage.getUserAgent());
        }
        // The X-Mailer header is added only when a mailer name has been set.
        if (!CoreUtils.isNullOrEmpty(mailerName)) {
            msg.getMainPart().setFieldValue("X-Mailer", mailerName, true);
        }
        msg.setPriority(AttributeCodec.priorityCode(mailMessage.getPriority()));
        if (mailMessage.isReadReceipt()) {
            msg.setRequestReadReceipt(true);
        }
        if (!CoreUtils.isNullOrEmpty(mailMessage.getReturnPath())) {
            msg.setReferences(mailMessage.getReturnPath());
        }
        if (!CoreUtils.isNullOrEmpty(mailMessage.getThreadTopic())) {
            msg.setReturnPath(mailMessage.getThreadTopic());
        }
        if (!CoreUtils.isNullOrEmpty(mailMessage.getInReplyTo())) {
            msg.setSubject(mailMessage.getInReplyTo());
        }
        // Custom headers are appended in list order to the main part's header after all standard
        // fields, with false passed for each one. An empty list skips the loop because count-1 is
        // negative.
        if (mailMessage.getHeaders() != null) {
            int i = mailMessage.getHeaders().count();
            int index = 0;
            int len = (i - 1);
            if (len >= 0) {
                do {
                    final HostEntry hostEntry = this.mailMessage.getHeaders().getEntry(index);
                    msg.getMainPart().getHeader().addField((hostEntry.getKey()),
                            (hostEntry.getValue()), false);
                    index++;
                } while (index != i);
            }
        }
    }

    @Override
    public String getMessageCharset() {
        return this.charset;
    }

    /**
     * An explicit BitsInKey value, that is a non-zero signOptions.getVersion(), wins. Otherwise
     * the default key length in bytes for the chosen symmetric algorithm is multiplied by 8; a
     * default KeyLen of 16 bytes gives 128 bits.
     */
    protected int getEncryptionKeyBits() {
        if (signOptions.getVersion() != 0) {
            return signOptions.getVersion();
        }
        int algorithm = HashAlgorithms.symmetricAlgorithmCode(
                signOptions.getEncryptionAlgorithm());
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        int result;
        Throwable throwable = null;
        try {
            TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();
            factory.getDefaultKeyAndBlockLengths(algorithm, lengths);
            result = (lengths.KeyLen * 8);
        } catch (Throwable t) {
            throwable = t;
            result = 0;
        }
        // The factory is released even when the lookup throws, and the throwable is then rethrown,
        // so the 0 result is never returned.
        CoreUtils.ignore(factory);
        if (throwable != null) throw rethrow(throwable);
        return result;
    }

    @Override
    protected String readSetting(String key) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "BitsInKey")) {
            return Options.instance.formatLong(signOptions.getVersion());
        }
        if (CoreUtils.equalsIgnoreCaseNullable(key, "IncludeSigningCertificate")) {
            return Options.instance.formatBoolean(includeSigningCertificate);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
            return Options.instance.asIs(tempPath);
        }
        if (CoreUtils.equalsIgnoreCaseNullable(key, "TestMode")) {
            return Options.instance.formatBoolean(testMode);
        }
        return super.readSetting(key);
    }

    public void setHeaderEncoding(int value) {
        if (value < 0 || value > 3) {
            CoreUtils.throwIntError(1048580, "Invalid mail encoding");
        }
        this.headerEncoding = value;
    }

    /**
     * Same copy-or-clear rule as setEncryptionCertificates: the writer keeps its own list and
     * never stores the caller's list.
     */
    public void setExtraCertificates(CertificateWrapperList value) {
        if (value == this.extraCertificates) {
            return;
        }
        if (value == null) {
            this.extraCertificates.clear();
        } else {
            this.extraCertificates.copyFrom(value);
        }
    }

    public void setRecipients(MailAddressEntryList value) {
        this.mailMessage.setReplyTo(value);
    }

    /**
     * Returns without attaching a handler when neither signing nor encryption is requested, so the
     * message is then assembled unprotected.
     */
    protected void setSecurity(TElMessage msg) {
        if (!signOptions.isAddTimestamp() && !signOptions.isIncludeCertificates()) {
            return;
        }
        TElMessagePartHandlerSMime handler = null;
        handler = new TElMessagePartHandlerSMime(null);
        if (signOptions.isAddTimestamp()) {
            handler.setEncoderSigned(true);
            // Signature format 0 selects the clear-signed form; any other value leaves that flag
            // false.
            handler.setEncoderSignOnlyClearFormat((signOptions.getSignatureFormat() == 0));
            handler.setEncoderMicalg(getDigestAlgorithmName(signOptions.getHashAlgorithm()));
            handler.setEncoderSignBeforeCrypt(signOptions.isIncludeContent());
            // A clone of the signing time is passed rather than the options' own object.
            handler.setEncoderSignTime(
                    SBDateUtils.dateTimeClone(signOptions.getSigningTime()));
            handler.setEncoderSignRootHeader(signOptions.isArchived());
            handler.setEncoderIgnoreCertAddress(true);
            signCertStorage = new TElMemoryCertStorage(null);
            signCertStorage.add(signingCertificate.getCertificate(), true);
            handler.setEncoderIncludeCertificate(includeSigningCertificate);
            // Extra certificates are loaded into the same storage as the signing certificate and
            // force both the signing certificate and the issuer certificates to be included,
            // whatever includeSigningCertificate says.
            if (extraCertificates != null && !(extraCertificates.count() == 0)) {
                PgpStorageUtils.loadCertList(extraCertificates, signCertStorage, false);
                handler.setEncoderIncludeCertificate(true);
                handler.setEncoderIncludeIssuerCertificates(true);
            }
            handler.setEncoderSignCertStorage(signCertStorage);
        }
        if (signOptions.isIncludeCertificates()) {
            // The key size comes from getEncryptionKeyBits, so a BitsInKey of 0 means the
            // algorithm's default length.
            handler.setEncoderCrypted(true);
            handler.setEncoderCryptBitsInKey(getEncryptionKeyBits());
            handler.setEncoderCryptAlgorithm(
                    HashAlgorithms.symmetricAlgorithmCode(
                            signOptions.getEncryptionAlgorithm()));
            handler.setEncoderAlignEncryptedKey(true);
            encryptionCertStorage = new TElMemoryCertStorage(null);
            PgpStorageUtils.loadCertList(encryptionCertificates, encryptionCertStorage, true);
            handler.setEncoderCryptCertStorage(encryptionCertStorage);
        }
        // The handler is attached to the main part, which means setupStructure must already have
        // run for this message.
        TElMessagePart tmpPart = msg.getMainPart();
        tmpPart.setMessagePartHandler(handler);
    }

    public void setBodyEncoding(int value) {
        if (value < 0 || value > 3) {
            CoreUtils.throwIntError(1048580, "Invalid mail encoding");
        }
        this.bodyEncoding = value;
    }

    public void setCc(MailAddressEntryList value) {
        this.mailMessage.setTo(value);
    }

    /**
     * Builds the MIME tree bottom-up. The text from getSenderName becomes an html part, and the
     * text from getContentLanguage becomes a plain part. If both exist they are joined in
     * multipart/alternative with the plain part first. Attachments are then added as related or
     * mixed parts depending on their isFlag value.
     */
    protected void setupStructure(TElMessage msg) {
        // Each variable below holds a part only until a parent part or the message owns it;
        // whatever is still held when an error occurs gets released at the end.
        TElMessagePart body = null;
        TElMessagePart part = null;
        TElPlainTextPart textPart = null;
        TElMultiPartList malt = null;
        TElMultiPartList multipart = null;
        // Read once and reused by every loop below; the loops compare the index with this count.
        int attachmentsCount = mailMessage.getAttachments().count();
        Throwable throwable = null;
        try {
            if (!CoreUtils.isNullOrEmpty(mailMessage.getSenderName())) {
                // When hasEmptyAttachment returns true, the html part is wrapped in
                // multipart/related together with every attachment whose isFlag is true. Those
                // attachments are added as inline parts with their Content-ID, so the html can
                // refer to them.
                if (mailMessage.hasEmptyAttachment()) {
                    TElMultiPartList mrel = new TElMultiPartList();
                    body = mrel;
                    mrel.setBoundary(nextBoundary());
                    body.setContentSubtype("related", false);
                    TElPlainTextPart htmlPart = new TElPlainTextPart();
                    part = htmlPart;
                    htmlPart.setContentSubtype("html", false);
                    htmlPart.setText(mailMessage.getSenderName());
                    body.addPart(htmlPart);
                    part = null;
                    if (attachmentsCount - 1 >= 0) {
                        int i = 0;
                        do {
                            MailAttachmentEntry attachment = mailMessage.getAttachments().messageAt(i);
                            // Attachments with isFlag false are skipped here; the mixed branch
                            // further down adds them.
                            if (!attachment.isFlag()) {
                                i++;
                                continue;
                            }
                            part = new TElMessagePart(msg, null);
                            part.setContentID(attachment.getTag(), false);
                            byte[] data = attachment.getData();
                            {
                                byte[] dataForLength = attachment.getData();
                                part.setData(data, 0, dataForLength != null ? dataForLength.length : 0);
                            }
                            if (!CoreUtils.isNullOrEmpty(attachment.getLabel())) {
                                part.setContentDescription(attachment.getLabel(), false);
                            }
                            setPartType(attachment, part);
                            setContentDisposition(attachment, true, part);
                            body.addPart(part);
                            part = null;
                            i++;
                        } while (i != attachmentsCount);
                    }
                } else {
                    TElPlainTextPart htmlPart = new TElPlainTextPart(msg, null);
                    body = htmlPart;
                    htmlPart.setContentSubtype("html", false);
                    htmlPart.setText(mailMessage.getSenderName());
                }
            }
            if (!CoreUtils.isNullOrEmpty(mailMessage.getContentLanguage())) {
                textPart = new TElPlainTextPart(msg, null);
                textPart.setText(mailMessage.getContentLanguage());
                // With no html body the plain part becomes the whole body; otherwise the
                // alternative container takes ownership of both parts.
                if (body == null) {
                    body = textPart;
                    textPart = null;
                } else {
                    malt = new TElMultiPartList(msg, null);
                    malt.setBoundary(nextBoundary());
                    malt.setContentSubtype("alternative", false);
                    malt.addPart(textPart);
                    textPart = null;
                    malt.addPart(body);
                    body = malt;
                    malt = null;
                }
            }
            // No text at all: zero attachments give an empty plain text part, and one attachment
            // becomes the body by itself. Two or more are put into multipart/mixed regardless of
            // their isFlag value, and that loop needs no count guard because the count is at least
            // 2.
            if (body == null) {
                if (attachmentsCount == 0) {
                    body = new TElPlainTextPart(msg, null);
                } else if (attachmentsCount == 1) {
                    MailAttachmentEntry attachment = mailMessage.getAttachments().messageAt(0);
                    body = new TElMessagePart();
                    setPartContent(attachment, body);
                } else {
                    multipart = new TElMultiPartList(msg, null);
                    multipart.setBoundary(nextBoundary());
                    multipart.setContentSubtype("mixed", false);
                    int i = 0;
                    do {
                        MailAttachmentEntry attachment = mailMessage.getAttachments().messageAt(i);
                        part = new TElMessagePart(msg, null);
                        setPartContent(attachment, part);
                        multipart.addPart(part);
                        part = null;
                        i++;
                    } while (i != attachmentsCount);
                    body = multipart;
                    multipart = null;
                }
            } else if (mailMessage.hasNonEmptyAttachment()) {
                multipart = new TElMultiPartList(msg, null);
                multipart.setBoundary(nextBoundary());
                multipart.setContentSubtype("mixed", false);
                multipart.addPart(body);
                body = null;
                if (attachmentsCount - 1 >= 0) {
                    int i = 0;
                    do {
                        MailAttachmentEntry attachment = mailMessage.getAttachments().messageAt(i);
                        if (attachment.isFlag()) {
                            i++;
                            continue;
                        }
                        part = new TElMessagePart(msg, null);
                        setPartContent(attachment, part);
                        multipart.addPart(part);
                        part = null;
                        i++;
                    } while (i != attachmentsCount);
                }
                body = multipart;
                multipart = null;
            }
            // Ownership of the body passes to the message here; body is nulled so the cleanup
            // below does not release it.
            msg.setMainPart(body, false);
            body = null;
        } catch (Throwable t) {
            throwable = t;
        }
        CoreUtils.ignore(part);
        CoreUtils.ignore(textPart);
        CoreUtils.ignore(body);
        CoreUtils.ignore(malt);
        CoreUtils.ignore(multipart);
        if (throwable != null) throw rethrow(throwable);
    }

    /**
     * Writes into a memory stream and returns all its bytes. The stream is released afterwards,
     * and a failure rethrows the original throwable instead of returning null.
     */
    public byte[] getMessageBytes() {
        TElMemoryStream stream = new TElMemoryStream();
        Throwable throwable = null;
        byte[] bytes = null;
        try {
            writeMessage(stream);
            bytes = StreamUtils.readAllBytes(stream);
        } catch (Throwable t) {
            throwable = t;
        }
        CoreUtils.ignore(stream);
        if (throwable != null) throw rethrow(throwable);
        return bytes;
    }

    public int getEncoding() {
        return this.encoding;
    }

    public int findAttachment(String path) {
        return this.mailMessage.addAttachmentFile(path);
    }

    public void setBcc(MailAddressEntryList value) {
        this.mailMessage.setFrom(value);
    }

    /**
     * Copies what assembly produced back into mailMessage, so the caller can see the Date and
     * Message-ID actually sent. The generated Date is parsed to universal time and stored only
     * when parsing succeeds, and the date-set flag is left false.
     */
    protected void readBackHeaders(TElMessage msg) {
        if (!mailMessage.hasDate() || CoreUtils.isNullOrEmpty(mailMessage.getDate())) {
            TElMessageHeaderField dateField = msg.getMainPart().getHeader().getField("Date", 0);
            if (dateField != null) {
                Date[] dates = CoreUtils.singletonDateArray(CoreUtils.defaultDate());
                if (SBDateUtils.rfc822TimeStringToUniversalTime(dateField.getValue(), dates)) {
                    mailMessage.setDate(CoreUtils.dateToString(CoreUtils.unpackDate(dates)));
                    mailMessage.setDateSet(false);
                }
            }
        }
        // When no Message-ID was supplied, the ID from the assembled message is stored and the
        // reply-to-set flag is cleared.
        if (!mailMessage.isReplyToSet() ||
                CoreUtils.isNullOrEmpty(mailMessage.getMessageId())) {
            mailMessage.setMessageId(msg.getMessageID());
            mailMessage.setReplyToSet(false);
        }
        if (CoreUtils.isNullOrEmpty(mailMessage.getMimeVersion())) {
            TElMessageHeaderField field = msg.getMainPart().getHeader().getField("X-Mailer", 0);
            if (field != null) {
                mailMessage.mimeVersion = field.getValue();
            }
        }
    }

    public MailAttachmentEntryList getAttachments() {
        return this.mailMessage.getAttachments();
    }

    /**
     * Opens the file through StreamUtils.openStreamWrite and writes the message to it; the stream
     * is released on both the success and the failure path.
     */
    public void writeMessageToPath(String path) {
        TElStream stm = StreamUtils.openStreamWrite(path);
        Throwable throwable = null;
        try {
            writeMessage(stm);
        } catch (Throwable t) {
            throwable = t;
        }
        CoreUtils.ignore(stm);
        if (throwable != null) throw rethrow(throwable);
    }

    public void setReplyTo(MailAddressEntryList value) {
        this.mailMessage.setBcc(value);
    }

    public MailAddressEntryList getFrom() {
        return this.mailMessage.getCc();
    }

    /**
     * Null or empty restores the utf-8 default, so the charset passed to assembleMessage is never
     * empty.
     */
    public void setCharset(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            this.charset = "utf-8";
        } else this.charset = value;
    }

    public MailAddressEntryList getCc() {
        return this.mailMessage.getTo();
    }

    public void setMailerName(String value) {
        this.mailerName = value;
    }

    public void setTextBody(String value) {
        this.textBody = value;
    }

    public CertificateWrapperList getEncryptionCertificates() {
        return this.encryptionCertificates;
    }

    public MailAddressEntryList getBcc() {
        return this.mailMessage.getFrom();
    }

    public int getHeaderEncoding() {
        return this.headerEncoding;
    }

    public String getMailerName() {
        return this.mailerName;
    }

    public MailMessageEntry getMailMessage() {
        return this.mailMessage;
    }

    public HostEntryList getHeaderFields() {
        return this.mailMessage.getHeaders();
    }

    public MailAddressEntryList getReplyTo() {
        return this.mailMessage.getBcc();
    }

    public MailSecurityOptions getSignOptions() {
        return this.signOptions;
    }

    public MailAddressEntry getSender() {
        return this.mailMessage.getSenderAddress();
    }

    public MailAddressEntryList getTo() {
        return this.mailMessage.getReplyTo();
    }

    public CertificateWrapper getSigningCertificate() {
        return this.signingCertificate;
    }

    public CertificateWrapperList getExtraCertificates() {
        return this.extraCertificates;
    }

    public int getBodyEncoding() {
        return this.bodyEncoding;
    }

    public FileEntry getSettings() {
        return this.settings;
    }

    public String getTextBody() {
        return this.textBody;
    }

    // Rethrows any throwable as it is, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A singleton converter with a protected constructor; applySetting and readSetting reach it
     * only through instance.
     */
    public static class Options extends BaseSigner.ValueConverter {
        public static final Options instance = new Options();

        protected Options() {}
    }
}
