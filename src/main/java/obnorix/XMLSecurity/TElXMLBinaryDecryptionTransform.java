/*
 * Produces binary output from XML input: it finds encrypted-data elements under each input node,
 * decrypts each one with a TElXMLDecryptor and appends the plaintext bytes, in order, to
 * FTransformedData. Key material comes from FKeyData. When the FOnKeyData handler is assigned,
 * failed decryptions are retried with key data that the handler supplies. Both node-based
 * transformData overloads clear earlier output first and share decryptBinary, while the byte-array
 * overload always throws. Each class-level lookup (algorithm support, default URI, creation) comes
 * as a public entry that delegates or dispatches, paired with a __fpcvirtualclassmethod__ body
 * that holds this class's own answer.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNodeSet;

/**
 *  Binary decryption transform: decrypts all EncryptedData elements found in the input
 *  and concatenates the resulting decrypted binary data.
 */
public class TElXMLBinaryDecryptionTransform extends TElXMLCustomDecryptionTransform {
    static {
        // Runs the empty typed-constant initializer once, when the class is loaded.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {}

    public static  boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> c, String parAlgorithmURI)
    {
        // Delegates to the parent's static check with the same class argument; this class's own
        // answer is in the __fpcvirtualclassmethod__ variant below.
        return TElXMLCustomDecryptionTransform.isTransformAlgorithmSupported(c, parAlgorithmURI);
    }

    public static  boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> c, String parAlgorithmURI)
    {
        // The URI is supported only when the compare helper returns 0 against the binary
        // decryption URI; any other result gives false.
        return system.fpc_unicodestr_compare_equal(parAlgorithmURI, "http://www.w3.org/2002/07/decrypt#Binary") == 0;
    }
    
    public static  TElXMLBinaryDecryptionTransform create(Class<? extends TElXMLTransform> c)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        __fpc_virtualclassmethod_pv_t406 creator = new __fpc_virtualclassmethod_pv_t406();
        // The descriptor built from c, the method name and its parameter types is deep-copied into
        // creator, which then makes the call and casts the result to this type.
        new __fpc_virtualclassmethod_pv_t406(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(creator);
        return creator.invoke();
    }

    public static  TElXMLBinaryDecryptionTransform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> c)
    {
        return new TElXMLBinaryDecryptionTransform();
    }
    
    public static  String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> c)
    {
        // Delegates to the parent with the same class argument; the URI this class returns is in
        // the variant below.
        return TElXMLCustomDecryptionTransform.getDefaultTransformAlgorithmURI(c);
    }

    public static  String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> c)
    {
        return "http://www.w3.org/2002/07/decrypt#Binary";
    }
    
    @Override protected TElXMLTransform clone_2()
    {
        // The new instance receives the algorithm URI, the same key data object, a copy of the
        // key-data handler and the registered exceptions.
        TElXMLTransform Result = new TElXMLBinaryDecryptionTransform();
        Result.setTransformAlgorithmURI(this.FTransformAlgorithmURI);
        ((TElXMLCustomDecryptionTransform) Result).FKeyData = this.FKeyData;
        // The direction matters: this instance's handler is copied into the clone's FOnKeyData.
        FOnKeyData.fpcDeepCopy(((TElXMLCustomDecryptionTransform) Result).FOnKeyData);
        // Each exception read with getExcept is passed through its own clone_2 and added to the
        // new instance; with an empty list the loop runs zero times.
        for (int i = 0, stop = FExcepts.getCount() - 1; i <= stop; i++) {
            ((TElXMLCustomDecryptionTransform) Result).add(this.getExcept(i).clone_2());
        }
        return Result;
    }
    
    protected final byte[] decryptBinary(TElXMLDOMElement enc)
    {
        int ResultCode;
        TElXMLDecryptor decr = new TElXMLDecryptor(null);
        try {
            decr.load(enc);
            if (this.FKeyData == null) {
                // When there is no key data, no decryption is attempted, and 34303 is kept so that
                // an assigned handler below can still supply a key.
                ResultCode = 34303;
            } else {
                // getEncryptKey decides whether the key data is installed as the data key or as
                // the key-encryption key.
                if (!decr.getEncryptKey()) {
                    decr.setKeyData(this.FKeyData);
                } else {
                    decr.setKeyEncryptionKeyData(this.FKeyData);
                }
                ResultCode = decr.decrypt(enc.getOwnerDocument());
            }
            if (this.FOnKeyData.method.code != null) {
                TElXMLKeyInfoData KeyData = null;
                // Example: the first attempt gives 34303, and the handler sets Result true and
                // KeyData K. K is installed and decrypt runs again. The loop ends only on code 0
                // or 34050, or when the handler returns false.
                for (;;) {
                    if ((ResultCode == 0) || (ResultCode == 34050)) {
                        break;
                    }
                    TELXMLDecryptKeyDataEventParams args = new TELXMLDecryptKeyDataEventParams();
                    try {
                        args.KeyData = null;
                        args.Result = false;
                        this.FOnKeyData.invoke(this, enc, decr, ResultCode, args);
                        if (args.Result == false) {
                            break;
                        } else {
                            // KeyData lives outside the loop, so a handler that returns true with
                            // no key reinstalls the previous iteration's key before the retry.
                            KeyData = args.KeyData;
                        }
                    } finally {
                        // freeAndNil takes an array so that it can clear the reference, and the
                        // cleared element is read back into args.
                        Object[] ref = {args};
                        SBUtils.freeAndNil(ref);
                        args = (TELXMLDecryptKeyDataEventParams) ref[0];
                    }
                    if (KeyData != null) {
                        if (!decr.getEncryptKey()) {
                            decr.setKeyData(KeyData);
                        } else {
                            decr.setKeyEncryptionKeyData(KeyData);
                        }
                    }
                    ResultCode = decr.decrypt(enc.getOwnerDocument());
                }
            }
            // Codes 0 and 34050 both count as success; any other code is thrown, formatted in hex.
            if ((ResultCode != 0) && (ResultCode != 34050)) {
                throw new EElXMLTransformError(725516, "Binary decryption transform failed. Error code: 0x%x", ResultCode);
            }
            // The bytes are read before the finally block frees the decryptor.
            return decr.getDecryptedData();
        } finally {
            Object[] ref = {decr};
            SBUtils.freeAndNil(ref);
            decr = (TElXMLDecryptor) ref[0];
        }
    }
    
    @Override public short transformData(byte[] data)
    {
        // Earlier output is cleared even though the call then always throws.
        clearData();
        throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "Binary Decryption", "");
    }
    
    @Override public short transformData(TElXMLDOMNode inputNode, TElXMLDOMNode wrapper)
    {
        clearData();
        // Null input leaves the output empty and still returns 1.
        if (inputNode != null) {
            byte[] B = new byte[0];
            TElXMLNodeSet encNodes = getEncryptedDataElements(inputNode);
            try {
                for (int i = 0, stop = encNodes.getCount() - 1; i <= stop; i++) {
                    // Only nodes of type 1 are cast to elements and decrypted; all other nodes are
                    // skipped.
                    if (encNodes.getNode(i).getNodeType() == 1) {
                        B = decryptBinary(((TElXMLDOMElement) encNodes.getNode(i)));
                        // Output accumulates: elements yielding 3 and then 5 bytes leave 8 bytes,
                        // in that order.
                        FTransformedData = SBBufferUtils.sbConcatArrays(FTransformedData, B);
                    }
                }
            } finally {
                // The node set is freed even when a decryption throws, but bytes already appended
                // stay in FTransformedData.
                Object[] ref = {encNodes};
                SBUtils.freeAndNil(ref);
                encNodes = (TElXMLNodeSet) ref[0];
            }
        }
        return 1;
    }
    
    @Override public short transformData(TElXMLDOMNodeList inputNodes, TElXMLDOMNode[] wrapper)
    {
        clearData();
        if (inputNodes != null) {
            byte[] B = new byte[0];
            // Each list item is searched on its own, so output follows list order first and then
            // the set's order within each item.
            for (int i = 0, stop = inputNodes.getLength() - 1; i <= stop; i++) {
                TElXMLNodeSet encNodes = getEncryptedDataElements(inputNodes.getItem(i));
                try {
                    for (int j = 0, stop1 = encNodes.getCount() - 1; j <= stop1; j++) {
                        if (encNodes.getNode(j).getNodeType() == 1) {
                            B = decryptBinary(((TElXMLDOMElement) encNodes.getNode(j)));
                            FTransformedData = SBBufferUtils.sbConcatArrays(FTransformedData, B);
                        }
                    }
                } finally {
                    Object[] ref = {encNodes};
                    SBUtils.freeAndNil(ref);
                    encNodes = (TElXMLNodeSet) ref[0];
                }
            }
        }
        return 1;
    }

    /**
     * Procedure-variable type that create uses to call a class's factory method by name and return
     * the result as this type.
     */
    private static final class __fpc_virtualclassmethod_pv_t406 extends FpcBaseProcVarType {
        public __fpc_virtualclassmethod_pv_t406() {}

        public __fpc_virtualclassmethod_pv_t406(Object o, String s, Class[] cs) {
            super(o, s, cs);
        }

        public __fpc_virtualclassmethod_pv_t406(TMethod method) {
            super(method);
        }

        public final TElXMLBinaryDecryptionTransform invoke() {
            return (TElXMLBinaryDecryptionTransform) invokeObjectFunc(new Object[0]);
        }
    }
}
