/*
 * Runs an intro pager whose page list is built from permission flags in the launching intent and
 * integers read from preferences. Pages 0 and 6 are always present. Pages 1 to 5 are added in
 * ascending order, each only when its permission is missing and its gate holds, and the list goes
 * to SlidePagerAdapter. A single button moves the pager forward, and on the last page it opens the
 * activity named IntroActivity through helper. onResume applies a font scale built from the stored
 * fontSize.
 */
package catholic.bible.book.leaviendang;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.SlidePagerAdapter;
import catholic.bible.book.BaseActivity;
import catholic.bible.book.R;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SacrifBlessed extends BaseActivity {
    private ViewPager viewPager;
    private Button nextButton;
    /**
     * Number of pages the adapter reports, read once after setup; both the button and the page
     * listener compare positions against it.
     */
    private int pageCount;
    private boolean permLocation;
    private boolean permState;
    private boolean permOverlay;
    private boolean permChinese;
    private boolean permXiaomi;
    /**
     * These preference values gate pages: findValue gates page 1 and stateValue gates pages 2 and
     * 3. They stay 0 when prefs is null, which leaves those pages out.
     */
    private int findValue;
    private int stateValue;
    private int fontSize;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * Page ids handed to SlidePagerAdapter in display order; each id is added at most once, so
     * there are no duplicates.
     */
    private List<Integer> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.enemies_simpli);
        helper.applyWindow(context, getWindow());
        if (analytics != null) {
            analytics.logScreenView(this, "Intro");
        }

        Bundle bundle = getIntent().getExtras();
        // Without extras every flag stays false, so the permission pages depend only on the
        // preference gates and the Chinese and Xiaomi pages are left out.
        if (bundle != null && !bundle.isEmpty()) {
            permLocation = bundle.getBoolean("Perm_Location");
            permState = bundle.getBoolean("Perm_State");
            permOverlay = bundle.getBoolean("Perm_Overlay");
            permChinese = bundle.getBoolean("Perm_Chinese");
            permXiaomi = bundle.getBoolean("Perm_Xiaomi");
            isChinese = bundle.getBoolean("Is_Chinese");
            isXiaomi = bundle.getBoolean("Is_Xiaomi");
        }

        if (prefs != null) {
            // Defaults come from string resources parsed as integers; a non-numeric resource would
            // throw NumberFormatException here.
            findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.releazarAbhorr)));
            stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.kcallAsleep)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.uwhitherMediato)));
        }

        // First page is always shown
        pages.add(0);

        // Example: permLocation false and findValue 1, with every later condition failing, gives
        // pages [0, 1, 6] and pageCount 3.
        if (!permLocation && findValue == 1) {
            pages.add(1);
        }
        if (!permState && stateValue == 1) {
            pages.add(2);
        }
        // The overlay page shares the stateValue gate with page 2, so with stateValue 1 both
        // appear unless their permissions are already granted.
        if (!permOverlay && stateValue == 1) {
            pages.add(3);
        }
        if (isChinese && !permChinese) {
            pages.add(4);
        }
        if (isXiaomi && !permXiaomi) {
            pages.add(5);
        }
        // Last page is always shown
        pages.add(6);

        viewPager = findViewById(R.id.qypvuaTempes);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        SlidePagerAdapter slidePagerAdapter = new SlidePagerAdapter(fragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
        viewPager.setAdapter(slidePagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        pageCount = slidePagerAdapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onPageSelected sets the last-page label, so this text check means the last page
                // is showing; the position check must also hold before IntroActivity opens.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.uiwjpaBurden))) {
                    if ((viewPager.getCurrentItem() + 1) == pageCount) {
                        helper.openActivity(context, "IntroActivity");
                    }
                }
                // getCurrentItem is below pageCount for every valid page, so this advance runs on
                // every click, including the click that opens IntroActivity.
                if (viewPager.getCurrentItem() < pageCount) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Update the button text when the selected page changes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // onPageSelected does not fire for the initial page, so page 0 keeps the layout's
                // text; pages always holds at least two ids, so page 0 is never the last.
                nextButton.setText(i == (pageCount - 1) ? R.string.uiwjpaBurden : R.string.bfposPardon);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Apply the saved font scale to the whole app
        String combined = "1." + fontSize + "f";
        // Example: fontSize 5 builds "1.5f", which Float.parseFloat accepts with its trailing f,
        // giving 1.5; fontSize 0 gives 1.0 and fontSize 15 gives 1.15.
        helper.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(combined));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
