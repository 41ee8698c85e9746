/*
 * Collects revocation data: certificates in a memory storage, CRL objects, raw OCSP responses as
 * byte arrays, and a distinguished-name set of other information. CRL objects come from the CRL
 * factory and are owned by FCRLs, so removing, clearing and Destroy free them. OCSP responses are
 * plain byte arrays in a byte-array list. assign copies another instance's data, either replacing
 * or appending to the current contents.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCRL;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;

public class TElPDFPublicKeyRevocationInfo extends TSBBaseObject  
{
    public final int addCRL()
    {
        // Appends an empty default CRL and returns its index; callers fill it through
        // getCRL(index), as assign does.
        return FCRLs.add_2(SBCRL.crlObjectFactory().createDefaultCRLObject());
    }

    public final void removeCRL(int Index)
    {
        // Index must be a valid position in FCRLs. The CRL is freed before its slot is removed.
        Object[] obj = {(TElCertificateRevocationList) FCRLs.getItem(Index)};
        SBUtils.freeAndNil(obj);
        FCRLs.removeAt(Index);
    }

    public final void clearCRLs()
    {
        Object[] obj;
        for (int i = 0, stop = FCRLs.getCount() - 1; i <= stop; i++)
        {
            obj = new Object[]{(TElCertificateRevocationList) FCRLs.getItem(i)};
            // The slot is nulled before the CRL is freed, so FCRLs never refers to a freed object.
            FCRLs.setItem(i, null);
            SBUtils.freeAndNil(obj);
        }

        FCRLs.clear();
    }

    public final boolean containsCRL(TElAbstractCRL Value)
    {
        boolean result = false;
        for (int i = 0, stop = FCRLs.getCount() - 1; i <= stop; i++)
        {
            // Stops at the first CRL that sameCRL reports equal. An empty list gives false.
            if (getCRL(i).sameCRL(Value, true))
            {
                result = true;
                return result;
            }
        }

        result = false;
        return result;
    }

    public final int addOCSPResponse()
    {
        // Appends an empty entry and returns its index for a following setOCSPResponse.
        return FOCSPResponses.add(SBUtils.emptyArray());
    }

    public final void removeOCSPResponse(int Index)
    {
        FOCSPResponses.delete(Index);
    }

    public final void clearOCSPResponses()
    {
        FOCSPResponses.clear();
    }

    public final boolean containsOCSPResponse(byte[] Value)
    {
        boolean result = false;
        byte[] buffer = SBUtils.emptyArray();
        int bufferSize = 0;
        // A null Value counts as length zero. Each stored response is compared by length first,
        // and only a same-length response has its bytes compared.
        bufferSize = Value == null ? 0 : Value.length;
        try
        {
            for (int i = 0, stop = getOCSPResponseCount() - 1; i <= stop; i++)
            {
                buffer = getOCSPResponse(i);
                if ((buffer == null ? 0 : buffer.length) == bufferSize)
                {
                    if (SBBufferUtils.compareMem(Value, 0, buffer, 0, bufferSize))
                    {
                        result = true;
                        return result;
                    }
                }

            }

            result = false;
            return result;
        }
        finally
        {
            // The local buffer reference is passed to releaseArray on every exit, including the
            // early return.
            byte[][] refArr_0 = new byte[1][];
            system.fpc_initialize_array_dynarr(refArr_0,0);
            refArr_0[0] = buffer;
            SBUtils.releaseArray(refArr_0);
            buffer = refArr_0[0];
        }
    }

    public final TElAbstractCRL getCRL(int Index)
    {
        return (TElAbstractCRL) FCRLs.getItem(Index);
    }

    public final int getCRLCount()
    {
        return FCRLs.getCount();
    }

    public final byte[] getOCSPResponse(int Index)
    {
        return FOCSPResponses.getItem(Index);
    }

    public final void setOCSPResponse(int Index, byte[] Response)
    {
        FOCSPResponses.setItem(Index, Response);
    }

    public final int getOCSPResponseCount()
    {
        return FOCSPResponses.getCount();
    }

    public final void clear()
    {
        FCertificates.clear();
        clearCRLs();
        clearOCSPResponses();
        FOtherInfo.clear();
    }

    public final boolean isEmpty()
    {
        // True only when all four collections have a count of zero.
        return FCertificates.getCount() == 0 && FOCSPResponses.getCount() == 0 && FCRLs.getCount() == 0 && FOtherInfo.getCount() == 0;
    }

    public final void assign(TElPDFPublicKeyRevocationInfo Source)
    {
        assign(Source, true);
    }

    /**
     * With Clear false, the source's data is added after the existing entries. Source must not be
     * null.
     */
    public final void assign(TElPDFPublicKeyRevocationInfo Source, boolean Clear)
    {
        if (Clear)
        {
            clear();
        }

        Source.FCertificates.exportTo(FCertificates);
        for (int i = 0, stop = Source.FCRLs.getCount() - 1; i <= stop; i++)
        {
            int index = addCRL();
            try
            {
                // Each source CRL is copied into a freshly created slot instead of sharing the
                // source's object.
                getCRL(index).assign((TElAbstractCRL) Source.FCRLs.getItem(i));
            }
            catch (Exception E)
            {
                if (SBBaseClasses.defaultExceptionHandler(E, ""))
                {
                    throw E;
                }
                // If the copy fails and the default handler does not rethrow, the half-filled slot
                // is removed so that CRL is skipped.
                removeCRL(index);
            }

        }

        for (int i = 0, stop = Source.FOCSPResponses.getCount() - 1; i <= stop; i++)
        {
            // Each source response is appended as an empty entry and then set from the source.
            setOCSPResponse(addOCSPResponse(), Source.getOCSPResponse(i));
        }

        FOtherInfo.assign(Source.FOtherInfo);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    protected ArrayList FCRLs = new ArrayList();
    protected TElByteArrayList FOCSPResponses = new TElByteArrayList();
    protected TElRelativeDistinguishedName FOtherInfo = new TElRelativeDistinguishedName();
    protected TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);

    static
    {
        fpc_init_typed_consts_helper();
    }
    
    // Properties

    public TElMemoryCertStorage getCertificates()
    {
        return FCertificates;
    }

    public TElRelativeDistinguishedName getOtherInfo()
    {
        return FOtherInfo;
    }

    //Public methods and constuctors of TElPDFPublicKeyRevocationInfo object
    @Override
    public void Destroy()
    {
        Object[] obj;
        // The clear methods walk FCRLs and FOCSPResponses, so they run before those lists are
        // freed.
        clearCRLs();
        clearOCSPResponses();
        obj = new Object[]{FCertificates};
        SBUtils.freeAndNil(obj);
        FCertificates = (TElMemoryCertStorage)obj[0];
        obj = new Object[]{FCRLs};
        SBUtils.freeAndNil(obj);
        FCRLs = (ArrayList)obj[0];
        obj = new Object[]{FOCSPResponses};
        SBUtils.freeAndNil(obj);
        FOCSPResponses = (TElByteArrayList)obj[0];
        obj = new Object[]{FOtherInfo};
        SBUtils.freeAndNil(obj);
        FOtherInfo = (TElRelativeDistinguishedName)obj[0];
        super.Destroy();
    }

}
