/*
 * A popup screen, built on DailyStyleScreen, that shows one of three states for the Play Games
 * connection: services unavailable, signed out with a sign-in button, or signed in with
 * leaderboard, achievement and user buttons. The constructor inflates the layout and picks the
 * starting state from Solitaire.playServices. Later, the callbacks onSignInFinished,
 * onSignOutFinished, checkForSupport and onGooglePlayActivityReturn switch or refresh that state.
 * Each setup method toggles visibility and then calls layoutViews, which sizes everything from the
 * base class's dimensions. waitingForActivity is raised when a button launches an external
 * activity and cleared on return, and any caught exception closes the screen through
 * onDoneClicked.
 */
package com.pelnevel.solitaire;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyStyleScreen;

public class GooglePlay extends DailyStyleScreen
{
   /**
    * Cached app instance, used for string resources, window metrics and the googleDone callback
    * that closes this screen.
    */
   private Solitaire main;
   private TextView googleStatusText;
   private RelativeLayout leaderboardsButton, achievementsButton, userButton;
   private LinearLayout googleLayout;
   private LinearLayout googleMidButtonsLayout;
   private TextView googleUserText;
   private MWRoundedView doneButton;
   private SignInButton signInButton;
   /**
    * Button width and height in pixels, recomputed on every layoutViews pass from the current
    * layout width and the base class's bottom button height.
    */
   private int buttonWidthPixels;
   private int buttonHeightPixels;
   /**
    * The banner icon is picked only on the first layout pass, then this flag stays true.
    */
   private boolean initialLayoutPerformed;
   /**
    * True from the moment a button here launches sign-in or a Play Games activity until the result
    * comes back through onSignInFinished or onGooglePlayActivityReturn.
    */
   private boolean waitingForActivity;
   /**
    * True while the unavailable state is shown. checkForSupport compares it with current
    * availability, so the screen is rebuilt only when the two disagree.
    */
   private boolean showingUnavailable;
   /**
    * Scale factor of densityDpi over 160, set by setDensity and used by convertToPixel.
    */
   private float density;
   private boolean sounds;
   public boolean isWaitingForActivity()
   {
      return waitingForActivity;
   }
   
   /**
    * All setup runs here, so the screen is ready once constructed.
    */
   public GooglePlay()
   {
      initViews();
   }
   
   private void initViews()
   {
      // The inflated layout is added to the inherited rootLayout below, so this base setup comes
      // first.
      super.initViews(R.string.googleplaytitle, R.drawable.googleplaycontollericon_116, R.style.DailyStyleScreenPopup, true, false);
      try
      {
         // main must be assigned before setDensity runs, because setDensity reads the window
         // manager from it.
         main = Solitaire.appInstance;
         // Sound effects default to on when no settings object exists.
         sounds = true;
         if (Solitaire.settings != null)
         {
            sounds = Solitaire.settings.getBoolean("Sounds", true);
         }         
         
         //Set density - needed for correctly setting layoutparams
         setDensity();

         LayoutInflater inflater = (LayoutInflater)Solitaire.appInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated without a parent and then attached to rootLayout by hand.
         googleLayout = (LinearLayout) inflater.inflate(R.layout.google, null, false);
         rootLayout.addView(googleLayout);
         leaderboardsButton = (RelativeLayout)googleLayout.findViewById(R.id.gamingLeaderboardsLayout);
         achievementsButton = (RelativeLayout)googleLayout.findViewById(R.id.gamingAchievementsLayout);
         userButton = (RelativeLayout)googleLayout.findViewById(R.id.googleUserLayout);
         googleStatusText = (TextView)googleLayout.findViewById(R.id.googleStatusText);
         googleMidButtonsLayout = (LinearLayout)googleLayout.findViewById(R.id.googleMidButtonsLayout);
         googleUserText = (TextView)googleLayout.findViewById(R.id.userButtonText);
         doneButton = createDoneButton();

         leaderboardsButton.setSoundEffectsEnabled(sounds);
         achievementsButton.setSoundEffectsEnabled(sounds);
         userButton.setSoundEffectsEnabled(sounds);
         doneButton.setSoundEffectsEnabled(sounds);
         
         //Determine which state to show
         if (Solitaire.playServices == null || !Solitaire.playServices.isAvailable())
         {
            // A null playServices is treated the same as services being unavailable.
            setupNoGooglePlayInstalled();
         }
         else
         {
            if (Solitaire.playServices.isConnected())
            {
               setupSignedIn();
            }
            else
            {
               //Not signed in
               setupNotSignedIn(false);
            }
         }
   
         waitingForActivity = false;
      }
      catch (Throwable tr)
      {
         // Any failure while building the screen logs the exception and closes the screen instead
         // of leaving it half built.
         Log.i("GooglePlay", "Exception", tr);
         onDoneClicked();
      }               
   }
   
   /**
    * Sizes the banner icon, the content frame, the buttons, the icons and the text from the base
    * class's measurements. It runs again after every state change, because the setup methods call
    * it.
    */
   @Override
   public void layoutViews()
   {
      super.layoutViews();

      try
      {
         // Chooses, from the 52, 82, 116 and 146 sized variants, the one that best fits the
         // banner's current height.
         if (!initialLayoutPerformed)
         {
            int height = bannerIcon.getLayoutParams().height;
            bannerIcon.setImage(Shared.getDrawableIDBestForSize(main, "googleplaycontollericon_", new int[] { 52, 82, 116, 146 }, height));
         }
         // Content height is what remains after the banner, the bottom buttons and two spacings.
         // For example, 1000 - 150 - 100 - 2*20 = 710, and in portrait that becomes 603.5 after
         // the 0.85 factor.
         float mainHeight = layoutHeight - bannerHeight - bottomButtonsHeight - vertSpacing * 2;
         if (isPortrait)
         {
            mainHeight *= 0.85f;
         }
         setFrame(googleLayout, 0, bannerHeight, layoutWidth, mainHeight);

         // Buttons take 80% of the width in portrait and 60% in landscape. For example, a width of
         // 720 in portrait gives 576 pixels.
         float buttonWidth = isPortrait ? layoutWidth * 0.80f : layoutWidth * 0.6f;
         buttonWidthPixels = (int)(buttonWidth);
         buttonHeightPixels = (int)bottomButtonsHeight;
         // Despite its name, this value is passed as a margin below: it becomes the top margin of
         // the achievements button and the bottom margin of the user button.
         int iconSize = (int)(buttonHeightPixels * 0.40);

         changeLayoutParams(leaderboardsButton, buttonWidthPixels, buttonHeightPixels, -1, -1, -1, -1);
         changeLayoutParams(achievementsButton, buttonWidthPixels, buttonHeightPixels, iconSize, -1, -1, -1);
         changeLayoutParams(userButton, (int)(buttonWidthPixels * 0.75), buttonHeightPixels, -1, iconSize, -1, -1);
         // signInButton is null until the signed-out state first builds it, and changeLayoutParams
         // skips null views. Its top margin is 50 dp converted to pixels.
         changeLayoutParams(signInButton, buttonWidthPixels, buttonHeightPixels, convertToPixel(50), -1, -1, -1);

         int iconSizeAvailable = buttonHeightPixels;
         // Icons are matched to the full button height, not to the 40% value computed above.
         int buttonIcon = Shared.getDrawableIDBestForSize(main, "googleplayleaderboardicon_", new int[] { 52, 82, 116, 146 }, iconSizeAvailable);
         int achieveIcon = Shared.getDrawableIDBestForSize(main, "googleplayachievementicon_", new int[] { 52, 82, 116, 146 }, iconSizeAvailable);
         int userIcon = Shared.getDrawableIDBestForSize(main, "googleplaygplusicon_", new int[] { 52, 82, 116, 146 }, iconSizeAvailable);
         ImageView iconImageView;
         iconImageView = (ImageView)(googleLayout.findViewById(R.id.leaderboardsButtonIcon));
         iconImageView.setImageResource(buttonIcon);
         iconImageView = (ImageView)(googleLayout.findViewById(R.id.achievementsButtonIcon));
         iconImageView.setImageResource(achieveIcon);
         iconImageView = (ImageView)(googleLayout.findViewById(R.id.userButtonIcon));
         iconImageView.setImageResource(userIcon);

         // The Done button is 35% of the smaller screen dimension wide, anchored to the
         // bottom-right corner and inset by the spacings.
         float buttonWidth2 = minDimension * 0.35f;
         setFrame(doneButton, layoutWidth - buttonWidth2 - horizSpacing, layoutHeight - bottomButtonsHeight - vertSpacing, buttonWidth2, bottomButtonsHeight);

         googleStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, minDimension * 0.05f);

         TextView textView;
         // Label text is 45% of the button height. For example, a 100 px button gives 45 px text.
         float textSize = buttonHeightPixels * 0.45f;
         textView = (TextView)(googleLayout.findViewById(R.id.leaderboardsText));
         textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         textView = (TextView)(googleLayout.findViewById(R.id.achievementsText));
         textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         textView = (TextView)(googleLayout.findViewById(R.id.userButtonText));
         textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
         
         initialLayoutPerformed = true;
      }
      catch (Throwable tr)
      {
         Log.e("GooglePlay", "Exception", tr);
         onDoneClicked();            
      }      
   }   
   
   /**
    * Does nothing when playServices is null. Otherwise it rebuilds the screen only when the shown
    * state no longer matches whether services are available.
    */
   public void checkForSupport()
   {
      if (Solitaire.playServices != null)
      {
         boolean supported = Solitaire.playServices.isAvailable();
         if (supported && showingUnavailable)
         {
            //Switch to signed in or not signed in screen
            if (Solitaire.playServices.isConnected())
            {
               setupSignedIn();
            }
            else
            {
               //Not signed in
               setupNotSignedIn(false);
            }
         }
         else if (!supported && !showingUnavailable)
         {
            setupNoGooglePlayInstalled();
         }
      }
   }
   
   /**
    * A negative argument leaves that dimension or margin unchanged, and a null view is skipped.
    * The view's layout params must be MarginLayoutParams, or the cast throws.
    */
   private void changeLayoutParams(View view, int pW, int pH, int pMarginTop, int pMarginBottom, int pMarginLeft, int pMarginRight)
   {
      if (view != null)
      {
         ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
         if (pW >= 0)            lp.width = pW;
         if (pH >= 0)            lp.height = pH;
         if (pMarginTop >= 0)    lp.topMargin = pMarginTop;
         if (pMarginBottom >= 0) lp.bottomMargin = pMarginBottom;
         if (pMarginLeft >= 0)   lp.leftMargin = pMarginLeft;
         if (pMarginRight >= 0)  lp.rightMargin = pMarginRight;
         // Setting the params again makes the view pick up the changed values.
         view.setLayoutParams(lp);
      }      
   }
   
   
   /**
    * Builds the sign-in button on the first call and inserts it at the top of the middle layout.
    * Later calls only show and re-enable it. Then it hides the signed-in buttons, shows either the
    * failure message or the normal prompt, and grays the toolbar's Google button.
    */
   private void setupNotSignedIn(boolean pSignInFailed)
   {
      try
      {
         showingUnavailable = false;
         waitingForActivity = false;

         if (signInButton == null)
         {
            signInButton = new SignInButton(Solitaire.appInstance);
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setOnClickListener(new OnClickListener()
            {
               public void onClick(View v)
               {
                  Solitaire.setProcessKillTempTimeoutFactor(3);

                  if (Solitaire.playServices != null)
                  {
                     Solitaire.playServices.signIn();
                  }
                  // The button stays disabled, so it cannot be tapped again, until
                  // onSignInFinished reaches this method again or setupSignedIn hides it.
                  signInButton.setEnabled(false);
                  waitingForActivity = true;
               }
            });
            signInButton.setSoundEffectsEnabled(sounds);
            googleMidButtonsLayout.addView(signInButton, 0);
         }
         else
         {
            signInButton.setVisibility(View.VISIBLE);
            signInButton.setEnabled(true);
         }

         leaderboardsButton.setVisibility(View.GONE);
         achievementsButton.setVisibility(View.GONE);
         userButton.setVisibility(View.GONE);
         googleMidButtonsLayout.setVisibility(View.VISIBLE);
         googleStatusText.setVisibility(View.VISIBLE);
         if (pSignInFailed)
         {
            googleStatusText.setText(main.getString(R.string.googleplayloginfailed));
         }
         else
         {
            googleStatusText.setText(main.getString(R.string.googleplaysigninmessage));
         }
         if (Solitaire.mwview != null)
         {
            Solitaire.mwview.getToolbar().setGoogleButtonGrayedOut(true);
         }

         // Re-runs layout so the newly added button gets its size and margin.
         layoutViews();
      }
      catch (Throwable tr)
      {
         Log.e("GooglePlay", "Exception", tr);
         onDoneClicked();            
      }      
   }
   
   /**
    * Shows the signed-in buttons, fills in the player's name, attaches the launch listeners and
    * un-grays the toolbar button.
    */
   private void setupSignedIn()
   {
      try
      {
         // A hidden status text means the signed-in state is already showing, so nothing is
         // redone. The listeners and layout from the first call are kept.
         if (googleStatusText.getVisibility() == View.GONE)
         {
            //we're already signed in!
            return;
         }
         
         showingUnavailable = false;
         if (signInButton != null)
         {
            signInButton.setVisibility(View.GONE);
         }
         googleStatusText.setVisibility(View.GONE);
         leaderboardsButton.setVisibility(View.VISIBLE);
         achievementsButton.setVisibility(View.VISIBLE);
         userButton.setVisibility(View.VISIBLE);
         googleMidButtonsLayout.setVisibility(View.VISIBLE);
         leaderboardsButton.setEnabled(true);
         achievementsButton.setEnabled(true);
         userButton.setEnabled(true);

         waitingForActivity = false;
      }
      catch (Throwable tr)
      {
         Log.e("GooglePlay", "Exception", tr);
         onDoneClicked();            
      }
      
      try
      {
         // Any failure getting the player or its name falls back to a generic user label.
         googleUserText.setText(Solitaire.playServices.getPlayer().getDisplayName());
      }
      catch (Throwable tr)
      {
         googleUserText.setText(main.getString(R.string.googleplayuser));
      }
      leaderboardsButton.setOnClickListener(new OnClickListener()
      {
         public void onClick(View v)
         {
            // Each of the two buttons launches its activity only while connected and when nothing
            // else is pending. It then disables itself until onGooglePlayActivityReturn. A lost
            // connection drops the screen back to the sign-in state.
            if (Solitaire.playServices != null && Solitaire.playServices.isConnected())
            {
               if (!waitingForActivity)
               {
                  Solitaire.setProcessKillTempTimeoutFactor(3);
                  Solitaire.playServices.showLeaderboards();
                  leaderboardsButton.setEnabled(false);
                  waitingForActivity = true;
               }
            }
            else
            {
               //Not logged in!
               setupNotSignedIn(false);
            }
         }
      });
      achievementsButton.setOnClickListener(new OnClickListener()
      {
         public void onClick(View v)
         {
            if (Solitaire.playServices != null && Solitaire.playServices.isConnected())
            {
               if (!waitingForActivity)
               {
                  Solitaire.setProcessKillTempTimeoutFactor(3);
                  Solitaire.playServices.showAchievements();
                  achievementsButton.setEnabled(false);
                  waitingForActivity = true;
               }
            }
            else
            {
               //Not logged in!
               setupNotSignedIn(false);
            }
         }
      });
      userButton.setOnClickListener(new OnClickListener()
      {
         public void onClick(View v)
         {
            // Unlike the other two buttons, this one does nothing when not connected, and it uses
            // factor 2 instead of 3.
            if (Solitaire.playServices != null && Solitaire.playServices.isConnected())
            {
               if (!waitingForActivity)
               {
                  Solitaire.setProcessKillTempTimeoutFactor(2);
                  Solitaire.playServices.showSettings();
                  userButton.setEnabled(false);
                  waitingForActivity = true;
               }
            }
         }
      });

      if (Solitaire.mwview != null && Solitaire.mwview.getToolbar() != null)
      {
         Solitaire.mwview.getToolbar().setGoogleButtonGrayedOut(false);
      }

      layoutViews();
      
   }

   
   /**
    * Hands control back to main via googleDone(true). Every error path in this class also exits
    * through here.
    */
   @Override
   public void onDoneClicked()
   {
      if (main != null) main.googleDone(true);
   }

   
   /**
    * Clears the pending flag and re-enables all three signed-in buttons. Any exception is
    * swallowed.
    */
   public void onGooglePlayActivityReturn()
   {
      try
      {
         waitingForActivity = false;
         leaderboardsButton.setEnabled(true);
         achievementsButton.setEnabled(true);
         userButton.setEnabled(true);
      }
      catch (Throwable tr) {}
   }
   
   /**
    * showingUnavailable is set before the try block, so it stays true even if building the view
    * fails.
    */
   private void setupNoGooglePlayInstalled()
   {
      showingUnavailable = true;
      try
      {
         if (signInButton != null)
         {
            signInButton.setVisibility(View.GONE);
         }
         googleMidButtonsLayout.setVisibility(View.GONE);
         userButton.setVisibility(View.GONE);
         
         googleStatusText.setVisibility(View.VISIBLE);
         googleStatusText.setText(main.getString(R.string.googleplaymissing));
         
         // Gets the current status code from GooglePlayServicesUtil and shows that library's
         // matching error dialog with request code 0.
         int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Solitaire.appInstance);
         Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, Solitaire.appInstance, 0);
         Shared.showDialog(dialog);
         layoutViews();
      }
      catch (Throwable tr)
      {
         Log.e("GooglePlay", "Exception", tr);
         onDoneClicked();            
      }      
   }
   
   /**
    * The failure message appears only for a failed sign-in the user started and did not cancel. An
    * automatic failure or a user cancel shows the normal prompt instead.
    */
   public void onSignInFinished(boolean failed, boolean wasUserInitiated, boolean wasCancelledByUser)
   {
      if (failed)
      {
         setupNotSignedIn(wasUserInitiated && !wasCancelledByUser);
      }
      else
      {
         setupSignedIn();
      }
   }
   
   public void onSignOutFinished()
   {
      setupNotSignedIn(false);
   }
   
   /**
    * Inverse of convertToPixel.
    */
   private float convertToDp(float pPixel)
   {
      return pPixel / density;
   }
   
   /**
    * For example, 50 dp at density 2.0 rounds to 100 px.
    */
   private int convertToPixel(float pDP)
   {
      return Math.round(pDP * density);
   }
   
   private void setDensity()
   {
      DisplayMetrics metrics = new DisplayMetrics();
      main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // densityDpi divided by DENSITY_DEFAULT (160). For example, 320 dpi gives 2.0.
      density = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
   }
}
