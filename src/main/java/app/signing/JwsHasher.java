/*
 * Hashes data, computes an HMAC, or builds an HMAC-signed JWS over a byte array, a file or an
 * input stream, depending on outputEncoding and whether a key is set. initialize() discards
 * earlier state and then builds one of two things. For encodings 3 and 4 it builds a JWSignature
 * and a JWKey. For any other encoding it builds a hash function, keyed with HMAC material when a
 * key is present. digest, digestFile and digestInputStream each initialize, produce a result and
 * release resources even on failure. Partial hashing runs startPartial, then update calls, then
 * finish, and is limited to the non-JWS encodings.
 */
package app.signing;

import java.io.InputStream;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJWKey;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElTempFileStream;
import obnorix.Base.TSBHashEncoding;
import obnorix.Base.TSBJWKeyUse;
import obnorix.Base.TSBJWSignAlgorithm;

/**
 * Performs JSON Web Signature (JWS) hashing of the input data.
 */
public class JwsHasher extends BaseSigner
{
    /**
     * Set only when the owner implements BaseEventListener; otherwise it stays null.
     */
    protected BaseEventListener listener;

    /**
     * Non-null only between initialize and the release of resources; update, updateFromFile,
     * updateFromInputStream and finish use this to detect an initialized function.
     */
    protected TElHashFunction hashFunction;

    protected TElHMACKeyMaterial hmacKey;

    /**
     * Built instead of hashFunction when outputEncoding is 3 or 4; it and jwKey are then the
     * signing state.
     */
    protected TElJWSignature jwSignature;

    protected TElJWKey jwKey;

    protected TElCustomCryptoProvider cryptoProvider;

    /**
     * Read at initialize time to choose between the JWS path and the plain hash path, and by the
     * digest methods to choose compact or JSON output.
     */
    protected int outputEncoding;

    /**
     * Not validated when set; it is looked up at each initialize, which raises an error for an
     * unknown name.
     */
    protected String hashName;

    protected KeyHolder key;

    protected InputStream inputStream;

    protected JsonKeyInfo headers;

    /**
     * An empty value makes streamed JWS payloads buffer in memory; otherwise they buffer in a
     * temporary file under this path.
     */
    protected String tempPath;

    public JwsHasher(Object owner, Object InitData)
    {
        super(owner, InitData);

        if (owner instanceof BaseEventListener)
            listener = (BaseEventListener)owner;

        // The defaults give an unkeyed SHA256 hash in the hash function's default encoding, with
        // the payload buffered in memory.
        hashFunction = null;
        hmacKey = null;
        jwSignature = null;
        jwKey = null;
        cryptoProvider = null;
        outputEncoding = 0;
        hashName = "SHA256";
        key = null;
        inputStream = null;
        headers = new JsonKeyInfo();
        tempPath = "";

        Registry.getInstance().initialize();
    }

    @Override
    protected void applySetting(String Name, String Value)
    {
        // The setting name is matched without regard to case; any other setting falls through to
        // the base class.
        if (SBStrUtils.stringEquals(Name, "TempPath", true))
            tempPath = TempPathCodec.INSTANCE.parse(Value);
        else
            super.applySetting(Name, Value);
    }

    @Override
    protected String readSetting(String Name)
    {
        if (SBStrUtils.stringEquals(Name, "TempPath", true))
            return TempPathCodec.INSTANCE.format(tempPath);
        else
            return super.readSetting(Name);
    }

    /**
     * Each resource field is handed to CoreUtils.ignore and then set to null. That null is what
     * makes later update or finish calls report an uninitialized function.
     */
    protected void releaseResources()
    {
        if (hmacKey != null)
        {
            CoreUtils.ignore(hmacKey);
            hmacKey = null;
        }

        if (hashFunction != null)
        {
            CoreUtils.ignore(hashFunction);
            hashFunction = null;
        }

        if (jwKey != null)
        {
            CoreUtils.ignore(jwKey);
            jwKey = null;
        }

        if (jwSignature != null)
        {
            CoreUtils.ignore(jwSignature);
            jwSignature = null;
        }
    }

    protected void initialize()
    {
        int algorithm;
        TSBJWSignAlgorithm jwsAlgorithm;


        // Clears any state left from an earlier run, so every digest call or startPartial starts
        // fresh.
        releaseResources();

        if (key != null)
        {
            // Only HMAC or symmetric key material is accepted. A keyed run maps hashName through
            // hashAlgorithmCode, and an unkeyed run maps it through digestAlgorithmCode.
            if (!((key.getKeyMaterial() instanceof TElHMACKeyMaterial) || (key.getKeyMaterial() instanceof TElSymmetricKeyMaterial)))
                CoreUtils.throwIntError(1048578, "Invalid key type");

            algorithm = HashAlgorithms.hashAlgorithmCode(hashName);
        }
        else
            algorithm = HashAlgorithms.digestAlgorithmCode(hashName);

        // 32767 marks an unknown algorithm
        if (algorithm == 32767)
            CoreUtils.throwIntError(1048578, "Unsupported hash algorithm");

        // 3: compact JWS, 4: JSON-serialized JWS
        if ((outputEncoding == 3) || (outputEncoding == 4))
        {
            if (key == null)
                CoreUtils.throwIntError(1048578, "No key provided");

            // The JWS path supports only the three algorithm codes below, mapped to HS256, HS384
            // and HS512.
            jwSignature = new TElJWSignature();

            switch (algorithm)
            {
                case 29443:
                    jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS256;
                    jwSignature.setAlgorithm(jwsAlgorithm);
                    break;

                case 29444:
                    jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS384;
                    jwSignature.setAlgorithm(jwsAlgorithm);
                    break;

                case 29445:
                    jwsAlgorithm = TSBJWSignAlgorithm.jwsalHS512;
                    jwSignature.setAlgorithm(jwsAlgorithm);
                    break;

                default:
                    // The half-built signature is cleared before the error is raised, so no
                    // partial JWS state is left in the field.
                    CoreUtils.ignore(jwSignature);
                    jwSignature = null;
                    CoreUtils.throwIntError(1048578, "Unsupported hash algorithm");
            }

            jwKey = new TElJWKey(jwSignature);
            // Symmetric material is loaded straight into the JWK. For HMAC material, its raw key
            // bytes go into a temporary symmetric material, which is handed to CoreUtils.ignore
            // whether or not loading succeeds; any failure is rethrown after that.
            if (key.getKeyMaterial() instanceof TElSymmetricKeyMaterial)
                jwKey.loadFromKeyMaterial(key.getKeyMaterial());
            else
            {
                TElSymmetricKeyMaterial cipherKey = new TElSymmetricKeyMaterial(cryptoProvider);
                Throwable failure = null;
                try
                {
                    cipherKey.setKey(key.getKeyBytes());
                    jwKey.loadFromKeyMaterial(cipherKey);
                }
                catch (Throwable t)
                {
                    failure = t;
                }
                CoreUtils.ignore(cipherKey);
                if (failure != null)
                    throw rethrow(failure);
            }

            jwKey.setKeyUse(TSBJWKeyUse.jwuseSignature);

            // The header JSON can be a single object or an array, and each form uses its matching
            // setter. A value of neither type leaves the protected header unset. The payload JSON
            // below is treated the same way and goes to the unprotected header.
            if (headers.getHeaderJson() instanceof TElJsonObject)
                jwSignature.setProtectedHeader((TElJsonObject)(headers.getHeaderJson() instanceof TElJsonObject ? headers.getHeaderJson() : null));
            else
                if (headers.getHeaderJson() instanceof TElJsonArray)
                    jwSignature.setProtectedHeaders((TElJsonArray)(headers.getHeaderJson() instanceof TElJsonArray ? headers.getHeaderJson() : null));

            if (headers.getPayloadJson() instanceof TElJsonObject)
                jwSignature.setUnprotectedHeader((TElJsonObject)(headers.getPayloadJson() instanceof TElJsonObject ? headers.getPayloadJson() : null));
            else
                if (headers.getPayloadJson() instanceof TElJsonArray)
                    jwSignature.setUnprotectedHeaders((TElJsonArray)(headers.getPayloadJson() instanceof TElJsonArray ? headers.getPayloadJson() : null));

            jwSignature.setKeyHeaderParams(headers.getKeyId());
            jwSignature.setUnprotectedHeaderParams(headers.getAlgorithm());
        }
        else
        {
            if (key != null)
            {
                // With a key, the hash function is built over HMAC material holding the key bytes,
                // so the result is an HMAC. Without a key, a plain digest is built with no crypto
                // provider.
                hmacKey = new TElHMACKeyMaterial(cryptoProvider);
                hmacKey.setKey(key.getKeyBytes());
                hashFunction = new TElHashFunction(algorithm, hmacKey);
            }
            else
                hashFunction = new TElHashFunction(algorithm, (TElCustomCryptoProvider)null);

            // 2: Base64-encoded hash value
            if (outputEncoding == 2)
                hashFunction.setOutputEncoding(TSBHashEncoding.heBase64);
        }
    }

    /**
     * Specifies the output encoding: 3 builds a compact JWS, 4 a JSON-serialized JWS and
     * 2 outputs the hash value encoded as Base64; other values use the hash function's default encoding.
     * The encoding cannot be changed while the function is initialized.
     */
    public void setOutputEncoding(int Value)
    {
        // The encoding is locked while a partial hash or signature is in progress, that is, from
        // startPartial until finish releases the state.
        if ((hashFunction != null)||(jwSignature != null))
            CoreUtils.throwIntError(1048579, "Cannot change encoding for initialized function");

        // values from -5 to -1 are rejected
        switch (~Value)
        {
            // ~Value maps -1 to 0 and -5 to 4. For example, Value = -3 gives ~Value = 2 and is
            // rejected, while Value = 5 gives ~Value = -6 and is accepted.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                CoreUtils.throwIntError(1048580, "Unsupported output encoding");
        }

        outputEncoding = Value;
    }

    public int getOutputEncoding()
    {
        return outputEncoding;
    }

    public void setHashName(String Value)
    {
        hashName = Value;
    }

    public String getHashName()
    {
        return hashName;
    }

    public void setKey(KeyHolder Value)
    {
        // Passing the same reference again does nothing. Otherwise the old holder is handed to
        // CoreUtils.ignore and the field is cleared even if that step throws. In that case the
        // error is rethrown before the new key is stored, which leaves the key null.
        if (Value != key)
        {
            if (key != null)
            {
                Throwable failure = null;
                try
                {
                    CoreUtils.ignore(key);
                }
                catch (Throwable t)
                {
                    failure = t;
                }
                key = null;

                if (failure != null)
                    throw rethrow(failure);
            }

            if (Value != null)
            {
                // The field holds its own KeyHolder, filled through assign, rather than the
                // caller's instance.
                key = new KeyHolder();
                key.assign(Value);
            }
        }
    }

    /**
     * The key used for HMAC hashing or JWS signing.
     */
    public KeyHolder getKey()
    {
        return key;
    }

    public void setInputStream(InputStream Value)
    {
        inputStream = Value;
    }

    /**
     * Stream to hash or sign.
     */
    public InputStream getInputStream()
    {
        return inputStream;
    }

    /**
     * Returns the instance created in the constructor. Changes made to it apply at the next
     * initialize.
     */
    public JsonKeyInfo getHeaders()
    {
        return headers;
    }

    /**
     * Converts the TempPath setting value.
     */
    public static class TempPathCodec extends ValueConverter
    {
        /**
         * Shared single instance used by applySetting and readSetting; the protected constructor
         * keeps other code from creating more.
         */
        public static final TempPathCodec INSTANCE = new TempPathCodec();

        protected TempPathCodec()
        {
        }
    }

    /**
     * Initializes the hash function for partial hashing.
     * Partial hashing is not available for the JWS encodings.
     */
    public void startPartial()
    {
        // The JWS encodings are rejected before initialize runs, so no signing state is built for
        // them.
        if ((outputEncoding == 3) || (outputEncoding == 4))
            CoreUtils.throwIntError(1048578, "Partial hashing is not yet implemented for JSON encoding");

        initialize();
    }

    /**
     * Updates the hash function with portion of data.
     * @param Value Input data that need to be hashed.
     */
    public void update(byte[] Value)
    {
        // Without a prior startPartial, or after finish, hashFunction is null and the call fails.
        if (hashFunction == null)
            CoreUtils.throwIntError(1048579, "The hash function is not initialized");

        hashFunction.update(Value);
    }

    /**
     * Updates the hash function with data from file.
     * @param FileName Name of the file with data that needs to be hashed.
     */
    public void updateFromFile(String FileName)
    {
        // This local stream shadows the inputStream field; the field is not touched here.
        TElStream inputStream;
        Throwable failure = null;

        if (hashFunction == null)
            CoreUtils.throwIntError(1048579, "The hash function is not initialized");

        // The file name and existence checks run after the initialization check, so a missing file
        // is only reported while a hash is in progress.
        if (CoreUtils.isNullOrEmpty(FileName))
            CoreUtils.throwIntError(1048577, "The source filename is empty");

        if (!SBUtils.fileExists(FileName))
            CoreUtils.throwIntError(42991618, "The source file does not exist");

        inputStream = StreamUtils.openStreamRead(FileName);
        try
        {
            hashFunction.updateStream(inputStream, 0);
        }
        catch (Throwable t)
        {
            failure = t;
        }

        // The opened file stream is handed to CoreUtils.ignore whether or not hashing failed, and
        // any hashing error is rethrown afterwards.
        CoreUtils.ignore(inputStream);

        if (failure != null)
            throw rethrow(failure);
    }

    /**
     * Updates the hash function with data from stream.
     */
    public void updateFromInputStream()
    {
        if (hashFunction == null)
            CoreUtils.throwIntError(1048579, "The hash function is not initialized");

        if (inputStream == null)
            CoreUtils.throwIntError(1048578, "No input stream provided");

        // Reads from the caller-supplied stream in the inputStream field and feeds the result into
        // the running hash.
        hashFunction.updateStream(inputStream, 0);
    }

    /**
     * Finalizes hashing.
     * Call this method to complete the hashing operation and retrieve the final hash value.
     */
    public byte[] finish()
    {
        byte[] hashValue;

        if (hashFunction == null)
            CoreUtils.throwIntError(1048579, "The hash function is not initialized");

        // The value is taken before releaseResources clears hashFunction. Another partial hash
        // needs a new startPartial.
        hashValue = hashFunction.finish();
        releaseResources();
        return hashValue;
    }

    /**
     * Initializes the hash function, hashes or signs the InputStream contents and returns the result.
     */
    public byte[] digestInputStream()
    {
        byte[] digest;
        TElStream payloadStream;

        Throwable failure = null;

        // The stream is checked before initialize, so a missing stream leaves no resources built.
        if (inputStream == null)
            CoreUtils.throwIntError(1048578, "No input stream provided");

        initialize();

        digest = null;
        try
        {
            if ((outputEncoding == 3) || (outputEncoding == 4))
            {
                // For the JWS encodings the whole payload is read from the stream's current
                // position through a buffer, in memory when tempPath is empty and in a temporary
                // file otherwise.
                if (SBStrUtils.stringIsEmpty(tempPath))
                    payloadStream = new TElMemoryStream(inputStream);
                else
                    payloadStream = new TElTempFileStream(tempPath, inputStream);
                Throwable readFailure = null;
                try
                {
                    jwSignature.setPayload(SBStreams.streamReadAllFromCurrentPosition(payloadStream));
                }
                catch (Throwable t)
                {
                    readFailure = t;
                }

                // The buffer is closed and released even when reading failed; the read error is
                // rethrown only after that.
                payloadStream.close();
                CoreUtils.ignore(payloadStream);

                if (readFailure != null)
                    throw rethrow(readFailure);

                if (outputEncoding == 3)
                    digest = SBStrUtils.strToUTF8(jwSignature.signToCompact(jwKey));
                else
                    digest = SBStrUtils.strToUTF8(jwSignature.signToJSON(jwKey).getText());
            }
            else
            {
                hashFunction.updateStream(inputStream, 0);
                digest = hashFunction.finish();
            }
        }
        catch (Throwable t)
        {
            // Any failure is held so that releaseResources runs before the error propagates;
            // without this, a failed run would keep its state and lock setOutputEncoding.
            failure = t;
        }

        releaseResources();

        if (failure != null)
            throw rethrow(failure);

        return digest;
    }

    /**
     * Initializes the hash function, hashes or signs the file contents and returns the result.
     */
    public byte[] digestFile(String FileName)
    {
        byte[] digest;
        TElStream stream;
        Throwable failure = null;

        digest = null;

        // Both file checks run before initialize, so a bad name fails without building any state.
        if (CoreUtils.isNullOrEmpty(FileName))
            CoreUtils.throwIntError(1048577, "The source filename is empty");

        if (!SBUtils.fileExists(FileName))
            CoreUtils.throwIntError(42991618, "The source file does not exist");

        initialize();

        try
        {
            stream = StreamUtils.openStreamRead(FileName);
            try
            {
                try
                {
                    if ((outputEncoding == 3) || (outputEncoding == 4))
                    {
                        jwSignature.setPayload(SBStreams.streamReadAllFromCurrentPosition(stream));

                        if (outputEncoding == 3)
                            digest = SBStrUtils.strToUTF8(jwSignature.signToCompact(jwKey));
                        else
                            digest = SBStrUtils.strToUTF8(jwSignature.signToJSON(jwKey).getText());
                    }
                    else
                    {
                        hashFunction.updateStream(stream, 0);
                        digest = hashFunction.finish();
                    }
                }
                catch (Throwable t)
                {
                    // The digest is discarded on failure. The finally block releases the file
                    // stream, and the error is then rethrown into the outer catch.
                    failure = t;
                    digest = null;
                }
            }
            finally
            {
                CoreUtils.ignore(stream);
            }

            if (failure != null)
                throw rethrow(failure);
        }
        catch (Throwable t)
        {
            // Catches both the rethrown processing error and any failure to open the file, so
            // releaseResources always runs before propagation.
            failure = t;
        }

        releaseResources();

        if (failure != null)
            throw rethrow(failure);

        return digest;
    }

    /**
     * Initializes the hash function, hashes or signs the given data and returns the result.
     */
    public byte[] digest(byte[] Data)
    {
        byte[] result;
        Throwable failure = null;

        initialize();

        result = null;
        try
        {
            if ((outputEncoding == 3) || (outputEncoding == 4))
            {
                // The byte array is used whole, either as the JWS payload or as the single update
                // to the hash.
                jwSignature.setPayload(Data);

                if (outputEncoding == 3)
                    result = SBStrUtils.strToUTF8(jwSignature.signToCompact(jwKey));
                else
                    result = SBStrUtils.strToUTF8(jwSignature.signToJSON(jwKey).getText());
            }
            else
            {
                hashFunction.update(Data);
                result = hashFunction.finish();
            }
        }
        catch (Throwable t)
        {
            failure = t;
        }

        releaseResources();

        if (failure != null)
            throw rethrow(failure);

        return result;
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, be thrown without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(...) so the
     * compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
