/*
 * A CRL that keeps its DER binary and parses it again on each lookup. internalLoadCRL checks the
 * outer three-element SEQUENCE and hands its first element, the certificate and an output slot to
 * parseCertList. It then records where that element lies, compares the second element with
 * FSignatureAlgorithm and stores the signature bits. On success it keeps its own copy of the input
 * in FCRLBinary, which is the only data getCertItem and isPresent read.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public class TElRawCRL extends TElAbstractCRL 
{
    /**
     * Both constructors turn off delayed loading and select the legacy load mode.
     */
    public TElRawCRL(TSBBaseObject owner) 
    {
        super();
        FUseDelayedLoad = false;
        FUseLegacyLoadMode = true;
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
        
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElRawCRL() 
    {
        super();
        FUseDelayedLoad = false;
        FUseLegacyLoadMode = true;
    }
    
    @Override
    public void Destroy() 
    {
        super.Destroy();
    }
    
    @Override
    public void assign(TElAbstractCRL crl) 
    {
        super.assign(crl);
    }
    
    @Override
    public TElAbstractCRL clone_2() 
    {
        // If assign throws, the half-built copy is freed before the exception propagates.
        TElAbstractCRL result = new TElRawCRL(null);
        
        try
        {
            result.assign(this);
        }
        catch (Throwable e)
        {
            Object[] resultPtr = {result};
            SBUtils.freeAndNil(resultPtr);
            result = (TElAbstractCRL) resultPtr[0];
            throw e;
        }
        
        return result;
    }
    
    @Override
    protected boolean addItemToList(TElRevocationItem item) 
    {
        return false;
    }
    
    /**
     * Returns 0 on success, 8705 for a malformed outer structure or signature element, 8708 for an
     * unusable algorithm element or one that differs from FSignatureAlgorithm, or the nonzero code
     * from parseCertList; iterator[0] is cleared first and then receives whatever parseCertList
     * sets.
     */
    protected final int internalLoadCRL(byte[] data, boolean sortCerts, TElX509Certificate trustedCert, TElRevocationItem[] iterator) 
    {
        int result = 8705;
        boolean beenFree = false;
        
        iterator[0] = null;
        TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // The input must decode to exactly one top-level element.
            if ((tag.loadFromBufferSingle(data) == -1) || (tag.getCount() !=  1)) 
            {
                return result;
            }
            
            TElASN1ConstrainedTag outerTag = (TElASN1ConstrainedTag) tag.getField(0);
            
            // 48 is the ASN.1 SEQUENCE tag
            if (!outerTag.getIsConstrained() || ((outerTag.getTagId() & 0xff) !=  48) || (outerTag.getCount() !=  3) || !outerTag.getField(0).getIsConstrained()) {
                return result;
            }
            
            TElASN1ConstrainedTag tbsCertList = (TElASN1ConstrainedTag) outerTag.getField(0);
            {
                // parseCertList takes an array slot, so its item comes back through a one-element
                // copy.
                TElRevocationItem[] copy0 = {iterator[0]};
                result = parseCertList(tbsCertList, sortCerts, trustedCert, copy0);
                iterator[0] = copy0[0];
            }
            
            if (result != 0) 
            {
                return result;
            }
            
            // The offset and size of the first element are recorded only after parseCertList has
            // returned 0.
            this.FTBSOffset = (int) outerTag.getField(0).getTagOffset();
            this.FTBSLen = (int) outerTag.getField(0).getTagSize();
            
            if (!outerTag.getField(1).getIsConstrained()) 
            {
                return 8708;
            }
            
            TElAlgorithmIdentifier algId;
            try
            {
                algId = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) outerTag.getField(1));
            }
            catch (Exception e)
            {
                // The shared handler decides: a true result rethrows the exception, and false
                // turns it into error 8708.
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID())) 
                {
                    throw e;
                }
                else 
                {
                    return 8708;
                }
            }
            
            // The algorithm object is only needed for this comparison, so it is freed on both the
            // mismatch and the match path.
            if (!algId.equals(this.FSignatureAlgorithm)) 
            {
                {
                    Object[] algIdPtr = {algId};
                    SBUtils.freeAndNil(algIdPtr);
                    algId = (TElAlgorithmIdentifier) algIdPtr[0];
                }
                
                return 8708;
            }
            
            {
                Object[] algIdPtr = {algId};
                SBUtils.freeAndNil(algIdPtr);
                algId = (TElAlgorithmIdentifier) algIdPtr[0];
            }
            
            // the signature must be a primitive BIT STRING
            if (outerTag.getField(2).getIsConstrained() || ((outerTag.getField(2).getTagId() & 0xff) !=  3)) 
            {
                return 8705;
            }
            this.FSignature = ((TElASN1SimpleTag) outerTag.getField(2)).getContent();
            
            // The first content byte of a BIT STRING counts its unused bits; when it is zero it is
            // dropped, so content 00 AB CD becomes AB CD.
            if ((FSignature != null ? FSignature.length : 0) > 0 && ((FSignature[0] & 0xff) ==  0)) 
            {
                this.FSignature = SBBufferUtils.cloneArray(this.FSignature, 1, (FSignature != null ? FSignature.length : 0) - 1);
            }
            
            result = 0;
            // The finally block runs on every return, but it copies data into FCRLBinary only when
            // this flag marks the success path.
            beenFree = true;
            return result;
        }
        finally
        {
            Object[] tagPtr = {tag};
            SBUtils.freeAndNil(tagPtr);
            tag = (TElASN1ConstrainedTag) tagPtr[0];
            // When data already is FCRLBinary, as in getCertItem, the buffer is kept rather than
            // released and copied again.
            if (beenFree && (FCRLBinary != data)) 
            {
                {
                    byte[][] crlBinaryPtr = new byte[1][];
                    
                    crlBinaryPtr[0] = FCRLBinary;
                    SBUtils.releaseArray(crlBinaryPtr);
                    FCRLBinary = crlBinaryPtr[0];
                }
                FCRLBinary = SBBufferUtils.cloneArray(data);
            }
            
        }
    }
    
    @Override
    public boolean isPresent(TElX509Certificate trustedCert) 
    {
        // The item is only needed for the null test and is freed straight away.
        TElRevocationItem item = getCertItem(trustedCert);
        boolean result = item !=  null;
        
        {
            Object[] itemPtr = {item};
            SBUtils.freeAndNil(itemPtr);
            item = (TElRevocationItem) itemPtr[0];
        }
        
        return result;
    }
    
    @Override
    public TElRevocationItem getCertItem(TElX509Certificate trustedCert) 
    {
        TElRevocationItem result = null;
        byte[] crlBuf = this.FCRLBinary;
        TElRevocationItem[] itemPtr = {result};
        // Parses the stored binary again on each call; any nonzero code gives null, and so does a
        // successful parse that sets no item.
        int errCode = this.internalLoadCRL(crlBuf, false, trustedCert, itemPtr);
        result = itemPtr[0];
        
        if (errCode !=  0) 
        {
            return null;
        }
        
        return result;
    }
}
