/*
 * Translates between version numbers, level codes and SSL codes, and between option bitmasks and
 * their comma-separated names. levelToSslCode undoes versionToCode for each version that has a
 * case there; for example, version 8 gives level 22, which gives 8 back. Text from optionsToString
 * parses back to the same two flags.
 */
package app.signing;

import obnorix.ASiC.SBASiCContainer;
import obnorix.Base.SBStrUtils;

class ProtocolFlags {
    /**
     * Several levels share a code; for example, 5 and 6 both give 6. A level with no case, such as
     * 0 or 9 to 12, raises an error.
     */
    public static int levelToSslCode(int level) {
        switch (level) {
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5:
            case 6: return 6;
            case 7:
            case 8: return 7;
            case 13: return 9;
            case 14: return 10;
            case 15: return 11;
            case 16: return 12;
            case 17:
            case 18: return 13;
            case 19:
            case 20: return 15;
            case 21: return 16;
            case 22: return 8;
            default: {
                CoreUtils.throwIntError(0x1000001, "Unsupported level");
                return 0;
            }
        }
    }

    /**
     * Null, empty or "none" give 0. Otherwise each comma-separated token is matched
     * case-insensitively and its flag is OR-ed in, and any unknown token throws. Example: "
     * EncodeIRI , usep7mextensionforextendedcades" sets both flags.
     */
    public static int parseOptions(String options) {
        int result = 0;
        String current = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(options));
        if (!CoreUtils.isNullOrEmpty(current) && !SBStrUtils.stringEquals(current, "none", true)) {
            while (!CoreUtils.isNullOrEmpty(current)) {
                int separatorIndex = CoreUtils.indexOf(current, ",");
                String token;
                // The text splits at the first comma, so "encodeiri," stops after one token, while
                // ",encodeiri" yields an empty token that throws.
                if (separatorIndex >= CoreUtils.baseIndex()) {
                    token = CoreUtils.trimString(CoreUtils.substring(current, CoreUtils.baseIndex(), separatorIndex - CoreUtils.baseIndex()));
                    current = CoreUtils.trimString(CoreUtils.substringFrom(current, separatorIndex + 1));
                } else {
                    token = current;
                    current = "";
                }

                int mask;
                if (SBStrUtils.stringEquals(token, "usep7mextensionforextendedcades", true)) {
                    mask = SBASiCContainer.aoUseP7MExtensionForExtendedCAdES;
                } else if (SBStrUtils.stringEquals(token, "encodeiri", true)) {
                    mask = SBASiCContainer.aoEncodeIRI;
                } else {
                    throw new XmlSecurityException(0x100004, "Invalid value");
                }

                result |= mask;
            }
        }

        return result;
    }

    /**
     * Versions without a case, such as 14, give 0, which levelToSslCode rejects.
     */
    public static int versionToCode(short version) {
        switch (version) {
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            case 7: return 7;
            case 8: return 22;
            case 9: return 13;
            case 10: return 14;
            case 11: return 15;
            case 12: return 16;
            case 13: return 17;
            case 15: return 19;
            case 16: return 21;
            default: return 0;
        }
    }

    /**
     * The known flags are named in a fixed order and joined by a comma. Other bits are ignored,
     * and a mask with neither flag gives an empty string.
     */
    public static String optionsToString(int options) {
        String result = "";
        if ((SBASiCContainer.aoUseP7MExtensionForExtendedCAdES & options) > 0) {
            result = "UseP7MExtensionForExtendedCAdES";
        }

        if ((options & SBASiCContainer.aoEncodeIRI) > 0) {
            if (!CoreUtils.isNullOrEmpty(result)) {
                result += ",";
            }

            result += "EncodeIRI";
        }

        return result;
    }
}
