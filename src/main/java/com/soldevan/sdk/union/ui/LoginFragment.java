/*
 * Hosts a two-page login screen: a ViewPager with the user login page at index 0 and the phone
 * login page at index 1, plus a cursor view under two tab labels. onCreateView finds the views,
 * sizes the cursor to half of a 270dp strip, then sets up the adapter and a page listener. While a
 * swipe runs, the listener slides the cursor by changing its left margin and cross-fades the two
 * labels. currentIndex, set on each page selection, tells the listener which way the swipe runs.
 * Tab clicks switch pages, and the two link labels hand navigation to fragmentChange.
 */
package com.soldevan.sdk.union.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevan.sdk.union.ui.res.UIManager;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Adding order fixes the page indices used everywhere else: userFragment is added first (0)
     * and telFragment second (1).
     */
    private List<Fragment> list_fragment = new ArrayList<Fragment>();
    private ViewPager viewPager;
    private ItemAdapter_Fragment adapter_Fragment;
    private View tab;
    private TextView btn_t_tel, btn_t_user, btn_forgetpwd, btn_signup;
    private TelLoginFragment telFragment = new TelLoginFragment();
    private UserLoginFragment userFragment = new UserLoginFragment();
    private View view;
    /**
     * Width in pixels of the 270dp tab strip, not of the screen; half of it is one tab's width and
     * the distance the cursor travels.
     */
    private int screenWidth;
    /**
     * Last selected page, written by onPageSelected and read by onPageScrolled to tell a forward
     * swipe from a backward one.
     */
    private int currentIndex;

    public UserLoginFragment getUserFragment() {
        return userFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(UIManager.getLayout(activity, "soldevan_fragment_login_activity"), container, false);
        // initView must run first, because it fills list_fragment and finds tab, and
        // initTabLineWidth and initData both use them.
        initView();
        initTabLineWidth();
        initData();
        return view;
    }

    /**
     * 初始化 底部 游标的 宽度
     **/
    private void initTabLineWidth() {
        // At density 2, 270dp gives 540px, so the cursor below is 270px wide, one tab.
        screenWidth = dip2px(activity, 270);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab
                .getLayoutParams();
        lp.width = screenWidth / 2;
        tab.setLayoutParams(lp);
    }

    public void initView() {
        list_fragment.add(userFragment);
        list_fragment.add(telFragment);
        viewPager = (ViewPager) view.findViewById(UIManager.getID(activity, "soldevan_fragment_viewPager"));
        btn_t_user = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_login_btn_user_text"));
        btn_t_tel = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_login_btn_tel_text"));
        btn_forgetpwd = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_forgetpwd"));
        btn_signup = (TextView) view.findViewById(UIManager.getID(activity, "soldevan_btn_signup"));
        tab = view.findViewById(UIManager.getID(activity, "soldevan_login_tab_view"));
        btn_t_user.setOnClickListener(this);
        btn_t_tel.setOnClickListener(this);
        btn_forgetpwd.setOnClickListener(this);
        btn_signup.setOnClickListener(this);
    }

    public void initData() {
        // The child fragment manager keeps the page fragments under this fragment rather than
        // under the activity.
        adapter_Fragment = new ItemAdapter_Fragment(getChildFragmentManager(), list_fragment);
        viewPager.setAdapter(adapter_Fragment);
        adapter_Fragment.notifyDataSetChanged();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //游标部分设置
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
                //确定当前在 第几页
                if (currentIndex == 0 && position == 0) {
                    // Example: at 270px wide and halfway through the swipe (positionOffset = 0.5),
                    // the leftMargin is 0.5 * 135 + 0 = 67.
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                    //透明度
                    btn_t_tel.setAlpha(positionOffset);
                    // The labels fade in step with the swipe: at offset 0.25 the phone label shows
                    // at alpha 0.25 and the user label at 0.75.
                    btn_t_user.setAlpha(1 - positionOffset);
                } else if (currentIndex == 1 && position == 0) {
                    // Swiping back from page 1, position is 0 and positionOffset falls toward 0, so
                    // the margin moves from 135 down to 0.
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                    // This uses the same fade formula as the forward case, because positionOffset
                    // is measured from page 0 in both directions.
                    btn_t_tel.setAlpha(positionOffset);
                    btn_t_user.setAlpha(1 - positionOffset);
                } else if (currentIndex == 1 && position == 1) {
                    // Once the pager settles on page 1, positionOffset is 0, so the margin is
                    // exactly one tab width, 135 for a 270px strip.
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                } else if (currentIndex == 2 && position == 1) {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
                }
                // Writing the params back is what asks for a new layout; changing the fields of lp
                // alone leaves the cursor where it was.
                tab.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the labels to full or zero alpha once a page settles, both after a swipe
                // and after setCurrentItem from a tab click.
                currentIndex = position;
                switch (position) {
                    case 0:
                        btn_t_user.setAlpha(1);
                        btn_t_tel.setAlpha(0);
                        break;
                    case 1:
                        btn_t_tel.setAlpha(1);
                        btn_t_user.setAlpha(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //根据按钮 触发 切换 viewPager 页面
    @Override
    public void onClick(View view) {
        // Each id is checked on its own. The tab ids move the pager, and the other two ask
        // fragmentChange for another screen, passing null as the second argument.
        int n_id = view.getId();
        if (n_id == btn_t_user.getId())
            viewPager.setCurrentItem(0);
        if (n_id == btn_t_tel.getId())
            viewPager.setCurrentItem(1);
        if (n_id == btn_forgetpwd.getId()) {
            //跳转到 忘记密码
            fragmentChange.onFragmentChange(FragmentID.FORGET_PWD_FRAGMENT, null);
        }
        if (n_id == btn_signup.getId()) {
            fragmentChange.onFragmentChange(FragmentID.SIGN_UP_FRAGMENT, null);
        }
    }

    /**
     * 根据手机分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 270dp at
        // density 1.5 is 405.5, which becomes 405.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTelView(final String tel) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, normally the main thread. Both the page switch and setTleText wait at
        // least 100ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(1);
                telFragment.setTleText(tel);
            }
        }, 100);
    }

}
