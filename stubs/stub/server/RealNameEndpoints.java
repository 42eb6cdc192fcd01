package stub.server;

/**
 * Part of the platform server stand-in (see PlatformServer): real-name info and binding, update download (/user/info/v2, /user/bind, the .apk).
 */
final class RealNameEndpoints {

    static void register(PlatformServer server) {
    }
}
