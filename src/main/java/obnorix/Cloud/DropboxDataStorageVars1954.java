/*
 * Holds one Actions set, which the constructor allocates so it is non-null after construction.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class DropboxDataStorageVars1954 extends FpcBaseRecordType
{
public TElSet Actions;

public DropboxDataStorageVars1954(){
Actions = new TElSet();
}
}
