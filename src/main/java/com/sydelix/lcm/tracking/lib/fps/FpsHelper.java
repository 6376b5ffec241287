package com.sydelix.lcm.tracking.lib.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Choreographer;

/**
 * Frame rate meter: counts Choreographer frames on the main looper and reports frames per elapsed
 * second to the listener about once a second.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FpsHelper {

    private static final long INTERVAL_NANOS = 1000000000L;

    public static Program init(Context context) {
        return new Program(new Handler(context.getMainLooper()));
    }

    public static class Program implements Choreographer.FrameCallback {

        /**
         * Choreographer.getInstance() belongs to the calling thread's looper, so play and stop run
         * on the main looper.
         */
        private final Handler mMainHandler;
        private FpsListener mListener;
        private boolean mRunning;
        private long mStartNanos;
        private int mFrames;

        private Program(Handler mainHandler) {
            mMainHandler = mainHandler;
        }

        public Program setFpsListener(FpsListener listener) {
            mListener = listener;
            return this;
        }

        public void play() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRunning) {
                        return;
                    }
                    mRunning = true;
                    mStartNanos = 0;
                    mFrames = 0;
                    Choreographer.getInstance().postFrameCallback(Program.this);
                }
            });
        }

        public void stop() {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRunning = false;
                    Choreographer.getInstance().removeFrameCallback(Program.this);
                }
            });
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mRunning) {
                return;
            }
            // The first frame only marks the start; each later frame closes one frame interval.
            if (mStartNanos == 0) {
                mStartNanos = frameTimeNanos;
            } else {
                mFrames++;
                long elapsed = frameTimeNanos - mStartNanos;
                if (elapsed >= INTERVAL_NANOS) {
                    double fps = mFrames * (double) INTERVAL_NANOS / elapsed;
                    mStartNanos = frameTimeNanos;
                    mFrames = 0;
                    if (mListener != null) {
                        mListener.fpsCallback(fps);
                    }
                }
            }
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
