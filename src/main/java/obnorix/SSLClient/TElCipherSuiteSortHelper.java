/*
 * Carries one cipher suite's public and private indexes together with the SSL object that holds
 * their priorities, giving TCipherSuiteSortFuncClass what it needs to rank that suite.
 */
package obnorix.SSLClient;

import org.freepascal.rtl.TObject;

import obnorix.SSLCommon.TElSSLClass;

class TElCipherSuiteSortHelper extends TObject
{
    protected TElSSLClass FSSLClass;
    protected int FPublicIndex;
    protected int FPrivateIndex;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElCipherSuiteSortHelper(int FPublicIndex, int FPrivateIndex, TElSSLClass FSSLClass)
    {
        this.FSSLClass = FSSLClass;
        this.FPublicIndex = FPublicIndex;
        this.FPrivateIndex = FPrivateIndex;

    }
    public TElCipherSuiteSortHelper()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
