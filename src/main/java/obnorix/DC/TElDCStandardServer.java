/*
 * Handles a server-side round of an async state exchange. It reads a serialized state node from an
 * input stream and accepts only a single async state or a collection of them, matching the name
 * without regard to case. It then writes a response state for each request to an output stream.
 * process runs beginProcess and then endProcess and frees the request, while callers that split
 * the two steps hold the request in between. For each incoming state, operation requests go to the
 * first registered handler that reports support, and other message kinds are copied or dropped by
 * type. The handler lists and event fields are shared across every request the instance serves.
 */
package obnorix.DC;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCAsyncStateCollection;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCDataMessage;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCErrorMessage;
import obnorix.Base.TElDCMessageMDCMessage;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElDCOperationRequestMessage;
import obnorix.Base.TElDCParametersMessage;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElDCStandardServer extends TSBBaseObject
{
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Event fields are never exposed directly: the getters and setters below copy in and out with
     * fpcDeepCopy.
     */
    protected TSBDCServerSignatureFoundEvent FOnSignatureFound;
    protected TSBDCServerSignatureHandlerNeededEvent FOnSignatureHandlerNeeded;
    protected TSBDCServerParametersReceivedEvent FOnParametersReceived;
    /**
     * Ordered list of TElDCOperationHandler. Registration order decides which handler serves a
     * request when more than one supports it.
     */
    protected ArrayList FOperationHandlers;
    protected TElDCAsyncState FState;
    protected TElDCServerSecurityParameters FSecurityParameters;
    /**
     * Ordered list of TElDCServerRequestSignatureHandler, managed by the add, remove and clear
     * methods at the end of the class.
     */
    protected ArrayList FRequestSignatureHandlers;
    
    public TElDCStandardServer()
    {
        super();
        this.FOnSignatureFound = new TSBDCServerSignatureFoundEvent();
        this.FOnSignatureHandlerNeeded = new TSBDCServerSignatureHandlerNeededEvent();
        this.FOnParametersReceived = new TSBDCServerParametersReceivedEvent();
        this.FOperationHandlers = new ArrayList();
        this.FState = new TElDCAsyncState();
        this.FSecurityParameters = new TElDCServerSecurityParameters();
        this.FRequestSignatureHandlers = new ArrayList();
    }
    
    /**
     * Frees the handler lists, the state and the security parameters. Each one goes through a
     * one-element array so that freeAndNil can both free it and clear the reference, and the
     * cleared value is written back to the field.
     */
    @Override
    public void Destroy()
    {
        Object[] refs = {this.FOperationHandlers};
        SBUtils.freeAndNil(refs);
        this.FOperationHandlers = (ArrayList)refs[0];
        Object[] refs1 = {this.FState};
        SBUtils.freeAndNil(refs1);
        this.FState = (TElDCAsyncState)refs1[0];
        Object[] refs2 = {this.FSecurityParameters};
        SBUtils.freeAndNil(refs2);
        this.FSecurityParameters = (TElDCServerSecurityParameters)refs2[0];
        Object[] refs3 = {this.FRequestSignatureHandlers};
        SBUtils.freeAndNil(refs3);
        this.FRequestSignatureHandlers = (ArrayList)refs3[0];
        super.Destroy();
    }
    
    public final void process(TElStream input, TElStream output)
    {
        process(input, output, (TElDCEncoding)null, (TElDCEncoding)null);
    }
    
    /**
     * Throws EElLicenseError when a license key is set but the required package is not enabled.
     * Otherwise it decodes with attrEncoder, encodes with dataEncoder, and always frees the
     * request, even when endProcess throws.
     */
    public final void process(TElStream input, TElStream output, TElDCEncoding attrEncoder, TElDCEncoding dataEncoder)
    {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(26)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        TElDCServerRequest req;
        req = this.beginProcess(input, attrEncoder);
        try
        {
            this.endProcess(req, output, dataEncoder);
        }
        finally
        {
            Object[] refs = {req};
            SBUtils.freeAndNil(refs);
            req = (TElDCServerRequest)refs[0];
        }
    }
    
    public final TElDCServerRequest beginProcess(TElStream input)
    {
        return beginProcess(input, (TElDCEncoding)null);
    }
    
    /**
     * Returns a request that the caller owns and must later pass to endProcess and then free, as
     * process does. The same license check as in process runs first.
     */
    public final TElDCServerRequest beginProcess(TElStream input, TElDCEncoding attrEncoder)
    {
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(26)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        TElDCNode node = new TElDCNode();
        try
        {
            // If loading fails, the half-built node is freed before the exception is rethrown, so
            // nothing leaks on malformed input.
            node.loadFromStream(input, 0, attrEncoder);
        }
        catch (Throwable ex)
        {
            Object[] refs = {node};
            SBUtils.freeAndNil(refs);
            node = (TElDCNode)refs[0];
            throw ex;
        }
        
        // Both sides are lowercased, so "ObnoRixAsyncState" and "OBNORIXASYNCSTATE" are accepted,
        // while a name such as "Foo" frees the node and raises EElDCServerError.
        if ((SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getName()), "obnorixasyncstatecollection") != 0) && (SBStrUtils.compareStr(SBStrUtils.lowerCase(node.getName()), "obnorixasyncstate") != 0))
        {
            Object[] refs = {node};
            SBUtils.freeAndNil(refs);
            node = (TElDCNode)refs[0];
            throw new EElDCServerError("Unsupported state type");
        }
        // From here on, the node is passed to the request and is not freed separately in this
        // method. If req.beginProcess throws, only the request is freed.
        TElDCServerRequest req = new TElDCServerRequest(this, node);
        try
        {
            req.beginProcess();
        }
        catch (Throwable ex)
        {
            Object[] refs = {req};
            SBUtils.freeAndNil(refs);
            req = (TElDCServerRequest)refs[0];
            throw ex;
        }
        
        // Fires only when a handler is assigned and the request holds at least one parameter. It
        // runs after req.beginProcess, so the parameters are already populated when listeners see
        // them.
        if ((this.FOnParametersReceived.method.code != null) && (req.getParameters().getCount() > 0))
        {
            this.FOnParametersReceived.invoke(this, req.getParameters());
        }
        return req;
    }
    
    public final void endProcess(TElDCServerRequest req, TElStream output)
    {
        endProcess(req, output, (TElDCEncoding)null);
    }
    
    /**
     * Builds one output node from the request's incoming states and writes it with dataEncoder.
     * The node is freed on every path.
     */
    public final void endProcess(TElDCServerRequest req, TElStream output, TElDCEncoding dataEncoder)
    {
        int i;
        TElDCNode node = new TElDCNode();
        try
        {
            // Exactly one request is written as a bare state renamed "ObnoRixAsyncState".
            // Any other count, including zero, is written as a collection, so zero requests give
            // an empty collection rather than an error.
            if (req.getRequestCount() != 1)
            {
                TElDCAsyncStateCollection collection = new TElDCAsyncStateCollection(true);
                try
                {
                    // With a request count of 0, the loop bound is -1, so no iteration runs and an
                    // empty collection is saved.
                    for (i = 0; i <= (req.getRequestCount() - 1); i++)
                    {
                        TElDCAsyncState state = new TElDCAsyncState();
                        try
                        {
                            // Each request's FInStateTrusted is mapped into a fresh output state.
                            // If mapping throws, that state has not yet reached the collection, so
                            // it is freed here before the exception is rethrown.
                            this.internalProcessState(req.getRequests(i).FInStateTrusted, state);
                        }
                        catch (Throwable ex)
                        {
                            Object[] refs = {state};
                            SBUtils.freeAndNil(refs);
                            state = (TElDCAsyncState)refs[0];
                            throw ex;
                        }
                        
                        collection.add(state, false);
                    }
                    collection.saveToNode(node);
                }
                finally
                {
                    Object[] refs = {collection};
                    SBUtils.freeAndNil(refs);
                    collection = (TElDCAsyncStateCollection)refs[0];
                }
                
                // Runs after the collection has been freed, which works because saveToNode has
                // already written its contents into the node.
                node.saveToStream(output, dataEncoder);
            }
            else
            {
                TElDCAsyncState state = new TElDCAsyncState();
                try
                {
                    this.internalProcessState(req.getRequests(0).FInStateTrusted, state);
                    state.saveToNode(node);
                    // The node is renamed after saveToNode, so the written tag is fixed no matter
                    // what name saveToNode gave it.
                    node.setName("ObnoRixAsyncState");
                    node.saveToStream(output, dataEncoder);
                }
                finally
                {
                    Object[] refs = {state};
                    SBUtils.freeAndNil(refs);
                    state = (TElDCAsyncState)refs[0];
                }
                
            }
        }
        finally
        {
            Object[] refs = {node};
            SBUtils.freeAndNil(refs);
            node = (TElDCNode)refs[0];
        }
        
    }
    
    /**
     * Maps every message of stateIn to at most one message in stateOut, in the same order, and
     * dispatches operation requests to handlers. Messages that cannot be handled become error
     * messages instead of exceptions, so a single unsupported request does not stop the others.
     */
    protected final void internalProcessState(TElDCAsyncState stateIn, TElDCAsyncState stateOut)
    {
        int i;
        boolean processed;
        TElDCBaseMessage msg;
        TElDCErrorMessage err;
        // Logging runs only when a dumper exists and its level is not the lowest ordinal. User
        // data goes out at trace level, with a length of 0 when the array is null.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (stateIn != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateIn StateType: ").append(stateIn.getStateType()).toString());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", "StateIn UserData:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", stateIn.getUserData(), 0, (stateIn.getUserData() != (byte[])null) ? stateIn.getUserData().length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateIn Generator: ").append(stateIn.getGenerator()).toString());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateIn Messages Count: ").append(SBStrUtils.intToStr(stateIn.getMessages().getCount())).toString());
            }
        }
        // User data is carried over through cloneArray before any messages are handled.
        stateOut.setUserData(SBBufferUtils.cloneArray(stateIn.getUserData()));
        processed = false;
        for (i = 0; i <= (stateIn.getMessages().getCount() - 1); i++)
        {
            if (stateIn.getMessages().getMessage(i) instanceof TElDCOperationRequestMessage)
            {
                // The flag is reset for each operation request, so a success on one request never
                // hides a failure on the next.
                processed = false;
                for (int i1 = 0; i1 <= (this.getOperationHandlerCount() - 1); i1++)
                {
                    // The scan stops at the first supporting handler. For example, with handlers
                    // [A, B] where only B supports the operation, B processes the request and A is
                    // not asked again.
                    if (this.getOperationHandler(i1).isOperationSupported(((TElDCOperationRequestMessage)(stateIn.getMessages().getMessage(i))).getOperation(), ((TElDCOperationRequestMessage)(stateIn.getMessages().getMessage(i))).getOperationID()))
                    {
                        msg = this.getOperationHandler(i1).process(((TElDCOperationRequestMessage)(stateIn.getMessages().getMessage(i))));
                        // When a handler returns null, an echo of the request built as a plain
                        // TElDCBaseMessage takes its place, so each request still gets exactly one
                        // reply.
                        if (msg == (TElDCBaseMessage)null)
                        {
                            msg = new TElDCBaseMessage(stateIn.getMessages().getMessage(i));
                        }
                        stateOut.getMessages().add(msg, false);
                        processed = true;
                        break;
                    }
                }
                // No handler matched, which includes the case of no handlers registered. An error
                // reply with code 0 is added instead.
                if (!processed)
                {
                    err = new TElDCErrorMessage(stateIn.getMessages().getMessage(i));
                    err.setCode(0);
                    err.setErrorMessage("Unsupported request type");
                    stateOut.getMessages().add(err, false);
                }
            }
            else
            {
                // Subclass checks come before the TElDCBaseMessage check. TElDCMessageMDCMessage
                // and TElDCDataMessage are base-message types, so moving the base check earlier
                // would copy them as plain base messages.
                if (stateIn.getMessages().getMessage(i) instanceof TElDCMessageMDCMessage)
                {
                    msg = new TElDCMessageMDCMessage();
                    msg.assign(stateIn.getMessages().getMessage(i));
                    stateOut.getMessages().add(msg, false);
                }
                else
                {
                    if (stateIn.getMessages().getMessage(i) instanceof TElDCDataMessage)
                    {
                        msg = new TElDCDataMessage();
                        msg.assign(stateIn.getMessages().getMessage(i));
                        stateOut.getMessages().add(msg, false);
                    }
                    else
                    {
                        if (stateIn.getMessages().getMessage(i) instanceof TElDCParametersMessage)
                        {
                            // Parameters messages are not copied to the outgoing state
                        }
                        else
                        {
                            // The generic base copy is the fallback for any other base-message
                            // type. Only objects that fail every check become "Unexpected message"
                            // errors.
                            if (stateIn.getMessages().getMessage(i) instanceof TElDCBaseMessage)
                            {
                                msg = new TElDCBaseMessage();
                                msg.assign(stateIn.getMessages().getMessage(i));
                                stateOut.getMessages().add(msg, false);
                            }
                            else
                            {
                                err = new TElDCErrorMessage(stateIn.getMessages().getMessage(i));
                                err.setCode(0);
                                err.setErrorMessage("Unexpected message");
                                stateOut.getMessages().add(err, false);
                            }
                        }
                    }
                }
            }
        }
        // The outgoing type is always "standard", whatever the incoming state type was. Subtypes
        // are copied unchanged.
        stateOut.setStateType("standard");
        stateOut.getStateSubtypes().assign(stateIn.getStateSubtypes());
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            if (stateOut != null)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateOut StateType: ").append(stateOut.getStateType()).toString());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", "StateOut UserData:");
                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", stateOut.getUserData(), 0, (stateOut.getUserData() != (byte[])null) ? stateOut.getUserData().length : 0);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateOut Generator: ").append(stateOut.getGenerator()).toString());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DC", "SBDCServer", "TElDCStandardServer", "InternalProcessState", new StringBuilder("StateOut Messages Count: ").append(SBStrUtils.intToStr(stateOut.getMessages().getCount())).toString());
            }
        }
    }
    
    /**
     * Returns a deep copy, so changing the result does not change the handler this server fires.
     */
    public TSBDCServerParametersReceivedEvent getOnParametersReceived()
    {
        TSBDCServerParametersReceivedEvent Result = new TSBDCServerParametersReceivedEvent();
        this.FOnParametersReceived.fpcDeepCopy(Result);
        return Result;
    }
    
    public TSBDCServerSignatureFoundEvent getOnSignatureFound()
    {
        TSBDCServerSignatureFoundEvent Result = new TSBDCServerSignatureFoundEvent();
        this.FOnSignatureFound.fpcDeepCopy(Result);
        return Result;
    }
    
    public TSBDCServerSignatureHandlerNeededEvent getOnSignatureHandlerNeeded()
    {
        TSBDCServerSignatureHandlerNeededEvent Result = new TSBDCServerSignatureHandlerNeededEvent();
        this.FOnSignatureHandlerNeeded.fpcDeepCopy(Result);
        return Result;
    }
    
    /**
     * Returns the instance owned by this server rather than a copy. Changes to it apply directly,
     * and it is freed in Destroy.
     */
    public TElDCServerSecurityParameters getSecurityParameters()
    {
        return this.FSecurityParameters;
    }
    
    /**
     * Copies Value into the existing field rather than keeping Value, so later edits to Value have
     * no effect. A null Value throws NullPointerException.
     */
    public void setOnParametersReceived(TSBDCServerParametersReceivedEvent Value)
    {
        Value.fpcDeepCopy(this.FOnParametersReceived);
    }
    
    public void setOnSignatureFound(TSBDCServerSignatureFoundEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSignatureFound);
    }
    
    public void setOnSignatureHandlerNeeded(TSBDCServerSignatureHandlerNeededEvent Value)
    {
        Value.fpcDeepCopy(this.FOnSignatureHandlerNeeded);
    }
    
    public final TElDCOperationHandler getOperationHandler(int i)
    {
        // The cast assumes that only TElDCOperationHandler objects were added, which
        // addOperationHandler ensures through its parameter type.
        return (TElDCOperationHandler)(this.FOperationHandlers.getItem(i));
    }
    
    public final int getOperationHandlerCount()
    {
        return this.FOperationHandlers.getCount();
    }
    
    /**
     * Appends to the end of the list, so handlers added earlier keep priority during dispatch in
     * internalProcessState.
     */
    public final int addOperationHandler(TElDCOperationHandler handler)
    {
        return this.FOperationHandlers.add_2(handler);
    }
    
    /**
     * Removing an entry shifts the later handlers down by one index, which changes their dispatch
     * order positions.
     */
    public final void removeOperationHandler(int index)
    {
        this.FOperationHandlers.removeAt(index);
    }
    
    public final void clearOperationHandlers()
    {
        this.FOperationHandlers.clear();
    }
    
    public final TElDCServerRequestSignatureHandler getRequestSignatureHandler(int i)
    {
        return (TElDCServerRequestSignatureHandler)(this.FRequestSignatureHandlers.getItem(i));
    }
    
    public final int getRequestSignatureHandlerCount()
    {
        return this.FRequestSignatureHandlers.getCount();
    }
    
    public final int addRequestSignatureHandler(TElDCServerRequestSignatureHandler h)
    {
        return this.FRequestSignatureHandlers.add_2(h);
    }
    
    public final void removeRequestSignatureHandler(int index)
    {
        this.FRequestSignatureHandlers.removeAt(index);
    }
    
    public final void clearRequestSignatureHandlers()
    {
        this.FRequestSignatureHandlers.clear();
    }
    
    /**
     * Called once from the static initializer and does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
        // no-op
    }
    
}
