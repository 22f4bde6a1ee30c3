/*
 * Backs the drop-down list of saved accounts on the login screen. The constructor fixes how many
 * rows are shown, and getView fills a recycled row layout, looked up by name through UIManager,
 * with a map's "name", "time_2" and "info" values. Each row's delete button removes that account
 * through UserManager, then drives UserLoginFragment to close the popup, update the text field and
 * refresh the list. The account list is static, so every adapter instance and updateData share the
 * same list.
 */
package com.soldevan.sdk.union.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.soldevan.sdk.union.account.UserManager;
import com.soldevan.sdk.union.ui.UserLoginFragment;
import com.soldevan.sdk.union.ui.res.UIManager;

import java.util.List;
import java.util.Map;

/**
 * 登录账号下拉列表：默认最多显示前3个账号，
 * isMoveYhInfo 中有记录（迁移用户）时最多显示前30个账号
 */
public class UserInfoItemAdapter extends BaseAdapter {
    /**
     * Row count reported by getCount. It is set only in the constructor.
     */
    private int size;
    /**
     * Static, so a new adapter or updateData replaces the list seen by every instance.
     */
    static List<Map<String, Object>> user_list;
    private Context mContext;
    private Activity mActivity;

    public UserInfoItemAdapter(Activity activity, List<Map<String, Object>> list) {
        mContext = activity;
        mActivity = activity;
        user_list = list;
        SharedPreferences movePrefs = mContext.getSharedPreferences("isMoveYhInfo", Context.MODE_APPEND);
        Map<String, ?> moveEntries = movePrefs.getAll();
        // Any entry in the "isMoveYhInfo" preferences raises the cap. With an entry, 45 accounts
        // give 30 rows and 12 give 12; without one, 5 give 3 and 2 give 2.
        if(moveEntries.size() > 0){
            if(user_list.size() >= 30){
                size = 30;
            }else{
                size = user_list.size();
            }
        }else{
            if(user_list.size() > 3){
                size = 3;
            }else{
                size = user_list.size();
            }
        }
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index rather than the account map; callers read user_list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("NewApi") public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 如果缓存convertView为空，则需要创建View
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater
                    .inflate(UIManager.getLayout(mActivity, "soldevan_lv_login_unfold"), parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(UIManager.getID(mActivity, "soldevan_login_unfold_user_name"));
            holder.info = (TextView) convertView
                    .findViewById(UIManager.getID(mActivity, "soldevan_login_game_info"));
            holder.time = (TextView) convertView
                    .findViewById(UIManager.getID(mActivity, "soldevan_login_unfold_time"));

            holder.delete = (Button) convertView
                    .findViewById(UIManager.getID(mActivity, "soldevan_login_unfold_clear"));

            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each map needs non-null "name", "time_2" and "info" values, since toString is called on
        // them.
        holder.name.setText(user_list.get(position).get("name").toString());
        holder.time.setText(user_list.get(position).get("time_2").toString());
        String gameInfo = user_list.get(position).get("info").toString();
        if (!TextUtils.isEmpty(gameInfo)) {
            // Splits on " | " (space, bar, space). "abc" gives one part and shows with the no-role
            // placeholder; "abc | hero" gives two parts and shows the whole string.
            String[] info = gameInfo.split("\\ \\|\\ ");
            if (info.length == 1) {
                holder.info.setText("( 原账号 : " + info[0] + " | 暂无角色名 )");
            } else {
                holder.info.setText("( 原账号 : " + gameInfo + " )");
            }
            holder.info.setTextSize(10);
        } else {
            // A text size of 0 keeps the info line from showing any text when there is no game
            // info.
            holder.info.setTextSize(0);
        }

        // Set again on every bind, because a recycled view would otherwise keep the listener of
        // the row it showed before.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                UserManager.getInstance().deleteUserInfo(mActivity,
                        user_list.get(position).get("name").toString());
                // The database row is deleted first, so the list refresh that follows no longer
                // includes it. The deleted name is also passed to updateEditText.
                UserLoginFragment.closePopupWindow();
                UserLoginFragment.updateEditText(user_list.get(position).get("name").toString());
                UserLoginFragment.updateListView();
            }
        });

        return convertView;
    }

    /**
     * Swaps the shared list for all instances; the row count computed in each constructor stays as
     * it was.
     */
    public static void updateData(List<Map<String, Object>> list) {
        user_list = list;
    }

    /**
     * 存放控件的ViewHolder
     */
    private class ViewHolder {
        public TextView time;
        public TextView name;
        public TextView info;
        public Button delete;
    }

}
