package app.signing;

/**
 * Holds one configured authentication method; type selects how describe() formats param1 and
 * param2.
 */
public class AuthMethodSetting extends app.signing.Item {
    protected String name;
    protected String token;
    protected int type;
    protected int paramMode;
    protected int param1;
    protected int param2;

    public AuthMethodSetting() {
        this.name = "";
        this.type = 0;
        this.paramMode = 0;
        this.param1 = 0;
        this.param2 = 0;
        this.token = "";
    }

    /**
     * Every field is overwritten from the arguments, so the defaults set by this() only matter for
     * a later reset.
     */
    public AuthMethodSetting(String name, int type, int paramMode, int param1, int param2, String token) {
        this();
        this.name = name;
        this.type = type;
        this.paramMode = paramMode;
        this.param1 = param1;
        this.param2 = param2;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    @Override
    public void copyFrom(Item other) {
        boolean isAuthMethodSetting = false;

        if (other instanceof AuthMethodSetting) {
            isAuthMethodSetting = true;
        }

        if (!isAuthMethodSetting) {
            CoreUtils.throwInvalidObjectType();
        }

        // Reached only when other is an AuthMethodSetting, because the check above throws
        // otherwise; strings are shared, not copied.
        this.name = (isAuthMethodSetting ? (AuthMethodSetting)other : null).name;
        this.type = (isAuthMethodSetting ? (AuthMethodSetting)other : null).type;
        this.paramMode = (isAuthMethodSetting ? (AuthMethodSetting)other : null).paramMode;
        this.param1 = (isAuthMethodSetting ? (AuthMethodSetting)other : null).param1;
        this.param2 = (isAuthMethodSetting ? (AuthMethodSetting)other : null).param2;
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
     * Note that the subtype comes from paramMode, not from type.
     */
    public String describeSubtype() {
        return KmipAlgorithms.subtypeName(paramMode);
    }

    /**
     * Only type 2 uses param2; types 1, 4 and 8 format param1 alone, and any other type gives
     * "Unknown".
     */
    public String describe() {
        switch (type) {
            case 1:
                return KmipAlgorithms.formatParams(param1);

            case 2:
                return KmipAlgorithms.formatParams(param1, param2);

            case 4:
                return KmipAlgorithms.formatParams(param1);

            case 8:
                return KmipAlgorithms.formatParams(param1);

            default:
                return "Unknown";

        }

    }

    public int getParam2() {
        return param2;
    }

    public String getToken() {
        return token;
    }

}
