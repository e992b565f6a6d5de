/*
 * Feeds a ListView of leaderboard rows, one per WinDealScore in scores, each showing a 1-based
 * rank, a name and a number. Callers fill the public fields before the list is shown, because
 * getView reads scores, mInflater, currLeaderboard, playerRank and playerAlias for every row. Rows
 * are recycled through an MD7View holder stored in the view's tag, so views are found by id only
 * when a row is first inflated.
 */
package com.pelnevel.solitaire;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.little.tools.VGResourceHelper;

import java.util.List;

public class ND7WinGameAdapter extends BaseAdapter
{
    public List<WinDealScore> scores;
    public String playerAlias;
    public LayoutInflater mInflater;
    public int playerRank;
    public int bestTime;

    /**
     * A value of 2 makes rows show moves; any other value shows score.
     */
    public int currLeaderboard;
    public boolean needClick;

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MD7View holder = null;
        if (convertView == null) {
            holder = new MD7View();
            // 获得ListView描述界面的View接口对象
            convertView = mInflater.inflate(VGResourceHelper.getLayoutId("nd7_entrys_view"), null);
            // 获得描述界面中TextView对象
            holder.rank = (TextView) convertView.findViewById(VGResourceHelper.getId("ndc_textView1"));
            holder.name = (TextView) convertView.findViewById(VGResourceHelper.getId("ndc_textView2"));
            holder.score = (TextView) convertView.findViewById(VGResourceHelper.getId("ndc_textView3"));
                       
            // 将描述界面赋给convertView
            convertView.setTag(holder);
            Log.i("Test", "getView: " + convertView.getWidth() + "," + convertView.getHeight());
        } else {
            // 从容器中取出缓存对象
            holder = (MD7View) convertView.getTag();
        }

        WinDealScore wds = scores.get(position);
        holder.rank.setText("" + (position + 1));

        if (currLeaderboard != 2) {
            holder.score.setText(Integer.toString(wds.score));
        } else {
            holder.score.setText(Integer.toString(wds.moves));
        }
        // The row whose 1-based position equals playerRank is the player's. It shows playerAlias,
        // or the "anon" string when the alias is null or ".", and gets an opaque highlight.
        if (position + 1 == playerRank) {
            if (playerAlias != null && !playerAlias.equals(".")) {
                holder.name.setText(playerAlias);
            } else {
                holder.name.setText(VGResourceHelper.getStringId("anon"));
            }
            convertView.setBackgroundColor(Color.argb(255, 33, 75, 84));
        } else {
            holder.name.setText(scores.get(position).alias);
            // Recycled rows may carry the player's highlight, so every other row is reset to
            // transparent.
            convertView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        return convertView;
    }

    /**
     * Caches the three TextViews of one row so recycled rows skip findViewById.
     */
    public final class MD7View {
        public TextView rank;
        public TextView name;
        public TextView score;
    }
}
