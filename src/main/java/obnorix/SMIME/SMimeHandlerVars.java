/*
 * Mutable record of charsets, option bits, certificate storages, MIME streams, a Base64 encoder
 * and a back-reference to a TElMessagePartHandlerSMime. Every field is public, so any code holding
 * the record reads and writes it directly without accessors.
 */
package obnorix.SMIME;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElCustomCertStorage;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessagePart;

final class SMimeHandlerVars extends org.freepascal.rtl.FpcBaseRecordType
{
    public String ACharset;
    public short AOptions;
    public String BodyCharset;
    public String HeaderCharset;
    public boolean IgnoreBodyNativeCharset;
    public boolean IgnoreHeaderNativeCharset;
    public TElMessagePartHandlerSMime RootHandler;
    public byte[] Tmp;
    /**
     * Fixed length of two, so only indexes 0 and 1 are valid; both entries start null.
     */
    public obnorix.Base.TElCustomCertStorage[] CertStorages = new obnorix.Base.TElCustomCertStorage[2];
    public boolean bActivatePartHandlers;
    public boolean bIsCertStorages;
    public obnorix.MIME.TElMessagePart fElMessagePart;
    public obnorix.MIME.TAnsiStringMIMEStream msgBody;
    public obnorix.MIME.TAnsiStringMIMEStream msgBody64;
    public obnorix.MIME.TElBase64Stream smBase64Encoder;
    public String $hiddenACharset;
    public byte[] $hiddenTmp;
    public boolean $hiddenbIsCertStorages;
    public obnorix.MIME.TElMessagePart $hiddenfElMessagePart;
    public obnorix.MIME.TAnsiStringMIMEStream $hiddenmsgBody;
    public obnorix.MIME.TAnsiStringMIMEStream $hiddenmsgBody64;
    public obnorix.MIME.TElBase64Stream $hiddensmBase64Encoder;
    /**
     * Back-reference to the handler that the rest of the record's values relate to.
     */
    public TElMessagePartHandlerSMime $self;

}
