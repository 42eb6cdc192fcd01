package stub.server;

/**
 * Part of the platform server stand-in (see PlatformServer): pay switch, orders, order status, pay page (/api/init, /api/preRequest, /api/request, /pay/request, /api/getOrderInfo, /pay/center).
 */
final class PayEndpoints {

    static void register(PlatformServer server) {
    }
}
