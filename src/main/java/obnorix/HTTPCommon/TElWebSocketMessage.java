package obnorix.HTTPCommon;

import org.freepascal.rtl.TObject;

/**
 * One WebSocket frame (RFC 6455) as received: the FIN flag, the opcode, whether the payload came
 * masked (with its masking key), and the payload with the mask already removed.
 */
public class TElWebSocketMessage extends TObject
{
	protected boolean FFinal;
	protected int FOpcode;
	protected boolean FMask;
	/**
	 * Stays empty when the frame came unmasked.
	 */
	protected byte[] FMaskingKey = new byte[0];
	protected byte[] FPayload = new byte[0];

	public TElWebSocketMessage()
	{
	}

	public boolean getMask()
	{
		return FMask;
	}
}
