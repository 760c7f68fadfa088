package com.syvoria.screenfilter;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        public static final int barColor=0x7f010003;
        public static final int barWeight=0x7f010002;
        public static final int border_color=0x7f01000b;
        public static final int border_width=0x7f01000c;
        public static final int connectingLineColor=0x7f010005;
        public static final int connectingLineWeight=0x7f010004;
        public static final int square_size=0x7f01000d;
        public static final int thumbColorNormal=0x7f010009;
        public static final int thumbColorPressed=0x7f01000a;
        public static final int thumbImageNormal=0x7f010007;
        public static final int thumbImagePressed=0x7f010008;
        public static final int thumbRadius=0x7f010006;
        public static final int tickCount=0x7f010000;
        public static final int tickHeight=0x7f010001;
    };
    public static final class color {
        public static final int error_message = 0x7f050000;
        public static final int warning_message = 0x7f050001;
    };
    public static final class dimen {
        public static final int color_picker_dialog_width=0x7f06000d;
        public static final int filter_preview_horizontal=0x7f060008;
        public static final int filter_preview_vertical=0x7f060009;
        public static final int filter_preview_vertical_big=0x7f06000a;
        public static final int help_horizontal_item=0x7f06000c;
        public static final int margin_activity_horizontal=0x7f060000;
        public static final int margin_activity_vertical=0x7f060001;
        public static final int margin_dialog=0x7f060002;
        public static final int simple_margin=0x7f060003;
        public static final int small_margin=0x7f060004;
        public static final int small_height=0x7f06000b;
        public static final int setting_button_height=0x7f060007;
        public static final int setting_row_height=0x7f060005;
        public static final int setting_row_indent=0x7f060006;
    };
    public static final class drawable {
        public static final int bottom_line=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_stat=0x7f020002;
        public static final int seek_thumb_normal=0x7f020003;
        public static final int seek_thumb_pressed=0x7f020004;
        public static final int shortcut_toggle_both=0x7f020005;
        public static final int shortcut_toggle_both_linked=0x7f020006;
        public static final int shortcut_toggle_color=0x7f020007;
        public static final int shortcut_toggle_dim=0x7f020008;
    };
    public static final class id {
        public static final int about_author=0x7f090001;
        public static final int about_libs=0x7f090004;
        public static final int about_title=0x7f090000;
        public static final int about_translation=0x7f090002;
        public static final int about_translator=0x7f090003;
        public static final int bCancel=0x7f09001d;
        public static final int bDumpViewHierarchy=0x7f09004b;
        public static final int bOk=0x7f09001e;
        public static final int bSetDefault=0x7f090023;
        public static final int bSetDefaultColor=0x7f09002e;
        public static final int bSetRange=0x7f090026;
        public static final int cbAgree=0x7f09003c;
        public static final int cbCustomColor=0x7f090035;
        public static final int cbCustomDim=0x7f090031;
        public static final int cbDebugLog=0x7f09004a;
        public static final int cbHideInactive=0x7f090042;
        public static final int cbLinkState=0x7f090034;
        public static final int cbNoHWButtonLight=0x7f090049;
        public static final int cbRTPreview=0x7f09001c;
        public static final int cbShowInNotif=0x7f090043;
        public static final int cbShowInQuickSettings=0x7f090044;
        public static final int cbShowToolbox=0x7f090041;
        public static final int cbToolboxBG=0x7f090045;
        public static final int cbToolboxTint=0x7f090047;
        public static final int cvColor1=0x7f090012;
        public static final int cvColor2=0x7f09001a;
        public static final int cvDefaultColor=0x7f09002d;
        public static final int cvSetColor=0x7f09002b;
        public static final int cvToolboxBG=0x7f090046;
        public static final int cvToolboxTint=0x7f090048;
        public static final int etValue=0x7f09003e;
        public static final int filterMax=0x7f09003b;
        public static final int filterMin=0x7f09003a;
        public static final int filterPreview=0x7f090037;
        public static final int ibToolboxSettings=0x7f090040;
        public static final int llBlue=0x7f090018;
        public static final int llColor=0x7f090036;
        public static final int llDim=0x7f090032;
        public static final int llGreen=0x7f090016;
        public static final int llRed=0x7f090014;
        public static final int lvList=0x7f09004c;
        public static final int menu_cancel=0x7f09004d;
        public static final int menu_help=0x7f09004f;
        public static final int menu_save=0x7f09004e;
        public static final int pager=0x7f090038;
        public static final int rbRange=0x7f090039;
        public static final int sColor=0x7f090033;
        public static final int sDim=0x7f090030;
        public static final int sEnable=0x7f09001f;
        public static final int sEnableColor=0x7f090027;
        public static final int sbColorIntensity=0x7f090029;
        public static final int sbTransparency=0x7f090021;
        public static final int trAlpha=0x7f09000f;
        public static final int trTemperature=0x7f090005;
        public static final int tvAlpha=0x7f090011;
        public static final int tvBlue=0x7f090019;
        public static final int tvColor=0x7f09002a;
        public static final int tvColorIntensity=0x7f090028;
        public static final int tvDefault=0x7f090022;
        public static final int tvDefaultColor=0x7f09002c;
        public static final int tvGreen=0x7f090017;
        public static final int tvHex1=0x7f090013;
        public static final int tvHex2=0x7f09001b;
        public static final int tvHue=0x7f09000a;
        public static final int tvLegend=0x7f09003d;
        public static final int tvMax=0x7f090025;
        public static final int tvMin=0x7f090024;
        public static final int tvNoService=0x7f09002f;
        public static final int tvNotSupported=0x7f09003f;
        public static final int tvRed=0x7f090015;
        public static final int tvSaturation=0x7f09000c;
        public static final int tvTemperature=0x7f090008;
        public static final int tvTemperatureLabel=0x7f090006;
        public static final int tvTransparency=0x7f090020;
        public static final int tvValue=0x7f09000e;
        public static final int vbAlpha=0x7f090010;
        public static final int vbHue=0x7f090009;
        public static final int vbSaturation=0x7f09000b;
        public static final int vbTemperature=0x7f090007;
        public static final int vbValue=0x7f09000d;
    };
    public static final class layout {
        public static final int about_fragment=0x7f030000;
        public static final int color_picker_dialog=0x7f030001;
        public static final int filter_settings_fragment=0x7f030002;
        public static final int help_fragment=0x7f030003;
        public static final int locale_edit_activity=0x7f030004;
        public static final int main_activity=0x7f030005;
        public static final int minmax_dialog=0x7f030006;
        public static final int number_input_dialog=0x7f030007;
        public static final int settings_fragment=0x7f030008;
        public static final int shortcut_activity=0x7f030009;
    };
    public static final class menu {
        public static final int locale_edit=0x7f080000;
        public static final int main=0x7f080001;
    };
    public static final class string {
        public static final int about_author=0x7f07000f;
        public static final int about_libraries=0x7f070014;
        public static final int about_libs=0x7f070004;
        public static final int about_source=0x7f070013;
        public static final int about_source_link=0x7f070003;
        public static final int about_thread=0x7f070012;
        public static final int about_thread_link=0x7f070002;
        public static final int about_translation=0x7f070010;
        public static final int about_translator=0x7f070011;
        public static final int app_name=0x7f070000;
        public static final int change=0x7f07001c;
        public static final int color=0x7f07001e;
        public static final int color_filter=0x7f070017;
        public static final int cp_alpha=0x7f070033;
        public static final int cp_alpha_label=0x7f070009;
        public static final int cp_arrow_down=0x7f07000d;
        public static final int cp_blue=0x7f070036;
        public static final int cp_blue_label=0x7f07000c;
        public static final int cp_green=0x7f070035;
        public static final int cp_green_label=0x7f07000b;
        public static final int cp_hue=0x7f070030;
        public static final int cp_hue_label=0x7f070006;
        public static final int cp_red=0x7f070034;
        public static final int cp_red_label=0x7f07000a;
        public static final int cp_saturation=0x7f070031;
        public static final int cp_saturation_label=0x7f070007;
        public static final int cp_temperature_label=0x7f070005;
        public static final int cp_value=0x7f070032;
        public static final int cp_value_label=0x7f070008;
        public static final int customize=0x7f07002a;
        public static final int default_value=0x7f070020;
        public static final int dim_filter=0x7f070016;
        public static final int disable=0x7f070023;
        public static final int do_nothing=0x7f070029;
        public static final int donotchange=0x7f070021;
        public static final int double_tap=0x7f07002b;
        public static final int enable=0x7f070022;
        public static final int fatal_error=0x7f07003e;
        public static final int filter_off=0x7f070015;
        public static final int help=0x7f070050;
        public static final int help_default_color=0x7f070055;
        public static final int help_default_dim=0x7f070054;
        public static final int help_open_activity=0x7f070051;
        public static final int help_store_default=0x7f070057;
        public static final int help_toggle_color=0x7f070053;
        public static final int help_toggle_dim=0x7f070052;
        public static final int help_use_default=0x7f070056;
        public static final int intensity=0x7f07001d;
        public static final int locale_app_name=0x7f070001;
        public static final int long_press=0x7f07002d;
        public static final int max_transparency=0x7f07001a;
        public static final int menu_about=0x7f07003f;
        public static final int menu_filters=0x7f070040;
        public static final int menu_settings=0x7f070041;
        public static final int min_transparency=0x7f070019;
        public static final int no_service=0x7f07003d;
        public static final int not_supported=0x7f07003a;
        public static final int not_supported_by_rom=0x7f07003b;
        public static final int number_picker_legend=0x7f070037;
        public static final int set=0x7f07001b;
        public static final int temperature=0x7f07001f;
        public static final int transparency=0x7f070018;
        public static final int transparency_range=0x7f070038;
        public static final int warn_min_transparency=0x7f070039;
        public static final int wrong_version=0x7f07003c;
        public static final int xposed_description=0x7f07000e;
        public static final int please_reboot=0x7f07004f;
        public static final int settings_debug=0x7f07004d;
        public static final int settings_debug_log=0x7f07004e;
        public static final int settings_disable_hw_button_light=0x7f07004b;
        public static final int settings_enable_boot=0x7f07004c;
        public static final int settings_hide_toolbox=0x7f070044;
        public static final int settings_link_filters=0x7f07004a;
        public static final int settings_other=0x7f070049;
        public static final int settings_show_toolbox=0x7f070043;
        public static final int settings_show_toolbox_notification=0x7f070045;
        public static final int settings_show_toolbox_quicksettings=0x7f070046;
        public static final int settings_toolbox=0x7f070042;
        public static final int settings_toolbox_background=0x7f070047;
        public static final int settings_toolbox_tint=0x7f070048;
        public static final int toggle=0x7f070024;
        public static final int toggle_dim=0x7f070025;
        public static final int toggle_color=0x7f070026;
        public static final int toggle_both_linked=0x7f070027;
        public static final int toggle_both=0x7f070028;
        public static final int simple_press=0x7f07002c;
        public static final int realtime_preview=0x7f07002e;
        public static final int realtime_preview_warn=0x7f07002f;
    };
    public static final class style {
        public static final int AppBaseTheme=0x7f040000;
        public static final int AppTheme=0x7f040001;
        public static final int DialogTheme=0x7f040002;
    };
    public static final class styleable {
        /** Attributes that can be used with a ColorView
           @see #ColorView_border_color
           @see #ColorView_border_width
           @see #ColorView_square_size
         */
        public static final int[] ColorView = {
            0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int ColorView_border_color = 0;
        public static final int ColorView_border_width = 1;
        public static final int ColorView_square_size = 2;
        /** Attributes that can be used with a RangeBar
           @see #RangeBar_barColor
           @see #RangeBar_barWeight
           @see #RangeBar_connectingLineColor
           @see #RangeBar_connectingLineWeight
           @see #RangeBar_thumbColorNormal
           @see #RangeBar_thumbColorPressed
           @see #RangeBar_thumbImageNormal
           @see #RangeBar_thumbImagePressed
           @see #RangeBar_thumbRadius
           @see #RangeBar_tickCount
           @see #RangeBar_tickHeight
         */
        public static final int[] RangeBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a
        };
        public static final int RangeBar_barColor = 3;
        public static final int RangeBar_barWeight = 2;
        public static final int RangeBar_connectingLineColor = 5;
        public static final int RangeBar_connectingLineWeight = 4;
        public static final int RangeBar_thumbColorNormal = 9;
        public static final int RangeBar_thumbColorPressed = 10;
        public static final int RangeBar_thumbImageNormal = 7;
        public static final int RangeBar_thumbImagePressed = 8;
        public static final int RangeBar_thumbRadius = 6;
        public static final int RangeBar_tickCount = 0;
        public static final int RangeBar_tickHeight = 1;
    };
}
