// A stand-in for AppIntro's AppIntro activity (com.github.paolorotolo:appintro; only 4.1.0, built
// on the old support library, is served, and its slides cannot be androidx Fragments). It shows
// the added slides one at a time, with Skip, Next and Done in a bar below them, and calls
// onSlideChanged, onSkipPressed and onDonePressed. Its layout is built in code.
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class AppIntro extends AppCompatActivity {
    /** Fixed for the process, so slides restored after recreation find their container again. */
    private static final int CONTAINER_ID = View.generateViewId();
    private static final String STATE_CURRENT = "appintro_current";

    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private boolean skipButtonEnabled = true;
    private boolean progressButtonEnabled = true;
    private LinearLayout bar;
    private Button skipButton;
    private Button nextButton;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = savedInstanceState != null ? savedInstanceState.getInt(STATE_CURRENT, 0) : 0;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        skipButton = new Button(this);
        skipButton.setText("Skip");
        nextButton = new Button(this);
        nextButton.setText("Next");
        doneButton = new Button(this);
        doneButton.setText("Done");
        bar.addView(skipButton);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(nextButton);
        bar.addView(doneButton);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipPressed(currentSlide());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSlide(current + 1);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDonePressed(currentSlide());
            }
        });
        updateButtons();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first slide's view exists by now: give it its colour and announce it.
        Fragment slide = currentSlide();
        if (slide != null) {
            applyBackgroundColor(slide);
            onSlideChanged(null, slide);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT, current);
    }

    /**
     * Slides are shown in the order they are added. After recreation the fragment the manager
     * restored for that position is kept instead of the new one.
     */
    public void addSlide(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment restored = manager.findFragmentByTag(tag(slides.size()));
        slides.add(restored != null ? restored : fragment);
        if (restored == null && slides.size() - 1 == current) {
            manager.beginTransaction().add(CONTAINER_ID, fragment, tag(current)).commitNow();
        }
        updateButtons();
    }

    public void showSkipButton(boolean showButton) {
        skipButtonEnabled = showButton;
        updateButtons();
    }

    /** Shows or hides Next and Done. */
    public void setProgressButtonEnabled(boolean progressButtonEnabled) {
        this.progressButtonEnabled = progressButtonEnabled;
        updateButtons();
    }

    public void showStatusBar(boolean isVisible) {
        if (isVisible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The colour of the button bar. */
    public void setBarColor(int color) {
        bar.setBackgroundColor(color);
    }

    /** Called after a slide is shown; oldFragment is null for the first one. */
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        // A hook for subclasses: the intro itself has nothing to do here.
    }

    public void onSkipPressed(Fragment currentFragment) {
        // A hook for subclasses, which decide how the intro ends.
    }

    public void onDonePressed(Fragment currentFragment) {
        // A hook for subclasses, which decide how the intro ends.
    }

    private void showSlide(int index) {
        if (index < 0 || index >= slides.size() || index == current) {
            return;
        }
        Fragment oldSlide = currentSlide();
        Fragment newSlide = slides.get(index);
        // The old slide is hidden, not removed, so its view is still there for onSlideChanged.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (oldSlide != null) {
            transaction.hide(oldSlide);
        }
        if (newSlide.isAdded()) {
            transaction.show(newSlide);
        } else {
            transaction.add(CONTAINER_ID, newSlide, tag(index));
        }
        transaction.commitNow();
        current = index;
        updateButtons();
        applyBackgroundColor(newSlide);
        onSlideChanged(oldSlide, newSlide);
    }

    private Fragment currentSlide() {
        return current < slides.size() ? slides.get(current) : null;
    }

    private void applyBackgroundColor(Fragment slide) {
        if (slide instanceof ISlideBackgroundColorHolder) {
            ISlideBackgroundColorHolder holder = (ISlideBackgroundColorHolder) slide;
            holder.setBackgroundColor(holder.getDefaultBackgroundColor());
        }
    }

    private void updateButtons() {
        boolean last = current >= slides.size() - 1;
        skipButton.setVisibility(skipButtonEnabled && !last ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(progressButtonEnabled && !last ? View.VISIBLE : View.GONE);
        doneButton.setVisibility(progressButtonEnabled && last ? View.VISIBLE : View.GONE);
    }

    private static String tag(int index) {
        return "appintro_slide_" + index;
    }
}
