package obnorix.PKI;
import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidity;

public class TElJAdESSignatureInfo extends TObject {

    TElJAdESSignatureProcessor FOwner;
    short FJAdESVersion;
    TElJAdESSignerAttrs FSignerAttrs;
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;

    /**
     * Writes every certificate in the storage as one unprotected ETSI property. A null or empty
     * storage adds nothing.
     */
    final void addCustomCertificateValues(String customCertPropName, TElCustomCertStorage storage) {
        if (storage == null || storage.getCount() == 0) {
            return;
        }
        TElJAdESCustomCertificateValues customCertVals = new TElJAdESCustomCertificateValues();
        try {
            for (int i = 0; i <= storage.getCount() - 1; i++) {
                TElJAdESCertificateValue certVal = new TElJAdESCertificateValue();
                // The value is added to the collection before it is filled, so the collection owns
                // it and frees it in the finally block even if setting the certificate fails.
                customCertVals.add(certVal);
                certVal.getX509Cert().setX509Certificate(storage.getCertificate(i));
            }

            if (!customCertVals.isEmpty()) {
                appendUnprotectedEtsiParam(customCertPropName, customCertVals.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] customCertValsHolder = {customCertVals};
            SBUtils.freeAndNil(customCertValsHolder);
            customCertVals = (TElJAdESCustomCertificateValues) customCertValsHolder[0];
        }
    }

    /**
     * Builds CRL and OCSP references, each with a hash made by a single shared hash function, and
     * writes them as one unprotected property. If both storages are null or empty, nothing is
     * added.
     */
    final void addCustomRevocationRefs(String revRefsPropName, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage, int hashAlgorithm, boolean includeCACert) {
        if (!((crlStorage != null && crlStorage.getCount() != 0) || (ocspStorage != null && ocspStorage.getCount() != 0))) {
            return;
        }
        String[] uri;
        TElJAdESCustomRevocationReferences revRefs = new TElJAdESCustomRevocationReferences();
        TElJAdESCRLReference crlRef;
        TElJAdESOCSPReference ocspRef;
        TElHashFunction hashFunc = new TElHashFunction(hashAlgorithm, (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null);
        try {
            if (crlStorage != null) {
                for (int i = 0; i <= crlStorage.getCount() - 1; i++) {
                    TElAbstractCRL crl = crlStorage.getCRL(i);
                    uri = new String[]{""};
                    // The store callback runs first and may supply the URI that is recorded in the
                    // reference id.
                    doStoreCRL(crl, uri);
                    crlRef = new TElJAdESCRLReference();
                    try {
                        crlRef.setCRL(crlStorage.getCRL(i), hashAlgorithm, hashFunc);
                        crlRef.getCRLId().setURI(uri[0]);
                        revRefs.getCRLReferences().add(crlRef);
                    } catch (Throwable e) {
                        Object[] crlRefHolder = {crlRef};
                        SBUtils.freeAndNil(crlRefHolder);
                        crlRef = (TElJAdESCRLReference) crlRefHolder[0];
                        throw e;
                    }
                }
            }

            if (ocspStorage != null) {
                for (int i = 0; i <= ocspStorage.getCount() - 1; i++) {
                    TElOCSPResponse response = ocspStorage.getResponse(i);
                    uri = new String[]{""};
                    doStoreOCSPResponse(response, uri);
                    ocspRef = new TElJAdESOCSPReference();
                    try {
                        ocspRef.setOCSPResponse(ocspStorage.getResponse(i), includeCACert, hashAlgorithm, hashFunc);
                        ocspRef.getOCSPId().setURI(uri[0]);
                        revRefs.getOCSPReferences().add(ocspRef);
                    } catch (Throwable e) {
                        Object[] ocspRefHolder = {ocspRef};
                        SBUtils.freeAndNil(ocspRefHolder);
                        ocspRef = (TElJAdESOCSPReference) ocspRefHolder[0];
                        throw e;
                    }
                }
            }

            // The property is written only if at least one reference was added.
            if (!revRefs.isEmpty()) {
                appendUnprotectedEtsiParam(revRefsPropName, revRefs.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] hashFuncHolder = {hashFunc};
            SBUtils.freeAndNil(hashFuncHolder);
            hashFunc = (TElHashFunction) hashFuncHolder[0];
            Object[] revRefsHolder = {revRefs};
            SBUtils.freeAndNil(revRefsHolder);
            revRefs = (TElJAdESCustomRevocationReferences) revRefsHolder[0];
        }
    }

    /**
     * Stores the CRL and OCSP values themselves rather than references. If both storages are null
     * or empty, nothing is added.
     */
    final void addCustomRevocationValues(String revValsPropName, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspStorage) {
        if (!((crlStorage != null && crlStorage.getCount() != 0) || (ocspStorage != null && ocspStorage.getCount() != 0))) {
            return;
        }
        TElJAdESCustomRevocationValues revVals = new TElJAdESRevocationValues();
        TElJAdESPKIObject crlObj, ocspObj;
        try {
            if (crlStorage != null) {
                for (int i = 0; i <= crlStorage.getCount() - 1; i++) {
                    crlObj = new TElJAdESPKIObject();
                    // The item is added before it is filled, so the collection frees it if filling
                    // throws.
                    revVals.getCRLValues().add(crlObj);
                    crlObj.setCRL(crlStorage.getCRL(i));
                }
            }

            if (ocspStorage != null) {
                for (int i = 0; i <= ocspStorage.getCount() - 1; i++) {
                    ocspObj = new TElJAdESPKIObject();
                    revVals.getOCSPValues().add(ocspObj);
                    ocspObj.setOCSPResponse(ocspStorage.getResponse(i));
                }
            }

            if (!revVals.isEmpty()) {
                appendUnprotectedEtsiParam(revValsPropName, revVals.saveToJSON(FJAdESVersion));
            }
        } finally {
            Object[] revValsHolder = {revVals};
            SBUtils.freeAndNil(revValsHolder);
            revVals = (TElJAdESRevocationValues) revValsHolder[0];
        }
    }

    /**
     * Adds one hash function per distinct TSP client hash algorithm that is not already in the
     * list. Existing entries are kept, and the new entries are owned by the list.
     */
    final void addUniqueHashFuncs(ArrayList clients, ArrayList hashFuncs) {
        TElCustomTSPClient client;
        boolean uniqueHashFunc;

        for (int i = 0; i <= clients.getCount() - 1; i++) {
            client = (TElCustomTSPClient) clients.getItem(i);

            uniqueHashFunc = true;
            for (int j = 0; j <= hashFuncs.getCount() - 1; j++)
                if (client.getHashAlgorithm() == ((TElHashFunction) hashFuncs.getItem(j)).getAlgorithm()) {
                    uniqueHashFunc = false;
                    break;
                }

            if (uniqueHashFunc)
                hashFuncs.add(new TElHashFunction(client.getHashAlgorithm(), (TElCPParameters) null, FOwner.getCryptoProviderManager(), (TElCustomCryptoProvider) null));
        }
    }

    public final TSBJAdESValidity addValidationDataValues() {
        return addValidationDataValues(null, true, true, true, true, true, true, false, false, false);
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert) {
        return addValidationDataValues(signAlternateCert, true, true, true, true, true, true, false, false, false);
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        // The two boolean arguments are used twice, once for the signer chain and once for
        // attribute certificates, so both follow the same settings.
        return addValidationDataValues(signAlternateCert, true, includeRevInfoIntoDVRecords, startFromSigAltCert, true, includeRevInfoIntoDVRecords, startFromSigAltCert, false, false, false);
    }

    public final TSBJAdESValidity addValidationDataValues(TElX509Certificate signAlternateCert, short options) {
        // Each of the nine flags maps to one bit, from 1 up to 256, in parameter order. For
        // example, options = 7 sets only the first three flags.
        return addValidationDataValues(signAlternateCert, (short) (options & 1) > 0, (short) (options & 2) > 0, (short) (options & 4) > 0, (short) (options & 8) > 0, (short) (options & 16) > 0, (short) (options & 32) > 0, (short) (options & 64) > 0, (short) (options & 128) > 0, (short) (options & 256) > 0);
    }

    public final TSBJAdESValidity addValidationDataRefs() {
        return addValidationDataRefs(null, true, true, true, true, true, true, 28932, false, true);
    }

    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, int hashAlgorithm, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        return addValidationDataRefs(signAlternateCert, true, true, true, true, true, true, hashAlgorithm, includeRevInfoIntoDVRecords, startFromSigAltCert);
    }

    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, short options, int hashAlgorithm) {
        // Bits 1 to 32 switch the six reference kinds, 64 turns on revocation info in the DV
        // records, and bit 128 is inverted: with it clear, collection starts from the alternate
        // certificate. For example, options = 0x3F gives every kind of reference with
        // startFromSigAltCert true.
        return addValidationDataRefs(signAlternateCert, (short) (options & 1) > 0, (short) (options & 2) > 0, (short) (options & 4) > 0, (short) (options & 8) > 0, (short) (options & 16) > 0, (short) (options & 32) > 0, hashAlgorithm, (short) (options & 64) > 0, (short) (options & 128) == 0);
    }

    public final TSBJAdESValidity addValidationDataRefs(TElX509Certificate signAlternateCert, boolean includeCertRefs, boolean includeCRLRefs, boolean includeOCSPRefs, boolean includeCertRefsForAttrCerts, boolean includeCRLRefsForAttrCerts, boolean includeOCSPRefsForAttrCerts, int hashAlgorithm, boolean includeRevInfoIntoDVRecords, boolean startFromSigAltCert) {
        TSBCertificateValidity prevAttrCertValidity;
        int prevAttrCertValidityReason;
        int idx;

        TSBJAdESValidity certChainValidity;
        TElX509Certificate cert;
        
        TElMemoryCertStorage tempCertStorage;
        TElMemoryCRLStorage tempCRLStorage;
        TElOCSPResponseStorage tempOCSPStorage;
        TSBJAdESValidity result;

        result = TSBJAdESValidity.jasvIncomplete;

        // The last validity and reason are reset on every call, so they describe only this run.
        FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
        FLastCertificateValidityReason = 0;
        // With none of the three signer reference kinds requested, nothing is validated and the
        // result stays jasvIncomplete, even when attribute certificate refs were asked for.
        if (!includeCertRefs && !includeCRLRefs && !includeOCSPRefs) {
            return result;
        }

        tempCertStorage = null;
        tempCRLStorage = null;
        tempOCSPStorage = null;

        try {
            // The PKI cache must be loaded before validation so that collected items can be
            // compared with what the signature already holds.
            loadPKICache();

            // An alternate certificate takes precedence over the signing certificate. Without one,
            // a missing signing certificate is an error.
            if (signAlternateCert != null) {
                cert = signAlternateCert;
            } else {
                cert = getSigningCertificate();
                if (cert == null) {
                    throw new EElJAdESError(738572, "Signing certificate not found");
                }
            }

            // A storage is created only for a requested reference kind. A null storage tells the
            // collection step to skip that kind.
            tempCertStorage = !(includeCertRefs) ? null : new TElMemoryCertStorage(null);
            tempCRLStorage = !(includeCRLRefs) ? null : new TElMemoryCRLStorage();
            tempOCSPStorage = !(includeOCSPRefs) ? null : new TElOCSPResponseStorage();
            try {
                // Target signer cert validation and data collection
                result = validateCertificateAndCollectRevocationInfo(cert, FOwner.getValidationMoment(), tempCertStorage, tempCRLStorage, tempOCSPStorage);
                // Only ordinal 2 lets processing go on; any other outcome of the signer chain
                // stops here and is returned, unless the owner is set to ignore chain validation
                // errors.
                if (result.fpcOrdinal() != 2 && !FOwner.getIgnoreChainValidationErrors()) {
                    return result;
                }

                if (tempCertStorage != null) {
                    addCertificateIds(tempCertStorage, hashAlgorithm, includeRevInfoIntoDVRecords);
                }

                addRevocationRefs(tempCRLStorage, tempOCSPStorage, hashAlgorithm, startFromSigAltCert);

                // Handle attr certs in a similar fashion
                if (!FSignerAttrs.isEmpty() && FSignerAttrs.getCertified().getCount() > 0 && (includeCertRefsForAttrCerts || includeCRLRefsForAttrCerts || includeOCSPRefsForAttrCerts)) {
                    // The signer storages are freed and recreated, so that attribute references
                    // hold only what the attribute certificate chains collect. Anything already
                    // written for the signer is not repeated.
                    Object[] certStorageHolder = {tempCertStorage};
                    SBUtils.freeAndNil(certStorageHolder);
                    tempCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
                    Object[] crlStorageHolder = {tempCRLStorage};
                    SBUtils.freeAndNil(crlStorageHolder);
                    tempCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];
                    Object[] ocspStorageHolder = {tempOCSPStorage};
                    SBUtils.freeAndNil(ocspStorageHolder);
                    tempOCSPStorage = (TElOCSPResponseStorage) ocspStorageHolder[0];

                    if (includeCertRefsForAttrCerts) {
                        tempCertStorage = new TElMemoryCertStorage(null);
                    }

                    if (includeCRLRefsForAttrCerts) {
                        tempCRLStorage = new TElMemoryCRLStorage();
                    }

                    if (includeOCSPRefsForAttrCerts) {
                        tempOCSPStorage = new TElOCSPResponseStorage();
                    }

                    for (int i = 0; i <= FSignerAttrs.getCertified().getCount() - 1; i++) {
                        // Validity is saved before each validation, then merged with the worst of
                        // the two, and the reason bits are ORed. The stored state therefore never
                        // becomes better across iterations.
                        prevAttrCertValidity = FLastCertificateValidity;
                        prevAttrCertValidityReason = FLastCertificateValidityReason;
                        cert = FSignerAttrs.getCertified().get(i).getX509AttrCert().getX509Certificate();

                        try {
                            // Chain validation and data collection
                            certChainValidity = validateCertificateAndCollectRevocationInfo(cert, FOwner.getValidationMoment(), tempCertStorage, tempCRLStorage, tempOCSPStorage);
                            // A result of ordinal 1 lowers an otherwise passing result to
                            // jasvIncomplete, and a result of ordinal 0 forces jasvInvalid. An
                            // earlier worse result is never raised again.
                            if (certChainValidity.fpcOrdinal() == 1 && result.fpcOrdinal() == 2) {
                                result = TSBJAdESValidity.jasvIncomplete;
                            } else if (certChainValidity.fpcOrdinal() == 0) {
                                result = TSBJAdESValidity.jasvInvalid;
                            }

                            // Stops at the first attribute certificate that leaves the overall
                            // result below ordinal 2, unless chain errors are ignored.
                            if (!(result.fpcOrdinal() == 2) && !FOwner.getIgnoreChainValidationErrors()) {
                                return result;
                            }

                            FLastCertificateValidity = SBJAdES.chooseWorstCertificateValidity(FLastCertificateValidity, prevAttrCertValidity);
                            FLastCertificateValidityReason |= prevAttrCertValidityReason;

                            if (tempCertStorage != null) {
                                // The attribute certificate itself is taken out of the collected
                                // certificates, so that only its chain gets certificate ids.
                                idx = tempCertStorage.indexOf(cert);
                                if (idx >= 0) {
                                    tempCertStorage.remove(idx);
                                }
                            }                            
                        } finally {
                            Object[] certHolder = {cert};
                            SBUtils.freeAndNil(certHolder);
                            cert = (TElX509Certificate) certHolder[0];
                        }
                    }

                    if (tempCertStorage != null) {
                        addAttributeCertificateIds(tempCertStorage, hashAlgorithm, includeRevInfoIntoDVRecords);
                    }

                    addAttributeRevocationRefs(tempCRLStorage, tempOCSPStorage, hashAlgorithm, startFromSigAltCert);                    
                }
            } finally {
                // Freed in reverse order of creation. Each holder write-back leaves the local
                // null, so freeing twice on an early return does no harm.
                Object[] ocspStorageHolder = {tempOCSPStorage};
                SBUtils.freeAndNil(ocspStorageHolder);
                tempOCSPStorage = (TElOCSPResponseStorage) ocspStorageHolder[0];
                Object[] crlStorageHolder = {tempCRLStorage};
                SBUtils.freeAndNil(crlStorageHolder);
                tempCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];
                Object[] certStorageHolder = {tempCertStorage};
                SBUtils.freeAndNil(certStorageHolder);
                tempCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked or not, is passed through the rethrow helper.
            throw rethrow(undeclared);
        }

        return result;
    }

    public static final void removeDuplicateCertificates(final AddValidationDataValuesContext context, final TElCustomCertStorage Storage) {
        // The loop walks backwards so that removing an entry does not shift the indices still to
        // be visited.
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.signatureInfo.FCachedCertificates.indexOf(Storage.getCertificate(i));
            // Only cache positions below the extracted count count as duplicates. These are items
            // already present in the signature, while later cache entries were added during
            // validation and are kept.
            if ((idx >= 0) && (idx < context.signatureInfo.FExtractedCertificateCount)) {
                Storage.remove(i);
            }
        }
    }

    public static final void removeDuplicateCRLs(final AddValidationDataValuesContext context, final TElCustomCRLStorage Storage) {
        // The loop walks backwards so that removal keeps the remaining indices valid.
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.signatureInfo.FCachedCRLs.indexOf(Storage.getCRL(i));
            // Only CRLs already extracted from the signature, meaning cache positions below the
            // extracted count, are dropped.
            if ((idx >= 0) && (idx < context.signatureInfo.FExtractedCRLCount)) {
                Storage.remove(i);
            }
        }
    }

    public static final void removeDuplicateOCSPResponses(final AddValidationDataValuesContext context, final TElOCSPResponseStorage Storage) {
        // The loop walks backwards so that removal keeps the remaining indices valid.
        for (int i = Storage.getCount() - 1; i >= 0; i--) {
            int idx = context.signatureInfo.FCachedOCSPResponses.indexOf(Storage.getResponse(i));
            // Only responses already extracted from the signature, meaning cache positions below
            // the extracted count, are dropped.
            if ((idx >= 0) && (idx < context.signatureInfo.FExtractedOCSPResponseCount)) {
                Storage.remove(i);
            }
        }
    }

}
