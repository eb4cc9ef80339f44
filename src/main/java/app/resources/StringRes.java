/*
 * Holds integer identifiers for strings as static int fields. The blank ones are filled in the
 * static block. The abc_ values cover 2131820562 through 2131820588 with no gap once both styles
 * are merged.
 */
package app.resources;

public final class StringRes{
	public static final int abc_action_bar_home_description = 2131820562;
	/**
	 * This is blank and set to 2131820563 in the static block, sitting between the home
	 * description (2131820562) and the overflow description (2131820564).
	 */
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131820564;
	public static final int abc_action_mode_done = 2131820565;
	public static final int abc_activity_chooser_view_see_all = 2131820566;
	public static final int abc_activitychooserview_choose_application = 2131820567;
	public static final int abc_capital_off = 2131820568;
	public static final int abc_capital_on = 2131820569;
	/**
	 * The ten shortcut-label fields, including abc_prepend_shortcut_label, all get their values in
	 * the static block, running from 2131820570 to 2131820579.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131820580;
	public static final int abc_searchview_description_clear = 2131820581;
	public static final int abc_searchview_description_query = 2131820582;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131820584;
	public static final int abc_searchview_description_voice = 2131820585;
	public static final int abc_shareactionprovider_share_with = 2131820586;
	public static final int abc_shareactionprovider_share_with_application = 2131820587;
	public static final int abc_toolbar_collapse_description = 2131820588;
	/**
	 * This value, 2131820830, is far above the abc_ range and not next to the final field,
	 * 2131820859.
	 */
	public static final int search_menu_title = 2131820830;
	public static final int status_bar_notification_info_overflow = 2131820859;

	static {
		// This runs on the first read of a blank field here. Inline constants are copied into
		// their readers and do not trigger it.
		abc_action_bar_up_description = 2131820563;
		abc_menu_alt_shortcut_label = 2131820570;
		abc_menu_ctrl_shortcut_label = 2131820571;
		abc_menu_delete_shortcut_label = 2131820572;
		abc_menu_enter_shortcut_label = 2131820573;
		abc_menu_function_shortcut_label = 2131820574;
		abc_menu_meta_shortcut_label = 2131820575;
		abc_menu_shift_shortcut_label = 2131820576;
		abc_menu_space_shortcut_label = 2131820577;
		abc_menu_sym_shortcut_label = 2131820578;
		abc_prepend_shortcut_label = 2131820579;
		abc_searchview_description_search = 2131820583;
	}
}
