/*
 * Fetches a certificate revocation list over LDAP for a distribution-point location. supports
 * accepts name types with ordinal 2, and ordinal 4 only when the upper-cased location begins with
 * LDAP. getCRL builds candidate URLs and queries them in order through searchURL: either the
 * location itself, or the location appended to each server-list entry. searchURL reconfigures the
 * one shared LDAPS client for each URL's host and port, binds, runs one search and unbinds, so
 * calls on one instance reuse the same client. The first single-entry result carrying a
 * revocation-list attribute value is loaded as a binary buffer, then as PEM.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCRLRetriever extends TElCustomCRLRetriever {
	/**
	 * Shared by every searchURL call; its address and port are overwritten for each URL, and it is
	 * freed in Destroy.
	 */
	protected TElLDAPSClient FLDAPSClient = new TElLDAPSClient();
	/**
	 * Base URLs that a non-LDAP location is appended to; setServerList replaces this reference
	 * rather than copying the list.
	 */
	protected TElStringList FServerList = new TElStringList();
	/**
	 * Extra attribute type, tried last when none of the four fixed revocation-list attributes is
	 * present; an empty value disables it.
	 */
	protected String FCustomAttributeName = "";
	@Override
	public void Destroy() {
		// Each field goes through a one-element array so freeAndNil and releaseString can write
		// the cleared reference back into the field.
		Object[] serverListRef = {FServerList};
		SBUtils.freeAndNil(serverListRef);
		FServerList = (TElStringList) serverListRef[0];
		Object[] clientRef = {FLDAPSClient};
		SBUtils.freeAndNil(clientRef);
		FLDAPSClient = (TElLDAPSClient) clientRef[0];
		String[] attributeNameRef = {FCustomAttributeName};
		SBUtils.releaseString(attributeNameRef);
		FCustomAttributeName = attributeNameRef[0];
		super.Destroy();
	}
	/**
	 * Parses the URL, points the client at its host and port, binds, searches the URL's DN, scope
	 * and filter for its attribute list, and always unbinds. Returns null when the bind leaves the
	 * client inactive. The parsed URL and attribute array are released even if binding or
	 * searching throws, and that exception reaches the caller.
	 */
	protected final TElLDAPResponse searchURL(String url) {
		{
			String[] attributes = new String[0];
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "SearchURL", ("URL: " + url));
			}
			TElLDAPURL ldapurl = new TElLDAPURL(url);
			TElLDAPResponse response;
			try {
				FLDAPSClient.setAddress(ldapurl.getHost());
				// Keeps only the low 16 bits of the port, e.g. 65925 becomes 389.
				FLDAPSClient.setPort(ldapurl.getPort() & 0xffff);
				attributes = new String[ldapurl.getAttributes().getCount()];
				for (int i = 0, stop = ldapurl.getAttributes().getCount() - 1; i <= stop; i++) {
					attributes[i] = ldapurl.getAttributes().getString(i);
				}
				FLDAPSClient.bind();
				try {
					if (FLDAPSClient.getActive() == false) {
						response = null;
					}
					else {
						response = FLDAPSClient.search(ldapurl.getDN(), ldapurl.getScope(), ldapurl.getFilter(), attributes, false);
					}
				}
				finally {
					FLDAPSClient.unbind();
				}
				
			}
			finally {
				Object[] ldapurlRef = {ldapurl};
				SBUtils.freeAndNil(ldapurlRef);
				ldapurl = (TElLDAPURL) ldapurlRef[0];
				String[][] attributesRef = {attributes};
				SBUtils.releaseArray(attributesRef);
				attributes = attributesRef[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && response != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "SearchURL", ("Result Count: " + SBStrUtils.intToStr(response.getCount())));
			}
			return response;
		}
	}
	// Appends the path to the server base URL, adding a '/' separator if needed; an empty base gives an empty URL.
	private static String makeURL(String baseURL, String path) {
		{
			if ((baseURL == null ? 0 : baseURL.length()) > 0) {
				if (baseURL.charAt(baseURL.length() - 1) != '/') {
					baseURL = baseURL + "/";
				}
				baseURL = baseURL + path;
				return baseURL;
			}
			else {
				baseURL = "";
				return baseURL;
			}
		}
	}

	/**
	 * Returns null at once, with no network use, unless the name type ordinal is 4 or 2 and the
	 * location is non-empty.
	 */
	@Override
	public TElAbstractCRL getCRL(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBGeneralName nameType, String location) {
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "GetCRL", ("NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal())));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "GetCRL", ("Location: " + location));
			}
			TElAbstractCRL crl = null;
			if ((nameType.fpcOrdinal() == 4 || nameType.fpcOrdinal() == 2) && SBStrUtils.stringIsEmpty(location) != true) {
				try {
					TElStringList ldapStrings = new TElStringList();
					try {
						// A location beginning with LDAP (index 1 of the upper-cased text) is used
						// as a full URL. Any other location is a path under each server, so an
						// empty server list yields no candidates and a null result.
						if (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) {
							ldapStrings.add(location);
						}
						else {
							for (int i = 0, stop = FServerList.getCount() - 1; i <= stop; i++) {
								ldapStrings.add(makeURL(FServerList.getString(i), location));
							}
						}
						// Try each candidate URL until one returns an entry with a CRL attribute
						for (int j = 0, stop1 = ldapStrings.getCount() - 1; j <= stop1; j++) {
							TElLDAPResponse response = null;
							try {
								response = searchURL(ldapStrings.getString(j));
							}
							catch (Exception e) {
								// A failing server is skipped unless the default handler asks for
								// the exception to be rethrown.
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
									throw e;
								}
								continue;
							}
							// Only a response with exactly one message of code 100 is used, and
							// that message is then read as a search entry.
							if (response != null && response.getCount() == 1 && response.getMessage(0).getCode() == 100) {
								try {
									// Attribute types are tried in a fixed order:
									// certificateRevocationList;binary,
									// authorityRevocationList;binary, the two plain forms in
									// reverse order, then the custom name.
									TElLDAPPartialAttribute attribute = ((TElLDAPSearchEntryMessage)response.getMessage(0)).getAttributeByType("certificateRevocationList;binary");
									if (attribute == null) {
										attribute = ((TElLDAPSearchEntryMessage)response.getMessage(0)).getAttributeByType("authorityRevocationList;binary");
									}
									if (attribute == null) {
										attribute = ((TElLDAPSearchEntryMessage)response.getMessage(0)).getAttributeByType("authorityRevocationList");
									}
									if (attribute == null) {
										attribute = ((TElLDAPSearchEntryMessage)response.getMessage(0)).getAttributeByType("certificateRevocationList");
									}
									if ((FCustomAttributeName == null ? 0 : FCustomAttributeName.length()) > 0 && attribute == null) {
										attribute = ((TElLDAPSearchEntryMessage)response.getMessage(0)).getAttributeByType(FCustomAttributeName);
									}
									if (attribute == null || attribute.getCount() == 0) {
										continue;
									}
									// Only the first value of the attribute is used.
									byte[] value = attribute.getValue(0).getValue();
									if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "GetCRL", "Value:");
										SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "GetCRL", value, 0, (value != null ? value.length : 0));
									}
									crl = new TElCertificateRevocationList();
									try {
										// Tries the binary buffer first, then PEM with an empty
										// second argument; if both report a nonzero code, the list
										// is freed. The method returns here in both cases, so
										// later candidate URLs are not tried once a value was
										// found.
										if (crl.loadFromBuffer(value) != 0) {
											if (crl.loadFromBufferPEM(value, "") != 0) {
												Object[] crlRef = {crl};
												SBUtils.freeAndNil(crlRef);
												crl = (TElAbstractCRL) crlRef[0];
											}
										}
										return crl;
									}
									catch (Exception e) {
										// A parse exception that the handler does not rethrow
										// frees the list, and the loop moves on to the next URL.
										if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
											throw e;
										}
										else {
											Object[] crlRef = {crl};
											SBUtils.freeAndNil(crlRef);
											crl = (TElAbstractCRL) crlRef[0];
										}
									}
								}
								finally {
									// Frees the response on every exit from the entry branch,
									// including the return and continue paths.
									Object[] responseRef = {response};
									SBUtils.freeAndNil(responseRef);
									response = (TElLDAPResponse) responseRef[0];
								}
							}
						}
					}
					finally {
						Object[] ldapStringsRef = {ldapStrings};
						SBUtils.freeAndNil(ldapStringsRef);
						ldapStrings = (TElStringList) ldapStringsRef[0];
					}
				}
				catch (Exception e) {
					// A swallowed error here ends the search and returns whatever crl holds at
					// that point.
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID())) {
						throw e;
					}
				}
				
			}
			return crl;
		}
	}

	@Override
	public boolean supports(TSBGeneralName nameType, String location) {
		boolean ret = false;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "Supports", ("NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal())));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "Supports", ("Location: " + location));
			}
			// For ordinal 4, getCRL is broader (any non-empty location); for ordinal 2, getCRL is
			// stricter (it also needs a non-empty location).
			if ((nameType.fpcOrdinal() == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) || nameType.fpcOrdinal() == 2) {
				ret = true;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPCRL", "TElLDAPCRLRetriever", "Supports", ("Result: " + SBUtils.sbBoolToStr(ret)));
			}
		}
		return ret;
	}

	public String getCustomAttributeName() {
		return FCustomAttributeName;
	}

	public TElLDAPSClient getLDAPSClient() {
		return FLDAPSClient;
	}

	public TElStringList getServerList() {
		return FServerList;
	}

	public void setCustomAttributeName(String value) {
		FCustomAttributeName = value;
	}

	public void setServerList(TElStringList value) {
		FServerList = value;
	}
}
