package com.pridalio.android.gamebase.base;

public final class R {
    private R() {}

    public static final class id {
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int activity_get_permissions = 2131165210;
        public static final int async = 2131165216;
        public static final int back_button;
        public static final int back_button_image;
        public static final int blocking = 2131165222;
        public static final int chronometer = 2131165231;
        public static final int close_button;
        public static final int close_button_image;
        public static final int forever = 2131165259;
        public static final int icon = 2131165262;
        public static final int icon_group = 2131165263;
        public static final int info = 2131165267;
        public static final int italic = 2131165269;
        public static final int line1 = 2131165273;
        public static final int line3 = 2131165274;
        public static final int navigation_bar;
        public static final int normal = 2131165286;
        public static final int notification_background = 2131165298;
        public static final int notification_icon = 2131165287;
        public static final int notification_info = 2131165288;
        public static final int notification_line1 = 2131165289;
        public static final int notification_line3 = 2131165290;
        public static final int notification_main_column = 2131165299;
        public static final int notification_main_column_container = 2131165300;
        public static final int notification_progress = 2131165291;
        public static final int notification_remoteview_background = 2131165292;
        public static final int notification_right_icon = 2131165293;
        public static final int notification_text = 2131165294;
        public static final int notification_text2 = 2131165295;
        public static final int notification_time = 2131165296;
        public static final int notification_title = 2131165297;
        public static final int right_icon = 2131165309;
        public static final int right_side = 2131165310;
        public static final int status_bar_latest_event_content = 2131165337;
        public static final int tag_transition_group = 2131165341;
        public static final int text = 2131165342;
        public static final int text2 = 2131165343;
        public static final int time = 2131165346;
        public static final int title = 2131165347;
        public static final int title_view;
        public static final int webview;

        static {
            back_button = 2131165219;
            back_button_image = 2131165220;
            close_button = 2131165232;
            close_button_image = 2131165233;
            navigation_bar = 2131165282;
            title_view = 2131165350;
            webview = 2131165357;
        }

        private id() {}
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamily = {2130837646, 2130837647, 2130837648, 2130837649, 2130837650, 2130837651};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130837644, 2130837652, 2130837653};

        private styleable() {}
    }

    public static final class drawable {
        public static final int gamebase_webview_browser_back_button = 2131099779;
        public static final int gamebase_webview_browser_close_button = 2131099780;
        public static final int notification_action_background = 2131099792;
        public static final int notification_bg = 2131099793;
        public static final int notification_bg_low = 2131099794;
        public static final int notification_bg_low_normal = 2131099795;
        public static final int notification_bg_low_pressed = 2131099796;
        public static final int notification_bg_normal = 2131099797;
        public static final int notification_bg_normal_pressed = 2131099798;
        public static final int notification_icon_background = 2131099799;
        public static final int notification_template_icon_bg = 2131099800;
        public static final int notification_template_icon_low_bg = 2131099801;
        public static final int notification_tile_bg = 2131099802;
        public static final int notify_panel_notification_icon_bg = 2131099803;

        private drawable() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968671;
        public static final int notification_icon_bg_color = 2130968672;
        public static final int ripple_material_light = 2130968685;
        public static final int secondary_text_default_material_light = 2130968687;

        private color() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230725;

        private integer() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034205;
        public static final int compat_button_inset_vertical_material = 2131034206;
        public static final int compat_button_padding_horizontal_material = 2131034207;
        public static final int compat_button_padding_vertical_material = 2131034208;
        public static final int compat_control_corner_material = 2131034209;
        public static final int notification_action_icon_size = 2131034219;
        public static final int notification_action_text_size = 2131034220;
        public static final int notification_big_circle_margin = 2131034221;
        public static final int notification_content_margin_start = 2131034222;
        public static final int notification_large_icon_height = 2131034223;
        public static final int notification_large_icon_width = 2131034224;
        public static final int notification_main_column_padding_top = 2131034225;
        public static final int notification_media_narrow_margin = 2131034226;
        public static final int notification_right_icon_size = 2131034227;
        public static final int notification_right_side_padding_top = 2131034228;
        public static final int notification_small_icon_background_padding = 2131034229;
        public static final int notification_small_icon_size_as_large = 2131034230;
        public static final int notification_subtext_size = 2131034231;
        public static final int notification_top_pad = 2131034232;
        public static final int notification_top_pad_large_text = 2131034233;

        private dimen() {}
    }

    public static final class attr {
        public static final int font = 2130837644;
        public static final int fontProviderAuthority = 2130837646;
        public static final int fontProviderCerts = 2130837647;
        public static final int fontProviderFetchStrategy = 2130837648;
        public static final int fontProviderFetchTimeout = 2130837649;
        public static final int fontProviderPackage = 2130837650;
        public static final int fontProviderQuery = 2130837651;
        public static final int fontStyle = 2130837652;
        public static final int fontWeight = 2130837653;

        private attr() {}
    }

    public static final class raw {
        public static final int localizedstring = 2131361792;

        private raw() {}
    }

    public static final class layout {
        public static final int activity_get_permissions;
        public static final int activity_web_browser;
        public static final int activity_web_popup = 2131296285;
        public static final int notification_action = 2131296297;
        public static final int notification_action_tombstone = 2131296298;
        public static final int notification_template_custom_big = 2131296306;
        public static final int notification_template_icon_group = 2131296307;
        public static final int notification_template_part_chronometer = 2131296311;
        public static final int notification_template_part_time = 2131296312;
        public static final int push_remote_view_layout = 2131296313;

        static {
            activity_get_permissions = 2131296282;
            activity_web_browser = 2131296284;
        }

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131427357;
        public static final int status_bar_notification_info_overflow = 2131427405;

        private string() {}
    }

    public static final class style {
        public static final int GamebaseTheme = 2131493032;
        public static final int GamebaseTheme_Dialog = 2131493033;
        public static final int GamebaseTheme_Fullscreen = 2131493034;
        public static final int GamebaseTheme_Translucent = 2131493035;
        public static final int GamebaseTheme_Translucent_Fullscreen = 2131493036;
        public static final int TextAppearance_Compat_Notification = 2131493127;
        public static final int TextAppearance_Compat_Notification_Info = 2131493128;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493130;
        public static final int TextAppearance_Compat_Notification_Time = 2131493133;
        public static final int TextAppearance_Compat_Notification_Title = 2131493135;
        public static final int Widget_Compat_NotificationActionContainer = 2131493243;
        public static final int Widget_Compat_NotificationActionText = 2131493244;

        private style() {}
    }
}
