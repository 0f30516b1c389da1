/*
 * Shows one guide slide: a title, a description and a looping raw-resource video that plays only
 * while the slide is on screen. The factory method packs the slide data into the arguments bundle,
 * onCreate unpacks it into fields, and onCreateView builds the views and loads the video URI. The
 * activity then drives playback through setSlideVisible, so the video view must exist, meaning
 * onCreateView has run, before that call. The background colour comes from the hex string and is
 * applied to the container when the host asks.
 */
package com.dallaria.smokecenter.ui.activities.intro;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.media.fonts.FontFace;
import app.media.fonts.FontLoader;
import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.ui.view.TextureVideoView;

public class GuideFragment extends Fragment implements com.github.paolorotolo.appintro.ISlideBackgroundColorHolder, SlideVisibilityListener {

    private TextureVideoView videoView;
    public String title = "";

    private TextView descriptionView;
    private TextView titleView;
    private String description;
    private FrameLayout container;
    private String bgColor;
    private boolean viewCreated=false;
    private boolean visibleHint=false;
    private boolean visible=false;
    private FontLoader typefaceProvider;
    private AnalyticsTracker analytics;
    private int movieResId;

    /**
     * Data goes in the arguments bundle rather than in fields so it survives the fragment being
     * recreated by the system.
     */
    public static GuideFragment newInstance(String title, String description, int movieResId, String bgColor) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        args.putInt("movieResId", movieResId);
        args.putString("bgColor", bgColor);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideVideo() {
        videoView.pause();
        // Rewinding means the clip starts from its beginning the next time the slide is shown.
        videoView.seekTo(0);
        videoView.animate().setDuration(200).setStartDelay(0).alpha(0);
    }

    private void showVideo() {

        Log.w("Guide","fragment visible  "+title);

        visible=true;
        // The 200 ms delay matches the 200 ms fade in hideVideo, so when slides change the old
        // clip has faded out before the new one begins to appear.
        videoView.animate().setDuration(400).setStartDelay(200).alpha(1);
        videoView.start();
    }


    @Override
    public int getDefaultBackgroundColor() {
        // bgColor must be a string that Color.parseColor accepts, such as "#222222" from
        // GuideSlide; without arguments it stays null.
        return Color.parseColor(bgColor);
    }

    @Override
    public void setSlideVisible(boolean slideVisible) {
        if(slideVisible){
            showVideo();
        }else{
            hideVideo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title= getArguments().getString("title");
            description = getArguments().getString("description");
            movieResId = getArguments().getInt("movieResId");
            bgColor= getArguments().getString("bgColor");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w("Guide","onCreateView: "+title);
        viewCreated=true;
        analytics=new FirebaseAnalyticsTracker(getContext());
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_app_intro, container, false);
        this.container= root.findViewById(R.id.ltContainer);
        typefaceProvider=new FontLoader(getContext());
        titleView= root.findViewById(R.id.tvGuideTitle);
        descriptionView= root.findViewById(R.id.tvGuideText);
        videoView= root.findViewById(R.id.vvGuide);
        videoView.setFillWithRatio(true);
        // The video starts fully transparent, and showVideo fades it in when the slide becomes
        // visible.
        videoView.setAlpha(0f);
        videoView.setScaleX(1.00001f);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the short clip repeating for as long as the slide stays on screen.
                mp.setLooping(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Sends the MediaPlayer what and extra codes together with the slide title;
                // returning false leaves the error marked as not handled.
                analytics.selectContent("IntroFragment","MovieError","title: "+title+ " what: "+what+" extra: "+extra).send();
                return false;
            }
        });
        // Builds an android.resource URI from the package name and the raw id, so the video is
        // read from the app's own resources.
        Uri uri = Uri.parse("android.resource://"
                + getContext().getPackageName() + "/" + movieResId);
        videoView.setVideoURI(uri);
        titleView.setTypeface(typefaceProvider.getTypeface(FontFace.RobotoLight));
        descriptionView.setTypeface(typefaceProvider.getTypeface(FontFace.RobotoRegular));
        titleView.setText(title);
        descriptionView.setText(description);
        return root;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the state tied to the view, which a later onCreateView rebuilds.
        viewCreated=false;
        visibleHint = false;
        visible=false;
        Log.w("Guide","onDestroyView: "+title);

    }
    @Override
    public void onResume() {
        super.onResume();
            Log.w("Guide", "onResume "+title);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.w("Guide", "onStart "+title);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.w("Guide", "onStop: "+title);
    }


    @Override
    public void setBackgroundColor(int color) {
        // The container is null until onCreateView has run, so earlier calls are ignored.
        if(container!=null){
            container.setBackgroundColor(color);

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.w("Guide","setUserVisibleHint: "+ Boolean.toString(isVisibleToUser));
        if(isVisibleToUser){
            visibleHint=true;
        }
    }
}
