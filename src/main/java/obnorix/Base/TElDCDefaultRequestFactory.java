/*
 * Builds client requests for remote signing (raw PKCS#1 or PKCS#7) as an async state holding an
 * ordered list of messages, and later reads the server's answer back out of that state. The create
 * methods add an operation request, an optional data message and an optional parameters message.
 * When FUseMDC is set they append MDC messages made by composeMDCMessage, and when the security
 * parameters ask for authenticated requests they end with signRequest. The process methods check
 * the state's type and subtype, run verifyResponseMDC (which calls verifyMDCMessage per MDC), then
 * copy the source, signature, hash algorithm, certificates and additional data into caller
 * holders. Both stages read the same MDC key, MDC flag and clock fields of one factory.
 */
package obnorix.Base;

import java.util.Collections;

import org.freepascal.rtl.system;

import obnorix.DC.SBDCCanonEnc;
import obnorix.DC.TElCustomDCStateStorage;
import obnorix.DC.TElDCClientRequestSignatureHandler;
import obnorix.DC.TElDCMDC;
import obnorix.DC.TElDCParameters;
import obnorix.DC.TSBDCMDCVerificationResult;

public class TElDCDefaultRequestFactory extends TSBBaseObject
{
  /**
   * Key handed to every MDC calculation and verification; setMDCKey stores the caller's array
   * reference, so later edits to that array reach this field.
   */
  protected byte[] FMDCKey;
  /**
   * Passed to verifyMDC together with the current epoch; starts at 0 and is not used when building
   * requests.
   */
  protected int FRequestExpirationTime = 0;
  /**
   * Only stored and returned by the accessors in this class.
   */
  protected TElCustomDCStateStorage FStateStorage;
  /**
   * Used by both create methods whenever they get null parameters; this object owns it and
   * releases it in Destroy.
   */
  protected TElDCParameters FDefaultParameters = new TElDCParameters();
  /**
   * When true, the create methods add MDC messages and verifyResponseMDC checks them; when false,
   * verifyResponseMDC reports success without looking at any MDC.
   */
  protected boolean FUseMDC = true;

  /**
   * The same tick-count source feeds MDC creation and verification, so both sides of the
   * expiration check use one clock, narrowed to int by the cast.
   */
  protected final int getCurrentDCEpoch()
  {
    return (int)SBDateUtils.getTickCount();
  }

  /**
   * A fresh generator is made per call and freed in finally, even if calculateMDC throws; the
   * caller adds the returned MDC message to the state.
   */
  protected final TElDCBaseMessage composeMDCMessage(TElDCBaseMessage message)
  {
    TElDCMDC MDCGenerator = new TElDCMDC();
    try
    {
      /* Requesting MDC message generation */
      return MDCGenerator.calculateMDC(message, getCurrentDCEpoch(), FMDCKey);
    }
    finally
    {
      Object[] os = {MDCGenerator};
      SBUtils.freeAndNil(os);
    }
  }

  /**
   * Returns rvrBadSignature at once when the MDC targets another message ID, before any generator
   * is created; otherwise it maps the generator's verdict onto the response result.
   */
  protected final TSBDCResponseVerificationResult verifyMDCMessage(TElDCBaseMessage message, TElDCMessageMDCMessage mdcMessage)
  {
    TSBDCResponseVerificationResult result;
    result = TSBDCResponseVerificationResult.rvrSuccess;
    // A non-zero result from the compare means the two IDs differ.
    if(system.fpc_unicodestr_compare_equal(message.getID(), mdcMessage.getTargetID()) != 0)
    {
        result = TSBDCResponseVerificationResult.rvrBadSignature;
        return result;
    }
    TSBDCMDCVerificationResult MDCVerificationResult;
    MDCVerificationResult = TSBDCMDCVerificationResult.mdcSuccess;
    TElDCMDC MDCGenerator;

    /* Processing MDC message */
    MDCVerificationResult = TSBDCMDCVerificationResult.mdcSuccess;
    
    // Freed in finally so the generator is released even if verifyMDC throws.
    MDCGenerator = new TElDCMDC();
    try
    {
      MDCVerificationResult = MDCGenerator.verifyMDC(message, mdcMessage, getCurrentDCEpoch(), FRequestExpirationTime, FMDCKey);
    }
    finally
    {
      Object[] os = {MDCGenerator};
      SBUtils.freeAndNil(os);
    }
    /* 0 means success, 2 means an outdated MDC, anything else a bad signature */
    if (MDCVerificationResult.fpcOrdinal() == 0)
      result = TSBDCResponseVerificationResult.rvrSuccess;
    else if (MDCVerificationResult.fpcOrdinal() == 2)
      result = TSBDCResponseVerificationResult.rvrExpired;
    else
      result = TSBDCResponseVerificationResult.rvrBadSignature;
    return result;
  }

  /**
   * Result is the tick count as eight hex digits followed by 12 random bytes turned into text by
   * binaryToString, e.g. tick count 0x1A2B gives "00001A2B" plus the random part; callers seed the
   * generator first.
   */
  protected final String generateTransactionID()
  {
    byte[] rndValue = {};
    String tid = SBUtils.intToHex((int)SBDateUtils.getTickCount(), 8);
    // Sizes the random buffer to exactly 12 bytes before it is filled.
    rndValue = (byte[])system.fpc_setlength_dynarr_generic(rndValue, new byte[12], false, true);
    SBRandom.sbRndGenerate(rndValue, 0, (rndValue != null ? rndValue.length : 0));
    // The concat helper writes its result into a one-element holder, so the tick part is placed
    // there and then joined with the random text.
    String[] tidHolder = { "" };
    tidHolder[0] = tid;
    system.fpc_unicodestr_concat(tidHolder, tid, SBBufferUtils.binaryToString(rndValue, 0, (rndValue != null ? rndValue.length : 0)));
    tid = tidHolder[0];
    return tid;
  }

  /**
   * Hashes every message already in the state in sorted order, each as its UTF-8 ID then its
   * canonical encoding. It records each ID as a target, has the chosen handler sign the digest and
   * appends the resulting signature message last, so that message is not part of its own digest.
   */
  protected final void signRequest(TElDCAsyncState state, TElDCParameters parameters)
  {
    TElDCSignatureMessage signatureMessage;
    TElDCSignatureMessage msg;
    ArrayList sorted;
    TElHashFunction hash;
    TElMemoryStream ms;
    int hashAlgorithm;
    byte[] digest = {};
    byte[] buffer = {};
    TElDCClientRequestSignatureHandler requestSignatureHandler;
    byte[] signature = {};
    
    TElDCSigMessageSortComparer comparer;
    
    int i;
    signatureMessage = new TElDCSignatureMessage();
    try
    {
      // A separate list is sorted so the order of the state's own messages is left unchanged.
      sorted = new ArrayList();
      try
      {
        // async messages should be in order
        // scan list
        for (i = 0; i <= state.getMessages().getCount() - 1; i++)
        {
            sorted.add_2(state.getMessages().getMessage(i));
        }
        
        comparer = new TElDCSigMessageSortComparer();
        
        try
        {
          Collections.sort(sorted, comparer);
        }
        finally
        {
          Object[] os = {comparer};
          SBUtils.freeAndNil(os);
        }
        ms = new TElMemoryStream();
        try
        {
          // The same hash algorithm is later written into the signature parameters, so the handler
          // and the server see which digest was used.
          hashAlgorithm = parameters.getSecurityParameters().getHashAlgorithm();
          hash = new TElHashFunction(hashAlgorithm, (TElCustomCryptoProvider)null);
          try
          {
            /* Calculating hash over all messages signed by client */
            for (i = 0; i <= sorted.getCount() - 1; i++)
            {
              TElDCBaseMessage item = (TElDCBaseMessage)sorted.getItem(i);
              signatureMessage.getTargets().add(item.getID());
              // Truncating the stream to zero before each item keeps the bytes of earlier items
              // out of this item's encoding.
              SBStreams.streamSetSize(ms, 0);
              item.saveToStream(ms, SBDCCanonEnc.dcCanonEncoding(), "");
              // The ID is fed to the hash before the encoded body, so each message contributes ID
              // then body, in sorted order.
              String itemID = ((TElDCBaseMessage)sorted.getItem(i)).getID();
              buffer = SBStrUtils.strToUTF8(itemID);
              hash.update(buffer);
              // The buffer is resized to the encoded length and the stream rewound so the whole
              // encoding is read back into it.
              buffer = (byte[])system.fpc_setlength_dynarr_generic(buffer, new byte[(int)SBStreams.streamSize(ms)], false, true);
              ms.setPosition(0);
              byte[][] bufferHolder = new byte[1][];
              system.fpc_initialize_array_dynarr(bufferHolder, 0);
              bufferHolder[0] = buffer;
              SBStreams.streamRead(ms, bufferHolder);
              buffer = bufferHolder[0];
              hash.update(buffer);
            }
            // The digest is taken only after all sorted messages have been fed in.
            digest = hash.finish();
          }
          finally
          {
            Object[] os = {hash};
            SBUtils.freeAndNil(os);
          }
            
          /* Composing signature parameters */
          msg = signatureMessage;
          // Builds a single parameter of the form hash-algorithm name, "=", then the algorithm's
          // OID in text form.
          String[] paramHolder = new String[1];
          system.fpc_initialize_array_unicodestring(paramHolder, 0);
          paramHolder[0] = "";
          String[] paramParts = new String[3];
          system.fpc_initialize_array_unicodestring(paramParts, 0);
          paramParts[0] = SBDC.SB_DC_SIGPARAM_HASHALG;
          paramParts[1] = "=";
          paramParts[2] = SBStrUtils.oidToStr(SBConstants.getOIDByAlgorithm(parameters.getSecurityParameters().getHashAlgorithm()));
          system.fpc_unicodestr_concat_multi(paramHolder, paramParts);
          TElStringList signatureParams = msg.getSignatureParams();
          signatureParams.add(paramHolder[0]);
            
          /* Requesting signature from the handler */
          requestSignatureHandler = parameters.getSecurityParameters().getAppropriateSignatureHandler();
          signature = requestSignatureHandler.signHash(digest, parameters, msg.getSignatureParams());
          msg.setSignatureType(requestSignatureHandler.getName());
          msg.setSignature(signature);
  
          // Adding a signature message to the request
          state.getMessages().add(signatureMessage, false);
        }
        finally
        {
          Object[] os = {ms};
          SBUtils.freeAndNil(os);
        }
      }
      finally
      {
        Object[] os = {sorted};
        SBUtils.freeAndNil(os);
      }
    }
    catch (Throwable e)
    {
      /* The signature message is released only on failure; on success the state owns it */
      Object[] os = {signatureMessage};
      SBUtils.freeAndNil(os);
      // The original throwable is rethrown unchanged after the signature message is freed.
      throw rethrowUnchecked(e);
    }
  }

  public TElDCDefaultRequestFactory()
  {
  }

  /**
   * Delegates to the full overload with no X.509 parameters, so a temporary default set is created
   * and freed there.
   */
  public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] data, int hashAlgorithm, boolean requestCertificate, byte[] additionalData, TElDCParameters parameters, TSBString requestID)
  {
    TElDCAsyncState result;
    result = createPKCS1SignRequest(operationName, data, hashAlgorithm, null, requestCertificate, additionalData, parameters, requestID);
    return result;
  }

  /**
   * Delegates with no X.509 parameters, empty additional data and null parameters; the full
   * overload then uses FDefaultParameters.
   */
  public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] data, int hashAlgorithm, boolean requestCertificate, TSBString requestID)
  {
    TElDCAsyncState result;
    result = createPKCS1SignRequest(operationName, data, hashAlgorithm, null, requestCertificate, SBUtils.emptyArray(), null, requestID);
    return result;
  }

  /**
   * Fills a new state in a fixed order: operation request, optional data message, optional
   * parameters message, MDCs, then the optional client signature. The new transaction ID is
   * written into requestID.
   */
  public final TElDCAsyncState createPKCS1SignRequest(String operationName, byte[] data, int hashAlgorithm, TElDCX509SignParameters x509Parameters, boolean requestCertificate, byte[] additionalData, TElDCParameters parameters, TSBString requestID)
  {
    TElDCAsyncState result;
    TElDCX509SignParameters pars;
    TElDCAsyncState state;
    TElDCOperationRequestMessage msg;
    TElDCDataMessage dmsg;
    TElDCBaseMessage mmsg;
    TElDCBaseMessage additionalMessage;

    // After this line the later null checks on parameters matter only if FDefaultParameters is
    // itself null.
    if (parameters == null)
      parameters = FDefaultParameters;
    // Seeds the random generator before generateTransactionID draws its 12 random bytes.
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    // The new ID is copied into the caller's holder and then reused as the request's transaction
    // ID.
    TSBString.assign(generateTransactionID()).fpcDeepCopy(requestID);
    pars = x509Parameters;
    // Parameters created here are freed in finally; parameters passed in by the caller are left to
    // the caller.
    if (x509Parameters == null)
      pars = new TElDCX509SignParameters();
    try
    {
      state = new TElDCAsyncState();
      // The "standard" type and "pkcs1sig" subtype are exactly what verifyResponseMDC and
      // processPKCS1SignResponse check later.
      state.setStateType("standard");
      state.getStateSubtypes().add("pkcs1sig");
      /* Creating new operation request message */
      msg = new TElDCOperationRequestMessage();
      // A null or empty operation name becomes "MainOperation".
      if ((operationName == null ? 0 : operationName.length()) <= 0)
        msg.setName("MainOperation");
      else
        msg.setName(operationName);
      msg.setOperation(TSBDCOperation.dcRawSign);
      msg.setSource(data);
      msg.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
      msg.setTransactionID(TSBString.assign(requestID));
      if (parameters != null)
	  {
        msg.setDocumentID(parameters.getDocumentID());
      }
      // No certificates unless asked; when asked, the parameters decide, and signing-only is used
      // only when there are no parameters.
      if(!requestCertificate)
        msg.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoNone);
      else if(parameters == null)
        msg.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoSigningOnly);
      else
        msg.setRequestedCertificates(parameters.getRequestedCertificates());

      pars.saveToRDN(msg.getPars());
      if (parameters != null)
        msg.getSigningCertInfo().assign(parameters.getSigningCertInfo());
      state.getMessages().add(msg, false);
      /* Adding optional message with additional data for operation initialization */
      if ((additionalData != null ? additionalData.length : 0) <= 0)
      {
        dmsg = null;
      }
      else
      {
        dmsg = new TElDCDataMessage();
        dmsg.setData(additionalData);
        state.getMessages().add(dmsg, false);
      }
      /* Adding optional message with parameters of the service */
      if( (parameters != null) && (parameters.getParameters().getCount() > 0 ))
	  {
        additionalMessage = new TElDCParametersMessage();
        additionalMessage.getPars().assign(parameters.getParameters());
        state.getMessages().add(additionalMessage, false);
      }
      /* Attempting to generate MDC/to ensure integrity of sent information */
      if (FUseMDC)
	  {
        mmsg = composeMDCMessage(msg);
        state.getMessages().add(mmsg, false);
        if(dmsg != null)
		{
          mmsg = composeMDCMessage((TElDCBaseMessage)dmsg);
          state.getMessages().add(mmsg, false);
        }
      }
      /* Adding signature of the client to the request */
      if (parameters != null && parameters.getSecurityParameters().getUseAuthenticatedRequests())
        signRequest(state, parameters);
    }
    finally
    {
      /* Only parameters created here are released */
      if (x509Parameters == null)
      {
        Object[] os = {pars};
        SBUtils.freeAndNil(os);
      }
    }
    
    return state;
  }

  /**
   * Same flow as the PKCS#1 overload but with the PKCS#7 operation and the "pkcs7sig" subtype, and
   * with no flag to turn certificates off.
   */
  public final TElDCAsyncState createPKCS7SignRequest(String operationName, byte[] data, int hashAlgorithm, TElDCPKCS7SignParameters p7Parameters, byte[] additionalData, TElDCParameters parameters, TSBString requestID)
  {
    TElDCAsyncState result;
    TElDCPKCS7SignParameters pars;
    TElDCAsyncState state;
    TElDCOperationRequestMessage msg;
    TElDCDataMessage dmsg;
    TElDCBaseMessage mmsg;
    TElDCBaseMessage additionalMessage;
    if (parameters == null)
      parameters = FDefaultParameters;
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    TSBString.assign(generateTransactionID()).fpcDeepCopy(requestID);
    pars = p7Parameters;
    if (p7Parameters == null)
      pars = new TElDCPKCS7SignParameters();
    try
    {
      state = new TElDCAsyncState();
      state.setStateType("standard");
      state.getStateSubtypes().add("pkcs7sig");
      /* Creating new operation request message */
      msg = new TElDCOperationRequestMessage();
      if ((operationName == null?0:operationName.length()) <= 0)
        msg.setName("MainOperation");
      else
        msg.setName(operationName);
      msg.setOperation(TSBDCOperation.dcPKCS7Sign);
      msg.setSource(data);
      msg.setHashAlgorithm(SBConstants.getOIDByHashAlgorithm(hashAlgorithm));
      msg.setTransactionID(TSBString.assign(requestID));
      if (parameters != null)
        msg.setDocumentID(parameters.getDocumentID());
      pars.saveToRDN(msg.getPars());
      // Certificates are always requested here: signing-only without parameters, otherwise
      // whatever the parameters say.
      if(parameters == null)
        msg.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoSigningOnly);
      else
        msg.setRequestedCertificates(parameters.getRequestedCertificates());
      if (parameters != null)
        msg.getSigningCertInfo().assign(parameters.getSigningCertInfo());
      state.getMessages().add(msg, false);
      /* Adding optional message with additional data for operation initialization */
      if ((additionalData != null ? additionalData.length : 0) <= 0)
      {
        dmsg = null;
      }
      else
      {
        dmsg = new TElDCDataMessage();
        dmsg.setData(additionalData);
        state.getMessages().add(dmsg, false);
      }
      /* Adding optional message with parameters of the service */
      if((parameters != null) && (parameters.getParameters().getCount() > 0))
      {
        additionalMessage = new TElDCParametersMessage();
        additionalMessage.getPars().assign(parameters.getParameters());
        state.getMessages().add(additionalMessage, false);
      }
      /* Attempting to generate MDC/to ensure integrity of sent information */
      if(FUseMDC)
      {
        mmsg = composeMDCMessage(msg);
        state.getMessages().add(mmsg, false);
        if(dmsg != null)
        {
          mmsg = composeMDCMessage((TElDCBaseMessage)dmsg);
          state.getMessages().add(mmsg, false);
        }
      }
      /* Adding signature of the client to the request */
      if(parameters != null && parameters.getSecurityParameters().getUseAuthenticatedRequests())
        signRequest(state, parameters);
    }
    finally
    {
      /* Only parameters created here are released */
      if(p7Parameters == null)
      {
        Object[] os = {pars};
        SBUtils.freeAndNil(os);
      }
    }
    
    return state;
  }

  /**
   * Returns rvrUnsupported for a foreign state type or subtype, and rvrSuccess when MDC is off.
   * Otherwise it checks every response and data message against the MDCs aimed at its ID and
   * returns the first non-success. It also returns rvrUnsupported when the state holds no response
   * or data message at all.
   */
  public final TSBDCResponseVerificationResult verifyResponseMDC(TElDCAsyncState state)
  {
    TSBDCResponseVerificationResult result;
    result = TSBDCResponseVerificationResult.rvrSuccess;
    TSBDCResponseVerificationResult hasMDC;
    int i;
    int j;
    TElDCBaseMessage origMessage;
    hasMDC = TSBDCResponseVerificationResult.rvrSuccess;
    // Type comparison ignores case on both sides.
    if(!SBStrUtils.stringEquals(SBStrUtils.stringToLower(state.getStateType()), SBStrUtils.stringToLower("standard")))
    {
      hasMDC = TSBDCResponseVerificationResult.rvrUnsupported;
      result = hasMDC;
      return result;
    } else
    if(!(state.subtypePresent("pkcs1sig") || state.subtypePresent("pkcs7sig")))
    {
      hasMDC = TSBDCResponseVerificationResult.rvrUnsupported;
      result = hasMDC;
      return result;
    } else
    if(!getUseMDC())
    {
      hasMDC = TSBDCResponseVerificationResult.rvrSuccess;
      result = hasMDC;
      return result;
    } else
    {
      // Stays rvrUnsupported only if the loop below never finds a response or data message.
      hasMDC = TSBDCResponseVerificationResult.rvrUnsupported;
      for (i = 0; i <= state.getMessages().getCount() - 1; i++)
      {
        if(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage || state.getMessages().getMessage(i) instanceof TElDCDataMessage)
        {
          // A data message is checked as itself; for a response, the original request it points to
          // is checked instead.
          if(!(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage))
           origMessage = state.getMessages().getMessage(i);
          else
            origMessage = ((TElDCOperationResponseMessage)state.getMessages().getMessage(i)).getOriginalMessage();
          
          // A response without its original message cannot be matched to any MDC.
          if(origMessage == null)
          {
            result = TSBDCResponseVerificationResult.rvrUnsupported;
            return result;
          }
          /* Assuming unsigned original message */
          hasMDC = TSBDCResponseVerificationResult.rvrUnsigned;
          
          for (j = 0; j <= state.getMessages().getCount() -1; j++)
          {
            if (state.getMessages().getMessage(j) instanceof TElDCMessageMDCMessage)
            {
              // Skipping MDCs aimed at other IDs means one message can have several MDCs; e.g.
              // MDCs for "Y" and "X" with an original "X" verify only the second.
              if(system.fpc_unicodestr_compare_equal(((TElDCMessageMDCMessage)state.getMessages().getMessage(j)).getTargetID(), origMessage.getID()) != 0)
              {
                /* MDC assigned to message with different ID */
                continue;
              }
              hasMDC = verifyMDCMessage(origMessage, ((TElDCMessageMDCMessage)state.getMessages().getMessage(j)));
              // The first failing MDC for this message stops the inner scan.
              if(hasMDC.fpcOrdinal() != TSBDCResponseVerificationResult.rvrSuccess.fpcOrdinal())
                break;
            }
          }
          if(hasMDC.fpcOrdinal() != TSBDCResponseVerificationResult.rvrSuccess.fpcOrdinal())
          {
            result = hasMDC;
            return result;
          }
        }
      }
    }
    // Reached only when every checked message passed, or when none was found and the result is
    // still rvrUnsupported.
    result = hasMDC;
    return result;
  }

  /**
   * Rejects a foreign state (131073) or a failed MDC check (131077), then scans the messages. It
   * copies the original source, the signature, the hash algorithm and the additional data into the
   * caller's holders, and sorts returned certificates into the lists that are non-null.
   */
  public final void processPKCS1SignResponse(TElDCAsyncState state, TElDCSignResponseProcessResult data, TSBInteger hashAlgorithm, TElByteArrayList trustedSigners, TElByteArrayList trustedSigningCerts)
  {
    TElDCOperationResponseMessage msg;
    TElDCOperationRequestMessage oldMsg;
    TElDCDataMessage additionalDataMsg;
    int i;
    String errorMessage = "";
    int errorCode;
    
    msg = null;
    additionalDataMsg = null;
    
    if(!SBStrUtils.stringEquals(SBStrUtils.stringToLower(state.getStateType()), SBStrUtils.stringToLower("standard")))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    if(!state.subtypePresent("pkcs1sig"))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    // Any result but success, such as rvrUnsigned or rvrExpired, is reported as an unauthenticated
    // request.
    if(verifyResponseMDC(state).fpcOrdinal() != TSBDCResponseVerificationResult.rvrSuccess.fpcOrdinal())
      throw new EElDCProcessingError(131077, "Request unauthenticated");
    
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    for(i = 0; i <= state.getMessages().getCount() -1; i++)
    {
      // Takes a response whose operation has ordinal 1; a later match in the list replaces an
      // earlier one, as does a later data message below.
      if(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage && ((TElDCOperationResponseMessage)state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 1)
      {
        msg = (TElDCOperationResponseMessage)state.getMessages().getMessage(i);
      } else
      if(state.getMessages().getMessage(i) instanceof TElDCDataMessage)
      {
        additionalDataMsg = (TElDCDataMessage)state.getMessages().getMessage(i);
      } else
      if(state.getMessages().getMessage(i) instanceof TElDCErrorMessage)
      {
        // The first error message ends processing with its text, even if a usable response was
        // also present.
        errorMessage = ((TElDCErrorMessage)state.getMessages().getMessage(i)).getErrorMessage();
        errorCode = ((TElDCErrorMessage)state.getMessages().getMessage(i)).getCode();
        // An error code of 0 is replaced by 131075 so the raised error never carries code 0.
        if(errorCode == 0)
          errorCode = 131075;
        throw new EElDCProcessingError(errorCode, errorMessage);
      }
    }
    
    if(msg == null)
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    // The response must point back to an operation request, since the source and hash algorithm
    // are read from that request.
    if(msg.getOriginalMessage() == null || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    
    oldMsg = (TElDCOperationRequestMessage)msg.getOriginalMessage();
    // Source and signature are cloned, so the result does not share arrays with the state's
    // messages.
    data.Source = SBBufferUtils.cloneArray(oldMsg.getSource());
    // The request's hash OID is mapped back to an algorithm number and written into the caller's
    // holder.
    TSBInteger.assign(SBConstants.getHashAlgorithmByOID(oldMsg.getHashAlgorithm())).fpcDeepCopy(hashAlgorithm);
    data.Signature = SBBufferUtils.cloneArray(msg.getOperationResult());
    
    if(trustedSigners != null || trustedSigningCerts != null)
    {
      // Each keys entry goes to at most one list by its OID; entries matching neither OID, or
      // whose list is null, are dropped.
      for (i = 0; i <= msg.getKeysRDN().getCount() -1; i++)
      {
        if(trustedSigners != null && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
          trustedSigners.add(msg.getKeysRDN().getValue(i));
        else
        if(trustedSigningCerts != null && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
          trustedSigningCerts.add(msg.getKeysRDN().getValue(i));
      }
    }
    // With no data message the caller gets an empty array rather than null.
    if(additionalDataMsg == null)
      data.AdditionalData = SBUtils.emptyArray();
    else
      data.AdditionalData = SBBufferUtils.cloneArray(additionalDataMsg.getData());
  }

  /**
   * Same steps as processPKCS1SignResponse, but it needs the "pkcs7sig" subtype and a response
   * whose operation has ordinal 2.
   */
  public final void processPKCS7SignResponse(TElDCAsyncState state, TElDCSignResponseProcessResult data, TSBInteger hashAlgorithm, TElByteArrayList trustedSigners, TElByteArrayList trustedSigningCerts)
  {
    TElDCOperationResponseMessage msg;
    TElDCOperationRequestMessage oldMsg;
    TElDCDataMessage additionalDataMsg;
    int i;
    String errorMessage = "";
    int errorCode;
    
    msg = null;
    additionalDataMsg = null;
    
    if(!SBStrUtils.stringEquals(SBStrUtils.stringToLower(state.getStateType()), SBStrUtils.stringToLower("standard")))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    if(!state.subtypePresent("pkcs7sig"))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    if(verifyResponseMDC(state).fpcOrdinal() != TSBDCResponseVerificationResult.rvrSuccess.fpcOrdinal())
      throw new EElDCProcessingError(131077, "Request unauthenticated");
    
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    for(i = 0; i <= state.getMessages().getCount() -1; i++)
    {
      if(state.getMessages().getMessage(i) instanceof TElDCOperationResponseMessage && ((TElDCOperationResponseMessage)state.getMessages().getMessage(i)).getOperation().fpcOrdinal() == 2)
      {
        msg = (TElDCOperationResponseMessage)state.getMessages().getMessage(i);
      } else
      if(state.getMessages().getMessage(i) instanceof TElDCDataMessage)
      {
        additionalDataMsg = (TElDCDataMessage)state.getMessages().getMessage(i);
      } else
      if(state.getMessages().getMessage(i) instanceof TElDCErrorMessage)
      {
        errorMessage = ((TElDCErrorMessage)state.getMessages().getMessage(i)).getErrorMessage();
        errorCode = ((TElDCErrorMessage)state.getMessages().getMessage(i)).getCode();
        if(errorCode == 0)
          errorCode = 131075;
        throw new EElDCProcessingError(errorCode, errorMessage);
      }
    }
    
    if(msg == null)
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    if(msg.getOriginalMessage() == null || !(msg.getOriginalMessage() instanceof TElDCOperationRequestMessage))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    
    oldMsg = (TElDCOperationRequestMessage)msg.getOriginalMessage();
    data.Source = SBBufferUtils.cloneArray(oldMsg.getSource());
    TSBInteger.assign(SBConstants.getHashAlgorithmByOID(oldMsg.getHashAlgorithm())).fpcDeepCopy(hashAlgorithm);
    data.Signature = SBBufferUtils.cloneArray(msg.getOperationResult());
    
    if(trustedSigners != null || trustedSigningCerts != null)
    {
      for (i = 0; i <= msg.getKeysRDN().getCount() -1; i++)
      {
        if(trustedSigners != null && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i),SBDCPKIConstants.SB_OID_DC_CERTIFICATE))
          trustedSigners.add(msg.getKeysRDN().getValue(i));
        else
        if(trustedSigningCerts != null && SBBufferUtils.compareContent(msg.getKeysRDN().getOID(i), SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE))
          trustedSigningCerts.add(msg.getKeysRDN().getValue(i));
      }
    }
    if(additionalDataMsg == null)
      data.AdditionalData = SBUtils.emptyArray();
    else
      data.AdditionalData = SBBufferUtils.cloneArray(additionalDataMsg.getData());
  }

  /**
   * Checks only the state type, not the subtype or any MDC, and returns a clone of the first data
   * message's bytes, or an empty array when there is none.
   */
  public final byte[] extractAdditionalData(TElDCAsyncState state)
  {
    byte[] result;
    int i;
    result = SBUtils.emptyArray();
    if(!SBStrUtils.stringEquals(SBStrUtils.stringToLower(state.getStateType()), SBStrUtils.stringToLower("standard")))
      throw new EElDCProcessingError(131073, "Bad or unsupported async state");
    for (i = 0; i <= state.getMessages().getCount() -1; i++)
    {
      if(state.getMessages().getMessage(i) instanceof TElDCDataMessage)
      {
        result = SBBufferUtils.cloneArray(((TElDCDataMessage)state.getMessages().getMessage(i)).getData());
        break;
      }
    }
    return result;
  }

  /**
   * Frees the default parameters, then stores whatever freeAndNil left in the holder back into the
   * field before the base class is destroyed.
   */
  @Override
  public void Destroy()
  {
    Object[] os = {FDefaultParameters};
    SBUtils.freeAndNil(os);
    FDefaultParameters = (TElDCParameters)os[0];
    super.Destroy();
  }

    /**
     * Returns the owned instance itself, so changes made through it affect later requests built
     * with null parameters.
     */
    public TElDCParameters getDefaultParameters()
    {
      return FDefaultParameters;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getMDCKey()
    {
      return FMDCKey;
    }

    public int getRequestExpirationTime()
    {
      return FRequestExpirationTime;
    }

    public TElCustomDCStateStorage getStateStorage()
    {
      return FStateStorage;
    }

    public boolean getUseMDC()
    {
      return FUseMDC;
    }

    public void setMDCKey(byte[] value)
    {
      FMDCKey = value;
    }

    /**
     * Read only by verifyMDCMessage, so a change affects responses checked afterwards.
     */
    public void setRequestExpirationTime(int value)
    {
      FRequestExpirationTime = value;
    }

    public void setStateStorage(TElCustomDCStateStorage value)
    {
      FStateStorage = value;
    }

    /**
     * Read both when requests are built and when responses are verified.
     */
    public void setUseMDC(boolean value)
    {
      FUseMDC = value;
    }

  static
  {
    // Runs the empty helper once when the class is loaded.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /* Rethrows any throwable without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable, checked or not, leaves here
    // unchanged; the declared return type only lets callers write throw in front of the call.
    throw (T)thrown;
  }

}
