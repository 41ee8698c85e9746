/*
 * Holds one read-stream reference, which stays null until assigned because the constructor sets
 * nothing.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class AuthDataStreamVars43 extends FpcBaseRecordType
{
public TElAuthenticatedDataReadStream self;

public AuthDataStreamVars43(){
}
}
