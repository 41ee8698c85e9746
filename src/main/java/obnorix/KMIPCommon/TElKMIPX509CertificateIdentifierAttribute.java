package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/** 
 * 
 * Represents the X.509 Certificate Identifier attribute as defined in 
            the KMIP Specification.
 * 
 */
public class TElKMIPX509CertificateIdentifierAttribute extends TElKMIPAttribute
{
  
	protected byte[] FIssuerDistinguishedName;
	protected byte[] FCertificateSerialNumber;

	
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /** 
   * 
   * Creates a KMIP X.509 Certificate Identifier attribute. 
   * @param IssuerDistinguishedName Issuer distinguished name of the certificate as DER-encoded byte array
   * @param CertificateSerialNumber Certificate serial number
   * 
   */
  public TElKMIPX509CertificateIdentifierAttribute(byte[] IssuerDistinguishedName,
    byte[] CertificateSerialNumber)
  {
    super();
    // The attribute name and read-only flag are set here; the no-argument constructor does not set
    // them.
    FName = "X.509 Certificate Identifier";
    FReadOnly = true;
    FIssuerDistinguishedName = SBBufferUtils.cloneArray(IssuerDistinguishedName);
    FCertificateSerialNumber = SBBufferUtils.cloneArray(CertificateSerialNumber);
  }
  
  protected void clear()
  {
    super.clear();
    FIssuerDistinguishedName = SBUtils.emptyArray();
    FCertificateSerialNumber = SBUtils.emptyArray();
  }
  
  /** 
   * 
   * Defines whether the X.509 Certificate Identifier object is set.
   *@return True if the X.509 Certificate Identifier object is set, False otherwise.
   * 
   */
  public boolean isSet()
  {
    boolean result;
    // Both byte arrays must be non-empty as well as the base attribute being set.
    result = ((super.isSet()) && ((FIssuerDistinguishedName==null?0:FIssuerDistinguishedName.length) > 0) && ((FCertificateSerialNumber==null?0:FCertificateSerialNumber.length) > 0));
    return result; 

  }
  
  /** 
   * 
   * Saves the X.509 Certificate Identifier to the TElKMIPNode.
   * @param Node The TElKMIPNode to store the object value.
   * @param IncludeTag Specifies whether to save tag.
   * 
   */
  public void saveToNode(TElKMIPNode Node, boolean IncludeTag)
  {
     int valueIndex; 

    if (!isSet())
    {
      throw new EElKMIPError("Invalid Attribute");
    }
    super.saveToNode(Node, IncludeTag);
    // Both fields go inside one attribute-value structure, issuer name first and serial number
    // second.
    valueIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));
    Node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME), 
      0x08 /*KMIP_TAG_TYPE_BYTES*/, FIssuerDistinguishedName));
    Node.getChildNode(valueIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER), 
      0x08 /*KMIP_TAG_TYPE_BYTES*/, FCertificateSerialNumber));
  }
  
  /** 
   * 
   * Loads the X.509 Certificate Identifier from the TElKMIPNode.
   * @param Node The TElKMIPNode to load the object from.
   * 
   */
  public void loadFromNode(TElKMIPNode Node)
  {
     int valueIndex; 
     int childCount; 
     int lastIndex; 

    // The tag is checked before clear(), so a wrong tag leaves the current values untouched.
    if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
    {
      throw new EElKMIPError("Wrong Tag Name");
    }
    clear();
    // A negative index means the base node has no attribute value child, which is treated as
    // invalid.
    valueIndex = loadFromBaseNode(Node);
    if (valueIndex < 0)
    {
      throw new EElKMIPError("Invalid Attribute");
    }
    childCount = Node.getChildNode(valueIndex).getChildNodesCount();
    lastIndex = (childCount - 1);
    if (lastIndex >= 0)
    {
      int i = -1;
      do
      {
        i++;
        // Unknown child tags are ignored, and a repeated tag keeps the last value.
        if (SBBufferUtils.compareContent(Node.getChildNode(valueIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME))
        {
          // Unlike the setters, the node's array is stored here without cloning.
          FIssuerDistinguishedName = Node.getChildNode(valueIndex).getChildNode(i).getValueAsByteArray();
        }
        if (SBBufferUtils.compareContent(Node.getChildNode(valueIndex).getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER))
        {
          FCertificateSerialNumber = Node.getChildNode(valueIndex).getChildNode(i).getValueAsByteArray();
        }
      }
      while (!(lastIndex == i));
    }
  
    // Fails if either field was missing or empty in the node.
    if (!isSet())
    {
      throw new EElKMIPError("Invalid Attribute");
    }
  }
  
  public boolean isSupportedObject(int ClassType)
  {
    boolean result;
    // only certificate objects (class type 1) carry this attribute
    result = (ClassType == 1);
    return result;
  }
  
  /** 
   * 
   * Assigns values from another TElKMIPAttribute object to this 
              object.
   * @param AKMIPAttribute TElKMIPX509CertificateIdentifierAttribute object to
              assign values from.
   * 
   */
  public void assign(TElKMIPAttribute AKMIPAttribute)
  {
     TElKMIPX509CertificateIdentifierAttribute source; 

    if (!(AKMIPAttribute instanceof TElKMIPX509CertificateIdentifierAttribute))
    {
      throw new EElKMIPError("Invalid type cast");
    }
    super.assign(AKMIPAttribute);
    source = (TElKMIPX509CertificateIdentifierAttribute)AKMIPAttribute;
    // The setters clone, so this object never shares arrays with the source.
    setIssuerDistinguishedName(source.getIssuerDistinguishedName());
    setCertificateSerialNumber(source.getCertificateSerialNumber());
  }
  
/**
   * 
   * Issuer distinguished name of the certificate
   * 
   */
  public final void setIssuerDistinguishedName(byte[] Value)
  {
    FIssuerDistinguishedName = SBBufferUtils.cloneArray(Value); 

  }
  
  /** 
   * 
   * Certificate serial number
   * 
   */
  public final void setCertificateSerialNumber(byte[] Value)
  {
    FCertificateSerialNumber = SBBufferUtils.cloneArray(Value); 

  }
  
  public TElKMIPX509CertificateIdentifierAttribute()
  {
      super();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  } 

  public byte[] getCertificateSerialNumber()
  {
    return FCertificateSerialNumber;
  }  

  public byte[] getIssuerDistinguishedName()
  {
    return FIssuerDistinguishedName;
  }  
}
