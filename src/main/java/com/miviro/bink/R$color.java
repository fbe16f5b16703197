/*
 * Maps color resource names to fixed int identifiers, so other code can name a color at compile
 * time and get a number it can hand to a resource lookup. Every member is a public static final
 * int set from a literal, so the class holds no changing state and no method needs calling in any
 * order. Every value shares the upper 16 bits 0x7f10, and only the low 16 bits differ. The values
 * are compile-time constants, so javac copies them into each class that reads them, and a changed
 * value reaches those classes only when they are recompiled too.
 */
package com.miviro.bink;

/**
 * The dollar sign is an ordinary identifier character here, so this is a top-level class named
 * R$color and not a nested color class of R, and source that uses it must write R$color. Being
 * final, it cannot be subclassed. With no constructor declared it still gets the default public
 * one, though an instance would carry nothing, since every field is static.
 */
public final class R$color {
    /**
     * Values are not ascending in name order across the whole list. This field and some others sit
     * in a separate run from 0x7f1000de to 0x7f1000ed, above 0x7f1000d5, the last value of the
     * main run. A new name added here needs a value outside both runs to stay distinct from every
     * existing identifier.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f1000de;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f1000df;
    public static final int abc_color_highlight_material = 0x7f1000e0;
    /**
     * The main run starts here at 0x7f100000. From here the fields not in the upper run rise by
     * one in name order, so abc_search_url_text_normal, _pressed and _selected follow at
     * 0x7f100001 to 0x7f100003.
     */
    public static final int abc_input_method_navigation_guard = 0x7f100000;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f1000e1;
    public static final int abc_primary_text_disable_only_material_light = 0x7f1000e2;
    public static final int abc_primary_text_material_dark = 0x7f1000e3;
    public static final int abc_primary_text_material_light = 0x7f1000e4;
    public static final int abc_search_url_text = 0x7f1000e5;
    public static final int abc_search_url_text_normal = 0x7f100001;
    public static final int abc_search_url_text_pressed = 0x7f100002;
    public static final int abc_search_url_text_selected = 0x7f100003;
    public static final int abc_secondary_text_material_dark = 0x7f1000e6;
    public static final int abc_secondary_text_material_light = 0x7f1000e7;
    /**
     * The main run resumes at 0x7f100004 right after 0x7f100003. The abc_ names given upper-run
     * values took no slots in it.
     */
    public static final int accent_material_dark = 0x7f100004;
    public static final int accent_material_light = 0x7f100005;
    public static final int background_floating_material_dark = 0x7f100006;
    public static final int background_floating_material_light = 0x7f100007;
    public static final int background_material_dark = 0x7f100008;
    public static final int background_material_light = 0x7f100009;
    /**
     * The value is an identifier, not a packed color. Reading 0x7f10000a directly as a color int
     * would not give black, so it has to pass through a resource lookup before it is used as a
     * color.
     */
    public static final int black = 0x7f10000a;
    public static final int blue_facebook = 0x7f10000b;
    public static final int blue_facebook_hover = 0x7f10000c;
    public static final int bottom_sheet_text = 0x7f10000d;
    public static final int bright_foreground_disabled_material_dark = 0x7f10000e;
    public static final int bright_foreground_disabled_material_light = 0x7f10000f;
    public static final int bright_foreground_inverse_material_dark = 0x7f100010;
    public static final int bright_foreground_inverse_material_light = 0x7f100011;
    public static final int bright_foreground_material_dark = 0x7f100012;
    public static final int bright_foreground_material_light = 0x7f100013;
    public static final int bs_dark_divider_color = 0x7f100014;
    public static final int bs_divider_color = 0x7f100015;
    public static final int button_material_dark = 0x7f100016;
    public static final int button_material_light = 0x7f100017;
    public static final int button_white = 0x7f100018;
    public static final int card_note_background = 0x7f100019;
    public static final int card_template_select_background_button = 0x7f10001a;
    public static final int card_template_select_background_button_hover = 0x7f10001b;
    public static final int card_template_select_background_text_disabled = 0x7f10001c;
    public static final int card_template_select_brand_button = 0x7f10001d;
    public static final int card_template_select_brand_button_hover = 0x7f10001e;
    public static final int card_template_select_brand_text_disabled = 0x7f10001f;
    public static final int card_template_select_font_button = 0x7f100020;
    public static final int card_template_select_font_button_hover = 0x7f100021;
    public static final int card_template_select_font_text_disabled = 0x7f100022;
    /**
     * Order here is by character code, not by the numeric suffix. circle_button_color_10
     * (0x7f100024) comes before circle_button_color_1_disabled (0x7f10002a) because the character
     * 0 sorts before the underscore. Arithmetic on these values to step from one numbered button
     * to the next would not follow the numbers in the names.
     */
    public static final int circle_button_color_1 = 0x7f100023;
    public static final int circle_button_color_10 = 0x7f100024;
    public static final int circle_button_color_10_disabled = 0x7f100025;
    public static final int circle_button_color_11 = 0x7f100026;
    public static final int circle_button_color_11_disabled = 0x7f100027;
    public static final int circle_button_color_12 = 0x7f100028;
    public static final int circle_button_color_12_disabled = 0x7f100029;
    /**
     * At 0x7f10002a this field lands after the _12 pair and not beside circle_button_color_1 at
     * 0x7f100023, for the same character-order reason.
     */
    public static final int circle_button_color_1_disabled = 0x7f10002a;
    public static final int circle_button_color_2 = 0x7f10002b;
    public static final int circle_button_color_2_disabled = 0x7f10002c;
    public static final int circle_button_color_3 = 0x7f10002d;
    public static final int circle_button_color_3_disabled = 0x7f10002e;
    public static final int circle_button_color_4 = 0x7f10002f;
    public static final int circle_button_color_4_disabled = 0x7f100030;
    public static final int circle_button_color_5 = 0x7f100031;
    public static final int circle_button_color_5_disabled = 0x7f100032;
    public static final int circle_button_color_6 = 0x7f100033;
    public static final int circle_button_color_6_disabled = 0x7f100034;
    public static final int circle_button_color_7 = 0x7f100035;
    public static final int circle_button_color_7_disabled = 0x7f100036;
    public static final int circle_button_color_8 = 0x7f100037;
    public static final int circle_button_color_8_disabled = 0x7f100038;
    public static final int circle_button_color_9 = 0x7f100039;
    public static final int circle_button_color_9_disabled = 0x7f10003a;
    public static final int color_accent = 0x7f10003b;
    public static final int color_accent_translucent = 0x7f10003c;
    public static final int color_control_activated = 0x7f10003d;
    public static final int color_control_highlighted = 0x7f10003e;
    public static final int color_control_normal = 0x7f10003f;
    public static final int color_primary = 0x7f100040;
    public static final int color_primary_dark = 0x7f100041;
    public static final int com_facebook_blue = 0x7f100042;
    public static final int com_facebook_likeboxcountview_border_color = 0x7f100043;
    public static final int com_facebook_likeboxcountview_text_color = 0x7f100044;
    public static final int com_facebook_likebutton_text_color = 0x7f100045;
    public static final int com_facebook_likeview_text_color = 0x7f100046;
    public static final int com_facebook_loginview_text_color = 0x7f100047;
    public static final int com_facebook_picker_search_bar_background = 0x7f100048;
    public static final int com_facebook_picker_search_bar_text = 0x7f100049;
    public static final int com_facebook_usersettingsfragment_connected_shadow_color = 0x7f10004a;
    public static final int com_facebook_usersettingsfragment_connected_text_color = 0x7f10004b;
    public static final int com_facebook_usersettingsfragment_not_connected_text_color = 0x7f10004c;
    /**
     * common_google_signin_btn_text_dark and its _light partner take upper-run values 0x7f1000e8
     * and 0x7f1000e9. Their _default, _disabled, _focused and _pressed companions sit in the main
     * run from 0x7f10004d to 0x7f100054.
     */
    public static final int common_google_signin_btn_text_dark = 0x7f1000e8;
    public static final int common_google_signin_btn_text_dark_default = 0x7f10004d;
    public static final int common_google_signin_btn_text_dark_disabled = 0x7f10004e;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f10004f;
    public static final int common_google_signin_btn_text_dark_pressed = 0x7f100050;
    public static final int common_google_signin_btn_text_light = 0x7f1000e9;
    public static final int common_google_signin_btn_text_light_default = 0x7f100051;
    public static final int common_google_signin_btn_text_light_disabled = 0x7f100052;
    public static final int common_google_signin_btn_text_light_focused = 0x7f100053;
    public static final int common_google_signin_btn_text_light_pressed = 0x7f100054;
    public static final int create_card_line_separator = 0x7f100055;
    public static final int customactivityoncrash_accent = 0x7f100056;
    public static final int customactivityoncrash_primary = 0x7f100057;
    public static final int customactivityoncrash_primary_dark = 0x7f100058;
    public static final int default_button_shadow = 0x7f100059;
    public static final int design_fab_shadow_end_color = 0x7f10005a;
    public static final int design_fab_shadow_mid_color = 0x7f10005b;
    public static final int design_fab_shadow_start_color = 0x7f10005c;
    public static final int design_fab_stroke_end_inner_color = 0x7f10005d;
    public static final int design_fab_stroke_end_outer_color = 0x7f10005e;
    public static final int design_fab_stroke_top_inner_color = 0x7f10005f;
    public static final int design_fab_stroke_top_outer_color = 0x7f100060;
    public static final int design_snackbar_background_color = 0x7f100061;
    public static final int design_textinput_error_color = 0x7f100062;
    public static final int dialog_background = 0x7f100063;
    public static final int dialog_content = 0x7f100064;
    public static final int dim_foreground_disabled_material_dark = 0x7f100065;
    public static final int dim_foreground_disabled_material_light = 0x7f100066;
    public static final int dim_foreground_material_dark = 0x7f100067;
    public static final int dim_foreground_material_light = 0x7f100068;
    public static final int dividers = 0x7f100069;
    public static final int edit_text_hint = 0x7f10006a;
    public static final int edit_text_input = 0x7f10006b;
    /**
     * event_circle_button_1 through _5 take consecutive values 0x7f10006c to 0x7f100070. Here name
     * order and numeric order agree, because no suffix has more than one digit.
     */
    public static final int event_circle_button_1 = 0x7f10006c;
    public static final int event_circle_button_2 = 0x7f10006d;
    public static final int event_circle_button_3 = 0x7f10006e;
    public static final int event_circle_button_4 = 0x7f10006f;
    public static final int event_circle_button_5 = 0x7f100070;
    public static final int fab_color_normal = 0x7f100071;
    public static final int fab_color_pressed = 0x7f100072;
    public static final int fab_color_ripple = 0x7f100073;
    public static final int foreground_material_dark = 0x7f100074;
    public static final int foreground_material_light = 0x7f100075;
    /**
     * Character order also puts letter suffixes after digits and shorter prefixes first.
     * gray_454545_70 at 0x7f10007b precedes gray_48 at 0x7f10007c, and gray_92 at 0x7f100081
     * precedes gray_AAAAAA at 0x7f100082.
     */
    public static final int gray_39 = 0x7f100076;
    public static final int gray_45 = 0x7f100077;
    public static final int gray_454545 = 0x7f100078;
    public static final int gray_454545_15 = 0x7f100079;
    public static final int gray_454545_30 = 0x7f10007a;
    public static final int gray_454545_70 = 0x7f10007b;
    public static final int gray_48 = 0x7f10007c;
    public static final int gray_5B5B5B = 0x7f10007d;
    public static final int gray_6D6D6D = 0x7f10007e;
    public static final int gray_76 = 0x7f10007f;
    public static final int gray_80 = 0x7f100080;
    public static final int gray_92 = 0x7f100081;
    public static final int gray_AAAAAA = 0x7f100082;
    public static final int highlighted_text_material_dark = 0x7f100083;
    public static final int highlighted_text_material_light = 0x7f100084;
    public static final int hint_foreground_material_dark = 0x7f100085;
    public static final int hint_foreground_material_light = 0x7f100086;
    public static final int list_view_divider = 0x7f100087;
    public static final int list_view_subtitle = 0x7f100088;
    public static final int list_view_title = 0x7f100089;
    public static final int login_edit_texts_separator = 0x7f10008a;
    /**
     * The material_grey_ fields follow character order too, so material_grey_50 (0x7f100093) falls
     * between _300 at 0x7f100092 and _600 at 0x7f100094.
     */
    public static final int material_blue_500 = 0x7f10008b;
    public static final int material_blue_grey_800 = 0x7f10008c;
    public static final int material_blue_grey_900 = 0x7f10008d;
    public static final int material_blue_grey_950 = 0x7f10008e;
    public static final int material_deep_teal_200 = 0x7f10008f;
    public static final int material_deep_teal_500 = 0x7f100090;
    public static final int material_grey_100 = 0x7f100091;
    public static final int material_grey_300 = 0x7f100092;
    public static final int material_grey_50 = 0x7f100093;
    public static final int material_grey_600 = 0x7f100094;
    public static final int material_grey_800 = 0x7f100095;
    public static final int material_grey_850 = 0x7f100096;
    public static final int material_grey_900 = 0x7f100097;
    public static final int md_btn_selected = 0x7f100098;
    public static final int md_btn_selected_dark = 0x7f100099;
    public static final int md_divider_black = 0x7f10009a;
    public static final int md_divider_white = 0x7f10009b;
    public static final int md_edittext_error = 0x7f10009c;
    public static final int md_material_blue_600 = 0x7f10009d;
    public static final int md_material_blue_800 = 0x7f10009e;
    public static final int navigation_bar = 0x7f10009f;
    public static final int navigation_drawer_background = 0x7f1000a0;
    public static final int navigation_drawer_text = 0x7f1000a1;
    public static final int navigation_drawer_text_hover = 0x7f1000a2;
    public static final int oil_blue = 0x7f1000a3;
    public static final int oil_blue_dark = 0x7f1000a4;
    public static final int oil_blue_darker = 0x7f1000a5;
    public static final int oil_blue_text_view = 0x7f1000a6;
    public static final int oil_blue_transparent = 0x7f1000a7;
    public static final int primary_dark_material_dark = 0x7f1000a8;
    public static final int primary_dark_material_light = 0x7f1000a9;
    public static final int primary_material_dark = 0x7f1000aa;
    public static final int primary_material_light = 0x7f1000ab;
    public static final int primary_text_default_material_dark = 0x7f1000ac;
    public static final int primary_text_default_material_light = 0x7f1000ad;
    public static final int primary_text_disabled_material_dark = 0x7f1000ae;
    public static final int primary_text_disabled_material_light = 0x7f1000af;
    /**
     * This field is the only upper-run member in this stretch, at 0x7f1000ea. The red field just
     * below it therefore continues the main run at 0x7f1000b0, straight after
     * primary_text_disabled_material_light at 0x7f1000af.
     */
    public static final int profile_edit_button_background = 0x7f1000ea;
    public static final int red = 0x7f1000b0;
    public static final int red_dark = 0x7f1000b1;
    public static final int red_gplus = 0x7f1000b2;
    public static final int red_gplus_hover = 0x7f1000b3;
    public static final int ripple_material_dark = 0x7f1000b4;
    public static final int ripple_material_light = 0x7f1000b5;
    /**
     * The sb__ names, with their double underscore, still sort by character and continue the run
     * at 0x7f1000b6, after ripple_material_light at 0x7f1000b5.
     */
    public static final int sb__action_bg_color = 0x7f1000b6;
    public static final int sb__action_text_color = 0x7f1000b7;
    public static final int sb__background = 0x7f1000b8;
    public static final int sb__text_color = 0x7f1000b9;
    public static final int secondary_text_default_material_dark = 0x7f1000ba;
    public static final int secondary_text_default_material_light = 0x7f1000bb;
    public static final int secondary_text_disabled_material_dark = 0x7f1000bc;
    public static final int secondary_text_disabled_material_light = 0x7f1000bd;
    public static final int select_card_background_and_label_color = 0x7f1000be;
    public static final int semi_translucent_status_bar = 0x7f1000bf;
    public static final int snackbar_action_label = 0x7f1000c0;
    public static final int switch_thumb_disabled_material_dark = 0x7f1000c1;
    public static final int switch_thumb_disabled_material_light = 0x7f1000c2;
    /**
     * switch_thumb_material_dark and its _light partner hold 0x7f1000eb and 0x7f1000ec from the
     * upper run. They sit between the main-run disabled entries ending at 0x7f1000c2 and the
     * normal entries starting at 0x7f1000c3.
     */
    public static final int switch_thumb_material_dark = 0x7f1000eb;
    public static final int switch_thumb_material_light = 0x7f1000ec;
    public static final int switch_thumb_normal_material_dark = 0x7f1000c3;
    public static final int switch_thumb_normal_material_light = 0x7f1000c4;
    public static final int tab_background = 0x7f1000c5;
    public static final int tab_background_focused = 0x7f1000c6;
    public static final int text_color_hint = 0x7f1000c7;
    public static final int text_color_primary = 0x7f1000c8;
    public static final int text_color_secondary = 0x7f1000c9;
    public static final int toolbar_title = 0x7f1000ca;
    public static final int transparent = 0x7f1000cb;
    /**
     * 0x7f1000ed is the highest value in the class and ends the upper run. The viewfinder fields
     * around it resume the main run at 0x7f1000cc.
     */
    public static final int view_pager_tab_text_selector = 0x7f1000ed;
    public static final int viewfinder_border = 0x7f1000cc;
    public static final int viewfinder_laser = 0x7f1000cd;
    public static final int viewfinder_mask = 0x7f1000ce;
    public static final int white = 0x7f1000cf;
    public static final int white_disabled = 0x7f1000d0;
    public static final int white_hover = 0x7f1000d1;
    public static final int yellow = 0x7f1000d2;
    public static final int yellow_dark = 0x7f1000d3;
    public static final int yellow_focused = 0x7f1000d4;
    /**
     * This last field is the top of the main run, 0x7f1000d5. No field here holds 0x7f1000d6 to
     * 0x7f1000dd, which leaves a gap below the upper run that starts at 0x7f1000de.
     */
    public static final int yellow_translucent = 0x7f1000d5;
}
