package io.card.payment;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int buttonSize = 2130903148;
        public static final int circleCrop = 2130903190;
        public static final int colorScheme = 2130903224;
        public static final int font = 2130903355;
        public static final int fontProviderAuthority = 2130903357;
        public static final int fontProviderCerts = 2130903358;
        public static final int fontProviderFetchStrategy = 2130903359;
        public static final int fontProviderFetchTimeout = 2130903360;
        public static final int fontProviderPackage = 2130903361;
        public static final int fontProviderQuery = 2130903362;
        public static final int fontStyle = 2130903364;
        public static final int fontWeight = 2130903366;
        public static final int imageAspectRatio = 2130903397;
        public static final int imageAspectRatioAdjust = 2130903398;
        public static final int scopeUris = 2130903622;
    }

    public static final class bool {
        private bool() {}

        public static final int abc_action_bar_embed_tabs = 2130968576;
    }

    public static final class color {
        private color() {}

        public static final int common_google_signin_btn_text_dark = 2131034182;
        public static final int common_google_signin_btn_text_dark_default = 2131034183;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034184;
        public static final int common_google_signin_btn_text_dark_focused = 2131034185;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034186;
        public static final int common_google_signin_btn_text_light = 2131034187;
        public static final int common_google_signin_btn_text_light_default = 2131034188;
        public static final int common_google_signin_btn_text_light_disabled = 2131034189;
        public static final int common_google_signin_btn_text_light_focused = 2131034190;
        public static final int common_google_signin_btn_text_light_pressed = 2131034191;
        public static final int common_google_signin_btn_tint = 2131034192;
        public static final int notification_action_color_filter = 2131034334;
        public static final int notification_icon_bg_color = 2131034335;
        public static final int notification_material_background_media_default_color = 2131034336;
        public static final int primary_text_default_material_dark = 2131034342;
        public static final int ripple_material_light = 2131034347;
        public static final int secondary_text_default_material_dark = 2131034348;
        public static final int secondary_text_default_material_light = 2131034349;
    }

    public static final class dimen {
        private dimen() {}

        public static final int compat_button_inset_horizontal_material = 2131099753;
        public static final int compat_button_inset_vertical_material = 2131099754;
        public static final int compat_button_padding_horizontal_material = 2131099755;
        public static final int compat_button_padding_vertical_material = 2131099756;
        public static final int compat_control_corner_material = 2131099757;
        public static final int notification_action_icon_size = 2131099927;
        public static final int notification_action_text_size = 2131099928;
        public static final int notification_big_circle_margin = 2131099929;
        public static final int notification_content_margin_start = 2131099930;
        public static final int notification_large_icon_height = 2131099931;
        public static final int notification_large_icon_width = 2131099932;
        public static final int notification_main_column_padding_top = 2131099933;
        public static final int notification_media_narrow_margin = 2131099934;
        public static final int notification_right_icon_size = 2131099935;
        public static final int notification_right_side_padding_top = 2131099936;
        public static final int notification_small_icon_background_padding = 2131099937;
        public static final int notification_small_icon_size_as_large = 2131099938;
        public static final int notification_subtext_size = 2131099939;
        public static final int notification_top_pad = 2131099940;
        public static final int notification_top_pad_large_text = 2131099941;
    }

    public static final class drawable {
        private drawable() {}

        public static final int cio_card_io_logo = 2131165302;
        public static final int cio_ic_amex = 2131165303;
        public static final int cio_ic_discover = 2131165304;
        public static final int cio_ic_jcb = 2131165305;
        public static final int cio_ic_mastercard = 2131165306;
        public static final int cio_ic_paypal_monogram = 2131165307;
        public static final int cio_ic_visa = 2131165308;
        public static final int cio_paypal_logo = 2131165309;
        public static final int common_full_open_on_phone = 2131165329;
        public static final int common_google_signin_btn_icon_dark = 2131165330;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165331;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165332;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165333;
        public static final int common_google_signin_btn_icon_disabled = 2131165334;
        public static final int common_google_signin_btn_icon_light = 2131165335;
        public static final int common_google_signin_btn_icon_light_focused = 2131165336;
        public static final int common_google_signin_btn_icon_light_normal = 2131165337;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165338;
        public static final int common_google_signin_btn_text_dark = 2131165339;
        public static final int common_google_signin_btn_text_dark_focused = 2131165340;
        public static final int common_google_signin_btn_text_dark_normal = 2131165341;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165342;
        public static final int common_google_signin_btn_text_disabled = 2131165343;
        public static final int common_google_signin_btn_text_light = 2131165344;
        public static final int common_google_signin_btn_text_light_focused = 2131165345;
        public static final int common_google_signin_btn_text_light_normal = 2131165346;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165347;
        public static final int googleg_disabled_color_18 = 2131165357;
        public static final int googleg_standard_color_18 = 2131165358;
        public static final int notification_action_background = 2131165509;
        public static final int notification_bg = 2131165511;
        public static final int notification_bg_low = 2131165512;
        public static final int notification_bg_low_normal = 2131165513;
        public static final int notification_bg_low_pressed = 2131165514;
        public static final int notification_bg_normal = 2131165515;
        public static final int notification_bg_normal_pressed = 2131165516;
        public static final int notification_icon_background = 2131165517;
        public static final int notification_template_icon_bg = 2131165518;
        public static final int notification_template_icon_low_bg = 2131165519;
        public static final int notification_tile_bg = 2131165520;
        public static final int notify_panel_notification_icon_bg = 2131165521;
    }

    public static final class id {
        private id() {}

        public static final int action0 = 2131230764;
        public static final int action_container = 2131230772;
        public static final int action_divider = 2131230776;
        public static final int action_image = 2131230778;
        public static final int action_text = 2131230785;
        public static final int actions = 2131230786;
        public static final int adjust_height = 2131230791;
        public static final int adjust_width = 2131230792;
        public static final int async = 2131230799;
        public static final int auto = 2131230800;
        public static final int blocking = 2131230821;
        public static final int cancel_action = 2131230948;
        public static final int chronometer = 2131230993;
        public static final int dark = 2131231031;
        public static final int end_padder = 2131231068;
        public static final int forever = 2131231086;
        public static final int icon = 2131231116;
        public static final int icon_group = 2131231119;
        public static final int icon_only = 2131231120;
        public static final int info = 2131231211;
        public static final int italic = 2131231214;
        public static final int light = 2131231728;
        public static final int line1 = 2131231732;
        public static final int line3 = 2131231733;
        public static final int media_actions = 2131231752;
        public static final int none = 2131231798;
        public static final int normal = 2131231799;
        public static final int notification_background = 2131231809;
        public static final int notification_main_column = 2131231810;
        public static final int notification_main_column_container = 2131231811;
        public static final int right_icon = 2131231880;
        public static final int right_side = 2131231881;
        public static final int standard = 2131231948;
        public static final int status_bar_latest_event_content = 2131231952;
        public static final int text = 2131231981;
        public static final int text2 = 2131231982;
        public static final int time = 2131231996;
        public static final int title = 2131231997;
        public static final int wide = 2131232173;
    }

    public static final class integer {
        private integer() {}

        public static final int cancel_button_image_alpha = 2131296260;
        public static final int google_play_services_version = 2131296264;
        public static final int status_bar_notification_info_maxnum = 2131296274;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_action = 2131427509;
        public static final int notification_action_tombstone = 2131427510;
        public static final int notification_media_action = 2131427511;
        public static final int notification_media_cancel_action = 2131427512;
        public static final int notification_template_big_media = 2131427513;
        public static final int notification_template_big_media_custom = 2131427514;
        public static final int notification_template_big_media_narrow = 2131427515;
        public static final int notification_template_big_media_narrow_custom = 2131427516;
        public static final int notification_template_custom_big = 2131427517;
        public static final int notification_template_icon_group = 2131427518;
        public static final int notification_template_lines_media = 2131427519;
        public static final int notification_template_media = 2131427520;
        public static final int notification_template_media_custom = 2131427521;
        public static final int notification_template_part_chronometer = 2131427522;
        public static final int notification_template_part_time = 2131427523;
    }

    public static final class string {
        private string() {}

        public static final int cio_SSMOBILE_OCR_CARD_GENERAL_BTN_TITLE_MANUAL_ENTRY = 2131755270;
        public static final int cio_SSMOBILE_OCR_CARD_LBL_INSTRUCTION = 2131755271;
        public static final int cio_SSMOBILE_OCR_CARD_NAVIGATION_TITLE_OCR = 2131755272;
        public static final int cio_SSMOBILE_OCR_CARD_SS_LBL_AGREEMENT = 2131755273;
        public static final int cio_SSMOBILE_OCR_CARD_SS_LBL_POWERED_BY = 2131755274;
        public static final int common_google_play_services_enable_button = 2131755300;
        public static final int common_google_play_services_enable_text = 2131755301;
        public static final int common_google_play_services_enable_title = 2131755302;
        public static final int common_google_play_services_install_button = 2131755303;
        public static final int common_google_play_services_install_text = 2131755304;
        public static final int common_google_play_services_install_title = 2131755305;
        public static final int common_google_play_services_notification_channel_name = 2131755306;
        public static final int common_google_play_services_notification_ticker = 2131755307;
        public static final int common_google_play_services_unknown_issue = 2131755308;
        public static final int common_google_play_services_unsupported_text = 2131755309;
        public static final int common_google_play_services_update_button = 2131755310;
        public static final int common_google_play_services_update_text = 2131755311;
        public static final int common_google_play_services_update_title = 2131755312;
        public static final int common_google_play_services_updating_text = 2131755313;
        public static final int common_google_play_services_wear_update_text = 2131755314;
        public static final int common_open_on_phone = 2131755315;
        public static final int common_signin_button_text = 2131755316;
        public static final int common_signin_button_text_long = 2131755317;
        public static final int status_bar_notification_info_overflow = 2131755671;
    }

    public static final class style {
        private style() {}

        public static final int TextAppearance_Compat_Notification = 2131820891;
        public static final int TextAppearance_Compat_Notification_Info = 2131820892;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820893;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820894;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820895;
        public static final int TextAppearance_Compat_Notification_Media = 2131820896;
        public static final int TextAppearance_Compat_Notification_Time = 2131820897;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820898;
        public static final int TextAppearance_Compat_Notification_Title = 2131820899;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820900;
        public static final int Widget_Compat_NotificationActionContainer = 2131821120;
        public static final int Widget_Compat_NotificationActionText = 2131821121;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] FontFamily = {2130903357, 2130903358, 2130903359, 2130903360, 2130903361, 2130903362, 2130903363};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130903355, 2130903364, 2130903365, 2130903366, 2130903795};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] LoadingImageView = {2130903190, 2130903397, 2130903398};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130903148, 2130903224, 2130903622};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
