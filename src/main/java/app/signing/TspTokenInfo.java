/*
 * Holds the fields of one timestamp token: the CMS token bytes, the hash algorithm name, the
 * serial number, the time, the TSA URI, the accuracy, the policy values and the signer's issuer,
 * serial and subject key ID. loadFromInfo fills most of them from a parsed TElClientTSPInfo,
 * copyFrom copies them from another TspTokenInfo, and reset restores the field defaults. The
 * stored signer fields drive findCertificate, and matchesCms compares the stored CMS bytes with
 * those of another parsed token. matchIndex and lookupIndex are only set from outside; reset and
 * loadFromInfo put both back to -1, while copyFrom resets only matchIndex.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBGeneralName;
import obnorix.PKI.TSBCMSTimestampType;

/**
 * Information about a particular timestamping token.
 *
 */
public class TspTokenInfo extends Item {
  protected byte[] cmsToken = CoreUtils.emptyBytes();
  protected String hashAlgorithm = "";
  protected byte[] serialNumber = CoreUtils.emptyBytes();
  protected Date time = CoreUtils.defaultDate();
  protected String tsaUri = "";
  protected long accuracy = 0L;
  /**
   * These initial values (version 3, policyFlag 1, the rest empty or zero) are repeated in reset,
   * so the two must be changed together.
   */
  protected int version = 3;
  protected int nonceFlag = 0;
  protected int timestampType = 0;
  protected int extraFlag = 0;
  protected int policyFlag = 1;
  protected String policyId = "";
  protected String signerIssuer = "";
  protected byte[] signerSerial = CoreUtils.emptyBytes();
  protected byte[] signerSubjectKeyId = CoreUtils.emptyBytes();
  /**
   * Both indexes start at -1, and the reloading methods set them back to -1.
   */
  protected int matchIndex = -1;
  protected int lookupIndex = -1;

  /**
   * Finds the first certificate that matches the item.
   *
   * @param storage a storage where to search.
   * @return the matching certificate.
   */
  public TElX509Certificate findCertificate(TElCustomCertStorage storage) {
    TElX509Certificate certificate = (TElX509Certificate) (null);
    TElCertificateLookup lookup = new TElCertificateLookup();
    try {
      // Criteria and options are cleared first so that only the branch chosen below decides what
      // the lookup matches on.
      lookup.setCriteria(0);
      lookup.setOptions((short) 0);
      byte[] keyId = this.signerSubjectKeyId;
      // A non-empty subject key ID takes priority and is the only criterion; when it is null or
      // empty, the search falls back to the issuer DN plus the serial number.
      if ((((keyId) != null ? keyId.length : 0) > 0)) {
        lookup.setSubjectKeyIdentifier(keyId);
        lookup.setCriteria(128);
      } else {
        lookup.getIssuerRDN().loadFromDNString(this.signerIssuer, true);
        lookup.setSerialNumber(this.signerSerial);
        lookup.setCriteria(1025);
        lookup.setOptions((short) 3);
      }
      // findFirst yields -1 when nothing matches, which leaves the result null; only the first
      // match is returned.
      int index = storage.findFirst(lookup);
      if ((index != -1)) {
        certificate = storage.getCertificate(index);
      }
    } finally {
      // The lookup object is released even if the search throws.
      CoreUtils.ignore(lookup);
    }
    return certificate;
  }

  /**
   * The timestamp type.
   */
  public void setTimestampType(int value) {
    this.timestampType = value;
  }

  @Override
  public void copyFrom(Item value) {
    // A null source clears this item through reset instead of failing.
    if ((value == null)) {
      this.reset();
    } else {
      // A source of any other item type throws before anything is copied; the base fields are
      // copied before the token fields.
      if (!((value instanceof TspTokenInfo))) {
        CoreUtils.throwInvalidObjectType();
      }
      super.copyFrom(value);
      // Arrays and the Date are assigned by reference, so the copy and its source share them;
      // lookupIndex is not copied and keeps its current value.
      this.cmsToken = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).cmsToken;
      this.hashAlgorithm = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).hashAlgorithm;
      this.serialNumber = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).serialNumber;
      this.time = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).time;
      this.tsaUri = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).tsaUri;
      this.accuracy = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).accuracy;
      this.nonceFlag = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).nonceFlag;
      this.version = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).version;
      this.extraFlag = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).extraFlag;
      this.timestampType = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).timestampType;
      this.policyFlag = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).policyFlag;
      this.policyId = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).policyId;
      this.signerIssuer = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).signerIssuer;
      this.signerSerial = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).signerSerial;
      this.signerSubjectKeyId = (value instanceof TspTokenInfo ? (TspTokenInfo) (value) : null).signerSubjectKeyId;
      this.matchIndex = -1;
    }
  }

  /**
   * The hash algorithm used when creating the timestamp.
   */
  public void setHashAlgorithm(String value) {
    this.hashAlgorithm = value;
  }

  /**
   * The signing time.
   */
  public void setTime(Date value) {
    this.time = value;
  }

  public void loadFromInfo(TElClientTSPInfo tspInfo) {
    if ((tspInfo == null)) {
      return;
    }
    // The version, policy, nonce and type fields are left as they are, since the info object is
    // not read for them here.
    this.cmsToken = tspInfo.getCMS();
    this.hashAlgorithm = HashAlgorithms.hashAlgorithmName(tspInfo.getHashAlgorithm());
    this.serialNumber = tspInfo.getSerialNumber();
    this.time = tspInfo.getTime();
    // tsaUri is filled only when the TSA name is set, non-empty and of URI type; a directory or
    // DNS name gives an empty string.
    if ((!(tspInfo.getTSANameSet()) || tspInfo.getTSAName().getIsEmpty() || (tspInfo.getTSAName().getNameType() != TSBGeneralName.gnUniformResourceIdentifier))) {
      this.tsaUri = "";
    } else {
      this.tsaUri = tspInfo.getTSAName().getUniformResourceIdentifier();
    }
    // The three accuracy parts are combined into microseconds, e.g. 2 s, 5 ms and 7 µs give
    // 2*1000000 + 5*1000 + 7 = 2005007; an unset accuracy gives 0.
    this.accuracy = (tspInfo.getAccuracySet() ? ((tspInfo.getAccuracySec() * 1000000) + ((tspInfo.getAccuracyMilli() * 1000) + tspInfo.getAccuracyMicro())) : 0L);
    this.signerIssuer = tspInfo.getSignerIssuerRDN();
    this.signerSerial = tspInfo.getSignerSerialNumber();
    this.signerSubjectKeyId = tspInfo.getSignerSubjectKeyIdentifier();
    // The indexes are cleared because they described the data that was just replaced.
    this.matchIndex = -1;
    this.lookupIndex = -1;
  }

  public void setTimestampKind(TSBCMSTimestampType value) {
    // Maps the CMS timestamp kind to the stored code: generic 3, ESC 4, content 5, certs and CRLs
    // 6, archive 7, archive2 8, archive3 9; null or any other value gives 0.
    int kind = 0;
    if ((value != null)) {
      if ((value == TSBCMSTimestampType.cvtGeneric)) {
        kind = 3;
      } else {
        if ((value == TSBCMSTimestampType.cvtESC)) {
          kind = 4;
        } else {
          if ((value == TSBCMSTimestampType.cvtCertsAndCRLs)) {
            kind = 6;
          } else {
            if ((value == TSBCMSTimestampType.cvtArchive)) {
              kind = 7;
            } else {
              if ((value == TSBCMSTimestampType.cvtArchive2)) {
                kind = 8;
              } else {
                if ((value == TSBCMSTimestampType.cvtArchive3)) {
                  kind = 9;
                } else {
                  if ((value == TSBCMSTimestampType.cvtContent)) {
                    kind = 5;
                  }
                }
              }
            }
          }
        }
      }
    }
    this.timestampType = kind;
  }

  /**
   * Cms token, in bytes.
   */
  public byte[] getCmsToken() {
    return this.cmsToken;
  }

  @Override
  public Item newInstance() {
    return new TspTokenInfo();
  }

  /**
   * The policy flag.
   */
  public void setPolicyFlag(int value) {
    this.policyFlag = value;
  }

  /**
   * The URI of the timestamping authority.
   */
  public void setTsaUri(String value) {
    this.tsaUri = value;
  }

  public boolean matchesCms(TElClientTSPInfo info) {
    // True only when the parsed token's CMS bytes equal the stored cmsToken; info must not be
    // null, since its getCMS is called directly.
    return (SBBufferUtils.compareMem(info.getCMS(), this.cmsToken));
  }

  /**
   * The hash algorithm used when creating the timestamp.
   */
  public String getHashAlgorithm() {
    return this.hashAlgorithm;
  }

  /**
   * The version number.
   */
  public void setVersion(int value) {
    this.version = value;
  }

  /**
   * The policy ID.
   */
  public void setPolicyId(String value) {
    this.policyId = value;
  }

  /**
   * The nonce flag.
   */
  public void setNonceFlag(int value) {
    this.nonceFlag = value;
  }

  /**
   * The serial number of the timestamp, in bytes.
   */
  public byte[] getSerialNumber() {
    return this.serialNumber;
  }

  /**
   * The signing time.
   */
  public String getTimeString() {
    // The stored Date is formatted through CoreUtils.dateToString; the Date itself is only
    // accessible through setTime.
    return CoreUtils.dateToString(this.time);
  }

  public void setMatchIndex(int value) {
    this.matchIndex = value;
  }

  /**
   * The URI of the timestamping authority.
   */
  public String getTsaUri() {
    return this.tsaUri;
  }

  public void setLookupIndex(int value) {
    this.lookupIndex = value;
  }

  /**
   * The accuracy, expressed in microseconds.
   */
  public long getAccuracy() {
    return this.accuracy;
  }

  /**
   * The timestamp type.
   */
  public int getTimestampType() {
    return this.timestampType;
  }

  /**
   * The policy flag.
   */
  public int getPolicyFlag() {
    return this.policyFlag;
  }

  /**
   * The version number.
   */
  public int getVersion() {
    return this.version;
  }

  /**
   * The nonce flag.
   */
  public int getNonceFlag() {
    return this.nonceFlag;
  }

  /**
   * The policy ID.
   */
  public String getPolicyId() {
    return this.policyId;
  }

  public int getMatchIndex() {
    return this.matchIndex;
  }

  public int getLookupIndex() {
    return this.lookupIndex;
  }

  /**
   * Restores every field to its initializer value, including both indexes at -1.
   */
  public void reset() {
    this.cmsToken = CoreUtils.emptyBytes();
    this.hashAlgorithm = "";
    this.serialNumber = CoreUtils.emptyBytes();
    this.time = CoreUtils.defaultDate();
    this.tsaUri = "";
    this.accuracy = 0L;
    this.version = 3;
    this.nonceFlag = 0;
    this.timestampType = 0;
    this.extraFlag = 0;
    this.policyFlag = 1;
    this.policyId = "";
    this.signerIssuer = "";
    this.signerSerial = CoreUtils.emptyBytes();
    this.signerSubjectKeyId = CoreUtils.emptyBytes();
    this.matchIndex = -1;
    this.lookupIndex = -1;
  }

  /**
   * The signer issuer.
   */
  public String getSignerIssuer() {
    return this.signerIssuer;
  }

  /**
   * The signer's certificate serial number, in bytes.
   */
  public byte[] getSignerSerial() {
    return this.signerSerial;
  }

  /**
   * The signer key ID, in bytes.
   */
  public byte[] getSignerSubjectKeyId() {
    return this.signerSubjectKeyId;
  }
}
