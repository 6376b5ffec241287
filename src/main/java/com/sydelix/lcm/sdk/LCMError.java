/*
 * Describes an SDK failure as an error code, a message and an ErrorType category. One can be built
 * from an ErrorType alone, which copies that type's default code and message; from a Volley
 * failure, which takes the HTTP status and a message pulled out by Utils; or from explicit values.
 * The nested enum fixes the code and default message for each category.
 */
package com.sydelix.lcm.sdk;

import com.android.volley.VolleyError;
import com.sydelix.lcm.common.Utils;

/**
 * Represents errors in SDK.
 *
 */

public class LCMError {

	private static final String TAG = LCMError.class.getSimpleName();

	/**
	 * 错误码
	 */
	private int errorCode;

	/**
	 * 错误描述信息
	 */
	private String errorMsg;

	/**
	 * 错误类型
	 */
	private ErrorType errorType;

	/**
	 * 构造函数。
	 * 给定错误类型，使用该错误类型的默认值。
	 * @param errorType
	 */
	public LCMError(ErrorType errorType) {
		// Example: new LCMError(ErrorType.PARAMETER_ERROR) gives errorCode 901 and errorMsg
		// "Parameter error".
		this.errorCode = errorType.getErrorCode();
		this.errorMsg = errorType.getErrorMsg();
		this.errorType = errorType;
	}

	/**
	 * Constructs an instance with the specified VolleyError and ErroType.
	 * @param ve
	 *            The VolleyError
	 * @param errorType
	 *            The ErrorType
	 */
	public LCMError(VolleyError ve, ErrorType errorType) {
		// With no network response the code falls back to 903 from LCM_NETWORK_ERROR; otherwise
		// the raw HTTP status is kept, so a 409 reply gives errorCode 409 whatever errorType was
		// passed.
		this.errorCode = ve.networkResponse == null ? ErrorType.LCM_NETWORK_ERROR.getErrorCode()
				: ve.networkResponse.statusCode;
		this.errorMsg = Utils.getErrorMsgFromVolleyError(ve);
		// The category comes from the caller, not the response, so one HTTP status can appear
		// under different types.
		this.errorType = errorType;
	}

	/**
	 * 构造函数。
	 * @param errorCode 错误码
	 * @param errorMsg 错误描述消息
	 * @param errorType 错误类型
	 */
	public LCMError(int errorCode, String errorMsg, ErrorType errorType) {
		// Values are stored as given, with no check that the code and message match errorType.
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
		this.errorType = errorType;
	}

	/**
	 * Leaves errorCode at 0 and errorMsg and errorType at null.
	 */
	public LCMError(){

	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	@Override
	public String toString() {
		// errorType prints as the constant's name, e.g. errorType:LCM_NETWORK_ERROR; null fields
		// print as null.
		return "{" + "errorCode:" + errorCode + ", errorMsg:" + errorMsg + ", errorType:" + errorType + "}";
	}

	/**
	 * Codes are all distinct and grouped by range: 1xx authentication, 2xx billing, 3xx update and
	 * announcement, 6xx real-name, 9xx general, while order creation and account binding use 406,
	 * 409, 410 and 411.
	 */
	public enum ErrorType {
		AUTH_STORE_CREDENTIAL_ERROR(100, "Get store credential error"),//认证失败
		AUTH_STORE_TYPE_ERROR(101, "Get store type error"),
		AUTH_SESSION_ERROR(102, "Update or create session error"),
		AUTH_SOCIAL_ACCOUNT_ERROR(103, "Get social account error"),
		AUTH_STORE_ACCOUNT_ERROR(104, "Get store account error"),
		AUTH_GET_LINK_INFO_ERROR(105, "Get link info error"),
		AUTH_LINK_ACCOUNT_ERROR(106, "Link account error"),
		AUTH_LOAD_ACCOUNT_ERROR(107, "Load account error"),
		AUTH_SESSION_OCCUPIED(108, "Session occupied by other devices"), // 账号已被别的设备登录
		AUTH_STORE_PROVIDER_ERROR(109, "Instantiate store provider error"),
		AUTH_PUSH_MESSAGE_PROVIDER_ERROR(110, "Instantiate push message provider error"),
		AUTH_UNLINK_ACCOUNT_ERROR(111, "Unlink account error"),
		AUTH_GET_ALL_USER_IDS_ERROR(112, "Get all user ids error"),
		AUTH_RESET_USER_ERROR(113, "Reset user error"),
		AUTH_SWITCH_USER_ERROR(114, "Switch user error"),
		AUTH_LINKORLOAD_ACCOUNT_ERROR(115, "Link or load account error"),
		AUTH_USER_FREEZE_TEMPORARY(116, "Freeze temporary"),
		AUTH_USER_FREEZE_PERMANENT(117, "Freeze permanent"),
		AUTH_FETCH_AGREEMENT_ERROR(118, "Fetch agreement error"),
		AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT(119, "Get store credential error，no google account"),//没有获取到谷歌账号
		BANK_CREATE_ORDER_ERROR(200, "Create order error"),//创建订单失败
		BANK_CREATE_ORDER_PAYMENT_OFF_ERROR(410, "Create order error Cause payment off"),//创建订单时支付通道关闭
		BANK_CREATE_ORDER_PURCHASE_INTERCEPT(406, "Create order error Cause purchase intercept"),//创建订单时账号被内购拦截
		BANK_GET_VCBUNDLE_ERROR(201, "Get vcbundle error"),
		BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_UNKNOWN(202, "Purchase success with server order unknown"),
		BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_CANCEL(203, "Purchase success with server order cancel"),
		BANK_PURCHASE_SUCCESS_WITH_SERVER_ORDER_FAILURE(204, "Purchase success with server order failure"),
		BANK_PURCHASE_FAILURE(205, "Purchase failure"),
		BANK_PURCHASE_CANCEL(206, "Purchase cancel"),
		BANK_PURCHASE_SUCCESS_WITH_NOTIFY_ERROR(213, "Purchase success with notify error"),
		BANK_PURCHASE_FAILURE_WITH_NOTIFY_ERROR(214, "Purchase failure with notify error"),
		BANK_PURCHASE_CANCEL_WITH_NOTIFY_ERROR(215, "Purchase cancel with notify error"),
		BANK_PURCHASE_RESULT_UNKNOWN(216, "Purchase result unknown"),
		BANK_GET_CURRENT_BALANCE_ERROR(217, "Get current balance error"),
		BANK_GET_BALANCE_INFO_ERROR(218, "Get balance info error."),
		BANK_GET_PAY_WAY_ERROR(219, "Get pay way error"),
		BANK_PURCHASE_NO_GOOGLE_ACCOUNT(220, "Purchase failure，no google account"),//购买时没有获取到谷歌账号
		BANK_NOTIFY_ERROR(299, "Notify error"),
		BANK_REPAY_ERROR(222,"Repay error"),
		UPDATE_DOWNLOAD_ERROR(301, "Download encounter error"),
		ANNOUNCEMENT_ERROR(302, "Check announcement error"),
		ANNOUNCEMENT_NONE_ERROR(303, "NO announcement"),
		REAL_NAME_CANCEL_AND_CAN_SKIP(601, "real name cancel and can skip"),
		REAL_NAME_CANCEL_AND_NOT_SKIP(602, "real name cancel and can not skip"),
		UNKNOWN_ERROR(900, "Unknown error"),//未知的错误
		PARAMETER_ERROR(901, "Parameter error"),//参数错误
		LCM_ERROR(902, "LCM error"),//LCM错误
		LCM_NETWORK_ERROR(903, "Network error"),//网络错误
		INIT_SOCIAL_PROVIDER_ERROR(904, "Init social provider error"),
		BIND_ACCOUNT_ERROR(409,"account has been bound"),//账号已经被绑定。
		BIND_ACCOUNT_FREQUENT_ERROR(411,"bind account too frequent");//绑定过于频繁

		private int code;

		private String errorMsg;

		ErrorType(int code, String errorMsg) {
			this.code = code;
			this.errorMsg = errorMsg;
		}

		public int getErrorCode() {
			return code;
		}

		public String getErrorMsg() {
			return errorMsg;
		}
	}
}
