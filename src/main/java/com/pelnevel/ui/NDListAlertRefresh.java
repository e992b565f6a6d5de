/*
 * Runnable that rebuilds an NDListAlert's rows and installs a fresh adapter and click listener on
 * its list. Because it touches views, run it on the UI thread.
 */
package com.pelnevel.ui;

public class NDListAlertRefresh implements Runnable
{
    final NDListAlert listAlert;

    /*package*/NDListAlertRefresh(NDListAlert listAlert)
    {
        this.listAlert = listAlert;
    }

    @Override
    public void run() {
        listAlert.fillDataList();
        listAlert.mAdapter = listAlert.new NDList2Adapter(listAlert.mContext,listAlert.szDataList);
        listAlert.listView.setAdapter(listAlert.mAdapter);
        listAlert.listView.setOnItemClickListener(listAlert);
        listAlert.listView.setVerticalScrollBarEnabled(false);
    }

}
