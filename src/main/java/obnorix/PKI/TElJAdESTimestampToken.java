/*
 * Holds one timestamp token entry of a JSON timestamp container: three optional descriptive
 * strings and the encoded token bytes. loadFromJSON and saveToJSON map these fields to the members
 * "type", "encoding", "specRef" and "val". When all three strings are empty the token is treated
 * as an RFC 3161 token, and only then can getTimestampInfo parse the bytes into timestamp details.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampToken extends TElJAdESBaseObject
{
    String FTokenType = SBStrUtils.EmptyString;
    String FEncoding = SBStrUtils.EmptyString;
    String FSpecReference = SBStrUtils.EmptyString;
    byte[] FValue = SBUtils.emptyArray();
    
    
    /**
     * Resets every field to its empty value, which makes isEmpty true.
     */
    @Override
    public void clear()
    {
        FTokenType = SBStrUtils.EmptyString;
        FEncoding = SBStrUtils.EmptyString;
        FSpecReference = SBStrUtils.EmptyString;
        FValue = SBUtils.emptyArray();
    }
    
    /**
     * Each string and the byte array pass through a one-element holder so the release call can
     * write back the value that ends up in the field.
     */
    @Override
    public void Destroy()
    {
        String[] tokenTypeHolder = new String[1];
        system.fpc_initialize_array_unicodestring(tokenTypeHolder, 0); tokenTypeHolder[0] = FTokenType;
        SBUtils.releaseString(tokenTypeHolder);
        FTokenType = tokenTypeHolder[0];
        String[] encodingHolder = new String[1];
        system.fpc_initialize_array_unicodestring(encodingHolder, 0); encodingHolder[0] = FEncoding;
        SBUtils.releaseString(encodingHolder);
        FEncoding = encodingHolder[0];
        String[] specReferenceHolder = new String[1];
        system.fpc_initialize_array_unicodestring(specReferenceHolder, 0); specReferenceHolder[0] = FSpecReference;
        SBUtils.releaseString(specReferenceHolder);
        FSpecReference = specReferenceHolder[0];
        byte[][] valueHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(valueHolder, 0); valueHolder[0] = FValue;
        SBUtils.releaseArray(valueHolder);
        FValue = valueHolder[0];
        super.Destroy();
    }
    
    /**
     * Throws before any parsing when isRFC3161TimestampToken is false, for example when "type" was
     * set; otherwise FValue goes to parseTimestampInfo as it is.
     */
    public final TElClientTSPInfo getTimestampInfo()
    {
        TElClientTSPInfo Result;
        if (!isRFC3161TimestampToken())
            throw new EElJAdESError(738570, "Failed to parse timestamp token its not IETF RFC 3161");
        
        Result = SBJAdESCore.parseTimestampInfo(FValue);
        return Result;
    }
    
    /**
     * Only the token bytes decide emptiness; a null or zero-length value counts as empty even when
     * the strings are set.
     */
    @Override
    public boolean isEmpty()
    {
        boolean Result;
        Result = ((FValue != null) ? FValue.length : 0) == 0;
        return Result;
    }
    
    /**
     * True only when all three strings are empty, which is also the state that clear and a JSON
     * object with none of those members leave behind.
     */
    public final boolean isRFC3161TimestampToken()
    {
        boolean Result;
        Result = (SBStrUtils.stringIsEmpty(FTokenType)) && (SBStrUtils.stringIsEmpty(FEncoding)) && (SBStrUtils.stringIsEmpty(FSpecReference));
        return Result;
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jTimestamp, short mode)
    {
        // The fields are reset before the null check, so a null argument still leaves the token
        // cleared.
        clear();
        if (jTimestamp == null)
            throw new EElJAdESError(738565, "No JSON object available.");
        
        // Missing string members become empty strings, which keeps the token an RFC 3161 token.
        FTokenType = SBJWCrypto.getJSONValueIfExists(jTimestamp, "type", SBStrUtils.EmptyString);
        FEncoding = SBJWCrypto.getJSONValueIfExists(jTimestamp, "encoding", SBStrUtils.EmptyString);
        FSpecReference = SBJWCrypto.getJSONValueIfExists(jTimestamp, "specRef", SBStrUtils.EmptyString);
        // Unlike the other getJSONByteArrayUrl calls in these files, this one passes true as the
        // third argument.
        FValue = SBJWCrypto.getJSONByteArrayUrl(jTimestamp, "val", true);
    }
    
    
    
    /**
     * All four members go through the save helpers in a fixed order, and the mode argument is not
     * used.
     */
    @Override
    public TElJsonObject saveToJSON(short mode)
    {
        TElJsonObject Result = new TElJsonObject();
        
        SBJWCrypto.saveStringToJSON(Result, "type", FTokenType);
        SBJWCrypto.saveStringToJSON(Result, "encoding", FEncoding);
        SBJWCrypto.saveStringToJSON(Result, "specRef", FSpecReference);
        SBJWCrypto.saveByteArrayToJSON(Result, "val", FValue);
        return Result;
    }
    
    
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
        Token type.
    */
    
    public String getTokenType()
    {
        return FTokenType;
    }
    
    /**
        Encoding.
    */
    
    public String getEncoding()
    {
        return FEncoding;
    }
    
    /**
        Specification reference identifying the data object definitions.
    */
    
    public String getSpecReference()
    {
        return FSpecReference;
    }
    
    /**
        Timestamp Value object.
    */
    
    public byte[] getValue()
    {
        return FValue;
    }
    
    public void setTokenType(String Value)
    {
        FTokenType = Value;
    }
    
    public void setEncoding(String Value)
    {
        FEncoding = Value;
    }
    
    public void setSpecReference(String Value)
    {
        FSpecReference = Value;
    }
    
    public void setValue(byte[] Value)
    {
        FValue = Value;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
