package com.meltevex.user;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg_light = 2130968578;

        public static int blue_primary = 2130968579;

        public static int border = 2130968580;

        public static int text_muted = 2130968596;

        public static int text_primary = 2130968597;

        public static int wa_green = 2130968600;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131099676;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131361792;

        public static int ic_launcher_round = 2131361793;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131492867;

        public static int default_web_client_id = 2131492897;

        public static int gcm_defaultSenderId = 2131492900;

        public static int google_api_key = 2131492901;

        public static int google_app_id = 2131492902;

        public static int google_crash_reporting_api_key = 2131492903;

        public static int google_storage_bucket = 2131492904;

        public static int project_id = 2131492967;
    }

    public static final class style {
        private style() {}

        public static int Theme_MelteVex = 2131558409;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131689472;

        public static int data_extraction_rules = 2131689473;

        public static int file_paths = 2131689474;

        public static int network_security_config = 2131689475;
    }
}
