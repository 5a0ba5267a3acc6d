/*
 * Hosts four pages in a ViewPager, with a four-button tab strip kept in step with the current
 * page. The view is inflated and wired once and cached in the fragment field, so later
 * onCreateView calls return the same view. Tapping the tab of the page already shown asks that
 * page to refocus. Back moves to page 0 before letting the host handle it.
 */
package id.go.garledor.simp.main.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import id.go.garledor.simp.R;
import id.go.garledor.simp.main.BaseFragment;
import id.go.garledor.simp.utils.General;

import java.util.ArrayList;
import java.util.List;

public class Dashboard extends BaseFragment {

    private AdapterHome adapterPager;
    View fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup runs only on the first call; the pager, adapter and listeners persist with the
        // cached view.
        if (fragment == null) {

            fragment = inflater.inflate(R.layout.fragment_dashboard, null);

            final ViewPager vp = fragment.findViewById(R.id.viewPager);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Swipes and tab taps both reach this point, because setCurrentItem on a new
                    // page triggers onPageSelected.
                    changeBgColorTab(position);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            vp.setPageMargin(General.dpToPx(6));

            setupViewPager(vp);
            // Tab views map to pager indices 0 to 3, which must match the order pages are added in
            // setupViewPager.
            fragment.findViewById(R.id.tab_dashboard).setOnClickListener(v -> changePositionTab(vp, 0));
            fragment.findViewById(R.id.tab_instruksi).setOnClickListener(v -> changePositionTab(vp, 1));
            fragment.findViewById(R.id.tab_informasi).setOnClickListener(v -> changePositionTab(vp, 2));
            fragment.findViewById(R.id.tab_pengaturan).setOnClickListener(v -> changePositionTab(vp, 3));
            vp.setCurrentItem(0);
            // The first tab is highlighted directly so the strip is correct from the start.
            changeBgColorTab(0);
        }

        return fragment;
    }

    private void changePositionTab(ViewPager vp, int position) {
        // A repeat tap on the current tab refocuses the page the pager already holds; every page
        // must be a BaseFragment for this cast.
        if (vp.getCurrentItem() == position) {
            ((BaseFragment) adapterPager.instantiateItem(vp, position)).refocusFragment();
        }
        vp.setCurrentItem(position);
    }

    private void changeBgColorTab(int position) {
        // All four tabs are reset, then the one for position is marked; a position outside 0 to 3
        // leaves all of them unselected.
        fragment.findViewById(R.id.tab_dashboard).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab));
        fragment.findViewById(R.id.tab_instruksi).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab));
        fragment.findViewById(R.id.tab_informasi).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab));
        fragment.findViewById(R.id.tab_pengaturan).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab));
        switch (position) {
            case 0: {
                fragment.findViewById(R.id.tab_dashboard).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab_selected));
                break;
            }
            case 1: {
                fragment.findViewById(R.id.tab_instruksi).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab_selected));
                break;
            }
            case 2: {
                fragment.findViewById(R.id.tab_informasi).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab_selected));
                break;
            }
            case 3: {
                fragment.findViewById(R.id.tab_pengaturan).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.button_tab_selected));
                break;
            }
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager ties the pages to this fragment. The order of the addFragment
        // calls fixes the page indices.
        adapterPager = new AdapterHome(getChildFragmentManager());
        adapterPager.addFragment(new Home(), "Dashboard");
        adapterPager.addFragment(new Instruksi(), "Intruksi");
        adapterPager.addFragment(new Informasi(), "Informasi");
        adapterPager.addFragment(new Pengaturan(), "Pengaturan");
        viewPager.setAdapter(adapterPager);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when back was used to return to page 0, and false on page 0 so the caller
        // handles it.
        ViewPager vpPager = fragment.findViewById(R.id.viewPager);
        if (vpPager.getCurrentItem() != 0) {
            vpPager.setCurrentItem(0);
            return true;
        }
        return false;
    }

    /**
     * Pages are created up front and returned by index.
     */
    private class AdapterHome extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public AdapterHome(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }
}
