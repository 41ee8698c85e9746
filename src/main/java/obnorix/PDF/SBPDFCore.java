package obnorix.PDF;

public final class SBPDFCore
{
}
