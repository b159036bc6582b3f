/*
 * Shows one web page in a WebView under a toolbar whose back icon pops the current back-stack
 * entry through MainActivity. newInstance stores the URL in the arguments, and onCreate reads it
 * before onCreateView loads it, so the fragment needs a "url" argument. The back key first walks
 * the WebView's own history and only falls through once no earlier page exists. The activity's
 * "more" menu item is hidden while this fragment supplies the options menu.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;

public class WebViewFragment extends Fragment {

    private String url;
    private WebView webView;


    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        // Kept in the arguments, which a fragment recreated by the system gets back.
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).popCurrentBackStack();
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        webView = view.findViewById(R.id.webview);
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes the key, so the activity sees back only when the WebView
                // has no earlier page.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getArguments returns null for an instance built without newInstance, which would throw
        // here.
        url = getArguments().getString("url");

    }


        @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // findItem returns null when the menu has no such item, hence the check before hiding it.
        final MenuItem moreItem = menu.findItem(R.id.action_more);
        if(moreItem!=null)
        moreItem.setVisible(false);
    }
}
