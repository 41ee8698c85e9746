/*
 * Holds a single Actions set that the constructor creates before any caller touches it.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class DropboxDataStorageVars1962 extends FpcBaseRecordType
{
public TElSet Actions;

public DropboxDataStorageVars1962(){
Actions = new TElSet();
}
}
