package com.evlato.sdk.loaddex;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int LawWebView = 0x7f060000;
        public static final int LawWebView_PhoneBangHeight = 0x7f060001;
        public static final int WebViewClose = 0x7f060002;
        public static final int WebViewLoading = 0x7f060003;
        public static final int noNetWorkTipLy = 0x7f060051;
        public static final int refreshBtn = 0x7f060059;
    }

    public static final class layout {
        private layout() {
        }

        public static final int real_why_webiew = 0x7f080023;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int webview_real_close = 0x7f090006;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0b0001;
        public static final int jk_error_html = 0x7f0b0009;
    }
}
