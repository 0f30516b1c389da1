/*
 * Runs the credits screen: two avatar panels that open external profile pages, a row of text
 * actions, a donors list loaded into a WebView, and a dialog listing more contributors. onCreate
 * inflates the layout, then setupViews creates the helpers and click listeners, startAnimations
 * schedules staggered entrance steps on one shared Handler, and loadDonorsWebView starts the
 * donors page. Avatars are applied only on the first window focus change, once layout has given
 * authorLayout a height. updateAvatars picks bundled drawables, cached files or a fresh download
 * by comparing a remote and a local avatar version kept in AppPreferences. Each tap also sends an
 * analytics selection event under the ContributorsScreen name.
 */
package com.dallaria.smokecenter.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dallaria.smokecenter.R;
import com.dallaria.smokecenter.analytics.AnalyticsTracker;
import com.dallaria.smokecenter.analytics.FirebaseAnalyticsTracker;
import com.dallaria.smokecenter.net.MapDownloader;
import com.dallaria.smokecenter.ui.view.dialog.DialogFactory;
import com.rey.material.widget.LinearLayout;
import com.rey.material.widget.TextView;

import app.ads.AppPreferences;
import app.media.AppUtils;
import app.media.FileStorage;
import app.media.fonts.FontFace;
import app.media.fonts.FontLoader;

import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;

import java.io.File;

/**
 * Nearly every field is assigned in setupViews, and motdWebView in showOthersDialog, so setupViews
 * must run before any other method here reads them.
 */
public class ContributorsActivity extends AppCompatActivity
{
    /* Layouts */
    private LinearLayout authorLayout;
    private LinearLayout contributorLayout;

    /* Donors */
    private WebView donorsWebView;

    /* Handler and delayed runnables */
    private Handler handler;

    /* Text views */
    private TextView appCreatorView;
    private TextView appCreatorDescView;
    private TextView moviesAuthorView;
    private TextView moviesAuthorDescView;
    private TextView otherContributorsView;
    private TextView rateAppView;
    private TextView donateView;
    private TextView contactView;
    private TextView steamGroupView;
    /**
     * Rebound to the WebView of a newly inflated dialog on every showOthersDialog call, so it only
     * ever refers to the most recent dialog.
     */
    private WebView   motdWebView;

    /* Loader stuffs */
    private FileStorage cacheStorage;
    /**
     * One downloader serves both avatar images; updateAvatars replaces its listener at each step,
     * so the contributor image is requested only after the author image has downloaded.
     */
    private MapDownloader imageDownloader;
    private FontLoader fontLoader;
    private AnalyticsTracker analyticsTracker;
    /**
     * Supplies the remote avatar version (getAvVersion) and the version already cached on disk
     * (getLocalAvVersion) that updateAvatars compares to choose its source.
     */
    private AppPreferences preferences;

    /* Avatar state */
    private boolean avatarsLoaded = false;

    ///////////////////////////////////////////////////////////////////////////
    // region Private methods
    ///////////////////////////////////////////////////////////////////////////

    private void startAnimations() {
        // Slide distance in pixels. Titles start slideDistance away and descriptions half as far; at
        // density 2.0 that is 400 px and 200 px. A negative offset slides in from the left, a
        // positive one from the right.
        int slideDistance = AppUtils.dpToPx(this, 200);
        final TranslateAnimation appCreatorAnimation = new TranslateAnimation(-slideDistance, 0, 0, 0);
        final TranslateAnimation moviesAuthorAnimation = new TranslateAnimation(slideDistance, 0, 0, 0);
        final TranslateAnimation appCreatorDescAnimation = new TranslateAnimation(-slideDistance / 2, 0, 0, 0);
        final TranslateAnimation moviesAuthorDescAnimation = new TranslateAnimation(slideDistance / 2, 0, 0, 0);

        // Titles run 600 ms and descriptions 400 ms; with the delays below, descriptions end 800
        // ms and titles 1300 ms after startAnimations posts its steps.
        appCreatorAnimation.setDuration(600);
        moviesAuthorAnimation.setDuration(600);
        appCreatorDescAnimation.setDuration(400);
        moviesAuthorDescAnimation.setDuration(400);

        appCreatorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        moviesAuthorAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        appCreatorDescAnimation.setInterpolator((new AccelerateDecelerateInterpolator()));
        moviesAuthorDescAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // setFillAfter keeps each view at the animation's end transformation once it finishes
        // instead of snapping back to its pre-animation state.
        appCreatorAnimation.setFillAfter(true);
        moviesAuthorAnimation.setFillAfter(true);
        appCreatorDescAnimation.setFillAfter(true);
        moviesAuthorDescAnimation.setFillAfter(true);

        // This single fade-in instance is started on two views in the 400 ms step, so both share
        // one timing and one 800 ms duration.
        final Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeIn.setDuration(800);

        final android.widget.LinearLayout authorsLayout = findViewById(R.id.ltAuthors);

        // Each step sets VISIBLE immediately before starting its animation, so a view first shows
        // up at the animation's starting offset or opacity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                otherContributorsView.setVisibility(View.VISIBLE);
                appCreatorDescView.setVisibility(View.VISIBLE);
                moviesAuthorDescView.setVisibility(View.VISIBLE);
                authorsLayout.setVisibility(View.VISIBLE);

                appCreatorDescView.startAnimation(appCreatorDescAnimation);
                moviesAuthorDescView.startAnimation(moviesAuthorDescAnimation);
                authorsLayout.startAnimation(fadeIn);
                otherContributorsView.startAnimation(fadeIn);

            }
        }, 400);

        // Titles come 300 ms after their descriptions and slide twice as far, so they arrive over
        // text that is already in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appCreatorView.setVisibility(View.VISIBLE);
                moviesAuthorView.setVisibility(View.VISIBLE);

                appCreatorView.startAnimation(appCreatorAnimation);
                moviesAuthorView.startAnimation(moviesAuthorAnimation);
            }
        }, 700);

        // The buttons are hidden explicitly and revealed at 1400 ms, just after the title slides
        // have ended at 1300 ms.
        final RelativeLayout buttonsLayout = findViewById(R.id.ltButtons);
        buttonsLayout.setVisibility(View.INVISIBLE);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new fade-in is loaded here instead of reusing fadeIn, so the buttons get their
                // own instance with setFillAfter enabled.
                final Animation animation = AnimationUtils.loadAnimation(ContributorsActivity.this, android.R.anim.fade_in);
                animation.setFillAfter(true);
                animation.setDuration(800);

                buttonsLayout.setVisibility(View.VISIBLE);
                buttonsLayout.startAnimation(animation);
            }
        }, 1400);

        // Last step at 1800 ms; onCreate calls loadDonorsWebView right after these posts, so the
        // donors page loads during the delay before it fades in.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Animation animation = AnimationUtils.loadAnimation(ContributorsActivity.this, android.R.anim.fade_in);
                animation.setFillAfter(true);
                animation.setDuration(800);

                donorsWebView.setVisibility(View.VISIBLE);

                donorsWebView.startAnimation(animation);
            }
        }, 1800);
    }

    private void setupViews() {
        ThemeManager.init(this, 2, 0, null);

        // Init loaders
        fontLoader = new FontLoader(this);
        // The tracker, storage, downloader and preferences created here are used later by onStart,
        // the click handlers and updateAvatars; the Handler created just below must exist before
        // startAnimations posts to it.
        analyticsTracker = new FirebaseAnalyticsTracker(this);
        cacheStorage = new FileStorage(this);
        imageDownloader = new MapDownloader(this);
        preferences = new AppPreferences(this);

        // Init handler
        handler = new Handler();

        // Init layouts
        this.authorLayout = findViewById(R.id.ltDallaria);
        this.contributorLayout = findViewById(R.id.ltKiu);

        // Init text views
        appCreatorView = findViewById(R.id.tvAppCreator);
        appCreatorDescView = findViewById(R.id.tvAppCreatorDesc);
        moviesAuthorView = findViewById(R.id.tvMoviesAuthor);
        moviesAuthorDescView = findViewById(R.id.tvMoviesAuthorDesc);
        otherContributorsView = findViewById(R.id.tvOtherContributors);
        rateAppView = findViewById(R.id.tvRateApp);
        donateView = findViewById(R.id.tvDonate);
        contactView = findViewById(R.id.tvContact);
        steamGroupView = findViewById(R.id.tvSteamGroup);
        donorsWebView = findViewById(R.id.wvDonors);

        // Titles use the light face and all other text the regular face.
        Typeface robotoLight = fontLoader.getTypeface(FontFace.RobotoLight);
        Typeface robotoRegular = fontLoader.getTypeface(FontFace.RobotoRegular);

        appCreatorView.setTypeface(robotoLight);
        appCreatorDescView.setTypeface(robotoRegular);
        moviesAuthorView.setTypeface(robotoLight);
        moviesAuthorDescView.setTypeface(robotoRegular);
        otherContributorsView.setTypeface(robotoRegular);
        rateAppView.setTypeface(robotoRegular);
        donateView.setTypeface(robotoRegular);
        contactView.setTypeface(robotoRegular);
        steamGroupView.setTypeface(robotoRegular);

        // Add click listeners
        this.authorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the profile link to any app that handles ACTION_VIEW and then logs the
                // tap; the second argument to selectItem is what tells the panels and buttons
                // apart in analytics.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://steamcommunity.com/id/example-author/"));
                startActivity(intent);

                analyticsTracker.selectItem("ContributorsScreen", "author").send();
            }
        });

        this.contributorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://steamcommunity.com/id/example-contributor/"));
                startActivity(intent);

                analyticsTracker.selectItem("ContributorsScreen", "contributor").send();
            }
        });

        this.otherContributorsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown first, then the tap is logged.
                showOthersDialog();

                analyticsTracker.selectItem("ContributorsScreen", "others").send();
            }
        });

        this.rateAppView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatePage();

                analyticsTracker.selectItem("ContributorsScreen", "rate").send();
            }
        });

        this.donateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://app-site.example/wp/support-us/"));
                startActivity(intent);

                analyticsTracker.selectItem("ContributorsScreen", "donate").send();
            }
        });

        this.contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showContactDialog();

                analyticsTracker.selectItem("ContributorsScreen", "contact").send();
            }
        });

        this.steamGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://steamcommunity.com/groups/example-group"));
                startActivity(intent);

                analyticsTracker.selectItem("ContributorsScreen", "steamgroup").send();
            }
        });
    }

    private void loadAvatars() {
        // Normal entry point: passing false lets updateAvatars choose between bundled images,
        // cached files and a fresh download.
        updateAvatars(false);
    }

    private void loadDonorsWebView() {
        // Passing true also clears the on-disk cache, so each visit fetches the donors list again.
        donorsWebView.clearCache(true);

        donorsWebView.setBackgroundColor(Color.TRANSPARENT);
        // Hardware layering is used from KitKat up and software layering below; onPageFinished
        // makes the same choice again together with the transparent background once the page has
        // loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            donorsWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            donorsWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        donorsWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.setBackgroundColor(Color.TRANSPARENT);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                } else {
                    view.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // On a load error the page is replaced with a short offline notice, loaded as
                // inline HTML so it needs no network.
                donorsWebView.loadData("<center>Offline!</center>", "text/html; charset=utf-8", "UTF-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links tapped inside the donors page leave the app: the URL is sent out as an
                // ACTION_VIEW intent, and returning true stops the WebView from navigating itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            }
        });
        donorsWebView.loadUrl("https://api.app-site.example/api/v1/legacy-1/app/donors/html");

        // Returning true consumes the long press, so no text selection or context menu appears
        // over the page.
        donorsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Disable Long Click
        donorsWebView.setLongClickable(false);
    }

    private void openRatePage() {
        final String appPackageName = getPackageName();
        try {
            // Tries the store app first through the market scheme; if no app can handle it,
            // startActivity throws ActivityNotFoundException and the catch opens the web listing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void updateAvatars(boolean forceFromAssets) {
        // Works as a small state machine: remote version 1 or forceFromAssets uses the bundled
        // drawables; a remote version above the local one starts the download chain and returns at
        // once; otherwise the cached files are decoded. For example, with remote 3 and local 2
        // both images are downloaded, local becomes 3, and the recursive call then takes the
        // cached-file path.
        Bitmap authorBitmap = null, contributorBitmap = null;

        Resources r = getResources();
        // Both avatars are scaled to one square edge taken from the author panel's height, which
        // is why this runs only after layout has measured it; the false flag turns off bilinear
        // filtering.
        int avSize = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                authorLayout.getHeight(),
                r.getDisplayMetrics()
        );

        if (forceFromAssets || preferences.getAvVersion() == 1) {
            authorBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dallaria), avSize, avSize, false);
            contributorBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.kiu), avSize, avSize, false);
        } else {
            // Each cached file is deleted before its new copy is downloaded.
            if (preferences.getAvVersion() > preferences.getLocalAvVersion()) {
                // Delete older version
                new File(cacheStorage.centerPath, "author.xd").delete();

                imageDownloader.download("https://app-site.example/smokecenter/av/author.jpg",
                        cacheStorage.centerPath, "author.xd");
                // On success the listener is swapped to the one below, chaining the contributor
                // download behind the author download.
                imageDownloader.setListener(new MapDownloader.DownloadListener() {
                    @Override
                    public void onFileDownloaded(final File file) {
                        new File(cacheStorage.centerPath, "contributor.xd").delete();
                        imageDownloader.download("https://app-site.example/smokecenter/av/contributor.jpg",
                                cacheStorage.centerPath, "contributor.xd");
                        imageDownloader.setListener(new MapDownloader.DownloadListener() {
                            @Override
                            public void onFileDownloaded(final File file) {
                                // The local version is recorded only after both files are saved,
                                // so an interrupted chain is retried on the next load; the
                                // recursive call then finds the versions equal and decodes the
                                // cached files.
                                preferences.setLocalAvVersion(preferences.getAvVersion());
                                updateAvatars(false);
                            }

                            @Override
                            public void onFailed(Exception error) {
                                // Any failed download falls back to the bundled images for this
                                // display only; the local version is left unchanged, so the next
                                // load tries again.
                                updateAvatars(true);
                            }

                            @Override
                            public void onCancelled() {
                                // A cancelled download only detaches the listener, leaving the
                                // panels without an avatar.
                                imageDownloader.setListener(null);
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception error) {
                        updateAvatars(true);
                    }

                    @Override
                    public void onCancelled() {
                        imageDownloader.setListener(null);
                    }
                });
                // Returns without setting backgrounds; the listeners apply the avatars when the
                // chain ends.
                return;
            } else {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A missing or unreadable file makes decodeFile return null, which
                    // createScaledBitmap rejects with an exception, so every decode problem ends
                    // up in the catch below.
                    File authorFile = new File(cacheStorage.centerPath + "author.xd"), contributorFile = new File((cacheStorage.centerPath + "contributor.xd"));
                    authorBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeFile(authorFile.getAbsolutePath(), options),
                            avSize, avSize, false);
                    contributorBitmap = Bitmap.createScaledBitmap(
                            BitmapFactory.decodeFile(contributorFile.getAbsolutePath(), options),
                            avSize, avSize, false);
                } catch (Exception error) {
                    // Resetting the local version to 1 makes the next load download again whenever
                    // the remote version is above 1, while this call shows the bundled images.
                    preferences.setLocalAvVersion(1);
                    updateAvatars(true);
                    return;
                }
            }
        }

        // The author image is aligned to the end edge of its panel and the contributor image to
        // the start edge, and each replaces its panel's background.
        BitmapDrawable authorDrawable = new BitmapDrawable(authorBitmap);
        BitmapDrawable contributorDrawable = new BitmapDrawable(contributorBitmap);

        authorDrawable.setGravity(Gravity.END);
        contributorDrawable.setGravity(Gravity.START);

        authorLayout.setBackgroundDrawable(authorDrawable);
        contributorLayout.setBackgroundDrawable(contributorDrawable);

        authorLayout.invalidate();
        contributorLayout.invalidate();
    }

    private void showContactDialog() {
        DialogFactory.createDialogFromResources(this, R.string.dialog_title_contact,
                R.string.dialog_msg_contact, true).show();
    }

    private void showOthersDialog() {
        // A new view is inflated on every call with no parent, so each dialog gets its own
        // WebView.
        final View view = getLayoutInflater().inflate(R.layout.dialog_web_view, null);
        motdWebView = view.findViewById(R.id.wvMotdDialog);
        motdWebView.clearCache(true);
        // The WebView stays hidden until onPageStarted fires, and the cache is cleared so the list
        // is fetched again on each open.
        motdWebView.setVisibility(View.INVISIBLE);

        motdWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                motdWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Any load error swaps in the same inline offline notice used for the donors page.
                motdWebView.loadData("<center>Offline!</center>", "text/html; charset=utf-8", "UTF-8");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // As with the donors page, links open outside the app and the dialog's WebView
                // stays on the list.
                startActivity(intent);

                return true;
            }
        });

        // The dialog can be dismissed by tapping outside or with its OK button, which calls
        // cancel.
        final SimpleDialog motdDialog = new SimpleDialog(this, R.style.SimpleDialogLight);
        motdDialog.title("Other contributors");
        motdDialog.positiveAction(getString(android.R.string.ok));
        motdDialog.cancelable(true);

        motdDialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motdDialog.cancel();
            }
        });
        motdDialog.contentView(view);
        motdDialog.show();

        // The page load starts after the dialog is already showing, so the dialog appears at once
        // and the list fills in when it arrives.
        motdWebView.loadUrl("https://app-site.example/smokecenter/contributors.html");

        motdWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Disable Long Click
        motdWebView.setLongClickable(false);
    }

    // endregion

    ///////////////////////////////////////////////////////////////////////////
    // region Overridden methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupViews looks up views, and setupViews creates the
        // Handler and helpers that startAnimations and loadDonorsWebView use, so these calls must
        // stay in this order.
        setContentView(R.layout.activity_contributors);

        setupViews();
        startAnimations();
        loadDonorsWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // analyticsTracker exists by now because onCreate has run setupViews.
        analyticsTracker.setCurrentScreen("ContributorsScreen");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Avatars need the measured layout height, so load them on the first focus change
        if (!avatarsLoaded) {
            loadAvatars();

            // The flag is set after the first load, so later focus changes, such as returning from
            // a browser, do not rebuild or download the avatars again.
            avatarsLoaded = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    // endregion
}
