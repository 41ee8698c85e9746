/*
 * Models a single WebDAV write lock on a URL, holding its owner, scope, depth, token and an expiry
 * moment. The expiry is computed from a timeout at construction and moved forward by refresh.
 * getUnlocked and getTTL each compare the stored unlock time with the current UTC time on every
 * call. Locks convert to and from the activelock XML form, either with unprefixed element names or
 * with every element under a given prefix, and a token can be pulled from a lockdiscovery response
 * stream. Scope and depth drive the overlap checks locksURL, compatibleWith and conflictsWith,
 * while beginUse and endUse keep a separate busy flag.
 */
package obnorix.DAVCommon;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/*
 * This class represents a WebDAV resource lock.
 */
public class TElWebDAVLock extends TObject
{
  /*
   * Target URL
   */
  protected String FURL;

  /*
   * Lock owner
   */
  protected String FOwner;

  /*
   * Lock scope
   */
  protected TSBWebDAVLockScope FScope;

  /*
   * Lock depth
   */
  protected TSBWebDAVDepth FDepth;

  /*
   * Timeout
   */
  protected long FTimeout;

  /*
   * Lock token
   */
  protected String FToken;

  /*
   * Unlocked state
   */
  protected boolean FUnlocked;

  /*
   * In use flag
   */
  protected boolean FInUse;

  /*
   * Date and time when lock will be unlocked
   */
  protected Date FUnlockTime;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Reports only the busy flag set by beginUse; it is independent of expiry and of the unlocked
   * state.
   */
  public boolean getInUse()
  {
    return FInUse;
  }

  /*
   * Marks the lock as being in use. Returns false if the lock was already in use.
   */
  public final boolean beginUse()
  {
    boolean result;

    // Check-and-set on a plain field: a caller that gets true holds the flag until it calls
    // endUse, and a second beginUse before then returns false and changes nothing.
    if (!FInUse)
    {
      result = true;
      FInUse = true;
    }
    else
    {
      result = false;
    }

    return result;
  }

  public final void endUse()
  {
    // Clears the flag unconditionally, even if beginUse was never called or returned false for
    // this caller.
    FInUse = false;
  }

  /*
   * This function creates an instance of WebDAV Lock object.
   */
  public /*constructor*/TElWebDAVLock(String URL, String owner, TSBWebDAVLockScope scope, TSBWebDAVDepth depth, long timeout, String token)
  {
    // only the depth ordinals 0 and 2 are accepted
    int depthOrdinal = depth.fpcOrdinal();
    // Rejecting other depths here keeps locksURL out of its default branch for every lock built by
    // this constructor, including those made by clone_2 and loadFromXML.
    if (depthOrdinal != 0 && depthOrdinal != 2)
    {
      throw new EElWebDAVError(178689, "Invalid depth parameter");
    }

    FURL = URL;
    FOwner = owner;
    FScope = scope;
    FDepth = depth;
    FTimeout = timeout;
    FToken = token;
    FUnlocked = false;
    FInUse = false;

    // The unlock time is the timeout times 1000 added to the current Unix time value, and getTTL
    // divides the remaining difference by 1000 again. So a timeout of 60 gives a TTL of 60 right
    // after construction.
    long age = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());

    FUnlockTime = SBDateUtils.unixTimeToDateTime(FTimeout * 1000 + age);
  }

  @Override
  public void Destroy()
  {
    // Only the strings are blanked before the base destructor runs; scope, depth and unlock time
    // are left as they are.
    FURL = "";
    FOwner = "";
    FToken = "";

    super.Destroy();
  }

  public String getURL()
  {
    return FURL;
  }

  public String getOwner()
  {
    return FOwner;
  }

  public TSBWebDAVLockScope getScope()
  {
    return FScope;
  }

  public TSBWebDAVDepth getDepth()
  {
    return FDepth;
  }

  public long getTimeout()
  {
    return FTimeout;
  }

  public String getToken()
  {
    return FToken;
  }

  public final boolean getUnlocked()
  {
    // The flag latches: once the unlock time is reached it is set to true and stays true, because
    // refresh moves the unlock time but never clears it. A difference of exactly zero already
    // counts as unlocked.
    long age = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());

    if (SBDateUtils.dateTimeToUnixTime(FUnlockTime) - age <= 0)
    {
      FUnlocked = true;
    }

    return FUnlocked;
  }

  public Date getUnlockTime()
  {
    return FUnlockTime;
  }

  /*
   * Returns true if the lock locks the specified URL - based on its value and depth.
   */
  public final boolean locksURL(String URL)
  {
    boolean result;

    // Depth ordinal 0 matches only the lock's own path, while ordinal 2 also matches any URL that
    // urlChild reports as below the lock's URL. The constructor refuses other ordinals, so the
    // default branch is treated as an internal error.
    switch (FDepth.fpcOrdinal())
    {
      case 0:
      {
        result = SBWebDAVCommon.urlComparePaths(FURL, URL);
      } break;
      case 2:
      {
        result = (SBWebDAVCommon.urlComparePaths(FURL, URL) || SBWebDAVCommon.urlChild(FURL, URL));
      } break;
      default:
      {
        throw new EElWebDAVError("Internal error");
      }
    }

    return result;
  }

  /*
   * Returns true if the two locks can be set on the same resource.
   */
  public final boolean compatibleWith(TElWebDAVLock lock)
  {
    // Compatible only when both this lock's scope and the other lock's scope have ordinal 1. URLs
    // are not compared here.
    return ((FScope.fpcOrdinal() == 1) && (lock.getScope().fpcOrdinal() == 1));
  }

  /*
   * Returns true if both locks cannot be set.
   */
  public final boolean conflictsWith(TElWebDAVLock lock)
  {
    // Looks only at the other lock, which must have scope ordinal 0 and cover this lock's URL
    // through its own depth. So a.conflictsWith(b) and b.conflictsWith(a) can differ.
    return ((lock.getScope().fpcOrdinal() == 0) && (lock.locksURL(FURL)));
  }

  /*
   * Returns lock string in If: header format.
   */
  protected final String getIfHeader()
  {
    String result;

    String[] headerConcat = new String[1];
    system.fpc_initialize_array_unicodestring(headerConcat, 0);
    headerConcat[0] = "";
    // A token already starting with "<" is wrapped only in parentheses, and any other token also
    // gets angle brackets. So abc becomes (<abc>) and <abc> also becomes (<abc>).
    if (SBStrUtils.stringStartsWith(FToken, "<"))
    {
      system.fpc_unicodestr_concat_multi(headerConcat, new String[] {"(", FToken, ")"});
    }
    else
    {
      system.fpc_unicodestr_concat_multi(headerConcat, new String[] {"(<", FToken, ">)"});
    }
    result = headerConcat[0];

    return result;
  }

  public final TObject clone_2()
  {
    TElWebDAVLock result;

    // The constructor computes a fresh unlock time from the full timeout, so the original's unlock
    // time is copied over it to make the clone expire at the same moment. FUnlocked is not copied
    // and starts false.
    result = new TElWebDAVLock(FURL, FOwner, FScope, FDepth, FTimeout, FToken);
    result.FInUse = FInUse;
    result.FUnlockTime = FUnlockTime;

    return result;
  }

  /*
   * Converts timeout value, set in seconds, to the text of an XML <timeout> element.
   */
  public static String timeoutToString(int timeout)
  {
    String result;

    // Zero or negative values mean no limit, while 120 gives "Second-120".
    if (timeout > 0)
    {
      result = "Second-" + SBStrUtils.intToStr(timeout);
    }
    else
    {
      result = "Infinite";
    }

    return result;
  }

  /*
   * Converts timeout value, set in a <timeout> to number of seconds.
   */
  public static long stringToTimeout(String str)
  {
    long result;

    try
    {
      str = SBStrUtils.lowerCase(str);

      // Matching ignores case because the input is lowercased first, and either spelling anywhere
      // in the text maps to 4100000000 seconds.
      if ((SBStrUtils.stringIndexOf(str, "infinite") >= 1) || (SBStrUtils.stringIndexOf(str, "infinity") >= 1))
      {
        result = 4100000000L; // 4 100 000 000 seconds (~130 years)
      }
      else
      {
        // Otherwise the text after the first hyphen is parsed as a 64-bit integer, so "Second-120"
        // yields 120.
        result = SBStrUtils.strToInt64(SBStrUtils.stringSubstring(str, SBStrUtils.stringIndexOf(str, '-') + 1));
      }
    }
    catch (java.lang.Exception e)
    {
      boolean global;
      {
        // Any parse failure goes to the shared handler. When it returns false the error is
        // replaced with an EElWebDAVError carrying code 178691; otherwise the original exception
        // propagates.
        global = SBBaseClasses.defaultExceptionHandler(e, "");
      }
      if (!global)
        throw new EElWebDAVError(178691, "Invalid timeout");
      else throw e;
    }

    return result;
  }

  /*
   * Returns the current time-to-live (TTL) value. This value is based on the initial timeout, and number of seconds passed since last refresh.
   */
  public final long getTTL()
  {
    long age = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());

    // The result is in whole seconds, truncated by the integer division, and an expired lock
    // reports 0 rather than a negative value.
    long result = (SBDateUtils.dateTimeToUnixTime(FUnlockTime) - age) / 1000;

    if (result < 0)
    {
      result = 0;
    }

    return result;
  }

  /*
   * Returns a string with XML-formatted lock info.
   */
  public final String toXML(boolean includeToken, String nsPrefix, boolean encodeRoot, boolean detectURLEncoding)
  {
    String result;
    String r;

    // With encodeRoot the lockroot href is URL-encoded, passing detectURLEncoding through, while
    // owner and token are inserted as they are.
    if (!encodeRoot)
    {
      r = FURL;
    }
    else
    {
      r = SBWebDAVCommon.urlEncodeEx(FURL, detectURLEncoding);
    }

    // A null or empty prefix selects unprefixed element names; any other prefix is written before
    // every element name, as in prefix:activelock.
    if ((nsPrefix == null ? 0 : nsPrefix.length()) <= 0)
    {
      // DAV: namespace mapped to default
      String tk;
      if (!includeToken)
      {
        // Without includeToken an empty href is still written, so the locktoken element that
        // loadFromXML requires is present.
        tk = "<locktoken><href></href></locktoken>";
      }
      else
      {
        String[] tokenConcat = new String[1];
        system.fpc_initialize_array_unicodestring(tokenConcat, 0);
        tokenConcat[0] = "";
        system.fpc_unicodestr_concat_multi(tokenConcat, new String[] {"<locktoken><href>", FToken, "</href></locktoken>"});
        tk = tokenConcat[0];
      }

      String[] lockConcat = new String[1];
      system.fpc_initialize_array_unicodestring(lockConcat, 0);
      lockConcat[0] = "";
      // The timeout written is the remaining TTL at call time, not the original timeout. For an
      // infinite lock the TTL near 4100000000 exceeds the int range and wraps negative on the
      // cast, so it is written as Infinite, which stringToTimeout reads back as infinite.
      system.fpc_unicodestr_concat_multi
      (
        lockConcat,
        new String[] {
        "<activelock>",
        "<locktype><write/></locktype>",
        "<lockscope><",
        SBWebDAVCommon.scopeToStr(FScope),
        "/></lockscope>",
        "<depth>",
        SBWebDAVCommon.depthToStr(FDepth),
        "</depth>",
        "<owner><href>",
        FOwner,
        "</href></owner>",
        "<timeout>",
        TElWebDAVLock.timeoutToString((int) getTTL()),
        "</timeout>",
        tk,
        "<lockroot><href>",
        r,
        "</href></lockroot>",
        "</activelock>"
        }
      );
      result = lockConcat[0];
    }
    else
    {
      // Another namespace mapped to prefix
      String tk;
      if (!includeToken)
      {
        String[] tokenConcat = new String[1];
        system.fpc_initialize_array_unicodestring(tokenConcat, 0);
        tokenConcat[0] = "";
        system.fpc_unicodestr_concat_multi(tokenConcat, new String[] {"<", nsPrefix, ":locktoken>", "<", nsPrefix, ":href>", "</", nsPrefix, ":href>", "</", nsPrefix, ":locktoken>"});
        tk = tokenConcat[0];
      }
      else
      {
        String[] tokenConcat = new String[1];
        system.fpc_initialize_array_unicodestring(tokenConcat, 0);
        tokenConcat[0] = "";
        system.fpc_unicodestr_concat_multi(tokenConcat, new String[] {"<", nsPrefix, ":locktoken>", "<", nsPrefix, ":href>", FToken, "</", nsPrefix, ":href>", "</", nsPrefix, ":locktoken>"});
        tk = tokenConcat[0];
      }

      String[] lockConcat = new String[1];
      system.fpc_initialize_array_unicodestring(lockConcat, 0);
      lockConcat[0] = "";
      // Uses the same element order as the unprefixed branch, and loadFromXML finds children by
      // local name, so it reads both forms.
      system.fpc_unicodestr_concat_multi
      (
        lockConcat,
        new String[] {
        "<", nsPrefix, ":activelock>",
        "<", nsPrefix, ":locktype>",
        "<", nsPrefix, ":write/>",
        "</", nsPrefix, ":locktype>",
        "<", nsPrefix, ":lockscope>",
        "<", nsPrefix, ":", SBWebDAVCommon.scopeToStr(FScope), "/>",
        "</", nsPrefix, ":lockscope>",
        "<", nsPrefix, ":depth>",
        SBWebDAVCommon.depthToStr(FDepth),
        "</", nsPrefix, ":depth>",
        "<", nsPrefix, ":owner>",
        "<", nsPrefix, ":href>",
        FOwner,
        "</", nsPrefix, ":href>",
        "</", nsPrefix, ":owner>",
        "<", nsPrefix, ":timeout>",
        TElWebDAVLock.timeoutToString((int) getTTL()),
        "</", nsPrefix, ":timeout>",
        tk,
        "<", nsPrefix, ":lockroot>",
        "<", nsPrefix, ":href>",
        r,
        "</", nsPrefix, ":href>",
        "</", nsPrefix, ":lockroot>",
        "</", nsPrefix, ":activelock>"
        }
      );
      result = lockConcat[0];
    }

    return result;
  }

  /*
   * Saves the lock to the specified parentNode in XML format.
   */
  public final void saveToXML(TElXMLDOMDocument doc, TElXMLDOMNode parentNode, boolean forceAttr, boolean detectURLEncoding)
  {
    // forceAttr is passed as includeToken and the parent's own prefix as nsPrefix, so the new
    // activelock shares the parent's namespace prefix. The root URL is always encoded.
    parentNode.appendChild(SBXMLUtils.parseElementFromXMLString(toXML(forceAttr, parentNode.getPrefix(), true, detectURLEncoding), doc));
  }

  /*
   * Loads a lock from an XML element.
   */
  public static TElWebDAVLock loadFromXML(TElXMLDOMElement parent)
  {
    TElWebDAVLock result;
    String r;
    String tk;
    TSBWebDAVLockScope sco = TSBWebDAVLockScope.wlsExclusive;
    TSBWebDAVDepth dp = TSBWebDAVDepth.wddZero;
    String own;
    long tout;

    // Find <activelock> tag
    TElXMLDOMElement activelock;
    // Each required child is looked up by local name, so any namespace prefix is accepted, and a
    // missing one raises error 178178.
    activelock = SBXMLUtils.findChildElementByLocalName(parent, "activelock");
    if (activelock == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    // Find <lockroot> tag
    TElXMLDOMElement lockroot;
    lockroot = SBXMLUtils.findChildElementByLocalName(activelock, "lockroot");
    if (lockroot == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    // Find <href> tag
    TElXMLDOMElement href;
    href = SBXMLUtils.findChildElementByLocalName(lockroot, "href");
    if (href == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    r = href.getInnerXML();

    // Find <owner> tag
    TElXMLDOMElement owner;
    owner = SBXMLUtils.findChildElementByLocalName(activelock, "owner");
    if (owner == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    // Find <href> tag (optional)
    TElXMLDOMElement owner_href;
    // Owner and token may be given either inside an href child or directly as the element's inner
    // XML.
    owner_href = SBXMLUtils.findChildElementByLocalName(owner, "href");
    if (owner_href != null)
    {
      own = owner_href.getInnerXML();
    }
    else
    {
      own = owner.getInnerXML();
    }

    // Find <locktoken> tag
    TElXMLDOMElement locktoken;
    locktoken = SBXMLUtils.findChildElementByLocalName(activelock, "locktoken");
    if (locktoken == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    // Find <href> tag (optional)
    TElXMLDOMElement locktoken_href;
    locktoken_href = SBXMLUtils.findChildElementByLocalName(locktoken, "href");
    if (locktoken_href != null)
    {
      tk = locktoken_href.getInnerXML();
    }
    else
    {
      tk = locktoken.getInnerXML();
    }

    // Find <lockscope> tag
    TElXMLDOMElement lockscope;
    lockscope = SBXMLUtils.findChildElementByLocalName(activelock, "lockscope");
    if (lockscope == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    // Scope and depth are parsed from the inner XML of their elements, for example the empty child
    // element that toXML writes inside lockscope.
    sco = SBWebDAVCommon.strToScope(lockscope.getInnerXML());

    // Find <depth> tag
    TElXMLDOMElement db;
    db = SBXMLUtils.findChildElementByLocalName(activelock, "depth");
    if (db == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    dp = SBWebDAVCommon.strToDepth(db.getInnerXML());

    // Find <timeout> tag
    TElXMLDOMElement timeoutTag;
    timeoutTag = SBXMLUtils.findChildElementByLocalName(activelock, "timeout");

    if (timeoutTag == null)
    {
      throw new EElWebDAVError(178178, "Invalid serialized XML structure");
    }

    tout = TElWebDAVLock.stringToTimeout(timeoutTag.getInnerXML());

    // The loaded lock's expiry restarts from now plus the parsed timeout, so the saved TTL becomes
    // the new full timeout. The constructor can still reject the parsed depth.
    result = new TElWebDAVLock(r, own, sco, dp, tout, tk);

    return result;
  }

  public final String getToIfHeader()
  {
    return getIfHeader();
  }

  /*
   * Refreshes the lock based on the provided TTL parameter.
   */
  public final void refresh(long ttl)
  {
    long age;

    age = SBDateUtils.dateTimeToUnixTime(SBDateUtils.utcNow());
    // Sets the unlock time to now plus ttl, scaled as in the constructor. FTimeout keeps its
    // original value and FUnlocked is not reset.
    FUnlockTime = SBDateUtils.unixTimeToDateTime(ttl * 1000 + age);
  }

  /*
   * Unlocks the lock object.
   */
  public final void unlock()
  {
    // Marks the lock unlocked at once, and nothing reverses this, since refresh does not clear the
    // flag.
    FUnlocked = true;
  }

  /*
   * Returns the lock string. This is the lock's token ID.
   */
  @Override
  public String toString()
  {
    String result;

    // Adds angle brackets only when they are missing, so abc gives <abc> and <abc> is returned
    // unchanged.
    if (!SBStrUtils.stringStartsWith(FToken, "<"))
    {
      String[] tokenConcat = new String[1];
      system.fpc_initialize_array_unicodestring(tokenConcat, 0);
      tokenConcat[0] = "";
      system.fpc_unicodestr_concat_multi(tokenConcat, new String[] {"<", FToken, ">"});
      result = tokenConcat[0];
    }
    else
    {
      result = FToken;
    }

    return result;
  }

  /*
   * Reads the lock token out of an XML file.
   */
  public static String readTokenFromXML(TElStream xml)
  {
    String result;
    TElXMLDOMDocument doc;
    TElXMLDOMElement lockinfo = null;
    TElXMLDOMElement activelock;
    TElXMLDOMElement locktoken = null;
    TElXMLDOMElement href;

    doc = new TElXMLDOMDocument();

    try
    {
      // The token path is lockdiscovery, then activelock, then locktoken, then an optional href,
      // each a direct child found by local name starting under the document element. Any missing
      // level raises error 178177.
      doc.loadFromStream(xml);
      if (!doc.hasChildNodes())
      {
        throw new EElWebDAVError(178177, "Invalid XML structure");
      }

      lockinfo = SBXMLUtils.findChildElementByLocalName(doc.getDocumentElement(), "lockdiscovery");
      if (lockinfo == null)
      {
        throw new EElWebDAVError(178177, "Invalid XML structure");
      }

      activelock = SBXMLUtils.findChildElementByLocalName(lockinfo, "activelock");
      if (activelock == null)
      {
        throw new EElWebDAVError(178177, "Invalid XML structure");
      }

      locktoken = SBXMLUtils.findChildElementByLocalName(activelock, "locktoken");
      if (locktoken == null)
      {
        throw new EElWebDAVError(178177, "Invalid XML structure");
      }

      href = SBXMLUtils.findChildElementByLocalName(locktoken, "href");
      if ((href != null))
      {
        result = href.getInnerXML();
      }
      else
      {
        result = locktoken.getInnerXML();
      }
    }
    finally
    {
      // The document is freed in finally, so it is released whether a token was found or an error
      // was thrown.
      Object[] docHolder = new Object[] {doc};
      SBUtils.freeAndNil(docHolder);
      doc = (TElXMLDOMDocument) docHolder[0];
    }

    return result;
  }

  /**
   * Leaves every field at its Java default: no depth check runs and no unlock time is computed.
   */
  public TElWebDAVLock()
  {
    // Implicit empty constructor body
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
