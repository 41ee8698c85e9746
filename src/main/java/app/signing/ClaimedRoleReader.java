/*
 * Copies a XAdES claimed-roles list into target. It takes the text of the first role when that
 * role's value is an element node, plus the outer XML of all roles joined by XadesHelper. target
 * must be set before the call.
 */
package app.signing;

import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XMLSecurity.TElXMLAnyType;
import obnorix.XMLSecurity.TElXMLClaimedRole;
import obnorix.XMLSecurity.TElXMLClaimedRolesList;

final class ClaimedRoleReader {
	public ClaimedRoleHolder target;
	public void readClaimedRoles(TElXMLClaimedRolesList roleList) {
		// Cleared first, so an empty list or a first role without an element value leaves empty
		// text.
		target.claimedRoleText = "";
		if (roleList.getCount() > 0) {
			{
				TElXMLAnyType claimedRole = (TElXMLClaimedRole) roleList.getItem(0);
				// node type 1 is an element node
				if (claimedRole.getValue() != null && claimedRole.getValue().getNodeType() == 1) {
					TElXMLDOMNode value = claimedRole.getValue();
					target.claimedRoleText = (!(value instanceof TElXMLDOMElement) ? null : (TElXMLDOMElement) value).getTextContent();
				}
			}
		}
		target.claimedRolesXml = XadesHelper.joinOuterXml(roleList);
	}
	public ClaimedRoleReader() {
		super();
		
	}
}
