/*
 * Record of verification values: an error code, a verifier, a certificate storage and error bits,
 * with a $parentfp link that gives access to the enclosing SMimeHandlerVars.
 */
package obnorix.SMIME;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElSMIMEMessageVerifier;

final class SMimeVerifyVars extends org.freepascal.rtl.FpcBaseRecordType
{
    public int $hiddeniErrCode;
    public obnorix.Base.TElSMIMEMessageVerifier $hiddensMimeMsgVerifier;
    public obnorix.Base.TElCustomCertStorage $hiddenvCertStorage;
    public short $hiddenvErrors;
    /**
     * Link to the enclosing handler record; it is needed to read its fields.
     */
    public SMimeHandlerVars $parentfp;
    public int iErrCode;
    public obnorix.Base.TElSMIMEMessageVerifier sMimeMsgVerifier;
    public obnorix.Base.TElCustomCertStorage vCertStorage;
    public short vErrors;
}
