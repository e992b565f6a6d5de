/*
 * Holds one move of count cards from stack fromStack to stack toStack and logs it when built; type
 * is never set here, so it logs as 0.
 */
package com.pelnevel.solitaire;

import android.util.Log;

public class Move {

	public Move(int from, int to, int cnt) {
		fromStack = from;
		toStack = to;
		count = cnt;
		outPut();
	}

	public int count;
	public int fromStack;
	public int toStack;
	public int type;

	public void outPut() {
		Log.v("TAO", "Move(count:" + count + ",fromS:" + fromStack + ",toS:" + toStack + ",type:" + type + ")");
	}
}
