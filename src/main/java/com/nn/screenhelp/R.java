package com.nn.screenhelp;

public final class R {
    public static final class anim {
        public static final int cancel_rc=0x7f040000;
        public static final int cancel_rc2=0x7f040001;
        public static final int fade_in=0x7f040002;
        public static final int fade_out=0x7f040003;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int button_background=0x7f070007;
        public static final int button_text=0x7f070008;
        public static final int button_text2=0x7f070009;
        public static final int button_text3=0x7f07000a;
        public static final int content_color=0x7f070006;
        public static final int lightblack=0x7f070004;
        public static final int possible_result_points=0x7f070002;
        public static final int result_view=0x7f070000;
        public static final int transparent_background=0x7f070003;
        public static final int viewfinder_mask=0x7f070001;
        public static final int white=0x7f070005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
        public static final int key_height=0x7f080002;
        public static final int key_height2=0x7f080003;
    }
    public static final class drawable {
        public static final int abaose=0x7f020000;
        public static final int amp1=0x7f020001;
        public static final int amp2=0x7f020002;
        public static final int amp3=0x7f020003;
        public static final int amp4=0x7f020004;
        public static final int amp5=0x7f020005;
        public static final int amp6=0x7f020006;
        public static final int amp7=0x7f020007;
        public static final int back_roundrect=0x7f020008;
        public static final int back_roundrect2=0x7f020009;
        public static final int bg_list_item_pop=0x7f02000a;
        public static final int bk_item_pressed=0x7f02000b;
        public static final int btn_keyboard_key=0x7f02000c;
        public static final int chat_footer_bg=0x7f02000d;
        public static final int chat_send_btn=0x7f02000e;
        public static final int chatfrom_bg=0x7f02000f;
        public static final int chatfrom_bg_focused=0x7f020010;
        public static final int chatfrom_bg_normal=0x7f020011;
        public static final int chatfrom_bg_pressed=0x7f020012;
        public static final int chatting_setmode_msg_btn=0x7f020013;
        public static final int chatting_setmode_msg_btn_focused=0x7f020014;
        public static final int chatting_setmode_msg_btn_normal=0x7f020015;
        public static final int chatting_setmode_msg_btn_pressed=0x7f020016;
        public static final int chatting_setmode_voice_btn=0x7f020017;
        public static final int chatting_setmode_voice_btn_focused=0x7f020018;
        public static final int chatting_setmode_voice_btn_normal=0x7f020019;
        public static final int chatting_setmode_voice_btn_pressed=0x7f02001a;
        public static final int chatto_bg=0x7f02001b;
        public static final int chatto_bg_focused=0x7f02001c;
        public static final int chatto_bg_normal=0x7f02001d;
        public static final int chatto_bg_pressed=0x7f02001e;
        public static final int chatto_voice_playing=0x7f02001f;
        public static final int cursor=0x7f020020;
        public static final int files=0x7f020021;
        public static final int fold=0x7f020022;
        public static final int help=0x7f020023;
        public static final int ic_launcher=0x7f020024;
        public static final int ic_launcher2=0x7f020025;
        public static final int icon_down=0x7f020026;
        public static final int icon_up=0x7f020027;
        public static final int login_edit_normal=0x7f020028;
        public static final int mm_title_back_focused=0x7f020029;
        public static final int mm_title_back_normal=0x7f02002a;
        public static final int mm_title_back_pressed=0x7f02002b;
        public static final int mm_title_btn_focused=0x7f02002c;
        public static final int mm_title_btn_normal=0x7f02002d;
        public static final int mm_title_btn_pressed=0x7f02002e;
        public static final int mm_trans=0x7f02002f;
        public static final int normal_key_bg=0x7f020030;
        public static final int normal_key_hl_bg=0x7f020031;
        public static final int rcd_cancel_icon=0x7f020032;
        public static final int shape_bg_pop=0x7f020033;
        public static final int shape_help_category_tv_bg=0x7f020034;
        public static final int shape_popupwindow_list_bg=0x7f020035;
        public static final int shuaige=0x7f020036;
        public static final int sym_keyboard_delete=0x7f020037;
        public static final int sym_keyboard_done=0x7f020038;
        public static final int sym_keyboard_down=0x7f020039;
        public static final int sym_keyboard_left=0x7f02003a;
        public static final int sym_keyboard_right=0x7f02003b;
        public static final int sym_keyboard_search=0x7f02003c;
        public static final int sym_keyboard_shift=0x7f02003d;
        public static final int sym_keyboard_space=0x7f02003e;
        public static final int tabbg=0x7f02003f;
        public static final int title_btn_back=0x7f020040;
        public static final int title_btn_right=0x7f020041;
        public static final int txtselbg=0x7f020042;
        public static final int voice_rcd_btn_nor=0x7f020043;
        public static final int voice_rcd_btn_pressed=0x7f020044;
        public static final int voice_rcd_cancel_bg=0x7f020045;
        public static final int voice_rcd_cancel_bg_focused=0x7f020046;
        public static final int voice_rcd_hint=0x7f020047;
        public static final int voice_rcd_hint_bg=0x7f020048;
        public static final int voice_to_short=0x7f020049;
    }
    public static final class id {
        public static final int action_exit=0x7f0c0048;
        public static final int action_settings=0x7f0c0047;
        public static final int btadd=0x7f0c000a;
        public static final int btn_back=0x7f0c0025;
        public static final int btn_bottom=0x7f0c0017;
        public static final int btn_cancel=0x7f0c0028;
        public static final int btn_chat=0x7f0c000c;
        public static final int btn_con=0x7f0c000b;
        public static final int btn_confirm=0x7f0c0027;
        public static final int btn_rcd=0x7f0c001a;
        public static final int btn_send=0x7f0c0018;
        public static final int btn_txt=0x7f0c0014;
        public static final int buttom=0x7f0c0026;
        public static final int buttom2=0x7f0c002a;
        public static final int button1=0x7f0c000d;
        public static final int button5=0x7f0c0005;
        public static final int check1=0x7f0c0038;
        public static final int check2=0x7f0c0039;
        public static final int custom_song_icon=0x7f0c003c;
        public static final int del_re=0x7f0c0042;
        public static final int et_sendmessage=0x7f0c0019;
        public static final int file_list=0x7f0c002c;
        public static final int file_path=0x7f0c0024;
        public static final int file_title=0x7f0c002e;
        public static final int filedialogitem_img=0x7f0c002d;
        public static final int hello=0x7f0c0001;
        public static final int imageView1=0x7f0c000f;
        public static final int images=0x7f0c0011;
        public static final int info=0x7f0c0012;
        public static final int ivPopUp=0x7f0c0016;
        public static final int iv_userhead=0x7f0c001f;
        public static final int keyboard_view=0x7f0c001d;
        public static final int keyboard_view1=0x7f0c002f;
        public static final int lab_uname=0x7f0c0030;
        public static final int listview=0x7f0c001b;
        public static final int ll_bottom=0x7f0c0003;
        public static final int ll_con=0x7f0c0007;
        public static final int ll_title=0x7f0c0000;
        public static final int ll_top=0x7f0c0013;
        public static final int llist=0x7f0c0008;
        public static final int login=0x7f0c0004;
        public static final int menuitem=0x7f0c0036;
        public static final int menulist=0x7f0c0037;
        public static final int mid=0x7f0c0006;
        public static final int no2=0x7f0c0034;
        public static final int progressBar1=0x7f0c0045;
        public static final int rcChat_popup=0x7f0c001c;
        public static final int right_btn=0x7f0c0015;
        public static final int sc_img1=0x7f0c0043;
        public static final int top=0x7f0c0023;
        public static final int tv_chatcontent=0x7f0c0020;
        public static final int tv_custom_song_singer=0x7f0c003e;
        public static final int tv_custom_t=0x7f0c003d;
        public static final int tv_desc=0x7f0c003a;
        public static final int tv_name=0x7f0c003b;
        public static final int tv_selectfile=0x7f0c0029;
        public static final int tv_selectsize=0x7f0c002b;
        public static final int tv_sendtime=0x7f0c001e;
        public static final int tv_time=0x7f0c0021;
        public static final int tv_username=0x7f0c0022;
        public static final int tv_value=0x7f0c0009;
        public static final int txt_pp=0x7f0c0035;
        public static final int txt_pt=0x7f0c0032;
        public static final int txt_pwd=0x7f0c0033;
        public static final int txt_uname=0x7f0c0031;
        public static final int txtsall=0x7f0c000e;
        public static final int url=0x7f0c0002;
        public static final int videoview=0x7f0c0010;
        public static final int voice_rcd_hint_loading=0x7f0c0044;
        public static final int voice_rcd_hint_rcding=0x7f0c003f;
        public static final int voice_rcd_hint_tooshort=0x7f0c0046;
        public static final int volume=0x7f0c0040;
        public static final int img1=0x7f0c0041;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int chat=0x7f030001;
        public static final int chatting_item_msg_text_left=0x7f030002;
        public static final int chatting_item_msg_text_right=0x7f030003;
        public static final int filelist=0x7f030004;
        public static final int filelistitem=0x7f030005;
        public static final int full=0x7f030006;
        public static final int key_preview_layout=0x7f030007;
        public static final int login=0x7f030008;
        public static final int pop_menuitem=0x7f030009;
        public static final int pop_menulist=0x7f03000a;
        public static final int set=0x7f03000b;
        public static final int spiner_item_layout=0x7f03000c;
        public static final int spiner_window_layout=0x7f03000d;
        public static final int view_custom_button=0x7f03000e;
        public static final int voice_rcd_hint_window=0x7f03000f;
    }
    public static final class menu {

        public static final int main=0x7f0b0000;
    }
    public static final class raw {
        public static final int beep=0x7f060000;
        public static final int realm_properties=0x7f060001;
    }
    public static final class string {
        public static final int action_exit=0x7f090006;
        public static final int action_settings=0x7f090005;
        public static final int app_name=0x7f090000;
        public static final int hello_world=0x7f090001;
        public static final int list1=0x7f090003;
        public static final int main=0x7f090004;
        public static final int msg=0x7f090002;
        public static final int uname=0x7f090007;
        public static final int upwd=0x7f090008;
        public static final int upwd2=0x7f090009;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0003;
        public static final int NotificationTitle=0x7f0a0005;
        public static final int PopupAnimation=0x7f0a0004;
        public static final int Transparent=0x7f0a0002;
        public static final int chat_content_date_style=0x7f0a0007;
        public static final int chat_text_date_style=0x7f0a0006;
        public static final int chat_text_name_style=0x7f0a0008;
        public static final int notAnimation=0x7f0a0001;
    }
    public static final class xml {
        public static final int _qwerty=0x7f050000;
        public static final int _symbols=0x7f050001;
        public static final int _symbols2=0x7f050002;
        public static final int qwerty=0x7f050003;
        public static final int symbols=0x7f050004;
        public static final int symbols2=0x7f050005;
    }
}
