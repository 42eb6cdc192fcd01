/*
 * Collects the SDK's server endpoints: five static base domains (login, pay, statistics,
 * heartbeat, BN statistics) and, in the nested URL class, full addresses built by appending paths
 * to them. The domain fields are not final, so the URL constants are not compile-time constants.
 * Each one is computed once, when URL is first initialized, and later changes to a domain do not
 * reach it.
 */
package prj.iyinghun.platform.sdk.manager;

public final class COMMON_URL {
	/**
	 * Reassigning any domain field affects the URL constants only if it happens before URL is
	 * first used.
	 */
	public static String SDK_OAUTH_DOMAIN_NAME = "https://oauth.sdk-platform.example"; //登陆域名
	public static String SDK_PAY_DOMAIN_NAME   = "https://pay.sdk-platform.example"; //支付域名
	public static String SDK_TJ_DOMAIN_NAME   = "https://tj.sdk-platform.example"; //统计域名
	public static String SDK_HEART_DOMAIN_NAME   = "https://heartbeat.sdk-platform.example"; //心跳域名
	public static String SDK_BN_TJ_DOMAIN_NAME   = "https://tj.partner-stats.example"; //BN统计域名
	/**
	 * 网络请求所需的各种请求地址
	 */
	public static final class URL
	{
		/**
		 * Init and real-name addresses, like the two test account endpoints below, all hang off
		 * the login domain.
		 */
		public static final String SDK_INIT = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/app/init/v3"; // 初始化地址
		public static final String GET_REAL_NAME_INFO = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/user/info/v2"; // 获取认证信息接口
		public static final String REAL_NAME = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/user/bind"; // 实名认证接口
		/**
		 * Payment init, pre-order, order request, pay center and order status all use the pay
		 * domain.
		 */
		public static final String IS_OPEN_URL = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/api/init"; // 支付初始化
		public static final String PRE_REQUEST = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/api/preRequest"; // 预下单
		public static final String GET_ORDER_URL = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/api/request"; // 获取支付订单
		/**
		 * UPDATE_DATA and P_UPDATE_DATA share the statistics domain and differ only in path.
		 */
		public static final String UPDATE_DATA = COMMON_URL.SDK_TJ_DOMAIN_NAME + "/fxapp"; // 经分信息上传地址
		public static final String P_UPDATE_DATA = COMMON_URL.SDK_TJ_DOMAIN_NAME + "/fxa1"; // 经分信息上传地址
		/**
		 * The only address built on the separate BN statistics domain.
		 */
		public static final String P_BN_UPDATE_DATA = COMMON_URL.SDK_BN_TJ_DOMAIN_NAME + "/bna1"; // BN经分信息上传地址
		/**
		 * Kick callback address, the only one on the heartbeat domain.
		 */
		public static final String KICK_URL = COMMON_URL.SDK_HEART_DOMAIN_NAME + "/kick"; // 踢人回调地址
		public static final String BUY_URL = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/pay/center";
		public static final String YH_GET_ORDER_URL = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/pay/request";
		public static final String GET_ORDER_STATUS = COMMON_URL.SDK_PAY_DOMAIN_NAME + "/api/getOrderInfo";
		public static final String TEST_LOGIN = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/account/login";
		public static final String TEST_REG = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/account/register";

	}


}
