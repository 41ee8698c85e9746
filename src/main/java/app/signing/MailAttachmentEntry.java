/*
 * Holds one mail attachment: its bytes and size, the domain and mailbox it belongs to, three
 * dates, and label, text, tag and flag values. reset gives every field an empty or default value
 * and sets size to -1, and each constructor calls it first before filling in what it takes. Dates
 * can be set from a Date or from text parsed by CoreUtils.parseDate. They are read back as the
 * Date itself or as text from CoreUtils.dateToString.
 */
package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;

/**
 * Mail attachment record with its raw data, location, dates and free-form tags.
 */
public class MailAttachmentEntry extends app.signing.Item {
    /**
     * Set to -1 by reset, a value setBody never produces. setBody sets it to the data length, or 0
     * for null data, while setData leaves it unchanged.
     */
    protected long size;
    protected byte[] data;
    protected String mailbox;
    protected String domain;
    protected java.util.Date sentDate;
    protected String label;
    protected String text;
    protected String tag;
    protected boolean flag;
    protected java.util.Date createdDate;
    protected java.util.Date modifiedDate;

    public MailAttachmentEntry() {
        reset();
    }

    /**
     * mailbox stays empty unless the path splits into exactly two parts; see setMailboxPath.
     */
    public MailAttachmentEntry(String mailbox) {
        reset();
        setMailboxPath(mailbox);
    }

    public MailAttachmentEntry(boolean flag) {
        reset();
        //set the flag
        this.flag = flag;
    }

    protected void reset() {
        mailbox = CoreUtils.emptyString();
        domain = CoreUtils.emptyString();
        sentDate = CoreUtils.defaultDate();
        data = CoreUtils.emptyBytes();
        label = CoreUtils.emptyString();
        text = CoreUtils.emptyString();
        tag = CoreUtils.emptyString();
        flag = false;
        createdDate = CoreUtils.defaultDate();
        modifiedDate = CoreUtils.defaultDate();
        size = -1;
    }

    public void setSize(long value) {
        size = value;
    }

    /**
     * A null source resets this entry, and a source that is not a MailAttachmentEntry goes to
     * CoreUtils.throwInvalidObjectType. Dates pass through dateTimeClone and data through
     * copyOfBytes, while strings, flag and size are assigned directly.
     */
    @Override
    public void copyFrom(Item src) {
        boolean isMailAttachmentEntry = false;

        if (src == null) {
            reset();
            return;
        }

        if (src instanceof MailAttachmentEntry) {
            isMailAttachmentEntry = true;
        }

        if (!isMailAttachmentEntry) {
            CoreUtils.throwInvalidObjectType();
        }

        mailbox = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).mailbox;
        domain = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).domain;
        sentDate = SBDateUtils.dateTimeClone((isMailAttachmentEntry ? (MailAttachmentEntry)src : null).sentDate);
        data = CoreUtils.copyOfBytes((isMailAttachmentEntry ? (MailAttachmentEntry)src : null).data);
        label = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).label;
        text = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).text;
        tag = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).tag;
        flag = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).flag;
        createdDate = SBDateUtils.dateTimeClone((isMailAttachmentEntry ? (MailAttachmentEntry)src : null).createdDate);
        modifiedDate = SBDateUtils.dateTimeClone((isMailAttachmentEntry ? (MailAttachmentEntry)src : null).modifiedDate);
        size = (isMailAttachmentEntry ? (MailAttachmentEntry)src : null).size;
    }

    public void setMailbox(String value) {
        this.mailbox = value;
    }

    /**
     * text receives the result of CoreUtils.fileName on the name, and the array is stored as
     * given, unlike setData. For example, a 5-byte array sets size to 5.
     */
    protected void setBody(String fileName, byte[] fileData) {
        text = CoreUtils.fileName(fileName);
        data = fileData;
        this.size = (fileData != null ? fileData.length : 0);
    }

    public void setSentDate(java.util.Date value) {
        sentDate = value;
    }

    public void setData(byte[] value) {
        this.data = CoreUtils.copyOfBytes(value);
    }

    @Override
    public app.signing.Item newInstance() {
        return new MailAttachmentEntry();
    }

    /**
     * Splits on '/'. When the split yields exactly two parts, as for "example.org/inbox", the
     * first becomes domain and the second mailbox. Any other result puts the whole string in
     * domain and leaves mailbox as it was.
     */
    public void setMailboxPath(String mailboxPath) {
        String[] c = null;

        c = SBStrUtils.stringSplit(mailboxPath, '/');
        if ((c != null) && ((c).length == 2)) {
            domain = c[0];
            mailbox = c[1];
        }
        else {
            domain = mailboxPath;
        }

    }

    public void setCreatedDate(java.util.Date value) {
        createdDate = value;
    }

    public void setSentDate(String value) {
        sentDate = CoreUtils.parseDate(value);
    }

    public boolean isFlag() {
        return flag;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setLabel(String value) {
        label = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setText(String value) {
        text = value;
    }

    public String getSentDateText() {
        return CoreUtils.dateToString(sentDate);
    }

    public void setTag(String value) {
        tag = value;
    }

    public void setCreatedDate(String value) {
        createdDate = CoreUtils.parseDate(value);
    }

    /**
     * Returns the stored array itself, so changes made by the caller reach this entry.
     */
    public byte[] getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public void setModifiedDate(String value) {
        modifiedDate = CoreUtils.parseDate(value);
    }

    public void setModifiedDate(java.util.Date value) {
        modifiedDate = value;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }

    public String getCreatedDateText() {
        return CoreUtils.dateToString(createdDate);
    }

    public String getModifiedDateText() {
        return CoreUtils.dateToString(modifiedDate);
    }

    public long getSize() {
        return size;
    }

    public java.util.Date getSentDate() {
        return sentDate;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public java.util.Date getModifiedDate() {
        return modifiedDate;
    }

}
