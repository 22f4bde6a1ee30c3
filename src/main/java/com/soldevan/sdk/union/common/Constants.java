/*
 * Shared keys and result codes for the SDK. Integer codes report user, pay and init outcomes, and
 * string keys name bundle entries, request and server fields, and retry tags. Codes are unique
 * only within their nested class: Pay.PAY_SUCCESS and User.BIND_TEL_SUCCESS are both 32, so a
 * receiver must know which group a code comes from. The non-static nested classes still work as
 * Constants.Server.RET_CODE, because their fields are compile-time constants.
 */
package com.soldevan.sdk.union.common;

public class Constants {
	public static final String TAG = "SOLDEVAN";
	/**
	 * 数据请求/页面元素不存在/调用失败，目前使用的是这个错误描述，请参考引用点进行解决
	 */
	public static final int INTERNAL_ERROR = 240;
	/** 网络请求/连接错误 */
	public static final int NET_WORK_REQUEST_FAIL = 241;

	/**
	 * 用户注册/登录协议参数
	 * */
	public static final class User {
		/**
		 * Login-state values 16 to 19. getStoredUSerInfo maps a stored status of 0 to
		 * STATUS_LOGOUT.
		 */
		public static final int STATUS_UNKNOWN = 19;
		public static final int STATUS_LOGOUT = 17;
		public static final int STATUS_LOGINED = 16;
		public static final int STATUS_TEL_LOGIN = 18;
		/**
		 * Differs from the top-level NET_WORK_REQUEST_FAIL (241), so use the one that belongs to
		 * the result group in question.
		 */
		public static final int NET_WORK_REQUEST_FAIL = 170;
		public static final String MSG = "msg";
		public static final String PASSWORD = "password";
		public static final String AUTHORIZE_CODE = "authorize_code";
		public static final String SMS_CODE = "sms_code";
		public static final String LAST_LOGIN_TIME = "last_login";
		public static final String TEL_NUM = "tel_num";
		public static final String USER_NAME = "user_name";
		public static final String UID = "uid";
		public static final String AUTO_LOGIN = "auto_login";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String MALE = "m";
		public static final String FEMALE = "f";
		public static final String GENDER = "gender";
		public static final String AVATAR = "avatar";
		public static final String STATUS = "status";
		public static final String JH_CHANNEL = "jh_channel_id";
		public static final int SIGN_UP_SUCCESS = 10;
		public static final int SIGN_UP_FAIL = 11;
		public static final int SIGN_UP_INPROGRESS = 12;
		public static final int TEL_SIGN_UP_SUCCESS = 13;
		public static final int TEL_SIGN_UP_FAIL = 14;
		/**
		 * Ranges by flow: login 0 to 8, sign-up 10 to 14, SMS and password 21 to 26, quit 27,
		 * phone binding 32 to 35, real name 36 to 39.
		 */
		public static final int LOGIN_SUCCESS = 0;
		public static final int LOGIN_FAIL = 1;
		public static final int LOGIN_CANCEL = 2;
		public static final int LOGIN_INPROGRESS = 3;
		public static final int NO_NETWORK = 4;

		public static final int LOGIN_RSP_SUCCESS = 5;
		public static final int LOGIN_RSP_FAIL = 6;
		public static final int TEL_LOGIN_SUCCESS = 7;
		public static final int TEL_LOGIN_FAIL = 8;
		public static final int SEND_SMS_CODE_FAIL = 21;
		public static final int SEND_SMS_CODE_SUCCESS = 22;

		public static final int VALIDATE_SMS_CODE_SUCCESS = 24;
		/**
		 * Here failure (23) comes before success (24), the reverse of the SMS send pair (21 fail,
		 * 22 success).
		 */
		public static final int VALIDATE_SMS_CODE_FAIL = 23;
		public static final int RESET_PASSWORD_FAIL = 25;

		public static final int RESET_PASSWORD_SUCCESS = 26;
		public static final int QUIT_GAME = 27;

		public static final int BINDED_TEL = 35;
		public static final int NO_BIND_TEL = 34;
		public static final int BIND_TEL_SUCCESS = 32;
		public static final int BIND_TEL_FAIL = 33;

		public static final int REAL_NAME_SUCCESS = 36;
		public static final int REAL_NAME_FAIL = 37;
		public static final int REAL_NAME = 38;
		public static final int NO_REAL_NAME = 39;
		/**
		 * 0x2|0x200 = 0x202 = 514 and 0x1|0x200 = 0x201 = 513. Both carry the 0x200 bit, which
		 * keeps them outside the other User codes.
		 */
		public static final int UNBIND_TEL_FAIL = 0x2 | 0x200;
		public static final int UNBIND_TEL_SUCCESS = 0x1 | 0x200;

	}

	public static final class Pay {
		/**
		 * Pay results 32 to 41 overlap the User codes 32 to 39, so they can't share one result
		 * channel without a group marker.
		 */
		public static final int PAY_SUCCESS = 32;
		public static final int PAY_FAIL = 33;
		public static final int PAY_CANCEL = 34;
		public static final int PAY_INPROGRESS = 35;
		public static final int PAY_NET_WORK_ERROR = 36;
		public static final int PAY_UNKNOWN = 37;

		public static final int GET_ORDER_SUCCESS = 38;
		public static final int GET_ORDER_FAIL = 39;

		public static final int QIE_SUCCESS = 40;
		public static final int QIE_FAIL = 41;

		/**
		 * "msg" is the same string as User.MSG and Server.MSG.
		 */
		public static final String ORDER = "order";
		public static final String MSG = "msg";
		public static final String PAY_TYPE = "type";

		/**
		 * Pay method ids: small integers 1 to 6, then 34, 35 and 36.
		 */
		public class Type {
			/*** 支付方式 */
			/** 支付宝 */
			public static final int ALIPAY = 1;
			/** WanYinPay 万银支付 */
			public static final int WANYIN_PAY = 2;
			/** UnionPay 银联支付 */
			public static final int UNION_PAY = 3;
			/** TenPay 财付通 */
			public static final int TEN_PAY = 4;
			/** YiBaoPay 易宝支付 */
			public static final int YIBAO_PAY = 5;
			/** WeiXinPay 微信支付 */
			public static final int WEIXIN_PAY = 6;

			public static final int ZWXPAY_H5 = 35;
			/**
			 * 0x22 = 34 and 0x24 = 36, which put these next to ZWXPAY_H5 (35).
			 */
			public static final int ZWXPAY_LOCAL = 0x22;

			public static final int MIPAY = 0x24;
		};
	}

	/**
	 * 通用参数
	 * */
	public class Server {
		public static final String RET_CODE = "ret";
		/** 以秒为单位(s) */
		public static final String EXPIRE = "expire";

		public static final String USER_NAME = "user_name";

		public static final String ACCESS_TOKEN = "access_token";
		public static final String UID = "uid";

		public static final String SMS_CODE = "code";
		public static final String FLOAT_GIFT = "gift";
		public static final String FLOAT_ACCOUNT = "account";
		public static final String FLOAT_HOME_PAGE = "home_page";
		public static final String FLOAT_ACTIVITY = "activity";
		public static final String FLOAT_NEW_GAME = "new_game";
		public static final String FLOAT_WIDGET = "float_widget";

		public static final String MSG = "msg";
		public static final String CONTENT = "content";
		public static final String REG_TYPE = "reg_type";
		public static final int CODE_OK = 1;
		public static final int CODE_FAIL = 0;
		/**
		 * Held as the string "4", not an int like the codes above.
		 */
		public static final String REG_TYPE_QUICK = "4";
		public static final String AUTHORIZE_CODE = "authorize_code";

	}

	/**
	 * 统计相关参数
	 * */
	public class UpData {

		/**
		 * Statistics keys. IMEI here is "imsi" while OS.IMEI is "imei", so the two are not
		 * interchangeable.
		 */
		public static final String SDK_VERSION = "sdk_version";
		public static final String CHANNEL = "channel";
		public static final String DEVICEID = "deviceid";

		public static final String OS_VERSION = "os_version";
		public static final String DEVICE_NAME = "device_name";

		public static final String AD_ID = "ad_id";
		public static final String NETWORK = "network";
		public static final String IMEI = "imsi";
		public static final String ANDROID_ID = "and_id";
		public static final String SCREEN_SIZE = "screen_size";
	}

	public class Sdk {
		/**
		 * Sdk.CHANNEL_ID is "jh_channel", a different string from User.JH_CHANNEL
		 * ("jh_channel_id").
		 */
		public static final String APP_ID = "jh_app_id";
		public static final String APP_KEY = "jh_app_key";
		public static final String JH_SIGN = "jh_sign";
		public static final String CHANNEL_ID = "jh_channel";
		public static final String SDK_VERSION = "sdk_version";
		public static final String TDGA_ID = "tdga_id";
	}
	
	public class Aconf {
		/**
		 * One-letter keys for the two pay configuration entries.
		 */
		public static final String ALIPAY = "a";
		public static final String WXPAY = "w";
	}

	public class HttpCommon {
		/**
		 * TIME_STAMP is the key "time", the same string as the "time" key in the loginToken
		 * preferences.
		 */
		public static final String SIGN = "sign";
		public static final String TIME_STAMP = "time";
		public static final String EXTRA = "extra_data";
	}

	public class OS {
		public static final String IP_ADDR = "ip";
		public static final String IMEI = "imei";
		public static final String ANDROID_VERSION = "android_version";
		public static final String OS = "os";
		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_NAME = "device_name";
		public static final String AD_ID = "ad_id";
		public static final String ANDROID_ID = "and_id";
		public static final String ANDROID_SDK_LEVEL = "android_sdk_level";
	}

	public static final class Init {
		/**
		 * Init results 64 and 65 sit outside the User and Pay ranges.
		 */
		public static final int INIT_OK = 64;
		public static final int INIT_FAIL = 65;
	}

	/**
	 * 角色信息
	 * */
	public class RoleData {
		/**
		 * Role field keys, all lower-case strings.
		 */
		public final static String Roleid = "roleid";

		public final static String Rolename = "rolename";

		public final static String Level = "level";
		public final static String UID = "uid";
		public final static String Serverid = "serverid";

	}

	public static final class Retry {
		/**
		 * String tags that name each retryable request.
		 */
		public static final String SIGN_UP = "sign_up";
		public static final String LOGIN = "login";
		public static final String TEL_LOGIN = "tel_login";
		public static final String GET_SIGN_UP_INFO = "get_sign_up_info";
		public static final String U_START = "upload_start";
		public static final String U_GAME = "upload_game";
		public static final String TEL_REG = "tel_reg";
	}
}
