/*
 * Holds the names of the SDK's Android resources as string constants, grouped into nested classes
 * by resource type much like the generated R class: drawables, view ids, layouts, a style and
 * strings. The values are names, not integer ids, so code that uses them has to resolve each one
 * against its resource type. Apart from three ixunqu_ ids and one real-name id, every value
 * repeats its field name.
 */
package com.soldevan.sdk.union.ui.res;

/**
 * Every field is a public static final String set from a literal, so it is a compile-time constant
 * that Java copies into each class using it; after a value changes, those classes must be
 * recompiled or they keep the old name.
 */
public final class UI {

    /**
     * Drawable names; a lookup succeeds only if a drawable with exactly this base name exists in
     * the resources being searched.
     */
    public static final class drawable {

        /**
         * The left and right logos are separate names, so each side needs its own drawable.
         */
        public static final String soldevan_float_logo_left = "soldevan_float_logo_left";

        public static final String soldevan_float_logo_right = "soldevan_float_logo_right";

        //美化资源

        //列表的背景
        public static final String soldevan_label_listview_row_bg = "soldevan_label_listview_row_bg";

        //标题栏Logo
        public static final String soldevan_title_bar_logo = "soldevan_title_bar_logo";

        //悬浮窗 菜单项图片
        public static final String soldevan_float_item_account = "soldevan_float_item_account";
        /**
         * The floating-menu item icons share the soldevan_float_item_ prefix, so the set can be kept
         * in step with the files.
         */
        public static final String soldevan_float_item_gift = "soldevan_float_item_gift";
        public static final String soldevan_float_item_activity = "soldevan_float_item_activity";
        public static final String soldevan_float_item_customer_service = "soldevan_float_item_customer_service";
        public static final String soldevan_float_item_home = "soldevan_float_item_home";

        /**
         * This icon pairs with the id soldevan_float_btn_account_sa on the account screen; both
         * end in _sa.
         */
        public static final String soldevan_float_item_sa = "soldevan_float_item_sa";


        //美化资源结束

        //悬浮窗体背景图片
        public static final String soldevan_floatwindow_bg = "soldevan_floatwindow_bg";
        //客服按钮 图片
        public static final String soldevan_float_btn_cs_phone = "soldevan_float_btn_cs_phone";
        /**
         * The three contact-button icons share one prefix and differ only in the last segment:
         * phone, qq and e_mail.
         */
        public static final String soldevan_float_btn_cs_qq = "soldevan_float_btn_cs_qq";
        public static final String soldevan_float_btn_cs_e_mail = "soldevan_float_btn_cs_e_mail";


        //悬浮窗 隐藏-提示 图片
        public static final String soldevan_float_hide_prompt_bg = "soldevan_float_hide_prompt_bg";
        /**
         * The hide-prompt images carry two-digit suffixes, 01 and 02, beside the separate _bg
         * background name.
         */
        public static final String soldevan_float_hide_prompt_01 = "soldevan_float_hide_prompt_01";
        public static final String soldevan_float_hide_prompt_02 = "soldevan_float_hide_prompt_02";

        //悬浮窗 隐藏-动画 图片
        public static final String soldevan_float_hide_gif_01 = "soldevan_float_hide_gif_01";
        /**
         * Hide-animation frames run from 01 to 03; nothing here builds names from a counter, so
         * another frame such as soldevan_float_hide_gif_04 would need its own constant.
         */
        public static final String soldevan_float_hide_gif_02 = "soldevan_float_hide_gif_02";
        public static final String soldevan_float_hide_gif_03 = "soldevan_float_hide_gif_03";

        // UI 资源

        public static final String soldevan_button_click = "soldevan_button_click";
        //列表 点击事件背景
        public static final String soldevan_list_item_click = "soldevan_list_item_click";
        //小蓝按钮
        public static final String ixunqu_button_blue = "ixunqu_button_blue";
        //灰色按钮
        public static final String soldevan_button_gray = "soldevan_button_gray";
        //下拉
        public static final String soldevan_icon_drop_down = "soldevan_icon_drop_down";
        //返回
        public static final String soldevan_back_icon = "soldevan_back_icon";
        //顶部
        public static final String soldevan_account_button_top = "soldevan_account_button_top";
        //底部
        public static final String soldevan_account_button_bottm = "soldevan_account_button_bottm";
        //绑定手机
        public static final String soldevan_btn_bind_phone = "soldevan_btn_bind_phone";
        //实名认证
        public static final String soldevan_btn_real_name = "soldevan_btn_real_name";
        //修改密码
        public static final String soldevan_btn_reset_pass = "soldevan_btn_reset_pass";


        //充值图片
        public static final String soldevan_pay_type_weixin_icon = "soldevan_pay_type_weixin_icon";
    }

    /**
     * View id names, grouped by screen: the container, login and sign-up views, quit screen,
     * account, bind phone, real name, reset password, customer service and the pay-quit dialog.
     */
    public static final class id {

        /**
         * The container ids share a _container_ segment, and soldevan_btn_container_close further
         * down belongs to the same set.
         */
        public static final String soldevan_container_layout_main_frame = "soldevan_container_layout_main_frame";

        public static final String soldevan_tv_container_title = "soldevan_tv_container_title";

        public static final String soldevan_iv_container_logo = "soldevan_iv_container_logo";

        /**
         * The field is float_widget but the value is ixunqu_float_widget, so the id in the layout
         * must carry the ixunqu_ prefix; searching for the field name would find nothing.
         */
        public static final String float_widget = "ixunqu_float_widget";

        /**
         * Same mismatch as float_widget: the value ixunqu_scrollView1 keeps both the prefix and
         * the capital V, and a name lookup has to match it exactly.
         */
        public static final String scrollView1 = "ixunqu_scrollView1";

        /**
         * Despite ending in _layout, ixunqu_small_window_layout is a view id, which is why it sits
         * in the id class and not in layout.
         */
        public static final String small_window_layout = "ixunqu_small_window_layout";

        public static final String soldevan_btn_container_close = "soldevan_btn_container_close";


        //界面
        public static final String soldevan_tv_protocol = "soldevan_tv_protocol";

        /**
         * The three soldevan_login_unfold_ ids, for user name, time and clear, share their unfold
         * segment with the layout soldevan_lv_login_unfold.
         */
        public static final String soldevan_login_unfold_user_name = "soldevan_login_unfold_user_name";

        public static final String soldevan_login_unfold_time = "soldevan_login_unfold_time";

        public static final String soldevan_login_unfold_clear = "soldevan_login_unfold_clear";

        public static final String soldevan_checkbox_protocol = "soldevan_checkbox_protocol";

        /**
         * This is a view id, not a layout name, even though it contains _layout_.
         */
        public static final String soldevan_login_layout_username = "soldevan_login_layout_username";

        public static final String soldevan_login_tab_view = "soldevan_login_tab_view";

        public static final String soldevan_fragment_viewPager = "soldevan_fragment_viewPager";

        public static final String soldevan_btn_drop_down = "soldevan_btn_drop_down";

        public static final String soldevan_layout_drop_down = "soldevan_layout_drop_down";

        /**
         * Edit-text ids use the soldevan_etx_ prefix: name, pass and tel here, plus
         * soldevan_etx_code further down.
         */
        public static final String soldevan_etx_user_name = "soldevan_etx_user_name";

        public static final String soldevan_etx_user_pass = "soldevan_etx_user_pass";

        public static final String soldevan_etx_user_tel = "soldevan_etx_user_tel";

        public static final String soldevan_btn_forgetpwd = "soldevan_btn_forgetpwd";

        public static final String soldevan_btn_user_login = "soldevan_btn_user_login";

        /**
         * soldevan_btn_tel_signup and soldevan_btn_signup differ only by the tel_ segment, so
         * wiring one in place of the other still compiles and fails silently.
         */
        public static final String soldevan_btn_tel_signup = "soldevan_btn_tel_signup";

        public static final String soldevan_login_btn_user_text = "soldevan_login_btn_user_text";

        public static final String soldevan_login_btn_tel_text = "soldevan_login_btn_tel_text";

        public static final String soldevan_btn_signup = "soldevan_btn_signup";

        /**
         * Sign-up ids write sign_up with an underscore, while soldevan_btn_signup writes signup as
         * one word; a name built with the wrong spelling will not resolve.
         */
        public static final String soldevan_sign_up_tv_name = "soldevan_sign_up_tv_name";

        public static final String soldevan_sign_up_tv_pass = "soldevan_sign_up_tv_pass";

        public static final String soldevan_sign_up_btn_ok = "soldevan_sign_up_btn_ok";

        public static final String soldevan_etx_code = "soldevan_etx_code";

        public static final String soldevan_btn_code = "soldevan_btn_code";

        public static final String soldevan_login_game_info = "soldevan_login_game_info";

        public static final String soldevan_auto_login_btn_as = "soldevan_auto_login_btn_as";

        public static final String soldevan_auto_login_text = "soldevan_auto_login_text";

        public static final String soldevan_btn_close = "soldevan_btn_close";

        public static final String soldevan_btn_refresh = "soldevan_btn_refresh";

        /**
         * The protocol screen's other views are soldevan_tv_protocol and
         * soldevan_checkbox_protocol above; only the back button uses the soldevan_protocol_
         * prefix.
         */
        public static final String soldevan_protocol_btn_back = "soldevan_protocol_btn_back";

        public static final String soldevan_quit_btn_continue = "soldevan_quit_btn_continue";

        public static final String soldevan_quit_btn_quit = "soldevan_quit_btn_quit";

        public static final String soldevan_quit_ad_image = "soldevan_quit_ad_image";

        public static final String soldevan_quit_prompt_text = "soldevan_quit_prompt_text";

        /**
         * soldevan_btn_ok carries no screen segment; the bind phone screen has its own
         * soldevan_bind_phone_btn_ok.
         */
        public static final String soldevan_btn_ok = "soldevan_btn_ok";

        //Account
        public static final String soldevan_float_btn_account_back = "soldevan_float_btn_account_back";
        /**
         * Account screen ids all start with soldevan_float_btn_account_, though not every one is a
         * button.
         */
        public static final String soldevan_float_btn_account_sa = "soldevan_float_btn_account_sa";
        public static final String soldevan_float_btn_account_user_name = "soldevan_float_btn_account_user_name";
        public static final String soldevan_float_btn_account_user_image = "soldevan_float_btn_account_user_image";
        /**
         * This id keeps the capital V of listView, so the layout's id must be spelled the same
         * way.
         */
        public static final String soldevan_float_btn_account_listView = "soldevan_float_btn_account_listView";

        //Item
        public static final String soldevan_float_btn_account_item_layout = "soldevan_float_btn_account_item_layout";
        public static final String soldevan_float_btn_account_item_image = "soldevan_float_btn_account_item_image";
        public static final String soldevan_float_btn_account_item_icon = "soldevan_float_btn_account_item_icon";
        public static final String soldevan_float_btn_account_item_name = "soldevan_float_btn_account_item_name";
        /**
         * Row ids for the account list use the _account_item_ segment; _item_bindPhone is the only
         * camel-cased one among them.
         */
        public static final String soldevan_float_btn_account_item_bindPhone = "soldevan_float_btn_account_item_bindPhone";

        //Version
        public static final String soldevan_float_btn_tv_version = "soldevan_float_btn_tv_version";


        //Bind phone
        public static final String soldevan_float_btn_account_bind_phone_user_name = "soldevan_float_btn_account_bind_phone_user_name";
        /**
         * The bind-phone fields sit on the bind phone screen, while the back and ok ids below use
         * the shorter soldevan_bind_phone_ prefix.
         */
        public static final String soldevan_float_btn_account_bind_phone_number = "soldevan_float_btn_account_bind_phone_number";
        public static final String soldevan_float_btn_account_bind_phone_code = "soldevan_float_btn_account_bind_phone_code";
        /**
         * get_code and send are separate ids, so requesting a code and submitting the form are two
         * different views.
         */
        public static final String soldevan_float_btn_account_bind_phone_get_code = "soldevan_float_btn_account_bind_phone_get_code";
        public static final String soldevan_float_btn_account_bind_phone_send = "soldevan_float_btn_account_bind_phone_send";

        public static final String soldevan_bind_phone_btn_back = "soldevan_bind_phone_btn_back";
        public static final String soldevan_bind_phone_btn_ok = "soldevan_bind_phone_btn_ok";

        //RealName
        public static final String soldevan_float_btn_account_real_name_name = "soldevan_float_btn_account_real_name_name";
        public static final String soldevan_float_btn_account_real_name_number = "soldevan_float_btn_account_real_name_number";
        /**
         * soldevan_real_name_number and soldevan_float_btn_account_real_name_name resolve to
         * different ids, because their values differ by the float_btn_account_ segment even though
         * both end in real_name_name.
         */
        public static final String soldevan_real_name_id_card = "soldevan_real_name_id_card";
        /**
         * The field name ends in _number but the value ends in _name, so code using this field
         * finds the view with id soldevan_real_name_name.
         */
        public static final String soldevan_real_name_number = "soldevan_real_name_name";

        //ResetPass
        public static final String soldevan_float_btn_account_reset_pass_user_name = "soldevan_float_btn_account_reset_pass_user_name";
        public static final String soldevan_float_btn_account_reset_pass_old_pass = "soldevan_float_btn_account_reset_pass_old_pass";
        /**
         * old_pass, new_pass and new_pass_two are three separate ids; the _two suffix marks the
         * second new-password view.
         */
        public static final String soldevan_float_btn_account_reset_pass_new_pass = "soldevan_float_btn_account_reset_pass_new_pass";
        public static final String soldevan_float_btn_account_reset_pass_new_pass_two = "soldevan_float_btn_account_reset_pass_new_pass_two";
        public static final String soldevan_float_btn_account_reset_pass_send = "soldevan_float_btn_account_reset_pass_send";

        //客服中心
        public static final String soldevan_float_btn_cs_listview = "soldevan_float_btn_cs_listview";

        //Item
        public static final String soldevan_float_btn_cs_item_icon = "soldevan_float_btn_cs_item_icon";
        public static final String soldevan_float_btn_cs_item_name = "soldevan_float_btn_cs_item_name";
        public static final String soldevan_float_btn_cs_item_number = "soldevan_float_btn_cs_item_number";
        public static final String soldevan_float_btn_cs_item_time = "soldevan_float_btn_cs_item_time";
        /**
         * The row button ends in _btn, unlike the other ids here, where btn sits in the middle of
         * the name.
         */
        public static final String soldevan_float_btn_cs_item_btn = "soldevan_float_btn_cs_item_btn";


        //充值退出
        public static final String soldevan_dialog_pay_quit_btn_close = "soldevan_dialog_pay_quit_btn_close";
        /**
         * Buttons of the pay-quit dialog that uses the soldevan_dialog_pay_quit layout.
         */
        public static final String soldevan_dialog_pay_quit_btn_continue = "soldevan_dialog_pay_quit_btn_continue";
    }

    /**
     * Layout names; every one except soldevan_float_window and soldevan_dialog_pay_quit starts
     * with soldevan_fragment_, soldevan_activity_ or soldevan_lv_.
     */
    public static final class layout {

        //fragment
        public static final String soldevan_fragment_user_login = "soldevan_fragment_user_login";

        /**
         * Login fragments come in user and tel forms, matching the ids
         * soldevan_login_btn_user_text and soldevan_login_btn_tel_text.
         */
        public static final String soldevan_fragment_tel_login = "soldevan_fragment_tel_login";

        public static final String soldevan_fragment_sign_up = "soldevan_fragment_sign_up";

        /**
         * A fragment layout despite ending in activity; it is distinct from every
         * soldevan_activity_ layout below.
         */
        public static final String soldevan_fragment_login_activity = "soldevan_fragment_login_activity";

        /**
         * Uses sign_up with an underscore like soldevan_fragment_sign_up, unlike the id
         * soldevan_btn_tel_signup, which writes signup as one word.
         */
        public static final String soldevan_fragment_tel_sign_up = "soldevan_fragment_tel_sign_up";

        public static final String soldevan_fragment_auto_login = "soldevan_fragment_auto_login";

        //悬浮框
        public static final String soldevan_float_window = "soldevan_float_window";

        //protocol
        public static final String soldevan_fragment_protocol = "soldevan_fragment_protocol";

        //忘记密码
        public static final String soldevan_fragment_forgetpwd = "soldevan_fragment_forgetpwd";

        //容器类
        public static final String soldevan_activity_container = "soldevan_activity_container";

        //适配框
        public static final String soldevan_lv_login_unfold = "soldevan_lv_login_unfold";

        /**
         * The quit screen layout, which holds the ids with the soldevan_quit_ prefix.
         */
        public static final String soldevan_fragment_quit = "soldevan_fragment_quit";

        /**
         * A layout separate from soldevan_fragment_sign_up; the two names differ only by the
         * _prompt suffix.
         */
        public static final String soldevan_fragment_sign_up_prompt = "soldevan_fragment_sign_up_prompt";

        /**
         * soldevan_activity_account_container and soldevan_activity_account are two layouts, and
         * the account list row is soldevan_lv_account_item, matching the _account_item_ ids.
         */
        public static final String soldevan_activity_account_container = "soldevan_activity_account_container";
        public static final String soldevan_activity_account = "soldevan_activity_account";
        public static final String soldevan_lv_account_item = "soldevan_lv_account_item";

        public static final String soldevan_activity_customer_service = "soldevan_activity_customer_service";
        /**
         * Row layout for the customer service list, holding the soldevan_float_btn_cs_item_ ids.
         */
        public static final String soldevan_lv_customer_service_item = "soldevan_lv_customer_service_item";

        /**
         * Bind phone has a fragment layout and an activity layout, and unbind has a third, so each
         * name must point to a layout of its own.
         */
        public static final String soldevan_fragment_bind_phone = "soldevan_fragment_bind_phone";
        public static final String soldevan_activity_account_bind_phone = "soldevan_activity_account_bind_phone";

        public static final String soldevan_activity_account_unbind_phone = "soldevan_activity_account_unbind_phone";

        public static final String soldevan_activity_account_real_name = "soldevan_activity_account_real_name";

        public static final String soldevan_activity_account_reset_pass = "soldevan_activity_account_reset_pass";

        /**
         * Layout for the dialog whose buttons use the soldevan_dialog_pay_quit_btn_ ids.
         */
        public static final String soldevan_dialog_pay_quit = "soldevan_dialog_pay_quit";
    }

    /**
     * The style is named by string like every other group, so it too has to be resolved against
     * the style resource type.
     */
    public static final class style {
        public static final String soldevan_login_popwin_anim_style = "soldevan_login_popwin_anim_style";
    }

    public static final class string {
        /**
         * These are names of string resources, not the text itself; the two differ only in the
         * last segment, tips and message.
         */
        public static final String soldevan_string_dialog_wxpay_tips = "soldevan_string_dialog_wxpay_tips";
        public static final String soldevan_string_dialog_wxpay_message = "soldevan_string_dialog_wxpay_message";
    }

}
