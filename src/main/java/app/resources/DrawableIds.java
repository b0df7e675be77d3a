/*
 * Publishes a fixed table of int IDs, one public static final field per name, for other code to
 * read by field name; the class has no methods and keeps no mutable state. The fields come in two
 * kinds. Those with a value on their declaration are compile-time constants that javac copies into
 * any class that reads them. The blank finals get their value only when the static block below
 * runs during class initialization. Names are declared in sorted order and the values rise in the
 * same order, so the two kinds interleave into one numbered run.
 */
package app.resources;

/**
 * Being final, the class cannot be subclassed, so each field is reached as DrawableIds.name and no
 * subclass can declare a field that hides one of these.
 */
public final class DrawableIds {
  /**
   * Blank final: javac requires exactly one assignment to it in the static block, so deleting that
   * line or adding a second one stops the build. Its value, 2131231142, opens the unbroken run
   * that continues up to 2131231227.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;

  /**
   * Constant initializer: a class compiled against this field holds 2131231143 itself, so changing
   * the number here reaches that class only once it is recompiled. Unlike the static-block fields,
   * it can also serve as a switch case label or an annotation element.
   */
  public static final int abc_action_bar_item_background_material = 2131231143;

  public static final int abc_btn_borderless_material;

  public static final int abc_btn_check_material;

  public static final int abc_btn_check_material_anim;

  /**
   * This field and the next hold 2131231147 and 2131231148, between the static-block values
   * 2131231146 and 2131231149. A new name in this stretch means shifting every later value by one
   * or reusing a number; with a reused number, code comparing IDs cannot tell the two names apart.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131231147;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131231148;

  public static final int abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material;

  public static final int abc_btn_radio_material_anim;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131231153;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131231154;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131231155;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131231156;

  public static final int abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha;

  /**
   * 2131231160 is a lone inline value between abc_cab_background_top_mtrl_alpha at 2131231159 and
   * abc_dialog_material_background at 2131231161, both set in the static block.
   */
  public static final int abc_control_background_material = 2131231160;

  public static final int abc_dialog_material_background;

  public static final int abc_edit_text_material;

  public static final int abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131231164;

  public static final int abc_ic_clear_material = 2131231165;

  public static final int abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material = 2131231167;

  public static final int abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material = 2131231170;

  public static final int abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha;

  /**
   * From here through abc_list_divider_material, eleven names take the inline values 2131231174 to
   * 2131231184; abc_list_divider_mtrl_alpha then continues at 2131231185 from the static block.
   */
  public static final int abc_ic_search_api_material = 2131231174;

  public static final int abc_ic_star_black_16dp = 2131231175;

  public static final int abc_ic_star_black_36dp = 2131231176;

  public static final int abc_ic_star_black_48dp = 2131231177;

  public static final int abc_ic_star_half_black_16dp = 2131231178;

  public static final int abc_ic_star_half_black_36dp = 2131231179;

  public static final int abc_ic_star_half_black_48dp = 2131231180;

  public static final int abc_ic_voice_search_api_material = 2131231181;

  public static final int abc_item_background_holo_dark = 2131231182;

  public static final int abc_item_background_holo_light = 2131231183;

  public static final int abc_list_divider_material = 2131231184;

  public static final int abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo = 2131231186;

  public static final int abc_list_longpressed_holo = 2131231187;

  public static final int abc_list_pressed_holo_dark = 2131231188;

  public static final int abc_list_pressed_holo_light = 2131231189;

  public static final int abc_list_selector_background_transition_holo_dark = 2131231190;

  public static final int abc_list_selector_background_transition_holo_light = 2131231191;

  public static final int abc_list_selector_disabled_holo_dark = 2131231192;

  public static final int abc_list_selector_disabled_holo_light = 2131231193;

  public static final int abc_list_selector_holo_dark = 2131231194;

  public static final int abc_list_selector_holo_light = 2131231195;

  /**
   * The five names from here through abc_ratingbar_small_material receive 2131231196 to 2131231200
   * in the static block, so they keep their place in the run although their declarations carry no
   * value.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult;

  public static final int abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material;

  public static final int abc_ratingbar_small_material;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131231201;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131231202;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131231203;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131231204;

  public static final int abc_scrubber_track_mtrl_alpha = 2131231205;

  /**
   * Eight blank finals in a row, through abc_tab_indicator_material, take 2131231206 to
   * 2131231213; the inline abc_tab_indicator_mtrl_alpha then fills 2131231214.
   */
  public static final int abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha = 2131231214;

  public static final int abc_text_cursor_material;

  public static final int abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light;

  public static final int abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material;

  /**
   * 2131231227 closes the run that began at 2131231142: 227 − 142 + 1 = 86 names, with no gap and
   * no repeat.
   */
  public static final int abc_vector_test = 2131231227;

  /**
   * Values jump from 2131231227 to 2131231242, leaving 2131231228 to 2131231241 unused by this
   * class. The eight names through btn_radio_on_to_off_mtrl_animation run from 2131231242 to
   * 2131231249.
   */
  public static final int btn_checkbox_checked_mtrl = 2131231242;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231243;

  public static final int btn_checkbox_unchecked_mtrl = 2131231244;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231245;

  public static final int btn_radio_off_mtrl = 2131231246;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131231247;

  public static final int btn_radio_on_mtrl = 2131231248;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131231249;

  /**
   * After a second jump, the twelve names through notify_panel_notification_icon_bg take
   * 2131231340 to 2131231351 in declaration order.
   */
  public static final int notification_action_background = 2131231340;

  public static final int notification_bg = 2131231341;

  public static final int notification_bg_low = 2131231342;

  public static final int notification_bg_low_normal = 2131231343;

  public static final int notification_bg_low_pressed = 2131231344;

  public static final int notification_bg_normal = 2131231345;

  public static final int notification_bg_normal_pressed = 2131231346;

  public static final int notification_icon_background = 2131231347;

  public static final int notification_template_icon_bg = 2131231348;

  public static final int notification_template_icon_low_bg = 2131231349;

  public static final int notification_tile_bg = 2131231350;

  public static final int notify_panel_notification_icon_bg = 2131231351;

  /**
   * This field and the next hold the two largest values in the table, 2131231383 and 2131231384,
   * in keeping with names and values rising together.
   */
  public static final int tooltip_frame_dark = 2131231383;

  public static final int tooltip_frame_light = 2131231384;

  // Assigned at class initialization, so these are not compile-time constants.
  static {
    // These 46 statements run once, when the class is first initialized, for example on the first
    // read of one of its blank finals from elsewhere. None reads another field, so their order
    // does not change any result; they are listed in ascending value.
    abc_ab_share_pack_mtrl_alpha = 2131231142;
    abc_btn_borderless_material = 2131231144;
    abc_btn_check_material = 2131231145;
    abc_btn_check_material_anim = 2131231146;
    abc_btn_colored_material = 2131231149;
    abc_btn_default_mtrl_shape = 2131231150;
    abc_btn_radio_material = 2131231151;
    abc_btn_radio_material_anim = 2131231152;
    abc_cab_background_internal_bg = 2131231157;
    abc_cab_background_top_material = 2131231158;
    abc_cab_background_top_mtrl_alpha = 2131231159;
    abc_dialog_material_background = 2131231161;
    abc_edit_text_material = 2131231162;
    abc_ic_ab_back_material = 2131231163;
    abc_ic_commit_search_api_mtrl_alpha = 2131231166;
    abc_ic_menu_copy_mtrl_am_alpha = 2131231168;
    abc_ic_menu_cut_mtrl_alpha = 2131231169;
    abc_ic_menu_paste_mtrl_am_alpha = 2131231171;
    abc_ic_menu_selectall_mtrl_alpha = 2131231172;
    abc_ic_menu_share_mtrl_alpha = 2131231173;
    abc_list_divider_mtrl_alpha = 2131231185;
    abc_menu_hardkey_panel_mtrl_mult = 2131231196;
    abc_popup_background_mtrl_mult = 2131231197;
    abc_ratingbar_indicator_material = 2131231198;
    abc_ratingbar_material = 2131231199;
    abc_ratingbar_small_material = 2131231200;
    abc_seekbar_thumb_material = 2131231206;
    abc_seekbar_tick_mark_material = 2131231207;
    abc_seekbar_track_material = 2131231208;
    abc_spinner_mtrl_am_alpha = 2131231209;
    abc_spinner_textfield_background_material = 2131231210;
    abc_switch_thumb_material = 2131231211;
    abc_switch_track_mtrl_alpha = 2131231212;
    abc_tab_indicator_material = 2131231213;
    abc_text_cursor_material = 2131231215;
    abc_text_select_handle_left_mtrl_dark = 2131231216;
    abc_text_select_handle_left_mtrl_light = 2131231217;
    abc_text_select_handle_middle_mtrl_dark = 2131231218;
    abc_text_select_handle_middle_mtrl_light = 2131231219;
    abc_text_select_handle_right_mtrl_dark = 2131231220;
    abc_text_select_handle_right_mtrl_light = 2131231221;
    abc_textfield_activated_mtrl_alpha = 2131231222;
    abc_textfield_default_mtrl_alpha = 2131231223;
    abc_textfield_search_activated_mtrl_alpha = 2131231224;
    abc_textfield_search_default_mtrl_alpha = 2131231225;
    // This last assignment, 2131231226, completes the blank finals; a blank final missing from
    // this block would fail to compile, so each new one needs a line here.
    abc_textfield_search_material = 2131231226;
  }
}
