/*
 * Mutable record of public fields for work on one TElMessagePart, holding flags, encoding and
 * charset names, integer counters, a converter and several stream references. Many fields have a
 * twin of the same type whose name begins with hidden. The record itself never copies or links
 * values between a field and its twin.
 */
package obnorix.MIME;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TSBBoolean;

@SuppressWarnings("unused")
final class MimeVars587 extends FpcBaseRecordType {
   
   public MimeVars587() {
   }
   
   public TElMessagePart $self;
   
   /**
    * Each TSBBoolean field gets its own new instance, so none starts null, unlike the String,
    * converter and stream fields.
    */
   public TSBBoolean bIsHandled = new TSBBoolean();
   
   public TElHeaderEncoding HeaderEncoding = TElHeaderEncoding.heAutoDetect;
   
   public TSBBoolean bStopAssemble = new TSBBoolean();
   
   public TSBBoolean bHeaderChanged = new TSBBoolean();
   
   public String AText;
   
   public String BodyEncoding;
   
   public String AttachEncoding;
   
   public String ActualCharset;
   
   public TSBBoolean bAssembleSource = new TSBBoolean();
   
   public TSBBoolean bDataIsText = new TSBBoolean();
   
   /**
    * DataEnc and hiddenDataEnc both start at de7Bit and HeaderEncoding at heAutoDetect, rather
    * than null.
    */
   public TElDataEnc DataEnc = TElDataEnc.de7Bit;
   
   /**
    * All int fields, including those beginning with hidden, start at zero.
    */
   public int iDataLen;
   
   public int iPos;
   
   public int iAssembleLevel;
   
   public TElConverter Conv;
   
   public AnsistringClass sTmp;
   
   public String sEncoding;
   
   public int rTmp;
   
   public TAnsiStringMIMEStream smOut;
   
   public TAnsiStringMIMEStream refDataStream;
   
   public TAnsiStringMIMEStream smInp;
   
   public TElMimeEncodingStream smMimeEnc;
   
   public TAnsiStringMIMEStream smDestination;
   
   public String origEncoding;
   
   public String wStr;
   
   public int hiddeniDataLen;
   
   public int hiddenrTmp;
   
   public String hiddenorigEncoding;
   
   public String hiddenwStr;
   
   public TElDataEnc hiddenDataEnc = TElDataEnc.de7Bit;
   
   public int hiddeniPos;
   
   public TAnsiStringMIMEStream hiddenrefDataStream;
   
   public int hiddeniAssembleLevel;
   
   public String hiddenActualCharset;
   
   public String hiddensEncoding;
   
   public TElConverter hiddenConv;
   
   public TAnsiStringMIMEStream hiddensmInp;
   
   public TElMimeEncodingStream hiddensmMimeEnc;
   
   public AnsistringClass hiddensTmp;
   
   public TAnsiStringMIMEStream hiddensmDestination;
   
   public TAnsiStringMIMEStream hiddensmOut;

}
