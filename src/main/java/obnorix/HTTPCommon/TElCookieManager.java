/*
 * Keeps HTTP cookies grouped into domain entries, storing cookies from server cookie strings and
 * building the client cookie string for a request URL. setCookiesForURL parses each string into
 * one reused scratch cookie, fills in a missing domain and path from the URL, validates it, then
 * updates, deletes or adds a copy in the matching domain entry, creating the entry if needed.
 * getCookiesForURL walks every domain that matches the host, drops expired cookies, keeps those
 * that match path, port and secure rules, sorts them and joins them. One read/write lock guards
 * the domain list during these calls and the XML load and save, and clear frees every domain the
 * list holds.
 */
package obnorix.HTTPCommon;

import java.util.Collections;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

// Cookie "included" flags: 4 expires, 8 discard, 0x10 domain, 0x20 path, 0x40 port.
public class TElCookieManager extends TSBBaseObject
{
	/**
	 * TElCookieDomain entries; clear frees each one, so the manager owns what is added here.
	 */
	ArrayList FCookieDomains;
	/**
	 * Writers take waitToWrite, saveToStream takes waitToRead, and each call is paired with done
	 * in a finally block.
	 */
	TElSharedResource FDomainLock;
	/**
	 * When true, cookies marked secure are also returned for non-secure requests.
	 */
	boolean FIgnoreSecureFlag;
	/**
	 * Starting format for getCookiesForURL; 0 means unset, and that method then starts from 4.
	 */
	int FDefClientCookieFmt;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public int getDefClientCookieFmt()
	{
		return FDefClientCookieFmt;
	}
	
	public void setDefClientCookieFmt(int value)
	{
		FDefClientCookieFmt = value;
	}
	
	public boolean getIgnoreSecureFlag()
	{
		return FIgnoreSecureFlag;
	}
	
	public void setIgnoreSecureFlag(boolean value)
	{
		FIgnoreSecureFlag = value;
	}
	
	public TElCookieManager() {
		super();
		FCookieDomains = new ArrayList();
		FDomainLock = new TElSharedResource();
		FIgnoreSecureFlag = false;
		FDefClientCookieFmt = 0;
	}
	
	@Override
	public void Destroy()
	{
		// clear takes FDomainLock itself, so it has to run before the lock is freed.
		clear();
		Object[] t0 = {FDomainLock};
		SBUtils.freeAndNil(t0);
		FDomainLock = (TElSharedResource)t0[0];
		Object[] t1 = {FCookieDomains};
		SBUtils.freeAndNil(t1);
		FCookieDomains = (ArrayList)t1[0];
		super.Destroy();
	}
	
	/**
	 * No check for an existing entry with the same domain name; setCookiesForURL uses the first
	 * match in list order.
	 */
	public final void addDomain(TElCookieDomain domain)
	{
		FDomainLock.waitToWrite();
		try
		{
			FCookieDomains.add_2(domain);
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	public final void clear()
	{
		FDomainLock.waitToWrite();
		try
		{
			{
				int t0;
				int __tmp0 = FCookieDomains.getCount() - 1;
				t0 = 0;
				while (t0<=__tmp0)
				{
					((TElCookieDomain)FCookieDomains.getItem(t0)).Free();
					t0++;
				}
			}
			FCookieDomains.clear();
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	/**
	 * Orders two cookies by TElCookie.compareTo; the first argument is not read.
	 */
	public static final int cookieOrder(CookieMgrNestedVars DupParentNodeStorage, Object o1, Object o2)
	{
		return ((TElCookie)o1).compareTo((TObject)o2);
	}
	
	/**
	 * Returns the cookies for URL joined with "; ", or an empty string when none match; Format[0]
	 * receives the format they were rendered in, or 0 when none match.
	 */
	public final String getCookiesForURL(String URL, boolean IsSecure, int[] Format)
	{
		String result = "";
		CookieMgrNestedVars FRAME = new CookieMgrNestedVars();
		int StrippedLen = 0;
		// Reset first so that a call with no matching cookies reports format 0.
		Format[0] = 0;
		Format[0] = 0;
		String[] SchemeRef = {""};
		String[] UserRef = {""};
		String[] PasswordRef = {""};
		String[] HostRef = {""};
		short[] PortRef = {(short)0};
		String[] PathRef = {""};
		String[] QueryRef = {""};
		String[] FragmentRef = {""};
		SBStrUtils.parseURL(URL, false, SchemeRef, UserRef, PasswordRef, HostRef, PortRef, PathRef, QueryRef, FragmentRef);
		String Scheme = SchemeRef[0];
		String User = UserRef[0];
		String Password = PasswordRef[0];
		String Host = HostRef[0];
		String Path = PathRef[0];
		String Query = QueryRef[0];
		String Fragment = FragmentRef[0];
		// the port is returned as an unsigned 16-bit value
		StrippedLen = PortRef[0] & 0xffff;
		if (StrippedLen==0)
		{
			if ("HTTPS".equals(SBStrUtils.upperCase(Scheme)))
			{
				StrippedLen = 443;
			}
			else
			{
				StrippedLen = 80;
			}
		}
		boolean conv0;
		// An https URL always counts as secure; for other schemes the caller's IsSecure decides.
		if ("HTTPS".equals(SBStrUtils.upperCase(Scheme)))
		{
			conv0 = true;
		}
		else
		{
			conv0 = IsSecure;
		}
		IsSecure = conv0;
		// Expired cookies are deleted from their domain while collecting, so the write lock is
		// held.
		FDomainLock.waitToWrite();
		try
		{
			ArrayList Cookies = new ArrayList();
			try
			{
				{
					int i = 0;
					while (FCookieDomains.getCount()>i)
					{
						TElCookieDomain Domain = (TElCookieDomain)FCookieDomains.getItem(i);
						// Only a coarse filter on the domain entry; cookieMatches then checks each
						// cookie's own domain, host-only flag, path and port.
						if (SBCookieMgr.domainsMatch(Host, Domain.getDomain(), false))
						{
							{
								int j = 0;
								// j is not advanced after a deletion, so the cookie that then sits
								// at index j is examined next.
								while (Domain.getCookieCount()>j)
								{
									TElCookie Cookie = Domain.getCookies(j);
									if (((Cookie.getIncluded() & 4)==4) && Cookie.getExpires().before(SBDateUtils.utcNow()))
									{
										Domain.deleteCookie(j);
									}
									else
									{
										// A secure cookie is only sent on a secure request unless
										// FIgnoreSecureFlag is set.
										if (cookieMatches(Cookie, Host, Path, StrippedLen) && (!Cookie.getSecure() || IsSecure || FIgnoreSecureFlag))
										{
											Cookies.add_2(Cookie);
										}
										j++;
									}
								}
							}
						}
						i++;
					}
				}
				if (Cookies.getCount()>0)
				{
					Collections.sort(Cookies, new TElCookieComparer());
					// 0 means no default format was set
					if (FDefClientCookieFmt!=0)
					{
						Format[0] = FDefClientCookieFmt;
					}
					else
					{
						Format[0] = 4;
					}
					{
						int t0;
						int __tmp0 = Cookies.getCount() - 1;
						t0 = 0;
						// Lowers the format to the smallest one among the collected cookies, e.g.
						// start 4 with cookies of formats 4 and 3 gives 3, so every cookie is
						// rendered in a format all of them support.
						while (t0<=__tmp0)
						{
							if (((TElCookie)Cookies.getItem(t0)).getFormat()<Format[0])
							{
								Format[0] = ((TElCookie)Cookies.getItem(t0)).getFormat();
							}
							t0++;
						}
					}
					{
						int t1;
						int __tmp1 = Cookies.getCount() - 1;
						t1 = 0;
						while (t1<=__tmp1)
						{
							String NewPart = ((TElCookie)Cookies.getItem(t1)).assembleClientCookie(Format[0]);
							if (t1>0)
							{
								NewPart = "; " + NewPart;
							}
							result = result + NewPart;
							t1++;
						}
					}
				}
			}
			finally
			{
				// Frees only the temporary list; the cookies stay owned by their domain entries.
				Object[] t2 = {Cookies};
				SBUtils.freeAndNil(t2);
				Cookies = (ArrayList)t2[0];
			}
		}
		finally
		{
			FDomainLock.done();
		}
		return result;
	}
	
	/**
	 * IsHTTP is handed to parseServerCookie for each string, and a positive SuggestedFormat
	 * overrides the format each parsed cookie gets.
	 */
	public final void setCookiesForURL(String URL, TElStringList CookieStrings, Date Now, int SuggestedFormat)
	{
		TSBBoolean IsHTTP = new TSBBoolean();
		String DomainStr = "";
		TElCookie Cookie = null;
		TElCookieDomain Domain = null;
		TSBBoolean.assign(false).fpcDeepCopy(IsHTTP);
		String[] SchemeRef = {""};
		String[] UserRef = {""};
		String[] PasswordRef = {""};
		String[] HostRef = {""};
		short[] PortRef = {(short)0};
		String[] PathRef = {""};
		String[] QueryRef = {""};
		String[] FragmentRef = {""};
		SBStrUtils.parseURL(URL, false, SchemeRef, UserRef, PasswordRef, HostRef, PortRef, PathRef, QueryRef, FragmentRef);
		String Scheme = SchemeRef[0];
		String User = UserRef[0];
		String Password = PasswordRef[0];
		String Host = HostRef[0];
		// the port is returned as an unsigned 16-bit value
		int Port = PortRef[0] & 0xffff;
		String Path = PathRef[0];
		String Query = QueryRef[0];
		String Fragment = FragmentRef[0];
		if (Port==0)
		{
			if ("HTTPS".equals(SBStrUtils.upperCase(Scheme)))
			{
				Port = 443;
			}
			else
			{
				Port = 80;
			}
		}
		FDomainLock.waitToWrite();
		try
		{
			// A single scratch cookie is reused for every string; anything stored is a clone or a
			// copy made by assign, so freeing it at the end leaves stored cookies intact.
			Cookie = new TElCookie();
			try
			{
				{
					int t0;
					int __tmp0 = CookieStrings.getCount() - 1;
					t0 = 0;
					while (t0<=__tmp0)
					{
						Cookie.parseServerCookie(CookieStrings.getString(t0), Now, IsHTTP);
						// A cookie with no domain attribute is host-only and takes the request
						// host as its domain.
						Cookie.FHostOnly = (Cookie.getIncluded() & 0x10)==0;
						if ((Cookie.getIncluded() & 0x10)==0)
						{
							Cookie.setDomain(Host);
							Cookie.FIncluded |= 0x10;
						}
						if ((Cookie.getIncluded() & 0x20)==0)
						{
							// RFC 6265 5.1.4: the request path up to, not including, its last '/'
							Cookie.setPath(Path.lastIndexOf('/')>0 ? Path.substring(0, Path.lastIndexOf('/')) : "/");
							Cookie.FIncluded |= 0x20;
						}
						if (SuggestedFormat>0)
						{
							Cookie.setFormat(SuggestedFormat);
						}
						// validateCookie runs after domain and path were filled in, so it checks
						// the effective values.
						if (validateCookie(Cookie, Host, Path, Port))
						{
							setCookieDefaults(Host, Path, Port, Cookie);
							if ((Cookie.getDomain().charAt(0)==(char)46) || Cookie.getHostOnly())
							{
								DomainStr = Cookie.getDomain();
							}
							else
							{
								DomainStr = "." + Cookie.getDomain();
							}
							Domain = null;
							{
								int i2 = 0;
								while (FCookieDomains.getCount()>i2)
								{
									// Entry names are compared case-insensitively, and the first
									// matching entry is used.
									if (SBStrUtils.lowerCase(DomainStr).equals(SBStrUtils.lowerCase(((TElCookieDomain)FCookieDomains.getItem(i2)).getDomain())))
									{
										Domain = (TElCookieDomain)FCookieDomains.getItem(i2);
										break;
									}
									i2++;
								}
							}
							if (Domain==null)
							{
								Domain = new TElCookieDomain();
								Domain.setDomain(DomainStr);
								FCookieDomains.add_2(Domain);
							}
							TElCookie tempCookie = Domain.findSameCookie(Cookie);
							if (tempCookie!=null)
							{
								// An existing cookie is removed and freed when the new one carries
								// a discard flag and IsHTTP is true, or when its expiry is already
								// past; otherwise it is overwritten in place.
								if (TSBBoolean.and((Cookie.getIncluded() & 8)==8, IsHTTP) || ((Cookie.getIncluded() & 4)==4) && Cookie.getExpires().before(SBDateUtils.utcNow()))
								{
									Domain.removeCookie(tempCookie);
									Object[] t1 = {tempCookie};
									SBUtils.freeAndNil(t1);
									tempCookie = (TElCookie)t1[0];
								}
								else
								{
									tempCookie.assign(Cookie);
								}
							}
							else
							{
								// A cookie not already stored is added only if it has no expiry or
								// its expiry is still ahead, so an already expired cookie never
								// creates a new entry.
								if ((Cookie.getIncluded() & 4)==0 || Cookie.getExpires().after(SBDateUtils.utcNow()))
								{
									Domain.addCookie(Cookie.clone());
								}
							}
						}
						t0++;
					}
				}
			}
			finally
			{
				Object[] t2 = {Cookie};
				SBUtils.freeAndNil(t2);
				Cookie = (TElCookie)t2[0];
			}
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	/**
	 * setCookiesForURL has already filled domain and path, so there only the persistence and port
	 * steps have effect.
	 */
	final void setCookieDefaults(String Host, String Path, int Port, TElCookie Cookie)
	{
		if ((Cookie.getIncluded() & 0x10)==0)
		{
			Cookie.setDomain(Host);
			Cookie.FIncluded = Cookie.getIncluded() | 0x10;
			Cookie.FHostOnly = true;
		}
		if ((Cookie.getIncluded() & 0x20)==0)
		{
			Cookie.setPath(Path);
			Cookie.FIncluded = Cookie.getIncluded() | 0x20;
		}
		// A cookie without an expiry is a session cookie and is not written by saveToStream.
		if ((Cookie.getIncluded() & 4)==0)
		{
			Cookie.setPersistent(false);
		}
		if ((Cookie.getIncluded() & 0x40)==0x40)
		{
			// A port attribute without a value gets the request port in quotes, e.g. port 8080
			// gives "\"8080\"".
			if (SBStrUtils.stringIsEmpty(Cookie.getPort()))
			{
				Cookie.setPort("\"" + SBStrUtils.intToStr(Port) + "\"");
				Cookie.FIncluded = Cookie.getIncluded() | 0x40;
			}
		}
	}
	
	/**
	 * Accepts a cookie only if it matches the request, has a domain of at least two characters,
	 * has an inner dot in that domain (or is ".local"), and the host part before the domain
	 * contains no dot.
	 */
	final boolean validateCookie(TElCookie Cookie, String Host, String Path, int Port)
	{
		boolean result = false;
		result = cookieMatches(Cookie, Host, Path, Port);
		if (result)
		{
			if ((Cookie.getDomain()==null) || (Cookie.getDomain().length()<2))
			{
				result = false;
				return result;
			}
			String DomainStr = "";
			if (Cookie.getDomain().charAt(0)==(char)46)
			{
				DomainStr = Cookie.getDomain();
			}
			else
			{
				DomainStr = "." + Cookie.getDomain();
			}
			// Rejects domains such as ".com" that have no dot after their leading one, unless the
			// domain is ".local".
			if ((system.Pos((byte)46, SBStrUtils.stringSubstring(DomainStr, 2, Cookie.getDomain().length()-2))==0) && !".local".equals(SBStrUtils.lowerCase(Cookie.getDomain())))
			{
				result = false;
				return result;
			}
			String HostStr = "";
			int x = 0;
			x = system.Pos(SBStrUtils.upperCase(DomainStr), SBStrUtils.upperCase(Host)) - 1;
			if (x>0)
			{
				HostStr = SBStrUtils.stringSubstring(Host, 1, x);
			}
			else
			{
				HostStr = "";
			}
			if (SBStrUtils.stringIndexOf(HostStr, '.')<1)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * An empty host, a missing domain or path flag, or an empty cookie or request path all give
	 * false.
	 */
	final boolean cookieMatches(TElCookie Cookie, String Host, String Path, int Port)
	{
		boolean result = false;
		String CookiePath = "";
		if ( !SBStrUtils.stringIsEmpty(Host) && ((Cookie.getIncluded() & 0x10)!=0) && SBCookieMgr.domainsMatch(Host, Cookie.getDomain(), Cookie.getHostOnly()))
		{
			CookiePath = Cookie.getPath();
			if ( !SBStrUtils.stringIsEmpty(CookiePath) && !SBStrUtils.stringIsEmpty(Path) && (Cookie.getIncluded() & 0x20)!=0)
			{
				// A trailing slash is appended to both so that "/foo" does not match "/foobar"
				// while request path "/foo" still matches cookie path "/foo".
				if (CookiePath.charAt(CookiePath.length()-1)!=(char)47)
				{
					CookiePath = CookiePath + '/';
				}
				if (SBStrUtils.stringStartsWith(Path + '/', CookiePath))
				{
					if ((Cookie.getIncluded() & 0x40)==0x40)
					{
						if (SBStrUtils.stringIsEmpty(Cookie.getPort()))
						{
							result = false;
							return result;
						}
						// a port list like "80,8080" is checked entry by entry
						if (SBStrUtils.stringIndexOf(Cookie.getPort(), ',')>1)
						{
							// Delimiters are ';' and ','; quotes and spaces are trimmed, and an
							// entry that is not a number counts as port 0.
							TElStringTokenizer Tokenizer = new TElStringTokenizer();
							boolean PortMatches = false;
							try
							{
								Tokenizer.setDelimiters(";,");
								Tokenizer.setOpeningQuote('\"');
								Tokenizer.setClosingQuote('\"');
								Tokenizer.setTrimQuotes(true);
								Tokenizer.setTrimSpaces(true);
								Tokenizer.setReturnEmptyTokens(false);
								Tokenizer.setSourceString(Cookie.getPort());
								TElStringList Ports = Tokenizer.getAll();
								try
								{
									{
										int t0;
										int __tmp0 = Ports.getCount() - 1;
										t0 = 0;
										while (t0<=__tmp0)
										{
											if (SBStrUtils.strToIntDef(Ports.getString(t0), 0)==Port)
											{
												PortMatches = true;
												break;
											}
											t0++;
										}
									}
								}
								finally
								{
									Object[] t1 = {Ports};
									SBUtils.freeAndNil(t1);
									Ports = (TElStringList)t1[0];
								}
							}
							finally
							{
								Object[] t2 = {Tokenizer};
								SBUtils.freeAndNil(t2);
								Tokenizer = (TElStringTokenizer)t2[0];
							}
							if ( !PortMatches)
							{
								result = false;
								return result;
							}
						}
						else
						{
							// A single port value is compared as an integer; a value that does not
							// parse counts as 0.
							if (SBStrUtils.strToIntDef(Cookie.getPort(), 0)!=Port)
							{
								result = false;
								return result;
							}
						}
					}
					result = true;
				}
			}
		}
		return result;
	}
	
	public final void deleteDomain(int Index)
	{
		FDomainLock.waitToWrite();
		try
		{
			// An index outside 0..count-1 is ignored without error.
			if ( !(Index<0 || getDomainCount()<=Index))
			{
				FCookieDomains.removeAt(Index);
			}
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	/**
	 * Reads the list without taking FDomainLock.
	 */
	public final int getDomainCount()
	{
		return FCookieDomains.getCount();
	}
	
	public final TElCookieDomain getDomains(int Index)
	{
		return (TElCookieDomain)(FCookieDomains.getItem(Index));
	}
	
	/**
	 * Expects Cookies, then Domains, then Domain elements with a Host attribute, each child
	 * element being one cookie; entries are appended to the existing list without clearing it.
	 */
	public final void loadFromStream(TElStream Stream)
	{
		FDomainLock.waitToWrite();
		try
		{
			TElXMLDOMDocument xmlDOMDoc = new TElXMLDOMDocument();
			try
			{
				xmlDOMDoc.loadFromStream(Stream);
				TElXMLDOMNode tmpRoot = xmlDOMDoc.findNode("Cookies");
				if (tmpRoot!=null)
				{
					TElXMLDOMNode tmpDomains = tmpRoot.findNode("Domains");
					if ((tmpDomains!=null) && (tmpDomains.getChildNodes()!=null))
					{
						{
							int t0;
							int __tmp0 = tmpDomains.getChildNodes().getLength() - 1;
							t0 = 0;
							while (t0<=__tmp0)
							{
								TElXMLDOMNode tmpDomainNode = tmpDomains.getChildNodes().getItem(t0);
								// Non-element children such as whitespace text are skipped.
								if (tmpDomainNode instanceof TElXMLDOMElement)
								{
									TElCookieDomain tmpDomain = new TElCookieDomain();
									tmpDomain.setDomain(((TElXMLDOMElement)tmpDomainNode).getAttribStrings("Host"));
									{
										int t1;
										int __tmp1 = tmpDomainNode.getChildNodes().getLength() - 1;
										t1 = 0;
										while (t1<=__tmp1)
										{
											if (tmpDomainNode.getChildNodes().getItem(t1) instanceof TElXMLDOMElement)
											{
												TElXMLDOMElement tmpCookie = (TElXMLDOMElement)tmpDomainNode.getChildNodes().getItem(t1);
												TElCookie tmpCookiePtr = new TElCookie();
												tmpCookiePtr.loadFromXMLNode(tmpCookie);
												tmpDomain.addCookie(tmpCookiePtr);
											}
											t1++;
										}
									}
									addDomain(tmpDomain);
								}
								t0++;
							}
						}
					}
				}
			}
			finally
			{
				Object[] t2 = {xmlDOMDoc};
				SBUtils.freeAndNil(t2);
				xmlDOMDoc = (TElXMLDOMDocument)t2[0];
			}
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	public final void removeDomain(TElCookieDomain domain)
	{
		FDomainLock.waitToWrite();
		try
		{
			FCookieDomains.remove(domain);
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	/**
	 * Writes Cookies/Domains/Domain elements, with one Domain element per entry even when none of
	 * its cookies are saved.
	 */
	public final void saveToStream(TElStream Stream)
	{
		FDomainLock.waitToRead();
		try
		{
			TElXMLDOMDocument xmlDOMDoc = new TElXMLDOMDocument();
			try
			{
				TElXMLDOMNode newRoot = xmlDOMDoc.createElementNS("https://www.vendor.example/", "Cookies");
				xmlDOMDoc.appendChild(newRoot);
				TElXMLDOMNode newDomains = xmlDOMDoc.createElementNS("https://www.vendor.example/", "Domains");
				newRoot.appendChild(newDomains);
				{
					int t0;
					int __tmp0 = getDomainCount() - 1;
					t0 = 0;
					while (t0<=__tmp0)
					{
						TElCookieDomain Domain = getDomains(t0);
						TElXMLDOMElement newDomain = xmlDOMDoc.createElementNS("https://www.vendor.example/", "Domain");
						newDomains.appendChild(newDomain);
						newDomain.setAttribStrings("Host", Domain.getDomain());
						{
							int t1;
							int __tmp1 = Domain.getCookieCount() - 1;
							t1 = 0;
							while (t1<=__tmp1)
							{
								TElCookie Cookie = Domain.getCookies(t1);
								// only persistent, non-discarded and non-expired cookies are saved
								if (Cookie.getPersistent() && ( !((Cookie.getIncluded() & 8)==8) || !Cookie.getDiscard()))
								{
									if ( !((Cookie.getIncluded() & 4)==4) || !Cookie.getExpires().before(SBDateUtils.utcNow()))
									{
										TElXMLDOMElement newCookie = xmlDOMDoc.createElementNS("https://www.vendor.example/", "Cookie");
										Cookie.saveToXMLNode(newCookie);
										newDomain.appendChild(newCookie);
									}
								}
								t1++;
							}
						}
						t0++;
					}
				}
				xmlDOMDoc.saveToStream(Stream);
			}
			finally
			{
				Object[] t2 = {xmlDOMDoc};
				SBUtils.freeAndNil(t2);
				xmlDOMDoc = (TElXMLDOMDocument)t2[0];
			}
		}
		finally
		{
			FDomainLock.done();
		}
	}
	
	/**
	 * Empty hook run by the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() { }
	
}
