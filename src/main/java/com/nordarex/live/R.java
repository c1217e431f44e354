package com.nordarex.live;

public final class R {

    public static final class color {
        public static final int Blue = 2131099677;
        public static final int Buttuon_Blue = 2131099680;
        public static final int Crimson = 2131099674;
        public static final int Cyan = 2131099678;
        public static final int DarkSlateBlue = 2131099676;
        public static final int GhostWhite = 2131099679;
        public static final int Grey = 2131099668;
        public static final int LightGrey = 2131099652;
        public static final int Magenta = 2131099675;
        public static final int RoyalBlue = 2131099667;
        public static final int SaddleBrown_color = 2131099666;
        public static final int _white_charactor_color = 2131099648;
        public static final int background = 2131099651;
        public static final int black = 2131099681;
        public static final int black_50 = 2131099670;
        public static final int color_backgroud = 2131099656;
        public static final int color_progress = 2131099657;
        public static final int color_second_progress = 2131099658;
        public static final int control_back = 2131099660;
        public static final int control_writeback = 2131099653;
        public static final int half_color = 2131099664;
        public static final int half_transparent = 2131099659;
        public static final int light_white = 2131099672;
        public static final int mylistview_item = 2131099663;
        public static final int no_color = 2131099649;
        public static final int red_charactor_show = 2131099650;
        public static final int seekbarInt_cl = 2131099662;
        public static final int seekbar_cl = 2131099661;
        public static final int time_battery_color = 2131099665;
        public static final int trans_black = 2131099673;
        public static final int transparent_color = 2131099655;
        public static final int white_230 = 2131099671;
        public static final int white_244 = 2131099654;
        public static final int white_content = 2131099669;
        public static final int yuyue_red = 2131099682;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int about_player_dilg_pop = 2130837504;
        public static final int back = 2130837508;
        public static final int box_live_share_rl_normal = 2130837512;
        public static final int box_live_share_rl_pressed = 2130837513;
        public static final int box_middle_bg_xml = 2130837514;
        public static final int dilg_background = 2130837540;
        public static final int dilg_cancle = 2130837541;
        public static final int fenbianlv_choosed = 2130837547;
        public static final int ic_launcher = 2130837552;
        public static final int live_btn_cancle = 2130837558;
        public static final int live_btn_setup = 2130837559;
        public static final int live_btn_setupnow = 2130837560;
        public static final int live_btn_share = 2130837561;
        public static final int live_btn_start = 2130837562;
        public static final int live_btn_switch = 2130837563;
        public static final int live_cancle = 2130837564;
        public static final int live_cancle_pressed = 2130837565;
        public static final int live_point = 2130837569;
        public static final int live_setup = 2130837570;
        public static final int live_setup_pressed = 2130837572;
        public static final int live_setupnow = 2130837573;
        public static final int live_setupnow_pressed = 2130837574;
        public static final int live_share = 2130837575;
        public static final int live_share_pressed = 2130837577;
        public static final int live_share_rl_bg = 2130837578;
        public static final int live_switch = 2130837579;
        public static final int live_switch_pressed = 2130837580;
        public static final int liveing = 2130837581;
        public static final int more = 2130837592;
        public static final int setup_backgroud_bottom = 2130837628;
        public static final int setup_backgroud_single = 2130837629;
        public static final int setup_backgroud_top = 2130837630;
        public static final int share_friend = 2130837632;
        public static final int share_make_sure = 2130837633;
        public static final int share_make_sure_normal = 2130837634;
        public static final int share_make_sure_pressed = 2130837635;
        public static final int share_message = 2130837636;
        public static final int share_qq = 2130837637;
        public static final int share_weixin = 2130837641;
        public static final int startlive_ing = 2130837644;
        public static final int startlive_normal = 2130837645;
        public static final int startlive_prepared = 2130837646;
        public static final int title_backgroud = 2130837656;
        public static final int wswy = 2130837664;
    }

    public static final class id {
        public static final int action_settings = 2131558551;
        public static final int btnSetpup = 2131558454;
        public static final int btnSetupNow = 2131558453;
        public static final int btnShare = 2131558455;
        public static final int btnStartCapture = 2131558451;
        public static final int btnSwitch = 2131558456;
        public static final int btn_cover = 2131558460;
        public static final int camera_surfaceview = 2131558449;
        public static final int fenbianlv_cancle_img = 2131558443;
        public static final int fenbianlv_ll = 2131558441;
        public static final int fenbianlv_title = 2131558442;
        public static final int fenbianlv_tv1 = 2131558444;
        public static final int fenbianlv_tv2 = 2131558445;
        public static final int fenbianlv_tv3 = 2131558446;
        public static final int linearLayout1 = 2131558452;
        public static final int live_cancle = 2131558450;
        public static final int live_contains_live = 2131558457;
        public static final int live_living = 2131558459;
        public static final int live_make_sure_share = 2131558470;
        public static final int live_name_edit_set = 2131558474;
        public static final int live_name_set_ll = 2131558473;
        public static final int live_name_set_parent = 2131558472;
        public static final int live_name_set_sure = 2131558475;
        public static final int live_red = 2131558458;
        public static final int live_share_friend = 2131558464;
        public static final int live_share_ll = 2131558461;
        public static final int live_share_qq = 2131558466;
        public static final int live_share_sms = 2131558462;
        public static final int live_share_weixin = 2131558468;
        public static final int livesurface_layout = 2131558448;
        public static final int set_live_name = 2131558471;
        public static final int setpup_back = 2131558479;
        public static final int setup_current_resolution = 2131558480;
        public static final int setup_live_light = 2131558484;
        public static final int setup_live_name = 2131558482;
        public static final int setup_live_resolutions = 2131558481;
        public static final int setup_live_voice = 2131558485;
        public static final int setup_set_live_name = 2131558486;
        public static final int setup_show_live_title = 2131558483;
        public static final int slive_qq_img = 2131558467;
        public static final int slive_share_friend_img = 2131558465;
        public static final int slive_share_weixin_img = 2131558469;
        public static final int slive_sms_img = 2131558463;
    }

    public static final class layout {
        public static final int fenbianlv = 2130903046;
        public static final int live_main = 2130903048;
        public static final int live_name_set = 2130903049;
        public static final int live_setup = 2130903051;
    }

    public static final class menu {
        public static final int main = 2131492865;
    }

    public static final class raw {
        public static final int b120x120 = 2131034112;
        public static final int b30x30 = 2131034113;
        public static final int b60x60 = 2131034114;
        public static final int f120x120 = 2131034115;
        public static final int f30x30 = 2131034116;
        public static final int f60x60 = 2131034117;
        public static final int showme_app = 2131034118;
    }

    public static final class string {
        public static final int about_yz = 2131230756;
        public static final int action_settings = 2131230730;
        public static final int app_name = 2131230729;
        public static final int fenbianlv_center = 2131230796;
        public static final int fenbianlv_high = 2131230797;
        public static final int fenbianlv_low = 2131230795;
        public static final int hello_world = 2131230731;
        public static final int live_setup = 2131230776;
        public static final int my_live = 2131230784;
        public static final int set_my_live_name = 2131230782;
        public static final int set_next = 2131230783;
        public static final int setup_light = 2131230791;
        public static final int setup_live_name = 2131230790;
        public static final int setup_live_resolutions = 2131230788;
        public static final int setup_no_voice = 2131230792;
        public static final int setup_suggest_wife = 2131230789;
        public static final int setupfenbianlv = 2131230794;
        public static final int share_friend = 2131230780;
        public static final int share_live = 2131230777;
        public static final int share_make_sure = 2131230785;
        public static final int share_my_live = 2131230786;
        public static final int share_qq = 2131230779;
        public static final int share_sms = 2131230778;
        public static final int share_weixin = 2131230781;
        public static final int share_yuyue_my_live = 2131230787;
        public static final int wx_notInstall = 2131230793;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int MyDialogStyleBottom = 2131296258;
        public static final int SettingsActionBar = 2131296260;
        public static final int SettingsTheme = 2131296259;
        public static final int menus_dialog_style = 2131296261;
    }
}
