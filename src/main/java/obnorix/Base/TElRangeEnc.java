/*
 * A plain record of public fields: an output stream, low and range values, a cached byte with a
 * count, a byte buffer with position and limit, a result code and a processed counter. It has no
 * logic of its own.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

class TElRangeEnc extends TObject 
{
    public ISeqOutStream outStream;
    
    public long low;
    
    public int range;
    
    public byte cache;
    
    public long cacheSize;
    
    public byte[] bufBase;
    
    public int buf;
    
    public int bufLim;
    
    public int res;
    
    public long processed;
    
    public TElRangeEnc()
    {
    
    }
    
    public static void fpc_init_typed_consts_helper() 
    {
        
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }
}
