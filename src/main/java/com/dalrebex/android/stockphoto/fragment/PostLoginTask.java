/*
 * Runs on the UI thread after login: it rebuilds MainActivity's pager, calls updateNewsletter or
 * updateTracking only if the user opted in, and always calls updateAge.
 */
package com.dalrebex.android.stockphoto.fragment;

import com.dalrebex.android.stockphoto.MainActivity;

class PostLoginTask implements Runnable {
    final LoginCallback callback;

    PostLoginTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ((MainActivity) this.callback.fragment.getActivity()).recreatePagerAdapter();
        if (this.callback.sendNewsletter) {
            this.callback.fragment.updateNewsletter();
        }
        if (this.callback.sendAnalytics) {
            this.callback.fragment.updateTracking();
        }
        this.callback.fragment.updateAge();

    }
}
