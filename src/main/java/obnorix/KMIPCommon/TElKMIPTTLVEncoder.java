package obnorix.KMIPCommon;
public class TElKMIPTTLVEncoder extends TElKMIPEncoder
{
}
