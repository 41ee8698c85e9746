/*
 * Holds one TElOAuth2Client reference in Client, null until assigned.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class OAuth2Frame148 extends FpcBaseRecordType
{
	public TElOAuth2Client Client;
}
