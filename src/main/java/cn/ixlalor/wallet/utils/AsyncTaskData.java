/*
 * Counts, on a background thread, how many of ResTool's Mifare cards already exist locally, then
 * reports through the listener: OnSuccess if fewer than 5 match, OnFailed at 5 or more. The task
 * starts in the constructor, so setListener must be called before it finishes; a result that
 * arrives while the listener is null is dropped.
 */
package cn.ixlalor.wallet.utils;

import android.content.Context;
import android.os.AsyncTask;

import cn.ixlalor.wallet.activity.common.ConfigTool;
import cn.ixlalor.wallet.activity.common.ResTool;

public class AsyncTaskData {
    private LoadDoorcardDataTask loadVipcardDataTask;
    private onListener listener;

    public AsyncTaskData(Context mContext) {
        if (loadVipcardDataTask != null) {
            loadVipcardDataTask.cancel(true);
            loadVipcardDataTask = null;
        }
        loadVipcardDataTask = new LoadDoorcardDataTask(mContext);
        loadVipcardDataTask.execute();
    }

    public void setListener(onListener listener) {
        this.listener = listener;
    }

    class LoadDoorcardDataTask extends AsyncTask<Void, Void, Boolean> {

        Context mContext;

        public LoadDoorcardDataTask(Context context) {
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stops at the fifth match; for example, matches at the 2nd, 4th, 6th, 7th and 9th
            // card return false right at the 9th.
            int count = 0;
            for(String cardId : ResTool.INSTANCE.getAllMifareCard()) {
                if(ConfigTool.INSTANCE.isLocalCardExist(cardId)) {
                    count++;
                    if(count >= 5)
                        return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so the listener callbacks may touch UI.
            if (listener != null) {
                if (result)
                    listener.OnSuccess();
                else
                    listener.OnFailed();
            }
            super.onPostExecute(result);

        }
    }

    public interface onListener {
        public void OnSuccess();

        public void OnFailed();
    }
}
