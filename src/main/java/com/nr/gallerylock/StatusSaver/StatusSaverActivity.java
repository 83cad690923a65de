package com.nr.gallerylock.StatusSaver;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nr.gallerylock.BaseActivity;
import com.nr.gallerylock.R;
import com.nr.gallerylock.Utils.AppToaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two tabs, recent statuses at index 0 and saved statuses at index 1; back presses are
 * routed to whichever tab is showing.
 */
public class StatusSaverActivity extends BaseActivity {

    private StatusSaverFragment recentFragment;

    private StatusSaverFragment2 savedFragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Toolbar toolbar;

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void setupViews() {
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setSupportActionBar(toolbar);
    }

    private void prepareContent() {

    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        recentFragment = new StatusSaverFragment();
        savedFragment = new StatusSaverFragment2();
        adapter.addFragment(recentFragment, "Recent Status");
        adapter.addFragment(savedFragment, "Saved Status");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        boolean finish;
        // Page order follows setupViewPager: index 0 is recentFragment, anything else is
        // savedFragment.
        if (viewPager.getCurrentItem() == 0) {
            finish = recentFragment.handleBackPress();
        } else {
            finish = savedFragment.handleBack();
        }
        // The fragment returns true only when it has nothing of its own to undo, so the activity
        // closes only then.
        if(finish) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replace the VM policy with an empty default one
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        setContentView(R.layout.activity_status_saver);
        findViews();
        setupViews();
        prepareContent();
    }

    @Override
    protected void onDestroy() {

        // Lock again the files that were unlocked for sharing
        if(AppToaster.selectedItems!=null && AppToaster.selectedItems.size()>0) {

            // Each path in selectedItems was renamed without its ".locked" suffix for sharing;
            // appending ".locked" here puts the name back, e.g. "a.jpg" becomes "a.jpg.locked". A
            // failed rename is ignored.
            for (String path : AppToaster.selectedItems) {
                File file = new File(path);
                String name = file.getName();
                String parent = file.getParent();
                File rename = new File(parent, name + ".locked");
                file.renameTo(rename);

            }
            AppToaster.selectedItems.clear();
            // Setting the list to null as well as clearing it is what tells shareAndUnlock to
            // create a fresh list next time.
            AppToaster.selectedItems = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Keeps fragments and titles in two parallel lists, so addFragment must always add to both to
     * keep indexes aligned.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm); }

        @Override
        public int getCount() { return fragments.size(); }

        @Override
        public CharSequence getPageTitle(int position) { return pageTitles.get(position); }

        @Override
        public Fragment getItem(int position) { return fragments.get(position); }

        public void addFragment(Fragment fragment, String name) {
            fragments.add(fragment);
            pageTitles.add(name);
        }
    }

}
