/*
 * Record holding a TElSAMLAdapter and HTTPS client parameters in two public fields, both null
 * until assigned.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.HTTPCommon.TElHTTPSClientParams;

final class SBXMLSAMLCommonVars extends FpcBaseRecordType {
	
	public TElSAMLAdapter self;
	public TElHTTPSClientParams Param;

	public SBXMLSAMLCommonVars() {
	}


	
}
