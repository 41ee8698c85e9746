package obnorix.KMIPCommon;
public class TElKMIPCryptographicLengthAttribute extends TElKMIPIntegerAttribute
{
}
