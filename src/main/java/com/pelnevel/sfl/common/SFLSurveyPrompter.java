/*
 * Decides whether to show a survey invitation popup and keeps the prompt history in persistent
 * storage. init loads the saved history and must run before attemptShowSurveyPrompt.
 * attemptShowSurveyPrompt checks a chain of conditions in order: ad parameters, network, survey
 * URL, whether the survey was taken, device language, prompt count, days waited, the animations
 * prompt and the app version. If all pass, it shows the popup and saves the new count and time.
 * The popup's take-survey button opens the survey activity and marks the survey taken, while the
 * other button only logs an event.
 */
package com.pelnevel.sfl.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.pelnevel.advertising.AdParams2;

import java.util.List;

public class SFLSurveyPrompter
{
	private static SFLSurveyPrompter self = null;

	private static final int SURVEY_MIN_DAYS_DEFAULT = 3;
	private static final int SURVEY_MAX_PROMPTS_DEFAULT = 2;
	private static final int SURVEY_MIN_DAYS_ANIMATIONS_PROMPT_DEFAULT = 1;

	private static final String LAST_SURVEY_URL_KEY			= "lastSurveyUrl";
	private static final String LAST_SURVEY_PROMPT_TIME		= "lastSurveyPromptTime";
	private static final String CURR_SURVEY_TIMES_PROMPTED	= "currSurveyTimesPrompted";
	private static final String CURR_SURVEY_TAKEN			= "currSurveyTaken";

	private long currVersionFirstRunTime;
	private String lastSurveyUrl;
	private long lastSurveyPromptTime;
	private int currSurveyTimesPrompted;
	private boolean currSurveyTaken;
	private SFLPopupMessageBox surveyPromptView;

	/**
	 * Synchronized so that concurrent first calls still create only one shared instance.
	 */
	public static synchronized SFLSurveyPrompter instance()
	{
		if(self == null)
		{
			self = new SFLSurveyPrompter();
		}
		return self;
	}

	/**
	 * Until this runs, the fields keep their Java defaults. The timestamp is in epoch
	 * milliseconds, so it compares directly with System.currentTimeMillis.
	 */
	public void init(long currVersionFirstRunTime)
	{
		this.currVersionFirstRunTime = currVersionFirstRunTime;
		lastSurveyUrl = SFLStorageManager.instance().getString(LAST_SURVEY_URL_KEY, null);
		lastSurveyPromptTime = SFLStorageManager.instance().getLong(LAST_SURVEY_PROMPT_TIME, 0L);
		currSurveyTimesPrompted = SFLStorageManager.instance().getInt(CURR_SURVEY_TIMES_PROMPTED, 0);
		currSurveyTaken = SFLStorageManager.instance().getBoolean(CURR_SURVEY_TAKEN, false);
	}

	/**
	 * Writes all four history fields in one chained edit that ends in a single commit.
	 */
	private void saveData()
	{
		SFLStorageManager.instance()
			.putString(LAST_SURVEY_URL_KEY, lastSurveyUrl)
			.putLong(LAST_SURVEY_PROMPT_TIME, lastSurveyPromptTime)
			.putInt(CURR_SURVEY_TIMES_PROMPTED, currSurveyTimesPrompted)
			.putBoolean(CURR_SURVEY_TAKEN, currSurveyTaken)
			.commit();
	}

	public boolean attemptShowSurveyPrompt(long animationsPromptShownTime)
	{
		AdParams2 adParams = SFLApp.getAdParams();
		if(adParams == null)
		{
			return false;
		}

		if(!Shared.isNetworkAvailable())
		{
			return false;
		}

		final String surveyUrl = adParams.getString("surveyUrl", "https://www.surveymonkey.com/r/BLMKLB6");
		if(surveyUrl == null)
		{
			return false;
		}

		// a new survey URL resets the prompt history
		if(lastSurveyUrl == null || !lastSurveyUrl.equals(surveyUrl))
		{
			lastSurveyUrl = surveyUrl;
			currSurveyTimesPrompted = 0;
			currSurveyTaken = false;
			saveData();
		}

		if(currSurveyTaken)
		{
			return false;
		}

		if(!DeviceLanguage.isEnglish()) // only prompt on English-language devices
		{
			return false;
		}

		int maxPrompts = adParams.getInt("surveyMaxPrompts", SURVEY_MAX_PROMPTS_DEFAULT);
		// With the default of 2, a third call for the same URL stops here.
		if(currSurveyTimesPrompted >= maxPrompts)
		{
			return false;
		}

		int minDays = adParams.getInt("surveyMinDays", SURVEY_MIN_DAYS_DEFAULT);
		// The wait counts from the later of the version's first run and the last prompt. For
		// example, with minDays 3, a first run on day 0 and a prompt on day 5, the next prompt can
		// come on day 8.
		long lastPromptTime = Math.max(currVersionFirstRunTime, lastSurveyPromptTime);
		if(System.currentTimeMillis() - lastPromptTime < Shared.MILLIS_IN_A_DAY * minDays)
		{
			return false;
		}

		int minDaysAnimationPrompt = adParams.getInt("surveyMinDaysAnimPrompt", SURVEY_MIN_DAYS_ANIMATIONS_PROMPT_DEFAULT);
		// A value of zero or less turns this condition off. Otherwise the animations prompt must
		// have been shown (a time above 0) at least that many days ago.
		if(minDaysAnimationPrompt > 0)
		{
			if(animationsPromptShownTime <= 0L)
			{
				return false;
			}
			if(System.currentTimeMillis() - animationsPromptShownTime < Shared.MILLIS_IN_A_DAY * minDaysAnimationPrompt)
			{
				return false;
			}
		}

		// if a version list is given, only prompt on those app versions
		List<String> appVersions = adParams.getArray("surveyAppVersions");
		// A missing or empty list lets every app version through.
		if((appVersions != null) && !appVersions.isEmpty())
		{
			boolean found = false;
			PackageInfo pi = Shared.getPackageInfo(SFLApp.getContext());
			// Without package info, found stays false and no prompt is shown.
			if(pi != null)
			{
				for(String s : appVersions)
				{
					if(s.equals(pi.versionName))
					{
						found = true;
						break;
					}
				}
			}
			if(!found)
			{
				return false;
			}
		}

		// The count and time are updated as soon as the popup is shown, so a declined prompt still
		// counts toward maxPrompts.
		showSurveyPrompt(surveyUrl);
		currSurveyTimesPrompted++;
		lastSurveyPromptTime = System.currentTimeMillis();
		saveData();
		return true;
	}

	public boolean isSurveyPromptShowing()
	{
		// Stays null until the first prompt is built.
		return surveyPromptView != null && surveyPromptView.isShown();
	}

	private void showSurveyPrompt(final String surveyUrl)
	{
		surveyPromptView = new SFLPopupMessageBox.Builder(SFLApp.getContext())
			.setMessage(SFLApp.Resource.STRING_SURVEY_PROMPT_TEXT.getID())
			.setIconFancyPants("img_popup_icon_messagebox_survey_")
			.setButton1(SFLApp.Resource.STRING_NO_THANKS.getID(), new Runnable()
				{
					@Override
					public void run()
					{
						SFLApp.logEvent("SurveyNo");
					}
				})
			.setButton2(SFLApp.Resource.STRING_TAKE_SURVEY.getID(), new Runnable()
				{
					@Override
					public void run()
					{
						showSurvey(surveyUrl);
						SFLApp.logEvent("SurveyYes");
					}
				})
			.create();
		surveyPromptView.show();
		SFLApp.logEvent("SurveyPrompt");
	}

	private void showSurvey(String surveyUrl)
	{
		// The survey is saved as taken before the launch is tried, so a launch that throws still
		// stops later prompts; the error is only logged.
		currSurveyTaken = true;
		saveData();
		try
		{
			Intent intent = new Intent(SFLApp.getContext(), SFLSurveyActivity.class);
			intent.putExtra("SFLSurveyActivity.Url", surveyUrl);
			SFLApp.getMainActivity().startActivity(intent);
		}
		catch(Throwable t)
		{
			Log.e("SFLSurveyPrompter", "Exception", t);
		}
	}
}
