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
        LoginCallback l = this.callback;
        if (l.sendNewsletter) {
            l.fragment.updateNewsletter();
        }
        LoginCallback l2 = this.callback;
        if (l2.sendAnalytics) {
            l2.fragment.updateTracking();
        }
        this.callback.fragment.updateAge();

    }
}
