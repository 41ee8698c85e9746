/*
 * Keeps an ordered list of certificate group objects and converts it to and from a binary stream.
 * Entries come in through the two addCertificate overloads, insertCertificate or loadFromStream.
 * The store frees each group it holds when deleteCertificate or clear runs and on Destroy, so
 * callers should not free groups they have handed over. loadFromStream checks a zero version and a
 * fixed file-type value, then parses groups until a zero marker. saveToStream writes the same
 * header, every group in index order, and three zero words as terminator.
 */
package obnorix.Office;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElOfficeDocSigSerializedCertStore extends TElOfficeBinaryObject
{
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * The store owns its entries: clear, deleteCertificate and Destroy free each group they drop.
     */
    ArrayList FCertificateList = new ArrayList();
    
    public final int addCertificate(byte[] certificate)
    {
        int result = 0;
        // Null and zero-length input both return -1 without touching the list.
        if ((certificate != null? certificate.length : 0) <= 0)
            return -1;
        TElOfficeCertStoreCertificateGroup cert = new TElOfficeCertStoreCertificateGroup();
        cert.setEncodingType((byte)(1));
        cert.setCertificateData(certificate);
        result = FCertificateList.add_2(cert);
        return result;
    }
    
    public final int addCertificate(TElOfficeCertStoreCertificateGroup value)
    {
        int result = 0;
        // A null group returns -1; otherwise the group is handed to the list, and the store frees
        // it later in clear, deleteCertificate or Destroy.
        if (value == null)
            return -1;
        result = FCertificateList.add_2(value);
        return result;
    }
    
    public final void clear()
    {
        int i = 0;
        // j starts at -1 and is incremented before use, so the loop visits 0..count-1; with an
        // empty list i is -1 and the loop is skipped.
        int j = -1;
        i = FCertificateList.getCount() - 1;
        if (i >= 0)
            
            do
            {
                j += 1;
                ((TElOfficeCertStoreCertificateGroup)(FCertificateList.getItem(j))).Free();
                // Each group is freed and its slot nulled before the list itself is emptied.
                FCertificateList.setItem(j, null);
            }
            
        while (!(j >= i)); // repeat
        FCertificateList.clear();
    }
    
    public final void deleteCertificate(int index)
    {
        // Valid indexes are 0..count-1; with 3 entries, index 3 or -1 raises EElOfficeError before
        // anything is freed.
        if (index < 0 || FCertificateList.getCount() <= index)
            throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
        ((TElOfficeCertStoreCertificateGroup)(FCertificateList.getItem(index))).Free();
        FCertificateList.removeAt(index);
    }
    
    @Override
    public void Destroy()
    {Object[] tempObject;
        // Groups are freed before the list, so none are left behind when the list goes.
        this.clear();
        tempObject = new Object [] { FCertificateList };
        SBUtils.freeAndNil(tempObject);
        FCertificateList = (ArrayList)(tempObject[0]);
        super.Destroy();
    }
    
    final int getCertificateCount()
    {
        int result = 0;
        result = FCertificateList.getCount();
        return result;
    }
    
    public final TElOfficeCertStoreCertificateGroup getCertificate(int index)
    {
        TElOfficeCertStoreCertificateGroup result = null;
        if (index < 0 || FCertificateList.getCount() <= index)
            throw new EElOfficeError(733187, "Index out of bounds (%d)", index);
        result = (TElOfficeCertStoreCertificateGroup)(FCertificateList.getItem(index));
        return result;
    }
    
    public final void insertCertificate(int index, TElOfficeCertStoreCertificateGroup value)
    {
        // A null value is ignored; the index goes straight to the list's insert.
        if (value != null)
            FCertificateList.insert(index, value);
    }
    
    @Override
    public void loadFromStream(TElStream stream)
    {
        int V = 0;
        long S = 0;
        TElOfficeCertStoreCertificateGroup A = null;
        Object[] tempObject;
        // Existing entries are freed first, so a failed load leaves only the groups parsed before
        // the error.
        this.clear();
        if (stream == null)
            throw new EElOfficeReadError(733956, "No Stream Available");
        // The header is two 32-bit words: the version, which must be 0, then the fixed file-type
        // value that saveToStream also writes.
        V = readUInt32(stream) & 0xFFFFFFFF;
        if (V != 0)
            throw new EElOfficeReadError(733971, "Invalid DocSigSerializedCertStore version");
        V = readUInt32(stream) & 0xFFFFFFFF;
        if (V != 1414677827)
            throw new EElOfficeReadError(733972, "Invalid DocSigSerializedCertStore file type");
        S = stream.getPosition();
        while (true)
        {
            // Peeks one word: a zero is the end marker, anything else belongs to the next group,
            // so the position is rewound to S and the group parses from its own start.
            V = readUInt32(stream) & 0xFFFFFFFF;
            if (V == 0)
                break;
            stream.setPosition(S);
            A = new TElOfficeCertStoreCertificateGroup();
            try
            {
                // A group is added only after it parses; if parsing throws, it is freed here and
                // the error rethrown.
                A.loadFromStream(stream);
                FCertificateList.add_2(A);
            }            catch (java.lang.Throwable e)
            {
                tempObject = new Object[] { A };
                SBUtils.freeAndNil(tempObject);
                A = (TElOfficeCertStoreCertificateGroup)(tempObject[0]);
                throw e;
            }
            S = stream.getPosition();
        } // repeat
        // The end marker is three zero words in total: the one that stopped the loop and these
        // two.
        if ((readUInt32(stream) & 0xFFFFFFFF) != 0 || (readUInt32(stream) & 0xFFFFFFFF) != 0)
            throw new EElOfficeReadError(733974, "Invalid EndElementMarkerEntry");
    }
    
    @Override
    public void saveToStream(TElStream stream)
    {
        if (stream == null)
            throw new EElOfficeWriteError(733956, "No Stream Available");
        getBytes32(stream, 0);
        getBytes32(stream, 1414677827);
        // Loops j from 0 to count-1 and writes nothing between header and terminator when the
        // store is empty.
        int i = getCount() - 1;
        if (i >= 0)
        {
            int j = -1;
            do
            {
                ++j;
                this.getCertificate(j).saveToStream(stream);
            }
            
            while (!(j >= i)); // repeat
        }
        // These three zero words are the terminator that loadFromStream expects.
        getBytes32(stream, 0);
        getBytes32(stream, 0);
        getBytes32(stream, 0);
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public final int getCount()
    {
        return getCertificateCount();
    }
   
}
