/*
 * Carries two public boolean flags, Accept and ForceChangePassword, both false until set, since
 * Java zeroes boolean fields.
 */
package obnorix.SSHServer;

import org.freepascal.rtl.TObject;

public class TSSHAuthPasswordEventParams extends TObject
{
    public boolean Accept;
    public boolean ForceChangePassword;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
