/*
 * Carries a CPU string and an OS string as the data of a DNS resource record, and the constructor
 * types the record as host info. read relies on the base class to fill FData, then, when the
 * leading 16-bit value is non-zero, decodes length-prefixed strings from offset 2, CPU first and
 * OS next. saveRData writes CPU then OS through the shared string writer, with each write
 * continuing where the previous one stopped. calcRData sums the two string lengths plus two.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSHostInfoRecord extends TElDNSResourceRecord
{
    protected String FCPU = SBStrUtils.EmptyString;
    protected String FOS = SBStrUtils.EmptyString;
public void assign( TElDNSResourceRecord source )
{
    super.assign( source );
    if ( source instanceof obnorix.Base.TElDNSHostInfoRecord )
    {
        FCPU = ( (obnorix.Base.TElDNSHostInfoRecord) source ).FCPU;
        FOS = ( (obnorix.Base.TElDNSHostInfoRecord) source ).FOS;
    }
}

    public TElDNSHostInfoRecord()
    {
        setResourceType(TSBDNSResourceType.dnsHostInfo);
    }

/**
 * Null strings add nothing, so CPU "x86" and OS "LINUX" give 3 + 5 + 2 = 10.
 */
protected int calcRData ()
{
		int Result = 0;
		Result = 0;
		if ( FOS != null )
			Result += FOS.length() ;
		if ( FCPU != null )
			Result += FCPU.length() ;
		Result += 2;
		return Result;
}


/*
    TElDNSHostInfoRecord/ read

    Description:
    Reads the Host Info record.
*/
public void read( byte[] data, short[] index )
{
    super.read( data, index );
    
	// The first two bytes of FData are read as an unsigned 16-bit value, and when it is zero FCPU
	// and FOS keep their current values.
	if ( ( SBUtils.swapUInt16(FData, 0) & 0xffff ) > 0 )
	{
		short idx = (short)( 2 );
		SBDNSSECUtils.checkBufferBounds(FData,idx);
		// idx is 2 here, so FData[2] is the CPU length prefix and the string starts one byte after
		// it.
		if ( ( FData[2] & 0xff ) > 0 )
		{
		FCPU = SBUtils.stringOfBytes(FData, idx+1, FData[idx] & 0xff);
		// Skips the prefix and the string: a length of 4 at offset 2 moves idx to 2 + 4 + 1 = 7,
		// where the OS length prefix is expected.
		idx = (short)( idx + ( FData[ idx ] & 0xff ) + 1 );
		}
		
		// Bounds are checked again at the new offset before the OS prefix byte is read.
		SBDNSSECUtils.checkBufferBounds(FData,idx);
		if ( ( FData[idx] & 0xff ) > 0 )
		FOS = SBUtils.stringOfBytes(FData, idx+1, FData[idx] & 0xff);
	}//if RData
}//read 


/*
    TElDNSHostInfoRecord/ saveRData

    Description:
    Writes the CPU and OS strings to the RData buffer.
*/
protected void saveRData ( byte[][] data , int[] index )
{
	byte [][]  HeapByteArray = new byte[][]{data[0]};
	int [] int_ptr1 = new int[1];
	int_ptr1[0] = index[0];
	// The buffer and position are wrapped in fresh holders and copied back afterwards, so the
	// caller receives a possibly grown buffer.
	SBDNSSECUtils.writeString(FCPU, HeapByteArray, int_ptr1);
	data[0] = HeapByteArray[0];
	index[0] = int_ptr1[0];
	
	HeapByteArray = new byte[][]{data[0]};
	int_ptr1 = new int[1];
	int_ptr1[0] =  index[0];
	// Uses the index left by the CPU write, so OS follows CPU directly, and index[0] ends after
	// both strings.
	SBDNSSECUtils.writeString(FOS, HeapByteArray, int_ptr1);
	data[0] = HeapByteArray[0];
	index[0] = int_ptr1[0];
}



public static TElDNSHostInfoRecord create( java.lang.Class<? extends TElDNSResourceRecord> thisclass_ )
{
	//dispatch to create__fpcvirtualclassmethod__ of the given class
	CreateProcVar createProc = new CreateProcVar();
	// Looks up create__fpcvirtualclassmethod__ on thisclass_ and invokes it, so passing a subclass
	// returns that subclass's factory result.
	FpcBaseProcVarType classMethod = new CreateProcVar( thisclass_, "create__fpcvirtualclassmethod__", new Class[]{ Class.class } );
	classMethod.fpcDeepCopy( createProc );
	return createProc.invoke();
}//create	

public static TElDNSHostInfoRecord create__fpcvirtualclassmethod__( java.lang.Class<? extends TElDNSResourceRecord> thisclass_)
{
	return new TElDNSHostInfoRecord();
}//create	


    public static void fpc_init_typed_consts_helper(){
    }

/*
    TElDNSHostInfoRecord/ CPU

    Description:
    Specifies host CPU identifier.
*/
public String getCPU() {
  		return FCPU;
	}


/*
    TElDNSHostInfoRecord/ OS

    Description:
    Specifies host operating system identifier.
*/
public String getOS() {
  		return FOS;
	}

public void setCPU( String Value )
{
	FCPU = Value;
}



public void setOS( String Value )
{
	FOS = Value;
}


static { fpc_init_typed_consts_helper(); }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}

        public CreateProcVar( Object o, String s, Class[] cs )
        {
            super( o, s, cs );
        }

        public CreateProcVar( TMethod method )
        {
            super( method );
        }

        public final TElDNSHostInfoRecord invoke()
        {
            return (TElDNSHostInfoRecord) invokeObjectFunc( new Object[0] );
        }
    }
}//class TElDNSHostInfoRecord
