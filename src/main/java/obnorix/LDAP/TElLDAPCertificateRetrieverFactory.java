/*
 * Creates LDAP certificate retrievers on demand and, without creating one, answers whether a
 * general-name location is one they handle, using the same test as the retriever's own
 * supportsLocation.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElCustomCertificateRetrieverFactory;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCertificateRetrieverFactory extends TElCustomCertificateRetrieverFactory {
    /**
     * True for a URI-type name recognised as LDAP after upper-casing, or for any directory name;
     * the log lines carry an empty object ID because no retriever instance exists yet.
     */
    @Override
    public boolean supportsLocation(TSBGeneralName nameType, String uri) {
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", "NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", "URI: " + uri);
        }
        // ordinal 4: URI with an LDAP scheme, ordinal 2: directory name
        boolean result = ((nameType.fpcOrdinal() == 4) && (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(uri), "LDAP") == 1)) || (nameType.fpcOrdinal() == 2);
        if (!(SBDumper.Dumper == null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCertRetriever", "TElLDAPCertificateRetrieverFactory", "SupportsLocation", "Result: " + SBUtils.sbBoolToStr(result));
        }
        return result;
    }

    /**
     * Ignores the owner and returns a fresh retriever with an empty server list, so directory-name
     * lookups through it find nothing until servers are added.
     */
    @Override
    public TElCustomCertificateRetriever getClientInstance(TObject owner) {
        return new TElLDAPCertificateRetriever();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
