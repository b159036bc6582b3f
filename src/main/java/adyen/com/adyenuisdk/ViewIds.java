/*
 * Gives this package a single class, ViewIds, that re-exports integer view ids from the generated
 * R.id resource class under the same names, so callers can write ViewIds.x instead of R.id.x. Each
 * of the 332 fields is a plain copy of one R.id field; nothing is computed, and there are no
 * methods or mutable state. If R.id's fields are compile-time constants, these are too and get
 * inlined into callers; otherwise they are read once when ViewIds is first initialized. The first
 * sixteen fields form their own sorted block, and the rest follow in one ASCII-sorted run with
 * uppercase names first.
 */
package adyen.com.adyenuisdk;

/**
 * The class holds only static constants, so every value is available as ViewIds.name without
 * building an object. Adding a field needs an id of the same name to exist in the merged
 * resources, and removing or renaming that id stops this class from compiling. That makes a stale
 * entry a build error rather than a lookup failure at run time.
 */
public final class ViewIds {

    /**
     * Like every value below, this is a resource id assigned by the Android build, not a stable
     * number. Ids can change between builds, so they should not be stored in files, preferences or
     * saved state and compared later. Within one build, each distinct name in R.id has its own
     * integer, so two fields here share a value only if they copy the same R.id field, which none
     * of the 332 do.
     */
    public static final int adyenTerms = R.id.adyenTerms;
    /**
     * The three cardType_ fields sort together only because they share that prefix; their order in
     * this block does not imply any order among the views they name.
     */
    public static final int cardType_amex = R.id.cardType_amex;
    public static final int cardType_master = R.id.cardType_master;
    public static final int cardType_visa = R.id.cardType_visa;
    /**
     * The first block is sorted in ASCII order, so lowercase letters sort after uppercase ones and
     * after the underscore. That is why credit_card_cvc comes before credit_card_exp_date, and why
     * merchantName (capital N) comes before merchant_logo_layout.
     */
    public static final int country_btn = R.id.country_btn;
    /**
     * credit_card_cvc here and credit_card_cvc_label further down are separate R.id entries with
     * different values. Mixing them up would compile but would find a different view, or none, at
     * run time.
     */
    public static final int credit_card_cvc = R.id.credit_card_cvc;
    public static final int credit_card_exp_date = R.id.credit_card_exp_date;
    public static final int credit_card_no = R.id.credit_card_no;
    /**
     * credit_card_pay and pay_button are separate names, each mapped to its own R.id entry.
     * Nothing in this class links them, so code that needs both must look up each one on its own.
     */
    public static final int credit_card_pay = R.id.credit_card_pay;
    public static final int itemDescription = R.id.itemDescription;
    /**
     * Layout-level ids such as main_layout and payment_form_layout are copied the same way as
     * widget ids. The class makes no difference between containers and leaf views; it only mirrors
     * names.
     */
    public static final int main_layout = R.id.main_layout;
    public static final int merchantLogoImage = R.id.merchantLogoImage;
    public static final int merchantName = R.id.merchantName;
    public static final int merchant_logo_layout = R.id.merchant_logo_layout;
    /**
     * pay_button sorts before payment_form_layout because, after the shared "pay", the underscore
     * (95) comes before "m" (109) in ASCII.
     */
    public static final int pay_button = R.id.pay_button;
    public static final int payment_form_layout = R.id.payment_form_layout;
    /**
     * The second run starts here with the four uppercase names, which sort before any lowercase
     * name in ASCII. From this line to the end, the names come from the merged resources of the
     * app and its libraries rather than from the payment form block above.
     */
    public static final int BOTTOM_END = R.id.BOTTOM_END;
    public static final int BOTTOM_START = R.id.BOTTOM_START;
    public static final int TOP_END = R.id.TOP_END;
    public static final int TOP_START = R.id.TOP_START;
    /**
     * Each accessibility_ field is copied from R.id like the others. This class does not register
     * or handle any accessibility action; it only exposes the integers.
     */
    public static final int accessibility_action_clickable_span = R.id.accessibility_action_clickable_span;
    /**
     * The 32 custom action ids, 0 to 31, are sorted as text, not as numbers. After _1 comes _10
     * through _19, then _2, then _20 through _29, then _3, _30, _31, and finally _4 through _9.
     * Code that wants them in numeric order must not rely on field order here.
     */
    public static final int accessibility_custom_action_0 = R.id.accessibility_custom_action_0;
    public static final int accessibility_custom_action_1 = R.id.accessibility_custom_action_1;
    /**
     * This is accessibility_custom_action_10, which sits right after _1 because text ordering
     * compares "10" with "2" by first character, and "1" sorts before "2".
     */
    public static final int accessibility_custom_action_10 = R.id.accessibility_custom_action_10;
    public static final int accessibility_custom_action_11 = R.id.accessibility_custom_action_11;
    public static final int accessibility_custom_action_12 = R.id.accessibility_custom_action_12;
    public static final int accessibility_custom_action_13 = R.id.accessibility_custom_action_13;
    public static final int accessibility_custom_action_14 = R.id.accessibility_custom_action_14;
    public static final int accessibility_custom_action_15 = R.id.accessibility_custom_action_15;
    public static final int accessibility_custom_action_16 = R.id.accessibility_custom_action_16;
    public static final int accessibility_custom_action_17 = R.id.accessibility_custom_action_17;
    public static final int accessibility_custom_action_18 = R.id.accessibility_custom_action_18;
    public static final int accessibility_custom_action_19 = R.id.accessibility_custom_action_19;
    public static final int accessibility_custom_action_2 = R.id.accessibility_custom_action_2;
    public static final int accessibility_custom_action_20 = R.id.accessibility_custom_action_20;
    public static final int accessibility_custom_action_21 = R.id.accessibility_custom_action_21;
    public static final int accessibility_custom_action_22 = R.id.accessibility_custom_action_22;
    public static final int accessibility_custom_action_23 = R.id.accessibility_custom_action_23;
    public static final int accessibility_custom_action_24 = R.id.accessibility_custom_action_24;
    public static final int accessibility_custom_action_25 = R.id.accessibility_custom_action_25;
    public static final int accessibility_custom_action_26 = R.id.accessibility_custom_action_26;
    public static final int accessibility_custom_action_27 = R.id.accessibility_custom_action_27;
    public static final int accessibility_custom_action_28 = R.id.accessibility_custom_action_28;
    public static final int accessibility_custom_action_29 = R.id.accessibility_custom_action_29;
    public static final int accessibility_custom_action_3 = R.id.accessibility_custom_action_3;
    public static final int accessibility_custom_action_30 = R.id.accessibility_custom_action_30;
    public static final int accessibility_custom_action_31 = R.id.accessibility_custom_action_31;
    public static final int accessibility_custom_action_4 = R.id.accessibility_custom_action_4;
    public static final int accessibility_custom_action_5 = R.id.accessibility_custom_action_5;
    public static final int accessibility_custom_action_6 = R.id.accessibility_custom_action_6;
    public static final int accessibility_custom_action_7 = R.id.accessibility_custom_action_7;
    public static final int accessibility_custom_action_8 = R.id.accessibility_custom_action_8;
    public static final int accessibility_custom_action_9 = R.id.accessibility_custom_action_9;
    /**
     * The action_ group shows how the sort treats a shared prefix. "action_bar" sorts before
     * "action_bar_activity_content" because it is shorter. "actions" comes after every "action_"
     * name because "s" (115) is greater than the underscore (95).
     */
    public static final int action0 = R.id.action0;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_spinner = R.id.action_bar_spinner;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_container = R.id.action_container;
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_divider = R.id.action_divider;
    public static final int action_image = R.id.action_image;
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;
    public static final int action_mode_bar = R.id.action_mode_bar;
    public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int action_text = R.id.action_text;
    public static final int actions = R.id.actions;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
    /**
     * Short generic names such as add, auto and bottom are ordinary R.id fields like the rest.
     * Because they share one id namespace across all merged resources, one name always maps to one
     * value, even if several layouts declare it.
     */
    public static final int add = R.id.add;
    public static final int album_btn = R.id.album_btn;
    public static final int album_list = R.id.album_list;
    public static final int alertTitle = R.id.alertTitle;
    public static final int async = R.id.async;
    public static final int auto = R.id.auto;
    public static final int automatic = R.id.automatic;
    public static final int back_btn = R.id.back_btn;
    public static final int blocking = R.id.blocking;
    public static final int bottom = R.id.bottom;
    public static final int box_count = R.id.box_count;
    public static final int browser_actions_header_text = R.id.browser_actions_header_text;
    public static final int browser_actions_menu_item_icon = R.id.browser_actions_menu_item_icon;
    public static final int browser_actions_menu_item_text = R.id.browser_actions_menu_item_text;
    public static final int browser_actions_menu_items = R.id.browser_actions_menu_items;
    public static final int browser_actions_menu_view = R.id.browser_actions_menu_view;
    public static final int button = R.id.button;
    public static final int buttonPanel = R.id.buttonPanel;
    public static final int button_group = R.id.button_group;
    public static final int camera_btn = R.id.camera_btn;
    public static final int cancel_action = R.id.cancel_action;
    public static final int cancel_button = R.id.cancel_button;
    public static final int center = R.id.center;
    public static final int checkbox = R.id.checkbox;
    public static final int checked = R.id.checked;
    public static final int chip = R.id.chip;
    public static final int chip1 = R.id.chip1;
    public static final int chip2 = R.id.chip2;
    public static final int chip3 = R.id.chip3;
    public static final int chip_group = R.id.chip_group;
    public static final int chronometer = R.id.chronometer;
    public static final int clear_text = R.id.clear_text;
    /**
     * The ten com_facebook_ ids come from resources merged into this build under that prefix. Here
     * they are only re-exported, and ViewIds attaches no behavior to them.
     */
    public static final int com_facebook_body_frame = R.id.com_facebook_body_frame;
    public static final int com_facebook_button_xout = R.id.com_facebook_button_xout;
    public static final int com_facebook_device_auth_instructions = R.id.com_facebook_device_auth_instructions;
    public static final int com_facebook_fragment_container = R.id.com_facebook_fragment_container;
    public static final int com_facebook_login_fragment_progress_bar = R.id.com_facebook_login_fragment_progress_bar;
    public static final int com_facebook_smart_instructions_0 = R.id.com_facebook_smart_instructions_0;
    public static final int com_facebook_smart_instructions_or = R.id.com_facebook_smart_instructions_or;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = R.id.com_facebook_tooltip_bubble_view_bottom_pointer;
    public static final int com_facebook_tooltip_bubble_view_text_body = R.id.com_facebook_tooltip_bubble_view_text_body;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = R.id.com_facebook_tooltip_bubble_view_top_pointer;
    public static final int confirm_button = R.id.confirm_button;
    public static final int confirmation_code = R.id.confirmation_code;
    public static final int container = R.id.container;
    public static final int content = R.id.content;
    public static final int contentPanel = R.id.contentPanel;
    public static final int coordinator = R.id.coordinator;
    /**
     * These three _label ids are separate from the credit_card_ ids in the first block. Both sets
     * must exist in the merged resources for this class to compile.
     */
    public static final int credit_card_cvc_label = R.id.credit_card_cvc_label;
    public static final int credit_card_exp_date_label = R.id.credit_card_exp_date_label;
    public static final int credit_card_no_label = R.id.credit_card_no_label;
    public static final int custom = R.id.custom;
    public static final int customPanel = R.id.customPanel;
    public static final int cut = R.id.cut;
    public static final int date_picker_actions = R.id.date_picker_actions;
    public static final int decor_content_parent = R.id.decor_content_parent;
    public static final int default_activity_button = R.id.default_activity_button;
    public static final int design_bottom_sheet = R.id.design_bottom_sheet;
    public static final int design_menu_item_action_area = R.id.design_menu_item_action_area;
    public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
    public static final int design_menu_item_text = R.id.design_menu_item_text;
    public static final int design_navigation_view = R.id.design_navigation_view;
    public static final int dialog_button = R.id.dialog_button;
    /**
     * display_always, never_display and similar names are still plain R.id integers here. The
     * class assigns them no meaning beyond the copied value.
     */
    public static final int display_always = R.id.display_always;
    public static final int dropdown_menu = R.id.dropdown_menu;
    public static final int edit_query = R.id.edit_query;
    public static final int end = R.id.end;
    public static final int end_padder = R.id.end_padder;
    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int expanded_menu = R.id.expanded_menu;
    public static final int fade = R.id.fade;
    public static final int fill = R.id.fill;
    public static final int filled = R.id.filled;
    public static final int fixed = R.id.fixed;
    public static final int floating = R.id.floating;
    public static final int forever = R.id.forever;
    public static final int gallery_btn = R.id.gallery_btn;
    public static final int ghost_view = R.id.ghost_view;
    public static final int ghost_view_holder = R.id.ghost_view_holder;
    /**
     * gone, invisible and visible are copied from R.id like any other entry. Their integers are
     * resource ids, not the View visibility constants, so passing one of these fields to a
     * visibility setter would not have the effect the name suggests.
     */
    public static final int gone = R.id.gone;
    public static final int group_divider = R.id.group_divider;
    public static final int highlight = R.id.highlight;
    public static final int home = R.id.home;
    public static final int icon = R.id.icon;
    public static final int icon_group = R.id.icon_group;
    public static final int image = R.id.image;
    public static final int image_view = R.id.image_view;
    public static final int info = R.id.info;
    public static final int inline = R.id.inline;
    public static final int input_field = R.id.input_field;
    public static final int input_group = R.id.input_group;
    public static final int invisible = R.id.invisible;
    public static final int italic = R.id.italic;
    /**
     * A field that reads like a bookkeeping key, such as item_touch_helper_previous_elevation, is
     * still just an integer from R.id. This class neither stores nor reads anything under it.
     */
    public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
    public static final int labeled = R.id.labeled;
    public static final int large = R.id.large;
    public static final int largeLabel = R.id.largeLabel;
    public static final int left = R.id.left;
    public static final int line1 = R.id.line1;
    public static final int line3 = R.id.line3;
    public static final int listMode = R.id.listMode;
    public static final int list_item = R.id.list_item;
    public static final int listview = R.id.listview;
    public static final int masked = R.id.masked;
    public static final int media_actions = R.id.media_actions;
    public static final int message = R.id.message;
    public static final int mini = R.id.mini;
    public static final int month_grid = R.id.month_grid;
    public static final int month_navigation_bar = R.id.month_navigation_bar;
    public static final int month_navigation_fragment_toggle = R.id.month_navigation_fragment_toggle;
    public static final int month_navigation_next = R.id.month_navigation_next;
    public static final int month_navigation_previous = R.id.month_navigation_previous;
    public static final int month_title = R.id.month_title;
    /**
     * The eight mtrl_calendar_ ids sort by their suffix: day_selector_frame, days_of_week, frame,
     * main_pane, months, selection_frame, text_input_frame, then year_selector_frame. "day_" comes
     * before "days" because the underscore sorts before "s".
     */
    public static final int mtrl_calendar_day_selector_frame = R.id.mtrl_calendar_day_selector_frame;
    public static final int mtrl_calendar_days_of_week = R.id.mtrl_calendar_days_of_week;
    public static final int mtrl_calendar_frame = R.id.mtrl_calendar_frame;
    public static final int mtrl_calendar_main_pane = R.id.mtrl_calendar_main_pane;
    public static final int mtrl_calendar_months = R.id.mtrl_calendar_months;
    public static final int mtrl_calendar_selection_frame = R.id.mtrl_calendar_selection_frame;
    public static final int mtrl_calendar_text_input_frame = R.id.mtrl_calendar_text_input_frame;
    public static final int mtrl_calendar_year_selector_frame = R.id.mtrl_calendar_year_selector_frame;
    /**
     * mtrl_card_checked_layer_id follows the calendar group because "car" sorts after "cal" ("r"
     * after "l"), and mtrl_child_content_container follows it because "h" sorts after "a".
     */
    public static final int mtrl_card_checked_layer_id = R.id.mtrl_card_checked_layer_id;
    public static final int mtrl_child_content_container = R.id.mtrl_child_content_container;
    public static final int mtrl_internal_children_alpha_tag = R.id.mtrl_internal_children_alpha_tag;
    public static final int mtrl_motion_snapshot_view = R.id.mtrl_motion_snapshot_view;
    /**
     * The nine mtrl_picker_ ids are copied unchanged. Among them, header, then
     * header_selection_text, then header_title_and_selection, then header_toggle show a shorter
     * prefix sorting first, followed by suffixes in letter order.
     */
    public static final int mtrl_picker_fullscreen = R.id.mtrl_picker_fullscreen;
    public static final int mtrl_picker_header = R.id.mtrl_picker_header;
    public static final int mtrl_picker_header_selection_text = R.id.mtrl_picker_header_selection_text;
    public static final int mtrl_picker_header_title_and_selection = R.id.mtrl_picker_header_title_and_selection;
    public static final int mtrl_picker_header_toggle = R.id.mtrl_picker_header_toggle;
    public static final int mtrl_picker_text_input_date = R.id.mtrl_picker_text_input_date;
    public static final int mtrl_picker_text_input_range_end = R.id.mtrl_picker_text_input_range_end;
    public static final int mtrl_picker_text_input_range_start = R.id.mtrl_picker_text_input_range_start;
    public static final int mtrl_picker_title_text = R.id.mtrl_picker_title_text;
    /**
     * Names such as multiply, screen, src_atop and src_over are simply copied R.id values, like
     * every other field in this class. No blend or drawing mode is set or read here.
     */
    public static final int multiply = R.id.multiply;
    public static final int navigation_header_container = R.id.navigation_header_container;
    public static final int negative_btn = R.id.negative_btn;
    public static final int never_display = R.id.never_display;
    public static final int none = R.id.none;
    public static final int normal = R.id.normal;
    public static final int notification_background = R.id.notification_background;
    public static final int notification_main_column = R.id.notification_main_column;
    public static final int notification_main_column_container = R.id.notification_main_column_container;
    public static final int off = R.id.off;
    public static final int on = R.id.on;
    public static final int open_graph = R.id.open_graph;
    public static final int outline = R.id.outline;
    public static final int packed = R.id.packed;
    public static final int page = R.id.page;
    public static final int parallax = R.id.parallax;
    public static final int parent = R.id.parent;
    public static final int parentPanel = R.id.parentPanel;
    public static final int parent_matrix = R.id.parent_matrix;
    public static final int password_toggle = R.id.password_toggle;
    public static final int percent = R.id.percent;
    public static final int pin = R.id.pin;
    public static final int positive_btn = R.id.positive_btn;
    public static final int progress_bar = R.id.progress_bar;
    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;
    public static final int radio = R.id.radio;
    public static final int recycler_view = R.id.recycler_view;
    public static final int right = R.id.right;
    public static final int right_icon = R.id.right_icon;
    public static final int right_side = R.id.right_side;
    public static final int rounded = R.id.rounded;
    /**
     * row_index_key and the save_ ids below it are, like every field, the R.id integer for that
     * name and nothing more. This class gives no rule about how they are used as keys.
     */
    public static final int row_index_key = R.id.row_index_key;
    public static final int save_non_transition_alpha = R.id.save_non_transition_alpha;
    public static final int save_overlay_view = R.id.save_overlay_view;
    public static final int scale = R.id.scale;
    public static final int screen = R.id.screen;
    public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
    public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
    public static final int scrollView = R.id.scrollView;
    public static final int scrollable = R.id.scrollable;
    public static final int search_badge = R.id.search_badge;
    public static final int search_bar = R.id.search_bar;
    public static final int search_button = R.id.search_button;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_field = R.id.search_field;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_plate = R.id.search_plate;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int select_btn = R.id.select_btn;
    public static final int select_dialog_listview = R.id.select_dialog_listview;
    public static final int selected = R.id.selected;
    public static final int shortcut = R.id.shortcut;
    public static final int slide = R.id.slide;
    public static final int small = R.id.small;
    public static final int smallLabel = R.id.smallLabel;
    public static final int snackbar_action = R.id.snackbar_action;
    public static final int snackbar_text = R.id.snackbar_text;
    public static final int spacer = R.id.spacer;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int spread = R.id.spread;
    public static final int spread_inside = R.id.spread_inside;
    public static final int src_atop = R.id.src_atop;
    public static final int src_in = R.id.src_in;
    public static final int src_over = R.id.src_over;
    public static final int standard = R.id.standard;
    public static final int start = R.id.start;
    public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
    public static final int stretch = R.id.stretch;
    public static final int submenuarrow = R.id.submenuarrow;
    public static final int submit_area = R.id.submit_area;
    public static final int tabMode = R.id.tabMode;
    /**
     * The eight tag_ ids are consecutive in this file only because of their shared prefix. Their
     * integer values are assigned by the build, so consecutive fields here need not hold
     * consecutive numbers.
     */
    public static final int tag_accessibility_actions = R.id.tag_accessibility_actions;
    public static final int tag_accessibility_clickable_spans = R.id.tag_accessibility_clickable_spans;
    public static final int tag_accessibility_heading = R.id.tag_accessibility_heading;
    public static final int tag_accessibility_pane_title = R.id.tag_accessibility_pane_title;
    public static final int tag_screen_reader_focusable = R.id.tag_screen_reader_focusable;
    public static final int tag_transition_group = R.id.tag_transition_group;
    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
    /**
     * The four test_ ids are part of the merged R.id set and so must stay here as long as the
     * resources declare them. Dropping the resource while keeping the field breaks the build.
     */
    public static final int test_checkbox_android_button_tint = R.id.test_checkbox_android_button_tint;
    public static final int test_checkbox_app_button_tint = R.id.test_checkbox_app_button_tint;
    public static final int test_radiobutton_android_button_tint = R.id.test_radiobutton_android_button_tint;
    public static final int test_radiobutton_app_button_tint = R.id.test_radiobutton_app_button_tint;
    /**
     * text, text2, then the textSpacer names, then text_input_, text_title and textinput_ show the
     * full ASCII order at work. A name that ends comes first, then digits, then uppercase letters,
     * then the underscore, then lowercase letters.
     */
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
    public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
    public static final int text_input_end_icon = R.id.text_input_end_icon;
    public static final int text_input_start_icon = R.id.text_input_start_icon;
    public static final int text_title = R.id.text_title;
    public static final int textinput_counter = R.id.textinput_counter;
    public static final int textinput_error = R.id.textinput_error;
    public static final int textinput_helper_text = R.id.textinput_helper_text;
    public static final int textinput_placeholder = R.id.textinput_placeholder;
    public static final int textinput_prefix_text = R.id.textinput_prefix_text;
    public static final int textinput_suffix_text = R.id.textinput_suffix_text;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
    public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
    public static final int title_template = R.id.title_template;
    public static final int title_tv = R.id.title_tv;
    public static final int top = R.id.top;
    public static final int topPanel = R.id.topPanel;
    public static final int top_panel = R.id.top_panel;
    public static final int touch_outside = R.id.touch_outside;
    /**
     * The five transition_ ids are copied like the others. As with every field here, their values
     * come from the build and no code in this class writes or depends on them.
     */
    public static final int transition_current_scene = R.id.transition_current_scene;
    public static final int transition_layout_save = R.id.transition_layout_save;
    public static final int transition_position = R.id.transition_position;
    public static final int transition_scene_layoutid_cache = R.id.transition_scene_layoutid_cache;
    public static final int transition_transform = R.id.transition_transform;
    public static final int unchecked = R.id.unchecked;
    public static final int uniform = R.id.uniform;
    public static final int unknown = R.id.unknown;
    public static final int unlabeled = R.id.unlabeled;
    public static final int up = R.id.up;
    public static final int view_offset_helper = R.id.view_offset_helper;
    public static final int visible = R.id.visible;
    public static final int withinBounds = R.id.withinBounds;
    public static final int wrap = R.id.wrap;
    public static final int wrap_content = R.id.wrap_content;
    /**
     * zero_corner_chip is the last field, since "z" sorts last in lowercase ASCII. A new lowercase
     * id should be inserted where its name falls in this order to keep the run sorted, though the
     * compiler does not enforce any order.
     */
    public static final int zero_corner_chip = R.id.zero_corner_chip;
}
