/*
 * Feeds an array of map entries into list rows, each showing a center-cropped image and a title,
 * with the row height tied to the screen width. Touch is handled by hand. A press schedules a
 * delayed scale-up of the image and a long click timed to the system long-press timeout. Releasing
 * before the scale-up finishes counts as a tap and is reported to the row-selected listener. The
 * press state lives in adapter fields shared by all rows, so only the last pressed row is tracked.
 */
package com.dallaria.smokecenter.ui.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallaria.smokecenter.R;

import app.media.MapCatalog;
import app.media.fonts.FontFace;
import app.media.fonts.FontLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class MapRowAdapter extends ArrayAdapter<String> {
  /**
   * Both handlers use the looper of the thread that creates the adapter, so the delayed runnables
   * run on that thread.
   */
  final Handler longPressHandler = new Handler();
  final Handler animationHandler = new Handler();
  public MapCatalog.MapName[] items; //holds all maps to be displayed
  /**
   * Taken from the system long-press timeout. It sets when the long click fires and how long the
   * press and release animations run.
   */
  public long longPressTimeout;
  private float pressScale = 1.08f; //factor to scale up view when pressed (1f = 100%)
  /**
   * Cleared on each ACTION_DOWN and set when the press animation ends. ACTION_UP reads it to tell
   * a tap from a press held for the full time.
   */
  private boolean animationDone = false;
  private ScaleAnimation pressAnimation, releaseAnimation; //press and release animations
  /**
   * Image of the most recently pressed row. scaleRunnable and the release animation's end callback
   * act on it.
   */
  private ImageView animatedView;
  private LayoutInflater inflater;
  private OnRowSelectedListener listener;
  private Context context;
  private Runnable longClickRunnable; //for long press callback
  private Runnable scaleRunnable; //for scale up animation (to set delay on animation)
  /**
   * Set on ACTION_DOWN; longClickRunnable calls performLongClick on it.
   */
  private View pressedView;
  private int rowHeight;
  private Typeface typeface;

  public MapRowAdapter(Context context, int resource, MapCatalog.MapName[] items) {
    super(context, resource);
    this.items = items;
    this.context = context;
    this.inflater = (LayoutInflater) this.context.
        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    initAnimations();

    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    int winWidth = size.x;
    // Keeps a 600:203 width-to-height ratio. For a display 1080 pixels wide, 1080 / 600 * 203 =
    // 365.4, which rounds to 365.
    this.rowHeight = Math.round(winWidth / 600f * 203f);
  }

  private void initAnimations() {
    // Besides the animations, this loads the typeface that getView applies to every title.
    typeface = new FontLoader(context).getTypeface(FontFace.RobotoThin);
    longPressTimeout = ViewConfiguration.getLongPressTimeout();
    // Both animations scale around the view's center (0.5, 0.5 relative to itself), between 100%
    // and pressScale.
    pressAnimation = new ScaleAnimation(1f, pressScale, 1f, pressScale, Animation.RELATIVE_TO_SELF,
        .5F, Animation.RELATIVE_TO_SELF, .5F);
    releaseAnimation = new ScaleAnimation(pressScale, 1f, pressScale, 1f, Animation.RELATIVE_TO_SELF,
        .5F, Animation.RELATIVE_TO_SELF, .5F);
    // The scale-up starts 100 ms after ACTION_DOWN, so a duration of timeout minus 100 ends it as
    // the long click fires. With a 500 ms timeout it runs from 100 to 500 ms. The shrink takes
    // half the timeout.
    pressAnimation.setDuration(longPressTimeout - 100);
    releaseAnimation.setDuration(longPressTimeout / 2);
    // Fill-after holds the last frame: the enlarged scale after a press, and the normal scale
    // after a release, until cleared.
    pressAnimation.setFillAfter(true);
    releaseAnimation.setFillAfter(true);
    releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Resetting and clearing after the shrink removes the held final frame, so the image is
        // left with no animation attached.
        releaseAnimation.reset();
        animatedView.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    pressAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        animationDone = true;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  @Override
  public int getCount() {
    // The count comes from items because the base adapter was built without a list of its own.
    return items.length;
  }

  @Override
  public long getItemId(int position) {
    return super.getItemId(position);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ViewHolder holder;
    // The runnables are created only when a new row is inflated. They read pressedView and
    // animatedView when they run, so the latest pair serves whichever row was pressed last.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.lv_maps_row, parent, false);
      convertView.getLayoutParams().height = rowHeight;
      holder = new ViewHolder();
      holder.image = convertView.findViewById(R.id.lvRowImage);
      holder.title = convertView.findViewById(R.id.lvRowTitle);
      longClickRunnable = new Runnable() {
        @Override
        public void run() {
          try {
            if (pressedView != null) pressedView.performLongClick();
          } catch (Exception ignored) {
          }
        }
      };
      scaleRunnable = new Runnable() {
        @Override
        public void run() {
          animatedView.startAnimation(pressAnimation);
        }
      };
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // The touch listener is set on every bind, recycled or not, so the captured position and
    // holder match the row's current item.
    convertView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            animationDone = false;
            pressedView = view;
            animatedView = holder.image;
            pressAnimation.reset();
            // A press starts two timers: the long click after the full timeout and the scale-up
            // after 100 ms.
            longPressHandler.postDelayed(longClickRunnable, longPressTimeout);
            animationHandler.postDelayed(scaleRunnable, 100);
            pressAnimation.hasEnded();
            break;
          case MotionEvent.ACTION_UP:
            // Released before the scale-up finished, so this counts as a tap. The listener must
            // already be set, since it is called without a null check. Both pending runnables are
            // then removed and any partial scale is dropped.
            if (!animationDone) {
              listener.onRowSelected(position);
              animationHandler.removeCallbacks(scaleRunnable);
              longPressHandler.removeCallbacks(longClickRunnable);
              holder.image.clearAnimation();
              pressAnimation.cancel();
              pressAnimation.reset();
              break;
            }
            // Otherwise the press animation has run to its end, so the image shrinks back from
            // pressScale.
            holder.image.startAnimation(releaseAnimation);
            pressAnimation.reset();
            break;
          case MotionEvent.ACTION_MOVE:
            break;
          // A cancelled gesture undoes the pending work and the scale without notifying the
          // listener.
          case MotionEvent.ACTION_CANCEL:
            holder.image.clearAnimation();
            animationHandler.removeCallbacks(scaleRunnable);
            longPressHandler.removeCallbacks(longClickRunnable);
            pressAnimation.cancel();
            pressAnimation.reset();
            break;
          case MotionEvent.ACTION_OUTSIDE:
            if (pressAnimation.hasEnded()) {
              pressAnimation.reset();
            } else {
              animationHandler.removeCallbacks(scaleRunnable);
              longPressHandler.removeCallbacks(longClickRunnable);
              pressAnimation.cancel();
              holder.image.clearAnimation();
            }
            break;
        }
        // Returning true consumes every event, so this listener keeps getting the gesture through
        // ACTION_UP. The view's own click handling is bypassed, which is why the long click is
        // triggered by hand.
        return true;
      }
    });
    // A new Glide request into a recycled ImageView replaces the one started for its previous
    // item.
    RequestBuilder<Drawable> request = Glide.with(context).load(this.items[position].iconRes);
    request.centerCrop();
    request.into(holder.image);
    holder.title.setText(this.items[position].title);
    holder.title.setTypeface(typeface);
    return convertView;
  }

  @Override
  public String getItem(int position) {
    // Items are reported as titles. getPosition does the reverse lookup, giving the first matching
    // index, or -1 when no title matches.
    return items[position].title;
  }

  @Override
  public int getPosition(String item) {
    // The titles live in items, not in the base adapter's list.
    for (int i = 0; i < items.length; i++) {
      if (items[i].title.equals(item)) return i;
    }
    return -1;
  }

  public void setOnRowSelectedListener(OnRowSelectedListener listener) {
    this.listener = listener;
  }

  private class ViewHolder {
    public ImageView image;
    public TextView title;
  }

  public interface OnRowSelectedListener {
    void onRowSelected(int position);
  }
}
