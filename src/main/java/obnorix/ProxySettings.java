/*
 * Wraps an AuthSettings object and forwards every getter and setter to the matching AuthSettings
 * member. Setters turn XmlSecurityException into ObnoRixException. The pat and cpt constant groups
 * define int codes numbered from 0. setAuthentication and setProxyType pass their int argument to
 * core without checking it here. The package-private constructor and getCore let ProxySettingsList
 * store bare AuthSettings objects and wrap them on access.
 */
package obnorix;

import app.signing.AuthSettings;
import app.signing.XmlSecurityException;

/**
 * Connection settings for the Proxy.
 */
public class ProxySettings implements Cloneable
{

	public static final int patNoAuthentication = 0;

	public static final int patBasic = 1;

	public static final int patDigest = 2;

	public static final int patNTLM = 3;

	public static final int cptNone = 0;

	public static final int cptSocks4 = 1;

	public static final int cptSocks5 = 2;

	public static final int cptWebTunnel = 3;

	public static final int cptHTTP = 4;

	/**
	 * All state lives in core and this class keeps no copy of it. Two wrappers built over the same
	 * AuthSettings therefore see each other's changes.
	 */
	private AuthSettings core = null;

	public ProxySettings() {
		core = new AuthSettings();
	}

	/**
	 * Wraps an existing AuthSettings by reference, without copying it. Both clone and
	 * ProxySettingsList.wrapSettings rely on this.
	 */
	ProxySettings(AuthSettings core) {
		this.core = core;
	}

	public String getAddress() {
		return core.getServer();
	}

	/**
	 * Each setter rethrows XmlSecurityException as a ObnoRixException, so callers handle
	 * only that one type.
	 */
	public void setAddress(String Value) throws ObnoRixException {
		try { core.setServer(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	 * Returns core's getAuthTypeCode value, while the setter writes through core.setAuthType.
	 */
	public int getAuthentication() {
		return core.getAuthTypeCode();
	}

	public void setAuthentication(int Value) throws ObnoRixException {
		try { core.setAuthType(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public String getPassword() {
		return core.getPassword();
	}

	public void setPassword(String Value) throws ObnoRixException {
		try { core.setPassword(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public int getPort() {
		return core.getPort();
	}

	public void setPort(int Value) throws ObnoRixException {
		try { core.setPort(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public int getProxyType() {
		return core.getProxyType();
	}

	/**
	 * Any int reaches core unchanged; the cpt constants give the named codes 0 to 4.
	 */
	public void setProxyType(int Value) throws ObnoRixException {
		try { core.setProxyType(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public String getRequestHeaders() {
		return core.getRequestHeaders();
	}

	public void setRequestHeaders(String Value) throws ObnoRixException {
		try { core.setRequestHeaders(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public String getResponseBody() {
		return core.getResponseBody();
	}

	public void setResponseBody(String Value) throws ObnoRixException {
		try { core.setResponseBody(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public String getResponseHeaders() {
		return core.getResponseHeaders();
	}

	public void setResponseHeaders(String Value) throws ObnoRixException {
		try { core.setResponseHeaders(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public boolean getUseIPv6() {
		return core.isUseIPv6();
	}

	public void setUseIPv6(boolean Value) throws ObnoRixException {
		try { core.setUseIPv6(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public boolean getUseProxy() {
		return core.isUseProxy();
	}

	public void setUseProxy(boolean Value) throws ObnoRixException {
		try { core.setUseProxy(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	public String getUsername() {
		return core.getUsername();
	}

	public void setUsername(String Value) throws ObnoRixException {
		try { core.setUsername(Value); } 
		catch (XmlSecurityException e) { throw new ObnoRixException(e); }
	}

	/**
	 * core is cloned first, so the new wrapper does not share its AuthSettings with this one. A
	 * CloneNotSupportedException from core.clone propagates to the caller.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
			return new ProxySettings((AuthSettings)(core.clone()));
	}

	/**
	 * Returns the live reference, so changes made through it show in this wrapper.
	 * ProxySettingsList.unwrapSettings uses it.
	 */
	AuthSettings getCore() {
		return core;
	}
}
