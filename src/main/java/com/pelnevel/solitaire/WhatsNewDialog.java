/*
 * Builds a non-cancellable announcement dialog from the whatsnew layout and sizes it to the
 * display. The constructor inflates the layout and calls onSizeChanged, which looks up the views,
 * scales the panel, text and shadows, wires the link and theme-preview buttons and schedules a
 * check that shows the scroll hint only when needed. Any failure during that setup closes the
 * dialog through MWView.dismissWhatsNew. Callers can afterwards read clickedPreview() and
 * openedFromSettings() to learn how it was used.
 */
package com.pelnevel.solitaire;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnevel.sfl.common.CalendarRanges;

public class WhatsNewDialog extends Dialog {

    private ImageView whatsNewThemesImage;
    private TextView whatsNewText;
    private ScrollView scrollView;
    private LinearLayout innerLayout;
    private RelativeLayout layout;
    private Button doneButton;
    
    private TextView whatsNewTitleThemes;
    private TextView whatsNewTextThemes;
    private Button themesButton;
    
    private ImageView whatsNewFacebookImage;
    private TextView whatsNewTitleFacebook;
    private TextView whatsNewTextFacebook;
    private Button facebookButton;
    
    private TextView whatsNewScrollText;
    
    /**
     * Set only by the theme-preview button, just before it clicks the done button.
     */
    private boolean clickedPreview;
    
    /**
     * Supplied by the caller and only reported back through openedFromSettings().
     */
    private boolean openedFromSettings;
    
    public boolean openedFromSettings() {
        return this.openedFromSettings;
    }
    
    public WhatsNewDialog(Context context, int displayWidth, int displayHeight, boolean openedFromSettings) {
        super(context, R.style.ThemeCustomDialog);
        this.openedFromSettings = openedFromSettings;
        
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // requestWindowFeature must run before setContentView, hence this order; a failure is
        // swallowed so the dialog still opens, only with its title bar.
        try {
            // Remove the title bar from the dialog if we can.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable t) {
            // Ignore and carry on
        }
        setContentView(R.layout.whatsnew);
        // onSizeChanged looks views up by id, so it must follow setContentView.
        onSizeChanged(displayWidth, displayHeight);
    }
    
    public void onBackPressed()
    {
        // With setCancelable(false) the base call does not close the dialog, so the back key
        // relies on MWView.dismissWhatsNew.
        super.onBackPressed();
        MWView.dismissWhatsNew();
    }

    @Override
    public void show() {
        super.show();
        // Nothing to do here
    }
    
    public void onSizeChanged(int w, int h) {
        try {
        
            scrollView = (ScrollView) findViewById(R.id.ScrollViewWhatsNew);
            innerLayout = (LinearLayout) findViewById(R.id.whatsNewInnerLayout);
            layout = (RelativeLayout) findViewById(R.id.WhatsNewRelativeLayout);
            
            whatsNewText = (TextView) findViewById(R.id.whatsNewText);

            whatsNewThemesImage = (ImageView) findViewById(R.id.whatsNewThemesImage);
            whatsNewTitleThemes = (TextView) findViewById(R.id.whatsNewThemesTitleText);
            whatsNewTextThemes = (TextView) findViewById(R.id.whatsNewThemesText);
            
            whatsNewFacebookImage = (ImageView) findViewById(R.id.whatsNewFacebookImage);
            whatsNewTitleFacebook = (TextView) findViewById(R.id.whatsNewFacebookTitleText);
            whatsNewTextFacebook = (TextView) findViewById(R.id.whatsNewFacebookText);
        
            doneButton = (Button) findViewById(R.id.whatsNewDoneButton);
            themesButton = (Button) findViewById(R.id.whatsNewThemesButton);
            facebookButton = (Button) findViewById(R.id.whatsNewFacebookButton);
            whatsNewScrollText = (TextView) findViewById(R.id.whatsNewScroll);
    
            double whatsNewPercentage = 0.85;
            double diagonal = Solitaire.calculateScreenDiagonal();
            
            // Displays over 7 inches diagonal get a panel at 70% of the screen instead of 85%.
            if (diagonal > 7.0) {
                whatsNewPercentage = 0.70;
            
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) doneButton.getLayoutParams();
                // A 15 px margin scaled by height against 1280 and rounded: h of 1920 gives 22.5 +
                // 0.5, cast to 23.
                lp.bottomMargin = (int) (15.0 * (h / 1280.0) + 0.5);
                doneButton.setLayoutParams(lp);
            }
         
            
            // For example 1080 by 1920 at 85% gives 918 by 1632; the casts truncate.
            final int whatsNewWidth = (int)(w * whatsNewPercentage);
            final int whatsNewHeight = (int)(h * whatsNewPercentage);
            
            layout.getLayoutParams().height = whatsNewHeight;
            layout.getLayoutParams().width = whatsNewWidth;
            layout.requestLayout();
            
            // Reserves 1.5 times the done button's height under the scroll view, which gets the
            // panel height minus this amount.
            final int buttonHeight = (int) (doneButton.getLayoutParams().height * 1.5);
            
            float titleSizePercentage = 1.25f;
            float bodySize = MWView.labelTextSize();
            // With a body size of 12, titles and buttons get 15 dip and the main text 1.75 × 12 =
            // 21 dip; body paragraphs use sp so they follow the user's font scale.
            float titleSize = bodySize * titleSizePercentage;

            whatsNewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 1.75f * bodySize);
            
            whatsNewTitleThemes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            whatsNewTextThemes.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
            
            themesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            
            whatsNewTitleFacebook.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            whatsNewTextFacebook.setTextSize(TypedValue.COMPLEX_UNIT_SP, bodySize);
            
            facebookButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
            
            final View.OnClickListener facebookOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The image and the button share this listener; the activity is started from
                    // the application-wide Solitaire.appInstance, then the event is logged.
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE_URL));
                    Solitaire.appInstance.startActivity(facebookIntent);
                    
                    Solitaire.logEvent("WhatsNewFacebook");
                }
            };
            
            whatsNewFacebookImage.setOnClickListener(facebookOnClickListener);
            
            // Called after setTextSize, so the button width is measured with the new text size.
            setupDeepLinkButton(facebookButton, facebookOnClickListener);

            setupDeepLinkButton(themesButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // Fall is the fallback when no calendar range matches today.
                    int bgIndex = ImageManager.BG_FALL;
                    int cardBackIndex = ImageManager.CB_FALL;
                    String theme = "Fall";
                    
                    // Ranges are tried in order and the first match wins, so where they overlap
                    // SUMMER_GAMES takes precedence over SUMMER.
                    if(CalendarRanges.SUMMER_GAMES.isTodayInRange()) {
                        bgIndex = ImageManager.BG_SPORTS;
                        cardBackIndex = ImageManager.CB_SPORTS;
                        theme = "Sports";
                    } else if(CalendarRanges.SUMMER.isTodayInRange()) {
                        bgIndex = ImageManager.BG_SUMMER;
                        cardBackIndex = ImageManager.CB_SUMMER;
                        theme = "Summer";
                    } else if(CalendarRanges.FALL.isTodayInRange()) {
                        bgIndex = ImageManager.BG_FALL;
                        cardBackIndex = ImageManager.CB_FALL;
                        theme = "Fall";
                    } else if(CalendarRanges.HALLOWEEN.isTodayInRange()) {
                        bgIndex = ImageManager.BG_HALLOWEEN;
                        cardBackIndex = ImageManager.CB_HALLOWEEN;
                        theme = "Halloween";
                    } else if(CalendarRanges.WINTER.isTodayInRange()) {
                        bgIndex = ImageManager.BG_WINTER;
                        cardBackIndex = ImageManager.CB_WINTER;
                        theme = "Winter";
                    } else if(CalendarRanges.VALENTINES.isTodayInRange()) {
                        bgIndex = ImageManager.BG_VALENTINES_DAY;
                        cardBackIndex = ImageManager.CB_VALENTINES_DAY;
                        theme = "Valentines";
                    }
                    PreviewScreen.show(bgIndex, cardBackIndex, theme, false);
                    
                    Solitaire.logEvent("WhatsNewThemePreview");
                    
                    // Set before performClick so whatever handles the done click can already see
                    // it through clickedPreview().
                    clickedPreview = true;
                    doneButton.performClick();
                }
            });
            
            float density = (float) Solitaire.calculateDensity();
            
            // Shadow geometry scales with density: at 2.0 the radius is 2.5 px and each offset 3
            // px, in black at 170 of 255 alpha.
            float shadowRadius = 1.25f * density;
            float shadowDx = 1.5f * density;
            float shadowDy = 1.5f * density;
            int shadowColor = Color.argb(170, 0, 0, 0);
            
            whatsNewText.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            whatsNewTitleThemes.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            whatsNewTitleFacebook.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
            
            scrollView.setLayoutParams(new RelativeLayout.LayoutParams(whatsNewWidth, whatsNewHeight - buttonHeight));
            
            // Posted rather than run inline, because getHeight reports 0 until the views have been
            // laid out.
            final Runnable viewFinder = new Runnable() {
                @Override
                public void run()
                {
                    whatsNewScrollText.setVisibility(scrollView.getHeight() >= innerLayout.getHeight() ? View.INVISIBLE : View.VISIBLE);
                }
            };
            
            // Show the scroll hint only when the content is taller than the scroll view
            scrollView.postDelayed(viewFinder, 0);
            
        } catch (Throwable t) {
            // Any failure, such as a view id not found in the layout, closes the dialog instead of
            // leaving it half built.
            MWView.dismissWhatsNew();
        }
    }
   
    private void setupDeepLinkButton(Button button, View.OnClickListener onClickListener)
    {
        float preferredSize = button.getPaint().getTextSize();
        // Width is the label width plus 1.25 text sizes on each side: a 40 px text size and 200 px
        // label give 200 + 2 × 50 = 300.
        float padding = preferredSize * 1.25f;
        int width = Math.round(button.getPaint().measureText(button.getText().toString()) + padding * 2.0f);
        
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width = width;
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(onClickListener);
    }

    public boolean clickedPreview() {
        return clickedPreview;
    }
    
    /**
     * Opened through an ACTION_VIEW intent by the listener shared by the image and its button.
     */
    private static final String FACEBOOK_PAGE_URL = "https://social.example/cardgamepage/?utm_source=Solitaire%20-%20What's%20New%20-%20Android&utm_medium=What's%20New&utm_campaign=Solitaire%20-%20What's%20New%20-%20Android";
}
