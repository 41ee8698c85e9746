package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;

public class TElCMSSignature extends TObject {

    /**
     * Walks the chain upward from Cert, checking each non-self-signed certificate in turn, then
     * checks the self-signed root it ends on. The first failing level decides the result. When a
     * validator is set, the whole walk is handed to it instead.
     */
    public static final TSBCMSAdvancedSignatureValidity $internalValidate$2430$validateChain(SBCMSNestedVars rec,
            TElX509Certificate Cert, boolean useEarliestTime, int refIndex, Date validationTime) {
        TSBBoolean trusted = new TSBBoolean();
        TSBBoolean itemValid = new TSBBoolean();
        TSBBoolean revoked = new TSBBoolean();
        TSBCMSAdvancedSignatureValidity result;
        if (rec.Validator == null) {
            result = TSBCMSAdvancedSignatureValidity.casvValid;
            Date validationDT;
            if (!useEarliestTime) {
                validationDT = validationTime;
            } else {
                // detect earliest trustworthy time
                Date earliest = SBDateUtils.dateTimeFromOADate(182623.0);
                // With no timestamps, earliest keeps its starting value and the loop is skipped.
                int lastTimestamp = rec.$self.getTimestampCount() - 1;
                if (lastTimestamp >= 0) {
                    int step = -1;
                    do {
                        step++;
                        if (rec.$self.getTimestamp(step).FInfo.getTime().compareTo(earliest) < 0) {
                            earliest = rec.$self.getTimestamp(step).FInfo.getTime();
                        }
                    } while (lastTimestamp > step);
                }
                // Uses the signing time only when option 0x20 is clear and it predates every
                // timestamp. Otherwise the earliest timestamp time is used.
                validationDT = (short) (rec.Options & 0x20) == 0 && rec.$self.getSigningTime().compareTo(earliest) < 0
                        ? rec.$self.getSigningTime() : earliest;
                // In earliest-time mode the revocation refs are read from the first one and
                // advance by one per chain level, so level n uses ref n.
                refIndex = 0;
            }
            ArrayList CertArray = new ArrayList();
            TElX509Certificate cR = Cert;
            boolean chainStopped;
            chainWalk: {
                try {
                    // Only non-self-signed certificates are checked inside the loop. A self-signed
                    // Cert skips the loop entirely and goes straight to the root check below.
                    while (!cR.getSelfSigned()) {
                        checkLevel: {
                            // a certificate met twice means a loop in the chain
                            if (CertArray.indexOf(cR) >= 0) {
                                result = TSBCMSAdvancedSignatureValidity.casvFailure;
                                break checkLevel;
                            }
                            // Recorded before any other check, so the loop test above sees every
                            // certificate already visited.
                            CertArray.add_2(cR);
                            // Option 4 enables validity period checks against validationDT. The
                            // checks are inclusive at both ends, so validationDT equal to
                            // ValidFrom or ValidTo passes.
                            if ((short) (rec.Options & 4) == 4 && (validationDT.compareTo(cR.getValidFrom()) < 0
                                    || validationDT.compareTo(cR.getValidTo()) > 0)) {
                                result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                                break checkLevel;
                            }
                            // Option 0x40 makes trust explicit. A certificate counts as trusted
                            // when it is in the internal trusted storage or when the trust handler
                            // sets the flag. With no handler and no storage match, it stays
                            // untrusted.
                            if ((short) (rec.Options & 0x40) == 64) {
                                TSBBoolean.assign(false).fpcDeepCopy(trusted);
                                if (rec.$self.FInternalTrustedCertStorage == null
                                        || rec.$self.FInternalTrustedCertStorage.indexOf(cR) < 0) {
                                    if (rec.CertTrustHandler.method.code != null) {
                                        rec.CertTrustHandler.invoke(rec.$self, cR, trusted);
                                    }
                                } else {
                                    TSBBoolean.assign(true).fpcDeepCopy(trusted);
                                }
                                // a trusted intermediate ends the chain as valid
                                if (TSBBoolean.assign(trusted)) {
                                    // result is still casvValid here, and chainStopped becomes
                                    // true, so the root check below is skipped.
                                    break checkLevel;
                                }
                            }
                            // The issuer is looked up in the internal storage first. The
                            // certificate-needed handler is asked only when that lookup misses.
                            int issuerIndex = rec.$self.FInternalCertStorage.getIssuerCertificate(cR);
                            TElX509Certificate issuer;
                            if (issuerIndex >= 0) {
                                issuer = rec.$self.FInternalCertStorage.getCertificate(issuerIndex);
                            } else if (rec.CertNeededHandler.method.code == null) {
                                issuer = null;
                            } else {
                                TElCertificateLookup lookup = new TElCertificateLookup(null);
                                try {
                                    lookup.setOptions((short) 2);
                                    lookup.setCriteria(2);
                                    lookup.getSubjectRDN().assign(cR.getIssuerRDN());
                                    // look up by the authority key identifier too, when present
                                    if ((cR.getExtensions().getIncluded() & 1) == 1) {
                                        // Adds criterion 128, so the key identifier is matched
                                        // alongside the subject RDN.
                                        lookup.setCriteria(lookup.getCriteria() + 128);
                                        lookup.setSubjectKeyIdentifier(cR.getExtensions()
                                                .getAuthorityKeyIdentifier().getKeyIdentifier());
                                    }
                                    issuer = rec.CertNeededHandler.invoke(rec.$self, lookup);
                                } finally {
                                    Object[] lookupRef = {lookup};
                                    // The lookup object is freed once the handler returns. This
                                    // runs even when the handler throws.
                                    SBUtils.freeAndNil(lookupRef);
                                }
                            }
                            if (issuer == null) {
                                result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                                break checkLevel;
                            }
                            // The result of validateWithCA goes through doValidateItem before it
                            // is tested, so that call sees it and may change itemValid.
                            TSBBoolean.assign(cR.validateWithCA(issuer)).fpcDeepCopy(itemValid);
                            $internalValidate$2430$doValidateItem(rec, TSBCMSItemType.citCertificate, cR, itemValid);
                            if (TSBBoolean.not(itemValid)) {
                                result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                                break checkLevel;
                            }
                            // Option 8 enables revocation checking. Sources are tried in order:
                            // CRLs referenced by refIndex, then the CRL handler, then referenced
                            // OCSP responses, then the OCSP handler. Each later source runs only
                            // if nothing earlier found revocation info or a revocation.
                            if ((short) (rec.Options & 8) == 8) {
                                TSBBoolean.assign(false).fpcDeepCopy(revoked);
                                boolean revInfoFound;
                                // A refIndex past the last revocation ref means no stored info and
                                // no handler calls. That leads to casvRevInfoNotFound.
                                if (rec.$self.getRevocationRefs().getRefCount() <= refIndex) {
                                    revInfoFound = false;
                                } else {
                                    int lastCRL = rec.$self.getRevocationRefs().getRevocationRef(refIndex)
                                            .getCRLIDCount() - 1;
                                    revInfoFound = false;
                                    if (lastCRL >= 0) {
                                        int k = -1;
                                        do {
                                            k++;
                                            TElAbstractCRL crl = $internalValidate$2430$findCRLByID(rec,
                                                    rec.$self.getRevocationRefs().getRevocationRef(refIndex).getCRLID(k),
                                                    cR);
                                            if (crl != null) {
                                                Date[] dateRef = {validationDT};
                                                revInfoFound = $internalValidate$2430$checkCertAgainstCRL(rec, cR,
                                                        issuer, crl, dateRef, revoked);
                                                // The check may adjust the validation time. The new
                                                // value carries into later checks and into the
                                                // issuer's level.
                                                validationDT = dateRef[0];
                                            }
                                        } while (!TSBBoolean.or(revoked, revInfoFound) && lastCRL > k);
                                    }
                                    if (!revInfoFound && TSBBoolean.not(revoked)
                                            && rec.CRLNeededHandler.method.code != null) {
                                        // The handler is called with no ID, asking for any CRL
                                        // that covers cR.
                                        TElAbstractCRL crl = rec.CRLNeededHandler.invoke(rec.$self, null, cR);
                                        if (crl != null) {
                                            Date[] dateRef = {validationDT};
                                            boolean checked = $internalValidate$2430$checkCertAgainstCRL(rec, cR,
                                                    issuer, crl, dateRef, revoked);
                                            validationDT = dateRef[0];
                                            if (checked) {
                                                revInfoFound = true;
                                            }
                                        }
                                    }
                                    if (!revInfoFound && TSBBoolean.not(revoked)) {
                                        int lastOCSP = rec.$self.getRevocationRefs().getRevocationRef(refIndex)
                                                .getOCSPIDCount() - 1;
                                        if (lastOCSP >= 0) {
                                            int k = -1;
                                            do {
                                                k++;
                                                TElOCSPResponse response = $internalValidate$2430$findOCSPByID(rec,
                                                        rec.$self.getRevocationRefs().getRevocationRef(refIndex)
                                                                .getOCSPID(k),
                                                        cR);
                                                if (response != null) {
                                                    Date[] dateRef = {validationDT};
                                                    revInfoFound = $internalValidate$2430$checkCertAgainstOCSPResponse(rec,
                                                            cR, issuer, response, refIndex, dateRef, revoked);
                                                    validationDT = dateRef[0];
                                                }
                                                if (TSBBoolean.or(revInfoFound, revoked)) {
                                                    break;
                                                }
                                            } while (lastOCSP > k);
                                        }
                                        if (!revInfoFound && TSBBoolean.not(revoked)
                                                && rec.OCSPResponseNeededHandler.method.code != null) {
                                            TElOCSPResponse response = rec.OCSPResponseNeededHandler.invoke(rec.$self,
                                                    null, cR);
                                            if (response != null) {
                                                Date[] dateRef = {validationDT};
                                                boolean checked = $internalValidate$2430$checkCertAgainstOCSPResponse(rec,
                                                        cR, issuer, response, refIndex, dateRef, revoked);
                                                validationDT = dateRef[0];
                                                if (checked) {
                                                    revInfoFound = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Missing revocation info is tested before the revoked flag. Both
                                // lead to failure, but the result codes differ.
                                if (!revInfoFound && TSBBoolean.not(revoked)) {
                                    result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                                    break checkLevel;
                                }
                                if (TSBBoolean.assign(revoked)) {
                                    result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                                    break checkLevel;
                                }
                            }
                            // The refIndex advances only in earliest-time mode. Otherwise every
                            // level reuses the caller's refIndex.
                            if (useEarliestTime) {
                                refIndex++;
                            }
                            cR = issuer;
                            continue;
                        }
                        // Reached only through a break out of checkLevel: a failure, or a trusted
                        // intermediate. chainStopped then skips the root check.
                        chainStopped = true;
                        break chainWalk;
                    }
                    // Reached when the loop test finds a self-signed certificate, meaning the
                    // chain reached a root.
                    chainStopped = false;
                } finally {
                    Object[] listRef = {CertArray};
                    // The visited list is freed on every exit, including exceptions thrown during
                    // the walk.
                    SBUtils.freeAndNil(listRef);
                }
            }
            // the walk reached a self-signed root: check it and whether it is trusted
            if (!chainStopped && cR != null && cR.getSelfSigned()) {
                TSBBoolean.assign(cR.validate()).fpcDeepCopy(itemValid);
                $internalValidate$2430$doValidateItem(rec, TSBCMSItemType.citCertificate, cR, itemValid);
                if (!TSBBoolean.assign(itemValid)) {
                    result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                } else {
                    // Without option 0x40, any self-signed root that validates is accepted as
                    // trusted.
                    if ((short) (rec.Options & 0x40) != 64) {
                        TSBBoolean.assign(true).fpcDeepCopy(trusted);
                    } else {
                        TSBBoolean.assign(false).fpcDeepCopy(trusted);
                        if (rec.$self.FInternalTrustedCertStorage == null
                                || rec.$self.FInternalTrustedCertStorage.indexOf(cR) < 0) {
                            if (rec.CertTrustHandler.method.code != null) {
                                rec.CertTrustHandler.invoke(rec.$self, cR, trusted);
                            }
                        } else {
                            TSBBoolean.assign(true).fpcDeepCopy(trusted);
                        }
                    }
                    // An untrusted root reports casvUntrustedCA, not a failure. Every lower level
                    // has already passed by this point.
                    result = !TSBBoolean.assign(trusted) ? TSBCMSAdvancedSignatureValidity.casvUntrustedCA
                            : TSBCMSAdvancedSignatureValidity.casvValid;
                }
            }
        } else {
            result = $internalValidate$2430$validateChainWithValidator(rec, Cert);
        }
        return result;
    }
}
