package com.pelnevel.solitaire;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnevel.sfl.common.CrossPromoTray;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.ui.NDListAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

/**
 * The board: it draws the background, owns the piles, deals, and turns touches into moves. The
 * cards and piles are its siblings in the board's AbsoluteLayout; the piles' indexes are those of
 * Deck's solutions and of SaveGameCard (0-6 tableau, 7-10 foundations, 11 waste, 12 stock).
 */
public class MWView extends View {
	public static final int WASTE = 11, STOCK = 12;
	private static final String SAVED_GAME = "SavedGame", SAVED_TIME = "SavedTime", SAVED_MOVES = "SavedMoves";

	public Deck deck;
	public Statistics stats;
	public static boolean sounds = true;
	public boolean placedLeaderboardIneligibleNotify;

	private Solitaire activity;
	private AbsoluteLayout board;
	private ImageManager imageManager;
	private Score score;
	private Toolbar toolbar;
	private CrossPromoTray crossPromoTray;
	private NDListAlert dealAlert;
	private TextView dealLabel, scoreLabel, timeLabel, movesLabel, hintText;

	private final Stack<Move> undos = new Stack<Move>();
	private final Tableau[] tableaus = new Tableau[7];
	private final Foundation[] foundations = new Foundation[4];
	private Stock stock;
	private Waste waste;
	private final CardStack[] piles = new CardStack[13];

	private boolean gameDealt;
	/** The level type and id of the deal in play; the deck already holds the next deal's while it starts. */
	private int lvlType = -1;
	private int lvlId = -1;
	private boolean replay;
	private boolean drawNumberChanged;
	private int moves;
	private int secs;
	private boolean timerRunning;
	private final Handler timerHandler = new Handler();
	private int bgIndex;
	private int cbIndex;
	private final Rect bgBounds = new Rect();

	SoundPool soundPool;
	private final SparseIntArray soundIds = new SparseIntArray();

	// drag state
	private CardGroup dragGroup;
	private int downX, downY, dragDX, dragDY;
	private boolean dragging;

	public MWView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the piles, images, deck, score and toolbar for a board of Solitaire.width x height.
	 */
	public void init(Solitaire activity, AbsoluteLayout board, ViewGroup toolbarLayout) {
		this.activity = activity;
		this.board = board;
		SharedPreferences settings = Solitaire.settings;
		int minSide = Math.min(Solitaire.width, Solitaire.height);
		int gap = Math.max(2, minSide / 80);
		int cardW = (minSide - gap * 8) / 7;
		bgIndex = settings.getInt(Settings.BACKGROUND, ImageManager.BG_GREEN);
		cbIndex = settings.getInt(Settings.CARDBACKS, ImageManager.CB_DEFAULT);
		imageManager = new ImageManager(activity, cardW, cardW * 145 / 104, bgIndex, cbIndex, Solitaire.width, Solitaire.height);
		Solitaire.setCardFace(settings.getString("cfValue", "STD_BOLD"), false);

		for (int i = 0; i < 7; i++) {
			tableaus[i] = new Tableau(activity, imageManager, i, undos);
			piles[i] = tableaus[i];
		}
		for (int i = 0; i < 4; i++) {
			foundations[i] = new Foundation(activity, imageManager, 7 + i, undos);
			piles[7 + i] = foundations[i];
		}
		waste = new Waste(activity, imageManager, WASTE, undos);
		piles[WASTE] = waste;
		stock = new Stock(activity, imageManager, STOCK, undos);
		piles[STOCK] = stock;
		for (CardStack pile : piles) {
			board.addView(pile);
		}

		stats = new Statistics(settings);
		score = new Score(activity);
		deck = new Deck(activity, imageManager, settings.getBoolean(Settings.DRAWTHREE, false), activity);
		for (Card c : deck.cards) {
			board.addView(c);
		}

		dealLabel = (TextView) board.findViewById(R.id.aboutDeal);
		scoreLabel = (TextView) board.findViewById(R.id.score);
		timeLabel = (TextView) board.findViewById(R.id.time);
		movesLabel = (TextView) board.findViewById(R.id.moves);
		hintText = (TextView) board.findViewById(R.id.hint);

		toolbar = new Toolbar(activity, toolbarLayout, Solitaire.height, Solitaire.width, activity, this,
				getResources().getDisplayMetrics().densityDpi);
		crossPromoTray = new CrossPromoTray(activity, board);
		soundPool = new SoundPool.Builder().setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
		for (int raw : new int[] { R.raw.classiccardmovesound, R.raw.dropcard, R.raw.error, R.raw.flingcard1,
				R.raw.shuffle1, R.raw.newdeal, R.raw.score1, R.raw.undo, R.raw.victory })
			soundIds.put(raw, loadSoundPoolSound(raw));
		applySettings();
	}

	/**
	 * Reads the settings a running game follows. A changed draw mode waits for the next deal. A
	 * custom background or card back is read again, since a new crop keeps its index.
	 */
	void applySettings() {
		SharedPreferences settings = Solitaire.settings;
		sounds = settings.getBoolean(Settings.SOUNDS, true);
		toolbar.setSounds(sounds);
		setSoundEffectsEnabled(sounds);
		if (gameDealt && settings.getBoolean(Settings.DRAWTHREE, false) != deck.drawThree) {
			drawNumberChanged = true;
		}
		score.setScoring(settings.getInt(Settings.SCORE, Score.STANDARD));
		score.setVegasCumulative(settings.getBoolean(Settings.VEGASCUMULATIVE, false));
		int bg = settings.getInt(Settings.BACKGROUND, ImageManager.BG_GREEN);
		if (bg != bgIndex || bg == ImageManager.BG_CUSTOM) {
			bgIndex = bg;
			imageManager.setBackground(bg, Solitaire.width, Solitaire.height);
		}
		int cb = settings.getInt(Settings.CARDBACKS, ImageManager.CB_DEFAULT);
		if (cb != cbIndex || cb == ImageManager.CB_CUSTOM) {
			changeCardBack(cb);
		}
		int showTimeMoves = settings.getBoolean(Settings.TIMEMOVES, true) ? View.VISIBLE : View.INVISIBLE;
		timeLabel.setVisibility(showTimeMoves);
		movesLabel.setVisibility(showTimeMoves);
		layoutBoard();
		invalidate();
	}

	/**
	 * Places the piles for the current Solitaire.width x height: the top row under the labels,
	 * the stock on the right for right-handed play (on the left otherwise), the tableau below.
	 */
	public void layoutBoard() {
		if (toolbar == null) {
			return;
		}
		int w = ImageManager.getCardW(), h = ImageManager.getCardH();
		int gap = (Solitaire.width - 7 * w) / 8;
		int top = (int) (22 * getResources().getDisplayMetrics().density);
		boolean right = Solitaire.settings.getBoolean(Settings.RIGHTHAND, true);
		int[] cols = right ? new int[] { 6, 4, 0 } : new int[] { 0, 1, 3 };
		stock.setLocation(colX(cols[0], w, gap), top);
		waste.setLocation(colX(cols[1], w, gap), top);
		for (int i = 0; i < 4; i++) {
			foundations[i].setLocation(colX(cols[2] + i, w, gap), top);
		}
		toolbar.setSize(Solitaire.width, Solitaire.height);
		toolbar.show(false);
		for (int i = 0; i < 7; i++) {
			tableaus[i].setMaxHeight(Solitaire.height - toolbar.getToolbarHeight());
			tableaus[i].setLocation(colX(i, w, gap), top + h + gap * 2);
		}
		if (hintText != null) hintText.setLayoutParams(new AbsoluteLayout.LayoutParams(Solitaire.width,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0, Solitaire.height / 2));
	}

	private static int colX(int col, int w, int gap) {
		return gap + col * (w + gap);
	}

	// ---------------------------------------------------------------- dealing

	/**
	 * Deals deck.cards row by row: for row r, piles r..6 each get the next card, face up on pile
	 * r. The other 24 cards go to the stock in order, so cards[51] is drawn first.
	 */
	private void dealCards() {
		for (CardStack pile : piles) {
			pile.cards.clear();
		}
		undos.clear();
		int k = 0;
		for (int r = 0; r < 7; r++) {
			for (int p = r; p < 7; p++) {
				Card c = deck.cards[k++];
				c.setStack(null);
				tableaus[p].add(c);
				c.setShowFront(p == r);
			}
		}
		for (; k < 52; k++) {
			deck.cards[k].setStack(null);
			stock.add(deck.cards[k]);
		}
		for (CardStack pile : piles) {
			pile.repaint();
		}
	}

	/**
	 * Starts play of the deck's current order: deals, resets score, time, moves and undo.
	 */
	public void startGame(boolean isReplay) {
		if (gameDealt) {
			MWStatistics.statistics_levelQuit(lvlType, lvlId, 0, 0);
		}
		hideHintText();
		replay = isReplay;
		drawNumberChanged = false;
		score.newGame(Solitaire.settings.getBoolean(Settings.TIMEMOVES, true), false);
		moves = 0;
		secs = 0;
		stopTimer();
		dealCards();
		gameDealt = true;
		lvlType = deck.lvlType;
		lvlId = deck.lvlId;
		MWStatistics.setCurLevel(lvlId);
		MWStatistics.statistics_levelStart(lvlType, lvlId);
		toolbar.removeAutoComplete();
		resetHelp();
		toolbar.stopFlashingPlayButton();
		playSound(R.raw.newdeal);
		updateLabels();
		saveGame();
	}

	/**
	 * A game that was played and is left for a new deal counts as lost; the next deal's start
	 * reports any other deal left as quit.
	 */
	void abandonGame() {
		if (gameDealt && moves > 0) {
			stats.gameLost(deck.drawThree, drawNumberChanged, replay, moves, secs);
			stats.save(Solitaire.settings);
			MWStatistics.statistics_levelFail(lvlType, lvlId, 0, 0);
			gameDealt = false;
		}
	}

	/** Menu item 0: the next deal from the database. */
	public void newRandomGame() {
		abandonGame();
		deck.drawThree = Solitaire.settings.getBoolean(Settings.DRAWTHREE, false);
		deck.shuffle();
		WinDealDB.instance().lvlRandomWillBegin();
		startGame(false);
	}

	/** Menu item 4: the same deal again from its start. */
	public void replayGame() {
		abandonGame();
		startGame(true);
	}

	/** The deal of a first run. */
	public void dealFTUE() {
		deck.dealFTUE();
		startGame(false);
	}

	public boolean isGameDealt() { return gameDealt; }

	public boolean wasDrawNumberChanged() { return drawNumberChanged; }

	public int getlvlType() { return lvlType; }

	// ---------------------------------------------------------------- moves

	/**
	 * One tap on the stock: turns one card or three onto the waste, or turns the waste back
	 * over when the stock is empty and the scoring allows another pass.
	 */
	public void tapStock() {
		int draw = deck.drawThree ? 3 : 1;
		if (stock.size() > 0) {
			CardGroup cg = new CardGroup();
			for (int i = 0; i < draw && i < stock.size(); i++) {
				cg.add(stock.get(stock.size() - 1 - i));
			}
			waste.add(cg, true);
			if (stock.size() == 0) {
				score.thruDeck(draw);
			}
			playSound(R.raw.flingcard1);
		} else if (waste.size() > 0) {
			if (Score.stockBlocked()) {
				playSound(R.raw.error);
				return;
			}
			score.thruDeckForScore(draw);
			turnWasteOver();
			playSound(R.raw.shuffle1);
		} else {
			return;
		}
		stock.invalidate();
		moveMade();
	}

	/** The waste goes back to the stock, as one move for undo. */
	private void turnWasteOver() {
		undos.push(new Move(WASTE, STOCK, waste.size()));
		moveTopCards(waste, stock, waste.size());
	}

	/**
	 * Moves count cards one at a time from the top of one pile onto another, so their order
	 * turns over: how the waste goes back to the stock, and a stock draw is undone.
	 */
	private void moveTopCards(CardStack from, CardStack to, int count) {
		for (int i = 0; i < count; i++) {
			to.add(from.top());
		}
		from.repaint();
		to.repaint();
	}

	/**
	 * Plays cg onto dest if the rules allow, with its scoring; a face-down card left on top of
	 * a tableau pile turns up. Returns false, moving nothing, when the move is not allowed.
	 */
	public boolean moveCards(CardGroup cg, CardStack dest) {
		CardStack src = cg.getFirst().getStack();
		if (src == dest || dest == waste || dest == stock || !dest.add(cg, true)) {
			return false;
		}
		if (dest instanceof Foundation) {
			Score.cardToFoundation();
			playSound(R.raw.score1);
		} else {
			if (src instanceof Foundation) {
				Score.cardFromFoundation();
				Score.moveFromFoundation();
			} else if (src == waste) {
				Score.cardToTableau();
			}
			playSound(R.raw.classiccardmovesound);
		}
		if (src instanceof Tableau) {
			Card top = src.top();
			if (top != null && !top.getShowFront()) {
				top.setShowFront(true);
				undos.push(new Move(src.getIndex(), src.getIndex(), 1));
				Score.flipCardOnTableau();
			}
		}
		src.repaint();
		moveMade();
		return true;
	}

	private void moveMade() {
		moves++;
		if (!timerRunning) {
			startTimer();
		}
		updateLabels();
		if (isWon()) {
			gameWon();
		} else if (deck.isPlayingDailyChallenge() && findHint() == null) {
			DailyCalendar.showDailyChallengesNoMoreMovesPromptIfNeeded(false, 500);
		}
		afterMove();
	}

	private boolean isWon() {
		for (Foundation f : foundations) {
			if (f.size() < 13) {
				return false;
			}
		}
		return true;
	}

	private void gameWon() {
		if (autoPlay == solutionStep) {
			solutionShown();
			return;
		}
		gameDealt = false;
		stopTimer();
		score.endGame(secs);
		stats.gameWon(deck.drawThree, drawNumberChanged, moves, secs);
		stats.save(Solitaire.settings);
		MWStatistics.statistics_levelFinish(lvlType, lvlId, moves, Score.score, 0, 0, 0);
		activity.countWinForRating();
		playSound(R.raw.victory);
		toolbar.startFlashingPlayButton();
		updateLabels();
		saveGame();
		if (deck.isPlayingDailyChallenge()) {
			activity.dailyChallengeWon(deck.getDailyChallengeDate());
		}
		winSequence(true);
	}

	/**
	 * Takes back the last move: a flip that followed it is turned back down first.
	 */
	public void undo() {
		if (undos.isEmpty() || !gameDealt) {
			return;
		}
		Move m = undos.pop();
		if (m.fromStack == m.toStack) {
			piles[m.fromStack].top().setShowFront(false);
			Score.undoFromTableau();
			m = undos.isEmpty() ? null : undos.pop();
		}
		if (m != null) {
			undoMove(m);
		}
		score.undo();
		stats.incUndos();
		playSound(R.raw.undo);
		moves++;
		updateLabels();
	}

	private void undoMove(Move m) {
		CardStack from = piles[m.toStack], to = piles[m.fromStack];
		if (m.fromStack == STOCK && m.toStack == WASTE) {
			if (stock.size() == 0) {
				score.undoThru();
			}
			moveTopCards(waste, stock, m.count);
			return;
		}
		if (m.fromStack == WASTE && m.toStack == STOCK) {
			moveTopCards(stock, waste, m.count);
			return;
		}
		ArrayList<Card> moved = new ArrayList<Card>(from.cards.subList(from.size() - m.count, from.size()));
		for (Card c : moved) {
			to.add(c);
		}
		if (from instanceof Foundation) {
			Score.cardFromFoundation();
		} else if (to instanceof Foundation) {
			Score.cardToFoundation();
			Score.cardToTableau();
		} else if (to == waste) {
			Score.undoFromTableau();
		}
		from.repaint();
		to.animateCards();
	}

	// ---------------------------------------------------------------- touch

	/** The pile at x, y: a tableau pile down to the bottom, the waste up to its top card's right edge. */
	private CardStack stackAt(int x, int y) {
		for (CardStack pile : piles) {
			int px = pile.getStackX();
			int right = px + pile.getW();
			if (pile == waste && waste.top() != null) {
				right = waste.top().getCardX() + waste.getW();
			}
			if (x < px || x >= right) {
				continue;
			}
			int bottom = pile instanceof Tableau ? Solitaire.height : pile.getStackY() + ImageManager.getCardH();
			if (y >= pile.getStackY() && y < bottom) {
				return pile;
			}
		}
		return null;
	}

	private Card cardAt(CardStack pile, int x, int y) {
		for (int i = pile.size() - 1; i >= 0; i--) {
			Card c = pile.get(i);
			if (x >= c.getCardX() && x < c.getCardX() + c.getW() && y >= c.getCardY() && y < c.getCardY() + c.getH()) {
				return c;
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX(), y = (int) e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			hideCrossPromoTray();
			dragGroup = null;
			dragging = false;
			downX = x;
			downY = y;
			if (!gameDealt) {
				return true;
			}
			CardStack pile = stackAt(x, y);
			if (pile == stock) {
				tapStock();
			} else if (pile != null && pile.size() > 0) {
				Card c = pile == waste ? waste.top() : cardAt(pile, x, y);
				if (c != null) {
					dragGroup = pile.getCardGroup(c);
				}
				if (dragGroup != null && dragGroup.size() > 0) {
					dragDX = x - dragGroup.getFirst().getCardX();
					dragDY = y - dragGroup.getFirst().getCardY();
				} else {
					dragGroup = null;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragGroup == null) {
				return true;
			}
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!dragging && Math.abs(x - downX) + Math.abs(y - downY) > slop) {
				dragging = true;
			}
			if (dragging) {
				Card first = dragGroup.getFirst();
				int baseY = first.getCardY();
				for (Card c : dragGroup.getCards()) {
					c.setLocation(x - dragDX, y - dragDY + c.getCardY() - baseY);
					c.bringToFront();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragGroup != null) {
				if (dragging) {
					dropGroup(dragGroup);
				} else if (Solitaire.settings.getBoolean(Settings.TAPMOVE, true)) {
					tapMove(dragGroup);
				}
			}
			dragGroup = null;
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragGroup != null) {
				dragGroup.getFirst().getStack().repaint();
			}
			dragGroup = null;
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * A dragged group lands on the pile under its first card's centre, or goes back.
	 */
	private void dropGroup(CardGroup cg) {
		Card first = cg.getFirst();
		CardStack dest = stackAt(first.getCardX() + first.getW() / 2, first.getCardY() + first.getH() / 2);
		if (dest == null || !moveCards(cg, dest)) {
			first.getStack().animateCards();
			playSound(R.raw.dropcard);
		}
	}

	/**
	 * A tap sends the cards where they can go: a single card to a foundation first, then the
	 * first tableau pile that takes them.
	 */
	private void tapMove(CardGroup cg) {
		if (cg.size() == 1) {
			for (Foundation f : foundations) {
				if (moveCards(cg, f)) {
					return;
				}
			}
		}
		for (Tableau t : tableaus) {
			if (moveCards(cg, t)) {
				return;
			}
		}
		playSound(R.raw.error);
	}

	// ---------------------------------------------------------------- hints, auto-complete, show me how to win, the win

	private static final int HINT_SHOW_TIME = 1000, HINT_TEXT_TIME = 2000, AUTO_HINT_DELAY = 10000, AUTO_HINT_TIME = 10000;
	private static final int AUTO_COMPLETE_STEP = 120, SOLUTION_STEP = 250;

	private HintMove hint;
	/** The cards the game plays by itself: autoCompleteStep or solutionStep, or null. */
	private Runnable autoPlay;
	private int solutionMoves;
	private int gameHints;
	private WinningAnimation winAnimation;

	/**
	 * Menu item 1 (gid 0): the next winnable deal of the draw mode set, from the deal database in
	 * draw one and from the game's server in draw three; a gid above 0 asks the server for that
	 * deal. The game in play goes on when no deal comes.
	 */
	public void newWinnableGame(int gid) {
		boolean wasDrawThree = deck.drawThree, drawThree = Solitaire.settings.getBoolean(Settings.DRAWTHREE, false);
		deck.drawThree = drawThree;
		deck.refreshWinDeal();
		boolean loaded = gid > 0 ? deck.getThisWinner(gid, false) : deck.getAWinner();
		deck.drawThree = wasDrawThree;
		if (!loaded) {
			Toast.makeText(getContext(), R.string.nonet, Toast.LENGTH_SHORT).show();
			return;
		}
		abandonGame();
		deck.drawThree = drawThree;
		gameHints = 0;
		startGame(false);
	}

	private static CardGroup group(Card c) {
		CardGroup cg = new CardGroup();
		cg.add(c);
		return cg;
	}

	private static CardGroup topCards(CardStack pile, int count) {
		CardGroup cg = new CardGroup();
		for (int i = pile.size() - count; i < pile.size(); i++) {
			cg.add(pile.get(i));
		}
		return cg;
	}

	private boolean toFoundation(Card c) {
		for (Foundation f : foundations) {
			if (f.canAdd(group(c))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The next useful move, or null when no move is left: a card to a foundation; a tableau run that
	 * uncovers a face-down card or empties its pile; the waste card to the tableau; a turn of the
	 * stock (STOCK to WASTE with the cards it turns) or of the waste back over (WASTE to STOCK, no
	 * cards) while a card there could be played.
	 */
	private Move findHint() {
		Card w = waste.top();
		if (w != null) {
			for (Foundation f : foundations) {
				if (f.canAdd(group(w))) {
					return new Move(WASTE, f.getIndex(), 1);
				}
			}
		}
		for (Tableau t : tableaus) {
			if (t.top() != null) {
				for (Foundation f : foundations) {
					if (f.canAdd(group(t.top()))) {
						return new Move(t.getIndex(), f.getIndex(), 1);
					}
				}
			}
		}
		for (Tableau t : tableaus) {
			int k = 0;
			while (k < t.size() && !t.get(k).getShowFront()) {
				k++;
			}
			if (k == t.size()) {
				continue;
			}
			CardGroup run = topCards(t, t.size() - k);
			for (Tableau d : tableaus) {
				if (d != t && (k > 0 || d.size() > 0) && d.canAdd(run)) {
					return new Move(t.getIndex(), d.getIndex(), run.size());
				}
			}
		}
		if (w != null) {
			for (Tableau d : tableaus) {
				if (d.canAdd(group(w))) {
					return new Move(WASTE, d.getIndex(), 1);
				}
			}
		}
		ArrayList<Card> talon = new ArrayList<Card>(stock.cards);
		talon.addAll(waste.cards);
		for (Card c : talon) {
			boolean playable = toFoundation(c);
			for (Tableau d : tableaus) {
				playable |= d.canAdd(group(c));
			}
			if (!playable) {
				continue;
			}
			if (stock.size() > 0) {
				return new Move(STOCK, WASTE, Math.min(deck.drawThree ? 3 : 1, stock.size()));
			}
			return Score.stockBlocked() ? null : new Move(WASTE, STOCK, 0);
		}
		return null;
	}

	private HintMove newHint(Move m) {
		CardStack src = piles[m.fromStack], dest = piles[m.toStack];
		HintMove h = new HintMove(topCards(src, m.count), src, dest, imageManager, getContext(), board);
		h.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		return h;
	}

	private final Runnable removeHint = new Runnable() {
		public void run() {
			removeCallbacks(this);
			if (hint != null) {
				hint.remove(board);
			}
			hint = null;
		}
	};

	private final Runnable fadeHintText = new Runnable() {
		public void run() {
			fadeOutHintText();
		}
	};

	/**
	 * The Hints button: copies of the cards of the next move slide to where they go, or the board
	 * says that no move is left. Each hint is counted.
	 */
	public void showHint() {
		if (!gameDealt || autoPlay != null) {
			return;
		}
		stats.incHints();
		gameHints++;
		removeHint.run();
		Move m = findHint();
		if (m == null) {
			showHintText(R.string.nomoremoves);
			removeCallbacks(fadeHintText);
			postDelayed(fadeHintText, HINT_TEXT_TIME);
			return;
		}
		hint = newHint(m);
		hint.setAnimationListener(new AnimationListener() {
			public void animationFinished(Card c) {
				postDelayed(removeHint, HINT_SHOW_TIME);
			}
		});
		hint.animateHint();
	}

	/** With "AutoHints" on, a player idle for AUTO_HINT_DELAY sees the next move glow. */
	private final Runnable autoHint = new Runnable() {
		public void run() {
			Move m = gameDealt && autoPlay == null && hint == null ? findHint() : null;
			if (m == null) {
				return;
			}
			hint = newHint(m);
			hint.animateGlowOnly(true);
			postDelayed(removeHint, AUTO_HINT_TIME);
		}
	};

	/** A new deal: hints and cards the game plays by itself end, and the idle time starts. */
	private void resetHelp() {
		removeHint.run();
		autoPlay = null;
		if (winAnimation != null) {
			winAnimation.cancel();
		}
		removeCallbacks(autoHint);
		if (Solitaire.settings.getBoolean(Settings.AUTOHINTS, false)) {
			postDelayed(autoHint, AUTO_HINT_DELAY);
		}
	}

	/**
	 * After a move: a hint shown goes, the idle time starts again, and once the stock and waste are
	 * empty with every tableau card face up the Complete button shows.
	 */
	private void afterMove() {
		removeHint.run();
		removeCallbacks(autoHint);
		if (!gameDealt) {
			return;
		}
		if (Solitaire.settings.getBoolean(Settings.AUTOHINTS, false)) {
			postDelayed(autoHint, AUTO_HINT_DELAY);
		}
		if (autoPlay != null || stock.size() > 0 || waste.size() > 0) {
			return;
		}
		for (Tableau t : tableaus) {
			for (Card c : t.cards) {
				if (!c.getShowFront()) {
					return;
				}
			}
		}
		toolbar.showCompleteButton();
	}

	/** The Complete button: the cards left go one by one to the foundations, up to the win. */
	public void autoComplete() {
		toolbar.removeAutoComplete();
		if (!gameDealt || autoPlay != null) {
			return;
		}
		autoPlay = autoCompleteStep;
		post(autoCompleteStep);
	}

	private final Runnable autoCompleteStep = new Runnable() {
		public void run() {
			if (autoPlay != this) {
				return;
			}
			Card next = null;
			for (Tableau t : tableaus) {
				if (t.top() != null && toFoundation(t.top()) && (next == null || t.top().getRank() < next.getRank())) {
					next = t.top();
				}
			}
			if (next == null) {
				autoPlay = null;
				return;
			}
			for (Foundation f : foundations) {
				if (moveCards(group(next), f)) {
					break;
				}
			}
			if (gameDealt) {
				postDelayed(this, AUTO_COMPLETE_STEP);
			} else {
				autoPlay = null;
			}
		}
	};

	/**
	 * Show me how to win: the deal starts again and its solution (Deck.getNextMove) is played on
	 * the board, one move each SOLUTION_STEP ms, up to the win. A deal with no solution plays nothing,
	 * and a move of the player's ends the show.
	 */
	public void showHowToWin() {
		if (!deck.playingAWinner || !deck.solutionReady()) {
			return;
		}
		replayGame();
		autoPlay = solutionStep;
		solutionMoves = moves;
		postDelayed(solutionStep, SOLUTION_STEP);
	}

	private final Runnable solutionStep = new Runnable() {
		public void run() {
			if (autoPlay != this) {
				return;
			}
			Move m = moves == solutionMoves ? deck.getNextMove() : null;
			if (m == null || !playSolutionMove(m)) {
				autoPlay = null;
				return;
			}
			solutionMoves = moves;
			if (gameDealt) {
				postDelayed(this, SOLUTION_STEP);
			}
		}
	};

	/**
	 * One move of a solution: "CB" turns the stock, or the waste back over whatever passes the
	 * scoring allows; the others move count cards from the top of a pile.
	 */
	private boolean playSolutionMove(Move m) {
		if (m.fromStack == STOCK) {
			if (stock.size() > 0 || !Score.stockBlocked()) {
				tapStock();
			} else if (waste.size() > 0) {
				turnWasteOver();
				moveMade();
			}
			return true;
		}
		CardStack from = piles[m.fromStack];
		return m.count > 0 && m.count <= from.size() && moveCards(topCards(from, m.count), piles[m.toStack]);
	}

	/** The shown solution won: it counts for no statistics and no leaderboard. */
	private void solutionShown() {
		autoPlay = null;
		gameDealt = false;
		stopTimer();
		playSound(R.raw.victory);
		toolbar.startFlashingPlayButton();
		saveGame();
		winSequence(false);
	}

	/**
	 * The rest of a win: a won winnable or daily deal is ranked on its leaderboards, and a winnable
	 * deal's show. With "Congrats" on and many animations, the congratulations and the winning
	 * animation come first; when it ends the cards leave the board for the next deal.
	 */
	private void winSequence(boolean played) {
		final boolean leaderboard = played && deck.playingAWinner;
		if (leaderboard) {
			deck.reportWinner(0, gameHints, Solitaire.settings.getString("UUID", null),
					new WinDealScore(Solitaire.settings.getString("Alias", "."), Score.score, moves, secs), !replay);
		}
		gameHints = 0;
		// A won daily deal opens the calendar instead, whose leaderboards button calls Solitaire.winning.
		if (leaderboard && deck.isPlayingDailyChallenge()) {
			return;
		}
		if (!Solitaire.settings.getBoolean(Settings.CONGRATS, true)
				|| Solitaire.settings.getInt(Settings.ANIMATIONS_AND_SOUNDS, Settings.AAS_MANY) != Settings.AAS_MANY) {
			if (leaderboard) {
				activity.winning();
			}
			return;
		}
		activity.showCongrats();
		winAnimation = new WinningAnimationSVGPath(deck.cards, foundations);
		winAnimation.setEndAction(new Runnable() {
			public void run() {
				winAnimation = null;
				if (!gameDealt) {
					deck.stack();
				}
				if (leaderboard && !gameDealt) {
					activity.winning();
				} else {
					activity.winGameDone();
				}
			}
		});
		winAnimation.start();
	}

	// ---------------------------------------------------------------- time, labels, sound

	private final Runnable tick = new Runnable() {
		public void run() {
			secs++;
			score.tenseconds(secs);
			updateLabels();
			timerHandler.postDelayed(this, 1000);
		}
	};

	private void startTimer() {
		if (gameDealt && !timerRunning) {
			timerRunning = true;
			timerHandler.postDelayed(tick, 1000);
		}
	}

	private void stopTimer() {
		timerRunning = false;
		timerHandler.removeCallbacks(tick);
	}

	public void pauseTimer() {
		stopTimer();
	}

	public void resumeTimer() {
		if (moves > 0) {
			startTimer();
		}
	}

	void updateLabels() {
		dealLabel.setText(deck.playingAWinner ? deck.getDisplayGid() : "");
		scoreLabel.setText(Score.getScoring() == Score.NONE ? ""
				: getContext().getString(R.string.scoreLabel) + ": " + Score.score);
		timeLabel.setText(getContext().getString(R.string.timeLabel) + ": " + secs / 60 + ":" + String.format("%02d", secs % 60));
		movesLabel.setText(getContext().getString(R.string.movesLabel) + ": " + moves);
	}

	public int loadSoundPoolSound(int rawResId) {
		try {
			return soundPool.load(getContext(), rawResId, 1);
		} catch (Throwable t) {
			return 0;
		}
	}

	public boolean playSoundPoolSound(int soundId, float volume, int loops) {
		return soundId != 0 && soundPool.play(soundId, volume, volume, 1, loops, 1f) != 0;
	}

	private void playSound(int rawResId) {
		if (sounds) {
			playSoundPoolSound(soundIds.get(rawResId), 1f, 0);
		}
	}

	// ---------------------------------------------------------------- save and restore

	/**
	 * Writes the game in progress: a SaveGameCard record for every card, the time and the
	 * moves, the deck's deal and the score.
	 */
	public void saveGame() {
		SharedPreferences.Editor editor = Solitaire.settings.edit();
		if (gameDealt) {
			StringBuilder sb = new StringBuilder();
			for (CardStack pile : piles) {
				for (int i = 0; i < pile.size(); i++) {
					Card c = pile.get(i);
					int cardIndex = 0;
					while (deck.cards[cardIndex] != c) {
						cardIndex++;
					}
					sb.append(cardIndex).append(',').append(c.getSuit()).append(',').append(c.getRank()).append(',')
							.append(pile.getIndex()).append(',').append(i).append(',').append(c.getShowFront() ? 1 : 0).append(';');
				}
			}
			editor.putString(SAVED_GAME, sb.toString()).putInt(SAVED_TIME, secs).putInt(SAVED_MOVES, moves);
		} else {
			editor.remove(SAVED_GAME);
		}
		editor.commit();
		deck.save();
		score.gameInProgress = gameDealt;
		score.saveScore();
	}

	/**
	 * Rebuilds the saved game in progress, if there is one: the same cards in the same places,
	 * face up or down, with the saved time and moves. False when there is nothing to restore.
	 */
	public boolean restoreGame() {
		String saved = Solitaire.settings.getString(SAVED_GAME, null);
		if (saved == null || !score.gameInProgress) {
			return false;
		}
		ArrayList<SaveGameCard> records = new ArrayList<SaveGameCard>();
		try {
			for (String rec : saved.split(";")) {
				String[] f = rec.split(",");
				records.add(new SaveGameCard(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]),
						Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5])));
			}
		} catch (RuntimeException e) {
			return false;
		}
		if (records.size() != 52) {
			return false;
		}
		deck.orderCards(records);
		Collections.sort(records, new Comparator<SaveGameCard>() {
			public int compare(SaveGameCard a, SaveGameCard b) {
				return a.stackIndex != b.stackIndex ? a.stackIndex - b.stackIndex : a.cardIndexInStack - b.cardIndexInStack;
			}
		});
		for (CardStack pile : piles) {
			pile.cards.clear();
		}
		for (SaveGameCard r : records) {
			Card c = deck.cards[r.cardIndex];
			c.setStack(null);
			piles[r.stackIndex].add(c);
			c.setShowFront(r.showFront == 1);
		}
		for (CardStack pile : piles) {
			pile.repaint();
		}
		undos.clear();
		secs = Solitaire.settings.getInt(SAVED_TIME, 0);
		moves = Solitaire.settings.getInt(SAVED_MOVES, 0);
		gameDealt = true;
		lvlType = deck.lvlType;
		lvlId = deck.lvlId;
		updateLabels();
		return true;
	}

	// ---------------------------------------------------------------- drawing and the rest

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable bg = imageManager == null ? null : imageManager.getBackground();
		if (bg == null) {
			return;
		}
		bgBounds.set(0, 0, getWidth(), getHeight());
		if (imageManager.cropToFitBackground(bgIndex) && bg.getIntrinsicWidth() > 0 && bg.getIntrinsicHeight() > 0) {
			float scale = Math.max((float) getWidth() / bg.getIntrinsicWidth(), (float) getHeight() / bg.getIntrinsicHeight());
			int w = (int) (bg.getIntrinsicWidth() * scale), h = (int) (bg.getIntrinsicHeight() * scale);
			bgBounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		}
		bg.setBounds(bgBounds);
		bg.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0 && (w != Solitaire.width || h != Solitaire.height)) {
			Solitaire.width = w;
			Solitaire.height = h;
			layoutBoard();
		}
	}

	public Foundation[] getFoundations() { return foundations; }

	public Tableau[] getTableaus() { return tableaus; }

	public Stock getStock() { return stock; }

	public CardStack[] getPiles() { return piles; }

	public Toolbar getToolbar() { return toolbar; }

	public ImageManager getImageManager() { return imageManager; }

	public CrossPromoTray getCrossPromoTray() { return crossPromoTray; }

	public static void hideCrossPromoTray() {
		if (Solitaire.mwview != null && Solitaire.mwview.crossPromoTray != null && Solitaire.mwview.crossPromoTray.isShowing()) {
			Solitaire.mwview.crossPromoTray.hide();
		}
	}

	/** The game-mode menu of the Play button. */
	public void showDealAlert(NDListAlert.NDListAlertListener listener) {
		dealAlert = new NDListAlert(activity, listener);
		dealAlert.showPopupWindow(board);
	}

	public boolean isDealAlertShowing() {
		return dealAlert != null && dealAlert.isShowing();
	}

	public void showHintText(int stringId) {
		hintText.animate().cancel();
		hintText.setText(stringId);
		hintText.setAlpha(1f);
		hintText.setVisibility(View.VISIBLE);
		hintText.bringToFront();
	}

	private void hideHintText() {
		hintText.setVisibility(View.INVISIBLE);
	}

	public void fadeOutHintText() {
		hintText.animate().alpha(0f).setDuration(600);
	}

	public boolean isNetAvail() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Changes the card backs of every card, after a new back was chosen.
	 */
	public void changeCardBack(int cbIndex) {
		this.cbIndex = cbIndex;
		imageManager.setCardBacks(cbIndex);
		deck.changeCardBack(imageManager);
	}

	public void applyPreviewBackground(int bg, int cb, Drawable background, Bitmap cardBack) {
		Solitaire.refreshSettings();
		Solitaire.settings.edit().putInt(Settings.BACKGROUND, bg).putInt(Settings.CARDBACKS, cb).commit();
		bgIndex = bg;
		cbIndex = cb;
		imageManager.setBackgroundDrawable(background);
		imageManager.setCardBackBitmap(cardBack);
		deck.changeCardBack(imageManager);
		invalidate();
	}

	public void showBackgroundCardBackReminderMessage() {
		Solitaire.showDialogMessage(R.string.message_box_message_change_background);
	}

	static WhatsNewDialog whatsNewDialog;

	public static void dismissWhatsNew() {
		if (whatsNewDialog != null && whatsNewDialog.isShowing()) {
			whatsNewDialog.dismiss();
		}
		whatsNewDialog = null;
	}

	public static float labelTextSize() {
		return Solitaire.mwview == null ? 14f : Solitaire.mwview.scoreLabel.getTextSize();
	}

	public void updateBackgroundViewScaleType(ImageView view, int bg, Drawable background) {
		view.setScaleType(imageManager.cropToFitBackground(bg) ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
	}
}
