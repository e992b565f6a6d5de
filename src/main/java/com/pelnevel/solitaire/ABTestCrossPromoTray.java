/*
 * Decides whether the web cross-promotion is used, from either a final variant chosen by the test
 * state or a per-user A/B variant. initialize reads the test state from ad parameters, lets URL
 * launch parameters override both state and user variant, and stores a chosen variant once the
 * state leaves the running phase; while none is chosen it loads, or randomly assigns and stores,
 * the user variant. The resulting static fields feed useWebCrossPromo, with the chosen variant
 * taking precedence over the user variant and V1 as the default, and swapVariant flips whichever
 * are set.
 */
package com.pelnevel.solitaire;

import android.util.Log;

import com.pelnevel.sfl.common.RandomSeeder;

import java.util.Map;

public class ABTestCrossPromoTray {
  private static final int DEFAULT_TEST_STATE_VALUE = 0;
  private static final int RANDOM_SEEDER_INDEX = 1;
  private static final String VARIANT_PREF_KEY = "ABVariant_CrossPromoTray";
  private static final String VARIANT_CHOSEN_PREF_KEY = "ABVariantChosen_CrossPromoTray";
  
  private static final String EVENT_NAME_PREFIX = "CrossPromo_AB_";
  private static final String EVENT_NAME_FAILED_SEED = "CrossPromo_AB_FailedSeed_V1";
  
  /**
   * Keys read from Solitaire.getUrlLaunchParametersMap to force the user variant or the test
   * state.
   */
  public static final String URL_LAUNCH_FORCE_VARIANT_KEY = "abvariant_crosspromo";
  public static final String URL_LAUNCH_FORCE_STATE_KEY = "abstate_crosspromo";
  private static final String TEST_STATE_ADPARAM_KEY = "ABCrossPromo";
  
  /**
   * Test states: 0 means the test is still running and users keep their own variant; 1 and 2 fix
   * everyone to V1 or V2.
   */
  private static final int TEST_STATE_RUNNING = 0;
  private static final int TEST_STATE_V1_CHOSEN = 1;
  private static final int TEST_STATE_V2_CHOSEN = 2;
  
  private static CrossPromoVariant userVariant = null;
  /**
   * Set only when a chosen variant is stored or derived; while it is set, userVariant is left null
   * by initialize.
   */
  private static CrossPromoVariant chosenVariant = null;   
  
  public static void initialize() {       
    try {
      Map<String, String> params = Solitaire.getUrlLaunchParametersMap();
      
      // Get the test state
      int testState = DEFAULT_TEST_STATE_VALUE;      
      if (Solitaire.getAdParams() != null)
        testState = Solitaire.getAdParams().getInt(TEST_STATE_ADPARAM_KEY, DEFAULT_TEST_STATE_VALUE);
      // A URL override wins over the ad parameter; an unparsable value becomes 0, the running
      // state.
      if (params != null && params.containsKey(URL_LAUNCH_FORCE_STATE_KEY))
        testState = getIntFromUrlLaunchParameter(params, URL_LAUNCH_FORCE_STATE_KEY);
      
      // Get the saved chosen variant
      int intChosenVariant = Solitaire.settings.getInt(VARIANT_CHOSEN_PREF_KEY, -1);
      // Logged one-based, so a stored ordinal 0 appears as 1 and "none" as 0.
      Log.i("ABTestProgression", "Saved chosen variant = " + (intChosenVariant + 1));
      
      // If the saved chosen variant is NOT valid AND not test phase...
      if (intChosenVariant < 0 && testState != DEFAULT_TEST_STATE_VALUE) {
        intChosenVariant = chosenTestStateToIntVariant(testState);
        // Once stored, the chosen variant is reused on later launches even if the test state
        // changes.
        Solitaire.settings.edit().putInt(VARIANT_CHOSEN_PREF_KEY, intChosenVariant).apply();
        
        Log.i("ABTestProgression", "New chosen variant = " + (intChosenVariant + 1));
      }
      
      // Chosen variant set?
      if (intChosenVariant >= 0) {
        chosenVariant = CrossPromoVariant.values()[intChosenVariant];
      }
      else {
        // Chosen variant not set, assign user variant...
        
        int intUserVariant = Solitaire.settings.getInt(VARIANT_PREF_KEY, -1);
        
        Log.i("ABCrossPromoTray", "Saved user variant = " + intUserVariant);
        
        // Test override
        if (params != null && params.containsKey(URL_LAUNCH_FORCE_VARIANT_KEY))
          intUserVariant = getIntFromUrlLaunchParameter(params, URL_LAUNCH_FORCE_VARIANT_KEY);
        
        // A forced value from the URL is used for this run but, unlike a random draw, is not
        // written back to settings.
        if (intUserVariant >= 0) { // Already have a saved variant, use it
          userVariant = CrossPromoVariant.values()[intUserVariant];
        }
        else { // First time... assign a random variant and store it
          userVariant = CrossPromoVariant.getRandom();   
          Solitaire.settings.edit().putInt(VARIANT_PREF_KEY, userVariant.ordinal()).apply();

          // Flurry
          String eventName;
          if (RandomSeeder.isSeeded())
            eventName = EVENT_NAME_PREFIX + userVariant.toString();
          else
            eventName = EVENT_NAME_FAILED_SEED;
          Solitaire.logEvent(eventName);
          
          Log.i("ABCrossPromoTray", "Flurry event name = " +  eventName);
          
          Log.i("ABCrossPromoTray", "New user variant = " + userVariant.toString());
        }
      }     
      
    } catch (Throwable t) {
      Log.e("ABCrossPromoTray", "Exception", t);
    }   
  }
  
  private static int getIntFromUrlLaunchParameter(Map<String, String> params, String key) {
    // 0 is returned when the key's value is missing or not a number, which means V1 or the running
    // state.
    int result = 0;
    try {
      result = Integer.parseInt(params.get(key));
    }
    catch (Throwable t) { /** @note Intentional No-Op **/ }    
    return result;
  }
  
  private static int chosenTestStateToIntVariant(int state) {
    int result = -1;
    
    switch (state) {
      // Any state other than 2, including unknown values, maps to V1.
      case TEST_STATE_RUNNING: case TEST_STATE_V1_CHOSEN: default: result = CrossPromoVariant.V1.ordinal(); break;
      case TEST_STATE_V2_CHOSEN: result = CrossPromoVariant.V2.ordinal(); break;
    }
    
    return result;
  }
  
  private static CrossPromoVariant getBehavioralVariant() {   
    // Precedence is chosen variant, then user variant, then V1 when initialize set neither.
    return chosenVariant != null? chosenVariant : (userVariant != null? userVariant : CrossPromoVariant.V1);
  }  
  
  public static boolean useWebCrossPromo() {    
    return getBehavioralVariant() == CrossPromoVariant.V2;
  }
  
  public static void swapVariant() {
    // Each non-null variant is flipped independently; neither is persisted, so the next initialize
    // reloads the stored values.
    if (chosenVariant != null)
      chosenVariant = (chosenVariant.ordinal() == 0) ? CrossPromoVariant.V2 : CrossPromoVariant.V1;
    if (userVariant != null) 
      userVariant = (userVariant.ordinal() == 0) ? CrossPromoVariant.V2 : CrossPromoVariant.V1;
  }
  
  //******************************************************************
  
  private enum CrossPromoVariant {
    /** /!\ DO NOT! /!\ change the order of this list **/
    V1, V2;
    
    private static String [] VARIANT_NAMES = new String[] { "V1", "V2" };
    /**
     * Shares of the range, walked in enum order; they sum to 1. Stored settings hold ordinals,
     * which is why the enum order must not change.
     */
    private static double [] VARIANT_PERCENTS = new double[] { .5, .5 };
    
    public static CrossPromoVariant getRandom() {
      CrossPromoVariant retVal = null;
      
      if (RandomSeeder.isSeeded()) {
        // Walks cumulative shares: 0.3 picks V1, 0.7 drops to 0.2 and picks V2, and 1 or more
        // falls through to the last variant; an unseeded RandomSeeder always yields V1.
        double random = Math.abs(RandomSeeder.getValue(RANDOM_SEEDER_INDEX));
        
        for (int i = 0; i < CrossPromoVariant.values().length; i++) {
          if (random < VARIANT_PERCENTS[i]) {
            retVal = CrossPromoVariant.values()[i];
            break;
          }
          else {
            random -= VARIANT_PERCENTS[i];
          }
        }
        
        // If for some reason we didn't return from the loop, just return the last variant
        if (retVal == null)
          retVal = CrossPromoVariant.values()[CrossPromoVariant.values().length - 1];
      }
      else
        retVal = CrossPromoVariant.values()[0];
      
      return retVal;
    }
    
    @Override
    public String toString() {
      // Display names come from VARIANT_NAMES by ordinal, giving event names such as
      // "CrossPromo_AB_V2".
      return VARIANT_NAMES[this.ordinal()];
    }
  }
}
