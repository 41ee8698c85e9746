/*
 * Converts PKCS#7 attribute lists and AlgorithmIdentifier structures between ASN.1 tag trees and
 * byte arrays, and defines the PKCS#7 error codes its parsers return. The process methods walk a
 * parsed tag, check each node's tag number and whether it is constructed, and return 0 on success
 * or one of these codes. The save methods append child tags under a tag the caller supplies.
 * Stored attribute values and algorithm parameters are complete encodings, header included, and
 * the save methods write them back with the header switched off. Each subtree encoding here takes
 * two saveToBuffer calls: one with an empty buffer to learn the size, then one into a buffer of
 * that size.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBPKCS7Utils
{
    /**
     * Base of the PKCS#7 error codes; each code below is this value plus a small offset, so
     * SB_PKCS7_ERROR_INVALID_ASN_DATA is 7681 and SB_PKCS7_ERROR_INVALID_ORIGINATOR_INFO is 7718.
     */
    public static final short ERROR_FACILITY_PKCS7 = (short)7680;
    public static final int SB_PKCS7_ERROR_INVALID_ASN_DATA = (ERROR_FACILITY_PKCS7 + 1);

    public static final int SB_PKCS7_ERROR_NO_DATA = (ERROR_FACILITY_PKCS7 + 2);
    public static final int SB_PKCS7_ERROR_INVALID_CONTENT_INFO = (ERROR_FACILITY_PKCS7 + 3);
    public static final int SB_PKCS7_ERROR_UNKNOWN_DATA_TYPE = (ERROR_FACILITY_PKCS7 + 4);
    public static final int SB_PKCS7_ERROR_INVALID_DATA = (ERROR_FACILITY_PKCS7 + 5);
    public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA = (ERROR_FACILITY_PKCS7 + 6);
    public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 7);
    /**
     * Offsets here are not in declaration order: this code is base + 9 (7689) and the next
     * declared one is base + 8 (7688), so neighbouring declarations do not always hold consecutive
     * values.
     */
    public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFOS = (ERROR_FACILITY_PKCS7 + 9);
    public static final int SB_PKCS7_ERROR_INVALID_ENVELOPED_DATA_CONTENT = (ERROR_FACILITY_PKCS7 + 8);
    public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO = (ERROR_FACILITY_PKCS7 + 10);
    public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_VERSION = (ERROR_FACILITY_PKCS7 + 11);
    public static final int SB_PKCS7_ERROR_INVALID_RECIPIENT_INFO_KEY = (ERROR_FACILITY_PKCS7 + 12);
    public static final int SB_PKCS7_ERROR_INVALID_ISSUER = (ERROR_FACILITY_PKCS7 + 13);
    public static final int SB_PKCS7_ERROR_INVALID_ALGORITHM = (ERROR_FACILITY_PKCS7 + 14);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA = (ERROR_FACILITY_PKCS7 + 15);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 16);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFOS = (ERROR_FACILITY_PKCS7 + 17);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION = (ERROR_FACILITY_PKCS7 + 18);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNER_INFO = (ERROR_FACILITY_PKCS7 + 19);
    public static final int SB_PKCS7_ERROR_INTERNAL_ERROR = (ERROR_FACILITY_PKCS7 + 20);
    public static final int SB_PKCS7_ERROR_INVALID_ATTRIBUTES = (ERROR_FACILITY_PKCS7 + 21);
    public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA = (ERROR_FACILITY_PKCS7 + 22);
    public static final int SB_PKCS7_ERROR_INVALID_DIGESTED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 23);
    public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA = (ERROR_FACILITY_PKCS7 + 24);
    public static final int SB_PKCS7_ERROR_INVALID_ENCRYPTED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 25);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA = (ERROR_FACILITY_PKCS7 + 26);
    public static final int SB_PKCS7_ERROR_INVALID_SIGNED_AND_ENVELOPED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 27);
    public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA = (ERROR_FACILITY_PKCS7 + 28);
    public static final int SB_PKCS7_ERROR_INVALID_AUTHENTICATED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 29);
    public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA = (ERROR_FACILITY_PKCS7 + 30);
    public static final int SB_PKCS7_ERROR_INVALID_COMPRESSED_DATA_CONTENT = (ERROR_FACILITY_PKCS7 + 31);
    public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA = (ERROR_FACILITY_PKCS7 + 32);
    public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 33);
    public static final int SB_PKCS7_ERROR_INVALID_TIMESTAMPED_DATA_CONTENT = (ERROR_FACILITY_PKCS7 + 34);
    public static final int SB_PKCS7_ERROR_ASN_LIMIT_EXCEEDED = (ERROR_FACILITY_PKCS7 + 35);
    public static final int SB_PKCS7_ERROR_INVALID_AUTH_ENVELOPED_DATA = (ERROR_FACILITY_PKCS7 + 36);
    public static final int SB_PKCS7_ERROR_INVALID_AUTH_ENVELOPED_DATA_VERSION = (ERROR_FACILITY_PKCS7 + 37);
    public static final int SB_PKCS7_ERROR_INVALID_ORIGINATOR_INFO = (ERROR_FACILITY_PKCS7 + 38);
    
    //  Processes PKCS#7 attributes from the tag into the attribute list
    public static final int processAttributes(TElASN1CustomTag fConstrainedTag, TElPKCS7Attributes Attributes)
    {
        // Stays 0 throughout; it is the success value returned once every element has been read.
        int processAttributes = 0;
        byte[] NestedBuffer = new byte[0];
        byte[] AttributeRawContent = new byte[0];
        
        // The list is cleared first, so a non-constructed input leaves it empty, and an error at
        // element i leaves it holding the i attributes accepted before that element.
        Attributes.setCount(0);
        
        if (fConstrainedTag.getIsConstrained())
        {
            TElASN1ConstrainedTag AsnAttribute;
            TElASN1ConstrainedTag AsnAttributeValues;
            
            int i;
            // Each child must be a constructed SEQUENCE (0x30), and the child's index i becomes
            // the attribute's index in the list; an outer tag with no children gives an empty list
            // and result 0.
            for(i = 0; i <= ((TElASN1ConstrainedTag) fConstrainedTag).getCount() - 1; i++)
            {
                /* Retrieve derived ASN attribute subtag and test its type */
                if (!(((TElASN1ConstrainedTag) fConstrainedTag).getField(i).getIsConstrained()) || (((TElASN1ConstrainedTag) fConstrainedTag).getField(i).getTagId() & 0xFF) != 0x30)
                    return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
                
                AsnAttribute = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag)fConstrainedTag).getField(i);
                
                /* Encode the whole attribute sequence (first call gets the size, second one fills the buffer) */
                AttributeRawContent = (byte[]) system.fpc_setlength_dynarr_generic(AttributeRawContent, new byte[0], false, true);
                {
                    byte[][] b = new byte[1][];
                    system.fpc_initialize_array_dynarr(b, 0);
                    b[0] = AttributeRawContent;

                    // The first saveToBuffer call runs with an empty buffer and a requested size
                    // of 0, which leaves the needed size in tmp2; the buffer is then sized to it,
                    // and the second call, with that size in tmp, writes the bytes.
                    int[] tmp = new int[1];
                    int[] tmp2 = { 0 };
                    AsnAttribute.saveToBuffer(b, tmp2);
                    int size = tmp2[0];
                    tmp[0] = size;
                    b[0] = (byte[]) system.fpc_setlength_dynarr_generic(b[0], new byte[size], false, true);

                    AsnAttribute.saveToBuffer(b, tmp);
                    AttributeRawContent = b[0];
                }
                
                // The sequence must start with a primitive OID (tag 6) followed by a constructed
                // SET (0x31). A sequence with fewer than two fields is rejected before fields 0
                // and 1 are read.
                if ((AsnAttribute.getCount() < 2) || AsnAttribute.getField(0).getIsConstrained() || ((AsnAttribute.getField(0).getTagId() & 0xFF) != 6) || !(AsnAttribute.getField(1).getIsConstrained()) || (AsnAttribute.getField(1).getTagId() & 0xFF) != 0x31)
                    return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
                
                // The list grows one slot at a time, and only after the element has passed its
                // checks.
                Attributes.setCount(i + 1);
                
                // The attribute type is a copy of the OID content bytes, without tag or length.
                Attributes.setAttribute(i, SBBufferUtils.cloneArray(((TElASN1SimpleTag) (AsnAttribute).getField(0)).getContent()));
                
                /* Assign raw attribute sequence content to the internal list */
                Attributes.setRawAttributeSequence(i, SBBufferUtils.cloneArray(AttributeRawContent));
                
                /* Process derived ASN attribute values */
                AsnAttributeValues = (TElASN1ConstrainedTag) (AsnAttribute).getField(1);
                // Each member of the SET is stored as its full encoding, header included; an empty
                // SET leaves the attribute with no values.
                for(int r = 0; r <= AsnAttributeValues.getCount() - 1; r++)
                {
                    /* Retrieve value data (the value subtag content always will be encoded in full) */
                    NestedBuffer = (byte[]) system.fpc_setlength_dynarr_generic(NestedBuffer, new byte[0], false, true);
                    {
                        byte[][] b = new byte[1][];
                        system.fpc_initialize_array_dynarr(b, 0);
                        b[0] = NestedBuffer;

                        int[] tmp = new int[1];
                        int[] tmp2 = { 0 };
                        AsnAttributeValues.getField(r).saveToBuffer(b, tmp2);
                        int size = tmp2[0];
                        tmp[0] = size;
                        b[0] = (byte[]) system.fpc_setlength_dynarr_generic(b[0], new byte[size], false, true);

                        AsnAttributeValues.getField(r).saveToBuffer(b, tmp);
                        NestedBuffer = b[0];
                    }
                    
                    /* Add the encoded value to the attribute's value list */
                    Attributes.getValue(i).add(NestedBuffer);
                }
            
            }

            // Both scratch buffers go to SBUtils.releaseArrays through one-element holders, and
            // whatever the call leaves in the holders is read back into the locals.
            byte[][] nestedRef = new byte[1][];
            system.fpc_initialize_array_dynarr(nestedRef, 0);
            nestedRef[0] = NestedBuffer;
            byte[][] rawRef = new byte[1][];
            system.fpc_initialize_array_dynarr(rawRef, 0);
            rawRef[0] = AttributeRawContent;
            SBUtils.releaseArrays(nestedRef, rawRef);
            NestedBuffer = nestedRef[0];
            AttributeRawContent = rawRef[0];
            return processAttributes;
        }
        
        // Reached only when the input tag is primitive.
        return SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
    }
    
    //  Saves PKCS#7 attributes to ElASN1Tag type
    public static final void saveAttributes(TElASN1ConstrainedTag fConstrainedTag, TElPKCS7Attributes Attribs, byte ContextType)
    {
        TElASN1ConstrainedTag AsnAttribute;
        TElASN1ConstrainedTag AsnAttributeValues;
        TElASN1SimpleTag AsnAttributeName;
        TElASN1SimpleTag AsnAttributeValue;
        int i;
        int n;
        /* Set tag id */
        fConstrainedTag.setTagId((byte)(ContextType & 0xFF));
        
        /* Save all specified attributes */
        for(i = 0; i <= Attribs.getCount() - 1; i++)
        {
            // Each attribute becomes a new constructed child appended through addField, and the
            // returned index n is used to fetch it; fields already in the tag are not touched
            // here.
            n = fConstrainedTag.addField(true);
            AsnAttribute = (TElASN1ConstrainedTag) fConstrainedTag.getField(n);
            /* Prepare ASN sequence to hold current attribute */
            AsnAttribute.setTagId((byte) 0x30);
            
            /* Create the object identifier tag and assign attribute name to it */
            n = AsnAttribute.addField(false);
            AsnAttributeName = (TElASN1SimpleTag) AsnAttribute.getField(n);
            AsnAttributeName.setTagId((byte) 0x06);
            // The type is written from the raw list as OID content, so it must hold content bytes
            // without tag or length, which is how processAttributes stores it.
            AsnAttributeName.setContent(Attribs.FAttributes.getItem(i));
            
            /* Create the constrained set tag and gather attribute values data in */
            n = AsnAttribute.addField(true);
            AsnAttributeValues = (TElASN1ConstrainedTag) AsnAttribute.getField(n);
            /* Prepare the set tag to hold current attribute values */
            AsnAttributeValues.setTagId((byte) 0x31);
            
            /* Assign attribute values */
            for(int r = 0; r <= Attribs.getValue(i).getCount() - 1; r++)
            {
                n = AsnAttributeValues.addField(false);
                AsnAttributeValue = (TElASN1SimpleTag) AsnAttributeValues.getField(n);
                // Values are complete encodings, so the header is switched off and the bytes are
                // emitted as stored; this matches processAttributes, which keeps each value with
                // its own tag and length.
                AsnAttributeValue.setWriteHeader(false);
                AsnAttributeValue.setContent(Attribs.getValue(i).getItem(r));
            }

        }

    }
    
    //  Saves AlgorithmIdentifier to ElASN1Tag type
    public static final void saveAlgorithmIdentifier(TElASN1ConstrainedTag fConstrainedTag, byte[] identifier, byte[] parameters, byte ContextType, boolean UseNullTag)
    {        
        // A ContextType of 0 selects the SEQUENCE tag 0x30; any other value is used as the tag
        // byte itself, so passing 0xA0 writes the identifier under tag 0xA0.
        int t = ContextType & 255;
        if (t != 0)
        {
            fConstrainedTag.setTagId((byte) t);
        }
        else
        {
            fConstrainedTag.setTagId((byte) 0x30);
        }
        
        int n;
        TElASN1SimpleTag AsnAlgorithmIdentifier;
        TElASN1SimpleTag AsnAlgorithmParameters;
        n = fConstrainedTag.addField(false);
        AsnAlgorithmIdentifier = (TElASN1SimpleTag) fConstrainedTag.getField(n);
        AsnAlgorithmIdentifier.setTagId((byte) 0x06);
        // The identifier holds OID content bytes only; the 0x06 tag is set on the line above.
        AsnAlgorithmIdentifier.setContent(SBBufferUtils.cloneArray(identifier));
        
        // Three cases: non-empty parameters are written as given; empty or null parameters with
        // UseNullTag give an ASN.1 NULL (tag 0x05, empty content); empty parameters without
        // UseNullTag give an identifier with the OID alone.
        if ((parameters != null ? parameters.length : 0) > 0 || UseNullTag)
        {
            n = fConstrainedTag.addField(false);
            AsnAlgorithmParameters = (TElASN1SimpleTag) fConstrainedTag.getField(n);
            AsnAlgorithmParameters.setContent(SBBufferUtils.cloneArray(parameters));
            
            if ((parameters != null ? parameters.length : 0) != 0)
            {
                // Non-empty parameters are a complete encoding, so no extra header is written
                // around them.
                AsnAlgorithmParameters.setWriteHeader(false);
            }
            else
            {
                AsnAlgorithmParameters.setTagId((byte) 0x05);
            }
        }
        
    }
    
    /*
     * Processes algorithm identifier from the source ASN tag
     */
    public static final int processAlgorithmIdentifier(TElASN1CustomTag InputTag, byte[][] identifier, byte[][] parameters, boolean IgnoreContextType)
    {
        // identifier and parameters are one-element out holders; their first slots are written
        // only on the success path, and the return is 0 or SB_PKCS7_ERROR_INVALID_ALGORITHM.
        int processAlgorithmIdentifier;
        
        
        // With IgnoreContextType the outer tag number is not checked, so an identifier written by
        // saveAlgorithmIdentifier under a nonzero ContextType is accepted; the tag must still be
        // constructed.
        processAlgorithmIdentifier = 0;
        
         //Check the specified tag and process its algorithm identifier sub tags
        if (!InputTag.getIsConstrained() || 
                (!IgnoreContextType && (InputTag.getTagId() & 0xFF) != 0x30))
          return SB_PKCS7_ERROR_INVALID_ALGORITHM;
        
        //The sequence holds the identifier and optional parameters
        if ( (((TElASN1ConstrainedTag)InputTag).getCount() <= 2) && (((TElASN1ConstrainedTag)InputTag).getCount() >= 1) )
        {
            {                
                //  Retrieve object identifier of the algorithm
                if (((TElASN1ConstrainedTag) InputTag).getField(0).getIsConstrained() || (((TElASN1ConstrainedTag) InputTag).getField(0).getTagId() & 0xFF) != 6)
                    return SB_PKCS7_ERROR_INVALID_ALGORITHM;
                
                // Only 1 child (OID alone) or 2 children (OID and parameters) pass the check
                // above, so 0 or 3 children are rejected; the OID content goes to identifier[0]
                // without tag or length.
                identifier[0] = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) InputTag).getField(0)).getContent();
                
                
                
                // With no parameter field the result is an empty array, not null.
                if ( ((TElASN1ConstrainedTag)InputTag).getCount() != 2 )
                    parameters[0] = SBUtils.emptyArray();
                else
                {
                    //Store the encoded parameters tag (first call gets the size, second one fills the buffer)
                    if (((TElASN1ConstrainedTag)InputTag).getField(1).getIsConstrained()) 
                    {
                        // Constructed parameters are encoded whole by the same size-then-fill pair
                        // of saveToBuffer calls, and the final resize trims the buffer to the
                        // length the second call reported in tmp[0].
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[0], false, true);
                        byte[][] arr = new byte[1][];
                        system.fpc_initialize_array_dynarr(arr, 0);
                        arr[0]=parameters[0];
                        int[] tmp2 = { 0 };
                        ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag)InputTag).getField(1)).saveToBuffer(arr, tmp2);
                        parameters[0]=arr[0];
                        int len = tmp2[0];
                        int[] tmp = { len };
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[len], false, true);
                        arr[0]=parameters[0];
                        ((TElASN1ConstrainedTag) ((TElASN1ConstrainedTag)InputTag).getField(1)).saveToBuffer(arr, tmp);
                        parameters[0]=arr[0];
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[tmp[0]], false, true);
                    }
                    else
                    {
                        // Primitive parameters take the same path through the simple-tag cast, so
                        // a NULL parameter comes back as its full encoding rather than as an empty
                        // array, and a caller can tell an explicit NULL from absent parameters.
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[0], false, true);
                        byte[][] arr = new byte[1][];
                        system.fpc_initialize_array_dynarr(arr, 0);
                        arr[0]=parameters[0];
                        int[] tmp2 = { 0 };
                        ((TElASN1SimpleTag) ((TElASN1ConstrainedTag)InputTag).getField(1)).saveToBuffer(arr, tmp2);
                        parameters[0]=arr[0];    
                        int len = tmp2[0];
                        int[] tmp = { len };
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[len], false, true);
                        arr[0]=parameters[0];
                        ((TElASN1SimpleTag) ((TElASN1ConstrainedTag)InputTag).getField(1)).saveToBuffer(arr, tmp);
                        parameters[0] = arr[0];
                        parameters[0] = (byte[]) system.fpc_setlength_dynarr_generic(parameters[0], new byte[tmp[0]], false, true);
                    }
                }
                
                
                // Success: both holders are filled and the result is still 0.
                return processAlgorithmIdentifier;
            }
        }
        else return SB_PKCS7_ERROR_INVALID_ALGORITHM;        
    }
    
    
}
