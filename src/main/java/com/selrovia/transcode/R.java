package com.selrovia.transcode;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034212;
        public static int white = 2131035077;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnHome = 2131230830;
        public static int btnPilihFree = 2131230831;
        public static int btnPilihPremium = 2131230832;
        public static int btnTiktokStudio = 2131230833;
        public static int btnVerifikasiLisensi = 2131230834;
        public static int etKunciLisensi = 2131230919;
        public static int layoutInputLisensi = 2131230977;
        public static int layoutPilihanAwal = 2131230978;
        public static int layoutSplashScreen = 2131230979;
        public static int layoutUtamaDasbor = 2131230980;
        public static int tvStatusLoadingSplash = 2131231243;
        public static int utizWebView = 2131231249;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_UtizTranscode = 2131755135;
        public static int Theme_UtizTranscode = 2131755857;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
