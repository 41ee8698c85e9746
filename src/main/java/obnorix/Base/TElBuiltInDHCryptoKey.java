/*
 * Holds a Diffie-Hellman key as byte arrays: group parameters p and g, private value x, own public
 * value y, a peer's public value, and flags recording whether the public and secret parts are
 * present. generate produces a fresh key either through the Java platform's DH KeyPairGenerator or
 * through the library's big-integer routines. importPublic and importSecret load a DER SEQUENCE of
 * INTEGER 0, a nested SEQUENCE of p and g, and y or x; exportPublic and exportSecret write that
 * layout back. A zero size asks the export methods for a length instead. setKeyProp recomputes
 * both flags after every change, and resetPartial keeps p and g so generate can reuse the group.
 */
package obnorix.Base;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Diffie-Hellman key used by the built-in crypto provider.
 */
class TElBuiltInDHCryptoKey extends TElBuiltInCryptoKey
{
    /**
     * Group prime p; its byte length times eight is what getBits reports.
     */
    byte []FP;
    byte []FG;
    /**
     * Private value x, either generated or imported raw or from DER.
     */
    byte []FX;
    /**
     * Peer's public value, set only through setKeyProp or clone; with non-empty p and g it alone
     * makes setKeyProp mark the key both public and secret.
     */
    byte []FPeerY;
    byte []FY;
    boolean FPublicKey;
    boolean FSecretKey;
    /**
     * When true, generate calls resetPartial instead of reset and reuses p and g if both are
     * non-empty rather than creating a new prime.
     */
    boolean FPreserveGroupParams;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Because this returns true, the RollbackToBuiltInKeyGeneration option never sends generate
     * back to the built-in path once platform generation is enabled.
     */
    protected final boolean externalGenerationSupported()
    { 
        return true; 
    }
    
    /**
     * Asks the JCA "DH" KeyPairGenerator for a new pair of size bits. Each BigInteger's byte form
     * is converted through the library helpers into the one-element out-holders p, g, y and x.
     */
    protected final void intExternalGenerateJava(int size, byte [][] p, byte [][] g, byte [][] y, byte [][] x)
    {
        try 
    	{
    		// Outputs are nulled first so an exception before the assignments leaves every holder
    		// null.
    		p[0] = null;
    		g[0] = null;
    		y[0] = null;
    		x[0] = null;
    		
    		KeyPairGenerator kpg = KeyPairGenerator.getInstance("DH");
        	// Only the size is passed, so the provider chooses the group; any p and g already held
        	// by the key are not given to it.
        	kpg.initialize(size);
        	KeyPair kp = kpg.genKeyPair();
      
        	DHPublicKey pubkey = (DHPublicKey)kp.getPublic();
        	DHPrivateKey privkey = (DHPrivateKey)kp.getPrivate();
        	DHParameterSpec dhspec = pubkey.getParams();
        	
        	p[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dhspec.getP().toByteArray()));
        	g[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(dhspec.getG().toByteArray()));
            y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(pubkey.getY().toByteArray()));
            x[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(privkey.getX().toByteArray()));
    	} 
    	catch (Throwable e) 
    	{
    		// Checked exceptions such as NoSuchAlgorithmException pass through rethrow unchanged,
    		// with no wrapper and no throws clause.
    		throw rethrow(e);
    	}
    	
    }
    /**
     * Generates into fresh holders and copies the results out afterwards, so the caller's arrays
     * are written only if generation completes without throwing.
     */
    protected final void externalGenerate(int size, byte [][] p, byte [][] g, byte [][] y, byte [][] x)
    {
    	byte [][] pJ = new byte [1][];
    	byte [][] gJ = new byte [1][];
        byte [][] yJ = new byte [1][];
        byte [][] xJ = new byte [1][];
    	
    	intExternalGenerateJava(size, pJ, gJ, yJ, xJ);
    	
    	p[0] = pJ[0];
    	g[0] = gJ[0];
    	y[0] = yJ[0];
    	x[0] = xJ[0];
    }
    
    /**
     * Replaces the key with a new pair of keySize bits, clearing old values first and setting both
     * flags at the end.
     */
    public void generate(int keySize, TElCPParameters cpparams, TSBProgressFunc progressFunc, TObject progressObj)
    {
        // A positive MaxPublicKeySize caps keySize, while zero or less disables the check; e.g. a
        // limit of 2048 rejects 4096.
        if (
            (FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
             (FCryptoProvider.getOptions().getMaxPublicKeySize() < keySize))
        {
            throw new EElBuiltInCryptoProviderError(88071, "Public key is too long");
        }
        // With preservation on, p, g and the preserve flag survive and only x, y, peer y and the
        // flags are cleared; otherwise everything is cleared.
        if (!(FPreserveGroupParams))
        {
            this.reset();
        }
        else
        {
            this.resetPartial();
        }
        // Platform generation is used only for a TElBuiltInCryptoProvider whose options have
        // UsePlatformKeyGeneration set; the rollback term cannot make this false because
        // externalGenerationSupported returns true.
        boolean usePlatformKeyGeneration = (((FCryptoProvider instanceof TElBuiltInCryptoProvider)) && (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration())) && (
			externalGenerationSupported() || !(((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration()));
        
        if (usePlatformKeyGeneration)
        {
            byte [][] p1 = new byte [1][];
            byte [][] g1 = new byte [1][];
            byte [][] x1 = new byte [1][];
            byte [][] y1 = new byte [1][];
            
            byte [][] p2 = new byte [1][];
            byte [][] g2 = new byte [1][];
            byte [][] x2 = new byte [1][];
            byte [][] y2 = new byte [1][];
            
            // The current fields go in through holders, but externalGenerate overwrites all four,
            // so the fields end up with the platform's new p, g, x and y.
            p1[0] = FP;
            g1[0] = FG;
            x1[0] = FX;
            y1[0] = FY;
           
            p2[0] = p1[0];
            g2[0] = g1[0];
            x2[0] = x1[0];
            y2[0] = y1[0];                         
        	     
            externalGenerate(keySize, p2, g2, y2, x2);
            
            p1[0] = p2[0];
            g1[0] = g2[0];
            x1[0] = x2[0];
            y1[0] = y2[0];
            
            FP = p1[0];
            FG = g1[0];
            FX = x1[0];
            FY = y1[0];
        }
        else
        {
            // Built-in path: four big-integer holders are created here and destroyed in the
            // finally block whether or not generation throws.
            TLInt [] p = new TLInt[1];
            SBMath.lCreate(p);
            TLInt [] g = new TLInt[1];
            SBMath.lCreate(g);
            TLInt [] x = new TLInt[1];
            SBMath.lCreate(x);
            TLInt [] y = new TLInt[1];
            SBMath.lCreate(y);
            try
            {
            	// A new group is made unless preservation is on and both p and g are non-empty.
            	if (!(FPreserveGroupParams) || 
            		(FP == null ? 0 : FP.length) == 0 || 
            		(FG == null ? 0 : FG.length) == 0)
            	{
                    TSBMathProgressFunc func = new TSBMathProgressFunc();
    				
    				// keySize >>> 5 turns bits into 32-bit digits, e.g. 1024 bits gives 32; the
    				// generator is fixed at 2.
    				SBMath.lGenPrime(p[0], keySize >>> 5, false, func, null, false);
                    SBMath.lInit(g, "2");                	
            	}
            	else
            	{
                    // Otherwise the preserved p and g bytes are loaded back into big integers.
                    SBMath.pointerToLInt(p, FP, FP == null ? 0 : FP.length);
                    SBMath.pointerToLInt(g, FG, FG == null ? 0 : FG.length);
            	}

                // x gets keySize >>> 5 digits for a provider that is null or not a
                // TElBuiltInCryptoProvider, or when UseShortenedDHKeys is set, else keySize >>> 4
                // digits; for 2048 bits that is 64 or 128 digits.
                if ((FCryptoProvider == null) || (!(FCryptoProvider instanceof TElBuiltInCryptoProvider)))
                {
                    SBRandom.sbRndGenerateLInt(x, keySize >>> 5);
                }
                else
                {
                    if (((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUseShortenedDHKeys())
                    {
                        SBRandom.sbRndGenerateLInt(x, keySize >>> 5);
                    }
                    else
                    {
                        SBRandom.sbRndGenerateLInt(x, keySize >>> 4);
                    }
                }
                
                // Clears the low eight bits of Digits[0] of x before y is computed from it.
                x[0].Digits[0] = x[0].Digits[0] & ~0xFF;
                TSBMathProgressFunc func = new TSBMathProgressFunc();

            	// Computes the public value y = g^x mod p into the y holder.
            	SBMath.lmModPower(g[0], x[0], p[0], y, func, null, false);
                // Each buffer starts at lLength digits times four bytes; lIntToPointer fills it
                // and reports the bytes written through the length holder, and the array is read
                // back from its holder in case the call replaced it.
                FG = new byte[SBMath.lLength(g[0]) * 4];
                FX = new byte[SBMath.lLength(x[0]) * 4];
                FP = new byte[SBMath.lLength(p[0]) * 4];
                FY = new byte[SBMath.lLength(y[0]) * 4];
                byte [][] FGBytes = new byte [1][];
                FGBytes[0] = FG;
                int [] FGBytesLen = new int[1];
                FGBytesLen[0] = FG.length;
                
                SBMath.lIntToPointer(g[0], FGBytes, FGBytesLen);
                FG = FGBytes[0];
                
                byte [][] FXBytes = new byte [1][];
                FXBytes[0] = FX;
                int [] FXBytesLen = new int[1];
                FXBytesLen[0] = FX.length;
                
                SBMath.lIntToPointer(x[0], FXBytes, FXBytesLen);
                FX = FXBytes[0];
                
                byte [][] FPBytes = new byte [1][];
                FPBytes[0] = FP;
                int [] FPBytesLen = new int[1];
                FPBytesLen[0] = FP.length;
                
                SBMath.lIntToPointer(p[0], FPBytes, FPBytesLen);
                FP = FPBytes[0];
                
                byte [][] FYBytes = new byte [1][];
                FYBytes[0] = FY;
                int [] FYBytesLen = new int[1];
                FYBytesLen[0] = FY.length;
                
                SBMath.lIntToPointer(y[0], FYBytes, FYBytesLen);
                FY = FYBytes[0];

                // trim the buffers to the number of bytes actually written
                FG = (byte[]) system.fpc_setlength_dynarr_generic(FG, new byte[FGBytesLen[0]], false, true);
                FX = (byte[]) system.fpc_setlength_dynarr_generic(FX, new byte[FXBytesLen[0]], false, true);
                FP = (byte[]) system.fpc_setlength_dynarr_generic(FP, new byte[FPBytesLen[0]], false, true);
                FY = (byte[]) system.fpc_setlength_dynarr_generic(FY, new byte[FYBytesLen[0]], false, true);
            }
            finally
            {
            	SBMath.lDestroy(p);
            	SBMath.lDestroy(g);
            	SBMath.lDestroy(x);
                SBMath.lDestroy(y);
            }
        }
        // Set on both paths, since either one leaves x and y filled.
        FPublicKey = true;
        FSecretKey = true;
    }
    
    /**
     * Fixed algorithm identifier; equals and matches return false for keys whose getAlgorithm
     * differs.
     */
    public int getAlgorithm()
    {
        return 29703;
    }
    
    public boolean getIsExportable()
    {
        return true;
    }

    public boolean getIsPublic()
    {
        return FPublicKey;
    }
    public boolean getIsSecret()
    {
        return FSecretKey;
    }
    public boolean getIsPersistent()
    {
        return false;
    }
    
    /**
     * Reports true whatever fields are set.
     */
    public boolean getIsValid()
    {
        return true;
    }
    
    public TElCustomCryptoKeyContainer getKeyContainer()
    {
        return null;
    }
    /**
     * Resets after the base constructor, so a key made this way starts with empty arrays rather
     * than nulls and all three flags false.
     */
    public TElBuiltInDHCryptoKey(TElCustomCryptoProvider Owner)
    {
    	super(Owner);

        reset();
    }

    /**
     * Leaves every field at its Java default, so the arrays stay null until reset or a setter
     * runs; the null-safe length checks elsewhere handle that.
     */
    public TElBuiltInDHCryptoKey()
    {
    }

    /**
     * Binds a proc var to the static create__fpcvirtualclassmethod__ of class c by reflection and
     * invokes it with provider, so the class passed in decides which constructor runs.
     */
    public static TElBuiltInDHCryptoKey create(Class<? extends TElCustomCryptoKey> c, TElCustomCryptoProvider provider)
    {
        // dispatches to the virtual class constructor of the given class
        VirtualCreateProcVar createProc = new VirtualCreateProcVar();
        // The bound proc var is deep-copied into createProc, which is then invoked.
        new VirtualCreateProcVar(c, "create__fpcvirtualclassmethod__",
            new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(createProc);
        return createProc.invoke(provider);
    }

    /**
     * Target of create; c is not used, and a key owned by provider is returned.
     */
    public static TElBuiltInDHCryptoKey create__fpcvirtualclassmethod__(Class<? extends TElCustomCryptoKey> c, TElCustomCryptoProvider provider)
    {
        return new TElBuiltInDHCryptoKey(provider);
    }
    
    public void Destroy()
    {
    	super.Destroy();
    }
    
    /**
     * Also clears FPreserveGroupParams, so a later generate creates a fresh group unless the flag
     * is set again.
     */
    public void reset()
    {
    	super.reset();
        FP = new byte[0];
        FG = new byte[0];
        FY = new byte[0];
        FPeerY = new byte[0];
        FX = new byte[0];
        FPublicKey = false;
        FSecretKey = false;
        FPreserveGroupParams = false;
    }
    
    /**
     * Keeps p, g and the preserve flag and clears everything else.
     */
    public final void resetPartial()
    {
        FY = new byte[0];
        FPeerY = new byte[0];
        FX = new byte[0];
        FPublicKey = false;
        FSecretKey = false;
    }
    
    /**
     * Expects one outer SEQUENCE (tag 48) holding an INTEGER (tag 2) version, a SEQUENCE of
     * exactly two INTEGERs p and g, and an INTEGER y; any other shape or a nonzero version throws
     * 88070. x and the secret flag are left untouched.
     */
    public void importPublic(byte [] buffer, int offset, int size, TElCPParameters cpparams)
    {
        TElASN1ConstrainedTag conTag = null;
        try
        {
            conTag = new TElASN1ConstrainedTag();
            if (!(conTag.loadFromBuffer(buffer, offset, size)))
            {
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            }
            if ((conTag.getCount() != 1) || (!(conTag.getField(0).checkType((byte) 48, true))) || 
                (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(0).checkType((byte) 2, false))) || 
                (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(1).checkType((byte) 48, true))) || 
                (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(2).checkType((byte) 2, false))))
            {
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            }
            if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(0)) != 0)
            {
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            }
            TElASN1ConstrainedTag tmpSequence = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(1);
            if ((tmpSequence.getCount() != 2) || (!(tmpSequence.getField(0).checkType((byte) 2, false))) || 
                (!(tmpSequence.getField(1).checkType((byte) 2, false))))
            {
                throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
            }
            FP = ((TElASN1SimpleTag)tmpSequence.getField(0)).getContent();
            FG = ((TElASN1SimpleTag)tmpSequence.getField(1)).getContent();
            FY = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(2)).getContent();
            FPublicKey = true;
        }
        finally
        {
        	// The parsed tree is released in finally whether loading succeeded or threw.
        	Object[] conTagRef = {conTag};
        	SBUtils.freeAndNil(conTagRef);
        }
    }
    
    /**
     * Without SB_KEYPROP_STD_FORMAT in cpparams (default false) the buffer slice is taken as raw
     * x; with it the importPublic layout is expected, x is read from the last INTEGER, and p and g
     * are replaced too.
     */
    public void importSecret(byte [] buffer, int offset, int size, TElCPParameters cpparams)
    {
        TElASN1ConstrainedTag conTag = null;
        try
        {
            if (!(SBCryptoProvUtils.getBoolParameter(cpparams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)))
            {
            	// Copies size bytes starting at offset, e.g. offset 4 and size 32 copy bytes 4 to
            	// 35; p, g and y are unchanged in this branch.
            	FX = new byte[size];

                SBBufferUtils.sbMove(buffer, offset, FX, 0, FX == null ? 0 : FX.length);
                FSecretKey = true;
            }
            else
            {			
                conTag = new TElASN1ConstrainedTag();
                if (!(conTag.loadFromBuffer(buffer, offset, size)))
                {
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                }
                if ((conTag.getCount() != 1) || (!(conTag.getField(0).checkType((byte) 48, true))) || 
                    (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(0).checkType((byte) 2, false))) || 
                    (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(1).checkType((byte) 48, true))) || 
                    (!(((TElASN1ConstrainedTag)conTag.getField(0)).getField(2).checkType((byte) 2, false))))
                {
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                }
                if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(0)) != 0)
                {
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                }
                TElASN1ConstrainedTag tmpSequence = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(1);
                if ((tmpSequence.getCount() != 2) || (!(tmpSequence.getField(0).checkType((byte) 2, false))) || 
                    (!(tmpSequence.getField(1).checkType((byte) 2, false))))
                {
                    throw new EElBuiltInCryptoProviderError(88070, "Invalid key material");
                }            
                FP = ((TElASN1SimpleTag)tmpSequence.getField(0)).getContent();
                FG = ((TElASN1SimpleTag)tmpSequence.getField(1)).getContent();            
                FX = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)conTag.getField(0)).getField(2)).getContent();
                FSecretKey = true;
            }
        }
        finally
        {
        	Object[] conTagRef = {conTag};
        	SBUtils.freeAndNil(conTagRef);
        }
    }
    
    /**
     * A zero size[0] returns 48 plus the lengths of g, p and y, e.g. 256-byte p, 1-byte g and
     * 256-byte y give 561. A nonzero size builds SEQUENCE { INTEGER 0, SEQUENCE { p, g }, y } and
     * saves it.
     */
    public void exportPublic(byte [][] buffer, int offset, int [] size, TElCPParameters cpparams)
    {
        TElASN1ConstrainedTag conTag = null;
        try {
            if (size[0] != 0)
            {
                conTag = new TElASN1ConstrainedTag();
                conTag.setTagId((byte) 48);
                // addField(false) adds a simple tag and addField(true) a constrained one; the
                // returned index is read back through getField.
                TElASN1SimpleTag tmpSimple = (TElASN1SimpleTag)conTag.getField(conTag.addField(false));
                tmpSimple.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0));
                tmpSimple.setTagId((byte) 2);
                TElASN1ConstrainedTag tmpSequence = (TElASN1ConstrainedTag)conTag.getField(conTag.addField(true));
                tmpSequence.setTagId((byte) 48);
                tmpSimple = (TElASN1SimpleTag)tmpSequence.getField(tmpSequence.addField(false));
                tmpSimple.setContent(FP);
                tmpSimple.setTagId((byte) 2);
                tmpSimple = (TElASN1SimpleTag)tmpSequence.getField(tmpSequence.addField(false));
                tmpSimple.setContent(FG);
                tmpSimple.setTagId((byte) 2);
                tmpSimple = (TElASN1SimpleTag)conTag.getField(conTag.addField(false));
                tmpSimple.setContent(FY);
                tmpSimple.setTagId((byte) 2);
                // saveToBuffer receives the caller's buffer and capacity through holders and
                // returns the buffer and the length written, which becomes size[0].
                byte [][] buffer1 =  new byte [1][];
                buffer1[0] = buffer[0];
                int[] buffer_len = {size[0]};
                conTag.saveToBuffer(buffer1, buffer_len); 
                buffer[0] = buffer1[0];
                size[0] = buffer_len[0];
            }
            else
            {
                size[0] = 48 + (FG == null ? 0 : FG.length) + (FP == null ? 0 : FP.length) + (FY == null ? 0 : FY.length);
            }
        }
        finally
        {
        	Object[] conTagRef = {conTag};
        	SBUtils.freeAndNil(conTagRef);
        }
    }
    
    /**
     * Raw mode copies x into buffer[0] at offset and throws 88080 when size[0] is smaller than x.
     * STD_FORMAT mode builds the exportPublic layout with x in place of y.
     */
    public void exportSecret(byte [][] buffer, int offset, int [] size, TElCPParameters cpparams)
    {
        TElASN1ConstrainedTag conTag = null;
        try
        {
            if (!(SBCryptoProvUtils.getBoolParameter(cpparams, TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)))
            {
                // A zero size[0] only reports x's length, e.g. 32 for a 32-byte x, so the caller
                // can allocate and call again.
                if (size[0] != 0)
                {
                    if ((FX == null ? 0 : FX.length) > size[0])
                    {
                        throw new EElBuiltInCryptoProviderError(88080, "Buffer too small");
                    }
                    size[0] = (FX == null ? 0 : FX.length);
                    SBBufferUtils.sbMove(FX, 0, buffer[0], offset, size[0]); 
                }
                else
                {
                    size[0] = FX == null ? 0 : FX.length;
                }
            }
            else
            {
                if (size[0] != 0)
                {
                    conTag = new TElASN1ConstrainedTag();
                    conTag.setTagId((byte) 48);
                    TElASN1SimpleTag tmpSimple = (TElASN1SimpleTag)conTag.getField(conTag.addField(false));
                    tmpSimple.setContent(SBBufferUtils.getByteArrayFromByte((byte) 0));
                    tmpSimple.setTagId((byte) 2);
                    TElASN1ConstrainedTag tmpSequence = (TElASN1ConstrainedTag)conTag.getField(conTag.addField(true));
                    tmpSequence.setTagId((byte) 48);
                    tmpSimple = (TElASN1SimpleTag)tmpSequence.getField(tmpSequence.addField(false));
                    tmpSimple.setContent(FP);
                    tmpSimple.setTagId((byte) 2);
                    tmpSimple = (TElASN1SimpleTag)tmpSequence.getField(tmpSequence.addField(false));
                    tmpSimple.setContent(FG);
                    tmpSimple.setTagId((byte) 2);
                    tmpSimple = (TElASN1SimpleTag)conTag.getField(conTag.addField(false));
                    tmpSimple.setContent(FX);
                    tmpSimple.setTagId((byte) 2);
                    byte [][] buffer1 =  new byte [1][];
                    buffer1[0] = buffer[0];
                    int[] buffer_len = {size[0]};
                    conTag.saveToBuffer(buffer1, buffer_len);
                    buffer[0] = buffer1[0];
                    size[0] = buffer_len[0];
                }
                else
                {
                    // Same estimate as exportPublic, using x's length in place of y's.
                    size[0] = 48 + (FG == null ? 0 : FG.length) + (FP == null ? 0 : FP.length) + (FX == null ? 0 : FX.length);
                }
            }
        }
        finally
        {
        	Object[] conTagRef = {conTag};
        	SBUtils.freeAndNil(conTagRef);
        }
    }
    
    /**
     * The constructor resets the new key first; then every array, including FPeerY, is replaced
     * through cloneArray, and all three flags are carried over.
     */
    public TElCustomCryptoKey clone(TElCPParameters cpparams)
    {
        TElBuiltInDHCryptoKey result = new TElBuiltInDHCryptoKey(FCryptoProvider);
        result.FP = SBBufferUtils.cloneArray(FP); 
        result.FG = SBBufferUtils.cloneArray(FG);
        result.FX = SBBufferUtils.cloneArray(FX);
        result.FY = SBBufferUtils.cloneArray(FY);
        result.FPeerY = SBBufferUtils.cloneArray(FPeerY);
        result.FPublicKey = FPublicKey;
        result.FSecretKey = FSecretKey;
        result.FPreserveGroupParams = FPreserveGroupParams;
        return result;
    }
    
    /**
     * Resets the whole key, so p, g, x and the preserve flag are cleared along with y.
     */
    public void clearPublic()
    {
       reset();
    }
    
    /**
     * Clears only x and the secret flag; p, g, y and the public flag stay.
     */
    public void clearSecret()
    {
        FX = SBUtils.emptyArray();
        FSecretKey = false;
    }
    
    /**
     * Bits from p's byte length, e.g. 256 bytes gives 2048.
     */
    public int getBits()
    {
        return (FP == null ? 0 : FP.length) << 3;
    }
    
    /**
     * Compares p, g and y with the other key's values read through getKeyProp; x is not part of
     * the comparison.
     */
    public boolean equals(TElCustomCryptoKey key, boolean matchPublic, TElCPParameters cpparams)
    {
        // tmp starts as an empty array so the finally block has an array to release, even after
        // the early return.
        byte [] tmp = new byte[0];
        try 
        {
        	if (key.getAlgorithm() != getAlgorithm())
        	{
        		return false;
        	}
        	boolean result = true;

        	tmp = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
        	// Lengths are compared first so compareMem runs only over equal-length buffers; the &&
        	// chain skips later compareMem calls once one field differs.
        	result = (tmp == null ? 0 : tmp.length) == (FP == null ? 0 : FP.length) && SBBufferUtils.compareMem(FP,0,tmp,0,FP == null ? 0 : FP.length);
        	tmp = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
        	result = result && (tmp == null ? 0 : tmp.length) == (FG == null ? 0 : FG.length) && SBBufferUtils.compareMem(FG,0,tmp,0,FG == null ? 0 : FG.length);
        	tmp = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_Y), null);
        	result = result && (tmp == null ? 0 : tmp.length) == (FY == null ? 0 : FY.length) && SBBufferUtils.compareMem(FY,0,tmp,0,FY == null ? 0 : FY.length);

        	return result;
        } 
        finally 
        {
        	byte [][] tmpRef = {tmp};
        	SBUtils.releaseArray(tmpRef);
        }
    }
    
    /**
     * Like equals but compares only p and g, so two keys on the same group match even with
     * different y.
     */
    public boolean matches(TElCustomCryptoKey key, TElCPParameters cpparams)
    {
    	byte [] tmp = new byte[0];
        try
        {
	        if (key.getAlgorithm() != getAlgorithm())
	        {
	        	return false;
	        }
			boolean result = true;

			tmp = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_P), null);
			result = (tmp == null ? 0 : tmp.length) == (FP == null ? 0 : FP.length) && SBBufferUtils.compareMem(FP,0,tmp,0,FP == null ? 0 : FP.length);
			tmp = key.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DH_G), null);
			result = result && (tmp == null ? 0 : tmp.length) == (FG == null ? 0 : FG.length) && SBBufferUtils.compareMem(FG,0,tmp,0,FG == null ? 0 : FG.length);

			return result;
	    }
	    finally
	    {
	    	byte [][] tmpRef = {tmp};
	    	SBUtils.releaseArray(tmpRef);
	    }
    }
    
    /**
     * A full clone with x emptied and the secret flag cleared; y, peer y and the public flag are
     * kept.
     */
    public TElCustomCryptoKey clonePublic(TElCPParameters cpparams)
    {
        TElBuiltInDHCryptoKey result = (TElBuiltInDHCryptoKey)clone(cpparams);
        result.FX = SBUtils.emptyArray();
        result.FSecretKey = false;
        return result;
    }
    
    /**
     * Known IDs return a cloneArray of the matching field, or the preserve flag as a buffer from
     * getBufferFromBool; any other ID goes to the base class together with defVal.
     */
    public byte [] getKeyProp(byte [] propID, byte [] defVal)
    {
    	if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_P))
    	{
    		return SBBufferUtils.cloneArray(FP);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_G))
    	{
    		return SBBufferUtils.cloneArray(FG);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_X))
    	{
    		return SBBufferUtils.cloneArray(FX);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_Y))
    	{
    		return SBBufferUtils.cloneArray(FY);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_PEER_Y))
    	{
    		return SBBufferUtils.cloneArray(FPeerY);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS))
    	{
    		return SBCryptoProvUtils.getBufferFromBool(FPreserveGroupParams);
    	}
    	else
    	{
    		return super.getKeyProp(propID, defVal);
    	}
    }
    
    public void setKeyProp(byte [] propID, byte []  prop)
    {
    	if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_P))
    	{
    	    FP = SBBufferUtils.cloneArray(prop);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_G))
    	{
    		FG = SBBufferUtils.cloneArray(prop);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_X))
    	{
    	    FX = SBBufferUtils.cloneArray(prop);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_Y))
    	{
    		FY = SBBufferUtils.cloneArray(prop);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_PEER_Y))
    	{
    		FPeerY = SBBufferUtils.cloneArray(prop);
    	}
    	else if(SBBufferUtils.compareContent(propID, SBCryptoProv.SB_KEYPROP_DH_PRESERVE_GROUP_PARAMS))
    	{
    		// false is passed to getBoolFromBuffer as the default.
    		FPreserveGroupParams = SBCryptoProvUtils.getBoolFromBuffer(prop, false);
    	}
    	else
    	{
    		super.setKeyProp(propID, prop);
    	}
        // Recomputed after every set, including IDs handled by the base class: public needs
        // non-empty p and g plus y or peer y, and secret needs public plus x or peer y. Setting
        // only p, g and x leaves both false until y or peer y arrives.
        FPublicKey  = ((FP == null ? 0 : FP.length) > 0) && ((FG == null ? 0 : FG.length) > 0) && (
            	((FY == null ? 0 : FY.length) > 0) || ((FPeerY == null ? 0 : FPeerY.length) > 0));
        FSecretKey = FPublicKey && (((FX == null ? 0 : FX.length) > 0) || (FPeerY == null ? 0 : FPeerY.length) > 0);
    }

    // rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Proc-var wrapper used by create; the three-argument constructor binds target, method name
     * and parameter types through the base class.
     */
    private static final class VirtualCreateProcVar extends FpcBaseProcVarType
    {
        public VirtualCreateProcVar()
        {
        }

        public VirtualCreateProcVar(Object target, String methodName, Class[] paramTypes)
        {
            super(target, methodName, paramTypes);
        }

        public final TElBuiltInDHCryptoKey invoke(TElCustomCryptoProvider provider)
        {
            // The value from invokeObjectFunc is cast to this key type, so the bound method must
            // return one.
            return (TElBuiltInDHCryptoKey) invokeObjectFunc(new Object[]{provider});
        }
    }
}
