/*
 * Holds LDAP client helpers: the standard LDAP port number, a global tick counter, and routines
 * that test a character against a set and split a string into tokens.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.TElStringList;

public final class SBLDAPSClient {

    public static final short SB_LDAP_PORT = 389;

    public SBLDAPSClient() {
    }
    static long G_TickCounter;
    static int tickCounterMaxCount = 64;


    /**
     * Scans range from the start and returns true at the first match. A null or empty range gives
     * false, and _v is not read.
     */
    public static final boolean inArray(SBLDAPSClientVars183 _v, char ch, char[] range) {
        boolean _result = false;
        int i;
        int last = (range != null ? range.length : 0) - 1;
        if (last >= 0) {
            i = -1;
            while (true) {
                i++;
                if (range[i] == ch) {
                    _result = true;
                    break;
                }
                if (last <= i) {
                    break;
                }
            }
        }
        return _result;
    }

    /**
     * Appends the tokens of s to result[0], which must already hold a list; a null or empty s adds
     * nothing. Characters in delims are dropped, delim ends a token, and any other character is
     * appended to the current token. A token is added when a delim is met or when the last
     * character is an ordinary one. Example: for s = "a, b" with delim ',' and delims {' '}, "a"
     * is added at the comma, the space is dropped, and "b" is added at the end.
     */
    static final void split(String s, char delim, char[] delims, TElStringList[] result) {
        SBLDAPSClientVars183 _v = new SBLDAPSClientVars183();
        int slen;
        int i;
        String temp;

        slen = s == null ? 0 : s.length();
        i = 0;
        temp = "";
        if (slen >= 1) {
            while (true) {
                // The delims test comes first, so a character that is both delim and in delims is
                // dropped and never splits.
                if (inArray(_v, s.charAt(i), delims)) {
                }
                else if (s.charAt(i) == delim) {
                    // Two delims in a row add an empty string.
                    result[0].add(temp);
                    temp = "";
                }
                else {
                    String[] tempRef = new String[1];
                    system.fpc_initialize_array_unicodestring(tempRef, 0);
                    tempRef[0] = temp;
                    system.fpc_unicodestr_concat(tempRef, temp, system.fpc_uchar_to_unicodestr(s.charAt(i)));
                    temp = tempRef[0];
                    if (slen == (i + 1)) {
                        result[0].add(temp);
                        temp = "";
                    }
                }
                if (slen > (i + 1)) {
                    i++;
                    continue;
                }
                break;
            }
        }
    }

    static final void tickCounter() {
        // No limit is applied here; each call adds one.
        G_TickCounter = G_TickCounter + 1;
    }

}
