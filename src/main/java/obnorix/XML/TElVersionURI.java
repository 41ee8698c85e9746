/*
 * Holds a set of accepted identifier strings (a default form, a latest form and a list of other
 * forms) and tests whether a given string matches one of them. A derived instance is built from a
 * base plus an anchor: the anchor is appended to the base's default and latest forms, and the
 * base's list is copied. For a derived instance, isEqual checks that the candidate ends with the
 * anchor and passes the part before it to the base's isEqual, so matching recurses down the chain
 * of bases.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElVersionURI extends TObject {
    /**
     * Non-null only for anchored instances; this choice decides which branch isEqual takes.
     */
    TElVersionURI FBaseURI;
    String FDefaultVersion;
    String FLatestVersion;
    String FAnchor;
    String[] FVersions;

    public TElVersionURI(String DefaultVersion, String LatestVersion, String[] Versions) {
        FBaseURI = null;
        FAnchor = SBStrUtils.EmptyString;
        FDefaultVersion = DefaultVersion;
        FLatestVersion = LatestVersion;
        // A null Versions array is treated as length zero, giving an empty FVersions.
        int iLen = (((Versions != null) ? Versions.length : 0) - 1);
        FVersions = (String[]) system.fpc_setlength_dynarr_generic(FVersions, new String[((Versions != null) ? Versions.length : 0)], false, true);
        int count = iLen;
        for (int i = 0; i <= count; i++)
            FVersions[i] = Versions[i];
    }

    public TElVersionURI(TElVersionURI BaseURI, String Anchor) {
        FBaseURI = BaseURI;
        FAnchor = Anchor;
        FLatestVersion = BaseURI.getLatestVersion() + FAnchor;
        // The base default must be non-empty here. If it ends in '#', that '#' is dropped before
        // the anchor is appended, using the 1-based stringSubstring for the first length-1
        // characters. For example, base "u#" with anchor "sig" gives "usig". The latest form keeps
        // any '#'.
        if (BaseURI.getDefaultVersion().charAt(SBXMLPath.elLength(BaseURI.getDefaultVersion()) - 1) != '#')
            FDefaultVersion = BaseURI.getDefaultVersion() + FAnchor;
        else
            FDefaultVersion = SBStrUtils.stringSubstring(BaseURI.getDefaultVersion(), 1, SBXMLPath.elLength(BaseURI.getDefaultVersion()) - 1) + FAnchor;
        int iLen = (((BaseURI.FVersions != null) ? BaseURI.FVersions.length : 0) - 1);
        FVersions = (String[]) system.fpc_setlength_dynarr_generic(FVersions, new String[((BaseURI.FVersions != null) ? BaseURI.FVersions.length : 0)], false, true);
        int count = iLen;
        for (int i = 0; i <= count; i++)
            FVersions[i] = BaseURI.FVersions[i];
    }

    @Override
    public void Destroy() {
        FBaseURI = null;
        String[] anchorRef = new String[]{FAnchor};
        SBUtils.releaseString(anchorRef);
        FAnchor = anchorRef[0];
        String[] latestRef = new String[]{FLatestVersion};
        SBUtils.releaseString(latestRef);
        FLatestVersion = latestRef[0];
        String[] defaultRef = new String[]{FDefaultVersion};
        SBUtils.releaseString(defaultRef);
        FDefaultVersion = defaultRef[0];
        String[][] versionsRef = new String[][]{FVersions};
        SBUtils.releaseArray(versionsRef);
        FVersions = versionsRef[0];
        super.Destroy();
    }

    public final boolean isEqual(String RefVersion) {
        boolean isEqual = false;
        // The default form is tried first for both kinds of instance.
        isEqual = (0 == system.fpc_unicodestr_compare_equal(RefVersion, FDefaultVersion));
        if (isEqual == true)
            return isEqual;
        // For a base instance, the latest form is tried next, then each listed version. The listed
        // versions are compared after dropping one trailing '#' from the candidate, so "v#"
        // matches a listed "v".
        if (FBaseURI == null) {
            isEqual = (0 == system.fpc_unicodestr_compare_equal(RefVersion, FLatestVersion));
            if (isEqual == true)
                return isEqual;
            if (SBXMLPath.elLength(RefVersion) > 0) {
                // a trailing '#' is ignored
                if (RefVersion.charAt(SBXMLPath.elLength(RefVersion) - 1) == '#')
                    RefVersion = RefVersion.substring(0, SBXMLPath.elLength(RefVersion) - 1);
                int count = ((FVersions != null) ? FVersions.length : 0) - 1;
                for (int i = 0; i <= count; i++) {
                    if (0 == system.fpc_unicodestr_compare_equal(RefVersion, FVersions[i])) {
                        isEqual = true;
                        break;
                    }
                }
                SBUtils.releaseString(new String[]{RefVersion});
            }
        } else {
            // len is the number of characters before where the anchor would sit, and it must be
            // positive. A candidate no longer than the anchor is therefore not equal.
            int len = SBXMLPath.elLength(RefVersion) - SBXMLPath.elLength(FAnchor);
            if (len > 0) {
                boolean anchorMatches = true;
                if (SBXMLPath.elLength(FAnchor) >= 1) {
                    int count = SBXMLPath.elLength(FAnchor) - 1;
                    for (int i = 0; i <= count; i++) {
                        // This compares the anchor against the candidate's tail. For anchor "sig"
                        // and candidate "u#sig", len is 2, the last three characters match, and
                        // the base then tests "u#".
                        if (FAnchor.charAt(i) != RefVersion.charAt(i + len)) {
                            anchorMatches = false;
                            break;
                        }
                    }
                }
                if (anchorMatches == false) {
                    isEqual = false;
                } else {
                    isEqual = FBaseURI.isEqual(SBStrUtils.stringSubstring(RefVersion, 1, len));
                }
            }
        }
        return isEqual;
    }

    public String getDefaultVersion() {
        return FDefaultVersion;
    }

    public String getLatestVersion() {
        return FLatestVersion;
    }

    public void setDefaultVersion(String Value) {
        FDefaultVersion = Value;
    }

    public TElVersionURI() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
