package obnorix.PKI;

import java.util.Date;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;

/**
 * A CMS signer's attributes exposed as typed properties, backed by the PKCS#7 signer in
 * FPKCS7Signer. Attributes that are not recognized or do not parse are kept as raw copies in the
 * custom attribute lists.
 */
public class TElCMSSignature extends TObject {
  protected TElPKCS7Signer FPKCS7Signer;
  protected Date FSigningTime;
  protected byte[] FContentType;
  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;
  protected TElCMSContentHints FContentHints;
  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
  protected TElCMSSignerLocation FSignerLocation;
  protected TElCMSCertificateRefs FCertificateRefs;
  protected TElCustomCertStorage FCertificateValues;
  protected TElCMSRevocationRefs FRevocationRefs;
  protected ArrayList FCountersignatures;
  protected ArrayList FTimestamps;
  protected ArrayList FContentTimestamps;
  protected ArrayList FValidationTimestamps;
  protected TElPKCS7Attributes FCustomSignedAttributes;
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;
  protected TElCMSSignaturePolicyStore FSignaturePolicyStore;
  protected String FMimeType;
  protected byte[] FMessageDigest;
  protected boolean FPreserveUnsignedAttributes;
  /**
   * Rebuilds every typed property from the signer's attribute lists. Each property is reset before
   * parsing, so a value missing from the signer does not keep a stale value from an earlier call.
   * Unsigned attributes are processed first, then signed ones.
   */
  protected final void adjustSignerInfo() {
    try {
      byte[] tmp = SBUtils.emptyArray();
      int i = 0;
      // These collections are refilled below. Without this reset, calling the method twice would
      // duplicate countersignatures and timestamps.
      clearCountersignatures();
      clearTimestamps();
      FCertificateRefs.clear();
      FCertificateValues.clear();
      FSignaturePolicyStore.clear();
      // Store data is included only when the policy store attribute appears and parses.
      FSignaturePolicyStore.setIncluded(false);
      clearValidationTimestamps();
      // Exceptions inside each branch are swallowed unless defaultExceptionHandler returns true,
      // so one bad attribute does not stop the rest from loading.
      for (i = 0; i <= FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1; i++) {
        // attributes that are not recognized or fail to parse are kept as custom unsigned attributes
        boolean handled = true;
        if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COUNTER_SIGNATURE)) {
          // multi-valued attributes count as handled once at least one value was parsed
          handled = false;
          for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
            try {
              tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
              // The nested signature is built over this instance. A countersignature therefore
              // gets its own full attribute parse.
              TElCMSSignature sig = new TElCMSSignature(this, tmp);
              FCountersignatures.add_2(sig);
              handled = true;
            }
            catch (Exception ee) {
              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                throw ee;
              }
            }
            // The buffer is released after every value, whether or not parsing succeeded.
            byte[][] r0 = new byte[1][];
            system.fpc_initialize_array_dynarr(r0, 0);
            r0[0] = tmp;
            SBUtils.releaseArray(r0);
            tmp = r0[0];
          }
        }
        else {
          if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_TIMESTAMP_TOKEN)) {
            handled = false;
            for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
              try {
                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                // Timestamps from this attribute keep the timestamp type that TElCMSTimestamp's
                // constructor sets. Only validation and content timestamps have their type
                // overwritten below.
                TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                FTimestamps.add_2(ts);
                handled = true;
              }
              catch (Exception ee) {
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              byte[][] r1 = new byte[1][];
              system.fpc_initialize_array_dynarr(r1, 0);
              r1[0] = tmp;
              SBUtils.releaseArray(r1);
              tmp = r1[0];
            }
          }
          else {
            if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTIFICATE_REFS)) {
              try {
                // Only the first value is read; any further values of this attribute are ignored.
                // An attribute with no values throws, and it then falls to the custom list.
                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                FCertificateRefs.setValue(tmp);
                FCertificateRefs.setIncluded(true);
              }
              catch (Exception ee) {
                handled = false;
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              byte[][] r2 = new byte[1][];
              system.fpc_initialize_array_dynarr(r2, 0);
              r2[0] = tmp;
              SBUtils.releaseArray(r2);
              tmp = r2[0];
            }
            else {
              if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTIFICATE_VALUES)) {
                try {
                  {
                    TElASN1ConstrainedTag cv = null;
                    tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                    cv = TElASN1ConstrainedTag.createInstance();
                    try {
                      // The value must be a single SEQUENCE whose elements are certificates. (0 |
                      // 32 | 16) is the universal constructed SEQUENCE tag. Any other shape is
                      // skipped without error and still counts as handled.
                      if (cv.loadFromBuffer(tmp) && cv.getCount() == 1 && cv.getField(0).checkType((byte)(0 | 32 | 16), true)) {
                        {
                          TElASN1ConstrainedTag cv2 = null;
                          cv2 = (TElASN1ConstrainedTag)(cv.getField(0));
                          for (int a = 0; a <= cv2.getCount() - 1; a++) {
                            {
                              TElASN1CustomTag curr = null;
                              int l = 0;
                              curr = cv2.getField(a);
                              l = 0;
                              // the first call only reports the required size
                              byte[][] r3 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r3, 0);
                              r3[0] = tmp;
                              int[] sizeHolder = new int[]{l};
                              curr.saveToBuffer(r3, sizeHolder);
                              tmp = r3[0];
                              l = sizeHolder[0];
                              tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[l], false, true);
                              curr = cv2.getField(a);
                              byte[][] r4 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r4, 0);
                              r4[0] = tmp;
                              sizeHolder = new int[]{l};
                              curr.saveToBuffer(r4, sizeHolder);
                              tmp = r4[0];
                              l = sizeHolder[0];
                              tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[l], false, true);
                              {
                                // A certificate that fails to load is skipped, and the rest of the
                                // sequence still loads. The local object is freed in all cases.
                                TElX509Certificate cert = new TElX509Certificate(null);
                                try {
                                  cert.loadFromBuffer(tmp);
                                  // The storage is handed the certificate with the flag true,
                                  // while the local instance is freed right after.
                                  FCertificateValues.add(cert, true);
                                }
                                catch (Exception ee) {
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                finally {
                                  Object[] rfn0 = new Object[]{cert};
                                  SBUtils.freeAndNil(rfn0);
                                  cert = (TElX509Certificate)rfn0[0];
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                    finally {
                      Object[] rfn1 = new Object[]{cv};
                      SBUtils.freeAndNil(rfn1);
                      cv = (TElASN1ConstrainedTag)rfn1[0];
                    }
                  }
                }
                catch (Exception ee) {
                  handled = false;
                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                    throw ee;
                  }
                }
                byte[][] r5 = new byte[1][];
                system.fpc_initialize_array_dynarr(r5, 0);
                r5[0] = tmp;
                SBUtils.releaseArray(r5);
                tmp = r5[0];
              }
              else {
                if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_REVOCATION_REFS)) {
                  try {
                    tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                    FRevocationRefs.setValue(tmp);
                    FRevocationRefs.setIncluded(true);
                  }
                  catch (Exception ee) {
                    handled = false;
                    if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                      throw ee;
                    }
                  }
                  byte[][] r6 = new byte[1][];
                  system.fpc_initialize_array_dynarr(r6, 0);
                  r6[0] = tmp;
                  SBUtils.releaseArray(r6);
                  tmp = r6[0];
                }
                else {
                  if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_REVOCATION_VALUES)) {
                    try {
                      tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                      FRevocationValues.setValue(tmp);
                      FRevocationValues.setIncluded(true);
                    }
                    catch (Exception ee) {
                      handled = false;
                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                        throw ee;
                      }
                    }
                    byte[][] r7 = new byte[1][];
                    system.fpc_initialize_array_dynarr(r7, 0);
                    r7[0] = tmp;
                    SBUtils.releaseArray(r7);
                    tmp = r7[0];
                  }
                  else {
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ESCTIMESTAMP)) {
                      handled = false;
                      for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                        try {
                          tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                          TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                          // ESC, certs-and-CRLs and archive timestamps all go into one list,
                          // FValidationTimestamps. They are told apart only by FTimestampType.
                          ts.FTimestampType = TSBCMSTimestampType.cvtESC;
                          FValidationTimestamps.add_2(ts);
                          handled = true;
                        }
                        catch (Exception ee) {
                          if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                            throw ee;
                          }
                        }
                        byte[][] r8 = new byte[1][];
                        system.fpc_initialize_array_dynarr(r8, 0);
                        r8[0] = tmp;
                        SBUtils.releaseArray(r8);
                        tmp = r8[0];
                      }
                    }
                    else {
                      if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CERTCRLTIMESTAMP)) {
                        handled = false;
                        for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                          try {
                            tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                            TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                            ts.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
                            FValidationTimestamps.add_2(ts);
                            handled = true;
                          }
                          catch (Exception ee) {
                            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                              throw ee;
                            }
                          }
                          byte[][] r9 = new byte[1][];
                          system.fpc_initialize_array_dynarr(r9, 0);
                          r9[0] = tmp;
                          SBUtils.releaseArray(r9);
                          tmp = r9[0];
                        }
                      }
                      else {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP)) {
                          handled = false;
                          for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                            try {
                              tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                              TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                              ts.FTimestampType = TSBCMSTimestampType.cvtArchive;
                              FValidationTimestamps.add_2(ts);
                              handled = true;
                            }
                            catch (Exception ee) {
                              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                throw ee;
                              }
                            }
                            byte[][] r10 = new byte[1][];
                            system.fpc_initialize_array_dynarr(r10, 0);
                            r10[0] = tmp;
                            SBUtils.releaseArray(r10);
                            tmp = r10[0];
                          }
                        }
                        else {
                          if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP2)) {
                            handled = false;
                            for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                              try {
                                tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                                TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                ts.FTimestampType = TSBCMSTimestampType.cvtArchive2;
                                FValidationTimestamps.add_2(ts);
                                handled = true;
                                // When an archive v2 or v3 timestamp is present,
                                // FPreserveUnsignedAttributes is set. The flag is never reset in
                                // this method, so it stays true after a later reload without such
                                // timestamps.
                                FPreserveUnsignedAttributes = true;
                              }
                              catch (Exception ee) {
                                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                  throw ee;
                                }
                              }
                              byte[][] r11 = new byte[1][];
                              system.fpc_initialize_array_dynarr(r11, 0);
                              r11[0] = tmp;
                              SBUtils.releaseArray(r11);
                              tmp = r11[0];
                            }
                          }
                          else {
                            if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_ARCHIVETIMESTAMP3)) {
                              handled = false;
                              for (int j = 0; j <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                                try {
                                  tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(j));
                                  TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                  ts.FTimestampType = TSBCMSTimestampType.cvtArchive3;
                                  FValidationTimestamps.add_2(ts);
                                  handled = true;
                                  FPreserveUnsignedAttributes = true;
                                }
                                catch (Exception ee) {
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                byte[][] r12 = new byte[1][];
                                system.fpc_initialize_array_dynarr(r12, 0);
                                r12[0] = tmp;
                                SBUtils.releaseArray(r12);
                                tmp = r12[0];
                              }
                            }
                            else {
                              if (SBBufferUtils.compareContent(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNATURE_POLICY_STORE)) {
                                try {
                                  tmp = SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(0));
                                  FSignaturePolicyStore.setValue(tmp);
                                  FSignaturePolicyStore.setIncluded(true);
                                }
                                catch (Exception ee) {
                                  handled = false;
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                                byte[][] r13 = new byte[1][];
                                system.fpc_initialize_array_dynarr(r13, 0);
                                r13[0] = tmp;
                                SBUtils.releaseArray(r13);
                                tmp = r13[0];
                              }
                              else {
                                // An unknown OID is copied unchanged to the custom list below.
                                handled = false;
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        if (!handled) {
          // The custom entry is a deep copy of the OID and of every value. A multi-valued
          // attribute keeps all its values, even when only some failed.
          FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
          FCustomUnsignedAttributes.setAttribute(FCustomUnsignedAttributes.getCount() - 1, SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(i)));
          FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).clear();
          for (int b = 0; b <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getCount() - 1; b++) {
            FCustomUnsignedAttributes.getValue(FCustomUnsignedAttributes.getCount() - 1).add(SBBufferUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(i).getItem(b)));
          }
        }
      }
      // Signed properties are reset only after the whole unsigned pass. If that pass throws, the
      // previous signed values stay in place.
      FSigningCertificate.clear();
      // An OLE date of 0 marks "no signing time". It stays that way when the attribute is missing
      // or has a tag other than UTCTime (23) or GeneralizedTime (24).
      FSigningTime = SBDateUtils.dateTimeFromOADate(0);
      FContentType = SBUtils.emptyArray();
      FContentHints.setIncluded(false);
      FContentReference.setIncluded(false);
      FContentIdentifier = SBUtils.emptyArray();
      FCommitmentTypeIndication.clear();
      FSignerLocation.clear();
      FSignerAttributes.clear();
      FMessageDigest = SBUtils.emptyArray();
      clearContentTimestamps();
      // ASN.1 tag of the last value read, kept across attributes
      int t = 0;
      for (i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++) {
        boolean handled = true;
        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_TYPE)) {
          try {
            // Signed values are read without cloning, unlike the unsigned ones. The content-type
            // and content-identifier branches clone the decoded bytes before storing them.
            tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] r14 = new int[]{t};
            tmp = SBASN1Tree.asn1ReadSimpleValue(tmp, r14);
            t = r14[0];
            // Tag 6 is OBJECT IDENTIFIER. A content type of any other type is kept as a custom
            // attribute instead.
            if (t != 6) {
              handled = false;
            }
            else {
              FContentType = SBBufferUtils.cloneArray(tmp);
            }
          }
          catch (Exception ee) {
            handled = false;
            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
              throw ee;
            }
          }
          byte[][] r16 = new byte[1][];
          system.fpc_initialize_array_dynarr(r16, 0);
          r16[0] = tmp;
          SBUtils.releaseArray(r16);
          tmp = r16[0];
        }
        else {
          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_TIME)) {
            try {
              tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
              int[] r17 = new int[]{t};
              tmp = SBASN1Tree.asn1ReadSimpleValue(tmp, r17);
              t = r17[0];
              // A time with another tag still counts as handled, and the signing time stays at the
              // zero value.
              switch (t) {
                case 23 : FSigningTime = SBDateUtils.utcTimeToDateTime(SBUtils.stringOfBytes(tmp), false); break;
                case 24 : FSigningTime = SBDateUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(tmp)); break;
              }
            }
            catch (Exception ee) {
              handled = false;
              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                throw ee;
              }
            }
            byte[][] r18 = new byte[1][];
            system.fpc_initialize_array_dynarr(r18, 0);
            r18[0] = tmp;
            SBUtils.releaseArray(r18);
            tmp = r18[0];
          }
          else {
            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATE)) {
              try {
                tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                // The type is set before setValue, so the parser sees which ESS structure, v1 or
                // v2, to expect.
                FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
                FSigningCertificate.setValue(tmp);
              }
              catch (Exception ee) {
                handled = false;
                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                  throw ee;
                }
              }
              // A failed parse clears any partial state. If both v1 and v2 attributes are present,
              // the later one in attribute order wins.
              if (!handled) {
                FSigningCertificate.clear();
              }
              else {
                FSigningCertificate.setIncluded(true);
                FSigningCertificate.setSigned(true);
              }
            }
            else {
              if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNING_CERTIFICATEV2)) {
                try {
                  tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                  FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
                  FSigningCertificate.setValue(tmp);
                }
                catch (Exception ee) {
                  handled = false;
                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                    throw ee;
                  }
                }
                if (!handled) {
                  FSigningCertificate.clear();
                }
                else {
                  FSigningCertificate.setIncluded(true);
                  FSigningCertificate.setSigned(true);
                }
              }
              else {
                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_HINTS)) {
                  try {
                    tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                    FContentHints.setValue(tmp);
                    FContentHints.setIncluded(true);
                    FContentHints.setSigned(true);
                  }
                  catch (Exception ee) {
                    handled = false;
                    if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                      throw ee;
                    }
                  }
                }
                else {
                  if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MIME_TYPE)) {
                    try {
                      {
                        byte[] v = null;
                        v = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                        int[] r19 = new int[]{t};
                        v = SBASN1Tree.asn1ReadSimpleValue(v, r19);
                        t = r19[0];
                        // Tag 12 is UTF8String. FMimeType is not reset at the start of this
                        // method, so an earlier value stays when the attribute is missing.
                        if (t != 12) {
                          handled = false;
                        }
                        else {
                          FMimeType = SBStrUtils.utf8ToStr(v);
                        }
                      }
                    }
                    catch (Exception ee) {
                      handled = false;
                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                        throw ee;
                      }
                    }
                  }
                  else {
                    if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_IDENTIFIER)) {
                      {
                        byte[] v = null;
                        v = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                        int[] r20 = new int[]{t};
                        v = SBASN1Tree.asn1ReadSimpleValue(v, r20);
                        t = r20[0];
                        // Tag 4 is OCTET STRING.
                        if (t != 4) {
                          handled = false;
                        }
                        else {
                          FContentIdentifier = SBBufferUtils.cloneArray(v);
                        }
                        byte[][] r21 = new byte[1][];
                        system.fpc_initialize_array_dynarr(r21, 0);
                        r21[0] = v;
                        SBUtils.releaseArray(r21);
                        v = r21[0];
                      }
                    }
                    else {
                      if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_REFERENCE)) {
                        try {
                          tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                          FContentReference.setValue(tmp);
                          FContentReference.setIncluded(true);
                          FContentReference.setSigned(true);
                        }
                        catch (Exception ee) {
                          handled = false;
                          if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                            throw ee;
                          }
                        }
                      }
                      else {
                        if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNATURE_POLICY)) {
                          try {
                            tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                            FSignaturePolicy.setValue(tmp);
                            FSignaturePolicy.setIncluded(true);
                            FSignaturePolicy.setSigned(true);
                          }
                          catch (Exception ee) {
                            handled = false;
                            if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                              throw ee;
                            }
                          }
                        }
                        else {
                          if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_COMMITMENT_TYPE)) {
                            try {
                              // The commitment type takes the whole value set, not only the first
                              // item.
                              FCommitmentTypeIndication.setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(i));
                              FCommitmentTypeIndication.setIncluded(true);
                              FCommitmentTypeIndication.setSigned(true);
                            }
                            catch (Exception ee) {
                              handled = false;
                              if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                throw ee;
                              }
                            }
                          }
                          else {
                            if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_LOCATION)) {
                              try {
                                tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                FSignerLocation.setValue(tmp);
                                FSignerLocation.setIncluded(true);
                                FSignerLocation.setSigned(true);
                              }
                              catch (Exception ee) {
                                handled = false;
                                if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                  throw ee;
                                }
                              }
                            }
                            else {
                              if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTES) || SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2)) {
                                try {
                                  // Both OIDs share one parser; the version records which OID was
                                  // seen.
                                  if (!SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_SIGNER_ATTRIBUTESV2)) {
                                    FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion1);
                                  }
                                  else {
                                    FSignerAttributes.setVersion(TSBCMSSignerAttributesVersion.saVersion2);
                                  }
                                  tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                  FSignerAttributes.setValue(tmp);
                                  FSignerAttributes.setIncluded(true);
                                  FSignerAttributes.setSigned(true);
                                }
                                catch (Exception ee) {
                                  handled = false;
                                  if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                    throw ee;
                                  }
                                }
                              }
                              else {
                                if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_CONTENT_TIMESTAMP)) {
                                  // Each content timestamp is parsed separately. The attribute
                                  // counts as handled if at least one value parsed.
                                  handled = false;
                                  for (int j = 0; j <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j++) {
                                    try {
                                      tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j);
                                      TElCMSTimestamp ts = new TElCMSTimestamp(this, tmp);
                                      ts.FTimestampType = TSBCMSTimestampType.cvtContent;
                                      FContentTimestamps.add_2(ts);
                                      handled = true;
                                    }
                                    catch (Exception ee) {
                                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                        throw ee;
                                      }
                                    }
                                  }
                                }
                                else {
                                  if (SBBufferUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), SBConstants.SB_OID_MESSAGE_DIGEST)) {
                                    try {
                                      tmp = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
                                      int[] r22 = new int[1];
                                      // The digest is unwrapped from its attribute encoding, and t
                                      // receives the tag.
                                      byte[] r23 = SBASN1Tree.unformatAttributeValue(tmp, r22);
                                      t = r22[0];
                                      FMessageDigest = r23;
                                    }
                                    catch (Exception ee) {
                                      if (SBBaseClasses.defaultExceptionHandler(ee, "")) {
                                        throw ee;
                                      }
                                    }
                                    // the message digest is also kept among the custom signed attributes
                                    handled = false;
                                  }
                                  else {
                                    handled = false;
                                  }
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        if (!handled) {
          // The copy has the same deep-copy rules as the unsigned list above. Attribute order
          // among custom entries follows the signer's order.
          FCustomSignedAttributes.setCount(FCustomSignedAttributes.getCount() + 1);
          FCustomSignedAttributes.setAttribute(FCustomSignedAttributes.getCount() - 1, SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i)));
          FCustomSignedAttributes.getValue(FCustomSignedAttributes.getCount() - 1).clear();
          for (int b = 0; b <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; b++) {
            FCustomSignedAttributes.getValue(FCustomSignedAttributes.getCount() - 1).add(SBBufferUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(b)));
          }
        }
      }
    } catch (Throwable undeclared$) {
      // Checked exceptions rethrown from the handlers are passed on unchanged through rethrow$.
      throw rethrow$(undeclared$);
    }
  }
}
