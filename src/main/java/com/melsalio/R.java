package com.melsalio;

public final class R {
    public static final class anim {
        public static final int activity_left_in = 0x7f040000;
        public static final int activity_left_out = 0x7f040001;
        public static final int activity_right_in = 0x7f040002;
        public static final int activity_right_out = 0x7f040003;
        public static final int menu_in = 0x7f040004;
        public static final int menu_out = 0x7f040005;
        public static final int popup_in = 0x7f040006;
        public static final int popup_out = 0x7f040007;
        public static final int rotate = 0x7f040008;
    }
    public static final class array {
        public static final int font_list = 0x7f070001;
        public static final int font_replace = 0x7f070000;
    }
    public static final class attr {
        /** 侧边栏滑出后占屏幕的区域，即顶视图宽度，同behindWidth功能一样
           <p>Must be a dimension value, which is a floating point number appended with a
           units abbreviation.  Acceptable units are px (pixels), dp (density-independent
           pixels), sp (scaled pixels), in (inches), and mm (millimeters).
           This may also be a reference to a resource (in the form
           "@[package:][type:]name") or theme attribute (in the form
           "?[package:][type:]name") containing a value of this type.
           <p>This may also be a reference to a resource (in the form
           "@[+][package:]type:name") or theme attribute (in the form
           "?[package:]type:name") containing a value of this type.
        */
        public static final int behindOffset = 0x7f010007;
        /** 后滑动区域的滑动系数，0为滑动区域不动，1为背景和前景移动一致，0～1之间为侧边栏滚动系数<p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int behindScrollScale = 0x7f010009;
        /** 设置侧边栏尺寸
           <p>Must be a dimension value, which is a floating point number appended with a
           units abbreviation.  Acceptable units are px (pixels), dp (density-independent
           pixels), sp (scaled pixels), in (inches), and mm (millimeters).
           This may also be a reference to a resource (in the form
           "@[package:][type:]name") or theme attribute (in the form
           "?[package:][type:]name") containing a value of this type.
           <p>This may also be a reference to a resource (in the form
           "@[+][package:]type:name") or theme attribute (in the form
           "?[package:]type:name") containing a value of this type.
        */
        public static final int behindWidth = 0x7f010008;
        /** 圆环进度颜色*/
        public static final int circleColor = 0x7f010002;
        /** fade的渐变值(0 to 1.0)，0代表渐变到透明色
           <p>Must be a floating point value, such as "<code>1.2</code>".
        */
        public static final int fadeDegree = 0x7f01000f;
        /** fade的底色是否可用，0为不可用，true为可用
           <p>May be a boolean value, such as "<code>true</code>" or
           "<code>false</code>".
        */
        public static final int fadeEnabled = 0x7f01000e;
        /** 设置侧边栏的弹出方向（左、右）
            <p>Must be one of the following constant values.</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
            <tr><td><code>left</code></td><td>0</td><td></td></tr>
            <tr><td><code>right</code></td><td>1</td><td></td></tr>
            </table>
        */
        public static final int mode = 0x7f010004;
        /** 圆环半径*/
        public static final int radius = 0x7f010000;
        /** 圆环颜色*/
        public static final int ringColor = 0x7f010003;
        /** 前景*/
        public static final int viewAbove = 0x7f010005;
        /** 后景*/
        public static final int viewBehind = 0x7f010006;
        /** 选中点的渐变值*/
        public static final int selectorDrawable = 0x7f010011;
        /** 选中点是否可用，0为不可用，true为可用
           <p>May be a boolean value, such as "<code>true</code>" or
           "<code>false</code>".
        */
        public static final int selectorEnabled = 0x7f010010;
        /** 阴影 */
        public static final int shadowDrawable = 0x7f01000c;
        /** 阴影宽度*/
        public static final int shadowWidth = 0x7f01000d;
        /** 圆环宽 */
        public static final int strokeWidth = 0x7f010001;
        /** 设置侧边栏可以滑出的区域
           <p>Must be one of the following constant values.</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
           <tr><td><code>margin</code></td><td>0</td><td></td></tr>
           <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
           <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
           <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
           </table>
        */
        public static final int touchModeAbove = 0x7f01000a;
        /** 侧边栏的菜单区域触摸模式
           <p>Must be one of the following constant values.</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
           <tr><td><code>margin</code></td><td>0</td><td></td></tr>
           <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
           <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
           <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
           </table>
        */
        public static final int touchModeBehind = 0x7f01000b;
    }
    public static final class color {
        public static final int black = 0x7f080001;
        public static final int circle_color = 0x7f080026;
        public static final int collent = 0x7f080009;
        public static final int contents_text = 0x7f08000b;
        public static final int down = 0x7f080005;
        public static final int draw = 0x7f080004;
        public static final int dwg_dialog_list_bg = 0x7f08002e;
        public static final int dwg_menu_bar_bg = 0x7f08002f;
        public static final int dwg_menu_bar_text = 0x7f080030;
        public static final int dwg_menu_bt_text = 0x7f080000;
        public static final int encode_view = 0x7f08000c;
        public static final int file = 0x7f080002;
        public static final int file_list_bg = 0x7f08002d;
        public static final int font = 0x7f080006;
        public static final int header_bg_common = 0x7f080024;
        public static final int help_button_view = 0x7f08000d;
        public static final int help_view = 0x7f08000e;
        public static final int line_bg = 0x7f08002b;
        public static final int list_line_bg = 0x7f08002c;
        public static final int navigation_bg = 0x7f080028;
        public static final int open = 0x7f080003;
        public static final int opinion = 0x7f080007;
        public static final int possible_result_points = 0x7f08000f;
        public static final int result_image_border = 0x7f080010;
        public static final int result_minor_text = 0x7f080011;
        public static final int result_points = 0x7f080012;
        public static final int result_text = 0x7f080013;
        public static final int result_view = 0x7f080014;
        public static final int ring_color = 0x7f080027;
        public static final int sbc_header_text = 0x7f080015;
        public static final int sbc_header_view = 0x7f080016;
        public static final int sbc_layout_view = 0x7f080018;
        public static final int sbc_list_item = 0x7f080017;
        public static final int sbc_page_number_text = 0x7f080019;
        public static final int sbc_snippet_text = 0x7f08001a;
        public static final int scan = 0x7f080008;
        public static final int share_text = 0x7f08001b;
        public static final int share_view = 0x7f08001c;
        public static final int status_text = 0x7f08001e;
        public static final int status_view = 0x7f08001d;
        public static final int title_txt_color = 0x7f080025;
        public static final int transfer_bg = 0x7f080029;
        public static final int transfer_bg_press = 0x7f08002a;
        public static final int transparent = 0x7f08001f;
        public static final int viewfinder_frame = 0x7f080020;
        public static final int viewfinder_laser = 0x7f080021;
        public static final int viewfinder_mask = 0x7f080022;
        public static final int webchat = 0x7f08000a;
        public static final int white = 0x7f080023;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f090000;
        public static final int activity_vertical_margin = 0x7f090001;
        public static final int list_padding = 0x7f090003;
        public static final int shadow_width = 0x7f090004;
        /** 最小边距的值*/
        public static final int slidingmenu_offset = 0x7f090002;
        /** 默认的SlidingMenu滑动出来后剩余的宽度*/
        public static final int slidingmenu_width = 0x7f090005;
    }
    public static final class drawable {
        public static final int action_bar_s_menu = 0x7f020000;
        public static final int action_bar_s_menu_pressed = 0x7f020001;
        public static final int add_btn_bg_seletor = 0x7f020002;
        public static final int add_btn_normal = 0x7f020003;
        public static final int add_btn_pressed = 0x7f020004;
        public static final int arrow_down = 0x7f020005;
        public static final int arrow_right = 0x7f020006;
        public static final int arrow_up = 0x7f020007;
        public static final int back_btn_selector = 0x7f020008;
        public static final int back_icon = 0x7f020009;
        public static final int back_press_icon = 0x7f02000a;
        public static final int back_up_home = 0x7f02000b;
        public static final int background = 0x7f02000c;
        public static final int biz_audio_bg_night = 0x7f02000d;
        public static final int borswer_back = 0x7f02000e;
        public static final int borswer_back_press = 0x7f02000f;
        public static final int borswer_up = 0x7f020010;
        public static final int borswer_up_press = 0x7f020011;
        public static final int borwser_icon = 0x7f020012;
        public static final int broswer_back_seletor = 0x7f020013;
        public static final int broswer_up_seletor = 0x7f020014;
        public static final int bt_translate_big = 0x7f020015;
        public static final int bt_translate_small = 0x7f020016;
        public static final int btn_down = 0x7f020017;
        public static final int btn_down_close = 0x7f020018;
        public static final int btn_nor = 0x7f020019;
        public static final int btn_press = 0x7f02001a;
        public static final int btn_press_down = 0x7f02001b;
        public static final int button_left_bg = 0x7f02001c;
        public static final int button_left_selected = 0x7f02001d;
        public static final int button_left_unselected = 0x7f02001e;
        public static final int button_right_bg = 0x7f02001f;
        public static final int button_right_selected = 0x7f020020;
        public static final int button_right_unseleted = 0x7f020021;
        public static final int checkbox1_selected = 0x7f020022;
        public static final int checkbox1_unselect = 0x7f020023;
        public static final int checkbox2_selected = 0x7f020024;
        public static final int checkbox2_unselect = 0x7f020025;
        public static final int checkbox_select_selector = 0x7f020026;
        /** 未选中--选中*/
        public static final int checkbox_selected = 0x7f020027;
        /** 未选中--选中_press*/
        public static final int checkbox_selected_press = 0x7f020028;
        /** 选中--未选中*/
        public static final int checkbox_unselect = 0x7f020029;
        /** 选中--未选中_press*/
        public static final int checkbox_unselect_press = 0x7f02002a;
        public static final int checkbox_unselect_selector = 0x7f02002b;
        public static final int collent_collent = 0x7f02002c;
        public static final int collent_file = 0x7f02002d;
        public static final int collent_historical = 0x7f02002e;
        public static final int collent_share = 0x7f02002f;
        public static final int detail_title_bar = 0x7f020030;
        public static final int detail_title_btn = 0x7f020031;
        public static final int detail_title_btn_press = 0x7f020032;
        public static final int down_btn_selector = 0x7f020033;
        public static final int down_icon = 0x7f020034;
        public static final int down_press_icon = 0x7f020035;
        public static final int down_txt = 0x7f020036;
        public static final int dropdown_item_bg = 0x7f020037;
        public static final int dropdown_normal = 0x7f020038;
        public static final int dropdown_pressed = 0x7f020039;
        public static final int dwg_device_list_edit = 0x7f02003a;
        public static final int dwg_devicelist_b = 0x7f02003b;
        public static final int dwg_devicelist_close = 0x7f02003c;
        public static final int dwg_icon = 0x7f02003d;
        public static final int dwg_menu_bt_bg = 0x7f02003e;
        public static final int dwg_menu_buju = 0x7f02003f;
        public static final int dwg_menu_devicelist = 0x7f020040;
        public static final int dwg_menu_pop_bar = 0x7f020041;
        public static final int dwg_menu_range = 0x7f020042;
        public static final int dwg_menu_refresh = 0x7f020043;
        public static final int dwg_menu_reset = 0x7f020044;
        public static final int dwg_menu_share = 0x7f020045;
        public static final int dwg_menu_tianzheng = 0x7f020046;
        public static final int dwg_menu_tianzheng_press = 0x7f020047;
        public static final int dwg_menu_tuceng = 0x7f020048;
        public static final int dwg_range_arrow = 0x7f020049;
        public static final int dwg_view_menu = 0x7f02004a;
        public static final int empty_icon = 0x7f02004b;
        public static final int file_download_yun = 0x7f02004c;
        public static final int file_download_yun_press = 0x7f02004d;
        public static final int file_explorer_search = 0x7f02004e;
        public static final int file_icon_default = 0x7f02004f;
        public static final int file_img_selector = 0x7f020050;
        public static final int file_transfer_hiti = 0x7f020051;
        public static final int file_transfer_ref_selector = 0x7f020052;
        public static final int file_upload_yun = 0x7f020053;
        public static final int file_upload_yun_press = 0x7f020054;
        public static final int filelist_title = 0x7f020055;
        public static final int filelist_title_press = 0x7f020056;
        public static final int folder_icon_default = 0x7f020057;
        public static final int font_icon = 0x7f020058;
        public static final int ic_launcher = 0x7f020059;
        public static final int icon_list_doc = 0x7f02005a;
        public static final int icon_list_dxf = 0x7f02005b;
        public static final int icon_list_img = 0x7f02005c;
        public static final int icon_list_null = 0x7f02005d;
        public static final int icon_list_pdf = 0x7f02005e;
        public static final int icon_list_ppt = 0x7f02005f;
        public static final int icon_list_xls = 0x7f020060;
        public static final int image_progressbar = 0x7f020061;
        public static final int list_bottm = 0x7f020062;
        public static final int login_edit_normal = 0x7f020063;
        public static final int login_edit_pressed = 0x7f020064;
        public static final int login_edittext_bg = 0x7f020065;
        public static final int m_menu_download = 0x7f020066;
        public static final int m_menu_setting = 0x7f020067;
        public static final int magnifier = 0x7f020068;
        public static final int magnifier_handle = 0x7f020069;
        public static final int main_tab_find_frd_pressed = 0x7f02006a;
        public static final int mask = 0x7f02006b;
        public static final int meiriyitu_shake = 0x7f02006c;
        public static final int menu_bar = 0x7f02006d;
        public static final int menu_btn_selector = 0x7f02006e;
        public static final int menu_shadow = 0x7f02006f;
        public static final int n_welcome_logo = 0x7f020070;
        public static final int navigation_bar_bg = 0x7f020071;
        public static final int navigation_cs = 0x7f020072;
        public static final int navigation_cs_press = 0x7f020073;
        public static final int navigation_cs_selector = 0x7f020074;
        public static final int navigation_tq = 0x7f020075;
        public static final int navigation_tq_press = 0x7f020076;
        public static final int navigation_tq_selector = 0x7f020077;
        public static final int navigation_url = 0x7f020078;
        public static final int navigation_url_press = 0x7f020079;
        public static final int navigation_url_selector = 0x7f02007a;
        public static final int navigation_vip = 0x7f02007b;
        public static final int navigation_vip_press = 0x7f02007c;
        public static final int navigation_vip_selector = 0x7f02007d;
        public static final int new_list_bg_seletor = 0x7f02007e;
        public static final int new_list_img_bg_seletor = 0x7f02007f;
        public static final int new_list_img_bg_seletor_up = 0x7f020080;
        public static final int path_pane = 0x7f020081;
        public static final int path_pane_bg = 0x7f020082;
        public static final int path_pane_pressed = 0x7f020083;
        public static final int path_up_level = 0x7f020084;
        public static final int pause_icon = 0x7f020085;
        public static final int pause_press_icon = 0x7f020086;
        public static final int pop_listview_bg = 0x7f020087;
        public static final int pop_listview_diver = 0x7f020088;
        public static final int popup_mlayout = 0x7f020089;
        public static final int prgrss_bar = 0x7f02008a;
        public static final int prgrssbar_bg = 0x7f02008b;
        public static final int prgrssbar_f = 0x7f02008c;
        public static final int progressbar_staly = 0x7f02008d;
        public static final int ptr_pulltorefresh_arrow = 0x7f02008e;
        public static final int range_view_cancel = 0x7f02008f;
        public static final int refresh_icon = 0x7f020090;
        public static final int refresh_press_icon = 0x7f020091;
        public static final int reset_btn_selector = 0x7f020092;
        public static final int reset_icon = 0x7f020093;
        public static final int reset_press_icon = 0x7f020094;
        public static final int s_menu_bg = 0x7f020095;
        public static final int s_menu_collent = 0x7f020096;
        public static final int s_menu_download = 0x7f020097;
        public static final int s_menu_eddraw = 0x7f020098;
        public static final int s_menu_feedback = 0x7f020099;
        public static final int s_menu_file = 0x7f02009a;
        public static final int s_menu_font = 0x7f02009b;
        public static final int s_menu_next_button = 0x7f02009c;
        public static final int s_menu_open = 0x7f02009d;
        public static final int s_menu_previous_button = 0x7f02009e;
        public static final int s_menu_scan = 0x7f02009f;
        public static final int s_menu_top_bg = 0x7f0200a0;
        public static final int s_menu_webchat = 0x7f0200a1;
        public static final int secondary_title_background = 0x7f0200a2;
        public static final int selector_checkbox1 = 0x7f0200a3;
        public static final int selector_checkbox2 = 0x7f0200a4;
        public static final int selector_pause = 0x7f0200a5;
        public static final int selector_start = 0x7f0200a6;
        public static final int selector_white_btn = 0x7f0200a7;
        public static final int setting_border = 0x7f0200a8;
        public static final int share = 0x7f0200a9;
        public static final int share_press = 0x7f0200aa;
        public static final int share_selector = 0x7f0200ab;
        public static final int silding_menu_collent_selector = 0x7f0200ac;
        public static final int silding_menu_down_selector = 0x7f0200ad;
        public static final int silding_menu_ed_selector = 0x7f0200ae;
        public static final int silding_menu_fb_selector = 0x7f0200af;
        public static final int silding_menu_file_selector = 0x7f0200b0;
        public static final int silding_menu_font_selector = 0x7f0200b1;
        public static final int silding_menu_open_selector = 0x7f0200b2;
        public static final int silding_menu_scan_selector = 0x7f0200b3;
        public static final int silding_menu_webchat_selector = 0x7f0200b4;
        public static final int sm_btn_selector = 0x7f0200b5;
        public static final int start_icon = 0x7f0200b6;
        public static final int start_press_icon = 0x7f0200b7;
        public static final int tabs_btn_bg = 0x7f0200b8;
        public static final int tiqu_btn_selector = 0x7f0200b9;
        public static final int up_home = 0x7f0200ba;
        public static final int up_home_pressed = 0x7f0200bb;
        public static final int up_level = 0x7f0200bc;
        public static final int up_level_pressed = 0x7f0200bd;
        public static final int welcome_bg = 0x7f0200be;
        public static final int welcome_logo = 0x7f0200bf;
        public static final int welcome_name = 0x7f0200c0;
        public static final int zoomviewback = 0x7f0200c1;
    }
    public static final class id {
        public static final int FrameLayout1 = 0x7f0a0064;
        public static final int ID_BACK_BTN = 0x7f0a0012;
        public static final int ID_BACK_UP = 0x7f0a0080;
        public static final int ID_BTN_DOWN = 0x7f0a005a;
        public static final int ID_BTN_OPINION = 0x7f0a0095;
        public static final int ID_BTN_PAUSE = 0x7f0a0068;
        public static final int ID_BTN_REF = 0x7f0a0081;
        public static final int ID_BTN_START = 0x7f0a0069;
        public static final int ID_CHECK = 0x7f0a005b;
        public static final int ID_CHECKBOX = 0x7f0a005c;
        public static final int ID_CHECKBOXFONT = 0x7f0a0017;
        public static final int ID_CHECKRET = 0x7f0a001a;
        public static final int ID_DOWN_BACKBT = 0x7f0a009e;
        public static final int ID_DOWN_BTN = 0x7f0a0071;
        public static final int ID_EDIT_CODE = 0x7f0a0059;
        public static final int ID_FILEDOWN_TITLE_TEXT = 0x7f0a0058;
        public static final int ID_FILE_CHEACK = 0x7f0a0056;
        public static final int ID_FILE_HITI = 0x7f0a0088;
        public static final int ID_FILE_TRANSTER_ADD = 0x7f0a0085;
        public static final int ID_FILE_TRANSTER_HITI = 0x7f0a0083;
        public static final int ID_FILE_TRANSTER_LIST = 0x7f0a0084;
        public static final int ID_FILE_YUN_DL = 0x7f0a0086;
        public static final int ID_FONT_UPDATE = 0x7f0a008b;
        public static final int ID_FONT_UPDATE_HITI = 0x7f0a008a;
        public static final int ID_IMAGES = 0x7f0a0020;
        public static final int ID_IMG_SIZE = 0x7f0a0057;
        public static final int ID_IMG_TITLE = 0x7f0a002a;
        public static final int ID_IMG_URL = 0x7f0a002b;
        public static final int ID_JUMP_UPDATE = 0x7f0a0024;
        public static final int ID_LAYOUT_PRGRSS = 0x7f0a0038;
        public static final int ID_LIST_DOWN = 0x7f0a005e;
        public static final int ID_LIST_FILE = 0x7f0a007e;
        public static final int ID_NAVIGATION_EXTRACTION = 0x7f0a00a3;
        public static final int ID_NAVIGATION_FILE_TRANSFER = 0x7f0a00a0;
        public static final int ID_NAVIGATION_URL = 0x7f0a00a1;
        public static final int ID_NAVIGATION_VIP_SCAN = 0x7f0a00a2;
        public static final int ID_OPINION_CONTENT = 0x7f0a0094;
        public static final int ID_PRGRSSBAR = 0x7f0a001b;
        public static final int ID_REF_BTN = 0x7f0a001e;
        public static final int ID_REF_PRGRSSBAR = 0x7f0a0076;
        public static final int ID_RESET_BTN = 0x7f0a0098;
        public static final int ID_RelativeLayout1 = 0x7f0a002e;
        public static final int ID_SCAN_HINT = 0x7f0a009f;
        public static final int ID_SEND_HINT = 0x7f0a0096;
        public static final int ID_SHARE = 0x7f0a007f;
        public static final int ID_SHOWALLFONT = 0x7f0a0016;
        public static final int ID_SHOWMAPRET = 0x7f0a0019;
        public static final int ID_SHOWMAPRET1 = 0x7f0a0018;
        public static final int ID_S_CS_DRAW = 0x7f0a00a9;
        public static final int ID_S_ED_DRAW = 0x7f0a00a8;
        public static final int ID_S_MENU_ASKPRICE = 0x7f0a00ab;
        public static final int ID_S_MENU_FEEDBACK = 0x7f0a00ae;
        public static final int ID_S_MENU_FILE = 0x7f0a00a5;
        public static final int ID_S_MENU_FONT = 0x7f0a00ac;
        public static final int ID_S_MENU_OPEN = 0x7f0a00a6;
        public static final int ID_S_MENU_SCAN = 0x7f0a00a7;
        public static final int ID_S_MENU_SETTING = 0x7f0a00ad;
        public static final int ID_S_MENU_WEBCHAT = 0x7f0a00aa;
        public static final int ID_TOOL_FXTZ1 = 0x7f0a00b9;
        public static final int ID_TOOL_RESET1 = 0x7f0a00b8;
        public static final int ID_TXT_FILE = 0x7f0a0066;
        public static final int ID_TXT_HITI = 0x7f0a0087;
        public static final int ID_TXT_PRGRSS = 0x7f0a0039;
        public static final int ID_TXT_SIZE = 0x7f0a0067;
        public static final int ID_TXT_VERSION_DESC = 0x7f0a0022;
        public static final int ID_TXT_VERSION_INFO = 0x7f0a0021;
        public static final int ID_UPDATE_NOW = 0x7f0a0023;
        public static final int ID_UP_BTN = 0x7f0a001d;
        public static final int ID_VIEW_DWG = 0x7f0a0034;
        public static final int ID_VIEW_RENDER = 0x7f0a0035;
        public static final int RelativeLayoutlist_item = 0x7f0a0093;
        public static final int TextView2 = 0x7f0a00b2;
        public static final int allImg = 0x7f0a0074;
        public static final int all_selector = 0x7f0a0052;
        public static final int auto_focus = 0x7f0a0000;
        public static final int back_home = 0x7f0a003e;
        public static final int center_title = 0x7f0a0090;
        public static final int checkBox = 0x7f0a0026;
        public static final int current_path_view = 0x7f0a006e;
        public static final int decode = 0x7f0a0001;
        public static final int decode_failed = 0x7f0a0002;
        public static final int decode_succeeded = 0x7f0a0003;
        public static final int dmImageView = 0x7f0a0097;
        public static final int dmImageViewad = 0x7f0a0060;
        public static final int down_center = 0x7f0a0015;
        public static final int down_img_ad = 0x7f0a005f;
        public static final int encode_failed = 0x7f0a0004;
        public static final int encode_succeeded = 0x7f0a0005;
        public static final int expandableListView = 0x7f0a0092;
        public static final int file_add_cancle = 0x7f0a0050;
        public static final int file_add_line = 0x7f0a002c;
        public static final int file_add_list = 0x7f0a0054;
        public static final int file_add_ok = 0x7f0a0051;
        public static final int file_all_select = 0x7f0a0053;
        public static final int file_icon = 0x7f0a0028;
        public static final int file_name = 0x7f0a0070;
        public static final int fullscreen = 0x7f0a000f;
        public static final int grid_main_lay = 0x7f0a0072;
        public static final int id_action_s_bar = 0x7f0a003c;
        public static final int id_bottommenu_bar = 0x7f0a0041;
        public static final int id_colose_device_list = 0x7f0a0030;
        public static final int id_computer_name = 0x7f0a0091;
        public static final int id_device_pro = 0x7f0a0047;
        public static final int id_dwg_range_arrow = 0x7f0a0037;
        public static final int id_dwg_title = 0x7f0a003f;
        public static final int id_dwgtoobar_device = 0x7f0a004e;
        public static final int id_dwgtoobar_device_line = 0x7f0a004d;
        public static final int id_dwgtoobar_layspace = 0x7f0a0045;
        public static final int id_dwgtoobar_range = 0x7f0a0046;
        public static final int id_dwgtoobar_range_cancel = 0x7f0a004b;
        public static final int id_dwgtoobar_refresh = 0x7f0a004f;
        public static final int id_dwgtoobar_reset = 0x7f0a0043;
        public static final int id_dwgtoobar_sellayer = 0x7f0a0044;
        public static final int id_dwgtoobar_share = 0x7f0a004c;
        public static final int id_dwgtoobar_tzzh = 0x7f0a0049;
        public static final int id_dwgtoobar_tzzh_line = 0x7f0a004a;
        public static final int id_listbuttonL = 0x7f0a0077;
        public static final int id_listname = 0x7f0a002f;
        public static final int id_listvalue = 0x7f0a0048;
        public static final int id_other_menu = 0x7f0a0040;
        public static final int id_search_button = 0x7f0a006c;
        public static final int id_topmenu_bar = 0x7f0a003d;
        public static final int id_view_bitmap_black = 0x7f0a0036;
        public static final int imageView1 = 0x7f0a00b1;
        public static final int item = 0x7f0a0029;
        public static final int item_collent = 0x7f0a00b7;
        public static final int item_one = 0x7f0a00b3;
        public static final int item_share = 0x7f0a00b6;
        public static final int item_three = 0x7f0a00b5;
        public static final int item_two = 0x7f0a00b4;
        public static final int ivMenuBackground = 0x7f0a007d;
        public static final int ivNextButton = 0x7f0a007c;
        public static final int ivPreviousButton = 0x7f0a007b;
        public static final int ivPreviousButton1 = 0x7f0a007a;
        public static final int iv_img = 0x7f0a0062;
        public static final int iv_logo = 0x7f0a00b0;
        public static final int lastOpen = 0x7f0a0075;
        public static final int launch_product_query = 0x7f0a0006;
        public static final int left = 0x7f0a000d;
        public static final int linearLayout01 = 0x7f0a0078;
        public static final int listView = 0x7f0a009b;
        public static final int list_collent = 0x7f0a002d;
        public static final int list_collent_item = 0x7f0a0027;
        public static final int list_item = 0x7f0a0055;
        public static final int ll_btn = 0x7f0a0089;
        public static final int ll_file_xinxi = 0x7f0a0065;
        public static final int lv_remain_item = 0x7f0a0032;
        public static final int main_radio = 0x7f0a0042;
        public static final int margin = 0x7f0a0010;
        public static final int navigation_bar = 0x7f0a006a;
        public static final int open_ad = 0x7f0a0031;
        public static final int opinion_title = 0x7f0a0014;
        public static final int path_pane_up_level = 0x7f0a006b;
        public static final int preview_view = 0x7f0a009c;
        public static final int progressBar1 = 0x7f0a003a;
        public static final int quit = 0x7f0a0007;
        public static final int radioGroup = 0x7f0a0073;
        public static final int refreshable_list_arrow = 0x7f0a008d;
        public static final int refreshable_list_header = 0x7f0a008c;
        public static final int refreshable_list_progress = 0x7f0a008e;
        public static final int refreshable_list_text = 0x7f0a008f;
        public static final int relativeLayout1 = 0x7f0a0063;
        public static final int restart_preview = 0x7f0a0008;
        public static final int return_scan_result = 0x7f0a0009;
        public static final int right = 0x7f0a000e;
        public static final int rl_context = 0x7f0a0082;
        public static final int rl_title = 0x7f0a0011;
        public static final int rootView = 0x7f0a0099;
        public static final int scrollView = 0x7f0a009a;
        public static final int search_book_contents_failed = 0x7f0a000a;
        public static final int search_book_contents_succeeded = 0x7f0a000b;
        public static final int searchbox_layout = 0x7f0a006d;
        public static final int selected_view = 0x7f0a000c;
        public static final int shake_tip = 0x7f0a0061;
        public static final int slideMenu1 = 0x7f0a0079;
        public static final int slidingmenumain = 0x7f0a00af;
        public static final int tasks_view = 0x7f0a003b;
        public static final int tasks_view_file = 0x7f0a006f;
        public static final int textView = 0x7f0a0025;
        public static final int textView1 = 0x7f0a001f;
        public static final int textViewMuch = 0x7f0a0033;
        public static final int tv_hint = 0x7f0a005d;
        public static final int tvquery = 0x7f0a00a4;
        public static final int viewfinder_view = 0x7f0a009d;
        public static final int webView = 0x7f0a0013;
        public static final int webView1 = 0x7f0a001c;
    }
    public static final class layout {
        public static final int activity_webview = 0x7f030000;
        public static final int allsetting = 0x7f030001;
        public static final int browser_view = 0x7f030002;
        public static final int check_update = 0x7f030003;
        public static final int choice_list_item_layout = 0x7f030004;
        public static final int collent_list_item = 0x7f030005;
        public static final int collent_view = 0x7f030006;
        public static final int devicelistdialog = 0x7f030007;
        public static final int devicelistdialog_item = 0x7f030008;
        public static final int draw_dwg = 0x7f030009;
        public static final int dwg_devicelist = 0x7f03000a;
        public static final int dwg_devicelist_item = 0x7f03000b;
        public static final int dwg_menu_pop = 0x7f03000c;
        public static final int file_add = 0x7f03000d;
        public static final int file_add_item = 0x7f03000e;
        public static final int file_down = 0x7f03000f;
        public static final int file_down_item = 0x7f030010;
        public static final int file_explorer = 0x7f030011;
        public static final int file_explorer_item = 0x7f030012;
        public static final int file_list = 0x7f030013;
        public static final int file_list_item = 0x7f030014;
        public static final int file_rename = 0x7f030015;
        public static final int file_transfer = 0x7f030016;
        public static final int file_transfer_item = 0x7f030017;
        public static final int font_down = 0x7f030018;
        public static final int messagelist_head = 0x7f030019;
        public static final int new_connect_file_transfer = 0x7f03001a;
        public static final int new_connect_transfer_item = 0x7f03001b;
        public static final int new_file_transfer = 0x7f03001c;
        public static final int new_file_transfer_item = 0x7f03001d;
        public static final int new_file_transfer_item_press = 0x7f03001e;
        public static final int opinion = 0x7f03001f;
        public static final int picture_view = 0x7f030020;
        public static final int popup_menu = 0x7f030021;
        public static final int popwindow_listview_layout = 0x7f030022;
        public static final int scan_main = 0x7f030023;
        public static final int searchresult = 0x7f030024;
        public static final int sliding_menu = 0x7f030025;
        public static final int slidingmenumain = 0x7f030026;
        public static final int welcome = 0x7f030027;
    }
    public static final class menu {
        public static final int borwser_menu = 0x7f0d0000;
        public static final int collent_menu = 0x7f0d0001;
        public static final int pic_toolsbar = 0x7f0d0002;
        public static final int toolsbar = 0x7f0d0003;
    }
    public static final class raw {
        public static final int beep = 0x7f060000;
        public static final int shake_match = 0x7f060001;
        public static final int shake_sound_male = 0x7f060002;
    }
    public static final class string {
        public static final int OutOfMemoryError = 0x7f0b00bb;
        public static final int about = 0x7f0b0012;
        public static final int actionbartitle = 0x7f0b008a;
        public static final int all_selector = 0x7f0b0062;
        public static final int app_name = 0x7f0b0001;
        public static final int askprice_project_price = 0x7f0b004d;
        public static final int btn_continue = 0x7f0b002c;
        public static final int canlse = 0x7f0b000e;
        public static final int cheack_tu = 0x7f0b004a;
        public static final int check_update = 0x7f0b0034;
        public static final int check_update_hint = 0x7f0b0038;
        public static final int code_error = 0x7f0b0018;
        public static final int collent_down_file = 0x7f0b0028;
        public static final int collent_history = 0x7f0b0029;
        public static final int comment_hint = 0x7f0b001f;
        public static final int convert_success = 0x7f0b0059;
        public static final int device_list = 0x7f0b00bc;
        public static final int device_list_pro = 0x7f0b00bd;
        public static final int device_list_pro_load = 0x7f0b00c8;
        public static final int device_list_pro_man = 0x7f0b00bf;
        public static final int device_list_pro_model = 0x7f0b00c0;
        public static final int device_list_pro_more = 0x7f0b00c5;
        public static final int device_list_pro_more_ms = 0x7f0b00c6;
        public static final int device_list_pro_name = 0x7f0b00be;
        public static final int device_list_pro_no = 0x7f0b00c7;
        public static final int device_list_pro_para = 0x7f0b00c3;
        public static final int device_list_pro_phone = 0x7f0b00c4;
        public static final int device_list_pro_price = 0x7f0b00c1;
        public static final int device_list_pro_price_p = 0x7f0b00c2;
        public static final int dir_new = 0x7f0b0043;
        public static final int done = 0x7f0b000c;
        public static final int down_file = 0x7f0b0013;
        public static final int down_file_hiti = 0x7f0b0015;
        public static final int down_over = 0x7f0b004f;
        public static final int download = 0x7f0b0014;
        public static final int download_fail = 0x7f0b00ae;
        public static final int download_ok = 0x7f0b00af;
        public static final int errcode_cancel = 0x7f0b005b;
        public static final int errcode_deny = 0x7f0b005c;
        public static final int errcode_success = 0x7f0b005a;
        public static final int errcode_unknown = 0x7f0b005d;
        public static final int erwei_hint = 0x7f0b001e;
        public static final int every_day_draw = 0x7f0b0039;
        public static final int everyday_info = 0x7f0b003a;
        public static final int file_Browsing_history = 0x7f0b0005;
        public static final int file_collect = 0x7f0b0040;
        public static final int file_collects = 0x7f0b0032;
        public static final int file_create_fail = 0x7f0b0046;
        public static final int file_delcol = 0x7f0b003c;
        public static final int file_delete = 0x7f0b003f;
        public static final int file_doc_list = 0x7f0b0003;
        public static final int file_exists = 0x7f0b0044;
        public static final int file_filedownload = 0x7f0b009e;
        public static final int file_filename = 0x7f0b009d;
        public static final int file_list = 0x7f0b0002;
        public static final int file_mger = 0x7f0b0033;
        public static final int file_move = 0x7f0b003e;
        public static final int file_name = 0x7f0b0016;
        public static final int file_namecannotempty = 0x7f0b0045;
        public static final int file_open_fail = 0x7f0b000f;
        public static final int file_path = 0x7f0b0019;
        public static final int file_rename = 0x7f0b003b;
        public static final int file_rename_fail = 0x7f0b0047;
        public static final int file_selector_title = 0x7f0b0063;
        public static final int file_share = 0x7f0b0041;
        public static final int file_shareText = 0x7f0b0042;
        public static final int file_size = 0x7f0b0017;
        public static final int file_size_max = 0x7f0b002d;
        public static final int file_tag = 0x7f0b003d;
        public static final int font_update = 0x7f0b004c;
        public static final int font_update_over = 0x7f0b004b;
        public static final int font_updated = 0x7f0b001c;
        public static final int id_abrower_docnull = 0x7f0b0004;
        public static final int id_abrower_downnull = 0x7f0b006b;
        public static final int id_abrower_fillnull = 0x7f0b006d;
        public static final int id_abrower_his = 0x7f0b006e;
        public static final int id_abrower_hiscoll = 0x7f0b0069;
        public static final int id_abrower_hisnull = 0x7f0b006c;
        public static final int id_abrower_null = 0x7f0b006a;
        public static final int id_abrower_page = 0x7f0b0067;
        public static final int id_abrower_succcoll = 0x7f0b0068;
        public static final int id_acsetting = 0x7f0b008f;
        public static final int id_acsetting_RETText = 0x7f0b0092;
        public static final int id_acsetting_RET_Text = 0x7f0b0093;
        public static final int id_acsetting_fontText = 0x7f0b0090;
        public static final int id_acsetting_font_Text = 0x7f0b0091;
        public static final int id_aupdate_downin = 0x7f0b0089;
        public static final int id_aupdate_loading = 0x7f0b0088;
        public static final int id_cap_cam = 0x7f0b0085;
        public static final int id_coll_tofriend = 0x7f0b0075;
        public static final int id_delFileCol = 0x7f0b008e;
        public static final int id_downfile_dclose = 0x7f0b007a;
        public static final int id_downfile_dopen = 0x7f0b007b;
        public static final int id_downfile_fillnull = 0x7f0b007c;
        public static final int id_downfile_reading = 0x7f0b0079;
        public static final int id_drawdwg_loading = 0x7f0b0076;
        public static final int id_drawdwg_netchang = 0x7f0b0077;
        public static final int id_drawdwg_stopchang = 0x7f0b0078;
        public static final int id_dwgtoobar_layspace = 0x7f0b0072;
        public static final int id_dwgtoobar_range = 0x7f0b0094;
        public static final int id_dwgtoobar_range_cancel = 0x7f0b0095;
        public static final int id_dwgtoobar_refresh = 0x7f0b0074;
        public static final int id_dwgtoobar_reset = 0x7f0b006f;
        public static final int id_dwgtoobar_sellayer = 0x7f0b0071;
        public static final int id_dwgtoobar_share = 0x7f0b0073;
        public static final int id_dwgtoobar_tzzh = 0x7f0b0070;
        public static final int id_fileRname1 = 0x7f0b000a;
        public static final int id_fileRname2 = 0x7f0b000b;
        public static final int id_filecol1 = 0x7f0b0008;
        public static final int id_filecol2 = 0x7f0b0009;
        public static final int id_fileex_dirtop = 0x7f0b007d;
        public static final int id_filelist_simple = 0x7f0b008b;
        public static final int id_filetran_downerror = 0x7f0b00b3;
        public static final int id_filetran_link = 0x7f0b00b5;
        public static final int id_filetran_linkfa = 0x7f0b00b6;
        public static final int id_filetran_local = 0x7f0b0087;
        public static final int id_filetran_pc = 0x7f0b0086;
        public static final int id_filetran_set = 0x7f0b00b4;
        public static final int id_filetran_setdown = 0x7f0b00b1;
        public static final int id_filetran_seterror = 0x7f0b00b2;
        public static final int id_filetran_setup = 0x7f0b00b0;
        public static final int id_fontdown_checkfont0 = 0x7f0b0080;
        public static final int id_fontdown_checkfont1 = 0x7f0b0081;
        public static final int id_fontdown_down = 0x7f0b007e;
        public static final int id_fontdown_restop = 0x7f0b007f;
        public static final int id_msglist_re = 0x7f0b0096;
        public static final int id_newfiletran_linkerror = 0x7f0b00a4;
        public static final int id_newfiletran_seterror = 0x7f0b00a3;
        public static final int id_newfiletran_seterrorfile = 0x7f0b00a2;
        public static final int id_newfiletran_setok = 0x7f0b00a1;
        public static final int id_newfiletran_start = 0x7f0b009f;
        public static final int id_newfiletran_startfile = 0x7f0b00ac;
        public static final int id_newfiletran_startlink = 0x7f0b00a0;
        public static final int id_op_commit = 0x7f0b0083;
        public static final int id_op_inad = 0x7f0b0082;
        public static final int id_op_nettry = 0x7f0b0084;
        public static final int id_openFileType = 0x7f0b008c;
        public static final int id_reFileCol = 0x7f0b008d;
        public static final int id_refresh_down = 0x7f0b0099;
        public static final int id_refresh_loading = 0x7f0b0097;
        public static final int id_refresh_rel = 0x7f0b0098;
        public static final int jump_update = 0x7f0b0037;
        public static final int mainmenu_exit = 0x7f0b0048;
        public static final int menu_download = 0x7f0b0024;
        public static final int menu_feedback = 0x7f0b0023;
        public static final int menu_file_sort = 0x7f0b0026;
        public static final int menu_list_mode = 0x7f0b0025;
        public static final int menu_open = 0x7f0b0021;
        public static final int menu_reload = 0x7f0b0022;
        public static final int menu_scan = 0x7f0b002a;
        public static final int menu_scan_down = 0x7f0b002b;
        public static final int menu_webchat_share = 0x7f0b0027;
        public static final int name_sort = 0x7f0b0030;
        public static final int navigation_file_transfer = 0x7f0b005e;
        public static final int navigation_url = 0x7f0b0060;
        public static final int navigation_vip_scan = 0x7f0b005f;
        public static final int network_abnormal = 0x7f0b00b7;
        public static final int network_hiti = 0x7f0b004e;
        public static final int networkerror = 0x7f0b0049;
        public static final int no_file = 0x7f0b002f;
        public static final int ok = 0x7f0b000d;
        public static final int on_file_selector = 0x7f0b0064;
        public static final int opinion_tijiao = 0x7f0b0020;
        public static final int out_hint = 0x7f0b001b;
        public static final int render_fail = 0x7f0b0010;
        public static final int scan_cs_hiti = 0x7f0b0053;
        public static final int scan_download_error_hiti = 0x7f0b0054;
        public static final int scan_download_hiti = 0x7f0b0052;
        public static final int scan_fail = 0x7f0b0056;
        public static final int scan_hiti = 0x7f0b0050;
        public static final int scan_ok = 0x7f0b0055;
        public static final int scan_vip_hiti = 0x7f0b0051;
        public static final int sd_dialog_message = 0x7f0b0066;
        public static final int sd_dialog_titil = 0x7f0b0065;
        public static final int sdcard_not_in = 0x7f0b0011;
        public static final int send_hint = 0x7f0b002e;
        public static final int shake_pic = 0x7f0b00c9;
        public static final int string_search = 0x7f0b009c;
        public static final int string_searchHint = 0x7f0b009b;
        public static final int string_searchLabel = 0x7f0b009a;
        public static final int tianzheng_converting = 0x7f0b0057;
        public static final int tianzheng_hiti = 0x7f0b0058;
        public static final int time_sort = 0x7f0b0031;
        public static final int tiqu_hint = 0x7f0b001d;
        public static final int tmg = 0x7f0b001a;
        public static final int tran_file_down = 0x7f0b00a8;
        public static final int tran_file_link_pc = 0x7f0b00a6;
        public static final int tran_file_uplist = 0x7f0b00a7;
        public static final int tran_file_uplist_start = 0x7f0b00a9;
        public static final int tran_file_uplist_start_a = 0x7f0b00ab;
        public static final int tran_file_uplist_starting = 0x7f0b00aa;
        public static final int tran_refresh_loading = 0x7f0b00b8;
        public static final int tran_refresh_loading_null = 0x7f0b00ba;
        public static final int tran_refresh_loading_su = 0x7f0b00b9;
        public static final int transfer_add_pc = 0x7f0b00a5;
        public static final int transfer_add_txt = 0x7f0b0061;
        public static final int transfer_breakin_pc = 0x7f0b00ad;
        public static final int update_now = 0x7f0b0036;
        public static final int version = 0x7f0b0000;
        public static final int version_info = 0x7f0b0035;
        public static final int warn = 0x7f0b0006;
        public static final int warn_hint = 0x7f0b0007;
    }
    public static final class style {
        public static final int ActionFullScreen2 = 0x7f0c000d;
        public static final int ActionFullScreenDwg = 0x7f0c000a;
        public static final int ActionFullScreenImg = 0x7f0c000c;
        public static final int ActivityAnimation = 0x7f0c0004;
        public static final int AlertDialogCustom = 0x7f0c0001;
        public static final int AppFullTheme = 0x7f0c0003;
        public static final int AppTheme = 0x7f0c0002;
        public static final int dialogDeviceList = 0x7f0c0000;
        public static final int main_tab_bottom = 0x7f0c000e;
        public static final int menu_anim = 0x7f0c0005;
        public static final int menu_name = 0x7f0c0008;
        public static final int my_actionbar_style = 0x7f0c000b;
        public static final int my_progress_bar_style_horizontal = 0x7f0c0007;
        public static final int popup_anim = 0x7f0c0006;
        public static final int slidingmenu_textview = 0x7f0c0009;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.melsalio:behindOffset}</code></td><td> 侧边栏滑出后占屏幕的区域，即顶视图宽度，同behindWidth功能一样
           Must be a dimension value, which is a floating point number appended with a
           units abbreviation.  Acceptable units are px (pixels), dp (density-independent
           pixels), sp (scaled pixels), in (inches), and mm (millimeters).
           This may also be a reference to a resource (in the form
           "@[package:][type:]name") or theme attribute (in the form
           "?[package:][type:]name") containing a value of this type.
           <p>This may also be a reference to a resource (in the form
           "@[+][package:]type:name") or theme attribute (in the form
           "?[package:]type:name") containing a value of this type.
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.melsalio:behindScrollScale}</code></td><td> 后滑动区域的滑动系数，0为滑动区域不动，1为背景和前景移动一致，0～1之间为侧边栏滚动系数
           Must be a floating point value, such as "<code>1.2</code>".</td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.melsalio:behindWidth}</code></td><td> 设置侧边栏尺寸
           Must be a dimension value, which is a floating point number appended with a
           units abbreviation.  Acceptable units are px (pixels), dp (density-independent
           pixels), sp (scaled pixels), in (inches), and mm (millimeters).
           This may also be a reference to a resource (in the form
           "@[package:][type:]name") or theme attribute (in the form
           "?[package:][type:]name") containing a value of this type.
           <p>This may also be a reference to a resource (in the form
           "@[+][package:]type:name") or theme attribute (in the form
           "?[package:]type:name") containing a value of this type.
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.melsalio:fadeDegree}</code></td><td> fade的渐变值(0 to 1.0)，0代表渐变到透明色
           Must be a floating point value, such as "<code>1.2</code>".</td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.melsalio:fadeEnabled}</code></td><td> fade的底色是否可用，0为不可用，true为可用
           May be a boolean value, such as "<code>true</code>" or
           "<code>false</code>".</td></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.melsalio:mode}</code></td><td> 设置侧边栏的弹出方向（左、右）
            <p>Must be one of the following constant values.</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
            <tr><td><code>left</code></td><td>0</td><td></td></tr>
            <tr><td><code>right</code></td><td>1</td><td></td></tr>
            </table>
            </td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.melsalio:selectorDrawable}</code></td><td> 选中点的渐变值
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.melsalio:selectorEnabled}</code></td><td> 选中点是否可用，0为不可用，true为可用
           May be a boolean value, such as "<code>true</code>" or
           "<code>false</code>".</td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.melsalio:shadowDrawable}</code></td><td> 阴影
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.melsalio:shadowWidth}</code></td><td> 阴影宽度
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.melsalio:touchModeAbove}</code></td><td> 设置侧边栏可以滑出的区域
           <p>Must be one of the following constant values.</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
           <tr><td><code>margin</code></td><td>0</td><td></td></tr>
           <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
           <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
           <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
           </table>
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.melsalio:touchModeBehind}</code></td><td> 侧边栏的菜单区域触摸模式
           <p>Must be one of the following constant values.</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
           <tr><td><code>margin</code></td><td>0</td><td></td></tr>
           <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
           <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
           <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
           </table>
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.melsalio:viewAbove}</code></td><td> 前景
           </td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.melsalio:viewBehind}</code></td><td> 后景
           </td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = { 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011 };
        /**
          <p>Includes the following attributes:</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #TasksCompletedView_circleColor com.melsalio:circleColor}</code></td><td>圆环进度颜色</td></tr>
          <tr><td><code>{@link #TasksCompletedView_radius com.melsalio:radius}</code></td><td> 圆环半径</td></tr>
          <tr><td><code>{@link #TasksCompletedView_ringColor com.melsalio:ringColor}</code></td><td>圆环颜色</td></tr>
          <tr><td><code>{@link #TasksCompletedView_strokeWidth com.melsalio:strokeWidth}</code></td><td>圆环宽</td></tr>
          </table>
          @see #TasksCompletedView_circleColor
          @see #TasksCompletedView_radius
          @see #TasksCompletedView_ringColor
          @see #TasksCompletedView_strokeWidth
         */
        public static final int[] TasksCompletedView = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003 };
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#behindOffset}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a dimension value, which is a floating point number appended with a
          units abbreviation.  Acceptable units are px (pixels), dp (density-independent
          pixels), sp (scaled pixels), in (inches), and mm (millimeters).
          This may also be a reference to a resource (in the form
          "@[package:][type:]name") or theme attribute (in the form
          "?[package:][type:]name") containing a value of this type.
          <p>This may also be a reference to a resource (in the form
          "@[+][package:]type:name") or theme attribute (in the form
          "?[package:]type:name") containing a value of this type.

          @attr name com.melsalio:behindOffset
          @attr description 侧边栏滑出后占屏幕的区域，即顶视图宽度，同behindWidth功能一样
         */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#behindScrollScale}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".

          @attr name com.melsalio:behindScrollScale
          @attr description 后滑动区域的滑动系数，0为滑动区域不动，1为背景和前景移动一致，0～1之间为侧边栏滚动系数
         */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#behindWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a dimension value, which is a floating point number appended with a
          units abbreviation.  Acceptable units are px (pixels), dp (density-independent
          pixels), sp (scaled pixels), in (inches), and mm (millimeters).
          This may also be a reference to a resource (in the form
          "@[package:][type:]name") or theme attribute (in the form
          "?[package:][type:]name") containing a value of this type.
          <p>This may also be a reference to a resource (in the form
          "@[+][package:]type:name") or theme attribute (in the form
          "?[package:]type:name") containing a value of this type.

          @attr name com.melsalio:behindWidth
          @attr description 设置侧边栏尺寸
         */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#fadeDegree}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".

          @attr name com.melsalio:fadeDegree
          @attr description fade的渐变值(0 to 1.0)，0代表渐变到透明色
         */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#fadeEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".

          @attr name com.melsalio:fadeEnabled
          @attr description fade的底色是否可用，0为不可用，true为可用
         */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#mode}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>

          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>left</code></td><td>0</td><td></td></tr>
          <tr><td><code>right</code></td><td>1</td><td></td></tr>
          </table>

          @attr name com.melsalio:mode
          @attr description 设置侧边栏的弹出方向（左、右）
         */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#selectorDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.melsalio:selectorDrawable
          @attr description 选中点的渐变值
         */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#selectorEnabled}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".

          @attr name com.melsalio:selectorEnabled
          @attr description 选中点是否可用，0为不可用，true为可用
         */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#shadowDrawable}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.melsalio:shadowDrawable
          @attr description 阴影
         */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#shadowWidth}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.melsalio:shadowWidth
          @attr description 阴影宽度
         */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#touchModeAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>

          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>margin</code></td><td>0</td><td></td></tr>
          <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
          <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
          <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
          </table>

          @attr name com.melsalio:touchModeAbove
          @attr description 设置侧边栏可以滑出的区域
         */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#touchModeBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.


          <p>Must be one of the following constant values.</p>

          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>margin</code></td><td>0</td><td></td></tr>
          <tr><td><code>fullscreen</code></td><td>1</td><td></td></tr>
          <tr><td><code>selector_window</code></td><td>2</td><td></td></tr>
          <tr><td><code>selector_content</code></td><td>3</td><td></td></tr>
          </table>

          @attr name com.melsalio:touchModeBehind
          @attr description 侧边栏的菜单区域触摸模式
         */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#viewAbove}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.melsalio:viewAbove
          @attr description 前景
         */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#viewBehind}
          attribute's value can be found in the {@link #SlidingMenu} array.

          @attr name com.melsalio:viewBehind
          @attr description 后景
         */
        public static final int SlidingMenu_viewBehind = 2;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#circleColor}
          attribute's value can be found in the {@link #TasksCompletedView} array.

          @attr name com.melsalio:circleColor
          @attr description 圆环进度颜色
         */
        public static final int TasksCompletedView_circleColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#radius}
          attribute's value can be found in the {@link #TasksCompletedView} array.

          @attr name com.melsalio:radius
          @attr description  圆环半径
         */
        public static final int TasksCompletedView_radius = 0;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#ringColor}
          attribute's value can be found in the {@link #TasksCompletedView} array.

          @attr name com.melsalio:ringColor
          @attr description 圆环颜色
         */
        public static final int TasksCompletedView_ringColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.melsalio.R.attr#strokeWidth}
          attribute's value can be found in the {@link #TasksCompletedView} array.

          @attr name com.melsalio:strokeWidth
          @attr description 圆环宽
         */
        public static final int TasksCompletedView_strokeWidth = 1;
    }
    public static final class xml {
        public static final int sreachable = 0x7f050000;
    }
}
