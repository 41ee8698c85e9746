package com.bratanex.plugins.scanner;

public final class R {
    private R() {}

    public static final class anim {
        public static int slide_down = 2130772012;
        public static int slide_up = 2130772013;

        private anim() {}
    }

    public static final class color {
        public static int black = 2131034145;
        public static int blue = 2131034146;
        public static int checked_background = 2131034165;
        public static int danger = 2131034180;
        public static int danger_shade = 2131034181;
        public static int danger_tint = 2131034182;
        public static int dark = 2131034183;
        public static int dark_blue = 2131034184;
        public static int dark_blue1 = 2131034185;
        public static int dark_shade = 2131034186;
        public static int dark_text = 2131034187;
        public static int dark_tint = 2131034188;
        public static int dark_white = 2131034189;
        public static int dark_white1 = 2131034190;
        public static int dark_white2 = 2131034191;
        public static int ic_launcher_background = 2131034243;
        public static int light = 2131034244;
        public static int light_cream = 2131034245;
        public static int light_shade = 2131034246;
        public static int light_tint = 2131034247;
        public static int light_white = 2131034248;
        public static int medium = 2131034818;
        public static int medium_shade = 2131034819;
        public static int medium_tint = 2131034820;
        public static int primary = 2131034878;
        public static int primary_shade = 2131034883;
        public static int primary_tint = 2131034888;
        public static int secondary = 2131034891;
        public static int secondary_shade = 2131034892;
        public static int shadow_blue = 2131034897;
        public static int success = 2131034898;
        public static int success_shade = 2131034899;
        public static int success_tint = 2131034900;
        public static int tertiary = 2131034907;
        public static int tertiary_shade = 2131034908;
        public static int tertiary_tint = 2131034909;
        public static int warning = 2131034912;
        public static int warning_shade = 2131034913;
        public static int warning_tint = 2131034914;
        public static int white = 2131034915;

        private color() {}
    }

    public static final class dimen {
        public static int text_10dp = 2131100444;
        public static int text_10sp = 2131100445;
        public static int text_12dp = 2131100446;
        public static int text_12sp = 2131100447;
        public static int text_13dp = 2131100448;
        public static int text_13sp = 2131100449;
        public static int text_14sp = 2131100450;
        public static int text_15dp = 2131100451;
        public static int text_15sp = 2131100452;
        public static int text_16dp = 2131100453;
        public static int text_16sp = 2131100454;
        public static int text_17dp = 2131100455;
        public static int text_17sp = 2131100456;
        public static int text_18dp = 2131100457;
        public static int text_18sp = 2131100458;
        public static int text_1dp = 2131100459;
        public static int text_20dp = 2131100460;
        public static int text_20sp = 2131100461;
        public static int text_22dp = 2131100462;
        public static int text_23dp = 2131100463;
        public static int text_25dp = 2131100464;
        public static int text_25sp = 2131100465;
        public static int text_27dp = 2131100466;
        public static int text_28dp = 2131100467;
        public static int text_2dp = 2131100468;
        public static int text_30dp = 2131100469;
        public static int text_30sp = 2131100470;
        public static int text_35dp = 2131100471;
        public static int text_3dp = 2131100472;
        public static int text_40dp = 2131100473;
        public static int text_45dp = 2131100474;
        public static int text_50dp = 2131100475;
        public static int text_52dp = 2131100476;
        public static int text_53dp = 2131100477;
        public static int text_54dp = 2131100478;
        public static int text_55dp = 2131100479;
        public static int text_5dp = 2131100480;
        public static int text_60dp = 2131100481;
        public static int text_6dp = 2131100482;
        public static int text_70dp = 2131100483;
        public static int text_7dp = 2131100484;
        public static int text_8dp = 2131100485;

        private dimen() {}
    }

    public static final class drawable {
        public static int angle_left_white = 2131165304;
        public static int arrow_back_ios = 2131165305;
        public static int arrow_drop_down = 2131165306;
        public static int arrow_drop_up = 2131165307;
        public static int background_circle = 2131165310;
        public static int background_recycler = 2131165311;
        public static int border_componet2_check = 2131165312;
        public static int border_manual_code = 2131165313;
        public static int button_background_list = 2131165322;
        public static int calendar = 2131165323;
        public static int calendar_gray = 2131165324;
        public static int check = 2131165325;
        public static int cinfirm_button = 2131165326;
        public static int circle_number = 2131165327;
        public static int circle_number_new = 2131165328;
        public static int close = 2131165329;
        public static int double_check = 2131165356;
        public static int drop_down = 2131165357;
        public static int drop_down_arrow = 2131165358;
        public static int drop_up_arrow = 2131165359;
        public static int edit = 2131165360;
        public static int equal = 2131165361;
        public static int ic_icon_xmark = 2131165373;
        public static int ic_launcher_background = 2131165376;
        public static int ic_launcher_foreground = 2131165377;
        public static int icon_angle_left3x = 2131165387;
        public static int icon_check = 2131165389;
        public static int icon_check2x = 2131165390;
        public static int icon_check3x = 2131165391;
        public static int icon_check_double = 2131165392;
        public static int icon_file_pdf3x = 2131165393;
        public static int icon_location_arrow2x = 2131165394;
        public static int icon_plus3x = 2131165395;
        public static int icon_qrcode3x = 2131165396;
        public static int icon_user3x = 2131165397;
        public static int icon_xmark2x = 2131165398;
        public static int icon_xmark3x = 2131165399;
        public static int icon_xmark_dark = 2131165400;
        public static int insert_licence_border = 2131165401;
        public static int item_select_background = 2131165402;
        public static int licence = 2131165403;
        public static int license_plate_blue = 2131165404;
        public static int list_background = 2131165405;
        public static int list_background_checked = 2131165406;
        public static int manual_button_back = 2131165419;
        public static int pdf = 2131165481;
        public static int pin = 2131165482;
        public static int qr_code = 2131165483;
        public static int qr_scannner_design = 2131165484;
        public static int reorder_num = 2131165485;
        public static int ripple_background = 2131165486;
        public static int roundedshape = 2131165487;
        public static int scan_box = 2131165488;
        public static int scanner = 2131165489;
        public static int send = 2131165491;
        public static int sort_blue = 2131165492;
        public static int splash = 2131165493;
        public static int tick = 2131165495;
        public static int tick_1 = 2131165496;
        public static int user = 2131165500;

        private drawable() {}
    }

    public static final class id {
        public static int CheckItem_Recycler = 2131230724;
        public static int back_arrow_dismiss = 2131230812;
        public static int back_button = 2131230813;
        public static int borderlayout = 2131230820;
        public static int cancel_reorder_btn = 2131230837;
        public static int cardViewInner = 2131230838;
        public static int check_item_tick_img = 2131230848;
        public static int circleLayout = 2131230852;
        public static int close_app_img = 2131230858;
        public static int confirm = 2131230864;
        public static int confirm_btn = 2131230865;
        public static int contextNumber = 2131230871;
        public static int context_number = 2131230872;
        public static int delete_list_item = 2131230889;
        public static int deltaRelativ = 2131230890;
        public static int deltaRelative = 2131230891;
        public static int doc_date = 2131230906;
        public static int doc_number = 2131230907;
        public static int edit_manual_code = 2131230922;
        public static int edit_text = 2131230924;
        public static int equal_img = 2131230933;
        public static int graphic_overlay = 2131230962;
        public static int header = 2131230966;
        public static int imageView = 2131230982;
        public static int imageView2 = 2131230983;
        public static int incrementDataCheck = 2131230986;
        public static int itemSelectedRecyclerview = 2131230993;
        public static int item_check_container = 2131230994;
        public static int layouts = 2131231000;
        public static int licence_plate_btn = 2131231004;
        public static int linearLayout = 2131231009;
        public static int listSizeData = 2131231011;
        public static int list_count_number = 2131231012;
        public static int manualTextPara = 2131231015;
        public static int manual_input_button = 2131231016;
        public static int noDialogLogout = 2131231089;
        public static int orderListBtn = 2131231119;
        public static int preview_view = 2131231139;
        public static int recyler_view_list = 2131231145;
        public static int recyler_view_list2 = 2131231146;
        public static int recyler_view_reorder_list = 2131231147;
        public static int relative = 2131231148;
        public static int relative_esita = 2131231149;
        public static int relative_list = 2131231150;
        public static int sendDismissBtn = 2131231183;
        public static int serial_num = 2131231184;
        public static int text_targa = 2131231249;
        public static int text_targa_rim = 2131231250;
        public static int trip_header = 2131231273;
        public static int wr_code = 2131231295;
        public static int yesDialogLogout = 2131231302;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427357;
        public static int check_item_layout = 2131427361;
        public static int confirm_assign_bordereau = 2131427362;
        public static int delete_item_list = 2131427364;
        public static int exit_popup = 2131427380;
        public static int item_check_recyclerview = 2131427384;
        public static int item_list_check__popup = 2131427385;
        public static int item_select = 2131427386;
        public static int item_selected_recylerview = 2131427387;
        public static int manualcode_layout = 2131427393;
        public static int plate_pannel_layout = 2131427447;
        public static int recycler_list_popup = 2131427448;
        public static int recyler_ltemorderlist = 2131427449;
        public static int reoder_layout = 2131427450;
        public static int reoder_recylerview_list_popup = 2131427451;
        public static int scanner_activity = 2131427452;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {}
    }

    public static final class raw {
        public static int beep = 2131755008;
        public static int beep_err = 2131755009;

        private raw() {}
    }

    public static final class string {
        public static int assign_bordereau = 2131820576;
        public static int back = 2131820577;
        public static int cancel = 2131820594;
        public static int cases = 2131820595;
        public static int code_search = 2131820602;
        public static int confirm = 2131820621;
        public static int continue_scanning_long_text = 2131820622;
        public static int create_trip = 2131820624;
        public static int do_outcome = 2131820628;
        public static int finish = 2131820639;
        public static int insert_code = 2131820658;
        public static int insert_code_manually = 2131820659;
        public static int insert_plate = 2131820660;
        public static int insert_plate_text = 2131820661;
        public static int line_will_be_removed = 2131820664;
        public static int please_choose_context = 2131820785;
        public static int remove = 2131820787;
        public static int remove_item = 2131820788;
        public static int remove_item_text = 2131820789;
        public static int sort_list = 2131820797;
        public static int stage = 2131820798;
        public static int text_0 = 2131820802;
        public static int tractor_license_plate = 2131820805;
        public static int trailer_license_plate = 2131820806;
        public static int trip = 2131820807;
        public static int trip_will_be_assigned = 2131820808;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int AppTheme_NoActionBar = 2131886092;
        public static int AppTheme_NoActionBarLaunch = 2131886093;
        public static int popup_window_animation = 2131887217;

        private style() {}
    }

    public static final class xml {
        public static int config = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {}
    }
}
