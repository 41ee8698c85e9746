package obnorix;

import app.signing.MailAttachmentEntry;
import app.signing.XmlSecurityException;

/**
 *  Contains info about a message attachment.
 *
 *  This class contains details about a single attached file,
 *  such as its name, user-supplied description, content type, etc.
 *
 */
public class MailAttachment implements Cloneable {
    /**
     * Attachment fields are held in a MailAttachmentEntry; each property below maps to one of its fields.
     */
    private MailAttachmentEntry delegate = null;

    /**
     *  Creates a new attachment object.
     */
    public MailAttachment(String name) {
        delegate = new MailAttachmentEntry(name);
    }

    /**
     * Shares the given object rather than copying it.
     */
    MailAttachment(MailAttachmentEntry attachment) {
        delegate = attachment;
    }

    /**
     *  Holds the attachment's content subtype.
     *
     *  Use this property to obtain or set the subtype for the current attachment.
     *
     */
    public String getContentSubtype() { return delegate.getMailbox(); }
    /**
     * The subtype is stored as the delegate's mailbox.
     */
    public void setContentSubtype(String value) throws ObnoRixException {
        try {
            delegate.setMailbox(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  The attachment's content type.
     *
     *  Use this property to obtain or set the attachment's content type.
     *
     */
    public String getContentType() { return delegate.getDomain(); }
    /**
     * Reads come from the delegate's domain while writes go to its mailbox path.
     */
    public void setContentType(String value) throws ObnoRixException {
        try {
            delegate.setMailboxPath(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the creation date of the attachment.
     *
     *  This property can be used to obtain or specify the date of the attachment.
     *
     */
    public String getCreationDate() { return delegate.getSentDateText(); }
    /**
     * Dates pass through as text; any parsing or format check is up to the delegate.
     */
    public void setCreationDate(String value) throws ObnoRixException {
        try {
            delegate.setSentDate(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Provides access to the data of the attachment.
     *
     *  Use this property to obtain the data contained in the attachment, saved in
     *  a byte array, or to specify the data to include in the attached file.
     *
     */
    public byte[] getData() {
        return delegate.getData(); }
    /**
     * A null value is passed through; otherwise a copy is stored, so later edits to the caller's
     * array do not reach the attachment.
     */
    public void setData(byte[] value) throws ObnoRixException {
        try {
            delegate.setData(value == null ? value : value.clone());
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Stores the user-supplied description of the attachment.
     *
     *  This property allows to obtain or specify the user-supplied description
     *  of the current attachment.
     *
     */
    public String getDescription() { return delegate.getLabel(); }
    public void setDescription(String value) throws ObnoRixException {
        try {
            delegate.setLabel(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Specifies the filename associated with the current attachment.
     *
     *  Use this property to obtain or specify the name of the attachment.
     *
     */
    public String getFilename() { return delegate.getText(); }
    /**
     * The filename is stored as the delegate's text.
     */
    public void setFilename(String value) throws ObnoRixException {
        try {
            delegate.setText(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the ID of this attachment.
     *
     *  Use this field to obtain or specify this attachment's ID.
     *
     */
    public String getID() { return delegate.getTag(); }
    public void setID(String value) throws ObnoRixException {
        try {
            delegate.setTag(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the file's last modification date.
     *
     *  Use this property to obtain or set the modification date stored in the file
     *  attachment.
     *
     */
    public String getModificationDate() { return delegate.getCreatedDateText(); }
    /**
     * The modification date is stored as the delegate's created date.
     */
    public void setModificationDate(String value) throws ObnoRixException {
        try {
            delegate.setCreatedDate(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the file's last read date.
     *
     *  Use this property to obtain or set the last read date stored in the file
     *  attachment.
     *
     */
    public String getReadDate() { return delegate.getModifiedDateText(); }
    /**
     * The read date is stored as the delegate's modified date.
     */
    public void setReadDate(String value) throws ObnoRixException {
        try {
            delegate.setModifiedDate(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Obtains the size of the attached file.
     *
     *  Use this property to obtain the size of the file contained in the
     *  attachment.
     *
     */
    public long getSize() { return delegate.getSize(); }
    /**
     * The size is stored as given; it is not derived from the data length.
     */
    public void setSize(long value) throws ObnoRixException {
        try {
            delegate.setSize(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The copy wraps a clone of the delegate, so edits to either object stay separate.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MailAttachment((MailAttachmentEntry) delegate.clone());
    }
    MailAttachmentEntry getDelegate() {
        return delegate;
    }
}
