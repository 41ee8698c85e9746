/*
 * Declares a store of application records: add, clear, lookup by name, removal and access by
 * index, count and lock/unlock. Every such method throws EElHTTPSServerError("Not implemented")
 * here, so subclasses must override whatever callers use. Destroy only calls the inherited
 * Destroy.
 */
package obnorix.HTTPServer;

import obnorix.Base.TSBBaseObject;

public class TElHTTPOAuth2CustomApplicationStorage extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	protected boolean FLocked;
	@Override
	public void Destroy() {
		super.Destroy();
	}
	public int add(final TElHTTPOAuth2ApplicationInfo info) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public void clear() {
	throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPOAuth2ApplicationInfo find(final String aName) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPOAuth2ApplicationInfo remove(int index) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public int getCount() {
		throw new EElHTTPSServerError("Not implemented");
	}
	public TElHTTPOAuth2ApplicationInfo getApplicationInfo(int index) {
		throw new EElHTTPSServerError("Not implemented");
	}
	public void lock() {
	throw new EElHTTPSServerError("Not implemented");
	}
	public void unlock() {
	throw new EElHTTPSServerError("Not implemented");
	}
}
