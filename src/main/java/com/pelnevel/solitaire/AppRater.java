/*
 * Decides when to ask the player to rate the app and keeps its counters in the "apprater"
 * preferences. The constructor loads the first-launch time, launch count and event count, or sets
 * dontshowagain when Solitaire.STORE is 0 and Shared.isPlayStorePresent is false. appLaunched and
 * newSignificantEvent bump and persist the counts. newSignificantEvent only marks the dialog once
 * all three thresholds are met, and showRateDialogIfNeeded later builds and shows it. Each dialog
 * button either sets dontshowagain or restarts the counters.
 */
package com.pelnevel.solitaire;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevel.sfl.common.Shared;

/**Used to display a prompt asking the user to rate the app */
public class AppRater {

  private int launchesUntilPrompt;
  private int daysUntilPrompt;
  private int sigEventsUntilPrompt;
  private int launchCount;
  private int sigEvents;
  private long firstLaunch;
  private Context con;
  private boolean showRateDialog;

  /**
   * 
   * @param c context
   * @param daysPrompt number of days after first app launch to prompt user
   * @param launchPrompt number of times app is launched before prompting user
   * @param sigEventPrompt number of significant events before prompting user
   */
  public AppRater(Context c, int daysPrompt, int launchPrompt, int sigEventPrompt){
      con = c;
      daysUntilPrompt = daysPrompt;
      launchesUntilPrompt = launchPrompt;
      sigEventsUntilPrompt = sigEventPrompt;
      final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
      final Editor editor = prefs.edit();
      // On this branch the counters are not loaded and stay zero, and every later call returns
      // early on dontshowagain.
      if (Solitaire.STORE == 0 && !Shared.isPlayStorePresent(con)) {
          editor.putBoolean("dontshowagain", true);           
          editor.apply();
      } else {
          firstLaunch = prefs.getLong("firstLaunch", 0);
          // A stored time of zero means first run, so the current time is saved and the day
          // threshold counts from it.
          if(firstLaunch == 0){
              firstLaunch = System.currentTimeMillis();
              editor.putLong("firstLaunch", firstLaunch);
              try {
                  editor.commit();
              } catch (Throwable e) {             
              }
          }
          launchCount = prefs.getInt("launchCount", 0);
          sigEvents = prefs.getInt("sigEvents", 0);
      }
  }

  /** 
   * Counts an app launch unless the user opted out of the prompt
   */
  public void appLaunched(){
      try {
          final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
          // Once the player has opted out, launches are no longer counted.
          if (prefs.getBoolean("dontshowagain", false)) return ;

          Editor editor = prefs.edit();
          launchCount++;
          editor.putInt("launchCount", launchCount);
          editor.commit();
      } catch (Throwable e) {         
      }
  }

  /** 
   * User increments rater every significant event
   * If the user's number of Significant Events is achieved and also
   * if the user has launched the app enough times
   * and also has had the app installed for long enough
   * the rate dialog is marked to be shown.
   * @return true if the dialog should be shown
   */
  public boolean newSignificantEvent(){

      boolean showing = false;
      final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
      if (prefs.getBoolean("dontshowagain", false)) return showing;

      Editor editor = prefs.edit();
      sigEvents++;
      editor.putInt("sigEvents", sigEvents);
      try {
          editor.commit();
      } catch (Throwable e) {         
      }

      // All three thresholds must hold. With daysPrompt 3, firstLaunch must be at least 3 *
      // 86,400,000 = 259,200,000 ms ago; the 24L keeps the product in long arithmetic.
      if(sigEvents >= sigEventsUntilPrompt ){
          if (launchCount >= launchesUntilPrompt){
              if (System.currentTimeMillis() >= firstLaunch + (daysUntilPrompt * 24L * 60 * 60 * 1000)){
                  showing = true;
                  showRateDialog = true;
              }
          }
      }

      return showing;
  }

  /**
   * Used by the remind button. Zeroing both counts and restarting the first-launch time makes all
   * three thresholds count again from now.
   */
  private void resetCounters(){
      final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
      Editor editor = prefs.edit();
      sigEvents = 0;
      launchCount = 0; 
      editor.putInt("sigEvents", sigEvents);
      editor.putInt("launchCount", launchCount);
      firstLaunch = System.currentTimeMillis(); 
      editor.putLong("firstLaunch", firstLaunch);
      try {
          editor.commit();
      } catch (Throwable e) {         
      }
  }

  /** Shows the rate dialog if it was marked to be shown */
  public boolean showRateDialogIfNeeded() {
      if (!showRateDialog) return false;
      // Cleared before showing, so one mark shows the dialog at most once.
      showRateDialog = false;
      try {
          final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
          if (prefs.getBoolean("dontshowagain", false)) return false;

          final Dialog dialog = new Dialog(con);
          String rateTitle = con.getString(R.string.rate)+" "+con.getString(R.string.app_name);
          dialog.setTitle(rateTitle);

          LinearLayout ll = new LinearLayout(con);
          ll.setOrientation(LinearLayout.VERTICAL);

          TextView tv = new TextView(con);
          tv.setText(con.getString(R.string.pleaserate, con.getString(R.string.app_name)));
          DisplayMetrics metrics = con.getResources().getDisplayMetrics();
          // Longer screen side in inches. A 2400 px side at 480 dpi is 5 inches, which exceeds
          // 2.5, so the text is limited to 2.5 * 480 = 1200 px wide.
          float widest = ((float) Math.max(metrics.widthPixels, metrics.heightPixels))/metrics.densityDpi;
          if (widest > 2.5f) {
              tv.setWidth((int)(metrics.densityDpi*2.5f));
          }
          tv.setPadding(4, 0, 4, 10);
          ll.addView(tv);
          final Uri uri;
          String pkgName = con.getPackageName();
          String storeLink;
          // The store link depends on Solitaire.STORE: 1 selects a web link, and any other value
          // uses the market scheme.
          if (Solitaire.STORE == 1) {
              storeLink = "http://www.amazon.com/gp/mas/dl/android?p="+pkgName;
          } else {
              storeLink = "market://details?id="+pkgName;
          }
          uri = Uri.parse(storeLink);
          Button rateButton = new Button(con);
          rateButton.setText(rateTitle);
          rateButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Solitaire.logEvent("Rated");
                  final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                  Editor editor = prefs.edit();
                  if (editor != null) {
                      // Rating sets the flag before the store page opens, so the prompt is not
                      // shown again.
                      editor.putBoolean("dontshowagain", true);
                      editor.commit();
                  }
                 
                  con.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                  dialog.dismiss();
              }
          });
          ll.addView(rateButton);

          Button remindButton = new Button(con);
          remindButton.setText(con.getString(R.string.remindmelater));
          remindButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Solitaire.logEvent("Remind");
                  // Remind leaves dontshowagain unset, so the prompt can return after the
                  // thresholds are met again.
                  resetCounters();
                  dialog.dismiss();
              }
          });
          ll.addView(remindButton);

          Button noThanksButton = new Button(con);
          noThanksButton.setText(con.getString(R.string.nothanks));
          noThanksButton.setOnClickListener(new View.OnClickListener() {
              public void onClick(View v) {
                  Solitaire.logEvent("NoRate");
                  final SharedPreferences prefs = con.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                  if (prefs.getBoolean("dontshowagain", false)) {
                      return;
                  }
                  Editor editor = prefs.edit();
                  if (editor != null) {
                      editor.putBoolean("dontshowagain", true);
                      editor.commit();
                  }
                  dialog.dismiss();
              }
          });
          ll.addView(noThanksButton);

          dialog.setContentView(ll);
          Shared.showDialog(dialog);
          Solitaire.logEvent("RateMessageShown");
      } catch (Throwable e) {          
      }
      // Returns true once past the dontshowagain check, even when building or showing the dialog
      // threw.
      return true;
  }        
}
