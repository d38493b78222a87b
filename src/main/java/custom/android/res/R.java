package custom.android.res;

public final class R {
    private R() {}

    public static final class drawable {

        private drawable() {}

        public static final int pushicon = 0x7f08014c;

        public static final int sdk_logo = 0x7f08014f;

        public static final int my_cursor = 0x7f08013e;

    }

    public static final class string {

        private string() {}

        public static final int facebook_app_id = 0x7f100062;

        public static final int facebook_client_token = 0x7f100063;
        public static final int fb_login_protocol_scheme = 0x7f100064;

        public static final int language = 0x7f1000ef;

        public static final int game_view_content_description = 0x7f100067;


        public static final int twitter_appKey = 0x7f100258;
        public static final int twitter_appSecret = 0x7f100259;

        public static final int goole_token = 0x7f10006e;

        public static final int google_token = 0x7f10006d;

        public static final int app_name = 0x7f100028;

        public static final int HG_FACEBOOk_ID = 0x7f100005;
        public static final int HG_SERVERURL = 0x7f10000a;
        public static final int HG_PRODUCT_KEY = 0x7f100009;
        public static final int HG_GAME_ID = 0x7f100006;
        public static final int HG_PRODUCT_CODE = 0x7f100007;
        public static final int HG_PRODUCT_ID = 0x7f100008;
        public static final int PAY_CHANNEL = 0x7f10000b;
        public static final int app_flyers_app_id = 0x7f100027;
        public static final int line_channel_id = 0x7f1000f0;

    }

    public static final class style {
        public static final int HaruAppTheme = 0x7f1100aa;
        private style() {}
    }

    public static final class xml {
        private xml() {}
        public static final int network_security_config = 0x7f130002;
    }
}
