package obnorix.HTTPServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;

/**
 * Represents a HTTP user, for purpose of authentication.
 *  
 */
public class TElHTTPSUser extends TElCustomUser
{
    /**
     * HA1 digest of name, realm and password, kept so a digest check can use it without the realm
     * lookup.
     */
    protected String FPasswordHA1;
    
    
    /**
     * HA1 is built from the current name and the owner's realm. A user outside a TElHTTPSUsers
     * gets an empty realm. Renaming the user or changing the realm later leaves HA1 unchanged
     * until the password is set again.
     */
    public void setPassword(String value)
    {
        super.setPassword(value);
        String realm;
        if (!(this.getOwner() instanceof TElHTTPSUsers)) {
            realm = "";
        }
        else {
            realm = ((TElHTTPSUsers)this.getOwner()).getAuthRealm();
        }
        this.FPasswordHA1 = TElDigestAuth.calcHA1(this.getName(), realm, value);
    }

    public TElCustomUser clone_2()
    {
        TElHTTPSUser result = new TElHTTPSUser(this.getName());
        result.assign(this);
        return result;
    }

    /**
     * Copies the password, its salt and HA1; the name is not copied. HA1 is taken from
     * TElHTTPSUser or TElUniversalUser sources and left as it was for any other user class.
     */
    public void assign(TElCustomUser source)
    {
        this.FPassword = source.getPassword();
        this.FSalt = source.getSalt();
        if (!(source instanceof TElHTTPSUser)) {
            if (source instanceof TElUniversalUser)
                this.FPasswordHA1 = ((TElUniversalUser)source).getPasswordHA1();
        }
        else {
            this.FPasswordHA1 = ((TElHTTPSUser)source).getPasswordHA1();
        }
    }

    /**
     * len[0] first receives the estimated size. Data is written only when the existing buffer is
     * at least that estimate; otherwise nothing is written and the caller can allocate
     * len[0] bytes and call again. After writing, len[0] is the number of bytes actually written.
     */
    public void getData(byte[][] buffer, int[] len)
    {
        int ha1size = estimateStringSize(this.FPasswordHA1);
        int saltSize = estimateStringSize(this.FSalt);
        int passSize = estimateStringSize(this.FPassword);
        len[0] = estimateStringSize(this.FName) + passSize + saltSize + ha1size;
        int bufsz;
        if (buffer[0] == null)
            bufsz = 0;
        else
            bufsz = buffer[0].length;
        if (bufsz >= len[0]) {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef,
                0);
            bufRef[0] = buffer[0];
            // each writeStr advances the shared offset
            int[] offset = {0};
            writeStr(bufRef, offset, this.FName);
            writeStr(bufRef, offset, this.FPassword);
            writeStr(bufRef, offset, this.FSalt);
            writeStr(bufRef, offset, this.FPasswordHA1);
            buffer[0] = bufRef[0];
            len[0] = offset[0];
        }
    }

    /**
     * Fields are read in the same order that getData writes them: name, password, salt, HA1.
     * Reading begins at offset 0.
     */
    public void setData(byte[] buf, int start)
    {
        // each readStr advances the shared offset
        int[] offset = {0};
        this.FName = readStr(buf, offset);
        this.FPassword = readStr(buf, offset);
        this.FSalt = readStr(buf, offset);
        this.FPasswordHA1 = readStr(buf, offset);
    }

    public TElHTTPSUser()
    {
        super();
    }

    public TElHTTPSUser(String aName)
    {
        super(aName);
    }

    /**
     * Calls create__fpcvirtualclassmethod__ on cls through reflection instead of calling the
     * constructor directly.
     */
    public static TElHTTPSUser create(Class<? extends TElHTTPSUser> cls, final String aName)
    {
        return ((new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{
            Class.class, String.class})))
            .invoke(aName);
    }

    public static TElHTTPSUser create__fpcvirtualclassmethod__(Class<? extends TElHTTPSUser> cls, final String aName)
    {
        return new TElHTTPSUser(aName);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the password in HA1 form.
     *  
     */
    public String getPasswordHA1()
    {
        return this.FPasswordHA1;
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
    
        
        public VirtualClassMethodProcVar()
        {
            super();
        }

        public VirtualClassMethodProcVar(Object obj, String methodAddr, 
            Class[] argTypes)
        {
            super(obj, methodAddr, argTypes);
        }

        public VirtualClassMethodProcVar(TMethod tmt)
        {
            super(tmt);
        }

        public final TElHTTPSUser invoke(String Param1)
        {
            return (TElHTTPSUser)this.invokeObjectFunc(new Object[]{
                    Param1});
        }
    }
}
