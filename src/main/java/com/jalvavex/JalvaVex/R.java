package com.jalvavex.JalvaVex;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int appear_from_bottom=0x7f040000;
        public static final int arrive_from_right=0x7f040001;
        public static final int disappear=0x7f040002;
        public static final int fade_in=0x7f040003;
        public static final int fade_out=0x7f040004;
        public static final int grow_from_bottom=0x7f040005;
        public static final int grow_from_bottomleft_to_topright=0x7f040006;
        public static final int grow_from_bottomright_to_topleft=0x7f040007;
        public static final int grow_from_top=0x7f040008;
        public static final int grow_from_topleft_to_bottomright=0x7f040009;
        public static final int grow_from_topright_to_bottomleft=0x7f04000a;
        public static final int hide_to_bottom=0x7f04000b;
        public static final int hyperspace_jump=0x7f04000c;
        public static final int no_animation=0x7f04000d;
        public static final int pump_bottom=0x7f04000e;
        public static final int pump_top=0x7f04000f;
        public static final int rail=0x7f040010;
        public static final int shrink_from_bottom=0x7f040011;
        public static final int shrink_from_bottomleft_to_topright=0x7f040012;
        public static final int shrink_from_bottomright_to_topleft=0x7f040013;
        public static final int shrink_from_top=0x7f040014;
        public static final int shrink_from_topleft_to_bottomright=0x7f040015;
        public static final int shrink_from_topright_to_bottomleft=0x7f040016;
    }
    public static final class array {
        public static final int servers=0x7f090000;
    }
    public static final class attr {
        public static final int buttonAddAsFriend=0x7f010004;
        public static final int buttonAddFriends=0x7f010005;
        public static final int buttonAddSkill=0x7f010006;
        public static final int buttonCFHFinish=0x7f01000a;
        public static final int buttonMarkDone=0x7f010007;
        public static final int buttonNewMission=0x7f010003;
        public static final int buttonRefresh=0x7f010009;
        public static final int buttonSearch=0x7f010008;
        public static final int errorDrawable=0x7f010002;
        public static final int noImageDrawable=0x7f010001;
        public static final int preferredHeight=0x7f01000c;
        public static final int preferredWidth=0x7f01000b;
        public static final int progressDrawable=0x7f010000;
    }
    public static final class color {
        public static final int background=0x7f080002;
        public static final int background_blue=0x7f080003;
        public static final int background_dark_line=0x7f080004;
        public static final int dark_text_clickable=0x7f080007;
        public static final int tab_text=0x7f080008;
        public static final int text_dark=0x7f080000;
        public static final int text_light=0x7f080001;
        public static final int text_light_blue=0x7f080005;
        public static final int text_pressed_background=0x7f080006;
        public static final int white_text=0x7f080009;
    }
    public static final class drawable {
        public static final int action_item_btn=0x7f020000;
        public static final int action_item_selected=0x7f020001;
        public static final int arrow_down=0x7f020002;
        public static final int arrow_up=0x7f020003;
        public static final int bar_location=0x7f020004;
        public static final int bar_separator=0x7f020005;
        public static final int bar_top=0x7f020006;
        public static final int bg_actionbar=0x7f020007;
        public static final int bg_badge_notification=0x7f020008;
        public static final int bg_balloon_overlay=0x7f020009;
        public static final int bg_bar_bottom=0x7f02000a;
        public static final int bg_bar_create_request=0x7f02000b;
        public static final int bg_bar_light=0x7f02000c;
        public static final int bg_button_actionbar=0x7f02000d;
        public static final int bg_button_add_friend=0x7f02000e;
        public static final int bg_button_cancel=0x7f02000f;
        public static final int bg_button_green=0x7f020010;
        public static final int bg_button_icon=0x7f020011;
        public static final int bg_button_light=0x7f020012;
        public static final int bg_button_ok=0x7f020013;
        public static final int bg_filter=0x7f020014;
        public static final int bg_filter_center=0x7f020015;
        public static final int bg_filter_left=0x7f020016;
        public static final int bg_filter_right=0x7f020017;
        public static final int bg_list=0x7f020018;
        public static final int bg_list_clickable=0x7f020019;
        public static final int bg_list_pressed=0x7f02001a;
        public static final int bg_location=0x7f02001b;
        public static final int bg_picture_list=0x7f02001c;
        public static final int bg_profile_picture=0x7f02001d;
        public static final int bg_reply_left=0x7f02001e;
        public static final int bg_reply_left_blue=0x7f02001f;
        public static final int bg_reply_right=0x7f020020;
        public static final int bg_reply_right_blue=0x7f020021;
        public static final int bg_separator=0x7f020022;
        public static final int bg_tab=0x7f020023;
        public static final int bg_tab_bar=0x7f020024;
        public static final int bg_tab_strip=0x7f020025;
        public static final int bg_tabbar=0x7f020026;
        public static final int bg_text_clickable=0x7f020027;
        public static final int btn_balloon_overlay_default=0x7f020028;
        public static final int btn_balloon_overlay_pressed=0x7f020029;
        public static final int btn_bar_top=0x7f02002a;
        public static final int btn_bar_top_pressed=0x7f02002b;
        public static final int btn_cancel=0x7f02002c;
        public static final int btn_cancel_pressed=0x7f02002d;
        public static final int btn_create_request_active=0x7f02002e;
        public static final int btn_create_request_default=0x7f02002f;
        public static final int btn_create_request_pressed=0x7f020030;
        public static final int btn_filter_left=0x7f020031;
        public static final int btn_filter_left_pressed=0x7f020032;
        public static final int btn_filter_middle=0x7f020033;
        public static final int btn_filter_middle_pressed=0x7f020034;
        public static final int btn_filter_right=0x7f020035;
        public static final int btn_filter_right_pressed=0x7f020036;
        public static final int btn_green_bottom_default=0x7f020037;
        public static final int btn_green_bottom_pressed=0x7f020038;
        public static final int btn_location_create_request=0x7f020039;
        public static final int btn_location_create_request_pressed=0x7f02003a;
        public static final int btn_ok=0x7f02003b;
        public static final int btn_ok_pressed=0x7f02003c;
        public static final int btn_plus=0x7f02003d;
        public static final int btn_profile_add_friend_default=0x7f02003e;
        public static final int btn_profile_add_friend_pressed=0x7f02003f;
        public static final int btn_profile_default=0x7f020040;
        public static final int btn_profile_number=0x7f020041;
        public static final int btn_profile_pressed=0x7f020042;
        public static final int budget=0x7f020043;
        public static final int camera_crop_height=0x7f020044;
        public static final int camera_crop_width=0x7f020045;
        public static final int chart=0x7f020046;
        public static final int dashboard=0x7f020047;
        public static final int edit_text=0x7f020048;
        public static final int ic_activity_dot=0x7f020049;
        public static final int ic_activity_tab_default=0x7f02004a;
        public static final int ic_activity_tab_pressed=0x7f02004b;
        public static final int ic_activity_tab_selected=0x7f02004c;
        public static final int ic_add_friends=0x7f02004d;
        public static final int ic_app=0x7f02004e;
        public static final int ic_close_balloon=0x7f02004f;
        public static final int ic_comments_request=0x7f020050;
        public static final int ic_facebook=0x7f020051;
        public static final int ic_google=0x7f020052;
        public static final int ic_linkedin=0x7f020053;
        public static final int ic_list=0x7f020054;
        public static final int ic_location_bar_separator=0x7f020055;
        public static final int ic_location_create_request=0x7f020056;
        public static final int ic_location_request=0x7f020057;
        public static final int ic_map_bar_top=0x7f020058;
        public static final int ic_mark_done=0x7f020059;
        public static final int ic_menu_invite=0x7f02005a;
        public static final int ic_menu_refresh=0x7f02005b;
        public static final int ic_newrequest_bar_top=0x7f02005c;
        public static final int ic_photo_create_request=0x7f02005d;
        public static final int ic_pictures_request=0x7f02005e;
        public static final int ic_pin=0x7f02005f;
        public static final int ic_pin_location_create_request=0x7f020060;
        public static final int ic_profile_tab_default=0x7f020061;
        public static final int ic_profile_tab_pressed=0x7f020062;
        public static final int ic_profile_tab_selected=0x7f020063;
        public static final int ic_request_tab_default=0x7f020064;
        public static final int ic_request_tab_pressed=0x7f020065;
        public static final int ic_request_tab_selected=0x7f020066;
        public static final int ic_share_bar_top=0x7f020067;
        public static final int ic_share_create_request=0x7f020068;
        public static final int ic_stat=0x7f020069;
        public static final int ic_stat_v11=0x7f02006a;
        public static final int ic_stat_v9=0x7f02006b;
        public static final int ic_tab_activity=0x7f02006c;
        public static final int ic_tab_feed=0x7f02006d;
        public static final int ic_tab_profile=0x7f02006e;
        public static final int ic_tag_create_request=0x7f02006f;
        public static final int ic_tag_request=0x7f020070;
        public static final int ic_target=0x7f020071;
        public static final int ic_time_request=0x7f020072;
        public static final int ic_twitter=0x7f020073;
        public static final int icon=0x7f020074;
        public static final int img_empty=0x7f020075;
        public static final int indicator_autocrop=0x7f020076;
        public static final int input_bottom_bar_default=0x7f020077;
        public static final int input_bottom_bar_pressed=0x7f020078;
        public static final int label_pressable=0x7f020079;
        public static final int logo_bar_top=0x7f02007a;
        public static final int popup=0x7f02007b;
        public static final int production=0x7f02007c;
        public static final int quickcontact_arrow_down=0x7f02007d;
        public static final int quickcontact_arrow_up=0x7f02007e;
        public static final int quickcontact_bottom_frame=0x7f02007f;
        public static final int quickcontact_disambig_bottom_bg=0x7f020080;
        public static final int quickcontact_disambig_divider=0x7f020081;
        public static final int quickcontact_drop_shadow=0x7f020082;
        public static final int quickcontact_photo_frame=0x7f020083;
        public static final int quickcontact_slider_background=0x7f020084;
        public static final int quickcontact_slider_btn=0x7f020085;
        public static final int quickcontact_slider_btn_normal=0x7f020086;
        public static final int quickcontact_slider_btn_on=0x7f020087;
        public static final int quickcontact_slider_btn_pressed=0x7f020088;
        public static final int quickcontact_slider_btn_selected=0x7f020089;
        public static final int quickcontact_slider_grip_left=0x7f02008a;
        public static final int quickcontact_slider_grip_right=0x7f02008b;
        public static final int quickcontact_top_frame=0x7f02008c;
        public static final int sym_action_add=0x7f02008d;
        public static final int sym_action_map=0x7f02008e;
        public static final int tab_bar=0x7f02008f;
        public static final int tab_selected=0x7f020090;
        public static final int timepicker_down_btn=0x7f020091;
        public static final int timepicker_down_disabled=0x7f020092;
        public static final int timepicker_down_disabled_focused=0x7f020093;
        public static final int timepicker_down_normal=0x7f020094;
        public static final int timepicker_down_pressed=0x7f020095;
        public static final int timepicker_down_selected=0x7f020096;
        public static final int timepicker_input=0x7f020097;
        public static final int timepicker_input_disabled=0x7f020098;
        public static final int timepicker_input_normal=0x7f020099;
        public static final int timepicker_input_pressed=0x7f02009a;
        public static final int timepicker_input_selected=0x7f02009b;
        public static final int timepicker_up_btn=0x7f02009c;
        public static final int timepicker_up_disabled=0x7f02009d;
        public static final int timepicker_up_disabled_focused=0x7f02009e;
        public static final int timepicker_up_normal=0x7f02009f;
        public static final int timepicker_up_pressed=0x7f0200a0;
        public static final int timepicker_up_selected=0x7f0200a1;
        public static final int users=0x7f0200a2;
    }
    public static final class id {
        public static final int actionBar=0x7f0c0000;
        public static final int actionbar=0x7f0c0005;
        public static final int arrow_down=0x7f0c0088;
        public static final int arrow_up=0x7f0c0087;
        public static final int backgroundProgress=0x7f0c0007;
        public static final int balloon_inner_layout=0x7f0c001e;
        public static final int balloon_item_snippet=0x7f0c0020;
        public static final int balloon_item_title=0x7f0c001f;
        public static final int balloon_main_layout=0x7f0c001d;
        public static final int btnAccept=0x7f0c004f;
        public static final int btnAddAsFriend=0x7f0c000a;
        public static final int btnAddFriends=0x7f0c000b;
        public static final int btnAddPhoto=0x7f0c002f;
        public static final int btnAddSkill=0x7f0c000e;
        public static final int btnAddSkills=0x7f0c0031;
        public static final int btnBecomeAHero=0x7f0c007a;
        public static final int btnConnectFacebook=0x7f0c0022;
        public static final int btnConnectGoogle=0x7f0c0027;
        public static final int btnConnectLinkedIn=0x7f0c0028;
        public static final int btnConnectOthers=0x7f0c0025;
        public static final int btnConnectTwitter=0x7f0c0026;
        public static final int btnDone=0x7f0c000f;
        public static final int btnEdit=0x7f0c0080;
        public static final int btnFinish=0x7f0c005a;
        public static final int btnFriends=0x7f0c008b;
        public static final int btnFriendsContacts=0x7f0c0055;
        public static final int btnFriendsFacebook=0x7f0c0054;
        public static final int btnFriendsLinkedin=0x7f0c0057;
        public static final int btnFriendsMissions=0x7f0c0076;
        public static final int btnFriendsTwitter=0x7f0c0056;
        public static final int btnIgnore=0x7f0c0050;
        public static final int btnLogin=0x7f0c0024;
        public static final int btnMapView=0x7f0c0009;
        public static final int btnMarkDone=0x7f0c000c;
        public static final int btnMessages=0x7f0c0045;
        public static final int btnMissions=0x7f0c008a;
        public static final int btnMissionsActivity=0x7f0c0042;
        public static final int btnMissionsAround=0x7f0c003f;
        public static final int btnMissionsInList=0x7f0c0013;
        public static final int btnMissionsNearby=0x7f0c0074;
        public static final int btnMissionsWorldwide=0x7f0c0075;
        public static final int btnNewMission=0x7f0c0012;
        public static final int btnNext=0x7f0c0011;
        public static final int btnProfile=0x7f0c0044;
        public static final int btnRefresh=0x7f0c0010;
        public static final int btnReply=0x7f0c0068;
        public static final int btnSearch=0x7f0c0008;
        public static final int btnSeeMissions=0x7f0c009a;
        public static final int btnSelectHero=0x7f0c005d;
        public static final int btnSelectLocation=0x7f0c0093;
        public static final int btnSetLocation=0x7f0c0030;
        public static final int btnShareRequest=0x7f0c000d;
        public static final int btnSharing=0x7f0c0032;
        public static final int btnSignUp=0x7f0c0023;
        public static final int btnSkillAction=0x7f0c009b;
        public static final int btnSkip=0x7f0c0058;
        public static final int bubble=0x7f0c0064;
        public static final int chkSelected=0x7f0c0052;
        public static final int chkSkillSelected=0x7f0c009d;
        public static final int close_img_button=0x7f0c0021;
        public static final int content=0x7f0c0049;
        public static final int decrement=0x7f0c007e;
        public static final int discard=0x7f0c003b;
        public static final int edtEmail=0x7f0c0060;
        public static final int edtFirstName=0x7f0c0096;
        public static final int edtLastName=0x7f0c0097;
        public static final int edtMission=0x7f0c002a;
        public static final int edtPassword=0x7f0c0061;
        public static final int edtReply=0x7f0c0067;
        public static final int edtSkill=0x7f0c00a0;
        public static final int footer=0x7f0c0091;
        public static final int handle=0x7f0c0048;
        public static final int handle_fake=0x7f0c003d;
        public static final int header2=0x7f0c008f;
        public static final int icon=0x7f0c0003;
        public static final int image=0x7f0c0039;
        public static final int imgAttachedPicture=0x7f0c002e;
        public static final int imgAvatar=0x7f0c004b;
        public static final int imgCursor=0x7f0c0092;
        public static final int imgIcon=0x7f0c0040;
        public static final int imgLocation=0x7f0c006f;
        public static final int imgNmbOfPictures=0x7f0c006b;
        public static final int imgNmbOfReplies=0x7f0c006d;
        public static final int imgPicture=0x7f0c006a;
        public static final int imgPlus=0x7f0c009e;
        public static final int imgTag=0x7f0c006e;
        public static final int imgUnread=0x7f0c0071;
        public static final int imgUser=0x7f0c0014;
        public static final int increment=0x7f0c007c;
        public static final int lblStatus=0x7f0c005c;
        public static final int lblTitle=0x7f0c0006;
        public static final int linearLayout1=0x7f0c0001;
        public static final int llAddress=0x7f0c002b;
        public static final int llBackground=0x7f0c0029;
        public static final int llBecomeAHero=0x7f0c0079;
        public static final int llButtons=0x7f0c003e;
        public static final int llHero=0x7f0c0099;
        public static final int llMeta=0x7f0c0019;
        public static final int llNear=0x7f0c0077;
        public static final int llRequest=0x7f0c0017;
        public static final int llServer=0x7f0c0094;
        public static final int llSkills=0x7f0c0034;
        public static final int lstFriends=0x7f0c0059;
        public static final int lstNotifications=0x7f0c004a;
        public static final int lstSkills=0x7f0c0035;
        public static final int lvContent=0x7f0c0038;
        public static final int lvHeroes=0x7f0c0069;
        public static final int lvInvites=0x7f0c005e;
        public static final int lvMessages=0x7f0c0066;
        public static final int lvSkills=0x7f0c008e;
        public static final int mapview=0x7f0c007b;
        public static final int mnuFromCamera=0x7f0c00a5;
        public static final int mnuFromGallery=0x7f0c00a4;
        public static final int picture=0x7f0c0082;
        public static final int pictureView=0x7f0c0081;
        public static final int prbLocating=0x7f0c002d;
        public static final int prbWorking=0x7f0c0051;
        public static final int pref_num_picker=0x7f0c007f;
        public static final int progressBar=0x7f0c0084;
        public static final int rlMessage=0x7f0c0063;
        public static final int save=0x7f0c003a;
        public static final int scroll=0x7f0c0090;
        public static final int scroller=0x7f0c0085;
        public static final int sldNotifications=0x7f0c0047;
        public static final int spinner=0x7f0c0083;
        public static final int spnServers=0x7f0c0095;
        public static final int tableLayout1=0x7f0c003c;
        public static final int timepicker_input=0x7f0c007d;
        public static final int title=0x7f0c0004;
        public static final int toolbox=0x7f0c0073;
        public static final int tracks=0x7f0c0086;
        public static final int txtAddress=0x7f0c002c;
        public static final int txtBadge=0x7f0c00a2;
        public static final int txtCharCount=0x7f0c0033;
        public static final int txtFriends=0x7f0c008c;
        public static final int txtFriendsPending=0x7f0c008d;
        public static final int txtHeroLevel=0x7f0c0016;
        public static final int txtHeroName=0x7f0c0015;
        public static final int txtHeroesAround=0x7f0c0046;
        public static final int txtInvitationPending=0x7f0c004d;
        public static final int txtInviteFriendsInfo=0x7f0c0053;
        public static final int txtLastReply=0x7f0c0070;
        public static final int txtLocation=0x7f0c001c;
        public static final int txtMessage=0x7f0c0065;
        public static final int txtMissionText=0x7f0c0072;
        public static final int txtMissionsActivity=0x7f0c0043;
        public static final int txtName=0x7f0c005b;
        public static final int txtNear=0x7f0c0078;
        public static final int txtNmbOfPictures=0x7f0c006c;
        public static final int txtNmbOfReplies=0x7f0c001b;
        public static final int txtNote=0x7f0c004c;
        public static final int txtProgressMessage=0x7f0c0037;
        public static final int txtRequest=0x7f0c0018;
        public static final int txtSkill=0x7f0c0098;
        public static final int txtSkillCategory=0x7f0c009c;
        public static final int txtSkills=0x7f0c001a;
        public static final int txtText=0x7f0c0041;
        public static final int txtTimestamp=0x7f0c00a3;
        public static final int txtTitle=0x7f0c005f;
        public static final int txtUserName=0x7f0c0089;
        public static final int txtVersion=0x7f0c0002;
        public static final int vswAcceptIgnore=0x7f0c009f;
        public static final int vswContent=0x7f0c0036;
        public static final int vswInPageInfo=0x7f0c00a1;
        public static final int vswInvitation=0x7f0c004e;
        public static final int webview=0x7f0c0062;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int action_item=0x7f030001;
        public static final int actionbar=0x7f030002;
        public static final int activity_item=0x7f030003;
        public static final int balloon_overlay=0x7f030004;
        public static final int become_a_hero=0x7f030005;
        public static final int become_a_hero_others=0x7f030006;
        public static final int call_for_help=0x7f030007;
        public static final int call_for_help_skills=0x7f030008;
        public static final int content_view=0x7f030009;
        public static final int cropimage=0x7f03000a;
        public static final int dashboard=0x7f03000b;
        public static final int friends_host=0x7f03000c;
        public static final int hero_item=0x7f03000d;
        public static final int invite_friends=0x7f03000e;
        public static final int invite_friends_list=0x7f03000f;
        public static final int invite_friends_list_item=0x7f030010;
        public static final int invites=0x7f030011;
        public static final int list_header=0x7f030012;
        public static final int list_item=0x7f030013;
        public static final int login=0x7f030014;
        public static final int login_3rd_party=0x7f030015;
        public static final int main=0x7f030016;
        public static final int message_item=0x7f030017;
        public static final int message_item_myself=0x7f030018;
        public static final int messages=0x7f030019;
        public static final int mission=0x7f03001a;
        public static final int mission_done=0x7f03001b;
        public static final int mission_item=0x7f03001c;
        public static final int mission_popup=0x7f03001d;
        public static final int missions=0x7f03001e;
        public static final int missions_on_map=0x7f03001f;
        public static final int number_picker=0x7f030020;
        public static final int number_picker_pref=0x7f030021;
        public static final int picture=0x7f030022;
        public static final int picture_view=0x7f030023;
        public static final int popup=0x7f030024;
        public static final int pref_about=0x7f030025;
        public static final int profile=0x7f030026;
        public static final int quickaction=0x7f030027;
        public static final int select_location=0x7f030028;
        public static final int settings=0x7f030029;
        public static final int sharing=0x7f03002a;
        public static final int signup=0x7f03002b;
        public static final int skill_detail=0x7f03002c;
        public static final int skill_item=0x7f03002d;
        public static final int skills=0x7f03002e;
        public static final int tab=0x7f03002f;
        public static final int tabhost=0x7f030030;
        public static final int timestamp=0x7f030031;
    }
    public static final class menu {
        public static final int picture_source=0x7f0b0000;
    }
    public static final class plurals {
        public static final int number_of_missions=0x7f0a0000;
        public static final int x_heroes_around=0x7f0a0001;
    }
    public static final class string {
        public static final int MessageForDeleteMisssion=0x7f060056;
        public static final int No=0x7f060055;
        public static final int Yes=0x7f060054;
        public static final int about=0x7f06002e;
        public static final int about_text=0x7f060081;
        public static final int add=0x7f060017;
        public static final int add_all=0x7f060016;
        public static final int add_as_friend=0x7f060075;
        public static final int add_friends=0x7f060057;
        public static final int add_new_skill=0x7f060063;
        public static final int add_skill=0x7f060022;
        public static final int add_skills=0x7f060058;
        public static final int added=0x7f060051;
        public static final int adding_hero_as_friend=0x7f06005b;
        public static final int address=0x7f060032;
        public static final int app_name=0x7f060001;
        public static final int become_a_hero=0x7f060037;
        public static final int become_a_hero_info=0x7f060036;
        public static final int call_for_help=0x7f06001a;
        public static final int call_for_help_hint=0x7f060031;
        public static final int calls_for_help=0x7f06002d;
        public static final int can_add_skill=0x7f060024;
        public static final int cancel=0x7f060023;
        public static final int cant_add_skill=0x7f060025;
        public static final int capture_new_image=0x7f060072;
        public static final int confirm=0x7f060030;
        public static final int confirm_share_with_friend=0x7f06008a;
        public static final int connect_with=0x7f060038;
        public static final int connect_with_facebook=0x7f060078;
        public static final int connection_options=0x7f06007a;
        public static final int create=0x7f060034;
        public static final int create_a_custom_skill=0x7f060064;
        public static final int create_mission_textbox_hint=0x7f060048;
        public static final int cropimage_discard=0x7f060003;
        public static final int cropimage_pleaseWait=0x7f060004;
        public static final int cropimage_save=0x7f060002;
        public static final int cropimage_saving=0x7f060005;
        public static final int done=0x7f060047;
        public static final int edit=0x7f06005e;
        public static final int email=0x7f060008;
        public static final int first_name=0x7f060006;
        public static final int forgot_password=0x7f06003d;
        public static final int friend=0x7f06005c;
        public static final int friends=0x7f06001e;
        public static final int friends_being_imported=0x7f060079;
        public static final int friends_from_contacts=0x7f06000e;
        public static final int friends_from_facebook=0x7f06000f;
        public static final int friends_from_linkedin=0x7f060011;
        public static final int friends_from_twitter=0x7f060010;
        public static final int friends_not_on_jalvavex=0x7f060015;
        public static final int friends_on_jalvavex=0x7f060014;
        public static final int friends_pending_approval=0x7f06006d;
        public static final int general_connectivity_error=0x7f06007c;
        public static final int getting_address=0x7f06004d;
        public static final int getting_skill_info=0x7f060069;
        public static final int hello=0x7f060000;
        public static final int her=0x7f060027;
        public static final int his=0x7f060026;
        public static final int ignore=0x7f06002f;
        public static final int invite=0x7f060019;
        public static final int invite_all=0x7f060018;
        public static final int invite_friends=0x7f06007b;
        public static final int invite_friends_intro=0x7f06000d;
        public static final int invited=0x7f060052;
        public static final int inviting=0x7f060053;
        public static final int join=0x7f06000c;
        public static final int join_info=0x7f06000b;
        public static final int last_name=0x7f060007;
        public static final int loading=0x7f060073;
        public static final int loading_email_text=0x7f060084;
        public static final int loading_friends=0x7f060074;
        public static final int loading_request=0x7f060067;
        public static final int loading_requests=0x7f060060;
        public static final int locating=0x7f06004c;
        public static final int log_in=0x7f06003b;
        public static final int logging_in=0x7f060050;
        public static final int login_failure=0x7f06007e;
        public static final int login_success=0x7f06007d;
        public static final int logout=0x7f06003e;
        public static final int logout_confirm=0x7f06003f;
        public static final int marking_your_mission_done=0x7f06005f;
        public static final int medals=0x7f06002b;
        public static final int menu_share_request=0x7f06008d;
        public static final int messages=0x7f06001f;
        public static final int mission_add_skills_note=0x7f060065;
        public static final int missions=0x7f06002c;
        public static final int missions_activity=0x7f06004a;
        public static final int missions_around=0x7f060049;
        public static final int missions_error=0x7f060080;
        public static final int missions_friends=0x7f06006c;
        public static final int missions_nearby=0x7f06006a;
        public static final int missions_worldwide=0x7f06006b;
        public static final int my_calls_for_help=0x7f06001c;
        public static final int near=0x7f060061;
        public static final int news=0x7f06001b;
        public static final int next=0x7f060066;
        public static final int no_reply_yet=0x7f06007f;
        public static final int nobody_helped_message=0x7f06004f;
        public static final int or_lh_credentials=0x7f06003c;
        public static final int other_options=0x7f060039;
        public static final int password=0x7f060009;
        public static final int phone=0x7f06000a;
        public static final int picture_source=0x7f06006f;
        public static final int picture_upload_failed=0x7f06005d;
        public static final int please_enter_password=0x7f060045;
        public static final int please_enter_valid_email=0x7f060044;
        public static final int please_enter_your_email=0x7f060043;
        public static final int please_enter_your_email_and_password=0x7f060062;
        public static final int please_enter_your_first_name=0x7f060041;
        public static final int please_enter_your_last_name=0x7f060042;
        public static final int post_request=0x7f060076;
        public static final int profile=0x7f06001d;
        public static final int registration_successfull=0x7f060040;
        public static final int remove_skill=0x7f06008b;
        public static final int reply=0x7f060035;
        public static final int report=0x7f06005a;
        public static final int select_from_gallery=0x7f060071;
        public static final int select_location=0x7f06004e;
        public static final int select_picture=0x7f060070;
        public static final int send_reply=0x7f060077;
        public static final int settings=0x7f060028;
        public static final int share_on=0x7f060033;
        public static final int shared_successfully=0x7f060085;
        public static final int sharing_request_with_friend=0x7f060086;
        public static final int sharing_this_request=0x7f060083;
        public static final int show_requests_with_skill=0x7f06008c;
        public static final int sign_up=0x7f06003a;
        public static final int skill_added_by=0x7f060068;
        public static final int skills=0x7f060029;
        public static final int skills_count=0x7f06002a;
        public static final int skills_pending=0x7f06006e;
        public static final int skip=0x7f060012;
        public static final int tab_feed=0x7f060087;
        public static final int tab_my_activity=0x7f060088;
        public static final int tab_profile=0x7f060089;
        public static final int unrevealed_hero=0x7f060021;
        public static final int version=0x7f060082;
        public static final int who_can_you_count_on=0x7f060013;
        public static final int who_helped_you=0x7f06004b;
        public static final int write_message=0x7f060059;
        public static final int wrong_email_or_password=0x7f060046;
        public static final int yout_hero_level=0x7f060020;
    }
    public static final class style {
        public static final int Animations=0x7f070000;
        public static final int Animations_PopDownMenu=0x7f070001;
        public static final int Animations_PopDownMenu_Center=0x7f070004;
        public static final int Animations_PopDownMenu_Left=0x7f070002;
        public static final int Animations_PopDownMenu_Right=0x7f070003;
        public static final int Animations_PopUpMenu=0x7f070005;
        public static final int Animations_PopUpMenu_Center=0x7f070008;
        public static final int Animations_PopUpMenu_Left=0x7f070006;
        public static final int Animations_PopUpMenu_Right=0x7f070007;
        public static final int JalvaVex1=0x7f070021;
        public static final int TextView=0x7f07000f;
        public static final int WideButton=0x7f07001e;
        public static final int actionbar_button=0x7f070009;
        public static final int address_label=0x7f07000c;
        public static final int avatar=0x7f070011;
        public static final int bevelled_text=0x7f070013;
        public static final int dark_text=0x7f070014;
        public static final int dark_text_clickable=0x7f070015;
        public static final int dashboard_button=0x7f07000d;
        public static final int edit_text=0x7f07001f;
        public static final int filter_button=0x7f07001a;
        public static final int green_button=0x7f07001b;
        public static final int grey_text=0x7f070016;
        public static final int header=0x7f070020;
        public static final int hero_name=0x7f070019;
        public static final int icon_button=0x7f07001c;
        public static final int info_label=0x7f07000b;
        public static final int light_button=0x7f07001d;
        public static final int list_avatar=0x7f070012;
        public static final int message=0x7f070010;
        public static final int placeholder=0x7f07000a;
        public static final int shiny_label=0x7f07000e;
        public static final int tab_text=0x7f070018;
        public static final int white_text=0x7f070017;
    }
    public static final class xml {
        public static final int pref_main=0x7f050000;
    }
    public static final class styleable {
        /** Attributes that can be used with a ActionBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ActionBar_buttonAddAsFriend com.jalvavex.JalvaVex:buttonAddAsFriend}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonAddFriends com.jalvavex.JalvaVex:buttonAddFriends}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonAddSkill com.jalvavex.JalvaVex:buttonAddSkill}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonCFHFinish com.jalvavex.JalvaVex:buttonCFHFinish}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonMarkDone com.jalvavex.JalvaVex:buttonMarkDone}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonNewMission com.jalvavex.JalvaVex:buttonNewMission}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonRefresh com.jalvavex.JalvaVex:buttonRefresh}</code></td><td></td></tr>
           <tr><td><code>{@link #ActionBar_buttonSearch com.jalvavex.JalvaVex:buttonSearch}</code></td><td></td></tr>
           </table>
           @see #ActionBar_buttonAddAsFriend
           @see #ActionBar_buttonAddFriends
           @see #ActionBar_buttonAddSkill
           @see #ActionBar_buttonCFHFinish
           @see #ActionBar_buttonMarkDone
           @see #ActionBar_buttonNewMission
           @see #ActionBar_buttonRefresh
           @see #ActionBar_buttonSearch
         */
        public static final int[] ActionBar = {
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonAddAsFriend}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonAddAsFriend
        */
        public static final int ActionBar_buttonAddAsFriend = 1;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonAddFriends}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonAddFriends
        */
        public static final int ActionBar_buttonAddFriends = 2;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonAddSkill}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonAddSkill
        */
        public static final int ActionBar_buttonAddSkill = 3;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonMarkDone}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonMarkDone
        */
        public static final int ActionBar_buttonMarkDone = 4;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonSearch}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonSearch
        */
        public static final int ActionBar_buttonSearch = 5;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonRefresh}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonRefresh
        */
        public static final int ActionBar_buttonRefresh = 6;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonCFHFinish}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonCFHFinish
        */
        public static final int ActionBar_buttonCFHFinish = 7;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#buttonNewMission}
          attribute's value can be found in the {@link #ActionBar} array.

          @attr name com.jalvavex.JalvaVex:buttonNewMission
        */
        public static final int ActionBar_buttonNewMission = 0;
        /** Attributes that can be used with a PictureView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #PictureView_errorDrawable com.jalvavex.JalvaVex:errorDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #PictureView_noImageDrawable com.jalvavex.JalvaVex:noImageDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #PictureView_preferredHeight com.jalvavex.JalvaVex:preferredHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #PictureView_preferredWidth com.jalvavex.JalvaVex:preferredWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #PictureView_progressDrawable com.jalvavex.JalvaVex:progressDrawable}</code></td><td></td></tr>
           </table>
           @see #PictureView_errorDrawable
           @see #PictureView_noImageDrawable
           @see #PictureView_preferredHeight
           @see #PictureView_preferredWidth
           @see #PictureView_progressDrawable
         */
        public static final int[] PictureView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f01000b,
            0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#errorDrawable}
          attribute's value can be found in the {@link #PictureView} array.

          @attr name com.jalvavex.JalvaVex:errorDrawable
        */
        public static final int PictureView_errorDrawable = 2;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#noImageDrawable}
          attribute's value can be found in the {@link #PictureView} array.

          @attr name com.jalvavex.JalvaVex:noImageDrawable
        */
        public static final int PictureView_noImageDrawable = 1;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#preferredHeight}
          attribute's value can be found in the {@link #PictureView} array.

          @attr name com.jalvavex.JalvaVex:preferredHeight
        */
        public static final int PictureView_preferredHeight = 4;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#preferredWidth}
          attribute's value can be found in the {@link #PictureView} array.

          @attr name com.jalvavex.JalvaVex:preferredWidth
        */
        public static final int PictureView_preferredWidth = 3;
        /**
          <p>This symbol is the offset where the {@link com.jalvavex.JalvaVex.R.attr#progressDrawable}
          attribute's value can be found in the {@link #PictureView} array.

          @attr name com.jalvavex.JalvaVex:progressDrawable
        */
        public static final int PictureView_progressDrawable = 0;
    };
}
