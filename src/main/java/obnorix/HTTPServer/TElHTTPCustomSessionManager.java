/*
 * Defines a session-store interface. It covers adding, removing, counting and indexing sessions,
 * lookups by session ID, authorization code, access token and refresh token, and lock/unlock.
 * Every one of these methods throws EElHTTPSServerError("Not implemented") here, so a subclass
 * must override each one it relies on. Destroy only calls the inherited Destroy.
 */
package obnorix.HTTPServer;

import obnorix.Base.TSBBaseObject;

public class TElHTTPCustomSessionManager extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	/**
	 * Set and cleared by subclasses around their locking; nothing in this class reads it.
	 */
	protected boolean FLocked;
	@Override
	public void Destroy() {
		super.Destroy();
	}
	public int add(final TElHTTPSession session) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public void clear() {
	throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession remove(final String aSessionID) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public boolean remove(final TElHTTPSession session) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession remove(int index) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public int getCount() {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession getSession(final int index) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public void lock() {
	throw new EElHTTPSServerError("Not implemented");
	}
	public void unlock() {
	throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession findBySessionID(final String aSessionID) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession findByAuthCode(final String authCode) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession findByAccessToken(final String accessToken) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPSession findByRefreshToken(final String refreshToken) {
		throw new EElHTTPSServerError("Not implemented");
	}
}
