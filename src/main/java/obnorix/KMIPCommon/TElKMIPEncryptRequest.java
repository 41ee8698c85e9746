/*
 * Represents one KMIP Encrypt request batch item and converts it to and from a TElKMIPNode tree.
 * The payload fields are a unique identifier, optional cryptographic parameters, data,
 * IV/counter/nonce, correlation value and init/final flags. saveToNode writes the base item
 * through the superclass and then appends a request payload child holding only the fields that are
 * set. loadFromNode checks the tag, clears state, finds the payload through baseLoadFromNode and
 * reads each child, recording problems in FLoadResult and FLoadErrorMessage via
 * SBKMIPCommon.parsingError. The request owns its cryptographic parameters object: it copies the
 * object on set and frees it in clear and Destroy.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

// -----------------------------------------------------------------------------------

    /// <summary>
    ///  KMIP Encrypt request batch item.
    /// </summary>
    public class TElKMIPEncryptRequest extends TElKMIPRequestBatchItem
    {
        /**
         * Runs the helper declared near the end of the class once, when the class is initialised.
         */
        static
        {
            fpc_init_typed_consts_helper();
        }
        
        /**
         * Owned copy of the cryptographic parameters; null means saveToNode writes no parameters
         * element.
         */
        protected TElKMIPCryptographicParameters FCryptographicParameters;
        /**
         * Written to the payload only when true, so false and absent produce the same output.
         */
        protected boolean FInitIndicator;
        protected boolean FFinalIndicator;
        /**
         * Payload byte fields start as empty arrays; saveToNode skips any that are null or
         * zero-length.
         */
        protected byte[]  FData;
        protected byte[]  FIVCounterNonce;
        protected byte[]  FCorrelationValue;
        /**
         * Omitted from the payload when null or empty.
         */
        protected String  FUniqueIdentifier;
        
        
        /**
         * Passes 31 and the batch item id to the base constructor. The flags start false, the byte
         * fields start empty and there are no parameters, so a fresh request serialises only the
         * identifier.
         */
        public TElKMIPEncryptRequest(String uniqueIdentifier, byte[] batchItemId)
        {
            super(31, batchItemId);
            FCryptographicParameters = null;
            FInitIndicator = false;
            FFinalIndicator = false;
            FData = SBUtils.emptyArray();
            FIVCounterNonce = SBUtils.emptyArray();
            FCorrelationValue = SBUtils.emptyArray();
            FUniqueIdentifier = uniqueIdentifier;
        }
        

        /**
         * Frees the owned parameters object before the base class tears down its own state.
         */
        public void Destroy()
        {
            if (FCryptographicParameters != null)
            {
                // freeAndNil takes an Object array and works through slot 0, so the field is then
                // reloaded from that slot to match what the call left there.
                Object cryptoPrms[] = {FCryptographicParameters};
                
                SBUtils.freeAndNil(cryptoPrms);
                FCryptographicParameters = (TElKMIPCryptographicParameters) cryptoPrms[0];
            }
            
            super.Destroy();
        }
        

        /**
         * Returns the request to an empty state: identifier "", flags false, empty arrays and
         * parameters freed. loadFromNode calls this first so that fields missing from the input do
         * not keep values from before.
         */
        protected void clear()
        {
            super.clear();
            FUniqueIdentifier = "";
            FInitIndicator = false;
            FFinalIndicator = false;
            FData = SBUtils.emptyArray();
            FIVCounterNonce = SBUtils.emptyArray();
            FCorrelationValue = SBUtils.emptyArray();
            if (FCryptographicParameters != null)
            {
                Object cryptoPrms[] = {FCryptographicParameters};
                
                SBUtils.freeAndNil(cryptoPrms);
                FCryptographicParameters = (TElKMIPCryptographicParameters) cryptoPrms[0];
            }
        }

        
        /**
         * Defers entirely to the base item, so the payload fields never affect the result; a
         * request with no data still counts as set.
         */
        public boolean isSet()
        {
            return super.isSet();
        }
        

        /**
         * Throws EElKMIPError before writing anything if the base item is not set.
         */
        public void saveToNode(TElKMIPNode node)
        {
            int bi;
            
            if (!isSet())
                throw new EElKMIPError("Invalid Batch Item");
            super.saveToNode(node);
            
            // bi is the index of the new payload child, and every later field is appended under
            // it. The append order fixes the payload order: identifier, parameters, data, IV,
            // correlation value, init flag, final flag.
            bi = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
            if ((FUniqueIdentifier!= null ? FUniqueIdentifier.length() : 0) != 0)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            
            if (FCryptographicParameters != null)
            {
                // Appends a slot with addChildNode(null), fetches the child at the returned index
                // and lets the parameters object write itself there, passing false as the second
                // argument.
                FCryptographicParameters.saveToNode(node.getChildNode(bi).getChildNode(node.getChildNode(bi).addChildNode(null)), false);
                
            }
            
            // A null array is treated as length 0, so both null and empty data are left out.
            if ((FData!= null ? FData.length : 0) > 0)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
            
            if ((FIVCounterNonce!= null ? FIVCounterNonce.length : 0) > 0)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
            
            if ((FCorrelationValue!= null ? FCorrelationValue.length : 0) > 0)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
            
            // The boolean node is added only for true, so a reader sees no indicator at all rather
            // than an explicit false.
            if (FInitIndicator)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
            
            if (FFinalIndicator)
                node.getChildNode(bi).addChildNode(new TElKMIPNode(TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
        }
    

        /**
         * Each reported problem passes its code, message and strict flag to parsingError.
         * FLoadResult and FLoadErrorMessage go in one-element arrays so the call can update them,
         * and the values are copied back afterwards.
         */
        public void loadFromNode(TElKMIPNode node, boolean strict)
        {
            int bi;
            int i_;
            int fi;
            boolean uniqueIdentifierDone;
            boolean cryptographicParametersDone;
            boolean dataDone;
            boolean ivCounterNonceDone;
            boolean correlationValueDone;
            boolean initIndicatorDone;
            boolean finalIndicatorDone;
            
            // On a wrong tag, returns before clear(), so the request keeps whatever it held before
            // the call.
            if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
                int paramS[] = {FLoadResult};
                String[] paramErrMsg = new String[1];
                paramErrMsg[0] = FLoadErrorMessage;
                
                SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict,
                        paramS, paramErrMsg );                
                FLoadResult = paramS[0];
                FLoadErrorMessage = paramErrMsg[0];                
                return;
            }
            
            // Clearing here means a duplicate-free input yields exactly the fields it contains and
            // defaults for the rest.
            clear();
            
            // baseLoadFromNode returns the payload's child index, or a negative value on failure.
            // On failure the field loop is skipped, but control still reaches the isSet check at
            // the end.
            bi = baseLoadFromNode(node, true);
            if (bi <= -1) {
                int paramS[] = {FLoadResult};
                String[] paramErrMsg = new String[1];
                paramErrMsg[0] = FLoadErrorMessage;
                
                SBKMIPCommon.parsingError(5,
                        "Invalid Batch Item", strict, paramS, paramErrMsg);
                FLoadResult = paramS[0];
                FLoadErrorMessage = paramErrMsg[0];                
            } else {
            
            // fi starts at -1 because the loop increments it before use, so the first child read
            // is index 0.
            fi = -1;
            uniqueIdentifierDone = false;
            cryptographicParametersDone = false;
            dataDone = false;
            ivCounterNonceDone = false;
            correlationValueDone = false;
            initIndicatorDone = false;
            finalIndicatorDone = false;
            
            // i_ is the last child index. With 3 children i_ is 2, fi visits 0, 1 and 2, and the
            // loop stops once 2 <= 2. With no children i_ is -1 and the loop is skipped.
            i_ = node.getChildNode(bi).getChildNodesCount() - 1; 
            if ( i_ >= 0) 
            {
                do {
                    fi++;
                    
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        // A repeated field is reported, but the assignment below still runs, so
                        // the last occurrence wins.
                        if (uniqueIdentifierDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                            
                            
                        }   else
                        {
                            uniqueIdentifierDone = true;
                        }
                        
                        FUniqueIdentifier = node.getChildNode(bi).getChildNode(fi).getValueAsString();
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
                    {
                        if (cryptographicParametersDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];
                            
                        }   else
                        {
                            cryptographicParametersDone = true;
                        }
                        
                        // The new instance is loaded with strict false whatever this call's strict
                        // flag is.
                        FCryptographicParameters = new TElKMIPCryptographicParameters();
                        try
                        {
                            FCryptographicParameters.loadFromNode(node.getChildNode(bi).getChildNode(fi), false);
                        }  catch (Throwable __Exception)
                        {
                            Object cryptoData[] = { FCryptographicParameters };
                            SBUtils.freeAndNil( cryptoData );
                            FCryptographicParameters = (TElKMIPCryptographicParameters) cryptoData[0];
                            
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(5,
                                    "Invalid Cryptographic Parameters", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                            
                            
                        }
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {
                        if (dataDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                              
                            
                        }   else
                        {
                            dataDone = true;
                        }
                        
                        // Data, IV/counter/nonce and the correlation value are taken as raw byte
                        // arrays from the child node.
                        FData = node.getChildNode(bi).getChildNode(fi).getValueAsByteArray();
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE))
                    {
                        if (ivCounterNonceDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                              
                            
                        }   else
                        {
                            ivCounterNonceDone = true;
                        }
                        
                        FIVCounterNonce = node.getChildNode(bi).getChildNode(fi).getValueAsByteArray();
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                    {
                        if (correlationValueDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                              
                            
                        }   else
                        {
                            correlationValueDone = true;
                        }
                        
                        FCorrelationValue = node.getChildNode(bi).getChildNode(fi).getValueAsByteArray();
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
                    {
                        if (initIndicatorDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                              
                            
                        }   else
                        {
                            initIndicatorDone = true;
                        }
                        
                        // The indicators are read as booleans, so an explicit false in the input
                        // sets the field to false.
                        FInitIndicator = node.getChildNode(bi).getChildNode(fi).getValueAsBoolean();
                        
                    } else
                    if (SBBufferUtils.compareContent(node.getChildNode(bi).getChildNode(fi).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
                    {
                        if (finalIndicatorDone)
                        {
                            int paramS[] = {FLoadResult};
                            String[] paramErrMsg = new String[1];
                            paramErrMsg[0] = FLoadErrorMessage;
                            
                            SBKMIPCommon.parsingError(3,
                                    "Message contains duplicate fields", strict,
                                    paramS, paramErrMsg );
                            FLoadResult = paramS[0];
                            FLoadErrorMessage = paramErrMsg[0];                              
                            
                        }   else
                        {
                            finalIndicatorDone = true;
                        }
                        
                        FFinalIndicator = node.getChildNode(bi).getChildNode(fi).getValueAsBoolean();
                        
                    } else
                    {
                        // An unrecognised child is reported with code 2 and skipped; the loop goes
                        // on to the next child.
                        int paramS[] = {FLoadResult};
                        String[] paramErrMsg = new String[1];
                        paramErrMsg[0] = FLoadErrorMessage;
                        
                        SBKMIPCommon.parsingError(2,
                                "Message contains unknown field(s)", strict,
                                paramS, paramErrMsg );
                        FLoadResult = paramS[0];
                        FLoadErrorMessage = paramErrMsg[0];                          
                        
                    }
                } while (!(i_ <= fi));
            }
            }
            
            
            // Runs on every path past the tag check, including after a failed base load, so such a
            // request can be reported twice.
            if (!isSet()) {
                int paramS[] = {FLoadResult};
                String[] paramErrMsg = new String[1];
                paramErrMsg[0] = FLoadErrorMessage;
                
                SBKMIPCommon.parsingError(5,
                        "Invalid Batch Item", strict,
                        paramS, paramErrMsg );
                FLoadResult = paramS[0];
                FLoadErrorMessage = paramErrMsg[0];                           
            }
        }
        

        /**
         * Rejects any other batch item type with EElKMIPError, copies the base part, then copies
         * the payload. The arrays go through the setters and are cloned, and the parameters go
         * through setCryptographicParameters, which makes a separate copy.
         */
        public void assign(TElKMIPRequestBatchItem item)
        {
            TElKMIPEncryptRequest rbi;
            
            if (!(item instanceof TElKMIPEncryptRequest))
                throw new EElKMIPError("Invalid type cast");
            super.assign(item);
            rbi = (TElKMIPEncryptRequest)item;
            FUniqueIdentifier = rbi.getUniqueIdentifier();
            setData(rbi.getData());
            setIVCounterNonce(rbi.getIVCounterNonce());
            setCorrelationValue(rbi.getCorrelationValue());
            FInitIndicator = rbi.getInitIndicator();
            FFinalIndicator = rbi.getFinalIndicator();
            
            setCryptographicParameters(rbi.getCryptographicParameters());
        }
       
        /**
         * Frees the current parameters first, so passing null leaves the request with none. A
         * non-null Value is copied, and the caller keeps its own object.
         */
        public final void setCryptographicParameters(TElKMIPCryptographicParameters Value)
        {
            Object cryptoData1[] = {FCryptographicParameters};

            if (FCryptographicParameters != null) {
                SBUtils.freeAndNil( cryptoData1 );
                FCryptographicParameters = (TElKMIPCryptographicParameters) cryptoData1[0];
            }
            
            if (Value != null)
            {
                // A fresh instance filled by assign keeps later changes to Value from reaching
                // this request.
                FCryptographicParameters = new TElKMIPCryptographicParameters();
                FCryptographicParameters.assign(Value);
            }
        }


        /**
         * Each byte setter stores a clone of the given array, so the caller can reuse its buffer
         * afterwards.
         */
        public final void setData(byte [] newVal){   FData = SBBufferUtils.cloneArray(newVal);}
        public final void setIVCounterNonce(byte [] newVal){   FIVCounterNonce = SBBufferUtils.cloneArray(newVal);}
        public final void setCorrelationValue(byte [] newVal){   FCorrelationValue = SBBufferUtils.cloneArray(newVal);}
        /**
         * The no-argument constructor leaves the fields at Java defaults, so the arrays and
         * identifier are null rather than empty until set. saveToNode and clear both handle that.
         */
        public TElKMIPEncryptRequest() {super();}
        /**
         * Passes the given messageType straight to the base class instead of fixing 31, and also
         * leaves the fields at Java defaults.
         */
        public TElKMIPEncryptRequest(int messageType, byte [] batchItemID){super(messageType, batchItemID);}      
        public static void fpc_init_typed_consts_helper()
        {
           
        }
        /**
         * The getters return the stored references without copying, so changing a returned array
         * changes this request.
         */
        public byte[] getCorrelationValue(){return FCorrelationValue;}
        public TElKMIPCryptographicParameters getCryptographicParameters(){return FCryptographicParameters;}
        public byte[] getData(){return FData;}
        public boolean getFinalIndicator(){return FFinalIndicator;}
        public byte[] getIVCounterNonce(){return FIVCounterNonce;}
        public boolean getInitIndicator(){return FInitIndicator;}
        public String getUniqueIdentifier(){return FUniqueIdentifier;}
        /**
         * These setters store the value directly. A null identifier is accepted and is then left
         * out by saveToNode.
         */
        public void setFinalIndicator(boolean newVal){FFinalIndicator = newVal;}
        public void setInitIndicator(boolean newVal){FInitIndicator = newVal;}
        public void setUniqueIdentifier(String newVal){FUniqueIdentifier = newVal;}
}  //~class TElKMIPEncryptRequest
// -----------------------------------------------------------------------------------
