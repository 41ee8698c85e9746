package obnorix.Mail;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBProgressEvent;
import obnorix.MIME.EElMIMEError;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import obnorix.SSLClient.TElCustomSimpleSSLClient;
import obnorix.SSLCommon.TSBSSLMode;

public class TElIMAPClient extends TElCustomSimpleSSLClient {
 protected TSBIMAPLogEvent FOnLog = new TSBIMAPLogEvent();
 protected TSBIMAPTextLineEvent FOnCapability = new TSBIMAPTextLineEvent();
 protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
 protected TSBIMAPIdleEvent FOnIdle = new TSBIMAPIdleEvent();
 protected boolean FUseSSL;
 protected String FPassword = SBStrUtils.EmptyString;
 protected String FUsername = SBStrUtils.EmptyString;
 protected TSBSSLMode FSSLMode;
 protected TElStringList FSASLMechanisms;
 protected TElStringList FSASLPriorities;
 protected int FPlainLogin;
 protected int FSASLLogin;
 protected boolean FLoginDisabled;
 protected TSBIMAPAutoCAPAMode FAutoCAPA;
 protected TElStringList FCapabilities;
 protected String FMailBox;
 protected TElIMAPMailBoxState FMailBoxState;
 protected boolean FIdleSupported;
 protected boolean FIdleActive;
 protected boolean FIdleAuto;
 protected int FIdleTimeout;
 protected TElStream FLiteralStream;
 protected String FLastTag;
 
 /**
  * Builds an in-memory copy of the assembled message, rewound to position 0; the caller owns and
  * must free the returned stream. Value must not be null, since assembly is called on it outside
  * the null check used for logging.
  */
 protected final TElMemoryStream getStreamFromMessage(TElMessage Value) {
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   if (Value != null) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message MessageID: " + Value.getMessageID());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message Subject: " + Value.getSubject());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Message AttachmentsCount: " + SBStrUtils.intToStr(Value.getAttachmentsCount()));
   }
  }
  TElMemoryStream tempStream = new TElMemoryStream();
  try {
   int error = Value.assembleMessage(tempStream, false);
   // A non-zero assembly status becomes an EElMIMEError carrying the status, so callers never
   // receive a partly written stream.
   if (error != 0) {
    throw new EElMIMEError(
     161794,
     error,
     "Mail message assembly failed",
     error
    );
   }
   tempStream.setPosition(0);
  } catch (Throwable e) {
   // the stream is only released on failure; on success it is handed to the caller
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   throw e;
  }
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", "Result:");
   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromMessage", tempStream);
  }
  
  return tempStream;
 }
 
 /**
  * The temporary stream is freed in finally whether or not the append succeeds; the message itself
  * is left untouched.
  */
 public final void append(String mailBox, short flags, Date datetime, TElMessage message, TElIMAPAppendResult result) {
  TElMemoryStream nestedStream = getStreamFromMessage(message);
  try {
   append(mailBox, flags, datetime, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }
 
 public final void append(String mailBox, short flags, TElMessage message, TElIMAPAppendResult result) {
  TElMemoryStream nestedStream = getStreamFromMessage(message);
  try {
   append(mailBox, flags, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }
 
 /**
  * Same contract as getStreamFromMessage: caller frees the result and Value must not be null.
  */
 protected final TElMemoryStream getStreamFromSimpleMessage(TElSimpleMIMEMessage Value) {
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   if (Value != null) {
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message Sender: " + Value.getSender());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message Subject: " + Value.getSubject());
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Message AttachmentCount: " + SBStrUtils.intToStr(Value.getAttachmentCount()));
   }
  }
  TElMemoryStream tempStream = new TElMemoryStream();
  try {
   Value.saveToStream(tempStream);
   tempStream.setPosition(0);
  } catch (Throwable e) {
   // the stream is only released on failure; on success it is handed to the caller
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   throw e;
  }
  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", "Result:");
   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "Mail", "SBIMAPClient", "TElIMAPClient", "GetStreamFromSimpleMessage", tempStream);
  }
  
  return tempStream;
 }
 
 public final void append(String mailBox, short flags, Date datetime, TElSimpleMIMEMessage message, TElIMAPAppendResult result) {
  TElMemoryStream nestedStream = getStreamFromSimpleMessage(message);
  try {
   append(mailBox, flags, datetime, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }
 
 public final void append(String mailBox, short flags, TElSimpleMIMEMessage message, TElIMAPAppendResult result) {
  TElMemoryStream nestedStream = getStreamFromSimpleMessage(message);
  try {
   append(mailBox, flags, nestedStream, result);
  } finally {
   Object[] os = {nestedStream};
   SBUtils.freeAndNil(os);
  }
 }
 
 public final void append(String mailBox, short flags, TElStream stream, TElIMAPAppendResult result) {
  // An empty date string is passed when no date is given.
  internalAppend(mailBox, flags, SBStrUtils.EmptyString, stream, result);
 }
 
 public final void append(String mailBox, short flags, Date dateInfo, TElStream stream, TElIMAPAppendResult result) {
  String date = SBDateUtils.universalDateTimeToRFC822DateTimeString(dateInfo);
  // Spaces in the RFC 822 date are turned into dashes before the date goes into the APPEND
  // command.
  date = SBIMAPClient.changeTimeString(date, (char)' ', (char)'-');
  internalAppend(mailBox, flags, date, stream, result);
 }
 
 /**
  * Requires the selected state and fetches a single message, using msg as both ends of the range;
  * in UID mode msg is read as a UID.
  */
 public final void fetchMessage(int msg, boolean UIDMode, TElStream stream) {
  checkState(TSBIMAPState.imapSelected);
  FLiteralStream = stream;
  // FLiteralStream is cleared in finally so a failed FETCH never leaves the caller's stream
  // attached for later responses; the caller keeps ownership of the stream.
  try {
   String command = messageRangeToString(this.getClass(), msg, msg, UIDMode, "FETCH", false);
   command += " RFC822";
   executeQuery(command);
  } finally {
   FLiteralStream = null;
  }
 }
 
 /**
  * Returns the parser status and sets message.value to a TElMessage the caller then owns.
  */
 public final int fetchMessage(int msg, boolean UIDMode, String charset, String fallbackCharset, short options, boolean allowBase64, boolean allowQuotedPrintable, boolean allowTNEF, TSBObject message) {
  int result = 0;
  TElMemoryStream tempStream = new TElMemoryStream();
  TElMessage tempMsg = null;
  try {
   fetchMessage(msg, UIDMode, tempStream);
   tempMsg = new TElMessage(SBStrUtils.EmptyString);
   try {
    tempStream.setPosition(0);
    // The fetched bytes are rewound first because fetching leaves the position at the end; the
    // parse status is returned as is and a non-zero status does not throw.
    result = tempMsg.parseMessage(tempStream, charset, fallbackCharset, options, allowBase64, allowQuotedPrintable, allowTNEF);
   } catch (Throwable e) {
    // On a parse exception the partly built message is freed and the local reset from the holder,
    // so the finally below publishes the reset value instead of a freed object.
    Object[] os = {tempMsg};
    SBUtils.freeAndNil(os);
    tempMsg = (TElMessage) os[0];
    throw e;
   }
  } finally {
   Object[] os = {tempStream};
   SBUtils.freeAndNil(os);
   // Runs on every path: after success the parsed message is handed out through message.value and
   // the caller owns it; after a failure the value set here is whatever tempMsg holds at that
   // point.
   message.value = tempMsg;
  }
  return result;
 }
 
 /**
  * The mailbox name is converted to modified UTF-7 and quoted only when needed; parameter is
  * appended verbatim, so it must bring its own leading space.
  */
 protected final void internalBoxOperation(String command, String mailBox, String parameter) {
  String query = command;
  query += " ";
  query += SBIMAPUtils.quoteStringIfNeed(toUTF7(mailBox));
  query += parameter;
  executeQuery(query);
 }
 
 public final void createBox(String mailBox) {
  internalBoxOperation("CREATE", mailBox, "");
 }
 
 public final void renameBox(String oldMailBox, String newMailBox) {
  // The leading space separates the new name from the old one in the RENAME command.
  String parameter = " ";
  parameter += SBIMAPUtils.quoteStringIfNeed(toUTF7(newMailBox));
  internalBoxOperation("RENAME", oldMailBox, parameter);
 }
 
 public final void deleteBox(String mailBox) {
  internalBoxOperation("DELETE", mailBox, "");
 }
 
 public final void subscribeBox(String mailBox) {
  internalBoxOperation("SUBSCRIBE", mailBox, "");
 }
 
 public final void unsubscribeBox(String mailBox) {
  internalBoxOperation("UNSUBSCRIBE", mailBox, "");
 }
 
 protected final String[] getSupportedSASLMechanisms() {
  String[] result = new String[0];
  TElStringList mechs = new TElStringList();
  try {
   // walk the priorities from the end and stop at the first non-positive one
   for (int i = FSASLPriorities.getCount() - 1; i >= 0; i--) {
    if (SBStrUtils.strToIntDef(FSASLPriorities.value(i), 0) <= 0) {
     break;
    }
    String name = FSASLPriorities.name(i);
    // A name with a priority but absent from FSASLMechanisms is skipped without ending the walk.
    if (FSASLMechanisms.indexOf(name) < 0) {
     continue;
    }
    mechs.add(name);
   }
   result = new String[mechs.getCount()];
   // Result keeps the order of collection, that is the reverse of list order.
   for (int stop = mechs.getCount() - 1, i = 0; i <= stop; i++) {
    result[i] = mechs.getString(i);
   }
  } finally {
   Object[] os = {mechs};
   SBUtils.freeAndNil(os);
  }
  return result;
 }
 
 public final void check() {
  checkState(TSBIMAPState.imapSelected);
  executeQuery("CHECK");
 }
 
 public final void idle() {
  tryIdle(true, false, false);
 }
 
 /**
  * Ending idle is followed by a second call with the other flags set, so the client may re-enter
  * idle straight away depending on what tryIdle does with them.
  */
 public final void idleDone() {
  tryIdle(false, false, false);
  tryIdle(true, true, true);
 }
 
 public TSBIMAPAutoCAPAMode getAutoCAPA() {
  TSBIMAPAutoCAPAMode result = TSBIMAPAutoCAPAMode.capaNone;
  result = FAutoCAPA;
  return result;
 }
 
 public TElStringList getCapabilities() {
  return FCapabilities;
 }
 
 public boolean getIdleActive() {
  return FIdleActive;
 }
 
 public boolean getIdleAuto() {
  return FIdleAuto;
 }
 
 public boolean getIdleSupported() {
  return FIdleSupported;
 }
 
 public int getIdleTimeout() {
  return FIdleTimeout;
 }
 
 public String getLastTag() {
  return FLastTag;
 }
 
 public boolean getLoginDisabled() {
  return FLoginDisabled;
 }
 
 public String getMailBox() {
  return FMailBox;
 }
 
 public TElIMAPMailBoxState getMailBoxState() {
  return FMailBoxState;
 }
 
 /**
  * Event getters return a deep copy, so changing the returned object does not change the handler
  * held here; setters copy into the held field.
  */
 public TSBIMAPTextLineEvent getOnCapability() {
  TSBIMAPTextLineEvent result = new TSBIMAPTextLineEvent();
  FOnCapability.fpcDeepCopy(result);
  return result;
 }
 
 public TSBIMAPIdleEvent getOnIdle() {
  TSBIMAPIdleEvent result = new TSBIMAPIdleEvent();
  FOnIdle.fpcDeepCopy(result);
  return result;
 }
 
 public TSBIMAPLogEvent getOnLog() {
  TSBIMAPLogEvent result = new TSBIMAPLogEvent();
  FOnLog.fpcDeepCopy(result);
  return result;
 }
 
 public TSBProgressEvent getOnProgress() {
  TSBProgressEvent result = new TSBProgressEvent();
  FOnProgress.fpcDeepCopy(result);
  return result;
 }
 
 public String getPassword() {
  return FPassword;
 }
 
 public int getPlainLoginPriority() {
  return FPlainLogin;
 }
 
 public int getSASLLoginPriority() {
  return FSASLLogin;
 }
 
 /**
  * Forwards to the single-mechanism priority accessor under a plural name.
  */
 public final int getSASLMechanismPriorities(String mechanism) {
  int result = 0;
  result = getSASLMechanismPriority(mechanism);
  return result;
 }
 
 public TSBSSLMode getSSLMode() {
  TSBSSLMode result = TSBSSLMode.smNone;
  result = FSSLMode;
  return result;
 }
 
 public boolean getUseSSL() {
  return FUseSSL;
 }
 
 public String getUsername() {
  return FUsername;
 }
 
 public void setAutoCAPA(TSBIMAPAutoCAPAMode value) {
  FAutoCAPA = value;
 }
 
 public void setOnCapability(TSBIMAPTextLineEvent value) {
  value.fpcDeepCopy(FOnCapability);
 }
 
 public void setOnLog(TSBIMAPLogEvent value) {
  value.fpcDeepCopy(FOnLog);
 }
 
 public void setOnProgress(TSBProgressEvent value) {
  value.fpcDeepCopy(FOnProgress);
 }
 
 public void setPassword(String value) {
  FPassword = value;
 }
 
 public void setPlainLoginPriority(int value) {
  FPlainLogin = value;
 }
 
 public void setSASLLoginPriority(int value) {
  FSASLLogin = value;
 }
 
 public final void setSASLMechanismPriorities(String mechanism, int priority) {
  setSASLMechanismPriority(mechanism, priority);
 }
 
 public void setUseSSL(boolean value) {
  FUseSSL = value;
 }
 
 public void setUsername(String value) {
  FUsername = value;
 }
 
 public static void fpc_init_typed_consts_helper() {
 }
}
