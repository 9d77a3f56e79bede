/*
 * Holds fixed account settings for the payment service: a partner identifier, a seller account and
 * a Base64-encoded public key, all as compile-time string constants.
 */
package com.talrolix.alipay;

public final class Keys {

	// 合作身份者id
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	// 商户收款账号
	public static final String DEFAULT_SELLER = "seller@shop.example";


	// 支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB"; 

	
}
