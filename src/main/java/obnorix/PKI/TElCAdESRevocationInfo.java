/*
 * Gathers revocation data as certificates, CRLs and OCSP responses. Certificates and CRLs live in
 * memory storages that the getters expose directly. OCSP responses sit in a list of objects this
 * instance owns: addOCSPResponse stores a new object filled from its argument, and
 * removeOCSPResponse, clear and Destroy free the stored objects. assign merges another instance
 * into this one, optionally clearing first.
 */
package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TSBBaseObject;

public class TElCAdESRevocationInfo extends TSBBaseObject
{
	public TElMemoryCertStorage getCertificates()
	{
		return this.FCertificates;
	}


	public TElMemoryCRLStorage getCRLs()
	{
		return this.FCRLs;
	}


	protected TElMemoryCertStorage FCertificates;
	protected TElMemoryCRLStorage FCRLs;
	protected ArrayList FOCSPResponses;
public TElCAdESRevocationInfo()
{
    FCertificates = new TElMemoryCertStorage();
    FCRLs = new TElMemoryCRLStorage();
    FOCSPResponses = new ArrayList();
}

@Override
public void Destroy()
{
    Object [] obj = new Object[1];
    obj[0] = FCertificates;
    SBUtils.freeAndNil(obj);
    FCertificates = (TElMemoryCertStorage)obj[0];
    obj[0] = FCRLs;
    SBUtils.freeAndNil(obj);
    FCRLs = (TElMemoryCRLStorage)obj[0];
    // Each stored OCSP response is freed before the list that holds it.
    int min1 = 0;
    int max1 = FOCSPResponses.getCount() - 1;
    if (max1 >= min1)
    {
        int i = min1;
        do
        {
            ((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
            if (i == max1)
                break;
            i++;
        } while(true);
    }
    obj[0] = FOCSPResponses;
    SBUtils.freeAndNil(obj);
    FOCSPResponses = (ArrayList)obj[0];
    super.Destroy();
}

public final int addOCSPResponse(TElOCSPResponse response)
{
    int   result = 0;
    TElOCSPResponse res = null;
    // A fresh object is filled with assign, so the caller keeps its own argument and the list
    // holds a separate instance; the list index of the new entry is returned.
    res = new TElOCSPResponse();
    res.assign(response);
    result = FOCSPResponses.add_2(res);
    return result;
}

public final void removeOCSPResponse(int index)
{
    Object [] obj = new Object[1];
    // The response is freed first and its slot removed afterwards, so indexes above it shift down
    // by one.
    obj[0] = (TElOCSPResponse)FOCSPResponses.getItem(index);
    SBUtils.freeAndNil(obj);
    TElOCSPResponse resp = (TElOCSPResponse)obj[0];
    FOCSPResponses.removeAt(index);
}

public final int getOCSPResponseCount()
{
    return FOCSPResponses.getCount();
}

public final TElOCSPResponse getOCSPResponse(int index)
{
    return (TElOCSPResponse)FOCSPResponses.getItem(index);
}

public final void clear()
{
    FCertificates.clear();
    FCRLs.clear();

    // Responses are freed one by one and then the list is emptied, so no freed object stays
    // reachable through getOCSPResponse.
    int min1 = 0;
    int max1 = FOCSPResponses.getCount() - 1;
    if (max1 >= min1)
    {
        int i = min1;
        do
        {
            ((TElOCSPResponse)FOCSPResponses.getItem(i)).Free();
            if (i == max1)
                break;
            i++;
        } while(true);
    }
    FOCSPResponses.clear();
}

public final void assign(TElCAdESRevocationInfo info, boolean clearBefore)
{
    if (clearBefore)
        clear();

    // Without clearBefore, contents are added to what is already held; assigning the same source
    // twice leaves each of its OCSP responses in the list twice.
    info.FCertificates.exportTo(FCertificates);
    info.FCRLs.exportTo(FCRLs);

    int min1 = 0;
    int max1 = info.getOCSPResponseCount() - 1;
    if (max1 >= min1)
    {
        int i = min1;
        do
        {
            addOCSPResponse(info.getOCSPResponse(i));
            if (i == max1)
                break;
            i++;
        } while(true);
    }
}

public static void fpc_init_typed_consts_helper() { }

static {
	fpc_init_typed_consts_helper();
}
}
