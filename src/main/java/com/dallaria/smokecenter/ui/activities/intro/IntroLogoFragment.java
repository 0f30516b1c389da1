/*
 * Opening intro slide that shows the logo, a title and a description, fading them in one after
 * another when its view is built. It supplies the primary theme colour as its background and
 * applies any colour the host sets to its container. It plays no video and does not implement
 * SlideVisibilityListener, so the page-change handling in the activity leaves it alone.
 */
package com.dallaria.smokecenter.ui.activities.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dallaria.smokecenter.R;
import com.rey.material.widget.TextView;

public class IntroLogoFragment extends Fragment implements com.github.paolorotolo.appintro.ISlideBackgroundColorHolder {
    private RelativeLayout container;
    private ImageView logoView;
    private TextView descriptionView;
    private TextView titleView;

    public static IntroLogoFragment newInstance() {
        return new IntroLogoFragment();
    }

    /**
     * The three fades are staggered by start offset and each lasts 1000 ms: the logo runs from 600
     * to 1600 ms, the title from 1500 to 2500 ms and the description from 2700 to 3700 ms, so the
     * title overlaps the last 100 ms of the logo fade.
     */
    private void startAnimations() {
        AlphaAnimation animationText=new AlphaAnimation(0, 1);
        AlphaAnimation animationTitleText=new AlphaAnimation(0, 1);
        AlphaAnimation animationLogo=new AlphaAnimation(0, 1);
        animationLogo.setInterpolator(new DecelerateInterpolator());
        animationLogo.setDuration(1000);
        animationLogo.setFillAfter(true);
        animationLogo.setStartOffset(600);

        animationTitleText.setInterpolator(new DecelerateInterpolator());
        animationTitleText.setDuration(1000);
        animationTitleText.setFillAfter(true);
        animationTitleText.setStartOffset(1500);

        animationText.setInterpolator(new DecelerateInterpolator());
        animationText.setDuration(1000);
        animationText.setFillAfter(true);
        animationText.setStartOffset(2700);

        logoView.startAnimation(animationLogo);
        titleView.startAnimation(animationTitleText);
        descriptionView.startAnimation(animationText);
    }

    @Override
    public int getDefaultBackgroundColor() {
        return getResources().getColor(R.color.colorPrimary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_app_intro_logo, container, false);
        this.container= root.findViewById(R.id.ltContainer);
        logoView= root.findViewById(R.id.ivMainLogo);
        titleView= root.findViewById(R.id.tvGuideTitle);
        descriptionView= root.findViewById(R.id.tvGuideText);
        // Because this is called from onCreateView, the fades replay whenever the view is rebuilt.
        startAnimations();
        return root;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Ignored until onCreateView has set the container.
        if(container!=null){
            container.setBackgroundColor(color);
        }
    }
}
