/*
 * Exposes the settings of a strong-encryption extension object as typed properties, and every
 * value is read from and written to that extension. Each boolean option is a single bit of its
 * flags word, and changing one keeps the other bits. Because setEncryptionAlgorithm also resets
 * the key length, set the algorithm before any custom key length.
 */
package obnorix.ZIP;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

/**
 * Holds information about Strong Encryption.
 */
public class TElZipStrongEncryptionInfo extends TObject {

  protected TElZipEntityStrongEncryptionExtension FStrongEncryptionExtension = new TElZipEntityStrongEncryptionExtension();

  /**
   * Specifies entry encryption algorithm.
   */
  public final int getEncryptionAlgorithm() {
    return FStrongEncryptionExtension.getAlgorithmID();
  }

  /**
   * Each algorithm ID gets a default key length, replacing whatever length was set before: for
   * example, setEncryptionAlgorithm(0x6610) leaves getKeyLength at 256, 0x6603 at 192, and an ID
   * not listed at 128.
   */
  public final void setEncryptionAlgorithm(int value) {
    FStrongEncryptionExtension.setAlgorithmID(value);

    switch (value) {
      case 0x6601:
      case 0x6602:
      case 0x6702:
        FStrongEncryptionExtension.setKeyLength(64);
        break;
      case 0x6603:
      case 0x660F:
        FStrongEncryptionExtension.setKeyLength(192);
        break;
      case 0x6610:
        FStrongEncryptionExtension.setKeyLength(256);
        break;
      default:
        FStrongEncryptionExtension.setKeyLength(128);
    }
  }

  /**
   * Encryption key length in bits.
   */
  public final int getKeyLength() {
    return FStrongEncryptionExtension.getKeyLength();
  }

  public final void setKeyLength(int value) {
    FStrongEncryptionExtension.setKeyLength(value);
  }

  /**
   * Use 'password' encryption mode when set to true.
   */
  public final boolean getUsePassword() {
    // Flag value 1; the values 2 and 0x4000 belong to the certificate and Triple DES options.
    return (FStrongEncryptionExtension.getFlags() & 1) != 0;
  }

  public final void setUsePassword(boolean value) {
    if (!value) {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          & (~1));
    } else {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          | 1);
    }
  }

  /**
   * Use 'certificates' encryption mode when set to true.
   */
  public final boolean getUseCertificates() {
    return (FStrongEncryptionExtension.getFlags() & 2) != 0;
  }

  public final void setUseCertificates(boolean value) {
    if (!value) {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          & (~2));
    } else {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          | 2);
    }
  }

  /**
   * Use OAEP mode when encrypting with certificates.
   */
  public final boolean getUseOAEP() {
    // The sense is inverted: a clear 0x100 bit means OAEP is used, so a flags word of 0 reports
    // true and setUseOAEP(false) sets the bit.
    return (FStrongEncryptionExtension.getFlags() & 0x100) == 0;
  }

  public final void setUseOAEP(boolean value) {
    if (!value) {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          | 0x100);
    } else {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          & (~0x100));
    }
  }

  /**
   * Use Triple DES increased key length
   */
  public final boolean getUse3DES() {
    return (FStrongEncryptionExtension.getFlags() & 0x4000) != 0;
  }

  public final void setUse3DES(boolean value) {
    if (!value) {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          & (~0x4000));
    } else {
      FStrongEncryptionExtension.setFlags(FStrongEncryptionExtension
          .getFlags()
          | 0x4000);
    }
  }

  @Override
  public void Destroy() {
    // freeAndNil takes a one-slot array so it can free the extension and store null back, and the
    // field is then reread from the slot.
    Object[] extension = {FStrongEncryptionExtension};
    SBUtils.freeAndNil(extension);
    FStrongEncryptionExtension = (TElZipEntityStrongEncryptionExtension) extension[0];
    super.Destroy();
  }

  /**
   * Copies through the extension's own assign, so source must be non-null; each object keeps its
   * own extension instance.
   */
  public final void assign(TElZipStrongEncryptionInfo source) {
    FStrongEncryptionExtension.assign(source.FStrongEncryptionExtension);
  }
}
