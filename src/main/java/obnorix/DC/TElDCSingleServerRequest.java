/*
 * Processes one incoming request for a standard DC server: it takes an async state, either loaded
 * from a node, borrowed, or cloned, and decides which of its messages can be trusted.
 * preprocessState finds signature messages and lets the owner's OnSignatureFound event skip some
 * of them. validateSignature hashes each signature's target messages in sorted canonical form and
 * passes the digest to a handler. That handler comes from the owner's list or from its
 * OnSignatureHandlerNeeded event. Verified messages are copied into FInStateTrusted, and
 * parameters and operation-request fields are then read from that trusted state. The owner-taking
 * constructor must run before either beginProcess overload, and Destroy releases the containers
 * and any state this request owns.
 */
package obnorix.DC;

import java.util.Collections;

import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCParametersMessage;
import obnorix.Base.TElDCSigMessageSortComparer;
import obnorix.Base.TElDCSignatureMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBDumperDetailLevel;

/**
 * <p><b>TElDCSingleServerRequest</b> is a helper class for implementation of action for standard server.</p>
 */
public class TElDCSingleServerRequest extends TSBBaseObject
{
  /**
   * Holds the request parameters.
   */
  protected TElRelativeDistinguishedName FParameters;
  /**
   * Holds the current request state.
   */
  protected TElDCAsyncState FInState;
  /**
   * Shows whether the current request owns the request state.
   */
  protected boolean FOwnsState;
  /**
   * Contains a reference to the owner server.
   */
  protected TElDCStandardServer FOwner;
  /**
   * <p>Contains the request state holding the accepted (trusted) messages.</p>
   */
  protected TElDCAsyncState FInStateTrusted;
  /**
   * <p>Which certificates the request asks for.</p>
   */
  protected TSBDCRequestedCertificatesOption FRequestedCertificates;
  /**
   * Holds the signing certificate information.
   */
  protected TElRelativeDistinguishedName FSigningCertInfo;

  /**
   * <p>Begins the action processing.</p>
   * @param node A request node holding operation ID and the parameters.
   */
  protected final void beginProcess(obnorix.Base.TElDCNode node) {
    // Debug output runs only when a dumper exists, its level is non-zero and the node is not null;
    // it records the node's name, value and child count.
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && node != null)
    {
      // The one-element array acts as an out parameter for the concatenation helper, which leaves
      // the joined text in ss[0].
      String[] ss = new String[1];
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = "";
      system.fpc_unicodestr_concat(ss, "Root Name: ", node.getName());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
      String[] ss1 = new String[1];
      system.fpc_initialize_array_unicodestring(ss1, 0);
      ss1[0] = "";
      system.fpc_unicodestr_concat(ss1, "Root Value: ", node.getValue());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss1[0]);
      String[] ss2 = new String[1];
      system.fpc_initialize_array_unicodestring(ss2, 0);
      ss2[0] = "";
      system.fpc_unicodestr_concat(ss2, "Root NodeCount: ", SBStrUtils.intToStr(node.getNodeCount()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss2[0]);
    }

    // The request always owns a state loaded from a node, but FOwnsState becomes true only after
    // loadFromNode succeeds.
    FInState = new TElDCAsyncState();

    try
    {
      FInState.loadFromNode(node);
      FOwnsState = true;
    }
    catch (Throwable exception)
    {
      // freeAndNil takes an array so it can clear the slot; copying the slot back leaves FInState
      // null, so no half-loaded state survives before the exception is rethrown.
      Object[] os = {FInState};
      SBUtils.freeAndNil(os);
      FInState = (TElDCAsyncState) os[0];
      throw exception;
    }

    // preprocessState reads FInState, so it must run only after FInState has been set.
    preprocessState();
  }

  /**
   * <p>Begins the action processing.</p>
   * <i>state</i> The current request state.
   * <i>CloneState</i> Whether the state passed to the <i>State</i> should be cloned.
   */
  protected final void beginProcess(obnorix.Base.TElDCAsyncState state, boolean cloneState) {
    // The state details are logged only for a non-null state, but the CloneState flag is logged
    // whenever dumping is enabled.
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (state != null)
      {
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = "";
        system.fpc_unicodestr_concat(ss, "State StateType: ", state.getStateType());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", "State UserData:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", state.getUserData(), 0, (state.getUserData() != null ? state.getUserData().length : 0));
        String[] ss1 = new String[1];
        system.fpc_initialize_array_unicodestring(ss1, 0);
        ss1[0] = "";
        system.fpc_unicodestr_concat(ss1, "State Generator: ", state.getGenerator());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss1[0]);
      }

      String[] ss = new String[1];
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = "";
      system.fpc_unicodestr_concat(ss, "CloneState: ", SBUtils.sbBoolToStr(cloneState));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
    }

    // Without cloning, the caller's state is borrowed: FOwnsState stays false, so Destroy will not
    // free it, and the caller must keep it alive for the life of this request.
    if (cloneState == false)
    {
      FInState = state;
      FOwnsState = false;
    }
    else
    {
      FInState = new TElDCAsyncState();
      try
      {
        // The clone returned by clone_2 replaces the object created just above, and the request
        // owns it.
        FInState = state.clone_2();
        FOwnsState = true;
      }
      catch (Throwable exception)
      {
        // If cloning throws, whatever FInState holds is released and nulled before the exception
        // propagates.
        Object[] os = {FInState};
        SBUtils.freeAndNil(os);
        FInState = (TElDCAsyncState) os[0];
        throw exception;
      }
    }

    // Both overloads end the same way, so trust decisions do not depend on how the state arrived.
    preprocessState();
  }

  /**
   * <p>Validates signature in the current request.</p>
   * <i>SigMsg</i> The message to validate.
   * <i>TrustedState</i> A state object intended to contain all trusted (signed) messages.
   */
  protected final void validateSignature(obnorix.Base.TElDCSignatureMessage sigMsg, obnorix.Base.TElDCAsyncState trustedState) {
    // Logs the signature type, the signature bytes as text, and each signature parameter and
    // target in turn.
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && sigMsg != null)
    {
      String[] ss = new String[1];
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = "";
      system.fpc_unicodestr_concat(ss, "SigMsg SignatureType: ", sigMsg.getSignatureType());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss[0]);
      String[] ss1 = new String[1];
      system.fpc_initialize_array_unicodestring(ss1, 0);
      ss1[0] = "";
      system.fpc_unicodestr_concat(ss1, "SigMsg Signature: ", SBBufferUtils.binaryToString(sigMsg.getSignature()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss1[0]);
      String[] ss2 = new String[1];
      system.fpc_initialize_array_unicodestring(ss2, 0);
      ss2[0] = "";
      system.fpc_unicodestr_concat(ss2, "SigMsg SignatureParams: ", SBStrUtils.intToStr(sigMsg.getSignatureParams().getCount()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss2[0]);

      {
        // Counting loop: i is incremented before use and the item read is i - 1, so a count of 3
        // gives iMax 2 and reads items 0, 1 and 2, stopping when i reaches 3; a count of 0 skips
        // the body.
        int i = 0;
        int iMax = sigMsg.getSignatureParams().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", sigMsg.getSignatureParams().getString(i - 1));
          }
          while (!(i > iMax));
        }
      }

      String[] ss3 = new String[1];
      system.fpc_initialize_array_unicodestring(ss3, 0);
      ss3[0] = "";
      system.fpc_unicodestr_concat(ss3, "SigMsg Targets: ", SBStrUtils.intToStr(sigMsg.getTargets().getCount()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", ss3[0]);

      {
        int i = 0;
        int iMax = sigMsg.getTargets().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ValidateSignature", sigMsg.getTargets().getString(i - 1));
          }
          while (!(i > iMax));
        }
      }

    }

    TElDCServerRequestSignatureHandler handler = null;
    boolean targetFound;
    int signatureAlgorithm;
    byte[] Temp;
    ArrayList hashBlock;
    // hashBlock collects references to FInState's messages that this signature covers, and it is
    // released in the finally block whether validation succeeds or fails.
    hashBlock = new ArrayList();
    try
    {
      {
        // The first registered handler whose name equals the signature type is chosen, and the
        // break stops the search there.
        int i = 0;
        int iMax = FOwner.getRequestSignatureHandlerCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            if (SBStrUtils.stringEquals(FOwner.getRequestSignatureHandler(i - 1).getName(), sigMsg.getSignatureType()))
            {
              handler = FOwner.getRequestSignatureHandler(i - 1);
              break;
            }
          }
          while (!(i > iMax));
        }
      }

      if (handler == null)
      {
        // If no registered handler matched and the OnSignatureHandlerNeeded event is assigned, the
        // event may supply one through the one-element array, which it can fill or leave null.
        if (FOwner.FOnSignatureHandlerNeeded.method.code != null)
        {
          TElDCServerRequestSignatureHandler[] handlers = new TElDCServerRequestSignatureHandler[] {handler};
          FOwner.FOnSignatureHandlerNeeded.invoke(FOwner, sigMsg.getSignatureType(), sigMsg.getSignatureParams(), handlers);
          handler = handlers[0];
        }
      }

      // A signature that no handler claims aborts validation, and the error message includes the
      // type.
      if (handler == null)
        throw new EElDCServerError(SBStrUtils.format("Unsupported signature format ({0})", new Object[]{sigMsg.getSignatureType()}));



      // collect the target messages of FInState into hashBlock, then calculate the hash value

      {
        // Every message whose ID equals a target is added, so a target that is listed twice, or an
        // ID shared by two messages, puts more than one entry in the block. A target matching no
        // message aborts with "Bad signature target".
        int i = 0;
        int iMax = sigMsg.getTargets().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            targetFound = false;
            {
              int j = 0;
              int jMax = FInState.getMessages().getCount() - 1;
              if (jMax >= j)
              {
                do
                {
                  j = j + 1;
                  if (SBStrUtils.stringEquals(FInState.getMessages().getMessage(j - 1).getID(), sigMsg.getTargets().getString(i - 1)))
                  {
                    hashBlock.add_2(FInState.getMessages().getMessage(j - 1));
                    targetFound = true;
                  }
                }
                while (!(j > jMax));
              }
            }

            if (targetFound == false)
            {
              throw new EElDCServerError("Bad signature target");
            }
          }
          while (!(i > iMax));
        }
      }


      // get the hash algorithm from the signature parameters; 32767 marks an unknown algorithm
      signatureAlgorithm = 32767;

      {
        // Only the first parameter named SB_DC_SIGPARAM_HASHALG is used; its value is parsed as
        // OID text and mapped to an algorithm constant.
        int i = 0;
        int iMax = sigMsg.getSignatureParams().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            if (SBStrUtils.stringEquals(sigMsg.getSignatureParams().name(i - 1), SBDC.SB_DC_SIGPARAM_HASHALG))
            {
              try
              {
                signatureAlgorithm = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(sigMsg.getSignatureParams().value(i - 1)), false);
                break;
              }
              catch (Exception e)
              {
                // If parsing or mapping throws, the default exception handler decides whether to
                // rethrow. Otherwise the loop ends with the sentinel still set, which leads to
                // "Unsupported hash algorithm" below.
                if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
                  throw e;
                break;
              }
            }
          }
          while (!(i > iMax));
        }
      }


      if (signatureAlgorithm == 32767)
        throw new EElDCServerError("Unsupported hash algorithm");

      // sort the messages in hashBlock and hash them one by one

      {
            // Sorting makes the digest follow the comparer's order rather than the order in which
            // targets are listed, so the signer has to hash in that same order.
            TElDCSigMessageSortComparer comparer = new TElDCSigMessageSortComparer();
            try
            {
              Collections.sort(hashBlock, comparer);
            }
            finally
            {
              Object[] os = {comparer};
              SBUtils.freeAndNil(os);
            }
      }

      TElHashFunction hash;
      // The hash runs over the algorithm taken from the signature parameters, and a null crypto
      // provider is passed.
      hash = new TElHashFunction(signatureAlgorithm, (TElCustomCryptoProvider)null);
      try
      {
        TElMemoryStream Stream = new TElMemoryStream();
        try
        {
          // Each message contributes its ID as UTF-8 and then its canonical serialization, in that
          // order. The ID comes first, then the encoded body, and both feed the one running hash.
          int i = 0;
          int iMax = hashBlock.getCount() - 1;
          if (iMax >= i)
          {
            do
            {
              i = i + 1;
              // The stream is reused, so it is truncated before each message; otherwise earlier
              // messages' bytes would be hashed again.
              Stream.setLength(0L);
              ((TElDCBaseMessage) hashBlock.getItem(i - 1)).saveToStream(Stream, SBDCCanonEnc.dcCanonEncoding(), "");
              Temp = SBStrUtils.strToUTF8(((TElDCBaseMessage) hashBlock.getItem(i - 1)).getID());
              hash.update(Temp);
              // Temp is resized to the stream size and filled from position 0, so a message that
              // encodes to 120 bytes yields a 120-byte buffer hashed right after its ID.
              Temp = (byte[]) system.fpc_setlength_dynarr_generic(Temp, new byte[(int) SBStreams.streamSize(Stream)], false, true);
              Stream.setPosition(0L);
              Stream.read(Temp, 0, Temp != null ? Temp.length : 0);
              hash.update(Temp);
            }
            while (!(i > iMax));
          }
        }

        finally
        {
          Object[] os = {Stream};
          SBUtils.freeAndNil(os);
        }

        // Temp is reused to hold the final digest that the handler will check.
        Temp = hash.finish();
      }
      finally
      {
        Object[] os = {hash};
        SBUtils.freeAndNil(os);
      }
      // The handler receives the raw signature, the computed digest, the algorithm and all
      // parameters. Messages reach trustedState only if this call returns without an exception.
      handler.validateSignature(sigMsg.getSignature(), Temp, signatureAlgorithm, sigMsg.getSignatureParams());

      // now that the signature is verified, the hashed messages go into the trusted state

      {
        int i = 0;
        int iMax = hashBlock.getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            // The hashed messages are added to the trusted state in sorted order, each with a true
            // flag.
            trustedState.getMessages().add((TElDCBaseMessage) hashBlock.getItem(i - 1), true);
          }
          while (!(i > iMax));
        }
      }

    }

    finally
    {
      Object[] os = {hashBlock};
      SBUtils.freeAndNil(os);
    }

    // After validation, the trusted state's type, user data and generator are logged.
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      if (trustedState != null)
      {
        String[] ss = new String[1];
        system.fpc_initialize_array_unicodestring(ss, 0);
        ss[0] = "";
        system.fpc_unicodestr_concat(ss, "TrustedState StateType: ", trustedState.getStateType());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", "TrustedState UserData:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", trustedState.getUserData(), 0, (trustedState.getUserData() != null ? trustedState.getUserData().length : 0));
        String[] ss1 = new String[1];
        system.fpc_initialize_array_unicodestring(ss1, 0);
        ss1[0] = "";
        system.fpc_unicodestr_concat(ss1, "TrustedState Generator: ", trustedState.getGenerator());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss1[0]);
      }

    }
  }

  /**
   * <p>Extracts the current request parameters that are known by the library.</p>
   * <i>Msg</i> Message containing the request parameters.
   */
  protected final void extractKnownRequestParameters(obnorix.Base.TElDCOperationRequestMessage msg) {
    // Logs the operation code, operation ID, source bytes, hash algorithm bytes and transaction ID
    // of the request message.
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && msg != null)
    {
      String[] ss = new String[1];
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = "";
      system.fpc_unicodestr_concat(ss, "Msg Operation: ", SBStrUtils.intToStr(msg.getOperation().fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss[0]);
      String[] ss1 = new String[1];
      system.fpc_initialize_array_unicodestring(ss1, 0);
      ss1[0] = "";
      system.fpc_unicodestr_concat(ss1, "Msg OperationID: ", msg.getOperationID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss1[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", "Msg Source:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", msg.getSource(), 0, (msg.getSource() != null ? msg.getSource().length : 0));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", "Msg HashAlgorithm:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", msg.getHashAlgorithm(), 0, (msg.getHashAlgorithm() != null ? msg.getHashAlgorithm().length : 0));
      String[] ss2 = new String[1];
      system.fpc_initialize_array_unicodestring(ss2, 0);
      ss2[0] = "";
      system.fpc_unicodestr_concat(ss2, "Msg TransactionID: ", msg.getTransactionID());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "ExtractKnownRequestParameters", ss2[0]);
    }

    // FSigningCertInfo keeps its own instance and takes the message's values through assign.
    // FRequestedCertificates is overwritten, so when several operation requests are trusted, the
    // last one scanned sets it.
    FSigningCertInfo.assign(msg.getSigningCertInfo());
    FRequestedCertificates = msg.getRequestedCertificates();
  }

  /**
   * <p>Creates the trusted state object on the base of the current request state.</p>
   */
  protected final void preprocessState() {
	// sigHandled is shared with the OnSignatureFound event, which can clear it to leave a
	// signature out of validation.
	TSBBoolean sigHandled = new TSBBoolean();
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && FInState != null)
    {
      String[] ss = new String[1];
      system.fpc_initialize_array_unicodestring(ss, 0);
      ss[0] = "";
      system.fpc_unicodestr_concat(ss, "FInState Messages Count: ", SBStrUtils.intToStr(FInState.getMessages().getCount()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCSingleServerRequest", "BeginProcess", ss[0]);
    }

    ArrayList sigMessages;
    sigMessages = new ArrayList();
    try
    {
      {
        int i = 0;
        int iMax = FInState.getMessages().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            // Only signature messages are considered here; every other message type is skipped by
            // this loop.
            if (FInState.getMessages().getMessage(i - 1) instanceof TElDCSignatureMessage)
            {
              // The flag is reset to true before each signature, so when no event is assigned
              // every signature message is handled.
              TSBBoolean.assign(true).fpcDeepCopy(sigHandled);
              if (FOwner.FOnSignatureFound.method.code != null)
                FOwner.FOnSignatureFound.invoke(this, ((TElDCSignatureMessage)(FInState.getMessages().getMessage(i - 1))).getSignatureType(), ((TElDCSignatureMessage)(FInState.getMessages().getMessage(i - 1))).getSignatureParams(), sigHandled);
              if (TSBBoolean.assign(sigHandled))
                sigMessages.add_2(FInState.getMessages().getMessage(i - 1));
            }
          }
          while (!(i > iMax));
        }
      }

      // FInStateTrusted takes its base data from FInState through assign with false; messages are
      // then added to it by the steps below.
      FInStateTrusted.assign(FInState, false);
      if (sigMessages.getCount() > 0)
      {

        // processing signatures; only a failure on the last one is rethrown

        {
          // Each handled signature adds its verified targets to FInStateTrusted. An exception from
          // any but the last signature is swallowed, so with three signatures a failure on the
          // second is ignored but a failure on the third is thrown. The targets of a failed
          // signature are not added.
          int i = 0;
          int iMax = sigMessages.getCount() - 1;
          if (iMax >= i)
          {
            do
            {
              i = i + 1;
              try
              {
                validateSignature(((TElDCSignatureMessage)(sigMessages.getItem(i - 1))), FInStateTrusted);
              }
              catch (Throwable E)
              {
                if (sigMessages.getCount() - 1 == i - 1)
                  throw E;
              }
            }
            while (!(i > iMax));
          }
        }

      }
      else
      {
        // When no signature was handled, the owner's RequireSignature setting decides: reject the
        // request, or trust every message as received.
        if (FOwner.getSecurityParameters().getRequireSignature())
          throw new EElDCServerError("Unsigned request received");
        else
        {

          {
            int i = 0;
            int iMax = FInState.getMessages().getCount() - 1;
            if (iMax >= i)
            {
              do
              {
                i = i + 1;
                FInStateTrusted.getMessages().add(FInState.getMessages().getMessage(i - 1), true);
              }
              while (!(i > iMax));
            }
          }

        }

      }

      // scanning TrustedState for parameters
      {
        // Parameters and request settings are read only from trusted messages, so data covered by
        // a failed or skipped signature never reaches FParameters or FSigningCertInfo.
        int i = 0;
        int iMax = FInStateTrusted.getMessages().getCount() - 1;
        if (iMax >= i)
        {
          do
          {
            i = i + 1;
            // Each parameters message copies its pairs into FParameters; with several such
            // messages, all of them are copied in order.
            if (FInStateTrusted.getMessages().getMessage(i - 1) instanceof TElDCParametersMessage)
            {
              (((TElDCParametersMessage)(FInStateTrusted.getMessages().getMessage(i - 1))).getPars()).copyTo(FParameters);
            }
            else
            {
              if (FInStateTrusted.getMessages().getMessage(i - 1) instanceof TElDCOperationRequestMessage)
                extractKnownRequestParameters(((TElDCOperationRequestMessage)(FInStateTrusted.getMessages().getMessage(i - 1))));
            }
          }
          while (!(i > iMax));
        }
      }

    }

    finally
    {
      // Only the list is released here; the messages it referenced still belong to FInState.
      Object[] os = {sigMessages};
      SBUtils.freeAndNil(os);
    }
  }


  /**
   * Request parameters.
   */
  public TElRelativeDistinguishedName getParameters() {
    // The returned object stays owned by this request and is freed in Destroy, so callers must not
    // keep it past that.
    return FParameters;
  }

    
  /**
   * What certificates are requested.
   */
  public TSBDCRequestedCertificatesOption getRequestedCertificates() {
	// Holds rcoSigningOnly from construction until a trusted operation request message replaces
	// it.
	TSBDCRequestedCertificatesOption defaultValue = TSBDCRequestedCertificatesOption.rcoNone;
    return FRequestedCertificates;
  }

    
  /**
   * Signing certificate information from the request.
   */
  public TElRelativeDistinguishedName getSigningCertInfo() {
    // Filled only from a trusted operation request; otherwise it stays the empty instance the
    // constructor created, and it is freed in Destroy.
    return FSigningCertInfo;
  }

/**
   * <p>Creates the instance of <b>TElDCSingleServerRequest</b> and assigns the owner of the current request.</p>
   * @param owner The server owner for the current request.
   */
  public  TElDCSingleServerRequest(TElDCStandardServer owner)
  {
    // The three containers are created up front because the processing steps write into them.
    // FInState stays null until a beginProcess overload supplies one.
    super();
    FParameters = new TElRelativeDistinguishedName();
    FInState = null;
    FOwnsState = false;
    FOwner = owner;
    FInStateTrusted = new TElDCAsyncState();
    FRequestedCertificates = TSBDCRequestedCertificatesOption.rcoSigningOnly;
    FSigningCertInfo = new TElRelativeDistinguishedName();
  }

  /**
   * This constructor leaves every field at its Java default, null or false, and does not set an
   * owner.
   */
  public TElDCSingleServerRequest()
  {
  }

  /**
   * FInState is freed only when this request owns it, so a borrowed state is left to its caller.
   * The other three objects are always released.
   */
  @Override
  public void Destroy()
  {
    if ((FInState != null) && FOwnsState)
    {
      Object[] os = {FInState};
      SBUtils.freeAndNil(os);
      FInState = (TElDCAsyncState) os[0];
    }
    Object[] os = {FParameters};
    SBUtils.freeAndNil(os);
    FParameters = (TElRelativeDistinguishedName) os[0];
    Object[] os1 = {FInStateTrusted};
    SBUtils.freeAndNil(os1);
    FInStateTrusted = (TElDCAsyncState) os1[0];
    Object[] os2 = {FSigningCertInfo};
    SBUtils.freeAndNil(os2);
    FSigningCertInfo = (TElRelativeDistinguishedName) os2[0];
    super.Destroy();
  }

  /**
   * <p>Class initialization helper</p>
   */
  public static void fpc_init_typed_consts_helper() {
  }

  static {
    // Runs the class's static initialization helper once, when the class is loaded.
    fpc_init_typed_consts_helper();
  }
  
}
