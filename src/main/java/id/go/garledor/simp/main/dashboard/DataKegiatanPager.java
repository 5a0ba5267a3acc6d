/*
 * Hosts five DataKegiatan tabs in a ViewPager under a toolbar titled with the menu name, one tab
 * per step from "Semua" to "Selesai". Each tab receives a copy of this fragment's data JSON with
 * its own "title", which DataKegiatan sends as the step filter. The back arrow pops this fragment
 * from its container. onBackPressed first lets the visible tab scroll back to its top, then
 * returns to the first tab, and only then lets the press through.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseContainerFragment;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.ContentJson;
import id.go.garledor.simp.utils.General;

import java.util.ArrayList;
import java.util.List;

public class DataKegiatanPager extends BaseFragment {
    View fragment;
    ContentJson data;
    pagerAdapter adapterPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built once and reused on view recreation, so the tabs and their fragments
        // are not rebuilt.
        if(fragment == null){
            data = new ContentJson(getArguments().getString("data"));

            fragment = inflater.inflate(R.layout.fragment_data_kegiatan_pager, null);
            Toolbar toolbar = fragment.findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24);
            toolbar.setNavigationOnClickListener(view -> ((BaseContainerFragment) getParentFragment()).popFragment());

            AppBarLayout appbarContent = fragment.findViewById(R.id.appbarContent);
            General.appBarShowHideShadow(appbarContent, true);

            TextView heading = fragment.findViewById(R.id.lbAppTitle);
            heading.setText(data.getString("menu"));


            ViewPager viewPager = fragment.findViewById(R.id.viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            viewPager.setPageMargin(General.dpToPx(8));
            TabLayout tabLayout = fragment.findViewById(R.id.sliding_tabs);
            // Tabs take their labels from the adapter's getPageTitle once setupViewPager attaches
            // it.
            tabLayout.setupWithViewPager(viewPager);
            setupViewPager(viewPager);
        }
        return fragment;
    }



    /**
     * Tab order here is the page order; index 0 ("Semua") is where back navigation returns.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapterPager = new pagerAdapter(getChildFragmentManager());
        initFragment(new DataKegiatan(), "Semua");
        initFragment(new DataKegiatan(), "Perencanaan");
        initFragment(new DataKegiatan(), "Pelaksanaan");
        initFragment(new DataKegiatan(), "Pelaporan");
        initFragment(new DataKegiatan(), "Selesai");
        viewPager.setAdapter(adapterPager);
    }

    private void initFragment(Fragment fragment, String title){
        // The shared data object is changed and then serialized, so each tab's argument is a
        // snapshot carrying its own title. After the last call, data itself keeps "Selesai".
        data.put("title", title);

        Bundle args = new Bundle();
        args.putString("data", data.toString());
        fragment.setArguments(args);

        adapterPager.addFragment(fragment, title);
    }


    @Override
    public boolean onBackPressed() {
        ViewPager viewPager = fragment.findViewById(R.id.viewPager);

        // Example: on tab 3 scrolled down, a first back scrolls that list to the top and
        // re-expands the app bar, and a second back jumps to tab 0. A third back, on tab 0 at the
        // top, returns false so the press goes on. The cast requires every page to be a
        // BaseFragment.
        if(((BaseFragment)adapterPager.getItem(viewPager.getCurrentItem())).refocusFragment()){
            AppBarLayout appbarContent = fragment.findViewById(R.id.appbarContent);
            appbarContent.setExpanded( true );

            return true;
        }else{
            if(viewPager.getCurrentItem() != 0){
                viewPager.setCurrentItem(0);
                return true;
            }
            return false;
        }
    }



    /**
     * Keeps prebuilt fragments and their titles in two index-aligned lists; entries are added only
     * through addFragment, so the positions always match.
     */
    private class pagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public pagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance made in setupViewPager rather than creating a new one.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
