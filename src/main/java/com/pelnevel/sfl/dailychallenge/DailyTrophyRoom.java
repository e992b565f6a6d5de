/*
 * Shows the daily-challenge trophy room as a full-screen popup with a grid of monthly trophy
 * cells. The constructor opens the popup and builds one cell per archived month, with year cells
 * between years and EMPTY cells to fill three rows. layoutViews then places the cells in a
 * three-column grid and moves a glow and the detail panel to the selected cell. Tapping a trophy
 * cell changes the selection and runs layoutViews again. A month's trophy comes only from its
 * solved-day count, checked against 10, 20 and the month's length. The delayingDismiss flag makes
 * the next dismiss() call do nothing.
 */
package com.pelnevel.sfl.dailychallenge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive.MonthArchive;
import com.pelnevel.solitaire.Solitaire;
import com.pelnevel.ui.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailyTrophyRoom extends DailyStyleScreen {
	
	public static enum TrophyType {
		NONE, BRONZE, SILVER, GOLD;
		
		/**
		 * Steps one level up but stops at GOLD: BRONZE gives SILVER, SILVER gives GOLD, and GOLD
		 * gives GOLD again.
		 */
		public TrophyType getNextBetterTrophy() {
			TrophyType[] values = TrophyType.values();
			int nextTrophyIndex = Math.min(this.ordinal() + 1, TrophyType.GOLD.ordinal());
			
			return values[nextTrophyIndex];
		}
	}
	
	/**
	 * Static, so each new room overwrites the context that every instance sees.
	 */
	static Context mContext;
	/**
	 * Number of columns of trophies.
	 */
	private static final int NUM_TROPHY_COLUMNS = 3;
	private static final int MIN_TROPHY_ROWS = 3;
	/**
	 * Gold has no constant here because it needs every day of the month, which getTrophyForMonth
	 * reads from Shared.getNumDaysInMonth.
	 */
	public static final int NUM_SOLVED_FOR_BRONZE = 10;
	public static final int NUM_SOLVED_FOR_SILVER = 20;

	/**
	 * Frame bitmaps are loaded again for each room in initViews, while the four trophy bitmaps
	 * below are static and load lazily once in getBitmapForTrophy.
	 */
	private Bitmap goldFrameBitmap;
	private Bitmap grayFrameBitmap;
	private static Bitmap bronzeTrophyBitmap;
	private static Bitmap silverTrophyBitmap;
	private static Bitmap goldTrophyBitmap;
	private static Bitmap noTrophyBitmap;

	private TextView trophyDetailMonthLabel;
	private TextView trophyDetailExtrasLabel;
	private ImageView trophyDetailTrophyImage;

	LayoutInflater mInflater;

	protected View conentView;

	private ImageButton calendarButton;
	private ImageButton mInfoButton;

	private ImageButton doneButton;

	private AbsoluteLayout trophyAbsLayout;
	private ImageView trophyGlowFG;
	/**
	 * Stays null when the archive has no months; otherwise it points to a TROPHY cell, because
	 * only those cells get a click listener.
	 */
	private TrophyView currTrophyViewSelected;

	private List<TrophyView> trophyViews;
	private DailyCalendar dailyCalendar;
	
	private boolean delayingDismiss = false;

	/**
	 * Always false, so only the SFLApp branches run.
	 */
	private boolean isDebug() {
		return false;
	}

	/**
	 * The inflater and context must be set before initViews, because initPopupWindow inflates with
	 * mInflater; layoutViews needs the trophyViews and trophyAbsLayout that initViews creates.
	 */
	public DailyTrophyRoom(DailyCalendar calendar, boolean firstTimeViewing) {
		dailyCalendar = calendar;

		if (isDebug()) {
			mInflater = (LayoutInflater) Solitaire.appInstance
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			mContext = Solitaire.appInstance;
		} else {
			mInflater = (LayoutInflater) SFLApp.getContext().getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			mContext = SFLApp.getContext();
		}

		initViews();
		layoutViews();
		
		// The tutorial opens on top of the room that is already showing.
		if (firstTimeViewing) {
			onInfoButtonClicked();
		}
	}
	
	
	/**
	 * Makes a popup that fills the screen, inflates the room layout into it and shows it centred
	 * over the main activity's decor view.
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow();
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.update();
	
		conentView = mInflater.inflate(VGResourceHelper
				.getLayoutId("nd6_daily_trophy_room"), null);
		popupWindow.setContentView(conentView);
		
		// The enter animation is set on the background view before the window is shown, so it
		// plays when the popup appears.
		conentView.findViewById(VGResourceHelper.getId("nd3_daily_bg")).setAnimation(
				AnimationUtils.loadAnimation(Solitaire.appInstance, VGResourceHelper
                        .getAnimId("nd_dialog_enter")));
		
		if (isDebug()) {
			popupWindow.showAtLocation(Solitaire.appInstance.contentView,
					Gravity.CENTER, 0, 0);
		} else {
			popupWindow.showAtLocation(
					SFLApp.getMainActivity().getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}


	@Override
	protected void initViews() {
		// Any failure while building the views is logged, and the screen then closes through
		// dismiss(), which itself obeys delayingDismiss.
		try {
			initPopupWindow();
			
			goldFrameBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
					SFLApp.Resource.DRAWABLE_DAILY_TROPHY_FRAME_GOLD.getID());
			grayFrameBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
					SFLApp.Resource.DRAWABLE_DAILY_TROPHY_FRAME_GRAY.getID());
			
	        doneButton = (ImageButton) conentView.findViewById(VGResourceHelper.getId(
	                "nd3_daily_close_down"));
	        doneButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onDoneClicked();
				}
			});
	        
	        calendarButton = (ImageButton) conentView.findViewById(VGResourceHelper.getId(
	                "nd5_tool_btn_daily"));
	        calendarButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onCalendarClicked();
				}
			});
	        
	        //adjust scale
		    int dw = doneButton.getWidth();
			int dh = doneButton.getHeight();
			// Both buttons are compared with reference sizes scaled by AutoUtils: if a button
			// already exceeds the reference in both width and height, CENTER draws its image
			// unscaled, otherwise FIT_CENTER shrinks the image to fit.
			int rw = AutoUtils.getPercentWidthSizeBigger(282);
			int rh = AutoUtils.getPercentHeightSizeBigger(116);
			
			if (dw > rw && dh > rh) {
				doneButton.setScaleType( ScaleType.CENTER);
			} else {
				doneButton.setScaleType(ScaleType.FIT_CENTER);
			}
			
			// The calendar button has its own reference width of 198 but shares the done button's
			// reference height rh.
			if (calendarButton.getWidth() > AutoUtils.getPercentWidthSizeBigger(198) && calendarButton.getHeight() > rh) {
				calendarButton.setScaleType(ScaleType.CENTER);
			}else {
				calendarButton.setScaleType(ScaleType.FIT_CENTER);
			}
				
			mInfoButton = (ImageButton) conentView.findViewById(VGResourceHelper
					.getId("nd3_daily_info_btn"));
			mInfoButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onInfoButtonClicked();
				}
			});
			
			trophyAbsLayout = (AbsoluteLayout)conentView.findViewById(VGResourceHelper.getId("nd3_daily_content"));
			List<MonthArchive> allArchives = DailyChallengeArchive.instance().getAllMonthArchives();
			trophyViews = new ArrayList<TrophyView>();
			if (allArchives.size() > 0) {
				// The list is read from its last entry to its first. prevYear starts at 0, so the
				// first cell is never a year cell; after that, a cell showing year Y goes in front
				// of the first month of year Y met after a later year.
				int prevYear = 0;
				for (int i = allArchives.size() - 1; i >= 0; i--) {
					MonthArchive m = allArchives.get(i);
					if (m.year < prevYear) {
						addTrophy(TrophyViewType.YEAR_MARKER, m);
					}
					addTrophy(TrophyViewType.TROPHY, m);
					prevYear = m.year;
				}
				
				// The first cell added is always a TROPHY, because a year cell needs a previous
				// cell, so the detail panel starts on that month.
				currTrophyViewSelected = trophyViews.get(0);
			}
			
			// The grid always shows at least three full rows. For example, 4 views get 5 EMPTY
			// cells; 9 or more get none.
			int numTrophySpotsNeeded = NUM_TROPHY_COLUMNS * MIN_TROPHY_ROWS - trophyViews.size();
			if (numTrophySpotsNeeded > 0) {
				for (int i = 0; i < numTrophySpotsNeeded; i++) {
					addTrophy(TrophyViewType.EMPTY, null);
				}
			}
			
			// The glow goes in after every cell, so the layout draws it on top of them.
			trophyGlowFG = new ImageView(SFLApp.getContext());
			trophyGlowFG.setImageResource(VGResourceHelper.getDrawableId("nd6_trophy_glow"));
			trophyGlowFG.setScaleType(ImageView.ScaleType.FIT_XY);
			trophyAbsLayout.addView(trophyGlowFG);
			
			trophyDetailMonthLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_thisMonth_title"));
			trophyDetailExtrasLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_today_text"));
			trophyDetailTrophyImage = (ImageView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_trophy_icon"));
			
			calendarButton.setSoundEffectsEnabled(SFLApp.isSoundsEnabled());
			
		} catch (Throwable t) {
			Log.e("DailyView", "initViews()", t);
			dismiss();
		}
	}

	/**
	 * The order of trophyViews is the grid order, because layoutViews works out each cell's row
	 * and column from its index.
	 */
	private void addTrophy(TrophyViewType type, MonthArchive archive) {
		TrophyView trophy = new TrophyView(this, SFLApp.getContext());
		trophy.initViews(type, archive);
		trophyAbsLayout.addView(trophy);
		trophyViews.add(trophy);
	}

	/**
	 * One grid cell: a month trophy, a year cell or an EMPTY filler; the kind is set by initViews.
	 */
	class TrophyView extends AbsoluteLayout {


		private MonthArchive archive;

		public MonthArchive getMonthArchive() {
            return archive;
        }

        private MWRoundedView solidBackground;

		private ImageView trophyBackground;
		private TrophyViewType type;
		private MWRoundedView trophyImage;
		private TextView monthNameLabel;

		final DailyTrophyRoom trophyRoom;

		public TrophyView(DailyTrophyRoom dailyTrophyRoom, Context context) {
			super(context);
			
			trophyRoom = dailyTrophyRoom;
		}

		/**
		 * archive may be null only for EMPTY cells, and only the TROPHY and YEAR_MARKER branches
		 * read it.
		 */
		public void initViews(TrophyViewType type, MonthArchive archive) {
			this.type = type;
			this.archive = archive;

			// Only trophy cells can be clicked; the frame, trophy image and month label are added
			// in that order, so the later views draw over the frame.
			if (type == TrophyViewType.TROPHY) {
				setClickable(true); //so we can click it to see the detail
				setSoundEffectsEnabled(SFLApp.isSoundsEnabled());
				
				setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						trophyRoom.selectTrophyView(TrophyView.this);
					}
				});

				// frame background
				boolean hasTrophy = getTrophyForMonth(archive) != TrophyType.NONE;
				
				trophyBackground = new ImageView(SFLApp.getContext());
				// Any trophy, bronze included, gets the gold frame; months with no trophy get the
				// gray one.
				trophyBackground.setImageBitmap(hasTrophy ? trophyRoom.goldFrameBitmap : trophyRoom.grayFrameBitmap);
				trophyBackground.setScaleType(ImageView.ScaleType.FIT_XY);
				addView(trophyBackground);

				// trophy image
				trophyImage = new MWRoundedView(SFLApp.getContext());
				trophyImage.setClickable(false);
				trophyImage.setImage(getBitmapForMonthTrophy(archive));
				addView(trophyImage);
				
				// A month without a trophy shows a text overlay: "in progress" at a slightly
				// smaller size while the archive still lists the month as available, otherwise "no
				// trophy".
				if (!hasTrophy) {
					boolean inProgress = DailyChallengeArchive.instance()
							.isMonthAvailable(archive.year, archive.month);
					trophyImage.setTextColor(Color.WHITE);
					
					trophyImage.setTextSizePercentage(inProgress ? 0.19f : 0.21f);
					trophyImage
							.setText(inProgress ? SFLApp.Resource.STRING_IN_PROGRESS
									.getID()
									: SFLApp.Resource.STRING_NO_TROPHY.getID());
				}

				// month label
				monthNameLabel = new TextView(SFLApp.getContext());
				monthNameLabel.setText(Shared.getMonthName(archive.month,
						false));
				monthNameLabel.setIncludeFontPadding(false);
				// Each month has a fixed label colour from getTextBackgroundColorForMonth.
				monthNameLabel.setBackgroundColor(trophyRoom.getTextBackgroundColorForMonth(archive.month));
				monthNameLabel.setTextColor(Color.WHITE);
				monthNameLabel.setGravity(Gravity.CENTER);
				
				addView(monthNameLabel);
			}
			else {
				// solidBackground
				solidBackground = new MWRoundedView(SFLApp.getContext());
				solidBackground.setClickable(false);
				
				solidBackground.setRounded(10.0f, true);
				solidBackground
						.setBackgroundColor(type == TrophyViewType.EMPTY ? DailyStyleScreen.DAILY_CALENDAR_DAY_BACKGROUND
								: Color.BLACK);
				
				if (type == TrophyViewType.YEAR_MARKER) {
					solidBackground.setText(String.format("%d", archive.year));
					solidBackground.setTextSizePercentage(0.17f);
					solidBackground.setTextColor(Color.WHITE);
				}
				
				addView(solidBackground);
			}
		}

		/**
		 * @param frameSize
		 *            - trophy frame size
		 */
		public void layoutViews(float frameSize) {
			// layout our views within the bounds of our frame
			if (type == TrophyViewType.TROPHY) {
				// background image
				trophyRoom.setFrame(trophyBackground, 0.0f, 0.0f, frameSize, frameSize);

				// month label
				float labelWidth = frameSize * .79f;
				// The label is 79% wide and 14% tall, starts 76% down and is centred across. With
				// frameSize 166: width 131.14, height 23.24, x 17.43, y 126.16 and text 19.75 px.
				float labelHeight = frameSize * .14f;
				trophyRoom.setFrame(monthNameLabel, (frameSize - labelWidth) / 2,
						frameSize * 0.76f, labelWidth, labelHeight);
				monthNameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.85f);

				// trophy image
				float trophySize = frameSize * .70f;
				// The trophy is 70% of the frame, centred across and 7.5% from the top: with 166,
				// size 116.2 at x 24.9, y 12.45, so its bottom ends at 128.65 and overlaps the top
				// of the label.
				float trophyX = (frameSize - trophySize) / 2;
				float trophyY = frameSize * .075f;
				trophyRoom.setFrame(trophyImage, trophyX, trophyY, trophySize, trophySize);
			} else {
				// Non-trophy cells fill 90% of the frame and are centred: with 166, a 149.4 square
				// inset by 8.3 on every side.
				float inset = .9f;
				float newFrameSize = inset * frameSize; 
				trophyRoom.setFrame(solidBackground, 
							(frameSize - newFrameSize) / 2, 
							(frameSize - newFrameSize) / 2, 
							newFrameSize, newFrameSize);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.pelnevel.sfl.dailychallenge.DailyStyleScreen#layoutViews()
	 */
	@Override
	public void layoutViews() {
		// All sizes are AutoUtils-scaled reference values, with the horizontal spacing scaled by
		// width and the vertical spacing scaled by height.
		int trophyXOffset = AutoUtils.getPercentWidthSizeBigger(25);
		int trophyYOffset = AutoUtils.getPercentHeightSizeBigger(25);
		int trophyViewSize = AutoUtils.getPercentWidthSizeBigger(166);

		for (int i = 0; i < trophyViews.size(); i++) {


			// Cells fill rows left to right, three per row. In reference units (cell 166, gap 25,
			// left margin 12), index 4 is column 1, row 1, at x = 166 + 25 + 12 = 203 and y = 166
			// + 2·25 = 216.
			int x = i % NUM_TROPHY_COLUMNS;
			int y = i / NUM_TROPHY_COLUMNS;

			int xpox = x * trophyViewSize + x * trophyXOffset + AutoUtils.getPercentWidthSizeBigger(12);
			int ypox = y * trophyViewSize + (y + 1) * trophyYOffset;
			
			setPosition(trophyViews.get(i), xpox, ypox);
			trophyViews.get(i).layoutViews(trophyViewSize);
		}
		
		// The row count comes from the number of cells, year cells included, and is never below
		// 3. For example, 7 cells give max(3, 3) = 3 rows and 10 cells give 4.
		int ycount = Math.max(MIN_TROPHY_ROWS, ((trophyViews.size() - 1) / NUM_TROPHY_COLUMNS) + 1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) trophyAbsLayout.getLayoutParams();
		// The height counts every row plus gaps above and below the grid: three rows give 3·166 +
		// 5·25 = 623 in reference units.
		lp.height = ycount * trophyViewSize + (ycount + 2) * trophyYOffset;
		
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		trophyAbsLayout.setLayoutParams(lp);

		// With no months in the archive no cell is selected, so there is no glow or detail to show.
		if (currTrophyViewSelected == null) {
			trophyGlowFG.setVisibility(View.GONE);
			return;
		}

		//trophy glow
		AbsoluteLayout.LayoutParams lps = (AbsoluteLayout.LayoutParams) currTrophyViewSelected.getLayoutParams();
		// The glow is moved 12 scaled units up and to the left of the selected cell and drawn 188
		// units square, so it spreads past the 166-unit cell. The vertical offset is also scaled
		// by width.
		int xpox = lps.x - AutoUtils.getPercentWidthSizeBigger(12);
		int ypox = lps.y - AutoUtils.getPercentWidthSizeBigger(12);
		setFrame(trophyGlowFG, xpox, ypox, 
				AutoUtils.getPercentWidthSizeBigger(188), AutoUtils.getPercentHeightSizeBigger(188));
		
		updateDetailView();
	}

	/**
	 * The view must already be in an AbsoluteLayout, so that its existing params can be cast and
	 * changed; addTrophy adds every cell before layout.
	 */
	private void setPosition(View view, int x, int y) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view
				.getLayoutParams();
		lp.x = x;
		lp.y = y;
		
		view.setLayoutParams(lp);
	}

	/**
	 * A changed selection lays out the whole grid again, which moves the glow and refreshes the
	 * detail panel; tapping the cell that is already selected does nothing.
	 */
	public void selectTrophyView(TrophyView trophyView) {
		if (currTrophyViewSelected != trophyView) {
			currTrophyViewSelected = trophyView;
			layoutViews();
		}
	}

	/**
	 * Called only from layoutViews after the null check, so the selected cell always has an
	 * archive.
	 */
	private void updateDetailView() {
		MonthArchive monthArchive = currTrophyViewSelected.getMonthArchive();
		trophyDetailMonthLabel.setText(Shared.getMonthName(monthArchive.month, false));
		trophyDetailExtrasLabel.setText(getTrophyDetailExtraString(monthArchive));
		trophyDetailTrophyImage.setImageBitmap(getBitmapForMonthTrophy(monthArchive));
	}

	@Override
	protected void onInfoButtonClicked() {
		// Opens the shared daily tutorial at page 3, using the calendar's tutorial width.
		DailyStyleTutorial.showDailyChallengeTutorial(
				3,
				dailyCalendar.getTutorialWidth());
		
	}

	/* (non-Javadoc)
	 * @see com.pelnevel.sfl.dailychallenge.DailyStyleScreen#onDoneClicked()
	 */
	@Override	
	public void onDoneClicked() {
		// The first dismiss() after this, whether from the calendar call or from the posted
		// runnable, only clears the flag; only a later call reaches super.dismiss(). The exit
		// animation is set first, and the posted dismiss runs after the current message on the
		// view's queue.
		delayingDismiss = true; //ignore the next dismiss() call
		dailyCalendar.onDoneClicked();
		
		conentView.findViewById(VGResourceHelper.getId("nd3_daily_bg")).setAnimation(
				AnimationUtils.loadAnimation(Solitaire.appInstance, VGResourceHelper
                        .getAnimId("nd_dialog_exit")));
		
		popupWindow.update();
		conentView.post(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		});
	}
	
	/**
	 * Goes back to the calendar by closing this screen; it follows the same delayingDismiss rule
	 * as every other dismiss.
	 */
	private void onCalendarClicked() {
		
		dismiss();
	}
	
	/**
	 * Skips one dismiss while a delayed dismiss is pending.
	 * 
	 */
	@Override
	public void dismiss() {
		if (delayingDismiss) {
			delayingDismiss = false;
		} else {
			super.dismiss();
		}
	}

	/**
	 * Gold is checked first, so a full month counts as gold even though it also passes the silver
	 * threshold. In a 31-day month, 31 gives GOLD, 25 gives SILVER, 12 gives BRONZE and 9 gives
	 * NONE.
	 */
	public static TrophyType getTrophyForMonth(MonthArchive archive, int daysCompleted) {
		if (daysCompleted >= Shared.getNumDaysInMonth(archive.year, archive.month)) {
			return TrophyType.GOLD;
		} else if (daysCompleted >= NUM_SOLVED_FOR_SILVER) {
			return TrophyType.SILVER;
		} else if (daysCompleted >= NUM_SOLVED_FOR_BRONZE) {
			return TrophyType.BRONZE;
		} else {
			return TrophyType.NONE;
		}
	}
	
	public static TrophyType getTrophyForMonth(MonthArchive archive) {
		// A null archive counts as no trophy, so callers need no null check of their own.
		return archive == null ? TrophyType.NONE : getTrophyForMonth(archive, archive.daysCompleted);
	}
	
	public static TrophyType getPrevTrophyForMonth(MonthArchive archive) {
		// Checks the count with one fewer day: with 10 solved this returns NONE while
		// getTrophyForMonth returns BRONZE, so the two differ just when the latest day reached a
		// new level.
		return archive == null ? TrophyType.NONE : getTrophyForMonth(archive, archive.daysCompleted - 1);
	}

	/**
	 * Each bitmap is decoded on first request and then kept in a static field for later rooms.
	 * NONE and any unmatched value share the white trophy image.
	 */
	public static Bitmap getBitmapForTrophy(TrophyType trophy) {
		switch (trophy) {
		case GOLD:
			if (goldTrophyBitmap == null) {
				goldTrophyBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
						VGResourceHelper.getDrawableId("nd6_trophy_gold"));
			}
			return goldTrophyBitmap;
		case SILVER:
			if (silverTrophyBitmap == null) {
				silverTrophyBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
						VGResourceHelper.getDrawableId("nd6_trophy_silver"));
			}
			return silverTrophyBitmap;
		case BRONZE:
			if (bronzeTrophyBitmap == null) {
				bronzeTrophyBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
						VGResourceHelper.getDrawableId("nd6_trophy_bronze"));
			}
			return bronzeTrophyBitmap;
		case NONE:
		default:
			if (noTrophyBitmap == null) {
				noTrophyBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
						VGResourceHelper.getDrawableId("nd6_trophy_white"));
			}
			return noTrophyBitmap;
		}
	}
	
	public static Bitmap getBitmapForMonthTrophy(MonthArchive archive) {
		return getBitmapForTrophy(getTrophyForMonth(archive));
	}
	
	/**
	 * Line one shows solved against days in the month. Line two shows the next target while the
	 * month is still available and not yet gold, otherwise the trophy earned. For example, with 12
	 * solved in an open month the trophy is BRONZE and the next target is SILVER, which needs 20 −
	 * 12 = 8 more.
	 */
	private String getTrophyDetailExtraString(MonthArchive archive) {
		TrophyType trophy = getTrophyForMonth(archive);
		int numDaysInMonth = Shared.getNumDaysInMonth(archive.year, archive.month);
		boolean inProgress = DailyChallengeArchive.instance().isMonthAvailable(archive.year, archive.month);
		
		//first string describes how many solved
		String text = String.format(SFLApp.Resource.STRING_SOLVED_X_OUT_OF_X.getString(), 
									archive.daysCompleted,
									numDaysInMonth) + "\n";
		//second string describes how many more to get or the trophy earned
		if (inProgress && trophy != TrophyType.GOLD) {
			text += getTrophyUntilString(trophy.getNextBetterTrophy(), archive);
		} else {
			text += getTrophyEarnedString(trophy);
		}
		
		return text;
	}
	
	/**
	 * Gives how many days are left to reach the given trophy; NONE has no target and returns an
	 * empty string.
	 */
	public static String getTrophyUntilString(TrophyType trophy, MonthArchive archive) {
		switch (trophy) {
		case NONE:
			return "";
		case BRONZE:
			return String.format(SFLApp.Resource.STRING_UNTIL_BRONZE.getString(), NUM_SOLVED_FOR_BRONZE - archive.daysCompleted);
		case SILVER:
			return String.format(SFLApp.Resource.STRING_UNTIL_SILVER.getString(), NUM_SOLVED_FOR_SILVER - archive.daysCompleted);
		case GOLD:
			return String.format(SFLApp.Resource.STRING_UNTIL_GOLD.getString(), Shared.getNumDaysInMonth(archive.year, archive.month)- archive.daysCompleted);
		}
		
		// Java needs a return after a switch that has no default, even though the switch covers
		// all four values.
		return "";
	}
	
	public static String getTrophyEarnedString(TrophyType trophy) {
		switch (trophy) {
		case NONE:
			return SFLApp.Resource.STRING_NO_TROPHY_LOWERCASE.getString();
		case BRONZE:
			return SFLApp.Resource.STRING_BRONZE_EARNED.getString();
		case SILVER:
			return SFLApp.Resource.STRING_SILVER_EARNED.getString();
		case GOLD:
			return SFLApp.Resource.STRING_GOLD_EARNED.getString();
		}
		
		return SFLApp.Resource.STRING_NO_TROPHY_LOWERCASE.getString();
	}

	/**
	 * Takes the zero-based month numbers of java.util.Calendar; any value outside them gets the
	 * December colour.
	 */
	private int getTextBackgroundColorForMonth(int month) {
		switch (month) {
			case Calendar.JANUARY: return Color.rgb(0, 173, 238);
			case Calendar.FEBRUARY: return Color.rgb(27, 117, 187);
			case Calendar.MARCH: return Color.rgb(104, 234, 19);
			case Calendar.APRIL: return Color.rgb(64, 200, 13);
			case Calendar.MAY: return Color.rgb(64, 173, 20);
			case Calendar.JUNE: return Color.rgb(255, 180, 13);
			case Calendar.JULY: return Color.rgb(255, 133, 51);
			case Calendar.AUGUST: return Color.rgb(255, 41, 41);
			case Calendar.SEPTEMBER: return Color.rgb(147, 50, 183);
			case Calendar.OCTOBER: return Color.rgb(101, 50, 183);
			case Calendar.NOVEMBER: return Color.rgb(79, 54, 224);
			case Calendar.DECEMBER: default: return Color.rgb(0, 228, 239);
		}
	}
	
	/**
	 * TROPHY cells show a month, YEAR_MARKER cells show a year between months of different years,
	 * and EMPTY cells only fill the grid out to three rows.
	 */
	enum TrophyViewType {
		TROPHY, YEAR_MARKER, EMPTY
	}
}
