/*
 * Shows a full-screen popup with three leaderboards for one deal (first plays, best scores, fewest
 * moves) and, when built from a just-played deck, the player's own result. Both constructors copy
 * the score lists and flags, then initViews inflates the layout into the popup, wires the tabs and
 * picks the starting board, and layoutViews fills the player panel and the list. Tab clicks go
 * through leaderboardChanged, which saves the choice in settings and re-runs layoutViews once the
 * first layout has happened. The static rank helpers work on any score list and are also usable
 * with a Deck through isPlayerOnAnyLeaderboard.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyStyleScreen;

import java.util.List;

public class WinGame extends DailyStyleScreen implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
	public boolean isDebug(){
		return false;
	}
	/**
	 * These values are what currLeaderboard holds and are stored unchanged under the
	 * "WinDealsBoardSelected" setting, so renumbering them changes the meaning of saved
	 * preferences.
	 */
	private static final int LEADERBOARD_FIRST = 0;
	private static final int LEADERBOARD_SCORE = 1;
	private static final int LEADERBOARD_MOVES = 2;
	
	private Solitaire main;
	private ViewGroup vgYourTime;
	private boolean isDailyChallenge;
	private boolean isArbitraryLeaderboard;
	private int tabsColor;
	private String displayGid;
	private List<WinDealScore> firstPlays;
	private List<WinDealScore> bestScores;
	private List<WinDealScore> fewestMovesScores;
	private WinDealScore currScore;
	private boolean currScoreFirstPlay;

	TextView firstPlayText, bestPlayText, fewestMovesText;
	TextView scoreOrMovesLabel, scoreOrMovesText;
	TextView noScores, bestTimeText, yourTimeText, updateNickName;

	private int playerRank;
	private boolean sounds;
	
	/**
	 * -1 matches no board, so the first leaderboardChanged call always sees a change, and
	 * unselect(-1) does nothing.
	 */
	private int currLeaderboard = -1;
	/**
	 * Set by getInitialLeaderboard when a board picked automatically after a win must not
	 * overwrite the saved choice; leaderboardChanged skips one save and clears it.
	 */
	private boolean dontSaveLeaderboardPref = false;

	/**
	 * Keeps leaderboardChanged from calling layoutViews while initViews runs; the constructors
	 * call layoutViews themselves afterwards.
	 */
	private boolean initalLayoutPerformed = false;

	private float scoresMargin;

	
	private ND7WinGameAdapter wgAdapter;
	


	/**
	 * A date on the deal marks a daily challenge, shown by its date-based id. With no current
	 * score the player panel shows dashes, and isArbitraryLeaderboard suppresses the cannot-post
	 * notice.
	 */
	public WinGame(WinDeal winDeal) {
		isDailyChallenge = (winDeal.getDate() != null);
		displayGid = isDailyChallenge ? Deck.getDisplayGid(winDeal.getDate()) : winDeal.getGid();
		firstPlays = winDeal.getFirstPlays();
		bestScores = winDeal.getBestScores();
		fewestMovesScores = winDeal.getFewestMoves();
		currScore = null;
		isArbitraryLeaderboard = true;
		initViews();
		
		layoutViews();
	}

	/**
	 * Used right after a game on this deck, so the deck's current score and whether it was the
	 * first play are shown in the player panel.
	 */
	public WinGame(Deck deck) {
		isDailyChallenge = deck.isPlayingDailyChallenge();
		displayGid = deck.getDisplayGid();
		firstPlays = deck.getFirstPlays();
		bestScores = deck.getBestScores();
		fewestMovesScores = deck.getFewestMoveScores();
		currScore = deck.currentScore;
		currScoreFirstPlay = deck.currentScoreFirstPlay;
		isArbitraryLeaderboard = false;
		initViews();
		layoutViews();
	}
	protected View conentView;
	LayoutInflater mInflater;
	/**
	 * Static, so every instance shares it and the latest initViews call sets it.
	 */
	static Context mContext;
	/**
	 * Needs mInflater set first, which initViews does before calling it. The popup fills the
	 * screen, its inner layout gets the enter animation, and it is shown centred over the main
	 * activity's decor view, or over the app content view when isDebug is true.
	 */
	private void initPopupWindow() {
		popupWindow = new PopupWindow();
		
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.update();
		int layoutId = VGResourceHelper.getLayoutId("nd7_leaderboards");
		conentView = mInflater.inflate(layoutId, null);
		popupWindow.setContentView(conentView);
		conentView.findViewById(VGResourceHelper.getId("ndc_RLayout1")).setAnimation(
				AnimationUtils.loadAnimation(Solitaire.appInstance, VGResourceHelper.getAnimId("nd_dialog_enter")));
		
		if (isDebug()) {
			popupWindow.showAtLocation(Solitaire.appInstance.contentView, Gravity.CENTER, 0, 0);
		} else {
			Activity activity = SFLApp.getMainActivity();
			

			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		// Matches by identity against the views found in initViews; the alias button acts only
		// while main is set.
		if (v == doneButton){
			onDoneClicked();
		}
		else if (v == firstPlayTab){
			leaderboardChanged(LEADERBOARD_FIRST, true);
		}
		else if (v == bestScoreTab){
			leaderboardChanged(LEADERBOARD_SCORE, true);
		}
		else if (v == fewestMovesTab){
			leaderboardChanged(LEADERBOARD_MOVES, true);
		}
		else if (v == aliasButton && main != null){
			main.displayAliasConfig(null);
		}
	}
	
	private ImageView doneButton, aliasButton, firstPlayTab, bestScoreTab, fewestMovesTab;
	private TextView gameNumberText;
	private ListView listView;
	
	private int getId(String key){
		return VGResourceHelper.getId(key);
	}
	
	private int getSId(String key){
		return VGResourceHelper.getStringId(key);
	}
	
	/**
	 * Order matters: main and the inflater must exist before the popup is built, and every view
	 * lookup below goes through conentView. The starting board is selected with layoutViews=false
	 * because the constructor lays out afterwards.
	 */
	private void initViews(){
		
		main = Solitaire.appInstance;
		
		if (isDebug()) {
			mInflater = (LayoutInflater) Solitaire.appInstance
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = Solitaire.appInstance;
		} else {
			mInflater = (LayoutInflater) SFLApp.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mContext = SFLApp.getContext();
		}
		
		initPopupWindow();
		AliasConfig.fromSettings = false;

		sounds = Solitaire.settings.getBoolean("Sounds", true);
		wgAdapter = new ND7WinGameAdapter();
		wgAdapter.mInflater = mInflater;
		vgYourTime = (ViewGroup) conentView.findViewById(getId("ndc_RLayout4"));
		
		
		doneButton = (ImageView)conentView.findViewById(getId("ndc_imageView2"));
        doneButton.setOnClickListener(this);
        
        
        
        gameNumberText = (TextView)conentView.findViewById(getId("ndc_textView2"));
        // Daily challenges read "<Game>: <id>", other deals "<Game> #<id>".
        String hdrText = isDailyChallenge ? "%s: %s" : "%s #%s";
		gameNumberText.setText(String.format(hdrText, main.getString(getSId("game")), displayGid));
		firstPlayTab = (ImageView)conentView.findViewById(getId("ndc_imageView3"));
        bestScoreTab = (ImageView)conentView.findViewById(getId("ndc_imageView4"));
        fewestMovesTab = (ImageView)conentView.findViewById(getId("ndc_imageView5"));
        firstPlayTab.setOnClickListener(this);
        bestScoreTab.setOnClickListener(this);
        fewestMovesTab.setOnClickListener(this);
        firstPlayText = (TextView)conentView.findViewById(android.R.id.text1);
        bestPlayText = (TextView)conentView.findViewById(android.R.id.text2);
        fewestMovesText = (TextView)conentView.findViewById(android.R.id.summary);
        aliasButton = (ImageView)conentView.findViewById(getId("ndc_imageView6"));
        aliasButton.setOnClickListener(this);
        scoreOrMovesLabel = (TextView)conentView.findViewById(getId("ndc_textView6"));
        scoreOrMovesLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        scoreOrMovesText = (TextView)conentView.findViewById(getId("ndc_textView7"));
        scoreOrMovesText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        listView = (ListView)conentView.findViewById(getId("ndc_listView"));
        listView.setVerticalScrollBarEnabled(false);
        
        noScores = (TextView)conentView.findViewById(getId("ndc_textView8"));
        yourTimeText = (TextView)conentView.findViewById(getId("ndc_textView3"));
        bestTimeText = (TextView)conentView.findViewById(getId("ndc_textView4"));
        updateNickName = (TextView)conentView.findViewById(getId("ndc_textView5"));
		
		// The nickname label offers an update when an alias is saved and a creation otherwise.
		if (Solitaire.settings.getString("Alias", null) != null) {
			updateNickName.setText(getSId("updateAlias"));
		}
		else {
			updateNickName.setText(getSId("createalias"));
		}
        
		
		
		
		aliasButton.setSoundEffectsEnabled(sounds);
		
		doneButton.setSoundEffectsEnabled(sounds);

		// All three tabs are reset to unchecked before one is selected.
		unselect(LEADERBOARD_FIRST);unselect(LEADERBOARD_SCORE);unselect(LEADERBOARD_MOVES);
		leaderboardChanged(getInitialLeaderboard(), false);
		if (currLeaderboard == LEADERBOARD_FIRST)
			firstPlayTab.requestFocus();
		else if (currLeaderboard == LEADERBOARD_SCORE)
			bestScoreTab.requestFocus();
		else
			fewestMovesTab.requestFocus();
		
		
		
		// The winning badge is hidden after one second; any error while hiding it is ignored.
		if (Solitaire.mwview != null) {
			Solitaire.mwview.postDelayed(new Runnable() {
				@Override
				public void run() {
					try { Solitaire.mwview.getToolbar().hideWinningBadge();	}
					catch (Throwable e) { }
				}
			}, 1000);
			

			
			// The flag is cleared here so the notice is shown once, and only for a just-played
			// game, not a stored deal.
			if (Solitaire.mwview.placedLeaderboardIneligibleNotify && !isArbitraryLeaderboard) {
				Solitaire.mwview.placedLeaderboardIneligibleNotify = false;
				rootLayout.postDelayed(new Runnable() {
					public void run() {
						Solitaire.showDialogMessage(getSId("cant_post_to_leaderboard"));
					}
				}, 700);
			}
		}
	}

	@Nullable
	private ImageView checkForAndAddBadge1(List<WinDealScore> scores, ImageView button) {
		return checkForAndAddBadge(scores, null);
	}

	/**
	 * Returns null when the player is not on the list (rank Integer.MAX_VALUE); otherwise adds a
	 * badge image to rootLayout and returns it.
	 */
	@Nullable
	private ImageView checkForAndAddBadge(List<WinDealScore> scores, TextView button) {
		ImageView iv;
		
		if (getPlayerRank(scores) == Integer.MAX_VALUE) {
			iv = null;
		}
		else {
			iv = new ImageView(main);
			iv.setImageResource(VGResourceHelper.getDrawableId("winning_deals_badge"));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			rootLayout.addView(iv);
		}
		return iv;
	}

	@Override
	public void layoutViews(){
		// Both steps read currLeaderboard, so it must be set before this runs.
		initalLayoutPerformed = true;
		dispPlayerScore();
			
			
			
		dispLeaderboard();
	
	}
	private int getInitialLeaderboard() {
		int initialLeaderboard;
		// The saved choice defaults to best score. While the congrats popup shows and the player
		// ranks on any board, the board with the lowest rank wins, ties going to first plays and
		// then score: ranks 3, 2, 2 give best score. Any exception falls back to best score.
		try {
			initialLeaderboard = Solitaire.settings.getInt("WinDealsBoardSelected", LEADERBOARD_SCORE);
			if (main.congratsPopup.isShowing()) {
				// Right after a win, open the board where the player ranks best
				int firstPlaysRank = getPlayerRank(firstPlays);
				int bestScoresRank = getPlayerRank(bestScores);
				int fewestMovesRank = getPlayerRank(fewestMovesScores);
				
				if (firstPlaysRank < Integer.MAX_VALUE || bestScoresRank < Integer.MAX_VALUE
						|| fewestMovesRank < Integer.MAX_VALUE) {
					initialLeaderboard = firstPlaysRank <= bestScoresRank && firstPlaysRank <= fewestMovesRank ? LEADERBOARD_FIRST
							: bestScoresRank <= fewestMovesRank ? LEADERBOARD_SCORE : LEADERBOARD_MOVES;
					dontSaveLeaderboardPref = true;
				}
			}
		}
		catch (Throwable t) { initialLeaderboard = LEADERBOARD_SCORE; }
	
		return initialLeaderboard;
	}
	
	/**
	 * Shows the unchecked image and light text for that tab; an unknown index does nothing.
	 */
	private void unselect(int old) {
		if (old == LEADERBOARD_FIRST){
			firstPlayTab.setImageResource(VGResourceHelper.getDrawableId("nd7_unchecked"));
			
			firstPlayText.setTextColor(Color.argb(255, 241, 241, 241));
		}
		else if (old == LEADERBOARD_SCORE){
			bestScoreTab.setImageResource(VGResourceHelper.getDrawableId("nd7_unchecked"));
			bestPlayText.setTextColor(Color.argb(255, 241, 241, 241));
		}
		else if (old == LEADERBOARD_MOVES){
			fewestMovesTab.setImageResource(VGResourceHelper.getDrawableId("nd7_unchecked"));
			fewestMovesText.setTextColor(Color.argb(255, 241, 241, 241));
		}
	}
	
	/**
	 * Shows the selected image and dark text for that tab.
	 */
	private void select(int cur) {
		if (cur == LEADERBOARD_FIRST){
			
			firstPlayTab.setImageResource(VGResourceHelper.getDrawableId("nd7_selected"));
			firstPlayText.setTextColor(Color.argb(255, 42, 42, 42));
			
		}
		else if (cur == LEADERBOARD_SCORE){
			bestScoreTab.setImageResource(VGResourceHelper.getDrawableId("nd7_selected"));
			bestPlayText.setTextColor(Color.argb(255, 42, 42, 42));
		}
		else if (cur == LEADERBOARD_MOVES){
			fewestMovesTab.setImageResource(VGResourceHelper.getDrawableId("nd7_selected"));			
			fewestMovesText.setTextColor(Color.argb(255, 42, 42, 42));
		}
	}
	
	/**
	 * Does nothing when the board is unchanged. The moves board relabels the value and hides the
	 * time row; the others restore them.
	 */
	private void leaderboardChanged(int newLeaderboard, boolean layoutViews) {
		if (currLeaderboard != newLeaderboard) {
			unselect(currLeaderboard);
			currLeaderboard = newLeaderboard;
			select(currLeaderboard);
	
			if (currLeaderboard != LEADERBOARD_MOVES) {
				scoreOrMovesLabel.setText(main.getString(getSId("yourscore")));
				vgYourTime.setVisibility(View.VISIBLE);
			}
			else {
				scoreOrMovesLabel.setText(main.getString(getSId("yourMoves")));
				vgYourTime.setVisibility(View.GONE);
			}
			
			if (dontSaveLeaderboardPref)
				dontSaveLeaderboardPref = false;
			else {
				SharedPreferences.Editor edit = Solitaire.settings.edit();
				edit.putInt("WinDealsBoardSelected", currLeaderboard);
				edit.commit();
			}
			
			if (layoutViews && initalLayoutPerformed){
				layoutViews();
			}
		}
	}
	
	/**
	 * Positions are zero-based and ranks one-based, so position 0 is rank 1. The listener is only
	 * attached when the player's entry has no alias and none is saved.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position + 1 == playerRank) {
			AlertDialog.Builder builder = new AlertDialog.Builder(main);
			
			builder.setMessage(getSId("mustCreateNickname"))
				.setPositiveButton(getSId("ok"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).setNegativeButton(getSId("createalias"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						main.displayAliasConfig(null);
					}
				});
			try {
				Shared.showDialog(builder.create());
			}
			catch (Throwable t) { }
		}
	}

	/**
	 * Any value other than first plays or best score selects fewest moves. A null or empty list
	 * shows the empty message and returns, leaving playerRank, the adapter and the best-time text
	 * as before.
	 */
	private void dispLeaderboard() {
		List<WinDealScore> scores;
		if (currLeaderboard == LEADERBOARD_FIRST)
			scores = firstPlays;
		else if (currLeaderboard == LEADERBOARD_SCORE)
			scores = bestScores;
		else
			scores = fewestMovesScores;
		
		if (scores == null || scores.isEmpty()) {
			noScores.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			return;
		}
		else {
			noScores.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
		
		String playerAlias = Solitaire.settings.getString("Alias", null);
		int rankCount = 1, bestTime = Integer.MAX_VALUE;
		// An entry with a null or "." alias is the player's own, as is one matching the saved
		// alias; a later match overwrites playerRank, so the last one counts. needClick is set
		// when that own entry exists but no alias is saved. bestTime ends as the smallest
		// playTime.
		playerRank = -1;
		boolean needClick = false;
		for (WinDealScore wds : scores) {
			if (wds.alias == null || wds.alias.equals(".")){
				playerRank = rankCount;
				if ((playerAlias == null) || (playerAlias.equals(".")))
					needClick = true;
			}
			else 	if (playerAlias != null && playerAlias.equals(wds.alias)){
				playerRank = rankCount;
			}
			if (wds.playTime < bestTime)
				bestTime = wds.playTime;
	
			rankCount++;
		}
	
		wgAdapter.scores = scores;
		wgAdapter.playerAlias = playerAlias;
		wgAdapter.playerRank = playerRank;
		wgAdapter.currLeaderboard = currLeaderboard;
		wgAdapter.needClick = needClick;
		// The click listener is only set here, not cleared, so it stays from an earlier call.
		if (needClick)
			listView.setOnItemClickListener(this);
		listView.setAdapter(wgAdapter);
	
		String strTime = main.getString(getSId("bestTime"));
		// Seconds are split into minutes and seconds: 125 gives " 2:05".
		int min = bestTime / 60;
		int sec = bestTime % 60;
		bestTimeText.setText(String.format("%s %2d:%02d", strTime, min, sec));
	}
	
	/**
	 * True when the player is found on at least one of the deck's three lists.
	 */
	public static boolean isPlayerOnAnyLeaderboard(Deck deck) {
		return getPlayerRank(deck.getFirstPlays()) != Integer.MAX_VALUE
			|| getPlayerRank(deck.getBestScores()) != Integer.MAX_VALUE
			|| getPlayerRank(deck.getFewestMoveScores()) != Integer.MAX_VALUE;
	}

	/**
	 * Returns the first entry whose alias is null, ".", or equal to the saved alias, with its
	 * one-based rank; if none matches, rank is Integer.MAX_VALUE with an empty score. The list
	 * must be non-null since it is iterated directly.
	 */
	public static LeaderboardEntry getPlayerLeaderboardEntry(List<WinDealScore> scores) {
		String playerAlias = Solitaire.settings.getString("Alias", null);
		int rankCount = 1;
		for (WinDealScore wds : scores) {
			if (wds.alias == null || wds.alias.equals(".") || wds.alias.equals(playerAlias)) {
				return new LeaderboardEntry(rankCount, wds);
			}
			rankCount++;
		}
		
		return new LeaderboardEntry(Integer.MAX_VALUE, new WinDealScore());
	}

	public static int getPlayerRank(List<WinDealScore> scores){
		return getPlayerLeaderboardEntry(scores).rank;
	}

	/**
	 * Re-runs layout so rank matching uses the new alias.
	 */
	public void onAliasChanged(){
		layoutViews();
	}

	/**
	 * Without a score both fields show dashes. On the first-plays board a replay relabels the
	 * value "not first play" and blanks it; that label stays until leaderboardChanged sets it
	 * again. On the moves board the value shows the move count instead of the score.
	 */
	private void dispPlayerScore(){
		if (currScore == null){
			scoreOrMovesText.setText("--");
			yourTimeText.setText(main.getString(getSId("yourTime")) + " --:--");
		}else{
			if (currLeaderboard == LEADERBOARD_FIRST && !currScoreFirstPlay){
				scoreOrMovesLabel.setText(main.getString(getSId("notFirstPlay")));
				
				scoreOrMovesText.setText("");
			}else
				scoreOrMovesText.setText(String.valueOf(currScore.score));
			
			if (currLeaderboard != LEADERBOARD_MOVES){
				String sTime = main.getString(getSId("yourTime"));
				int min = currScore.playTime / 60;
				int sec = currScore.playTime % 60;
				yourTimeText.setText(String.format("%s %2d:%02d", sTime, min, sec));
			}else{
				scoreOrMovesText.setText(String.valueOf(currScore.moves));
			}
		}
	}
	
	@Override
	public void onDoneClicked() {
		if (main != null && main.isWinningShowing())
			main.winGameDone();
		else
			dismiss();
	}

	@Override
	public void dismiss() {
		
		super.dismiss();
	}
	

	/**
	 * Rank is one-based, or Integer.MAX_VALUE with an empty score when the player is not listed.
	 */
	public static class LeaderboardEntry {
		public int rank;
		public WinDealScore wds;
		
		public LeaderboardEntry(int rank, WinDealScore wds) {
			this.rank = rank;
			this.wds = wds;
		}
	}
}
