/*
 * Stores and serves solitaire deals from a SQLite database and keeps the player's level position
 * and chosen random-deal mode between runs. instance() builds the card-code maps, then setUpMode
 * opens either a writable collection database or the bundled asset database and calls loadData to
 * restore or roll the saved settings. Play code asks getAWinDealData or getRandomData for a deal,
 * then calls lvlWillBegin or lvlRandomWillBegin, which move to the next level and call saveData.
 * The load methods turn each row into a JSONObject with short keys. Decks and solutions are stored
 * packed, one char per card or move, and are unpacked by deckDecode and solutionDecode.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WinDealDB {
	
	private static String TAG = "WinDealDB";
	/**
	 * True only after setUpMode(..., true). In that mode the app-private leveldb file is opened
	 * and rows can be inserted; otherwise reads go to the asset database.
	 */
	private boolean isCollectMode = false;
	/**
	 * While true, instance() also calls setUpMode on Solitaire.appInstance in read mode, so
	 * callers get a singleton that is already loaded.
	 */
	public   static boolean inSmali = true;
	
	/**
	 * Level index, 1 to 10000, used for the next ordered win deal. It wraps back to 1 after 10000
	 * and is saved through taoRecord.
	 */
	private int   curOpenLvl = 1;
	private int   curWDLvlType = -1;	//关卡选取方式，1到4之间的随机值
	/**
	 * Id of the current random-mode deal. Modes 4 and 5 step it by one, and modes 1 to 3 replace
	 * it with a rolled id.
	 */
	private int   curOpenRandomLvl = 1;
	
	private int   randomLogType = -1;
	//type1的随机模式只需要randomLogType
	//type2的随机模式，除了需要randomLogType,还需要lvlType([1,7]之间的随机值)
	//type3的随机模式，除了需要randomLogType,还需要bDayType([1,3]之间的随机值),speedType([1,3]之间的随机值)
	//type4的随机模式，只需要randomLogType
	//type5的随机模式，只需要randomLogType
	
	private int   lvlType;			//关卡类型随机数，[1,7]
	private int   winDeals ;		//赢局的总数量
	private int   bDayType ;		//生日的概率类型，1,2,3
	private int   speedType ;		//移动速度的概率类型1,2,3
	
	private int   dealLogType ;		//游戏对局的概率分布类型，1,2,3,4,5
	
	public static WinDealDB sWinDealDb = null;
	/**
	 * Lazy singleton. init() must run before any decode, because deckDecode and solutionDecode
	 * read the maps it fills.
	 */
	public static WinDealDB instance(){
		if (sWinDealDb == null) {
			sWinDealDb = new WinDealDB();
			sWinDealDb.init();
			if (inSmali) {
				sWinDealDb.setUpMode(Solitaire.appInstance, false);
			}
		}
	    return sWinDealDb;
	}
	
	public WinDealDB(){
		
	}
	
	/**
	 * Inclusive on both ends. For example, randomRange(2, 100) calls nextInt(99) and adds 2,
	 * giving 2 to 100.
	 */
	private int   randomRange(int min,int max){
		Random r = new Random();
		return r.nextInt(max-min+1)+min;
	}
	
	//随机关卡的难易程度，每种类型下5个star的概率分别占比多少
	private int [][]randomLvlRate = {
		{0,0,0,50,50},
		{5,5,10,40,40},
		{10,15,15,40,20},
		{10,15,40,15,20},
		{20,30,20,15,15},
		{30,45,10,10,5},
		{50,50,0,0,0}
	};
	
	//每个star对应的lvlStar表id范围，按[start, end]成对存放
	private int []randomStarLvls = {1,3365, 3366,5305, 5306,7415, 7416,9553, 9554,10000};
	
	/**
	 * Picks a star band by weighted roll, then a uniform lvlStar id inside that band. With lt=3
	 * the rates are {10,15,15,40,20}; a roll of 30 gives running sums 10, 25, 40, so band 2 is
	 * chosen and the id is drawn from 5306 to 7415. lt must be 1 to 7. Each row sums to 100, so
	 * the loop always breaks.
	 */
	private int getRandomLvlLog2(int lt){
		int starLvlId = 0;
		Log.v(TAG, String.format("getRandomLvlLog2: 难度概率类型: lt:%d",lt));
		int roll = randomRange(1,100);
		int []rates = randomLvlRate[lt-1];
		int count = 0;
		for (int i = 0;i<rates.length ;i++){
			count += rates[i];
			if (roll <= count) {
				starLvlId = (i);
				Log.v(TAG, String.format("rate:%d count:%d", roll,count));
				break;
			}
		}
		// The band index selects a [start, end] pair, which is why it is doubled.
		int start = randomStarLvls[starLvlId*2];
		int end   = randomStarLvls[starLvlId*2+1];
		return randomRange(start, end);
	}
	

	//判断等级的rate数组，
	private int arrDay [] = {-1,5,10,20};		//天数
	private int arrSpeed [] = {-1,1,2,3};
	private int arrLvlUpWins[] = {0,1,2,6,14,28,42};

	
	/**
	 * Turns winDeals into a difficulty row, 1 to 7, for randomLogType 3. The thresholds add up
	 * arrLvlUpWins scaled by the birthday and speed factors. With bDayType=1 (factor 5) and
	 * speedType=2 (factor 2) the running totals are 0, 10, 30, 90, … For winDeals=25 the loop
	 * stops at i=2. Index 0 adds 0, and winDeals never goes below 0, so the result is never 0.
	 * Past the last threshold the result is 7.
	 */
	private int getRandomLog2Lvl(){
		int log2Lvl = 0;
		int totalWins= 0;
		int i = 0;
		for (i=0;i<arrLvlUpWins.length;i++){
			totalWins += arrLvlUpWins[i] * arrDay[bDayType] * arrSpeed[speedType];
			if (winDeals < totalWins) {
				log2Lvl = i;
				break;
			}
		}
		if (i == arrLvlUpWins.length) {
			log2Lvl = arrLvlUpWins.length;
		}
		return log2Lvl;
	}
	
	/**
	 * Chooses the next random-deal id from randomLogType. Type 1 is uniform over 1 to 10000. Type
	 * 2 uses the fixed lvlType difficulty row. Type 3 picks the row from win progress. Types 4 and
	 * 5 step sequentially and wrap to 1. Any other type keeps 1.
	 */
	private int getRandomLvlId(){
		int rLvl = 1;
		int starId = 0;
		int starNum = 0;
		Log.v(TAG, String.format("getRandomLvlId: randomLogType:%d",randomLogType));
		if (randomLogType == 1) {
			rLvl = randomRange(1, 10000);
		}else if (randomLogType == 2) {
			starId = getRandomLvlLog2(lvlType);
		}else if (randomLogType == 3){
			int starLvl = getRandomLog2Lvl();
			starId = getRandomLvlLog2(starLvl);
		}else if (randomLogType == 4){
			rLvl = curOpenRandomLvl+1;
			if (rLvl > 10000)
				rLvl = 1;
		}else if (randomLogType == 5){
			rLvl = curOpenRandomLvl+1;
			if (rLvl > 10000)
				rLvl = 1;
		}
		// Types 2 and 3 first produce an id in the lvlStar table. That id is mapped to the real
		// level number. If the lookup fails, rLvl stays 1.
		if (randomLogType == 2 || randomLogType == 3){
			ArrayList<JSONObject> ret = loadStarLvlById(starId);
			JSONObject obj = ret.get(0);
			try {
				rLvl = obj.getInt("lvl");
				starNum = obj.getInt("star");
			} catch (Exception e) {
				
			}
			Log.v(TAG, String.format("getRandomLvlId: starId:%d star:%d, lvl:%d",starId,starNum,rLvl));
		}
		return rLvl;
	}

	
	/**
	 * Folds the random mode and its parameters into one code. Type 1 gives 0. Type 2 gives lvlType
	 * (1–7). Type 3 gives bdayArr[speedType]*bDayType, so 20, 21 or 22 times 1 to 3 (for example
	 * speed 2 with birthday 3 gives 63). Types 4 and 5 give 10 and 11, and anything else gives -1.
	 */
	public int getRandomDealLogType(){
		int RnType = -1;
		int bdayArr[] = {0,20,21,22};
		if (randomLogType == 1) {
			RnType = 0;
		}else if (randomLogType == 2) {
			RnType = lvlType;
		}else if (randomLogType == 3){
			RnType = bdayArr[speedType]*bDayType;
		}else if (randomLogType == 4){
			RnType = 10;	//新模式，顺序随机发牌
		}else if (randomLogType == 5){
			RnType = 11;	//新模式，顺序随机发10局牌
		}
		return RnType;
	}
	
	/**
	 * Maps the code from getRandomDealLogType to a smaller category. Codes 1–3 become 2–4, for
	 * example 2 becomes 3. Codes 20, 40 and 60 become 5–7, and 10 and 11 become 8 and 9. Every
	 * other code, such as lvlType 4–7, 21 or 42, falls back to 10.
	 */
	public int getDayMinutesType(){
		int type_cs = 10;	//默认10
		int randomType = getRandomDealLogType();
		if (randomType == 0) {
			type_cs = 1;
		}else if (randomType >= 1 && randomType <= 3){
			type_cs = randomType + 1;
		}else if (randomType == 20){
			type_cs = 5;
		}else if (randomType == 40){
			type_cs = 6;
		}else if (randomType == 60){
			type_cs = 7;
		}else if (randomType == 10){
			type_cs = 8;	//新模式，顺序随机发牌
		}else if (randomType == 11){
			type_cs = 9;	//新模式，顺序随机发10局牌
		}
		return type_cs;
	}
	
	public boolean isRandomTypeOrdered() {
		return (getRandomDealLogType() == 10);
	}

	

	/**
	 * Saves the count at once. In mode 3 each win can move getRandomLog2Lvl to a harder row.
	 */
	public void addOneWinDeal(){
		winDeals += 1;
		saveData();
	}
	
	
	/**
	 * Builds lookups in both directions between an index and its char. dArr maps 1–13 to rank
	 * chars, and sArr maps 0–15 to hex digits for solutions.
	 */
	private void init() {
		for (int i = 0;i<dArr.length;i++){
			n2cMap.put(i, dArr[i]);
			c2nMap.put(dArr[i], i);
		}
		for (int i = 0;i<sArr.length;i++){
			sn2cMap.put(i, sArr[i]);
			sc2nMap.put(sArr[i], i);
		}
	}
	
	private Activity activity;
	private SQLiteDatabase db;
	/**
	 * Must run before any load or save call. Every query checks db for null, and loadData needs
	 * taoRecord's activity to read saved values. In collect mode an open failure leaves db null,
	 * so later loads return empty lists.
	 */
	public void setUpMode(Activity theActivity,boolean collect) {
		taoRecord.activity = theActivity;
		this.activity = theActivity;
		this.isCollectMode = collect;
		if (isCollectMode) {
		    try {
		        db = SQLiteDatabase.openOrCreateDatabase("/data/data/"+theActivity.getPackageName()+"/databases/leveldb", null);
		        db.execSQL("create table if not exists level (gid text primary key, deck text not null, solution text not null, bestScores text not null, fewestMoves text not null, firstPlays text not null, stepAvg integer)");
		    }
		    catch (Throwable e) {
		        Log.e("GameDB", "Exception", e);
		        db = null;
		    }
		}else {
			 AssetsDatabaseManager.initManager(activity.getApplication());	// 初始化
			 AssetsDatabaseManager mg = AssetsDatabaseManager.getManager();	//获取管理对象，因为数据库需要通过管理对象才能够打开
			 db = mg.getDatabase("gleveldb3");			//通过管理对象获取数据库
		}
		loadData();
	}
	
	Map<Integer, String> n2cMap = new HashMap<Integer,String>();
	Map<String, Integer> c2nMap = new HashMap<String,Integer>();
	/**
	 * Index 0 is an empty string, so rank and suit values 1–13 map to one char each. Suits are
	 * packed through the same table.
	 */
	String[] dArr = {"","1","2","3","4","5","6","7","8","9","T","J","Q","K"};
	
	Map<Integer, String> sn2cMap = new HashMap<Integer,String>();
	Map<String, Integer> sc2nMap = new HashMap<String,Integer>();
	String[] sArr = {"0", "1", "2", "3","4","5","6","7","8","9","A","B","C","D","E","F"};
	
	public void test(){
		
	}
	
	public void genGameDb(){
		
	}
	
	/**
	 * In mode 5 the first ten positions map to the fixed randomOrder10SolidLvls list. For example,
	 * curOpenRandomLvl=3 loads id 2118. Any other position loads levelRandom row curOpenRandomLvl
	 * directly. If no row is found the result is an empty object with no "lvl".
	 */
	public JSONObject getRandomData(){
		JSONObject ret = new JSONObject();
		int rLvl = curOpenRandomLvl;
		if (randomLogType == 5 && rLvl <= randomOrder10SolidLvls.length) {
			rLvl = randomOrder10SolidLvls[rLvl-1];
			Log.v(TAG, "getRandomData randomLogType converted to "+rLvl);
		}
		ArrayList<JSONObject> arr = loadRandomLvlById(rLvl);
		if (arr.size() > 0) {
			ret = arr.get(0);
			try {
				ret.put("lvl", rLvl);
			} catch (Exception e) {
				
			}
		}
		
		return ret;
	}
	

	/**
	 * Turns curOpenLvl into a level id by the saved order type. Type 1 goes forward and type 2
	 * backward (level 1 becomes id 10000). Type 3 is a fresh uniform roll on each call. Type 4
	 * goes forward, but every fifth level takes one from the end: curOpenLvl=15 gives
	 * 10001-3=9998.
	 */
	public JSONObject getAWinDealData(){
		int lId = curOpenLvl;
		switch (curWDLvlType) {
		case 1:
			lId = curOpenLvl;
			break;
		case 2:
			lId = 10001 - curOpenLvl ;
			break;
		case 3:
			lId = new Random().nextInt(10000)+1;
			break;
		case 4:
			if (curOpenLvl % 5 == 0) {
				lId = 10001 - curOpenLvl / 5;
			}
			break;
		default:
			break;
		}
		Log.v(TAG, "getAWinDealData: curWDLvlType:"+curWDLvlType + ",curOpenLvl "+curOpenLvl+",lId:"+lId);
		JSONObject ret = new JSONObject();
		ArrayList<JSONObject> arr = loadLvlById(lId);
		if (arr.size() > 0) {
			ret = arr.get(0);
			try {
				ret.put("lvl", lId);
			} catch (Exception e) {
				
			}
		}
		return ret;
	}
	
	/**
	 * Moves to the next ordered level before play starts, wrapping 10000 to 1. The deal argument
	 * is only logged.
	 */
	public void lvlWillBegin(WinDeal deal){
		Log.v(TAG, "lvlWillBegin:"+(deal.playLvl)+",curOpenLvl:"+curOpenLvl);
		curOpenLvl += 1;
		if(curOpenLvl > 10000)
			curOpenLvl = 1;
		saveData();			//这里要把curOpenLvl持久化
	}
	
	public void lvlRandomWillBegin(){
		Log.v(TAG, "lvlRandomWillBegin:"+curOpenRandomLvl);
		//还需要获取关卡编号
		// The next random level id replaces the current one before play and is saved at once.
		curOpenRandomLvl = getRandomLvlId();
		saveData();			//这里要把curOpenRandomLvl持久化
	}
	
	public void lvlWillFinish(WinDeal deal){
		Log.v(TAG, "lvlWillFinish:");
	}
	
	public static void TestGo(Activity activity){
		Log.v(TAG, "TestGo");
		WinDealDB deal = WinDealDB.instance();
		deal.setUpMode(activity, false);
		deal.getRandomData();
		deal.lvlRandomWillBegin();
		
		int rType = deal.getRandomDealLogType();
		Log.v(TAG, "rType:"+rType);
		for (int i =0;i<1000;i++){
			int value = deal.randomRange(2, 100);
			if (value < 2 || value > 100) {
				Log.v(TAG, "OutRange!");
			}
			Log.v(TAG, "randomRange:"+value);
		}
	}
	
	public  Card[]cards ;

	/**
	 * Builds an ordered 52-card deck, suit 1–4 outer and rank 1–13 inner. The cards are bound to
	 * activity, so setUpMode should have run first.
	 */
	public void initRandom() {
		cards = new Card[52];
		int index = 0;
		for (int suit = 1; suit < 5; suit++){
			for (int rank = 1; rank < 14; rank++){
	    	    Card card = new Card(activity,suit, rank, false);
	    	    cards[index] = card;
	    	    index++;
	    	 }
		}
	}
	
	/**
	 * Fisher–Yates shuffle. Each position from 51 down to 1 swaps with a random index up to
	 * itself, so every order is equally likely. initRandom must have filled cards first.
	 */
	public void randomShuffle() {
	  Random rnd = new Random();
	  for (int i = 51; i > 0; i--) {
	     int j = rnd.nextInt(i + 1);
	
	     Card tmp = cards[j];
	     cards[j] = cards[i];
	     cards[i] = tmp;
	  }
	}
	
	/**
	 * Packs each card into one char as rank in the high nibble and suit in the low nibble. Rank 13
	 * with suit 2 gives 0xD2.
	 */
	public String getRandomStr(){
		String ret = "";
		for (int i = 0;i<52;i++){
			int rank ;
			int suit ;
			rank = cards[i].getRank();
			suit = cards[i].getSuit();

			int all = (rank<<4) | suit;
			ret += String.valueOf((char)all);
			Log.v("Random", String.format("(%d,%d)",rank,suit));
		}
		return ret;
	}
	
	
	/**
	 * Shuffles a deck, encodes it, then unpacks each char again and logs rank and suit. This
	 * checks the getRandomStr packing both ways.
	 */
	public void genRandomLvls(){
		initRandom();
		randomShuffle();
		String encodedDeck = getRandomStr();
		for (int i = 0;i<52;i++){
			
			int all = encodedDeck.charAt(i);
			int rank ;
			int suit ;

			rank = (all>>4) & 0x0f;
			suit = all & 0x0f;

			Log.v("Random2", String.format("(%d,%d)",rank,suit));
		}
	}
	
	
	/**
	 * Walks gids 1000001 to 1001826 inclusive, which is 1826 values. Gids that already have a text
	 * file under files/lvls are skipped, so an interrupted run can resume. A failure on one gid is
	 * printed, and the loop goes on.
	 */
	public void startCollectLvls(){
		
		int gidStart = 1000001;
		int totalCount = 1825;
		int gidEnd = gidStart + totalCount;
		for (int gid = gidStart;gid <= gidEnd;gid++){
			try {
				File f = new File(activity.getFilesDir()+"/lvls",String.format("%d.txt",gid));
				if (f.exists()){
					Log.v(TAG, "gid exist! :"+gid);
				}else {
					WinDeal deal = new WinDeal(gid, null, false);
					if (deal.loadOk) {
						saveWinDeal2Db(deal);
						String lvlContent = deal.serialize().toString();
						taoRecord.saveTxt2File(activity, lvlContent, "lvls", deal.getGid());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing unless db is open. The score lists are stored as JSON array text, and stepAvg
	 * is stored as an integer.
	 */
	private void saveWinDeal2Db(WinDeal winDeal){
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("gid", winDeal.getGid());
			values.put("deck", winDeal.getDeck());
			values.put("solution", winDeal.getSolution());
			values.put("bestScores", winDeal.arrFromScoreList(winDeal.getBestScores()).toString());
			values.put("fewestMoves", winDeal.arrFromScoreList(winDeal.getFewestMoves()).toString());
			values.put("firstPlays", winDeal.arrFromScoreList(winDeal.getFirstPlays()).toString());
			values.put("stepAvg", winDeal.getStepAvg());
			db.insert("level",null,values);
		}
	}
	
	/**
	 * Reads levelsmall by column position. Columns 0–6 must be gid, deck, solution, the three
	 * score arrays and stepAvg, in that order.
	 */
	private ArrayList loadLvlByGid(int gid){
		ArrayList ret = new ArrayList();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from levelsmall where gid = ?",new String[]{String.format("%d",gid)});
			if(cursor.moveToFirst()){
				 do {
					 JSONObject obj = new JSONObject();
					try {
						obj.put("g", cursor.getString(0));
						obj.put("d", deckDecode(cursor.getString(1)));
						obj.put("s", solutionDecode(cursor.getString(2)));
						obj.put("bs", new JSONArray(cursor.getString(3)));
						obj.put("fm", new JSONArray(cursor.getString(4)));
						obj.put("fp", new JSONArray(cursor.getString(5)));
						obj.put("sa", cursor.getInt(6));
					} catch (Exception e) {
						e.printStackTrace();
					}
					 ret.add(obj);
				 } while (cursor.moveToNext());
			 }
		}
		return ret;
	} 
	
	/**
	 * Reads the level table by numeric id. Column 0 is skipped, and score arrays are returned
	 * empty. A row that fails to decode is still added, holding whatever keys were set before the
	 * error.
	 */
	private ArrayList loadLvlById(int id){
		ArrayList ret = new ArrayList();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from level where id = ?",new String[]{String.format("%d",id)});
			if(cursor.moveToFirst()){
				 do {
					 JSONObject obj = new JSONObject();
					try {
						obj.put("g", cursor.getString(1));
						obj.put("d", deckDecode(cursor.getString(2)));
						obj.put("s", solutionDecode(cursor.getString(3)));
						obj.put("sa", cursor.getInt(4));
						obj.put("bs", new JSONArray());
						obj.put("fm", new JSONArray());
						obj.put("fp", new JSONArray());
					} catch (Exception e) {
						e.printStackTrace();
					}
					 ret.add(obj);
				 } while (cursor.moveToNext());
			 }
			cursor.close();
		}
		return ret;
	} 
	
	/**
	 * Only the decoded deck ("d") is returned. Callers add "lvl" themselves.
	 */
	private ArrayList loadRandomLvlById(int id){
		ArrayList ret = new ArrayList();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from levelRandom where id = ?",new String[]{String.format("%d",id)});
			if(cursor.moveToFirst()){
				 do {
					 JSONObject obj = new JSONObject();
					try {
						obj.put("d", deckDecode(cursor.getString(1)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					 ret.add(obj);
				 } while (cursor.moveToNext());
			 }
			cursor.close();
		}
		return ret;
	} 
	
	/**
	 * The caller takes element 0 without a size check, so an id with no row fails there.
	 */
	private ArrayList loadStarLvlById(int id){
		ArrayList ret = new ArrayList();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from lvlStar where id = ?",new String[]{String.format("%d",id)});
			if(cursor.moveToFirst()){
				 do {
					 JSONObject obj = new JSONObject();
					try {
						obj.put("lvl", cursor.getInt(1));
						obj.put("star", cursor.getInt(2));
					} catch (Exception e) {
						e.printStackTrace();
					}
					 ret.add(obj);
				 } while (cursor.moveToNext());
			 }
			cursor.close();
		}
		return ret;
	} 
	
	
	public void alertTable(){
		Log.v(TAG, "alertTable");

		db.execSQL("create table if not exists lvlStar (id integer primary key, lvl integer not null, star integer not null)");

		ArrayList<ArrayList<Integer>> star = new ArrayList<ArrayList<Integer>>();
		// Index 0 is never filled, so star values 1–5 can index the list directly.
		for (int i = 0;i< 6;i++){
			star.add(new ArrayList<Integer>());
		}
		
		String txt = getFromAssets("solitaire-lvls-type0.csv");
		String[] arr = txt.split("\n");
		int ids = 1;
		for (int i = 1;i<=10000;i++){
			String[]item = arr[i].split(",");
			int gId = Integer.valueOf(item[0]);
			float winR = Float.valueOf(item[1]);
			int starLvl ;
			if (winR < 10) {
				starLvl = 1;
			}else if (winR < 30) {
				starLvl = 2;
			}else if (winR < 50) {
				starLvl = 3;
			}else if (winR < 70) {
				starLvl = 4;
			}else {
				starLvl = 5;
			}
			Log.v(TAG, String.format("lvl:%d,star:%d", gId,starLvl));
			star.get(starLvl).add(gId);
		}
		for (int i = 1;i<=5;i++){
			ArrayList<Integer> lvls = star.get(i);
			for (int j = 0;j < lvls.size();j++){
				Integer lvl = lvls.get(j);
				db.execSQL("insert into lvlStar values(?,?,?)",new Object[]{ids++,lvl,i});
			}
			Log.v(TAG, String.format("ids:%d", ids));
		}

	}
	


	/////////////////////////////////////////////////////////////////////////
	private String solutionDecode(String encoded){
		String ret = "";
		// The first two thirds of the string hold one char per move, and the rest holds two counts
		// per char. Three moves encode to 3 + 2 = 5 chars, and 5*2/3 = 3 splits them back.
		String moveStr = encoded.substring(0, encoded.length()*2/3);
		String cntStr = encoded.substring(encoded.length()*2/3);
		for (int i =0 ;i<moveStr.length();i++){
			int from,to,cnt;
			int all = moveStr.charAt(i);
			from = (all>>4)&0x0f;
			to = all & 0x0f;
			// Move i reads the count char at i/2. An even i takes the high nibble and an odd i the
			// low one, matching how solutionEncode packs pairs.
			cnt = cntStr.charAt(i/2);
			if (i % 2 == 0) {
				cnt = (cnt >> 4) & (0x0f);
			}else {
				cnt = cnt & 0x0f;
			}
			ret += sn2cMap.get(from); 
			ret += sn2cMap.get(to); 
			ret += sn2cMap.get(cnt); 
		}
		return ret;
	}
	
	/**
	 * Each three-char move (from, to, count, as hex digits) becomes one char with from in the high
	 * nibble and to in the low one. Counts are packed two per char. When the number of moves is
	 * odd, the last count is packed with itself as (cnt<<4)|cnt, and the decoder reads only the
	 * high nibble of that char.
	 */
	private String solutionEncode(String solution){
		String moveStr = "";
		String cntStr = "";
		int pendingCnt = -1;
		int len = solution.length()/3;
		for (int i =0 ;i<len;i++){
			int from,to,cnt;
			 from = sc2nMap.get(String.valueOf(solution.charAt(i*3+0))); 
			 to   = sc2nMap.get(String.valueOf(solution.charAt(i*3+1))); 
			 cnt  = sc2nMap.get(String.valueOf(solution.charAt(i*3+2))); 
			
			int all = (from<<4) | to;
			moveStr += String.valueOf((char)all);
			
			if (pendingCnt == -1) {
				pendingCnt = cnt;
			}
			if (i%2 == 1 || i == len-1) {
				cntStr += String.valueOf((char)((pendingCnt<<4) | cnt));
				pendingCnt = -1;
			}
		}
		return moveStr+cntStr;
	}
	
	/**
	 * Reads the whole asset in one read sized by available() and decodes it as UTF-8. On any error
	 * it returns an empty string.
	 */
	private String getFromAssets(String fileName){  
		           String result = "";  
		           InputStream in = null;
		           try {  
		              in = activity.getResources().getAssets().open(fileName);
		                        //获取文件的字节数     
		              int length = in.available();      
		                        //创建byte数组     
		              byte[]  buffer = new byte[length];    
		                        //将文件中的数据读到byte数组中     
		              in.read(buffer);         
		              result = EncodingUtils.getString(buffer, "UTF-8");   
		            } catch (Exception e) {  
		             e.printStackTrace();  
		            } finally {
		              try { if (in != null) in.close(); } catch (Exception e) { }
		            }      
		            return result; 
	}  
	
	/**
	 * Expects at least 52 chars, one per card. The output has two chars per card, rank then suit,
	 * taken from dArr.
	 */
	private String deckDecode(String encoded){
		String ret = "";
		for (int i =0 ;i<52;i++){
			int rank,suit;
			int all = encoded.charAt(i);
			rank = (all>>4)&0x0f;
			suit = all & 0x0f;
			ret += n2cMap.get(rank); 
			ret += n2cMap.get(suit); 
		}
		return ret;
	}
	
	/**
	 * The reverse of deckDecode. Input must be 104 chars from dArr, or the map lookup returns null
	 * and unboxing fails.
	 */
	private String deckEncode(String deck){
		String ret = "";
		for (int i =0 ;i<52;i++){
			int rank = c2nMap.get(String.valueOf(deck.charAt(i*2+0))); 
			int suit = c2nMap.get(String.valueOf(deck.charAt(i*2+1))); 
			int all = (rank<<4) | (suit);
			ret += String.valueOf((char)all);
		}
		return ret;
	}
	
	//////////////////////////////
	private int randomOrder10SolidLvls[] = {3206, 2604, 2118, 5092,
			8671, 3005, 5676, 8559, 5559, 8272};
	
	/**
	 * A stored 0 counts as unset. Order type and modes are rolled once, and isSave makes them
	 * persist. The mode roll is over 1 to 35: 1 gives type 1; 2–8 give type 2; 9–17 type 3; 18–26
	 * type 4; 27–35 type 5. The extra parameters are rolled only for the mode that uses them.
	 */
	private void loadData(){
		boolean isSave = false;
		int aLvl = taoRecord.getIntForKey("curOpenLvl");
		if (aLvl > 0)
			curOpenLvl = aLvl;
		
		int randomLvl = taoRecord.getIntForKey("curOpenRandomLvl");
		if (randomLvl > 0)
			curOpenRandomLvl = randomLvl;
		
		
		int wdType = taoRecord.getIntForKey("curWDLvlType");
		if (wdType == 0) {
			wdType = new Random().nextInt(4)+1;
			curWDLvlType = wdType;
			isSave = true;
			Log.v(TAG, "loadData: save curWDLvlType:"+curWDLvlType);
		}else {
			curWDLvlType = wdType;
		}
		
		int storedRandomLogType = taoRecord.getIntForKey("randomLogType");
		if (storedRandomLogType == 0) {
			int roll = randomRange(1, 35);
			if (roll <= 1) {
				randomLogType = 1;
			}else if (roll <= 8) {
				randomLogType = 2;
			}else if (roll <= 17) {
				randomLogType = 3;
			}else if (roll <= 26) {
				randomLogType = 4;
			}else {
				randomLogType = 5;
			}
			
			if (randomLogType == 2) {
				lvlType = randomRange(1, 7);
			}else if (randomLogType == 3){
				bDayType = randomRange(1,3);
				speedType = randomRange(1,3);
			}
			
			isSave = true;
			Log.v(TAG, String.format("randomLogType:%d, lvlType:%d, bDayType:%d, speedType:%d",
					randomLogType,lvlType,bDayType,speedType));
		} else {
			randomLogType = storedRandomLogType;
			// These three are restored even when the mode does not use them. A saved 0 then stays
			// 0.
			lvlType = taoRecord.getIntForKey("lvlType");
			bDayType = taoRecord.getIntForKey("bDayType");
			speedType = taoRecord.getIntForKey("speedType");
		}
		
		int winDls = taoRecord.getIntForKey("winDeals");
		if (winDls > 0) {
			winDeals = winDls;
		}
		
		int storedDealLogType = taoRecord.getIntForKey("dealLogType");
		if (storedDealLogType == 0) {
			dealLogType = randomRange(1, 5);
			isSave = true;
			Log.v(TAG, String.format("dealLogType:%d", dealLogType));
		}else {
			dealLogType = storedDealLogType;
		}
		
		if (isSave) {
			saveData();
		}
	}
	
	/**
	 * Writes all nine persisted fields every time. Any method that changes one of them only needs
	 * to call this once.
	 */
	private void saveData(){
		taoRecord.putIntForKey("curOpenLvl", curOpenLvl);
		taoRecord.putIntForKey("curOpenRandomLvl", curOpenRandomLvl);
		taoRecord.putIntForKey("curWDLvlType", curWDLvlType);
		taoRecord.putIntForKey("randomLogType", randomLogType);
		taoRecord.putIntForKey("lvlType", lvlType);
		taoRecord.putIntForKey("bDayType", bDayType);
		taoRecord.putIntForKey("speedType", speedType);
		taoRecord.putIntForKey("winDeals", winDeals);
		taoRecord.putIntForKey("dealLogType", dealLogType);
	}

	public  int getCurWDLvlType(){
		return curWDLvlType;
	}
	
	public int getDealLogType(){
		return dealLogType;
	}
}
