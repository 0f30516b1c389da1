/*
 * Runs the first-launch intro: a logo slide followed by eight video guide slides, shown by the
 * AppIntro base class. Every exit path (back, skip and done) goes through markIntroSeenAndFinish,
 * which records the intro as shown and returns RESULT_OK. On each page change, the outgoing and
 * incoming slides are told their visibility through SlideVisibilityListener, which is how the
 * guide videos start and stop. The startActivity flag comes from the launching intent and is
 * carried across recreation through the saved state.
 */
package com.dallaria.smokecenter.ui.activities.intro;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.ads.AppPreferences;
import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;

public class AppIntroActivity extends com.github.paolorotolo.appintro.AppIntro {
    private AppPreferences preferences;
    private boolean startMainOnFinish;
    private AnalyticsTracker analytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=new AppPreferences(this);
        // A saved state takes priority over the intent so the flag survives recreation, and both
        // sources default to true when the key is absent.
        if(savedInstanceState!=null) {
            startMainOnFinish=savedInstanceState.getBoolean("startActivity", true);
        }else{
            startMainOnFinish =getIntent().getBooleanExtra("startActivity", true);
        }
        analytics=new FirebaseAnalyticsTracker(this);
        showSkipButton(true);
        setProgressButtonEnabled(true);
        showStatusBar(true);

        setBarColor(getResources().getColor(R.color.colorPrimaryHalf));


        // The logo slide comes first and has no video, so it is not a SlideVisibilityListener.
        addSlide(IntroLogoFragment.newInstance());

        addSlide( GuideSlideFactory.create(this, GuideSlide.MapNavigation));
        addSlide( GuideSlideFactory.create(this, GuideSlide.ThrowingPlaces));
        addSlide( GuideSlideFactory.create(this, GuideSlide.NadeFiltering));
        addSlide( GuideSlideFactory.create(this, GuideSlide.TagFiltering));
        addSlide( GuideSlideFactory.create(this, GuideSlide.MapSwap));
        addSlide( GuideSlideFactory.create(this, GuideSlide.SaveMovie));
        addSlide( GuideSlideFactory.create(this, GuideSlide.ExtendedView));
        addSlide( GuideSlideFactory.create(this, GuideSlide.DownloadAll));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("startActivity", startMainOnFinish);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back leaves the intro at once instead of stepping to the
        // previous slide.
        markIntroSeenAndFinish();
    }

    private void markIntroSeenAndFinish() {
        preferences.setIntroShown(true);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Hiding the old slide first pauses and rewinds its video before the new slide starts
        // playing.
        if(oldFragment!=null && oldFragment instanceof SlideVisibilityListener){
            ((SlideVisibilityListener) oldFragment).setSlideVisible(false);
        }
        if(newFragment!=null && newFragment instanceof SlideVisibilityListener){

            ((SlideVisibilityListener) newFragment).setSlideVisible(true);
        }

        Log.w("Guide", "SLIDE CHANGED");

    }



    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Only guide slides carry a title, so skipping from the logo slide sends no analytics
        // event.
        if(currentFragment instanceof GuideFragment){
            String title=((GuideFragment) currentFragment).title;
            analytics.selectContent("AppIntroScreen", "skip", "title: "+title).send();
        }
        markIntroSeenAndFinish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        markIntroSeenAndFinish();
        super.onDonePressed(currentFragment);

    }

    @Override
    protected void onStart() {
        super.onStart();
        analytics.setCurrentScreen("AppIntroScreen");
    }
}
