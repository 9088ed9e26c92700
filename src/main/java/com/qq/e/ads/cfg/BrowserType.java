/*
 * Lists three browser choices, each holding a fixed int code (0, 1, 2) that value() returns.
 */
package com.qq.e.ads.cfg;

public enum BrowserType {
	
	/**
	 * 默认
	 */
	Default(0), 

	/**
	 * 内置
	 */
	Inner(1), 
	
	/**
	 * 系统
	 */
	Sys(2);

	private final int browserTypeCode;

	BrowserType(int browserTypeCode) {
		this.browserTypeCode = browserTypeCode;
	}

	public int value() {
		return this.browserTypeCode;
	}
	
}
