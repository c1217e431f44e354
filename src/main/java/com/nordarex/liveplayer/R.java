package com.nordarex.liveplayer;

public final class R {
    public static final class color {
        public static final int _white_charactor_color=0x7f060000;
        public static final int no_color=0x7f060001;
        public static final int red_charactor_show=0x7f060002;
        public static final int background=0x7f060003;
        public static final int LightGrey=0x7f060004;
        public static final int control_writeback=0x7f060005;
        public static final int white_244=0x7f060006;
        public static final int transparent_color=0x7f060007;
        public static final int color_backgroud=0x7f060008;
        public static final int color_progress=0x7f060009;
        public static final int color_second_progress=0x7f06000a;
        public static final int half_transparent=0x7f06000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020030;
    }
    public static final class id {
        public static final int edit=0x7f0d004c;
        public static final int playbtn=0x7f0d004d;
        public static final int landPorit_playview=0x7f0d002f;
        public static final int history_time=0x7f0d004e;
        public static final int action_settings=0x7f0d0097;
        public static final int mobile_playview_renriDexView=0x7f0d0060;
        public static final int mobile_playview_video_loading=0x7f0d0061;
        public static final int mobile_playview_load_prg=0x7f0d0062;
        public static final int mobile_playview_load_show=0x7f0d0063;
        public static final int mobile_playview_controler=0x7f0d005e;
        public static final int mobile_playview_containsplay=0x7f0d005f;
    }
    public static final class layout {
        public static final int live_player=0x7f03000a;
        public static final int land_porit=0x7f030007;
        public static final int nordarex_playview=0x7f03000e;
    }
    public static final class menu {
        public static final int live_player=0x7f0c0000;
    }
    public static final class string {
        public static final int app_name=0x7f080009;
        public static final int action_settings=0x7f08000a;
        public static final int hello_world=0x7f08000b;
        public static final int mediaplayer_failed=0x7f08000c;
        public static final int init_decoders=0x7f08000f;
        public static final int loadinfo=0x7f080010;
        public static final int pull_to_refresh_pull_label=0x7f080000;
        public static final int pull_to_refresh_refreshing_label=0x7f080002;
        public static final int pull_to_refresh_release_label=0x7f080001;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f080003;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f080004;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f080005;
        public static final int pull_to_refresh_footer_release_label=0x7f080006;
        public static final int pull_to_refresh_footer_pull_label=0x7f080007;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f080008;
        public static final int xlistview_header_hint_normal=0x7f08001e;
        public static final int xlistview_header_hint_ready=0x7f08001f;
        public static final int xlistview_header_hint_loading=0x7f080020;
        public static final int xlistview_header_last_time=0x7f080021;
        public static final int xlistview_footer_hint_normal=0x7f080022;
        public static final int xlistview_footer_hint_ready=0x7f080023;
        public static final int VideoView_error_title=0x7f080019;
        public static final int VideoView_error_text_invalid_progressive_playback=0x7f08001a;
        public static final int VideoView_error_text_unknown=0x7f08001b;
        public static final int VideoView_error_button=0x7f08001c;
        public static final int mediacontroller_play_pause=0x7f08001d;
        public static final int video_layout_loading=0x7f080017;
        public static final int video_layout_before_loading=0x7f080018;
        public static final int file_delete=0x7f080015;
        public static final int file_delete_confirm=0x7f080016;
        public static final int about_yz=0x7f080024;
        public static final int about_yz_descrip1=0x7f080025;
        public static final int about_yz_descrip2=0x7f080026;
        public static final int about_yz_descrip3=0x7f080027;
        public static final int about_yz_descrip4=0x7f080028;
        public static final int aout_yz_version=0x7f080029;
        public static final int abou_yz_only=0x7f08002a;
        public static final int abou_temobi_only=0x7f08002b;
        public static final int about_yz_belong=0x7f08002c;
        public static final int first_loding_noresources=0x7f08002d;
        public static final int login_is_first_show1=0x7f08002e;
        public static final int login_is_first_show2=0x7f08002f;
        public static final int title_file=0x7f08000d;
        public static final int title_online=0x7f08000e;
        public static final int title=0x7f080030;
        public static final int player_back=0x7f080031;
        public static final int dlna_player_status=0x7f080033;
        public static final int dlna_controlpoint=0x7f080032;
        public static final int definition_dlna_sd=0x7f080034;
        public static final int definition_dlna_hd=0x7f080035;
        public static final int definition_dlna_shd=0x7f080036;
        public static final int definition_dlna_bd=0x7f080037;
        public static final int file_oper=0x7f080011;
        public static final int file_rename=0x7f080012;
        public static final int file_rename_failed=0x7f080013;
        public static final int file_rename_exists=0x7f080014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
