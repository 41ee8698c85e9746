/*
 * Converts signing options between their text form and the values the signing code uses. Flag sets
 * are written as comma-separated names that map onto bit masks, and enum options as single names.
 * Each parse method turns a name or list into the value and throws XmlSecurityException for a name
 * it does not recognize; the matching format or toString method builds text that the parse method
 * accepts again. Nothing is shared between methods, so they can be called in any order.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.PDF.TSBPDFColorSpaceType;
import obnorix.PKIPDF.SBPAdES;
import obnorix.PKIPDF.TSBPAdESExtensionIdentifierMode;

public class OptionsCodec {

    /**
     * Trims and normalizes the input, then takes one name at a time off the front of the list and
     * ORs its bit into the result. For example, "AcrobatFriendlyAcroForm, AdjustTimesToUTC" gives
     * 1 | 2 = 3. A repeated name changes nothing, because the bit is already set. Null, empty or
     * "none" gives 0.
     */
    public static int parseAcroFormFlags(String value) {
        String s = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(value));
        if (CoreUtils.isNullOrEmpty(s) || SBStrUtils.stringEquals(s, "none", true)) {
            return 0;
        }
        int flags = 0;
        while (!CoreUtils.isNullOrEmpty(s)) {
            int p = CoreUtils.indexOf(s, ",");
            String part = "";
            // When there is a comma, the token is the text before it and the loop goes on with the
            // trimmed text after it. When there is none, the rest is the last token, and clearing
            // s ends the loop. A trailing comma leaves s empty and simply stops the loop, while an
            // empty token such as in "a,,b" matches no name and throws.
            if (p >= CoreUtils.baseIndex()) {
                part = CoreUtils.trimString(
                        CoreUtils.substring(s, CoreUtils.baseIndex(), p - CoreUtils.baseIndex())
                );
                s = CoreUtils.trimString(CoreUtils.substringFrom(s, p + 1));
            } else {
                part = s;
                s = "";
            }
            if (SBStrUtils.stringEquals(part, "AcrobatFriendlyAcroForm", true)) {
                flags |= 1;
            } else if (SBStrUtils.stringEquals(part, "AdjustTimesToUTC", true)) {
                flags |= 2;
            } else {
                // Any token that is not one of the two names rejects the whole value, so no
                // partial result is returned.
                throw sneakyThrow(new XmlSecurityException(1048580, "Invalid value"));
            }
        }
        return flags;
    }

    /**
     * Writes the names in bit order with commas only between them, so 3 gives
     * "AcrobatFriendlyAcroForm,AdjustTimesToUTC" and parses back to 3. Bits other than 1 and 2 are
     * dropped, so 4 gives "", and that parses back to 0 rather than 4.
     */
    public static String formatAcroFormFlags(int rawFlags) {
        String s = "";
        if ((rawFlags & 1) > 0) {
            s = "AcrobatFriendlyAcroForm";
        }
        if ((rawFlags & 2) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "AdjustTimesToUTC";
        }
        return s;
    }

    /**
     * Any color space other than these three, pcstNone included, gives "", which
     * parseColorSpaceType reads back as pcstNone.
     */
    public static String colorSpaceToString(TSBPDFColorSpaceType cs) {
        if (cs == TSBPDFColorSpaceType.pcstRGB) {
            return "RGB";
        }
        if (cs == TSBPDFColorSpaceType.pcstGray) {
            return "Gray";
        }
        if (cs == TSBPDFColorSpaceType.pcstCMYK) {
            return "CMYK";
        }
        return "";
    }

    /**
     * Every mode not listed, pcstNoExtensionIdentifier included, gives "none", which
     * parseExtensionIdentifierMode maps back to peimNoExtensionIdentifier.
     */
    public static String extensionIdentifierModeToString(TSBPAdESExtensionIdentifierMode mode) {
        if (mode == TSBPAdESExtensionIdentifierMode.peimESIC) {
            return "ESIC";
        }
        if (mode == TSBPAdESExtensionIdentifierMode.peimADBE) {
            return "ADBE";
        }
        if (mode == TSBPAdESExtensionIdentifierMode.peimADBEIfNotPresent) {
            return "ADBEIfNotPresent";
        }
        if (mode == TSBPAdESExtensionIdentifierMode.peimBoth) {
            return "Both";
        }
        return "none";
    }

    /**
     * Uses the same token loop as parseAcroFormFlags. The bit values 1 and 2 have to match the
     * ones tested in formatSignatureFlags for text to survive a round trip.
     */
    public static int parseSignatureFlags(String value) {
        String s = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(value));
        if (CoreUtils.isNullOrEmpty(s) || SBStrUtils.stringEquals(s, "none", true)) {
            return 0;
        }
        int flags = 0;
        while (!CoreUtils.isNullOrEmpty(s)) {
            int p = CoreUtils.indexOf(s, ",");
            String part = "";
            if (p >= CoreUtils.baseIndex()) {
                part = CoreUtils.trimString(
                        CoreUtils.substring(s, CoreUtils.baseIndex(), p - CoreUtils.baseIndex())
                );
                s = CoreUtils.trimString(CoreUtils.substringFrom(s, p + 1));
            } else {
                part = s;
                s = "";
            }
            if (SBStrUtils.stringEquals(part, "SuppressEmptyAuthorName", true)) {
                flags |= 1;
            } else if (SBStrUtils.stringEquals(part, "AddAnnotationForInvisibleSignature", true)) {
                flags |= 2;
            } else {
                throw sneakyThrow(new XmlSecurityException(1048580, "Invalid value"));
            }
        }
        return flags;
    }

    public static String formatSignatureFlags(int rawFlags) {
        String s = "";
        if ((rawFlags & 1) > 0) {
            s = "SuppressEmptyAuthorName";
        }
        if ((rawFlags & 2) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "AddAnnotationForInvisibleSignature";
        }
        return s;
    }

    /**
     * Each name ORs in the SBPAdES option constant of the same name, so the bit values come from
     * that library rather than from this class. The tokenizing and error handling are the same as
     * in the other flag parsers.
     */
    public static int parsePAdESFlags(String value) {
        String s = CoreUtils.toLowerCaseSafe(CoreUtils.trimString(value));
        if (CoreUtils.isNullOrEmpty(s) || SBStrUtils.stringEquals(s, "none", true)) {
            return 0;
        }
        int flags = 0;
        while (!CoreUtils.isNullOrEmpty(s)) {
            int p = CoreUtils.indexOf(s, ",");
            String part = "";
            if (p >= CoreUtils.baseIndex()) {
                part = CoreUtils.trimString(
                        CoreUtils.substring(s, CoreUtils.baseIndex(), p - CoreUtils.baseIndex())
                );
                s = CoreUtils.trimString(CoreUtils.substringFrom(s, p + 1));
            } else {
                part = s;
                s = "";
            }
            if (SBStrUtils.stringEquals(part, "UseSigningCertificateV2", true)) {
                flags |= SBPAdES.poUseSigningCertificateV2;
            } else if (SBStrUtils.stringEquals(part, "IncludeAllRevInfoToDSS", true)) {
                flags |= SBPAdES.poIncludeAllRevInfoToDSS;
            } else if (SBStrUtils.stringEquals(part, "CreateVRIDictionaries", true)) {
                flags |= SBPAdES.poCreateVRIDictionaries;
            } else if (SBStrUtils.stringEquals(part, "UseUndefBEREncoding", true)) {
                flags |= SBPAdES.poUseUndefBEREncoding;
            } else if (SBStrUtils.stringEquals(part, "TolerateMissingSigningCertificate", true)) {
                flags |= SBPAdES.poTolerateMissingSigningCertificate;
            } else if (SBStrUtils.stringEquals(part, "CompressDSS", true)) {
                flags |= SBPAdES.poCompressDSS;
            } else if (SBStrUtils.stringEquals(part, "CreatePBADCompatibleSignature", true)) {
                flags |= SBPAdES.poCreatePBADCompatibleSignature;
            } else {
                throw sneakyThrow(new XmlSecurityException(1048580, "Invalid value"));
            }
        }
        return flags;
    }

    /**
     * Tests the SBPAdES constants in the same order that parsePAdESFlags lists them, so formatting
     * gives a stable, comma-joined string. Bits with no matching constant are left out of the
     * text.
     */
    public static String formatPAdESFlags(int rawFlags) {
        String s = "";
        if ((rawFlags & SBPAdES.poUseSigningCertificateV2) > 0) {
            s = "UseSigningCertificateV2";
        }
        if ((rawFlags & SBPAdES.poIncludeAllRevInfoToDSS) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "IncludeAllRevInfoToDSS";
        }
        if ((rawFlags & SBPAdES.poCreateVRIDictionaries) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "CreateVRIDictionaries";
        }
        if ((rawFlags & SBPAdES.poUseUndefBEREncoding) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "UseUndefBEREncoding";
        }
        if ((rawFlags & SBPAdES.poTolerateMissingSigningCertificate) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "TolerateMissingSigningCertificate";
        }
        if ((rawFlags & SBPAdES.poCompressDSS) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "CompressDSS";
        }
        if ((rawFlags & SBPAdES.poCreatePBADCompatibleSignature) > 0) {
            if (!CoreUtils.isNullOrEmpty(s)) {
                s = s + ",";
            }
            s = s + "CreatePBADCompatibleSignature";
        }
        return s;
    }

    /**
     * Unlike the flag parsers, this matches the whole value with no trimming, so a value with
     * spaces around it, such as " ESIC ", matches no name and throws.
     */
    public static TSBPAdESExtensionIdentifierMode parseExtensionIdentifierMode(String value) {
        if (CoreUtils.isNullOrEmpty(value)
                || SBStrUtils.stringEquals(value, "none", true)
                || SBStrUtils.stringEquals(value, "NoExtensionIdentifier", true)) {
            return TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
        }
        if (SBStrUtils.stringEquals(value, "ESIC", true)) {
            return TSBPAdESExtensionIdentifierMode.peimESIC;
        }
        if (SBStrUtils.stringEquals(value, "ADBE", true)) {
            return TSBPAdESExtensionIdentifierMode.peimADBE;
        }
        if (SBStrUtils.stringEquals(value, "ADBEIfNotPresent", true)) {
            return TSBPAdESExtensionIdentifierMode.peimADBEIfNotPresent;
        }
        if (SBStrUtils.stringEquals(value, "Both", true)) {
            return TSBPAdESExtensionIdentifierMode.peimBoth;
        }
        throw sneakyThrow(new XmlSecurityException(1048580, "Invalid value"));
    }

    /**
     * Null and empty are handled by the first test, so every later branch sees only non-empty
     * text.
     */
    public static TSBPDFColorSpaceType parseColorSpaceType(String value) {
        if (CoreUtils.isNullOrEmpty(value)
                || CoreUtils.equalsIgnoreCaseNullable(value, "none")) {
            return TSBPDFColorSpaceType.pcstNone;
        }
        if (CoreUtils.isNullOrEmpty(value)
                || CoreUtils.equalsIgnoreCaseNullable(value, "RGB")) {
            return TSBPDFColorSpaceType.pcstRGB;
        }
        if (CoreUtils.isNullOrEmpty(value)
                || CoreUtils.equalsIgnoreCaseNullable(value, "Gray")) {
            return TSBPDFColorSpaceType.pcstGray;
        }
        // Any non-empty value that was not none, RGB or Gray must be CMYK here; anything else
        // throws, so reaching the return means the value matched CMYK.
        if (!CoreUtils.isNullOrEmpty(value)
                && !CoreUtils.equalsIgnoreCaseNullable(value, "CMYK")) {
            throw sneakyThrow(new XmlSecurityException(1048580, "Invalid value"));
        }
        return TSBPDFColorSpaceType.pcstCMYK;
    }

    // Throws the given exception, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at run time, so the throw re-raises the original exception
        // unchanged. Callers write "throw sneakyThrow(...)" so that the compiler sees the branch
        // ending even though this method never returns.
        throw (T) thrown;
    }
}
