/*
 * Represents one attribute type with its list of raw values, and converts it to and from the ASN.1
 * form used in LDAP messages. One constructor builds an attribute for sending with a chosen modify
 * operation; the other parses a received SEQUENCE of a type string and a SET of values. save()
 * writes the attribute into a tag the caller supplies, first adding an ENUMERATED operation when
 * the operation ordinal is non-zero, while saveAttribute writes only the bare type-and-values
 * pair. Values are kept in FVals as TElLDAPAttributeValue objects, which the attribute frees in
 * Destroy.
 */
package obnorix.LDAP;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;

public class TElLDAPPartialAttribute extends TObject 
{
    
    /**
     * Attribute description exactly as given or received, possibly with option suffixes such as
     * ";binary".
     */
    String FType;
    boolean FBinary;
    /**
     * Ordinal 0 means no operation is written and the attribute is saved bare; save() maps
     * ordinals 1 to 3 to enumerated values 0 to 2.
     */
    TSBLDAPModifyOperation FOperation;
    /**
     * Owns every TElLDAPAttributeValue it holds, including ones passed in through
     * add(TElLDAPAttributeValue).
     */
    ArrayList FVals;
    
    public TElLDAPPartialAttribute(String AType, TSBLDAPModifyOperation AOperation) 
    {
        super();
        this.FType = AType;
        this.FBinary = false;
        this.FOperation = AOperation;
        this.FVals = new ArrayList();
    }
    
    public TElLDAPPartialAttribute(TElASN1ConstrainedTag[] aTag) 
    {
        super();
        try 
        {
            // The received attribute must be a constructed SEQUENCE of exactly two fields: the
            // type, then the value SET (tag 49).
            if ( !(aTag[0].getCount() == 2) || !aTag[0].checkType((byte) 48, true) ) 
            {
                throw new EElLDAPSClientError(82, "Wrong message content");
            };
            TElASN1SimpleTag aTypeTag = (TElASN1SimpleTag) aTag[0].getField(0);
            TElASN1ConstrainedTag aValsTag = (TElASN1ConstrainedTag) aTag[0].getField(1);
            if ( !aValsTag.checkType((byte) 49, true) ) 
            {
                throw new EElLDAPSClientError(82, "Wrong message content");
            };
            // The type is read with stringOfBytes rather than a UTF-8 decode.
            this.FType = SBUtils.stringOfBytes(aTypeTag.getContent());
            this.FVals = new ArrayList();
            // FBinary becomes true only when stringIndexOf returns a position greater than 1 for
            // ";binary".
            if ( SBStrUtils.stringIndexOf(this.FType, ";binary") <= 1 ) 
            {
                this.FBinary = false;
            } else 
            {
                this.FBinary = true;
            };
            int i = 0;
            for (i = 0; i <= (aValsTag.getCount() - 1); i++) 
            {
                // Each SET element is taken as a primitive tag, and its raw content becomes one
                // value, kept in received order.
                TElASN1SimpleTag aValTag = (TElASN1SimpleTag) aValsTag.getField(i);
                this.FVals.add( (Object) (new TElLDAPAttributeValue(aValTag.getContent())) );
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
        int i = 0;
        // Each value is freed before the list itself, because the list holds the only references
        // the attribute keeps.
        for (i = 0; i <= (this.FVals.getCount() - 1); i++) 
        {
            Object[] aValueRef = new Object[1];
            aValueRef[0] = (TElLDAPAttributeValue) (this.FVals.getItem(i));
            SBUtils.freeAndNil(aValueRef);
            TElLDAPAttributeValue aValue = (TElLDAPAttributeValue) aValueRef[0];
        };
        Object[] aListRef = new Object[1];
        aListRef[0] = this.FVals;
        SBUtils.freeAndNil(aListRef);
        this.FVals = (ArrayList) aListRef[0];
        super.Destroy();
    };
    
    final int getValuesCount() 
    { 
        return this.FVals.getCount();
    };

    public final TElLDAPAttributeValue getValue(int AIndex) 
    { 
        return (TElLDAPAttributeValue) (this.FVals.getItem(AIndex));
    };

    public final void add(byte[] AData) 
    {
        this.FVals.add( (Object) (new TElLDAPAttributeValue(AData)) );
    };
    
    /**
     * The object is stored as passed, so it becomes owned by this attribute and is freed in
     * Destroy.
     */
    public final void add(TElLDAPAttributeValue AVal) 
    {
        this.FVals.add( (Object) (AVal) );
    };
    
    /**
     * The string is turned into bytes with bytesOfString, not with the UTF-8 conversion used for
     * the DN in a modify message.
     */
    public final void add(String AVal) 
    {
        this.FVals.add( (Object) (new TElLDAPAttributeValue(SBUtils.bytesOfString(AVal))) );
    };
    
    public static final void saveAttribute(TElLDAPPartialAttribute AAttribute, TElASN1ConstrainedTag[] aAttrTag) 
    {
        // Appends the type as an OCTET STRING and then a SET (tag 49) of OCTET STRING values, in
        // that order, to the given tag.
        TElASN1SimpleTag aOidTag = (TElASN1SimpleTag) aAttrTag[0].getField(aAttrTag[0].addField( false ));
        aOidTag.setTagId((byte) 4);
        aOidTag.setContent(SBUtils.bytesOfString(AAttribute.FType));
        TElASN1ConstrainedTag aValsTag = (TElASN1ConstrainedTag) aAttrTag[0].getField(aAttrTag[0].addField( true ));
        aValsTag.setTagId((byte) 49);
        int i = 0;
        for (i = 0; i <= (AAttribute.FVals.getCount() - 1); i++) 
        {
            TElASN1SimpleTag aVal = (TElASN1SimpleTag) aValsTag.getField(aValsTag.addField( false ));
            aVal.setTagId((byte) 4);
            aVal.setContent(((TElLDAPAttributeValue) AAttribute.FVals.getItem(i)).getValue());
        };
    };
    
    public final void save(TElASN1ConstrainedTag[] aTag) 
    {
        try 
        {
            // For example, ordinal 2 writes an ENUMERATED (tag 10) holding 1, followed by a nested
            // constructed tag carrying the type and values, while ordinal 0 writes the type and
            // values straight into aTag.
            if ( this.FOperation.fpcOrdinal() != 0 ) 
            {
                TElASN1SimpleTag anOp = (TElASN1SimpleTag) aTag[0].getField(aTag[0].addField( false ));
                anOp.setTagId((byte) 10);
                switch (this.FOperation.fpcOrdinal()) {
                    case 1:
                        SBASN1Tree.asn1WriteInteger(anOp, 0);
                        break;
                    case 2:
                        SBASN1Tree.asn1WriteInteger(anOp, 1);
                        break;
                    case 3:
                        SBASN1Tree.asn1WriteInteger(anOp, 2);
                        break;
                    // An ordinal above 3 still adds the ENUMERATED tag but writes no value into
                    // it.
                    default:
                        break;
                };
                TElASN1ConstrainedTag aAttrTag = (TElASN1ConstrainedTag) aTag[0].getField(aTag[0].addField( true ));
                saveAttribute(this, new TElASN1ConstrainedTag[] {aAttrTag});
            } else
            {
                saveAttribute(this, aTag);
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
    
    public TElLDAPPartialAttribute() 
    {
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
    };

    static
    {
        fpc_init_typed_consts_helper(); 
    }
    
    public boolean getBinary() 
    { 
        return this.FBinary;
    };

    public final int getCount() 
    { 
        return this.getValuesCount();
    };

    public TSBLDAPModifyOperation getOperation() 
    { 
        return this.FOperation;
    };

    public String getType_() 
    { 
        return this.FType;
    };

}
