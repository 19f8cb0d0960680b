package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Four-page tutorial. Next on the last page opens the main activity instead of advancing.
 */
public class TutorialActivity extends AbstractActivity implements View.OnClickListener {

    public static final String EXTRA_NO_MODAL = "extraNoModal";
    
    private ViewPager pager;
    private Button btnNext;
    private Button btnPrev;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setTitle(R.string.tutorialScreenHeadline);
        
        findViews();
        // Marked as seen as soon as the screen opens, even if the user backs out before the last
        // page.
        getApplicationContext().getPreferences().setTutorialSeen(true);
        
        pager.setAdapter(new TutorialAdapter(getSupportFragmentManager()));
        CirclePageIndicator titleIndicator = (CirclePageIndicator)findViewById(R.id.titles);
        titleIndicator.setViewPager(pager);
        // The listener goes on the indicator because the indicator registers itself as the pager's
        // listener and forwards page changes.
        titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    btnPrev.setVisibility(View.GONE);
                } else {
                    btnPrev.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        // onPageSelected does not fire for the initial page 0, so Prev is hidden here.
        btnPrev.setVisibility(View.GONE);
    }
    
    private void findViews() {
        this.pager = (ViewPager)findViewById(R.id.pager);
        this.btnNext = (Button)findViewById(R.id.btnNext);
        this.btnPrev = (Button)findViewById(R.id.btnPrev);
    }
    
    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }
    
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnNext) {
            getSoundEffects().click();
            nextClicked();
        } else if(v.getId() == R.id.btnPrev) {
            getSoundEffects().click();
            prevClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // Back only closes the tutorial. Unlike Next on the last page, it does not open the main
        // activity.
        finish();
    }

    private void nextClicked() {
        int page = pager.getCurrentItem();
        // On the last page (index 3 with four screens), Next leaves the tutorial instead of moving
        // on.
        if(page == pager.getAdapter().getCount() - 1) {
            gotoMainActivity();
            finish();
        } else {
            pager.setCurrentItem(page + 1);
        }
    }
    
    private void prevClicked() {
        int page = pager.getCurrentItem();
        // Page 0 stays put even though Prev is hidden there.
        if(page > 0) {
            pager.setCurrentItem(page - 1);
        }
    }
    
    private static class TutorialAdapter extends FragmentPagerAdapter {

        /**
         * Must match the switch cases below. Positions 3 and higher all show step 4.
         */
        private static final int TUTORIAL_SCREEN_COUNT = 4;

        public TutorialAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return TUTORIAL_SCREEN_COUNT;
        }
    }

    public static class TutorialFragment extends Fragment {

        private static final String POSITION = "position";

        private int position;

        public static TutorialFragment newInstance(int position) {
            TutorialFragment f = new TutorialFragment();

            Bundle args = new Bundle();
            args.putInt(POSITION, position);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment shows the second step (position 1).
            position = getArguments() != null ? getArguments().getInt(POSITION) : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tutorial_step, container, false);
            ((TextView) v.findViewById(R.id.tvText)).setText(getTutorialString(position));
            ((ImageView) v.findViewById(R.id.ivImage)).setImageResource(getTutorialImage(position));
            return v;
        }

        private int getTutorialImage(int position) {
            switch (position) {
            case 0:
                return R.drawable.tutorial_1;
            case 1:
                return R.drawable.tutorial_2;
            case 2:
                return R.drawable.tutorial_3;
            default:
                return R.drawable.tutorial_4;
            }
        }
        
        /**
         * Positions 0 to 2 map to steps 1 to 3. Any other value, including out of range, maps to
         * step 4.
         */
        private int getTutorialString(int position) {
            switch (position) {
            case 0:
                return R.string.tutorialStep1;
            case 1:
                return R.string.tutorialStep2;
            case 2:
                return R.string.tutorialStep3;
            default:
                return R.string.tutorialStep4;
            }
        }
    }

}
