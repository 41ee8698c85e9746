/*
 * Wraps an AuthState and exposes its values through getters. The wrapper holds no other state, so
 * each getter reads the core at the moment of the call. Getter names do not match the core methods
 * they call, so check the mapping before relying on one.
 */
package obnorix;

import app.signing.AuthState;

public class AuthInfo implements Cloneable {

    private AuthState core = null;
    public AuthInfo() {
        core = new AuthState();
    }

    /**
     * Package-private. Stores the given core reference as is, so the wrapper and the caller share
     * one AuthState.
     */
    AuthInfo(AuthState core) {
        this.core = core;
    }

    public String getAuthLog() {
        return core.parseUserId();
    }

    public String getAuthMethod() {
        return core.getAuthMethods();
    }

    public String getAuthMethodPars() {
        return core.getAuthMethodData();
    }

    public String getCompletedMethods() {
        return core.getAuthLogXml();
    }

    public String getLastAuthMessage() {
        return core.getRawXml();
    }

    public int getLastAuthResult() {
        return core.getAuthLogIndex();
    }

    public String getRemainingMethods() {
        return core.getAuthContext();
    }

    public String getState() {
        return core.getAuthTime();
    }

    public String getUserID() {
        return core.getUserId();
    }

    /**
     * Wraps the result of core.clone() in a new AuthInfo.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new AuthInfo((AuthState) core.clone());
    }

    /**
     * Returns the wrapped core itself. AuthInfoList uses it to turn an AuthInfo back into the
     * AuthState its backing list holds.
     */
    AuthState getCore() {
        return core;
    }
}
