package com.pridalio.android.gamebase;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 0x7f04005f;

    public static final int notification_icon_bg_color = 0x7f040060;

    public static final int ripple_material_light = 0x7f04006d;

    public static final int secondary_text_default_material_light = 0x7f04006f;
  }

  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 0x7f05005d;

    public static final int compat_button_inset_vertical_material = 0x7f05005e;

    public static final int compat_button_padding_horizontal_material = 0x7f05005f;

    public static final int compat_button_padding_vertical_material = 0x7f050060;

    public static final int compat_control_corner_material = 0x7f050061;

    public static final int notification_action_icon_size = 0x7f05006b;

    public static final int notification_action_text_size = 0x7f05006c;

    public static final int notification_big_circle_margin = 0x7f05006d;

    public static final int notification_content_margin_start = 0x7f05006e;

    public static final int notification_large_icon_height = 0x7f05006f;

    public static final int notification_large_icon_width = 0x7f050070;

    public static final int notification_main_column_padding_top = 0x7f050071;

    public static final int notification_media_narrow_margin = 0x7f050072;

    public static final int notification_right_icon_size = 0x7f050073;

    public static final int notification_right_side_padding_top = 0x7f050074;

    public static final int notification_small_icon_background_padding = 0x7f050075;

    public static final int notification_small_icon_size_as_large = 0x7f050076;

    public static final int notification_subtext_size = 0x7f050077;

    public static final int notification_top_pad = 0x7f050078;

    public static final int notification_top_pad_large_text = 0x7f050079;
  }

  public static final class drawable {
    private drawable() {}

    public static final int gamebase_webview_browser_back_button = 0x7f060083;

    public static final int gamebase_webview_browser_close_button = 0x7f060084;

    public static final int notification_action_background = 0x7f060090;

    public static final int notification_bg = 0x7f060091;

    public static final int notification_bg_low = 0x7f060092;

    public static final int notification_bg_low_normal = 0x7f060093;

    public static final int notification_bg_low_pressed = 0x7f060094;

    public static final int notification_bg_normal = 0x7f060095;

    public static final int notification_bg_normal_pressed = 0x7f060096;

    public static final int notification_icon_background = 0x7f060097;

    public static final int notification_template_icon_bg = 0x7f060098;

    public static final int notification_template_icon_low_bg = 0x7f060099;

    public static final int notification_tile_bg = 0x7f06009a;

    public static final int notify_panel_notification_icon_bg = 0x7f06009b;
  }

  public static final class id {
    private id() {}

    public static final int action_container = 0x7f07000e;

    public static final int action_divider = 0x7f070010;

    public static final int action_image = 0x7f070011;

    public static final int action_text = 0x7f070017;

    public static final int actions = 0x7f070018;

    public static final int activity_get_permissions = 0x7f07001a;

    public static final int async = 0x7f070020;

    public static final int back_button = 0x7f070023;

    public static final int back_button_image = 0x7f070024;

    public static final int blocking = 0x7f070026;

    public static final int chronometer = 0x7f07002f;

    public static final int close_button = 0x7f070030;

    public static final int close_button_image = 0x7f070031;

    public static final int forever = 0x7f07004b;

    public static final int icon = 0x7f07004e;

    public static final int icon_group = 0x7f07004f;

    public static final int info = 0x7f070053;

    public static final int italic = 0x7f070055;

    public static final int line1 = 0x7f070059;

    public static final int line3 = 0x7f07005a;

    public static final int navigation_bar = 0x7f070062;

    public static final int normal = 0x7f070066;

    public static final int notification_background = 0x7f070072;

    public static final int notification_icon = 0x7f070067;

    public static final int notification_info = 0x7f070068;

    public static final int notification_line1 = 0x7f070069;

    public static final int notification_line3 = 0x7f07006a;

    public static final int notification_main_column = 0x7f070073;

    public static final int notification_main_column_container = 0x7f070074;

    public static final int notification_progress = 0x7f07006b;

    public static final int notification_remoteview_background = 0x7f07006c;

    public static final int notification_right_icon = 0x7f07006d;

    public static final int notification_text = 0x7f07006e;

    public static final int notification_text2 = 0x7f07006f;

    public static final int notification_time = 0x7f070070;

    public static final int notification_title = 0x7f070071;

    public static final int right_icon = 0x7f07007d;

    public static final int right_side = 0x7f07007e;

    public static final int status_bar_latest_event_content = 0x7f070099;

    public static final int tag_transition_group = 0x7f07009d;

    public static final int text = 0x7f07009e;

    public static final int text2 = 0x7f07009f;

    public static final int time = 0x7f0700a2;

    public static final int title = 0x7f0700a3;

    public static final int title_view = 0x7f0700a6;

    public static final int webview = 0x7f0700ad;
  }

  public static final class integer {
    private integer() {}

    public static final int status_bar_notification_info_maxnum = 0x7f080005;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_get_permissions = 0x7f09001a;

    public static final int activity_web_browser = 0x7f09001c;

    public static final int activity_web_popup = 0x7f09001d;

    public static final int notification_action = 0x7f090029;

    public static final int notification_action_tombstone = 0x7f09002a;

    public static final int notification_template_custom_big = 0x7f090032;

    public static final int notification_template_icon_group = 0x7f090033;

    public static final int notification_template_part_chronometer = 0x7f090037;

    public static final int notification_template_part_time = 0x7f090038;

    public static final int push_remote_view_layout = 0x7f090039;
  }

  public static final class raw {
    private raw() {}

    public static final int localizedstring = 0x7f0a0000;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f0b001d;

    public static final int status_bar_notification_info_overflow = 0x7f0b004d;
  }

  public static final class style {
    private style() {}

    public static final int GamebaseTheme = 0x7f0c00a8;

    public static final int GamebaseTheme_Dialog = 0x7f0c00a9;

    public static final int GamebaseTheme_Fullscreen = 0x7f0c00aa;

    public static final int GamebaseTheme_Translucent = 0x7f0c00ab;

    public static final int GamebaseTheme_Translucent_Fullscreen = 0x7f0c00ac;

    public static final int TextAppearance_Compat_Notification = 0x7f0c0107;

    public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0108;

    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c010a;

    public static final int TextAppearance_Compat_Notification_Time = 0x7f0c010d;

    public static final int TextAppearance_Compat_Notification_Title = 0x7f0c010f;

    public static final int Widget_Compat_NotificationActionContainer = 0x7f0c017b;

    public static final int Widget_Compat_NotificationActionText = 0x7f0c017c;
  }

  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f030000;
  }

  public static final class attr {
    private attr() {}

    public static final int font = 0x7f02008c;

    public static final int fontProviderAuthority = 0x7f02008e;

    public static final int fontProviderCerts = 0x7f02008f;

    public static final int fontProviderFetchStrategy = 0x7f020090;

    public static final int fontProviderFetchTimeout = 0x7f020091;

    public static final int fontProviderPackage = 0x7f020092;

    public static final int fontProviderQuery = 0x7f020093;

    public static final int fontStyle = 0x7f020094;

    public static final int fontWeight = 0x7f020095;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = { 0x7f02008e, 0x7f02008f, 0x7f020090, 0x7f020091, 0x7f020092, 0x7f020093 };

    public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f, 0x7f02008c, 0x7f020094, 0x7f020095 };

    public static final int FontFamily_fontProviderAuthority = 0; // 0x00000000;

    public static final int FontFamily_fontProviderCerts = 1; // 0x00000001;

    public static final int FontFamily_fontProviderFetchStrategy = 2; // 0x00000002;

    public static final int FontFamily_fontProviderFetchTimeout = 3; // 0x00000003;

    public static final int FontFamily_fontProviderPackage = 4; // 0x00000004;

    public static final int FontFamily_fontProviderQuery = 5; // 0x00000005;

    public static final int FontFamilyFont_android_font = 0; // 0x00000000;

    public static final int FontFamilyFont_android_fontStyle = 2; // 0x00000002;

    public static final int FontFamilyFont_android_fontWeight = 1; // 0x00000001;

    public static final int FontFamilyFont_font = 3; // 0x00000003;

    public static final int FontFamilyFont_fontStyle = 4; // 0x00000004;

    public static final int FontFamilyFont_fontWeight = 5; // 0x00000005;
  }
}
