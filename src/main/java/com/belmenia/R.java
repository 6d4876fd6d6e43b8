package com.belmenia;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772282;
        public static final int circleCrop = 2130772228;
        public static final int colorScheme = 2130772283;
        public static final int imageAspectRatio = 2130772227;
        public static final int imageAspectRatioAdjust = 2130772226;
        public static final int scopeUris = 2130772284;
    }

    public static final class color {
        public static final int carnival_action_bar = 2131492887;
        public static final int carnival_status_bar = 2131492888;
        public static final int common_google_signin_btn_text_dark = 2131493047;
        public static final int common_google_signin_btn_text_dark_default = 2131492955;
        public static final int common_google_signin_btn_text_dark_disabled = 2131492956;
        public static final int common_google_signin_btn_text_dark_focused = 2131492957;
        public static final int common_google_signin_btn_text_dark_pressed = 2131492958;
        public static final int common_google_signin_btn_text_light = 2131493048;
        public static final int common_google_signin_btn_text_light_default = 2131492959;
        public static final int common_google_signin_btn_text_light_disabled = 2131492960;
        public static final int common_google_signin_btn_text_light_focused = 2131492961;
        public static final int common_google_signin_btn_text_light_pressed = 2131492962;
    }

    public static final class drawable {
        public static final int carnival_bg_notification = 2130837616;
        public static final int carnival_ic_refresh = 2130837617;
        public static final int carnival_shadow = 2130837618;
        public static final int common_full_open_on_phone = 2130837649;
        public static final int common_google_signin_btn_icon_dark = 2130837650;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837651;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837652;
        public static final int common_google_signin_btn_icon_light = 2130837655;
        public static final int common_google_signin_btn_icon_light_focused = 2130837656;
        public static final int common_google_signin_btn_icon_light_normal = 2130837657;
        public static final int common_google_signin_btn_text_dark = 2130837659;
        public static final int common_google_signin_btn_text_dark_focused = 2130837660;
        public static final int common_google_signin_btn_text_dark_normal = 2130837661;
        public static final int common_google_signin_btn_text_light = 2130837664;
        public static final int common_google_signin_btn_text_light_focused = 2130837665;
        public static final int common_google_signin_btn_text_light_normal = 2130837666;
    }

    public static final class id {
        public static final int adjust_height = 2131624019;
        public static final int adjust_width = 2131624020;
        public static final int auto = 2131623985;
        public static final int bodyTextView = 2131624130;
        public static final int dark = 2131624040;
        public static final int errorLayout = 2131624121;
        public static final int icon_only = 2131624037;
        public static final int interactionButton = 2131624131;
        public static final int light = 2131624041;
        public static final int menu_item_share = 2131624377;
        public static final int none = 2131623968;
        public static final int standard = 2131624038;
        public static final int thumbnailImageView = 2131624129;
        public static final int titleTextView = 2131624128;
        public static final int webView = 2131624120;
        public static final int wide = 2131624039;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131427338;
    }

    public static final class layout {
        public static final int carnival_activity_stream = 2130903074;
        public static final int carnival_view_message = 2130903076;
    }

    public static final class menu {
        public static final int message = 2131689475;
    }

    public static final class string {
        public static final int carnival_cancel = 2131165395;
        public static final int carnival_delete_message = 2131165396;
        public static final int carnival_delete_message_failed = 2131165397;
        public static final int carnival_delete_message_question = 2131165398;
        public static final int carnival_deleting_message = 2131165399;
        public static final int carnival_error_carnival_not_started = 2131165400;
        public static final int carnival_message = 2131165402;
        public static final int carnival_message_image = 2131165404;
        public static final int carnival_messages = 2131165405;
        public static final int carnival_ok = 2131165406;
        public static final int carnival_something_went_wrong = 2131165407;
        public static final int carnival_try_again = 2131165408;
        public static final int common_google_play_services_enable_button = 2131165226;
        public static final int common_google_play_services_enable_text = 2131165227;
        public static final int common_google_play_services_enable_title = 2131165228;
        public static final int common_google_play_services_install_button = 2131165229;
        public static final int common_google_play_services_install_title = 2131165231;
        public static final int common_google_play_services_notification_ticker = 2131165232;
        public static final int common_google_play_services_unknown_issue = 2131165233;
        public static final int common_google_play_services_unsupported_text = 2131165234;
        public static final int common_google_play_services_update_button = 2131165235;
        public static final int common_google_play_services_update_text = 2131165236;
        public static final int common_google_play_services_update_title = 2131165237;
        public static final int common_google_play_services_updating_text = 2131165238;
        public static final int common_google_play_services_wear_update_text = 2131165239;
        public static final int common_open_on_phone = 2131165240;
        public static final int common_signin_button_text = 2131165241;
        public static final int common_signin_button_text_long = 2131165242;
    }

    public static final class style {
        public static final int Carnival = 2131296393;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772226, 2130772227, 2130772228};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130772282, 2130772283, 2130772284};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
