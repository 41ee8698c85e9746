/*
 * Holds the signed body of an attribute certificate and converts it to and from an ASN.1 tag tree.
 * loadFromTag reads seven fixed fields by position: version, holder, issuer, signature algorithm,
 * serial number, validity period and attribute list. It then scans any further fields by tag ID
 * for an issuer unique ID and extension lists. saveToTag writes the same fields back in the same
 * order, adding the optional ones only when they hold data. Attributes and extensions sit in two
 * lists whose items Destroy frees, and the holder, issuer and validity objects are made once and
 * filled in place.
 */
package obnorix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public class TElAttributeCertificateInfo extends TSBBaseObject {

  static 
  {
    fpc_init_typed_consts_helper();
  }
  /**
   * Defaults to 1, the only version loadFromTag accepts.
   */
  protected int FVersion = 1;
  protected TElACHolder FHolder = new TElACHolder();
  protected TElACIssuer FIssuer = new TElACIssuer();
  protected TElAlgorithmIdentifier FSignature = null;
  protected byte[] FSerialNumber = SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes("\0", (short)0));
  protected TElACValidityPeriod FValidityPeriod = new TElACValidityPeriod();
  /**
   * Attribute and extension objects in these lists are owned by this object: Destroy calls Free on
   * each one before freeing the lists themselves.
   */
  protected ArrayList FAttributes = new ArrayList();
  protected byte[] FIssuerUniqueID = SBUtils.emptyArray();
  protected ArrayList FExtensions = new ArrayList();
  
  public void Destroy() {
    int i = 0;
    int last = 0;
    
    {
      // Both loops use the same idiom: the index starts at -1 and is raised before use, so with 3
      // items last is 2 and the body runs for 0, 1 and 2. The last >= 0 guard skips an empty list,
      // which the do-while would otherwise enter once.
      last = FAttributes.getCount() - 1;
      if (last >= 0) {
        {
          i = -1;
          do {
            i++;
            ((TElACAttribute)this.FAttributes.getItem(i)).Free();
          }
          while (!(i >= last));
        }
      }
    }
    {
      last = FExtensions.getCount() - 1;
      if (last >= 0) {
        {
          i = -1;
          do {
            i++;
            ((TElACExtension)this.FExtensions.getItem(i)).Free();
          }
          while (!(i >= last));
        }
      }
    }
    {
      Object[] holder = {this.FAttributes};
      SBUtils.freeAndNil(holder);
      this.FAttributes = (ArrayList)holder[0];
    }
    {
      Object[] holder = {this.FExtensions};
      SBUtils.freeAndNil(holder);
      this.FExtensions = (ArrayList)holder[0];
    }
    {
      Object[] holder = {this.FHolder};
      SBUtils.freeAndNil(holder);
      this.FHolder = (TElACHolder)holder[0];
    }
    {
      Object[] holder = {this.FIssuer};
      SBUtils.freeAndNil(holder);
      this.FIssuer = (TElACIssuer)holder[0];
    }
    {
      Object[] holder = {this.FValidityPeriod};
      SBUtils.freeAndNil(holder);
      this.FValidityPeriod = (TElACValidityPeriod)holder[0];
    }
    {
      Object[] holder = {this.FSignature};
      SBUtils.freeAndNil(holder);
      this.FSignature = (TElAlgorithmIdentifier)holder[0];
    }
    {
      byte[][] arrayHolder = new byte[1][];
      system.fpc_initialize_array_dynarr(arrayHolder, 0);
      arrayHolder[0] = this.FIssuerUniqueID;
      SBUtils.releaseArray(arrayHolder);
      this.FIssuerUniqueID = arrayHolder[0];
    }
    super.Destroy();
  }

  public final TElACAttribute getAttribute(int index) {
    // An index that is negative or at least the count yields null instead of failing; getExtension
    // does the same.
    return (index < 0 || FAttributes.getCount() <= index) ? null : (TElACAttribute)FAttributes.getItem(index);
  }

  public final int getAttributeCount() {
    return FAttributes.getCount();
  }

  public final TElACExtension getExtension(int index) {
    return (index < 0 || FExtensions.getCount() <= index) ? null : (TElACExtension)FExtensions.getItem(index);
  }

  public final int getExtensionCount() {
    return FExtensions.getCount();
  }

  public final int addAttribute(TElACAttribute attr) {
    return FAttributes.add_2(attr);
  }

  /**
   * Removes the entry from the list only; the object itself is not freed here, and an out-of-range
   * index is ignored.
   */
  public final void removeAttribute(int index) {
    if (index < 0 || FAttributes.getCount() <= index) return;
    FAttributes.removeAt(index);
  }

  public final int addExtension(TElACExtension extension) {
    return FExtensions.add_2(extension);
  }

  public final void removeExtension(int index) {
    if (index < 0 || FExtensions.getCount() <= index) return;
    FExtensions.removeAt(index);
  }

  /**
   * Fills this object from tbsCert, which must be a constrained tag 48 with at least seven
   * children and version 1, else error 37377 is raised. Fields are read by position with casts, so
   * a child of the wrong kind fails with a ClassCastException rather than 37377. Attributes and
   * extensions are appended to the current lists, so loading into a non-empty object keeps the
   * earlier entries.
   */
  public final void loadFromTag(TElASN1ConstrainedTag tbsCert) {
    TElASN1ConstrainedTag cattrs = null;
    TElASN1ConstrainedTag ctag = null;
    int i = 0;
    int j = 0;
    
    if (!tbsCert.checkType((byte)48, true)) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    if (tbsCert.getCount() < 7) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    FVersion = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)tbsCert.getField(0));
    if (FVersion != 1) {
      throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
    }
    ctag = (TElASN1ConstrainedTag)tbsCert.getField(1);
    // Holder, issuer and validity period are loaded into their existing objects, while the
    // signature algorithm is replaced by a newly made object.
    FHolder.loadFromTag(ctag);
    ctag = (TElASN1ConstrainedTag)tbsCert.getField(2);
    FIssuer.loadFromTag(ctag);
    ctag = (TElASN1ConstrainedTag)tbsCert.getField(3);
    FSignature = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, ctag);
    FSerialNumber = ((TElASN1SimpleTag)tbsCert.getField(4)).getContent();
    ctag = (TElASN1ConstrainedTag)tbsCert.getField(5);
    FValidityPeriod.loadFromTag(ctag);
    {
      cattrs = (TElASN1ConstrainedTag)tbsCert.getField(6);
      i = cattrs.getCount() - 1;
      if (i >= 0) {
        {
          j = -1;
          do {
            j++;
            ctag = (TElASN1ConstrainedTag)cattrs.getField(j);
            // Each attribute's OID picks the attribute class through createInstance, and an empty
            // or null OID aborts the load. The OID array is released right after creation, since
            // nothing below uses it.
            byte[] oid = TElACAttribute.extractOID(ctag);
            if ((oid != null ? oid.length : 0) == 0) {
              throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
            }
            {
              TElACAttribute attribute = TElACAttribute.createInstance(oid);
              {
                byte[][] oidHolder = new byte[1][];
                system.fpc_initialize_array_dynarr(oidHolder, 0);
                oidHolder[0] = oid;
                SBUtils.releaseArray(oidHolder);
                oid = oidHolder[0];
              }
              // If one attribute fails to load, only that object is freed and the exception goes
              // on; attributes already added stay in the list.
              try {
                attribute.loadFromTag(ctag);
                FAttributes.add_2(attribute);
              }
              catch (Throwable e) {
                Object[] holder = {attribute};
                SBUtils.freeAndNil(holder);
                attribute = (TElACAttribute)holder[0];
                throw e;
              }
            }
          }
          while (!(j >= i));
        }
      }
    }
    {
      // Children past index 6 are optional and are told apart only by the low byte of their tag
      // ID: 3 is read as the issuer unique ID, 48 as a list of extensions, and anything else is
      // skipped. With 9 children i is 8 and j takes 7 and 8; with exactly 7 the block is skipped.
      // A later tag-3 field overwrites an earlier one, and every tag-48 field adds its extensions.
      i = tbsCert.getCount() - 1;
      if (i >= 7) {
        {
          j = 6;
          do {
            j++;
            if ((tbsCert.getField(j).getTagId() & 0xff) == 3) {
              FIssuerUniqueID = SBAttrCert.acReadBitString(((TElASN1SimpleTag)tbsCert.getField(j)).getContent());
            }
            else 
              {
                if ((tbsCert.getField(j).getTagId() & 0xff) == 48) {
                  cattrs = (TElASN1ConstrainedTag)tbsCert.getField(j);
                  {
                    int extLast = cattrs.getCount() - 1;
                    if (extLast >= 0) {
                      {
                        int k = -1;
                        do {
                          k++;
                          ctag = (TElASN1ConstrainedTag)cattrs.getField(k);
                          // Extensions follow the same rules as attributes: a non-empty OID is
                          // required, it selects the class, and a failed load frees just that
                          // extension before rethrowing.
                          byte[] oid = TElACExtension.extractOID(ctag);
                          if ((oid != null ? oid.length : 0) == 0) {
                            throw new EElAttrCertificateError(37377, "Wrong attribute certificate format");
                          }
                          {
                            TElACExtension extension = TElACExtension.createInstance(oid);
                            {
                              byte[][] oidHolder = new byte[1][];
                              system.fpc_initialize_array_dynarr(oidHolder, 0);
                              oidHolder[0] = oid;
                              SBUtils.releaseArray(oidHolder);
                              oid = oidHolder[0];
                            }
                            try {
                              extension.loadFromTag(ctag);
                              FExtensions.add_2(extension);
                            }
                            catch (Throwable e) {
                              Object[] holder = {extension};
                              SBUtils.freeAndNil(holder);
                              extension = (TElACExtension)holder[0];
                              throw e;
                            }
                          }
                        }
                        while (!(k >= extLast));
                      }
                    }
                  }
                }
              }
          }
          while (!(j >= i));
        }
      }
    }
  }

  /**
   * Writes the fields in the order loadFromTag reads them, so a saved body loads back. FSignature
   * must be set, since saveToTag is called on it directly. Fields are added to tbsCertificate as
   * they are written, so the error for an empty attribute list leaves the first six already in
   * place.
   */
  public final void saveToTag(TElASN1ConstrainedTag tbsCertificate) {
    TElASN1SimpleTag tempTag = null;
    TElASN1ConstrainedTag tempTag1 = null;
    TElASN1ConstrainedTag itemTag = null;
    int i = 0;
    
    tbsCertificate.setTagId((byte)48);
    tempTag = (TElASN1SimpleTag)tbsCertificate.getField(tbsCertificate.addField(false));
    SBASN1Tree.asn1WriteInteger(tempTag, FVersion);
    tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
    FHolder.saveToTag(tempTag1);
    tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
    FIssuer.saveToTag(tempTag1);
    tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
    FSignature.saveToTag(tempTag1);
    tempTag = (TElASN1SimpleTag)tbsCertificate.getField(tbsCertificate.addField(false));
    // The serial number goes out as a tag-2 simple tag holding the raw stored bytes, the same
    // bytes loadFromTag takes from field 4.
    tempTag.setTagId((byte)2);
    tempTag.setContent(FSerialNumber);
    tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
    FValidityPeriod.saveToTag(tempTag1);
    if (FAttributes.getCount() <= 0) {
      throw new EElAttrCertificateError(37378, "Mandatory certificate field is missing");
    }
    tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
    tempTag1.setTagId((byte)48);
    {
      i = FAttributes.getCount() - 1;
      if (i >= 0) {
        {
          int j = -1;
          do {
            j++;
            itemTag = (TElASN1ConstrainedTag)tempTag1.getField(tempTag1.addField(true));
            ((TElACAttribute)FAttributes.getItem(j)).saveToTag(itemTag);
          }
          while (!(j >= i));
        }
      }
    }
    // Optional fields are emitted only when they hold data: the issuer unique ID as tag 3 when
    // non-empty, and one tag-48 extension list when at least one extension exists. These are the
    // tag IDs loadFromTag's scan of the optional fields looks for.
    if ((FIssuerUniqueID != null ? FIssuerUniqueID.length : 0) > 0) {
      tempTag = (TElASN1SimpleTag)tbsCertificate.getField(tbsCertificate.addField(false));
      tempTag.setTagId((byte)3);
      tempTag.setContent(SBAttrCert.acWriteBitString(FIssuerUniqueID));
    }
    if (FExtensions.getCount() > 0) {
      tempTag1 = (TElASN1ConstrainedTag)tbsCertificate.getField(tbsCertificate.addField(true));
      tempTag1.setTagId((byte)48);
      {
        i = FExtensions.getCount() - 1;
        if (i >= 0) {
          {
            int j = -1;
            do {
              j++;
              itemTag = (TElASN1ConstrainedTag)tempTag1.getField(tempTag1.addField(true));
              ((TElACExtension)FExtensions.getItem(j)).saveToTag(itemTag);
            }
            while (!(j >= i));
          }
        }
      }
    }
  }

  public static  void fpc_init_typed_consts_helper() {
  }

  
  public TElACHolder getHolder() {
    return this.FHolder;
  }

  public TElACIssuer getIssuer() {
    return this.FIssuer;
  }

  public byte[] getIssuerUniqueID() {
    return this.FIssuerUniqueID;
  }

  public byte[] getSerialNumber() {
    return this.FSerialNumber;
  }

  public TElAlgorithmIdentifier getSignature() {
    return this.FSignature;
  }

  public TElACValidityPeriod getValidityPeriod() {
    return this.FValidityPeriod;
  }

  public int getVersion() {
    return this.FVersion;
  }

  public void setIssuerUniqueID(byte[] newValue) {
    this.FIssuerUniqueID = newValue;
  }

  public void setSerialNumber(byte[] newValue) {
    this.FSerialNumber = newValue;
  }

  public void setSignature(TElAlgorithmIdentifier newValue) {
    this.FSignature = newValue;
  }

  public void setVersion(int newValue) {
    this.FVersion = newValue;
  }
}
