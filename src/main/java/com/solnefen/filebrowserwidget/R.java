package com.solnefen.filebrowserwidget;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int error_message=0x7f070001;
        public static final int screen_background=0x7f070000;
    }
    public static final class dimen {
        public static final int avatar_size=0x7f080000;
        public static final int widget_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int grid_preview=0x7f020000;
        public static final int ic_down_arrow=0x7f020001;
        public static final int ic_file=0x7f020002;
        public static final int ic_folder=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_menu_copy=0x7f020005;
        public static final int ic_menu_copy_holo_dark=0x7f020006;
        public static final int ic_menu_copy_holo_light=0x7f020007;
        public static final int ic_menu_cut=0x7f020008;
        public static final int ic_menu_cut_holo_dark=0x7f020009;
        public static final int ic_menu_cut_holo_light=0x7f02000a;
        public static final int ic_menu_delete=0x7f02000b;
        public static final int ic_menu_paste=0x7f02000c;
        public static final int ic_menu_paste_holo_dark=0x7f02000d;
        public static final int ic_menu_paste_holo_light=0x7f02000e;
        public static final int ic_menu_refresh=0x7f02000f;
        public static final int ic_menu_rename_holo_dark=0x7f020010;
        public static final int ic_menu_share=0x7f020011;
        public static final int ic_menu_share_holo_dark=0x7f020012;
        public static final int ic_menu_share_holo_light=0x7f020013;
        public static final int ic_menu_upload=0x7f020014;
        public static final int icon=0x7f020015;
        public static final int preview=0x7f020016;
    }
    public static final class id {
        public static final int billing_supported=0x7f0b0018;
        public static final int btn_login=0x7f0b0001;
        public static final int buy_button=0x7f0b0019;
        public static final int color_picker_view=0x7f0b000a;
        public static final int description=0x7f0b000d;
        public static final int edit_filename=0x7f0b0029;
        public static final int empty=0x7f0b0017;
        public static final int header_container=0x7f0b002d;
        public static final int img_container=0x7f0b0007;
        public static final int img_copy=0x7f0b0025;
        public static final int img_delete=0x7f0b0027;
        public static final int img_icon=0x7f0b0008;
        public static final int img_more=0x7f0b0012;
        public static final int img_move=0x7f0b0026;
        public static final int img_reload=0x7f0b002f;
        public static final int img_rename=0x7f0b0024;
        public static final int img_share=0x7f0b0028;
        public static final int img_up=0x7f0b002c;
        public static final int info_container=0x7f0b0009;
        public static final int item_choices=0x7f0b001a;
        public static final int item_name=0x7f0b0014;
        public static final int item_quantity=0x7f0b0015;
        public static final int list_view=0x7f0b0016;
        public static final int log=0x7f0b001d;
        public static final int message=0x7f0b0000;
        public static final int more_container=0x7f0b0011;
        public static final int new_color_panel=0x7f0b000c;
        public static final int old_color_panel=0x7f0b000b;
        public static final int owned_items=0x7f0b001c;
        public static final int payload_edit_button=0x7f0b001b;
        public static final int payload_text=0x7f0b000e;
        public static final int progress=0x7f0b0004;
        public static final int progress_container=0x7f0b0002;
        public static final int quick_action_container=0x7f0b0023;
        public static final int remote_adapter_view=0x7f0b002e;
        public static final int root=0x7f0b000f;
        public static final int scroll_view=0x7f0b0022;
        public static final int select_file_list_view=0x7f0b0006;
        public static final int top_container=0x7f0b002a;
        public static final int txt_file_name=0x7f0b0003;
        public static final int txt_file_size=0x7f0b0021;
        public static final int txt_home=0x7f0b001e;
        public static final int txt_loading=0x7f0b0013;
        public static final int txt_name=0x7f0b0010;
        public static final int txt_path=0x7f0b002b;
        public static final int txt_progress=0x7f0b0005;
        public static final int txt_settings=0x7f0b001f;
        public static final int txt_title=0x7f0b0020;
    }
    public static final class integer {
        public static final int COLOR_BLACK=0x7f050000;
        public static final int COLOR_GREEN=0x7f050001;
        public static final int COLOR_WHITE=0x7f050002;
    }
    public static final class layout {
        public static final int billing_not_supported=0x7f030000;
        public static final int configuration=0x7f030001;
        public static final int copy=0x7f030002;
        public static final int copy_notification=0x7f030003;
        public static final int dialog_color_picker=0x7f030004;
        public static final int edit_payload=0x7f030005;
        public static final int file_item=0x7f030006;
        public static final int file_loading=0x7f030007;
        public static final int grid_file_item=0x7f030008;
        public static final int item_row=0x7f030009;
        public static final int list_layout=0x7f03000a;
        public static final int main=0x7f03000b;
        public static final int main_billing=0x7f03000c;
        public static final int options=0x7f03000d;
        public static final int quick_action_bar=0x7f03000e;
        public static final int rename=0x7f03000f;
        public static final int select_file_list_view=0x7f030010;
        public static final int widget_gridview_layout=0x7f030011;
        public static final int widget_listview_layout=0x7f030012;
        public static final int widget_title_bar=0x7f030013;
    }
    public static final class string {
        public static final int android_test_canceled=0x7f06003f;
        public static final int android_test_item_unavailable=0x7f060041;
        public static final int android_test_purchased=0x7f060040;
        public static final int android_test_refunded=0x7f060042;
        public static final int app_icon=0x7f06000f;
        public static final int app_name=0x7f060001;
        public static final int billing_not_supported_message=0x7f06002e;
        public static final int billing_not_supported_title=0x7f06002d;
        public static final int buy=0x7f060034;
        public static final int calculating_size_=0x7f060023;
        public static final int cancel=0x7f06001d;
        public static final int cannot_connect_message=0x7f060030;
        public static final int cannot_connect_title=0x7f06002f;
        public static final int cannot_copy_to_same_folder=0x7f060020;
        public static final int color1_summary=0x7f060006;
        public static final int color1_title=0x7f060005;
        public static final int color2_summary=0x7f060008;
        public static final int color2_title=0x7f060007;
        public static final int color3_summary=0x7f06000a;
        public static final int color3_title=0x7f060009;
        public static final int color4_summary=0x7f06000c;
        public static final int color4_title=0x7f06000b;
        public static final int copy=0x7f06001f;
        public static final int copy_failed_on_=0x7f060022;
        public static final int copy_finished=0x7f060021;
        public static final int delete=0x7f06001e;
        public static final int delete_action=0x7f060016;
        public static final int delete_failed_toast=0x7f06001b;
        public static final int delete_file_msg=0x7f06001a;
        public static final int delete_folder_msg=0x7f060019;
        public static final int delete_success_toast=0x7f06001c;
        public static final int dialog_color_picker=0x7f060002;
        public static final int edit_payload=0x7f060036;
        public static final int edit_payload_accept=0x7f060038;
        public static final int edit_payload_clear=0x7f060039;
        public static final int edit_payload_title=0x7f060037;
        public static final int empty=0x7f06000d;
        public static final int file_icon=0x7f060010;
        public static final int hello=0x7f060000;
        public static final int help_url=0x7f060033;
        public static final int home=0x7f060043;
        public static final int items_for_sale=0x7f06003a;
        public static final int items_you_own=0x7f06003b;
        public static final int key_background_color=0x7f060026;
        public static final int key_root_pref=0x7f060024;
        public static final int key_text_color=0x7f060025;
        public static final int key_text_size=0x7f060027;
        public static final int learn_more=0x7f060032;
        public static final int loading=0x7f060012;
        public static final int more_button=0x7f060013;
        public static final int move=0x7f060018;
        public static final int move_action=0x7f060015;
        public static final int potions=0x7f06003e;
        public static final int pref_category=0x7f060004;
        public static final int press_color_to_apply=0x7f060003;
        public static final int recent_transactions=0x7f06003c;
        public static final int refresh=0x7f06000e;
        public static final int rename=0x7f060017;
        public static final int rename_action=0x7f060014;
        public static final int restoring_transactions=0x7f060031;
        public static final int select_item=0x7f060035;
        public static final int settings=0x7f060044;
        public static final int summary_root=0x7f06002b;
        public static final int title_background_color=0x7f060029;
        public static final int title_root=0x7f06002a;
        public static final int title_text_color=0x7f060028;
        public static final int title_text_size=0x7f06002c;
        public static final int two_handed_sword=0x7f06003d;
        public static final int up=0x7f060011;
    }
    public static final class style {
        public static final int ActionItem=0x7f0a0002;
        public static final int FileItemText=0x7f0a0000;
        public static final int Icon=0x7f0a0001;
        public static final int OptionItem=0x7f0a0003;
    }
    public static final class xml {
        public static final int advanced_pref=0x7f040000;
        public static final int appwidget_grid_info=0x7f040001;
        public static final int appwidget_info=0x7f040002;
        public static final int preference_headers=0x7f040003;
        public static final int settings=0x7f040004;
        public static final int theme_pref=0x7f040005;
    }
    public static final class array {
        public static final int entries_text_size=0x7f090000;
        public static final int entry_values_text_size=0x7f090001;
    }
}
