/*
 * Bundles six public fields: two boolean flags, a TElMessageProcessor owner, PKCS7Data, a data
 * source and HashFunctions.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.TObject;

final class MessagesFrame32 extends FpcBaseRecordType
{
	public boolean FireOnProgress;
	public TObject PKCS7Data;
	public TElMessageProcessor owner;
	public boolean UseMsCtlMode;
	public TElASN1DataSource DataSource;
	public ArrayList HashFunctions;
}
