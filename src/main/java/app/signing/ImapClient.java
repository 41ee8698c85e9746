/*
 * Drives an IMAP session through a library client and keeps local caches of the selected mailbox's
 * counters, the mailbox tree and the header data of listed messages. connect builds a fresh client
 * in initClient, opens it, may upgrade to TLS and then logs in. Message and append operations need
 * both a connection and a selected mailbox, which selectMailbox or examineMailbox provides.
 * Operations that change the server also patch the caches: counters after append or expunge, the
 * tree after create, rename or delete. Two critical sections guard the cached mailbox and the
 * message list, which the library's idle callback also updates, and library events are forwarded
 * to an optional listener.
 */
package app.signing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBSASL;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSASLClient;
import obnorix.Base.TElStream;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBProgressEvent;
import obnorix.Mail.TElIMAPAppendResult;
import obnorix.Mail.TElIMAPClient;
import obnorix.Mail.TElIMAPFetchResponse;
import obnorix.Mail.TElIMAPFetchResponseItem;
import obnorix.Mail.TElIMAPIdleUpdate;
import obnorix.Mail.TElIMAPMailBoxState;
import obnorix.Mail.TElIMAPMailBoxesList;
import obnorix.Mail.TSBIMAPAutoCAPAMode;
import obnorix.Mail.TSBIMAPIdleEvent;
import obnorix.Mail.TSBIMAPLogDirection;
import obnorix.Mail.TSBIMAPLogEvent;
import obnorix.Mail.TSBIMAPStoreFlagsOperation;
import obnorix.SSLCommon.TSBSSLMode;

/**
 * Receives the library's error, progress, idle and log callbacks itself. The constructor's owner
 * doubles as the listener when it implements MailEventListener, and every forwarding method checks
 * for a null listener first.
 */
public class ImapClient extends DtlsBase implements TSBErrorEvent.Callback, TSBProgressEvent.Callback,
        TSBIMAPIdleEvent.Callback, TSBIMAPLogEvent.Callback {

    /**
     * Shared instance that parses and formats setting values for applySetting, readSetting and the
     * header helpers.
     */
    public static class Defaults extends DtlsBase.ConnectionInfoHelper {
        public static final ImapClient.Defaults instance = new ImapClient.Defaults();

        protected Defaults() {
        }
    }

    /**
     * Null whenever disconnected; checkConnected treats null as not connected, initClient creates
     * it and disconnect frees and clears it.
     */
    protected TElIMAPClient client;
    /**
     * Set only by an unfiltered refreshAll with empty listCriteria and reset by clearSelection;
     * append and expunge update the cached list and counters only while it is true.
     */
    protected boolean uidSupported;
    /**
     * Cached state of the selected mailbox, null when nothing is selected; writes go through
     * mailboxLock.
     */
    protected MailBoxState mailbox;
    protected TElCriticalSection mailboxLock;
    /**
     * Text of the command currently being logged; together with firstCommand it lets the log
     * callback attach continuation lines and replies to that command.
     */
    protected String pendingCommand;
    protected boolean firstCommand;
    /**
     * Cached mailbox tree, filled by listMailboxes and patched one entry at a time by syncMailbox.
     */
    protected MailBoxInfoList mailboxes;
    /**
     * Held copy of a parsed message: retrieveMessage fills it, appendMailMessage serializes it,
     * and setMailMessage copies into it rather than keeping the caller's object.
     */
    protected MailMessageEntry mailMessage;
    /**
     * Header data for messages found by the last searchAndFetch plus messages added after an
     * append; guarded by messagesLock.
     */
    protected MessageInfoList messages;
    protected TElCriticalSection messagesLock;
    protected MailEventListener listener;

    /**
     * Snapshot of server capabilities, reloaded after open, after a TLS upgrade and after login,
     * and reset on disconnect and initClient.
     */
    protected ServerCapabilities connectionHelper;
    protected String password;
    protected String username;
    /**
     * Comma-separated, upper-cased method names in priority order; their positions decide the
     * priorities set by applySaslPriorities.
     */
    protected String authMethods;
    protected boolean idleAuto;
    protected int idleTimeout;
    protected int maxLineLength;
    protected boolean selectInbox;
    /**
     * When empty, message bodies pass through memory; otherwise temporary files are created under
     * this directory and deleted afterwards.
     */
    protected String tempPath;

    /**
     * FETCH item list built by setOtherHeaders and used by both searchAndFetch and
     * addFetchedMessage, so the two produce comparable entries.
     */
    protected String fetchItems;
    protected String listCriteria;
    /**
     * Extra header names beyond the default five, a single "*" meaning the whole header, or null
     * for none.
     */
    protected String[] otherHeaders;

    /**
     * Starts disconnected with no selection. Defaults: four methods in priority order, idle
     * timeout 29 * 60 = 1740, line limit 10000, INBOX selection on and no temp directory.
     */
    public ImapClient(Object owner, Object data) {
        super(owner, data);

        if (owner instanceof MailEventListener) {
            listener = ((MailEventListener) owner);
        }

        client = null;
        uidSupported = false;
        mailbox = null;
        mailboxLock = new TElCriticalSection();
        pendingCommand = CoreUtils.emptyString();
        firstCommand = true;
        mailboxes = new MailBoxInfoList();
        mailMessage = null;
        messages = new MessageInfoList();
        messagesLock = new TElCriticalSection();
        password = CoreUtils.emptyString();
        connectionHelper = new ServerCapabilities();
        username = CoreUtils.emptyString();
        authMethods = "PLAIN,DIGEST-MD5,CRAM-MD5,NTLM";
        idleAuto = false;
        idleTimeout = 29 * 60;
        maxLineLength = 10000;
        selectInbox = true;
        tempPath = CoreUtils.emptyString();
        // The byte counters receive this instance; sentBytesOf and receivedBytesOf report zero
        // while no client exists, so the counters can be read at any time.
        authOptions.setSentBytesProvider(new ImapSentBytesCounter(this));
        authOptions.setReceivedBytesProvider(new ImapReceivedBytesCounter(this));

        // An empty value takes the default branch, so fetchItems is never null after construction.
        setOtherHeaders("");
    }

    /**
     * Linear scan of the cached list returning the first position with a matching UID, or -1; its
     * caller holds messagesLock.
     */
    protected int findIndexByUid(int uid) {
        // Searches for message by uid

        int i = 0;

        for (int stop = messages.count(); i < stop; ++i)
            if (messages.getItem(i).getUid() == uid) {
                return i;
            }

        return -1;
    }

    /**
     * Returns the position of the first LIST entry whose name equals name, or -1 when the server
     * returned no such box.
     */
    protected int findBoxIndex(TElIMAPMailBoxesList boxes, String name) {
        int i = 0;

        for (int stop = boxes.getCount(); i < stop; ++i)
            if (SBStrUtils.stringEquals(boxes.get(i).getName(), name)) {
                return i;
            }

        return -1;
    }

    /**
     * Zero while disconnected, so the counters never touch a null client.
     */
    protected long sentBytesOf(Object Sender) {
        return client == null ? 0 : client.getTotalBytesSent();
    }

    /**
     * Called right after open; the web tunnel response headers and body are copied only when the
     * proxy type is 3, while connection info is refreshed in every case.
     */
    protected void updateWebTunnelInfo() {
        if (optionStore.getProxyType() == 3) {
            optionStore.setResponseHeaders(client.getWebTunnelResponseHeaders().getText());
            optionStore.setResponseBody(client.getWebTunnelResponseBody());
        }

        authOptions.loadConnectionInfo(client.getConnectionInfo());
    }

    /**
     * Replaces the cached message list with a search result: criteria are built from listCriteria
     * and the two flag masks, every hit is fetched with fetchItems, and each reply line is parsed
     * with the extra headers. Callers choose the masks, for example markAllDeleted passes (2, 0)
     * and toggleAllFlags passes (16, 32). The whole rebuild runs under messagesLock.
     */
    protected void searchAndFetch(int withFlags, int withoutFlags) {
        String uidctl = "";

        checkConnected();
        checkMailboxSelected();
        uidctl = AttributeCodec.buildSearchCriteria(listCriteria, withFlags, withoutFlags);
        messagesLock.acquire();

        try {
            // Cleared before the search, so a failing search leaves an empty list and uidSupported
            // false rather than stale entries.
            messages.clear();
            uidSupported = false;

            try {
                TElIMAPFetchResponse found = client.search(true, uidctl);

                try {
                    // An empty search skips the fetch and leaves the list empty.
                    if (found != null && found.getCount() != 0) {
                        TElIMAPFetchResponse response = client.fetch(found, fetchItems);

                        try {
                            int i = 0;

                            for (int stop = response.getCount(); i < stop; ++i) {
                                MessageInfo message = new MessageInfo();

                                try {
                                    message.parseFetchLineHeaders(response.get(i), otherHeaders);
                                    messages.add(message);
                                } finally {
                                    CoreUtils.free(message);
                                }
                            }

                            // Set only when neither flag filters nor list criteria were applied
                            uidSupported = withFlags == 0 && withoutFlags == 0 && CoreUtils.isNullOrEmpty(listCriteria);
                        } finally {
                            CoreUtils.free(response);
                        }
                    }
                } finally {
                    CoreUtils.free(found);
                }
            } catch (XmlSecurityException exc) {
                throw exc;
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }
        } finally {
            messagesLock.release();
        }
    }

    /**
     * Sends a remove STORE and then an add STORE for one UID, each clearing the shared response
     * first so only the last STORE's reply remains. If that reply has exactly one line and the UID
     * is cached, the message's flags are replaced by the server's FLAGS and the mailbox counters
     * are adjusted for each of the bits 0x10 and 0x20 whose state changed. With both masks zero no
     * STORE is sent, the response stays empty and nothing in the cache changes.
     */
    public void updateFlags(int uid, int addFlags, int removeFlags) {
        checkConnected();
        checkMailboxSelected();

        TElIMAPFetchResponse response = new TElIMAPFetchResponse(true);
        try {
            if (removeFlags != 0) {
                response.clear();
                client.store(uid, uid, true, TSBIMAPStoreFlagsOperation.imapRemoveFlags, (short) AttributeCodec.toImapFlags(removeFlags), false, response);
            }

            if (addFlags != 0) {
                response.clear();
                client.store(uid, uid, true, TSBIMAPStoreFlagsOperation.imapAddFlags, (short) AttributeCodec.toImapFlags(addFlags), false, response);
            }

            mailboxLock.acquire();
            messagesLock.acquire();

            try {
                // An empty cache skips the lookup, since there would be no entry to update.
                if (messages.count() != 0 && response.getCount() == 1) {
                    int index = findIndexByUid(uid);
                    if (index >= 0) {
                        MessageInfo message = messages.getItem(index);
                        // The old bits are read before setFlags overwrites them, so each
                        // comparison below sees the state before and after the STORE.
                        boolean recent = (message.getFlags() & 0x10) != 0;
                        boolean unseen = (message.getFlags() & 0x20) != 0;
                        TElIMAPFetchResponseItem responseItem = response.get(0).getByName("FLAGS");
                        if (responseItem != null) {
                            message.setFlags(AttributeCodec.fromImapFlags(responseItem.getFlags()));

                            // The mailbox lock is already held, taken before the messages lock,
                            // the same order used by append, select and rename.
                            if (recent && (message.getFlags() & 0x10) == 0) {
                                mailbox.setRecentMessages(mailbox.getRecentMessages() - 1);
                            }

                            if (!recent && (message.getFlags() & 0x10) != 0) {
                                mailbox.setRecentMessages(mailbox.getRecentMessages() + 1);
                            }

                            if (unseen && (message.getFlags() & 0x20) == 0) {
                                mailbox.setUnseenMessages(mailbox.getUnseenMessages() + 1);
                            }

                            if (!unseen && (message.getFlags() & 0x20) != 0) {
                                mailbox.setUnseenMessages(mailbox.getUnseenMessages() - 1);
                            }
                        }
                    }
                }
            } finally {
                messagesLock.release();
                mailboxLock.release();
            }
        } finally {
            CoreUtils.free(response);
        }
    }

    /**
     * Fetches the full message by UID into the caller's stream through a library wrapper,
     * memory-backed when tempPath is empty and temp-file-backed otherwise. The wrapper is closed
     * and freed even when the fetch fails.
     */
    public void fetchMessageTo(int uid, OutputStream stream) {
        checkConnected();
        checkMailboxSelected();

        TElStream streamWr = null;

        if (CoreUtils.isNullOrEmpty(tempPath)) {
            streamWr = new TElMemoryStream(null, stream);
        } else {
            streamWr = new TElTempFileStream(tempPath, stream);
        }

        try {
            try {
                client.fetchMessage(uid, true, streamWr);
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }
        } finally {
            streamWr.close();
            CoreUtils.free(streamWr);
        }
    }

    /**
     * Copies one message, passing the UID as both first and last of the range, into the named
     * mailbox; no cache is touched.
     */
    public void copyMessage(int uid, String mailbox) {
        checkConnected();
        checkMailboxSelected();

        try {
            client.copy(uid, uid, true, mailbox, null);
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * A non-null value is copied into the held entry, which is created on first use, while null
     * frees it. Passing the object already held returns at once, which also avoids copying an
     * entry onto itself.
     */
    public void setMailMessage(MailMessageEntry value) {
        if (value == mailMessage)
            return;

        if (value == null) {
            CoreUtils.free(mailMessage);

            mailMessage = null;
        } else {
            if (mailMessage == null) {
                mailMessage = new MailMessageEntry();
            }

            mailMessage.copyFrom(value);
        }
    }

    @Override
    protected void onTLSShutdown(String host) {
        if (this.listener != null) {
            this.listener.fireTLSShutdown(host);
        }
    }

    /**
     * Appends the stream's contents to the selected mailbox, with a date parsed from aSender when
     * it is not empty. Afterwards total and recent grow by one, unseen grows only when msgFlags is
     * nonzero and lacks 0x20, and a nonzero UIDVALIDITY from the server replaces the cached one.
     * When uidSupported is set and the server returned exactly one UID, that message is fetched
     * into the cache. mailboxLock is held throughout.
     */
    public void appendStream(InputStream stream, int msgFlags, String aSender) {
        TElStream messageStream;
        TElIMAPAppendResult Uids;

        // Checked before the connection checks, so a null stream fails with this error even while
        // disconnected.
        if (stream == null) {
            CoreUtils.throwIntError(1048577, "No input stream provided");
        }

        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();

        try {
            Uids = new TElIMAPAppendResult();
            try {
                try {
                    // The input is wrapped in a memory-backed or temp-file-backed library stream
                    // depending on tempPath, and the wrapper is freed right after append.
                    if (CoreUtils.isNullOrEmpty(tempPath)) {
                        messageStream = new TElMemoryStream(stream, null);
                    } else {
                        messageStream = new TElTempFileStream(tempPath, stream);
                    }
                } catch (Exception exc) {
                    StreamUtils.wrapAndThrow(exc);
                    messageStream = null;
                }

                try {
                    try {
                        if (CoreUtils.isNullOrEmpty(aSender))
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), messageStream, Uids);
                        else
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), CoreUtils.parseDateTime(aSender), messageStream, Uids);
                    } catch (Exception exc) {
                        StreamUtils.wrapAndThrow(exc);
                    }
                } finally {
                    CoreUtils.free(messageStream);
                }

                mailbox.setTotalMessages(mailbox.getTotalMessages() + 1);
                mailbox.setRecentMessages(mailbox.getRecentMessages() + 1);

                if ((msgFlags != 0) && (msgFlags & 0x20) == 0)
                    mailbox.setUnseenMessages(mailbox.getUnseenMessages() + 1);

                if ((Uids.getUIDValidity() != 0))
                    mailbox.setUidValidity(Uids.getUIDValidity());

                if (uidSupported && (Uids.getUIDs().getUID()) && (Uids.getUIDs().getCount() == 1))
                    addFetchedMessage(Uids.getUIDs().get(0).getID());
            } finally {
                CoreUtils.free(Uids);
            }
        } finally {
            mailboxLock.release();
        }
    }

    /**
     * Drops every per-session cache and builds a new library client: idle settings, event
     * handlers, address, automatic capability mode, line limit and port, then configureClient, the
     * TLS mode, SASL priorities and storages. connect calls it only while no client exists, and it
     * must run before open.
     */
    protected void initClient(String address, int port) {
        CoreUtils.free(mailMessage);
        mailMessage = null;

        clearSelection();

        connectionHelper.reset();
        pendingCommand = CoreUtils.emptyString();
        firstCommand = true;

        mailboxes.clear();
        messages.clear();

        uidSupported = false;

        client = new TElIMAPClient();
        client.setIdleAuto(idleAuto);
        client.setIdleTimeout(idleTimeout);

        bindClientEvents(client);

        client.setOnError(new TSBErrorEvent(this));
        client.setOnIdle(new TSBIMAPIdleEvent(this));
        client.setOnLog(new TSBIMAPLogEvent(this));
        client.setOnProgress(new TSBProgressEvent(this));

        client.setAddress(address);
        client.setAutoCAPA(TSBIMAPAutoCAPAMode.capaBoth);
        client.setMaxLineLength(maxLineLength);
        client.setPort(port);

        // configureClient runs before the switch, so for modes 0 to 3 the switch has the last word
        // on UseSSL.
        configureClient(client);

        // Mode 0 uses implicit TLS only on port 993 and plain otherwise, 1 is plain, 2 is explicit
        // TLS and 3 is implicit TLS; other values keep whatever configureClient set. Example: mode
        // 0 with port 143 turns TLS off.
        switch (policy.getTlsMode()) {
            case 0:
                if (port == 993) {
                    client.setUseSSL(true);
                    client.setSSLMode(TSBSSLMode.smImplicit);
                } else {
                    client.setUseSSL(false);
                }
                break;
            case 1:
                client.setUseSSL(false);
                break;
            case 2:
                client.setUseSSL(true);
                client.setSSLMode(TSBSSLMode.smExplicit);
                break;
            case 3:
                client.setUseSSL(true);
                client.setSSLMode(TSBSSLMode.smImplicit);
                break;
            default:
                break;
        }

        // Needs the new client in place, since applySaslPriorities returns early on a null client.
        applySaslPriorities();

        syncStorages();
    }

    /**
     * Same append and counter bookkeeping as appendStream, reading the message from a file. An
     * empty path fails before the connection checks, and the file stream is freed before the
     * counters change.
     */
    public void appendFile(String filePath, int msgFlags, String aSender) {
        if (CoreUtils.isNullOrEmpty(filePath)) {
            CoreUtils.throwIntError(1048577, "The filename is not set");
        }

        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();

        try {
            TElIMAPAppendResult Uids = new TElIMAPAppendResult();
            try {
                try {
                    TElStream inputStream = StreamUtils.openFileForReading(filePath);

                    try {
                        if (CoreUtils.isNullOrEmpty(aSender))
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), inputStream, Uids);
                        else
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), CoreUtils.parseDateTime(aSender), inputStream, Uids);
                    } finally {
                        CoreUtils.free(inputStream);
                    }
                } catch (XmlSecurityException exc) {
                    throw exc;
                } catch (Exception exc) {
                    StreamUtils.wrapAndThrow(exc);
                }

                mailbox.setTotalMessages(mailbox.getTotalMessages() + 1);
                mailbox.setRecentMessages(mailbox.getRecentMessages() + 1);

                if ((msgFlags != 0) && (msgFlags & 0x20) == 0) {
                    mailbox.setUnseenMessages(mailbox.getUnseenMessages() + 1);
                }

                if ((Uids.getUIDValidity() != 0)) {
                    mailbox.setUidValidity(Uids.getUIDValidity());
                }

                if (uidSupported && (Uids.getUIDs().getUID()) && (Uids.getUIDs().getCount() == 1)) {
                    addFetchedMessage(Uids.getUIDs().get(0).getID());
                }
            } finally {
                CoreUtils.free(Uids);
            }
        } finally {
            mailboxLock.release();
        }
    }

    /**
     * Handles this class's keys case-insensitively and passes any other key to the base class.
     * IdleAuto and IdleTimeout are pushed to a live client only when the value changes.
     * Authentications and MaxLineLength are only stored and take effect at the next initClient;
     * Authentications is normalized first, so an invalid list throws before the field changes.
     */
    @Override
    protected void applySetting(String key, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "Authentications"))
            authMethods = normalizeAuthMethods(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "IdleAuto")) {
            boolean bValue = Defaults.instance.parseBoolean(value);

            if (idleAuto != bValue) {
                idleAuto = bValue;

                if (client != null) {
                    client.setIdleAuto(bValue);
                }
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "IdleTimeout")) {
            int iValue = Defaults.instance.parseInt(value);

            if (idleTimeout != iValue) {
                idleTimeout = iValue;

                if (client != null) {
                    client.setIdleTimeout(iValue);
                }
            }
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "ListCriteria")) {
            listCriteria = Defaults.instance.parseString(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxLineLength")) {
            maxLineLength = Defaults.instance.parseInt(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "OtherHeaders")) {
            setOtherHeaders(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "SelectInbox")) {
            selectInbox = Defaults.instance.parseBoolean(value);
        } else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath")) {
            tempPath = Defaults.instance.parseString(value);
        } else
            super.applySetting(key, value);
    }

    @Override
    protected void onSignRequest(
            String scheme,
            String hashAlgorithm,
            String publicKeyAlgorithm,
            String data,
            String[] signature
    ) {
    }

    /**
     * continueWork is a one-element array, so the listener's answer is written back into it.
     */
    @Override
    protected void onHandshakeDone(
            String version,
            String cipherSuite,
            String cipherAlgorithm,
            byte[] fingerprint,
            boolean[] continueWork) {
        if (this.listener != null) {
            this.listener.fireTLSEstablished(version, cipherSuite, cipherAlgorithm, fingerprint, continueWork);
        }
    }

    /**
     * validate is a one-element array the listener writes its verdict into.
     */
    @Override
    protected void onCertCheck(String certFingerprint, String hostname, boolean[] validate) {
        if (this.listener != null) {
            this.listener.fireTLSCertValidate(certFingerprint, hostname, validate);
        }
    }

    /**
     * Syncs each level of mailbox's path into the cached tree via syncMailbox, using the delimiter
     * of the first cached mailbox; it does nothing if the tree is empty or that delimiter is
     * empty. With exists false the counts passed run 1, 2, 3 for a three-part name, parents before
     * children; with exists true they run 3, 2, 1, deepest first.
     */
    protected void loadMailboxTree(String mailbox, boolean exists) {
        String delimiterText = "";

        if (mailboxes.count() == 0) {
            return;
        }

        delimiterText = mailboxes.getItem(0).getDelimiter();
        if (CoreUtils.isNullOrEmpty(delimiterText)) {
            return;
        }

        // Only the delimiter's first character is used for splitting and joining.
        char delimiter = delimiterText.charAt(CoreUtils.baseIndex());
        String mParts[] = CoreUtils.splitChar(mailbox, delimiter, false);
        if (!exists) {
            int i = 0;

            for (int stop = mParts != null ? mParts.length : 0; i < stop; ++i) {
                syncMailbox(CoreUtils.joinWithCharCount(mParts, delimiter, i + 1));
            }
        } else {
            int i = (mParts != null ? mParts.length : 0) - 1;

            for (; i >= 0; --i) {
                syncMailbox(CoreUtils.joinWithCharCount(mParts, delimiter, i + 1));
            }
        }
    }

    @Override
    protected void onSessionInit(String msg, boolean[] continueWork) {
        if (this.listener != null) {
            this.listener.fireTLSHandshake(msg, continueWork);
        }
    }

    /**
     * The parameter shadows the field, so this.client is the library client and client is the flag
     * passed to close; logout passes false. Caches are cleared before closing, and the finally
     * block frees and nulls the client even if close fails, so a later connect can start over.
     */
    protected void disconnect(boolean client) {
        if (this.client == null) return;

        connectionHelper.reset();

        mailboxes.clear();
        clearSelection();

        try {
            try {
                chainCerts.clear();
                this.client.close(client);
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }
        } finally {
            pendingCommand = CoreUtils.emptyString();
            firstCommand = false;

            clearStorages();

            CoreUtils.free(this.client);
            this.client = null;
        }
    }

    /**
     * Same bookkeeping as appendStream. The result object is passed to append, so the UID check
     * reads what the server returned.
     */
    public void appendBytes(byte[] msgContent, int msgFlags, String aSender) {
        checkConnected();
        checkMailboxSelected();
        mailboxLock.acquire();

        try {
            TElIMAPAppendResult Uids = new TElIMAPAppendResult();
            try {
                try {
                    // The byte array goes into a memory stream; tempPath is not consulted on this
                    // path.
                    TElStream inputStream = StreamUtils.toMemoryStream(msgContent);

                    try {
                        if (CoreUtils.isNullOrEmpty(aSender))
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), inputStream, Uids);
                        else
                            client.append(mailbox.getName(), (short) AttributeCodec.toImapFlags(msgFlags), CoreUtils.parseDateTime(aSender), inputStream, Uids);
                    } finally {
                        CoreUtils.free(inputStream);
                    }
                } catch (XmlSecurityException exc) {
                    throw exc;
                } catch (Exception exc) {
                    StreamUtils.wrapAndThrow(exc);
                }

                mailbox.setTotalMessages(mailbox.getTotalMessages() + 1);
                mailbox.setRecentMessages(mailbox.getRecentMessages() + 1);

                if ((msgFlags != 0) && (msgFlags & 0x20) == 0) {
                    mailbox.setUnseenMessages(mailbox.getUnseenMessages() + 1);
                }

                if ((Uids.getUIDValidity() != 0)) {
                    mailbox.setUidValidity(Uids.getUIDValidity());
                }

                if (uidSupported && (Uids.getUIDs().getUID()) && (Uids.getUIDs().getCount() == 1)) {
                    addFetchedMessage(Uids.getUIDs().get(0).getID());
                }
            } finally {
                CoreUtils.free(Uids);
            }
        } finally {
            mailboxLock.release();
        }
    }

    protected long receivedBytesOf(Object Sender) {
        return client == null ? 0 : client.getTotalBytesReceived();
    }

    /**
     * Mirrors applySetting's keys. Any key starting with MessageHeader reads a header of a cached
     * message instead of a setting.
     */
    @Override
    protected String readSetting(String key) {
        if (CoreUtils.equalsIgnoreCaseNullable(key, "Authentications"))
            return authMethods;
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "IdleAuto"))
            return Defaults.instance.format(idleAuto);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "IdleTimeout"))
            return Defaults.instance.format(idleTimeout);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "ListCriteria"))
            return Defaults.instance.format(listCriteria);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "MaxLineLength"))
            return Defaults.instance.format(maxLineLength);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "OtherHeaders"))
            return getOtherHeadersString();
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "SelectInbox"))
            return Defaults.instance.format(selectInbox);
        else if (CoreUtils.equalsIgnoreCaseNullable(key, "TempPath"))
            return Defaults.instance.format(tempPath);
        else if (SBStrUtils.stringStartsWith(key, "MessageHeader", true)) {
            return getMessageHeader(key);
        } else
            return super.readSetting(key);
    }

    /**
     * Priorities count down from the list length, so earlier names rank higher. The default list
     * PLAIN,DIGEST-MD5,CRAM-MD5,NTLM (length 4) gives PLAIN 4, DIGEST-MD5 3, CRAM-MD5 2 and NTLM
     * 1, and the SASL login priority takes 3 from the first non-PLAIN name. If PLAIN is absent,
     * plain login keeps the 0 set below.
     */
    protected void applySaslPriorities() {
        if (client == null) {
            return;
        }

        String[] methods = null;
        int i = 0;

        // Resetting first ensures methods removed from authMethods lose any priority they had
        // before.
        client.setPlainLoginPriority(0);
        client.setSASLLoginPriority(0);
        client.clearSASLMechanisms();

        methods = SBStrUtils.stringSplit(authMethods, ',');

        i = 0;
        for (int stop = methods != null ? methods.length : 0; i < stop; ++i) {
            if (SBStrUtils.stringEquals(methods[i], "PLAIN")) {
                client.setPlainLoginPriority((methods != null ? methods.length : 0) - i);
            } else {
                if (client.getSASLLoginPriority() == 0) {
                    client.setSASLLoginPriority((methods != null ? methods.length : 0) - i);
                }

                client.setSASLMechanism(methods[i], true);
                client.setSASLMechanismPriorities(methods[i], (methods != null ? methods.length : 0) - i);
            }
        }
    }

    /**
     * Fetches fetchItems for one UID and appends the parsed message under messagesLock; an empty
     * reply adds nothing. The append methods call it while holding mailboxLock, so the
     * mailbox-then-messages lock order matches updateFlags and expunge.
     */
    protected void addFetchedMessage(int uid) {
        TElIMAPFetchResponse response = null;
        MessageInfo message = null;

        try {
            response = client.fetch(uid, uid, true, fetchItems);

            try {
                if (response.getCount() != 0) {
                    message = new MessageInfo();
                    try {
                        message.parseFetchLineHeaders(response.get(0), otherHeaders);
                        messagesLock.acquire();
                        try {
                            messages.add(message);
                        } finally {
                            messagesLock.release();
                        }
                    } finally {
                        CoreUtils.free(message);
                    }
                }
            } finally {
                CoreUtils.free(response);
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Serializes the held message and appends it: into a byte array passed to appendStream when
     * tempPath is empty, otherwise into a GUID-named file under tempPath passed to appendFile. The
     * temp file is deleted even when the append fails, and a missing message fails before the
     * connection checks.
     */
    public void appendMailMessage(int msgFlags, String aSender) {
        String tmpname;

        if (mailMessage == null) {
            CoreUtils.throwIntError(1048578, "No mail message has been provided");
        }

        checkConnected();
        checkMailboxSelected();

        try {
            if (CoreUtils.isNullOrEmpty(tempPath)) {
                ByteArrayOutputStream str = new ByteArrayOutputStream();
                MailWriter writer = new MailWriter(null, null);
                writer.setMailMessage(mailMessage);
                writer.writeTo(str);
                ByteArrayInputStream ms = new ByteArrayInputStream(str.toByteArray());
                appendStream(ms, msgFlags, aSender);
            } else {
                tmpname = SBStrUtils.pathConcatenate(tempPath, SBUtils.generateGUID());
                try {
                    MailWriter writer = new MailWriter(null, null);
                    try {
                        writer.setMailMessage(mailMessage);
                        writer.writeMessageToPath(tmpname);
                    } finally {
                        CoreUtils.free(writer);
                    }
                    appendFile(tmpname, msgFlags, aSender);
                } finally {
                    CoreUtils.deleteFile(tmpname);
                }
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Fails on an empty host or while a client already exists. After open, capabilities are
     * loaded. If the server disables login, a STARTTLS upgrade runs only when STARTTLS is
     * advertised and the TLS mode is 2, and capabilities are then read again. Login runs only if
     * login is no longer disabled, so without STARTTLS, or when it stays disabled, the session
     * remains open but not logged in.
     */
    public void connect(String host, int port) {
        if (CoreUtils.isNullOrEmpty(host)) {
            CoreUtils.throwIntError(1048577, "No address specified");
        }

        if (client != null) {
            CoreUtils.throwIntError(1048579, "The component is already connected");
        }

        initClient(host, port);

        // Intercept events are raised at four points, before open, after open, after the TLS
        // upgrade and after login, each passing the live client.
        fireIntercept(0, "IMAPClient.BeforeConnect.Client", client);

        try {
            client.open();
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        updateWebTunnelInfo();

        connectionHelper.loadFromClient(client);

        fireIntercept(0, "IMAPClient.AfterConnect.Client", client);

        if (client.getLoginDisabled()) {
            if (!hasStartTls())
                return;

            if (policy.getTlsMode() == 2) {
                client.establishSSLSession();
                authOptions.loadConnectionInfo(client.getConnectionInfo());
                connectionHelper.loadFromClient(client);

                fireIntercept(0, "IMAPClient.SSLEstablished.Client", client);
            }
        }

        if (!client.getLoginDisabled()) {
            if (listener != null) {
                listener.fireBeforeAuth();
            }

            try {
                client.setUsername(username);
                // A password starting with oauth: switches to XOAUTH2 alone with plain login off
                // and sends the rest as the password; oauth:abc sends abc, since the prefix is 6
                // characters. This overrides the priorities applySaslPriorities set in initClient.
                if (SBStrUtils.stringStartsWith(password, "oauth:", true)) {
                    client.setPlainLoginPriority(0);
                    client.setSASLLoginPriority(10);
                    client.clearSASLMechanisms();
                    client.setSASLMechanism("XOAUTH2", true);
                    client.setSASLMechanismPriorities("XOAUTH2", 100);
                    client.setPassword(CoreUtils.substringFrom(password, CoreUtils.baseIndex() + 6));
                } else
                    client.setPassword(password);

                client.login();
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }

            connectionHelper.loadFromClient(client);

            fireIntercept(0, "IMAPClient.AfterLogin.Client", client);
        }
    }

    @Override
    protected void onTLSPSK(String host, String identity) {
        if (this.listener != null) {
            this.listener.fireTLSPSK(host, identity);
        }
    }

    long getSentBytes(Object Sender) {
        return sentBytesOf(Sender);
    }

    /**
     * Guard placed before server calls; the same error code also signals a missing mailbox and a
     * second connect.
     */
    protected void checkConnected() {
        if (client == null) {
            CoreUtils.throwIntError(1048579, "The client is not connected");
        }
    }

    /**
     * Adds mask 2 to one message through updateFlags; expunge later removes cached messages whose
     * flags carry bit 2.
     */
    public void markDeleted(int uid) {
        updateFlags(uid, 2, 0);
    }

    /**
     * Writes the raw message to a new file at destinationPath; the file stream is freed even when
     * the fetch fails.
     */
    public void downloadMessage(int uid, String destinationPath) {
        checkConnected();
        checkMailboxSelected();

        try {
            TElStream outputStream = StreamUtils.createFile(destinationPath);

            try {
                client.fetchMessage(uid, true, outputStream);
            } finally {
                CoreUtils.free(outputStream);
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    @Override
    protected void onNotification(String eventID, String eventParam) {
        if (this.listener != null) {
            this.listener.fireNotification(eventID, eventParam);
        }
    }

    protected int findMailboxIndex(String Name) {
        int i = 0;

        for (int stop = mailboxes.count(); i < stop; ++i)
            if (SBStrUtils.stringEquals(mailboxes.getItem(i).getName(), Name)) {
                return i;
            }

        return -1;
    }

    long getReceivedBytes(Object Sender) {
        return receivedBytesOf(Sender);
    }

    protected void checkMailboxSelected() {
        if (mailbox == null) {
            CoreUtils.throwIntError(1048579, "No current mailbox");
        }
    }

    /**
     * Adds mask 32, the same bit (0x20) that updateFlags tracks for its unseen counter.
     */
    public void markFlagged(int uid) {
        updateFlags(uid, 32, 0);
    }

    /**
     * Renames on the server; if the renamed box is the selected one, a CHECK is sent, the cached
     * state takes the new name and its counts are reloaded from a status query on that name. The
     * old path is then synced deepest-first and the new path top-down, outside the lock, so the
     * tree drops the old entries and gains the new ones.
     */
    protected void renameMailbox(String mailbox, String newName) {
        checkConnected();

        try {
            client.renameBox(mailbox, newName);
            mailboxLock.acquire();

            try {
                if ((this.mailbox != null) && SBStrUtils.stringEquals(this.mailbox.getName(), mailbox)) {
                    client.check();
                    this.mailbox.setName(newName);

                    TElIMAPMailBoxState state = client.statusBox(newName, (short) 31);
                    try {
                        this.mailbox.loadCounts(state);
                    } finally {
                        CoreUtils.free(state);
                    }
                }
            } finally {
                mailboxLock.release();
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        loadMailboxTree(mailbox, true);
        loadMailboxTree(newName, false);
    }

    /**
     * Frees the selected state and empties the message list, taking mailboxLock and then
     * messagesLock; select, examine and deleteMailbox call it while already holding mailboxLock.
     */
    protected void clearSelection() {
        mailboxLock.acquire();
        try {
            CoreUtils.free(mailbox);
            mailbox = null;
        } finally {
            mailboxLock.release();
        }

        messagesLock.acquire();
        try {
            messages.clear();
            uidSupported = false;
        } finally {
            messagesLock.release();
        }
    }

    /**
     * Reconciles one cached tree entry with a LIST for that exact name: the entry is reloaded if
     * both sides have it, added if only the server has it, and removed if only the cache has it.
     */
    protected void syncMailbox(String mailbox) {
        TElIMAPMailBoxesList names = null;
        MailBoxInfo clientMbox = null;
        int index = 0;
        int mailboxIndex = 0;

        names = new TElIMAPMailBoxesList();
        try {
            try {
                client.list("", mailbox, names);
            } catch (Throwable exc) {
                // A failed listing leaves the cached tree unchanged
                return;
            }

            index = findBoxIndex(names, mailbox);
            mailboxIndex = findMailboxIndex(mailbox);

            if (index >= 0) {
                if (mailboxIndex >= 0) {
                    mailboxes.getItem(mailboxIndex).loadFrom(names.get(index));
                } else {
                    clientMbox = new MailBoxInfo();
                    try {
                        clientMbox.loadFrom(names.get(index));
                        mailboxes.add(clientMbox);
                    } finally {
                        CoreUtils.free(clientMbox);
                    }
                }
            } else {
                if (mailboxIndex >= 0) {
                    mailboxes.remove(mailboxIndex);
                }
            }
        } finally {
            CoreUtils.free(names);
        }
    }

    /**
     * INBOX is matched case-insensitively and routed to renameInbox, which keeps the selected
     * INBOX's cached name.
     */
    public void renameMailboxOrInbox(String mailbox, String newName) {
        if (SBStrUtils.stringEqualsIgnoreCase(mailbox, "INBOX")) {
            renameInbox(newName);
        } else {
            renameMailbox(mailbox, newName);
        }
    }

    /**
     * Fetches into an in-memory stream regardless of tempPath and returns all its bytes; the
     * stream is freed even on failure.
     */
    public byte[] getMessageBytes(int uid) {
        TElMemoryStream ms = null;
        byte[] bytes = null;

        checkConnected();
        checkMailboxSelected();

        try {
            ms = new TElMemoryStream();

            try {
                client.fetchMessage(uid, true, ms);
                bytes = StreamUtils.readAllBytes(ms);
            } finally {
                CoreUtils.free(ms);
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        return bytes;
    }

    /**
     * Discards any held message first, so a failed retrieve leaves mailMessage null. The raw
     * message is fetched through memory or a temp file as tempPath dictates, parsed with
     * MailReader and stored as a copy via setMailMessage; the temp file is deleted even on
     * failure.
     */
    public void retrieveMessage(int uid) {
        ByteArrayInputStream ms = null;
        ByteArrayOutputStream str = null;
        String tmpname = "";

        CoreUtils.free(mailMessage);
        mailMessage = null;

        checkConnected();
        checkMailboxSelected();

        if (CoreUtils.isNullOrEmpty(tempPath)) {
            str = new ByteArrayOutputStream();
            fetchMessageTo(uid, str);
            ms = new ByteArrayInputStream(str.toByteArray());
            MailReader reader = new MailReader(null, null);
            reader.parseInputStream(ms);
            setMailMessage(reader.getMessageInfo());
        } else {
            tmpname = SBStrUtils.pathConcatenate(tempPath, SBUtils.generateGUID());
            try {
                downloadMessage(uid, tmpname);

                MailReader reader = new MailReader(null, null);
                try {
                    reader.parseText(tmpname);
                    setMailMessage(reader.getMessageInfo());
                } finally {
                    CoreUtils.free(reader);
                }
            } finally {
                CoreUtils.deleteFile(tmpname);
            }
        }
    }

    /**
     * After the server renames INBOX, a selected INBOX keeps its cached name and has its counts
     * reloaded; when that reports zero messages the cached list is emptied and uidSupported reset.
     * Only the new name's path is synced afterwards, so the cached INBOX entry is not touched.
     */
    protected void renameInbox(String newName) {
        checkConnected();

        try {
            client.renameBox("INBOX", newName);
            mailboxLock.acquire();

            try {
                if (this.mailbox != null && SBStrUtils.stringEqualsIgnoreCase(this.mailbox.getName(), "INBOX")) {
                    client.check();
                    TElIMAPMailBoxState state = client.statusBox(this.mailbox.getName(), (short) 31);

                    try {
                        this.mailbox.loadCounts(state);
                    } finally {
                        CoreUtils.free(state);
                    }

                    if (this.mailbox.getTotalMessages() == 0) {
                        messagesLock.acquire();
                        try {
                            messages.clear();
                            uidSupported = false;
                        } finally {
                            messagesLock.release();
                        }
                    }
                }
            } finally {
                mailboxLock.release();
            }
        } catch (XmlSecurityException exc) {
            throw exc;
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        loadMailboxTree(newName, false);
    }

    /**
     * A substring test on the capability text, so any capability containing STARTTLS counts.
     */
    protected boolean hasStartTls() {
        return (client != null) && (client.getCapabilities().indexOf("STARTTLS") >= 0);
    }

    /**
     * Joins with commas, the separator setOtherHeaders splits on, so the value read back can be
     * applied again; ["X-MAILER","LIST-ID"] gives X-MAILER,LIST-ID.
     */
    protected String getOtherHeadersString() {
        int len = otherHeaders != null ? otherHeaders.length : 0;
        if (len == 0) {
            return CoreUtils.emptyString();
        }

        return Defaults.instance.format(CoreUtils.joinWithChar(otherHeaders, ','));
    }

    /**
     * Trims, splits on commas, skips empty entries and upper-cases the rest; every name except
     * PLAIN must yield a SASL client or an error is raised. Example: " plain , cram-md5 ,,"
     * becomes PLAIN,CRAM-MD5. A value that is empty, or holds only separators, raises the same
     * no-method error.
     */
    protected String normalizeAuthMethods(String value) {
        String methodStr = CoreUtils.emptyString();
        String[] methods = null;
        String method = "";
        int i = 0;
        TElSASLClient SASL = null;

        value = SBStrUtils.stringTrim(value);

        if (CoreUtils.isNullOrEmpty(value)) {
            CoreUtils.throwIntError(1048577, "No authentication method(s) specified");
        }

        // The trial SASL client below is created only to prove the mechanism exists and is freed
        // at once.
        methods = SBStrUtils.stringSplit(value, ',', true);
        methodStr = CoreUtils.emptyString();

        i = 0;
        for (int stop = methods != null ? methods.length : 0; i < stop; ++i) {
            method = SBStrUtils.stringTrim(methods[i]);

            if (!CoreUtils.isNullOrEmpty(method)) {
                if (!SBStrUtils.stringEqualsIgnoreCase(method, "PLAIN")) {
                    SASL = SBSASL.createSASLClient(method);
                    if (SASL == null) {
                        CoreUtils.throwFormattedIntError(1048577, "The following authentication method is not supported: %s", new Object[]{method});
                    }

                    CoreUtils.free(SASL);
                }

                if (CoreUtils.isNullOrEmpty(methodStr))
                    methodStr = SBStrUtils.stringToUpper(method);
                else
                    methodStr += "," + SBStrUtils.stringToUpper(method);
            }
        }

        if (CoreUtils.isNullOrEmpty(methodStr))
            CoreUtils.throwIntError(1048577, "No authentication method(s) specified");

        return methodStr;
    }

    /**
     * Does nothing without a selection; otherwise closes on the server and only then clears the
     * caches, so a failed close leaves the selection in place.
     */
    public void closeMailbox() {
        if (mailbox == null) {
            return;
        }

        checkConnected();

        try {
            client.closeBox();
            clearSelection();
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Rebuilds otherHeaders and fetchItems together. Empty gives the five default fields, "*"
     * fetches the whole header, and any other value adds the upper-cased names not already among
     * the defaults. Example: "X-Mailer, subject" keeps X-MAILER and drops SUBJECT, giving
     * BODY.PEEK[HEADER.FIELDS (FROM TO DATE SUBJECT X-PRIORITY X-MAILER)].
     */
    protected void setOtherHeaders(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            otherHeaders = null;
            fetchItems = String.format("UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[%s]",
                    String.format("HEADER.FIELDS (%s)", "FROM TO DATE SUBJECT X-PRIORITY"));
        } else if ((value != null) && value.equals(Character.toString('*'))) {
            // A lone "*" in otherHeaders tells the parser the whole header was fetched.
            otherHeaders = new String[1];
            otherHeaders[0] = "*";
            fetchItems = String.format("UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[%s]", "HEADER");
        } else {
            otherHeaders = null;
            String[] args = SBStrUtils.stringSplit(value, ',', true);
            String[] knownHeaders = SBStrUtils.stringSplit("FROM TO DATE SUBJECT X-PRIORITY", ' ', true);
            int i = 0;
            int end = args != null ? args.length : 0;

            String item = "";

            for (; i < end; ++i) {
                item = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(args[i]));
                // Names already among the defaults are skipped so they are not requested twice.
                if (!AttributeCodec.contains(knownHeaders, item)) {
                    int len = otherHeaders != null ? otherHeaders.length : 0;

                    otherHeaders = CoreUtils.resizeStrings(otherHeaders, len + 1);
                    otherHeaders[len] = item;
                }
            }

            item = CoreUtils.joinWithChar(otherHeaders, ' ');

            String otherHeadersFmt;

            if (!CoreUtils.isNullOrEmpty(item))
                otherHeadersFmt = "FROM TO DATE SUBJECT X-PRIORITY " + item;
            else
                otherHeadersFmt = "FROM TO DATE SUBJECT X-PRIORITY";

            fetchItems = String.format("UID RFC822.SIZE INTERNALDATE FLAGS BODY.PEEK[%s]",
                    String.format("HEADER.FIELDS (%s)", otherHeadersFmt));
        }
    }

    /**
     * splitBracketPair must yield exactly two parts, otherwise an empty string is returned. The
     * first part loses its first 13 characters, the length of MessageHeader, to leave the header
     * name; the second is parsed as a list index, with -1 for non-numbers so they fall out of
     * range.
     */
    protected String getMessageHeader(String key) {
        String[] str = null;
        int index = 0;
        MessageInfo mess = null;

        String result = CoreUtils.emptyString();
        if (messages == null) {
            return result;
        }

        str = CoreUtils.splitBracketPair(key);
        if ((str == null) || (str.length != 2)) {
            return result;
        }

        messagesLock.acquire();

        try {
            // Up to 1000 characters after the prefix are kept as the header name.
            str[0] = CoreUtils.substring(str[0], CoreUtils.baseIndex() + 13, 1000);
            index = SBStrUtils.strToIntDef(str[1], -1);

            if ((index >= 0) && (index < messages.count())) {
                Object item = messages.fetch(index);
                mess = !(item instanceof MessageInfo) ? null : (MessageInfo) item;
                result = Defaults.instance.format(mess.getHeader(str[0]));
            }
        } finally {
            messagesLock.release();
        }

        return result;
    }

    /**
     * A disconnect with false passed through to close; it does nothing when no client exists.
     */
    public void logout() {
        this.disconnect(false);
    }

    /**
     * The only caller passing no flag masks, so with empty listCriteria it is the path that sets
     * uidSupported.
     */
    public void refreshAll() {
        searchAndFetch(0, 0);
    }

    /**
     * The new path is synced top-down, so parents missing from the cache appear before the new
     * box.
     */
    public void createMailbox(String mailbox) {
        checkConnected();

        try {
            client.createBox(mailbox);
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        loadMailboxTree(mailbox, false);
    }

    /**
     * Rebuilds the cached list from a search with flag mask 2; no STORE is sent.
     */
    public void markAllDeleted() {
        searchAndFetch(2, 0);
    }

    /**
     * Deselects first when the target is the selected box, then deletes it and syncs its path
     * deepest-first so the entry drops out of the cache.
     */
    public void deleteMailbox(String mailbox) {
        checkConnected();

        mailboxLock.acquire();
        try {
            if ((this.mailbox != null) && SBStrUtils.stringEquals(this.mailbox.getName(), mailbox)) {
                client.closeBox();
                clearSelection();
            }
        } finally {
            mailboxLock.release();
        }

        try {
            client.deleteBox(mailbox);
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }

        loadMailboxTree(mailbox, true);
    }

    /**
     * Empties the cache before the connection check, so a call while disconnected still clears the
     * tree. Lists every box with pattern * and an empty reference and caches each entry.
     */
    public void listMailboxes() {
        TElIMAPMailBoxesList names = null;
        MailBoxInfo clientMbox = null;
        int index = 0;
        int end = 0;

        mailboxes.clear();
        checkConnected();

        names = new TElIMAPMailBoxesList();
        try {
            try {
                client.list("", "*", names);
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }

            for (index = 0, end = names.getCount(); index < end; ++index) {
                clientMbox = new MailBoxInfo();
                try {
                    clientMbox.loadFrom(names.get(index));
                    mailboxes.add(clientMbox);
                } finally {
                    CoreUtils.free(clientMbox);
                }
            }
        } finally {
            CoreUtils.free(names);
        }
    }

    /**
     * Same flow as selectMailbox but opens the box with EXAMINE; the unseen count comes from a
     * separate status query with mask 2 instead of the selection state.
     */
    public void examineMailbox(String mailbox) {
        checkConnected();

        try {
            client.examineBox(mailbox);
            mailboxLock.acquire();

            try {
                clearSelection();
                this.mailbox = new MailBoxState(mailbox);
                TElIMAPMailBoxState state = client.getMailBoxState();
                this.mailbox.loadFrom(state);
                state = client.statusBox(mailbox, (short) 2);

                try {
                    this.mailbox.setUnseenMessages(state.getUnseenMessages());
                } finally {
                    CoreUtils.free(state);
                }
            } finally {
                mailboxLock.release();
            }
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Rebuilds the cached list from a search with mask 16 required and mask 32 excluded.
     */
    public void toggleAllFlags() {
        searchAndFetch(16, 32);
    }

    /**
     * Queries the status of any mailbox without selecting it or touching the caches; the result
     * reaches only the listener and is discarded when there is none.
     */
    public void reportMailboxStatus(String mailbox) {
        checkConnected();

        try {
            TElIMAPMailBoxState state = client.statusBox(mailbox, (short) 31);
            try {
                if (listener != null) {
                    this.listener.fireMailboxStatus(mailbox, state.getTotalMessages(),
                            state.getRecentMessages(), state.getUnseenMessages(),
                            state.getNextUID(), state.getUIDValidity());
                }
            } finally {
                CoreUtils.free(state);
            }
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Rebuilds the cached list from a search with mask 16 required.
     */
    public void markAllFlagged() {
        searchAndFetch(16, 0);
    }

    /**
     * The server select comes first, so the caches change only after it succeeds. The old
     * selection is cleared under mailboxLock, the new state loaded from the client, and unseen
     * filled from a status query with mask 2.
     */
    public void selectMailbox(String mailbox) {
        checkConnected();

        try {
            client.selectBox(mailbox);
            mailboxLock.acquire();
            try {
                clearSelection();
                this.mailbox = new MailBoxState(mailbox);
                TElIMAPMailBoxState state = client.getMailBoxState();
                this.mailbox.loadFrom(state);
                state = client.statusBox(mailbox, (short) 2);
                try {
                    this.mailbox.setUnseenMessages(state.getUnseenMessages());
                } finally {
                    CoreUtils.free(state);
                }
            } finally {
                mailboxLock.release();
            }
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Rebuilds the cached list from a search excluding mask 32.
     */
    public void unmarkAll() {
        searchAndFetch(0, 32);
    }

    /**
     * Also pushed to a live client; connect applies the stored value again at login, stripping an
     * oauth: prefix.
     */
    public void setPassword(String value) {
        password = value;

        if (client != null) {
            client.setPassword(value);
        }
    }

    public void noop() {
        checkConnected();

        try {
            client.noop();
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    public void setUsername(String value) {
        username = value;

        if (client != null) {
            client.setUsername(value);
        }
    }

    /**
     * Expunges on the server, then removes every cached message carrying bit 2 while counting how
     * many carry 0x10 and how many lack 0x20. Example: cached flags 0x12, 0x02 and 0x22 give
     * allExpunged 3, recentExpunged 1 and unseenExpunged 2. Both locks are held in
     * mailbox-then-messages order.
     */
    public void expunge() {
        checkConnected();
        checkMailboxSelected();

        mailboxLock.acquire();
        messagesLock.acquire();
        try {
            try {
                client.expunge(null);

                if (messages.count() != 0) {
                    int curr = 0;
                    int allExpunged = 0;
                    int recentExpunged = 0;
                    int unseenExpunged = 0;

                    // curr stays put after a removal, so the item that moves into that position is
                    // examined next.
                    while (curr < messages.count()) {
                        MessageInfo message = messages.getItem(curr);

                        if ((message.getFlags() & 2) != 0) {
                            ++allExpunged;
                            if ((message.getFlags() & 0x10) != 0) {
                                ++recentExpunged;
                            }
                            if ((message.getFlags() & 0x20) == 0)
                                ++unseenExpunged;

                            messages.remove(curr);
                        } else
                            ++curr;
                    }

                    // Counters change only when uidSupported is set; otherwise they stay as they
                    // were until refreshStatus.
                    if (uidSupported) {
                        mailbox.setTotalMessages(mailbox.getTotalMessages() - allExpunged);
                        mailbox.setRecentMessages(mailbox.getRecentMessages() - recentExpunged);
                        mailbox.setUnseenMessages(mailbox.getUnseenMessages() - unseenExpunged);
                    }
                }
            } catch (XmlSecurityException exc) {
                throw exc;
            } catch (Exception exc) {
                StreamUtils.wrapAndThrow(exc);
            }
        } finally {
            messagesLock.release();
            mailboxLock.release();
        }
    }

    /**
     * Overwrites all five cached counters from a fresh status query on the selected box, under
     * mailboxLock.
     */
    public void refreshStatus() {
        checkConnected();
        checkMailboxSelected();

        try {
            mailboxLock.acquire();
            try {
                TElIMAPMailBoxState state = client.statusBox(mailbox.getName(), (short) 31);
                try {
                    mailbox.setTotalMessages(state.getTotalMessages());
                    mailbox.setRecentMessages(state.getRecentMessages());
                    mailbox.setUnseenMessages(state.getUnseenMessages());
                    mailbox.setNextUid(state.getNextUID());
                    mailbox.setUidValidity(state.getUIDValidity());
                } finally {
                    CoreUtils.free(state);
                }
            } finally {
                mailboxLock.release();
            }
        } catch (Exception exc) {
            StreamUtils.wrapAndThrow(exc);
        }
    }

    /**
     * Returns the live cached object, which later operations keep changing.
     */
    public MailBoxState getMailbox() {
        return mailbox;
    }

    public MailBoxInfoList getMailboxes() {
        return mailboxes;
    }

    /**
     * Only the error code reaches the listener, with an empty message; Fatal and Remote are not
     * passed on.
     */
    @Override
    public final void tsbErrorEventCallback(TObject sender, int ErrorCode, boolean Fatal,
                                             boolean Remote) {
        if (this.listener != null) {
            this.listener.fireError(ErrorCode, "");
        }
    }

    /**
     * Wraps the library's mutable flag in a one-element array for the listener and writes back
     * whatever it leaves, so the listener's choice reaches the library.
     */
    @Override
    public final void tsbProgressEventCallback(TObject sender, long Total, long Current,
                                                TSBBoolean continueWork) {
        if (this.listener == null) {
            return;
        }

        boolean[] temp = CoreUtils.singletonBooleanArray(continueWork.value);
        this.listener.fireProgress(Total, Current, temp);
        continueWork.value = CoreUtils.unpackBoolean(temp);
    }

    /**
     * Handles one kind of update per callback, checked in order: an expunge removes the cached
     * message with that sequence number, a change reparses it, and otherwise a larger total is
     * recorded. Notifications are raised after the lock is released, carrying the affected UID, or
     * the new total for an addition.
     */
    @Override
    public final void tsbimapIdleEventCallback(TObject sender, TElIMAPIdleUpdate Update) {
        long seq = 0;
        int uid = -1;
        int index = -1;
        MessageInfo message = null;

        if (Update.getExpungedMessages().getCount() != 0) {
            messagesLock.acquire();

            try {
                // Only the first expunged line of the update is applied.
                seq = Update.getExpungedMessages().getLines(0).getID();
                index = 0;
                while (index < messages.count()) {
                    message = messages.getMessageInfo(index);
                    if (message.getSequenceNumber() == seq) {
                        uid = message.getUid();
                        messages.remove(index);
                    } else {
                        // Every other cached message is passed the expunged number through
                        // decrementSequence.
                        message.decrementSequence(seq);
                        ++index;
                    }
                }
            } finally {
                messagesLock.release();
            }

            if (uid >= 0) {
                onNotification("MessageDeleted", CoreUtils.intToString(uid));
            }
        } else if (Update.getChangedMessages().getCount() != 0) {
            messagesLock.acquire();

            try {
                seq = Update.getChangedMessages().getLines(0).getID();
                for (index = 0; index < messages.count(); ++index) {
                    message = messages.getMessageInfo(index);
                    if (message.getSequenceNumber() == seq) {
                        uid = message.getUid();
                        message.parseFetchLine(Update.getChangedMessages().getLines(0));
                        break;
                    }
                }
            } finally {
                messagesLock.release();
            }

            if (uid >= 0) {
                onNotification("MessageUpdated", CoreUtils.intToString(uid));
            }
        } else {
            // Only growth is recorded; a smaller or equal total leaves the cache unchanged and
            // raises nothing.
            long total = Update.getMailBoxState().getTotalMessages();

            boolean addedMessage = false;
            mailboxLock.acquire();
            try {
                if (mailbox.getTotalMessages() < total) {
                    mailbox.setTotalMessages((int) total);
                    addedMessage = true;
                }
            } finally {
                mailboxLock.release();
            }

            if (addedMessage) {
                onNotification("MessageAdded", CoreUtils.longToString(total));
            }
        }
    }

    /**
     * Groups log lines by command: the first sent line becomes pendingCommand, later sent lines
     * are its data, and received lines starting with * or + are replies to it.
     */
    @Override
    public final void tsbimapLogEventCallback(TObject sender, TSBIMAPLogDirection logDirection,
                                               String logText) {
        if (listener == null) {
            return;
        }

        if (logDirection == TSBIMAPLogDirection.imapSent) {
            if (firstCommand) {
                pendingCommand = logText;
                firstCommand = false;
                listener.fireCommand(logText);
            } else {
                listener.fireCommandData(pendingCommand, logText);
            }
        } else {
            if (SBStrUtils.stringStartsWith(logText, "*") || SBStrUtils.stringStartsWith(logText, "+"))
                listener.fireCommandReply(pendingCommand, logText);
            else if (SBStrUtils.stringStartsWith(logText, client.getLastTag())) {
                listener.fireCommandReply(pendingCommand, logText);
                firstCommand = true;
                pendingCommand = CoreUtils.emptyString();
            } else
                listener.fireCommandReplyData(pendingCommand, logText);
        }
    }

    public MailMessageEntry getMailMessage() {
        return mailMessage;
    }

    public MessageInfoList getMessages() {
        return messages;
    }

    public String getPassword() {
        return password;
    }

    public ServerCapabilities getConnectionHelper() {
        return connectionHelper;
    }

    public String getUsername() {
        return username;
    }
}
