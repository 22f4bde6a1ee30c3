/*
 * Turns a PayType into a payment implementation; each call to getPay builds a new AliPay, ZwxPay
 * or CommonH5Pay.
 */
package com.soldevan.sdk.union.pay;

import com.soldevan.sdk.union.pay.product.AliPay;
import com.soldevan.sdk.union.pay.product.CommonH5Pay;
import com.soldevan.sdk.union.pay.product.IPay;
import com.soldevan.sdk.union.pay.product.ZwxPay;

public class PayFactory {

	private static PayFactory instance = new PayFactory();
	
	public static PayFactory getInstance() {
		return instance;
	}

	/**
	 * Only ALIPAY, ZWX_PAY and UNKNOWN have an implementation; every other enum value returns
	 * null, which PayManager reports as an unsupported type.
	 */
	public IPay getPay(PayType payType) {
		IPay iPay = null;
		switch (payType) {
		case ALIPAY:
			iPay = new AliPay();
			break;
		case ZWX_PAY:
			iPay = new ZwxPay();
			break;
		case UNKNOWN:
				iPay = new CommonH5Pay();
			break;
		default:
			break;
		}
		return iPay;
}
	
	public enum PayType {
		ALIPAY,
		WEIXIN_PAY,
		ZWX_PAY,
		TEN_PAY,
		YEE_PAY,
		WANYIN_PAY,
		UNION_PAY,
		YIBAO_PAY,
		LIAOLIAO_PAY,
		JUNKA_PAY,
		PHONE_PAY,
		UNKNOWN
	}

}
