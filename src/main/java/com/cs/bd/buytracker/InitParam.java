/*
 * Holds the settings passed to BuyTracker.init. Status, main process name and statistic19 uploader
 * are fixed through the builder's constructor; the rest are set by chained builder calls. The
 * builder wraps one InitParam, and build() hands it over and clears its reference, which makes any
 * later setter fail checkNotBuilt.
 */
package com.cs.bd.buytracker;

import com.cs.bd.buytracker.util.Checks;

@SuppressWarnings({"WeakerAccess", "unused"})
public class InitParam {

    // Defaults. status is always overwritten by the constructor, while debug stays false,
    // timeoutMs 200 and channel 0 unless a builder setter changes them.
    private int status = -1;
    private boolean debug = false;
    private int timeoutMs = 200;
    private int channel;
    private final String mainProcessName;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Statistic19Uploader uploader;

    /**
     * 指定服务器的连接参数
     */
    private ServerInfo serverInfo;

    public int getStatus() {
        return status;
    }

    public boolean isDebug() {
        return debug;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public Statistic19Uploader getUploader() {
        return uploader;
    }

    public String getMainProcessName() {
        return mainProcessName;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    // Private, so instances come only from InitParamBuilder.
    private InitParam(int status, String mainProcessName, Statistic19Uploader uploader) {
        this.status = status;
        this.mainProcessName = mainProcessName;
        this.uploader = uploader;
    }

    public static class InitParamBuilder {

        private InitParam param;

        /**
         * @param status 接入 app 的状态码
         * @param mainProcessName 主进程的进程名字
         * @param uploader statistic19事件上传实现
         */
        public InitParamBuilder(int status, String mainProcessName, Statistic19Uploader uploader) {
            param = new InitParam(status, mainProcessName, uploader);
        }

        private void checkNotBuilt() {
            Checks.checkState(param != null, "Can not call other method after calling method build");
        }

        /**
         * build() itself skips checkNotBuilt, so a second call returns null rather than throwing.
         */
        public InitParam build() {
            InitParam ret = param;
            param = null;
            return ret;
        }

        /**
         * 配置和指定服务器对接的参数信息。
         * @param serverInfo 指定服务器的连接信息
         * @return 链式调用
         */
        public InitParamBuilder setServerInfo(ServerInfo serverInfo) {
            checkNotBuilt();
            // Setters write straight into the wrapped instance, so the object from build()
            // reflects every setter called before it.
            param.serverInfo = serverInfo;
            return this;
        }

        /**
         * @param debug 是否为调试模式
         * @return builder 链式调用
         */
        public InitParamBuilder setDebug(boolean debug) {
            checkNotBuilt();
            param.debug =  debug;
            return this;
        }

        /**
         * @param channel 接入 app 的渠道号
         */
        public InitParamBuilder setChannel(int channel) {
            checkNotBuilt();
            param.channel = channel;
            return this;
        }

        /**
         * 设置超时时间ms
         */
        public InitParamBuilder setTimeoutMs(int timeout) {
            checkNotBuilt();
            param.timeoutMs = timeout;
            return this;
        }
    }

    /**
     * 指定服务器的连接信息
     */
    public static class ServerInfo {
        /**
         * A plain immutable pair, read through getServerInfo(). It stays null unless setServerInfo
         * was called.
         */
        public final String host;
        public final String key;

        public ServerInfo(String host, String key) {
            this.host = host;
            this.key = key;
        }
    }
}
