// Stand-in for the Baidu content SDK's request parameters (com.baidu.mobads.sdk.api.CPUWebAdRequestParam).
package com.baidu.mobads.sdk.api;

public final class CPUWebAdRequestParam {

    final CpuLpFontSize lpFontSize;
    final boolean lpDarkMode;
    final String customUserId;

    private CPUWebAdRequestParam(Builder builder) {
        lpFontSize = builder.lpFontSize;
        lpDarkMode = builder.lpDarkMode;
        customUserId = builder.customUserId;
    }

    public static final class Builder {
        private CpuLpFontSize lpFontSize = CpuLpFontSize.REGULAR;
        private boolean lpDarkMode;
        private String customUserId = "";

        public Builder setLpFontSize(CpuLpFontSize size) {
            lpFontSize = size;
            return this;
        }

        public Builder setLpDarkMode(boolean dark) {
            lpDarkMode = dark;
            return this;
        }

        public Builder setCustomUserId(String id) {
            customUserId = id;
            return this;
        }

        public CPUWebAdRequestParam build() {
            return new CPUWebAdRequestParam(this);
        }
    }
}
