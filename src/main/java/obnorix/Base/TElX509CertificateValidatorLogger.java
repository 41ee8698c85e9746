/*
 * Records a certificate validator's progress as an indented text log held in a string list. Each
 * Begin method writes a line at the current indent and then deepens it, and each matching End
 * method first steps the indent back before writing its summary. That way a Begin and its End sit
 * at the same depth, and everything logged between them sits one level deeper. Each Begin
 * therefore needs its own End for later lines to keep their depth. The helpers turn a validity
 * ordinal and a reason bit mask into readable text for these lines.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

public class TElX509CertificateValidatorLogger extends TSBBaseObject {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Accumulated log lines, in the order they were added; getLog hands this same list to callers.
     */
    protected TElStringList FLog;
    /**
     * Nesting depth used for the next line; each Begin adds one and each End removes one.
     */
    protected int FCurrentIndent;

    public TElX509CertificateValidatorLogger() {
        FLog = new TElStringList();
        FCurrentIndent = 0;
    }

    @Override
    public void Destroy() {
        // The field is passed in a one-element array so freeAndNil can release it, and the field
        // is then read back from the array.
        Object[] os;
        os = new Object[]{FLog};
        SBUtils.freeAndNil(os);
        FLog = (TElStringList) os[0];
        super.Destroy();
    }

    /**
     * Clears both the lines and the depth, so a new run starts at depth zero even if an earlier
     * run left Begin and End calls unmatched.
     */
    public void reset() {
        FCurrentIndent = 0;
        FLog.clear();
    }

    /**
     * Builds two spaces per level, so a count of 3 gives six spaces; a count of zero or less skips
     * the loop and gives the empty string.
     */
    protected final String generateSpaces(int count) {
        String Result;
        int i;
        Result = "";
        {
            i = 0;
            int stop = count - 1;
            if (i <= stop) {
                do {
                    {
                        Result += "  ";
                    }
                    i++;
                } while (!(i > stop));
            }
        }
        return Result;
    }

    protected void lowLevelAddLogEntry(int indent, String text) {
        // Every line passes through here, so the indent prefix is applied the same way to all
        // entries.
        FLog.add(("" + generateSpaces(indent) + text + ""));
    }

    /**
     * Maps ordinals 0 to 4 to fixed labels; any other ordinal falls through the switch and keeps
     * "UNKNOWN".
     */
    protected String getValidityString(TSBCertificateValidity validity) {
        String Result;
        Result = "UNKNOWN";
        switch (validity.fpcOrdinal()) {
            case 0:
                Result = "VALID";
                break;
            case 1:
                Result = "SELF-SIGNED";
                break;
            case 2:
                Result = "INVALID";
                break;
            case 3:
                Result = "STORAGE ERROR";
                break;
            case 4:
                Result = "CHAIN UNVALIDATED";
                break;
        }
        return Result;
    }

    /**
     * Each set bit from 0x1 to 0x2000 appends its label plus ", ", in ascending bit order; bits
     * outside these fourteen are ignored.
     */
    protected String getValidityReasonString(int reason) {
        String Result;
        Result = "";
        if ((reason & 0x1) == 0x1) {
            Result += "bad data, ";
        }
        if ((reason & 0x2) == 0x2) {
            Result += "revoked, ";
        }
        if ((reason & 0x4) == 0x4) {
            Result += "not yet valid, ";
        }
        if ((reason & 0x8) == 0x8) {
            Result += "expired, ";
        }
        if ((reason & 0x10) == 0x10) {
            Result += "invalid signature, ";
        }
        if ((reason & 0x20) == 0x20) {
            Result += "unknown CA, ";
        }
        if ((reason & 0x40) == 0x40) {
            Result += "CA unauthorized, ";
        }
        if ((reason & 0x80) == 0x80) {
            Result += "CRL not verified, ";
        }
        if ((reason & 0x100) == 0x100) {
            Result += "OCSP not verified, ";
        }
        if ((reason & 0x200) == 0x200) {
            Result += "identity mismatch, ";
        }
        if ((reason & 0x400) == 0x400) {
            Result += "no key usage, ";
        }
        if ((reason & 0x800) == 0x800) {
            Result += "blocked, ";
        }
        if ((reason & 0x1000) == 0x1000) {
            Result += "failure, ";
        }
        if ((reason & 0x2000) == 0x2000) {
            Result += "chain loop, ";
        }
        // drop the trailing ", " separator
        if (((Result == null) ? 0 : Result.length()) > 0) {
            Result = SBStrUtils.stringSubstring(Result, 1, ((Result == null) ? 0 : Result.length()) - 2);
        }
        // Reached when no known bit was set, for example reason 0, so the log shows "NIL" rather
        // than an empty field.
        if (((Result == null) ? 0 : Result.length()) == 0) {
            Result = "NIL";
        }
        return Result;
    }

    protected void certificateProcessingBegin(TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
        // Written at the outer depth before the increment, so the steps logged for this
        // certificate appear nested beneath it.
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting certificate processing (" + SBCertValidator.getCertIdentifierForLogger(certificate, true) + ")");
        FCurrentIndent++;
    }

    protected void certificateProcessingEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason) {
        // Decrementing before writing puts this summary at the same depth as its Begin line.
        FCurrentIndent--;
        lowLevelAddLogEntry(FCurrentIndent, "" + "Certificate processing finished (" + SBCertValidator.getCertIdentifierForLogger(certificate, true) + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason));
    }

    protected void certificateValidationBegin(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBCertificateValidity validity, int reason) {
        // Unlike the processing lines, this uses the short identifier form (false) for both the
        // certificate and its CA, and it also logs the state before validation.
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting validation of certificate (" + SBCertValidator.getCertIdentifierForLogger(certificate, false) + ") with CA certificate (" + SBCertValidator.getCertIdentifierForLogger(caCertificate, false) + "), starting validity: " + getValidityString(validity) + ", starting reason: " + getValidityReasonString(reason));
        FCurrentIndent++;
    }

    protected void certificateValidationEnd(TElX509Certificate certificate, TElX509Certificate caCertificate, TSBCertificateValidity validity, int reason) {
        FCurrentIndent--;
        lowLevelAddLogEntry(FCurrentIndent, "" + "Certificate validation finished (" + SBCertValidator.getCertIdentifierForLogger(certificate, false) + ") with CA certificate (" + SBCertValidator.getCertIdentifierForLogger(caCertificate, false) + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason));
    }

    protected void certificateOCSPRevocationCheckBegin(TElX509Certificate certificate, Date atTime) {
        // The subject name is deep-copied into a fresh TName, and only its CommonName is read for
        // the log line.
        TName subjectName = new TName();
        certificate.getSubjectName().fpcDeepCopy(subjectName);
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting certificate OCSP check (CN=" + subjectName.CommonName + ") (at " + SBCertValidator.dateTimeToStr(atTime) + ")");
        FCurrentIndent++;
    }

    protected void certificateOCSPRevocationCheckEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean ocspExists) {
        // Steps back first so the completion line lines up with the matching Begin entry.
        FCurrentIndent--;
        TName subjectName = new TName();
        certificate.getSubjectName().fpcDeepCopy(subjectName);
        lowLevelAddLogEntry(FCurrentIndent, "" + "OCSP check completed for certificate (CN=" + subjectName.CommonName + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason) + ", OCSP exists: " + SBCertValidator.boolToStr(ocspExists, true));
    }

    protected void certificateCRLRevocationCheckBegin(TElX509Certificate certificate, Date atTime) {
        TName subjectName = new TName();
        certificate.getSubjectName().fpcDeepCopy(subjectName);
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting certificate CRL check (CN=" + subjectName.CommonName + ") (at " + SBCertValidator.dateTimeToStr(atTime) + ")");
        FCurrentIndent++;
    }

    protected void certificateCRLRevocationCheckEnd(TElX509Certificate certificate, TSBCertificateValidity validity, int reason, boolean crlExists) {
        FCurrentIndent--;
        TName subjectName = new TName();
        certificate.getSubjectName().fpcDeepCopy(subjectName);
        lowLevelAddLogEntry(FCurrentIndent, "" + "CRL check completed for certificate (CN=" + subjectName.CommonName + "), general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason) + ", CRL exists: " + SBCertValidator.boolToStr(crlExists, true));
    }

    protected void crlValidationBegin(TElAbstractCRL crl, Date atTime) {
        // The issuer's common name is found by its OID, and the line also shows the CRL's
        // this-update and next-update times next to the check time.
        String cn = crl.getIssuer().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting CRL validation (CN=" + cn + ", this update=" + SBCertValidator.dateTimeToStr(crl.getThisUpdate()) + ", next update: " + SBCertValidator.dateTimeToStr(crl.getNextUpdate()) + ") (at " + SBCertValidator.dateTimeToStr(atTime) + ")");
        FCurrentIndent++;
    }

    protected void crlValidationEnd(TElAbstractCRL crl, boolean result, int reason) {
        FCurrentIndent--;
        // Only the boolean outcome and reason are logged here; the CRL argument is not read.
        lowLevelAddLogEntry(FCurrentIndent, "" + "CRL validation finished, result: " + SBCertValidator.boolToStr(result, true) + ", general reason: " + getValidityReasonString(reason));
    }

    protected void ocspValidationBegin(TElOCSPResponse ocspResp, Date atTime) {
        // The responder's name is taken from the responder ID and searched for its common name by
        // OID.
        String cn = ocspResp.getResponderID().getName().getFirstStringValueByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
        lowLevelAddLogEntry(FCurrentIndent, "" + "Starting OCSP validation (CN=" + cn + ", produced at=" + SBCertValidator.dateTimeToStr(ocspResp.getProducedAt()) + ") (at " + SBCertValidator.dateTimeToStr(atTime) + ")");
        FCurrentIndent++;
    }

    protected void ocspValidationEnd(TElOCSPResponse ocspResp, boolean result, TSBCertificateValidity validity, int reason) {
        FCurrentIndent--;
        lowLevelAddLogEntry(FCurrentIndent, "" + "OCSP validation finished, result: " + SBCertValidator.boolToStr(result, true) + ", general validity: " + getValidityString(validity) + ", general reason: " + getValidityReasonString(reason));
    }

    /**
     * Free-form lines written at whatever depth the surrounding Begin and End calls have reached.
     */
    protected void addLogEntry(String text) {
        lowLevelAddLogEntry(FCurrentIndent, text);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElStringList getLog() {
        return FLog;
    }
}
