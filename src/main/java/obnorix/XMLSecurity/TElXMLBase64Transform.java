/*
 * Implements the XML-DSig base64 transform. In default mode it gathers the text of an element, or
 * of text and CDATA nodes, turns it into bytes and base64-decodes it into FTransformedData. In old
 * mode it serializes the nodes through SBXMLTransform and base64-encodes the result instead. The
 * byte form of transformData calls the codec twice: once to learn the output length, then again
 * into a buffer of that size, and finally trims the buffer to the length actually written. The
 * node forms all feed into the byte form.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMCharacterData;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public class TElXMLBase64Transform extends TElXMLTransform {
    protected boolean FOldMode;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    protected TElXMLTransform clone_2()
    {
        TElXMLTransform Result;
        // The copy carries over the algorithm URI, the XML element and the mode flag, so an
        // old-mode transform stays in old mode.
        Result = new TElXMLBase64Transform();
        ((TElXMLBase64Transform)Result).FTransformAlgorithmURI = FTransformAlgorithmURI;
        ((TElXMLBase64Transform)Result).setXMLElement(FXMLElement);
        ((TElXMLBase64Transform)Result).FOldMode = FOldMode;
        return Result;
    }

    public TElXMLBase64Transform ()
    {
        // Empties the transform-properties set for this transform.
        system.fpc_enumset_copy(EnumSet.noneOf(TransformProperty.class), FTransformProperties);
        FOldMode = false;
    }

    public static String getDefaultTransformAlgorithmURI(Class<? extends TElXMLTransform> instanceClass)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(instanceClass);
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> instanceClass)
    {
        return "http://www.w3.org/2000/09/xmldsig#base64";
    }

    public static boolean isTransformAlgorithmSupported(Class<? extends TElXMLTransform> instanceClass, String TransformAlgorithmURI)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(instanceClass, TransformAlgorithmURI);
    }

    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> instanceClass, String TransformAlgorithmURI)
    {
        // An exact, case-sensitive comparison against the single base64 algorithm URI.
        return system.fpc_unicodestr_compare_equal(TransformAlgorithmURI, "http://www.w3.org/2000/09/xmldsig#base64") == 0;
    }

    public short transformData(byte[] Data)
    {
        short Result;
        byte[][] aArr;
        byte[][] bArr;
        int[] aResultData;
        int aRes;
        int resultLength;

        // Clearing first ensures output from an earlier call never survives into this one.
        clearData();
        resultLength = (Data != null ? Data.length : 0);
        if(resultLength > 0)
        {
            if(!FOldMode)
            {
                aArr = new byte[1][];
                system.fpc_initialize_array_dynarr(aArr, 0);
                aArr[0] = FTransformedData;
                aResultData = new int[1];
                aResultData[0] = 0;
                // First pass: the return value is ignored, and only the length reported through
                // aResultData is used to size the buffer.
                SBEncoding.base64Decode(Data, aArr, aResultData);
                FTransformedData = aArr[0];
                resultLength = aResultData[0];
                FTransformedData = (byte[])system.fpc_setlength_dynarr_generic(FTransformedData, new byte[resultLength], false, true);
                bArr = new byte[1][];
                system.fpc_initialize_array_dynarr(bArr, 0);
                bArr[0] = FTransformedData;
                // Second pass: decodes into the sized buffer. A nonzero return means the input
                // could not be decoded.
                aRes = SBEncoding.base64Decode(Data, bArr, aResultData);
                FTransformedData = bArr[0];
                resultLength = aResultData[0];
                if(aRes != 0)
                    throw new EElXMLTransformError(725511, "Transform from Base64 failed.");
                // Trims the buffer to the number of bytes the decoder reported writing.
                FTransformedData = (byte[])system.fpc_setlength_dynarr_generic(FTransformedData, new byte[resultLength], false, true);
            }
            else
            {
                aArr = new byte[1][];
                system.fpc_initialize_array_dynarr(aArr, 0);
                aArr[0] = FTransformedData;
                aResultData = new int[1];
                aResultData[0] = 0;
                SBEncoding.base64Encode(Data, aArr, aResultData, false);
                FTransformedData = aArr[0];
                resultLength = aResultData[0];
                FTransformedData = (byte[])system.fpc_setlength_dynarr_generic(FTransformedData, new byte[resultLength], false, true);
                bArr = new byte[1][];
                system.fpc_initialize_array_dynarr(bArr, 0);
                bArr[0] = FTransformedData;
                // The codec's boolean success is mapped to 0 for success and 1 for failure, so the
                // same check as in the decode branch applies.
                aRes = SBEncoding.base64Encode(Data, bArr, aResultData, false) ? 0 : 1;
                FTransformedData = bArr[0];
                resultLength = aResultData[0];
                if(aRes != 0)
                    throw new EElXMLTransformError(725511, "Transform from Base64 failed.");
                FTransformedData = (byte[])system.fpc_setlength_dynarr_generic(FTransformedData, new byte[resultLength], false, true);
            }
        }
        else
            FTransformedData = new byte[0];
        // The byte form returns 1 whenever it completes; failures surface as exceptions instead.
        Result = 1;
        return Result;
    }

    public short transformData(TElXMLDOMNode Node, TElXMLDOMNode ParentNode)
    {
        short Result;
        Result = 0;
        if(!FOldMode)
        {
            if((Node instanceof TElXMLDOMElement))
                Result = transformData(SBUtils.bytesOfString(SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement)Node)));
            else if((Node.getNodeType() == 3) || (Node.getNodeType() == 4))
                Result = transformData(SBUtils.bytesOfString(((TElXMLDOMCharacterData)Node).getData()));
            else
                Result = transformData(null);
        }
        else
            Result = transformData(SBXMLTransform.transformNodeToData(Node, ParentNode, (short)1));
        return Result;
    }

    public short transformData(TElXMLDOMNodeList NodeList, TElXMLDOMNode[] ParentNodes)
    {
        short Result;
        TElXMLDOMNode f;
        String aStr;
        String[] aStrRef;

        Result = 0;
        aStr = "";
        if(!FOldMode)
        {
            try
            {
                // Text is concatenated in list order before any decoding, so base64 split across
                // nodes still decodes. For example, "QU" followed by "JD" becomes "QUJD".
                for (f = NodeList.getFirstNode(); f != null; f = NodeList.getNextNode(f))
                {
                    // Element nodes (type 1) contribute all their text content. Text and CDATA
                    // nodes contribute their data, and all other node types are skipped.
                    if (f.getNodeType() == 1)
                    {
                        aStrRef = new String[1];
                        system.fpc_initialize_array_unicodestring(aStrRef, 0);
                        aStrRef[0] = aStr;
                        system.fpc_unicodestr_concat(aStrRef, aStr, SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement)f));
                        aStr = aStrRef[0];
                    }
                    else if ((f.getNodeType() == 3) || (f.getNodeType() == 4))
                    {
                        aStrRef = new String[1];
                        system.fpc_initialize_array_unicodestring(aStrRef, 0);
                        aStrRef[0] = aStr;
                        system.fpc_unicodestr_concat(aStrRef, aStr, ((TElXMLDOMCharacterData)f).getData());
                        aStr = aStrRef[0];
                    }
                }

                // Only the concatenated text is decoded, in a single call to the byte form.
                Result = transformData(SBUtils.bytesOfString(aStr));
            }
            finally
            {
                {
                    SBUtils.releaseString(new String[]{aStr});
                }
            }
        }
        else
        {
            // Old mode serializes the whole list, with the parent nodes as context, and encodes
            // the result in one pass.
            Result = transformData(SBXMLTransform.transformNodesToData(NodeList, ParentNodes, (short)1, ""));
        }
        return Result;
    }

    public boolean getOldMode()
    {
        boolean Result;
        Result = FOldMode;
        return Result;
    }

    public void setOldMode(boolean Value)
    {
        FOldMode = Value;
    }

    static private class CreateProc extends FpcBaseProcVarType
    {
        private CreateProc ()
        {
        }

        public CreateProc (Object aObject, String aPtr, Class[] aParamType)
        {
            super (aObject, aPtr, aParamType);
        }


        public CreateProc (TMethod aValue)
        {
            super (aValue);
        }


        public final TElXMLBase64Transform invoke ()
        {
            return (TElXMLBase64Transform)invokeObjectFunc(new Object[0]);
        }
    }

    public static TElXMLBase64Transform create(Class<? extends TElXMLTransform> instanceClass)
    {
        CreateProc p;
        // dispatches to the class's create__fpcvirtualclassmethod__ looked up by name
        p = new CreateProc();
        new CreateProc(instanceClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(p);
        return p.invoke();
    }

    public static TElXMLBase64Transform create__fpcvirtualclassmethod__(Class<? extends TElXMLTransform> instanceClass)
    {
        TElXMLBase64Transform Result;
        Result = new TElXMLBase64Transform();
        return Result;
    }
}
