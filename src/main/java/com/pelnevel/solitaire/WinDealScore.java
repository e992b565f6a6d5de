/*
 * Holds one leaderboard entry (alias, score, moves and play time) and converts it for Java
 * serialization, a JSON array and a log line. writeObject and readObject must use the same field
 * order.
 */
package com.pelnevel.solitaire;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONArray;

public class WinDealScore implements Serializable, Comparable<WinDealScore>
{
	static final long serialVersionUID = 1;
	
	public WinDealScore()
	{
	}

  public void outPut()
	{
    String ret = "WinDealScore(alias:" + alias + ",moves:" + moves + ",playTime:" + playTime + ",score:" + score + ")";
    Log.v("TAO", ret);
	}
	
	public WinDealScore(String alias, int score, int moves, int playTime)
	{
		this.alias = alias;
		this.score = score;
		this.moves = moves;
		this.playTime = playTime;
	}
	
	/**
	 * Writes fields in a fixed order that readObject reads back in the same sequence.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeUTF(alias);
		out.writeInt(score);
		out.writeInt(moves);
		out.writeInt(playTime);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		alias = in.readUTF();
		score = in.readInt();
		moves = in.readInt();
		playTime = in.readInt();
	}

	// order matches WinDeal.scoreListFromArr: alias, moves, playTime, score
	public JSONArray serialize()
	{
		JSONArray arr = new JSONArray();
		arr.put(alias);
		arr.put(moves);
		arr.put(playTime);
		arr.put(score);
		return arr;
	}
	
	public String alias;
	public int score;
	public int moves;
	public int playTime;
	
	@Override
	public int compareTo(WinDealScore w)
	{
		// Orders higher scores first: 500 against 300 gives -1, so sorting puts the best score at
		// index 0.
		return score == w.score ? 0 : (score > w.score ? -1 : 1);
	}
	
	public static Comparator<WinDealScore> getMovesComparator()
	{
		return new Comparator<WinDealScore>()
		{
			@Override
			public int compare(WinDealScore o1, WinDealScore o2)
			{
				// Orders by moves in ascending order, so the fewest-moves entry sorts first.
				return o1.moves == o2.moves ? 0 : (o1.moves > o2.moves ? 1 : -1);
			}
		};
	}
}
