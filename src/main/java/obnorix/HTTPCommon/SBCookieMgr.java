/*
 * Holds one process-wide cookie manager and the rule that decides whether a host belongs to a
 * cookie domain. The static block creates a TElCookieManager into GlobalCookies when the class
 * initializes, and internalFinalize, reached through the private finalize method, releases it with
 * SBUtils.freeAndNil. The byte and short constants name cookie formats and properties.
 */
package obnorix.HTTPCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public final class SBCookieMgr {
    public static final byte cfUndefined = 0;
    public static final byte cfNetscape = 1;
    public static final byte cfRFC2109 = 2;
    public static final byte cfRFC2965 = 3;
    public static final byte cfRFC6265 = 4;

    /**
     * The property values are distinct powers of two, so several fit in one short as a bit mask;
     * cpExpires is 4 even though it is listed after cpDiscard.
     */
    public static final short cpComment = 1;
    public static final short cpCommentURL = 2;
    public static final short cpDiscard = 8;
    public static final short cpDomain = 16;
    public static final short cpExpires = 4;
    public static final short cpPath = 32;
    public static final short cpPort = 64;
    public static final short cpSecure = 128;
    public static final short cpVersion = 256;
    public static final short cpHostOnly = 512;
    public static final short cpHttpOnly = 1024;
    public static final short cpFormat = 2048;

    public static TElCookieManager GlobalCookies;

    static {
        internalInitialize();
    }

    /**
     * Returns false for a null or empty domain. Otherwise a case-insensitive exact match against
     * domain as given, made after any .local suffix is added, succeeds, and the suffix test runs
     * only when domain starts with a dot or hostOnly is false.
     */
    static final boolean domainsMatch(String host, String domain, boolean hostOnly) {
        boolean matched = false;
        boolean result;
        String dottedDomain = domain;
        if ((domain == null ? 0 : domain.length()) != 0) {
            if (domain.charAt(0) == '.' || hostOnly) {
                dottedDomain = domain;
            } else {
                String[] ref = new String[1];
                system.fpc_initialize_array_unicodestring(ref, 0);
                ref[0] = "";
                system.fpc_unicodestr_concat(ref, ".", domain);
                dottedDomain = ref[0];
            }
            // A host without an inner dot is treated as a member of the .local domain
            if (host != null && host.length() > 2 && SBStrUtils.stringIndexOf(SBStrUtils.stringSubstring(host, 2, (host == null ? 0 : host.length()) - 2), '.') < 1) {
                String[] ref = new String[1];
                system.fpc_initialize_array_unicodestring(ref, 0);
                ref[0] = "";
                system.fpc_unicodestr_concat(ref, host, ".local");
                String localHost = ref[0];
                host = localHost;
            }
            matched = system.fpc_unicodestr_compare_equal(SBStrUtils.stringToLower(host), SBStrUtils.stringToLower(domain)) == 0;
            if (!matched && ((domain.charAt(0) == '.') || !hostOnly)) {
                // The host matches when it ends with the dotted domain
                int index = SBStrUtils.stringIndexOf(SBStrUtils.stringToUpper(host), SBStrUtils.stringToUpper(dottedDomain));
                int domainLength = dottedDomain == null ? 0 : dottedDomain.length();
                int hostLength = host == null ? 0 : host.length();
                matched = hostLength - domainLength + 1 == index;
            }
        }
        result = matched;
        return result;
    }

    static final void internalInitialize() {
        TElCookieManager manager = new TElCookieManager();
        GlobalCookies = manager;
    }

    static final void internalFinalize() {
        Object[] ref = new Object[1];
        ref[0] = GlobalCookies;
        SBUtils.freeAndNil(ref);

        // Reads the slot back, so GlobalCookies takes whatever value freeAndNil left in the array.
        GlobalCookies = (TElCookieManager) ref[0];
    }

    private static final void SBCOOKIEMGR_$$_finalize() {
        internalFinalize();
    }
}
