/*
 * Dialog fragment holding a two-page ViewPager, with water lamps on page 0 and sky lamps on page
 * 1. The user switches pages by swiping or by tapping the two title labels. The current page's
 * label is enlarged to 1.3 times its size, and the label enlarged before it goes back to normal
 * size. The static chosen and chooseType fields hold the lamp the user picked and its kind; the
 * lamp page fragments read and write them to decide which item shows the chosen mark.
 */
package xjsj.leanmeettwo.dialog.choose_lamp;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xjsj.leanmeettwo.R;
import xjsj.leanmeettwo.utils.UIUtils;

public class ChooseLampDialogFragment extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private String titles[];
    private ViewPager lampPager;
    private Context myContext;
    private ImageView iv_cancel;
    TextView tv_water_lamp, tv_sky_lamp;
    View view;
    /**
     * Position of the picked lamp in its page's list, or -1 before any pick. It is static, so
     * every instance and both page fragments see the same value.
     */
    public static int chosen = -1;
    /**
     * Which page's list chosen refers to, WATER_LAMP or SKY_LAMP. It defaults to 0, the water
     * value, until a pick sets it.
     */
    public static int chooseType;
    public final static int WATER_LAMP = 0;
    public final static int SKY_LAMP = 1;
    /**
     * The label currently enlarged, so selectPager knows which label to shrink back.
     */
    TextView pre_check;
    CustomViewpagerAdapter pagerAdapter;
    SkyLampFragment skyLampFragment;
    WaterLampFragment waterLampFragment;


    /**
     * The order of this list fixes the page indices: 0 is the water fragment and 1 the sky
     * fragment, matching the constants and the label click handlers.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_choose_lamp, container, false);
        // A transparent window background, so only the layout's own shape is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
        initData();
        return view;
    }

    private void initView() {
        lampPager = (ViewPager) view.findViewById(R.id.dialog_choose_lamp_vp_pager);
        iv_cancel = (ImageView) view.findViewById(R.id.dialog_choose_lamp_iv_cancel);
        tv_water_lamp = (TextView) view.findViewById(R.id.dialog_choose_lamp_tv_water_lamp);
        tv_sky_lamp = (TextView) view.findViewById(R.id.dialog_choose_lamp_tv_sky_lamp);
    }

    private void initData() {
        titles = UIUtils.getStringArray(R.array.lamp_pagers);
        fragmentList.add(new WaterLampFragment());
        fragmentList.add(new SkyLampFragment());
        // The child fragment manager is used because the pages live inside this fragment.
        pagerAdapter = new CustomViewpagerAdapter(getChildFragmentManager(), fragmentList);
        lampPager.setAdapter(pagerAdapter);
        lampPager.setOnPageChangeListener(this);
        lampPager.setCurrentItem(0);
        iv_cancel.setOnClickListener(this);
        tv_water_lamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lampPager.setCurrentItem(0);
            }
        });
        tv_sky_lamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lampPager.setCurrentItem(1);
            }
        });
        // The starting page's label is enlarged here and recorded as pre_check, so the first page
        // switch can shrink it.
        tv_water_lamp.setScaleX(1.3f);
        tv_water_lamp.setScaleY(1.3f);
        pre_check = tv_water_lamp;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_choose_lamp_iv_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        selectPager(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Example: moving from page 0 to page 1 enlarges the sky label, shrinks the water label and
     * records the sky label. Selecting the page whose label is already enlarged changes nothing.
     * Positions other than 0 and 1 are ignored.
     */
    private void selectPager(int position) {
        switch (position) {
            case 0:
                tv_water_lamp.setScaleX(1.3f);
                tv_water_lamp.setScaleY(1.3f);
                if (pre_check != null && pre_check != tv_water_lamp) {
                    pre_check.setScaleX(1.0f);
                    pre_check.setScaleY(1.0f);
                }
                pre_check = tv_water_lamp;
                break;
            case 1:
                tv_sky_lamp.setScaleX(1.3f);
                tv_sky_lamp.setScaleY(1.3f);
                if (pre_check != null && pre_check != tv_sky_lamp) {
                    pre_check.setScaleX(1.0f);
                    pre_check.setScaleY(1.0f);
                }
                pre_check = tv_sky_lamp;
                break;
        }
    }

    /**
     * Pages come straight from the given list in its order, and getItem returns those same
     * fragment instances rather than creating new ones.
     */
    public class CustomViewpagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public CustomViewpagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
