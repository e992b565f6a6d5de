/*
 * Fetches a solitaire deal, its solution and three leaderboard tables from a game server, or loads
 * a stored deal from WinDealDB, and exposes them through getters. run sets the fetching flag and
 * calls sendRequest, which builds a signed query URL and passes the XML reply to parseResult. The
 * SAX handler in parseResult fills gid, deck, solution and the three score lists, using the shared
 * state, currTable and parsedScore fields to track where it is. While fetching is true the data
 * getters return null. serialize and initFromObj move the same data to and from a JSON object
 * keyed g, d, s, bs, fm and fp.
 */
package com.pelnevel.solitaire;

import android.util.Log;

import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.dailychallenge.DailyToast;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class WinDeal extends Thread
{
	private static String TAG = "WinDeal";

	public static final int NUM_SCORES_TO_REQUEST = 10;
	public static final int NUM_SCORES_TO_REQUEST_DAILY = 25;
	public static final int NUM_TABLES_TO_REQUEST = 3;
	
	/**
	 * Set true at the start of run and cleared in sendRequest, probe and again in run, so other
	 * threads polling the getters see null until the request has finished.
	 */
	public boolean fetching;
	/**
	 * run resets this to false; if it is true when the reply stream opens, the reply is closed
	 * unparsed, and a true value also stops the UI callback at the end of run.
	 */
	public boolean cancelRequest;
	/**
	 * Which leaf element the SAX handler is inside, as one of the codes below; 0 means a container
	 * or unknown element, which endElement ignores.
	 */
	private int state;
	
	private static final int GID = 1;
	private static final int DECK = 2;
	private static final int SOLUTION = 3;
	private static final int ALIAS = 4;
	private static final int SCORE = 5;
	private static final int MOVES = 6;
	private static final int PLAYTIME = 7;
	
	/**
	 * Selects the list that a finished <i> entry is added to; a scores element resets it to best
	 * scores, and bestmoves or firstplayscores switch it.
	 */
	private static final int TABLE_BEST_SCORES = 0;
	private static final int TABLE_FEWEST_MOVES = 1;
	private static final int TABLE_FIRST_PLAY = 2;
	private int currTable;
	
	private String deck;
	private String solution;
	private ArrayList<WinDealScore> bestScores;
	private ArrayList<WinDealScore> fewestMoves;
	private ArrayList<WinDealScore> firstPlays;
	private WinDealScore parsedScore;
	private String gid;
	private DailyChallengeArchive.DailyDate date;
	private String rawXML;

	private int gidRequested;
	public boolean drawThree;

  /**
   * Only the database-loading constructor path sets this to 1, and lvlWillBegin notifies WinDealDB
   * only in that case.
   */
  public int lvlType;	//-1:not init, 0: not lvl, 1:is lvl
	public int playLvl;	//lvl when play [0~]
	
	/**
	 * With d3 true the deal is fetched synchronously on the calling thread (run, not start) with
	 * no date and gid 0. Otherwise a stored deal is loaded from WinDealDB and drawThree keeps its
	 * default false.
	 */
	public WinDeal(boolean d3)
	{
    bestScores = null;
    fewestMoves = null;
    firstPlays = null;
    gid = "";
    lvlType = -1;
    playLvl = -1;
    if(d3){
    	drawThree = d3;
    	date = null;
    	gidRequested = 0;
    	run();
    }else{
      Log.v(TAG, "WinDeal load from db...");
      JSONObject obj = WinDealDB.instance().getAWinDealData();
      initFromObj(obj);
      try{
        lvlType = 1;
        // lvlType is already 1 here, so if the stored object lacks "lvl" the exception leaves
        // playLvl at -1 while lvlType stays 1.
        playLvl = obj.getInt("lvl");
      }
      catch(Exception e){}
      outPut();
    }
	}
	
	/**
	 * True only after a parse that found both a deck and a solution; any failure leaves it false.
	 */
	public boolean loadOk;

	public WinDeal(int gidRequested, DailyChallengeArchive.DailyDate dailyRequested, boolean async)
	{
		this(false, gidRequested, dailyRequested, async, false);
	}

	/**
	 * With async true, start runs run on a new thread and the caller must wait for fetching to
	 * clear or for the UI callback; otherwise the constructor blocks until the request ends.
	 * forDisplayOnly is assigned before start so that run sees it.
	 */
	public WinDeal(boolean d3, int gidRequested, DailyChallengeArchive.DailyDate dailyRequested, boolean async, boolean forDisplayOnly)
	{
	  new Exception("WinDeal/ctor()").printStackTrace();

	  playLvl = -1;
    lvlType = -1;
		drawThree = d3;
		date = dailyRequested;
		this.gidRequested = gidRequested;
		this.forDisplayOnly = forDisplayOnly;
		
		if (async)
			start();
		else
			run();
	}
	
	private StringReader getStringReader(InputStream in)
	{
	  // The whole reply is kept in rawXML so that a parse failure can log it.
	  rawXML = Shared.inputStreamToString(in, 250000);
	  if (rawXML != null)
	    return new StringReader(rawXML);
	  else
	    return null;
	}
	
	private void parseResult(InputStream in) 
	{
    // Cleared first so that the failure log shows only this reply.
    rawXML = null;
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			StringReader sr = getStringReader(in);
			if (sr == null)
	      Log.d("WinDeal", "parseResult StringReader is null");
			else
			{
        // With namespaces off the qName argument carries the plain tag name compared in the
        // handler; the handler falls back to localName when a parser leaves it empty.
        spf.setFeature("http://xml.org/sax/features/namespaces", false);
        spf.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
        // don't resolve external entities from the server response
        try
        {
          // A parser that does not support one of these features throws, and the empty catch lets
          // parsing go ahead without it.
          spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
          spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e)
        {
        }
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        xr.setContentHandler(new DefaultHandler() {
          // Collects the text of the current element; characters may deliver it in several chunks,
          // so they are concatenated.
          private String data = "";
          
          @Override
          public void startDocument() throws SAXException {
            super.startDocument();
          }
          
          @Override
          public void startElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
            super.startElement(uri, localName, name, atts);
            // Both are reset at every start tag so that container elements such as scores and i
            // store nothing when they close.
            data = "";
            state = 0;
            if (name == null || name.length() == 0)
              name = localName;
            if (name.equals("id"))
              state = GID;
            else if (name.equals("deck"))
              state = DECK;
            else if (name.equals("solution"))
              state = SOLUTION;
            else if (name.equals("scores"))
            {
              // Each scores element replaces all three lists, so leaderboard data from an earlier
              // parse does not carry over.
              firstPlays = new ArrayList<WinDealScore>();
              bestScores = new ArrayList<WinDealScore>();
              fewestMoves = new ArrayList<WinDealScore>();
              currTable = TABLE_BEST_SCORES;
            }
            else if (name.equals("bestmoves"))
              currTable = TABLE_FEWEST_MOVES;
            else if (name.equals("firstplayscores"))
              currTable = TABLE_FIRST_PLAY;
            else if (name.equals("i"))
              parsedScore = new WinDealScore();
            else if (name.equals("alias"))
              state = ALIAS;
            else if (name.equals("score"))
              state = SCORE;
            else if (name.equals("moves"))
              state = MOVES;
            else if (name.equals("time"))
              state = PLAYTIME;
          }
          
          @Override
          public void endElement(String uri, String localName, String name)
            throws SAXException {
            super.endElement(uri, localName, name);   
            if (name == null || name.length() == 0)
              name = localName;
            switch(state)
            {
              case GID:
                gid = data;
                break;
              case DECK:
                deck = data;
                break;
              case SOLUTION:
                solution = data;
                break;
              case ALIAS:
                parsedScore.alias = data;
                break;
              case SCORE:
                // Text that is not a number is ignored and the field keeps its previous value,
                // which is 0 for a new entry.
                try
                {
                  parsedScore.score = Integer.parseInt(data);
                }
                catch (Throwable ee)
                {
                }
                break;
              case MOVES:
                try
                {
                  parsedScore.moves = Integer.parseInt(data);
                }
                catch (Throwable ee)
                {
                }
                break;
              case PLAYTIME:
                try
                {
                  parsedScore.playTime = Integer.parseInt(data);
                }
                catch (Throwable ee)
                {
                }
                break;
            }
            // Closing an <i> element files the completed entry into the table chosen by currTable
            // and clears it for the next one.
            if (name.equals("i"))
            {
              if (currTable == TABLE_BEST_SCORES)
                bestScores.add(parsedScore);
              else if (currTable == TABLE_FEWEST_MOVES)
                fewestMoves.add(parsedScore);
              else if (currTable == TABLE_FIRST_PLAY)
                firstPlays.add(parsedScore);
              parsedScore = null;
            }
          }
          
          @Override
          public void characters(char[] ch, int start, int length)
            throws SAXException {
            super.characters(ch, start, length);
            data += new String(ch, start, length);
          }
        });
        xr.parse(new InputSource(sr));
        loadOk = deck != null && solution != null;
			}
		}
		catch (Throwable ex)
		{
	    // Fields the handler had already set before the failure keep their values.
	    Log.e("WinDeal", "Exception", ex);
	    if(rawXML != null)
	      Log.d("WinDeal", "*rawXML* = " + rawXML);
		}
	}

  /**
   * Fallback after sendRequest fails: retries the same URL through HttpURLConnection with caching
   * off. Only an HTTP 200 reply is parsed and clears fetching; other status codes and any
   * exception (including a null url) leave the fields unchanged. It does not call outPut.
   */
  private void probe(URL url) 
  {
    new Exception("print trace").printStackTrace();
    
    try 
    {
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      
      conn.setUseCaches(false);

      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
      {
        InputStream in = conn.getInputStream();
        if (in != null) 
        {
          parseResult(in);
          in.close();
        }
        fetching = false;
      } 
      else 
      {
      	// an error occurred....  
      	URL error = conn.getURL();
      }
    } 
    catch (Throwable t) 
    {
    }
  }
	
  /**
   * Appends a signature parameter computed by Shared.MD5 over the part of the URL after the first
   * '?'. If that fails, the URL is returned unchanged.
   */
  public static String addSignatureParameter(String url)
  {
    try 
    {
    	// For "a?x=1&y=2" this hashes "x=1&y=2"; with no '?', indexOf returns -1 and the whole URL
    	// is hashed.
    	String queryString = url.substring(url.indexOf('?') + 1);
  		String signature = Shared.MD5(queryString);
      url = String.format("%s&signature=%s", url, signature);
    }
    catch (Throwable e) 
    {
    } 
    return url;
  }
  
	private void sendRequest()
	{
		URL url = null;
		try
		{
		  StringBuilder sb = new StringBuilder();
      // The query begins with "?&", so the signed query string starts with '&'.
      sb.append("http://" + Solitaire.serverName + ".gameserver.example/Solitaire/VerifiedA.php?");
			sb.append("&v="+0);
			sb.append("&d="+(drawThree?3:1));
			sb.append("&g="+gidRequested);
			// Random value 0 to 999 that makes each request URL differ.
			sb.append("&z="+(new Random()).nextInt(1000));
			// Daily requests ask for 25 rows per table, others for 10.
			sb.append("&statRows="+(date==null?NUM_SCORES_TO_REQUEST:NUM_SCORES_TO_REQUEST_DAILY));
			sb.append("&statTabs="+NUM_TABLES_TO_REQUEST);
			if (date != null)
			  sb.append("&c="+ date.toServerParsableString());
      sb.append("&b=1");

      // Signed last, because the signature covers every parameter appended above.
      String s = WinDeal.addSignatureParameter(sb.toString());
      Log.e("sendRequest - url", s);
			url = new URL(s);
			InputStream in = url.openStream();
			if (in != null && !cancelRequest)
			{
				parseResult(in);
				in.close();
        outPut();
			}
			else if (in != null)
				in.close();
			fetching = false;
		} 
		catch (Throwable t)
		{
	      // Any failure, including a bad URL or a parse error, is retried once through probe with
	      // the same url.
	      probe(url);
		}
	}
	
	/**
	 * Like the other data getters, returns null while a request is running.
	 */
	public String getGid()
	{
		if (fetching)
		  return null;
		
		return gid;
	}
	
	public DailyChallengeArchive.DailyDate getDate()
	{
		if (fetching)
		  return null;
		
		return date;
	}
	
	public String getDeck()
	{
		if (fetching)
		  return null;
		
		return deck;
	}
	
	public String getSolution()
	{
		if (fetching)
		  return null;
		
		return solution;
	}
	
	public ArrayList<WinDealScore> getFirstPlays()
	{
		if (fetching)
		  return null;
		
		// Returns an empty list instead of null when no scores element has been parsed.
		return firstPlays == null ? new ArrayList<WinDealScore>() : firstPlays;
	}
	
	public ArrayList<WinDealScore> getBestScores()
	{
		if (fetching)
		  return null;
		
		return bestScores == null? new ArrayList<WinDealScore>() : bestScores;
	}
	
	public ArrayList<WinDealScore> getFewestMoves()
	{
		if (fetching)
		{

      return null;
		}
		
		return fewestMoves == null? new ArrayList<WinDealScore>() : fewestMoves;
	}
	
	private boolean forDisplayOnly;
	@Override
	public void run()
	{
	  new Exception("WinDeal run() called").printStackTrace();
	  
		// Set before the request so that getters called from other threads return null meanwhile.
		fetching = true;
		cancelRequest = false;
		
		Log.i(TAG, "starting request, daily = " + (date!=null));
		sendRequest();
		Log.i(TAG, "finished request");
		
		// Also cleared here because both sendRequest and probe can fail without clearing it.
		fetching = false;
		
    // dismiss the daily toast and notify the activity on the UI thread
		if ((date != null || forDisplayOnly) && Solitaire.appInstance != null && ! cancelRequest)
		{
			// appInstance is checked again on the UI thread because it can change between posting
			// and running; display-only requests get onWinDealDataLoaded and daily ones get
			// onDailyChallengeLoaded.
			Solitaire.appInstance.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DailyToast.dismiss();
					if (Solitaire.appInstance != null) {
						if (forDisplayOnly)
							Solitaire.appInstance.onWinDealDataLoaded(WinDeal.this);
						else
							Solitaire.appInstance.onDailyChallengeLoaded();
					}
				}
			});
		}
	}

	/**
	 * True only once all three lists exist, that is after a scores element was parsed or
	 * initFromObj succeeded.
	 */
	public boolean isLeaderboardDataLoaded()
	{
		return(!fetching && 
			   bestScores != null &&
			   fewestMoves != null &&
			   firstPlays != null);
	}

  /**
   * Integer division: a 91-character solution gives 30; a deal with no solution gives 0.
   */
  public int getStepAvg(){
    return solution == null ? 0 : solution.length() / 3;
  }

  public void lvlWillBegin(){
    if(lvlType == 1) 
      WinDealDB.instance().lvlWillBegin(this);
  }

  /**
   * Keeps list order; each element is the four-item array from WinDealScore.serialize.
   */
  public JSONArray arrFromScoreList(ArrayList<WinDealScore> scores)
  {
    JSONArray arr = new JSONArray();
    for(int i=0; i<scores.size(); i++){
      arr.put(scores.get(i).serialize());
    }
    return arr;
  }

  /**
   * Entries that are not arrays, or whose numbers do not parse, are logged and skipped, so the
   * result can be shorter than arr.
   */
  public ArrayList<WinDealScore> scoreListFromArr(JSONArray arr)
  {
    ArrayList<WinDealScore> ret = new ArrayList<WinDealScore>();
    for(int i=0; i<arr.length(); i++){
      try{
        JSONArray item = (JSONArray)arr.get(i);
        WinDealScore score = new WinDealScore();
        score.alias = item.get(0).toString();
        score.moves = Integer.parseInt(item.get(1).toString());
        score.playTime = Integer.parseInt(item.get(2).toString());
        score.score = Integer.parseInt(item.get(3).toString());
        ret.add(score);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }
    Log.v(TAG, "cnt:"+ret.size());
    return ret;
  }

  /**
   * If any put fails, for example on a null list, the keys added so far are returned.
   */
  public JSONObject serialize()
  {
    JSONObject obj = new JSONObject();
    try{
      obj.put("g", gid);
      obj.put("d", deck);
      obj.put("s", solution);
      obj.put("bs", arrFromScoreList(bestScores));
      obj.put("fm", arrFromScoreList(fewestMoves));
      obj.put("fp", arrFromScoreList(firstPlays));
    }
    catch(Exception e){
    }
    return obj;
  }

  /**
   * Stops at the first missing or mistyped key, leaving earlier fields replaced and later ones
   * unchanged.
   */
  public void initFromObj(JSONObject obj)
  {
    try{
      gid = obj.get("g").toString();
      deck = obj.get("d").toString();
      solution = obj.get("s").toString();
      bestScores = scoreListFromArr((JSONArray)obj.get("bs"));
      fewestMoves = scoreListFromArr((JSONArray)obj.get("fm"));
      firstPlays = scoreListFromArr((JSONArray)obj.get("fp"));
    }
    catch(Exception e){
       e.printStackTrace();
    }
  }

  /**
   * Debug logging only; a null list throws partway through and the rest of the log is skipped.
   */
  public void outPut()
  {
    try{
      Log.v(TAG, "=====WinDeal outPut start=====");
      String ret = "WinDeal(gid:" + gid + ",deck:" + deck + ",solution:" + solution + ",lvl:" + playLvl + ")";
      Log.v(TAG, ret);
      Log.v(TAG, "==bestScores==:"+bestScores.size());
      for(int i=0; i<bestScores.size(); i++){
        bestScores.get(i).outPut();
      }
      Log.v(TAG, "==fewestMoves==:"+fewestMoves.size());
      for(int i=0; i<fewestMoves.size(); i++){
        fewestMoves.get(i).outPut();
      }
      Log.v(TAG, "==firstPlays==:"+firstPlays.size());
      for(int i=0; i<firstPlays.size(); i++){
        firstPlays.get(i).outPut();
      }
      Log.v(TAG, "=====WinDeal outPut end=====");
    }
    catch(Exception e){}
  }
}
