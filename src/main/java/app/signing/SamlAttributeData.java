/*
 * Holds one SAML attribute as plain text fields and converts it to and from a library attribute
 * element. fromAttribute decrypts an encrypted attribute with the given handler, then copies the
 * name, name format and friendly name and turns each value into one text line. toAttribute writes
 * the three names back and parses those lines into new values. Lines take the form
 * ContentType=...;Value=... ending in CR LF, so text produced by fromAttribute can be fed back
 * through setValues or copyFrom into toAttribute.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.SAMLCommon.TElSAMLAttributeElement;
import obnorix.SAMLCommon.TElSAMLAttributeValue;
import obnorix.SAMLCommon.TElSAMLEncryptedAttributeElement;
import obnorix.SAMLCommon.TElSAMLSecurityHandler;

public class SamlAttributeData extends Item {

    /**
     * Starts at -1 and is only stored and copied; neither conversion method reads or writes it.
     */
    protected int index;
    protected String friendlyName;
    protected String values;
    protected String nameFormat;
    protected String name;

    /**
     * Every text field starts empty rather than null, so getters on a fresh record return empty
     * strings.
     */
    public SamlAttributeData() {
        this.index = -1;
        this.friendlyName = "";
        this.values = "";
        this.nameFormat = "";
        this.name = "";
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    @Override
    public void copyFrom(Item source) {
        // A source of another Item type is reported through CoreUtils.throwInvalidObjectType
        // before any field is read; a matching source has all five fields, index included, copied
        // over.
        if (!(source instanceof SamlAttributeData)) {
            CoreUtils.throwInvalidObjectType();
        }

        this.index = (source instanceof SamlAttributeData ? (SamlAttributeData)source : null).getIndex();
        this.friendlyName = (source instanceof SamlAttributeData ? (SamlAttributeData)source : null).getFriendlyName();
        this.values = (source instanceof SamlAttributeData ? (SamlAttributeData)source : null).getValues();
        this.nameFormat = (source instanceof SamlAttributeData ? (SamlAttributeData)source : null).getNameFormat();
        this.name = (source instanceof SamlAttributeData ? (SamlAttributeData)source : null).getName();
    }

    public void setFriendlyName(String value) {
        this.friendlyName = value;
    }

    public void fromAttribute(TElSAMLAttributeElement attribute, TElSAMLSecurityHandler handler) {
        int Len;
        int i;
        if (!(attribute instanceof TElSAMLAttributeElement)) {
            CoreUtils.throwInvalidObjectType();
        }

        // An encrypted attribute gets the caller's handler on its encrypted element and is
        // decrypted first, so the name and value reads below happen after decryption.
        if (attribute instanceof TElSAMLEncryptedAttributeElement) {
            TElSAMLEncryptedAttributeElement encrAttr = (attribute instanceof TElSAMLEncryptedAttributeElement) ? (TElSAMLEncryptedAttributeElement)(attribute) : null;
            encrAttr.getEncryptedElement().setHandler(handler);
            encrAttr.decrypt();
        }

        this.friendlyName = attribute.getFriendlyName();
        this.nameFormat = attribute.getNameFormat();
        this.name = attribute.getName();
        // The value text is rebuilt from scratch, so an attribute with no values leaves it empty.
        this.values = CoreUtils.emptyString();

        Len = attribute.getValueCount();
        for (i = 0; i <= Len - 1; i++) {
            TElSAMLAttributeValue value = attribute.getValue(i);
            // null parts are treated as empty text
            String contentType = value.getContentType();
            String text = value.getValue();
            // Each value adds one line; for example, values (text/plain, a) and (no type, b) give
            // "ContentType=text/plain;Value=a\r\nContentType=;Value=b\r\n".
            this.values = (this.values != null ? this.values : "") + "ContentType=" + (contentType != null ? contentType : "")
                    + ";Value=" + (text != null ? text : "") + "\r\n";
        }
    }

    @Override
    public Item newInstance() {
        return new SamlAttributeData();
    }

    public void setValues(String value) {
        this.values = value;
    }

    /**
     * The three names are set even when empty. Each line from SamlBindings.splitLines becomes one
     * new value. Keys are compared after lowercasing, so ContentType and VALUE both match, and the
     * two keys may come in either order.
     */
    public void toAttribute(TElSAMLAttributeElement attribute, TElSAMLSecurityHandler handler) throws Throwable {
        int Len;
        attribute.setFriendlyName(this.friendlyName);
        attribute.setNameFormat(this.nameFormat);
        attribute.setName(this.name);

        String[] stmts = SamlBindings.splitLines(this.values);
        Len = stmts != null ? stmts.length : 0;
        for (int i = 0; i <= Len - 1; i++) {
            int valueIndex = attribute.addValue();
            try {
                // A line must split on ';' into exactly two pieces and each piece on '=' into a
                // key and its text. For example, "ContentType=text/plain;Value=a" sets content
                // type text/plain and value a. Any other shape throws XmlSecurityException with
                // code 1048580.
                String[] pairs = CoreUtils.splitChar(stmts[i], ';', true);
                if ((pairs == null) || (pairs.length != 2)) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }

                String[] parts = CoreUtils.splitChar(pairs[0], '=', true);
                if ((parts == null) || (parts.length != 2)) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }

                if (SBStrUtils.stringEquals("contenttype", SBStrUtils.stringToLower(parts[0]))) {
                    attribute.getValue(valueIndex).setContentType(parts[1]);
                } else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parts[0]))) {
                    attribute.getValue(valueIndex).setValue(parts[1]);
                } else {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }

                // If both pieces use the same key, the second overwrites the first and the other
                // property of this value is never set.
                parts = CoreUtils.splitChar(pairs[1], '=', true);
                if ((parts == null) || (parts.length != 2)) {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }

                if (SBStrUtils.stringEquals("contenttype", SBStrUtils.stringToLower(parts[0]))) {
                    attribute.getValue(valueIndex).setContentType(parts[1]);
                } else if (SBStrUtils.stringEquals("value", SBStrUtils.stringToLower(parts[0]))) {
                    attribute.getValue(valueIndex).setValue(parts[1]);
                } else {
                    throw new XmlSecurityException(1048580, "Invalid value");
                }
            } catch (Throwable ex) {
                // Only the value added for the failing line is removed before rethrowing; values
                // from earlier lines and the names set above stay on the element.
                attribute.removeValue(valueIndex);
                throw ex;
            }
        }
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public void setNameFormat(String value) {
        this.nameFormat = value;
    }

    public String getValues() {
        return this.values;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getNameFormat() {
        return this.nameFormat;
    }

    public String getName() {
        return this.name;
    }

}
