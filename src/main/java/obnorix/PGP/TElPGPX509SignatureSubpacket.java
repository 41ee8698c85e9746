/*
 * Signature subpacket that carries three leading bytes followed by an encoded X.509 certificate.
 * Loading reads the three bytes and parses the rest as the certificate. Saving uses two passes: it
 * first asks the certificate for its size, reports the total needed when the caller's buffer is
 * empty or too small, and otherwise writes the header bytes and then the certificate at offset 3.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;

public class TElPGPX509SignatureSubpacket extends TElPGPSignatureSubpacket
{
/**
 * Owned by this subpacket and freed in Destroy; assign clones into it instead of replacing the
 * reference.
 */
TElX509Certificate FCertificate = new TElX509Certificate(null);

byte FByte1;

byte FByte2;

byte FByte3;

static 
{
	fpc_init_typed_consts_helper();
}
public TElPGPX509SignatureSubpacket()
{
		super();
	// Defaults that stay in place until loadFromBuffer or assign overwrites them.
	FByte1 = 1;
	FByte2 = 1;
	FByte3 = 4;
}

public void Destroy()
{
	Object[] freeObjects = {FCertificate};
	SBUtils.freeAndNil(freeObjects);
	FCertificate = (TElX509Certificate)freeObjects[0];
				super.Destroy();
}

protected void loadFromBuffer( byte[] buffer, int packetLength )
{
	// At least three header bytes plus one certificate byte are needed.
	if (packetLength < 4)
		throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
	FByte1 = buffer[0];
	FByte2 = buffer[1];
	FByte3 = buffer[2];
	try
	{
		// The certificate starts after the three header bytes; with packetLength 10 it is parsed
		// from offset 3 for 7 bytes.
		FCertificate.loadFromBuffer(buffer, 3, packetLength - 3);
	} catch(Exception e)
			{
	// When the default handler returns false, a subpacket exception replaces the original one;
	// otherwise the original exception is rethrown.
	if (!SBBaseClasses.defaultExceptionHandler(e, ""))
		throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
	else
		throw e;
			}
}

protected void saveToBuffer( byte[][] buffer, int[] bufferLength )
{
	byte[] temp;

	int[] l;

	temp = new byte[0];
	try
	{
		// with an empty buffer this call only reports the certificate size
		l = new int[]{0};
		FCertificate.saveToBuffer(buffer, l);
		// Size-query path: with a 500-byte certificate and a 200-byte buffer, bufferLength becomes
		// 503 and nothing is written.
		if ((null ==  buffer[0] ? 0 : buffer[0].length) ==  0 || bufferLength[0] < l[0] + 3)
		{
			bufferLength[0] = l[0] + 3;
			return;
		}
		// From here the buffer is known to hold at least l + 3 bytes.
		bufferLength[0] = l[0] + 3;
		buffer[0][0] = FByte1;
		buffer[0][1] = FByte2;
		buffer[0][2] = FByte3;
		// The certificate is first written to its own exact-size array and then moved behind the
		// header.
		temp = new byte[l[0]];
		byte[][] tempHolder = {temp};
		FCertificate.saveToBuffer(tempHolder, l);
		temp = tempHolder[0];
		SBBufferUtils.sbMove(temp, 0, buffer[0], 3, l[0]);
	}
	finally
	{
		byte[][] releaseHolder = {temp};
		SBUtils.releaseArray(releaseHolder);
		temp = releaseHolder[0];
	}
}

public  void assign(TObject source)
{
	super.assign(source);
	if (!(source instanceof TElPGPX509SignatureSubpacket))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	// The header bytes are copied directly, and the source certificate is cloned into this
	// object's existing certificate.
	FByte1 = ((TElPGPX509SignatureSubpacket)source).FByte1;
	FByte2 = ((TElPGPX509SignatureSubpacket)source).FByte2;
	FByte3 = ((TElPGPX509SignatureSubpacket)source).FByte3;
	((TElPGPX509SignatureSubpacket)source).FCertificate.clone(FCertificate, false);
}

public  void assignTo(TObject dest)
{
	if (!(dest instanceof TElPGPX509SignatureSubpacket))
		throw new EElPGPInvalidTypeCastException("Invalid type cast");
	((TElPGPX509SignatureSubpacket)dest).assign(this);
}

public static TElPGPX509SignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> refClass)
{
	X509SubpacketCreateFunc createFunc = new X509SubpacketCreateFunc();
	FpcBaseProcVarType classMethod = new X509SubpacketCreateFunc(refClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
	// copy the virtual class method bound to refClass into the callable wrapper
	classMethod.fpcDeepCopy(createFunc);
	return createFunc.invoke();
}
public static TElPGPX509SignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> refClass)
{
				return new TElPGPX509SignatureSubpacket();
}

public static void fpc_init_typed_consts_helper()
{
}
public TElX509Certificate getCertificate()
{
	return FCertificate;
       }

byte getPacketType()
{
	// Fixed identifier returned for this subpacket kind, regardless of its contents.
	return 100;
}

private static final class X509SubpacketCreateFunc extends FpcBaseProcVarType
{
	public X509SubpacketCreateFunc(){}
	public X509SubpacketCreateFunc(Object obj, String methodName, Class[] param_array){super(obj,methodName,param_array);}
	public X509SubpacketCreateFunc(TMethod method){super(method);}
	public final TElPGPX509SignatureSubpacket invoke()
	{
		return (TElPGPX509SignatureSubpacket)this.invokeObjectFunc(new Object[0]);
	}
}
}
