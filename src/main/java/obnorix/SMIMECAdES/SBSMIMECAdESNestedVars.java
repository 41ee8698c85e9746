/*
 * A mutable record of working state for the CAdES S/MIME part handler: the owning and root
 * handlers, charset options, two certificate storages, temporary buffers with their MIME and
 * Base64 streams, and a second "hidden" set of the same kinds of fields. It has no behaviour; all
 * fields are public and are set by whoever fills it.
 */
package obnorix.SMIMECAdES;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessagePart;

final class SBSMIMECAdESNestedVars extends FpcBaseRecordType
{
    public TElMessagePartHandlerSMimeCAdES owner;
    public short AOptions;
    public String BodyCharset;
    public String HeaderCharset;
    public boolean IgnoreBodyNativeCharset;
    public boolean IgnoreHeaderNativeCharset;
    public TElCustomCertStorage[] CertStorages = new TElCustomCertStorage[2];
    public boolean bIsCertStorages;
    public byte[] Tmp;
    public TAnsiStringMIMEStream msgBody;
    public TAnsiStringMIMEStream msgBody64;
    public TElBase64Stream smBase64Encoder;
    public TElMessagePartHandlerSMimeCAdES RootHandler;
    public byte[] hiddenTmp;
    public TAnsiStringMIMEStream hiddenmsgBody;
    public TAnsiStringMIMEStream hiddenmsgBody64;
    public TElBase64Stream hiddensmBase64Encoder;
    public TElMessagePart fElMessagePart;
    public boolean hiddenbIsCertStorages;
    public boolean bActivatePartHandlers;
    public TElMessagePart hiddenfElMessagePart;

    public SBSMIMECAdESNestedVars()
    {
    }
}
