/*
 * Maps names to fixed int identifiers, with one public static final int per name, no methods and
 * no state beyond these constants. Callers read the fields directly, for example
 * R$id.login_password. Each field is a compile-time constant, so the Java compiler copies its
 * value into every class that uses it. Names carry prefixes such as create_card_, event_detail_ or
 * shared_cards_, and values for one prefix mostly sit in a narrow numeric band, though several
 * fields lie outside their prefix's band. Nothing here checks the values for range or repetition.
 */
package com.miviro.bink;

/**
 * The class is final, so it cannot be subclassed. Java supplies a public no-argument constructor
 * because none is written, but an instance would hold nothing, since every field is static.
 * Because the fields are constant variables, they can serve as switch case labels or annotation
 * arguments elsewhere. A switch that listed two of these names holding the same number would not
 * compile.
 */
public final class R$id {
    /**
     * Name order does not follow value order here. about_terms_of_use (2131820667) is one below
     * about_contact_us (2131820668), which is one below about_licenses (2131820669), so code must
     * not treat alphabetical order of names as numeric order of ids.
     */
    public static final int about_contact_us = 2131820668;
    public static final int about_licenses = 2131820669;
    public static final int about_terms_of_use = 2131820667;
    /**
     * action0 (2131820936) sits far from the other action_ fields, just below cancel_action
     * (2131820937). Sharing a name prefix in this class says nothing about sharing a numeric band.
     */
    public static final int action0 = 2131820936;
    public static final int action_bar = 2131820652;
    /**
     * 2131820544 is the lowest value in the class and shared_cards_denounce's 2131821085 is the
     * highest. Every id is therefore positive and well below Integer.MAX_VALUE (2147483647), so a
     * check such as id > 0 holds for each field.
     */
    public static final int action_bar_activity_content = 2131820544;
    public static final int action_bar_container = 2131820651;
    public static final int action_bar_root = 2131820647;
    public static final int action_bar_spinner = 2131820545;
    public static final int action_bar_subtitle = 2131820621;
    public static final int action_bar_title = 2131820620;
    public static final int action_context_bar = 2131820653;
    public static final int action_divider = 2131820940;
    /**
     * action_event_search (2131821062) and action_menu_search_events (2131821063) are adjacent
     * values with similar names. They are still distinct constants, so a case label on one never
     * matches the other.
     */
    public static final int action_event_search = 2131821062;
    public static final int action_menu_clear_selection = 2131821077;
    public static final int action_menu_divider = 2131820546;
    public static final int action_menu_notification = 2131821065;
    public static final int action_menu_presenter = 2131820547;
    public static final int action_menu_search_events = 2131821063;
    public static final int action_mode_bar = 2131820649;
    public static final int action_mode_bar_stub = 2131820648;
    public static final int action_mode_close_button = 2131820622;
    public static final int action_search = 2131821076;
    public static final int action_search_contacts = 2131821066;
    public static final int activity_chooser_view_content = 2131820623;
    public static final int add = 2131820600;
    public static final int adjust_height = 2131820596;
    public static final int adjust_width = 2131820597;
    public static final int adm_upload_templates = 2131821064;
    public static final int alertTitle = 2131820635;
    /**
     * always (2131820601), collapseActionView (2131820602), ifRoom (2131820603), never
     * (2131820604) and withText (2131820605) hold consecutive values, though their declarations
     * are spread across the alphabetical list.
     */
    public static final int always = 2131820601;
    public static final int auto = 2131820609;
    public static final int beginning = 2131820594;
    public static final int bink_users_invite_all = 2131820672;
    public static final int bink_users_invite_selected = 2131820671;
    public static final int bink_users_list_view = 2131820670;
    /**
     * bottom (2131820577), center_horizontal (2131820578), center_vertical (2131820579),
     * fill_vertical (2131820580), left (2131820581), right (2131820582) and top (2131820583) form
     * one unbroken run under unprefixed single-word or two-word names.
     */
    public static final int bottom = 2131820577;
    public static final int bottom_sheet_gridview = 2131820675;
    public static final int bottom_sheet_title = 2131820674;
    public static final int bottom_sheet_title_image = 2131820673;
    public static final int box_count = 2131820615;
    public static final int button = 2131820616;
    /**
     * The camelCase names such as buttonDefaultNegative are Java identifiers exactly as written.
     * Renaming one to snake_case to match its neighbours changes every reference, and classes
     * compiled against the old name would no longer resolve it.
     */
    public static final int buttonDefaultNegative = 2131820894;
    public static final int buttonDefaultNeutral = 2131820893;
    public static final int buttonDefaultPositive = 2131820895;
    public static final int buttonPanel = 2131820630;
    /**
     * bs_more (2131820548) lies among the lowest values in the class. bs_list_image (2131820676)
     * and bs_list_title (2131820677) sit over a hundred higher, so the shared bs_ prefix implies
     * no numeric grouping.
     */
    public static final int bs_list_image = 2131820676;
    public static final int bs_list_title = 2131820677;
    public static final int bs_more = 2131820548;
    /**
     * calligraphy_tag_id (2131820549) belongs to the low run starting at 2131820544, along with
     * names such as home (2131820550), progress_circular (2131820552) and up (2131820555). That
     * run lies apart from the bands of the screen-specific prefixes.
     */
    public static final int calligraphy_tag_id = 2131820549;
    public static final int camera_preview = 2131820898;
    public static final int cancel_action = 2131820937;
    public static final int card_empty_placeholder = 2131820682;
    public static final int card_empty_placeholder_text = 2131820683;
    /**
     * The card_ grid ids run without gaps from card_swipe_container (2131820680) to
     * card_list_popup_window_option (2131820688). The card_template_ band starts right after at
     * 2131820689 with card_template_buttons_container.
     */
    public static final int card_grid_view = 2131820681;
    public static final int card_grid_view_item_options = 2131820685;
    public static final int card_grid_view_item_subtitle = 2131820687;
    public static final int card_grid_view_item_thumb = 2131820684;
    public static final int card_grid_view_item_title = 2131820686;
    public static final int card_list_popup_window_option = 2131820688;
    public static final int card_swipe_container = 2131820680;
    public static final int card_template_bt_save = 2131820698;
    public static final int card_template_buttons_container = 2131820689;
    /**
     * card_template_menu_help (2131821060) and card_template_preview_menu_done (2131821061) lie
     * outside the 2131820689 to 2131820702 band of the other card_template_ fields. They join the
     * values above 2131821059, which belong to names such as action_search, profile_share and
     * shared_cards_call.
     */
    public static final int card_template_menu_help = 2131821060;
    public static final int card_template_pager_indicator = 2131820697;
    public static final int card_template_pager_item_card = 2131820699;
    public static final int card_template_preview_fab = 2131820702;
    public static final int card_template_preview_layout_parent = 2131820700;
    public static final int card_template_preview_menu_done = 2131821061;
    public static final int card_template_preview_web_view = 2131820701;
    public static final int card_template_select_background_button = 2131820692;
    public static final int card_template_select_background_text = 2131820693;
    public static final int card_template_select_brand_button = 2131820690;
    public static final int card_template_select_brand_text = 2131820691;
    public static final int card_template_select_font_button = 2131820694;
    public static final int card_template_select_font_text = 2131820695;
    public static final int card_template_view_pager = 2131820696;
    public static final int center = 2131820557;
    public static final int center_horizontal = 2131820578;
    public static final int center_vertical = 2131820579;
    public static final int checkbox = 2131820644;
    public static final int chronometer = 2131820943;
    public static final int circular = 2131820598;
    public static final int clip_horizontal = 2131820589;
    public static final int clip_vertical = 2131820590;
    public static final int collapseActionView = 2131820602;
    /**
     * The com_facebook_ fields occupy 2131820703 to 2131820728, from com_facebook_picker_list_view
     * at the bottom to com_facebook_usersettingsfragment_login_button at the top. picker_subtitle,
     * declared much further down without the prefix, holds 2131820718 inside this band.
     */
    public static final int com_facebook_body_frame = 2131820721;
    public static final int com_facebook_button_xout = 2131820723;
    public static final int com_facebook_login_activity_progress_bar = 2131820705;
    public static final int com_facebook_picker_activity_circle = 2131820704;
    public static final int com_facebook_picker_checkbox = 2131820707;
    public static final int com_facebook_picker_checkbox_stub = 2131820711;
    public static final int com_facebook_picker_divider = 2131820715;
    public static final int com_facebook_picker_done_button = 2131820714;
    public static final int com_facebook_picker_image = 2131820708;
    public static final int com_facebook_picker_list_section_header = 2131820712;
    public static final int com_facebook_picker_list_view = 2131820703;
    public static final int com_facebook_picker_profile_pic_stub = 2131820709;
    public static final int com_facebook_picker_row_activity_circle = 2131820706;
    public static final int com_facebook_picker_search_text = 2131820720;
    public static final int com_facebook_picker_title = 2131820710;
    public static final int com_facebook_picker_title_bar = 2131820717;
    public static final int com_facebook_picker_title_bar_stub = 2131820716;
    public static final int com_facebook_picker_top_bar = 2131820713;
    public static final int com_facebook_search_bar_view = 2131820719;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131820725;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131820724;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131820722;
    public static final int com_facebook_usersettingsfragment_login_button = 2131820728;
    public static final int com_facebook_usersettingsfragment_logo_image = 2131820726;
    public static final int com_facebook_usersettingsfragment_profile_name = 2131820727;
    /**
     * contact_swipe_container (2131820729) through contacts_view_pager_tab_text (2131820746) form
     * one unbroken run of eighteen values. The contact_, contact_card_ and contacts_ prefixes are
     * interleaved within it rather than kept in separate blocks.
     */
    public static final int contact_card_avatar = 2131820735;
    public static final int contact_card_name = 2131820737;
    public static final int contact_card_name_container = 2131820736;
    public static final int contact_card_swipe_container = 2131820734;
    public static final int contact_card_tabs = 2131820739;
    public static final int contact_card_username = 2131820738;
    public static final int contact_card_viewpager = 2131820740;
    public static final int contact_cards_view_pager_tab_text = 2131820741;
    public static final int contact_empty_placeholder = 2131820731;
    public static final int contact_empty_placeholder_text = 2131820732;
    public static final int contact_fab = 2131820733;
    public static final int contact_grid_view = 2131820730;
    public static final int contact_grid_view_item_options = 2131820743;
    public static final int contact_grid_view_item_thumb = 2131820742;
    public static final int contact_swipe_container = 2131820729;
    public static final int contacts_tabs = 2131820744;
    public static final int contacts_view_pager_tab_text = 2131820746;
    public static final int contacts_viewpager = 2131820745;
    /**
     * content (2131820886), root (2131820887), customViewFrame (2131820888), minMax (2131820889)
     * and the contentListView pair fall within 2131820885 to 2131820897. That range also holds
     * contentScrollView, control, the three buttonDefault ids, label and titleFrame, so one band
     * covers names scattered across the alphabet.
     */
    public static final int content = 2131820886;
    public static final int contentListView = 2131820891;
    public static final int contentListViewFrame = 2131820890;
    public static final int contentPanel = 2131820636;
    public static final int contentScrollView = 2131820885;
    public static final int control = 2131820892;
    public static final int crash_screen_parent_layout = 2131820747;
    /**
     * create_card_ values span 2131820748 (create_card_name_in_card) to 2131820779
     * (create_card_social_header_action_image). edit_card_buttons_container,
     * edit_card_new_template and edit_card_old_template take 2131820766 to 2131820768 inside that
     * span, between create_card_bt_save (2131820765) and create_card_other_site (2131820769).
     */
    public static final int create_card_bt_save = 2131820765;
    public static final int create_card_company = 2131820756;
    public static final int create_card_email = 2131820749;
    public static final int create_card_job_id = 2131820758;
    public static final int create_card_job_title = 2131820757;
    public static final int create_card_location = 2131820752;
    public static final int create_card_location_arrow = 2131820753;
    public static final int create_card_location_container = 2131820750;
    public static final int create_card_location_thumb = 2131820751;
    public static final int create_card_main_site = 2131820771;
    public static final int create_card_name_in_card = 2131820748;
    public static final int create_card_occupation = 2131820755;
    public static final int create_card_other_info = 2131820763;
    public static final int create_card_other_site = 2131820769;
    public static final int create_card_site_container = 2131820754;
    public static final int create_card_site_header_action_image = 2131820772;
    public static final int create_card_site_header_edit_text_line = 2131820773;
    public static final int create_card_social = 2131820764;
    public static final int create_card_social_content_facebook = 2131820775;
    public static final int create_card_social_content_gplus = 2131820777;
    public static final int create_card_social_content_linkedin = 2131820776;
    public static final int create_card_social_content_twitter = 2131820774;
    public static final int create_card_social_header_action_image = 2131820779;
    public static final int create_card_social_header_container = 2131820778;
    public static final int create_card_social_header_thumb = 2131820770;
    public static final int create_card_telephone = 2131820761;
    public static final int create_card_telephone_arrow = 2131820762;
    public static final int create_card_telephone_container = 2131820759;
    public static final int create_card_telephone_thumb = 2131820760;
    /**
     * create_event_location_thumb (2131820831) is the only create_event_ field outside 2131820780
     * to 2131820794. It falls among the event_detail_ values, between
     * event_detail_attendees_container (2131820830) and event_detail_attendees (2131820832).
     */
    public static final int create_event_bt_create = 2131820793;
    public static final int create_event_bt_edit = 2131820794;
    public static final int create_event_date = 2131820786;
    public static final int create_event_description = 2131820792;
    public static final int create_event_location = 2131820785;
    public static final int create_event_location_thumb = 2131820831;
    public static final int create_event_name = 2131820784;
    public static final int create_event_radio_group = 2131820788;
    public static final int create_event_radio_private = 2131820789;
    public static final int create_event_radio_public = 2131820790;
    public static final int create_event_select_image_label = 2131820783;
    public static final int create_event_thumb = 2131820782;
    public static final int create_event_thumb_container = 2131820781;
    public static final int create_event_time = 2131820787;
    public static final int create_event_toolbar = 2131820780;
    public static final int create_event_visibility_description = 2131820791;
    public static final int custom = 2131820642;
    public static final int customPanel = 2131820641;
    public static final int customViewFrame = 2131820888;
    /**
     * The customactivityoncrash_error_activity_ ids hold 2131820795 to 2131820797. restart_button
     * (2131820796) comes below more_info_button (2131820797), the reverse of their declaration
     * order.
     */
    public static final int customactivityoncrash_error_activity_image = 2131820795;
    public static final int customactivityoncrash_error_activity_more_info_button = 2131820797;
    public static final int customactivityoncrash_error_activity_restart_button = 2131820796;
    public static final int dark = 2131820610;
    public static final int decor_content_parent = 2131820650;
    public static final int default_activity_button = 2131820626;
    /**
     * design_navigation_view (2131820801) through design_menu_item_action_area (2131820804)
     * directly follow navigation_header_container (2131820800). Below those sit snackbar_text
     * (2131820798) and snackbar_action (2131820799), declared much later in the list.
     */
    public static final int design_menu_item_action_area = 2131820804;
    public static final int design_menu_item_action_area_stub = 2131820803;
    public static final int design_menu_item_text = 2131820802;
    public static final int design_navigation_view = 2131820801;
    /**
     * The dialog_ ids hold 2131820805, 2131820806 and 2131820808. location_state takes 2131820807
     * between them, and wait_dialog_message takes 2131820809 just after.
     */
    public static final int dialog_create_qr_code_image = 2131820805;
    public static final int dialog_forgot_password_email = 2131820806;
    public static final int dialog_wait_bink_logo = 2131820808;
    /**
     * disableHome (2131820563), homeAsUp (2131820564), none (2131820565), showCustom (2131820566),
     * showHome (2131820567), showTitle (2131820568) and useLogo (2131820569) are consecutive.
     * listMode (2131820560), normal (2131820561) and tabMode (2131820562) come directly before
     * them.
     */
    public static final int disableHome = 2131820563;
    public static final int drawer_layout = 2131820855;
    public static final int edit_card_buttons_container = 2131820766;
    public static final int edit_card_new_template = 2131820767;
    public static final int edit_card_old_template = 2131820768;
    /**
     * edit_profile_ fields span 2131820810 to 2131820820, interleaved with profile_username
     * (2131820812), sign_in_last_name (2131820815) and sign_in_username (2131820817). One numeric
     * band thus serves three prefixes, so go by the name rather than the value range when deciding
     * which group an id is in.
     */
    public static final int edit_profile_avatar = 2131820811;
    public static final int edit_profile_avatar_container = 2131820810;
    public static final int edit_profile_birthday = 2131820819;
    public static final int edit_profile_bt_save = 2131820820;
    public static final int edit_profile_edit_texts_container = 2131820813;
    public static final int edit_profile_first_name = 2131820814;
    public static final int edit_profile_last_name = 2131820816;
    public static final int edit_profile_username = 2131820818;
    public static final int edit_query = 2131820654;
    public static final int end = 2131820558;
    public static final int end_padder = 2131820948;
    /**
     * enterAlways (2131820570), enterAlwaysCollapsed (2131820571), exitUntilCollapsed
     * (2131820572), scroll (2131820573), snap (2131820574), parallax (2131820575) and pin
     * (2131820576) form one consecutive run.
     */
    public static final int enterAlways = 2131820570;
    public static final int enterAlwaysCollapsed = 2131820571;
    /**
     * event_attendees_ (2131820821 to 2131820824), event_detail_ (2131820825 to 2131820842) and
     * events_tabs through events_view_pager_tab_text (2131820843 to 2131820845) run on in
     * sequence. The event_detail_ block also holds create_event_location_thumb at 2131820831.
     */
    public static final int event_attendees_empty_placeholder = 2131820822;
    public static final int event_attendees_empty_placeholder_text = 2131820823;
    public static final int event_attendees_fab = 2131820824;
    public static final int event_attendees_list_view = 2131820821;
    public static final int event_detail_accept = 2131820836;
    public static final int event_detail_accept_declined = 2131820841;
    public static final int event_detail_attendees = 2131820832;
    public static final int event_detail_attendees_arrow = 2131820833;
    public static final int event_detail_attendees_container = 2131820830;
    public static final int event_detail_cancel = 2131820838;
    public static final int event_detail_date = 2131820828;
    public static final int event_detail_decline = 2131820837;
    public static final int event_detail_delete = 2131820840;
    public static final int event_detail_description = 2131820834;
    public static final int event_detail_edit = 2131820839;
    public static final int event_detail_footer_buttons_container = 2131820835;
    public static final int event_detail_join = 2131820842;
    public static final int event_detail_location = 2131820827;
    public static final int event_detail_scroll = 2131820825;
    public static final int event_detail_thumb = 2131820826;
    public static final int event_detail_time = 2131820829;
    /**
     * events_swipe_container (2131820900), events_list (2131820901) and the
     * events_empty_placeholder pair (2131820902, 2131820903) sit well apart from the other events_
     * fields at 2131820843 to 2131820845.
     */
    public static final int events_empty_placeholder = 2131820902;
    public static final int events_empty_placeholder_text = 2131820903;
    public static final int events_list = 2131820901;
    public static final int events_swipe_container = 2131820900;
    public static final int events_tabs = 2131820843;
    public static final int events_view_pager_tab_text = 2131820845;
    public static final int events_viewpager = 2131820844;
    public static final int exitUntilCollapsed = 2131820572;
    public static final int expand_activities_button = 2131820624;
    public static final int expanded_menu = 2131820643;
    public static final int facebook = 2131821042;
    public static final int fill = 2131820591;
    public static final int fill_horizontal = 2131820592;
    public static final int fill_vertical = 2131820580;
    public static final int fixed = 2131820612;
    /**
     * The friends_ ids (2131820846 to 2131820848) run straight into groups_list_view (2131820849)
     * and its item ids (2131820850 to 2131820854). The two prefixes are numerically continuous.
     */
    public static final int friends_invite_all = 2131820848;
    public static final int friends_invite_selected = 2131820847;
    public static final int friends_list_view = 2131820846;
    public static final int google = 2131821043;
    public static final int groups_list_view = 2131820849;
    public static final int groups_list_view_item_arrow = 2131820852;
    public static final int groups_list_view_item_group = 2131820853;
    public static final int groups_list_view_item_members = 2131820854;
    public static final int groups_list_view_item_text_container = 2131820851;
    public static final int groups_list_view_item_thumb = 2131820850;
    /**
     * headerlayout (2131820678) and header (2131820679) sit between bs_list_title (2131820677) and
     * card_swipe_container (2131820680). view_expandable_headerlayout, despite its similar name,
     * holds 2131821054 instead.
     */
    public static final int header = 2131820679;
    public static final int headerlayout = 2131820678;
    public static final int home = 2131820550;
    public static final int homeAsUp = 2131820564;
    /**
     * drawer_layout (2131820855), home_content_frame (2131820856), navigation_drawer (2131820857)
     * and notification_center (2131820858) are consecutive. The navigation_drawer_ item ids start
     * much later, at 2131820910.
     */
    public static final int home_content_frame = 2131820856;
    public static final int horizontal = 2131820599;
    public static final int icon = 2131820628;
    public static final int icon_only = 2131820606;
    public static final int ifRoom = 2131820603;
    public static final int image = 2131820625;
    public static final int info = 2131820947;
    public static final int inline = 2131820617;
    /**
     * invite_contacts_select_all (2131821067) and invite_contacts_unselect_all (2131821068) are
     * the only invite_contacts_ fields outside 2131820859 to 2131820865.
     */
    public static final int invite_contacts_bt_invite = 2131820860;
    public static final int invite_contacts_list_view = 2131820859;
    public static final int invite_contacts_list_view_item_checkbox = 2131820863;
    public static final int invite_contacts_list_view_item_name = 2131820864;
    public static final int invite_contacts_list_view_item_thumb = 2131820861;
    public static final int invite_contacts_list_view_item_username = 2131820865;
    public static final int invite_contacts_list_view_text_container = 2131820862;
    public static final int invite_contacts_select_all = 2131821067;
    public static final int invite_contacts_unselect_all = 2131821068;
    public static final int item_touch_helper_previous_elevation = 2131820551;
    public static final int label = 2131820896;
    public static final int large = 2131820618;
    public static final int left = 2131820581;
    public static final int light = 2131820611;
    /**
     * line1 (2131820941), time (2131820942), chronometer (2131820943), text2 (2131820944), line3
     * (2131820945), text (2131820946), info (2131820947) and end_padder (2131820948) fill one
     * consecutive run. That run continues downward through action_divider (2131820940) to action0
     * (2131820936).
     */
    public static final int line1 = 2131820941;
    public static final int line3 = 2131820945;
    public static final int listMode = 2131820560;
    public static final int list_item = 2131820627;
    /**
     * The location_ screen ids sit in 2131820866 to 2131820877, with location_toolbar lowest and
     * location_save highest. location_state (2131820807) and location_menu_retrieve_location
     * (2131821069) both lie outside that band.
     */
    public static final int location_address = 2131820873;
    public static final int location_city = 2131820870;
    public static final int location_complement = 2131820875;
    public static final int location_country = 2131820869;
    public static final int location_menu_retrieve_location = 2131821069;
    public static final int location_neighborhood = 2131820871;
    public static final int location_number = 2131820874;
    public static final int location_required_fields_label = 2131820868;
    public static final int location_save = 2131820877;
    public static final int location_save_container = 2131820876;
    public static final int location_scroll = 2131820867;
    public static final int location_state = 2131820807;
    public static final int location_toolbar = 2131820866;
    public static final int location_zip_code = 2131820872;
    /**
     * The login_ ids hold 2131820879 to 2131820884, but not in name order.
     * login_login_text_input_layout (2131820879) precedes login_login (2131820880), and
     * login_forgot_password_button takes the top value.
     */
    public static final int login_forgot_password_button = 2131820884;
    public static final int login_login = 2131820880;
    public static final int login_login_button = 2131820883;
    public static final int login_login_text_input_layout = 2131820879;
    public static final int login_password = 2131820881;
    public static final int login_password_text_input_layout = 2131820882;
    public static final int media_actions = 2131820939;
    public static final int middle = 2131820595;
    public static final int minMax = 2131820889;
    public static final int mini = 2131820593;
    public static final int multiply = 2131820584;
    /**
     * my_events_fab (2131820904) and the my_events_list_view_item_ ids (2131820905 to 2131820909)
     * directly follow events_empty_placeholder_text (2131820903).
     */
    public static final int my_events_fab = 2131820904;
    public static final int my_events_list_view_item_arrow = 2131820906;
    public static final int my_events_list_view_item_date = 2131820908;
    public static final int my_events_list_view_item_name = 2131820907;
    public static final int my_events_list_view_item_thumb = 2131820905;
    public static final int my_events_list_view_item_time = 2131820909;
    /**
     * The navigation_drawer_ item ids occupy 2131820910 (navigation_drawer_profile_container) to
     * 2131820915 (navigation_drawer_text). navigation_drawer itself sits far below at 2131820857.
     */
    public static final int navigation_drawer = 2131820857;
    public static final int navigation_drawer_avatar = 2131820911;
    public static final int navigation_drawer_icon = 2131820914;
    public static final int navigation_drawer_list_view = 2131820913;
    public static final int navigation_drawer_name = 2131820912;
    public static final int navigation_drawer_profile_container = 2131820910;
    public static final int navigation_drawer_text = 2131820915;
    public static final int navigation_header_container = 2131820800;
    public static final int never = 2131820604;
    public static final int none = 2131820565;
    public static final int normal = 2131820561;
    /**
     * not_shared_cards_ ids take 2131820916 to 2131820920. The notification_ fields follow from
     * 2131820921 to 2131820935, all except notification_center, which sits at 2131820858 beside
     * drawer_layout.
     */
    public static final int not_shared_cards_empty_placeholder = 2131820916;
    public static final int not_shared_cards_pager_indicator = 2131820918;
    public static final int not_shared_cards_pager_item_card = 2131820919;
    public static final int not_shared_cards_pager_item_request_card = 2131820920;
    public static final int not_shared_cards_view_pager = 2131820917;
    public static final int notification_alert_container = 2131820925;
    public static final int notification_alert_message = 2131820927;
    public static final int notification_alert_thumb = 2131820926;
    public static final int notification_center = 2131820858;
    public static final int notification_center_empty_placeholder = 2131820922;
    public static final int notification_center_empty_placeholder_text = 2131820923;
    public static final int notification_list_view = 2131820924;
    public static final int notification_list_view_item_accept = 2131820935;
    public static final int notification_list_view_item_accept_container = 2131820934;
    public static final int notification_list_view_item_buttons_container = 2131820930;
    public static final int notification_list_view_item_message = 2131820931;
    public static final int notification_list_view_item_refuse = 2131820933;
    public static final int notification_list_view_item_refuse_container = 2131820932;
    public static final int notification_list_view_item_text_container = 2131820929;
    public static final int notification_list_view_item_thumb = 2131820928;
    public static final int notification_swipe_container = 2131820921;
    /**
     * occupation_ (2131820949 to 2131820952), pending_events_ (2131820953 to 2131820957) and
     * phone_numbers_ (2131820958 to 2131820968) continue the consecutive run that ends with
     * end_padder at 2131820948.
     */
    public static final int occupation_empty_placeholder = 2131820951;
    public static final int occupation_empty_placeholder_text = 2131820952;
    public static final int occupation_grid_view = 2131820950;
    public static final int occupation_swipe_container = 2131820949;
    public static final int parallax = 2131820575;
    public static final int parentPanel = 2131820632;
    public static final int pending_events_list = 2131820953;
    public static final int pending_events_list_view_item_date = 2131820956;
    public static final int pending_events_list_view_item_name = 2131820955;
    public static final int pending_events_list_view_item_thumb = 2131820954;
    public static final int pending_events_list_view_item_time = 2131820957;
    public static final int phone_numbers_container = 2131820959;
    public static final int phone_numbers_fab = 2131820960;
    public static final int phone_numbers_item = 2131820962;
    public static final int phone_numbers_item_branch_line = 2131820968;
    public static final int phone_numbers_item_number = 2131820963;
    /**
     * By value, the phone_numbers_ radio ids run mobile (2131820965), work (2131820966), home
     * (2131820967). Iterating them in value order gives that sequence, not the alphabetical home,
     * mobile, work.
     */
    public static final int phone_numbers_radio_group = 2131820964;
    public static final int phone_numbers_radio_home = 2131820967;
    public static final int phone_numbers_radio_mobile = 2131820965;
    public static final int phone_numbers_radio_work = 2131820966;
    public static final int phone_numbers_save = 2131820961;
    public static final int phone_numbers_scroll = 2131820958;
    public static final int picker_subtitle = 2131820718;
    public static final int pin = 2131820576;
    /**
     * profile_ ids fall in three places. profile_username is at 2131820812, the screen ids run
     * from 2131820969 to 2131820983, and profile_qr_code, profile_share, profile_edit,
     * profile_card_privacy, profile_new_activation_email and profile_delete_card take 2131821070
     * to 2131821075.
     */
    public static final int profile_card_privacy = 2131821073;
    public static final int profile_delete_card = 2131821075;
    public static final int profile_edit = 2131821072;
    public static final int profile_empty_placeholder = 2131820975;
    public static final int profile_name = 2131820973;
    public static final int profile_name_container = 2131820972;
    public static final int profile_new_activation_email = 2131821074;
    public static final int profile_pager_container = 2131820976;
    public static final int profile_pager_indicator = 2131820978;
    public static final int profile_pager_item_card = 2131820980;
    public static final int profile_pager_item_card_layout = 2131820979;
    public static final int profile_pager_item_enable_card_message = 2131820983;
    public static final int profile_pager_item_options = 2131820982;
    public static final int profile_pager_item_swipe = 2131820981;
    public static final int profile_qr_code = 2131821070;
    public static final int profile_share = 2131821071;
    public static final int profile_swipe_container = 2131820970;
    public static final int profile_user_avatar = 2131820974;
    public static final int profile_user_container = 2131820971;
    public static final int profile_user_info_container = 2131820969;
    public static final int profile_username = 2131820812;
    public static final int profile_view_pager = 2131820977;
    public static final int progress_circular = 2131820552;
    public static final int progress_horizontal = 2131820553;
    public static final int radio = 2131820646;
    public static final int right = 2131820582;
    public static final int root = 2131820887;
    /**
     * The sb__ names keep their double underscore exactly as written. sb__divider (2131820984)
     * through sb__action (2131820987) are consecutive and come just below search_swipe_container
     * (2131820988).
     */
    public static final int sb__action = 2131820987;
    public static final int sb__divider = 2131820984;
    public static final int sb__inner = 2131820985;
    public static final int sb__text = 2131820986;
    public static final int screen = 2131820585;
    public static final int scroll = 2131820573;
    public static final int scrollIndicatorDown = 2131820640;
    public static final int scrollIndicatorUp = 2131820637;
    public static final int scrollView = 2131820638;
    public static final int scrollable = 2131820613;
    /**
     * search_bar (2131820655) through search_voice_btn (2131820665) form one band.
     * search_swipe_container and the search_list_view_ ids (2131820988 to 2131820994) form
     * another, so the shared search_ prefix does not tie them together numerically.
     */
    public static final int search_badge = 2131820656;
    public static final int search_bar = 2131820655;
    public static final int search_button = 2131820657;
    public static final int search_close_btn = 2131820662;
    public static final int search_edit_frame = 2131820658;
    public static final int search_go_btn = 2131820664;
    public static final int search_list_view = 2131820989;
    public static final int search_list_view_item_arrow = 2131820992;
    public static final int search_list_view_item_name = 2131820993;
    public static final int search_list_view_item_text_container = 2131820991;
    public static final int search_list_view_item_thumb = 2131820990;
    public static final int search_list_view_item_username = 2131820994;
    public static final int search_mag_icon = 2131820659;
    public static final int search_plate = 2131820660;
    public static final int search_src_text = 2131820661;
    public static final int search_swipe_container = 2131820988;
    public static final int search_voice_btn = 2131820665;
    /**
     * select_card_background_ ids take 2131820995 to 2131821003 and select_card_font_ ids
     * 2131821004 to 2131821008. send_cards_list_view, send_cards_selected and send_cards_all
     * follow at 2131821009 to 2131821011.
     */
    public static final int select_card_background_bg_container = 2131820997;
    public static final int select_card_background_bt_save = 2131820996;
    public static final int select_card_background_grid = 2131821000;
    public static final int select_card_background_grid_item_background = 2131821002;
    public static final int select_card_background_grid_item_selector = 2131821003;
    public static final int select_card_background_grid_parent_layout = 2131821001;
    public static final int select_card_background_image = 2131820998;
    public static final int select_card_background_image_text = 2131820999;
    public static final int select_card_background_toolbar = 2131820995;
    public static final int select_card_font_bt_save = 2131821005;
    public static final int select_card_font_grid = 2131821007;
    public static final int select_card_font_list_view = 2131821006;
    public static final int select_card_font_list_view_text = 2131821008;
    public static final int select_card_font_toolbar = 2131821004;
    public static final int select_dialog_listview = 2131820666;
    public static final int send_cards_all = 2131821011;
    public static final int send_cards_list_view = 2131821009;
    public static final int send_cards_selected = 2131821010;
    /**
     * shared_cards_call (2131821078) through shared_cards_denounce (2131821085) form a band apart
     * from the 2131821012 to 2131821028 ids. shared_cards_notes (2131821082) and shared_cards_note
     * (2131821021) differ by one letter, so a slip between them still compiles and silently
     * selects the other id.
     */
    public static final int shared_cards_call = 2131821078;
    public static final int shared_cards_delete = 2131821084;
    public static final int shared_cards_denounce = 2131821085;
    public static final int shared_cards_email = 2131821080;
    public static final int shared_cards_empty_placeholder = 2131821012;
    public static final int shared_cards_location = 2131821081;
    public static final int shared_cards_note = 2131821021;
    public static final int shared_cards_notes = 2131821082;
    public static final int shared_cards_notes_back = 2131821020;
    public static final int shared_cards_notes_save = 2131821022;
    public static final int shared_cards_pager_container = 2131821013;
    public static final int shared_cards_pager_indicator = 2131821015;
    public static final int shared_cards_pager_item_card = 2131821017;
    public static final int shared_cards_pager_item_card_layout = 2131821016;
    public static final int shared_cards_pager_item_notes = 2131821019;
    public static final int shared_cards_pager_item_social = 2131821023;
    public static final int shared_cards_pager_item_swipe = 2131821018;
    public static final int shared_cards_sms = 2131821079;
    public static final int shared_cards_social = 2131821083;
    public static final int shared_cards_social_back = 2131821028;
    public static final int shared_cards_social_facebook = 2131821025;
    public static final int shared_cards_social_gplus = 2131821027;
    public static final int shared_cards_social_linkedin = 2131821026;
    public static final int shared_cards_social_twitter = 2131821024;
    public static final int shared_cards_view_pager = 2131821014;
    public static final int shortcut = 2131820645;
    public static final int showCustom = 2131820566;
    public static final int showHome = 2131820567;
    public static final int showTitle = 2131820568;
    /**
     * sign_confirm_email (2131821036) sits inside the sign_in_ band of 2131821029 to 2131821041.
     * sign_in_last_name and sign_in_username are the exceptions, at 2131820815 and 2131820817.
     */
    public static final int sign_confirm_email = 2131821036;
    public static final int sign_confirm_email_text_input_layout = 2131821037;
    public static final int sign_in_button = 2131821041;
    public static final int sign_in_edit_texts_container = 2131821029;
    public static final int sign_in_email = 2131821034;
    public static final int sign_in_email_text_input_layout = 2131821035;
    public static final int sign_in_first_name = 2131821031;
    public static final int sign_in_first_name_text_input_layout = 2131821030;
    public static final int sign_in_last_name = 2131820815;
    public static final int sign_in_last_name_text_input_layout = 2131821032;
    public static final int sign_in_password = 2131821038;
    public static final int sign_in_password_text_input_layout = 2131821039;
    public static final int sign_in_username = 2131820817;
    public static final int sign_in_username_text_input_layout = 2131821033;
    public static final int sign_up_required_fields = 2131821040;
    public static final int small = 2131820619;
    public static final int snackbar_action = 2131820799;
    public static final int snackbar_text = 2131820798;
    public static final int snap = 2131820574;
    public static final int spacer = 2131820631;
    public static final int split_action_bar = 2131820554;
    /**
     * multiply (2131820584), screen (2131820585), src_atop (2131820586), src_in (2131820587) and
     * src_over (2131820588) are consecutive. They are followed by clip_horizontal (2131820589) and
     * clip_vertical (2131820590).
     */
    public static final int src_atop = 2131820586;
    public static final int src_in = 2131820587;
    public static final int src_over = 2131820588;
    public static final int standard = 2131820607;
    public static final int start = 2131820559;
    public static final int status_bar_latest_event_content = 2131820938;
    public static final int submit_area = 2131820663;
    public static final int tabMode = 2131820562;
    /**
     * facebook (2131821042) and google (2131821043) directly precede the terms_of_use_ ids. Those
     * run from terms_of_use_content (2131821044) to terms_of_use_accept (2131821047).
     */
    public static final int terms_of_use_accept = 2131821047;
    public static final int terms_of_use_buttons_container = 2131821045;
    public static final int terms_of_use_content = 2131821044;
    public static final int terms_of_use_decline = 2131821046;
    public static final int text = 2131820946;
    public static final int text2 = 2131820944;
    public static final int textSpacerNoButtons = 2131820639;
    public static final int time = 2131820942;
    public static final int title = 2131820629;
    public static final int titleFrame = 2131820897;
    public static final int title_template = 2131820634;
    public static final int toolbar = 2131820878;
    public static final int top = 2131820583;
    public static final int topPanel = 2131820633;
    /**
     * translucent_toolbar (2131821048) is followed by the upload_card_template_ ids (2131821049 to
     * 2131821053) and the view_expandable_ pair (2131821054, 2131821055).
     */
    public static final int translucent_toolbar = 2131821048;
    public static final int up = 2131820555;
    public static final int upload_card_template_bg_container = 2131821051;
    public static final int upload_card_template_bt_save = 2131821050;
    public static final int upload_card_template_image = 2131821052;
    public static final int upload_card_template_image_text = 2131821053;
    public static final int upload_card_template_toolbar = 2131821049;
    public static final int useLogo = 2131820569;
    public static final int view_expandable_contentLayout = 2131821055;
    public static final int view_expandable_headerlayout = 2131821054;
    public static final int view_finder_view = 2131820899;
    public static final int view_offset_helper = 2131820556;
    public static final int wait_dialog_message = 2131820809;
    /**
     * The welcome_ ids run from welcome_bt_sign_in (2131821056) to welcome_help (2131821059),
     * ending just before card_template_menu_help (2131821060).
     */
    public static final int welcome_bt_login = 2131821057;
    public static final int welcome_bt_sign_in = 2131821056;
    public static final int welcome_help = 2131821059;
    public static final int welcome_help_bt_container = 2131821058;
    public static final int wide = 2131820608;
    public static final int withText = 2131820605;
    /**
     * wrap_content (2131820614) sits with fixed (2131820612), scrollable (2131820613), box_count
     * (2131820615) and button (2131820616), not near other late-alphabet names. The last
     * declaration in the class is not its largest value.
     */
    public static final int wrap_content = 2131820614;

}
