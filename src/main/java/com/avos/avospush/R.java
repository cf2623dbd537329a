package com.avos.avospush;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 0x7f0400e8;
        public static final int fontProviderAuthority = 0x7f0400ea;
        public static final int fontProviderCerts = 0x7f0400eb;
        public static final int fontProviderFetchStrategy = 0x7f0400ec;
        public static final int fontProviderFetchTimeout = 0x7f0400ed;
        public static final int fontProviderPackage = 0x7f0400ee;
        public static final int fontProviderQuery = 0x7f0400ef;
        public static final int fontStyle = 0x7f0400f0;
        public static final int fontWeight = 0x7f0400f2;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f060084;
        public static final int notification_icon_bg_color = 0x7f060085;
        public static final int notification_material_background_media_default_color = 0x7f060086;
        public static final int primary_text_default_material_dark = 0x7f06008e;
        public static final int ripple_material_light = 0x7f060093;
        public static final int secondary_text_default_material_dark = 0x7f060094;
        public static final int secondary_text_default_material_light = 0x7f060095;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07004e;
        public static final int compat_button_inset_vertical_material = 0x7f07004f;
        public static final int compat_button_padding_horizontal_material = 0x7f070050;
        public static final int compat_button_padding_vertical_material = 0x7f070051;
        public static final int compat_control_corner_material = 0x7f070052;
        public static final int notification_action_icon_size = 0x7f0700e8;
        public static final int notification_action_text_size = 0x7f0700e9;
        public static final int notification_big_circle_margin = 0x7f0700ea;
        public static final int notification_content_margin_start = 0x7f0700eb;
        public static final int notification_large_icon_height = 0x7f0700ec;
        public static final int notification_large_icon_width = 0x7f0700ed;
        public static final int notification_main_column_padding_top = 0x7f0700ee;
        public static final int notification_media_narrow_margin = 0x7f0700ef;
        public static final int notification_right_icon_size = 0x7f0700f0;
        public static final int notification_right_side_padding_top = 0x7f0700f1;
        public static final int notification_small_icon_background_padding = 0x7f0700f2;
        public static final int notification_small_icon_size_as_large = 0x7f0700f3;
        public static final int notification_subtext_size = 0x7f0700f4;
        public static final int notification_top_pad = 0x7f0700f5;
        public static final int notification_top_pad_large_text = 0x7f0700f6;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f0800f8;
        public static final int notification_bg = 0x7f0800f9;
        public static final int notification_bg_low = 0x7f0800fa;
        public static final int notification_bg_low_normal = 0x7f0800fb;
        public static final int notification_bg_low_pressed = 0x7f0800fc;
        public static final int notification_bg_normal = 0x7f0800fd;
        public static final int notification_bg_normal_pressed = 0x7f0800fe;
        public static final int notification_icon_background = 0x7f0800ff;
        public static final int notification_template_icon_bg = 0x7f080100;
        public static final int notification_template_icon_low_bg = 0x7f080101;
        public static final int notification_tile_bg = 0x7f080102;
        public static final int notify_panel_notification_icon_bg = 0x7f080103;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 0x7f090006;
        public static final int action_container = 0x7f09000e;
        public static final int action_divider = 0x7f090010;
        public static final int action_image = 0x7f090011;
        public static final int action_text = 0x7f090017;
        public static final int actions = 0x7f090018;
        public static final int async = 0x7f090131;
        public static final int blocking = 0x7f090135;
        public static final int cancel_action = 0x7f090138;
        public static final int chronometer = 0x7f090159;
        public static final int end_padder = 0x7f0901f3;
        public static final int forever = 0x7f0901fe;
        public static final int icon = 0x7f090214;
        public static final int icon_group = 0x7f090215;
        public static final int info = 0x7f09021c;
        public static final int italic = 0x7f09022e;
        public static final int line1 = 0x7f0902c5;
        public static final int line3 = 0x7f0902c6;
        public static final int media_actions = 0x7f0902d2;
        public static final int normal = 0x7f0902df;
        public static final int notification_background = 0x7f0902e0;
        public static final int notification_main_column = 0x7f0902e1;
        public static final int notification_main_column_container = 0x7f0902e2;
        public static final int right_icon = 0x7f09030d;
        public static final int right_side = 0x7f09030e;
        public static final int status_bar_latest_event_content = 0x7f09033a;
        public static final int text = 0x7f090342;
        public static final int text2 = 0x7f090344;
        public static final int time = 0x7f09034e;
        public static final int title = 0x7f09034f;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 0x7f0c00b6;
        public static final int notification_action_tombstone = 0x7f0c00b7;
        public static final int notification_media_action = 0x7f0c00b8;
        public static final int notification_media_cancel_action = 0x7f0c00b9;
        public static final int notification_template_big_media = 0x7f0c00ba;
        public static final int notification_template_big_media_custom = 0x7f0c00bb;
        public static final int notification_template_big_media_narrow = 0x7f0c00bc;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c00bd;
        public static final int notification_template_custom_big = 0x7f0c00be;
        public static final int notification_template_icon_group = 0x7f0c00bf;
        public static final int notification_template_lines_media = 0x7f0c00c0;
        public static final int notification_template_media = 0x7f0c00c1;
        public static final int notification_template_media_custom = 0x7f0c00c2;
        public static final int notification_template_part_chronometer = 0x7f0c00c3;
        public static final int notification_template_part_time = 0x7f0c00c4;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 0x7f1000ca;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f110123;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f110124;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f110125;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f110126;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f110127;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f110128;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f110129;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f11012a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f11012b;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f11012c;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1101d3;
        public static final int Widget_Compat_NotificationActionText = 0x7f1101d4;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int[] FontFamily = {
                0x7f0400ea, 0x7f0400eb, 0x7f0400ec, 0x7f0400ed,
                0x7f0400ee, 0x7f0400ef
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
                0x01010570, 0x7f0400e8, 0x7f0400f0, 0x7f0400f1,
                0x7f0400f2, 0x7f040244
        };

        private styleable() {
        }
    }
}
