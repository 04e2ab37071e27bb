package app.core;

public class UrlConfig {

	/**
	 * Must stay above the URL fields, because static initializers run in textual order; a base
	 * declared later would still be null and yield "null/sdk/...".
	 */
	private static String server = System.getProperty("sdk.server", "https://platform.example");

	public static String sdkVersion = "1.0";
	public static String channelId = "1";
	public static String envName = "sandbox";

	public static String geneIdUrl = server + "/sdk/geneId";
	public static String prePayUrl = server + "/sdk/prePay";
	public static String googlePurchaseUrl = server + "/sdk/googlePurchase";
	public static String createOrderUrl = server + "/sdk/createOrder";
	public static String emailGetUrl = server + "/sdk/emailGet";
	public static String registBindUrl = server + "/sdk/registBind";
	public static String bindRemoveUrl = server + "/sdk/bindRemove";
	public static String emailBindUrl = server + "/sdk/emailBind";
	public static String registUrl = server + "/sdk/regist";
	public static String thirdLoginUrl = server + "/sdk/thirdLogin";
	public static String egLoginUrl = server + "/sdk/egLogin";
	public static String confirmParamUrl = server + "/sdk/confirmParam";
	public static String deviceLoginUrl = server + "/sdk/deviceLogin";
	public static String fbLoginUrl = server + "/sdk/fbLogin";
	public static String googlePayUrl = server + "/sdk/googlePay";
	public static String eventInsertUrl = server + "/sdk/eventInsert";
	public static String googleKeyUrl = server + "/sdk/googleKey";
	public static String bindInfoUrl = server + "/sdk/bindInfo";
	public static String bindThirdUrl = server + "/sdk/bindThird";

	public static String userUrl = server + "/web/user";
	public static String rechargeUrl = server + "/web/recharge";
	public static String egCenterUrl = server + "/web/center";
}
