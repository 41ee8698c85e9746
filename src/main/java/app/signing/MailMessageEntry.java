/*
 * Holds one mail message as a copyable Item: subject, date, flags, header strings, address lists,
 * a single sender address, extra headers and attachments. No method here reassigns the owned
 * lists. Setters and copyFrom copy contents into them, and resetFields clears them in place, so
 * lists obtained from getters stay attached to this message. The *Text setters turn header-style
 * text into entries through parseAddressList or parseSingleAddress. The *Text getters rebuild text
 * through formatAddressList and formatAddress, with group names carried in each entry's comment.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.MIME.TElMailAddress;
import obnorix.MIME.TElMailAddressGroup;
import obnorix.MIME.TElMailAddressList;

public class MailMessageEntry extends Item {
    protected String subject;
    protected Date date;
    /**
     * Set by setDate and setDateSet, and cleared by resetFields. The date itself is reset to
     * CoreUtils.defaultDate, so getDate still returns text when this is false.
     */
    protected boolean dateSet;
    protected boolean html;
    protected String senderName;
    protected String messageId;
    /**
     * Turned on by setReplyToSet and also by setMessageId. It does not depend on what replyTo
     * contains.
     */
    protected boolean replyToSet;
    protected String organization;
    protected String userAgent;
    protected String mimeVersion;
    protected String contentLanguage;
    /**
     * The range 0 to 4 is enforced only by setPriority. resetFields sets 2, and copyFrom takes the
     * source value without checking it.
     */
    protected int priority;
    protected boolean readReceipt;
    protected String returnPath;
    protected String threadTopic;
    protected String inReplyTo;
    /**
     * Each collection below is created once and reused. resetFields, the setters and copyFrom only
     * clear or refill it.
     */
    protected MailAttachmentEntryList attachments = new MailAttachmentEntryList();
    protected MailAddressEntryList from = new MailAddressEntryList();
    protected MailAddressEntryList to = new MailAddressEntryList();
    protected MailAddressEntryList cc = new MailAddressEntryList();
    protected HostEntryList headers = new HostEntryList();
    protected MailAddressEntryList bcc = new MailAddressEntryList();
    /**
     * Single address filled by setHeadersText and read back by getHeadersText; it is reset rather
     * than replaced when cleared.
     */
    protected MailAddressEntry senderAddress = new MailAddressEntry();
    protected MailAddressEntryList replyTo = new MailAddressEntryList();

    /**
     * Runs resetFields so every string starts as CoreUtils.emptyString rather than null and the
     * priority starts at 2.
     */
    public MailMessageEntry() {
        resetFields();
    }

    /**
     * Returns the live list, not a copy, so edits made through it change this message; the other
     * list getters behave the same way.
     */
    public MailAddressEntryList getFrom() {
        return from;
    }

    public MailAddressEntryList getTo() {
        return to;
    }

    public boolean hasDate() {
        return dateSet;
    }

    public MailAddressEntryList getCc() {
        return cc;
    }

    public boolean isReplyToSet() {
        return replyToSet;
    }

    public HostEntryList getHeaders() {
        return headers;
    }

    public MailAddressEntryList getBcc() {
        return bcc;
    }

    public MailAddressEntry getSenderAddress() {
        return senderAddress;
    }

    public MailAddressEntryList getReplyTo() {
        return replyTo;
    }

    /**
     * Reads the whole file into memory, then builds an attachment with setBody from the path and
     * bytes. The stream goes to CoreUtils.ignore in the finally block whether or not the read
     * throws. If setBody throws, the item goes to CoreUtils.ignore, the exception is rethrown and
     * nothing is added. The result is the index that addAndIndex gives the new item.
     */
    protected int addAttachmentFile(String path) {
        TElStream src = StreamUtils.openStreamRead(path);
        byte[] data;
        try {
            data = SBStreams.streamReadAll(src);
        } finally {
            CoreUtils.ignore(src);
        }
        MailAttachmentEntry item = new MailAttachmentEntry();
        try {
            item.setBody(path, data);
        } catch (Throwable ex) {
            CoreUtils.ignore(item);
            throw ex;
        }
        return attachments.addAndIndex(item);
    }

    /**
     * Builds an attachment constructed with true, tags it with label and sets the mailbox path
     * "image". The size follows the array: a 3-byte array gives 3 and null gives 0. On any failure
     * the item is not added and the exception is rethrown.
     */
    protected int addAttachmentData(String label, byte[] data) {
        MailAttachmentEntry item = new MailAttachmentEntry(true);
        try {
            item.setTag(label);
            item.setData(data);
            item.setSize(data != null ? data.length : 0);
            item.setMailboxPath("image");
        } catch (Throwable ex) {
            CoreUtils.ignore(item);
            throw ex;
        }
        return attachments.addAndIndex(item);
    }

    /**
     * Wraps raw bytes in a default-constructed attachment without setting a tag or path here, with
     * the same add-or-rethrow handling as the other helpers.
     */
    protected int addAttachmentBytes(byte[] data) {
        MailAttachmentEntry item = new MailAttachmentEntry();
        try {
            item.setData(data);
        } catch (Throwable ex) {
            CoreUtils.ignore(item);
            throw ex;
        }
        return attachments.addAndIndex(item);
    }

    /**
     * A null or empty entry gives the empty string, and an entry without a name gives the bare
     * address. Otherwise the name is quoted and the address bracketed: name N with address A gives
     * "N" <A>, and name N with a null address gives "N" <>. The name is inserted as is.
     */
    protected String formatAddress(MailAddressEntry address) {
        if ((address == null) || address.isEmpty()) {
            return CoreUtils.emptyString();
        }
        if (CoreUtils.isNullOrEmpty(address.getName())) {
            return address.getAddress();
        }
        String addressText = address.getAddress();
        return "\"" + address.getName() + "\" <" + (addressText != null ? addressText : "") + ">";
    }

    // Groups the addresses by group name; grouped ones are written as "group": a, b;
    protected String formatAddressList(MailAddressEntryList list) {
        String result = CoreUtils.emptyString();
        if (list == null) {
            return result;
        }

        // Keys are group names, matched case-insensitively, each mapped to a bucket of entries.
        // The unnamed bucket is added first, so ungrouped addresses come out ahead of every group.
        // A group keeps the spelling of the first entry that named it.
        TElStringList groups = new TElStringList();
        try {
            groups.setCaseSensitive(false);
            groups.addObject("", new ArrayList());

            int addressCount = list.count();
            int i = 0;
            while (i < addressCount) {
                MailAddressEntry address = list.addressAt(i);
                ArrayList bucket;
                // The comment field carries the group name stored by parseAddressList; an entry
                // with an empty comment lands in the unnamed bucket at index 0.
                int index = groups.indexOf(address.getComment());
                if (index >= 0) {
                    Object tmp = groups.getObject(index);
                    bucket = ((tmp instanceof ArrayList) ? ((ArrayList) tmp) : null);
                } else {
                    bucket = new ArrayList();
                    groups.addObject(address.getComment(), bucket);
                }
                bucket.add_2(address);

                i++;
            }

            // Example: entries A with no group, B in "Team" and C in "team" give A, "Team": B, C;
            // and so on. The separator before a bucket is added only once result is non-empty, so
            // an empty unnamed bucket leaves no leading comma.
            int groupCount = groups.getCount();
            i = 0;
            while (i < groupCount) {
                if (!CoreUtils.isNullOrEmpty(result)) {
                    result += ", ";
                }
                String group = groups.getString(i);
                boolean hasGroup = !CoreUtils.isNullOrEmpty(group);
                if (hasGroup) {
                    result += "\"" + group + "\": ";
                }
                Object groupBucket = groups.getObject(i);
                ArrayList bucket = ((groupBucket instanceof ArrayList) ? ((ArrayList) groupBucket) : null);
                String part = CoreUtils.emptyString();
                int bucketSize = bucket.getCount();
                int j = 0;
                while (j < bucketSize) {
                    if (!CoreUtils.isNullOrEmpty(part)) {
                        part += ", ";
                    }
                    Object entry = bucket.get(j);
                    MailAddressEntry address = (((entry instanceof MailAddressEntry) ? ((MailAddressEntry) entry) : null));
                    String formatted = formatAddress(address);
                    // formatAddress can pass back a null bare address; such a result is skipped
                    // instead of being appended.
                    if (formatted != null) {
                        part += formatted;
                    }
                    j++;
                }
                // Detaches the bucket from the string list before it goes to CoreUtils.ignore.
                groups.setObject(i, null);
                CoreUtils.ignore(bucket);
                result += part;
                if (hasGroup) {
                    result += ";";
                }

                i++;
            }
        } finally {
            CoreUtils.ignore(groups);
        }

        return result;
    }

    /**
     * Restores defaults in place. Lists and the sender address are emptied without replacing their
     * objects, so references handed out earlier still point at this message's data.
     */
    protected void resetFields() {
        subject = CoreUtils.emptyString();
        date = CoreUtils.defaultDate();
        dateSet = false;
        html = false;
        senderName = CoreUtils.emptyString();
        messageId = CoreUtils.emptyString();
        replyToSet = false;
        organization = CoreUtils.emptyString();
        userAgent = CoreUtils.emptyString();
        mimeVersion = CoreUtils.emptyString();
        contentLanguage = CoreUtils.emptyString();
        priority = 2;
        readReceipt = false;
        returnPath = CoreUtils.emptyString();
        threadTopic = CoreUtils.emptyString();
        inReplyTo = CoreUtils.emptyString();
        attachments.clear();
        from.clear();
        to.clear();
        cc.clear();
        headers.clear();
        bcc.clear();
        senderAddress.reset();
        replyTo.clear();
    }

    public void setPriority(int value) {
        // Accepts 0 through 4. For example, 5 throws error 0x100004 and keeps the current
        // priority, while 4 is stored.
        if ((value < 0) || (value > 4)) {
            CoreUtils.throwIntError(0x100004, "Unsupported mail message priority");
        }
        priority = value;
    }

    /**
     * Copies the given list's contents into the owned list. Passing the owned list itself does
     * nothing, and null empties it. setHeaders, setSenderAddress, setFrom, setTo, setCc, setBcc
     * and setReplyTo follow the same pattern.
     */
    public void setAttachments(MailAttachmentEntryList value) {
        if (value == attachments) {
            return;
        }
        if (value == null) {
            attachments.clear();
        } else {
            attachments.copyFrom(value);
        }
    }

    /**
     * Null resets to defaults; any type other than MailMessageEntry raises an invalid-type error
     * before any field changes.
     */
    @Override
    public void copyFrom(Item source) {
        if (source == null) {
            resetFields();
            return;
        }
        if (!(source instanceof MailMessageEntry)) {
            CoreUtils.throwInvalidObjectType();
        }
        // Base fields are copied first. Strings are shared with the source, while the date is
        // cloned with SBDateUtils.dateTimeClone so the two entries do not hold the same Date
        // object.
        super.copyFrom(source);
        subject = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).subject;
        date = SBDateUtils.dateTimeClone(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).date);
        dateSet = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).dateSet;
        html = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).html;
        senderName = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).senderName;
        messageId = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).messageId;
        replyToSet = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).replyToSet;
        organization = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).organization;
        userAgent = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).userAgent;
        mimeVersion = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).mimeVersion;
        contentLanguage = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).contentLanguage;
        priority = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).priority;
        readReceipt = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).readReceipt;
        returnPath = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).returnPath;
        threadTopic = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).threadTopic;
        inReplyTo = ((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).inReplyTo;
        // Collections go through the setters, so contents are copied into this entry's own lists.
        // Copying an entry onto itself leaves its lists untouched because each setter skips its
        // own list.
        setAttachments(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).attachments);
        setFrom(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).from);
        setTo(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).to);
        setCc(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).cc);
        setHeaders(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).headers);
        setBcc(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).bcc);
        setSenderAddress(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).senderAddress);
        setReplyTo(((source instanceof MailMessageEntry) ? ((MailMessageEntry) source) : null).replyTo);
    }

    public void setHeaders(HostEntryList value) {
        if (value == headers) {
            return;
        }
        if (value == null) {
            headers.clear();
        } else {
            headers.copyFrom(value);
        }
    }

    /**
     * Parses one address with MailAddressParser. A parse failure throws 0x100001 before addr is
     * touched. On success the alias becomes the name and the address part becomes the address, and
     * the parser goes to CoreUtils.ignore either way.
     */
    protected void parseSingleAddress(String text, MailAddressEntry addr) {
        MailAddressParser parser = new MailAddressParser();
        try {
            boolean ok = parser.parseAddress(text);
            if (!ok) {
                CoreUtils.throwIntError(0x100001, "Invalid mail address");
            }
            addr.setName(parser.getAlias());
            addr.setAddress(parser.getAddress());
        } finally {
            CoreUtils.ignore(parser);
        }
    }

    /**
     * Accepts parse status 0 or 1 and throws 0x100001 for any other. The list is unchanged on that
     * error because it is cleared only after the check. Plain addresses are added first, then each
     * group's members with the group name stored as their comment, which formatAddressList uses to
     * rebuild the group. Text with a group before a plain address therefore comes back with the
     * plain address first.
     */
    protected void parseAddressList(String text, MailAddressEntryList list) {
        TElMailAddressList parser = new TElMailAddressList();
        try {
            int status = parser.parse(text);
            if ((status != 0) && (status != 1)) {
                CoreUtils.throwIntError(0x100001, "Invalid mail address");
            }
            list.clear();
            int count = parser.getCount();
            int i = 0;
            while (i < count) {
                TElMailAddress src = parser.getAddress(i);
                MailAddressEntry item = new MailAddressEntry(src.getAddress());
                item.setName(src.getAlias());
                list.addAndIndex(item);

                i++;
            }

            int groupCount = parser.getGroupsCount();
            i = 0;
            while (i < groupCount) {
                TElMailAddressGroup grp = parser.getGroup(i);
                int groupSize = grp.getAddressesCount();
                int j = 0;
                while (j < groupSize) {
                    TElMailAddress src = grp.getAddress(j);
                    MailAddressEntry item = new MailAddressEntry(src.getAddress());
                    item.setName(src.getAlias());
                    item.setComment(grp.getName());
                    list.addAndIndex(item);

                    j++;
                }

                i++;
            }
        } finally {
            CoreUtils.ignore(parser);
        }
    }

    public void setHtml(boolean value) {
        html = value;
    }

    @Override
    public Item newInstance() {
        return new MailMessageEntry();
    }

    public void setSenderAddress(MailAddressEntry value) {
        if (value == senderAddress) {
            return;
        }
        if (value == null) {
            senderAddress.reset();
        } else {
            senderAddress.copyFrom(value);
        }
    }

    public void setFrom(MailAddressEntryList value) {
        if (value == from) {
            return;
        }
        if (value == null) {
            from.clear();
        } else {
            from.copyFrom(value);
        }
    }

    /**
     * Null or empty text clears from; other text replaces its contents, and invalid text throws
     * while keeping the old entries. setToText, setCcText, setBccText and setReplyToText follow
     * the same rule for their lists.
     */
    public void setFromText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            from.clear();
        } else {
            parseAddressList(value, from);
        }
    }

    public void setReadReceipt(boolean value) {
        readReceipt = value;
    }

    public int getAttachmentCount() {
        return attachments.count();
    }

    public void setTo(MailAddressEntryList value) {
        if (value == to) {
            return;
        }
        if (value == null) {
            to.clear();
        } else {
            to.copyFrom(value);
        }
    }

    public void setToText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            to.clear();
        } else {
            parseAddressList(value, to);
        }
    }

    public void setDateSet(boolean value) {
        dateSet = value;
    }

    public String getFromText() {
        return formatAddressList(from);
    }

    public void setCc(MailAddressEntryList value) {
        if (value == cc) {
            return;
        }
        if (value == null) {
            cc.clear();
        } else {
            cc.copyFrom(value);
        }
    }

    public void setSubject(String value) {
        subject = value;
    }

    public void setReplyToSet(boolean value) {
        replyToSet = value;
    }

    public String getToText() {
        return formatAddressList(to);
    }

    public void setBcc(MailAddressEntryList value) {
        if (value == bcc) {
            return;
        }
        if (value == null) {
            bcc.clear();
        } else {
            bcc.copyFrom(value);
        }
    }

    public void setDate(String value) {
        // If CoreUtils.parseDate throws, neither date nor dateSet changes, because the flag is set
        // only after the assignment.
        date = CoreUtils.parseDate(value);
        dateSet = true;
    }

    public String getSubject() {
        return subject;
    }

    public void setReplyTo(MailAddressEntryList value) {
        if (value == replyTo) {
            return;
        }
        if (value == null) {
            replyTo.clear();
        } else {
            replyTo.copyFrom(value);
        }
    }

    public void setCcText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            cc.clear();
        } else {
            parseAddressList(value, cc);
        }
    }

    /**
     * Formats whatever date is stored, including the default from resetFields, regardless of
     * hasDate.
     */
    public String getDate() {
        return CoreUtils.dateToString(date);
    }

    public void setSenderName(String value) {
        senderName = value;
    }

    /**
     * Besides storing the id, this turns on replyToSet. Only setReplyToSet(false), resetFields or
     * copyFrom turn it off again.
     */
    public void setMessageId(String value) {
        messageId = value;
        replyToSet = true;
    }

    public boolean isHtml() {
        return html;
    }

    public String getCcText() {
        return formatAddressList(cc);
    }

    public void setOrganization(String value) {
        organization = value;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setUserAgent(String value) {
        userAgent = value;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setContentLanguage(String value) {
        contentLanguage = value;
    }

    public String getOrganization() {
        return organization;
    }

    public void setReturnPath(String value) {
        returnPath = value;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setBccText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            bcc.clear();
        } else {
            parseAddressList(value, bcc);
        }
    }

    public String getMimeVersion() {
        return mimeVersion;
    }

    public void setThreadTopic(String value) {
        threadTopic = value;
    }

    public String getContentLanguage() {
        return contentLanguage;
    }

    /**
     * Works on senderAddress. Null or empty text resets it, and any other text must parse as a
     * single address or 0x100001 is thrown.
     */
    public void setHeadersText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            senderAddress.reset();
        } else {
            parseSingleAddress(value, senderAddress);
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setReplyToText(String value) {
        if (CoreUtils.isNullOrEmpty(value)) {
            replyTo.clear();
        } else {
            parseAddressList(value, replyTo);
        }
    }

    public void setInReplyTo(String value) {
        inReplyTo = value;
    }

    public boolean isReadReceipt() {
        return readReceipt;
    }

    public String getReturnPath() {
        return returnPath;
    }

    public String getBccText() {
        return formatAddressList(bcc);
    }

    public String getThreadTopic() {
        return threadTopic;
    }

    /**
     * Formats senderAddress alone, giving the empty string when it is empty.
     */
    public String getHeadersText() {
        return formatAddress(senderAddress);
    }

    public String getReplyToText() {
        return formatAddressList(replyTo);
    }

    public String getInReplyTo() {
        return inReplyTo;
    }

    /**
     * True when at least one attachment has isFlag false, and false for an empty list. A list
     * holding both kinds makes this method and hasEmptyAttachment both return true.
     */
    public boolean hasNonEmptyAttachment() {
        if (attachments.count() == 0) {
            return false;
        }
        int count = attachments.count();
        int i = 0;
        while (i < count) {
            if (!attachments.messageAt(i).isFlag()) {
                return true;
            }

            i++;
        }

        return false;
    }

    /**
     * True when at least one attachment has isFlag true; the scan stops at the first match.
     */
    public boolean hasEmptyAttachment() {
        if (attachments.count() == 0) {
            return false;
        }
        int count = attachments.count();
        int i = 0;
        while (i < count) {
            if (attachments.messageAt(i).isFlag()) {
                return true;
            }

            i++;
        }

        return false;
    }

    public MailAttachmentEntryList getAttachments() {
        return attachments;
    }

}
