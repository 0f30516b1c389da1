/*
 * Builds SimpleDialog instances in the light style for recurring prompts: a delete confirmation,
 * plain OK messages, a changelog, errors, a rate-app prompt and HTML shown in a WebView. Each
 * builder sets the title, message and button labels from string resources or arguments. It wires
 * only the buttons that need to close the dialog and returns the dialog without showing it.
 * Buttons left without a listener here get their behavior from listeners attached to the returned
 * dialog.
 */
package com.dallaria.smokecenter.ui.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dallaria.smokecenter.R;

import app.media.errors.DbError;
import com.rey.material.app.SimpleDialog;

public class DialogFactory {
  /**
   * Only the cancel button is wired, and it cancels the dialog. No listener is set for the confirm
   * button, so its effect comes from whatever is attached to the returned dialog.
   */
  public static SimpleDialog createDeleteVideosDialog(Context context) {
    SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    dialog.message(context.getString(R.string.dialog_msg_delete_vids));
    dialog.title(context.getString(R.string.dialog_title_delete_vids));
    dialog.positiveAction(context.getString(R.string.dialog_confirm_delete_vids));
    dialog.negativeAction(context.getString(R.string.basic_cancel));
    dialog.cancelable(true);
    dialog.negativeActionClickListener(v -> dialog.cancel());
    return dialog;
  }

  /**
   * Resolves both string resource ids and delegates to createOkDialog, so the result has that
   * dialog's single OK button.
   */
  public static SimpleDialog createDialogFromResources(Context context, int titleRef, int
      msgRef, boolean cancelable) {
    final String title = context.getString(titleRef), msg = context.getString(msgRef);
    return createOkDialog(context, title, msg, cancelable);
  }

  public static SimpleDialog createOkDialog(Context context,
                                            String title,
                                            String msg,
                                            boolean cancelable) {
    final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    dialog.message(msg);
    dialog.title(title);
    dialog.positiveAction(context.getString(R.string.basic_ok));
    dialog.positiveActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.cancel();
      }
    });
    // The OK button cancels the dialog in every case.
    dialog.cancelable(cancelable);
    return dialog;
  }

  /**
   * Title and message come from the enum entry's resource ids; otherwise it matches
   * createOkDialog.
   */
  public static SimpleDialog createChangelogDialog(DialogContent content,
                                                   Context context,
                                                   boolean cancelable) {
    final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    dialog.message(context.getString(content.messageRes));
    dialog.title(context.getString(content.titleRes));
    dialog.positiveAction(context.getString(R.string.basic_ok));
    dialog.positiveActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.cancel();
      }
    });
    dialog.cancelable(cancelable);
    return dialog;
  }

  public static SimpleDialog createErrorDialog(DbError error, final Context context,
                                               final boolean finishOnDismiss, boolean firstSyncRequired) {
    final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    String msg;
    // With firstSyncRequired, the sync-required string is appended directly to the error text,
    // with no separator added here.
    if (firstSyncRequired) msg = error.message(context) + context.getString(R.string.err_first_sync_required);
    else msg = error.message(context);
    dialog.message(msg);
    dialog.title(context.getString(R.string.basic_error));
    dialog.positiveAction(context.getString(R.string.basic_ok));
    dialog.positiveActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The OK handler dismisses rather than cancels. When finishOnDismiss is true the context
        // must be an Activity, since it is cast before finish is called.
        dialog.dismiss();
        if (finishOnDismiss) ((Activity) context).finish();
      }
    });
    // Not cancelable, so OK is the only way to close it, and a back press cannot skip the finish
    // step.
    dialog.cancelable(false);
    return dialog;
  }

  public static SimpleDialog createRateAppDialog(final Context context) {
    final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    dialog.message(context.getString(R.string.dialog_msg_rate_app));
    dialog.title(context.getString(R.string.dialog_title_rate_app));
    // The rate action has no listener here. Only the later button is wired, and it just cancels.
    dialog.positiveAction(context.getString(R.string.dialog_action_rate_app));
    dialog.neutralAction(context.getString(R.string.dialog_action_later));
    dialog.cancelable(true);
    dialog.neutralActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.cancel();
      }
    });
    return dialog;
  }

  /**
   * Shows either a URL or an HTML string in a WebView as the dialog body. Within this class only
   * createHtmlDialog calls it, passing isUrl false.
   */
  private static SimpleDialog createWebDialog(final Context context,
                                              String title,
                                              final String content,
                                              final boolean isUrl) {
    // Inflated with a null root, so the layout's root parameters are not resolved against a
    // parent.
    final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_web_view,
        null);
    final WebView webView = dialogView.findViewById(R.id.wvMotdDialog);
    // Clearing the cache, disk files included, makes each dialog load its content fresh.
    webView.clearCache(true);
    // Kept invisible until a page starts loading; onPageStarted then reveals it.
    webView.setVisibility(View.INVISIBLE);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        webView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description,
                                  String failingUrl) {
        // Any reported load error replaces the content with a short inline offline notice.
        webView.loadData("<center>Offline!</center>", "text/html; charset=utf-8", "UTF-8");
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Links are handed to an ACTION_VIEW activity. Returning true stops the WebView itself
        // from navigating.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
        return true;
      }
    });
    final SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogLight);
    dialog.title(title);
    dialog.positiveAction(context.getString(android.R.string.ok));
    dialog.cancelable(true);
    dialog.positiveActionClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.cancel();
      }
    });
    dialog.contentView(dialogView);
    // Content is loaded after the view is set as the dialog body. HTML goes through loadData as
    // UTF-8 text.
    if (isUrl) webView.loadUrl(content);
    else webView.loadData(content, "text/html; charset=utf-8", "UTF-8");
    // Consuming long clicks and marking the view not long-clickable blocks the WebView's
    // long-press handling, such as text selection.
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return true;
      }
    });
    webView.setLongClickable(false);
    return dialog;
  }

  public static SimpleDialog createHtmlDialog(Context context, String title, String html) {
    // With isUrl false, the html argument is rendered inline and not fetched.
    return createWebDialog(context, title, html, false);
  }

  /**
   * Each constant pairs a title and a message string resource, which createChangelogDialog
   * resolves.
   */
  public enum DialogContent {
    AppChangelog(R.string.app_changelog_title, R.string.app_changelog);

    public int titleRes, messageRes;

    DialogContent(int titleRes, int msgRes) {
      this.titleRes = titleRes;
      this.messageRes = msgRes;
    }
  }
}
