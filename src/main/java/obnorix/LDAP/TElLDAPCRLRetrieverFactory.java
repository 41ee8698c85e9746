/*
 * Reports which revocation-list locations LDAP retrieval can handle and creates retrievers for
 * them. supports applies the same rule as the retriever's own supports: ordinal 2 always, ordinal
 * 4 only when the upper-cased location starts with LDAP.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLRetrieverFactory;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElLDAPCRLRetrieverFactory extends TElCustomCRLRetrieverFactory {
	@Override
	public boolean supports(TSBGeneralName nameType, String location) {
		boolean ret = false;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				// Logs with an empty object id in place of an instance identifier.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", ("NameType: " + SBStrUtils.intToStr(nameType.fpcOrdinal())));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", ("Location: " + location));
			}
			if ((nameType.fpcOrdinal() == 4 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(location), "LDAP") == 1) || nameType.fpcOrdinal() == 2) {
				ret = true;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "LDAP", "SBLDAPCRL", "TElLDAPCRLRetrieverFactory", "Supports", ("Result: " + SBUtils.sbBoolToStr(ret)));
			}
		}
		return ret;
	}

	/**
	 * options is ignored. Each call returns a new retriever with its own client and server list,
	 * which the caller must fill for locations that do not start with LDAP.
	 */
	@Override
	public TElCustomCRLRetriever getRetrieverInstance(TObject options) {
		TElCustomCRLRetriever ret = null;
		ret = new TElLDAPCRLRetriever();
		return ret;
	}
}
