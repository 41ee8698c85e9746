/*
 * Holds WS-Security token settings: a token type, a namespace URI and two ID strings. The IDs are
 * reachable only through the configuration property names handled here. setTokenType ties the
 * inherited canonicalizationMethod to the token type. reset restores the same defaults as the
 * constructor, and copyFrom copies these fields before the base copy.
 */
package app.signing;

/**
 * Token settings whose canonicalization method follows the token type.
 */
public class WsSecurityToken extends ClaimedRoleHolder {

    /**
     * setTokenType only ever stores 0, 1 or 2; copyFrom copies the source value as is.
     */
    protected int tokenType;
    // Node path of the signature element in the loaded message (the component's XMLElement).
    protected String namespaceUri;
    /**
     * Read and written only through the BinarySecurityTokenID configuration property.
     */
    protected String binarySecurityTokenId;
    /**
     * Read and written only through the SecurityTokenReferenceID configuration property.
     */
    protected String securityTokenReferenceId;

    /**
     * Canonicalization method starts at 3 (exclusive), matching the default for token type 1.
     */
    public WsSecurityToken() {
        this.canonicalizationMethod = (short) 3;
        this.tokenType = 0;
        this.namespaceUri = "";
        this.binarySecurityTokenId = "";
        this.securityTokenReferenceId = "";
    }

    @Override
    public void reset() {
        // The base reset runs first, so the canonicalization value of 3 set here replaces whatever
        // the base restored.
        super.reset();
        this.canonicalizationMethod = (short) 3;
        this.tokenType = 0;
        this.namespaceUri = "";
        this.binarySecurityTokenId = "";
        this.securityTokenReferenceId = "";
    }

    /**
     * Unknown types fall back to 0 and keep the current canonicalization method; type 1 sets 3 and
     * type 2 sets 1.
     */
    public void setTokenType(int value) {
        // Re-setting the current type is a no-op, so it does not restore the canonicalization
        // method. With type 1 and the method changed to 1 elsewhere, setTokenType(1) leaves it at
        // 1.
        if (this.tokenType == value)
            return;
        switch( value) {
            default:
                // For example, setTokenType(7) stores 0, and canonicalizationMethod keeps its
                // current value.
                value = 0;
                break;
            case 1: 
                this.canonicalizationMethod = (short) 3;
                break;
            case 2: 
                this.canonicalizationMethod = (short) 1;
                break;
        }
        this.tokenType = value;
    }

    public int getTokenType() {
        return this.tokenType;
    }

    public void setNamespaceUri(String value) {
        this.namespaceUri = value;
    }

    public String getNamespaceUri() {
        return this.namespaceUri;
    }

    /**
     * Names match case-insensitively, and any other name is passed to the base class.
     */
    @Override
    protected void setConfigProperty(String propertyName, String value) {
        if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "BinarySecurityTokenID"))
            this.binarySecurityTokenId = ConfigurableObject.ValueConverter.instance.asText(value);
        else if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SecurityTokenReferenceID"))
            this.securityTokenReferenceId = ConfigurableObject.ValueConverter.instance.asText(value);
        else
            super.setConfigProperty(propertyName, value);
    }

    @Override
    public Item newInstance() {
        return new WsSecurityToken();
    }

    @Override
    protected boolean isKnownProperty(String propertyName) {
        // Must name the same two properties as the getter and setter so that they count as known
        // names.
        return (super.isKnownProperty(propertyName)) || (CoreUtils.equalsIgnoreCaseNullable(propertyName, "BinarySecurityTokenID")) || (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SecurityTokenReferenceID"));
    }

    @Override
    protected String getConfigProperty(String propertyName) {
        if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "BinarySecurityTokenID"))
            return ConfigurableObject.ValueConverter.instance.asIs(this.binarySecurityTokenId);
        if (CoreUtils.equalsIgnoreCaseNullable(propertyName, "SecurityTokenReferenceID"))
            return ConfigurableObject.ValueConverter.instance.asIs(this.securityTokenReferenceId);
        return super.getConfigProperty(propertyName);
    }

    /**
     * The fields are copied before super.copyFrom, so the base copy runs last and can overwrite
     * shared fields such as canonicalizationMethod.
     */
    @Override
    public void copyFrom(Item source) {
        // A null source fails this test as well and throws, because instanceof is false for null.
        if (!(source instanceof WsSecurityToken))
            CoreUtils.throwInvalidObjectType();
        this.tokenType = ((source instanceof WsSecurityToken) ? (WsSecurityToken) source : null).tokenType;
        this.namespaceUri = ((source instanceof WsSecurityToken) ? (WsSecurityToken) source : null).namespaceUri;
        this.binarySecurityTokenId = ((source instanceof WsSecurityToken) ? (WsSecurityToken) source : null).binarySecurityTokenId;
        this.securityTokenReferenceId = ((source instanceof WsSecurityToken) ? (WsSecurityToken) source : null).securityTokenReferenceId;
        super.copyFrom(source);
    }
}
