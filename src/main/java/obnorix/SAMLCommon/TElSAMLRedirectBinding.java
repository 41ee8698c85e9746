/*
 * Builds and parses SAML HTTP-Redirect URLs. On the save path, a request or response document
 * loses its enveloped signatures, is canonicalised, deflated and Base64- and URL-encoded into a
 * query parameter after FURL, with an optional RelayState and a detached SigAlg/Signature pair
 * over the query string. On the load path, the URL is split, the message is decoded and inflated,
 * and the signature is checked through verify or a caller handler; the artifact methods handle the
 * uncompressed SAMLart form, and detect tries each reading in turn. save and load share state
 * through the fields: load overwrites FURL and FSignatureAlg and may overwrite FRelayState, so a
 * later save reuses them. sign and verify both get their crypto object from getSignatureAlgorithm,
 * which reads FSignatureAlg, while setKeyMaterial chooses FSignatureAlg from the key type and
 * FHashAlgorithm.
 */
package obnorix.SAMLCommon;

import org.freepascal.rtl.system;

import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * The public save and load overrides only pick the query parameter name and flags and then
 * delegate to save and load.
 */
public class TElSAMLRedirectBinding extends TElSAMLBinding
{
	/**
	 * Key used by sign and verify. sign always throws when it is null, and verify throws only
	 * while FVerifySignatures is on. Assigning it through setKeyMaterial also resets
	 * FSignatureAlg.
	 */
	TElPublicKeyMaterial FKeyMaterial;
    
    /**
     * Optional caller signer. save calls it instead of sign whenever its method code is non-null.
     */
    TSBSAMLRedirectBinderSign FOnRedirectBinderSign = new TSBSAMLRedirectBinderSign();
    /**
     * Optional caller verifier. load calls it instead of verify whenever its method code is
     * non-null.
     */
    TSBSAMLRedirectBinderVerify FOnRedirectBinderVerify = new TSBSAMLRedirectBinderVerify();
    
    /**
     * Base URL placed before the '?'. load and loadArtifact overwrite it with the part of the
     * parsed URL before the query.
     */
    String FURL = SBStrUtils.EmptyString;
    /**
     * The code here reads this only in getEncoding and setEncoding; save and load deflate in every
     * case.
     */
    String FEncoding = "urn:oasis:names:tc:SAML:2.0:bindings:URL-Encoding:DEFLATE";
    /**
     * Appended as RelayState when non-empty. load and loadArtifact replace it only when the URL
     * carries a RelayState, so an older value survives otherwise.
     */
    String FRelayState = SBStrUtils.EmptyString;
    /**
     * Identifier sent as SigAlg and used by getSignatureAlgorithm to build the crypto object. Only
     * setKeyMaterial, setSignatureAlg and load change it.
     */
    String FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    
    // hash algorithm ids: 28929 SHA-1, 28932 SHA-256, 28933 SHA-384, 28934 SHA-512,
    // 28935 SHA-224, 28937 RIPEMD-160, 28941 Whirlpool
    int FHashAlgorithm = 28932;
    
    /**
     * When true, save signs even if the document carried no ds:Signature element.
     */
    boolean FForceSign = false;
    /**
     * When false, verify returns true without checking anything. detect turns it off so a URL can
     * be classified without key material.
     */
    boolean FVerifySignatures = true;

    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Each string field goes to SBUtils.releaseString inside a one-element array, because that
	 * call works on an array slot. The slot's value is then written back to the field.
	 */
	@Override
	public void Destroy()
	{
		String[] ref = {FURL};
		SBUtils.releaseString(ref);
		FURL = ref[0];
		ref[0] = FEncoding;
		SBUtils.releaseString(ref);
		FEncoding = ref[0];
		ref[0] = FRelayState;
		SBUtils.releaseString(ref);
		FRelayState = ref[0];
		ref[0] = FSignatureAlg;
		SBUtils.releaseString(ref);
		FSignatureAlg = ref[0];
	}
	
    /**
     * Classifies a redirect URL by trying SAMLRequest, then SAMLResponse, then SAMLart on a
     * throwaway binding; the first reading that does not throw wins and the later ones are
     * skipped. For a request or response, NodeName receives the local name of the decoded root
     * element. For an artifact, or when nothing matched, it stays empty and the result is
     * sdtArtifact or sdtNone.
     */
    public static TSBSAMLDataType detect(String Value, TSBString NodeName)
    {
        TSBSAMLDataType result;
        String loaded;
        TElXMLDOMNode xmlDoc;
        TElSAMLRedirectBinding binding;

        loaded = "";
        result = TSBSAMLDataType.sdtNone;
        binding = null;
        try
        {
            xmlDoc = null;
            // NodeName is cleared first, so every outcome that finds no element leaves it empty
            // rather than holding the caller's old value.
            TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(NodeName);

            binding = new TElSAMLRedirectBinding();

            // Without this, a signed URL would need key material, the check would throw, and
            // detect would report sdtNone.
            binding.setVerifySignatures(false);

            try
            {
                // notCheck is true here, so doXMLReceived is skipped and only the URL format and
                // decompression decide success.
                loaded = binding.load(Value, "SAMLRequest", true, true, true);
                result = TSBSAMLDataType.sdtRequest;
            }
            catch (Exception E)
            {
                // Failures are logged at debug level and swallowed. result stays sdtNone, so the
                // next reading is tried.
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
            }
            
            if (result == TSBSAMLDataType.sdtNone)
            {
                try
                {
                    // isRequest is false here, but with notCheck set it is never passed on to
                    // doXMLReceived.
                    loaded = binding.load(Value, "SAMLResponse", true, false, true);
                    result = TSBSAMLDataType.sdtResponse;
                }
                catch (Exception E)
                {
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                }
            }

            if (result == TSBSAMLDataType.sdtNone)
            {
                try
                {
                    // Passes only for a URL with exactly one '?' and a non-empty SAMLart
                    // parameter.
                    binding.loadArtifact(Value);
                    result = TSBSAMLDataType.sdtArtifact;
                }
                catch (Exception E)
                {
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                }
            }

            // The parse is skipped when the decoded message is empty or when the match was an
            // artifact.
            if ((((loaded == null) ? 0 : loaded.length()) > 0)
                && ((result == TSBSAMLDataType.sdtResponse) || (result == TSBSAMLDataType.sdtRequest)))
            {
                TElXMLDOMDocument domDoc = new TElXMLDOMDocument();
                try
                {
                    try
                    {
                        // The string parser is tried first. If it throws, the text is written to a
                        // memory stream, loaded into domDoc, and the document element is used
                        // instead.
                        xmlDoc = SBXMLUtils.parseElementFromXMLString(loaded, domDoc);
                    }
                    catch (Exception E)
                    {
                        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Detect", E);
                        TElMemoryStream stream = new TElMemoryStream();
                        try
                        {
                            byte[] b = SBUtils.bytesOfString(loaded);
                            stream.write(b, 0, (b != null) ? b.length : 0);
                            // Rewinds the stream so loadFromStream reads from the first byte
                            // written.
                            stream.setPosition(0);
                            domDoc.loadFromStream(stream);
                            xmlDoc = domDoc.getDocumentElement();
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[]{stream});
                        }
                    }

                    // xmlDoc can remain null if neither path yields an element; NodeName then
                    // stays empty.
                    if (xmlDoc != null)
                        TSBString.assign(xmlDoc.getLocalName()).fpcDeepCopy(NodeName);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[]{domDoc});
                }
            }

            return result;
        }
        finally
        {
            // The binding and the decoded text are released on every path, including an exception
            // from the fallback parse.
            SBUtils.freeAndNil(new Object[]{binding});
            SBUtils.releaseString(new String[]{loaded});
        }
    }
    
    /**
     * Values longer than 80 characters, as counted by length(), are rejected. For example, an
     * 81-character value throws and leaves FRelayState unchanged. null passes the check and is
     * stored.
     */
    public final void setRelayState(String Value)
    {
        if ((Value != null) && (Value.length() > 80))
            throw new EElSAMLError("Relay state must not exceed 80 bytes");
        FRelayState = Value;
    }

    /**
     * The body runs only when the key object differs from the stored one, so setting the same
     * object again does not recompute FSignatureAlg. FHashAlgorithm is read here, so
     * setHashAlgorithm must be called before this for its value to reach FSignatureAlg. A key that
     * is neither RSA nor DSA leaves FSignatureAlg as it was.
     */
    public final void setKeyMaterial(TElPublicKeyMaterial Value)
    {
        int hashAlg;
        
        if (FKeyMaterial != Value)
        {
            FKeyMaterial = Value;
            if (!(Value instanceof TElRSAKeyMaterial))
            {
                if (Value instanceof TElDSAKeyMaterial)
                {
                    // Any hash other than SHA-1 (28929) selects dsa-sha256. For example, the
                    // default 28932 and also 28934 both give dsa-sha256.
                    if ((FHashAlgorithm < 28929) || (FHashAlgorithm > 28929))
                        FSignatureAlg = "http://www.w3.org/2009/xmldsig11#dsa-sha256";
                    else
                        FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
                }
            }
            else
            {
                // Each listed id maps to its rsa identifier. An unlisted id, such as 28936, falls
                // back to rsa-sha256.
                hashAlg = FHashAlgorithm;
                if (hashAlg == 28929)
                    FSignatureAlg = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
                else if (hashAlg == 28932)
                    FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
                else if (hashAlg == 28933)
                    FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
                else if (hashAlg == 28934)
                    FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
                else if (hashAlg == 28935)
                    FSignatureAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224";
                else if (hashAlg == 28937)
                    FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160";
                else if (hashAlg == 28941)
                    FSignatureAlg = "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool";
                else
                    FSignatureAlg = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
            }
        }
    }
    
    /**
     * Deflates Source from its current position into Target at CompLevel, reading 10240 bytes at a
     * time and writing each chunk's output as soon as encodeData returns it. Callers rewind Source
     * first, as save does before calling this.
     */
    final void compressStream(TElStream Source, TElStream Target, int CompLevel)
    {
        byte[] buf = new byte[0];
        int bufSize;
        TElSAMLCompressedProcessor compressor;
        byte[] Out;
        int Read;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "CompLevel: " + SBStrUtils.intToStr(CompLevel));
            if (Source != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "Input:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", Source);
            }
        }

        compressor = new TElSAMLCompressedProcessor();
        // initialize runs after both setters; true here and false in decompressStream select the
        // direction.
        compressor.setDeflated(true);
        compressor.setCompressionLevel(CompLevel);
        compressor.initialize(true);
        try
        {
            bufSize = 10240;
            buf = new byte[bufSize];

            do
            {
                // The loop stops on the first read that returns zero or less. An empty Source
                // therefore produces only the output of the final flush call.
                Read = Source.read(buf, 0, buf.length);
                if (Read > 0)
                {
                    Out = compressor.encodeData(buf, 0, Read);
                    Target.write(Out, 0, (Out != null) ? Out.length : 0);
                    Out = new byte[0];
                }
            }
            while (!(Read <= 0));

            // flush the remaining compressed data
            Out = compressor.encodeData(buf, 0, 0);
            Target.write(Out, 0, (Out != null) ? Out.length : 0);
            Out = new byte[0];
        }
        finally
        {
            // The compressor is freed even if a read or write throws partway through.
            SBUtils.freeAndNil(new Object[]{compressor});
        }
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Target != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", "Output:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "CompressStream", Target);
        }
    }
    
    /**
     * Inflates Source from its position into Target in 10240-byte chunks. processed and
     * shouldReset are passed by reference, so the values decodeData leaves in them carry across
     * chunks. Unlike compressStream, there is no final zero-length call, so all output comes from
     * the data chunks.
     */
    final void decompressStream(TElStream Source, TElStream Target)
    {
        TElSAMLCompressedProcessor processor;
        byte[] buf = new byte[0];
        int bufSize;
        byte[] Out;
        int Read;
        int processed;
        TSBBoolean shouldReset = new TSBBoolean();

        processed = 0;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Source != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", "Input:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", Source);
        }

        processor = new TElSAMLCompressedProcessor();
        processor.setDeflated(true);
        processor.initialize(false);
        try
        {
            bufSize = 10240;
            buf = new byte[bufSize];
            do
            {
                Read = Source.read(buf, 0, buf.length);
                if (Read > 0)
                {
                    // processed is boxed in a one-element array so that decodeData can update it,
                    // then copied back after the call.
                    int[] processedRef = {processed};
                    Out = processor.decodeData(buf, 0, Read, processedRef, shouldReset);
                    processed = processedRef[0];
                    Target.write(Out, 0, (Out != null) ? Out.length : 0);
                    Out = new byte[0];
                }
            }
            while (!(Read <= 0));
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{processor});
        }
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Target != null))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", "Output:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "DecompressStream", Target);
        }
    }
    
    /**
     * Both callers pass FSignatureAlg, which is the value both lookups here read. The first lookup
     * maps the identifier to a hash id and the second to a DSA or RSA crypto object; for example,
     * the rsa-sha384 identifier gives 28933 and a TElRSAPublicKeyCrypto. An identifier outside the
     * nine listed throws EElSAMLError before any object is created.
     */
    final TElPublicKeyCrypto getSignatureAlgorithm(String Alg)
    {
        TElPublicKeyCrypto result;
        int hashAlg;
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "GetSignatureAlgorithm", "Alg: " + Alg);

        if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
            hashAlg = 28929;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256"))
            hashAlg = 28932;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
            hashAlg = 28929;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
            hashAlg = 28932;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"))
        	hashAlg = 28933;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"))
        	hashAlg = 28934;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224"))
        	hashAlg = 28935;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160"))
        	hashAlg = 28937;
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"))
        	hashAlg = 28941;
        else
            throw new EElSAMLError("Unknown signing algorithm");

        if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#dsa-sha1") || SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2009/xmldsig11#dsa-sha256"))
            result = new TElDSAPublicKeyCrypto();
        else if (SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2000/09/xmldsig#rsa-sha1") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-sha224") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2001/04/xmldsig-more#rsa-ripemd160") ||
              SBStrUtils.stringEquals(FSignatureAlg, "http://www.w3.org/2007/05/xmldsig-more#rsa-whirlpool"))
            result = new TElRSAPublicKeyCrypto();
        else
            throw new EElSAMLError("Unknown signing algorithm");

        // The caller owns the returned object; sign and verify free it in their finally blocks.
        result.setHashAlgorithm(hashAlg);
        
        return result;
    }
    
    /**
     * Returns true without any check when FVerifySignatures is off. Otherwise it needs
     * FKeyMaterial and returns true only when the detached check over the UTF-8 bytes of Input
     * gives pkvrSuccess. Input is the query text as load rebuilt it, so its bytes must match
     * exactly what the sender signed.
     */
    final boolean verify(String Input, byte[] sign)
    {
        boolean result;
        byte[] b;
        TElPublicKeyCrypto pkc;

        result = true;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Input: " + Input);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Sign:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", sign, 0, (sign != null) ? sign.length : 0);
        }

        if (FVerifySignatures)
        {
            if (FKeyMaterial == null)
                throw new EElSAMLError("No key material set for signing procedure");

            // The crypto object is freed in finally, so a throwing setKeyMaterial or
            // verifyDetached does not leak it.
            pkc = getSignatureAlgorithm(FSignatureAlg);
            try
            {
                pkc.setKeyMaterial(FKeyMaterial);

                b = SBStrUtils.strToUTF8(Input);

                result = TSBPublicKeyVerificationResult.pkvrSuccess == pkc.verifyDetached(b, 0, (b != null) ? b.length : 0, sign,
            	     0, (sign != null) ? sign.length : 0);

                b = new byte[0];
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{pkc});
            }

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Verify", "Result: " + SBUtils.sbBoolToStr(result));
        }

        return result;
    }
    
    /**
     * Signs the UTF-8 bytes of Input with FKeyMaterial and the algorithm taken from FSignatureAlg,
     * and returns the detached signature bytes. It throws when no key material is set or the
     * identifier is unknown.
     */
    final byte[] sign(String Input)
    {
        byte[] result = new byte[0];
        TElPublicKeyCrypto pkc;
        byte[] b = new byte[0];
        int l;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", "Input: " + Input);

        if (FKeyMaterial == null)
            throw new EElSAMLError("No key material set for signing procedure");

        pkc = getSignatureAlgorithm(FSignatureAlg);
        try
        {
            pkc.setKeyMaterial(FKeyMaterial);

            b = SBStrUtils.strToUTF8(Input);
            // first call only reports the required signature size
            l = pkc.signDetached(b, 0, (b != null) ? b.length : 0,  result, 0,  0);
            // The buffer is sized from the first call, for example l = 256. The second call writes
            // into it, and the array is then set to the length that call returns, which trims it
            // if the signature came out shorter.
            result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[l], false, true);
            result = (byte[]) system.fpc_setlength_dynarr_generic(result,
                    new byte[pkc.signDetached(b, 0, (b != null) ? b.length : 0,  result, 0,  l)], false, true);
            b = new byte[0];
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{pkc});
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Sign", result, 0, (result != null) ? result.length : 0);
        }

        return result;
    }
    
    /**
     * Encodes XMLDoc into a redirect URL under QSKey. XMLDoc is changed in place: every
     * ds:Signature element selected under its document element is removed, and whether any were
     * present decides, together with FForceSign, whether the query is signed.
     */
    final String save(TElXMLDOMDocument XMLDoc, String QSKey, boolean isRequest)
    {
        String result;
        TElXMLNamespaceMap nsMap;
        TElXMLNodeSet signNode;
        boolean sign;
        TElMemoryStream mem;
        TElMemoryStream bMem;
        TSBString qs = new TSBString();
        byte[] buf;
        String encoded;
        int i;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "Doc: " + XMLDoc.getInnerXML());
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "QS: " + QSKey);
        }

        nsMap = new TElXMLNamespaceMap();
        try
        {
            nsMap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
            signNode = XMLDoc.getDocumentElement().selectNodes("ds:Signature", nsMap);
            try
            {
                // This is recorded before the loop removes the nodes from the document.
                sign = signNode.getCount() > 0;

                // enveloped signatures are dropped; the redirect binding signs the query string instead
                int count = signNode.getCount();
	            for (i = 0; i <= count - 1; i++)
	                ((TElXMLDOMElement)(signNode.getNode(i))).getParentNode().removeChild(signNode.getNode(i));
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{signNode});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{nsMap});
        }

        result = SBStrUtils.EmptyString;
        mem = new TElMemoryStream();
        try
        {
            // The canonical outer XML is put in qs and passed to doXMLPrepared. Whatever qs holds
            // afterwards is what gets UTF-8 encoded and compressed.
            TSBString.assign(XMLDoc.getDocumentElement().getOuterXMLCanonical((short)0)).fpcDeepCopy(qs);
            doXMLPrepared(isRequest, XMLDoc.getDocumentElement().getLocalName(), qs);
            buf = SBStrUtils.strToUTF8(TSBString.assign(qs));
            SBUtils.releaseString(qs);
            mem.write(buf, 0, (buf != null) ? buf.length : 0);
            buf = new byte[0];
            mem.setPosition(0);
            bMem = new TElMemoryStream();
            try
            {
                // Deflate runs at level 9. mem is then reused as the Base64 target, so it is
                // cleared first and rewound before streamToStr reads it.
                compressStream(mem, bMem, 9);
                bMem.setPosition(0);
                mem.clear();
                SBXMLSAMLBind.base64EncodeStream(bMem, mem);
                mem.setPosition(0);
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{bMem});
            }

            encoded = SBXMLSAMLCore.streamToStr(mem);
            // The Base64 text is URL-encoded, so that characters such as '+', '/' and '=' survive
            // in the query, giving for example U?SAMLRequest=<encoded>.
            result = FURL + "?" + QSKey + "=" + SBEncoding.urlEncode(encoded);
            SBUtils.releaseString(new String[]{encoded});
            if (((FRelayState == null) ? 0 : FRelayState.length()) > 0)
                result = result + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{mem});
        }

        // The signature input is everything after the first '?'. For
        // U?SAMLRequest=A&RelayState=R&SigAlg=S it is SAMLRequest=A&RelayState=R&SigAlg=S, so
        // SigAlg must be appended before the substring is taken. A custom signer receives
        // FSignatureAlg unencoded.
        if (sign || FForceSign)
        {
            result = result + "&SigAlg=" + SBEncoding.urlEncode(FSignatureAlg);
            String sigInput = SBStrUtils.stringSubstring(result, SBStrUtils.stringIndexOf(result, '?') + 1);

            if (FOnRedirectBinderSign.method.code == null)
                buf = sign(sigInput);
            else
                buf = FOnRedirectBinderSign.invoke(this, sigInput, FSignatureAlg);

            SBUtils.releaseString(new String[]{sigInput});
            // The signature is Base64-encoded and then URL-encoded. load reverses this by
            // URL-decoding before Base64-decoding.
            result = result + "&Signature=" + SBEncoding.urlEncode(SBEncoding.base64EncodeArray(buf, false));
            buf = new byte[0];
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Save", "Result: " + result);

        return result;
    }
    
    /**
     * Parses a redirect URL, returns the inflated XML text for QSKey, and checks the signature
     * when SigAlg is present. As side effects, FURL becomes the text before the '?', FSignatureAlg
     * becomes the decoded SigAlg (empty when absent), and FRelayState is replaced only when
     * RelayState is present. With doDecompress false, the message is decoded but the returned
     * string stays empty.
     */
    final String load(String Value, String QSKey, boolean doDecompress,
    		boolean isRequest, boolean notCheck)
    {
        String result;
        String s;
        int i;
        TElStringList sl;
        String qs;
        String Sig;
        TSBString xmlDoc = new TSBString();
        byte[] b;
        TElMemoryStream bMem;
        TElStream oMem;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Input: " + Value);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "QS: " + QSKey);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Decompress: " + SBUtils.sbBoolToStr(doDecompress));
        }

        result = SBStrUtils.EmptyString;
        i = SBStrUtils.stringIndexOf(Value, '?');
        // Positions below 1 are rejected. Otherwise the text before the '?' becomes FURL and the
        // rest is parsed as the query.
        if (i < 1)
            throw new EElSAMLError("Wrong redirect data format");
        FURL = SBStrUtils.stringSubstring(Value, 1, i - 1);
        qs = SBStrUtils.stringSubstring(Value, i + 1);
        try
        {
            sl = new TElStringList();
            try
            {
                SBXMLSAMLBind.parseHTTPParameters(qs, sl);
                s = sl.value(QSKey);
                // A missing or empty QSKey parameter fails here, which is how detect tells a
                // request from a response.
                if (SBStrUtils.stringIsEmpty(s))
                    throw new EElSAMLError("Wrong redirect data format");

                // the signed part keeps the parameters in their URL-encoded form
                Sig = QSKey + "=" + s;

                // Decoding happens only after Sig is built, so the signed text keeps the sender's
                // percent-encoding byte for byte.
                s = SBEncoding.urlDecode(s, false);
                b = SBEncoding.base64DecodeArray(s);
                SBUtils.releaseString(new String[]{s});
                if (doDecompress)
                {
                    bMem = new TElMemoryStream();
                    try
                    {
                        bMem.write(b, 0, (b != null) ? b.length : 0);
                        b = new byte[0];
                        // The stream is rewound so decompressStream reads the Base64-decoded bytes
                        // from the start.
                        bMem.setPosition(0);
                        oMem = new TElMemoryStream();
                        try
                        {
                            decompressStream(bMem, oMem);
                            oMem.setPosition(0);
                            TSBString.assign(SBXMLSAMLCore.streamToStr(oMem)).fpcDeepCopy(xmlDoc);
                            // When notCheck is set, doXMLReceived is skipped; detect relies on
                            // this to classify a message without running that hook.
                            if (!notCheck)
                                doXMLReceived(isRequest, xmlDoc);
                            result = TSBString.assign(xmlDoc);
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[]{oMem});
                        }

                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[]{bMem});
                    }

                }

                s = sl.value("RelayState");
                if (!SBStrUtils.stringIsEmpty(s))
                {
                    // RelayState joins the signed text before SigAlg, the same order save writes.
                    // Any other order changes the bytes and the check fails.
                    Sig = Sig + "&RelayState=" + s;
                    FRelayState = SBEncoding.urlDecode(s, false);
                    SBUtils.releaseString(new String[]{s});
                }

                s = sl.value("SigAlg");
                // SigAlg is appended to Sig even when absent, but Sig is used only when
                // FSignatureAlg decodes to a non-empty value.
                Sig = Sig + "&SigAlg=" + s;
                FSignatureAlg = SBEncoding.urlDecode(s, false);
                SBUtils.releaseString(new String[]{s});

                // An unsigned URL skips verification entirely. A signed one must carry a non-empty
                // Signature, or load throws.
                if (!SBStrUtils.stringIsEmpty(FSignatureAlg))
                {
                    s = sl.value("Signature");
                    if (SBStrUtils.stringIsEmpty(s))
                        throw new EElSAMLError("Wrong redirect data format");
                    b = SBEncoding.base64DecodeArray(SBEncoding.urlDecode(s, false));
                    SBUtils.releaseString(new String[]{s});
                    // A verify handler with non-null code replaces verify entirely, including the
                    // FVerifySignatures and key checks that verify would make.
                    if (FOnRedirectBinderVerify.method.code == null)
                    {
                        if (!verify(Sig, b))
                            throw new EElSAMLError("Wrong redirect signature");
                    }
                    else
                    {
                        if (!FOnRedirectBinderVerify.invoke(this, Sig, FSignatureAlg, b))
                            throw new EElSAMLError("Wrong redirect signature");
                    }
                    b = new byte[0];
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[]{sl});
            }
        }
        finally
        {
            SBUtils.releaseString(new String[]{qs});
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLRedirectBinding", "Load", "Result: " + result);

        return result;
    }

    /**
     * Request documents go under SAMLRequest, and isRequest true reaches doXMLPrepared.
     */
    @Override
    public String saveRequest(TElXMLDOMDocument XMLDoc)
    {
    	return save(XMLDoc, "SAMLRequest", true);
    }

    /**
     * Response documents go under SAMLResponse, and isRequest false reaches doXMLPrepared.
     */
    @Override
    public String saveResponse(TElXMLDOMDocument XMLDoc)
    {
    	return save(XMLDoc, "SAMLResponse", false);
    }

    /**
     * Builds FURL?SAMLart= followed by the artifact bytes as a URL-encoded string, plus RelayState
     * when set. Unlike save, it adds no compression and no signature.
     */
    @Override
    public String saveArtifact(byte[] Artifact)
    {
        String result;

        result = FURL + "?SAMLart=" + SBEncoding.urlEncode(SBUtils.stringOfBytes(Artifact));
        if (((FRelayState == null) ? 0 : FRelayState.length()) > 0)
            result = result + "&RelayState=" + SBEncoding.urlEncode(FRelayState);
        
        return result;
    }

    /**
     * Decompresses the SAMLRequest value and runs doXMLReceived as a request. It throws on a bad
     * format or a failed signature.
     */
    @Override
    public String loadRequest(String Value)
    {
        return load(Value, "SAMLRequest", true, true, false);
    }

    /**
     * Same as loadRequest but reads SAMLResponse and passes isRequest false to doXMLReceived.
     */
    @Override
    public String loadResponse(String Value)
    {
        return load(Value, "SAMLResponse", true, false, false);
    }

    /**
     * Splits on '?' and requires exactly two parts, so a URL with no '?' or with a second '?' is
     * rejected. It returns the URL-decoded SAMLart value as bytes, sets FURL, and replaces
     * FRelayState only when RelayState is present. No signature is checked.
     */
    @Override
    public byte[] loadArtifact(String Value)
    {
        byte[] result;
        String[] chunk;
        String qs;
        TElStringList sl;
        String s;

        chunk = SBStrUtils.stringSplit(Value, '?');
        if ((chunk == null) || (chunk.length != 2))
            throw new EElSAMLError("Wrong redirect data format");
        
        FURL = chunk[0];
        qs = chunk[1];
        sl = new TElStringList();
        try
        {
            SBXMLSAMLBind.parseHTTPParameters(qs, sl);
            s = sl.value("SAMLart");
            if (SBStrUtils.stringIsEmpty(s))
                throw new EElSAMLError("Wrong redirect data format");
            result = SBUtils.bytesOfString(SBEncoding.urlDecode(s, false));
            SBUtils.releaseString(new String[]{s});
            s = sl.value("RelayState");
            if (!SBStrUtils.stringIsEmpty(s))
            {
                FRelayState = SBEncoding.urlDecode(s, false);
                SBUtils.releaseString(new String[]{s});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[]{sl});
        }
        
        SBUtils.releaseString(new String[]{qs});

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
    
	public String getEncoding()
	{
		return FEncoding;
	}

	public boolean getForceSign()
	{
		return FForceSign;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public TElPublicKeyMaterial getKeyMaterial()
	{
		return FKeyMaterial;
	}

	@Override
	public String getName()
	{
		return "Redirect";
	}

	/**
	 * Returns a new holder filled through fpcDeepCopy from the field, so callers never receive the
	 * field object itself.
	 */
	public TSBSAMLRedirectBinderSign getOnRedirectBinderSign()
	{
		TSBSAMLRedirectBinderSign result = new TSBSAMLRedirectBinderSign();
		FOnRedirectBinderSign.fpcDeepCopy(result);
		
		return result;
	}
	
	/**
	 * Returns a new holder filled from the field, as getOnRedirectBinderSign does.
	 */
	public TSBSAMLRedirectBinderVerify getOnRedirectBinderVerify()
	{
		TSBSAMLRedirectBinderVerify result = new TSBSAMLRedirectBinderVerify();
		FOnRedirectBinderVerify.fpcDeepCopy(result);
		
		return result;
	}

	public String getRelayState()
	{
		return FRelayState;
	}

	public String getSignatureAlg()
	{
		return FSignatureAlg;
	}

	public String getURL()
	{
		return FURL;
	}

	public boolean getVerifySignatures()
	{
		return FVerifySignatures;
	}

	public void setEncoding(String newValue)
	{
		FEncoding = newValue;
	}

	public void setForceSign(boolean newValue)
	{
		FForceSign = newValue;
	}

	/**
	 * Changes only the stored id. FSignatureAlg picks it up on the next setKeyMaterial call with a
	 * different key object.
	 */
	public void setHashAlgorithm(int newValue)
	{
		FHashAlgorithm = newValue;
	}

	/**
	 * The field object is kept and filled from newValue, so newValue must not be null.
	 */
	public void setOnRedirectBinderSign(TSBSAMLRedirectBinderSign newValue)
	{
		newValue.fpcDeepCopy(FOnRedirectBinderSign);
	}

	/**
	 * The field object is kept and filled from newValue, so newValue must not be null.
	 */
	public void setOnRedirectBinderVerify(TSBSAMLRedirectBinderVerify newValue)
	{
		newValue.fpcDeepCopy(FOnRedirectBinderVerify);
	}

	/**
	 * Overrides the choice made by setKeyMaterial. getSignatureAlgorithm throws later for any
	 * identifier outside its list.
	 */
	public void setSignatureAlg(String newValue)
	{
		FSignatureAlg = newValue;
	}

	public void setURL(String newValue)
	{
		FURL = newValue;
	}

	/**
	 * Affects only verify. A verify handler set through setOnRedirectBinderVerify is still called
	 * when this is false.
	 */
	public void setVerifySignatures(boolean newValue)
	{
		FVerifySignatures = newValue;
	}
    
}
