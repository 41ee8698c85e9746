/*
 * Record type with no fields of its own, and its constructor sets nothing.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBXMLSAMLBindVars extends FpcBaseRecordType {
	

	public SBXMLSAMLBindVars() {
	}


}
