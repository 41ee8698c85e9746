/*
 * Holds a canonicalization algorithm name and an ordered list of timestamp tokens, and maps them
 * to and from a JSON object with the members "canonAlg" and "tstTokens". The container frees the
 * tokens it holds when it is cleared, when one is deleted, or when it is destroyed. loadFromJSON
 * resets everything and then builds tokens from the optional array, and saveToJSON writes the name
 * and adds the array only when there are tokens.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;

public class TElJAdESTimestampContainer  extends TElJAdESBaseObject
{
    String FCanonAlg = SBStrUtils.EmptyString;
    /**
     * Items are TElJAdESTimestampToken objects, and their order here is the order of "tstTokens"
     * in the JSON.
     */
    ArrayList FTokens = new ArrayList();
    
    
    /**
     * Returns the list position from add_2, or -1 for a null token, which is not stored.
     */
    public final int add(TElJAdESTimestampToken tst)
    {
        int Result;
        if (tst != null)
            Result = FTokens.add_2(tst);
        else
            Result = -(1);
        
        return Result;
    }
    
    
    /**
     * Frees every token and also resets FCanonAlg, so after this call isEmpty is true and the name
     * is empty.
     */
    @Override
    public void clear()
    {
        int i;
        int count;
        TElJAdESTimestampToken LItem;
        
        count = FTokens.getCount();
        for (i = 0; i < count; i++)
        {
            LItem = ((TElJAdESTimestampToken)FTokens.getItem(i));
            // The slot is set to null before its token is freed, so the list never refers to a
            // freed token.
            FTokens.setItem(i, null);
            {
            Object[] holder = {LItem};
            SBUtils.freeAndNil(holder);
            LItem =  (TElJAdESTimestampToken) holder[0];
            }
        }
        
        FTokens.clear();
        FCanonAlg = SBStrUtils.EmptyString;
    }
    
    /**
     * Throws for any Index outside 0 to count - 1 before changing anything; the token is freed
     * first, then its slot is removed, so later tokens move down by one.
     */
    public final void delete(int Index)
    {
        TElJAdESTimestampToken LItem;
        
        if ((Index < 0) || (FTokens.getCount() <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        
        {
        Object[] holder = {((TElJAdESTimestampToken)FTokens.getItem(Index))};
        SBUtils.freeAndNil(holder);
        LItem =  (TElJAdESTimestampToken) holder[0];
        }
        
        FTokens.removeAt(Index);
    }
    
    @Override
    public void Destroy()
    {
        // Tokens have to be freed through clear before the list object that reaches them is freed.
        clear();
        
        {
        Object[] holder = {FTokens};
        SBUtils.freeAndNil(holder);
        FTokens =  (ArrayList) holder[0];
        }
        
        String[] canonAlgHolder = new String[1];
        system.fpc_initialize_array_unicodestring(canonAlgHolder, 0); canonAlgHolder[0] = FCanonAlg;
        SBUtils.releaseString(canonAlgHolder);
        FCanonAlg = canonAlgHolder[0];
        super.Destroy();
    }
    
    public final int getCount()
    {
        return FTokens.getCount();
    }
    
    final TElJAdESTimestampToken getToken(int Index)
    {
        TElJAdESTimestampToken Result = null;
        if ((Index < 0) || (FTokens.getCount() <= Index))
            throw new EElJAdESError(738563, "Index out of bounds (%d).", Index);
        else
            Result = ((TElJAdESTimestampToken)FTokens.getItem(Index));
        return Result;
    }
    
    public final TElJAdESTimestampToken getTokens(int Index)
    {
        return getToken(Index);
    }
    
    /**
     * A null token is ignored without any error; any range check on Index is left to the list.
     */
    public final void insert(int Index, TElJAdESTimestampToken tst)
    {
        if (tst != null)
            FTokens.insert(Index, tst);
    }
    
    /**
     * Only the tokens count here, so a container with a canonicalization name but no tokens is
     * reported as empty.
     */
    @Override
    public boolean isEmpty()
    {
        boolean Result;
        Result = FTokens.getCount() == 0;
        return Result;
    }
    
    @Override
    public void loadFromJSON(TElJsonObject jTST, short mode)
    {
        TElJsonArray jArray;
        int i;
        int count;
        TElJAdESTimestampToken LItem;
        
        // Runs before the null check, so a null jTST still leaves the container cleared.
        clear();
        if (jTST == null)
            throw new EElJAdESError(738565, "No JSON object available.");
        
        // A missing "canonAlg" gives an empty name, and a missing "tstTokens" leaves the list
        // empty without any error.
        FCanonAlg = SBJWCrypto.getJSONValueIfExists(jTST, "canonAlg", SBStrUtils.EmptyString);
        
        jArray = jTST.getArrayIfExists("tstTokens");
        if (jArray != null)
        {
            count = jArray.getLength();
            for (i = 0; i < count; i++)
            {
                LItem = new TElJAdESTimestampToken();
                try
                {
                    LItem.loadFromJSON(jArray.getObject(i), mode);
                    FTokens.add_2(LItem);
                }
                catch (Throwable e)
                {
                    // The token that failed has not been added, so it is freed and the error
                    // passed on; tokens loaded before it remain in the list.
                    Object[] holder = {LItem};
                    SBUtils.freeAndNil(holder);
                    LItem =  (TElJAdESTimestampToken) holder[0];
                    throw e;
                }
            }
        }
    }
    
    
    
    @Override
    public TElJsonObject saveToJSON(short mode)
    {
        TElJsonObject Result = new TElJsonObject();
        TElJsonArray jArray;
        int i;
        int count;
        
        // The name is always passed to saveStringToJSON, even when it is empty.
        SBJWCrypto.saveStringToJSON(Result, "canonAlg", FCanonAlg);
        // "tstTokens" is written only when at least one token exists, so an empty list produces no
        // array member.
        if (FTokens.getCount() > 0)
        {
            jArray = new TElJsonArray();
            try
            {
                count = FTokens.getCount();
                for (i = 0; i < count; i++)
                    jArray.append(((TElJAdESTimestampToken)FTokens.getItem(i)).saveToJSON(mode));
                
                Result.setValue("tstTokens", jArray);
            }
            catch (Throwable e)
            {
            // If a token fails to save, the array built so far is freed before the error is passed
            // on.
            Object[] holder = {jArray};
            SBUtils.freeAndNil(holder);
            jArray =  (TElJsonArray) holder[0];
            throw e;
            }
        }
        return Result;
    }
    
    
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    
    
    public String getCanonicalizationAlgorithm()
    {
        return FCanonAlg;
    }
    
    public void setCanonicalizationAlgorithm(String Value)
    {
        FCanonAlg = Value;
    }
    
    public static void fpc_init_typed_consts_helper() {
    }

}
