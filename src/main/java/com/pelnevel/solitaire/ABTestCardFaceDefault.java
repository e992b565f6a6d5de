/*
 * Assigns each install to one of two card-face variants for an A/B test, keeps the choice in the
 * app settings and reports it through Solitaire.logEvent. initialize must run first: it loads the
 * saved variant ordinal or, on first launch, draws one from RandomSeeder slot 0 and saves it.
 * useNewCardFace answers from the in-memory variant and falls back to the saved setting if
 * initialize failed, and logDeviceType adds a phone or tablet event only during that first launch.
 */
package com.pelnevel.solitaire;

import android.util.Log;

import com.pelnevel.sfl.common.RandomSeeder;

public class ABTestCardFaceDefault {
  private static final int RANDOM_SEEDER_INDEX = 0;  
  private static final String VARIANT_PREF_KEY = "ABVariant_CardFaceDefault";
  
  private static final String EVENT_NAME_PREFIX = "LargePrint_AB_";
  private static final String EVENT_NAME_PHONE_SUFFIX = "_phone";
  private static final String EVENT_NAME_TABLET_SUFFIX = "_tablet";
  private static final String EVENT_NAME_FAILED_SEED = "LargePrint_AB_FailedSeed_OldCards";
  
  /**
   * Set by initialize; stays null if it threw, which getBehavioralVariant and getUserVariantString
   * check for.
   */
  private static CardFaceVariant userVariant = null;  
  /**
   * True only in the process that first assigned and stored a variant.
   */
  private static boolean firstInit = false;
  
  public static void initialize() {       
    try {
      int intUserVariant = Solitaire.settings.getInt(VARIANT_PREF_KEY, -1);
      
      Log.i("ABTestCardFaceDefault", "Saved user variant = " + intUserVariant);
      
      // -1 is the default when nothing is stored, so any non-negative value is treated as a saved
      // ordinal.
      if(intUserVariant >= 0) {
        userVariant = CardFaceVariant.values()[intUserVariant];
      }
      else {
        firstInit = true;
        
        userVariant = CardFaceVariant.getRandom();
        Solitaire.settings.edit().putInt(VARIANT_PREF_KEY, userVariant.ordinal()).apply(); 
        
        //Flurry
        String eventName;
        // An unseeded RandomSeeder makes getRandom return V1, so that case gets its own event name
        // rather than "LargePrint_AB_OldCards".
        if(RandomSeeder.isSeeded())
          eventName = EVENT_NAME_PREFIX + userVariant.toString();
        else
          eventName = EVENT_NAME_FAILED_SEED;
        
        Solitaire.logEvent(eventName);
        Log.i("ABTestCardFaceDefault", "Flurry event name = " +  eventName);
        Log.i("ABTestCardFaceDefault", "New user variant = " + userVariant.toString());
      }     
      
    } catch (Throwable t) {
      Log.e("ABTestCardFaceDefault", "Exception", t);
    }   
  }
  
  private static CardFaceVariant getBehavioralVariant() {
    CardFaceVariant activeVariant = null;  
    
    if (userVariant != null) { //Initialize() worked     
      activeVariant = userVariant;
    }
    else { //Initialize() failed      
      // With no saved value this falls back to V1, i.e. the old card faces.
      int savedUserVariant = Solitaire.settings.getInt(VARIANT_PREF_KEY, CardFaceVariant.V1.ordinal());     
      activeVariant = CardFaceVariant.values()[savedUserVariant];
    }   
    
     
    return activeVariant;
  }  
  
  public static boolean useNewCardFace() {    
    return getBehavioralVariant() == CardFaceVariant.V2;
  }
  
  public static void logDeviceType(boolean isTablet) {
    if(!firstInit) //Log only on the first launch
      return;
    
    String eventName = EVENT_NAME_PREFIX + ABTestCardFaceDefault.getUserVariantString();        
    // Produces names such as "LargePrint_AB_NewCards_tablet".
    eventName += isTablet? EVENT_NAME_TABLET_SUFFIX : EVENT_NAME_PHONE_SUFFIX;
    
    Solitaire.logEvent(eventName); //TODO: Is this fine to call on the Android.UI thread?
    Log.i("ABTestCardFaceDefault", "Flurry event name = " +  eventName);
    
  }
  
  public static String getUserVariantString() {
    // Empty string when initialize did not set a variant.
    return userVariant != null? userVariant.toString() : "";
  }
  
  //******************************************************************
  
  private enum CardFaceVariant {
    V1, V2;
    
    private static String [] VARIANT_NAMES = new String[] { "OldCards", "NewCards" };
    /**
     * Shares of the range, walked in enum order; they sum to 1.
     */
    private static double [] VARIANT_PERCENTS = new double[] { .5, .5 };
    
    public static CardFaceVariant getRandom() {
      CardFaceVariant retVal = null;
      
      if (RandomSeeder.isSeeded()) {
        // Walks cumulative shares: 0.7 is not below 0.5, drops to 0.2 after subtracting, and then
        // picks V2; a value of 1 or more falls through to the last variant.
        double random = Math.abs(RandomSeeder.getValue(RANDOM_SEEDER_INDEX));
        
        for (int i = 0; i < CardFaceVariant.values().length; i++) {
          if (random < VARIANT_PERCENTS[i]) {
            retVal = CardFaceVariant.values()[i];
            break;
          }
          else {
            random -= VARIANT_PERCENTS[i];
          }
        }
        
        // If for some reason we didn't return from the loop, just return the last variant
        if (retVal == null)
          retVal = CardFaceVariant.values()[CardFaceVariant.values().length - 1];
      }
      else
        retVal = CardFaceVariant.values()[0];
      
      return retVal;
    }
    
    @Override
    public String toString() {
      // Looks up the display name by ordinal, so VARIANT_NAMES must stay parallel to the enum
      // order.
      return VARIANT_NAMES[this.ordinal()];
    }
  }
}
