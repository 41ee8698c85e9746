/*
 * Holds one Actions set, created in the constructor so it is non-null once built.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class DropboxDataStorageVars1945 extends FpcBaseRecordType
{
public TElSet Actions;

public DropboxDataStorageVars1945(){
Actions = new TElSet();
}
}
