/*
 * Extends an LDAP client to store, fetch and delete OpenPGP public keys on an LDAP keyserver. Each
 * public operation first calls findBaseKeyspaceDN. On first use that method reads the server's
 * pgpServerInfo entry and caches the base keyspace DN, the software name and version, and the
 * attribute name that holds key data; later calls reuse the cache. Searches turn a user string
 * into an LDAP filter, or take a prepared filter object, and pass it to searchKey, which loads
 * each returned key blob into a temporary keyring and exports it to the caller's keyring. Uploads
 * go through buildAttrs, which maps a public key to attributes, and then add, which tries a
 * replace-modify first and creates the entry only when the server reports noSuchObject.
 */
package obnorix.PGPLDAP;

import org.freepascal.rtl.system;

import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.LDAP.TElLDAPPartialAttribute;
import obnorix.LDAP.TSBLDAPModifyOperation;
import obnorix.LDAP.TSBLDAPScope;

/**
 * The inherited search, modify, add and remove calls carry the LDAP traffic; this class builds the
 * DNs, filters and attribute sets and interprets the replies.
 */
public class TElLDAPSKeyserverClient extends obnorix.LDAP.TElLDAPSClient
{
	/**
	 * Substring looked for in the server software name to decide whether buildAttrs also publishes
	 * pgpSubKeyID32 values; it is set in the static initializer.
	 */
	static String PGP_UNIVERSAL_SERVER_TAG;
	
	/**
	 * FServerSoftwareName and FServerSoftwareVersion are filled only by findBaseKeyspaceDN, from
	 * the first value of the matching server-info attribute, and stay null if the server sends
	 * none.
	 */
	String FServerSoftwareName;
	String FServerSoftwareVersion;
	/**
	 * Cached base DN under which keys live. The empty string means not yet found, so
	 * findBaseKeyspaceDN queries the server again whenever it is empty. Key DNs are built as
	 * pgpCertID=<id>,<this value>.
	 */
	String FBaseKeyspaceDN;
	/**
	 * Name of the attribute that carries the serialized key. It is pgpKey by default and is
	 * switched to pgpKeyV2 when the root server-info version parses as a positive integer.
	 * searchKey requests and reads it, and buildAttrs writes it.
	 */
	String FPGPKeyStr;
	/**
	 * Maximum number of searches searchKey issues while the server returns no entries; zero or
	 * less means no search is sent.
	 */
	int FKeySearchRetryCount;
	/**
	 * Options read by the string form of search. Subkeys widen ID filters with subkey attributes,
	 * and the other two, when false, add pgpDisabled=0 and pgpRevoked=0 conditions.
	 */
	boolean FIncludeSubkeys;
	boolean FIncludeDisabledKeys;
	boolean FIncludeRevokedKeys;
	
	/**
	 * Logs the error code and reports whether the LDAP result code is 32, the standard
	 * noSuchObject code. Callers use it to treat a missing entry as an expected case and to
	 * rethrow anything else.
	 */
	final boolean noSuchObject(obnorix.LDAP.EElLDAPSClientError E)
	{
		boolean result = false;
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "NoSuchObject", "ErrorCode: " + obnorix.Base.SBStrUtils.intToStr(E.getErrorCode()));
		
		result = E.getErrorCode() == 32;
		return result;
	}
	
	/**
	 * Discovers and caches the keyspace location, and does nothing once FBaseKeyspaceDN is
	 * non-empty. It reads namingContexts from the root DSE, then probes cn=pgpServerInfo under
	 * each context in order until one yields pgpBaseKeySpaceDN. If the root DSE returns no entry,
	 * it reads cn=pgpServerInfo at the top instead, using unprefixed attribute names. Each
	 * response is freed in a finally block. If neither path finds a base DN it throws error 1, so
	 * callers may rely on FBaseKeyspaceDN being set on normal return.
	 */
	final void findBaseKeyspaceDN()
	{
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
		if (obnorix.Base.SBStrUtils.stringIsEmpty(FBaseKeyspaceDN))
		{
			obnorix.LDAP.TElLDAPResponse Response = null;
			String[] others = {"namingContexts"};
			// An empty base DN with base scope and no filter addresses the root DSE, which lists
			// the directory's naming contexts.
			Response = search("", TSBLDAPScope.scBase, "", others, false);
			try
			{
				if ((Response != null) && (Response.getCount() > 0))
				{
					int i = 0;
					obnorix.LDAP.TElLDAPPartialAttribute namingContexts = null;
					// Only the first entry of the reply is examined.
					namingContexts = ((obnorix.LDAP.TElLDAPSearchEntryMessage) Response.getMessage(0)).getAttributeByType("namingContexts");
					if (namingContexts.getCount() > 0)
					{
						// Contexts are tried in server order. For example, with contexts A and B
						// where A has no pgpServerInfo entry, the noSuchObject error from A is
						// swallowed and B is tried.
						for (int stop = namingContexts.getCount() - 1, i_ = 0; i_ <= stop; i_++)
						{
							i = i_;
							try
							{
								obnorix.LDAP.TElLDAPResponse RequestInfoResponse = null;
								String[] requestFields = {"pgpBaseKeySpaceDN", "pgpVersion", "pgpSoftware"};
								RequestInfoResponse = search("cn=pgpServerInfo," + namingContexts.getValue(i).toString(), TSBLDAPScope.scBase, "", requestFields, false);
								try
								{
									if (RequestInfoResponse != null)
									{
										if (RequestInfoResponse.getCount() > 0)
										{
											obnorix.LDAP.TElLDAPPartialAttribute baseDN = null;
											baseDN = ((obnorix.LDAP.TElLDAPSearchEntryMessage) RequestInfoResponse.getMessage(0)).getAttributeByType("pgpBaseKeySpaceDN");
											// Only the first value of each attribute is kept; an
											// attribute with no values leaves the field as it was.
											if (baseDN.getCount() > 0)
												FBaseKeyspaceDN = baseDN.getValue(0).toString();
											
											obnorix.LDAP.TElLDAPPartialAttribute ver = null;
											ver = ((obnorix.LDAP.TElLDAPSearchEntryMessage) RequestInfoResponse.getMessage(0)).getAttributeByType("pgpVersion");
											if (ver.getCount() > 0)
												FServerSoftwareVersion = ver.getValue(0).toString();
											
											obnorix.LDAP.TElLDAPPartialAttribute soft = null;
											soft = ((obnorix.LDAP.TElLDAPSearchEntryMessage) RequestInfoResponse.getMessage(0)).getAttributeByType("pgpSoftware");
											if (soft.getCount() > 0)
												FServerSoftwareName = soft.getValue(0).toString();
											
											if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
											{
												obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
												obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FServerSoftwareVersion: " + FServerSoftwareVersion);
												obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FServerSoftwareName: " + FServerSoftwareName);
											}
										}
									}
								}
								finally
								{
									// freeAndNil takes a one-element array so that it can clear
									// the reference; the cleared value is copied back into the
									// local.
									Object[] os = {RequestInfoResponse};
									obnorix.Base.SBUtils.freeAndNil(os);
									RequestInfoResponse = (obnorix.LDAP.TElLDAPResponse) os[0];
								}
								// Stops at the first context that supplied a base DN, so later
								// contexts are not queried and cannot overwrite the version or
								// software values.
								if (!obnorix.Base.SBStrUtils.stringIsEmpty(FBaseKeyspaceDN))
									break;
							}
							catch (obnorix.LDAP.EElLDAPSClientError e)
							{
								// A missing server-info entry under one context is not fatal; any
								// other LDAP error aborts discovery and propagates to the caller.
								if (!noSuchObject(e))
									throw e;
							}
						}
					}
				}
				else
				{
					// no naming contexts: query the server info entry at the root
					obnorix.LDAP.TElLDAPResponse RootResponse = null;
					try
					{
						obnorix.LDAP.TElLDAPSearchEntryMessage rootData = null;
						String[] requestFields2 = {"baseKeySpaceDN", "version", "software"};
						// This fallback asks for baseKeySpaceDN, version and software, without the
						// pgp prefix used on the naming-context path.
						RootResponse = search("cn=pgpServerInfo", TSBLDAPScope.scBase, "", requestFields2, false);
						if ((RootResponse != null) && (RootResponse.getCount() > 0))
						{
							obnorix.LDAP.TElLDAPPartialAttribute rootBaseDN = null;
							rootData = (obnorix.LDAP.TElLDAPSearchEntryMessage) RootResponse.getMessage(0);
							
							rootBaseDN = rootData.getAttributeByType("baseKeySpaceDN");
							if (rootBaseDN.getCount() > 0)
								FBaseKeyspaceDN = rootBaseDN.getValue(0).toString();
							
							obnorix.LDAP.TElLDAPPartialAttribute rootVer = null;
							rootVer = rootData.getAttributeByType("version");
							if (rootVer.getCount() > 0)
							{
								FServerSoftwareVersion = rootVer.getValue(0).toString();
								// servers reporting a positive version keep keys in pgpKeyV2
								try
								{
									// For example, a version value of 2 selects pgpKeyV2, while 0
									// or a negative number leaves the current attribute name in
									// place.
									int VersionAsInt = obnorix.Base.SBStrUtils.strToInt(rootVer.getValue(0).toString());
									if (VersionAsInt > 0)
										FPGPKeyStr = "pgpKeyV2";
								}
								catch (java.lang.Exception Exe)
								{
									// A failed parse lands here. It is rethrown only when the
									// default handler returns true; otherwise the key attribute
									// name stays unchanged.
									if(obnorix.Base.SBBaseClasses.defaultExceptionHandler(Exe, getInternalObjectID()))
										throw Exe;
								}
							}
							
							obnorix.LDAP.TElLDAPPartialAttribute rootSoft = null;
							rootSoft = rootData.getAttributeByType("software");
							if (rootSoft.getCount() > 0)
								FServerSoftwareName = rootSoft.getValue(0).toString();
							
							if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FBaseKeyspaceDN: " + FBaseKeyspaceDN);
								obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "FindBaseKeyspaceDN", "FServerSoftwareVersion: " + FServerSoftwareVersion);
							}
						}
					}
					finally
					{
						Object[] os = {RootResponse};
						obnorix.Base.SBUtils.freeAndNil(os);
						RootResponse = (obnorix.LDAP.TElLDAPResponse) os[0];
					}
				}
			}
			finally
			{
				Object[] os = {Response};
				obnorix.Base.SBUtils.freeAndNil(os);
				Response = (obnorix.LDAP.TElLDAPResponse) os[0];
			}
			
			// Reached after either path, including when namingContexts existed but no context had
			// a usable server-info entry.
			if (obnorix.Base.SBStrUtils.stringIsEmpty(FBaseKeyspaceDN))
				throw new EElLDAPSKeyserverClientError(1, "Can not get base keyspace DN");
		}
	}
	
	/**
	 * Classifies the search string by its form. An '@' after the first character means an e-mail
	 * search; otherwise the length must be exactly 8 or 16 characters, giving a short or long key
	 * ID. Any other length throws error 2 with the string in the message. Only the first element
	 * of the array parameter is read.
	 */
	final TSBSearchRequestType detectSearchIDType(String[] ID)
	{
		TSBSearchRequestType result = TSBSearchRequestType.srtEmail;
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DetectSearchIDType", "ID: " + ID[0]);
		// A null string counts as length 0 here.
		int IDLen = (ID[0] == null) ? 0 : ID[0].length();
		// The index is 1-based, so > 1 requires at least one character before the '@'. For
		// example, "a@b" matches, but "@b" does not and goes on to the length check.
		if (obnorix.Base.SBStrUtils.stringIndexOf(ID[0], '@') > 1)
			result = TSBSearchRequestType.srtEmail;
		else
		{
			// The jump-index loop runs its body once: case 1 either sets jumpIndex to 0 or throws,
			// and the check below then leaves the loop.
			byte jumpIndex = 1;
			while(true)
			{
				switch (jumpIndex)
				{
				    case 1: 
					{
						switch (IDLen)
						{
						    // For example, "1234ABCD" (8 characters) is a short ID and a
						    // 16-character string is a long ID; the characters themselves are not
						    // checked to be hex digits.
						    case 8: {
							    result = TSBSearchRequestType.srtShortID;
							    break;
						    }
						    
						    case 16: {
							    result = TSBSearchRequestType.srtLongID;
							    break;
						    }
						    
						    default: {
							    throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", ID[0]);
						    }
						    
						}
						jumpIndex = 0;
						break;
					}
				}
				if (jumpIndex == 0)
					break;
			}
		}
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DetectSearchIDType", "Result: " + obnorix.Base.SBStrUtils.intToStr(result.fpcOrdinal()));
		return result;
	}
	
	/**
	 * Runs FilterStr as a subtree search under the cached base DN, requesting only the key
	 * attribute. The first value of that attribute from each returned entry is loaded into a
	 * temporary keyring, which is then exported into KRList and freed. An empty reply uses up one
	 * attempt, and the first non-empty reply ends the loop. If every attempt comes back empty,
	 * KRList receives nothing and no error is raised. FBaseKeyspaceDN is used as it stands, so
	 * findBaseKeyspaceDN must have run first.
	 */
	final void searchKey(obnorix.PGP.TElPGPKeyring KRList, String FilterStr)
	{
	
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", "FilterStr: " + FilterStr);
		obnorix.LDAP.TElLDAPResponse Response = null;
		int counter = FKeySearchRetryCount;
		boolean searchAgain = false;
		obnorix.PGP.TElPGPKeyring FoundKeys = null;
		try
		{
			FoundKeys = new obnorix.PGP.TElPGPKeyring();
			// searchAgain is set true on success, which ends the loop. With the default count of
			// 2, two empty replies mean two searches followed by an empty export.
			while(!(searchAgain || (counter <= 0)))
			{
				Response = search(FBaseKeyspaceDN, TSBLDAPScope.scSubTree, FilterStr, new String[]{FPGPKeyStr}, false);
				try
				{
					if ((Response != null) && (Response.getCount() > 0))
					{
						for (int stop = Response.getCount() - 1, i = 0; i <= stop; i++)
						{
							obnorix.Base.TElMemoryStream keyData = null;
							try
							{
								// Each returned entry must carry the requested attribute with at
								// least one value; only value 0 is loaded.
								byte[] keyValue = (((obnorix.LDAP.TElLDAPSearchEntryMessage) Response.getMessage(i)).getAttributeByType(FPGPKeyStr).getValue(0)).getValue();
								keyData = new obnorix.Base.TElMemoryStream(keyValue, 0, keyValue != null ? keyValue.length : 0);
								if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
								{
									obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", "KeyRing Value:");
									obnorix.Base.SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "SearchKey", keyData);
								}
								// Keys from all entries go into the same FoundKeys keyring before
								// the single export below.
								FoundKeys.load(keyData, null, false);
							}
							finally
							{
								Object[] os = {keyData};
								obnorix.Base.SBUtils.freeAndNil(os);
								keyData = (obnorix.Base.TElMemoryStream) os[0];
							}
						}
						searchAgain = true;
					}
					else
					{
						counter--;
						searchAgain = false;
					}
				}
				finally
				{
					Object[] os = {Response};
					obnorix.Base.SBUtils.freeAndNil(os);
					Response = (obnorix.LDAP.TElLDAPResponse) os[0];
				}
			}
			// The export happens once, after the loop, so KRList receives the combined result of
			// the successful search.
			FoundKeys.exportTo(KRList);
		}
		finally
		{
			Object[] os = {FoundKeys};
			obnorix.Base.SBUtils.freeAndNil(os);
			FoundKeys = (obnorix.PGP.TElPGPKeyring) os[0];
		}
	}
	
	/**
	 * Builds an LDAP filter from a user string and searches with it, writing the found keys into
	 * KRList[0]. A leading "0x" is stripped before the type is detected. The value is then escaped
	 * and wrapped in an AND together with whatever disabled and revoked conditions the options
	 * call for. For example, with both include options false and a value that selects the pgpKeyID
	 * branch without subkeys, the filter is (&(pgpKeyID=value)(pgpDisabled=0)(pgpRevoked=0)). With
	 * both options true, no AND wrapper is added and the filter is the single condition.
	 */
	public final void search(obnorix.PGP.TElPGPKeyring[] KRList, String SearchStr)
	{
		String FilterStr;
		// This call is repeated inside the other overloads, but it costs nothing once the DN is
		// cached.
		findBaseKeyspaceDN();
		// stringIndexOf is 1-based, so == 1 means the string starts with "0x". Removing 2
		// characters from position 1 turns "0x1234ABCD" into "1234ABCD", which then passes the
		// 8-character length check.
		if (obnorix.Base.SBStrUtils.stringIndexOf(SearchStr, "0x") == 1)
			SearchStr = obnorix.Base.SBStrUtils.stringRemove(SearchStr, 1, 2);
		FilterStr = "";
		// The AND prefix is opened whenever at least one of the disabled or revoked conditions
		// will be appended. The closing parenthesis below uses the same test, so the two stay
		// balanced.
		if (!(FIncludeDisabledKeys && FIncludeRevokedKeys))
			FilterStr = FilterStr + "(&";
		// Type detection runs on the raw text and escaping runs after it. Escaping can lengthen
		// the string, since each '*' becomes three characters, so swapping these two steps would
		// change the length-based ID classification.
		TSBSearchRequestType SearchType = detectSearchIDType(new String[]{SearchStr});
		SearchStr = escapeFilterValue(SearchStr);
		// The outer switch covers ordinals 0 to 2; any other ordinal adds no search condition,
		// leaving only the disabled and revoked conditions.
		switch (SearchType.fpcOrdinal())
		{
		    case 0: 
		    case 1: 
		    case 2: 
		    {
			    switch (SearchType.fpcOrdinal())
			    {
			        case 0: 
			        {
				        // Ordinal 0 matches the value anywhere inside a user ID. The surrounding
				        // '*' characters are wildcards, while any '*' typed by the user has
				        // already been escaped to \2a.
				        FilterStr = FilterStr + "(pgpUserID=*" + SearchStr + "*)";
				        break;
			        }
			        
			        case 1: 
			        case 2: 
			        {
				        // Ordinal 1 searches pgpKeyID and, with subkeys included, also
				        // pgpSubKeyID32. Ordinal 2 searches pgpCertID and optionally pgpSubKeyID.
				        // These are the attributes that buildAttrs writes.
				        if ((SearchType.fpcOrdinal() == 1))
				        {
					        if (!(FIncludeSubkeys))
						        FilterStr = FilterStr + "(pgpKeyID=" + SearchStr + ")";
					        else
						        FilterStr = FilterStr + "(|(pgpKeyID=" + SearchStr + ")(pgpSubKeyID32=" + SearchStr + "))";
				        }
				        else
				        {
					        if (!(FIncludeSubkeys))
						        FilterStr = FilterStr + "(pgpCertID=" + SearchStr + ")";
					        else
						        FilterStr = FilterStr + "(|(pgpCertID=" + SearchStr + ")(pgpSubKeyID=" + SearchStr + "))";
				        }
				        break;
			        }
			        
			    }
			    break;
		    }
		    
		}

		if (!(FIncludeDisabledKeys))
			FilterStr = FilterStr + "(pgpDisabled=0)";
		if (!(FIncludeRevokedKeys))
			FilterStr = FilterStr + "(pgpRevoked=0)";
		if (!(FIncludeDisabledKeys && FIncludeRevokedKeys))
			FilterStr = FilterStr + ")";
		// Only the first array element is used as the target keyring.
		searchKey(KRList[0], FilterStr);
	}
	
	/**
	 * Escapes the characters that are special in LDAP search filters as a backslash followed by
	 * two hex digits; for example, "a*b" becomes "a\2ab". Null is returned unchanged, and all
	 * other characters pass through as they are.
	 */
	private static String escapeFilterValue(String Value)
	{
		if (Value == null)
			return Value;
		StringBuilder sb = new StringBuilder(Value.length());
		for (int i = 0; i < Value.length(); i++)
		{
			char c = Value.charAt(i);
			switch (c)
			{
			    case '\\': sb.append("\\5c"); break;
			    case '*': sb.append("\\2a"); break;
			    case '(': sb.append("\\28"); break;
			    case ')': sb.append("\\29"); break;
			    case '\0': sb.append("\\00"); break;
			    default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Creates a new keyring, fills it through the array overload and returns it. The keyring is
	 * not freed here, so releasing it is left to the caller.
	 */
	public final obnorix.PGP.TElPGPKeyring search(String SearchStr)
    {
            obnorix.PGP.TElPGPKeyring Result;
            findBaseKeyspaceDN();
            obnorix.PGP.TElPGPKeyring[] KRList = new obnorix.PGP.TElPGPKeyring[]{new obnorix.PGP.TElPGPKeyring(null)};
            search(KRList, SearchStr);
            Result = KRList[0];
            return Result;
    }
	
	/**
	 * Searches with a caller-built filter whose string form is sent unchanged, so this client's
	 * disabled, revoked and subkey options are not applied. An empty filter is rejected with error
	 * 3 before any discovery search is sent.
	 */
	public final obnorix.PGP.TElPGPKeyring search(TElLDAPSKeyserverSearchFilter SearchFilter)
    {
            obnorix.PGP.TElPGPKeyring Result;
            if (SearchFilter.getIsEmpty())
                    throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");
            findBaseKeyspaceDN();
            Result = new obnorix.PGP.TElPGPKeyring(null);
            searchKey(Result, SearchFilter.toString());
            return Result;
    }
	
	/**
	 * Same as the returning overload, except that it fills KRList[0] instead of creating a
	 * keyring.
	 */
	public final void search(obnorix.PGP.TElPGPKeyring[] KRList, TElLDAPSKeyserverSearchFilter SearchFilter)
    {
            if (SearchFilter.getIsEmpty())
                    throw new EElLDAPSKeyserverClientError(3, "Can not use search filter without conditions");
            findBaseKeyspaceDN();
            searchKey(KRList[0], SearchFilter.toString());
    }
	
	/**
	 * Deletes a key's entry by the DN pgpCertID=<ID>,<base>, which is the same DN form that add
	 * writes. The key ID is copied into an 8-byte buffer before conversion.
	 */
	public final void remove(obnorix.PGP.TElPGPPublicKey Key)
    {
            byte[] KeyID = new byte[8];
            findBaseKeyspaceDN();
            system.fpc_copy_shallow_array(Key.keyID(), KeyID, -1, -1);
            super.remove("pgpCertID=" + obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, false) + "," + FBaseKeyspaceDN);
    }
	
	/**
	 * Here the argument is a key ID rather than a full DN. An optional "0x" prefix is removed, and
	 * the rest must be exactly 16 characters, otherwise error 2 is thrown with the original
	 * argument. The resulting DN has the same form as the one used by add and remove(Key).
	 */
	@Override
	public void remove(String DN)
    {
            findBaseKeyspaceDN();
			String LocID;
            if (obnorix.Base.SBStrUtils.stringIndexOf(DN, "0x") == 1)
                    LocID = obnorix.Base.SBStrUtils.stringRemove(DN, 1, 2);
            else
                    LocID = DN;
            if ((LocID == null) || (LocID.length() != 16))
                    throw new EElLDAPSKeyserverClientError(2, "Wrong search parameter (%s)", DN);
            super.remove("pgpCertID=" + LocID + "," + FBaseKeyspaceDN);
    }
	
	/**
	 * Formats a date as LDAP GeneralizedTime with a trailing Z, using the java.util.Date field
	 * getters. Their year counts from 1900 and their month from 0, hence the +1900 and +1
	 * adjustments. A four-digit year gives a 15-character string.
	 */
	final String dateTime2LDAPTime(java.util.Date DT)
	{
		String result = "";
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DateTime2LDAPTime", "DT: " + obnorix.Base.SBDateUtils.dateTimeToString(DT));
		result = obnorix.Base.SBStrUtils.format("%04d%02d%02d%02d%02d%02dZ", new Object[]{DT.getYear() + 1900, DT.getMonth() + 1, DT.getDate(), DT.getHours(), DT.getMinutes(), DT.getSeconds()});
		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "DateTime2LDAPTime", "Result: " + result);
		return result;
	}
	
	/**
	 * Reports whether the discovered software name contains the universal-server tag anywhere
	 * (index 1 or more, 1-based). Because it triggers discovery, it may issue LDAP searches and
	 * throw error 1.
	 */
	final boolean isPGPUniversalServer()
    {
            boolean result = false;
            findBaseKeyspaceDN();
            result = (obnorix.Base.SBStrUtils.stringIndexOf(FServerSoftwareName, PGP_UNIVERSAL_SERVER_TAG) >= 1);
            if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "IsPGPUniversalServer", "Result: " + obnorix.Base.SBUtils.sbBoolToStr(result));
            return result;
    }
	
	/**
	 * Maps a public key to the LDAP attributes of a key entry, each created with the given modify
	 * operation. The attributes are collected in a temporary list, which is freed in the finally
	 * block; the attribute objects themselves are returned in an array and are freed by the
	 * caller, as add does. Because it calls isPGPUniversalServer, it also runs server discovery,
	 * which leaves FBaseKeyspaceDN set for the DN that add builds.
	 */
	final obnorix.LDAP.TElLDAPPartialAttribute[] buildAttrs(obnorix.PGP.TElPGPPublicKey Key, obnorix.LDAP.TSBLDAPModifyOperation Operation)
	{
		obnorix.LDAP.TElLDAPPartialAttribute[] result = new obnorix.LDAP.TElLDAPPartialAttribute[0];
		byte[] KeyID = new byte[8];
		byte[] ParentKeyID = new byte[8];

		if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Operation: " + obnorix.Base.SBStrUtils.intToStr(Operation.fpcOrdinal()));
			obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key BitsInKey: " + obnorix.Base.SBStrUtils.intToStr(Key.getBitsInKey()));
		}

		obnorix.Base.ArrayList Attrs = new obnorix.Base.ArrayList();
		try
		{
			// The key size is padded to five digits; for example, 2048 becomes "02048". The check
			// below replaces a leading space with '0' if the formatter pads with spaces, and
			// setchar's index 1 is the first character.
			String bitsInKey = obnorix.Base.SBStrUtils.format("%05d", new Object[]{Key.getBitsInKey()});
			if (bitsInKey.charAt(0) == ' ')
			{
				int bin = '0';
				bitsInKey = system.fpc_unicodestr_setchar(bitsInKey, 1, (char) bin);
			}

			system.fpc_copy_shallow_array(Key.keyID(), KeyID, -1, -1);

			if ((obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key KeyID: " + obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, false));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key Timestamp: " + obnorix.Base.SBDateUtils.dateTimeToString(Key.getTimeStamp()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key Expires: " + obnorix.Base.SBStrUtils.intToStr(Key.getExpires()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key Revoked: " + obnorix.Base.SBUtils.sbBoolToStr(Key.getRevoked()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key PublicKeyAlgorithm: " + obnorix.Base.SBStrUtils.intToStr(Key.getPublicKeyAlgorithm()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key SignatureCount: " + obnorix.Base.SBStrUtils.intToStr(Key.getSignatureCount()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key UserIDCount: " + obnorix.Base.SBStrUtils.intToStr(Key.getUserIDCount()));
				obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "LDAP", "SBLDAPSKeyserverClient", "TElLDAPSKeyserverClient", "BuildAttrs", "Key SubkeyCount: " + obnorix.Base.SBStrUtils.intToStr(Key.getSubkeyCount()));
			}

			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("objectClass", "pgpKeyInfo", Operation));
			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpDisabled", "0", Operation));
			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpCertID", obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, false), Operation));
			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyID", obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, true), Operation));
			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyCreateTime", dateTime2LDAPTime(Key.getTimeStamp()), Operation));
			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeySize", bitsInKey, Operation));
			// A non-positive expiry value is written as the fixed epoch time string. Otherwise the
			// expiry time is the creation time plus getExpires days; for example, 30 gives a time
			// thirty days after creation.
			if (Key.getExpires() <= 0)
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyExpireTime", "19700101000000Z", Operation));
			else
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyExpireTime", dateTime2LDAPTime(obnorix.Base.SBDateUtils.addDays(Key.getTimeStamp(), Key.getExpires())), Operation));

			if (!Key.getRevoked())
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpRevoked", "0", Operation));
			else
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpRevoked", "1", Operation));

			// algorithm ids 1 to 3 are published as RSA, everything else as DSS/DH
			if ((Key.getPublicKeyAlgorithm() < 1) || (Key.getPublicKeyAlgorithm() > 3))
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyType", "DSS/DH", Operation));
			else
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpKeyType", "RSA", Operation));

			// A key with no signatures lists its own cert-ID form as the signer, so pgpSignerID is
			// added in both branches. Otherwise each signature contributes its signer ID,
			// converted with the true flag, as one value.
			if (Key.getSignatureCount() <= 0)
				Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromString("pgpSignerID", obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, false), Operation));
			else
			{
				TElLDAPPartialAttribute SignerIDs = new TElLDAPPartialAttribute("pgpSignerID", Operation);
				for (int stop = Key.getSignatureCount() - 1, i = 0; i <= stop; i++)
				{
					// ParentKeyID is a shared 8-byte scratch buffer reused for every signer and
					// subkey; each ID is converted to a string before the next copy overwrites the
					// buffer.
					system.fpc_copy_shallow_array(Key.getSignatures(i).signerKeyID(), ParentKeyID, -1, -1);
					SignerIDs.add(obnorix.Base.SBUtils.bytesOfString(obnorix.PGP.SBPGPUtils.keyID2Str(ParentKeyID, true)));
				}
				Attrs.add_2(SignerIDs);
			}

			// Multi-valued attributes are added only when there is at least one value, so a key
			// without user IDs or subkeys produces no such attribute.
			if (Key.getUserIDCount() > 0)
			{
				TElLDAPPartialAttribute UserIDs = new TElLDAPPartialAttribute("pgpUserID", Operation);
				for (int stop = Key.getUserIDCount() - 1, i = 0; i <= stop; i++)
				{
					UserIDs.add(obnorix.Base.SBUtils.bytesOfString(Key.getUserID(i).getName()));
				}
				Attrs.add_2(UserIDs);

			}

			if (Key.getSubkeyCount() > 0)
			{
				TElLDAPPartialAttribute SubkeyIDs = new TElLDAPPartialAttribute("pgpSubKeyID", Operation);
				for (int stop = Key.getSubkeyCount() - 1, i = 0; i <= stop; i++)
				{
					system.fpc_copy_shallow_array(Key.getSubkey(i).keyID(), ParentKeyID, -1, -1);
					SubkeyIDs.add(obnorix.Base.SBUtils.bytesOfString(obnorix.PGP.SBPGPUtils.keyID2Str(ParentKeyID, false)));
				}
				Attrs.add_2(SubkeyIDs);

			}

			// The key is serialized into memory, and only the first getLength bytes of the stream
			// buffer are copied into the key attribute.
			obnorix.Base.TElMemoryStream mem = new obnorix.Base.TElMemoryStream();
			Key.saveToStream(mem, true);

			Attrs.add_2(obnorix.LDAP.SBLDAPSCore.attrFromBuffer(FPGPKeyStr, obnorix.Base.SBBufferUtils.cloneArray(mem.getBuffer(), 0, (int) mem.getLength()), Operation));

			// Universal servers also receive each subkey ID, converted with the true flag, under
			// pgpSubKeyID32; this is the attribute the subkey-aware key-ID search queries.
			if (isPGPUniversalServer())
			{
				if (Key.getSubkeyCount() > 0)
				{
					TElLDAPPartialAttribute SubkeyIDs = new TElLDAPPartialAttribute("pgpSubKeyID32", Operation);
					for (int stop = Key.getSubkeyCount() - 1, i = 0; i <= stop; i++)
					{
						system.fpc_copy_shallow_array(Key.getSubkey(i).keyID(), ParentKeyID, -1, -1);
						SubkeyIDs.add(obnorix.Base.SBUtils.bytesOfString(obnorix.PGP.SBPGPUtils.keyID2Str(ParentKeyID, true)));
					}
					Attrs.add_2(SubkeyIDs);

				}
			}

			// The list holds plain objects, so each attribute is cast back while being copied into
			// the result array in insertion order.
			result = new TElLDAPPartialAttribute[Attrs.getCount()];
			for (int stop = Attrs.getCount() - 1, i = 0; i <= stop; i++)
			{
				result[i] = (TElLDAPPartialAttribute)Attrs.getItem(i);
			}
		}
		finally
		{
			Object[] os = {Attrs};
			obnorix.Base.SBUtils.freeAndNil(os);
			Attrs = (obnorix.Base.ArrayList) os[0];
		}

		return result;
	}
	
	/**
	 * Uploads a key by first trying to replace the attributes of pgpCertID=<ID>,<base>; a new
	 * entry is added only if the server answers noSuchObject. Both attribute sets are built up
	 * front, and each set is freed element by element however the calls end.
	 */
	public final void add(obnorix.PGP.TElPGPPublicKey Key)
    {
            byte[] KeyID = new byte[8];
            TElLDAPPartialAttribute[] NewAttrs = new TElLDAPPartialAttribute[0];
            TElLDAPPartialAttribute[] OldAttrs = new TElLDAPPartialAttribute[0];
            // NewAttrs carries moReplace for the modify call, while OldAttrs carries moNone for
            // the plain add of a new entry.
            NewAttrs = buildAttrs(Key, TSBLDAPModifyOperation.moReplace);
            try
            {
                    OldAttrs = buildAttrs(Key, TSBLDAPModifyOperation.moNone);
                    try
                    {
                            system.fpc_copy_shallow_array(Key.keyID(), KeyID, -1, -1);
                            // FBaseKeyspaceDN is set at this point because buildAttrs has already
                            // run discovery through isPGPUniversalServer.
                            String name = "pgpCertID=" + obnorix.PGP.SBPGPUtils.keyID2Str(KeyID, false) + "," + FBaseKeyspaceDN;
                            boolean addNew = false;
                            try
                            {
                                    modify(name, NewAttrs);
                            }
                            catch (obnorix.LDAP.EElLDAPSClientError E)
                            {
                                    if (!noSuchObject(E))
                                            throw E;
                                    // Any other LDAP error from modify has been rethrown above, so
                                    // reaching here means the entry does not exist yet.
                                    addNew = true;
                            }
                            if (addNew)
                            {
                                    add(name, OldAttrs);
                            }
                    }
                    finally
                    {
                            // The elements are freed one at a time; the arrays themselves are only
                            // referenced locally.
                            for (int stop = (OldAttrs==null?0:OldAttrs.length) - 1, i = 0; i <= stop; i++)
							{
								Object[] os = {OldAttrs[i]};
								obnorix.Base.SBUtils.freeAndNil(os);
								OldAttrs[i] = (TElLDAPPartialAttribute) os[0];
							}
                    }
            }
            finally
            {
                    for (int stop = (NewAttrs==null?0:NewAttrs.length) - 1, i = 0; i <= stop; i++)
					{
						Object[] os = {NewAttrs[i]};
						obnorix.Base.SBUtils.freeAndNil(os);
						NewAttrs[i] = (TElLDAPPartialAttribute) os[0];
					}
            }
    }
	
	/**
	 * Clears the cached discovery strings before the base-class teardown runs.
	 */
	@Override
    public void Destroy()
    {
			FBaseKeyspaceDN = "";
			FPGPKeyStr = "";
			FServerSoftwareName = "";
			FServerSoftwareVersion = "";
            super.Destroy();
    }
	
	/**
	 * The defaults are the pgpKey attribute, two search attempts and all include options off, so
	 * string searches exclude disabled and revoked keys and match primary IDs only.
	 */
	public TElLDAPSKeyserverClient()
	{
		super();

		FBaseKeyspaceDN = "";
		FPGPKeyStr = "pgpKey";
		FKeySearchRetryCount = 2;
		FIncludeSubkeys = false;
        FIncludeDisabledKeys = false;
        FIncludeRevokedKeys = false;
	}
	
	/**
	 * This constructor sets the same defaults as the no-argument constructor.
	 */
	public TElLDAPSKeyserverClient(TSBBaseObject owner)
	{
		super(owner);

		FBaseKeyspaceDN = "";
		FPGPKeyStr = "pgpKey";
		FKeySearchRetryCount = 2;
	}
	
	/**
	 * Both software getters trigger discovery on first use, so they may perform LDAP searches and
	 * throw error 1 when no server-info entry is found.
	 */
	public final String getServerSoftwareName()
	{
		findBaseKeyspaceDN();
		return FServerSoftwareName;
	}
	
	public final String getServerSoftwareVersion()
	{
		findBaseKeyspaceDN();
		return FServerSoftwareVersion;
	}
	
	public boolean getIncludeDisabledKeys()
	{
		return FIncludeDisabledKeys;
	}
	
	public boolean getIncludeRevokedKeys()
	{
		return FIncludeRevokedKeys;
	}
	
	public boolean getIncludeSubkeys()
	{
		return FIncludeSubkeys;
	}
	
	public int getKeySearchRetryCount()
	{
		return FKeySearchRetryCount;
	}
	
	public void setIncludeDisabledKeys(boolean Value)
	{
		FIncludeDisabledKeys = Value;
	}
	
	public void setIncludeRevokedKeys(boolean Value)
	{
		FIncludeRevokedKeys = Value;
	}
	
	public void setIncludeSubkeys(boolean Value)
	{
		FIncludeSubkeys = Value;
	}
	
	/**
	 * The value is stored without a range check; 0 or a negative value makes searchKey skip
	 * searching and export no keys.
	 */
	public void setKeySearchRetryCount(int Value)
	{
		FKeySearchRetryCount = Value;
	}
	
	/**
	 * Runs once when the class loads, setting the universal-server tag before any instance can
	 * call isPGPUniversalServer.
	 */
	static 
	{
		PGP_UNIVERSAL_SERVER_TAG = "PGP Universal Server";
		initTypedConsts();
	}

	public static void initTypedConsts() {
	}
	
}
