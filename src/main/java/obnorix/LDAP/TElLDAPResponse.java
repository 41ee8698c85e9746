/*
 * Collects the LDAP messages received for one request, in insertion order, and owns them: Destroy
 * frees each message still in the list and then frees the list. add and remove take one-element
 * arrays and use only element 0.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

public class TElLDAPResponse extends TObject 
{
    
    ArrayList FMessages;
    
    public TElLDAPResponse() 
    {
        super();
        this.FMessages = new ArrayList();
    };
    
    @Override
    public void Destroy() 
    {
        int i = 0;
        // Only messages still in the list at this point are freed here.
        for (i = 0; i <= (this.FMessages.getCount() - 1); i++) 
        {
            Object[] aMessageRef = new Object[1];
            aMessageRef[0] = (TElLDAPMessage) (this.FMessages.getItem(i));
            SBUtils.freeAndNil(aMessageRef);
            TElLDAPMessage aMessage = (TElLDAPMessage) aMessageRef[0];
        };
        Object[] aListRef = new Object[1];
        aListRef[0] = this.FMessages;
        SBUtils.freeAndNil(aListRef);
        this.FMessages = (ArrayList) aListRef[0];
        super.Destroy();
    };
    
    public final int getMessagesCount() 
    { 
        return this.FMessages.getCount();
    };

    public final void add(TElLDAPMessage[] AMsg) 
    {
        this.FMessages.add( (Object) (AMsg[0]) );
    };
    
    public final void remove(TElLDAPMessage[] AMsg) 
    {
        // Removing a message does not free it, so the caller becomes responsible for it.
        this.FMessages.remove( (Object) (AMsg[0]) );
    };
    
    public final TElLDAPMessage getMessage(int AIndex) 
    { 
        return (TElLDAPMessage) (this.FMessages.getItem(AIndex));
    };

    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }
    
    public final int getCount() 
    { 
        return this.getMessagesCount();
    };

}
