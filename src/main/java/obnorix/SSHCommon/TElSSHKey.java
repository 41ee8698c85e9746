package obnorix.SSHCommon;

import org.freepascal.rtl.TObject;

public class TElSSHKey extends TObject
{
}
