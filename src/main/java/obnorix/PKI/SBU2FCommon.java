/*
 * Builds and parses the binary messages and JSON envelopes of U2F registration and authentication,
 * and checks the ECDSA signatures carried in device responses. On the binary side,
 * u2FFormatRequestMessageFrame wraps a payload in a 7-byte header and
 * u2FGetStatusCodeFromResponseMessageFrame reads the trailing status word. Format and parse pairs
 * lay out or split the hashed challenge, application id, key handle, certificate and signature
 * fields. The two verify methods rebuild a digest over those same fields and check it against
 * either the attestation certificate key or the user's 65-byte point. On the JSON side, request
 * and response objects are written and read in two JS API layouts: loaders pick U2F_JSAPI_v1_0 or
 * U2F_JSAPI_v1_1 from which fields are present, and savers emit the layout they are given. Every
 * method is static, all fields are final constants, and methods with several results return them
 * through one-element arrays.
 */
package obnorix.PKI;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;

/**
 * Holds U2F constants, error codes, message texts and static helpers; it declares no instance
 * fields, so each method works only on its arguments.
 */
public final class SBU2FCommon
{

  /**
   * Byte lengths of the challenge digest, the application digest and each EC coordinate; the
   * format methods copy exactly this many bytes out of each digest.
   */
  static final byte U2F_CHAL_SIZE = 32;
  static final byte U2F_APPID_SIZE = 32;
  static final byte U2F_EC_KEY_SIZE = 32;
  /**
   * Computes 32 * 2 + 1 = 65: one prefix byte followed by the X and Y coordinates.
   * u2FParseRegistrationResponseMessage copies this many key bytes and
   * u2FVerifyAuthenticationSignature requires exactly this length.
   */
  static final byte U2F_EC_POINT_SIZE = (byte) ((int) ((byte) ((int) U2F_EC_KEY_SIZE * (int) (byte) 2)) + (int) (byte) 1);
  /**
   * Counter width in bytes; together with the presence byte it forms the 5-byte prefix of an
   * authentication response.
   */
  static final byte U2F_CTR_SIZE = 4;
  public static final byte U2F_REGISTER_HASH_ID = (byte) 0;
  static final byte U2F_POINT_UNCOMPRESSED = (byte) 4;
  static final byte U2F_MAX_EC_SIG_SIZE = (byte) 72;
  static final short U2F_MAX_ATT_CERT_SIZE = (short) 2048;
  /**
   * Stored as a signed byte, so it reads as -128 unless masked with 255, which gives 128.
   */
  static final byte U2F_MAX_KH_SIZE = (byte) -128;
  public static final byte U2F_CMD_REGISTER = (byte) 1;
  public static final byte U2F_CMD_AUTHENTICATE = (byte) 2;
  public static final byte U2F_CMD_VERSION = (byte) 3;
  public static final byte U2F_CMD_CHECK_REGISTER = (byte) 4;
  public static final byte U2F_CMD_AUTHENTICATE_BATCH = (byte) 5;
  /**
   * Read unsigned, the vendor command range runs from 192 (0xC0) to 255 (0xFF); comparing raw
   * signed bytes against these needs masking first.
   */
  public static final byte U2F_CMD_VENDOR_FIRST = (byte) -64;
  public static final byte U2F_CMD_VENDOR_LAST = (byte) -1;
  public static final byte U2F_AUTH_ENFORCE = (byte) 3;
  public static final byte U2F_AUTH_CHECK_ONLY = (byte) 7;
  public static final byte U2F_AUTH_FLAG_TUP = (byte) 1;
  /**
   * As an unsigned 16-bit word this is 0x9000 (36864); a frame ending in bytes 0x90 0x00 yields
   * it. The other status words below are 0x6A80, 0x6985, 0x6986 and 0x6D00.
   */
  public static final short U2F_SW_NO_ERROR = (short) -28672;
  public static final short U2F_SW_WRONG_DATA = (short) 27264;
  public static final short U2F_SW_CONDITIONS_NOT_SATISFIED = (short) 27013;
  public static final short U2F_SW_COMMAND_NOT_ALLOWED = (short) 27014;
  public static final short U2F_SW_INS_NOT_SUPPORTED = (short) 27904;
  /**
   * Required first byte of every registration response; u2FParseRegistrationResponseMessage
   * rejects any other value.
   */
  public static final byte U2F_REGISTER_ID = (byte) 5;
  public static final String U2F_VERSION = "U2F_V2";
  /**
   * Values for the client data "typ" field written by u2FJSONFormatClientData for registration and
   * for authentication.
   */
  public static final String U2F_REGISTER_TYPE = "navigator.id.finishEnrollment";
  public static final String U2F_AUTHENTICATE_TYPE = "navigator.id.getAssertion";
  /**
   * The error codes below are this facility plus one flag: 0x22000 + 0x800 gives the 0x228xx
   * general errors, + 0x900 the 0x229xx server errors, + 0x930 the server codes wrapping JS API
   * errors, and + 0xA00 the 0x22Axx client errors.
   */
  public static final int ERROR_FACILITY_U2F = 0x22000;
  public static final short ERROR_U2F_ERROR_FLAG = (short) 2048;
  public static final short ERROR_U2F_SERVER_ERROR_FLAG = (short) 2304;
  public static final short ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG = (short) 2352;
  public static final short ERROR_U2F_CLIENT_ERROR_FLAG = (short) 2560;
  /**
   * One bit per transport, so several can share one short; u2FJSONLoadRegisteredKey and
   * u2FJSONSaveRegisteredKey map them to and from "bt", "ble", "nfc" and "usb".
   */
  public static final short uftBT = (short) 1;
  public static final short uftBLE = (short) 2;
  public static final short uftNFC = (short) 4;
  public static final short uftUSB = (short) 8;
  public static final short MAX_U2F_DEVICE_LOCK_TIME = (short) 30000;
  /**
   * The two JSON layouts: v1_0 puts appID and challenge inside each sign request, while v1_1 puts
   * them at the top level and lists keys under registeredKeys.
   */
  public static final short U2F_JSAPI_v1_0 = (short) 1;
  public static final short U2F_JSAPI_v1_1 = (short) 2;
  /**
   * JS API error numbers as carried in a JSON errorCode; u2FJSAPIErrorToServerError maps each one
   * to a server code.
   */
  public static final int SB_U2F_JSAPI_ERROR_OK = 0;
  public static final int SB_U2F_JSAPI_ERROR_OTHER_ERROR = 1;
  public static final int SB_U2F_JSAPI_ERROR_BAD_REQUEST = 2;
  public static final int SB_U2F_JSAPI_ERROR_CONFIGURATION_UNSUPPORTED = 3;
  public static final int SB_U2F_JSAPI_ERROR_DEVICE_INELIGIBLE = 4;
  public static final int SB_U2F_JSAPI_ERROR_TIMEOUT = 5;
  public static final int SB_U2F_SERVER_ERROR_OK = 0;
  public static final int SB_U2F_SERVER_ERROR_NO_USERINFO = 0x22901;
  public static final int SB_U2F_SERVER_ERROR_WRONG_CLIENT_DATATYPE = 0x22902;
  public static final int SB_U2F_SERVER_ERROR_UNKNOWN_CHALLENGE = 0x22903;
  public static final int SB_U2F_SERVER_ERROR_WRONG_APPID = 0x22904;
  public static final int SB_U2F_SERVER_ERROR_INVALID_SIGNATURE = 0x22905;
  public static final int SB_U2F_SERVER_ERROR_ATTESTATION_CERT_NOT_VALID = 0x22906;
  public static final int SB_U2F_SERVER_ERROR_ATTESTATION_CERT_NOT_ACCEPTED = 0x22907;
  public static final int SB_U2F_SERVER_ERROR_KEY_ALREADY_REGISTERED = 0x22908;
  public static final int SB_U2F_SERVER_ERROR_AUTH_REPLAY_DETECTED = 0x2290a;
  public static final int SB_U2F_SERVER_ERROR_BAD_RESPONSE = 0x2290b;
  public static final int SB_U2F_SERVER_ERROR_BAD_CLIENT_DATA = 0x2290c;
  public static final int SB_U2F_SERVER_ERROR_BAD_SIGNATURE = 0x2290d;
  public static final int SB_U2F_SERVER_ERROR_BAD_REGISTRATION_DATA = 0x2290e;
  public static final int SB_U2F_SERVER_ERROR_BAD_SIGNATURE_DATA = 0x2290f;
  /**
   * Each equals 0x22930 plus the matching JS API error number; for example, timeout 5 becomes
   * 0x22935.
   */
  public static final int SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR = 0x22931;
  public static final int SB_U2F_SERVER_ERROR_CLIENT_BAD_REQUEST = 0x22932;
  public static final int SB_U2F_SERVER_ERROR_CLIENT_CONFIGURATION_UNSUPPORTED = 0x22933;
  public static final int SB_U2F_SERVER_ERROR_CLIENT_DEVICE_INELIGIBLE = 0x22934;
  public static final int SB_U2F_SERVER_ERROR_CLIENT_TIMEOUT = 0x22935;
  public static final int SB_U2F_SERVER_ERROR_UNKNOWN_KEY = 0x22909;
  public static final int SB_U2F_CLIENT_ERROR_WINK_NOT_SUPPORTED = 0x22a02;
  public static final int SB_U2F_CLIENT_ERROR_DEVICE_NOT_OPEN = 0x22a01;
  public static final int SB_U2F_CLIENT_ERROR_INVALID_DEVICE_LOCK_TIME = 0x22a03;
  public static final int SB_U2F_CLIENT_ERROR_DEVICE_REPORTED_ERROR = 0x22a04;
  public static final int SB_U2F_CLIENT_ERROR_NO_REGISTERED_DEVICE_FOUND = 0x22a05;
  public static final int SB_U2F_CLIENT_ERROR_NO_U2F_DEVICES = 0x22a06;
  public static final int SB_U2F_CLIENT_ERROR_U2F_DEVICE_NOT_CHOSEN = 0x22a07;
  public static final int SB_U2F_CLIENT_ERROR_UNSUPPORTED_PROTOCOL_VERSION = 0x22a08;
  /**
   * General errors raised by the binary and JSON parsers in this class through EElU2FError or
   * EElU2FJSAPIError.
   */
  public static final int SB_U2F_ERROR_INDEX_OUT_OF_BOUNDS = 0x22801;
  public static final int SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA = 0x22802;
  public static final int SB_U2F_ERROR_REGISTRATION_RESPONSE_DATA_TOO_SMALL = 0x22803;
  public static final int SB_U2F_ERROR_AUTH_RESPONSE_DATA_TOO_SMALL = 0x22804;
  public static final int SB_U2F_ERROR_ATTESTATION_CERTIFICATE_PARSE_FAILED = 0x22805;
  public static final int SB_U2F_ERROR_INVALID_ATTESTATION_CERTIFICATE_TYPE = 0x22806;
  public static final int SB_U2F_ERROR_INVALID_USER_PUBLIC_KEY = 0x22807;
  public static final int SB_U2F_ERROR_NO_RESPONSE_DATA = 0x22808;
  public static final int SB_U2F_ERROR_INVALID_U2F_REGISTER_REQUEST_TYPE = 0x22809;
  public static final int SB_U2F_ERROR_INVALID_U2F_REGISTER_RESPONSE_TYPE = 0x2280a;
  public static final int SB_U2F_ERROR_INVALID_U2F_AUTH_REQUEST_TYPE = 0x2280b;
  public static final int SB_U2F_ERROR_INVALID_U2F_AUTH_RESPONSE_TYPE = 0x2280c;
  public static final int SB_U2F_ERROR_INVALID_USER_CLASS = 0x2280c;
  /**
   * Message texts raised alongside the matching error codes; the two names starting with SF hold a
   * format placeholder.
   */
  public static final String SU2FDeviceNotChosen = "U2F device not specified";
  public static final String SU2FNoU2FDevices = "No U2F devices detected";
  public static final String SU2FInvalidU2FRegisterRequestMessageType = "Invalid U2F register request message type";
  public static final String SU2FInvalidU2FRegisterResponseMessageType = "Invalid U2F register response message type";
  public static final String SU2FInvalidU2FSignRequestMessageType = "Invalid U2F sign request message type";
  public static final String SU2FInvalidU2FSignResponseMessageType = "Invalid U2F sign response message type";
  public static final String SU2FStatusCode = "U2F error, status code: ";
  public static final String SU2FStatusConditionsNotSatisfied = "The request was rejected due to test-of-user-presence being required";
  public static final String SU2FStatusCommandNotAllowed = "Command not allowed";
  public static final String SU2FStatusWrongData = "The request was rejected due to an invalid key handle";
  public static final String SU2FStatusINSNotSupported = "INS value not supported";
  public static final String SU2FDeviceNotOpened = "Device not opened";
  public static final String SU2FClientWinkNotSupported = "Wink command not supported by the device";
  public static final String SU2FInvalidLockTime = "Invalid lock time";
  public static final String SU2FMissingResponseData = "Response data is missing";
  public static final String SU2FKeyOwnerDeviceNotFound = "No devices, registered on the server, have been found";
  public static final String SFU2FUnsupportedProtocolVersion = "Unsupported U2F protocol version: %s";
  public static final String SFU2FIndexOutOfBounds = "Index out of bounds (%d).";
  public static final String SU2FInvalidRegistrationResponseData = "Invalid registration response data";
  public static final String SU2FRegistrationResponseDataTooSmall = "Registration response data is too small";
  public static final String SU2FInvalidUserPublicKey = "Invalid user public key";
  public static final String SU2FAuthResponseDataTooSmall = "Authentication response data is too small";
  public static final String SU2FAttestationCertificateParseFailed = "Failed to parse attestation certificate in registration response";
  public static final String SU2FInvalidAttestationCertificateType = "Invalid attestation certificate type";

  /**
   * Frames a device command as a zero byte, the command, two parameter bytes and a 3-byte
   * big-endian data length, followed by aDataSize bytes of aData taken from aStartIndex. For 64
   * data bytes the header ends 0x00 0x00 0x40 and the frame is 71 bytes long.
   */
  public static final byte[] u2FFormatRequestMessageFrame(byte aCommand, byte aParam1, byte aParam2, byte[] aData, int aStartIndex, int aDataSize)
  {
    byte[] temp = new byte[7 + aDataSize];
    temp[0] = (byte) 0;
    temp[1] = (byte) (aCommand & 255);
    temp[2] = (byte) (aParam1 & 255);
    temp[3] = (byte) (aParam2 & 255);
    // Most significant byte first: for aDataSize 300 (0x12C) the three length bytes are 0x00,
    // 0x01, 0x2C.
    temp[4] = (byte) (aDataSize >>> 16 & 255);
    temp[5] = (byte) (aDataSize >>> 8 & 255);
    temp[6] = (byte) (aDataSize & 255);
    SBBufferUtils.sbMove(aData, aStartIndex, temp, 7, aDataSize);
    return temp;
  }

  /**
   * Reads the status word big-endian from the last two bytes of the window starting at aStartIndex
   * with aSize bytes. A window shorter than two bytes yields U2F_SW_WRONG_DATA instead, so callers
   * always get a status to test.
   */
  public static final short u2FGetStatusCodeFromResponseMessageFrame(byte[] aMessageFrame, int aStartIndex, int aSize)
  {
    return (aSize >= 2) ? (short) ((int) SBBufferUtils.getWordFromByteArrayBE(aMessageFrame, aStartIndex + aSize - 2) & 65535) : U2F_SW_WRONG_DATA;
  }

  /**
   * Maps the four known status words to their texts; every other value gives "U2F error, status
   * code: " followed by the unsigned decimal value.
   */
  public static final String u2FStatusCodeToMessage(short aStatus)
  {
    // Works on the unsigned value and peels off one offset per step: 27013 is
    // conditions-not-satisfied, 27013 + 1 = 27014 is command-not-allowed, 27014 + 250 = 27264 is
    // wrong data, and 27264 + 640 = 27904 is INS not supported. Values below 27013 go straight to
    // the generic text.
    int w = aStatus & 65535;
    if (w >= U2F_SW_CONDITIONS_NOT_SATISFIED)
    {
      int fromConditions = (w - U2F_SW_CONDITIONS_NOT_SATISFIED) & 65535;
      if (w == U2F_SW_CONDITIONS_NOT_SATISFIED)
        return SU2FStatusConditionsNotSatisfied;
      else
        {
          int fromCommand = (fromConditions - 1) & 65535;
          if (fromConditions == 1)
            return SU2FStatusCommandNotAllowed;
          else
            {
              int fromWrongData = (fromCommand - 250) & 65535;
              if (fromCommand == 250)
                return SU2FStatusWrongData;
              else if (fromWrongData == 640)
                return SU2FStatusINSNotSupported;
            }
        } 
    }
    // For example, U2F_SW_NO_ERROR masks to 36864; it passes the first test but matches none of
    // the four, so the result is "U2F error, status code: 36864".
    return new String(SU2FStatusCode + SBStrUtils.intToStr(w));
  }

  /**
   * Builds an authentication request body of 65 + key-handle-length bytes. The application digest
   * fills offsets 0..31, the challenge digest 32..63, the key handle length sits at 64, and the
   * handle follows from 65. A null key handle counts as length zero.
   */
  public static final byte[] u2FFormatAuthRequestMessage(byte[] aAppId, byte[] aChallenge, byte[] aKeyHandle)
  {
    byte[] result = new byte[0];
    byte[] hash = new byte[0];
    TElHashFunction hf;
    int keyHandleLength = aKeyHandle != null ? aKeyHandle.length : 0;
    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[((int) U2F_CHAL_SIZE + (int) U2F_APPID_SIZE) + 1 + keyHandleLength], false, true);
    // One hash object serves both digests; reset() is called before the second update so the same
    // object can be reused for the challenge.
    hf = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    try
    {
      hf.update(aAppId);
      hash = hf.finish();
      // Only the first U2F_APPID_SIZE bytes of the digest are copied, and U2F_CHAL_SIZE bytes for
      // the challenge below.
      SBBufferUtils.sbMove(hash, 0, result, 0, U2F_APPID_SIZE);
      hf.reset();
      hf.update(aChallenge);
      hash = hf.finish();
      SBBufferUtils.sbMove(hash, 0, result, U2F_APPID_SIZE, U2F_CHAL_SIZE);
    }
    finally
    {
      // Runs even when hashing throws: the hash object goes to freeAndNil through a one-element
      // holder so the reference can be cleared, and the last digest buffer goes to releaseArray.
      final Object[] hfRef = {hf};
      hf = null;
      SBUtils.freeAndNil(hfRef);
      final byte[][] hashRef = new byte[1][];
      system.fpc_initialize_array_dynarr(hashRef, 0);
      hashRef[0] = hash;
      SBUtils.releaseArray(hashRef);
      hash = hashRef[0];
    }
    // Only the low 8 bits of the handle length are stored; a 64-byte handle writes 64 here and
    // fills offsets 65..128.
    result[((int) U2F_APPID_SIZE + (int) U2F_CHAL_SIZE)] = (byte) (keyHandleLength & 255);
    SBBufferUtils.sbMove(aKeyHandle, 0, result, ((int) U2F_APPID_SIZE + (int) U2F_CHAL_SIZE) + 1, keyHandleLength);
    return result;
  }
  
  /**
   * Splits an authentication response into the user presence byte at offset 0, the big-endian
   * counter at offsets 1..4 and the signature from offset 5 up to aRespLen. Each result goes into
   * element 0 of its array, and bytes past aRespLen are never read.
   */
  public static final void u2FParseAuthResponseMessage(byte[] aResponse, int aRespLen, byte[] aUserPresence, int[] aCounter, byte[][] aSignature)
  {
    // Requires at least 10 bytes, the 5-byte prefix plus 5 more, so the signature is never shorter
    // than 5 bytes; shorter input raises EElU2FError with
    // SB_U2F_ERROR_AUTH_RESPONSE_DATA_TOO_SMALL.
    if (aRespLen < (int) U2F_CTR_SIZE + 1 + 5)
    	throw new EElU2FError(SB_U2F_ERROR_AUTH_RESPONSE_DATA_TOO_SMALL, SU2FAuthResponseDataTooSmall);
    aUserPresence[0] = (byte) (aResponse[0] & 255);
    aCounter[0] = SBBufferUtils.getDWordFromByteArrayBE(aResponse, 1);
    // For aRespLen 77, the signature array is sized to 72 bytes and filled from offset 5.
    aSignature[0] = (byte[]) system.fpc_setlength_dynarr_generic(aSignature[0], new byte[aRespLen - ((int) U2F_CTR_SIZE + 1)], false, true);
    SBBufferUtils.sbMove(aResponse, (int) U2F_CTR_SIZE + 1, aSignature[0], 0, aSignature[0] != null ? aSignature[0].length : 0);
  }

  /**
   * Builds the 64-byte registration request body: the challenge digest in bytes 0..31, then the
   * application digest in 32..63. This is the reverse of the order used by
   * u2FFormatAuthRequestMessage.
   */
  public static final byte[] u2FFormatRegistrationRequestMessage(byte[] aChallenge, byte[] aAppId)
  {
    byte[] result = new byte[0];
    byte[] hash = new byte[0];
    TElHashFunction hf = null;
    result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[(int) U2F_CHAL_SIZE + (int) U2F_APPID_SIZE], false, true);
    hf = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    try
    {
      hf.update(aChallenge);
      hash = hf.finish();
      SBBufferUtils.sbMove(hash, 0, result, 0, U2F_CHAL_SIZE);
      // Reuses the same hash object for the application id after reset().
      hf.reset();
      hf.update(aAppId);
      hash = hf.finish();
      SBBufferUtils.sbMove(hash, 0, result, U2F_CHAL_SIZE, U2F_APPID_SIZE);
    }
    finally
    {
      // Frees the hash object and releases the digest buffer, whether or not hashing threw.
      final Object[] hfRef = {hf};
      hf = null;
      SBUtils.freeAndNil(hfRef);
      final byte[][] hashRef = new byte[1][];
      system.fpc_initialize_array_dynarr(hashRef, 0);
      hashRef[0] = hash;
      SBUtils.releaseArray(hashRef);
      hash = hashRef[0];
    }
    return result;
  }

  /**
   * Splits a registration response into user public key, key handle, attestation certificate and
   * signature, each returned in element 0 of its array; pos tracks the read offset across the
   * variable-length fields.
   */
  public static final void u2FParseRegistrationResponseMessage(byte[] aResponse, int aRespLen, byte[][] aUserPublicKey, byte[][] aKeyHandle, byte[][] aAttestationCertificate, byte[][] aSignature)
  {
    int pos = 0;
    int certLen = 0;
    {
      // Checks the leading type byte and a 100-byte minimum before reading any field; either
      // failure raises EElU2FError.
      if ((aResponse[0] & 255) != U2F_REGISTER_ID)
        throw new EElU2FError(SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA, SU2FInvalidRegistrationResponseData);
      if (aRespLen < 100)
        throw new EElU2FError(SB_U2F_ERROR_REGISTRATION_RESPONSE_DATA_TOO_SMALL, SU2FRegistrationResponseDataTooSmall);
    }
    pos = 1;
    // The key is the 65 bytes at offsets 1..65, copied without checking its prefix byte;
    // u2FVerifyAuthenticationSignature checks that later.
    aUserPublicKey[0] = (byte[]) system.fpc_setlength_dynarr_generic(aUserPublicKey[0], new byte[U2F_EC_POINT_SIZE], false, true);
    SBBufferUtils.sbMove(aResponse, pos, aUserPublicKey[0], 0, U2F_EC_POINT_SIZE);
    // Moves pos past the key and the length byte to 67, so aResponse[pos - 1] is the key handle
    // length.
    pos = pos + U2F_EC_POINT_SIZE + 1;
    // Rejects a handle length larger than the bytes left, which keeps the copy within aRespLen.
    if ((aResponse[pos - 1] & 255) > aRespLen - pos)
      throw new EElU2FError(SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA, SU2FInvalidRegistrationResponseData);
    aKeyHandle[0] = (byte[]) system.fpc_setlength_dynarr_generic(aKeyHandle[0], new byte[(aResponse[pos - 1] & 255)], false, true);
    SBBufferUtils.sbMove(aResponse, pos, aKeyHandle[0], 0, aKeyHandle[0] != null ? aKeyHandle[0].length : 0);
    pos = pos + (aKeyHandle[0] != null ? aKeyHandle[0].length : 0);
    // The certificate has no explicit length field; its size comes from parsing a single ASN.1
    // element at pos.
    TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
    try
    {
      certLen = tag.loadFromBufferSingle(aResponse, pos, aRespLen - pos);
      // A result of -1, any other negative value, or a length running past aRespLen all count as a
      // certificate parse failure.
      if (certLen == -1 || certLen < 0 || certLen > aRespLen - pos)
        throw new EElU2FError(SB_U2F_ERROR_ATTESTATION_CERTIFICATE_PARSE_FAILED, SU2FAttestationCertificateParseFailed);
      aAttestationCertificate[0] = (byte[]) system.fpc_setlength_dynarr_generic(aAttestationCertificate[0], new byte[certLen], false, true);
      SBBufferUtils.sbMove(aResponse, pos, aAttestationCertificate[0], 0, aAttestationCertificate[0] != null ? aAttestationCertificate[0].length : 0);
    }
    finally
    {
      // Frees the tag parser whether or not parsing succeeded.
      final Object[] tagRef = {tag};
      tag = null;
      SBUtils.freeAndNil(tagRef);
    }
    // Everything after the certificate is the signature, which may be empty. Example: aRespLen 703
    // with a 64-byte handle and a 500-byte certificate puts the handle at 67..130, the certificate
    // at 131..630 and a 72-byte signature at 631..702.
    pos = pos + (aAttestationCertificate[0] != null ? aAttestationCertificate[0].length : 0);
    aSignature[0] = (byte[]) system.fpc_setlength_dynarr_generic(aSignature[0], new byte[aRespLen - pos], false, true);
    SBBufferUtils.sbMove(aResponse, pos, aSignature[0], 0, aSignature[0] != null ? aSignature[0].length : 0);
  }

  /**
   * Checks a registration signature against the EC key of the attestation certificate and returns
   * the result of verifyDetached. A certificate whose key material is not TElECKeyMaterial raises
   * EElU2FError before any hashing.
   */
  public static final TSBPublicKeyVerificationResult u2FVerifyRegistrationSignature(byte[] aAppId, byte[] aChallenge, byte[] aKeyHandle, byte[] aUserPublicKey, byte[] aSignature, TElX509Certificate aAttestationCertificate)
  {
    byte[] hash = new byte[0];
    TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    TElPublicKeyCrypto keyCrypto = null;
    if (!(aAttestationCertificate.getKeyMaterial() instanceof TElECKeyMaterial))
    	throw new EElU2FError(SB_U2F_ERROR_INVALID_ATTESTATION_CERTIFICATE_TYPE, SU2FInvalidAttestationCertificateType);
    // hf gathers the signed data, while tmp produces the two inner digests fed into it.
    TElHashFunction hf = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    TElHashFunction tmp = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    try
    {
      // The signed data is, in this order: the single byte U2F_REGISTER_HASH_ID, the challenge
      // digest, the application digest, the key handle and the user public key. Changing any
      // element or the order changes the digest.
      byte[] registrationData = new byte[0];
      registrationData = (byte[]) system.fpc_setlength_dynarr_generic(registrationData, new byte[1], false, true);
      registrationData[0] = U2F_REGISTER_HASH_ID;
      hf.update(registrationData);
      tmp.update(aChallenge);
      hf.update(tmp.finish());
      tmp.reset();
      tmp.update(aAppId);
      hf.update(tmp.finish());
      hf.update(aKeyHandle);
      hf.update(aUserPublicKey);
      hash = hf.finish();
      TElECKeyMaterial keyMaterial = null;
      keyMaterial = (TElECKeyMaterial) aAttestationCertificate.getKeyMaterial();
      // The digest is passed with setInputIsHash(true) and the same algorithm id used to hash, so
      // verifyDetached checks the signature over hash itself instead of hashing it again.
      keyCrypto = new TElECDSAPublicKeyCrypto(21, null, null);
      try
      {
        keyCrypto.setKeyMaterial(keyMaterial);
        keyCrypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        keyCrypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
        keyCrypto.setInputIsHash(true);
        keyCrypto.setHashAlgorithm(28932);
        // If verifyDetached throws, the exception propagates after cleanup, so the returned value
        // always comes from this call.
        result = keyCrypto.verifyDetached(hash, 0, hash != null ? hash.length : 0, aSignature, 0, aSignature != null ? aSignature.length : 0);
      }
      finally
      {
        // The inner finally frees the crypto object and releases the digest buffer; the outer one
        // frees both hash objects.
        final Object[] keyCryptoRef = {keyCrypto};
        keyCrypto = null;
        SBUtils.freeAndNil(keyCryptoRef);
        final byte[][] hashRef = new byte[1][];
        system.fpc_initialize_array_dynarr(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
        hash = hashRef[0];
      }
    }
    finally
    {
      final Object[] tmpRef = {tmp};
      tmp = null;
      SBUtils.freeAndNil(tmpRef);
      final Object[] hfRef = {hf};
      hf = null;
      SBUtils.freeAndNil(hfRef);
    }
    return result;
  }

  /**
   * Checks an authentication signature against the user's raw public key and returns the result of
   * verifyDetached.
   */
  public static final TSBPublicKeyVerificationResult u2FVerifyAuthenticationSignature(byte[] aAppId, byte[] aChallenge, byte[] aUserPublicKey, byte[] aSignature, byte aUserPresence, int aCounter)
  {
    aUserPresence = (byte) ((int) aUserPresence & 255);
    TElECDSAPublicKeyCrypto keyCrypto = null;
    TElHashFunction hf = null;
    TElHashFunction tmp = null;
    byte[] chalHash = new byte[0];
    byte[] data = new byte[0];
    byte[] hash = new byte[0];
    TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
    {
      // The key must be exactly 65 bytes and start with 4 (U2F_POINT_UNCOMPRESSED); null or any
      // other shape raises EElU2FError before anything is allocated.
      if (aUserPublicKey == null || aUserPublicKey.length != (int) U2F_EC_POINT_SIZE || (short) (aUserPublicKey[0] & 255) != (short) U2F_POINT_UNCOMPRESSED)
        throw new EElU2FError(SB_U2F_ERROR_INVALID_USER_PUBLIC_KEY, SU2FInvalidUserPublicKey);
    }
    hf = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    tmp = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
    try
    {
      // The signed data is, in this order: the challenge digest, the presence byte, the 4-byte
      // big-endian counter, then the application digest. Counter 258 makes the middle bytes
      // presence, 0x00, 0x00, 0x01, 0x02.
      tmp.update(aChallenge);
      chalHash = tmp.finish();
      hf.update(chalHash);
      // data is sized to 1 + U2F_CTR_SIZE = 5 bytes, and all five are then overwritten by the
      // presence byte and the counter.
      data = (byte[]) system.fpc_setlength_dynarr_generic(chalHash, new byte[1 + U2F_CTR_SIZE], false, true);
      data[0] = aUserPresence;
      SBBufferUtils.writeDWordToByteArrayBE(aCounter, data, 1);
      hf.update(data);
      tmp.reset();
      tmp.update(aAppId);
      hf.update(tmp.finish());
      hash = hf.finish();
      try
      {
        TElECKeyMaterial keyMaterial = new TElECKeyMaterial();
        try
        {
          keyCrypto = new TElECDSAPublicKeyCrypto(21, null, null);
          try
          {
            // The curve is set before the import; X is taken from bytes 1..32 and Y from bytes
            // 33..64, skipping the prefix byte.
            keyMaterial.setCurve(25101);
            keyMaterial.importPublicKey(aUserPublicKey, 1, U2F_EC_KEY_SIZE, aUserPublicKey, U2F_EC_KEY_SIZE + 1, U2F_EC_KEY_SIZE);
            keyCrypto.setKeyMaterial(keyMaterial);
            keyCrypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            keyCrypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
            keyCrypto.setInputIsHash(true);
            keyCrypto.setHashAlgorithm(28932);
            result = keyCrypto.verifyDetached(hash, 0, hash != null ? hash.length : 0, aSignature, 0, aSignature != null ? aSignature.length : 0);
          }
          finally
          {
            // The nested finally blocks release, in order, the crypto object, the key material,
            // the digest buffer and then both hash objects, each one even if an inner step throws.
            final Object[] keyCryptoRef = {keyCrypto};
            keyCrypto = null;
            SBUtils.freeAndNil(keyCryptoRef);
          }
        }
        finally
        {
          final Object[] keyMaterialRef = {keyMaterial};
          keyMaterial = null;
          SBUtils.freeAndNil(keyMaterialRef);
        }
      }
      finally
      {
        final byte[][] hashRef = new byte[1][];
        system.fpc_initialize_array_dynarr(hashRef, 0);
        hashRef[0] = hash;
        SBUtils.releaseArray(hashRef);
        hash = hashRef[0];
      }
    }
    finally
    {
      final Object[] tmpRef = {tmp};
      tmp = null;
      SBUtils.freeAndNil(tmpRef);
      final Object[] hfRef = {hf};
      hf = null;
      SBUtils.freeAndNil(hfRef);
    }
    return result;
  }

  /**
   * Encodes standard Base64 and converts it to the URL-safe alphabet; u2FBase64UrlDecodeBytes
   * reverses this. The save methods inline the same two SBEncoding calls for every byte field.
   */
  public static final String u2FBase64UrlEncodeBytes(byte[] aData)
  {
    return obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aData, false));
  }

  public static final byte[] u2FBase64UrlDecodeBytes(String aData)
  {
    return obnorix.Base.SBEncoding.base64DecodeArray(obnorix.Base.SBEncoding.base64UrlToBase64(aData));
  }

  /**
   * Writes client data with "typ", "challenge", "cid_pubkey" and "origin" as strings; the text is
   * taken before the finally block frees the object.
   */
  public static final String u2FJSONFormatClientData(String aRequestType, String aChallenge, String aOrigin, String aCIDPublicKey)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setStringValue("typ", aRequestType);
      json.setStringValue("challenge", aChallenge);
      json.setStringValue("cid_pubkey", aCIDPublicKey);
      json.setStringValue("origin", aOrigin);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Like the string overload, except that cid_pubkey is a nested object holding kty, crv, x and y,
   * each base64url-encoded from the key's byte fields.
   */
  public static final String u2FJSONFormatClientData(String aRequestType, String aChallenge, String aOrigin, TElU2FJwkKey aCIDPublicKey)
  {
    TElJsonObject json = null;
    TElJsonObject jwk = null;
    try
    {
      json = new TElJsonObject();
      json.setStringValue("typ", aRequestType);
      json.setStringValue("challenge", aChallenge);
      jwk = new TElJsonObject();
      // jwk is attached before its fields are set; the finally block passes only json to
      // freeAndNil and simply drops the jwk reference.
      json.setObject("cid_pubkey", jwk);
      jwk.setStringValue("kty", u2FBase64UrlEncodeBytes(aCIDPublicKey.getKTY()));
      jwk.setStringValue("crv", u2FBase64UrlEncodeBytes(aCIDPublicKey.getCRV()));
      jwk.setStringValue("x", u2FBase64UrlEncodeBytes(aCIDPublicKey.getX()));
      jwk.setStringValue("y", u2FBase64UrlEncodeBytes(aCIDPublicKey.getY()));
      json.setStringValue("origin", aOrigin);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
      jwk = null;
    }
  }

  /**
   * Reads client data back; cid_pubkey falls back to "" when absent, while typ, challenge and
   * origin use getStringValue without a default.
   */
  public static final void u2FJSONParseClientData(String aClientData, String[] aRequestType, String[] aChallenge, String[] aOrigin, String[] aCIDPublicKey)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setText(aClientData);
      aRequestType[0] = json.getStringValue("typ");
      aChallenge[0] = json.getStringValue("challenge");
      aOrigin[0] = json.getStringValue("origin");
      aCIDPublicKey[0] = json.getStringValue("cid_pubkey", "");
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Writes challenge, appID and version; the authentication variant writes the same three keys, so
   * the two texts differ only by context.
   */
  public static final String u2FJSONFormatRegistrationChallenge(String aChallenge, String aAppID, String aVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setStringValue("challenge", aChallenge);
      json.setStringValue("appID", aAppID);
      json.setStringValue("version", aVersion);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Reads back the three keys written by u2FJSONFormatRegistrationChallenge into element 0 of each
   * array.
   */
  public static final void u2FJSONParseRegistrationChallenge(String aJson, String[] aChallenge, String[] aAppID, String[] aVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setText(aJson);
      aChallenge[0] = json.getStringValue("challenge");
      aAppID[0] = json.getStringValue("appID");
      aVersion[0] = json.getStringValue("version");
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Same three keys as the registration challenge.
   */
  public static final String u2FJSONFormatAuthenticationChallenge(String aChallenge, String aAppID, String aVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setStringValue("challenge", aChallenge);
      json.setStringValue("appID", aAppID);
      json.setStringValue("version", aVersion);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Reads back the three keys written by u2FJSONFormatAuthenticationChallenge.
   */
  public static final void u2FJSONParseAuthenticationChallenge(String aJson, String[] aChallenge, String[] aAppID, String[] aVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      json.setText(aJson);
      aChallenge[0] = json.getStringValue("challenge");
      aAppID[0] = json.getStringValue("appID");
      aVersion[0] = json.getStringValue("version");
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Fills aDest from one registeredKeys entry and returns its appID; with a null object aDest is
   * left unchanged and the appID stays empty.
   */
  static final void u2FJSONLoadRegisteredKey(TElJsonObject aObject, String[] aAppId, TElU2FUserKey aDest)
  {
    int i;
    TElJsonArray transportsArray;
    aAppId[0] = SBStrUtils.EmptyString;
    if (aObject != null)
      {
        aDest.setVersion(aObject.getStringValue("version", ""));
        aDest.setKeyHandle(u2FBase64UrlDecodeBytes(aObject.getStringValue("keyHandle", "")));
        // Transports start from zero and each recognized name adds its bit value, so ["ble","usb"]
        // gives 2 + 8 = 10. Unknown names are skipped, and a repeated name is added again.
        aDest.setTransports((short) 0);
        transportsArray = aObject.getArrayIfExists("transports");
        if (transportsArray != null)
        	for (i = 0; i <= transportsArray.getLength() - 1; i++)
          {
            String transport = transportsArray.getStringValue(i, "");
            if ("bt".equals(transport))
              aDest.setTransports((short) ((aDest.getTransports() + (int) uftBT) & 65535));
            else if ("ble".equals(transport))
              aDest.setTransports((short) ((aDest.getTransports() + (int) uftBLE) & 65535));
            else if ("nfc".equals(transport))
              aDest.setTransports((short) ((aDest.getTransports() + (int) uftNFC) & 65535));
            else if ("usb".equals(transport))
              aDest.setTransports((short) ((aDest.getTransports() + (int) uftUSB) & 65535));
          }
        // An absent appID gives "".
        aAppId[0] = aObject.getStringValue("appID", "");
      }
  }

  /**
   * Builds one registeredKeys entry: version, base64url keyHandle, a transports array only when
   * some bit is set, and appID only when aAppId is non-empty.
   */
  static final TElJsonObject u2FJSONSaveRegisteredKey(String aAppId, TElU2FUserKey aSource)
  {
    TElJsonObject result = new TElJsonObject();
    result.setStringValue("version", aSource.getVersion());
    result.setStringValue("keyHandle", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aSource.getKeyHandle(), false)));
    if (aSource.getTransports() != (short) 0)
      {
        TElStringList transportsList = null;
        try
        {
          transportsList = new TElStringList();
          // Names are written in fixed bit order, so transports 10 saves as ["ble","usb"] whatever
          // order it was loaded in.
          if ((short) (aSource.getTransports() & uftBT) == uftBT)
            transportsList.add("bt");
          if ((short) (aSource.getTransports() & uftBLE) == uftBLE)
            transportsList.add("ble");
          if ((short) (aSource.getTransports() & uftNFC) == uftNFC)
            transportsList.add("nfc");
          if ((short) (aSource.getTransports() & uftUSB) == uftUSB)
            transportsList.add("usb");
          result.setArray("transports", new TElJsonArray(transportsList));
        }
        finally
        {
          final Object[] transportsListRef = {transportsList};
          transportsList = null;
          SBUtils.freeAndNil(transportsListRef);
        }
      }
    // The save methods in this class pass "" here, so the entries they write carry no per-key
    // appID.
    if ((aAppId != null ? aAppId.length() : 0) > 0)
      result.setStringValue("appID", aAppId);
    return result;
  }

  /**
   * For each array element, appends one new key to aDest and one appID string to aAppIdList, so
   * the added keys and ids line up by position. When getObjectIfExists gives null, a key is still
   * added and its id is empty.
   */
  static final void u2FJSONLoadRegisteredKeys(TElJsonArray aArray, TElStringList aAppIdList, TElU2FUserKeys aDest)
  {
    int i;
    TElJsonObject arrayElement = null;
    String appId = "";
    if (aArray != null)
    	for (i = 0; i <= aArray.getLength() - 1; i++)
      {
        TElU2FUserKey userKey = aDest.add();
        arrayElement = aArray.getObjectIfExists(i);
        // The one-element array carries the appID back out of u2FJSONLoadRegisteredKey.
        String[] appIdRef = new String[1];
        system.fpc_initialize_array_unicodestring(appIdRef, 0);
        appIdRef[0] = appId;
        u2FJSONLoadRegisteredKey(arrayElement, appIdRef, userKey);
        appId = appIdRef[0];
        aAppIdList.add(appId);
      }
  }

  /**
   * Writes one entry per key in aSource order, all with the same aAppId.
   */
  static final TElJsonArray u2FJSONSaveRegisteredKeys(String aAppId, TElU2FUserKeys aSource)
  {
    TElJsonArray result = new TElJsonArray();
    for (int i = 0; i <= aSource.getCount() - 1; i++)
      result.append(u2FJSONSaveRegisteredKey(aAppId, aSource.tElU2FUserKeys$Keys$public$getter$123(i)));
    return result;
  }

  /**
   * Reads one v1_0 sign request: version and keyHandle go into aDest, while challenge and appID
   * come back through the arrays. Both start empty, so a null object yields empties.
   */
  static final void u2FJSONLoadSignRequest(TElJsonObject aObject, String[] aChallenge, String[] aAppId, TElU2FUserKey aDest)
  {
    aChallenge[0] = SBStrUtils.EmptyString;
    aAppId[0] = SBStrUtils.EmptyString;
    if (aObject != null)
      {
        aDest.setVersion(aObject.getStringValue("version", ""));
        aChallenge[0] = aObject.getStringValue("challenge", "");
        aDest.setKeyHandle(u2FBase64UrlDecodeBytes(aObject.getStringValue("keyHandle", "")));
        aAppId[0] = aObject.getStringValue("appID", "");
      }
  }

  /**
   * Writes one v1_0 sign request; unlike a registeredKeys entry, challenge and appID are always
   * written, even when empty.
   */
  static final TElJsonObject u2FJSONSaveSignRequest(String aChallenge, String aAppId, TElU2FUserKey aSource)
  {
    TElJsonObject result = new TElJsonObject();
    result.setStringValue("version", aSource.getVersion());
    result.setStringValue("challenge", aChallenge);
    result.setStringValue("keyHandle", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aSource.getKeyHandle(), false)));
    result.setStringValue("appID", aAppId);
    return result;
  }

  /**
   * Works like u2FJSONLoadRegisteredKeys but also appends a challenge per element, keeping aDest,
   * aChallengeList and aAppIdList aligned by position.
   */
  static final void u2FJSONLoadSignRequests(TElJsonArray aArray, TElStringList aChallengeList, TElStringList aAppIdList, TElU2FUserKeys aDest)
  {
    int i;
    TElJsonObject arrayElement = null;
    String challenge = "";
    String appId = "";
    if (aArray != null)
    	for (i = 0; i <= aArray.getLength() - 1; i++)
      {
        TElU2FUserKey userKey = aDest.add();
        arrayElement = aArray.getObjectIfExists(i);
        String[] challengeRef = new String[1];
        system.fpc_initialize_array_unicodestring(challengeRef, 0);
        challengeRef[0] = challenge;
        String[] appIdRef = new String[1];
        system.fpc_initialize_array_unicodestring(appIdRef, 0);
        appIdRef[0] = appId;
        u2FJSONLoadSignRequest(arrayElement, challengeRef, appIdRef, userKey);
        challenge = challengeRef[0];
        appId = appIdRef[0];
        aChallengeList.add(challenge);
        aAppIdList.add(appId);
      }
  }

  /**
   * Every entry repeats the same challenge and appID.
   */
  static final TElJsonArray u2FJSONSaveSignRequests(String aChallenge, String aAppId, TElU2FUserKeys aSource)
  {
    TElJsonArray result = new TElJsonArray();
    for (int i = 0; i <= aSource.getCount() - 1; i++)
      result.append(u2FJSONSaveSignRequest(aChallenge, aAppId, aSource.tElU2FUserKeys$Keys$public$getter$123(i)));
    return result;
  }

  /**
   * Copies version, challenge and appID, each defaulting to "" when absent.
   */
  static final void u2FJSONLoadRegisterRequest(TElJsonObject aObject, TElU2FJSRegisterRequest aDest)
  {
    aDest.setVersion(aObject.getStringValue("version", ""));
    aDest.setChallenge(aObject.getStringValue("challenge", ""));
    aDest.setApplicationID(aObject.getStringValue("appID", ""));
  }

  /**
   * Writes appID inside each request only in the v1_0 layout; v1_1 carries it once at the top
   * level, where u2FJSONSaveU2FRegisterRequest writes it.
   */
  static final TElJsonObject u2FJSONSaveRegisterRequest(TElU2FJSRegisterRequest aSource, short aJSAPIVersion)
  {
    TElJsonObject result = new TElJsonObject();
    result.setStringValue("version", aSource.getVersion());
    result.setStringValue("challenge", aSource.getChallenge());
    if (aJSAPIVersion == U2F_JSAPI_v1_0)
      result.setStringValue("appID", aSource.getApplicationID());
    return result;
  }

  /**
   * Turns each array element into a new request object and adds it to aDest.
   */
  static final void u2FJSONLoadRegisterRequests(TElJsonArray aArray, TElU2FJSRegisterRequests aDest)
  {
    int i;
    TElU2FJSRegisterRequest registerRequest = null;
    {
      if (aArray != null)
        for (i = 0; i <= aArray.getLength() - 1; i++)
        {
          registerRequest = null;
          try
          {
            registerRequest = new TElU2FJSRegisterRequest();
            u2FJSONLoadRegisterRequest(aArray.getObjectIfExists(i), registerRequest);
            aDest.add(registerRequest);
            // ownership has passed to the list, so the finally block must not free it
            registerRequest = null;
          }
          finally
          {
            // If loading or adding throws before the hand-over, registerRequest is still set and
            // is freed here, so the partly built object does not outlive the call.
            final Object[] registerRequestRef = {registerRequest};
            registerRequest = null;
            SBUtils.freeAndNil(registerRequestRef);
          }
        }
    }
  }

  /**
   * Writes one entry per stored request in list order.
   */
  static final TElJsonArray u2FJSONSaveRegisterRequests(TElU2FJSRegisterRequests aSource, short aJSAPIVersion)
  {
    TElJsonArray result = new TElJsonArray();
    for (int i = 0; i <= aSource.getCount() - 1; i++)
      result.append(u2FJSONSaveRegisterRequest(aSource.tElU2FJSRegisterRequests$RegisterRequests$public$getter$196(i), aJSAPIVersion));
    return result;
  }

  /**
   * Parses a u2f_register_request into app id, register requests, keys, timeout and request id,
   * and returns the layout it used. The scalar outputs are reset and aRegisterRequests is cleared
   * first, but aSignRequests and aUserKeys are only appended to.
   */
  public static final short u2FJSONLoadU2FRegisterRequest(String aRegisterRequest, String[] aAppID, TElU2FJSRegisterRequests aRegisterRequests, TElU2FUserKeys aSignRequests, TElStringList aUserKeys, int[] aTimeoutSeconds, int[] aRequestId)
  {
    String msgType = "";
    TElJsonObject json = null;
    TElStringList challenges = null;
    short result = (short) 0;
    aAppID[0] = SBStrUtils.EmptyString;
    aTimeoutSeconds[0] = 0;
    aRequestId[0] = 0;
    aRegisterRequests.clear();
    try
    {
      json = new TElJsonObject();
      challenges = new TElStringList();
      json.setText(aRegisterRequest);
      msgType = json.getStringValue("type", "");
      // Any type other than "u2f_register_request", including a missing one, raises
      // EElU2FJSAPIError.
      if ((new String(msgType)).equals("u2f_register_request") != true)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_REGISTER_REQUEST_TYPE, SU2FInvalidU2FRegisterRequestMessageType);
      aAppID[0] = json.getStringValue("appID", "");
      
      // A top-level appID suggests v1_1, but the array checks below override this guess whenever
      // signRequests or registeredKeys is present; signRequests wins if both exist.
      if ((aAppID[0] != null ? aAppID[0].length() : 0) > 0)
        result = U2F_JSAPI_v1_1;
      else
        result = U2F_JSAPI_v1_0;
      // A missing timeoutSeconds or requestId reads as 0, which the save methods treat as absent.
      aTimeoutSeconds[0] = (int) json.getIntegerValue("timeoutSeconds", 0);
      aRequestId[0] = (int) json.getIntegerValue("requestId", 0);
      u2FJSONLoadRegisterRequests(json.getArrayIfExists("registerRequests"), aRegisterRequests);
      
      if (json.getArrayIfExists("signRequests") != null)
        {
          // The per-request challenges go into a local list that is freed afterwards, and
          // aUserKeys receives the per-entry appID strings.
          u2FJSONLoadSignRequests(json.getArrayIfExists("signRequests"), challenges, aUserKeys, aSignRequests);
          result = U2F_JSAPI_v1_0;
        }
      else if (json.getArrayIfExists("registeredKeys") != null)
        {
          u2FJSONLoadRegisteredKeys(json.getArrayIfExists("registeredKeys"), aUserKeys, aSignRequests);
          result = U2F_JSAPI_v1_1;
        }
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
      final Object[] challengesRef = {challenges};
      challenges = null;
      SBUtils.freeAndNil(challengesRef);
    }
    return result;
  }

  /**
   * Writes a u2f_register_request in the layout chosen by aJSAPIVersion. v1_0 puts aAppID in each
   * register request and sign request, while any other value puts it once at the top level and
   * lists keys under registeredKeys. timeoutSeconds is written only when positive and requestId
   * only when non-zero, matching the loader's 0 defaults.
   */
  public static final String u2FJSONSaveU2FRegisterRequest(String aAppID, TElU2FJSRegisterRequests aRegisterRequests, TElU2FUserKeys aSignRequests, int aTimeoutSeconds, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type
      json.setStringValue("type", "u2f_register_request");
      // appID
      if (aJSAPIVersion != U2F_JSAPI_v1_0)
        json.setStringValue("appID", aAppID);
      // registerRequest
      json.setArray("registerRequests", u2FJSONSaveRegisterRequests(aRegisterRequests, aJSAPIVersion));
      // "signRequests", "registeredKeys"
      if (aJSAPIVersion != U2F_JSAPI_v1_0)
        json.setArray("registeredKeys", u2FJSONSaveRegisteredKeys("", aSignRequests));
      else
        json.setArray("signRequests", u2FJSONSaveSignRequests("", aAppID, aSignRequests));
      // timeout
      if (aTimeoutSeconds > 0)
        json.setIntegerValue("timeoutSeconds", aTimeoutSeconds);
      // requestID
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Reads errorCode and errorMessage with defaults 0 and "", and a null object gives the same
   * pair; the result is always v1_1, whatever the message layout.
   */
  static final short u2FJSONLoadError(TElJsonObject aObject, int[] aErrorCode, String[] aErrorMessage)
  {
    if (aObject != null)
      {
        aErrorCode[0] = (int) aObject.getIntegerValue("errorCode", 0);
        aErrorMessage[0] = aObject.getStringValue("errorMessage", "");
      }
    else
      {
        aErrorCode[0] = 0;
        aErrorMessage[0] = SBStrUtils.EmptyString;
      }
    return U2F_JSAPI_v1_1;
  }

  /**
   * Writes errorCode always and errorMessage only when it is non-empty.
   */
  static final TElJsonObject u2FJSONSaveError(int aErrorCode, String aErrorMessage, short aJSAPIVersion)
  {
    TElJsonObject result = new TElJsonObject();
    result.setIntegerValue("errorCode", (long) aErrorCode);
    if ((aErrorMessage != null ? aErrorMessage.length() : 0) > 0)
      result.setStringValue("errorMessage", aErrorMessage);
    return result;
  }

  /**
   * Reads one register response. An empty or missing version marks v1_0, otherwise v1_1.
   * registrationData is base64url-decoded to bytes, and clientData is decoded and then converted
   * from UTF-8 to a string. A null object gives empty outputs and v1_1.
   */
  static final short u2FJSONLoadRegisterResponse(TElJsonObject aObject, String[] aVersion, String[] aClientData, byte[][] aRegData)
  {
    int result = U2F_JSAPI_v1_1;
    if (aObject != null)
      {
        aVersion[0] = aObject.getStringValue("version", "");
        
        if ((aVersion[0] != null ? aVersion[0].length() : 0) == 0)
          result = U2F_JSAPI_v1_0;
        else
          result = U2F_JSAPI_v1_1;
        aRegData[0] = u2FBase64UrlDecodeBytes(aObject.getStringValue("registrationData", ""));
        aClientData[0] = SBStrUtils.utf8ToStr(u2FBase64UrlDecodeBytes(aObject.getStringValue("clientData", "")));
      }
    else
      {
        aVersion[0] = SBStrUtils.EmptyString;
        aClientData[0] = SBStrUtils.EmptyString;
        aRegData[0] = SBUtils.emptyArray();
      }
    return (short) result;
  }

  /**
   * Mirrors the loader: version is written only outside v1_0, so a saved v1_0 response reloads as
   * v1_0 because its version is empty. clientData is encoded to UTF-8 before base64url.
   */
  static final TElJsonObject u2FJSONSaveRegisterResponse(String aVersion, String aClientData, byte[] aRegData, short aJSAPIVersion)
  {
    TElJsonObject result = new TElJsonObject();
    if (aJSAPIVersion != U2F_JSAPI_v1_0)
      result.setStringValue("version", aVersion);
    result.setStringValue("registrationData", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aRegData, false)));
    result.setStringValue("clientData", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(SBStrUtils.strToUTF8(aClientData), false)));
    return result;
  }

  /**
   * Parses a u2f_register_response. All outputs are reset first, so whichever branch runs, the
   * fields it does not set hold empties or 0.
   */
  public static final short u2FJSONLoadU2FRegisterResponse(String aRegisterResponse, String[] aVersion, String[] aClientData, byte[][] aRegData, int[] aErrorCode, String[] aErrorMessage, int[] aRequestId)
  {
    String msgType = "";
    short result = (short) 0;
    TElJsonObject json = null;
    TElJsonObject elem = null;
    aVersion[0] = SBStrUtils.EmptyString;
    aClientData[0] = SBStrUtils.EmptyString;
    aRegData[0] = SBUtils.emptyArray();
    aErrorCode[0] = 0;
    aErrorMessage[0] = SBStrUtils.EmptyString;
    aRequestId[0] = 0;
    try
    {
      json = new TElJsonObject();
      json.setText(aRegisterResponse);
      msgType = json.getStringValue("type", "");
      // A type other than "u2f_register_response" raises EElU2FJSAPIError before responseData is
      // looked at.
      if ((new String(msgType)).equals("u2f_register_response") != true)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_REGISTER_RESPONSE_TYPE, SU2FInvalidU2FRegisterResponseMessageType);
      // responseData must be present as an object; otherwise EElU2FJSAPIError is raised with
      // SB_U2F_ERROR_NO_RESPONSE_DATA.
      elem = json.getObjectIfExists("responseData");
      if (elem == null)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_NO_RESPONSE_DATA, SU2FMissingResponseData);
      // The presence of an errorCode key alone selects the error branch, even if registration
      // fields are also present.
      if (elem.getValueIfExists("errorCode") != null)
        result = u2FJSONLoadError(elem, aErrorCode, aErrorMessage);
      else
        result = u2FJSONLoadRegisterResponse(elem, aVersion, aClientData, aRegData);
      // requestId is read from the top level in both branches.
      aRequestId[0] = (int) json.getIntegerValue("requestId", 0);
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
      elem = null;
    }
    return result;
  }

  /**
   * Writes type, a responseData object built by u2FJSONSaveRegisterResponse, and requestId only
   * when it is non-zero.
   */
  public static final String u2FJSONSaveU2FRegisterResponse(String aVersion, String aClientData, byte[] aRegData, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type = u2f_register_response
      json.setStringValue("type", "u2f_register_response");
      // responseData = registrationData, clientData, [version]
      json.setObject("responseData", u2FJSONSaveRegisterResponse(aVersion, aClientData, aRegData, aJSAPIVersion));
      // requestId
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Error counterpart with the same type, whose responseData holds errorCode and an optional
   * errorMessage.
   */
  public static final String u2FJSONSaveU2FRegisterResponseError(int aErrorCode, String aErrorMessage, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type = u2f_register_response
      json.setStringValue("type", "u2f_register_response");
      // responseData = errorCode, errorMessage
      json.setObject("responseData", u2FJSONSaveError(aErrorCode, aErrorMessage, aJSAPIVersion));
      // requestId
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Parses a u2f_sign_request. Like the register loader, it resets the scalar outputs but only
   * appends to aSignRequests, aChallenges and aUserKeys.
   */
  public static final short u2FJSONLoadU2FSignRequest(String aSignRequest, String[] aChallenge, String[] aAppID, TElU2FUserKeys aSignRequests, TElStringList aChallenges, TElStringList aUserKeys, int[] aTimeoutSeconds, int[] aRequestId)
  {
    String msgType = "";
    TElJsonObject json = null;
    short result = (short) 0;
    aAppID[0] = SBStrUtils.EmptyString;
    aChallenge[0] = SBStrUtils.EmptyString;
    aTimeoutSeconds[0] = 0;
    aRequestId[0] = 0;
    try
    {
      json = new TElJsonObject();
      json.setText(aSignRequest);
      msgType = json.getStringValue("type", "");
      if ((new String(msgType)).equals("u2f_sign_request") != true)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_AUTH_REQUEST_TYPE, SU2FInvalidU2FSignRequestMessageType);
      aAppID[0] = json.getStringValue("appID", "");
      aChallenge[0] = json.getStringValue("challenge", "");
      // A non-empty top-level appID or challenge suggests v1_1; a signRequests or registeredKeys
      // array then overrides this, with signRequests checked first.
      if ((aAppID[0] != null ? aAppID[0].length() : 0) > 0 || (aChallenge[0] != null ? aChallenge[0].length() : 0) > 0)
        result = U2F_JSAPI_v1_1;
      else
        result = U2F_JSAPI_v1_0;
      aTimeoutSeconds[0] = (int) json.getIntegerValue("timeoutSeconds", 0);
      aRequestId[0] = (int) json.getIntegerValue("requestId", 0);
      
      if (json.getArrayIfExists("signRequests") != null)
        {
          // In v1_0 each entry adds its own challenge to aChallenges and its appID to aUserKeys;
          // in v1_1 aChallenges is left untouched and only aChallenge holds the challenge.
          u2FJSONLoadSignRequests(json.getArrayIfExists("signRequests"), aChallenges, aUserKeys, aSignRequests);
          result = U2F_JSAPI_v1_0;
        }
      else if (json.getArrayIfExists("registeredKeys") != null)
        {
          u2FJSONLoadRegisteredKeys(json.getArrayIfExists("registeredKeys"), aUserKeys, aSignRequests);
          result = U2F_JSAPI_v1_1;
        }
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
    return result;
  }

  /**
   * Writes a u2f_sign_request. Outside v1_0, appID and challenge go at the top level and keys are
   * listed as registeredKeys without a per-key appID; in v1_0 each signRequests entry repeats
   * aChallenge and aAppID. timeoutSeconds and requestId follow the same only-when-set rules as the
   * register request.
   */
  public static final String u2FJSONSaveU2FSignRequest(String aChallenge, String aAppID, TElU2FUserKeys aSignRequests, int aTimeoutSeconds, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type
      json.setStringValue("type", "u2f_sign_request");
      if (aJSAPIVersion != U2F_JSAPI_v1_0)
        {
          // appID
          json.setStringValue("appID", aAppID);
          // challenge
          json.setStringValue("challenge", aChallenge);
        }
      // registeredKeys or signRequests
      if (aJSAPIVersion != U2F_JSAPI_v1_0)
        json.setArray("registeredKeys", u2FJSONSaveRegisteredKeys("", aSignRequests));
      else
        json.setArray("signRequests", u2FJSONSaveSignRequests(aChallenge, aAppID, aSignRequests));
      // timeoutSeconds
      if (aTimeoutSeconds > 0)
        json.setIntegerValue("timeoutSeconds", aTimeoutSeconds);
      // requestId
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Decodes keyHandle, signatureData and clientData from base64url, turning clientData from UTF-8
   * into a string; absent fields decode from "". Always reports v1_1. aObject must be non-null,
   * which its only caller checks first.
   */
  static final short u2FJSONLoadSignResponse(TElJsonObject aObject, byte[][] aKeyHandle, byte[][] aSignature, String[] aClientData)
  {
    aKeyHandle[0] = u2FBase64UrlDecodeBytes(aObject.getStringValue("keyHandle", ""));
    aSignature[0] = u2FBase64UrlDecodeBytes(aObject.getStringValue("signatureData", ""));
    aClientData[0] = SBStrUtils.utf8ToStr(u2FBase64UrlDecodeBytes(aObject.getStringValue("clientData", "")));
    return U2F_JSAPI_v1_1;
  }

  /**
   * Inverse of u2FJSONLoadSignResponse: base64url-encodes the key handle, the signature and the
   * UTF-8 form of the client data.
   */
  static final TElJsonObject u2FJSONSaveSignResponse(byte[] aKeyHandle, byte[] aSignature, String aClientData, short aJSAPIVersion)
  {
    TElJsonObject result = new TElJsonObject();
    result.setStringValue("keyHandle", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aKeyHandle, false)));
    result.setStringValue("signatureData", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(aSignature, false)));
    result.setStringValue("clientData", obnorix.Base.SBEncoding.base64ToBase64Url(obnorix.Base.SBEncoding.base64EncodeArray(SBStrUtils.strToUTF8(aClientData), false)));
    return result;
  }

  /**
   * Parses a u2f_sign_response with the same reset-first and error-or-success split as
   * u2FJSONLoadU2FRegisterResponse, so every result it returns is v1_1.
   */
  public static final short u2FJSONLoadU2FSignResponse(String aSignResponse, byte[][] aKeyHandle, byte[][] aSignature, String[] aClientData, int[] aErrorCode, String[] aErrorMessage, int[] aRequestId)
  {
    String msgType = "";
    short result = (short) 0;
    TElJsonObject json = null;
    TElJsonObject elem = null;
    aKeyHandle[0] = SBUtils.emptyArray();
    aSignature[0] = SBUtils.emptyArray();
    aClientData[0] = SBStrUtils.EmptyString;
    aErrorCode[0] = 0;
    aErrorMessage[0] = SBStrUtils.EmptyString;
    aRequestId[0] = 0;
    try
    {
      json = new TElJsonObject();
      json.setText(aSignResponse);
      msgType = json.getStringValue("type", "");
      if ((new String(msgType)).equals("u2f_sign_response") != true)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_AUTH_RESPONSE_TYPE, SU2FInvalidU2FSignResponseMessageType);
      elem = json.getObjectIfExists("responseData");
      if (elem == null)
        throw new EElU2FJSAPIError(SB_U2F_ERROR_NO_RESPONSE_DATA, SU2FMissingResponseData);
      if (elem.getValueIfExists("errorCode") != null)
        result = u2FJSONLoadError(elem, aErrorCode, aErrorMessage);
      else
        result = u2FJSONLoadSignResponse(elem, aKeyHandle, aSignature, aClientData);
      aRequestId[0] = (int) json.getIntegerValue("requestId", 0);
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
      elem = null;
    }
    return result;
  }

  /**
   * Writes type, a responseData object with keyHandle, signatureData and clientData, and requestId
   * only when it is non-zero.
   */
  public static final String u2FJSONSaveU2FSignResponse(byte[] aKeyHandle, byte[] aSignature, String aClientData, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type
      json.setStringValue("type", "u2f_sign_response");
      // responseData = keyHandle, signatureData, clientData
      json.setObject("responseData", u2FJSONSaveSignResponse(aKeyHandle, aSignature, aClientData, aJSAPIVersion));
      // requestId
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Error counterpart with the same type, whose responseData holds errorCode and an optional
   * errorMessage.
   */
  public static final String u2FJSONSaveU2FSignResponseError(int aErrorCode, String aErrorMessage, int aRequestId, short aJSAPIVersion)
  {
    TElJsonObject json = null;
    try
    {
      json = new TElJsonObject();
      // type
      json.setStringValue("type", "u2f_sign_response");
      // responseData = errorCode, errorMessage
      json.setObject("responseData", u2FJSONSaveError(aErrorCode, aErrorMessage, aJSAPIVersion));
      // requestId
      if (aRequestId != 0)
        json.setIntegerValue("requestId", aRequestId);
      return json.getText();
    }
    finally
    {
      final Object[] jsonRef = {json};
      json = null;
      SBUtils.freeAndNil(jsonRef);
    }
  }

  /**
   * Maps JS API errors 0..5 to 0 and to 0x22931..0x22935. Anything else, negative or above 5,
   * falls through to SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR, so 7 maps to 0x22931, the same as 1.
   */
  public static final int u2FJSAPIErrorToServerError(int aJSAPIError)
  {
    // Negative codes skip the switch; the final return covers them and any unknown positive code
    // alike.
    if (aJSAPIError >= SB_U2F_JSAPI_ERROR_OK)
      switch (aJSAPIError)
      {
        case SB_U2F_JSAPI_ERROR_OK:  // 0
          return SB_U2F_SERVER_ERROR_OK;

        case SB_U2F_JSAPI_ERROR_OTHER_ERROR:  // 1
          return SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR;

        case SB_U2F_JSAPI_ERROR_BAD_REQUEST:  // 2
          return SB_U2F_SERVER_ERROR_CLIENT_BAD_REQUEST;

        case SB_U2F_JSAPI_ERROR_CONFIGURATION_UNSUPPORTED:  // 3
          return SB_U2F_SERVER_ERROR_CLIENT_CONFIGURATION_UNSUPPORTED;

        case SB_U2F_JSAPI_ERROR_DEVICE_INELIGIBLE:  // 4
          return SB_U2F_SERVER_ERROR_CLIENT_DEVICE_INELIGIBLE;

        case SB_U2F_JSAPI_ERROR_TIMEOUT:  // 5
          return SB_U2F_SERVER_ERROR_CLIENT_TIMEOUT;

      }
    return SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR;
  }

}
