/*
 * Produces a repeating tick. A java.util.Timer fires at a fixed rate on its own thread, and each
 * firing posts a message that the handler turns into a Client.onTimeTick call with the tag and a
 * counter. Engines are created through startTimer and stopped with stopTimer.
 */
package com.soltalio.balloonbreaker;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

class TimeEngine
{
    interface Client
    {
        void onTimeTick(Object tag, int tick);
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    private Client mClient = null;
    private Object mTag = null;
    private int mTick = 0;
    private int mInterval = 0;

    private TimeEngine(Object tag, int interval, @NonNull Client client)
    {
        mTag = tag;
        mInterval = interval;
        mClient = client;
        mTimer = new Timer();
        mTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer thread only posts a message. mHandler is set by its field initializer
                // before this constructor body runs, so even the first, immediate firing finds it.
                mHandler.sendEmptyMessage(0);
            }
        };
        // Delay 0 fires the first tick at once; the interval is in milliseconds.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, interval);
    }

    public int tick()
    {
        return mTick;
    }

    public int interval()
    {
        return mInterval;
    }

    public Object tag()
    {
        return mTag;
    }

    static TimeEngine startTimer(Object tag, int interval, @NonNull Client client)
    {
        return new TimeEngine(tag, interval, client);
    }

    void stopTimer()
    {
        mTimerTask.cancel();
        // Removing queued messages drops ticks that were posted but not yet delivered.
        mHandler.removeMessages(0);
        mTimer.cancel();
        mTimer.purge();
        mTimer = null;
        mTimerTask = null;
    }

    // delivers timer ticks to the client on the thread that created the engine
    private final Handler mHandler  = new Handler( new Handler.Callback () {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (mClient != null)
            {
                // The counter is passed and then incremented, so the first tick the client sees is
                // 0.
                mClient.onTimeTick(mTag, mTick ++);
            }

            return false;
        }
    });

}
