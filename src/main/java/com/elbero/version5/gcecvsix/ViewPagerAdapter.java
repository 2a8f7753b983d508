package com.elbero.version5.gcecvsix;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.widget.Button;

import androidx.legacy.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter{

    private Button _btn1, _btn2;
    private Context _context;

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


    /**
     * This constructor leaves Titles null and NumbOfTabs at 0, so getCount reports no tabs.
     */
    public ViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        _context = context;
    }


    // This is the constructor for ViewPagerAdapter
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs)
    {
        super(fm);

        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }



    @Override
    public Fragment getItem(int position) {
        Fragment eachFrag = new Fragment();

        // Positions 0 to 2 map to Tab1 to Tab3. Every other position, including negative ones,
        // gets Tab4. Each call builds a new fragment.
        if (position == 0) {
            eachFrag = new Tab1();

        } else if (position == 1) {
            eachFrag = new Tab2();

        } else if (position == 2) {
            eachFrag = new Tab3();

        } else {
            eachFrag = new Tab4();
        }

        return eachFrag;

    }



    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be below Titles.length, so Titles needs at least NumbOfTabs entries.
        return Titles[position];
    }


    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
