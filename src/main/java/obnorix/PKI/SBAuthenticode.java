package obnorix.PKI;

public final class SBAuthenticode
{
}
