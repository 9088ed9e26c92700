/*
 * Banner roll animation settings, each holding an int code from value(): Default 0, NoAnimation
 * -1.
 */
package com.qq.e.ads.cfg;

public enum BannerRollAnimation {
    
	/**
	 * 默认动画
	 */
	Default(0),
	
	/**
	 * 无动画
	 */
	NoAnimation(-1);

	private final int value;

	BannerRollAnimation(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

}
