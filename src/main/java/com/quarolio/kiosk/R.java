package com.quarolio.kiosk;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2131165330;
        public static int ic_launcher_foreground = 2131165331;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689502;
        public static int managed_pairing_token_description = 2131689626;
        public static int managed_pairing_token_title = 2131689627;
        public static int managed_server_url_description = 2131689628;
        public static int managed_server_url_title = 2131689629;

        private string() {}
    }

    public static final class style {
        public static int Theme_Kiosk = 2131755697;

        private style() {}
    }

    public static final class xml {
        public static int app_restrictions = 2131886080;
        public static int network_security_config = 2131886086;

        private xml() {}
    }
}
