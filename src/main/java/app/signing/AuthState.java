/*
 * Stores authentication state as strings, plus a log index, with fields defaulting to empty
 * strings and -1. copyFrom copies every field from another AuthState, and newInstance gives a
 * blank one. parseUserId runs the authTime string through AuthLog.parseXml and returns the
 * resulting toXml output.
 */
package app.signing;

import obnorix.Base.SBStrUtils;

public class AuthState extends Item {
    protected String userId = "";
    protected String authTime = "";
    protected String authMethods = "";
    protected String authMethodData = "";
    protected String authLogXml = "";
    protected String authContext = "";
    /**
     * Stays -1 unless copyFrom brings a value over from another instance.
     */
    protected int authLogIndex = -1;
    protected String rawXml = "";



    @Override
	public void copyFrom(Item source) {
        // The casts below depend on this check rejecting any source that is not an AuthState.
        if (!(source instanceof AuthState) ) {
			CoreUtils.throwInvalidObjectType();
		}
        this.userId = ((AuthState)source).getUserId();
        this.authTime = ((AuthState)source).getAuthTime();
        this.authMethods = ((AuthState)source).getAuthMethods();
        this.authMethodData = ((AuthState)source).getAuthMethodData();
        this.authLogXml = ((AuthState)source).getAuthLogXml();
        this.authContext = ((AuthState)source).getAuthContext();
        this.authLogIndex = ((AuthState)source).getAuthLogIndex();
        this.rawXml = ((AuthState)source).getRawXml();
	}


    @Override
	public Item newInstance() {
        return new AuthState();
    }


    public String getUserId() {
        return this.userId;
    }


    public String getAuthTime() {
        return this.authTime;
    }


    public String getAuthMethods() {
        return this.authMethods;
    }


    public String getAuthMethodData() {
        return this.authMethodData;
    }


    public String getAuthLogXml() {
        return this.authLogXml;
    }


    public String getAuthContext() {
        return this.authContext;
    }


    public int getAuthLogIndex() {
        return this.authLogIndex;
    }


    public String getRawXml() {
        return this.rawXml;
    }


    /**
     * Returns "" when authTime is empty. Otherwise authTime is parsed as the layout that
     * AuthLog.parseXml expects, and the records are serialized back as an AuthLog element.
     */
    public String parseUserId() {
        String result = "";

        if (!SBStrUtils.stringIsEmpty(this.authTime)) {
            AuthLog authLog = new AuthLog();
            try {
                authLog.parseXml(this.authTime);
                result = authLog.toXml();
            }
            catch (Throwable e) { }
            CoreUtils.ignore(authLog);
        }

        return result;
    }
}
