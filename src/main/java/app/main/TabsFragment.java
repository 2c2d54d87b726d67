package app.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.pelribex.keepclean.R;
import app.appointments.list.AppointmentsListFragment;
import app.services.ui.ServiceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs in a ViewPager: services first, appointments second. Tab titles come from the adapter's
 * titles list in that order.
 */
public class TabsFragment extends Fragment {
    public ViewPager viewPager;
    public String address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting view for teh fragment...
        View view = inflater.inflate(R.layout.viewpager_layout, container, false);

        // Getting arguments
        Bundle args = getArguments();

        // address stays null when there are no arguments or no "address" key, and
        // ServiceListFragment then gets null.
        if (args != null) {
            // Address passed on to the services page
            address = args.getString("address");
        }

        // Getting viewpager view
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);

        // Setting adapter...
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());

        // The order of the adds sets the tab order. fragments and titles are appended in pairs so
        // the same index gives a page and its title.
        ServiceListFragment servicesPage = new ServiceListFragment(address);
        adapter.fragments.add(servicesPage);
        adapter.titles.add("Services");

        AppointmentsListFragment appointmentsPage = new AppointmentsListFragment();
        adapter.fragments.add(appointmentsPage);
        adapter.titles.add("Appointments");

        // Adding adapter to the view
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        // Finding tab layout...
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.result_tabs);
        tabLayout.setVisibility(TabLayout.VISIBLE);

        // initialize layout with the view
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Adapter keeping its pages in two parallel lists. getCount() returns fragments.size(), so titles
     * must keep the same length and order.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }
}
