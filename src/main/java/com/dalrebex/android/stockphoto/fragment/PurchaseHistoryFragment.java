/*
 * Shows the purchase history of the stored account as a paged list under a toolbar with a back
 * arrow. onCreateView clears the adapter, marks the first page as pending and loads page 1. After
 * that, an EndlessScrollListener asks loadHistoryPage for later pages as the user scrolls. Each
 * page returns through a RestClient callback into showTransactions. There the firstPageLoading
 * flag decides whether to create the adapter or append to it.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.TransactionAdapter;
import com.dalrebex.android.stockphoto.utils.Logs;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.EndlessScrollListener;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Transaction;
import com.android.stockphoto.utility.AccountHelper;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.ArrayList;

public class PurchaseHistoryFragment extends Fragment
{

    private RestClient restClient;
    private ListView historyList;
    private TransactionAdapter historyAdapter;
    /**
     * True from onCreateView until the first page arrives. It must be set before
     * loadHistoryPage(1) so that this reply creates the adapter instead of appending.
     */
    private boolean firstPageLoading;

    /**
     * Does nothing when no account is stored. The synchronized keyword serializes calls on this
     * instance. Each call makes a new RestClient, so the field keeps only the latest one. Errors
     * are only logged by their code.
     */
    private synchronized void loadHistoryPage(int page)
    {
        AccountDB account = AccountHelper.getInstance().getAccount();
        if (account == null)
            return;
        restClient = new RestClient();
        restClient.getPurchaseHistory(account.getUsername(), String.valueOf(page));
        ResultHandler callback = new ResultHandler()
        {
            @Override
            public void onSuccess(Object result)
            {
                ArrayList<Transaction> items = (ArrayList<Transaction>) result;
                showTransactions(items);
            }

            @Override
            public void onError(Err errInfo)
            {
                Logs.info("history", errInfo.getCode());
            }
        };
        restClient.setCallBackListener(callback);
    }

    public static PurchaseHistoryFragment newInstance()
    {
        return new PurchaseHistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run so it can hide menu items the host has added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.purchase_history_main, container, false);
        historyList = root.findViewById(R.id.purchase_history_list);
        Toolbar toolbar = root.findViewById(R.id.purchase_history_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MainActivity) getActivity()).popCurrentBackStack();
            }
        });
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The list item layout is inflated once, with no parent, and added as a header row above
        // the transactions.
        View transView = ((AppCompatActivity) getContext()).getLayoutInflater().inflate(R.layout.purchase_history_item, null);
        historyList.addHeaderView(transView);
        historyList.setOnScrollListener(new EndlessScrollListener(5)
        {

            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                Logs.info("infinitelist", "page: " + page);
                Logs.info("infinitelist", "total: " + totalItemsCount);
                // Requests whatever page number the scroll listener passes in. onScrolled below is
                // left empty.
                loadHistoryPage(page);
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                   int totalItemCount)
            {
            }
        });
        firstPageLoading = true;
        historyList.setAdapter(null);
        loadHistoryPage(1);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Either item may be absent from the menu, hence the null checks. 9876 is looked up as a
        // raw id.
        MenuItem moreItem = menu.findItem(R.id.action_more);
        MenuItem liked = menu.findItem(9876);
        if (moreItem != null) moreItem.setVisible(false);
        if (liked != null) liked.setVisible(false);
    }

    private void showTransactions(final ArrayList<Transaction> items)
    {
        // A reply that comes after the screen was left is dropped.
        if (getActivity() == null || !isAdded())
            return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // the first page creates the adapter, later pages append to it
                if (firstPageLoading)
                {
                    historyAdapter = new TransactionAdapter(getContext(), items);
                    historyList.setAdapter(historyAdapter);
                    firstPageLoading = false;
                }
                else
                {
                    historyAdapter.addTransactions(items);
                }
            }
        });

    }
}
