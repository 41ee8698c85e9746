/*
 * Builds an outgoing SASL bind request. After the base envelope and message ID, it appends an
 * operation element tagged 96 that holds the protocol version 3, the user name, and a credentials
 * element carrying the mechanism name and optional credential bytes. Both the code and the tag are
 * 96, so getCode on the built message matches the tag that is written.
 */
package obnorix.LDAP;

import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPSASLBindMessage extends TElLDAPMessage 
{
    
    public TElLDAPSASLBindMessage(int AMessageID, String AUser, String APassword, String AAuthMech, byte[] ACreds, int CredsSize) 
    {
        super(AMessageID, 96);
        try 
        {
            this.FOpTag = (TElASN1ConstrainedTag) this.FRootTag.getField(this.FRootTag.addField( true ));
            TElASN1ConstrainedTag aOpTag = (TElASN1ConstrainedTag) (this.FOpTag);
            aOpTag.setTagId((byte) 96);
            TElASN1SimpleTag aTag = (TElASN1SimpleTag) aOpTag.getField(aOpTag.addField( false ));
            aTag.setTagId((byte) 2);
            // The version number is fixed at 3 and written as an INTEGER.
            SBASN1Tree.asn1WriteInteger(aTag, 3);
            aTag = (TElASN1SimpleTag) aOpTag.getField(aOpTag.addField( false ));
            aTag.setTagId((byte) 4);
            // The user name is encoded as UTF-8, whereas the mechanism below is converted with
            // bytesOfString.
            aTag.setContent(SBStrUtils.strToUTF8(AUser));
            TElASN1ConstrainedTag aCredTag = (TElASN1ConstrainedTag) aOpTag.getField(aOpTag.addField( true ));
            // 0x80 | 0x20 | 3 gives the context-specific constructed tag number 3 (0xA3), which
            // wraps the mechanism and the credentials.
            aCredTag.setTagId((byte) (0x80 | 0x20 | 3));
            aTag = (TElASN1SimpleTag) aCredTag.getField(aCredTag.addField( false ));
            aTag.setTagId((byte) 4);
            aTag.setContent(SBUtils.bytesOfString(AAuthMech));
            // The length of ACreds, not CredsSize, decides whether credentials are written: a null
            // or empty array writes only the mechanism, even if CredsSize is non-zero.
            if ( (ACreds != null ? ACreds.length : 0) != 0 ) 
            {
                aTag = (TElASN1SimpleTag) aCredTag.getField(aCredTag.addField( false ));
                aTag.setTagId((byte) 4);
                // CredsSize is passed to cloneArray with start 0 to take the credential bytes from
                // ACreds.
                byte[] aCredsCopy = SBBufferUtils.cloneArray(ACreds, 0, CredsSize);
                aTag.setContent(aCredsCopy);
                byte[][] aCredsRef = new byte[1][];
                system.fpc_initialize_array_dynarr(aCredsRef, 0);
                aCredsRef[0] = aCredsCopy;
                SBUtils.releaseArray(aCredsRef);
                byte[] aReleased = aCredsRef[0];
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
    
    public TElLDAPSASLBindMessage() 
    {
    }
    
    public TElLDAPSASLBindMessage(int AMessageID, int ACode) 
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
