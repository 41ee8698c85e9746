/*
 * Decodes and signs S/MIME message parts, adding CAdES signature validation and creation to the
 * inherited S/MIME handler when FUseCAdES is set. Parsing enters through onParse, which calls
 * decoderDecode. That method either checks a clear-signed multipart (checkSignClearFormat) or
 * loads an application PKCS body and then verifies an embedded signature (checkSignEmbedded) or
 * decrypts it (decryptPart), and the last two feed the recovered content to processRecursive.
 * processRecursive parses that content as a new part; if the part's handler is of this class, it
 * passes down the storage, the CAdES flag and the validate hook, decodes the part again and merges
 * the signed, encrypted and signature-state flags upward. The static helpers share one
 * SBSMIMECAdESNestedVars record holding the streams, options and root handler for a single decode.
 */
package obnorix.SMIMECAdES;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageDecryptor;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.MIME.SBMIME;
import obnorix.MIME.TAnsiStringMIMEStream;
import obnorix.MIME.TElBase64Stream;
import obnorix.MIME.TElMessageHeader;
import obnorix.MIME.TElMessageHeaderField;
import obnorix.MIME.TElMessagePartHandler;
import obnorix.MIME.TElMessagePart;
import obnorix.MIME.TElOnParseState;
import obnorix.PKI.TElCAdESSignatureProcessor;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;
import obnorix.PKI.TSBCAdESCertValidatorFinishedEvent;
import obnorix.PKI.TSBCAdESSignatureValidity;
import obnorix.SMIME.ElSMimeException;
import obnorix.SMIME.TElMessagePartHandlerSMime;
import obnorix.SMIME.TElSMimeBoolState;

/**
 * Decoder outputs are per call: decoderDecode resets the inherited decoder fields at its start,
 * while the CAdES result fields below keep whatever the last validation wrote to them.
 */
public class TElMessagePartHandlerSMimeCAdES extends TElMessagePartHandlerSMime
{
  /**
   * Written only by handleCertValidatorFinished, so it stays null until a CAdES validation reports
   * a certificate result.
   */
  protected TSBCertificateValidity FCAdESCertValidity;
  /**
   * Set in checkSignature: 82177 when a revocation check is requested with no CRLs and no OCSP
   * responses supplied, and -1 or the library error code when validation throws. Nothing resets
   * it, so it keeps the last value set.
   */
  protected int FCAdESErrorCode;
  protected int FCAdESReason;
  /**
   * Result of the last processor.validate() call; null until CAdES validation has run.
   */
  protected TSBCAdESSignatureValidity FCAdESValidity;
  /**
   * Both hooks start as empty proc vars, so their method field is never null; a null method.code
   * means no handler is assigned, which doSign and doBeforeValidateSign test before invoking.
   */
  protected TSBSMimeCAdESSign FOnSign = new TSBSMimeCAdESSign();
  protected TSBSMimeCAdESValidate FOnValidate = new TSBSMimeCAdESValidate();
  /**
   * Switches checkSignature and sign between the CAdES processor path and the plain CMS or
   * inherited path; false after construction.
   */
  protected boolean FUseCAdES;

  static
  {
    // Runs the empty typed-constant initializer once, when the class loads.
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Verifies only the first signature (index 0) of a CMS signed message, setting
   * fDecoderSignIsCorrectly and, on normal exit, fDecoderSigned. An empty contentStream means the
   * signature is attached: the embedded content is copied into contentStream so the caller can
   * parse it, which is how checkSignEmbedded obtains the inner message. A non-empty contentStream
   * is passed to open as detached content.
   */
  protected final void checkSignature(TElMemoryStream signedStream, TElMemoryStream contentStream)
  {
    TElCMSSignature signature;
    // Starts at false so that any exception path or any non-zero validity leaves the state false.
    fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
    TElSignedCMSMessage message = new TElSignedCMSMessage();
    try
    {
      // Both streams must be rewound because callers have just written into them.
      signedStream.setPosition(0);
      contentStream.setPosition(0);
      if (SBStreams.streamSize(contentStream) <= 0)
      {
        // With a null content stream and zero offsets, the message is opened from signedStream
        // alone.
        message.open(signedStream, (TElStream)null, 0, 0);
        if (message.getContent().getSize() > 0)
        {
          // Setting the length first gives the memory stream a backing buffer of the content size,
          // which the read then fills from offset 0; for example, 1200 bytes of content produce a
          // 1200-byte buffer.
          contentStream.setLength(message.getContent().getSize());
          byte[] buffer = contentStream.getBuffer();
          message.getContent().read(buffer, 0, (int)message.getContent().getSize(), 0);                      
        }
      }
      else
        message.open(signedStream, contentStream, 0, 0);

      signature = message.getSignature(0);
      if (!getUseCAdES())
      {
        // On the plain CMS path, only validity ordinal 0 counts as correct.
        if (signature.validate().fpcOrdinal() == 0)
          fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
      }
      else
      {
        TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor(signature);
        try
        {
          // The handler is bound by method name and parameter types, so renaming
          // handleCertValidatorFinished or changing its parameters breaks this binding at run
          // time.
          TSBCAdESCertValidatorFinishedEvent method_handleCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent(this, "handleCertValidatorFinished", new Class[] {TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class});
          processor.setOnCertValidatorFinished(method_handleCertValidatorFinished);

          // Runs the OnValidate hook before the revocation check below reads the processor
          // settings, so the hook can add CRLs or OCSP responses, or turn the check off.
          doBeforeValidateSign(processor);
                     
          // Records 82177 before validation. A later successful validation does not clear it,
          // although an exception below overwrites it.
          if (processor.getPerformRevocationCheck() && (processor.getCustomRevocationInfo().getCRLs().getCount() == 0) && (processor.getCustomRevocationInfo().getOCSPResponseCount() == 0))                    
            FCAdESErrorCode = 82177;
          try
          {
            FCAdESValidity = processor.validate();
            if (FCAdESValidity.fpcOrdinal() == 0)
              fDecoderSignIsCorrectly = TElSMimeBoolState.smbsTrue;
          }
          catch (Exception e)
          {
            // defaultExceptionHandler decides whether the exception propagates; otherwise the
            // failure is recorded in FCAdESErrorCode and the signature is marked incorrect.
            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
              throw e;
            else
            {
              if (!(e instanceof EObnoRixError))
                FCAdESErrorCode = -1;
              else
                FCAdESErrorCode = ((EObnoRixError)(e)).getErrorCode();
              fDecoderSignIsCorrectly = TElSMimeBoolState.smbsFalse;
            }
          }
        }
        finally
        {
          { Object[] temp = {processor}; SBUtils.freeAndNil(temp); processor = (TElCAdESSignatureProcessor)temp[0]; }
        }
      }
    }
    finally
    {
      { Object[] temp = {message}; SBUtils.freeAndNil(temp); message = (TElSignedCMSMessage)temp[0]; }
    }
    // Reached only when no exception escaped, so a propagated failure leaves fDecoderSigned
    // unchanged.
    fDecoderSigned = true;
  }

  /**
   * Creates TElMessagePartHandlerSMimeCAdES object
   */
  public TElMessagePartHandlerSMimeCAdES(TObject aOwner)
  {
    super(aOwner);
    FUseCAdES = false;
  }

  /**
   * Checks a clear-signed multipart. Part 0 is the signed content and is copied together with its
   * header from the parent stream; the last part carries the signature bytes. rootHandler is not
   * read here.
   */
  protected final void checkSignClearFormat(TElMessagePartHandlerSMimeCAdES rootHandler)
  {
    TElMessagePart part;
    TElMemoryStream signedData = new TElMemoryStream(), contentStream = new TElMemoryStream();
    try
    {
      {
        part = fElMessagePart.getPart(0);
        int start = part.getBodyLen();
        int end = start+part.getHeader().getBodyLen();
        // Positioning at the header start makes the copied bytes include the part's header lines,
        // so they are part of the content checked against the signature.
        fElMessagePart.getStream().setPosition(part.getHeader().getStreamPosBegin());
        contentStream = new TElMemoryStream();
        // The length passed is the part's body length plus its header length; for example, a
        // 40-byte header with a 200-byte body copies 240 bytes starting at the header.
        SBStreams.copyStream(fElMessagePart.getStream(), (TElStream)contentStream, fElMessagePart.getStream().getPosition(), end, true);
      }
      // Only the data of the last part is used as the signature, whatever the part count.
      part = fElMessagePart.getPart(fElMessagePart.getPartsCount()-1);
      SBStreams.streamWrite(signedData, part.getData());
      // signature
      checkSignature(signedData, contentStream);
    }
    finally
    {
      { Object[] temp = {contentStream}; SBUtils.freeAndNil(temp); contentStream = (TElMemoryStream)temp[0]; }
      { Object[] temp = {signedData}; SBUtils.freeAndNil(temp); signedData = (TElMemoryStream)temp[0]; }
    }
  }

  /**
   * Verifies an attached signature over the part's data, then parses the content that
   * checkSignature extracted as a nested message. The return value is processRecursive's result,
   * so a failed signature is reported through fDecoderSignIsCorrectly rather than through this
   * result.
   */
  protected final boolean checkSignEmbedded(TElMessagePartHandlerSMimeCAdES rootHandler, 
      String headerCharset, String bodyCharset, boolean ignoreHeaderNativeCharset, 
      boolean ignoreBodyNativeCharset, boolean activatePartHandlers, short aOptions)
  {
    boolean result;
    TElMemoryStream messageStream = new TElMemoryStream();
    try
    {      
      TElMemoryStream contentStream = new TElMemoryStream();

      try
      {
        SBStreams.streamWrite((TElStream)messageStream, fElMessagePart.getData());
        // contentStream is still empty here, so checkSignature copies the embedded content into
        // it.
        checkSignature(messageStream, contentStream);
        contentStream.setPosition(0);
        result = processRecursive(rootHandler, 
          contentStream, headerCharset, bodyCharset, aOptions, ignoreHeaderNativeCharset, 
          ignoreBodyNativeCharset, activatePartHandlers);
      }
      finally
      {
        // Hands over ownership: if processRecursive built the decoded part on contentStream, that
        // part is told to dispose of it, because freeing it here would release a stream the part
        // still uses.
        if ((fDecoderDecodedPart != null) && fDecoderDecodedPart.getStream() == ((TElStream)contentStream))
          fDecoderDecodedPart.setDisposeStream(true);
        else
        {
          { Object[] temp = {contentStream}; SBUtils.freeAndNil(temp); contentStream = (TElMemoryStream)temp[0]; }
        }
      }
    }
    finally
    {
      { Object[] temp = {messageStream}; SBUtils.freeAndNil(temp); messageStream = (TElMemoryStream)temp[0]; }
    }
    return result;
  }

  /**
   * Guards both decryption paths; bIsCertStorages comes from assignCertStorages, so an absent or
   * empty fCertificatesStorage raises ElSMimeException.
   */
  public static final void checkIsCertStorages(SBSMIMECAdESNestedVars vars)
  {
    if (!vars.bIsCertStorages)
      throw new ElSMimeException("Certificate storage not specified or the storage is empty");
  }

  /**
   * Fills the part's data from its raw stream when no data is loaded yet. Returns false only when
   * the owner is not a body and true otherwise, including when nothing could be read.
   */
  public static final boolean loadMessagePartBody(SBSMIMECAdESNestedVars vars)
  {
    byte[] data;
    boolean result = false;
    if (!vars.owner.isBody())
      return result;
    // msgBody and msgBody64 are created fresh on each call; decoderDecode releases them in its
    // finally block.
    vars.fElMessagePart.setDataStream(null);
    vars.msgBody = new TAnsiStringMIMEStream();
    vars.msgBody64 = new TAnsiStringMIMEStream();
    // Existing data is kept as it is, and only its size field is refreshed in the else branch.
    if (((data = vars.fElMessagePart.getData()) != null ? data.length : 0) <= 0)
    {
      if (vars.fElMessagePart.getStream() != null)
      {
        if (vars.fElMessagePart.getBodyLen() > 0)
        {
          // Reads BodyLen raw bytes starting at StreamPosBegin into msgBody64.
          vars.msgBody64.setSize(vars.fElMessagePart.getBodyLen());          
          vars.fElMessagePart.getStream().setPosition(vars.fElMessagePart.getStreamPosBegin());
          vars.Tmp = (byte[])system.fpc_setlength_dynarr_generic(vars.Tmp, new byte[(int)vars.msgBody64.getSize()], false, true); 
          vars.fElMessagePart.getStream().read(vars.Tmp, 0, (int)vars.msgBody64.getSize());
          vars.msgBody64.setMemory(vars.Tmp);
          vars.smBase64Encoder = new TElBase64Stream(vars.msgBody64, -1, 0);
          // The capacity reserves three bytes for every four read, the base64 ratio; for example,
          // 400 read bytes reserve 300.
          vars.msgBody.setCapacity((vars.msgBody64.getSize()>>>2)*3);
          vars.smBase64Encoder._CopyTo(vars.msgBody, 0); 
          vars.msgBody.squeeze();
          { Object[] temp = {vars.smBase64Encoder}; SBUtils.freeAndNil(temp); vars.smBase64Encoder = (TElBase64Stream)temp[0]; }
          // The processed bytes become the part data, and both work streams are then cleared so
          // that later steps start from empty streams.
          vars.fElMessagePart.setData(vars.msgBody.getMemory());
          vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? (vars.fElMessagePart.getData()).length : 0));
          vars.msgBody.clear(0);
          vars.msgBody64.clear(0);
        }
      }
    }
    else
      vars.fElMessagePart.setDataSize((vars.fElMessagePart.getData() != null ? (vars.fElMessagePart.getData()).length : 0));
    return true;
  }

  /**
   * Fills the two-slot storage list that decryptPart tries in order. Slot 1 is always left null,
   * so at most one storage is tried. Returns true only when fCertificatesStorage exists and holds
   * at least one certificate.
   */
  public static final boolean assignCertStorages(SBSMIMECAdESNestedVars vars)
  {
    int result = 0;
    vars.CertStorages[0] = null;
    vars.CertStorages[1] = null;
    if ((vars.owner.fCertificatesStorage != null) && (vars.owner.fCertificatesStorage.getCount() > 0))
    {
      vars.CertStorages[0] = vars.owner.fCertificatesStorage;
      result++;
    }
    return result > 0;
  }

  /**
   * Decrypts the part data with a TElMessageDecryptor into msgBody64 and records the certificate
   * used, and optionally its issuer chain, in the root handler's crypt storage. It then parses the
   * plaintext through processRecursive and returns that method's result.
   */
  public static final boolean decryptPart(SBSMIMECAdESNestedVars vars, TElMessagePart messagePart)
  {
    TElMessageDecryptor decryptor;
    TSBInteger size = new TSBInteger();
    int bufferSize;
    int tries;
    int r;
    boolean result;
    // Set before anything can fail, so the part is reported as encrypted even when decryption
    // throws.
    vars.owner.fDecoderCrypted = true;
    decryptor = new TElMessageDecryptor(null);
    decryptor.setCryptoProviderManager(vars.owner.FCryptoProviderManager);
    try
    {
      // a call with an empty buffer only reports the size needed
      TSBInteger.assign(0).fpcDeepCopy(size);
      r = decryptor.decrypt(vars.fElMessagePart.getData(), SBUtils.emptyArray(), size);
      // The size query must return 8196 together with a positive size; 8196 with a size of 0 or
      // less, or any other code, raises ElSMimeException.
      if ((r != 8196) || (TSBInteger.lower_or_equal(size, 0)))
      {
        if (r == 8196)
          throw new ElSMimeException("Failed to decrypt message: cannot calculate destination buffer size");
        else
          throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {r}));
      }
      // msgBody64 is presized to the reported size so that decrypt can write into its backing
      // array. bufferSize keeps that capacity for each attempt, because decrypt overwrites size.
      vars.msgBody64.setSize(TSBInteger.assign_2(size));
      bufferSize = TSBInteger.assign(size);
      r = 0;
      for (tries = 0; tries <= 1; tries++)
        if (vars.CertStorages[tries] != null)
        {
          decryptor.setCertStorage(vars.CertStorages[tries]);
          TSBInteger.assign(bufferSize).fpcDeepCopy(size);
          // The array is fetched and set back around decrypt so that msgBody64 holds the bytes
          // decrypt wrote into it.
          byte[] memory = vars.msgBody64.getMemory();
          r = decryptor.decrypt(messagePart.getData(), memory, size);
          vars.msgBody64.setMemory(memory);
          if (r == 0)
          {
            // On success the stream size becomes the length that decrypt reported back in size.
            vars.msgBody64.setSize(TSBInteger.assign_2(size));
            break;
          }
          else
            vars.msgBody64.setSize(0);
        }
      // tries exceeds 1 only when the loop ran out without a break; for example, a failed attempt
      // at slot 0 and an empty slot 1 end with tries at 2. The last code r then picks the message,
      // and code 8194 gets the certificate-not-found text.
      if (tries > 1)
      {
        if (r == 8194)
          throw new ElSMimeException("Certificate needed to decode the message was not found");
        else
          throw new ElSMimeException(SBStrUtils.format("Message decryption error code: %d", new Object[] {r}));
      }
      // A negative index means no certificate was recorded as used, which is reported in the same
      // way as a missing certificate.
      if (decryptor.getUsedCertificate() < 0)
        throw new ElSMimeException("Certificate needed to decode the message was not found");
      // addCertificate receives an array slot, so it may replace the storage reference; the slot
      // is copied back to the root handler, which collects crypt certificates across nested parts.
      TElCustomCertStorage[] cryptStorage = {vars.RootHandler.fDecoderCryptCertStorage};
      SBSMIMECAdES.addCertificate(cryptStorage, decryptor.getCertStorage(), decryptor.getUsedCertificate());
      vars.RootHandler.fDecoderCryptCertStorage = cryptStorage[0];
      if (vars.owner.getDecoderIncludeIssuerCertificates())
      {
        if (decryptor.getCertStorage() != null)
        {
          TElX509Certificate cert = decryptor.getCertStorage().getCertificate(decryptor.getUsedCertificate());
          int issuer = decryptor.getCertStorage().getIssuerCertificate(cert);
          // Walks up the issuer chain inside the decryptor's storage until getIssuerCertificate
          // returns a negative index, adding each issuer not already present in the root crypt
          // storage.
          while (issuer >= 0)
          {
            cert = decryptor.getCertStorage().getCertificate(issuer);
            if (!vars.RootHandler.fDecoderCryptCertStorage.isPresent(cert))
              vars.RootHandler.fDecoderCryptCertStorage.add(cert, false);
            issuer = decryptor.getCertStorage().getIssuerCertificate(cert);
          }
        }
      }
      // The decrypted stream becomes the input of a nested parse that uses the options and
      // charsets saved in vars.
      result = vars.owner.processRecursive(vars.RootHandler, vars.msgBody64, vars.HeaderCharset, vars.BodyCharset, vars.AOptions, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers);
    }
    finally
    {
      { Object[] temp = {decryptor}; SBUtils.freeAndNil(temp); decryptor = (TElMessageDecryptor)temp[0]; }
      { Object[] temp = {null}; SBUtils.freeAndNil(temp); }
    }
    return result;
  }

  /**
   * Decodes this handler's part as clear-signed, attached-signed or encrypted, and returns whether
   * that decode succeeded. rootHandler is the outermost handler; it receives the decoded part and
   * the collected certificates.
   */
  protected final boolean decoderDecode(String headerCharset, String bodyCharset, short aOptions, 
      boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean activatePartHandlers, 
      TElMessagePartHandlerSMimeCAdES rootHandler)
  {
    boolean result = false;
    SBSMIMECAdESNestedVars vars = new SBSMIMECAdESNestedVars();
    vars.Tmp = new byte[0];
    vars.fElMessagePart = null;
    vars.msgBody64 = null;
    vars.msgBody = null;
    vars.smBase64Encoder = null;
    vars.bIsCertStorages = false;
    vars.bActivatePartHandlers = activatePartHandlers;
    vars.IgnoreBodyNativeCharset = ignoreBodyNativeCharset;
    vars.IgnoreHeaderNativeCharset = ignoreHeaderNativeCharset;
    vars.AOptions = aOptions;
    vars.BodyCharset = bodyCharset;
    vars.HeaderCharset = headerCharset;
    vars.RootHandler = rootHandler;
    vars.owner = this;
    // The previous decode's part, decrypted stream and certificate storages are released and the
    // flags are reset, so results never mix between calls.
    vars.fElMessagePart = vars.owner.fElMessagePart;
    { Object[] temp = {vars.owner.fDecoderDecodedPart}; SBUtils.freeAndNil(temp); vars.owner.fDecoderDecodedPart = (TElMessagePart)temp[0]; }
    { Object[] temp = {vars.owner.fDecryptedStream}; SBUtils.freeAndNil(temp); vars.owner.fDecryptedStream = (TAnsiStringMIMEStream)temp[0]; }
    { Object[] temp = {vars.owner.fDecoderSignCertStorage}; SBUtils.freeAndNil(temp); vars.owner.fDecoderSignCertStorage = (TElCustomCertStorage)temp[0]; }
    { Object[] temp = {vars.owner.fDecoderCryptCertStorage}; SBUtils.freeAndNil(temp); vars.owner.fDecoderCryptCertStorage = (TElCustomCertStorage)temp[0]; }
    vars.owner.fDecoderSigned = false;
    vars.owner.fDecoderCrypted = false;
    // The signature state starts at its null state and changes only if a signature check runs.
    vars.owner.fDecoderSignIsCorrectly = TElSMimeBoolState.smbsNull;
    // Clear-signed multiparts take the else branch. Other parts are decoded only when they hold
    // application PKCS data; otherwise result stays false.
    if (!vars.owner.isSignedOnlyClearFormat(vars.fElMessagePart))
    {
      if (vars.owner.isApplicationPkcsData(vars.fElMessagePart))
      {
        // Evaluated before any decode branch so that both decrypt paths can test it through
        // checkIsCertStorages.
        vars.bIsCertStorages = assignCertStorages(vars);
        vars.msgBody = null;
        vars.smBase64Encoder = null;
        vars.msgBody64 = null;
        try
        {
          if (loadMessagePartBody(vars))
          {
            if (vars.owner.isApplicationPkcsDataSMimeTypeSigned(vars.fElMessagePart))
              result = vars.owner.checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
            else if (vars.owner.isApplicationPkcsDataSMimeType(vars.fElMessagePart, ""))
            {
              try
              {
                result = vars.owner.checkSignEmbedded(vars.RootHandler, vars.HeaderCharset, vars.BodyCharset, vars.IgnoreHeaderNativeCharset, vars.IgnoreBodyNativeCharset, vars.bActivatePartHandlers, vars.AOptions);
              }
              catch (Exception e)
              {
                // An exception that defaultExceptionHandler marks for propagation escapes; any
                // other exception sends the data to the decrypt path.
                if (SBBaseClasses.defaultExceptionHandler(e, vars.owner.getInternalObjectID()))
                  throw e;
                // not a signed message: try to decrypt it
                checkIsCertStorages(vars);
                result = decryptPart(vars, vars.fElMessagePart);
              }
            }
            else
            {
              checkIsCertStorages(vars);
              result = decryptPart(vars, vars.fElMessagePart);
            }
            // the root handler keeps the decoded part
            if ((vars.owner.fDecoderDecodedPart != null) && (vars.owner == vars.RootHandler))
            {
              // Moving the part into fDecodedPart and clearing fDecoderDecodedPart stops the next
              // decode's reset from releasing it.
              vars.owner.fDecodedPart = vars.owner.fDecoderDecodedPart;
              vars.owner.fDecoderDecodedPart = null;
            }
          }
        }
        finally
        {
          // msgBody64 may now be the stream of a decoded part, in which case that part disposes of
          // it; only a msgBody64 that no part owns is freed here.
          if ((vars.owner.fDecodedPart != null) && (vars.owner.fDecodedPart.getStream() == vars.msgBody64))
            vars.owner.fDecodedPart.setDisposeStream(true);
          else if ((vars.owner.fDecoderDecodedPart != null) && (vars.owner.fDecoderDecodedPart.getStream() == vars.msgBody64))
            vars.owner.fDecoderDecodedPart.setDisposeStream(true);
          else
          {
            { Object[] temp = {vars.msgBody64}; SBUtils.freeAndNil(temp); vars.msgBody64 = (TAnsiStringMIMEStream)temp[0]; }
          }
          { Object[] temp = {vars.msgBody}; SBUtils.freeAndNil(temp); vars.msgBody = (TAnsiStringMIMEStream)temp[0]; }
          { Object[] temp = {vars.smBase64Encoder}; SBUtils.freeAndNil(temp); vars.smBase64Encoder = (TElBase64Stream)temp[0]; }
        }
      }
    }
    else
    {
      vars.owner.fDecoderSigned = true;
      vars.owner.checkSignClearFormat(vars.RootHandler);
      // Only fDecoderSignIsCorrectly with ordinal 2 yields true; any other state returns false.
      if (vars.owner.fDecoderSignIsCorrectly.fpcOrdinal() == 2)
        result = true;
    }
    return result;
  }

  /**
   * Called from checkSignature after the processor is created and before validate, giving the
   * OnValidate hook the processor to configure.
   */
  protected final void doBeforeValidateSign(TElCAdESSignatureProcessor processor)
  {
    if (FOnValidate.method.code != null)
      FOnValidate.invoke(this, processor);
  }

  /**
   * Called from sign for each signature when FUseCAdES is set; the hook receives the processor
   * with that signature already assigned.
   */
  protected final void doSign(TElCAdESSignatureProcessor processor)
  {
    if (FOnSign.method.code != null)
      FOnSign.invoke(this, processor);
  }

  /**
   * Acts only when aState has ordinal 15 and TSBBoolean.and(flagA, flagB) is false. It then
   * returns 9 when decoderDecode fails, 1 when decoding succeeds but fErrors is non-zero, and 0
   * otherwise. Every other state returns 0.
   */
  @Override
  protected int onParse(TElStream aStream,  String majorType, String headerCharset, 
      String bodyCharset, short aOptions, boolean ignoreHeaderNativeCharset, 
      boolean ignoreBodyNativeCharset, boolean activatePartHandlers, TElOnParseState aState, int AIndex, 
      TSBBoolean flagA, TSBBoolean flagB)
  {
    int result = 0;
    switch (aState.fpcOrdinal())
    {
      case 15:
      {
        if (!TSBBoolean.and(flagA, flagB))
        {
          // This handler passes itself as root, so nested handlers reached through
          // processRecursive report their decoded part and certificates to it.
          if (!decoderDecode(headerCharset, bodyCharset, aOptions, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, activatePartHandlers, this))
            result = 9;
          else if (fErrors != 0)
            result = 1;
        }
        break;
      }
    }
    return result;
  }

  /**
   * Reads a MIME header from stream, builds a part for it under the current part's parent, and
   * parses the rest of the stream. If the new part is handled by this class, the part is decoded
   * in turn. Returns the nested decode result, false for a nested signed-only part whose merged
   * state is not ordinal 2, true for other parts of this class, and the parse outcome for other
   * handlers.
   */
  protected final boolean processRecursive(TElMessagePartHandlerSMimeCAdES rootHandler, 
      TElStream stream, String headerCharset, String bodyCharset, short aOptions, 
      boolean ignoreHeaderNativeCharset, boolean ignoreBodyNativeCharset, boolean activatePartHandlers)
  {
    boolean result;
    AnsistringClass headerFromStream;
    TElMessageHeader header;
    headerFromStream = SBMIME.getHeaderFromStream(stream);
    header = new TElMessageHeader();
    result = true;
    String[] charset = new String[1];
    system.fpc_initialize_array_unicodestring(charset, 0);
    charset[0] = headerCharset;
    header.parse(headerFromStream, charset, ignoreHeaderNativeCharset);
    AnsistringClass[] headerRef = new AnsistringClass[1];
    system.fpc_initialize_array_ansistring(headerRef, 0);
    headerRef[0] = headerFromStream;
    // Releases the header text once parsed; only the header object is used below.
    SBUtils.releaseString(headerRef);
    headerFromStream = headerRef[0];
    // With option bit 0x1, the header is anchored at position 0 and its BodyLen becomes the
    // current stream position; for example, position 120 gives a BodyLen of 120.
    if ((short)(aOptions & 0x1) == 1)
    {
      header.setStreamPosBegin(0);
      header.setBodyLen((int)stream.getPosition());
    }
    // The new part is parsed with 0x2 added to aOptions, and the unsigned check below accepts 0
    // and 1. A return of 1 gives 1 ^ 0x80000000 = -2147483647, which is below -2147483646, so
    // parsed is true. A return of 2 gives exactly -2147483646, and -1 gives 2147483647; both are
    // false.
    fDecoderDecodedPart = TElMessagePart.createPartForHeader(header, fElMessagePart.getParentMessage(), fElMessagePart.getParent());
    // unsigned compare: parse succeeded when it returned 0 or 1
    boolean parsed = (fDecoderDecodedPart.parse(header, stream, "", headerCharset, bodyCharset, (short)(aOptions | 0x2), ignoreHeaderNativeCharset, ignoreBodyNativeCharset, activatePartHandlers)^0x80000000) < -2147483646;
    if (fDecoderDecodedPart.getMessagePartHandler() instanceof TElMessagePartHandlerSMimeCAdES)
    {
      // Settings are handed down so that the nested handler decrypts with the same storage and
      // validates in the same way; the OnSign hook is not copied.
      TElMessagePartHandlerSMimeCAdES messageHandler = (TElMessagePartHandlerSMimeCAdES)(fDecoderDecodedPart.getMessagePartHandler());
      messageHandler.setCertificatesStorage(fCertificatesStorage);
      messageHandler.setUseCAdES(getUseCAdES());
      messageHandler.setOnValidate(getOnValidate());
      if (messageHandler.isApplicationPkcsData(fDecoderDecodedPart))
      {
        // Option value 7 sets bits 0x1, 0x2 and 0x4 for the nested decode, and rootHandler is
        // passed through unchanged.
        result = messageHandler.decoderDecode(headerCharset, bodyCharset, (short)7, ignoreHeaderNativeCharset, ignoreBodyNativeCharset, activatePartHandlers, rootHandler);
        if (messageHandler.decoderIsCrypted())
          fDecoderCrypted = true;
        if (messageHandler.getDecoderDecodedPart() != null)
        {
          if (messageHandler.fDecoderSigned)
          {
            fDecoderSigned = messageHandler.fDecoderSigned;
            // Once this level's signature state has ordinal 1, it is kept and a nested result
            // cannot overwrite it; any other state takes the nested value.
            if (fDecoderSignIsCorrectly.fpcOrdinal() != 1)
              fDecoderSignIsCorrectly = messageHandler.fDecoderSignIsCorrectly;
          }
          // The nested handler's decoded part replaces the one just created, which is then freed.
          // The nested reference is cleared first so that two handlers never own the same part.
          TElMessagePart oldPart = fDecoderDecodedPart;
          fDecoderDecodedPart = messageHandler.getDecoderDecodedPart();
          messageHandler.setDecoderDecodedPart(null);
          { Object[] temp = {oldPart}; SBUtils.freeAndNil(temp); oldPart = (TElMessagePart)temp[0]; }
        }
      }
      else if (messageHandler.decoderIsSignedOnly())
      {
        fDecoderSigned = true;
        if (fDecoderSignIsCorrectly.fpcOrdinal() != 1)
          fDecoderSignIsCorrectly = messageHandler.fDecoderSignIsCorrectly;
        // A signed-only nested part makes the result false unless the merged state has ordinal 2.
        if (fDecoderSignIsCorrectly.fpcOrdinal() != 2)
          result = false;
      }
    }
    else
      result = parsed;
    return result;
  }

  /**
   * With FUseCAdES off, everything goes to the inherited sign. Otherwise it checks for signing
   * certificates, builds a TElSignedCMSMessage over the whole input, and adds signatures carrying
   * an SMIMECapabilities signed attribute. The OnSign hook then receives each signature through
   * the processor, and the message is saved to output. addMessageDigest is not read on this path.
   */
  @Override
  protected void sign(TElStream input, TElStream output, TElCustomCertStorage certStorage, 
      int digestAlgorithm, boolean addMessageDigest, boolean detachedSignature)
  {
    if (FUseCAdES) 
    {
      if (certStorage == null)
        throw new ElSMimeException(81921, "No signing certificate storage");
      // checking input data
      if ((FSigningCertIndex < 0) || (certStorage.getCount() <= FSigningCertIndex))
      {
        // no key index specified or index is greater than number of items             
        int sCount = 0;
        for (int i = 0; i <= certStorage.getCount() - 1; i++)
        {            
          if (certStorage.getCertificate(i).getPrivateKeyExists())
            sCount++;
        }
        if (sCount == 0)
          throw new ElSMimeException(81922, "No signing certificate with private key available in the storage");
      }
      // message with signature
      TElSignedCMSMessage message = new TElSignedCMSMessage();
      TElCAdESSignatureProcessor processor = new TElCAdESSignatureProcessor();
      try
      {
        // createNew takes the whole input, from offset 0 to its full stream size.
        message.setDetached(detachedSignature);
        message.createNew(input, 0, SBStreams.streamSize(input));

        TElCMSSignature signature;
        for (int i = 0; i <= certStorage.getCount() - 1; i++)
        {
          // with a signing index set only one signature is added, else one per certificate with a private key
          if (((FSigningCertIndex >= 0) && (i == 0)) || ((FSigningCertIndex < 0) && certStorage.getCertificate(i).getPrivateKeyExists()))
          {
            // addSignature returns the new signature's index, which getSignature then resolves.
            signature = message.getSignature(message.addSignature());
            signature.setDigestAlgorithm(digestAlgorithm);
            byte[] value;
            // capTag is an ASN.1 SEQUENCE (tag 48) holding one SEQUENCE per capability. Each
            // capability holds an OBJECT IDENTIFIER (tag 6) and, in the two RC2 entries, an
            // INTEGER (tag 2) parameter.
            TElASN1ConstrainedTag capTag = TElASN1ConstrainedTag.createInstance();
            try
            {
              TElASN1ConstrainedTag capability;
              TElASN1SimpleTag item;
              capTag.setTagId((byte)48);
              // 3DES
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC));
              // RC2, 128 bits
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_RC2_CBC));
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)2);
              item.setContent(SBUtils.bytesOfString("\0\200"));
              // AES
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES128_CBC));

              // Each AES key size gets its own entry, and entries are encoded in the order they
              // are added here.
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES192_CBC));

              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_AES256_CBC));
              // RC2 with parameters
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_RC2_CBC));
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)2);
              // This RC2 entry's INTEGER content is the single byte built by getByteArrayFromByte,
              // unlike the two-byte content of the first RC2 entry.
              item.setContent(SBBufferUtils.getByteArrayFromByte((byte)64));
              // DES
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_DES_CBC));
              // SHA1 with RSA
              capability = (TElASN1ConstrainedTag)capTag.getField(capTag.addField(true));
              capability.setTagId((byte)48);
              item = (TElASN1SimpleTag)capability.getField(capability.addField(false));
              item.setTagId((byte)6);
              item.setContent(TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSA));

              // ASN.1 encoding of SMIMECapabilities; the first pass only reports the size needed
              byte[][] buffer = new byte[1][];
              system.fpc_initialize_array_dynarr(buffer, 0);
              buffer[0] = new byte[0];
              int[] size = new int[] {0};
              capTag.saveToBuffer(buffer, 0, size);
              // Resizing the buffer to the reported size before the second pass lets saveToBuffer
              // write the full encoding.
              buffer[0] = (byte[])system.fpc_setlength_dynarr_generic(buffer[0], new byte[size[0]], false, true);
              capTag.saveToBuffer(buffer, 0, size);
              value = buffer[0];
            }
            finally
            {
              { Object[] temp = {capTag}; SBUtils.freeAndNil(temp); capTag = (TElASN1ConstrainedTag)temp[0]; }
            }
            {
              // The attribute is appended after any existing ones: with n custom attributes the
              // count grows to n + 1 and the new attribute sits at index n. For example, with no
              // existing attributes SMIMECapabilities goes to index 0.
              int n = signature.getCustomSignedAttributes().getCount();
              signature.getCustomSignedAttributes().setCount(n + 1);
              signature.getCustomSignedAttributes().setAttribute(n, TByteArrayConst.assign(SBConstants.SB_OID_SMIME_CAPABILITIES));
              signature.getCustomSignedAttributes().getValue(n).add(value);               
              { byte[][] valueRef = new byte[1][]; system.fpc_initialize_array_dynarr(valueRef, 0); valueRef[0] = value; SBUtils.releaseArray(valueRef); value = valueRef[0]; }
            }
            if (!FUseCAdES)
            {
              if (!SBDateUtils.isEmptyDateTime(getEncoderSignTime()))
                signature.setSigningTime(SBDateUtils.dateTimeClone(getEncoderSignTime()));                   
              else
                signature.setSigningTime(SBDateUtils.dateTimeUtcNow());
              signature.sign(certStorage.getCertificate(i), null);
            }
            else
            {
              // One processor is reused for every signature and is pointed at each new signature
              // before the OnSign hook runs.
              processor.setSignature(signature);
              doSign(processor);
            }            
          }
        }
        // save message to stream
        message.save(output);
      }
      finally
      {
        { Object[] temp = {processor}; SBUtils.freeAndNil(temp); processor = (TElCAdESSignatureProcessor)temp[0]; }
        { Object[] temp = {message}; SBUtils.freeAndNil(temp); message = (TElSignedCMSMessage)temp[0]; }
      }
    }
    else
      super.sign(input, output, certStorage, digestAlgorithm, addMessageDigest, detachedSignature);
  }

  /**
   * Runs no initialisation of its own, so FUseCAdES keeps the Java default false and the CAdES
   * result fields stay null.
   */
  public TElMessagePartHandlerSMimeCAdES()
  {
  }

  /**
   * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, invokes it with
   * aOwner, and casts the result to this class.
   */
  public static TElMessagePartHandlerSMimeCAdES create(
    Class<? extends TElMessagePartHandler> cls,
    TObject aOwner)
  {
    // dispatch to the create method of the given class
    VirtualClassMethodProcVar createMethod = new VirtualClassMethodProcVar();
    new VirtualClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TObject.class}).fpcDeepCopy(createMethod);
    return createMethod.invoke(aOwner);
  }
    
  /**
   * Class-method body for this class; it ignores cls and builds a handler owned by aOwner.
   */
  public static TElMessagePartHandlerSMimeCAdES create__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    TObject aOwner)
  {
    return new TElMessagePartHandlerSMimeCAdES(aOwner);
  }
    
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  /**
   * Delegates to the inherited getDescription with the same class argument.
   */
  public static String getDescription(Class<? extends TElMessagePartHandler> cls)
  {
    return TElMessagePartHandlerSMime.getDescription(cls);
  }
  
  public static String getDescription__fpcvirtualclassmethod__(Class<? extends TElMessagePartHandler> cls)
  {
    // Fixed description string reported for this handler class.
    String result = "SMIMECAdES";
    return result;
  }
  
  /**
   * Each content-type test from here on forwards to TElMessagePartHandlerSMime with the same
   * arguments, so this class adds nothing to part classification.
   */
  protected static boolean isAttachment(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isAttachment(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isAttachment__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    // The class-method form forwards in the same way and keeps the cls argument.
    boolean result = TElMessagePartHandlerSMime.isAttachment__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isAudio(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isAudio(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isAudio__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isAudio__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isImage(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isImage(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isImage__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isImage__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isInline(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isInline(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isInline__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isInline__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isMessage(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isMessage(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isMessage__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isMessage__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isMultipart(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isMultipart(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isMultipart__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isMultipart__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isSupportedThisBody(
    Class<? extends TElMessagePartHandler> cls,
    TElMessagePart AOwner,
    TObject[] ABodyHandler)
  {
    // Body support is decided entirely by the inherited check, with ABodyHandler passed through as
    // given.
    return TElMessagePartHandlerSMime.isSupportedThisBody(cls, AOwner, ABodyHandler);
  }
  
  protected static boolean isSupportedThisBody__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    TElMessagePart AOwner,
    TObject[] ABodyHandler)
  {
    boolean result = TElMessagePartHandlerSMime.isSupportedThisBody__fpcvirtualclassmethod__(cls, AOwner, ABodyHandler);
    return result;
  }
  
  protected static boolean isSupportedThisContentType(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    // Content-type acceptance follows the inherited rule; no CAdES-specific type is added here.
    return TElMessagePartHandlerSMime.isSupportedThisContentType(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isSupportedThisContentType__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isSupportedThisContentType__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isText(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isText(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isTextPlain(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isTextPlain(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isTextPlain__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isTextPlain__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isText__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isText__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  protected static boolean isVideo(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    return TElMessagePartHandlerSMime.isVideo(cls, AMajorType, AField, Header);
  }
  
  protected static boolean isVideo__fpcvirtualclassmethod__(
    Class<? extends TElMessagePartHandler> cls,
    String AMajorType,
    TElMessageHeaderField AField,
    TElMessageHeader Header)
  {
    boolean result = TElMessagePartHandlerSMime.isVideo__fpcvirtualclassmethod__(cls, AMajorType, AField, Header);
    return result;
  }
  
  /**
   * Returns the field as it is, because the cvOk initial value is overwritten; the result is null
   * before any certificate validation result arrives.
   */
  public TSBCertificateValidity getCAdESCertValidity()
  {
    TSBCertificateValidity result = TSBCertificateValidity.cvOk;
    result = FCAdESCertValidity;
    return result;
  }
  
  /**
   * Holds the last code set by checkSignature; a successful validation does not reset it.
   */
  public int getCAdESErrorCode()
  {
    return FCAdESErrorCode;
  }
  
  public int getCAdESReason()
  {
    return FCAdESReason;
  }
  
  /**
   * As in getCAdESCertValidity, the asvValid default is overwritten by the field, which is null
   * until validate has run.
   */
  public TSBCAdESSignatureValidity getCAdESValidity()
  {
    TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
    result = FCAdESValidity;
    return result;
  }
  
  public TSBSMimeCAdESSign getOnSign()
  {
    // Returns a copy made by fpcDeepCopy, so assigning to the result does not change this
    // handler's hook.
    TSBSMimeCAdESSign result = new TSBSMimeCAdESSign();
    FOnSign.fpcDeepCopy(result);
    return result;
  }
  
  public TSBSMimeCAdESValidate getOnValidate()
  {
    TSBSMimeCAdESValidate result = new TSBSMimeCAdESValidate();
    FOnValidate.fpcDeepCopy(result);
    return result;
  }
  
  public boolean getUseCAdES()
  {
    return FUseCAdES;
  }
  
  /**
   * Receives the CAdES processor's certificate-validator event, which is bound by name in
   * checkSignature, and keeps the last validity and reason reported; the validator and certificate
   * are not stored.
   */
  protected final void handleCertValidatorFinished(
    TObject sender,
    TElX509CertificateValidator validator,
    TElX509Certificate cert,
    TSBCertificateValidity validity,
    int reason) 
  {
    FCAdESCertValidity = validity;
    FCAdESReason = reason;
  }

  public void setOnSign(TSBSMimeCAdESSign value)
  {
    // Copies the value into the existing FOnSign instead of keeping the caller's object.
    value.fpcDeepCopy(FOnSign);
  }
  
  public void setOnValidate(TSBSMimeCAdESValidate value)
  {
    // Copies the value into the existing FOnValidate; processRecursive uses this setter to hand
    // the hook to nested handlers.
    value.fpcDeepCopy(FOnValidate);
  }

  public void setUseCAdES(boolean value)
  {
    FUseCAdES = value;
  }
  
  /**
   * Reflective proc-var wrapper that create uses to call a class method by name.
   */
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
      public TElMessagePartHandlerSMimeCAdES invoke(TObject aOwner)
      {
          // Passes aOwner as the only argument and casts the returned object to this handler
          // class.
          return (TElMessagePartHandlerSMimeCAdES) invokeObjectFunc(new Object[]{aOwner});
      }

      public VirtualClassMethodProcVar(Object target, String name, Class[] args)
      {
          super(target, name, args);
      }
      public VirtualClassMethodProcVar() { }
      public VirtualClassMethodProcVar(TMethod method){ super(method); }
  }
}
