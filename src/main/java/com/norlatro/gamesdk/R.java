package com.norlatro.gamesdk;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int ouni_auth_layout = 2131099668;
        public static final int ouni_updata_layout = 2131099669;
        public static final int ouni_upload_loading_view = 2131099670;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131165185;

        private string() {
        }
    }

    public static final class drawable {
        public static final int ouni_loading_01 = 2130968593;
        public static final int ouni_loading_02 = 2130968594;
        public static final int ouni_loading_03 = 2130968595;
        public static final int ouni_loading_04 = 2130968596;
        public static final int ouni_loading_05 = 2130968597;
        public static final int ouni_loading_06 = 2130968598;
        public static final int ouni_loading_07 = 2130968599;
        public static final int ouni_loading_08 = 2130968600;
        public static final int ouni_loading_09 = 2130968601;
        public static final int ouni_updata_background = 2130968602;
        public static final int ouni_updata_bt = 2130968603;
        public static final int ouni_updata_icon = 2130968604;
        public static final int ouni_updata_loading = 2130968605;
        public static final int ouni_updata_loading1 = 2130968606;
        public static final int ouni_updata_loading2 = 2130968607;
        public static final int ouni_upload_loading = 2130968608;
        public static final int ouni_upload_loading_bg = 2130968609;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ouni_auth_bottom_tip1 = 2131034337;
        public static final int ouni_auth_bottom_tip2 = 2131034338;
        public static final int ouni_auth_bottom_tip3 = 2131034339;
        public static final int ouni_auth_bottom_tip4 = 2131034340;
        public static final int ouni_auth_logo = 2131034341;
        public static final int ouni_auth_logolayout = 2131034342;
        public static final int ouni_auth_rootlayout = 2131034343;
        public static final int ouni_auth_tip1 = 2131034344;
        public static final int ouni_auth_tip2 = 2131034345;
        public static final int ouni_auth_tip3 = 2131034346;
        public static final int ouni_auth_tip4 = 2131034347;
        public static final int ouni_auth_tiplayout = 2131034348;
        public static final int ouni_auth_tiplayout_bottom = 2131034349;
        public static final int ouni_updata_content = 2131034350;
        public static final int ouni_updata_download = 2131034351;
        public static final int ouni_updata_loading_img = 2131034352;
        public static final int ouni_updata_real = 2131034353;
        public static final int ouni_updata_speed = 2131034354;
        public static final int ouni_updata_sum = 2131034355;
        public static final int ouni_upload_loading_iv = 2131034356;
        public static final int ouni_upload_loading_llay = 2131034357;
        public static final int ouni_upload_loading_tv = 2131034358;

        private id() {
        }
    }

    public static final class xml {
        public static final int ouni_file_paths = 2131296257;

        private xml() {
        }
    }
}
