package obnorix.SSHCommon;

import obnorix.Base.TObject;

public class TElSSHKey extends TObject
{
}
