package stub.server;

/**
 * Part of the platform server stand-in (see PlatformServer): statistics and crash collection (/fxa1/*, /bna1/*).
 */
final class ReportEndpoints {

    static void register(PlatformServer server) {
    }
}
