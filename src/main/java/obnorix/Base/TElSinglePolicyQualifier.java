/*
 * Holds one policy qualifier: an optional CPS URI string and a user notice that is created with
 * the object and owned by it. Destroy frees the notice and releases the URI string, each passed
 * through a one-element holder array so the helper can replace the reference before it is stored
 * back.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElSinglePolicyQualifier extends TSBBaseObject
{
    protected String FCPSURI;
    protected TElUserNotice FUserNotice = new TElUserNotice();

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public String getCPSURI()
    {
        return FCPSURI;
    }

    public void setCPSURI(String Value)
    {
        FCPSURI = Value;
    }

    public TElUserNotice getUserNotice()
    {
        return FUserNotice;
    }

    public void Destroy()
    {
        Object[] noticeHolder = new Object[] {FUserNotice};
        SBUtils.freeAndNil(noticeHolder);
        FUserNotice = ((TElUserNotice)noticeHolder[0]);
        String[] uriHolder = new String[1];
        system.fpc_initialize_array_unicodestring(uriHolder, 0);

        uriHolder[0] = FCPSURI;
        SBUtils.releaseString(uriHolder);
        FCPSURI = uriHolder[0];
        super.Destroy();
    }
}
