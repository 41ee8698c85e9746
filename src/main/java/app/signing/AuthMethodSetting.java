/*
 * Item carrying a name, a token and four integer codes, with describe and describeSubtype turning
 * the codes into text through KmipAlgorithms. copyFrom takes all six fields from another
 * AuthMethodSetting, and newInstance gives a blank one.
 */
package app.signing;

/**
 * Holds the attributes of one KMIP object (the engine behind obnorix.KMIPObject); type selects
 * how describe() formats keyAlgorithm and keyLength.
 */
public class AuthMethodSetting extends app.signing.Item {
    protected String name;
    protected String token;
    /**
     * Selects the describe branch; the values it handles are 1, 2, 4 and 8.
     */
    protected int type;
    protected int signatureAlgorithm;
    protected int keyAlgorithm;
    protected int keyLength;

    /**
     * All codes start at 0, which matches no describe case and so gives "Unknown"; the strings
     * start empty.
     */
    public AuthMethodSetting() {
        this.name = "";
        this.type = 0;
        this.signatureAlgorithm = 0;
        this.keyAlgorithm = 0;
        this.keyLength = 0;
        this.token = "";
    }

    /**
     * this() runs first to set the defaults, then each of the six fields is overwritten by its
     * argument.
     */
    public AuthMethodSetting(String name, int type, int signatureAlgorithm, int keyAlgorithm, int keyLength, String token) {
        this();
        this.name = name;
        this.type = type;
        this.signatureAlgorithm = signatureAlgorithm;
        this.keyAlgorithm = keyAlgorithm;
        this.keyLength = keyLength;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    /**
     * A source that is not an AuthMethodSetting goes to CoreUtils.throwInvalidObjectType before
     * any field is touched. Otherwise all six fields are assigned directly from the cast source.
     */
    @Override
    public void copyFrom(Item other) {
        boolean isAuthMethodSetting = false;

        if (other instanceof AuthMethodSetting) {
            isAuthMethodSetting = true;
        }

        if (!isAuthMethodSetting) {
            CoreUtils.throwInvalidObjectType();
        }

        this.name = (isAuthMethodSetting ? (AuthMethodSetting)other : null).name;
        this.type = (isAuthMethodSetting ? (AuthMethodSetting)other : null).type;
        this.signatureAlgorithm = (isAuthMethodSetting ? (AuthMethodSetting)other : null).signatureAlgorithm;
        this.keyAlgorithm = (isAuthMethodSetting ? (AuthMethodSetting)other : null).keyAlgorithm;
        this.keyLength = (isAuthMethodSetting ? (AuthMethodSetting)other : null).keyLength;
        this.token = (isAuthMethodSetting ? (AuthMethodSetting)other : null).token;
    }

    @Override
    public Item newInstance() {
        return new AuthMethodSetting();
    }

    public int getType() {
        return type;
    }

    /**
     * Note that the subtype comes from signatureAlgorithm, not from type.
     */
    public String describeSubtype() {
        return KmipAlgorithms.subtypeName(signatureAlgorithm);
    }

    /**
     * Only type 2 uses keyLength; types 1, 4 and 8 format keyAlgorithm alone, and any other type gives
     * "Unknown".
     */
    public String describe() {
        switch (type) {
            case 1:
                return KmipAlgorithms.formatParams(keyAlgorithm);

            case 2:
                return KmipAlgorithms.formatParams(keyAlgorithm, keyLength);

            case 4:
                return KmipAlgorithms.formatParams(keyAlgorithm);

            case 8:
                return KmipAlgorithms.formatParams(keyAlgorithm);

            default:
                return "Unknown";

        }

    }

    public int getKeyLength() {
        return keyLength;
    }

    public String getToken() {
        return token;
    }

}
