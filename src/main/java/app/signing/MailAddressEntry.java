/*
 * Holds a mail address with an optional display name and comment. Every input is trimmed, then
 * normalized by AttributeCodec, then trimmed again before it is stored. Only setAddress refuses a
 * result that is empty, and reset sets all three fields to the empty value.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public class MailAddressEntry extends app.signing.Item {
    protected String name;
    protected String address;
    protected String comment;

    public MailAddressEntry() {
        reset();
    }

    /**
     * Name and comment stay at their reset values. Unlike setAddress, this constructor stores an
     * address that normalizes to empty without raising an error.
     */
    public MailAddressEntry(String emailAddress) {
        reset();
        address = SBStrUtils.stringTrim(AttributeCodec.normalizeAddress(SBStrUtils.stringTrim(emailAddress)));
    }

    public MailAddressEntry(String name, String emailAddress) {
        reset();
        this.name = SBStrUtils.stringTrim(AttributeCodec.normalizeName(SBStrUtils.stringTrim(name)));
        address = SBStrUtils.stringTrim(AttributeCodec.normalizeAddress(SBStrUtils.stringTrim(emailAddress)));
    }

    protected void reset() {
        address = CoreUtils.emptyString();
        name = CoreUtils.emptyString();
        comment = CoreUtils.emptyString();
    }

    /**
     * A null source clears this entry through reset instead of failing. A source that is not a
     * MailAddressEntry goes to CoreUtils.throwInvalidObjectType.
     */
    @Override
    public void copyFrom(Item src) {
        boolean isMailAddressEntry = false;

        if (src == null) {
            reset();
            return;
        }

        if (src instanceof MailAddressEntry) {
            isMailAddressEntry = true;
        }

        if (!isMailAddressEntry) {
            CoreUtils.throwInvalidObjectType();
        }

        // Reached only for a MailAddressEntry source; any other type throws in the check above.
        this.address = (isMailAddressEntry ? (MailAddressEntry)src : null).address;
        this.name = (isMailAddressEntry ? (MailAddressEntry)src : null).name;
        this.comment = (isMailAddressEntry ? (MailAddressEntry)src : null).comment;
    }

    /**
     * The check runs after trimming and normalizing, so blank input such as "   " is passed to
     * raiseError with code 1048577 before address is assigned.
     */
    public void setAddress(String value) {
        String v = SBStrUtils.stringTrim(AttributeCodec.normalizeAddress(SBStrUtils.stringTrim(value)));
        if (CoreUtils.isNullOrEmpty(v)) {
            CoreUtils.raiseError(1048577, "A mail address is required");
        }

        address = v;
    }

    @Override
    public Item newInstance() {
        return new MailAddressEntry();
    }

    public void setName(String value) {
        name = SBStrUtils.stringTrim(AttributeCodec.normalizeName(SBStrUtils.stringTrim(value)));
    }

    /**
     * The comment is normalized with normalizeName, the same rule as name, not the address rule.
     */
    public void setComment(String value) {
        comment = SBStrUtils.stringTrim(AttributeCodec.normalizeName(SBStrUtils.stringTrim(value)));
    }

    /**
     * An entry with only a comment still counts as empty; address and name must both be blank.
     */
    public boolean isEmpty() {
        return CoreUtils.isNullOrEmpty(address) && CoreUtils.isNullOrEmpty(name);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

}
