package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBX509;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSCertificateNeededEvent;

/**
 * A signature whose FSubject chain (signatures and timestamps nested in each other) leads up to
 * the owning signed CMS message.
 */
public class TElCMSSignature extends TObject 
{
  
  protected TElPKCS7Signer FPKCS7Signer;
  
  protected int FSigningOptions;
  
  protected TObject FSubject;
  
  protected TElCustomCertStorage FInternalCertStorage;
  
  /**
   * Rebuilds the authenticated attribute list from scratch, so each call replaces what an earlier
   * call produced. Fixed attributes come first and custom signed attributes are appended after
   * them.
   */
  protected final void adjustAttributes() 
  {
    AdjustAttributesNestedVars frame = new AdjustAttributesNestedVars();
    int i;
    int j;
    int oldCount;
    byte[] value;
    TElByteArrayList values = null;
    byte[] encoded;
    Date date;
    int lastIndex;
    frame.self = this;
    // start from an empty set of authenticated attributes
    FPKCS7Signer.getAuthenticatedAttributes().setCount(0);
    
    // Imzager MIM compatibility puts the content type before the signing time
    if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility) 
    {      
      // With this option the content type is added before the signing time. Otherwise it is added
      // after the signing time, and exactly one of the two calls runs.
      addContentType(frame);
    }
    
    if ((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime) 
    {      
      // add signing time
      if (!SBDateUtils.isEmptyDateTime(FSigningTime)) 
        date = FSigningTime;
      else 
        date = SBDateUtils.dateTimeUtcNow();
      // UTCTime only for dates from 1950 up to 2049, GeneralizedTime (tag 24) otherwise
      if (((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) != SBCMS.csoUseGeneralizedTimeFormat) && (date.compareTo(SBDateUtils.dateTimeFromOADate(18264.0)) >= 0) && (date.compareTo(SBDateUtils.dateTimeFromOADate(54789.0)) < 0)) 
        encoded = SBASN1.writeUTCTime(SBDateUtils.dateTimeToUTCTime(date, false));
      else 
        encoded = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBDateUtils.dateTimeToGeneralizedTime(date)));
      // An explicitly set FSigningTime wins. An empty one means the current UTC time is stamped
      // when the attributes are built.
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME), encoded);
    }
    
    if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) 
    {      
      addContentType(frame);
    }
    
    if (FSigningCertificate.getIncluded()) 
    {
      value = FSigningCertificate.getValue();
      // Only ordinals 0 and 2 emit an attribute. Any other signing certificate type adds nothing,
      // even when the value is marked as included.
      switch (FSigningCertificate.getSigningCertificateType().fpcOrdinal()) 
      {
        case 0 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE), value);
          break;
        }
        
        case 2 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), value);
          break;
        }
        
      }
    }
    
    if (FContentHints.getIncluded()) 
    {
      value = FContentHints.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS), value);
    }
    
    // A null or empty MIME type adds no attribute.
    if ((FMimeType != null ? FMimeType.length() : 0) > 0) 
    {      
      // MIME type as UTF8String (tag 12)
      encoded = SBASN1.writePrimitive((byte) 12, SBStrUtils.strToUTF8(FMimeType));
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_MIME_TYPE), encoded);
    }
    
    if (FSignaturePolicyStore.getIncluded()) 
    {      
      value = FSignaturePolicyStore.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY_STORE), value);
    }
    
    // A null or empty content identifier adds no attribute. A non-empty one is wrapped as an OCTET
    // STRING.
    if ((FContentIdentifier != null ? FContentIdentifier.length : 0) > 0) 
    {      
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(FContentIdentifier));
    }
    
    if (FContentReference.getIncluded()) 
    {      
      value = FContentReference.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE), value);
    }
    
    if (FSignaturePolicy.getIncluded()) 
    {
      value = FSignaturePolicy.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY), value);
    }
    
    // The commitment type indication contributes all its values under one OID. The temporary list
    // is freed even if adding them throws.
    if (FCommitmentTypeIndication.getIncluded()) 
    {
      values = new TElByteArrayList();
      try 
      {
        FCommitmentTypeIndication.getValues(values);
        addAttributes(frame, TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE), values);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {values});
      }
    }
    
    if (FSignerLocation.getIncluded()) 
    {
      value = FSignerLocation.getValue();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION), value);
    }
    
    if (FSignerAttributes.getIncluded()) 
    {
      value = FSignerAttributes.getValue();
      // Ordinal 1 selects the V2 signer attributes OID. Every other version falls back to the
      // original OID.
      switch (FSignerAttributes.getVersion().fpcOrdinal()) 
      {
        default :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES), value);
          break;
        }
        
        case 1 :{
          addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTESV2), value);
          break;
        }
        
      }
    }
    
    // Each content timestamp is prepared and saved before encoding, and each adds its own content
    // timestamp attribute. For example, two timestamps give two attributes with the same OID.
    lastIndex = (getContentTimestampCount() - 1);
    for (i = 0; i <= lastIndex; i++) 
    {
      getContentTimestamp(i).beforeSave();
      value = getContentTimestamp(i).save();
      addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TIMESTAMP), value);
    }
    
    
     // save number of the existing attributes
    oldCount = FPKCS7Signer.getAuthenticatedAttributes().getCount();
    // The list is grown first so that custom attributes occupy indices oldCount and up. For
    // example, with 5 built-in and 2 custom attributes, the custom ones land at 5 and 6.
    FPKCS7Signer.getAuthenticatedAttributes().setCount(oldCount + FCustomSignedAttributes.getCount());
    
    for (i = 0; i <= FCustomSignedAttributes.getCount() - 1; i++) 
    {
      FPKCS7Signer.getAuthenticatedAttributes().setAttribute(oldCount + i, FCustomSignedAttributes.getAttribute(i));
      // Slots created by growing the list are cleared before values are copied in, so only the
      // custom attribute's own values end up there.
      FPKCS7Signer.getAuthenticatedAttributes().getValue(oldCount + i).clear();
      for (j = 0; j <= FCustomSignedAttributes.getValue(i).getCount() - 1; j++) 
        FPKCS7Signer.getAuthenticatedAttributes().getValue(oldCount + i).add(FCustomSignedAttributes.getValue(i).getItem(j));
    }
    
     // recalculate authAttrs length, etc
    FPKCS7Signer.recalculateAuthenticatedAttributes(true);
    
     // initialize number of unauthenticated attributes in this signature
    oldCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
  }
  
  /**
   * Copies the certificate's serial number and issuer RDN into the signer identifier. Each value
   * and OID is cloned, so later changes to the certificate do not alter the signer.
   */
  protected final void adjustIssuerFields(TElX509Certificate certificate) 
  {
    int i;
    int lastIndex;
    // the signer is identified by issuer and serial number, version 1
    FPKCS7Signer.setVersion(1);
    FPKCS7Signer.getIssuer().setSerialNumber(SBX509.getOriginalSerialNumber(certificate));
    FPKCS7Signer.getIssuer().getIssuer().setCount(certificate.getIssuerRDN().getCount());
    lastIndex = (certificate.getIssuerRDN().getCount() - 1);
    for (i = 0; i <= lastIndex; i++) 
    {
      FPKCS7Signer.getIssuer().getIssuer().setValue(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getValue(i)));
      FPKCS7Signer.getIssuer().getIssuer().setOID(i, SBBufferUtils.cloneArray(certificate.getIssuerRDN().getOID(i)));
      // Masking with 0xff keeps the tag value within one byte before it is cast to byte.
      FPKCS7Signer.getIssuer().getIssuer().setTag(i, (byte)(certificate.getIssuerRDN().getTag(i) & (byte)(0xff)));
      FPKCS7Signer.getIssuer().getIssuer().setGroup(i, certificate.getIssuerRDN().getGroup(i));
    }
    
  }
  
  /**
   * Looks up the certificate matching the signer identifier: by subject key identifier when the
   * issuer type ordinal is non-zero, otherwise by issuer RDN plus serial number. Returns null for
   * a null storage or when nothing matches.
   */
  public static final TElX509Certificate findCertInStorage(FindSigningCertificateNestedVars frame, TElCustomCertStorage storage) 
  {
    TElX509Certificate result = null;
    if (storage != null) 
    {
      TElCertificateLookup lookupCriteria = new TElCertificateLookup(null);
      try 
      {
        lookupCriteria.setOptions((short) 2);
        if (SBCMS.csoCompareRDNAsStrings == (frame.self.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) 
        {
          // With csoCompareRDNAsStrings set, an extra lookup option flag is added on top of the
          // base options, so issuer names are matched as strings.
          lookupCriteria.setOptions((short)(lookupCriteria.getOptions() | 4));
        }
        
        if (frame.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) 
        {
          lookupCriteria.setCriteria(128);
          lookupCriteria.setSubjectKeyIdentifier(frame.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else 
        {
          lookupCriteria.getIssuerRDN().assign(frame.self.FPKCS7Signer.getIssuer().getIssuer());
          lookupCriteria.setSerialNumber(frame.self.FPKCS7Signer.getIssuer().getSerialNumber());
          lookupCriteria.setCriteria(1025);
        }
        
        int index = storage.findFirst(lookupCriteria);
        if (index >= 0) 
          result = storage.getCertificate(index);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {lookupCriteria});
      }
    }
    
    return result;
  }
  
  /**
   * Searches certificate sets from this signature outward through its subjects (enclosing
   * signatures, timestamps, then the message) and stops at the first hit. Only when nothing is
   * found is the handler consulted, and only if it is assigned.
   */
  public final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent handler) 
  {
    FindSigningCertificateNestedVars frame = new FindSigningCertificateNestedVars();
    TSBCMSCertificateNeededEvent handlerCopy = new TSBCMSCertificateNeededEvent();
    handler.fpcDeepCopy(handlerCopy);
    TElX509Certificate result = null;
    TObject obj = null;
    frame.self = this;
    obj = frame.self;
    while (true)  {
      if (((obj instanceof TElCMSSignature))) 
      {
        TElCMSSignature tSig = null;
        tSig = ((TElCMSSignature)obj);
        // A countersignature's own certificate values are searched before the internal storage and
        // before the enclosing objects.
        result = findCertInStorage(frame, tSig.getCertificateValues());
        if (result == null) 
        {// if no matching certificate was found in the current certificate set, then check the internal one
          // The internal storage checked here always belongs to the starting signature, not to the
          // signature currently being visited.
          if (frame.self.FInternalCertStorage != null) 
          {
            result = findCertInStorage(frame, frame.self.FInternalCertStorage);
            if (result != null) 
            {
              break;
            }
            
          }
          
          obj = tSig.FSubject;
        }
        else 
        {
          break;
        }
        
      }
      else 
      if (((obj instanceof TElCMSTimestamp))) {
        TElCMSTimestamp tTst = null;
        tTst = ((TElCMSTimestamp)obj);
        result = findCertInStorage(frame, tTst.getCertificates());
        if (result == null) 
        {
          obj = tTst.FSubject;
        }
        else 
        {
          break;
        }
        
      }
      else 
      if (((obj instanceof TElSignedCMSMessage))) {
        TElSignedCMSMessage tMsg = null;
        tMsg = ((TElSignedCMSMessage)obj);
        // The message's certificates are searched first, then its certificate storage. The walk
        // always ends at the message, whether or not a certificate was found.
        result = findCertInStorage(frame, tMsg.getCertificates());
        if (result == null) 
        {
          result = findCertInStorage(frame, tMsg.getCertStorage());
        }
        
        break;
      }
      else 
      {
        // A subject of any other type, including null, ends the search.
        break;
      }
      
    }
    
    // The handler receives the same lookup criteria that were used for the storage searches.
    // Whatever it returns becomes the result, and null is allowed.
    if ((result == null) && (handlerCopy.method.code != null)) 
    {
      TElCertificateLookup lookupCriteria = new TElCertificateLookup(null);
      try 
      {
        // ask the handler for the signing certificate
        lookupCriteria.setOptions((short) 2);
        if (SBCMS.csoCompareRDNAsStrings == (frame.self.FSigningOptions & SBCMS.csoCompareRDNAsStrings)) 
        {
          lookupCriteria.setOptions((short)(lookupCriteria.getOptions() | 4));
        }
        
        if (frame.self.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) 
        {
          lookupCriteria.setCriteria(128);
          lookupCriteria.setSubjectKeyIdentifier(frame.self.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
        }
        else 
        {
          lookupCriteria.setCriteria(1025);
          lookupCriteria.getIssuerRDN().assign(frame.self.FPKCS7Signer.getIssuer().getIssuer());
          lookupCriteria.setSerialNumber(frame.self.FPKCS7Signer.getIssuer().getSerialNumber());
        }
        
        result = handlerCopy.invoke(frame.self, lookupCriteria);
      }
      finally 
      {
        SBUtils.freeAndNil(new Object[] {lookupCriteria});
      }
    }
    
    return result;
  }
  
  public final TElX509Certificate findSigningCertificate() 
  {
    // Passes a handler bound to handleCertNeededEmpty, so only the storages along the subject
    // chain are searched.
    return findSigningCertificate(new TSBCMSCertificateNeededEvent(this, "handleCertNeededEmpty", new Class[]{TObject.class, TElCertificateLookup.class}));
  }
  
  /**
   * Skips nesting signatures to reach the root object. Returns null when the root is neither kind
   * of message or its FMessage is not set.
   */
  protected final IElPKCS7SignedDataCommon getSignedData() 
  {
    IElPKCS7SignedDataCommon result = null;
    TObject Root = null;
    Root = FSubject;
    while (true)  {
      if (!((Root instanceof TElCMSSignature))) 
        break;
      Root = ((TElCMSSignature) Root).FSubject;
    }
    
    // This check must run before the plain signed message check, because the enveloped message is
    // also accepted as a TElSignedCMSMessage by the later cast in getMessage.
    if (((Root instanceof TElSignedAndEnvelopedCMSMessage))) 
    {
      TElSignedAndEnvelopedCMSMessage msg = null;
      msg = ((TElSignedAndEnvelopedCMSMessage)Root);
      if (msg.FMessage != null) 
        result = msg.FMessage.getSignedAndEnvelopedData();
    }
    else 
    if (((Root instanceof TElSignedCMSMessage))) 
    {
      TElSignedCMSMessage msg = null;
      msg = ((TElSignedCMSMessage)Root);
      if (msg.FMessage != null) 
        result = msg.FMessage.getSignedData();
    }
    
    
    return result;
  }
  
  protected final TElSignedCMSMessage getMessage() 
  {
    TElSignedCMSMessage result = null;
    TObject Root = null;
    // walk up the chain of signatures and timestamps to the owning message
    result = null;
    Root = FSubject;
    while (true)  {
      if ((Root instanceof TElCMSSignature)) 
      {
        Root = ((TElCMSSignature)Root).FSubject;
      }
      else 
      if (((Root instanceof TElSignedCMSMessage)) || ((Root instanceof TElSignedAndEnvelopedCMSMessage))) 
      {
        result = ((TElSignedCMSMessage)Root);
        break;
      }
      else 
      if (((Root instanceof TElCMSTimestamp))) 
      {
        Root = ((TElCMSTimestamp)Root).FSubject;
      }
      else 
      {
        // A chain that ends in null or in an object of any other type throws instead of returning
        // null.
        throw new EElCMSError(9282, "Unknown element in signature chain");
      }
    }
    
    return result;
  }
  
}
