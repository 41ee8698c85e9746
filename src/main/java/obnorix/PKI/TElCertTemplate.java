/*
 * Maps a certificate template to and from an ASN.1 SEQUENCE whose members carry context tags:
 * validity as [4], subject as [5], public key info as [6] and extensions as [9]. saveToTag writes
 * those members in that order, and writes validity and subject only when they are set. loadFromTag
 * walks the children of an incoming tag and picks the field to fill from each tag byte. The key
 * info and extension objects exist from construction and are refilled in place on load. Subject
 * and validity are created on load or passed in through the setters, and Destroy frees whatever
 * the fields hold at that point.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateExtensions;
import obnorix.Base.TElExtensionReader;
import obnorix.Base.TElExtensionWriter;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBBaseObject;

public class TElCertTemplate extends TSBBaseObject
{
  /**
   * Null until loaded or set. Once assigned, Destroy frees it, so an object passed to setSubject
   * becomes owned by this template.
   */
  TElRelativeDistinguishedName FSubject = null;
  TElOptionalValidity FValidity = null;
  TElPublicKeyInfo FSubjectPublicKeyInfo = new TElPublicKeyInfo();
  TElCertificateExtensions FExtensions = new TElCertificateExtensions();
  
  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    if (FSubject != null)
    {
      // Each field goes through a one-slot array so freeAndNil can replace the reference, and the
      // slot is then read back into the field.
      Object[] subjectRef = { FSubject };
      SBUtils.freeAndNil(subjectRef);
      FSubject = (TElRelativeDistinguishedName) subjectRef[0];
    }
    if (FValidity != null)
    {
      Object[] validityRef = { FValidity };
      SBUtils.freeAndNil(validityRef);
      FValidity = (TElOptionalValidity) validityRef[0];
    }
    Object[] keyInfoRef = { FSubjectPublicKeyInfo };
    SBUtils.freeAndNil(keyInfoRef);
    FSubjectPublicKeyInfo = (TElPublicKeyInfo) keyInfoRef[0];
    Object[] extensionsRef = { FExtensions };
    SBUtils.freeAndNil(extensionsRef);
    FExtensions = (TElCertificateExtensions) extensionsRef[0];
    super.Destroy();
  }

  final 
  public void saveToTag(TElASN1ConstrainedTag tag)
  {
    tag.setTagId(((byte)(0x30)));
    if (FValidity != null)
    {
      // The context tag is set after the child writes itself, so [4] is the tag kept even if the
      // child's saveToTag assigns its own tag id.
      TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) tag.getField(tag.addField(true)) ;
      FValidity.saveToTag(field);
      field.setTagId(((byte)(0xa4)));
    }

    if (FSubject != null)
    {
      TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) tag.getField(tag.addField(true)) ;
      FSubject.saveToTag(field);
      field.setTagId(((byte)(0xa5)));
    }

    // Public key info is written in every case, even if it was never loaded.
    TElASN1ConstrainedTag field = (TElASN1ConstrainedTag) tag.getField(tag.addField(true)) ;
    FSubjectPublicKeyInfo.saveToTag(field);
    field.setTagId(((byte)(0xa6)));
    TElExtensionWriter writer = new TElExtensionWriter(FExtensions, false);
    try
    {
      TElASN1SimpleTag extTag = (TElASN1SimpleTag) tag.getField(tag.addField(false)) ;
      // With the header disabled the content goes out verbatim, so the byte array must already be
      // a complete encoding with its own tag and length bytes.
      extTag.setWriteHeader(false);
      byte[]  encoded = writer.writeExtensions();
      try
      {
        // the extensions sequence is written with the [9] context tag
        encoded[0] = ((byte)(0xa9));
        extTag.setContent(encoded);
      }
      finally
      {
        // Releasing in finally frees the encoding even if setContent throws.
        byte[][] encodedRef = new byte[1][];
        system.fpc_initialize_array_dynarr(encodedRef, 0);
        encodedRef[0] = encoded;
        SBUtils.releaseArray(encodedRef);
      }

    }
    finally
    {
      Object[] writerRef = { writer };
      SBUtils.freeAndNil(writerRef);
      writer = (TElExtensionWriter) writerRef[0];
    }

  }

  final 
  public void loadFromTag(TElASN1ConstrainedTag tag)
  {
    // unsigned comparison: at most 9 fields are allowed
    if (((-2147483647 - 1) ^ tag.getCount()) >= ((-2147483647 - 1) | 10))
    {
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    }

    for (int i = 0, stop = tag.getCount() - 1; i <= stop; ++i)
    {
      TElASN1CustomTag field = tag.getField(i);
      // Children with any other tag are skipped. A repeated [4] or [5] replaces the earlier object
      // with a fresh one, while a repeated [6] reloads the same key info object.
      switch(((int)(field.getTagId()) & 0xff))
      {
        case 0xa4:
        {
          FValidity = new TElOptionalValidity();
          FValidity.loadFromTag(((TElASN1ConstrainedTag) (field)));
          break;
        }
        case 0xa5:
        {
          FSubject = new TElRelativeDistinguishedName();
          FSubject.loadFromTag(((TElASN1ConstrainedTag) (field)), false);
          break;
        }
        case 0xa6:
        {
          FSubjectPublicKeyInfo.loadFromTag(((TElASN1ConstrainedTag) (field)));
          break;
        }
        case 0xa9:
        {
          TElASN1ConstrainedTag exts = (TElASN1ConstrainedTag) field ;
          // Clearing first means a second [9] replaces, rather than adds to, the extensions from
          // an earlier one.
          FExtensions.clearExtensions();
          TElExtensionReader reader = new TElExtensionReader(FExtensions, false);
          try
          {
            for (int j = 0, stop1 = exts.getCount() - 1; j <= stop1; ++j)
            {
              TElASN1ConstrainedTag ext = (TElASN1ConstrainedTag) exts.getField(j) ;
              // The first child of [9] that is not a SEQUENCE aborts the whole load.
              if (!ext.checkType(((byte)(0x30)), true))
              {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
              }

              // Each extension is read as OID, an optional BOOLEAN critical flag (false when
              // absent) and OCTET STRING.
              TElASN1SimpleTag part = (TElASN1SimpleTag) ext.getField(0) ;
              if (!part.checkType(((byte)(0x06)), false))
              {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
              }

              byte[]  oid = part.getContent();
              try
              {
                part = (TElASN1SimpleTag) ext.getField(1) ;
                boolean critical = false;
                int valueIndex = 1;
                // Example: a SEQUENCE of OID then OCTET STRING gives critical false and valueIndex
                // 1. A SEQUENCE of OID, BOOLEAN and OCTET STRING reads the flag and moves
                // valueIndex to 2. Children after the OCTET STRING are never examined.
                if (part.checkType(((byte)(0x01)), false))
                {
                  critical = SBASN1Tree.asn1ReadBoolean(part);
                  valueIndex = 2;
                }

                part = (TElASN1SimpleTag) ext.getField(valueIndex) ;
                if (!part.checkType(((byte)(0x04)), false))
                {
                  throw new EElCertificateRequestError("Control attribute values is corrupted");
                }

                byte[]  value = part.getContent();
                try
                {
                  reader.parseExtension(oid, critical, value);
                }
                finally
                {
                  byte[][] valueRef = new byte[1][];
                  system.fpc_initialize_array_dynarr(valueRef, 0);
                  valueRef[0] = value;
                  SBUtils.releaseArray(valueRef);
                }

              }
              finally
              {
                byte[][] oidRef = new byte[1][];
                system.fpc_initialize_array_dynarr(oidRef, 0);
                oidRef[0] = oid;
                SBUtils.releaseArray(oidRef);
              }

            }

          }
          finally
          {
            Object[] readerRef = { reader };
            SBUtils.freeAndNil(readerRef);
            reader = (TElExtensionReader) readerRef[0];
          }

        }
      }

    }

  }

  final 
  TElCertificateExtensions getCertificateExtensions()
  {
    // Returns the live collection, so changes made through it show up in the next saveToTag.
    return FExtensions;
  }

  final 
  /*property */public TElCertificateExtensions getExtensions()
  {
    return getCertificateExtensions();
  }

  final 
  /*property */public TElRelativeDistinguishedName getSubject()
  {
    return FSubject;
  }

  final 
  /*property */public TElPublicKeyInfo getSubjectPublicKeyInfo()
  {
    return FSubjectPublicKeyInfo;
  }

  final 
  /*property */public TElOptionalValidity getValidity()
  {
    return FValidity;
  }

  final 
  /*property */public void setSubject(final TElRelativeDistinguishedName value)
  {
    // The template takes the object as its own: Destroy frees it, and null makes saveToTag leave
    // out the [5] member.
    FSubject = value;
  }

  final 
  /*property */public void setValidity(final TElOptionalValidity value)
  {
    // Same ownership as setSubject; null leaves out the [4] member.
    FValidity = value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
