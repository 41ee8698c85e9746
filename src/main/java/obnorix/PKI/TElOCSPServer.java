/*
 * Answers OCSP requests. processRequest decodes a request that may be Base64 text, parses it with
 * readRequestFromASN1, asks the certificate-check event for the status of each requested
 * certificate, and signs a DER response with the first signing certificate that holds a private
 * key. Parsing fills shared instance fields: the TBS offset and size, the current CertID bytes,
 * the nonce, the request signature and its algorithm, and the request certificates. processRequest
 * and validateSignature read those fields afterwards, so parsing must run first. addToReply
 * appends one encoded status entry per requested certificate to FCertReplies, and processRequest
 * wraps that list with the responder ID, the time and the nonce into the signed structure.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.EElOCSPError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBOCSPCommon;
import obnorix.Base.SBPEM;
import obnorix.Base.SBPKCS7Utils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateOCSPCheckParams;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElDHPublicKeyCrypto;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElElGamalKeyMaterial;
import obnorix.Base.TElElGamalPublicKeyCrypto;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClass;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyCryptoFactory;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElSRPPublicKeyCrypto;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOCSPCertificateNeededEvent;
import obnorix.Base.TSBOCSPSignatureValidateEvent;

/**
 * Parsing and response building share instance fields, so overlapping calls on one instance would
 * mix their state; each processRequest call resets that state before it parses.
 */
public class TElOCSPServer extends TElOCSPClass 
{
    /**
     * Content of the CertID being handled, stored without its SEQUENCE header; readRequestFromASN1
     * rewrites it for each request entry and addToReply reads it right after.
     */
    protected byte[] FCertIDdata;
    /**
     * Encoded status entries gathered during parsing, in request order; processRequest empties it
     * before parsing and again after a reply is built.
     */
    protected byte[][] FCertReplies;
    /**
     * Nonce extension value copied from the request; when it is non-empty it is echoed back in the
     * response extensions.
     */
    protected byte[] FNonce;
    protected boolean FProduceBasicRespOnly;
    protected short FResponderIdType;
    /**
     * The request's signature algorithm is stored in FSignatureAlg and its parameters in
     * FSignatureAlgParams. CertID parsing writes FSignatureAlgParams first, and the signature
     * block overwrites it later, so after a signed request it holds the signature's parameters.
     */
    protected byte[] FSigAlgorithm;
    protected byte[] FSigValue;
    protected byte[] FSignatureAlg;
    protected byte[] FSignatureAlgParams;
    /**
     * Request signature bytes, with the leading zero unused-bits byte of the BIT STRING removed.
     */
    protected byte[] FSignatureValue;
    /**
     * Copy of the request's signed part, cut from the decoded input by FTBSOffset and FTBSSize;
     * validateSignature verifies against it.
     */
    protected byte[] FTBS;
    /**
     * Position and length of the signed part inside the buffer given to readRequestFromASN1; they
     * only hold for that same buffer.
     */
    protected int FTBSOffset;
    protected int FTBSSize;
    protected int FTag;
    protected TSBCertificateOCSPCheckEvent FOnCertificateCheck;
    protected TSBOCSPSignatureValidateEvent FOnSignatureValidate;
    protected TSBOCSPSigningCertificatesNeededEvent FOnSigningCertificatesNeeded;
    /**
     * Certificates that came with the request's signature; validateSignature chooses the signer
     * from here.
     */
    TElMemoryCertStorage FRequestCertificates;
    protected boolean FSignatureRequired;
    protected java.util.Date FProducedAt;
    /**
     * Option bits; processRequest checks the osoIncludeVersion bit to add an explicit version to
     * the response data.
     */
    protected int FOptions;
    protected int FHashAlgorithm;
    protected int FSignatureAlgorithm;

  	/**
  	 * Sets the defaults: certificates are included in responses, request signatures are optional,
  	 * no option bits are set, and replies keep the outer envelope. The signature algorithm starts
  	 * at the value that makes adjustSignatureAlgorithm choose from the responder key.
  	 */
  	public TElOCSPServer(TSBBaseObject object) {
  		super();
  		FOnCertificateCheck = new TSBCertificateOCSPCheckEvent();
  		FOnSignatureValidate = new TSBOCSPSignatureValidateEvent();
  		FOnSigningCertificatesNeeded = new TSBOCSPSigningCertificatesNeededEvent();
  		FIncludeCertificates = true;
  		FRequestCertificates = new TElMemoryCertStorage(null);
  		FSignatureRequired = false;
  		FProducedAt = SBDateUtils.emptyDateTime();
  		FOptions = 0;
  		FHashAlgorithm = 28929;
  		FSignatureAlgorithm = 32767;
  		setProduceBasicRespOnly(false);
  	} // TElOCSPServer.Create

  	/**
  	 * Same initialization as the other constructor.
  	 */
  	public TElOCSPServer() {
  		super();
  		FOnCertificateCheck = new TSBCertificateOCSPCheckEvent();
  		FOnSignatureValidate = new TSBOCSPSignatureValidateEvent();
  		FOnSigningCertificatesNeeded = new TSBOCSPSigningCertificatesNeededEvent();
  		FIncludeCertificates = true;
  		FRequestCertificates = new TElMemoryCertStorage(null);
  		FSignatureRequired = false;
  		FProducedAt = SBDateUtils.emptyDateTime();
  		FOptions = 0;
  		FHashAlgorithm = 28929;
  		FSignatureAlgorithm = 32767;
  		setProduceBasicRespOnly(false);
  	} // TElOCSPServer.Create

  	@Override
  	public void Destroy() {
  		// Each field is passed to the helper in a one-element array so the helper can replace the
  		// reference. The result is copied back so the fields stop pointing at the released data.
  		Object[] certStorageRef = {FRequestCertificates};
  		SBUtils.freeAndNil(certStorageRef);
  		FRequestCertificates = (TElMemoryCertStorage)certStorageRef[0];
  		byte[][] nonceRef = {FNonce};
  		byte[][] certIDRef = {FCertIDdata};
  		byte[][] sigAlgorithmRef = {FSigAlgorithm};
  		byte[][] sigValueRef = {FSigValue};
  		byte[][] tbsRef = {FTBS};
  		byte[][] signatureValueRef = {FSignatureValue};
  		byte[][] signatureAlgRef = {FSignatureAlg};
  		byte[][] signatureAlgParamsRef = {FSignatureAlgParams};
  		SBUtils.releaseArrays(nonceRef, certIDRef, sigAlgorithmRef, sigValueRef, tbsRef, signatureValueRef,
  		  signatureAlgRef, signatureAlgParamsRef);
  		FNonce = nonceRef[0];
  		FCertIDdata = certIDRef[0];
  		FSigAlgorithm = sigAlgorithmRef[0];
  		FSigValue = sigValueRef[0];
  		FTBS = tbsRef[0];
  		FSignatureValue = signatureValueRef[0];
  		FSignatureAlg = signatureAlgRef[0];
  		FSignatureAlgParams = signatureAlgParamsRef[0];
  		// Base cleanup runs last, after this class has dropped its own storage and buffers.
  		super.Destroy();
  	} // TElOCSPServer.Destroy
    
    /**
     * Encodes a revoked status as a constructed [1] element. It holds the revocation time and,
     * when Reason is above 1, the reason as an ENUMERATED (tag 10) wrapped in [0]. Example: Reason
     * 1 gives content with only the time; Reason 4 gives the time plus the wrapped reason.
     */
    public static final byte[] revokedInfo(OCSPServerVars173 vars)
    {
      byte[] result = new byte[0];
      byte[][] tmpSeq = null;
      // Reason values of 1 or less write no reason field, so the array has room for the time
      // alone.
      if (vars.Reason[0] > 1) {
        tmpSeq = new byte[2][];
      } else {
        tmpSeq = new byte[1][];
      } // if
      
      tmpSeq[0] = SBASN1.writeGeneralizedTime(vars.RevocationTime[0]);
      if (vars.Reason[0] > 1) {
        result = new byte[3];
        // reasonFlagToEnum turns the flag form of the reason into the enumerated number written
        // here.
        byte[] tmpInt = SBASN1.writeInteger(SBOCSPCommon.reasonFlagToEnum(vars.Reason[0]),(byte)10);
        tmpSeq[1] = SBASN1.writePrimitive((byte)160,tmpInt);
      } // if
      result = SBASN1.writePrimitiveArraySeq((byte)161,tmpSeq);
      return result;
    }
    
    /**
     * Builds one status entry and appends it to FCertReplies. The entry holds the saved CertID
     * content re-wrapped as a SEQUENCE, the status, thisUpdate, and nextUpdate when one is set.
     * The one-element arrays carry values in from the caller and back out again.
     */
    public static final void addToReply(OCSPServerVars14 vars, int i, short[] certStatus, int[] reason, java.util.Date[] revocationTime,
      java.util.Date[] thisUpdate, java.util.Date[] nextUpdate)
    {
      OCSPServerVars173 revokedInfoVars = new OCSPServerVars173();
      byte[][] tmpSeq = null;
      tmpSeq = new byte[0][];
      byte[] tmpCS = null;
      revokedInfoVars.Reason = reason;
      revokedInfoVars.RevocationTime = revocationTime;
      tmpSeq = new byte[3][];
      tmpSeq[0] = SBASN1.writePrimitive((byte)48,vars.owner.FCertIDdata);
      tmpCS = new byte[0];
      // Status mapping: 0 writes an empty [0] primitive and 1 calls revokedInfo. Every other
      // value, negative ones included, writes an empty [2] primitive.
      if (certStatus[0] < 0) {
        tmpSeq[1] = SBASN1.writePrimitive((byte)130,tmpCS);
      } else if (certStatus[0] == 0) {
        tmpSeq[1] = SBASN1.writePrimitive((byte)128,tmpCS);
      } else if (certStatus[0] == 1) {
        tmpSeq[1] = revokedInfo(revokedInfoVars);
      } else {
        tmpSeq[1] = SBASN1.writePrimitive((byte)130,tmpCS);
      } // if
      // thisUpdate is always written, and as the third element.
      tmpSeq[2] = SBASN1.writeGeneralizedTime(thisUpdate[0]);
      // A nextUpdate whose OLE date value is zero counts as absent. Otherwise the array grows to
      // four and the time goes inside an explicit wrapper.
      if (SBDateUtils.dateTimeToOADate(nextUpdate[0]) != 0) {
        tmpSeq = (byte[][])system.fpc_setlength_dynarr_generic(tmpSeq,new byte[4][],false,true);
        tmpSeq[3] = SBASN1.writeExplicit(SBASN1.writeGeneralizedTime(nextUpdate[0]));
      } // if
      // Grows the reply list by one and stores the encoded entry in the new last slot; a null list
      // becomes a list of one.
      vars.owner.FCertReplies = (byte[][])system.fpc_setlength_dynarr_generic(vars.owner.FCertReplies,new byte[(((vars.owner.FCertReplies != null) ? vars.owner.FCertReplies.length : 0))+1][],false,true);
      vars.owner.FCertReplies[((vars.owner.FCertReplies != null) ? vars.owner.FCertReplies.length : 0)-1] = SBASN1.writeArraySequence(tmpSeq);
  }
      
  /**
   * Every parse failure goes through here and surfaces as an EElOCSPError with an empty message.
   */
  public static final void raiseInvalidFormatException(OCSPServerVars14 vars) {
      throw new EElOCSPError("");
  } // TElOCSPServer.RaiseInvalidFormatException
  
  /**
   * Walks the request tree and raises EElOCSPError on any structural mismatch. The outer SEQUENCE
   * holds the signed part and an optional [0] signature block. The signed part may start with a
   * [0] version (0 when present) and a [1] requestor name, then the required request list and
   * optional [2] extensions. Each request is answered during the walk, so FOnCertificateCheck must
   * be assigned first.
   */
  protected final void readRequestFromASN1(byte[] request)
  {
    OCSPServerVars14 requestVars = new OCSPServerVars14();
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    byte[] buffer = new byte[0];
    byte[] issuerKey = null;
    byte[] issuerNameHash = null;
    byte[] issuerKeyHash = null;
    byte[] serial = null;
    
    issuerKey = new byte[0];
    issuerNameHash = new byte[0];
    issuerKeyHash = new byte[0];
    serial = new byte[0];
    byte[] nonceOID = new byte[0];
    byte[] nonceValue = new byte[0];
    buffer = new byte[0];
    requestVars.owner = this;
    try 
    {
      // loadFromBufferSingle returns -1 when the bytes do not decode; a null request is passed
      // with length 0.
      if (tag.loadFromBufferSingle(request,0,((request != null) ? request.length : 0)) == -1) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      // Exactly one top-level element, a constructed SEQUENCE, is accepted; extra top-level
      // elements fail.
      if ((tag.getCount() != 1)||(!tag.getField(0).checkType((byte)48,true))) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      TElASN1ConstrainedTag tbsStruct = (TElASN1ConstrainedTag)tag.getField(0);
      
      int tagC = tbsStruct.getCount();
      if ((tagC < 1)||(tagC > 2)) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      if (!(tbsStruct.getField(0)).checkType((byte)48,true)) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      TElASN1ConstrainedTag tbs = (TElASN1ConstrainedTag)tbsStruct.getField(0);
      if (tbs.getCount() <= 0) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      // Offset and size of the signed part within request; processRequest later copies these bytes
      // out of the same buffer for the signature check.
      requestVars.owner.FTBSOffset = (int)tbs.getTagOffset();
      requestVars.owner.FTBSSize = (int)tbs.getTagSize();
      int i = 0;
      // i is the position of the next expected element; it moves past each optional element found,
      // so later checks look one slot further.
      if (tbs.getField(i).checkType((byte)160,true)) {
        TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)tbs.getField(i);
        // An empty [0] passes with no value check; with one child, that child must be the INTEGER
        // 0.
        if (tmpTag.getCount() == 1) {
          if (!(tmpTag.getField(0)).checkType((byte)2,false)) {
            raiseInvalidFormatException(requestVars);
          } // if
          
          if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tmpTag.getField(0)) != 0) {
            raiseInvalidFormatException(requestVars);
          } // if
        } // if
        i++;
      } // if
      // After each optional element at least one element must remain, because the request list is
      // required.
      if (tbs.getCount() <= i) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      if (tbs.getField(i).checkType((byte)161,true)) {
        TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)tbs.getField(i);
        if (tmpTag.getCount() != 1) {
          raiseInvalidFormatException(requestVars);
        } // if
        
        // FRequestorName, declared outside this class, is loaded from the single child of [1].
        requestVars.owner.FRequestorName.loadFromTag(tmpTag.getField(0));
        i++;
      } // if
      if (tbs.getCount() <= i) {
        raiseInvalidFormatException(requestVars);
      } // if
      
      if (!(tbs.getField(i)).checkType((byte)48,true)) {
        raiseInvalidFormatException(requestVars);
      } //if
      else 
      {
        TElASN1ConstrainedTag reqCerts = (TElASN1ConstrainedTag)tbs.getField(i);
        // j starts at -1 and is incremented first, so a list of n entries visits indexes 0 to n-1,
        // and an empty list runs no iteration.
        int tmp7 = (reqCerts.getCount()-1);
        int j = -1;
        if (tmp7>=0) 
        {
          do 
          {
            j++;
            if (!(reqCerts.getField(j)).checkType((byte)48,true)) {
              raiseInvalidFormatException(requestVars);
            } // if
            else 
            {
              TElASN1ConstrainedTag reqCert = (TElASN1ConstrainedTag)reqCerts.getField(j);
              // A request entry holds the CertID plus at most one more element, which this code
              // does not read.
              if ((reqCert.getCount() < 1)||(reqCert.getCount() > 2)) {
                raiseInvalidFormatException(requestVars);
              } // if
              if ((reqCert.getField(0)).checkType((byte)48,true)) 
              {
                TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)reqCert.getField(0);
                // A CertID must have exactly four children: hash algorithm, issuer name hash,
                // issuer key hash and serial number.
                if (tmpTag.getCount() != 4) {
                  raiseInvalidFormatException(requestVars);
                } // if
                
                // With the header switched off, only the CertID's inner bytes are saved;
                // addToReply adds a SEQUENCE header back later.
                tmpTag.setWriteHeader(false);
                // first call only reports the needed size, second call fills the buffer
                byte[][] certIDRef = {requestVars.owner.FCertIDdata};
                // tmpA starts at 0 and receives the byte count from saveToBuffer.
                int[] tmpA = {0};
                tmpTag.saveToBuffer(certIDRef,tmpA);
                // Resizes to the reported length before the second save, and the later resize
                // trims to the length actually written.
                requestVars.owner.FCertIDdata = (byte[])system.fpc_setlength_dynarr_generic(certIDRef[0],new byte[tmpA[0]],false,true);
                certIDRef[0] = requestVars.owner.FCertIDdata;
                tmpTag.saveToBuffer(certIDRef,tmpA);
                requestVars.owner.FCertIDdata = (byte[])system.fpc_setlength_dynarr_generic(certIDRef[0],new byte[tmpA[0]],false,true);
                
                TElASN1CustomTag tmpTag1 = tmpTag.getField(0);
                byte[][] issuerKeyRef = {issuerKey};
                byte[][] algParamsRef = {requestVars.owner.FSignatureAlgParams};
                // issuerKey receives the CertID hash algorithm identifier, not a key; its
                // parameters land in FSignatureAlgParams.
                int err = SBPKCS7Utils.processAlgorithmIdentifier(tmpTag1,issuerKeyRef,algParamsRef,false);
                issuerKey = issuerKeyRef[0];
                requestVars.owner.FSignatureAlgParams = algParamsRef[0];
                if (err != 0) {
                  raiseInvalidFormatException(requestVars);
                } // if
                
                if (!(tmpTag.getField(1)).checkType((byte)4,false)||!(tmpTag.getField(2)).checkType((byte)4,false)||!(tmpTag.getField(3)).checkType((byte)2,false)) {
                  raiseInvalidFormatException(requestVars);
                } // if
                
                // The raw contents of the two OCTET STRING hashes and the INTEGER serial are
                // passed to the event unchanged.
                issuerNameHash = ((TElASN1SimpleTag)tmpTag.getField(1)).getContent();
                issuerKeyHash = ((TElASN1SimpleTag)tmpTag.getField(2)).getContent();
                serial = ((TElASN1SimpleTag)tmpTag.getField(3)).getContent();
              } // if
              
              TElCertificateOCSPCheckParams certOCSPCheckParams = null;
              reqCert.getCount();
              // The event fills certOCSPCheckParams with status, reason and times. Without a
              // handler the params stay null, which is why processRequest parses only when a
              // handler is set.
              if (requestVars.owner.FOnCertificateCheck.method.code != null) 
              {
                certOCSPCheckParams = new TElCertificateOCSPCheckParams();
                requestVars.owner.FOnCertificateCheck.invoke(requestVars.owner, 
                  issuerKey,issuerNameHash,issuerKeyHash,serial,certOCSPCheckParams);
              } // if
              // Copies the event's answer into one-element arrays for addToReply, then copies the
              // arrays back after the call.
              short[] tmpA5 = new short[1];
              tmpA5[0] = certOCSPCheckParams.CertStatus;
              int[] tmpA6 = new int[1];
              tmpA6[0] = certOCSPCheckParams.Reason;
              java.util.Date[] tmpA7 = new java.util.Date[1];
              tmpA7[0] = certOCSPCheckParams.RevocationTime;
              java.util.Date[] tmpA8 = new java.util.Date[1];
              tmpA8[0] = certOCSPCheckParams.ThisUpdate;
              java.util.Date[] tmpA9 = new java.util.Date[1];
              tmpA9[0] = certOCSPCheckParams.NextUpdate;
              // Entries are answered one by one in list order, so FCertReplies lines up with the
              // request list.
              addToReply(requestVars,j,tmpA5,tmpA6,tmpA7,tmpA8,
                tmpA9);
              certOCSPCheckParams.CertStatus = tmpA5[0];
              certOCSPCheckParams.Reason = tmpA6[0];
              certOCSPCheckParams.RevocationTime = tmpA7[0];
              certOCSPCheckParams.ThisUpdate = tmpA8[0];
              certOCSPCheckParams.NextUpdate = tmpA9[0];
            } // if
          } while (tmp7 > j);
        } // if
        i++;
      } // if
      
      // Extensions are optional, so nothing is read when the request list was the last element.
      if (tbs.getCount() > i) 
      {
        if ((tbs.getField(i)).checkType((byte)162,true)) 
        {
          TElASN1ConstrainedTag tmpTag = (TElASN1ConstrainedTag)tbs.getField(i);
          if ((tmpTag.getCount() != 1)||!(tmpTag.getField(0)).checkType((byte)48,true)) {
            raiseInvalidFormatException(requestVars);
          } // if
          else 
          {
            TElASN1ConstrainedTag reqExts = (TElASN1ConstrainedTag)tmpTag.getField(0);
            int tmp = (reqExts.getCount()-1);
            int j = -1;
            if (tmp>=0) 
            {
              do {
                j++;
                // Entries that are not SEQUENCEs are skipped; in a do-while, continue still tests
                // the loop condition, so the loop ends normally.
                if (!(reqExts.getField(j)).checkType((byte)48,true)) continue;
                
                TElASN1ConstrainedTag reqExt = (TElASN1ConstrainedTag)reqExts.getField(j);
                if (reqExt.getCount() <= 0) {
                  raiseInvalidFormatException(requestVars);
                }// if
                
                
                int tmpV = 0;
                // Each entry is laid out as an optional OID, an optional BOOLEAN critical flag,
                // then an OCTET STRING value; tmpV tracks the next position. Example: OID,
                // BOOLEAN, OCTET STRING moves tmpV from 0 to 1 to 2.
                if (reqExt.getField(0).checkType((byte)6,false)) 
                {
                  nonceOID = ((TElASN1SimpleTag)reqExt.getField(0)).getContent();
                  tmpV = 1;
                } // if
                if (reqExt.getCount() <= tmpV) {
                  raiseInvalidFormatException(requestVars);
                } // if
                
                if (reqExt.getField(tmpV).checkType((byte)1,false)) {
                  tmpV += 1;
                } // if
                if (reqExt.getCount() <= tmpV) {
                  raiseInvalidFormatException(requestVars);
                } // if
                
                if (reqExt.getField(tmpV).checkType((byte)4,false)) {
                  nonceValue = ((TElASN1SimpleTag)reqExt.getField(tmpV)).getContent();
                }// if
                
                // FNonce is set only when the OID matches the nonce OID, and the value is copied
                // in.
                if (SBBufferUtils.compareContent(nonceOID,SBOCSPCommon.SB_OCSP_OID_NONCE)) 
                {
                  requestVars.owner.FNonce = SBBufferUtils.cloneArray(nonceValue);
                } // if
              } while (tmp > j);
            } // if
          } // if
        } // if
      } // 162
      // The optional signature block is a [0] holding a SEQUENCE of algorithm identifier, BIT
      // STRING and an optional [0] certificate list.
      if ((tbsStruct.getCount() == 2)&&tbsStruct.getField(1).checkType((byte)160,true)) 
      {
        if (!((TElASN1ConstrainedTag)tbsStruct.getField(1)).getField(0).checkType((byte)48,true)) {
          raiseInvalidFormatException(requestVars);
        } // if
        else 
        {
          TElASN1ConstrainedTag sigs = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)tbsStruct.getField(1)).getField(0);
          if (sigs.getCount() < 2) {
            raiseInvalidFormatException(requestVars);
          } // if
          
          TElASN1CustomTag tmpTag = sigs.getField(0);
          // This overwrites the FSignatureAlgParams written during CertID parsing, so
          // validateSignature sees the signature's own parameters.
          byte[][] sigAlgRef = {requestVars.owner.FSignatureAlg};
          byte[][] sigAlgParamsRef = {requestVars.owner.FSignatureAlgParams};
          int err = SBPKCS7Utils.processAlgorithmIdentifier(tmpTag,sigAlgRef,sigAlgParamsRef,
            false);
          requestVars.owner.FSignatureAlg = sigAlgRef[0];
          requestVars.owner.FSignatureAlgParams = sigAlgParamsRef[0];
          if (err != 0) {
            raiseInvalidFormatException(requestVars);
          } // if
          
          if (!(sigs.getField(1)).checkType((byte)3,false)) {
            raiseInvalidFormatException(requestVars);
          } else {
            requestVars.owner.FSignatureValue = ((TElASN1SimpleTag)sigs.getField(1)).getContent();
          } // if
          
          // The first content byte of a BIT STRING counts unused bits; when it is 0 it is dropped
          // so only signature bytes remain. Example: content 00 AB CD becomes AB CD.
          if (((requestVars.owner.FSignatureValue != null) ? requestVars.owner.FSignatureValue.length : 0) > 0) 
          {
            if ((requestVars.owner.FSignatureValue[0]&0xFF) == 0) {
              requestVars.owner.FSignatureValue = SBBufferUtils.cloneArray(requestVars.owner.FSignatureValue,1,((requestVars.owner.FSignatureValue != null) ? requestVars.owner.FSignatureValue.length : 0)-1);
            } // if
          } // if
          
          if (sigs.getCount() == 3) 
          {
            if (sigs.getField(2).checkType((byte)160,true)) 
            {
              TElASN1ConstrainedTag tmpTag1 = (TElASN1ConstrainedTag)sigs.getField(2);
              TElASN1ConstrainedTag certlst = null;
              if ((tmpTag1.getCount() != 1)||!(tmpTag1.getField(0)).checkType((byte)48,true)) {
                raiseInvalidFormatException(requestVars);
              } // if
              
              certlst = (TElASN1ConstrainedTag)tmpTag1.getField(0);
              // One certificate object is reloaded for every list entry and passed to
              // FRequestCertificates.add each time; the finally block frees it.
              TElX509Certificate cert = new TElX509Certificate(null);
              try 
              {
                int tmp4 = (certlst.getCount() - 1);
                int k = -1;
                if (tmp4 >= 0) {
                  do {
                    k++;
                    TElASN1CustomTag tmpTag2 = certlst.getField(k);
                    byte[][] bufferRef = {buffer};
                    int[] tmpA = {0};
                    // Same two-pass save as for the CertID, first sizing and then filling; unlike
                    // the CertID, the header is not switched off before saving.
                    tmpTag2.saveToBuffer(bufferRef,tmpA);
                    buffer = (byte[])system.fpc_setlength_dynarr_generic(bufferRef[0],new byte[tmpA[0]],false,true);
                    tmpTag2 = certlst.getField(k);
                    bufferRef[0] = buffer;
                    tmpTag2.saveToBuffer(bufferRef,tmpA);
                    buffer = bufferRef[0];
                    cert.loadFromBuffer(buffer,0,tmpA[0]);
                    requestVars.owner.FRequestCertificates.add(cert,true);
                  } while (tmp4 > k);
                }//if
              }
              finally 
              {
                Object[] certRef = {cert};
                SBUtils.freeAndNil(certRef);
              }
            } // if
          } // if
        } // if
      } // if
    }
    finally 
    {
      // The parsed tree is freed on every exit, including the exceptions raised while parsing.
      Object[] tagRef = {tag};
      SBUtils.freeAndNil(tagRef);
    }
  }
      
  /**
   * Chooses the algorithm for signing the response; ResponderCert must already be set. An explicit
   * FSignatureAlgorithm is returned unchanged. The constructor default 32767 makes it choose by
   * the responder's key material: RSA gives 3, DSA 5, ElGamal 14, EC 15, and anything else leaves
   * 32767. Example: default settings with an RSA responder return 3.
   */
  public static final int adjustSignatureAlgorithm(OCSPServerVars18 processVars)
  {
    int result = 0;
    if (processVars.owner.FSignatureAlgorithm == 32767) 
    {
      if ((processVars.ResponderCert.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
        result = 3;
      } else if ((processVars.ResponderCert.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
        result = 5;
      } else if ((processVars.ResponderCert.getKeyMaterial() instanceof TElElGamalKeyMaterial)) {
        result = 14;
      } else if ((processVars.ResponderCert.getKeyMaterial() instanceof TElECKeyMaterial)) {
        result = 15;
      } else {
        result = 32767;
      } // if
    }//if
    else {
      result = processVars.owner.FSignatureAlgorithm;
    } // if
    return result;
  }
  
  /**
   * Returns 0 after writing a signed reply into reply.Value. Other results are 79876 without a
   * certificate-check handler, 79875 for empty input, and 79873 when no certificate with a private
   * key is found. 79879 comes back after a status 6 reply is written for a missing but required,
   * or failing, request signature. Parse errors propagate as EElOCSPError.
   */
  public final int processRequest(byte[] request, TElOCSPServerReply reply)
  {
    int result = 0;
    OCSPServerVars18 processVars = new OCSPServerVars18();
    byte[] data = new byte[0];
    TElCustomCertStorage certs = null;
    processVars.hiddenResponderCert = null;
    processVars.owner = this;
    // The random generator is seeded before anything is signed.
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    certs = (TElCustomCertStorage)processVars.owner.getSigningCertStorage();
    try 
    {
      SBUtils.checkLicenseKey();
      // Raises EElLicenseError when a license key is set but does not enable this package.
      if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(1))) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      } // if
      
      int[] tmpA8 = new int[1];
      tmpA8[0] = ((request != null) ? request.length : (int)0);
      // Input is tested first as Unicode Base64 text, then as plain Base64, and otherwise copied
      // as-is. tmpA8 starts at the request length as output capacity and receives the decoded
      // length, which trims data.
      if (SBPEM.isBase64UnicodeSequence(request,0,((request != null) ? request.length : 0))) 
      {
        data = (byte[])system.fpc_setlength_dynarr_generic(data,new byte[((request != null) ? request.length : 0)],false,true);
        byte[][] tmpA9 = {data};
        SBEncoding.base64UnicodeDecode(request,tmpA9,tmpA8);
        data = (byte[])system.fpc_setlength_dynarr_generic(tmpA9[0],new byte[tmpA8[0]],false,true);
      }//if
      else if (SBPEM.isBase64Sequence(request,0,((request != null) ? request.length : 0))) 
      {
        data = (byte[])system.fpc_setlength_dynarr_generic(data,new byte[((request != null) ? request.length : 0)],false,true);
        byte[][] tmpA9 = {data};
        SBEncoding.base64Decode(request,tmpA9,tmpA8);
        data = (byte[])system.fpc_setlength_dynarr_generic(tmpA9[0],new byte[tmpA8[0]],false,true);
      }//if
      else {
        data = SBBufferUtils.cloneArray(request);
      } // if
      // This stays the result when no usable signing certificate turns up.
      int tmpResult = 79873;
      if (processVars.owner.FOnCertificateCheck.method.code != null) 
      {
        if (((data != null) ? data.length : 0) == 0) {
          return 79875;
        } // if
        
        // Resets the state left by any earlier request, so replies, certificates, signature and
        // nonce start empty.
        processVars.ResponderCert = null;
        processVars.owner.FCertReplies = new byte[0][];
        processVars.owner.FRequestCertificates.clear();
        processVars.owner.FSignatureValue = new byte[0];
        processVars.owner.FNonce = new byte[0];
        processVars.owner.readRequestFromASN1(data);
        // The event is asked only when the configured storage is null or empty. It may also return
        // null, which leaves the 79873 result.
        if ((certs == null)||(certs.getCount() == 0)) {
          if (processVars.owner.FOnSigningCertificatesNeeded.method.code != null) 
          {
            TSBOCSPSigningCertificatesNeededEvent tmpEv = processVars.owner.FOnSigningCertificatesNeeded;
            certs = tmpEv.invoke(processVars.owner);
          } // if
        } // if
        if (certs != null) 
        {
          int tmp9 = (certs.getCount()-1);
          int i = -1;
          if (tmp9>=0) 
          {
            // The first certificate holding a private key becomes the responder; later ones are
            // ignored.
            do {
              i++;
              if (certs.getCertificate(i).getPrivateKeyExists()) 
              {
                processVars.ResponderCert = certs.getCertificate(i);
                break;
              }// if
            } while (tmp9 > i);
          } // if
          if (processVars.ResponderCert != null) 
          {
            // Copies the signed part recorded during parsing; data is the same buffer that was
            // parsed, so offset and size match it.
            processVars.owner.FTBS = (byte[])system.fpc_setlength_dynarr_generic(processVars.owner.FTBS,new byte[processVars.owner.FTBSSize],false,true);
            SBBufferUtils.sbMove(data,processVars.owner.FTBSOffset,processVars.owner.FTBS,0,processVars.owner.FTBSSize);
            // Unsigned requests pass unless FSignatureRequired is set; signed ones must pass
            // validateSignature.
            if (((processVars.owner.FSignatureValue != null) ? processVars.owner.FSignatureValue.length : 0) <= 0) 
            {
              if (processVars.owner.FSignatureRequired) {
                reply.Value = SBOCSPServer.writeResponse(6,new byte[0]);
                return 79879;
              } // if
            } else if (!(processVars.owner.validateSignature())) {
              reply.Value = SBOCSPServer.writeResponse(6,new byte[0]);
              return 79879;
            } // if
            // preparing data
            byte[][] dataTmp = new byte[0][];
            int k = 0;
            // Response data is assembled in order. k counts the optional version, so every later
            // index shifts by one when the version is present.
            if ((processVars.owner.FOptions & SBOCSPServer.osoIncludeVersion) == SBOCSPServer.osoIncludeVersion) {
              dataTmp = (byte[][])system.fpc_setlength_dynarr_generic(dataTmp,new byte[1][],false,true);
              dataTmp[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0,(byte)2));
              k++;
            } // if
            
            dataTmp = (byte[][])system.fpc_setlength_dynarr_generic(dataTmp,new byte[k + 1][],false,true);
            byte[] tmpStr = null;
            // A non-zero responder ID type writes the key hash under [2]; type 0 writes the
            // subject name under [1].
            if (processVars.owner.getResponderIdType() != 0) 
            {
              tmpStr = SBOCSPServer.publicKeyHash(processVars.ResponderCert);
              dataTmp[k] = SBASN1.writePrimitive((byte)162,SBASN1.writeOctetString(tmpStr));
            }  else {
              dataTmp[k] = SBASN1.writePrimitive((byte)161,SBOCSPServer.writeName(processVars.ResponderCert.getSubjectRDN()));
            } // if
            
            dataTmp = (byte[][])system.fpc_setlength_dynarr_generic(dataTmp,new byte[k + 2][],false,true);
            // The production time is the current UTC time when the response is built.
            dataTmp[k + 1] = SBASN1.writeGeneralizedTime(SBDateUtils.utcNow());
            dataTmp = (byte[][])system.fpc_setlength_dynarr_generic(dataTmp,new byte[k + 3][],false,true);
            dataTmp[k + 2] = SBASN1.writeArraySequence(processVars.owner.FCertReplies);
            
            // The nonce is echoed inside a [1] extensions wrapper only when the request carried
            // one.
            if (((processVars.owner.FNonce != null) ? processVars.owner.FNonce.length : 0) > 0) 
            {
              dataTmp = (byte[][])system.fpc_setlength_dynarr_generic(dataTmp,new byte[k + 4][],false,true);
              dataTmp[k + 3] = SBASN1.writePrimitive((byte)161,SBOCSPServer.writeNonce(processVars.owner.FNonce));
            } // if
            byte[] respData = SBASN1.writeArraySequence(dataTmp);
            
            byte[][] sigData = null;
            byte[] tmpStr1 = null;
            // The signed structure is response data, algorithm identifier, BIT STRING signature,
            // and [0] certificates when getIncludeCertificates is true. Example: with certificates
            // included it has four slots.
            if (!(processVars.owner.getIncludeCertificates())) {
              sigData = new byte[3][];
            } else {
              sigData = new byte[4][];
            } // if
            sigData[0] = respData;
            // One algorithm value drives both the identifier written and the signature computed,
            // so the two always agree.
            int tmp10 = adjustSignatureAlgorithm(processVars);
            tmpStr1 = SBConstants.getOIDByAlgorithm(tmp10);
            byte[] tmpStr2 = SBOCSPServer.writeHashAlgorithm(tmpStr1,processVars.ResponderCert.getKeyMaterial());
            sigData[1] = tmpStr2;
            sigData[2] = SBASN1.writeBitString(SBOCSPServer.calculateSignature(respData,tmp10,processVars.ResponderCert));
            if (processVars.owner.getIncludeCertificates()) 
            {
              // writeCertificates receives the whole storage in use, not only the responder
              // certificate.
              sigData[3] = SBASN1.writePrimitive((byte)160,processVars.owner.writeCertificates(certs));
            } // if
            try 
            {
              respData = SBASN1.writeArraySequence(sigData);
              // By default the signed structure is wrapped in an outer response with status 0;
              // basic-only mode returns it alone.
              if (processVars.owner.FProduceBasicRespOnly == false) {
                reply.Value = SBOCSPServer.writeResponse(0,respData);
              } else {
                // A copy is needed here because respData is released in the finally block.
                reply.Value = SBBufferUtils.cloneArray(respData);
              } // if
            }
            finally 
            {
              byte[][] respRef = {respData};
              SBUtils.releaseArray(respRef);
            }
            // Clears the replies after a successful build; after an early return they stay until
            // the next call resets them.
            processVars.owner.FCertReplies = new byte[0][];
            tmpResult = 0;
          } // if
        } // if
        result = tmpResult;
      }///if
      else {
        result = 79876;
      } // if
    }
    finally 
    {
      // The decoded buffer is released on every exit, early returns included.
      byte[][] dataRef = {data};
      SBUtils.releaseArray(dataRef);
    }
    return result;
  }
  
  /**
   * Saves each certificate in storage order and wraps all the encodings in one SEQUENCE; an empty
   * storage gives an empty SEQUENCE.
   */
  protected final byte[] writeCertificates(TElCustomCertStorage CertStorage)
  {
    byte[][] data = new byte[CertStorage.getCount()][];
    int tmp3 = (CertStorage.getCount() - 1);
    int i = -1;
    if (tmp3 >= 0) {
      do {
        i++;
        TElX509Certificate tmpStr = CertStorage.getCertificate(i);
        byte[][] certBuf = new byte[1][];
        tmpStr.saveToBuffer(certBuf);
        data[i] = certBuf[0];
      } while (tmp3 > i);
    }//if
    return SBASN1.writeArraySequence(data);
  }
  
  /**
   * Verifies the request signature over FTBS with the signer's public key. It relies on
   * readRequestFromASN1 having set the algorithm and signature fields and on processRequest having
   * filled FTBS. It returns false when no signer is found or the factory has no crypto for the
   * OID. A FOnSignatureValidate handler has the final say.
   */
  protected final boolean validateSignature()
  {
    TSBInteger algo = new TSBInteger();
    TSBInteger saltSize = new TSBInteger();
    TSBInteger mgfAlgo = new TSBInteger();
    TSBInteger mgfHash = new TSBInteger();
    TSBInteger trailerField = new TSBInteger();
    TSBInteger publicKeyLength = new TSBInteger();
    TSBBoolean isValid = new TSBBoolean();
    byte[] publicKey = null;
    publicKey = new byte[0];
    TElX509Certificate signerCert = null;
    boolean result = false;
    // With no request certificates, the signer comes only from FOnCertificateNeeded; with no
    // handler there is no signer and the result is false.
    if (getRequestCertificates().getCount() <= 0) 
    {
      if (FOnCertificateNeeded.method.code != null) 
      {
        TSBOCSPCertificateNeededEvent tmp = FOnCertificateNeeded;
        signerCert = tmp.invoke(this);
      }// if
      else {
        signerCert = null;
      } // if
    } // if
    else if ((getRequestCertificates().getCount() == 1)||(getRequestCertificates().getChainCount() == 0)||(getRequestCertificates().getChain(0) == 0xFFFFFFFF)) {
      signerCert = getRequestCertificates().getCertificate(0);
    } //if
    else {
      signerCert = getRequestCertificates().getCertificate(getRequestCertificates().getChain(0));
    } // if
    if (signerCert == null) {
      return false;
    } // if
    
    TElPublicKeyCrypto crypto = null;
    // The factory is freed right after it creates the crypto object; the crypto object is freed
    // separately after verifying.
    TElPublicKeyCryptoFactory factory = new TElPublicKeyCryptoFactory(null);
    try 
    {
      crypto = factory.createInstance(FSignatureAlg);
    }
    finally 
    {
      Object[] factoryRef = {factory};
      SBUtils.freeAndNil(factoryRef);
    }
    if (crypto != null) 
    {
      // The input is the raw TBS data; the crypto object hashes it with the hash algorithm derived
      // from the same OID.
      crypto.setInputIsHash(false);
      int tmpStr = SBConstants.getHashAlgorithmByOID(FSignatureAlg);
      crypto.setHashAlgorithm(tmpStr);
      if ((crypto instanceof TElRSAPublicKeyCrypto)) 
      {
        ((TElRSAPublicKeyCrypto)crypto).setKeyMaterial((TElRSAKeyMaterial)signerCert.getKeyMaterial());
        ((TElRSAPublicKeyCrypto)crypto).setUseAlgorithmPrefix(true);
        // When the OID maps to algorithm 11, readPSSParams supplies salt size, hash, trailer field
        // and MGF for the key material. Parameters it cannot read make the check fail.
        if (SBConstants.getAlgorithmByOID(FSignatureAlg,false) == 11) 
        {
          boolean tmpStr1 = TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class,FSignatureAlgParams,0,((FSignatureAlgParams != null) ? FSignatureAlgParams.length : 0),algo,saltSize,
            mgfAlgo,mgfHash,trailerField);
          if (tmpStr1) 
          {
            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)crypto).getKeyMaterial()).setSaltSize(TSBInteger.assign(saltSize));
            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)crypto).getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(algo));
            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)crypto).getKeyMaterial()).setTrailerField(TSBInteger.assign(trailerField));
            ((TElRSAKeyMaterial)((TElRSAPublicKeyCrypto)crypto).getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(mgfAlgo));
          }//if
          else {
            return false;
          } // if
        } // if
      }//if
      else if ((crypto instanceof TElDSAPublicKeyCrypto)) 
      {
        ((TElDSAPublicKeyCrypto)crypto).setKeyMaterial((TElDSAKeyMaterial)signerCert.getKeyMaterial());
        TElASN1ConstrainedTag tmpStr2 = TElASN1ConstrainedTag.createInstance();
        try 
        {
          // DSA domain parameters must be a SEQUENCE of exactly three INTEGERs, taken in order as
          // p, q and g; anything else returns false.
          if (tmpStr2.loadFromBuffer(FSignatureAlgParams)&&tmpStr2.getField(0).checkType((byte)48,true)&&(((TElASN1ConstrainedTag)tmpStr2.getField(0)).getCount() == 3)&&((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(0).checkType((byte)2,false)&&((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(1).checkType((byte)2,false)&&((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(2).checkType((byte)2,false)) 
          {
            byte[] p = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(0)).getContent());
            byte[] q = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(1)).getContent());
            byte[] g = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)((TElASN1ConstrainedTag)tmpStr2.getField(0)).getField(2)).getContent());
            // Two-pass export: publicKeyLength starts at 0, so the first savePublic only reports
            // the size, and the second fills the resized buffer.
            TSBInteger.assign(0).fpcDeepCopy(publicKeyLength);
            signerCert.getKeyMaterial().savePublic(publicKey,0,publicKeyLength);
            publicKey = (byte[])system.fpc_setlength_dynarr_generic(publicKey,new byte[TSBInteger.assign(publicKeyLength)],false,true);
            signerCert.getKeyMaterial().savePublic(publicKey,0,publicKeyLength);
            tmpStr2.clear();
            // The saved public key must parse to an INTEGER y; p, q, g and y are then imported
            // together.
            if (tmpStr2.loadFromBuffer(publicKey)&&tmpStr2.getField(0).checkType((byte)2,false)) 
            {
              byte[] y = SBOCSPCommon.readAsnInteger(((TElASN1SimpleTag)tmpStr2.getField(0)).getContent());
              ((TElDSAKeyMaterial)((TElDSAPublicKeyCrypto)crypto).getKeyMaterial()).importPublicKey(p,0,((p != null) ? p.length : 0),q,0,((q != null) ? q.length : 0),g,
                0,((g != null) ? g.length : 0),y,0,((y != null) ? y.length : 0));
            }//if
            else {
              return false;
            } // if
          }//if
          else {
            return false;
          } // if
        }
        finally 
        {
          Object[] tagRef = {tmpStr2};
          SBUtils.freeAndNil(tagRef);
        }
      }//if
      else if ((crypto instanceof TElDHPublicKeyCrypto)) {
        ((TElDHPublicKeyCrypto)crypto).setKeyMaterial((TElDHKeyMaterial)signerCert.getKeyMaterial());
      } else if ((crypto instanceof TElECDSAPublicKeyCrypto)) {
        ((TElECDSAPublicKeyCrypto)crypto).setKeyMaterial((TElECKeyMaterial)signerCert.getKeyMaterial());
      }//if
      else if ((crypto instanceof TElSRPPublicKeyCrypto)) {
        ((TElSRPPublicKeyCrypto)crypto).setKeyMaterial((TElSRPKeyMaterial)signerCert.getKeyMaterial());
      }//if
      else if ((crypto instanceof TElElGamalPublicKeyCrypto)) {
        ((TElElGamalPublicKeyCrypto)crypto).setKeyMaterial((TElElGamalKeyMaterial)signerCert.getKeyMaterial());
      }//if
      else {
        // Any other crypto type gets the signer's key material through the base setter.
        crypto.setKeyMaterial(signerCert.getKeyMaterial());
      } // if
      try 
      {
        // The signature counts as valid only when the ordinal of verifyDetached's result is 0.
        result = (crypto.verifyDetached(FTBS,0,((FTBS != null) ? FTBS.length : 0),FSignatureValue,0,((FSignatureValue != null) ? FSignatureValue.length : 0)).fpcOrdinal() == 0);
      }
      finally 
      {
        Object[] cryptoRef = {crypto};
        SBUtils.freeAndNil(cryptoRef);
      }
      // When a handler is set it receives the computed result, and its answer replaces it.
      if (FOnSignatureValidate.method.code != null) 
      {
        TSBBoolean.assign(result).fpcDeepCopy(isValid);
        TSBOCSPSignatureValidateEvent tmpStr3 = FOnSignatureValidate;
        tmpStr3.invoke(this,TSBBoolean.assign(isValid));
        result = TSBBoolean.assign(isValid);
      } // if
    } // if
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }

  public int getIssuerHashAlgorithm() {
    return FHashAlgorithm;
  }

  /**
   * Event getters return a deep copy, so changing the returned event leaves the server's handler
   * as it was; use the setter instead.
   */
  public TSBCertificateOCSPCheckEvent getOnCertificateCheck() {
    TSBCertificateOCSPCheckEvent dest = new TSBCertificateOCSPCheckEvent();
    FOnCertificateCheck.fpcDeepCopy(dest);
    return dest;
  }

  public TSBOCSPSignatureValidateEvent getOnSignatureValidate() {
    TSBOCSPSignatureValidateEvent dest = new TSBOCSPSignatureValidateEvent();
    FOnSignatureValidate.fpcDeepCopy(dest);
    return dest;
  }

  public TSBOCSPSigningCertificatesNeededEvent getOnSigningCertificatesNeeded() {
    TSBOCSPSigningCertificatesNeededEvent dest = new TSBOCSPSigningCertificatesNeededEvent();
    FOnSigningCertificatesNeeded.fpcDeepCopy(dest);
    return dest;
  }

  public int getOptions() {
    return FOptions;
  }

  public boolean getProduceBasicRespOnly() {
    return FProduceBasicRespOnly;
  }

  public java.util.Date getProducedAt() {
    return FProducedAt;
  }

  public TElMemoryCertStorage getRequestCertificates() {
    return FRequestCertificates;
  }

  public short getResponderIdType() {
    return FResponderIdType;
  }

  public int getSignatureAlgorithm() {
    return FSignatureAlgorithm;
  }

  public boolean getSignatureRequired() {
    return FSignatureRequired;
  }

  @Override
  public Object getTag() {
    return super.getTag();
  }

  public void setIssuerHashAlgorithm(int value) {
    FHashAlgorithm = value;
  }

  /**
   * Event setters copy the given event into the existing field object instead of replacing the
   * reference.
   */
  public void setOnCertificateCheck(TSBCertificateOCSPCheckEvent value) {
    value.fpcDeepCopy(FOnCertificateCheck);
  }

  public void setOnSignatureValidate(TSBOCSPSignatureValidateEvent value) {
    value.fpcDeepCopy(FOnSignatureValidate);
  }

  public void setOnSigningCertificatesNeeded(TSBOCSPSigningCertificatesNeededEvent value) {
    value.fpcDeepCopy(FOnSigningCertificatesNeeded);
  }

  public void setOptions(int value) {
    FOptions = value;
  }

  /**
   * true makes processRequest return the signed structure without the outer response envelope.
   */
  public void setProduceBasicRespOnly(boolean value) {
    FProduceBasicRespOnly = value;
  }

  public void setProducedAt(java.util.Date value) {
    FProducedAt = value;
  }

  /**
   * processRequest writes a name-based responder ID for 0 and a key-hash ID for any other value.
   */
  public void setResponderIdType(short value) {
    FResponderIdType = value;
  }

  /**
   * Setting 32767 brings back the automatic choice made in adjustSignatureAlgorithm.
   */
  public void setSignatureAlgorithm(int value) {
    FSignatureAlgorithm = value;
  }

  /**
   * When true, a request with no signature gets a status 6 reply and the 79879 result.
   */
  public void setSignatureRequired(boolean value) {
    FSignatureRequired = value;
  }

  @Override
  public void setTag(Object value) {
    super.setTag(value);
  }
}
