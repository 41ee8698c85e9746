/*
 * Pairs a hash of an encoded CRL with an identifier (issuer, thisUpdate time and CRL number), so
 * that a CRL can be referenced and later checked against the reference. import_ fills both parts
 * from a live CRL. crlMatches recomputes the hash with the stored algorithm and then compares
 * hash, time and number. loadFromTag and saveToTag move the same two parts to and from an ASN.1
 * SEQUENCE. Both parts are created in the constructor and freed in Destroy, so the getters hand
 * out shared references that callers must not free.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;

//
// CMS CRL Validated Identifier
//
public class TElCMSCRLValidatedID extends TObject {
    protected TElCMSHash FCRLHash;
    protected TElCMSCRLIdentifier FCRLIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        {   Object holder[] = {this.FCRLHash}; SBUtils.freeAndNil(holder); this.FCRLHash = (TElCMSHash)holder[0]; }
        {   Object holder[] = {this.FCRLIdentifier}; SBUtils.freeAndNil(holder); this.FCRLIdentifier = (TElCMSCRLIdentifier)holder[0]; }
        super.Destroy();
    }
    
    public TElCMSCRLValidatedID() {
        super();
        this.FCRLHash = new TElCMSHash();
        this.FCRLIdentifier = new TElCMSCRLIdentifier();
    }
    
    /**
     * Captures a reference to crl: its full encoding is hashed with hashAlg, with the algorithm
     * parameters cleared, and its issuer, thisUpdate and CRL number are copied into the
     * identifier.
     */
    public final void import_(TElAbstractCRL crl, int hashAlg) {
        byte[] data = new byte[0];
        try {
            this.FCRLHash.FHashAlgorithm = hashAlg;
            this.FCRLHash.FHashAlgorithmParams = SBUtils.emptyArray();
            
            // saveToBuffer is called twice: the first call on the empty buffer only reports the
            // needed size, and the second fills the buffer once it has been resized to that size.
            int[] size = {0};
            crl.saveToBuffer(data, size);
            data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
            crl.saveToBuffer(data, size);
            
            // Exactly size[0] bytes of the encoding are hashed, so crlMatches must encode the CRL
            // the same way to reach an equal value.
            TElHashFunction hash = new TElHashFunction(hashAlg, (TElCustomCryptoProvider)null);
            try {
                hash.update(data, 0, size[0]);
                this.FCRLHash.FHashValue = hash.finish();
            }
            finally {
                {   Object holder[] = {hash}; SBUtils.freeAndNil(holder); hash = (TElHashFunction)holder[0]; }
            }
            this.FCRLIdentifier.FIssuer.assign(crl.getIssuer());
            this.FCRLIdentifier.FTime = crl.getThisUpdate();
            
            // bit 4 of the included extensions marks the CRL number
            if ((crl.getExtensions().getIncluded() & 4) != 4) {
                // -1 records that the CRL carried no CRL number extension.
                this.FCRLIdentifier.FNumber = -1;
            }
            else {
                this.FCRLIdentifier.FNumber = crl.getExtensions().getCRLNumber().getNumber();
            }
        }
        finally {
            {   byte[][] dataHolder = new byte[][] {data}; SBUtils.releaseArray(dataHolder); data = dataHolder[0]; }
        }
    }
    
    /**
     * Returns true only when the recomputed hash equals the stored one and the time and number
     * agree with the identifier. Any exception goes to defaultExceptionHandler and, unless
     * rethrown, yields false.
     */
    public final boolean crlMatches(TElAbstractCRL crl) {
        boolean Result = false;
        byte[] data = new byte[0];
        byte[] calcHash = new byte[0];
        
        try {
            try {
                int[] size = {0};
                crl.saveToBuffer(data, size);
                data = (byte[])system.fpc_setlength_dynarr_generic(data, new byte[size[0]], false, true);
                crl.saveToBuffer(data, size);
                
                // Uses the algorithm stored by import_ or loadFromTag rather than a caller choice,
                // so the two hashes are comparable.
                TElHashFunction hash = new TElHashFunction(this.FCRLHash.FHashAlgorithm, (TElCustomCryptoProvider)null);
                try {
                    hash.update(data, 0, size[0]);
                    calcHash = hash.finish();
                }
                finally {
                    {   Object holder[] = {hash}; SBUtils.freeAndNil(holder); hash = (TElHashFunction)holder[0]; }
                }
                
                if (!SBBufferUtils.compareContent(calcHash, this.FCRLHash.FHashValue)) {
                    return Result;
                }
                
                // A stored time equal to OLE date 0 acts as a wildcard; otherwise it must equal
                // the CRL's thisUpdate exactly.
                if ((this.FCRLIdentifier.FTime.compareTo(crl.getThisUpdate()) != 0) && (this.FCRLIdentifier.FTime.compareTo(SBDateUtils.dateTimeFromOADate(0)) != 0)) {
                    return Result;
                }
                
                // A number mismatch rejects the CRL only when the CRL has a number extension and
                // the stored number is not 0. For example, stored 5 against CRL 6 fails, stored 0
                // against CRL 6 passes, and a CRL without the extension skips the check.
                if (((crl.getExtensions().getIncluded() & 4) == 4) && (crl.getExtensions().getCRLNumber().getNumber() != this.FCRLIdentifier.FNumber)) {
                    if (this.FCRLIdentifier.FNumber != 0) {
                        return Result;
                    }
                }
                Result = true;
            }
            catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
                Result = false;
            }
        }
        finally {
            {   byte[][] dataHolder = new byte[][] {data}; SBUtils.releaseArray(dataHolder); data = dataHolder[0]; }
            {   byte[][] hashHolder = new byte[][] {calcHash}; SBUtils.releaseArray(hashHolder); calcHash = hashHolder[0]; }
        }
        
        return Result;
    }
    
    protected final void loadFromTag(TElASN1ConstrainedTag tag) {
        // Accepts only a SEQUENCE (tag 0x30) with one or two fields, the hash and then optionally
        // the identifier; anything else raises error 9220.
        if (((((tag.getTagId()) & 0xFF) != (48)) || (tag.getCount() < 1) || (tag.getCount() > 2))) {
            throw new EElCMSError(9220, "Invalid CRL validated ID");
        }
        this.FCRLHash.loadFromTag(tag.getField(0));
        if (tag.getCount() > 1) {
            // A second field that is not a constructed SEQUENCE is ignored, leaving the current
            // identifier unchanged.
            if (tag.getField(1).checkType((byte)48, true)) {
                this.FCRLIdentifier.loadFromTag((TElASN1ConstrainedTag)tag.getField(1));
            }
        }
    }
    
    protected final void saveToTag(TElASN1ConstrainedTag tag) {
        tag.setTagId((byte)48);
        
        TElASN1ConstrainedTag field = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
        this.FCRLHash.saveToTag(field);
        // The identifier is written only when its issuer has at least one entry; otherwise the
        // SEQUENCE holds just the hash.
        if (this.FCRLIdentifier.FIssuer.getCount() > 0) {
            TElASN1ConstrainedTag identifierField = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
            this.FCRLIdentifier.saveToTag(identifierField);
        }
    }

    public static void fpc_init_typed_consts_helper() {}
    
    public TElCMSHash getCRLHash() {
        TElCMSHash result = this.FCRLHash;
        return result;
    }

    
    public TElCMSCRLIdentifier getCRLIdentifier() {
        TElCMSCRLIdentifier result = this.FCRLIdentifier;
        return result;
    }


}
