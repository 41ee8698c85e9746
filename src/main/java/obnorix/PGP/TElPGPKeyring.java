/*
 * Holds a PGP keyring of public and secret keys in memory, reads them from armored or binary
 * OpenPGP data, and writes them back out. Loading checks the first significant input byte to
 * choose a path. Binary data goes straight into a packet processor. Armored data passes through a
 * dearmoring stream whose output is buffered in FMiddleSpool and pumped into the processor, where
 * onPacket assembles each key and hands it to addPublicKey or addSecretKey. Saving runs the other
 * way: each key serializes itself, either straight to the write handler or through FMiddleSpool
 * into an armoring stream. A reader/writer lock guards the two key lists, and load and save
 * temporarily swap the read and write handlers so that I/O goes through FActiveStream.
 */
package obnorix.PGP;

import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;

public class TElPGPKeyring extends TSBBaseObject 
{

	/**
	 * Stream used by onSelfRead and onSelfWrite while load(TElStream…) or save(TElStream…) runs;
	 * it belongs to the caller and is set back to null afterwards.
	 */
	TElStream FActiveStream;
	/**
	 * Key being assembled from packets during load; onPacket and load add a copy of it to the
	 * lists and then free it.
	 */
	TElPGPPublicKey FLastPublic;
	TElPGPSecretKey FLastSecret;
	/**
	 * Buffer between two stream stages. During load it holds dearmored bytes waiting for the
	 * packet processor; during an armored save it holds serialized key bytes waiting for the
	 * armoring stream.
	 */
	byte[] FMiddleSpool;
	/**
	 * Bytes already taken from the input while looking for where the data starts; onSelfRead
	 * returns them before reading FActiveStream any further.
	 */
	byte[] FSpool;
	/**
	 * Set by onStreamFinish when the dearmoring stream ends a block, and set by the save methods
	 * once every key has been written; the read callbacks pass it on as Last.
	 */
	boolean FStreamFinished;
	/**
	 * Bit value 4 is the write-trust flag read by getWriteTrust; the save methods copy it onto
	 * each key's own flags for the length of that key's save.
	 */
	int FWriteFlags;
	
	TSBPGPWriteEvent FOnWrite = new TSBPGPWriteEvent();
	TSBPGPReadEvent FOnRead = new TSBPGPReadEvent();
	/**
	 * Standalone public keys; getPublicKeys and getPublicCount put these before the public halves
	 * of the secret keys in FSecretList.
	 */
	ArrayList FPublicList = new ArrayList();
	/**
	 * Secret keys owned by the keyring; clear and Destroy free them.
	 */
	ArrayList FSecretList = new ArrayList();
	/**
	 * Parses OpenPGP packets and reports each one through whichever packet handler is set on it.
	 */
	TElPGPStreamProcessor FProcessor = new TElPGPStreamProcessor();
	/**
	 * When false, saveSecret sets bit 1 on each secret key's write flags while that key is saved.
	 */
	boolean FSaveSecretKeySignatures = false;
	/**
	 * Dearmoring stream used by load; it is declared as TObject, so every use casts it.
	 */
	TObject FStream = new TElPGPDearmoringStream();
	/**
	 * Armoring stream used by savePublic and saveSecret when Armored is true.
	 */
	TObject FArmoringStream = new TElPGPArmoringStream();
	/**
	 * Reader/writer lock for the key lists. Lookups and saves request it for reading and changes
	 * request it for writing, including the nested calls made while it is already held
	 * (addPublicKey calls getPublicCount, for example).
	 */
	TElSharedResource FSharedResource = new TElSharedResource();

	/**
	 * Overrides the default armor boundary when not empty; FArmorHeaders likewise replaces the
	 * default version header when it has entries.
	 */
	String FArmorBoundary = "";
	TElStringList FArmorHeaders = new TElStringList();

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPGPKeyring( TObject Owner )
    {
        super();
        // Write trust starts on, so saved keys carry the trust bit until setWriteTrust(false) is
        // called.
        setWriteTrust(true);
    }

    public TElPGPKeyring()
    {
                this(null);
    }

    @Override
    public void Destroy()
    {
        int I = 0;
        try {
            // The keyring owns its key objects, so each one is freed before the lists that hold
            // them.
            for (I = 0; I <= FPublicList.getCount() - 1; I++)
            {
                ((TElPGPPublicKey)(FPublicList.getItem(I))).Free();
            }

            for (I = 0; I <= FSecretList.getCount() - 1; I++)
            {
                ((TElPGPSecretKey)(FSecretList.getItem(I))).Free();
            }
        }
        finally
        {
        }

        
        // freeAndNil takes a one-element array so it can null the reference it frees; the value is
        // then read back into the field. The same holder pattern is used for releaseArray and
        // releaseString below.
        Object[] tempVar = new Object[] { FPublicList };
        SBUtils.freeAndNil(tempVar);
    	FPublicList = (ArrayList)(tempVar[0]);
        Object[] tempVar1 = new Object[] { FSecretList };
        SBUtils.freeAndNil(tempVar1);
    	FSecretList = (ArrayList)(tempVar1[0]);
        
        Object[] tempVar2 = new Object[] { FProcessor };
        SBUtils.freeAndNil(tempVar2);
    	FProcessor = (TElPGPStreamProcessor)(tempVar2[0]);
        
        Object[] tempVar3 = new Object[] { FStream };
        SBUtils.freeAndNil(tempVar3);
    	FStream = (TObject)(tempVar3[0]);
        Object[] tempVar4 = new Object[] { FArmoringStream };
        SBUtils.freeAndNil(tempVar4);
    	FArmoringStream = (TObject)(tempVar4[0]);
        Object[] tempVar5 = new Object[] { FArmorHeaders };
        SBUtils.freeAndNil(tempVar5);
    	FArmorHeaders = (TElStringList)(tempVar5[0]);
        Object[] tempVar6 = new Object[] { FSharedResource };
        SBUtils.freeAndNil(tempVar6);
    	FSharedResource = (TElSharedResource)(tempVar6[0]);
        
        // FActiveStream belongs to whoever called load or save, so the reference is only dropped.
        FActiveStream = null;
        
        FLastPublic = null;
       	FLastSecret = null;
        
        
       	byte[][] bindSpool =  new byte[1][];
       	system.fpc_initialize_array_dynarr(bindSpool,0);
        bindSpool[0] = FSpool;
        SBUtils.releaseArray(bindSpool);
     	FSpool = bindSpool[0];
        
        
      	byte[][] bindMiddleSpool =  new byte[1][];
       	system.fpc_initialize_array_dynarr(bindMiddleSpool,0);
        bindMiddleSpool[0] = FMiddleSpool;
        SBUtils.releaseArray(bindMiddleSpool);
     	FMiddleSpool = bindMiddleSpool[0];
        
        
        String[] bindFArmorBoundary =  new String[1];
       	system.fpc_initialize_array_unicodestring(bindFArmorBoundary,0);
        bindFArmorBoundary[0] = FArmorBoundary;
        SBUtils.releaseString(bindFArmorBoundary);   		
     	FArmorBoundary = bindFArmorBoundary[0];
        
        super.Destroy();
    }

    /**
     * Per-call state for load: B is a one-byte read buffer, Written and Last receive the read
     * handler's outputs, and keyring is the instance being loaded.
     */
    final static class ReadState
    {
        byte[] B;
        TElPGPKeyring keyring;
        TSBBoolean Last = new TSBBoolean();
        int Written;
    };

    // Reads the first byte of the input to tell armored data ('-') from binary packets
    final static boolean isKeyArmored(ReadState __state) {
        TSBPGPReadEvent tempVar = __state.keyring.FOnRead;
        if (tempVar.method.code == null)
        {
            return false;
        }

        // Any earlier spool content is discarded; this call decides what the spool holds next.
        __state.keyring.FSpool = new byte[0];
        
        TSBBoolean.assign(false).fpcDeepCopy(__state.Last);
       	__state.B = (byte[])system.fpc_setlength_dynarr_generic(__state.B, new byte[0 + 1], false, true);
        // Reads one byte at a time until a byte has its high bit set (every OpenPGP packet tag
        // byte does), a byte is '-' (the start of an armor line), or the handler reports Last.
        // Other bytes are dropped; for input "\r\n-----BEGIN…" the two line-break bytes are
        // skipped and the scan stops on '-'.
        do {

            tempVar = __state.keyring.FOnRead;
            byte[][] bindB = new byte[1][];
           	system.fpc_initialize_array_dynarr(bindB,0);
            bindB[0] = __state.B;
            int[] bindWritten = new int[1];
            bindWritten[0] = __state.Written;
            tempVar.invoke(__state.keyring, null, bindB, 1, bindWritten, __state.Last);
            __state.B = bindB[0];
            __state.Written = bindWritten[0];                            
            
            // A read that returns nothing leaves B[0] holding the previous byte; zeroing it keeps
            // a stale tag byte or '-' from ending the loop.
            if (__state.Written == 0)
            {
                __state.B[0] = 0;
            }
        }
        while (!(TSBBoolean.or(((__state.B[0] & 0xFF) & 0x80) == 0x80 || (__state.B[0] & 0xFF) == '-', __state.Last)));
        // The byte that ended the scan goes into FSpool so onSelfRead hands it out first and the
        // parser still sees it. When nothing was read at all, the input is treated as binary.
        if (__state.Written > 0)
        {
            __state.keyring.FSpool = (byte[])system.fpc_setlength_dynarr_generic(__state.keyring.FSpool, new byte[0 + 1], false, true);
            __state.keyring.FSpool[0] = (byte)(__state.B[0] & 0xFF);

            if ((__state.B[0] & 0xFF) == '-')
            {
                return true;
            }
            else
            {
                return false;
            }
            
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads every key available from FOnRead into the lists; load(TElStream…) installs onSelfRead
     * as that handler before calling here. The method returns without doing anything when no read
     * handler is set.
     */
    protected final void load() throws ClassNotFoundException 
    {

        ReadState __state = new ReadState();                
        __state.keyring = this;

        // Throws EElLicenseError when a license key is set that does not enable this
        // functionality.
        SBUtils.checkLicenseKey();

        if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(2)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        
        TSBPGPReadEvent tempVar1;

        tempVar1 = __state.keyring.FOnRead;

        if (tempVar1.method.code == null)
        {
            return;
        }

        // Seeds the random generator with an empty array before any parsing starts.
        SBRandom.sbRndSeed(SBUtils.emptyArray());
        try 
        {                    
            try {
                // The write lock is held for the whole load because the lists change as packets
                // arrive.
                __state.keyring.FSharedResource.waitToWrite();
            
                if (isKeyArmored(__state))
                {

                	((TElPGPStream)(__state.keyring.FStream)).setOnRead(__state.keyring.FOnRead);
                	

                    // The dearmoring stream pulls armored text through FOnRead, pushes decoded
                    // bytes to onStreamWrite, and calls onStreamFinish at the end of each armored
                    // block.
                    TElPGPStream stream;
					TSBPGPWriteEvent tempVar;
					stream = ((TElPGPStream)(__state.keyring.FStream));
					tempVar = new TSBPGPWriteEvent(__state.keyring, "onStreamWrite",
                                                    new Class[] { TObject.class, TObject.class, Class.forName("[B"), int.class, int.class });
					
                    stream.setOnWrite(tempVar);
	                                         
					TNotifyEvent tempVar2;    
                    stream = ((TElPGPStream)(__state.keyring.FStream));
					tempVar2 = new TNotifyEvent(__state.keyring, "onStreamFinish",
				                                new Class[] { TObject.class });
                    
                    stream.setOnFinish(tempVar2);
                    
                    ((TElPGPDearmoringStream)(__state.keyring.FStream)).setMultiPart(true);                    
                                        

                    // With multipart mode on, one input can hold several armored blocks; each pass
                    // of this loop handles one block with freshly reset spool, flags and processor
                    // handlers.
                    do 
                    {

						__state.keyring.FStreamFinished = false;

                        __state.keyring.FMiddleSpool = new byte[0];
                        
                        // The processor reads dearmored bytes from FMiddleSpool through
                        // onProcessorRead.
                        __state.keyring.FProcessor.setOnRead(new TSBPGPReadEvent(__state.keyring, "onProcessorRead",
                                					new Class[] { TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class }));
                        

                        // In async mode the processor does not read by itself. It pulls bytes only
                        // when onStreamWrite calls dataAvailable, so packets are parsed while the
                        // armored text is still being decoded.
                        __state.keyring.FProcessor.setAsyncMode(true);


                        // Cleared so that the end-of-block flush below adds only keys built in
                        // this block.
                        __state.keyring.FLastPublic = null;

                        __state.keyring.FLastSecret = null;

						// Top-level packets go to onPacket, which starts a new key at each key
						// packet.
						__state.keyring.FProcessor.setOnPacket(new TSBPGPPacketEvent(__state.keyring, "onPacket",
                            new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }));
                        

                        // process(null, null) only starts both stages; the data moves in the pump
                        // loop that follows.
                        __state.keyring.FProcessor.process(null, null);                        
						((TElPGPStream)(__state.keyring.FStream)).process(null, null);
						                                                
                        
                        // Each dataAvailable call makes the dearmoring stream read more input and,
                        // through onStreamWrite, feed the processor. The loop ends once
                        // onStreamFinish sets FStreamFinished.
                        while (!__state.keyring.FStreamFinished)
                        {
                            ((TElPGPStream)(__state.keyring.FStream)).dataAvailable();
                        }
                        

                        // The block's last key has no later key packet to make onPacket add it, so
                        // it is added here. addPublicKey stores a copy, and the working object is
                        // then freed and nulled.
                        if (__state.keyring.FLastPublic != null)
                        {
                            __state.keyring.addPublicKey(__state.keyring.FLastPublic);

	                    	Object[] tempVar7 = new Object[] { __state.keyring.FLastPublic };
							SBUtils.freeAndNil(tempVar7);
							TElPGPPublicKey LPub = (TElPGPPublicKey)(tempVar7[0]);
							__state.keyring.FLastPublic = LPub;
                        }
                        

                        if (__state.keyring.FLastSecret != null)
                        {
                            __state.keyring.addSecretKey(__state.keyring.FLastSecret);

	                    	Object[] tempVar8 = new Object[] { __state.keyring.FLastSecret };
							SBUtils.freeAndNil(tempVar8);
							TElPGPSecretKey LPub = (TElPGPSecretKey)(tempVar8[0]);
							__state.keyring.FLastSecret = LPub;
                            
                        }                        


                        
                        // Looks for the next '-' that could begin another armored block, keeping
                        // that byte in FSpool as isKeyArmored does. Bytes between blocks are
                        // dropped, and the outer loop stops once the handler reports Last.
                        __state.keyring.FSpool = new byte[0];
 
                        
                        TSBBoolean.assign(false).fpcDeepCopy(__state.Last);
                        
                        do {

                            tempVar1 = __state.keyring.FOnRead;

                            byte[][] bindBfinal = new byte[1][];
                           	system.fpc_initialize_array_dynarr(bindBfinal,0);
                            bindBfinal[0] = __state.B;
                            int[] bindWritten1 = new int[1];
                            bindWritten1[0] = __state.Written;
                            tempVar1.invoke(__state.keyring, null, bindBfinal, 1, bindWritten1, __state.Last);
                            __state.B = bindBfinal[0];
                            __state.Written = bindWritten1[0];  
                               
                            if (__state.Written == 0)
                            {
                                __state.B[0] = 0;
                            }
                        }
                        while (!(TSBBoolean.or((__state.B[0] & 0xFF) == '-', __state.Last)));
                        if (__state.Written > 0)
                        {
                            __state.keyring.FSpool = (byte[])system.fpc_setlength_dynarr_generic(__state.keyring.FSpool, new byte[0 + 1], false, true); 
                            __state.keyring.FSpool[0] = (byte)(__state.B[0] & 0xFF);
                        }
                    }
                    while (!(TSBBoolean.assign(__state.Last)));
                }
                else
                {
                    // Binary input: the processor reads straight from the read handler, and
                    // because it is not in async mode, process parses the whole input in one call.
                    __state.keyring.FProcessor.setOnRead(__state.keyring.FOnRead);
                    

                    __state.keyring.FLastPublic = null;

                    __state.keyring.FLastSecret = null;


                    __state.keyring.FProcessor.setAsyncMode(false);
                    

					__state.keyring.FProcessor.setOnPacket(new TSBPGPPacketEvent(__state.keyring, "onPacket", new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }));
                      
                    
                    __state.keyring.FProcessor.process(null, null);
                    

                    // Same flush of the final key as at the end of each armored block.
                    if (__state.keyring.FLastPublic != null)
                    {
                        __state.keyring.addPublicKey(__state.keyring.FLastPublic);                        

						Object[] tempVar7 = new Object[] { __state.keyring.FLastPublic };
						SBUtils.freeAndNil(tempVar7);
						TElPGPPublicKey LPub = (TElPGPPublicKey)(tempVar7[0]);
						__state.keyring.FLastPublic = LPub;
                        
                    }
                    

                    if (__state.keyring.FLastSecret != null)
                    {
                        __state.keyring.addSecretKey(__state.keyring.FLastSecret);

															
                        Object[] tempVar8 = new Object[] { __state.keyring.FLastSecret };                        
	                    SBUtils.freeAndNil(tempVar8);
						TElPGPSecretKey LPub = (TElPGPSecretKey)(tempVar8[0]);
						__state.keyring.FLastSecret = LPub;

                    }
                    
                }
            }
            finally
            {
                // The lock is released and the one-byte buffer freed even when parsing throws.
                __state.keyring.FSharedResource.done();
                
                
                byte[][] bindBfinal1 = new byte[1][];
               	system.fpc_initialize_array_dynarr(bindBfinal1,0);
                bindBfinal1[0] = __state.B;
                SBUtils.releaseArray(bindBfinal1);
             	__state.B = bindBfinal1[0];
            }
        }
        finally
        {
        }
    }

    /**
     * Copies every key into Keyring under this keyring's read lock. The target's add methods copy
     * or merge, so each keyring keeps its own objects. The second loop is bounded by FPublicList's
     * count, so only standalone public keys are passed there; public halves of secret keys travel
     * with their secret keys.
     */
    public final void exportTo( TElPGPKeyring Keyring )
    {
        try {
            try {
                FSharedResource.waitToRead();
                int I = 0;
                for (I = 0; I <= FSecretList.getCount() - 1; I++)
                {
                    Keyring.addSecretKey(getSecretKeys(I));
                }

                for (I = 0; I <= FPublicList.getCount() - 1; I++)
                {
                    Keyring.addPublicKey(getPublicKeys(I));
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }

    /**
     * Top-level packet handler for the processor during load. A secret-key packet (tag 5) or
     * public-key packet (tag 6) starts a new key: the key's FOnLastPacket is set to this method,
     * the processor's packet handler is switched to the key's onKeyPacket, and the current packet
     * is passed to the key. Tag 10, the OpenPGP marker packet, is skipped; any other tag throws
     * EElPGPInvalidPGPKeyringPacketSequence.
     */
    final void onPacket( TObject Sender, byte Typ, TElPGPEntity[] Entity, TSBBoolean Stop )
        throws ClassNotFoundException
    {

        // Unsigned value of the tag byte, used by the switch.
        int IType = Typ & 0xFF;        
        
        try {
            try {
                FSharedResource.waitToWrite();

                // A new top-level packet means the key built so far is complete, so it is added
                // (as a copy) and the working object is freed before the next key starts.
                if (FLastPublic != null)
                {
                    addPublicKey(FLastPublic);

                    Object[] tempVar = new Object[] { FLastPublic };
                    SBUtils.freeAndNil(tempVar);
					FLastPublic = (TElPGPPublicKey)(tempVar[0]);
                    

                }

                
                if (FLastSecret != null)
                {
                    addSecretKey(FLastSecret);

					Object[] tempVar1 = new Object[] { FLastSecret };
					SBUtils.freeAndNil(tempVar1);
					FLastSecret = (TElPGPSecretKey)(tempVar1[0]);
                }
                

                switch (IType)
                {
                    case 0x05 : 
                          
                    	FLastSecret = new TElPGPSecretKey();
                        
                        
						new TSBPGPPacketEvent(this, "onPacket",
                        	new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }).fpcDeepCopy(FLastSecret.FOnLastPacket);
                        
                        
                        ((TElPGPStreamProcessor)Sender).setOnPacket(new TSBPGPPacketEvent(FLastSecret, "onKeyPacket",
							        new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }));
                        
                        
                        FLastSecret.onKeyPacket(Sender, (byte)IType, Entity, Stop);
                        break;

                    case 0x06 : 
                    	                
                    	FLastPublic = new TElPGPPublicKey();
                        
						new TSBPGPPacketEvent(this, "onPacket",
                        	new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }).fpcDeepCopy(FLastPublic.FOnLastPacket);
                        
                        
						((TElPGPStreamProcessor)Sender).setOnPacket(new TSBPGPPacketEvent(FLastPublic, "onKeyPacket",
					                    new Class[] { TObject.class, byte.class, Class.forName("[Lobnorix.PGP.TElPGPEntity;"), TSBBoolean.class }));
                        
                        
                        FLastPublic.onKeyPacket(Sender, (byte)IType, Entity, Stop);
                        break;

                    case 0x0A :
                        break;

                    default: 
                        
                        throw new EElPGPInvalidPGPKeyringPacketSequence("Invalid keyring packet sequence");
                    
                    
                }
                
            }
            finally
            {
                FSharedResource.done();
            }

            
        }
        finally
        {
        }
    }

    /**
     * Writes every key in the combined public index to FOnWrite; this includes the public halves
     * of secret keys, not just FPublicList. Does nothing when no write handler is set.
     */
    protected final void savePublic( boolean Armored )
        throws ClassNotFoundException 
    {



        TSBPGPWriteEvent tempVar;

        tempVar = FOnWrite;
        if (tempVar.method.code == null)
        {
            return;
        }



        try {
            try {
                FSharedResource.waitToRead();
                int I = 0;
                // When armoring, the armoring stream reads serialized key bytes from FMiddleSpool
                // through onStreamRead and writes armored text to FOnWrite.
                if (Armored)
                {
                	                
					((TElPGPArmoringStream)FArmoringStream).setOnRead(new TSBPGPReadEvent(this, "onStreamRead",
						                new Class[] { TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class }));
                    

                    ((TElPGPArmoringStream)FArmoringStream).setOnWrite(FOnWrite);
                    

                    // An empty FArmorBoundary falls back to the public-key block boundary; a null
                    // boundary counts as empty.
                    if ((FArmorBoundary == null ? 0 : FArmorBoundary.length()) != 0)
                    {
                         ((TElPGPArmoringStream)FArmoringStream).setBoundary(FArmorBoundary);
                         
                    }
                    else
                    {
                        ((TElPGPArmoringStream)FArmoringStream).setBoundary("PGP PUBLIC KEY BLOCK");
                    }

                    ((TElPGPArmoringStream)FArmoringStream).getHeaders().clear();
                    // The headers are cleared first so headers from an earlier save are not
                    // carried over; non-empty FArmorHeaders replace the single default version
                    // line.
                    if (FArmorHeaders.getCount() != 0)
                    {
                        ((TElPGPArmoringStream)FArmoringStream).getHeaders().assign(FArmorHeaders);
                        
                    }
                    else
                    {
                        ((TElPGPArmoringStream)FArmoringStream).getHeaders().add("Version: ObnoRix 20");
                        
                    }

                    // An empty spool and an unfinished state keep onStreamRead from reporting Last
                    // before any key has been written.
                    FStreamFinished = false;

                    FMiddleSpool = new byte[0];
                    

                    ((TElPGPArmoringStream)FArmoringStream).process(null, null);

                    
                    // Each key's write handler becomes onKeyWrite, which moves every serialized
                    // chunk into the armoring stream as soon as it is produced.
                    for (I = 0; I <= getPublicCount() - 1; I++)
                    {                        
                        new TSBPGPWriteEvent(this, "onKeyWrite",
                                                new Class[] { TObject.class, TObject.class, Class.forName("[B"), int.class, int.class }).fpcDeepCopy(getPublicKeys(I).FOnWrite);
                        
                        
                        // The keyring's trust setting is applied only for this save. For example,
                        // a key with flags 0x05 and write trust off is saved with 0x05 & 0xFB =
                        // 0x01, then set back to 0x05.
                        byte OldFlags = getPublicKeys(I).FWriteFlags;

                        if (!getWriteTrust())
                        {
                            getPublicKeys(I).FWriteFlags =(byte)(getPublicKeys(I).FWriteFlags & 0xFB);
                        }
                        else
                        {
                            getPublicKeys(I).FWriteFlags =(byte)(((getPublicKeys(I).FWriteFlags & 0xFF) | 4) & 0xFF);
                            

                        }
                        
                        
                        getPublicKeys(I).save();


                        getPublicKeys(I).FWriteFlags = OldFlags;

                        
                    }


                    // With every key written, marking the stream finished lets onStreamRead report
                    // Last once the spool is empty; the loop keeps pumping until that happens so
                    // the armoring stream can finish its output.
                    FStreamFinished = true;

                    do 
                    {
                        ((TElPGPArmoringStream)FArmoringStream).dataAvailable();

                        if ((FMiddleSpool == null ? 0 : FMiddleSpool.length) == 0)
                        {
                            break;
                        }

                    }

                    while (!false);
                    
                }
                else
                {
                    

                    // Unarmored: each key writes its packets straight to the keyring's write
                    // handler, with the same temporary trust-bit handling.
                    for (I = 0; I <= getPublicCount() - 1; I++)
                    {
                        FOnWrite.fpcDeepCopy(getPublicKeys(I).FOnWrite);

                        
                        byte OldFlags = getPublicKeys(I).FWriteFlags;

                        if (!getWriteTrust())
                        {
                            getPublicKeys(I).FWriteFlags =(byte)(getPublicKeys(I).FWriteFlags & 0xFB);
                        }
                        else
                        {
                            getPublicKeys(I).FWriteFlags =(byte)(((getPublicKeys(I).FWriteFlags & 0xFF) | 4) & 0xFF);
                            

                        }
                        
                        
                        getPublicKeys(I).save();


                        getPublicKeys(I).FWriteFlags = OldFlags;
												                        
                    }
                    
                }


                
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }


    }

    /**
     * Writes each secret key from FSecretList to FOnWrite, armored or raw, in the same way as
     * savePublic. In addition, when FSaveSecretKeySignatures is false, bit 1 is set on each key's
     * flags while it is saved. Does nothing when no write handler is set.
     */
    protected final void saveSecret( boolean Armored ) 
        throws ClassNotFoundException 
    {


        TSBPGPWriteEvent tempVar;

        tempVar = FOnWrite;
        if (tempVar.method.code == null)
        {
            return;
        }



        try {
            try {
                FSharedResource.waitToRead();
                int I = 0;
                if (Armored)
                {

                                                            
					((TElPGPArmoringStream)FArmoringStream).setOnRead(new TSBPGPReadEvent(this, "onStreamRead",
                                                                    new Class[] { TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class }));
					
                    

                    ((TElPGPArmoringStream)FArmoringStream).setOnWrite(FOnWrite);
                    

                    if ((FArmorBoundary == null ? 0 : FArmorBoundary.length()) != 0)
                    {
                         ((TElPGPArmoringStream)FArmoringStream).setBoundary(FArmorBoundary);
                        
                    }
                    else
                    {
                        ((TElPGPArmoringStream)FArmoringStream).setBoundary("PGP PRIVATE KEY BLOCK");
                    }

                    ((TElPGPArmoringStream)FArmoringStream).getHeaders().clear();
                    
                    if (FArmorHeaders.getCount() != 0)
                    {
                        ((TElPGPArmoringStream)FArmoringStream).getHeaders().assign(FArmorHeaders);
                        
                    }
                    else
                    {
                        ((TElPGPArmoringStream)FArmoringStream).getHeaders().add("Version: ObnoRix 20");
                        
                    }

                    FStreamFinished = false;

                    FMiddleSpool = new byte[0];
                    
                    ((TElPGPArmoringStream)FArmoringStream).process(null, null);
                    

                    for (I = 0; I <= FSecretList.getCount() - 1; I++)
                    {

                    	// The original flags are kept as an unsigned int and restored after the
                    	// save.
                    	byte OldFlags = getSecretKeys(I).getWriteFlags();
                    	int iOldFlags = OldFlags & 0xFF;
                    		
                        if (!getWriteTrust())
                        {
                            getSecretKeys(I).setWriteFlags((byte)(OldFlags & 0xFB));
                            
                        }
                        else
                        {
                        	
                            getSecretKeys(I).setWriteFlags((byte)(((OldFlags & 0xFF) | 4) & 0xFF));
                        }

                        // Applied after the trust bit. Example: flags 0x00 with write trust on
                        // become 0x04, then 0x05 when signatures are not saved; after the save the
                        // key is back to 0x00.
                        if (!FSaveSecretKeySignatures)
                        {
                            getSecretKeys(I).setWriteFlags((byte)((getSecretKeys(I).getWriteFlags() & 0xFF | 1) & 0xFF));
                            
                        }
                        

                        new TSBPGPWriteEvent(this, "onKeyWrite",
                                                    new Class[] { TObject.class, TObject.class, Class.forName("[B"), int.class, int.class }).fpcDeepCopy(getSecretKeys(I).FOnWrite);
                        
                        
                        getSecretKeys(I).save();


                        getSecretKeys(I).setWriteFlags((byte)iOldFlags);
						
                    }


                    // As in savePublic, FMiddleSpool is drained so the armoring stream sees Last
                    // and can finish.
                    FStreamFinished = true;

                    do 
                    {
                        ((TElPGPArmoringStream)FArmoringStream).dataAvailable();

                        if ((FMiddleSpool == null ? 0 : FMiddleSpool.length) == 0)
                        {
                            break;
                        }

                    }

                    while (!false);
                    
                }
                else
                {
                    

                    // Unarmored branch: same flag steps as above, then each key writes straight to
                    // the write handler.
                    for (I = 0; I <= getSecretCount() - 1; I++)
                    {

                        byte flags = getSecretKeys(I).getWriteFlags();
                        int iOldFlags = flags & 0xFF;
                        
                        
                        if (getWriteTrust())
                        {
                            getSecretKeys(I).setWriteFlags((byte)((flags & 0xFF) | 4));
                            
                        }
                        else
                        {
                            getSecretKeys(I).setWriteFlags((byte)(flags & 0xFB));
                            
                        }

                        
                        if (!FSaveSecretKeySignatures)
                        {
                            // The flags are re-read so bit 1 is added on top of the trust bit just
                            // set.
                            flags = getSecretKeys(I).getWriteFlags();
                            getSecretKeys(I).setWriteFlags((byte)((flags & 0xFF | 1) & 0xFF));
                            
                        }

                        
                        FOnWrite.fpcDeepCopy(getSecretKeys(I).FOnWrite);

						
                        getSecretKeys(I).save();
                        

                        getSecretKeys(I).setWriteFlags((byte)iOldFlags);                        
                    }
                    
                }

            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }	
    
    /**
     * Combined index: 0 to FPublicList count − 1 gives standalone public keys, and the next
     * FSecretList count entries give the public halves of the secret keys. Example: with 2
     * standalone and 3 secret keys, index 3 returns the public key of secret key 1, while -1 or 5
     * return null. Returned keys stay owned by the keyring.
     */
    public final TElPGPPublicKey getPublicKeys( int Index ){
        TElPGPPublicKey result = null;
        try {
            try {
                FSharedResource.waitToRead();
                if ((Index < 0) || (FPublicList.getCount() <= Index))
                {
                    if ((FPublicList.getCount() <= Index) && ((FSecretList.getCount() + FPublicList.getCount()) > Index))
                    {
                        return ((TElPGPSecretKey)(FSecretList.getItem(Index - FPublicList.getCount()))).getPublicKey();
                    }
                    else
                    {
                        result = null;
                    }
                }
                else
                {
                    result = (TElPGPPublicKey)(FPublicList.getItem(Index));
                }

                
            }
            finally
            {
                FSharedResource.done();
            }

            
        }
        finally
        {
        }
        return result;

    }

    public final int getPublicCount(){
        int result = 0;
        try {
            try {
                FSharedResource.waitToRead();
                // The sum matches the combined index range of getPublicKeys.
                result = FSecretList.getCount() + FPublicList.getCount();
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;

    }

    public final TElPGPSecretKey getSecretKeys( int Index ){
        TElPGPSecretKey result = null;
        try {
            try {
                FSharedResource.waitToRead();
                // Negative or too-large indexes give null instead of throwing.
                if ((Index < 0) || (FSecretList.getCount() <= Index))
                {
                    result = null;
                }
                else
                {
                    result = (TElPGPSecretKey)(FSecretList.getItem(Index));
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;

    }

    public final int getSecretCount(){
        int result = 0;
        try {
            try {
                FSharedResource.waitToRead();
                result = FSecretList.getCount();
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;

    }

    /**
     * When any key in the combined index matches Key by compare, that stored key is updated from
     * Key and its index is returned. Otherwise a copy of Key is appended. The caller keeps
     * ownership of Key. A newly appended key's FPublicList index is also its combined index,
     * because standalone keys come first.
     */
    public final int addPublicKey( TElPGPPublicKey Key ){
        int result = 0;
        try {
            try {
                FSharedResource.waitToWrite();
                int I = 0;
                for (I = 0; I <= getPublicCount() - 1; I++)
                {
                    if (Key.compare(getPublicKeys(I)))
                    {
                        getPublicKeys(I).update(Key);
                        return I;
                    }

                }

                TElPGPPublicKey pKey = new TElPGPPublicKey();
				                
                Key.assignTo(pKey);
                                                 
                result = FPublicList.add_2(pKey);
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;

    }

    /**
     * Updates a matching stored secret key and returns its index; otherwise appends a copy and
     * returns its FSecretList index. The copy then absorbs the first standalone public key whose
     * compare matches its public half, and that key is removed from FPublicList, so the key is
     * listed once in the combined index.
     */
    public final int addSecretKey( TElPGPSecretKey Key ){
        int result = 0;
        try {
            try {
                FSharedResource.waitToWrite();
                int I = 0;
                for (I = 0; I <= getSecretCount() - 1; I++)
                {
                    if (Key.compare(getSecretKeys(I)))
                    {
                        getSecretKeys(I).update(Key);
                        return I;
                    }

                }

                TElPGPSecretKey pKey = new TElPGPSecretKey();
				                
                Key.assignTo(pKey);
                                                    
                
                result = FSecretList.add_2(pKey);

                for (I = 0; I <= FPublicList.getCount() - 1; I++)
                {
                    if (((TElPGPPublicKey)(FPublicList.getItem(I))).compare(pKey.getPublicKey()))
                    {
                    	pKey.getPublicKey().update((TElPGPPublicKey)(FPublicList.getItem(I)));                    
                        
                        // Brings the secret key's own properties in line with the public data just
                        // merged in.
                        pKey.syncImplicitProps();
                        
                        FPublicList.removeAt(I);
                        
                        break;
                    }
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;
    }

    /**
     * Turns a certificate into a PGP key and adds it. A certificate without a private key becomes
     * a public key; one with a private key becomes a secret key. The temporary key is freed in
     * finally, since the add methods keep their own copy. Returns the index from addPublicKey or
     * addSecretKey.
     */
    public final int addX509Certificate( TElX509Certificate Cert )
    {
        FSharedResource.waitToWrite();
        try {
            if (!Cert.getPrivateKeyExists())
            {
                TElPGPPublicKey Key = new TElPGPPublicKey();   
                
                
                try {
                    Key.assignFromX509(Cert);

                    return addPublicKey(Key);
                }
                finally
                {
                	Object[] tempVar = new Object[] { Key };
					SBUtils.freeAndNil(tempVar);
					Key = (TElPGPPublicKey)(tempVar[0]);
                }
            }
            else
            {
                TElPGPSecretKey Key = new TElPGPSecretKey();
                                                                
                
                try {
                    Key.assignFromX509(Cert);

                    return addSecretKey(Key);
                }
                finally
                {
                	Object[] tempVar1 = new Object[] { Key };
					SBUtils.freeAndNil(tempVar1);
					Key = (TElPGPSecretKey)(tempVar1[0]);
                }
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }

    /**
     * Finds the first match in the combined index and removes it by that index. A match that is
     * the public half of a secret key is removed only when RemoveSecret is true. Returns false
     * when nothing matches.
     */
    public final boolean removePublicKey( TElPGPPublicKey Key, boolean RemoveSecret )
    {
        try {
            try {
                FSharedResource.waitToWrite();
                int I = 0;
                for (I = 0; I <= getPublicCount() - 1; I++)
                {
                    if (Key.compare(getPublicKeys(I)))
                    {
                        return removePublicKey(I, RemoveSecret);
                    }

                }

                return false;
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }

    /**
     * An index inside FPublicList frees and removes that public key. An index in the secret range
     * removes the whole secret key only when RemoveSecret is true. Example: with 2 standalone and
     * 3 secret keys, index 3 with RemoveSecret removes secret key 1; without it, nothing changes
     * and false is returned.
     */
    public final boolean removePublicKey( int Index, boolean RemoveSecret )
    {
        boolean result = false;
        try {
            try {
                FSharedResource.waitToWrite();
                result = !((Index < 0) || (FPublicList.getCount() <= Index));
                if (result)
                {
                    ((TElPGPPublicKey)(FPublicList.getItem(Index))).Free();
                    FPublicList.removeAt(Index);
                }
                else
                {
                    if (RemoveSecret && (FPublicList.getCount() <= Index) && ((FSecretList.getCount() + FPublicList.getCount()) > Index))
                    {
                        ((TElPGPSecretKey)(FSecretList.getItem(Index - FPublicList.getCount()))).Free();
                        FSecretList.removeAt(Index - FPublicList.getCount());
                        result = true;
                    }
                }

                
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;
    }

    /**
     * Removes the first secret key that compare matches and returns true; returns false if none
     * matches.
     */
    public final boolean removeSecretKey( TElPGPSecretKey Key )
    {
        try {
            try {
                FSharedResource.waitToWrite();
                int I;


                for (I = 0; I <= FSecretList.getCount() - 1; I++)
                {
                    if (Key.compare(getSecretKeys(I)))
                    {
                        return removeSecretKey(I);
                    }

                }

                return false;
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }

    /**
     * Returns false and changes nothing for an index outside FSecretList.
     */
    public final boolean removeSecretKey( int Index )
    {
        boolean result = false;
        try {
            try {
                FSharedResource.waitToWrite();
                result = !((Index < 0) || (FSecretList.getCount() <= Index));
                if (result)
                {
                	FSecretList.removeAt(Index);                	
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;
    }

    /**
     * The byte ID is normalized with keyID2Array before searching; the result is deep-copied into
     * a new object and the temporary array is released.
     */
    public final TElFindPublicKeyByIDResult findPublicKeyByID( byte[] KeyID, int Total )
    {
        TElFindPublicKeyByIDResult result = new TElFindPublicKeyByIDResult();
        
        byte[] BKeyID = SBPGPUtils.keyID2Array(KeyID);
        internalFindPublicKeyByID(BKeyID, Total).fpcDeepCopy(result);

        byte[][] bindBKeyID = new byte[1][];
       	system.fpc_initialize_array_dynarr(bindBKeyID,0);
        bindBKeyID[0] = BKeyID;
        SBUtils.releaseArray(bindBKeyID);            
     	BKeyID = bindBKeyID[0];
     	
        return result;
    }

    /**
     * When KeyID starts with "0x", the text from position 3 on is kept; the rest is base16-decoded
     * into the byte ID before searching.
     */
    public final TElFindPublicKeyByIDResult findPublicKeyByID( String KeyID, int Total )
    { 
        TElFindPublicKeyByIDResult result = new TElFindPublicKeyByIDResult();
        
        if (SBStrUtils.stringStartsWith(KeyID, "0x"))
            KeyID = SBStrUtils.stringSubstring(KeyID, 3);
        byte[] BKeyID = SBEncoding.base16DecodeString(KeyID);
        internalFindPublicKeyByID(BKeyID, Total).fpcDeepCopy(result);

        byte[][] bindBKeyID = new byte[1][];
       	system.fpc_initialize_array_dynarr(bindBKeyID,0);
        bindBKeyID[0] = BKeyID;
        SBUtils.releaseArray(bindBKeyID);            
     	BKeyID = bindBKeyID[0];
      	
     	String[] bindKeyID = new String[1];
		system.fpc_initialize_array_unicodestring(bindKeyID,0);        
        bindKeyID[0] = KeyID;
        SBUtils.releaseString(bindKeyID);
        KeyID = bindKeyID[0];

        return result;
    }

    /**
     * Searches every primary key and subkey in the combined public index by key ID. Each candidate
     * ID is copied into the 8-byte BName and normalized with keyID2Array, so it is compared in the
     * same form as the IDs prepared by findPublicKeyByID. result.Total counts every match.
     */
    public final TElFindPublicKeyByIDResult internalFindPublicKeyByID( byte[] KeyID, int Total )
    {
        TElFindPublicKeyByIDResult result = new TElFindPublicKeyByIDResult();
        
        byte[] BName = new byte[8];
        
        byte[] BKeyID = SBUtils.emptyArray();
        
                
        try {
            try {
                FSharedResource.waitToRead();
                result.Total = 0;
                result.Key = null;
                
                BKeyID = KeyID;
                                

                int I = 0;
                // Trace with three matches and Total = 1: the first match lowers Total to 0, the
                // second is stored in Key, and the third only decrements Total again. The result
                // is Total 3 and Key set to the second match.
                for (I = 0; I <= getPublicCount() -1; I++)
                {
                    system.fpc_copy_shallow_array(getPublicKeys(I).keyID(), BName, -1, -1);


                    if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(BName), BKeyID))
                    {
                        result.Total++;

                        // Total selects which of the matching keys is returned
                        if ((Total != 0) || (result.Key != null))
                        {
                            Total--;
                        }
                        else
                        {
                            result.Key = getPublicKeys(I);
                        }
                    }
                                        
                    int J = 0;
                    // Subkeys are checked right after their primary key, so matches count in the
                    // order primary, then its subkeys, then the next primary.
                    for (J = 0; J <= getPublicKeys(I).getSubkeyCount() - 1; J++)
                    {
                        system.fpc_copy_shallow_array(getPublicKeys(I).getSubkey(J).keyID(), BName, -1, -1);

                        if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(BName), BKeyID))
                        {
                            result.Total++;

                            if ((Total != 0) || (result.Key != null))
                            {
                                Total--;
                            }
                            else
                            {
                                result.Key = getPublicKeys(I).getSubkey(J);
                            }
                        }

                    }

                }

                
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
        return result;
    }

    /**
     * Byte-ID form of the secret search, normalized with keyID2Array as in findPublicKeyByID.
     */
    public final TElFindSecretKeyByIDResult findSecretKeyByID( byte[] KeyID, int Total )
    {
        TElFindSecretKeyByIDResult result = new TElFindSecretKeyByIDResult();
        
        byte[] BKeyID = SBPGPUtils.keyID2Array(KeyID);        
        internalFindSecretKeyByID(BKeyID, Total).fpcDeepCopy(result);
        
        
        byte[][] bindBKeyID = new byte[1][];
       	system.fpc_initialize_array_dynarr(bindBKeyID,0);
        bindBKeyID[0] = BKeyID;
        SBUtils.releaseArray(bindBKeyID);            
     	BKeyID = bindBKeyID[0];
     	
      	
        return result;
    }

    /**
     * Accepts an optional "0x" prefix and base16 text, as the public string form does.
     */
    public final TElFindSecretKeyByIDResult findSecretKeyByID( String KeyID, int Total )
    {
        TElFindSecretKeyByIDResult result = new TElFindSecretKeyByIDResult();

        if (SBStrUtils.stringStartsWith(KeyID, "0x"))
            KeyID = SBStrUtils.stringSubstring(KeyID, 3);
        byte[] BKeyID = SBEncoding.base16DecodeString(KeyID);
        internalFindSecretKeyByID(BKeyID, Total).fpcDeepCopy(result);
        
        
        byte[][] bindBKeyID = new byte[1][];
       	system.fpc_initialize_array_dynarr(bindBKeyID,0);
        bindBKeyID[0] = BKeyID;
        SBUtils.releaseArray(bindBKeyID);            
     	BKeyID = bindBKeyID[0];
      	
     	
     	String[] bindKeyID = new String[1];
		system.fpc_initialize_array_unicodestring(bindKeyID,0);        
        bindKeyID[0] = KeyID;
        SBUtils.releaseString(bindKeyID);
        KeyID = bindKeyID[0];

        return result;
    }

    /**
     * Same counting and skipping as internalFindPublicKeyByID, but over FSecretList and its
     * subkeys only. Total is a zero-based skip count among the matches; result.Total holds the
     * number of matches.
     */
    public final TElFindSecretKeyByIDResult internalFindSecretKeyByID( byte[] KeyID, int Total )
    {
        TElFindSecretKeyByIDResult result = new TElFindSecretKeyByIDResult();
        
        byte[] BName = new byte[8];
                
        byte[] BKeyID = SBUtils.emptyArray();
                
                
        try {
            try {
                FSharedResource.waitToRead();
                result.Total = 0;
                result.Key = null;
                
                BKeyID = KeyID;
                
                int I = 0;
                for (I = 0; I <= FSecretList.getCount() - 1; I++)
                {
                    system.fpc_copy_shallow_array(getSecretKeys(I).keyID(), BName, -1, -1);

                    if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(BName), BKeyID))
                    {
                        result.Total++;

                        // Total selects which of the matching keys is returned
                        if ((Total != 0) || (result.Key != null))
                        {
                            Total--;
                        }
                        else
                        {
                            result.Key = getSecretKeys(I);
                        }
                    }
                    
                    int J = 0;
                    for (J = 0; J <= getSecretKeys(I).getSubkeyCount() - 1; J++)
                    {
                        system.fpc_copy_shallow_array(getSecretKeys(I).getSubkey(J).keyID(), BName, -1, -1);

                        if (SBPGPUtils.compareKeyIDArrays(SBPGPUtils.keyID2Array(BName), BKeyID))
                        {
                            result.Total++;

                            if ((Total != 0) || (result.Key != null))
                            {
                                Total--;
                            }
                            else
                            {
                                result.Key = getSecretKeys(I).getSubkey(J);
                            }
                        }

                    }
                    
                }



                
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }

        return result;
    }

    /**
     * Returns the first primary key or subkey in the combined index whose fingerprint matches FP,
     * checking each primary before its subkeys; returns null if none matches. Takes no lock itself
     * beyond the ones the accessors take per call.
     */
    public final TElPGPCustomPublicKey findPublicKeyByFP( byte[] FP )
    {
        int I = 0;
        for (I = 0; I <= getPublicCount() - 1; I++)
        {
            if (SBPGPUtils.compareKeyFP(FP, getPublicKeys(I).keyFP()))
            {
                return getPublicKeys(I);
            }

            int J = 0;
            for (J = 0; J <= getPublicKeys(I).getSubkeyCount() - 1; J++)
            {
                if (SBPGPUtils.compareKeyFP(FP, getPublicKeys(I).getSubkey(J).keyFP()))
                {
                    return getPublicKeys(I).getSubkey(J);
                }

            }

        }

        return null;
    }

    /**
     * Same search as findPublicKeyByFP, over secret keys and their subkeys.
     */
    public final TElPGPCustomSecretKey findSecretKeyByFP( byte[] FP )
    {
        int I = 0;
        for (I = 0; I <= getSecretCount() - 1; I++)
        {
            if (SBPGPUtils.compareKeyFP(FP, getSecretKeys(I).keyFP()))
            {
                return getSecretKeys(I);
            }

            int J = 0;
            for (J = 0; J <= getSecretKeys(I).getSubkeyCount() - 1; J++)
            {
                if (SBPGPUtils.compareKeyFP(FP, getSecretKeys(I).getSubkey(J).keyFP()))
                {
                    return getSecretKeys(I).getSubkey(J);
                }

            }

        }

        return null;
    }
    
    /**
     * Wraps both Java streams in TElMemoryStream objects and loads through the TElStream overload;
     * the wrappers are freed even if loading fails.
     */
    public final void load( InputStream PublicStream, InputStream SecretStream, boolean Clear )
    {
        TElMemoryStream MPublicStream = new TElMemoryStream(PublicStream);
        try {
            TElMemoryStream MSecretStream = new TElMemoryStream(SecretStream);
            try {
                load(MPublicStream, MSecretStream, Clear);
            }
            finally
            {
            	Object[] tempVar = new Object[] { MSecretStream };
				SBUtils.freeAndNil(tempVar);
				MSecretStream = (TElMemoryStream)(tempVar[0]);
            }
        }
        finally
        {
        	Object[] tempVar1 = new Object[] { MPublicStream };
			SBUtils.freeAndNil(tempVar1);
			MPublicStream = (TElMemoryStream)(tempVar1[0]);
        }
    }

    /**
     * Saves into two memory streams first, then writes each buffer up to its size to the matching
     * Java stream. Any IOException from those writes is rethrown unchecked through rethrow.
     */
    public final void save( OutputStream PublicStream, OutputStream SecretStream, boolean Armored )
    {
        try {
            TElMemoryStream MPublicStream = new TElMemoryStream();
            try {
                TElMemoryStream MSecretStream = new TElMemoryStream();
                try {
                    save(MPublicStream, MSecretStream, Armored);

                    PublicStream.write(SBUtils.byteArrayToJByteArray(MPublicStream.getBuffer()), 0, (int)MPublicStream.getSize());

                    SecretStream.write(SBUtils.byteArrayToJByteArray(MSecretStream.getBuffer()), 0, (int)MSecretStream.getSize());

                }
                finally
                {
                	Object[] tempVar = new Object[] { MSecretStream };
					SBUtils.freeAndNil(tempVar);
					MSecretStream = (TElMemoryStream)(tempVar[0]);
                }
            }
            finally
            {
            	Object[] tempVar1 = new Object[] { MPublicStream };
				SBUtils.freeAndNil(tempVar1);
				MPublicStream = (TElMemoryStream)(tempVar1[0]);
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Loads the public stream, then the secret stream, optionally after clearing the keyring.
     * Checked exceptions raised inside are rethrown unchecked.
     */
    public final void load( TElStream PublicStream, TElStream SecretStream, boolean Clear )
    {
        TSBPGPReadEvent SavedOnRead = 
        	new TSBPGPReadEvent();

        try {

            SBUtils.checkLicenseKey();
            

            if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(2)))
            {
                throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
                
            }
            

            try {
                try {
                    FSharedResource.waitToWrite();
                    if (Clear)
                    {
                        clear();
                    }

                    

                    // A stream already at its end is treated as absent, so load() is not run on
                    // input that has nothing left to read.
                    if ((PublicStream != null) && (SBStreams.streamSize(PublicStream) <= PublicStream.getPosition()))
                    {
                        PublicStream = null;
                    }
                    
                    if ((SecretStream != null) && (SBStreams.streamSize(SecretStream) <= SecretStream.getPosition()))
                    {
                        SecretStream = null;
                    }
                    


                    // The caller's read handler is saved and onSelfRead is installed so load()
                    // reads FSpool and FActiveStream; the finally block restores the handler even
                    // on failure.
                    FOnRead.fpcDeepCopy(SavedOnRead);
					                    
                    setOnRead(new TSBPGPReadEvent(this, "onSelfRead",
	                     new Class[] { TObject.class, TObject.class, Class.forName("[[B"), int.class, Class.forName("[I"), TSBBoolean.class }));
                    
                     
                    
                    try {
                        if (PublicStream != null)
                        {
                            FActiveStream = PublicStream;
                            load();
                        }

                        if (SecretStream != null)
                        {
                            FActiveStream = SecretStream;
                            load();
                        }
                    }
                    finally
                    {
                    	SavedOnRead.fpcDeepCopy(FOnRead);
                        FActiveStream = null;
                    }
                }
                finally
                {
                    FSharedResource.done();
                }
            }
            finally
            {
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }
    
    /**
     * Writes public keys to PublicStream and secret keys to SecretStream; either stream may be
     * null to skip it. The caller's write handler is swapped for onSelfWrite during the save and
     * restored afterwards. Checked exceptions are rethrown unchecked.
     */
    public final void save( TElStream PublicStream, TElStream SecretStream, boolean Armored )
    {


        TSBPGPWriteEvent OnWrite = 
        	new TSBPGPWriteEvent();

        


        SBUtils.checkLicenseKey();
        

        if (SBUtils.swSLicenseKeySet() && !(SBUtils.swSPackageIncluded(2)))
        {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
            
        }
        

        SBRandom.sbRndSeed(SBUtils.emptyArray());
        try {
            try {
                FSharedResource.waitToRead();

                getOnWrite().fpcDeepCopy(OnWrite);
                

                setOnWrite(new TSBPGPWriteEvent(this, "onSelfWrite",
            		new Class[] { TObject.class, TObject.class, Class.forName("[B"), int.class, int.class }));
                
                
                try {
                    if (PublicStream != null)
                    {
                        FActiveStream = PublicStream;

                        savePublic(Armored);
                        

                    }

                    if (SecretStream != null)
                    {
                        FActiveStream = SecretStream;

                        saveSecret(Armored);
                                                

                    }

                }
                finally
                {
                    OnWrite.fpcDeepCopy(FOnWrite);
					                    

                    FActiveStream = null;
                }
            }
            finally
            {
                FSharedResource.done();
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Read handler installed by load(TElStream…). Bytes held in FSpool are returned first,
     * min(Count, spool length) at a time, with the rest shifted down; Last stays false there
     * because stream data may follow. Example: FSpool holds '-' and Count is 4096, so Written is 1
     * and the spool becomes empty. After that, reads come from FActiveStream, and Last becomes
     * true once its position reaches its size.
     */
    final void onSelfRead(TObject Sender, TObject Algorithm, byte[][] Buffer, int Count, int[] Written, 
            TSBBoolean Last)
    {
        if ((FSpool == null ? 0 : FSpool.length) > 0)
        {
            Written[0] = SBUtils.min(Count, (FSpool == null ? 0 : FSpool.length));
                        

            SBBufferUtils.sbMove(FSpool, 0, Buffer[0], 0, Written[0]);  
            
            SBBufferUtils.sbMove(FSpool, Written[0], FSpool, 0, (FSpool == null ? 0 : FSpool.length) - Written[0]);
            
            
            FSpool = (byte[])system.fpc_setlength_dynarr_generic(FSpool, new byte[(FSpool == null ? 0 : FSpool.length) - Written[0]], false, true);
            
            
            TSBBoolean.assign(false).fpcDeepCopy(Last);
        }
        else
        {
        	
            if (FActiveStream != null)
            {
                Written[0] = FActiveStream.read(Buffer[0], 0, Count);

                TSBBoolean.assign(SBStreams.streamSize(FActiveStream) <= FActiveStream.getPosition()).fpcDeepCopy(Last);
            }
            else
            {

                // With no active stream there is nothing to read, so the handler reports end of
                // data with zero bytes.
                TSBBoolean.assign(true).fpcDeepCopy(Last);

                Written[0] = 0;
                

            }
            

        }
        
    }

    /**
     * Write handler installed by save(TElStream…); it forwards bytes to the active stream and
     * drops them when none is set.
     */
    final void onSelfWrite( TObject Sender, TObject Algorithm, byte[] Buffer, int Offset, int Len )
    {
        if (FActiveStream != null)
        {
            FActiveStream.write(Buffer, Offset, Len);
        }
    }

    /**
     * Frees every key before emptying the lists, under the write lock.
     */
    public final void clear()
    {
        try {
            try {
                FSharedResource.waitToWrite();
                int I = 0;
                for (I = 0; I <= FPublicList.getCount() - 1; I++)
                {
                    ((TElPGPPublicKey)(FPublicList.getItem(I))).Free();
                }

                FPublicList.clear();
                
                for (I = 0; I <= FSecretList.getCount() - 1; I++)
                {
                    ((TElPGPSecretKey)(FSecretList.getItem(I))).Free();
                }

                FSecretList.clear();
            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }

    /**
     * Dearmored output from the dearmoring stream during load. The chunk is appended to
     * FMiddleSpool; for example, 10 waiting bytes plus Len 50 gives 60. The processor is then
     * pumped until the spool is empty; each dataAvailable call pulls bytes through
     * onProcessorRead, and packets are handled as they complete.
     */
    final void onStreamWrite(TObject Sender, TObject Context, byte[] Buffer, int Offset, int Len)
    {
        int OldLen =  ((FMiddleSpool == null ? 0 : FMiddleSpool.length));        

        SBBufferUtils.sbMove(Buffer, Offset, FMiddleSpool = (byte[])system.fpc_setlength_dynarr_generic(FMiddleSpool, new byte[OldLen + Len], false, true), OldLen, Len);
        
        
        while (true)
        {
            if ((FMiddleSpool == null ? 0 : FMiddleSpool.length) > 0)
            {
                FProcessor.dataAvailable();
            }
            else
            {
                break;
            }

        }
        

        
    }

    /**
     * Processor read handler during armored load: hands out up to Count bytes from the front of
     * FMiddleSpool and keeps the rest. Example: 60 bytes queued and Count 16 gives Written 16 and
     * 44 left. Last mirrors FStreamFinished, so the processor learns the block has ended once the
     * dearmoring stream has finished.
     */
    final void onProcessorRead(TObject Sender, TObject Context, byte[][] Buffer, int Count, int[] Written, 
            TSBBoolean Last)
    {
    	
        int Len =  ((FMiddleSpool == null ? 0 : FMiddleSpool.length));
        
        
        Written[0] = SBUtils.min(Count, Len);
        

        SBBufferUtils.sbMove(FMiddleSpool, 0, Buffer[0], 0, Written[0]);
        
        
        SBBufferUtils.sbMove(FMiddleSpool, Written[0], FMiddleSpool, 0, Len - Written[0]);
        
        
        FMiddleSpool = (byte[])system.fpc_setlength_dynarr_generic(FMiddleSpool, new byte[Len - Written[0]], false, true);
        
        
        TSBBoolean.assign(FStreamFinished).fpcDeepCopy(Last);


    }

    /**
     * Key write handler during an armored save: the serialized chunk is placed in FMiddleSpool,
     * and the armoring stream is pumped until the spool is empty, so each chunk is consumed before
     * the key produces the next.
     */
    final void onKeyWrite( TObject Sender, TObject Context, byte[] Buffer, int Offset, int Len )
    {


        int OldLen =  ((FMiddleSpool == null ? 0 : FMiddleSpool.length));
        

        SBBufferUtils.sbMove(Buffer, Offset, FMiddleSpool = (byte[])system.fpc_setlength_dynarr_generic(FMiddleSpool, new byte[Len], false, true), OldLen, Len);
        
        
        while (true)
        {
            if ((FMiddleSpool == null ? 0 : FMiddleSpool.length) > 0)
            {
                ((TElPGPArmoringStream)FArmoringStream).dataAvailable();
            }
            else
            {
                break;
            }

        }
        
    }

    /**
     * Armoring stream read handler: hands out up to Count bytes from FMiddleSpool. Last is true
     * only when FStreamFinished is set and nothing is left. Example: finished, 10 bytes queued and
     * Count 16 gives Written 10 and Last true; the same call before FStreamFinished is set gives
     * Last false.
     */
    final void onStreamRead(TObject Sender, TObject Context, byte[][] Buffer, int Count, int[] Written, 
            TSBBoolean Last)
    {


        
        int Len =  ((FMiddleSpool == null ? 0 : FMiddleSpool.length));
        

        Written[0] = SBUtils.min(Count, Len);     
        

        SBBufferUtils.sbMove(FMiddleSpool, 0, Buffer[0], 0, Written[0]);
        

        SBBufferUtils.sbMove(FMiddleSpool, Written[0], FMiddleSpool, 0, Len - Written[0]);
        
        
        FMiddleSpool = (byte[])system.fpc_setlength_dynarr_generic(FMiddleSpool, new byte[Len - Written[0]], false, true);
        

        TSBBoolean.assign(FStreamFinished && ((FMiddleSpool == null ? 0 : FMiddleSpool.length)  == 0)).fpcDeepCopy(Last);


    }

    /**
     * Finish handler of the dearmoring stream; it ends the dataAvailable pump loop in load.
     */
    final void onStreamFinish( TObject Sender )
    {
        FStreamFinished = true;
    }

    /**
     * Returns the combined index of the first key at or after StartIndex that has any user ID
     * matching EmailAddress, or -1. Passing the previous result + 1 continues the search.
     */
    public final int findPublicKeyByEmailAddress( String EmailAddress, int StartIndex )
    {
        int result = 0;
        try {
            FSharedResource.waitToRead();
            int I = 0;
            result = -1;
            for (I = StartIndex; I <= getPublicCount() - 1; I++)
            {
                int J = 0;
                for (J = 0; J <= getPublicKeys(I).getUserIDCount() - 1; J++)
                {
                    if (SBPGPUtils.userIDCorrespondsToEmail(getPublicKeys(I).getUserID(J).getName(), EmailAddress))
                    {
                        return I;
                    }

                }

            }
        }
        finally
        {
        	FSharedResource.done();
        }
        return result;
    }

    /**
     * Same as findPublicKeyByEmailAddress over FSecretList, checking the user IDs of each secret
     * key's public half; returns a secret-key index or -1.
     */
    public final int findSecretKeyByEmailAddress( String EmailAddress, int StartIndex )
    {
        int result = 0;
        try {
            FSharedResource.waitToRead();
            int I = 0;
            result = -1;
            for (I = StartIndex; I <= getSecretCount() - 1; I++)
            {
                int J = 0;
                for (J = 0; J <= getSecretKeys(I).getPublicKey().getUserIDCount()-1; J++)
                {
                    if (SBPGPUtils.userIDCorrespondsToEmail(getSecretKeys(I).getPublicKey().getUserID(J).getName(), EmailAddress))
                    {
                        return I;
                    }
                }
            }
        }
        finally
        {
        	FSharedResource.done();
        }
        return result;
    }   

    /**
     * Shortcut that leaves subkeys out of user-ID matches.
     */
    public final void listKeys(boolean PublicOnly, String Value, ArrayList List)
    {
    	listKeys(PublicOnly, Value, false, List);
    }
    
    
    /**
     * Key-ID search state: is4 marks an 8-hex-digit short ID, false a 16-digit long ID; parent
     * holds the search text and the result list.
     */
    final static class KeyIdState
    {
        boolean is4;
		KeyListState parent;
    };
    
    /**
     * Shared state of one listKeys call: the search text after any template prefix is removed, the
     * target list, and KeyOnly, which restricts matching to key IDs when the text had a 0x prefix.
     */
    final static class KeyListState
    {
        boolean PublicOnly;

		ArrayList ListOfKeys;
		String Value;
		boolean KeyOnly;    	
		TElPGPKeyring keyring;
		boolean IncludeSubkeysMatchingUserIDTemplateInResult;
    };
    
    /**
     * Case-insensitive comparison of the search text with a formatted fingerprint or key ID.
     */
    public final static boolean sameText(KeyListState __state, String s1, String s2)
    {
    	return s1.compareToIgnoreCase(s2) == 0;
    }

    /**
     * Adds Key only if the list does not already hold it, so a key matched by several checks
     * appears once.
     */
    public final static void addKey(KeyListState __state, TObject Key)
    {
        if (__state.ListOfKeys.indexOf(Key) < 0)
        {
            __state.ListOfKeys.add_2(Key);
        }
    }


    /**
     * Adds keys with a user ID matching Value. When PublicOnly is false only secret keys are
     * searched, through their public halves; when it is true the combined public index is
     * searched. The inner loop stops at the first matching user ID, and each key's subkeys are
     * added too when IncludeSubkeysMatchingUserIDTemplateInResult is set. Does nothing when
     * KeyOnly is set.
     */
    public final static void checkUserID(KeyListState __state)
    {
        int I = 0;
        int J = 0;
        if (!__state.KeyOnly)
        {
            if (!__state.PublicOnly)
            {
                for (I = 0; I <= __state.keyring.getSecretCount() - 1; I++)
                {
                    for (J = 0; J <= __state.keyring.getSecretKeys(I).getPublicKey().getUserIDCount()-1; J++)
                    {
                        if (SBPGPUtils.userIDCorrespondsToEmail(__state.keyring.getSecretKeys(I).getPublicKey().getUserID(J).getName(), __state.Value))
                        {
                            addKey(__state, __state.keyring.getSecretKeys(I));
                            
                            if (__state.IncludeSubkeysMatchingUserIDTemplateInResult)
                            {
	                            int K;
	                            for (K = 0; K <= __state.keyring.getSecretKeys(I).getSubkeyCount()-1; K++)
	                            {
								    addKey(__state, __state.keyring.getSecretKeys(I).getSubkey(K));
							    }
                            }

                            break;
                        }
                    }
                }
            }
            else
            {
                for (I = 0; I <= __state.keyring.getPublicCount()-1; I++)
                {
                    for (J = 0; J <= __state.keyring.getPublicKeys(I).getUserIDCount()-1; J++)
                    {
                        if (SBPGPUtils.userIDCorrespondsToEmail(__state.keyring.getPublicKeys(I).getUserID(J).getName(), __state.Value))
                        {
                            addKey(__state, __state.keyring.getPublicKeys(I));

                            if (__state.IncludeSubkeysMatchingUserIDTemplateInResult)
                            {
	                            int K;
	                            for (K = 0; K <= __state.keyring.getPublicKeys(I).getSubkeyCount()-1; K++)
	                            {
								    addKey(__state, __state.keyring.getPublicKeys(I).getSubkey(K));
							    }
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds every primary key or subkey whose fingerprint, formatted by keyFP2Str, equals Value
     * ignoring case; a subkey can match without its primary. Does nothing when KeyOnly is set.
     */
    public final static void checkFingerprint(KeyListState __state)
    {
        int I = 0;
        if (!__state.KeyOnly)
        {
            if (!__state.PublicOnly)
            {
                for (I = 0; I <= __state.keyring.getSecretCount()-1; I++)
                {
                    if (sameText(__state, __state.Value, SBPGPUtils.keyFP2Str(__state.keyring.getSecretKeys(I).keyFP())))
                    {
                        addKey(__state, __state.keyring.getSecretKeys(I));
                    }

                    int K;
                    for (K = 0; K <= __state.keyring.getSecretKeys(I).getSubkeyCount()-1; K++)
                    {
                    	if (sameText(__state, __state.Value, SBPGPUtils.keyFP2Str(__state.keyring.getSecretKeys(I).getSubkey(K).keyFP())))
                    	{
	                        addKey(__state, __state.keyring.getSecretKeys(I).getSubkey(K));
                    	}
                    }
                }
            }
            else
            {
                for (I = 0; I <= __state.keyring.getPublicCount() - 1; I++)
                {
                    if (sameText(__state, __state.Value, SBPGPUtils.keyFP2Str(__state.keyring.getPublicKeys(I).keyFP())))
                    {
                        addKey(__state, __state.keyring.getPublicKeys(I));
                    }

                    int K;
                    for (K = 0; K <= __state.keyring.getPublicKeys(I).getSubkeyCount()-1; K++)
                    {
                    	if (sameText(__state, __state.Value, SBPGPUtils.keyFP2Str(__state.keyring.getPublicKeys(I).getSubkey(K).keyFP())))
                    	{
	                        addKey(__state, __state.keyring.getPublicKeys(I).getSubkey(K));
                    	}
                    }
                }
            }
        }
    }

    /**
     * Formats the 8-byte ID as a short or long text ID, chosen by is4, and compares it with the
     * search text.
     */
    public final static boolean isSameKey(KeyIdState __state, byte[] B2)
    {
        return sameText(__state.parent, __state.parent.Value, SBPGPUtils.keyID2Str(B2, __state.is4));
    }

    /**
     * Adds every primary key or subkey whose key ID equals Value, checked on secret keys when
     * PublicOnly is false and on the combined public index otherwise. Unlike the other checks it
     * also runs when KeyOnly is set.
     */
    public final static void checkKeyID(KeyListState parent)
    {
        int I = 0;
        int J = 0;

        KeyIdState __state = new KeyIdState();
		__state.parent = parent;

		byte[] B2 = new byte[8];

        // 8 hex digits denote a short key ID, 16 a long one
        if (((__state.parent.Value == null ? 0 : __state.parent.Value.length()) == 8)) 
        {
            __state.is4 = true;
        }
        else if (((__state.parent.Value == null ? 0 : __state.parent.Value.length()) == 16)) 
        {
            __state.is4 = false;
        }
        else
        {
        	// Text of any other length cannot be a key ID, so nothing is added.
        	return;
        }           
        
        	
        if (!__state.parent.PublicOnly)
        {
            for (I = 0; I <= __state.parent.keyring.getSecretCount() - 1; I++)
            {
                system.fpc_copy_shallow_array(__state.parent.keyring.getSecretKeys(I).keyID(), B2, -1, -1);

                if (isSameKey(__state, B2))
                {
                    addKey(__state.parent, __state.parent.keyring.getSecretKeys(I));
                }

                for (J = 0; J <= __state.parent.keyring.getSecretKeys(I).getSubkeyCount()-1; J++)
                {
                	system.fpc_copy_shallow_array(__state.parent.keyring.getSecretKeys(I).getSubkey(J).keyID(), B2, -1, -1);


                    if (isSameKey(__state, B2))
                    {
                        addKey(__state.parent, __state.parent.keyring.getSecretKeys(I).getSubkey(J));
                    }
                }
            }
        }
        else
        {
            for (I = 0; I <= __state.parent.keyring.getPublicCount()-1; I++)
            {
                system.fpc_copy_shallow_array(__state.parent.keyring.getPublicKeys(I).keyID(), B2, -1, -1);


                if (isSameKey(__state,B2))
                {
                    addKey(__state.parent, __state.parent.keyring.getPublicKeys(I));
                }

                for (J = 0; J <= __state.parent.keyring.getPublicKeys(I).getSubkeyCount()-1; J++)
                {
                	system.fpc_copy_shallow_array(__state.parent.keyring.getPublicKeys(I).getSubkey(J).keyID(), B2, -1, -1);


                    if (isSameKey(__state, B2))
                    {
                        addKey(__state.parent, __state.parent.keyring.getPublicKeys(I).getSubkey(J));
                    }
                }
            }
        }
    }

    
    /**
     * Fills ListOfKeys with keys matching Value. Value may be "template:value" with template
     * userid, fp, fingerprint or keyid; with no template all three checks run in turn. An
     * unrecognised template adds nothing, and a template with an empty value returns the cleared
     * list.
     */
    public final void listKeys( boolean publicOnly, 	
                                String Value, boolean IncludeSubkeysMatchingUserIDTemplateInResult, 
                                ArrayList ListOfKeys )
    {
    	
    	KeyListState __state = new KeyListState();
    	        
    	__state.IncludeSubkeysMatchingUserIDTemplateInResult = IncludeSubkeysMatchingUserIDTemplateInResult;
        
        __state.keyring = this;
        
        String templ;                
        
        __state.PublicOnly = publicOnly;
                
         
        __state.ListOfKeys = ListOfKeys;
        
        // Any earlier content of the caller's list is removed; the multi-value listKeys relies on
        // this when it reuses its temporary list.
        __state.ListOfKeys.clear();



        String[] valBind = new String[1];
        system.fpc_initialize_array_unicodestring(valBind,0);
        String[] tBind = new String[1];
        system.fpc_initialize_array_unicodestring(tBind,0);

        // Value may have the form "template:value"
        boolean split = SBStrUtils.stringSplitPV(Value, tBind, valBind);
        templ = tBind[0];
        __state.Value = valBind[0];

        if (!split)
        {
        	__state.Value = Value;
        }
        else
        {
            if (SBStrUtils.stringIsEmpty(__state.Value))
            {
                return;
            }

        }
        

        // Text longer than 8 characters that starts with "0x" (either case of x) keeps the part
        // from position 3 on and is matched only as a key ID. "0x89ABCDEF" qualifies; "0x1234" is
        // searched as it stands.
        if (((__state.Value == null ? 0 : __state.Value.length()) > 8) &&
           __state.Value.charAt(0) == '0' &&
           ((system.fpc_unicodestr_compare_equal((SBStrUtils.lowerCase(system.fpc_uchar_to_unicodestr(__state.Value.charAt(1)))),"x") == 0)))
        {
            __state.Value = SBStrUtils.stringSubstring(__state.Value, 3);
            __state.KeyOnly = true;
            
        }                
        else
        {
            __state.KeyOnly = false;
            
        }
        

        // The read lock covers all checks so the lists cannot change between them.
        __state.keyring.FSharedResource.waitToRead();
        try
        {

        	if (SBStrUtils.stringIsEmpty(templ))
            {
            	checkKeyID(__state);
                checkFingerprint(__state);
                checkUserID(__state);
            }
            else if (system.fpc_unicodestr_compare_equal(templ, "userid")  == 0) 
        	{
            	checkUserID(__state);
            }
            else if ( system.fpc_unicodestr_compare_equal(templ, "fp")  == 0 ||
            		system.fpc_unicodestr_compare_equal(templ, "fingerprint")  == 0)
            {
            	checkFingerprint(__state);
            }
            else if (system.fpc_unicodestr_compare_equal(templ, "keyid") == 0)
                {
                	checkKeyID(__state);
                }
        } 
        finally
        {

            String[] templBind = new String[1];
           	system.fpc_initialize_array_unicodestring(templBind,0);        
            templBind[0] = templ;
            SBUtils.releaseString(templBind);
			templ = templBind[0];

            String[] valueBind = new String[1];
           	system.fpc_initialize_array_unicodestring(valueBind,0);        
            valueBind[0] = __state.Value;
            SBUtils.releaseString(valueBind);
			__state.Value = valueBind[0];
		
        	__state.keyring.FSharedResource.done();	                
        }
        
    }

    public final void listKeys(boolean PublicOnly, String[] Values, boolean Intersect, ArrayList ListOfKeys)
    {
    	listKeys(PublicOnly, Values, Intersect, false, ListOfKeys);
    }

    /**
     * Combines the results for several search values. The first value fills the list. Later values
     * add new keys when Intersect is false, or remove keys they did not match when it is true.
     * Example: A finds {k1,k2} and B finds {k2,k3}, giving {k1,k2,k3} for a union and {k2} for an
     * intersection. With no values the list stays empty.
     */
    public final void listKeys(boolean PublicOnly, String[] Values, boolean Intersect, boolean IncludeSubkeysMatchingUserIDTemplateInResult, ArrayList ListOfKeys)
    {
    	int I = 0;
        int J = 0;

        ListOfKeys.clear();
        
        ArrayList KeyList = new ArrayList();
        try {
                for (I = 0; I <= (Values == null ? 0 : Values.length)-1; I++)
                {
                    listKeys(PublicOnly, Values[I], IncludeSubkeysMatchingUserIDTemplateInResult, KeyList);
                    
                    if (I == 0)
                    {
                        for (J = 0; J <= KeyList.getCount() - 1; J++)
                        {
                            if (ListOfKeys.indexOf(KeyList.getItem(J)) < 0)
                            {
                                ListOfKeys.add_2(KeyList.getItem(J));
                            }
                        }
                    }
                    else
                    {
                        if (!Intersect)
                        {
                            for (J = 0; J <= KeyList.getCount() - 1; J++)
                            {
                                if (ListOfKeys.indexOf(KeyList.getItem(J)) < 0)
                                {
                                    ListOfKeys.add_2(KeyList.getItem(J));
                                }

                            }

                        }
                        else
                        {
                            // The loop runs backwards so removeAt does not shift entries that are
                            // still to be checked.
                            for (J = ListOfKeys.getCount() - 1; J >= 0; J--)
                            {
                                if (KeyList.indexOf(ListOfKeys.getItem(J)) < 0)
                                {
                                    ListOfKeys.removeAt(J);
                                }
                            }
                        }
                    }

                    // Once an intersection is empty, later values cannot add anything, so the loop
                    // stops early.
                    if (Intersect && (ListOfKeys.getCount() == 0))
                    {
                        break;
                    }

                }

        } 
        finally
        {
        	Object[] KeyListBind = new Object[] { KeyList };
			SBUtils.freeAndNil(KeyListBind);
			KeyList = (ArrayList)KeyListBind[0];    		
        }
        
        
    }

    public String getArmorBoundary(){
        return FArmorBoundary;
    }

    public TElStringList getArmorHeaders(){
        return FArmorHeaders;
    }
       
    /**
     * Returns a deep copy, so changing the returned event does not change the stored handler;
     * setOnRead and setOnWrite copy in the same way.
     */
    protected TSBPGPReadEvent getOnRead(){
    	TSBPGPReadEvent result = new TSBPGPReadEvent();
    	FOnRead.fpcDeepCopy(result);
    	return result;
    }

    protected TSBPGPWriteEvent getOnWrite(){
    	TSBPGPWriteEvent result = new TSBPGPWriteEvent();
    	FOnWrite.fpcDeepCopy(result);
    	return result;
    }

    public boolean getSaveSecretKeySignatures(){
        return FSaveSecretKeySignatures;
    }

    public final boolean getWriteTrust(){
        // Tests bit value 4 of FWriteFlags, the bit that setWriteTrust sets and clears.
        return (FWriteFlags & 4) != 0;
    }
    
    /**
     * Clears once if asked, then loads each named file through load(TElStream…) with Clear false,
     * so the secret file does not wipe keys just read from the public file. An empty file name
     * skips that file.
     */
    public final void load( String PublicKeyFile, String SecretKeyFile, boolean Clear )
    {
        try {
            try {
                FSharedResource.waitToWrite();

                if (Clear)
                {
                    clear();
                }

                
                if ((PublicKeyFile == null ? 0 : PublicKeyFile.length()) > 0)
                {
                    TElFileStream PublicFS = new TElFileStream(PublicKeyFile, "r",
					            			false);
                    try {
                        load(PublicFS, null, false);
                    }
                    finally
                    {
                    	Object[] tempVar = new Object[] { PublicFS };
						SBUtils.freeAndNil(tempVar);
						PublicFS = (TElFileStream)(tempVar[0]);
                    }
                }

                
                if (!SBStrUtils.stringIsEmpty(SecretKeyFile))
                {
                    TElFileStream SecretFS = new TElFileStream(SecretKeyFile, "r",						
                        false);
					
                    try {
                        load(null, SecretFS, false);
                    }
                    finally
                    {
                    	Object[] tempVar1 = new Object[] { SecretFS };
						SBUtils.freeAndNil(tempVar1);
						SecretFS = (TElFileStream)(tempVar1[0]);
                    }
                }

            }
            finally
            {
                FSharedResource.done();
            }
        }
        finally
        {
        }
    }

    /**
     * Opens the public file for read-write and the secret file only when a name is given; a null
     * secret stream makes save(TElStream…) skip secret keys. Both files are freed in finally
     * blocks.
     */
    public final void save( String PublicKeyFile, String SecretKeyFile, boolean Armored )
    {
 
        try {
			TElFileStream PublicFS;
		    try {
		        FSharedResource.waitToRead();
		        TElFileStream SecretFS;
				PublicFS = new TElFileStream(PublicKeyFile, "rw",							
						false);


		        try {
		            if ((SecretKeyFile == null ? 0 : SecretKeyFile.length()) != 0)
					{
						SecretFS = new TElFileStream(SecretKeyFile, "rw",							
						        false);
						
		            }
		            else
		            {
		                SecretFS = null;
		            }

		            try {
		                save(PublicFS, SecretFS, Armored);
		            }
		            finally
		            {
		                if (SecretFS != null)
		                {
		                	Object[] tempVar = new Object[] { SecretFS };
							SBUtils.freeAndNil(tempVar);
							SecretFS = (TElFileStream)(tempVar[0]);
		                }

		            }

		        }
		        finally
		        {
				    Object[] tempVar1 = new Object[] { PublicFS };
					SBUtils.freeAndNil(tempVar1);
					PublicFS = (TElFileStream)(tempVar1[0]);
		        }
		    }
		    finally
		    {
		        FSharedResource.done();
		    }
        }
        finally
        {
        }
    }   

    /**
     * Runs prepareForEncryption on every key in the combined public index, including the public
     * halves of secret keys.
     */
    public final void prepareForEncryption(boolean Async)
    {
        FSharedResource.waitToRead();
        try {
            int I = 0;
            for (I = 0; I <= getPublicCount() - 1; I++)
            {
            	getPublicKeys(I).prepareForEncryption(Async);
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }

    /**
     * Runs prepareForSigning on each secret key.
     */
    public final void prepareForSigning(boolean Async)
    {
        FSharedResource.waitToRead();
        try {
            int I = 0;
            for (I = 0; I <= getSecretCount() - 1; I++)
            {
            	getSecretKeys(I).prepareForSigning(Async);
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }

    /**
     * Cancels preparation on all secret keys and then on all keys in the combined public index.
     */
    public final void cancelPreparation()
        throws InterruptedException 
    {
        FSharedResource.waitToRead();
        try {
            int I = 0;
            for (I = 0; I <= getSecretCount() - 1; I++)
            {
            	getSecretKeys(I).cancelPreparation();
            }

            for (I = 0; I <= getPublicCount() - 1; I++)
            {
            	getPublicKeys(I).cancelPreparation();
            }
        }
        finally
        {
            FSharedResource.done();
        }
    }

    /**
     * True only when every key reports its async operation finished; an empty keyring gives true.
     * Once result is false, the && skips asking any further keys.
     */
    public final boolean asyncOperationFinished()
    {
        boolean result = false;
        FSharedResource.waitToRead();
        try {
            int I = 0;
            result = true;
            for (I = 0; I <= getSecretCount() - 1; I++)
            {
                if (!(result && getSecretKeys(I).asyncOperationFinished()))
                {
                    result = false;
                }
            }

            for (I = 0; I <= getPublicCount() - 1; I++)
            {
                if (!(result && getPublicKeys(I).asyncOperationFinished()))
                {
                    result = false;
                }

            }
        }
        finally
        {
            FSharedResource.done();
        }
        return result;
    }
    

    public void setArmorBoundary(String Value){
        FArmorBoundary = Value;
    }        

    protected void setOnRead( TSBPGPReadEvent Value)
    {
    	Value.fpcDeepCopy(FOnRead);
    }


    protected void setOnWrite(TSBPGPWriteEvent Value)
    {
    	Value.fpcDeepCopy(FOnWrite);
    }

    public void setSaveSecretKeySignatures( boolean Value){
        FSaveSecretKeySignatures = Value;
    }

    /**
     * Sets or clears only bit value 4, leaving the other flag bits as they are.
     */
    public final void setWriteTrust( boolean Value){
        if (!Value)
        {
            FWriteFlags &= 0xFFFFFFFB;
        }
        else
        {
            FWriteFlags |= 0x00000004;
        }
    }

    /**
     * Has no body; the static initializer calls it once when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {        
    }

    // Rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call, so checked exceptions pass through
        // without being declared. The RuntimeException return type lets callers write "throw
        // rethrow(e)", and the method ends by throwing, never returning normally.
        throw (T) thrown;
    }
	
}
