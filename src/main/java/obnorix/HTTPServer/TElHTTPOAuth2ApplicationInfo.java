/*
 * Describes a client application: name, redirect URI, client ID, client secret and a scope list.
 * The client ID and secret start empty and are filled either through setters or by generate, which
 * draws random strings. Each constructor creates the scope list. This object owns the list and
 * frees it in Destroy, after releasing its string fields.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.system;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElHTTPOAuth2ApplicationInfo extends TSBBaseObject {
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
	protected String FName;
	protected String FClientID = SBStrUtils.EmptyString;
	protected String FClientSecret = SBStrUtils.EmptyString;
	protected String FRedirectURI;
	protected TElStringList FScopes;
	public String getClientID() {
		String result;
		result = FClientID;
		return result;
	}
	public String getClientSecret() {
		String result;
		result = FClientSecret;
		return result;
	}
	public String getName() {
		String result;
		result = FName;
		return result;
	}
	public String getRedirectURI() {
		String result;
		result = FRedirectURI;
		return result;
	}
	/**
	 * Returns the list object itself, so callers change scopes directly on it. Destroy frees this
	 * same object.
	 */
	public TElStringList getScopes() {
		TElStringList result;
		result = FScopes;
		return result;
	}
	public void setClientID(final String value) {
		FClientID = value;
	}
	public void setClientSecret(final String value) {
		FClientSecret = value;
	}
	public void setName(final String value) {
		FName = value;
	}
	public void setRedirectURI(final String value) {
		FRedirectURI = value;
	}
	public TElHTTPOAuth2ApplicationInfo(final String aName, final String aRedirectURI) {
		FName = aName;
		FRedirectURI = aRedirectURI;
		FScopes = new TElStringList();
	}
	public TElHTTPOAuth2ApplicationInfo() {
		FName = SBStrUtils.EmptyString;
		FRedirectURI = SBStrUtils.EmptyString;
		FScopes = new TElStringList();
	}
	@Override
	public void Destroy() {
		String[] _ptr;
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FClientID;
		SBUtils.releaseString(_ptr);
		FClientID = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FClientSecret;
		SBUtils.releaseString(_ptr);
		FClientSecret = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FName;
		SBUtils.releaseString(_ptr);
		FName = _ptr[0];
		_ptr = new String[1];
		system.fpc_initialize_array_unicodestring(_ptr, 0);
		_ptr[0] = FRedirectURI;
		SBUtils.releaseString(_ptr);
		FRedirectURI = _ptr[0];
		Object[] _obj = new Object[] {FScopes};
		SBUtils.freeAndNil(_obj);
		FScopes = (TElStringList)_obj[0];
		super.Destroy();
	}
	/**
	 * Uses length 32 for the client ID and 48 for the secret.
	 */
	public final void generate() {
		generate(32, 48);
	}
	/**
	 * Overwrites any existing client ID and secret with new SBRandom.sbRndString values built from
	 * the given lengths.
	 */
	public final void generate(
		final int aClientIDLen,
		int aClientSecretLen
	) {
		FClientID = SBRandom.sbRndString(aClientIDLen);
		FClientSecret = SBRandom.sbRndString(aClientSecretLen);
	}
}
