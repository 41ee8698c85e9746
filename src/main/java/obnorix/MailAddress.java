package obnorix;

import app.signing.MailAddressEntry;
import app.signing.XmlSecurityException;

/**
 *  Stores info about an email address.
 *
 *  This class stores details on an email address: the address proper,
 *  its display name and its group name.
 */
public class MailAddress implements Cloneable {
    /**
     * Every public accessor forwards to this object, so it is never null after construction.
     */
    private MailAddressEntry delegate = null;

    /**
     *  Creates new address object.
     */
    public MailAddress(String address) {
        // The address is passed to MailAddressEntry as is; any checks on it happen there.
        delegate = new MailAddressEntry(address);
    }

    /**
     *  Creates a new address object and specifies display name.
     */
    public MailAddress(String address, String name) {
        delegate = new MailAddressEntry(name, address);
    }

    /**
     * Wraps the given object without copying it, so changes made through this wrapper show in
     * every holder of that object.
     */
    MailAddress(MailAddressEntry delegate) {
        this.delegate = delegate;
    }

    /**
     *  Stores the email address proper.
     */
    public String getAddress() { return delegate.getAddress(); }
    /**
     * Failures from MailAddressEntry are rethrown as ObnoRixException, so callers see one
     * exception type from this package.
     */
    public void setAddress(String value) throws ObnoRixException {
        try {
            delegate.setAddress(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the address's display name.
     *
     *  Use this property to obtain the display name associated with the address
     *  or to specify the display name to add to the address.
     *
     */
    public String getDisplayName() { return delegate.getName(); }
    /**
     * The display name is stored as the delegate's name.
     */
    public void setDisplayName(String value) throws ObnoRixException {
        try {
            delegate.setName(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     *  Contains the address's group name.
     *
     *  Use this field to obtain or to specify the group with which the address
     *  is associated.
     *
     */
    public String getGroupName() { return delegate.getComment(); }
    /**
     * The group name is stored as the delegate's comment, not in a separate field.
     */
    public void setGroupName(String value) throws ObnoRixException {
        try {
            delegate.setComment(value);
        } catch (XmlSecurityException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The copy wraps a clone of the delegate rather than sharing it, so setters on the copy leave
     * this object unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new MailAddress((MailAddressEntry) delegate.clone());
    }
    /**
     * Package-private so lists can reach the wrapped object when storing items.
     */
    MailAddressEntry getDelegate() {
        return delegate;
    }
}
