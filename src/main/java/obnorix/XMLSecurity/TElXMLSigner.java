/*
 * Builds XML digital signatures (enveloped, enveloping and detached) over a DOM tree, with HMAC,
 * DSA, GOST, ECDSA or RSA keys, optional remote signing through an event, and optional XAdES
 * qualifying properties and timestamps. internalGenerateSignature first fills the shared Signature
 * model: algorithm URI, references, key info, parameters and XAdES IDs. save then writes the
 * Signature element into the document, resolves and digests references, canonicalizes SignedInfo
 * into FSignedInfo, computes the value, swaps in the SignatureValue element and adds unsigned
 * XAdES objects. The asynchronous path splits this in two: initiateAsyncSign writes the Signature
 * with an empty value and returns a digest-signing request, and completeAsyncSign later finds that
 * empty SignatureValue in the document and fills it from the response.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBDSA;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCDefaultRequestFactory;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElGOST2001KeyMaterial;
import obnorix.Base.TElGOST2001PublicKeyCrypto;
import obnorix.Base.TElGOST94KeyMaterial;
import obnorix.Base.TElGOST94PublicKeyCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.EElXMLSecurityError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * Adds the signing side on top of TElXMLSigProcessor, which holds the shared signature settings,
 * key material and the Signature model used by every method below.
 */
public class TElXMLSigner extends TElXMLSigProcessor
{
  /**
   * Holder passed to the static calculateSignatureValue so it can reach the signer instance
   * through self.
   */
  static class NestedVars
  {
    public TElXMLSigner self;
  }

  /**
   * Element and text formatting hooks; when both are unset, createFormatter returns null and no
   * formatter is used while writing XML.
   */
  protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
  protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
  /**
   * When this handler has code, the signing methods pass the hash (or raw data) to it instead of
   * signing with local key material, and key checks allow missing key material.
   */
  protected TSBXMLRemoteSignEvent FOnRemoteSign = new TSBXMLRemoteSignEvent();
  /**
   * Signature layout used by internalSaveSignature: 2 wraps the element in an Object (enveloping),
   * any other value with an element appends the Signature inside it, and 2 or 4 require an
   * element. The default 4 is the value saveEnveloped sets.
   */
  protected short FSignatureType = 4;
  /**
   * When true and key data exists, the key data is put into KeyInfo both in
   * internalGenerateSignature and in completeAsyncSign; it is also passed to the asynchronous sign
   * request.
   */
  protected boolean FIncludeKey = true;
  /**
   * Created on first access by getRemoteSigningParams and freed in Destroy; supplies the
   * external-hash flag and the DSA Q size or ECDSA field size needed when signing remotely.
   */
  protected TElRemoteSigningParams FRemoteSigningParams;
  // data enveloped in the signature when SignatureType is enveloping
  protected String FEnvelopingObjectID;
  /**
   * Encoding and MIME type are copied onto the Object element created in enveloping mode, together
   * with FEnvelopingObjectID.
   */
  protected String FEnvelopingObjectEncoding;
  protected String FEnvelopingObjectMimeType;
  /**
   * Supplies qualifying properties, data-object timestamps and unsigned objects; Destroy only
   * drops the reference, it never frees it.
   */
  protected TElXAdESSigner FXAdESProcessor;

  static
  {
    // Runs the empty typed-constant initializer once when the class loads.
    fpc_init_typed_consts_helper();
  }

  /**
   * Checks that the configured key matches the chosen method before local signing;
   * internalGenerateSignature calls it only on the synchronous path without a remote-sign handler,
   * after updateKeyMaterial. Each mismatch throws an EElXMLSecurityError with its own code.
   */
  protected final void canSign()
  {
    if (FSignatureMethodType == 1) // HMAC
    {
      if (!(getKeyData() instanceof TElXMLKeyInfoHMACData))
      {
        throw new EElXMLSecurityError(725771, "HMAC key data expected.");
      }
      // MAC methods 0 to 6 are exactly the seven HMAC algorithm URIs mapped in
      // internalGenerateSignature; anything else is refused here too.
      switch (FMACMethod)
      {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
          break;
        default:
        {
          throw new EElXMLSecurityError(725778, "HMAC method not supported.");
        }
      }
    }
    else
    if (FSignatureMethod == 0 || FSignatureMethod == 12)
    {
      if (FKeyMaterial == null || !(FKeyMaterial instanceof TElDSAKeyMaterial))
      {
        throw new EElXMLSecurityError(725772, "DSA key data expected.");
      }
    }
    else
    if (FSignatureMethod == 9)
    {
      if (FKeyMaterial == null || !(FKeyMaterial instanceof TElGOST2001KeyMaterial))
      {
        throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
      }
    }
    else
    if (FSignatureMethod == 8)
    {
      if (FKeyMaterial == null || !(FKeyMaterial instanceof TElGOST94KeyMaterial))
      {
        throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
      }
    }
    else
    if (FSignatureMethod == 7 || (FSignatureMethod >= 13 && FSignatureMethod <= 18))
    {
      if (FKeyMaterial == null || !(FKeyMaterial instanceof TElECKeyMaterial))
      {
        throw new EElXMLSecurityError(725774, "ECDSA key data expected");
      }
    }
    else
    {
      if (FKeyMaterial == null || !(FKeyMaterial instanceof TElRSAKeyMaterial))
      {
        throw new EElXMLSecurityError(725773, "RSA key data expected.");
      }
      // With no signer certificate, or a certificate whose key algorithm differs from 11, both the
      // PKCS#1 v1.5 methods (1 to 6, 10, 11) and the RSA-PSS methods (19 to 27) pass; any other
      // number is rejected.
      if (FSignerCertificate == null || FSignerCertificate.getPublicKeyAlgorithm() != 11)
      {
        if (!((FSignatureMethod >= 1 && FSignatureMethod <= 6)
            || FSignatureMethod == 10
            || FSignatureMethod == 11
            || (FSignatureMethod >= 19 && FSignatureMethod <= 27)))
        {
          throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
        }
      }
      else
      {
        // only RSA-PSS methods are allowed for this certificate key algorithm
        if (FSignatureMethod < 19 || FSignatureMethod > 27)
        {
          throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
        }
      }
    }
  }

  /**
   * Drops the current Signature model and the canonical SignedInfo bytes;
   * internalGenerateSignature calls it first, so each generation starts from a new model and
   * earlier settings on the old one are lost.
   */
  protected final void clear()
  {
    // freeAndNil works through a one-slot array, so the nulled slot is copied back into the field
    // afterwards.
    Object[] temp = {FSignature};
    SBUtils.freeAndNil(temp);
    FSignature = (TElXMLSignature) temp[0];
    FSignedInfo = new byte[0];
  }

  /**
   * Second half of asynchronous signing: takes the signature bytes from the response in
   * AsyncState, finds the pre-signed Signature in xmldoc, writes the value and, when needed, the
   * KeyInfo and XAdES unsigned properties. The document must still contain the Signature written
   * by initiateAsyncSign with its empty SignatureValue.
   */
  public final void completeAsyncSign(TElXMLDOMDocument xmldoc, TElDCAsyncState AsyncState)
  {
    // A state without an operation response message cannot be completed and is rejected before the
    // document is touched.
    TElDCOperationResponseMessage ResponseMessage = (TElDCOperationResponseMessage) AsyncState.findMessageByType(TElDCOperationResponseMessage.class);

    if (ResponseMessage == null)
    {
      throw new EElXMLSecurityError(725781, "Bad asynchronous operation state");
    }

    byte [] sigval = ResponseMessage.getOperationResult();

    TElXMLCustomFormatter formatter = createFormatter();
    TElXMLNodeSet sigs = null;
    boolean found;

    try
    {
      // The namespace map is only needed for the XPath query and is freed right after it, even if
      // the query throws.
      TElXMLNamespaceMap myNSMap = new TElXMLNamespaceMap();
      myNSMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
      try
      {
        sigs = xmldoc.selectNodes("//ds:Signature", myNSMap);
      }
      finally
      {
        Object[] tempMap = {myNSMap};
        SBUtils.freeAndNil(tempMap);
      }

      found = false;
      // Each element match is loaded into the Signature model in turn, so the model ends up
      // holding the matched signature. With no matches the count is 0, stop is -1, the loop never
      // runs and the not-found error follows.
      for (int i = 0, stop = sigs.getCount() - 1; (i <= stop); i++)
      {
        if (!(sigs.getNode(i) instanceof TElXMLDOMElement))
        {
          continue;
        }

        getSignature().loadFromXML((TElXMLDOMElement) sigs.getNode(i));

        byte [] value = getSignature().getSignatureValue().getValue();
        // The first Signature whose SignatureValue is empty is taken as the one created by
        // initiateAsyncSign; signatures that already carry a value are skipped. A null value
        // counts as empty.
        if ((value != null ? value.length : 0) <= 0)
        {
          // yes, we've just found the signature to which this async operation result belongs
          found = true;
          break;
        }
      }

      if (!found)
      {
        throw new EElXMLSecurityError(725782, "Pre-signed Signature element not found");
      }

      // The model gets the bytes first, then replaceSignatureValue rebuilds the SignatureValue
      // element from the model and swaps it into the document.
      getSignature().getSignatureValue().setValue(sigval);

      replaceSignatureValue(formatter);

      // KeyInfo is added only when the loaded signature has none, so key data already written
      // during the pre-signing step is not duplicated.
      if (getIncludeKey() && getKeyData() != null && getSignature().getKeyInfo().isEmpty())
      {
        getSignature().getKeyInfo().setKeyData(getKeyData());

        // If setting the key data still leaves KeyInfo empty, nothing is inserted into the
        // document.
        if (!getSignature().getKeyInfo().isEmpty())
        {
          TElXMLDOMNode currNode = FSignature.getSignatureValue().getXMLElement();

          // skip to the next element node after SignatureValue
          while ((currNode.getNextSibling() != null) && (currNode.getNextSibling().getNodeType() != 1))
          {
            currNode = currNode.getNextSibling();
          }

          // nextNode is the first element sibling after SignatureValue, or null. For example, with
          // SignatureValue, a whitespace text node, then Object, KeyInfo is inserted before
          // Object; with nothing after SignatureValue it is appended at the end of Signature.
          TElXMLDOMNode nextNode = currNode.getNextSibling();
          // The formatter context is pushed before writing the new KeyInfo and cleared afterwards,
          // the same bracket used around every DOM write in this class.
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
          if (nextNode == null)
          {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement(), FSignature.getKeyInfo(), xmldoc);
          }
          else
          {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
            FSignature.getXMLElement().insertBefore(FSignature.getKeyInfo().saveToXML(xmldoc, formatter), nextNode);
          }

          TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
        }
      }

      // Unsigned XAdES data is added only after the value exists; the qualifying properties and
      // version come from the loaded signature, so the processor works on what is actually in the
      // document.
      if (getXAdESProcessor() != null)
      {
        if (getSignature().getQualifyingProperties() != null)
        {
          getXAdESProcessor().setQualifyingProperties(getSignature().getQualifyingProperties());
          getXAdESProcessor().setXAdESVersion(getSignature().getQualifyingProperties().getXAdESVersion());
          internalTimestamp(formatter);
        }
      }
    }
    finally
    {
      // The formatter, the node set and the response bytes are released whether or not completion
      // succeeded.
      Object[] tempFormatter = {formatter};
      SBUtils.freeAndNil(tempFormatter);
      Object[] tempSigs = {sigs};
      SBUtils.freeAndNil(tempSigs);
      byte [][] tempSigval = {sigval};
      SBUtils.releaseArray(tempSigval);
    }
  }

  public TElXMLSigner()
  {
    // Delegates with no caller object.
    this(null);
  }

  public TElXMLSigner(TObject Caller)
  {
    super(Caller);
    // The signer starts out owning its reference list; setReferences frees it only while
    // FOwnReferences is still true.
    FReferences = new TElXMLReferenceList();
    FOwnReferences = true;
    FRemoteSigningParams = null;

    // Enveloping object attributes start empty, so an Object created in enveloping mode carries
    // none of them until they are set.
    FEnvelopingObjectID = SBXMLDefs.EmptyXMLString;
    FEnvelopingObjectEncoding = SBXMLDefs.EmptyXMLString;
    FEnvelopingObjectMimeType = SBXMLDefs.EmptyXMLString;
    FXAdESProcessor = null;
  }

  /**
   * Returns null when neither formatting event is assigned; the TElXMLCustomFormatter helpers are
   * then called with a null formatter. Otherwise it returns a new formatter that calls both
   * events, and the caller must free it, as every caller here does in a finally block.
   */
  protected final TElXMLCustomFormatter createFormatter()
  {
    if (FOnFormatText.method.code == null && FOnFormatElement.method.code == null)
    {
      return null;
    }
    TElXMLFormatter Result = new TElXMLFormatter();
    Result.setOnFormatElement(FOnFormatElement);
    Result.setOnFormatText(FOnFormatText);
    return Result;
  }

  /**
   * Frees the Signature model first, then the enveloping strings and the remote-signing
   * parameters, which this class creates lazily. The XAdES processor is only dropped, since it is
   * assigned from outside.
   */
  @Override
  public void Destroy()
  {
    clear();
    String[] tempID = {FEnvelopingObjectID};
    SBUtils.releaseString(tempID);
    FEnvelopingObjectID = tempID[0];
    String[] tempEncoding = {FEnvelopingObjectEncoding};
    SBUtils.releaseString(tempEncoding);
    FEnvelopingObjectEncoding = tempEncoding[0];
    String[] tempMimeType = {FEnvelopingObjectMimeType};
    SBUtils.releaseString(tempMimeType);
    FEnvelopingObjectMimeType = tempMimeType[0];
    Object[] tempParams = {FRemoteSigningParams};
    SBUtils.freeAndNil(tempParams);
    FRemoteSigningParams = (TElRemoteSigningParams) tempParams[0];
    FXAdESProcessor = null;
    super.Destroy();
  }

  /**
   * Builds the Signature model only; nothing is written to a document until save or
   * initiateAsyncSign runs.
   */
  public final void generateSignature()
  {
    internalGenerateSignature(false);
  }

  /**
   * Async mode rejects HMAC, DSA and GOST methods and skips the key-data check and canSign, since
   * the signing key is used elsewhere.
   */
  public final void generateSignatureAsync()
  {
    internalGenerateSignature(true);
  }

  /**
   * Creates the parameters on first call, after which the signer owns them.
   * internalGenerateSignature passes the field directly, so it is still null there if this getter
   * was never called.
   */
  public final TElRemoteSigningParams getRemoteSigningParams()
  {
    if (FRemoteSigningParams == null)
      FRemoteSigningParams = new TElRemoteSigningParams();
    return FRemoteSigningParams;
  }

  public final TElDCAsyncState initiateAsyncSign(TSBObject Element)
  {
    // The shorter overloads use null parameters and an empty AdditionalData array.
    return initiateAsyncSign(null, Element, SBUtils.emptyArray());
  }

  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TSBObject Element)
  {
    return initiateAsyncSign(Parameters, Element, SBUtils.emptyArray());
  }

  public final TElDCAsyncState initiateAsyncSign(TSBObject Element, byte [] AdditionalData)
  {
    return initiateAsyncSign(null, Element, AdditionalData);
  }

  /**
   * Starts an asynchronous signature: writes the Signature into Element with an empty
   * SignatureValue, canonicalizes and hashes SignedInfo, and returns a request state that asks for
   * a PKCS#1 or PSS signature over that digest. The returned state and the same document are later
   * handed to completeAsyncSign.
   */
  public final TElDCAsyncState initiateAsyncSign(TElDCParameters Parameters, TSBObject Element, byte [] AdditionalData)
  {
    TSBString Algorithm = new TSBString();
    byte [] canonSignedInfo = new byte[0];
    byte [] digest = new byte[0];
    String strSignedInfo = "";

    // A model left by an earlier generateSignature call is reused as it is, so its method may not
    // have passed the async checks.
    if (FSignature == null)
    {
      generateSignatureAsync();
    }

    // only RSA (PKCS#1 or PSS) signatures can be computed asynchronously
    if (!SBXMLSec.isRSASignatureMethod(FSignatureMethod) && !SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod))
    {
      throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }

    TElXMLCustomFormatter formatter = createFormatter();
    try
    {
      // The SignatureValue written here stays empty, which is how completeAsyncSign later
      // recognises this Signature.
      internalSaveSignature(Element, formatter);

      // The canonical form uses the same method and prefix list that internalGenerateSignature
      // recorded in SignedInfo; the UTF-8 bytes are kept in FSignedInfo.
      strSignedInfo = FSignature.getSignedInfo().getXMLElement().getOuterXMLCanonical(FCanonicalizationMethod, FInclNSPrefixList);
      canonSignedInfo = SBStrUtils.strToUTF8(strSignedInfo);
      FSignedInfo = canonSignedInfo;

      // Generic rsa-pss (method 19) has no fixed hash, so the hash comes from the RSA key
      // material, matching case 19 in signRSA.
      short HashAlgorithm = SBXMLSec.getDigestMethodFromSignatureMethod(FSignatureMethod);
      if (FSignatureMethod == 19 && FKeyMaterial instanceof TElRSAKeyMaterial)
      {
        HashAlgorithm = SBXMLSec.hashAlgorithmToDigestMethod(((TElRSAKeyMaterial) FKeyMaterial).getHashAlgorithm());
      }

      // Only the digest goes into the request; the remote side signs the hash, not the SignedInfo
      // bytes.
      digest = SBXMLSec.calculateDigest(canonSignedInfo, HashAlgorithm, FCryptoProviderManager, null);

      TElDCX509SignParameters X509signParams = new TElDCX509SignParameters();
      try
      {
        // For PSS the salt size, MGF and trailer field come from the method parameters when they
        // are RSA-PSS parameters, otherwise from RSA key material; with neither, the request keeps
        // its defaults.
        X509signParams.setUsePSS(SBXMLSec.isRSAPSSSignatureMethod(FSignatureMethod));

        if (X509signParams.getUsePSS())
        {
          X509signParams.setFixedPSSParams(true);
          if (!(FSignatureMethodParameters instanceof TElXMLRSAPSSParameters))
          {
            if (FKeyMaterial instanceof TElRSAKeyMaterial)
            {
              X509signParams.setSaltSize(((TElRSAKeyMaterial) FKeyMaterial).getSaltSize());
              X509signParams.setMGFAlgorithm(((TElRSAKeyMaterial) FKeyMaterial).getMGFAlgorithm());
              X509signParams.setTrailerField(((TElRSAKeyMaterial) FKeyMaterial).getTrailerField());
            }
          }
          else
          {
            X509signParams.setSaltSize(((TElXMLRSAPSSParameters) FSignatureMethodParameters).getSaltLength());
            X509signParams.setMGFAlgorithm(((TElXMLRSAPSSParameters) FSignatureMethodParameters).getMaskGenerationFunction());
            X509signParams.setTrailerField(((TElXMLRSAPSSParameters) FSignatureMethodParameters).getTrailerField());
          }
        }

        // The request is built by the default factory under the operation name "MainOperation";
        // the digest method is converted back into a hash algorithm identifier for it.
        TElDCDefaultRequestFactory rFact = SBDCDef.defaultDCRequestFactory();

        TElDCAsyncState PKCS1SignRequest = rFact.createPKCS1SignRequest("MainOperation", digest,
            SBXMLSec.digestMethodToHashAlgorithm(HashAlgorithm),
            X509signParams, FIncludeKey, AdditionalData, Parameters, Algorithm);

        return PKCS1SignRequest;
      }
      finally
      {
        Object[] tempParams = {X509signParams};
        SBUtils.freeAndNil(tempParams);
      }
    }
    finally
    {
      // Releases the formatter and the temporary buffers on every exit, including a successful
      // return of the request.
      Object[] tempFormatter = {formatter};
      SBUtils.freeAndNil(tempFormatter);
      byte [][] tempCanon = {canonSignedInfo};
      SBUtils.releaseArray(tempCanon);
      byte [][] tempDigest = {digest};
      SBUtils.releaseArray(tempDigest);
      String[] tempStr = {strSignedInfo};
      SBUtils.releaseString(tempStr);
    }
  }

  /**
   * Fills the Signature model without touching any document: algorithm URI, HMAC output length,
   * method parameters, references, XAdES properties, key info and generated IDs. save and
   * initiateAsyncSign call the public wrappers when no model exists yet.
   */
  protected final void internalGenerateSignature(boolean async)
  {
    // Stops with EElLicenseError when a license key is set but does not include package 4.
    SBUtils.checkLicenseKey();

    if (SBUtils.swSLicenseKeySet())
    {
      if (!SBUtils.swSPackageIncluded(4))
      {
        throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
    }

    if (1 != (SBUtils.getTimeLen() & 0xffffffffL))
    {
      SBXMLSec.tickCounter();
    }

    // Clearing here discards any model from a previous call, so calling sign twice rebuilds
    // everything.
    clear();

    String canAlg = "";
    // Async needs method type 0 and excludes the DSA (0, 12) and GOST (8, 9) methods; ECDSA passes
    // this check but initiateAsyncSign rejects it later.
    if (async && (FSignatureMethodType != 0 || FSignatureMethod == 8 || FSignatureMethod == 9 || FSignatureMethod == 0 || FSignatureMethod == 12))
    {
      throw new EElXMLSecurityError(725783, "Async mode is not supported for this signature method type.");
    }

    // Synchronous signing needs either key data or a remote-sign handler; async mode does not
    // check for key data.
    if (!async && FOnRemoteSign.method.code == null && FKeyData == null)
    {
      throw new EElXMLSecurityError(725770, "No key data available.");
    }

    // The canonicalization URI and prefix list written into SignedInfo are the same settings save
    // uses to canonicalize, so the signed bytes match what the element declares.
    getSignature().getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(FCanonicalizationMethod));
    getSignature().getSignedInfo().setInclusiveNamespacesPrefixList(FInclNSPrefixList);
    getSignature().setSignatureCompliance(FSignatureCompliance);
    // Any non-zero compliance setting empties the Signature prefix.
    if (FSignatureCompliance != 0)
    {
      getSignature().setSignaturePrefix("");
    }
    try
    {
      // Method type 1 selects the HMAC table keyed by FMACMethod; every other type uses the
      // public-key table keyed by FSignatureMethod.
      if (FSignatureMethodType != 1)
      {
        switch (FSignatureMethod)
        {
          case 0: {canAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1"; break;}
          case 1: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-md5"; break;}
          case 2: {canAlg = "http://www.w3.org/2000/09/xmldsig#rsa-sha1"; break;}
          case 3: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"; break;}
          case 4: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"; break;}
          case 5: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"; break;}
          case 6: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160"; break;}
          case 7: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"; break;}
          case 8: {canAlg = SBXMLDefs.xmlSignatureAlgorithmGOSTR341094_GOSTR3411.getDefaultVersion(); break;}
          case 9: {canAlg = SBXMLDefs.xmlSignatureAlgorithmGOSTR34102001_GOSTR3411.getDefaultVersion(); break;}
          case 10: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224"; break;}
          case 11: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"; break;}
          case 12: {canAlg = "http://www.w3.org/2009/xmldsig11#dsa-sha256"; break;}
          case 13: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"; break;}
          case 14: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"; break;}
          case 15: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"; break;}
          case 16: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"; break;}
          case 17: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-ripemd160"; break;}
          case 18: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#ecdsa-whirlpool"; break;}
          case 19: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-pss"; break;}
          case 20: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#md5-rsa-MGF1"; break;}
          case 21: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#sha1-rsa-MGF1"; break;}
          case 22: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#sha224-rsa-MGF1"; break;}
          case 23: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1"; break;}
          case 24: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1"; break;}
          case 25: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1"; break;}
          case 26: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#ripemd160-rsa-MGF1"; break;}
          case 27: {canAlg = "http://www.w3.org/2007/05/xmldsig-more#whirlpool-rsa-MGF1"; break;}
          // An unknown method number stops here, before references or key info are touched; canAlg
          // is still released by the finally block.
          default: throw new EElXMLSecurityError(725779, "Signature method not supported.");
        }
        getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(canAlg);
      }
      else
      {
        switch (FMACMethod)
        {
          case 0: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-md5"; break;}
          case 1: {canAlg = "http://www.w3.org/2000/09/xmldsig#hmac-sha1"; break;}
          case 2: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha224"; break;}
          case 3: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"; break;}
          case 4: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384"; break;}
          case 5: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512"; break;}
          case 6: {canAlg = "http://www.w3.org/2001/04/xmldsig-more#hmac-ripemd160"; break;}
          default: throw new EElXMLSecurityError(725778, "HMAC method not supported.");
        }
        getSignature().getSignedInfo().getSignatureMethod().setAlgorithm(canAlg);
        // The output length comes from a table indexed by the MAC method, already limited to 0 to
        // 6 by the switch; the mask only turns the short into a non-negative index.
        // calculateSignatureValue truncates the HMAC to this length when it is positive.
        getSignature().getSignedInfo().getSignatureMethod().setHMACOutputLength(SBXMLSig.HMACOutputLengthes[FMACMethod & 0xffff]);
      }

      if (FSignatureMethodParameters != null)
      {
        // The Signature gets its own clone of the method parameters, so later changes to
        // FSignatureMethodParameters do not alter this model.
        getSignature().getSignedInfo().getSignatureMethod().setParameters(FSignatureMethodParameters.clone_2());
      }

      getSignature().getSignedInfo().setReferences(FReferences);

      // The XAdES processor supplies the qualifying properties and their references; the
      // SignedProperties reference then gets the processor's digest method and index, and
      // internalTimestamp uses that index to put it back into the reference list.
      if (FXAdESProcessor != null)
      {
        getSignature().setQualifyingProperties(FXAdESProcessor.getQualifyingProperties());
        getSignature().setQualifyingPropertiesReferences(FXAdESProcessor.getQualifyingPropertiesReferences());
        getSignature().setSignaturePropertiesReference();
        if (getSignature().getSignedInfo().getSigPropRef() != null)
        {
          getSignature().getSignedInfo().getSigPropRef().setDigestMethod(FXAdESProcessor.getSignedPropertiesReferenceDigestMethod());
          getSignature().getSignedInfo().FSigPropRefIndex = FXAdESProcessor.getSignedPropertiesReferenceIndex();
        }
      }

      // Remote or async signing updates key material from the remote parameters and skips canSign,
      // since no local key may exist; local signing updates it from the key data and then
      // validates it.
      if (async || FOnRemoteSign.method.code != null)
      {
        if (FSignatureMethodType == 0)
        {
          updateKeyMaterial(false, FRemoteSigningParams);
        }
      }
      else
      {
        if (FSignatureMethodType == 0)
        {
          updateKeyMaterial(true, null);
        }

        canSign();
      }

      // Key data goes into KeyInfo only when IncludeKey is set; the key name is set in every case,
      // even when empty.
      if (FIncludeKey && getKeyData() != null)
      {
        getSignature().getKeyInfo().setKeyData(getKeyData());
      }

      getSignature().getKeyInfo().setKeyName(FKeyName);

      // For XAdES versions 1 and 2, SignedInfo, each reference and the SignedProperties reference
      // get a random ID when they have none, for example "SignedInfo-123456" or "Ref-98765".
      // Existing IDs are kept.
      if (FSignature.FQualifyingProperties != null && ((FSignature.FQualifyingProperties.getXAdESVersion() == 1) ||
                                                       (FSignature.FQualifyingProperties.getXAdESVersion() == 2)))
      {
        String signedInfoID = FSignature.getSignedInfo().getID();
        if ((signedInfoID == null ? 0 : signedInfoID.length()) == 0)
        {
          // Masking with 0xffffffffL widens the random int to a non-negative long before it is
          // turned into text.
          FSignature.getSignedInfo().setID("SignedInfo-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
        }

        if (FReferences != null)
        {
          for (int i = 0, stop = FReferences.getCount() - 1; (i <= stop); i++)
          {
            TElXMLReference ref = FReferences.getReference(i);
            String refID = ref.getID();
            if ((refID == null ? 0 : refID.length()) == 0)
            {
              ref.setID("Ref-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
            }
          }
        }

        if (!FSignature.getQualifyingProperties().getSignedProperties().isEmpty())
        {
          String sigPropRefID = FSignature.getSignedInfo().FSigPropRef.getID();
          if ((sigPropRefID == null ? 0 : sigPropRefID.length()) == 0)
          {
            FSignature.getSignedInfo().FSigPropRef.setID("Ref-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
          }
        }
      }

      // Version 1 also gives SignedSignatureProperties and SignedDataObjectProperties an ID when
      // they are non-empty and have none.
      if ((FSignature.FQualifyingProperties != null) && !FSignature.getQualifyingProperties().getSignedProperties().isEmpty())
      {
        if (FSignature.FQualifyingProperties.getXAdESVersion() == 1
            && !FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().isEmpty())
        {
          String id = FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().getID();
          if ((id == null ? 0 : id.length()) == 0)
          {
            FSignature.FQualifyingProperties.getSignedProperties().getSignedSignatureProperties().setID("SignedSignatureProperties-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
          }
        }
        if (FSignature.FQualifyingProperties.getXAdESVersion() == 1
            && !FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().isEmpty())
        {
          String id = FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().getID();
          if ((id == null ? 0 : id.length()) == 0)
          {
            FSignature.FQualifyingProperties.getSignedProperties().getSignedDataObjectProperties().setID("SignedDataObjectProperties-" + SBStrUtils.intToStr(SBRandom.sbRndGenerate(Integer.MAX_VALUE) & 0xffffffffL));
          }
        }
      }

      // When the XAdES processor has a timestamp client, SignatureValue gets a random ID if it has
      // none.
      if ((FXAdESProcessor != null) && (FXAdESProcessor.getTSPClient() != null))
      {
        String id = FSignature.getSignatureValue().getID();
        if ((id == null ? 0 : id.length()) == 0)
        {
          FSignature.getSignatureValue().setID("SignatureValue-" + SBStrUtils.intToStr(0xffffffffL & SBRandom.sbRndGenerate(Integer.MAX_VALUE)));
        }
      }
    }
    finally
    {
      String[] tempAlg = {canAlg};
      SBUtils.releaseString(tempAlg);
    }
  }

  /**
   * Writes the Signature element into the document chosen by Element and FSignatureType, then
   * resolves references, recomputes their digests and rewrites their elements, runs XAdES
   * data-object timestamps and refreshes the SignedProperties digest. Element is also an output:
   * in the detached and enveloping cases it is reassigned to the new Signature element.
   */
  protected final void internalSaveSignature(TSBObject Element, TElXMLCustomFormatter formatter)
  {
    String objID = "";
    byte [] refsDigest = new byte[0];

    TElXMLDOMElement objElement;
    TElXMLDOMElement signedInfoElement;
    TElXMLDOMElement digestValueElement;
    int objectsIdx;

    try
    {
      TElXMLDOMDocument xmlDoc;

      // Without a value a new document is created; a node value uses its owner document, and a
      // document value is used directly.
      if (!TSBObject.not_equal(Element, (Object) null) || Element.value == null)
      {
        xmlDoc = new TElXMLDOMDocument();
      }
      else
      {
        if (!(Element.value instanceof TElXMLDOMDocument))
        {
          xmlDoc = ((TElXMLDOMNode) (Element.value)).getOwnerDocument();
        }
        else
        {
          xmlDoc = (TElXMLDOMDocument) Element.value;
        }
      }

      // With no target element only the detached layout is possible: the Signature becomes the
      // root of the new document and Element now refers to it.
      if (Element.value == null)
      {
        if (getSignatureType() == 2 || getSignatureType() == 4)
        {
          throw new EElXMLSecurityError(725006, "No XML element available.");
        }

        objElement = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), xmlDoc);
        xmlDoc.appendChild(objElement);
        TSBObject.assign((Object) objElement).fpcDeepCopy(Element);
      }
      else if (getSignatureType() != 2)
      {
        objElement = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), xmlDoc);

        if (((TElXMLDOMNode) (Element.value)).getLastChild() != null && ((TElXMLDOMNode) (Element.value)).getLastChild().getNodeType() == 3)
        {
          String temp = SBStrUtils.stringTrim(((TElXMLDOMNode) (Element.value)).getLastChild().getNodeValue());
          if ((temp == null ? 0 : temp.length()) == 0)
          {
            ((TElXMLDOMNode) (Element.value)).insertBefore(objElement, ((TElXMLDOMNode) (Element.value)).getLastChild());
          }
          else
          {
            ((TElXMLDOMNode) (Element.value)).appendChild(objElement);
          }
        }
        else
        {
          ((TElXMLDOMNode) (Element.value)).appendChild(objElement);
        }
      }
      else
      {
        // Enveloping cannot wrap a whole document. The element is placed in an Object: a
        // parentless element is added directly, an attached one is cloned and the original is then
        // replaced in its parent by the Signature.
        if (Element.value instanceof TElXMLDOMDocument)
        {
          throw new EElXMLSecurityError(725009, "Invalid XML element.");
        }

        TElXMLObject obj = new TElXMLObject();
        obj.setID(FEnvelopingObjectID);
        obj.setEncoding(FEnvelopingObjectEncoding);
        obj.setMimeType(FEnvelopingObjectMimeType);
        if (((TElXMLDOMNode) (Element.value)).getParentNode() == null)
        {
          obj.getDataList().add_2((TElXMLDOMNode) Element.value);
        }
        else
        {
          obj.getDataList().add_2(((TElXMLDOMNode) Element.value).cloneNode(true));
        }
        objectsIdx = getSignature().getObjects().add(obj);
        objElement = TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, getSignature(), xmlDoc);
        if (((TElXMLDOMNode) (Element.value)).getParentNode() != null)
        {
          ((TElXMLDOMNode) (Element.value)).getParentNode().replaceChild(objElement, ((TElXMLDOMNode) (Element.value)));
        }
        TSBObject.assign((Object) objElement).fpcDeepCopy(Element);
        // The Object is removed from the model list once written, so it lives only in the document
        // and a later save does not write it twice.
        getSignature().getObjects().delete(objectsIdx);
      }

      // appendElement has just written SignedInfo, so a missing child means the element was not
      // built as expected.
      signedInfoElement = SBXMLSec.findChildElementSig(objElement, "SignedInfo");

      if (signedInfoElement == null)
      {
        throw new EElXMLSecurityError(724993, "Internal error");
      }

      if (FReferences != null)
      {
        for (int i = 0, stop = FReferences.getCount() - 1; (i <= stop); i++)
        {
          TElXMLReference ref = FReferences.getReference(i);

          // References without their own handler get this signer's handleReferenceProcessData,
          // named by a string together with its parameter types, so renaming or changing that
          // method's signature breaks this line.
          if (ref.getOnProcessData().method.code == null)
          {
            ref.setOnProcessData(new TSBXMLReferenceProcessDataEvent(this, "handleReferenceProcessData", new Class[]{TObject.class, TElHashFunction.class, short.class}));
          }

          // check whether the URI can be resolved, or the digest is pre-calculated
          TElXMLDOMElement URlink = null;
          byte [] digestval = ref.getDigestValue();
          // A reference with a precomputed digest or an already resolved URI is only looked up
          // inside the new Signature by its local ID; a target found there forces the digest to be
          // recomputed below.
          if ((digestval != null ? digestval.length : 0) != 0 || ref.isURIResolved())
          {
            String[] idRef = {""};
            boolean rlValue = SBXMLUtils.extractIdFromLocalURI(ref.getURI(), idRef);
            objID = idRef[0];
            if (rlValue && (objID == null ? 0 : objID.length()) > 0)
            {
              URlink = SBXMLUtils.findElementById(objElement, objID);
            }
          }
          else
          {
            String uri = ref.getURI();
            // A non-empty URI, or no URI at all, is resolved by local ID first inside the
            // Signature and then in the whole document; "#obj1" looks for the ID obj1.
            if ((uri == null ? 0 : uri.length()) != 0 || !ref.getHasURI())
            {
              String[] idRef = {""};
              boolean rlValue = SBXMLUtils.extractIdFromLocalURI(ref.getURI(), idRef);
              objID = idRef[0];
              if (rlValue && (objID == null ? 0 : objID.length()) > 0)
              {
                ref.setURINode(SBXMLUtils.findElementById(objElement, objID));
                if (ref.getURINode() == null)
                {
                  ref.setURINode(SBXMLUtils.findElementById(xmlDoc.getDocumentElement(), objID));
                }
              }
            }
            else
            {
              // an empty URI references the whole document
              ref.setURINode(xmlDoc.getDocumentElement());
            }
          }

          digestval = ref.getDigestValue();
          // Digests are recomputed when missing or when the target sits inside the Signature; a
          // precomputed digest with no target inside the Signature keeps its value and its element
          // is not rewritten.
          if ((digestval != null ? digestval.length : 0) == 0 || URlink != null)
          {
            // Resolve the reference
            if (URlink == null)
            {
              // The resolve event is raised only for references that are still unresolved and have
              // no target inside the Signature.
              if (FOnResolveReference.method.code != null && !ref.isURIResolved())
              {
                FOnResolveReference.invoke(this, ref.getURI(), ref);
              }
            }
            else
            {
              ref.setURINode(URlink);
            }

            // After the digest update the Reference element is rebuilt from the model and replaces
            // the old one inside SignedInfo, so the document carries the new DigestValue; the
            // formatter gets Signature then SignedInfo as context.
            ref.updateDigestValue(FCryptoProviderManager, null);

            TElXMLDOMElement referenceElement = ref.getXMLElement();
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, objElement);
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signedInfoElement);
            signedInfoElement.replaceChild(TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, null, ref, xmlDoc), referenceElement);
            TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
          }
        }
      }

      // Data-object timestamps need the qualifying properties element to be present in the
      // document; the formatter context is pushed down to the deepest unsigned properties element
      // that exists.
      if (FXAdESProcessor != null)
      {
        if ((FSignature.getQualifyingProperties() != null) &&
            (FSignature.getQualifyingProperties().getXMLElement() != null))
        {
          if (formatter != null)
          {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement) FSignature.getQualifyingProperties().getXMLElement().getParentNode());
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getXMLElement());
            if (FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement() != null)
            {
              TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement());
            }
            if (FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
            {
              TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());
            }
          }
          int res = FXAdESProcessor.timestampDataObjects(FReferences, formatter);
          if (res != 0)
          {
            // A non-zero result aborts the save and carries the code in the message, for example
            // "Timestamp failed (3)."
            throw new EElXMLSecurityError(725784, res, "Timestamp failed (%d).", res);
          }
          TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
        }
      }

      // update the SignedProperties reference digest (XAdES)
      if ((FSignature.FQualifyingProperties != null) && !FSignature.getQualifyingProperties().getSignedProperties().isEmpty())
      {
        refsDigest = FSignature.getSignedInfo().getSigPropRef().getDigestValue();
        FSignature.getSignedInfo().getSigPropRef().updateDigestValue(FCryptoProviderManager, null);

        // The DigestValue element is rewritten only when the digest changed: its children are
        // removed and the new digest is appended as base64 text.
        if (!SBBufferUtils.compareMem(refsDigest, FSignature.getSignedInfo().getSigPropRef().getDigestValue()))
        {
          digestValueElement = SBXMLSec.findChildElementSig(FSignature.getSignedInfo().getSigPropRef().getXMLElement(), "DigestValue");
          // remove old values
          while (digestValueElement.getLastChild() != null)
          {
            digestValueElement.removeChild(digestValueElement.getLastChild());
          }
          String textcanon = SBXMLUtils.convertToBase64String(FSignature.getSignedInfo().getSigPropRef().getDigestValue());

          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, objElement);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, signedInfoElement);
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement) digestValueElement.getParentNode());
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, digestValueElement);
          TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, digestValueElement, textcanon, (short) 1);

          TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
        }
      }
    }
    finally
    {
      // The old digest copy and the last extracted ID are released on every exit.
      byte [][] tempDigest = {refsDigest};
      SBUtils.releaseArray(tempDigest);
      String[] tempID = {objID};
      SBUtils.releaseString(tempID);
    }
  }

  /**
   * Adds XAdES unsigned objects once SignatureValue exists; save and completeAsyncSign call it
   * last. A Signature without an element in the document is an error reported with code 0.
   */
  protected final void internalTimestamp(TElXMLCustomFormatter formatter)
  {
    if ((FSignature == null) || (FSignature.getXMLElement() == null))
    {
      throw new EElXMLSecurityError(725784, "Timestamp failed (%d).", 0);
    }

    if (FXAdESProcessor != null)
    {
      if ((FSignature.getQualifyingProperties() != null) &&
          (FSignature.getQualifyingProperties().getXMLElement() != null))
      {
        if (formatter != null)
        {
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, (TElXMLDOMElement) FSignature.getQualifyingProperties().getXMLElement().getParentNode());
          TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getXMLElement());
          if (FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement() != null)
          {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getXMLElement());
          }
          if (FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement() != null)
          {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getXMLElement());
          }
        }
        // The default index 0 is never used on its own, because the delete below runs under the
        // same null check that sets the real index.
        int sigPropRefIdx = 0;
        // the SignedProperties reference is temporarily added to the reference list
        if (FSignature.getSignedInfo().FSigPropRef != null)
        {
          // A clone of the SignedProperties reference is inserted at its recorded index for the
          // call and deleted again afterwards, leaving FReferences unchanged. Index 1 with [A, B]
          // gives [A, SP, B] during the call; an index out of range appends it at position 2 and
          // removes it from there.
          if ((FSignature.getSignedInfo().FSigPropRefIndex >= 0) && (FReferences.getCount() > FSignature.getSignedInfo().FSigPropRefIndex))
          {
            sigPropRefIdx = FSignature.getSignedInfo().FSigPropRefIndex;
            FReferences.insert(sigPropRefIdx, FSignature.getSignedInfo().FSigPropRef.clone_2());
          }
          else
          {
            sigPropRefIdx = FReferences.add(FSignature.getSignedInfo().FSigPropRef.clone_2());
          }
        }
        int res;
        try
        {
          res = FXAdESProcessor.addUnsignedObjects(getSignature().getSignedInfo().getXMLElement(),
              getSignature().getSignatureValue().getXMLElement(),
              getSignature().getKeyInfo(),
              FReferences,
              getSignature().getObjects(),
              formatter);
        }
        finally
        {
          if (FSignature.getSignedInfo().FSigPropRef != null)
          {
            FReferences.delete(sigPropRefIdx);
          }
        }
        // The error is raised only after the temporary reference has been removed, so FReferences
        // stays intact on failure.
        if (res != 0)
        {
          throw new EElXMLSecurityError(725784, res, "Timestamp failed (%d).", res);
        }
        TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
      }
    }
  }

  /**
   * Rebuilds the SignatureValue element from the model and swaps it for the old node inside
   * Signature; the model must already have an element, which internalSaveSignature or the load in
   * completeAsyncSign provides.
   */
  protected final void replaceSignatureValue(TElXMLCustomFormatter formatter)
  {
    TElXMLDOMNode node;
    TElXMLDOMNode nodeClone;

    node = FSignature.getSignatureValue().getXMLElement();

    if (node == null)
    {
      throw new EElXMLSecurityError(724993, "Internal error");
    }

    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, null);
    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, FSignature.getXMLElement());

    nodeClone = FSignature.getSignatureValue().saveToXML(node.getOwnerDocument(), formatter);
    FSignature.getXMLElement().replaceChild(nodeClone, node);
    TElXMLCustomFormatter.clear(TElXMLCustomFormatter.class, formatter);
  }

  /**
   * Creates a new document, signs in detached layout with it as target and returns it with the
   * Signature as its root. On any failure the document is freed and the exception rethrown.
   */
  public final TElXMLDOMDocument saveDetached()
  {
    TSBObject Element = new TSBObject();
    TElXMLDOMDocument result = new TElXMLDOMDocument();
    try
    {
      TSBObject.assign((Object) result).fpcDeepCopy(Element);
      // The layout choice stays in FSignatureType after this call, so a later direct save uses it
      // too.
      FSignatureType = 1;
      save(Element);

      return result;
    }
    catch (Throwable e)
    {
      Object[] temp = {result};
      SBUtils.freeAndNil(temp);
      throw e;
    }
  }

  /**
   * Moves or clones the given node into an Object inside the Signature and returns the Signature
   * element, which takes the node's place when the node had a parent.
   */
  public final TElXMLDOMElement saveEnveloping(TElXMLDOMNode Element)
  {
    TSBObject temp = new TSBObject();
    FSignatureType = 2;

    TSBObject.assign((Object) Element).fpcDeepCopy(temp);

    save(temp);

    return FSignature.getXMLElement();
  }

  /**
   * Appends the Signature inside Element and returns the new Signature element.
   */
  public final TElXMLDOMElement saveEnveloped(TElXMLDOMElement Element)
  {
    TSBObject temp = new TSBObject();
    TSBObject.assign((Object) Element).fpcDeepCopy(temp);
    FSignatureType = 4;

    save(temp);

    return FSignature.getXMLElement();
  }

  /**
   * Computes the signature bytes over the canonical SignedInfo and stores them only in the model;
   * replaceSignatureValue then writes them into the document. The branch follows the same method
   * grouping as canSign, but with a remote-sign handler a null key material is accepted while a
   * wrong key type still fails.
   */
  public final static void calculateSignatureValue(NestedVars Result, byte [] SignedInfo)
  {
    if (Result.self.FSignatureMethodType == 1)
    {
      if (!(Result.self.getKeyData() instanceof TElXMLKeyInfoHMACData))
      {
        throw new EElXMLSecurityError(725771, "HMAC key data expected.");
      }
      // The HMAC key comes from the HMAC key data. A positive output length in bits is rounded up
      // to bytes and the value cut to it: 160 gives 20 bytes, 81 gives (81+7)>>>3 = 11 bytes.
      Result.self.getSignature().getSignatureValue().setValue(Result.self.calculateHMAC(SignedInfo, ((TElXMLKeyInfoHMACData) (Result.self.getKeyData())).getKey(), Result.self.FMACMethod));
      // truncate value
      if (Result.self.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength() > 0)
      {
        TElXMLSignatureValue inst = Result.self.getSignature().getSignatureValue();
        inst.FValue = (byte []) system.fpc_setlength_dynarr_generic(inst.FValue,
            new byte[(Result.self.getSignature().getSignedInfo().getSignatureMethod().getHMACOutputLength() + 7) >>> 3], false, true);
      }
    }
    else if (Result.self.FSignatureMethod == 0 || Result.self.FSignatureMethod == 12)
    {
      // Without a remote handler the material must be DSA, and null fails too; with a handler null
      // passes, but non-DSA material still fails.
      if ((Result.self.FOnRemoteSign.method.code == null && !(Result.self.FKeyMaterial instanceof TElDSAKeyMaterial))
          || (Result.self.FKeyMaterial != null && !(Result.self.FKeyMaterial instanceof TElDSAKeyMaterial)))
      {
        throw new EElXMLSecurityError(725772, "DSA key data expected.");
      }

      Result.self.getSignature().getSignatureValue().setValue(Result.self.signDSA(SignedInfo, (TElDSAKeyMaterial) (Result.self.FKeyMaterial), Result.self.FSignatureMethod));
    }
    else if (Result.self.FSignatureMethod == 8 || Result.self.FSignatureMethod == 9)
    {
      // GOST follows the same rule: a remote handler allows null key material, local signing needs
      // the matching GOST key type.
      if (Result.self.FOnRemoteSign.method.code != null)
      {
        if (Result.self.FSignatureMethod == 8 && Result.self.FKeyMaterial != null && !(Result.self.FKeyMaterial instanceof TElGOST94KeyMaterial))
        {
          throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
        }
        if (Result.self.FSignatureMethod == 9 && Result.self.FKeyMaterial != null && !(Result.self.FKeyMaterial instanceof TElGOST2001KeyMaterial))
        {
          throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
        }
      }
      else
      {
        if (Result.self.FSignatureMethod == 8 && !(Result.self.FKeyMaterial instanceof TElGOST94KeyMaterial))
        {
          throw new EElXMLSecurityError(725775, "GOST R 34.10-94 key data expected.");
        }
        if (Result.self.FSignatureMethod == 9 && !(Result.self.FKeyMaterial instanceof TElGOST2001KeyMaterial))
        {
          throw new EElXMLSecurityError(725776, "GOST R 34.10-2001 key data expected.");
        }
      }

      // Unlike the DSA and ECDSA branches, the raw key material and the method parameters are
      // passed on, since signGOST hashes with those parameters.
      Result.self.getSignature().getSignatureValue().setValue(Result.self.signGOST(SignedInfo, Result.self.FKeyMaterial, Result.self.FSignatureMethod, Result.self.FSignatureMethodParameters));
    }
    else if (Result.self.FSignatureMethod == 7 || (Result.self.FSignatureMethod >= 13 && Result.self.FSignatureMethod <= 18))
    {
      if ((Result.self.FOnRemoteSign.method.code == null && !(Result.self.FKeyMaterial instanceof TElECKeyMaterial))
          || (Result.self.FKeyMaterial != null && !(Result.self.FKeyMaterial instanceof TElECKeyMaterial)))
      {
        throw new EElXMLSecurityError(725774, "ECDSA key data expected");
      }

      Result.self.getSignature().getSignatureValue().setValue(Result.self.signECDSA(SignedInfo, (TElECKeyMaterial) (Result.self.FKeyMaterial), Result.self.FSignatureMethod));
    }
    else
    {
      // create RSA signature
      if ((Result.self.FOnRemoteSign.method.code == null && !(Result.self.FKeyMaterial instanceof TElRSAKeyMaterial))
          || (Result.self.FKeyMaterial != null && !(Result.self.FKeyMaterial instanceof TElRSAKeyMaterial)))
      {
        throw new EElXMLSecurityError(725773, "RSA key data expected.");
      }

      Result.self.getSignature().getSignatureValue().setValue(Result.self.signRSA(SignedInfo, (TElRSAKeyMaterial) (Result.self.FKeyMaterial), Result.self.FSignatureMethod));
    }
  }

  /**
   * Runs the synchronous signing pipeline on Element: build the model if needed, write the
   * Signature and reference digests, canonicalize SignedInfo, sign, replace the SignatureValue
   * element, then add timestamps. The order matters: the value must cover SignedInfo after all
   * digests are written, and the unsigned objects need the final SignatureValue element.
   */
  public final void save(TSBObject Element)
  {
    NestedVars Result = new NestedVars();
    String canonSignedInfo = "";
    Result.self = this;

    if (Result.self.FSignature == null)
    {
      Result.self.generateSignature();
    }

    TElXMLCustomFormatter formatter = Result.self.createFormatter();
    try
    {
      Result.self.internalSaveSignature(Element, formatter);
      canonSignedInfo = Result.self.FSignature.getSignedInfo().getXMLElement().getOuterXMLCanonical(Result.self.FCanonicalizationMethod, Result.self.FInclNSPrefixList);
      byte [] signedInfo = SBStrUtils.strToUTF8(canonSignedInfo);
      Result.self.FSignedInfo = signedInfo;
      // With an active dumper, the canonical SignedInfo length is logged at debug level and its
      // bytes at trace level.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, Result.self.getInternalObjectID(), "XML", "SBXMLSig", "TElXMLSigner", "Save",
            "Canonicalized SignedInfo (" + SBStrUtils.intToStr((Result.self.FSignedInfo == null) ? 0 : Result.self.FSignedInfo.length) + " bytes)");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, Result.self.getInternalObjectID(), "XML", "SBXMLSig", "TElXMLSigner", "Save",
            Result.self.FSignedInfo, 0, (Result.self.FSignedInfo == null) ? 0 : Result.self.FSignedInfo.length);
      }

      calculateSignatureValue(Result, Result.self.FSignedInfo);
      Result.self.replaceSignatureValue(formatter);

      Result.self.internalTimestamp(formatter);
    }
    finally
    {
      Object[] tempFormatter = {formatter};
      SBUtils.freeAndNil(tempFormatter);
      String[] tempStr = {canonSignedInfo};
      SBUtils.releaseString(tempStr);
    }
  }

  /**
   * Zero is refused; only methods 3 and 4 keep an inclusive namespace prefix list, and any other
   * method clears it.
   */
  public final void setCanonicalizationMethod(short Value)
  {
    if (Value == 0)
    {
      throw new EElXMLSecurityError(725058, "No canonicalization method used.");
    }

    FCanonicalizationMethod = Value;
    if (!((FCanonicalizationMethod == 3) || (FCanonicalizationMethod == 4)))
    {
      FInclNSPrefixList = "";
    }
  }

  /**
   * Accepted only while the current canonicalization method is 3 or 4, so the method has to be set
   * before the prefix list.
   */
  public final void setInclusiveNamespacesPrefixList(String Value)
  {
    if (!((getCanonicalizationMethod() == 3)
        || (getCanonicalizationMethod() == 4)))
    {
      throw new EElXMLError(724996, "Canonicalization method doesn\'t support InclusiveNamespaces PrefixList.");
    }
    FInclNSPrefixList = Value;
  }

  /**
   * Assigning the same list does nothing. Otherwise an owned list is freed and the new one is
   * never owned, so the caller must keep it alive and free it; a null list leaves the reference
   * loops with nothing to do.
   */
  public final void setReferences(TElXMLReferenceList Value)
  {
    if (FReferences != Value)
    {
      if (FOwnReferences)
      {
        Object[] temp = {FReferences};
        SBUtils.freeAndNil(temp);
        FReferences = (TElXMLReferenceList) temp[0];
      }
      FOwnReferences = false;
      FReferences = Value;
    }
  }

  /**
   * Same as generateSignature: builds the model only and writes nothing to a document.
   */
  public final void sign()
  {
    internalGenerateSignature(false);
  }

  /**
   * Produces a DSA signature as R followed by S, each left-padded with zeros to the byte size of
   * Q. The value is hashed first unless a remote handler with external hash calculation is set,
   * and is then signed locally or by the handler. Only methods 0 and 12 are accepted.
   */
  protected final byte [] signDSA(byte [] Value, TElDSAKeyMaterial keyMaterial, short signMethod)
  {
    int l;
    int i;
    int fs;
    int qsize;
    int hashAlgorithm;
    short digestMethod;
    byte [] h;
    byte [] r = new byte[0];
    byte [] s = new byte[0];
    byte [] result = new byte[0];

    if (signMethod == 0)
    {
      hashAlgorithm = 28929;
      digestMethod = 1;
    }
    else if (signMethod == 12)
    {
      hashAlgorithm = 28932;
      digestMethod = 3;
    }
    else
    {
      throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }

    if (FOnRemoteSign.method.code != null && FRemoteSigningParams != null && FRemoteSigningParams.getExternalHashCalculation())
    {
      // the remote signer calculates the hash itself
      h = Value;
    }
    else
    {
      h = SBXMLSec.calculateDigest(Value, digestMethod, FCryptoProviderManager, null);
    }

    try
    {
      if (FOnRemoteSign.method.code == null)
      {
        TElPublicKeyCrypto pkcs3 = new TElDSAPublicKeyCrypto(4, FCryptoProviderManager, null);
        try
        {
          pkcs3.setKeyMaterial(keyMaterial);
          pkcs3.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setInputIsHash(true);
          pkcs3.setHashAlgorithm(hashAlgorithm);
          l = h != null ? h.length : 0;

          // the first call only returns the required buffer size
          fs = pkcs3.signDetached(h, 0, l, result, 0, 0);
          // The buffer is sized from the first call, then the second call signs and the array is
          // cut to the length actually written.
          result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[fs], false, true);
          result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[pkcs3.signDetached(h, 0, l, result, 0, fs)], false, true);
        }
        finally
        {
          Object[] temp = {pkcs3};
          SBUtils.freeAndNil(temp);
        }
      }
      else
      {
        result = FOnRemoteSign.invoke(this, h);
      }

      // the first call only returns the sizes of R and S
      byte [][] rRef = {r};
      int[] rLength = {0};
      byte [][] sRef = {s};
      int[] sLength = {0};
      // The first decode only reports the lengths of R and S; the arrays are then sized and
      // decoded again to get the bytes.
      SBDSA.decodeDSASignature(result, rRef, rLength, sRef, sLength);
      r = (byte []) system.fpc_setlength_dynarr_generic(rRef[0], new byte[rLength[0]], false, true);
      s = (byte []) system.fpc_setlength_dynarr_generic(sRef[0], new byte[sLength[0]], false, true);

      rRef[0] = r;
      sRef[0] = s;
      boolean decoded = SBDSA.decodeDSASignature(result, rRef, rLength, sRef, sLength);
      r = rRef[0];
      s = sRef[0];
      // When the second decode fails, the signer's output is returned without reformatting.
      if (decoded)
      {
        r = (byte []) system.fpc_setlength_dynarr_generic(r, new byte[rLength[0]], false, true);
        s = (byte []) system.fpc_setlength_dynarr_generic(s, new byte[sLength[0]], false, true);

        r = SBXMLSec.toCryptoBinary(r, false);
        s = SBXMLSec.toCryptoBinary(s, false);

        // The Q size comes from the key material, otherwise from RemoteSigningParams.DSAQBits;
        // with neither, for example remote signing without that setting, signing fails.
        if ((keyMaterial != null) && (keyMaterial.getQBits() > 0))
        {
          qsize = keyMaterial.getQBits();
        }
        else if ((FRemoteSigningParams == null) || (FRemoteSigningParams.getDSAQBits() <= 0))
        {
          throw new EElXMLSecurityError(724993, "Unknown Q prime size for DSA signature method. Use RemoteSigningParams.DSAQBits property.");
        }
        else
        {
          qsize = FRemoteSigningParams.getDSAQBits();
        }

        // Q of 160 bits gives l = 20 and a 40-byte result. R of 19 bytes starts at i = 1; S of 18
        // bytes starts at 20 + (1 + 19) - 18 = 22, so both halves end on their 20-byte boundary.
        l = ((qsize + 7) >>> 3);

        // the signature value is R || S, each padded to the size of Q
        system.fillchar(result, l << 1, (byte) 0);
        i = l - (r != null ? r.length : 0);
        // R or S longer than the Q byte size cannot be padded into its half and is reported as an
        // internal error.
        if (i < 0)
        {
          throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.1");
        }

        SBBufferUtils.sbMove(r, 0, result, i, r != null ? r.length : 0);

        if ((s != null ? s.length : 0) > l)
        {
          throw new EElXMLSecurityError(724993, "Internal error: TElXMLSigner.SignDSA.2");
        }

        int pos = l + (i + (r != null ? r.length : 0)) - (s != null ? s.length : 0);
        SBBufferUtils.sbMove(s, 0, result, pos, s != null ? s.length : 0);
        result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[pos + (s != null ? s.length : 0)], false, true);
      }

      return result;
    }
    finally
    {
      byte [][] tempH = {h};
      SBUtils.releaseArray(tempH);
      byte [][] tempR = {r};
      SBUtils.releaseArray(tempR);
      byte [][] tempS = {s};
      SBUtils.releaseArray(tempS);
    }
  }

  /**
   * Produces an ECDSA value as R followed by S, each left-padded to the curve field size in bytes;
   * the hash follows the method's digest, or the raw value is used when the remote signer hashes
   * it.
   */
  protected final byte [] signECDSA(byte [] value, TElECKeyMaterial keyMaterial, short signMethod)
  {
    short t = SBXMLSec.getDigestMethodFromSignatureMethod(signMethod);
    byte [] h;
    byte [] result = new byte[0];
    byte [] temp_rdsa = new byte[0];
    byte [] temp_sdsa = new byte[0];

    if (FOnRemoteSign.method.code != null && FRemoteSigningParams != null && FRemoteSigningParams.getExternalHashCalculation())
    {
      // the remote signer calculates the hash itself
      h = value;
    }
    else
    {
      h = SBXMLSec.calculateDigest(value, t, FCryptoProviderManager, null);
    }

    // The crypto object is created even for remote signing, because its decodeSignature splits the
    // returned signature into R and S.
    TElECDSAPublicKeyCrypto pkcs3 = new TElECDSAPublicKeyCrypto(21, FCryptoProviderManager, null);
    try
    {
      if (FOnRemoteSign.method.code != null)
      {
        result = FOnRemoteSign.invoke(this, h);
      }
      else
      {
        pkcs3.setKeyMaterial(keyMaterial);
        pkcs3.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        pkcs3.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        pkcs3.setInputIsHash(true);
        pkcs3.setHashAlgorithm(SBXMLSec.digestMethodToHashAlgorithm(t));

        int l = h != null ? h.length : 0;
        // the first call only returns the required buffer size
        int fs = pkcs3.signDetached(h, 0, l, result, 0, 0);
        result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[fs], false, true);
        result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[pkcs3.signDetached(h, 0, l, result, 0, fs)], false, true);
      }

      // the first call only returns the sizes of R and S
      byte [][] rRef = {temp_rdsa};
      int[] rlen = {0};
      byte [][] sRef = {temp_sdsa};
      int[] slen = {0};
      // The first decode only reports lengths; the second fills the sized arrays.
      pkcs3.decodeSignature(result, 0, result != null ? result.length : 0, rRef, 0, rlen, sRef, 0, slen);
      temp_rdsa = (byte []) system.fpc_setlength_dynarr_generic(rRef[0], new byte[rlen[0]], false, true);
      temp_sdsa = (byte []) system.fpc_setlength_dynarr_generic(sRef[0], new byte[slen[0]], false, true);

      rRef[0] = temp_rdsa;
      sRef[0] = temp_sdsa;
      pkcs3.decodeSignature(result, 0, result != null ? result.length : 0, rRef, 0, rlen, sRef, 0, slen);
      temp_rdsa = rRef[0];
      temp_sdsa = sRef[0];

      // Padding happens only when both R and S decode to non-empty values; otherwise the signer's
      // output is returned unchanged.
      if (rlen[0] > 0 && slen[0] > 0)
      {
        temp_rdsa = (byte []) system.fpc_setlength_dynarr_generic(temp_rdsa, new byte[rlen[0]], false, true);
        temp_sdsa = (byte []) system.fpc_setlength_dynarr_generic(temp_sdsa, new byte[slen[0]], false, true);

        temp_rdsa = SBXMLSec.toCryptoBinary(temp_rdsa, false);
        temp_sdsa = SBXMLSec.toCryptoBinary(temp_sdsa, false);

        int qsize;
        if ((keyMaterial != null) && (keyMaterial.getFieldBits() > 0))
        {
          qsize = keyMaterial.getFieldBits();
        }
        else if ((FRemoteSigningParams == null) || (FRemoteSigningParams.getECDSAFieldBits() <= 0))
        {
          throw new EElXMLSecurityError(724993, "Unknown elliptic curve field size for ECDSA signature method. Use RemoteSigningParams.ECDSAFieldBits property.");
        }
        else
        {
          qsize = FRemoteSigningParams.getECDSAFieldBits();
        }

        // A 256-bit field gives l2 = 32 and a 64-byte result, with S ending at byte 64 whatever
        // its length.
        int l2 = ((qsize + 7) >>> 3);

        // the signature value is R || S, each padded to the field size
        system.fillchar(result, l2 << 1, (byte) 0);
        int i = l2 - (temp_rdsa != null ? temp_rdsa.length : 0);
        SBBufferUtils.sbMove(temp_rdsa, 0, result, i, temp_rdsa != null ? temp_rdsa.length : 0);
        i = l2 + (i + (temp_rdsa != null ? temp_rdsa.length : 0)) - (temp_sdsa != null ? temp_sdsa.length : 0);
        SBBufferUtils.sbMove(temp_sdsa, 0, result, i, temp_sdsa != null ? temp_sdsa.length : 0);
        result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[i + (temp_sdsa != null ? temp_sdsa.length : 0)], false, true);
      }

      return result;
    }
    finally
    {
      Object[] tempCrypto = {pkcs3};
      SBUtils.freeAndNil(tempCrypto);
      byte [][] tempH = {h};
      SBUtils.releaseArray(tempH);
      byte [][] tempR = {temp_rdsa};
      SBUtils.releaseArray(tempR);
      byte [][] tempS = {temp_sdsa};
      SBUtils.releaseArray(tempS);
    }
  }

  /**
   * Hashes the value with a fixed digest method and the method parameters (unless the remote
   * signer hashes it), then signs with the GOST 94 crypto for method 8 and with the 2001 crypto
   * for any other method. The value is returned as produced, without R/S reformatting.
   */
  protected final byte [] signGOST(byte [] value, TElPublicKeyMaterial keyMaterial, short signMethod, TElXMLAlgorithmParameters methodParams)
  {
    byte [] result = new byte[0];
    byte [] hval;

    if (FOnRemoteSign.method.code != null && FRemoteSigningParams != null && FRemoteSigningParams.getExternalHashCalculation())
    {
      // the remote signer calculates the hash itself
      hval = value;
    }
    else
    {
      hval = SBXMLSec.calculateDigest(value, (short) 8, methodParams, FCryptoProviderManager, null);
    }

    try
    {
      // The sizing call and the signing call follow the same two-step pattern as the other
      // signers.
      if (FOnRemoteSign.method.code == null)
      {
        TElPublicKeyCrypto pkcs3;
        if (signMethod != 8)
        {
          pkcs3 = new TElGOST2001PublicKeyCrypto(FCryptoProviderManager, null);
        }
        else
        {
          pkcs3 = new TElGOST94PublicKeyCrypto(FCryptoProviderManager, null);
        }

        try
        {
          pkcs3.setKeyMaterial(keyMaterial);
          pkcs3.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setInputIsHash(true);
          pkcs3.setHashAlgorithm(28940);

          // the first call only returns the required buffer size
          int fs = pkcs3.signDetached(hval, 0, hval != null ? hval.length : 0, result, 0, 0);
          result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[fs], false, true);
          result = (byte []) system.fpc_setlength_dynarr_generic(result,
              new byte[pkcs3.signDetached(hval, 0, hval != null ? hval.length : 0, result, 0, fs)], false, true);
        }
        finally
        {
          Object[] temp = {pkcs3};
          SBUtils.freeAndNil(temp);
        }
      }
      else
      {
        result = FOnRemoteSign.invoke(this, hval);
      }
    }
    finally
    {
      byte [][] tempH = {hval};
      SBUtils.releaseArray(tempH);
    }
    return result;
  }

  /**
   * Signs the hashed value with RSA, choosing PKCS#1 v1.5 (version 0) for methods 1 to 6, 10 and
   * 11 and PSS (version 11) for methods 19 to 27; any other number is refused. PSS salt size, MGF
   * and trailer field come from the key material here, not from the method parameters that
   * initiateAsyncSign prefers.
   */
  protected final byte [] signRSA(byte [] value, TElRSAKeyMaterial keyMaterial, short signMethod)
  {
    byte [] result = new byte[0];
    int pkcsversion;
    // The digest method is derived from the signature method and converted to a hash algorithm id
    // for the crypto object; method 19 overrides both from the key.
    short hashAlgorithm = SBXMLSec.getDigestMethodFromSignatureMethod(signMethod);

    int temp = SBXMLSec.digestMethodToHashAlgorithm(hashAlgorithm);

    switch (signMethod)
    {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 10:
      case 11:
        pkcsversion = 0;
        break;
      case 19:
      {
        // generic RSA-PSS takes the hash algorithm from the key
        pkcsversion = 11;
        temp = keyMaterial.getHashAlgorithm();
        hashAlgorithm = SBXMLSec.hashAlgorithmToDigestMethod(temp);
        break;
      }
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        pkcsversion = 11;
        break;
      default:
        throw new EElXMLSecurityError(725779, "Signature method not supported for this type of the certificate.");
    }

    byte [] hval;
    if (FOnRemoteSign.method.code != null && FRemoteSigningParams != null && FRemoteSigningParams.getExternalHashCalculation())
    {
      // the remote signer calculates the hash itself
      hval = value;
    }
    else
    {
      hval = SBXMLSec.calculateDigest(value, hashAlgorithm, FCryptoProviderManager, null);
    }

    try
    {
      if (FOnRemoteSign.method.code == null)
      {
        TElRSAPublicKeyCrypto pkcs3 = new TElRSAPublicKeyCrypto(pkcsversion, FCryptoProviderManager, null);
        try
        {
          pkcs3.setKeyMaterial(keyMaterial);
          pkcs3.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
          pkcs3.setInputIsHash(true);
          pkcs3.setHashAlgorithm(temp);
          // to make SBRSAEncode generate AlgorithmIdentifier-value
          pkcs3.setUseAlgorithmPrefix(true);

          // Version 11 selects PSS and takes its parameters from the key; every other version uses
          // PKCS#1 encoding.
          if (pkcsversion != 11)
          {
            pkcs3.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
          }
          else
          {
            pkcs3.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
            pkcs3.setSaltSize(keyMaterial.getSaltSize());
            pkcs3.setMGFAlgorithm(keyMaterial.getMGFAlgorithm());
            pkcs3.setTrailerField(keyMaterial.getTrailerField());
          }

          int l = hval != null ? hval.length : 0;
          // the first call only returns the required buffer size
          int fs = pkcs3.signDetached(hval, 0, l, result, 0, 0);
          result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[fs], false, true);
          result = (byte []) system.fpc_setlength_dynarr_generic(result, new byte[pkcs3.signDetached(hval, 0, l, result, 0, fs)], false, true);
        }
        finally
        {
          Object[] tempCrypto = {pkcs3};
          SBUtils.freeAndNil(tempCrypto);
        }
      }
      else
      {
        // A remote handler receives the digest, or the raw value when external hashing is on, and
        // its result is used as the signature as is.
        result = FOnRemoteSign.invoke(this, hval);
      }
    }
    finally
    {
      byte [][] tempH = {hval};
      SBUtils.releaseArray(tempH);
    }
    return result;
  }

  /**
   * Can be called after reference targets change; references with an unresolved URI are left as
   * they are.
   */
  public final void updateReferencesDigest()
  {
    // updates the digest values of all signature references
    if (FReferences != null)
    {
      for (int i = 0, stop = FReferences.getCount() - 1; (i <= stop); i++)
      {
        TElXMLReference Reference = FReferences.getReference(i);

        if (Reference.isURIResolved())
        {
          Reference.updateDigestValue(FCryptoProviderManager, null);
        }
      }
    }
  }

  /**
   * Intentionally empty initializer called from the static block.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  public short getCanonicalizationMethod() {
    return FCanonicalizationMethod;
  }

  public String getEnvelopingObjectEncoding() {
    return FEnvelopingObjectEncoding;
  }

  public String getEnvelopingObjectID() {
    return FEnvelopingObjectID;
  }

  public String getEnvelopingObjectMimeType() {
    return FEnvelopingObjectMimeType;
  }

  public boolean getIncludeKey() {
    return FIncludeKey;
  }

  public String getInclusiveNamespacesPrefixList() {
    return FInclNSPrefixList;
  }

  public String getKeyName() {
    return FKeyName;
  }

  public short getMACMethod() {
    return FMACMethod;
  }

  /**
   * Returns a separate copy of the stored event, so changing the returned object does not change
   * the signer.
   */
  public TSBXMLFormatElementEvent getOnFormatElement() {
    TSBXMLFormatElementEvent result = new TSBXMLFormatElementEvent();
    FOnFormatElement.fpcDeepCopy(result);
    return result;
  }

  public TSBXMLFormatTextEvent getOnFormatText() {
    TSBXMLFormatTextEvent result = new TSBXMLFormatTextEvent();
    FOnFormatText.fpcDeepCopy(result);
    return result;
  }

  public TSBXMLRemoteSignEvent getOnRemoteSign() {
    TSBXMLRemoteSignEvent result = new TSBXMLRemoteSignEvent();
    FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public TElXMLReferenceList getReferences() {
    return FReferences;
  }

  public short getSignatureCompliance() {
    return FSignatureCompliance;
  }

  public short getSignatureMethod() {
    return FSignatureMethod;
  }

  public short getSignatureMethodType() {
    return FSignatureMethodType;
  }

  public short getSignatureType() {
    return FSignatureType;
  }

  public TElXAdESSigner getXAdESProcessor() {
    return FXAdESProcessor;
  }

  public void setEnvelopingObjectEncoding(String Value) {
    FEnvelopingObjectEncoding = Value;
  }

  public void setEnvelopingObjectID(String Value) {
    FEnvelopingObjectID = Value;
  }

  public void setEnvelopingObjectMimeType(String Value) {
    FEnvelopingObjectMimeType = Value;
  }

  public void setIncludeKey(boolean Value) {
    FIncludeKey = Value;
  }

  public void setKeyName(String Value) {
    FKeyName = Value;
  }

  public void setMACMethod(short Value) {
    FMACMethod = Value;
  }

  /**
   * The given event is copied into the existing field object; Value must not be null since its
   * copy method is called.
   */
  public void setOnFormatElement(TSBXMLFormatElementEvent Value)
  {
    Value.fpcDeepCopy(FOnFormatElement);
  }

  public void setOnFormatText(TSBXMLFormatTextEvent Value)
  {
    Value.fpcDeepCopy(FOnFormatText);
  }

  public void setOnRemoteSign(TSBXMLRemoteSignEvent Value)
  {
    // Setting a handler with code switches every signing method to remote mode and relaxes the key
    // checks.
    Value.fpcDeepCopy(FOnRemoteSign);
  }

  /**
   * Any non-zero value makes internalGenerateSignature empty the Signature prefix.
   */
  public void setSignatureCompliance(short Value) {
    FSignatureCompliance = Value;
  }

  /**
   * No validation here; unknown numbers are rejected when the signature is generated.
   */
  public void setSignatureMethod(short Value) {
    FSignatureMethod = Value;
  }

  public void setSignatureMethodType(short Value) {
    FSignatureMethodType = Value;
  }

  /**
   * saveDetached, saveEnveloping and saveEnveloped overwrite this value, so it only affects direct
   * calls to save and initiateAsyncSign.
   */
  public void setSignatureType(short Value) {
    FSignatureType = Value;
  }

  /**
   * The signer does not take ownership; Destroy only clears the reference.
   */
  public void setXAdESProcessor(TElXAdESSigner Value) {
    FXAdESProcessor = Value;
  }
}
