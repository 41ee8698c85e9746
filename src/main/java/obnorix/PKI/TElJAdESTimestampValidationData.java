/*
 * Pairs a set of certificate values with a set of revocation values and maps them to and from a
 * JSON object with the members "xVals" and "rVals". Both parts are created with the object and
 * freed by Destroy. clear and isEmpty pass straight through to the two parts, and saving leaves
 * out any part that is empty.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampValidationData extends TElJAdESBaseObject
{
    TElJAdESCertificateValues FCertificateValues = new TElJAdESCertificateValues();
    TElJAdESRevocationValues FRevocationValues = new TElJAdESRevocationValues();
    
    
    /**
     * Empties both parts but keeps the objects themselves, so their getters keep returning the
     * same instances.
     */
    @Override
    public void clear()
    {
        FCertificateValues.clear();
        FRevocationValues.clear();
    }
    
    @Override
    public void Destroy()
    {
        
        {
        Object[] holder = {FCertificateValues};
        SBUtils.freeAndNil(holder);
        FCertificateValues =  (TElJAdESCertificateValues) holder[0];
        }
        
        {
        Object[] holder = {FRevocationValues};
        SBUtils.freeAndNil(holder);
        FRevocationValues =  (TElJAdESRevocationValues) holder[0];
        }
        
        super.Destroy();
    }
    
    /**
     * True only when both parts are empty; a single certificate value is enough to make it false.
     */
    @Override
    public boolean isEmpty()
    {
        boolean Result;
        Result = (FCertificateValues.isEmpty()) && (FRevocationValues.isEmpty());
        return Result;
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jData, short mode)
    {
        TElJsonArray jArray;
        TElJsonObject jObject;
        
        // Both parts are cleared before the null check, so a null jData leaves them empty.
        clear();
        if (jData == null)
            throw new EElJAdESError(738565, "No JSON object available.");
        
        // "xVals" is read as an array and "rVals" as an object; a missing member leaves its part
        // empty, as the clear above left it.
        jArray = jData.getArrayIfExists("xVals");
        if (jArray != null)
            FCertificateValues.loadFromJSON(jArray, mode);
        
        jObject = jData.getObjectIfExists("rVals");
        if (jObject != null)
            FRevocationValues.loadFromJSON(jObject, mode);
        
    }
    
    /**
     * Each part is written only when it is not empty, so an object with no data produces an empty
     * JSON object.
     */
    @Override
    public TElJsonObject saveToJSON(short mode)
    {
        TElJsonObject Result = new TElJsonObject();
        
        if (!(FCertificateValues.isEmpty()))
            Result.setValue("xVals", FCertificateValues.saveToJSON(mode));
        
        
        if (!(FRevocationValues.isEmpty()))
            Result.setValue("rVals", FRevocationValues.saveToJSON(mode));
        
        return Result;
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
        Certificate values.
    */
    
    public TElJAdESCertificateValues getCertificateValues()
    {
        return FCertificateValues;
    }
    
    /**
        Revocation values.
    */
    
    public TElJAdESRevocationValues getRevocationValues()
    {
        return FRevocationValues;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
