/*
 * Wraps a single set built in the constructor, so AllowedOperations starts non-null and empty of
 * assignments here.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageVars890 extends FpcBaseRecordType
{
public TElSet AllowedOperations;

public BackBlazeDataStorageVars890(){
AllowedOperations = new TElSet();
}
}
