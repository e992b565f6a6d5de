/*
 * Reports one won game to the stats server on its own thread: the constructor stores the values
 * and calls start, so creating an instance sends the report. run returns early when no network is
 * connected, builds the query string, signs it with WinDeal.addSignatureParameter, and opens the
 * URL to read the reply. Any failure is only logged.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelnevel.sfl.common.Shared;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class WinStats extends Thread {

	private int gid;
	private int draw;
	private WinDealScore score;
	private int undos;
	private int hints;	
	private String uuid;
	private boolean firstPlay;
	
	public WinStats(int draw, int gid, int undos, int hints, String uuid, WinDealScore score, boolean firstPlay)
	{
		this.score = score;
		this.draw = draw;
		this.gid = gid;		
		this.undos = undos;		
		this.hints = hints;
		this.uuid = uuid;
		this.firstPlay = firstPlay;
		
		// All fields are assigned before start, so run sees them set.
		start();
	}
	
	@Override
	public void run() {
		Log.e("WinStats", "run() called!");
		try {
			ConnectivityManager connec = (ConnectivityManager)Solitaire.appInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connec.getActiveNetworkInfo();
			// No connected network ends the report; if the check itself throws, the request is
			// still attempted.
			if (nInfo == null || !nInfo.isConnected()) {
				return;
			}
		} catch (Throwable t) { }
		try {			
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://"+Solitaire.serverName+".gameserver.example/Solitaire/ReportStatsA.php?");
			buffer.append("&g="+gid);
			buffer.append("&m="+score.moves);
			// Play time is reported as at least 25 seconds: 12 is sent as 25.
			buffer.append("&t="+(score.playTime>25 ? score.playTime : 25));
			// A null uuid is sent as "."; otherwise it is URL-encoded as UTF-8.
			if (uuid == null) 
				buffer.append("&a=.");
			else 
				buffer.append("&a="+ URLEncoder.encode(uuid, "utf-8"));
			buffer.append("&u="+undos);
			buffer.append("&h="+hints);
			buffer.append("&s="+score.score);
			buffer.append("&n="+draw);
			buffer.append("&f="+(firstPlay ? 1 : 0));
			buffer.append("&v=0");
						
			// Signing happens after every parameter is appended, so the signature covers the full
			// query.
			String url = WinDeal.addSignatureParameter(buffer.toString());
			Log.e("sendRequest - url", url);
			URL u = new URL(url);
			InputStream istream = u.openStream();
			Shared.inputStreamToString(istream, 1024);
			istream.close();			
		}
		catch (Throwable t) {
			Log.e("WinStats", t.toString(), t);
		}
	}
}
