/*
 * Orders TElCipherSuiteSortHelper objects for cipher-suite sorting by the priorities that each
 * helper's own SSL object gives to its public and private suite indexes. Any other object type
 * fails with a ClassCastException at the casts.
 */
package obnorix.SSLClient;

import java.util.Comparator;

import org.freepascal.rtl.TObject;

class TCipherSuiteSortFuncClass extends TObject implements Comparator
{
	static
	{
        fpc_init_typed_consts_helper();
	}
   
    @Override
    public final int compare(Object a, Object b)
    {
        TElCipherSuiteSortHelper Helper1 = (TElCipherSuiteSortHelper)a;
        TElCipherSuiteSortHelper Helper2 = (TElCipherSuiteSortHelper)b;
        // higher public priority first; ties are broken by lower private priority first
            int Result = Helper2.FSSLClass.getCipherSuitePriority((short)Helper2.FPublicIndex) - Helper1.FSSLClass.getCipherSuitePriority((short)Helper1.FPublicIndex);
        // For example, a public priority of 5 for a and 3 for b gives 3 - 5 = -2, so a sorts
        // first; only equal public priorities reach the private comparison.
        if( Result == 0 )
        {
            Result = Helper1.FSSLClass.getCipherSuitePriority((short)Helper1.FPrivateIndex) - Helper2.FSSLClass.getCipherSuitePriority((short)Helper2.FPrivateIndex);
        }
        return Result;
    }

    public TCipherSuiteSortFuncClass()
    {
    }
	public static void fpc_init_typed_consts_helper()
	{
	}
}
