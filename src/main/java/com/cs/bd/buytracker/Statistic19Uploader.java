/*
 * Called by UserStateHolder when the first non-null user info arrives.
 */
package com.cs.bd.buytracker;

/**
 * statistic19 事件上报接口，首次获取到用户信息后调用
 */
public interface Statistic19Uploader {
    void upload();
}
