package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;

/**
 * Signature-level wrapper around a PKCS#7 signer; FSubject links to the enclosing message or, for
 * countersignatures, to another TElCMSSignature, and the imprint code walks that chain upward.
 */
public class TElCMSSignature extends TObject {
    protected TElPKCS7Signer FPKCS7Signer;
    protected TObject FSubject;
    protected TElCMSRevocationRefs FRevocationRefs;
    protected boolean FPreserveUnsignedAttributes;
    protected int FSigningOptions;

    /**
     * Computes the digest a validation timestamp of the given type covers. The return value is the
     * main hash. When calcBuggyValue is set, buggyTSValue[0] and plainTSValue[0] receive
     * alternative digests; plainTSValue[0] stays empty unless a third hash was kept in tmp. A
     * limitTime equal to OA date 0.0 means no time limit. A tsIndex of -1 means every archive
     * timestamp is included. atsHashIndex[0] is either checked or filled in.
     */
    protected final byte[] calculateValidationTimestampImprint(TSBCMSTimestampType type, int hashAlgorithm, int tsIndex, boolean calcBuggyValue, byte[][] buggyTSValue, byte[][] plainTSValue, Date limitTime, byte[][] atsHashIndex) {
        try
        {
        CalcState state = new CalcState();
        byte[] envatt = new byte[0];
        TElHashFunction tmp = null;
        TObject subject;
        IElPKCS7SignedDataCommon sd;
        int i;
        int j;
        TElClientTSPInfo info;

        state.hiddenFunc = null;
        state.hiddenBuggyFunc = null;
        state.hiddenTmpAttrs = null;
        state.owner = this;
        state.HashAlgorithm = hashAlgorithm;
        state.CalcBuggyValue = calcBuggyValue;
        // Clear the plain value up front, so callers see an empty array rather than stale data for
        // types that never produce one.
        plainTSValue[0] = SBUtils.emptyArray();
        // Func and BuggyFunc are created for every type and freed in the outer finally, even when
        // a branch never feeds BuggyFunc.
        state.Func = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);
        state.BuggyFunc = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);

        try
        {
            switch (type.fpcOrdinal())
            {
                case 1 : { // ES-C timestamp
                    byte[] encryptedDigest = state.owner.FPKCS7Signer.getEncryptedDigest();
                    state.Func.update(encryptedDigest);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(encryptedDigest);

                    // signature timestamps and references go into a copy of the main hash
                    tmp = (TElHashFunction) state.Func.clone();

                    if (state.owner.getTimestampCount() > 0)
                    {
                        j = state.owner.getTimestampCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            // Only timestamps taken at or before limitTime count, so a later
                            // signature timestamp cannot change the imprint of an earlier ES-C
                            // timestamp.
                            if ((limitTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ||    
                                (state.owner.getTimestamp(i).getInfo().getTime().compareTo(limitTime) <= 0))
                            {
                                byte[] tsToken = state.owner.getTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), tsToken, "01-signature-timestamp", tmp, true);
                            }
                        }
                    }
                   
                    // Must run before the revocation references are serialised below, because
                    // these settings change their encoding.
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }
                    
                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "02-certificate-references", tmp, true);
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "03-revocation-references", tmp, true);
                    
                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        // Unless unsigned attributes are kept as received, they are re-serialised
                        // from the current object state, so the hash follows the in-memory values.
                        if (!state.owner.FPreserveUnsignedAttributes)
                            state.owner.saveUnsignedAttributes(state.TmpAttrs);
                        else
                            state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);
                            
                        // Sorting gives a fixed attribute order, so the hash does not depend on
                        // the order the attributes were stored in.
                        state.TmpAttrs.sortLexicographically();
                               
                        j = state.TmpAttrs.getCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN))
                            {                        
                                info = new TElClientTSPInfo();
                                try
                                {
                                    // A timestamp attribute with no values leaves info unparsed,
                                    // and its time is then compared against limitTime as is.
                                    if ((state.TmpAttrs.getValue(i).getCount() > 0))
                                        info.parseCMS(state.TmpAttrs.getValue(i).getItem(0), false);
                                        
                                    if ((limitTime.compareTo(SBDateUtils.dateTimeFromOADate(0.0)) == 0) ||
                                        (info.getTime().compareTo(limitTime) <= 0))
                                    {
                                        hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), state.TmpAttrs.getValue(i).getItem(0), "101-signature-timestamp", state.Func, false);                                            
                                    }
                                }
                                finally
                                {
                                    Object[] freedInfo = {info};
                                    SBUtils.freeAndNil(freedInfo);
                                    info = (TElClientTSPInfo) freedInfo[0];
                                }
                            }
                            else
                            {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS))
                                {
                                    // getItem(0) assumes every certificate or revocation refs
                                    // attribute holds at least one value.
                                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), state.TmpAttrs.getValue(i).getItem(0), "xxx", state.Func, false);                                        
                                }
                                else
                                {
                                    if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS))
                                    {
                                        hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS), state.TmpAttrs.getValue(i).getItem(0), "yyy", state.Func, false);                                            
                                    }
                                }
                            }
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    // the copy becomes the buggy hash, the former buggy hash gives the plain value
                    TElHashFunction buggyFunc = state.BuggyFunc;
                    state.BuggyFunc = tmp;
                    tmp = buggyFunc;
                    break;
                }
                case 2 : { // CertCRL timestamp
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }

                    // references go into a copy of the main hash
                    tmp = (TElHashFunction) state.Func.clone();

                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", tmp, true);
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", tmp, true);

                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        if (!state.owner.FPreserveUnsignedAttributes)
                            state.owner.saveUnsignedAttributes(state.TmpAttrs);
                        else
                            state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);

                        state.TmpAttrs.sortLexicographically();

                        j = state.TmpAttrs.getCount() - 1;
                        for(i = 0;
                    i <= j;
                    i++)
                        {
                            if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS))
                            {
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), state.TmpAttrs.getValue(i).getItem(0), "xxx", state.Func, false);
                            }
                            else
                            {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS))
                                {
                                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS), state.TmpAttrs.getValue(i).getItem(0), "yyy", state.Func, false);
                                }
                            }
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    // the copy becomes the buggy hash, the former buggy hash gives the plain value
                    TElHashFunction buggyFunc = state.BuggyFunc;
                    state.BuggyFunc = tmp;
                    tmp = buggyFunc;
                    break;
                }
                case 3 : { // archive timestamp
                    subject = state.owner.FSubject;
                    // Climb through nested countersignatures until the enclosing signed message is
                    // reached. A null subject ends the walk and raises error 9251.
                    while (!(subject instanceof TElSignedCMSMessage) &&
                        !(subject instanceof TElSignedAndEnvelopedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                    // The cast assumes TElSignedAndEnvelopedCMSMessage can also be read through
                    // TElSignedCMSMessage. The flag picks whether raw content or its encoded form
                    // is digested.
                    state.owner.addToDigest(state.Func, ((TElSignedCMSMessage)subject).FContent, (state.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                    if (state.CalcBuggyValue)
                        state.owner.addToDigest(state.BuggyFunc, ((TElSignedCMSMessage)subject).FContent, (state.owner.getSigningOptions() & SBCMS.csoUsePlainContentForTimestampHashes) == SBCMS.csoUsePlainContentForTimestampHashes);
                    byte[] content = state.owner.FPKCS7Signer.getAuthenticatedAttributesPlain();
                    state.Func.update(content);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(content);
                     
                    byte[] encryptedDigest = state.owner.FPKCS7Signer.getEncryptedDigest();
                    state.Func.update(encryptedDigest);
                    if (state.CalcBuggyValue)
                        state.BuggyFunc.update(encryptedDigest);
                    
                    // Every signature timestamp is hashed here, with no limitTime filter.
                    j = state.owner.getTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            byte[] tsToken = state.owner.getTimestamp(i).save();
                            // A null target hash means hashAttribute picks the hashes from state
                            // itself, presumably Func and BuggyFunc according to CalcBuggyValue.
                            hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN), tsToken, "", null, true);
                        }
                        while (!(j <= i));
                    }
                    hashAttribute(state, state.owner.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    if ((state.owner.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == 
                        SBCMS.csoDigitPADSSCompatibility) {
                        state.owner.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
                        state.owner.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
                    }
                    
                    hashAttribute(state, state.owner.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    byte[] certValues = state.owner.saveCertValuesAttribute(state.owner.getCertificateValues());
                    hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES), certValues, "", null, true);
                    
                    hashAttribute(state, state.owner.getRevocationValues(), SBUtils.emptyArray(), SBUtils.emptyArray(), "", null, true);
                    // Validation timestamps are hashed in three passes by type, in the order ES-C
                    // (1), CertCRL (2), then archive (3). The imprint depends on this grouping,
                    // not on where each timestamp sits in the list.
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 1) {
                                byte[] escTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP), escTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 2) {
                                byte[] certCrlTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP), certCrlTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    j = state.owner.getValidationTimestampCount() - 1;
                    if (j >= 0) {
                        i = -1;
                        do
                        {
                            i++;
                            // Only archive timestamps before position tsIndex count. For example,
                            // tsIndex 2 includes entries 0 and 1 only, so re-verifying an older
                            // archive timestamp ignores newer ones. The check stops the whole
                            // loop, so it also skips the later entries of other types.
                            if ((tsIndex != -1) && (tsIndex <= i))
                                break;
                                
                            if (state.owner.getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3) {
                                byte[] archiveTimestamp = state.owner.getValidationTimestamp(i).save();
                                hashAttribute(state, null, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP), archiveTimestamp, "", null, true);
                            }
                        }
                        while (!(j <= i));
                    }
                    break;
                }
                case 4: { // archive timestamp v2
                    sd = state.owner.getSignedData();
                    if (sd == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    subject = state.owner.FSubject;
                    while (!(subject instanceof TElSignedCMSMessage) &&
                        !(subject instanceof TElSignedAndEnvelopedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    // The enveloping ContentInfo prefix and postfix are hashed around the content
                    // unless skipped. In DER mode, the postfix is left out because the DER prefix
                    // is used on its own.
                    if ((state.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0) {
                        byte[] prefix;
                        if ((state.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == SBCMS.csoDEREncodeContentForATSv2)
                            prefix = sd.getEnvelopedContentPrefixDER();
                        else
                            prefix = sd.getEnvelopedContentPrefix();
                        state.Func.update(prefix);
                        state.BuggyFunc.update(prefix);
                        // envatt ends up as whatever releaseArray leaves behind. It is later
                        // passed as the first buffer to saveToBuffer.
                        byte[][] released = {prefix};
                        SBUtils.releaseArray(released);
                        envatt = released[0];
                    }
                    
                    state.owner.addToDigest(state.Func, ((TElSignedCMSMessage)subject).FContent, false);
                    state.owner.addToDigest(state.BuggyFunc, ((TElSignedCMSMessage)subject).FContent, false);
                    if ((state.owner.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0) {
                        if ((state.owner.getSigningOptions() & SBCMS.csoDEREncodeContentForATSv2) == 0) {
                            byte[] postfix = sd.getEnvelopedContentPostfix();
                            state.Func.update(postfix);
                            state.BuggyFunc.update(postfix);
                            byte[][] released = {postfix};
                            SBUtils.releaseArray(released);
                            envatt = released[0];
                        }
                    }

                    state.Func.update(sd.getEncodedCertificates());
                    state.BuggyFunc.update(sd.getEncodedCertificates());
                    state.Func.update(sd.getEncodedCRLs());
                    state.BuggyFunc.update(sd.getEncodedCRLs());
                    state.Func.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    state.BuggyFunc.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    state.TmpAttrs = new TElPKCS7Attributes();
                    try
                    {
                        state.owner.FPKCS7Signer.getUnauthenticatedAttributes().copy(state.TmpAttrs);
                        
                        // When a specific timestamp is being verified, v2/v3 archive attributes
                        // that match validation timestamps not older than it are removed. j counts
                        // archive attributes seen, and k counts v2/v3 validation timestamps, so
                        // the j-th attribute pairs with the j-th timestamp of type 4 or 5. For
                        // example, if attribute 1 pairs with a timestamp at or after tsIndex's
                        // time, it is dropped.
                        if (tsIndex >= 0) {
                            // drop the v2/v3 archive timestamps that are not older than the given one
                            i = 0;
                            j = 0;
                            while (state.TmpAttrs.getCount() > i) {
                                if (SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP2) ||
                                    SBBufferUtils.compareContent(state.TmpAttrs.getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP3)) {
                                    boolean needToRemove = false;
                                    int last = state.owner.getValidationTimestampCount() - 1;
                                    int k = 0;
                                    for (int n = 0; n <= last; n++) {
                                        if ((state.owner.getValidationTimestamp(n).getTimestampType().fpcOrdinal() == 4) ||
                                            (state.owner.getValidationTimestamp(n).getTimestampType().fpcOrdinal() == 5)) {
                                            if (j == k) {
                                                // A strictly older timestamp is kept. An equal time
                                                // counts as not older and is removed, and so is
                                                // tsIndex itself.
                                                if (SBDateUtils.dateTimeCompare(
                                                    state.owner.getValidationTimestamp(n).getInfo().getTime(),
                                                    state.owner.getValidationTimestamp(tsIndex).getInfo().getTime()) < 0)
                                                    break;
                                                needToRemove = true;
                                                break;
                                            }
                                            k++;
                                        }
                                    }
                                    // After a removal, i stays the same because the next attribute
                                    // moves down into slot i.
                                    if (!needToRemove)                                        
                                        i++;
                                    else state.TmpAttrs.remove(i);
                                    j++;
                                    tmp = null;
                                } else i++;
                            }                            
                        }
                                
                        if (state.CalcBuggyValue) {
                            // hash the saved unsigned attributes, tagged with 0xA1
                            int[] savedSize = new int[1];
                            int[] neededSize = {0};
                            // The first call only asks for the needed size. The second fills a
                            // buffer of that size and then trims it to the bytes actually written.
                            state.TmpAttrs.saveToBuffer(envatt, neededSize);
                            byte[] buffer = (byte[])system.fpc_setlength_dynarr_generic(envatt, new byte[neededSize[0]], false, true);
                            savedSize[0] = neededSize[0];
                            state.TmpAttrs.saveToBuffer(buffer, savedSize);
                            buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[savedSize[0]], false, true);
                            // Byte 0 of the encoded SET is overwritten with the context tag 0xA1,
                            // so the alternative hash sees the attributes as an implicitly tagged
                            // field.
                            buffer[0] = (byte)0xa1;                                
                            state.BuggyFunc.update(buffer);
                        }
                            
                        // Raw sequences are rebuilt from the possibly pruned list before use
                        // below. Without this, removed attributes could still show up in the raw
                        // encodings.
                        if (state.CalcBuggyValue)
                            state.TmpAttrs.recalculateRawAttributeSequences();                        
                        
                        if (state.CalcBuggyValue) {
                            // This hash holds the unsorted attribute order. In this branch it
                            // becomes plainTSValue, while Func gets the sorted order.
                            tmp = (TElHashFunction) state.Func.clone();

                            j = state.TmpAttrs.getCount() - 1;
                            if (j >= 0) {
                                i = -1;
                                do {
                                    i++;
                                    tmp.update(state.TmpAttrs.getRawAttributeSequence(i));
                                }
                                while (!(j <= i));
                            }
                        }
                        
                        state.TmpAttrs.sortLexicographically();
                               
                        j = state.TmpAttrs.getCount() - 1;
                        if (j >= 0) {
                            i = -1;
                            do
                            {
                                i++;
                                state.Func.update(state.TmpAttrs.getRawAttributeSequence(i));                                    
                            }
                            while (!(j <= i));
                        }
                    }
                    finally
                    {
                        Object[] freedAttrs = {state.TmpAttrs};
                        SBUtils.freeAndNil(freedAttrs);
                        state.TmpAttrs = (TElPKCS7Attributes) freedAttrs[0];
                    }
                    break;
                }
                case 5: { // archive timestamp v3
                    sd = state.owner.getSignedData();
                    if (sd == null)
                        throw new EElCMSError(9251, "No signed data found");
                    
                    subject = state.owner.FSubject;
                    // Only a TElSignedCMSMessage ends this walk. A TElSignedAndEnvelopedCMSMessage
                    // subject keeps looping without changing, since it is neither type.
                    while (!(subject instanceof TElSignedCMSMessage)) {
                        if (subject instanceof TElCMSSignature)
                            subject = ((TElCMSSignature)subject).FSubject;
                        if (subject == null)
                            break;
                    }
                    if (subject == null)
                        throw new EElCMSError(9251, "No signed data found");
                        
                    // content type, content hash, signer's archival value and the ATS hash index
                    byte[] ctype2 = SBASN1Tree.formatAttributeValue(6, sd.getContentType());
                    state.Func.update(ctype2);
                    
                    TElHashFunction tmpHash = new TElHashFunction(state.HashAlgorithm, (TElCustomCryptoProvider)null);
                    byte[] contentHash;
                    try
                    {
                        // The content is hashed by itself, and only its digest goes into the main
                        // hash.
                        state.owner.addToDigest(tmpHash, ((TElSignedCMSMessage)subject).FContent, true);
                        contentHash = tmpHash.finish();
                    }
                    finally
                    {
                        Object[] freedHash = {tmpHash};
                        SBUtils.freeAndNil(freedHash);
                        tmpHash = (TElHashFunction) freedHash[0];
                    }
                    state.Func.update(contentHash);
                    state.Func.update(state.owner.FPKCS7Signer.getArchivalEncodedValue());
                    
                    // A null or empty index means none was supplied, so one is built and handed
                    // back to the caller through atsHashIndex[0].
                    if (((atsHashIndex[0] != null) ? atsHashIndex[0].length : 0) != 0)
                    {
                        if (((state.owner.getSigningOptions() & SBCMS.csoCheckATSHashIndexElements) == 
                            SBCMS.csoCheckATSHashIndexElements) &&                            
                            !checkATSHashIndex(state, (TElSignedCMSMessage)subject, state.owner.FPKCS7Signer, atsHashIndex[0]))
                        {
                            // the given hash index does not match, so random bytes are hashed in and the imprint cannot verify
                            byte[] randomValue = (byte[])system.fpc_setlength_dynarr_generic(contentHash, new byte[32], false, true);
                            SBRandom.sbRndGenerate(randomValue, 0, randomValue != null ? randomValue.length : 0);
                            state.Func.update(randomValue, 0, randomValue != null ? randomValue.length : 0);
                        }
                    }
                    else
                    {
                        // build the hash index from scratch
                        atsHashIndex[0] = prepareATSHashIndex(state, (TElSignedCMSMessage)subject, state.owner.FPKCS7Signer);
                    }
                    
                    state.Func.update(atsHashIndex[0]);
                    break;
                }
            }
            // In branches 4 and 5, BuggyFunc is only finished when CalcBuggyValue is set. In
            // branch 5 it never receives data, so if requested it is the empty-input digest.
            byte[] result = state.Func.finish();
            if (state.CalcBuggyValue) {
                buggyTSValue[0] = state.BuggyFunc.finish();
                if (tmp != null)
                    plainTSValue[0] = tmp.finish();
            }
            return result;
        }
        finally
        {
            Object[] freedFunc = {state.Func};
            SBUtils.freeAndNil(freedFunc);
            state.Func = (TElHashFunction) freedFunc[0];
            Object[] freedBuggyFunc = {state.BuggyFunc};
            SBUtils.freeAndNil(freedBuggyFunc);
            state.BuggyFunc = (TElHashFunction) freedBuggyFunc[0];
            // tmp may be the swapped-out BuggyFunc, the unsorted clone, or null; freeAndNil
            // handles each case. In branch 4 with tsIndex >= 0, tmp was reset to null earlier.
            Object[] freedTmp = {tmp};
            SBUtils.freeAndNil(freedTmp);
            tmp = (TElHashFunction) freedTmp[0];
        }
        }
        catch (Throwable e)
        {
            throw rethrow$(e);
        }
    }
}
