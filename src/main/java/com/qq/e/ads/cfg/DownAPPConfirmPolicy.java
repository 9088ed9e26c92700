/*
 * Lists download confirm policies, each holding an int code that value() returns: Default is 0,
 * NOConfirm 2.
 */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
	/**
	 * 默认
	 */
	Default(0), 

	/**
	 * 应用下载时不弹出确定框
	 */
	NOConfirm(2);

	private final int confirmPolicyCode;

	DownAPPConfirmPolicy(int confirmPolicyCode) {
		this.confirmPolicyCode = confirmPolicyCode;
	}

	public int value() {
		return this.confirmPolicyCode;
	}
}
