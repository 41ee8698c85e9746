/*
 * Keeps a list of certificate retriever factories and picks one for a given location. Each factory
 * is registered once and checked in registration order by findCertificateRetrieverByLocation,
 * which returns a client from the first factory that supports the location.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateRetrieverManager extends org.freepascal.rtl.TObject
{
    ArrayList FFactoryList = new ArrayList();

    public void Destroy()
    {
        Object[] os = {FFactoryList};
        SBUtils.freeAndNil(os);
        FFactoryList = (ArrayList)os[0];
        super.Destroy();
    }

    /**
     * Returns null when no factory supports the location or none are registered. The owner is
     * passed to the chosen factory's getClientInstance.
     */
    public final TElCustomCertificateRetriever findCertificateRetrieverByLocation(TSBGeneralName location, String cRLLDAPAttrList, org.freepascal.rtl.TObject owner)
    {
        TElCustomCertificateRetriever retr = null;
        int i = FFactoryList.getCount()-1;
        if (i >= 0)
        {
            int j = -1;
            do
            {
                j++;
                TElCustomCertificateRetrieverFactory factory = (TElCustomCertificateRetrieverFactory)(FFactoryList.getItem(j));
                if (factory.supportsLocation(location, cRLLDAPAttrList))
                {
                    retr = factory.getClientInstance(owner);
                    break;
                }
            }
            while (!(i <= j));
        }
        return retr;
    }

    /**
     * Registering the same factory twice keeps only the first entry, so its place in the search
     * order is unchanged.
     */
    public final void registerCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory factory)
    {
        if ((FFactoryList.indexOf(factory) < 0))
        {
            FFactoryList.add_2(factory);
        }
    }

    public final void unregisterCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory factory)
    {
        FFactoryList.remove(factory);
    }


    public static void fpc_init_typed_consts_helper(){}


    static
    {
        fpc_init_typed_consts_helper();
    }
}
