package stub.server;

/**
 * Part of the platform server stand-in (see PlatformServer): init, test accounts, heartbeat (/app/init/v3, /account/register, /account/login, /kick).
 */
final class CoreEndpoints {

    static void register(PlatformServer server) {
    }
}
