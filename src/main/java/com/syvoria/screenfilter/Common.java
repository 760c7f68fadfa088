package com.syvoria.screenfilter;

import android.graphics.Color;

public class Common {
    /** Application Name */
    public static final String  APP_NAME = "ScreenFilter";

    /** Application Package Name */
    public static final String  PACKAGE_NAME = "com.syvoria.screenfilter";

    /** Shared Preference File Name */
    public static final String  PREFERENCE_FILE = PACKAGE_NAME + "_preferences";

    /** Default minimum allowed transparency */
    public static final int     DEFAULT_MIN_TRANSPARENCY = 50;

    /** Default maximum allowed transparency */
    public static final int     DEFAULT_MAX_TRANSPARENCY = 200;

    /** Default transparency level */
    public static final int     DEFAULT_TRANSPARENCY = 125;

    /** Warning transparency level */
    public static final int     TRANSPARENCY_WARNING = 40;

    /** Lowest possible transparency level */
    public static final int     TRANSPARENCY_LOWEST = 5;

    /** Maximum gamma alpha channel value level */
    public static final char    COLOR_ALPHA_MAX = 150;


    /** Default toolbox preference */
    public static final boolean DEFAULT_TOOLBOX = true;

    /** Default hide toolbox while inactive */
    public static final boolean DEFAULT_TOOLBOX_HIDE = false;

    /** Default toolbox background enabled preference */
    public static final boolean DEFAULT_TOOLBOX_NO_BG = false;

    /** Default custom toolbox background color */
    public static final int     DEFAULT_TOOLBOX_BG = Color.BLACK;

    /** Default apply the toolbox tint on active icons only */
    public static final boolean DEFAULT_TOOLBOX_TINT_A = false;

    /** Default toolbox icon custom tint color */
    public static final int     DEFAULT_TOOLBOX_TINT = Color.WHITE;

    /** Default hardware button light feature */
    public static final boolean DEFAULT_NO_HWB_LIGHT = false;

    /** Default debug log preference */
    public static final boolean DEFAULT_DEBUG_LOG = true;

    /** Default color filter */
    public static final int     DEFAULT_COLOR = Color.TRANSPARENT;

    /** Default last version of change logs read */
    public static final String  DEFAULT_LAST_HELP = "1.3.3";

    /** Default toolbox widgets */
    public static final String  DEFAULT_TOOLBOX_WIDGETS = "ICO,0,0,1,0:SLI,-1:TOG,0,1,4";

    /** Highest possible filter temperature */
    public static final int TEMPERATURE_MAX = 6600;

    /** Lowest possible filter temperature */
    public static final int TEMPERATURE_MIN = 1000;

    /** Default filter temperature */
    public static final int DEFAULT_TEMPERATURE = 3200;

    /** Service Name */
    public static final String  SERVICE_NAME = "ScreenFilterService";

    /** Window Name to inject in Window Manager Service */
    public static final String  WINDOW_NAME = "ScreenFilterWindow";

    /** Current version name */
    public static final String  VERSION_NAME = "1.5.2";


    /** Minimum alpha range setting name */
    public static final String  SETTING_MIN_TRANSPARENCY = "minAlpha";

    /** Maximum alpha range setting name */
    public static final String  SETTING_MAX_TRANSPARENCY = "maxAlpha";

    /** Default alpha setting name  */
    public static final String  SETTING_TRANSPARENCY = "alpha";

    /** Default color setting name  */
    public static final String  SETTING_COLOR = "color";

    /** Toolbox setting name  */
    public static final String  SETTING_TOOLBOX = "toolbox";

    /** Toolbox hide while inactive setting name  */
    public static final String  SETTING_TOOLBOX_HIDE = "toolboxHideInactive";

    /** Toolbox background enabled setting name  */
    public static final String  SETTING_TOOLBOX_NO_BG = "toolboxTransparent";

    /** Toolbox custom background color setting name  */
    public static final String  SETTING_TOOLBOX_BG = "toolboxBackground";

    /** Apply toolbox icons custom tint on active icons only setting name  */
    public static final String  SETTING_TOOLBOX_TINT_A = "toolboxTintActive";

    /** Toolbox icons custom tint color setting name  */
    public static final String  SETTING_TOOLBOX_TINT = "toolboxTintColor";

    /** Hardware button light setting name  */
    public static final String  SETTING_NO_HWB_LIGHT = "hwButtonLight";

    /** Debug log setting name  */
    public static final String  SETTING_DEBUG_LOG = "debugLog";

    /** Last opened version of change logs read name  */
    public static final String  SETTING_LAST_HELP = "lastHelp";

    /** Toolbox widgets  */
    public static final String  SETTING_TOOLBOX_WIDGETS = "toolboxWidgets";


    /** Enable color filter flag value */
    public static final char    FLAG_FILTER_COLOR_ENABLED = 0x2;

    /** Enable dim flag value */
    public static final char    FLAG_FILTER_DIM_ENABLED = 0x1;


    /** Enable filter flag value */
    public static final int     FLAG_FILTER_ENABLED = 0x1;

    /** Toggle filter flag */
    public static final int     FLAG_FILTER_TOGGLE = 0x2;

    /** No hardware button light preference flag value */
    public static final int     FLAG_FILTER_NO_HWB_LIGHT = 0x4;

    /** Toolbox preference flag value */
    public static final int     FLAG_FILTER_TOOLBOX = 0x10;

    /** Toolbox hide while inactive preference flag value */
    public static final int     FLAG_FILTER_TOOLBOX_HIDE = 0x20;

    /** Toolbox background enabled preference flag value */
    public static final int     FLAG_FILTER_TOOLBOX_BG = 0x80;

    /** Apply toolbox icons custom tint on active icons only preference flag value */
    public static final int     FLAG_FILTER_TOOLBOX_TINT = 0x100;


    /** Bundle parameter name (extra) for shortcut action */
    public static final String  BUNDLE_EXTRA_SHORTCUT = PACKAGE_NAME + ".shortcut.TOGGLE";

    /** Bundle parameter name (extra) for version */
    public static final String  BUNDLE_EXTRA_VERSION = "VERSION";

    /** Bundle parameter name (extra) for transparency */
    public static final String  BUNDLE_EXTRA_TRANSPARENCY = "TRANSPARENCY";

    /** Bundle parameter name (extra) for color */
    public static final String  BUNDLE_EXTRA_COLOR = "COLOR";

    /** Bundle parameter name (extra) for both filters linked value */
    public static final String  BUNDLE_EXTRA_FILTER_LINK = "FILTER_LINK";

    /** Bundle parameter name (extra) for color filter enable */
    public static final String  BUNDLE_EXTRA_FILTER_COLOR = "FILTER_COLOR";

    /** Bundle parameter name (extra) for dim filter enable */
    public static final String  BUNDLE_EXTRA_FILTER_DIM = "FILTER_DIM";


    /** Bundle parameter value (extra) for DISABLE */
    public static final int     BUNDLE_VALUE_DISABLE = 0;

    /** Bundle parameter value (extra) for ENABLE */
    public static final int     BUNDLE_VALUE_ENABLE = 1;

    /** Bundle parameter value (extra) for TOGGLE */
    public static final int     BUNDLE_VALUE_TOGGLE = 2;


    /** Color filter index */
    public static final int     COLOR_FILTER = 1;

    /** Toolbox background color index */
    public static final int     COLOR_TOOLBOX_BG = 2;

    /** Toolbox icons tint color index */
    public static final int     COLOR_TOOLBOX_TINT = 3;

    /** Locale filter (not really a color, but valid nonetheless...) */
    public static final int     COLOR_FILTER_LOCALE = 4;

    private static final String INTENT_BASE = "com.syvoria.screenfilter.action";
    
    /** Intent action other apps can broadcast to toggle the filter */
    public static final String  INTENT_TOGGLE = INTENT_BASE + ".TOGGLE";

    public static final String  INTENT_ENABLE = INTENT_BASE + ".ENABLE";
    
    public static final String  INTENT_DISABLE = INTENT_BASE + ".DISABLE";

    public static final String  INTENT_SHORTCUT = INTENT_BASE + ".SHORTCUT";

    
    /** Version of the intent implemented (used in the shortcut activity) */
    public static final int     INTENT_VERSION = 2;


    /** Service communication: hello message */
    public static final int     MSG_FILTER_HELLO = 1;

    /** Service communication: switch filter on or off */
    public static final int     MSG_FILTER_SWITCH = 2;

    /** Service communication: value of the transparency setting */
    public static final int     MSG_FILTER_TRANSPARENCY = 3;

    /** Service communication: reserve for Gamma Color setting */
    public static final int     MSG_FILTER_COLOR = 4;

    /** Service communication: value of the filter setting */
    public static final int     MSG_FILTER_STATE = 5;

    /** Service communication: value of the toolbox settings (except filter state) */
    public static final int     MSG_FILTER_SETTINGS = 6;

    /** Service communication: reserved to update default color filters */
    public static final int     MSG_FILTER_DEFAULTS = 7;

    /** Filter communication: dump toolbox view hierarchy */
    public static final int     MSG_DUMP_VIEW = 99;
}
