package obnorix.Base;

import org.freepascal.rtl.system;

public class TElReasonCodeCRLExtension extends TElCustomExtension 
{
    int FReason;
    
    boolean FRemoveFromCRL;
    
    static int[] reasonValues;
    static 
    {
        system.fpc_tcon_longint_array_from_string("\u0000\u0001\u0000\u0002\u0000\u0004\u0000\u0008\u0000\u0010\u0000 \u0000@\u0000\u0080\u0000\u0100\u0000\u0200\u0000\u0400", reasonValues = new int[11], 0, 11);
    }
    
    @Override
    protected void clear() 
    {
        this.FReason = 1;
        this.FRemoveFromCRL = false;
    }
    
    @Override
    public byte[] getOID() 
    {
        return TByteArrayConst.assign(SBCRL.SB_OID_EXT_REASONCODE);
    }
    
    @Override
    public void setOID(byte[] value) 
    {
    }
    
    @Override
    public void setValue(byte[] value) 
    {
        super.setValue(value);
        
        this.FReason = 1;
        
        // 10 is the ASN.1 ENUMERATED tag
        if ((value !=  null) && (value.length > 2) && ((value[0] & 0xff) ==  10)) 
        {
            int idx = (value[1] & 0xff) < 1 ? 0 : ((value[2] & 0xff));
            
            if (idx > 10) 
            {
                this.FRemoveFromCRL = false;
            }
            else 
            {
                this.FReason = reasonValues[idx];
                
                if (idx ==  8) 
                {
                    this.FRemoveFromCRL = true;
                }
            }
        }
    }
    
    @Override
    public byte[] getValue() 
    {
        byte[] result = {};
        int idx = 0;
        
        if (this.FRemoveFromCRL) 
        {
            idx = 8;
        }
        else if (this.FReason < 2) 
        {
            idx = 0;
        }
        else if (this.FReason == 2) 
        {
            idx = 1;
        }
        else if (this.FReason == 4) 
        {
            idx = 2;
        }
        else if (this.FReason == 8) 
        {
            idx = 3;
        }
        else if (this.FReason == 16) 
        {
            idx = 4;
        }
        else if (this.FReason == 32) 
        {
            idx = 5;
        }
        else if (this.FReason == 64) 
        {
            idx = 6;
        }
        else if (this.FReason == 256) 
        {
            idx = 8;
        }
        else if (this.FReason == 512) 
        {
            idx = 9;
        }
        else if (this.FReason == 1024) 
        {
            idx = 10;
        }
        
        result = (byte[]) system.fpc_setlength_dynarr_generic(result, new byte[3], false, true);
        result[0] = ((byte)10);
        result[1] = ((byte)1);
        result[2] = ((byte)idx);
        
        return result;
    }
    
    public int getReason() 
    {
        return this.FReason;
    }
    
    public void setReason(int value) 
    {
        this.FReason = value;
    }
    
    public boolean getRemoveFromCRL() 
    {
        return this.FRemoveFromCRL;
    }
    
    public void setRemoveFromCRL(boolean value) 
    {
        this.FRemoveFromCRL = value;
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
        
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
}
