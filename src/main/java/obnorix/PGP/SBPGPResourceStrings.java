/*
 * User-facing message texts for the OpenPGP code, kept as string constants so that every error
 * raised for the same condition has the same wording. Most are complete sentences. Those
 * containing %s or %d are format templates: a file name or a number has to be filled in before the
 * text is shown.
 */
package obnorix.PGP;

final public class SBPGPResourceStrings 
{

  /**
   * The text states that self-extractable output and armoring cannot be combined.
   */
  public final static String SPGPArmoringNotSupported = "Self-extractable files do not support armoring"; 
  public final static String SPGPBadDecryptedKey = "Bad decrypted key"; 
  /**
   * The text tells the user to remove the secret key before the public key it is bound to.
   */
  public final static String SPGPBoundToSecretKey = "This public key is bound to secret key. Please remove the secret key first."; 
  public final static String SPGPDataSizeTooLarge = "Data size is to large"; 
  public final static String SPGPDecompressionFailed = "Decompression failed"; 
  public final static String SPGPDecryptionFailed = "Decryption failed (secret key mismatch?)"; 
  /**
   * Format template: %s takes the name of the file that could not be opened.
   */
  public final static String SPGPFailedToOpenFile = "Failed to open %s"; 
  public final static String SPGPInconsistentPublicAndSecretKeys = "Inconsistent public and secret keys"; 
  public final static String SPGPIndexOutOfBounds = "Index out of bounds"; 
  /**
   * Format template: %d takes a numeric code for the internal failure, shown in square brackets.
   */
  public final static String SPGPInternalException = "Internal exception [%d]"; 
  public final static String SPGPInvalidArmor = "Invalid armor"; 
  public final static String SPGPInvalidCRC = "Invalid CRC"; 
  public final static String SPGPInvalidData = "Invalid data"; 
  public final static String SPGPInvalidEncryptionAlgorithm = "Invalid encryption algorithm"; 
  public final static String SPGPInvalidHeaderLine = "Invalid header line"; 
  public final static String SPGPInvalidInitialVector = "Invalid initial vector"; 
  public final static String SPGPInvalidKeyData = "Invalid PGP key data"; 
  /**
   * Covers a string-to-key specifier that lacks the data needed to derive the key material.
   */
  public final static String SPGPInvalidKeyS2K = "Invalid S2K: Not enough data to calculate key material."; 
  public final static String SPGPInvalidKeySize = "Invalid key size"; 
  public final static String SPGPInvalidKeyUsage = "Invalid key usage"; 
  public final static String SPGPInvalidKeyVersion = "Invalid key version"; 
  public final static String SPGPInvalidKeyringPacketSequence = "Invalid keyring packet sequence"; 
  public final static String SPGPInvalidMPInt = "Invalid multi-precision integer"; 
  public final static String SPGPInvalidPacket = "Invalid PGP packet"; 
  public final static String SPGPInvalidPacketData = "Invalid packet data"; 
  public final static String SPGPInvalidPacketSequence = "Invalid packet sequence"; 
  public final static String SPGPInvalidPacketType = "Invalid PGP packet type"; 
  public final static String SPGPInvalidPadding = "Invalid PKCS1 padding"; 
  public final static String SPGPInvalidParameter = "Invalid parameter"; 
  public final static String SPGPInvalidPassword = "Invalid password"; 
  public final static String SPGPInvalidPublicKeyPacketSequence = "Invalid public key packet sequence"; 
  public final static String SPGPInvalidResyncSize = "Invalid resync data size"; 
  public final static String SPGPInvalidS2KType = "Invalid S2K type"; 
  public final static String SPGPInvalidSecretKeyPacketSequence = "Invalid secret key packet sequence"; 
  public final static String SPGPInvalidSignData = "Invalid sign data"; 
  public final static String SPGPInvalidSignature = "Invalid signature"; 
  public final static String SPGPInvalidSignatureSubpacket = "Invalid signature subpacket"; 
  public final static String SPGPInvalidSignatureSubpackets = "Invalid signature subpackets"; 
  public final static String SPGPInvalidSignatureType = "Invalid signature type"; 
  public final static String SPGPInvalidSigningAlgorithm = "Invalid signing algorithm"; 
  public final static String SPGPInvalidSymmetricKey = "Invalid symmetric key"; 
  public final static String SPGPInvalidTypeCast = "Invalid type cast"; 
  public final static String SPGPInvalidX509Certificate = "Invalid X.509 certificate"; 
  public final static String SPGPKeyAlreadyPrepared = "Key is already prepared for the cryptographic operation"; 
  public final static String SPGPKeyDataNotSet = "Key data not set"; 
  public final static String SPGPKeyDoesNotMatchSignature = "Key does not match signature"; 
  /**
   * Together with the next message, this covers both wrong orders of key generation: starting it
   * twice, or using it without starting it.
   */
  public final static String SPGPKeyIsAlreadyBeingGenerated = "Key is already being generated"; 
  /**
   * The text itself tells callers to call BeginGenerate() first.
   */
  public final static String SPGPKeyIsNotBeingGenerated = "Key is not being generated, use BeginGenerate() method"; 
  public final static String SPGPKeyIsReadOnly = "Cannot modify key"; 
  public final static String SPGPKeyNotExportable = "Private key material is not exportable"; 
  public final static String SPGPKeyPrivateKeyNotAvailable = "Private key is not available"; 
  public final static String SPGPKeyringNotAssigned = "Keyring property is not assigned"; 
  public final static String SPGPMessageWasTampered = "Message was tampered"; 
  /**
   * This and the next message require names on every input stream and on the output stream.
   */
  public final static String SPGPNoAnonymousInputStreams = "All input streams must have corresponding names"; 
  public final static String SPGPNoAnonymousOutputStream = "The output stream must have some name"; 
  public final static String SPGPNoDataToSign = "No data to sign"; 
  public final static String SPGPNoKeyForDecryption = "No appropriate OpenPGP secret key for decryption found"; 
  public final static String SPGPNoKeyForEncryption = "No suitable OpenPGP public key for encryption found"; 
  public final static String SPGPNoPublicKeyFound = "No public key found"; 
  public final static String SPGPNoSecretKeyFound = "No secret key found"; 
  public final static String SPGPNoSecretKeys = "No secret keys"; 
  public final static String SPGPSignatureDataNotSet = "Signature isn't filled properly"; 
  public final static String SPGPSignatureReadOnly = "Signature is in read-only state"; 
  public final static String SPGPSigningFailed = "Signing failed (secret key mismatch/passphrase not provided?)"; 
  /**
   * Format template: %d takes the block type value, shown in square brackets.
   */
  public final static String SPGPUnexpectedBlockType = "Unexpected block type: [%d]"; 
  public final static String SPGPUnexpectedCharacter = "Unexpected character"; 
  public final static String SPGPUnexpectedEndOfData = "Unexpected end of data"; 
  public final static String SPGPUnexpectedEndOfPacket = "Unexpected end of packet"; 
  public final static String SPGPUnexpectedPacket = "Unexpected packet"; 
  /**
   * Like the unexpected-block message, %d takes the block type value.
   */
  public final static String SPGPUnknownBlockType = "Unknown block type: [%d]"; 
  /**
   * Format template: %d takes the compression algorithm number.
   */
  public final static String SPGPUnknownCompressionAlgorithm = "Unknown compression algorithm: [%d]"; 
  public final static String SPGPUnknownDataType = "Unknown data type"; 
  public final static String SPGPUnknownKeyAlgorithm = "Unknown Public Key algorithm"; 
  public final static String SPGPUnknownKeyVersion = "Unknown PGP key version"; 
  public final static String SPGPUnknownPacketVersion = "Unknown PGP packet version"; 
  public final static String SPGPUnknownSignatureAlgorithm = "Unknown PGP signature algorithm"; 
  public final static String SPGPUnknownSignatureSubpacket = "Unknown signature subpacket"; 
  public final static String SPGPUnknownSignatureVersion = "Unknown PGP signature version"; 
  public final static String SPGPUnsupportedEllipticCurve = "Unsupported elliptic curve"; 
  public final static String SPGPUnsupportedHashAlgorithm = "Unsupported hash algorithm"; 
  public final static String SPGPUnsupportedKeyMaterial = "Unsupported key material"; 
  public final static String SPGPUnsupportedS2KType = "Unsupported S2K type"; 
  /**
   * Format template: %d takes the stream cipher algorithm number.
   */
  public final static String SPGPUnsupportedStreamAlgorithm = "Unsupported stream cipher algorithm : %d"; 
  public final static String SPGPUnsupportedSymmetricAlgorithm = "Unsupported symmetric algorithm"; 
  public final static String SPGPUnsupportedVersion = "Unsupported version"; 
  
  public SBPGPResourceStrings()
  {
    super();
  }

}
