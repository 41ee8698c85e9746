/*
 * Builds an outgoing request that carries a distinguished name and a list of attributes, used for
 * modifications and, when the first attribute has no operation, for adding an entry. The base
 * constructor lays down the envelope and message ID. This constructor then appends the operation
 * element tagged with the chosen code, writes the DN, and lets each TElLDAPPartialAttribute write
 * itself into its own slot of the attribute list.
 */
package obnorix.LDAP;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPModifyMessage extends TElLDAPMessage 
{
    
    public TElLDAPModifyMessage(int AMessageID, String ADN, TElLDAPPartialAttribute[] Attributes) 
    {
        // Only Attributes[0] decides the code: a null or empty array, or a non-zero first
        // operation ordinal, gives 102, while an ordinal of 0 gives 104.
        super(AMessageID, ((  (Attributes == null) || (Attributes.length == 0) ) || (Attributes[0].getOperation().fpcOrdinal() != 0)) ? 102 : 104);
        try 
        {
            this.FOpTag = (TElASN1ConstrainedTag) (this.FRootTag.getField(this.FRootTag.addField( true )));
            TElASN1ConstrainedTag aOpTag = (TElASN1ConstrainedTag) (this.FOpTag);
            aOpTag.setTagId((byte) (this.FCode & 0xff));
            TElASN1SimpleTag aDNTag = (TElASN1SimpleTag) aOpTag.getField(aOpTag.addField( false ));
            aDNTag.setTagId((byte) 4);
            // The DN is encoded as UTF-8 inside an OCTET STRING (tag 4).
            aDNTag.setContent(SBStrUtils.strToUTF8(ADN));
            TElASN1ConstrainedTag aAttrList = (TElASN1ConstrainedTag) aOpTag.getField(aOpTag.addField( true ));
            aAttrList.setTagId((byte) 48);
            int i = 0;
            for (i = 0; i <= ((Attributes != null ? Attributes.length : 0) - 1); i++) 
            {
                // Each attribute gets a fresh constructed child appended before save() fills it,
                // so the order of the list matches the order of the array.
                TElASN1ConstrainedTag aAttrTag = (TElASN1ConstrainedTag) aAttrList.getField(aAttrList.addField( true ));
                Attributes[i].save(new TElASN1ConstrainedTag[] {aAttrTag});
            };
        } catch (Exception e) 
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) 
            {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    };
    
    @Override
    public void Destroy() 
    {
        super.Destroy();
    };
    
    public TElLDAPModifyMessage() 
    {
    }
    
    public TElLDAPModifyMessage(int AMessageID, int ACode) 
    {
        super(AMessageID, ACode);
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }

}
