/*
 * Wraps an optional TElAlgorithmIdentifier along with raw key bytes. The algorithm is null until
 * it is set, and both clear and Destroy free it.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElSubjectPublicKeyInfo extends TObject
{
    /**
     * Null until assigned; the methods that dereference it check for null first.
     */
    TElAlgorithmIdentifier FAlgorithm;
    byte[] FFullData;
    byte[] FRawData;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        if (FAlgorithm != null)
        {
            {
                Object[] stmp1 = new Object[]{FAlgorithm};
                SBUtils.freeAndNil(stmp1);
                FAlgorithm = (TElAlgorithmIdentifier)stmp1[0];
            }
        }
        super.Destroy();
    }

    public final byte[] getRawData()
    {
        return FRawData;
    }

    public final int getPublicKeyAlgorithm()
    {
        // With no algorithm set, returns the fixed value 32767 instead of calling getAlgorithm.
        if (FAlgorithm == null)
            return 32767;
        else
            return FAlgorithm.getAlgorithm();
    }

    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier()
    {
        return FAlgorithm;
    }

    /**
     * Frees only the algorithm object; FRawData and FFullData keep their values.
     */
    public final void clear()
    {
        if (FAlgorithm != null)
        {
            {
                Object[] stmp1 = new Object[]{FAlgorithm};
                SBUtils.freeAndNil(stmp1);
                FAlgorithm = (TElAlgorithmIdentifier)stmp1[0];
            }
        }
    }

    public TElSubjectPublicKeyInfo()
    {
        FAlgorithm = null;
    }
}
