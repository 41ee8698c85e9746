/*
 * Stores HTTP users together with the realm used for their digest HA1 hashes. Adding by name and
 * password builds a user, sets its password and stores an HA1 computed over name, realm and
 * password. Updating deletes the name first and then adds it anew. Index lookups throw when the
 * entry has the wrong class, while name lookups return null. The constructor with an owner sets a
 * fixed default realm; the parameterless one leaves realm and owner null.
 */
package obnorix.HTTPServer;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElUserStorageError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElUniversalUser;
import obnorix.Base.TElUsers;

/**
 * Represents an HTTP user storage.
 *  
 */
public class TElHTTPSUsers extends TElUsers
{
    protected TObject FOwner;
    protected String FAuthRealm;
    
    
    public TElHTTPSUsers(TObject aOwner)
    {
        super();
        this.FOwner = aOwner;
        this.FAuthRealm = "ObnoRix";
    }

    public void Destroy()
    {
        String[] s = new String[1];
        system.fpc_initialize_array_unicodestring(s, 0);
        s[0] = this.FAuthRealm;
        SBUtils.releaseString(s);
        this.FAuthRealm = s[0];
        this.FOwner = null;
        super.Destroy();
    }

    public final void addHTTPSUser(String userName, String password)
    {
        TElHTTPSUser user = new TElHTTPSUser(userName);
        user.setPassword(password);
        // setPassword finds no owner yet, so HA1 is taken here under this storage's realm.
        user.FPasswordHA1 = TElDigestAuth.calcHA1(userName, this.FAuthRealm, password);
        this.addUser(user);
    }

    /**
     * Updates user information being stored in the HTTP user database.
     *  
     */
    public final void updateHTTPSUser(String userName, String password)
    {
        this.deleteUser(userName);
        this.addHTTPSUser(userName, password);
    }

    public final TElHTTPSUser getHTTPSUsers(int Index)
    {
        TElCustomUser user = this.getUsers(Index);
        // A null entry also fails instanceof, so it throws as well.
        if (!(user instanceof TElHTTPSUser))
            throw new EElUserStorageError("Invalid user class");
        return ((TElHTTPSUser)user);
    }

    /**
     * Searches the user database and returns the user info or null, if not found.
     *  
     */
    public final TElHTTPSUser findHTTPSUser(String userName)
    {
        TElCustomUser user = this.findUser(userName);
        return !(user instanceof TElHTTPSUser) ? null : (TElHTTPSUser)user;
    }

    public void addUniversalUser(TElUniversalUser user)
    {
        TElHTTPSUser newUser = new TElHTTPSUser(user.getName());
        newUser.setHashedPassword(user.getSalt(), user.getPassword(), false);
        // HA1 is copied unchanged rather than recomputed under this storage's realm, since only
        // the hashed password is at hand.
        newUser.FPasswordHA1 = user.getPasswordHA1();
        this.addUser(newUser);
    }

    protected TElCustomUser doCreateNewUser()
    {
        return new TElHTTPSUser("");
    }

    public TElHTTPSUsers()
    {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getAuthRealm()
    {
        return this.FAuthRealm;
    }

    public TObject getOwner()
    {
        return this.FOwner;
    }

    /**
     * Stored users keep the HA1 computed under the previous realm; only users added afterwards use
     * the new one.
     */
    public void setAuthRealm(String Value)
    {
        this.FAuthRealm = Value;
    }

}
