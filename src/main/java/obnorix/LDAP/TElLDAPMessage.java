/*
 * Holds one LDAP message as an ASN.1 tree rooted at FRootTag, either built for sending or parsed
 * from received bytes. The (ID, code) constructor makes the root a SEQUENCE holding the INTEGER
 * message ID. Subclasses then append the operation element and point FOpTag at it before
 * saveToBuffer serializes the root. On the receive side, the no-argument constructor creates an
 * empty root, loadFromBuffer parses bytes into it, and doLoad checks the outer shape and fills
 * FMessageID, FCode and FOpTag. Every fallible step sends exceptions through
 * SBBaseClasses.defaultExceptionHandler, which either rethrows the original or wraps it as an
 * error with code 81.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TSBDumperDetailLevel;

public class TElLDAPMessage extends TObject 
{
    
    /**
     * The operation element, which is the second field of the message sequence; subclass
     * constructors set it when building and doLoad sets it when parsing.
     */
    protected TElASN1CustomTag FOpTag;
    protected int FMessageID;
    /**
     * Operation tag byte as an unsigned value from 0 to 255; a message made by the no-argument
     * constructor holds -1 until doLoad runs.
     */
    protected int FCode;
    protected TElASN1ConstrainedTag FRootTag;
    
    public TElLDAPMessage() 
    {
        super();
        try 
        {
            this.FMessageID = 0;
            this.FCode = -1;
            this.FRootTag = TElASN1ConstrainedTag.createInstance();
        } catch (Exception e) 
        {
            // If the handler returns false, the exception is wrapped as code 81 with its message;
            // otherwise the original is rethrown unchanged. Errors thrown inside the try, such as
            // code 82, go through this same choice.
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) 
            {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    }
    
    public TElLDAPMessage(int AMessageID, int ACode) 
    {
        super();
        try 
        {
            this.FRootTag = TElASN1ConstrainedTag.createInstance();
            // 48 is the universal constructed SEQUENCE tag, so a built root is itself the message
            // envelope. A parsed root is instead a container that holds the envelope as its only
            // field.
            this.FRootTag.setTagId((byte) 48);
            TElASN1SimpleTag aIntTag = (TElASN1SimpleTag) this.FRootTag.getField(this.FRootTag.addField( false ));
            aIntTag.setTagId((byte) 2);
            // The message ID goes first as an INTEGER (tag 2), so the operation element that the
            // subclass appends next lands at field index 1, where doLoad looks for it.
            SBASN1Tree.asn1WriteInteger(aIntTag, AMessageID);
            this.FMessageID = AMessageID;
            this.FCode = ACode;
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
        
        Object[] v = new Object[1];
        // freeAndNil works on a one-element holder, and the field is read back from the holder so
        // it takes whatever the call left there.
        v[0] = this.FRootTag;
        SBUtils.freeAndNil(v);
        this.FRootTag = (TElASN1ConstrainedTag) v[0];
        super.Destroy();
    };
    
    public final void saveToBuffer(byte[][] Buf, int Offset, int[] Length) 
    {
        try 
        {
            // Buf and Length are one-element holders passed straight to the root tag's own
            // serializer.
            this.FRootTag.saveToBuffer(Buf, Offset, Length);
        } catch (Exception e) 
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) 
            {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    };
    
    final void doLoad() 
    {
        try 
        {
            // A parsed root must contain exactly one element, and that element must be a
            // constructed SEQUENCE.
            if ( !(this.FRootTag.getCount() == 1) || !(this.FRootTag.getField(0).checkType((byte) 48, true)) ) 
            {
                throw new EElLDAPSClientError(82, "Wrong message content");
            };
            TElASN1ConstrainedTag aConstrTag = (TElASN1ConstrainedTag) (this.FRootTag.getField(0));
            // unsigned range check: the message sequence must hold two or three fields
            if ( (aConstrTag.getCount() - 2 ^ 0x80000000) >= -2147483646 ) {
                throw new EElLDAPSClientError(82, "Wrong message content");
            };
            TElASN1SimpleTag aIntTag = (TElASN1SimpleTag) (aConstrTag.getField(0));
            // Field 0 is taken as the message ID and field 1 as the operation; a third field
            // passes the count check above but is not read here.
            this.FOpTag = aConstrTag.getField(1);
            if ( (aIntTag == null) || (this.FOpTag == null) ) {
                throw new EElLDAPSClientError(82, "Wrong message content");
            };
            this.FMessageID = SBASN1Tree.asn1ReadInteger(aIntTag);
            // A Java byte is signed, so the mask keeps codes above 127 positive: a tag of 0xE3
            // reads as the byte -29 and becomes 227.
            this.FCode = ((int) this.FOpTag.getTagId() ) & 0xff;
        } catch (Exception e) 
        {
            if (!SBBaseClasses.defaultExceptionHandler(e, "")) 
            {
                throw new EElLDAPSClientError(81, "Internal error: %s", e.getMessage());
            }
            throw e;
        }
    };
    
    protected final void loadFromBuffer(byte[][] Buf, int Offset, int Length) 
    {
        // Raw input is traced only when a dumper is installed and its level ordinal is non-zero.
        if ( (SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) ) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "LDAP", "SBLDAPSCore", "TElLDAPMessage", "LoadFromBuffer", "Buf:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "", "LDAP", "SBLDAPSCore", "TElLDAPMessage", "LoadFromBuffer", Buf[0], Offset, Length);
        };
        // The whole buffer slice must parse as ASN.1 before doLoad can check its shape.
        if ( !this.FRootTag.loadFromBuffer(Buf[0], Offset, Length) ) 
        {
            throw new EElLDAPSClientError(82, "Wrong message content");
        };
        this.doLoad();
    };
    
    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }
    
    public int getCode() 
    { 
        return this.FCode;
    };

    public int getID() 
    { 
        return this.FMessageID;
    };

}
