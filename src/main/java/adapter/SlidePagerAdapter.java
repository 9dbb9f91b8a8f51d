/*
 * Builds one page per entry of an index list. getItem puts the entry into a "page" argument, and
 * SlideFragment reads it back in onCreateView to pick a string from R.array.intro_pages. The index
 * travels in the fragment's Bundle, so a page that the state adapter recreates later still finds
 * it.
 */
package adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import catholic.bible.book.R;

import java.util.List;

/**
 * One intro page per id in pages; each page shows the intro text at its id.
 */
public class SlidePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept by reference, so the count follows the caller's list.
     */
    private final List<Integer> pages;

    public SlidePagerAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pages) {
        super(fragmentManager, behavior);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        // Position maps to an entry, not to itself: with pages [0, 2, 3, 6], position 1 shows
        // intro string 2.
        args.putInt("page", pages.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public static class SlideFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            // An index past the end of the string array throws here.
            text.setText(getResources().getStringArray(R.array.intro_pages)[requireArguments().getInt("page")]);
            return text;
        }
    }
}
