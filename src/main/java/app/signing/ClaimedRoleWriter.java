/*
 * Writes a holder's claimed roles into a XAdES list. Non-empty text becomes one role, and
 * non-empty XML is parsed into further ClaimedRole elements. Both steps use signerRef's XAdES
 * version, so signerRef must be set first.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XMLSecurity.TElXAdESSigner;
import obnorix.XMLSecurity.TElXMLClaimedRole;
import obnorix.XMLSecurity.TElXMLClaimedRolesList;

final class ClaimedRoleWriter {
	public TElXAdESSigner signerRef;
	public void writeClaimedRoles(ClaimedRoleHolder metaInfo, TElXMLClaimedRolesList roleList) {
		if (!SBStrUtils.stringIsEmpty(metaInfo.claimedRoleText)) {
			roleList.addText((short) signerRef.getXAdESVersion(), metaInfo.getXmlDocument(), metaInfo.claimedRoleText);
		}
		if (!SBStrUtils.stringIsEmpty(metaInfo.claimedRolesXml)) {
			XadesHelper.loadXmlValues(metaInfo.claimedRolesXml, metaInfo.getXmlDocumentView(), roleList, new TElXMLClaimedRole((short) signerRef.getXAdESVersion()), "ClaimedRole");
		}
	}
	public ClaimedRoleWriter() {
		super();
		
	}
}
