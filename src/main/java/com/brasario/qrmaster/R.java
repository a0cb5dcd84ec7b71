package com.brasario.qrmaster;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099682;
        public static int white = 2131100436;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131230840;
        public static int ic_launcher_background = 2131230889;
        public static int ic_launcher_foreground = 2131230890;
        public static int splash_logo = 2131230972;

        private drawable() {
        }
    }

    public static final class id {
        public static int main = 2131296523;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131492892;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755036;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_QrScan = 2131820664;
        public static int Theme_QrScan = 2131821178;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int file_paths = 2131951618;

        private xml() {
        }
    }
}
