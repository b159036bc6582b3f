/*
 * Shows the signed-in user's likeboxes in a grid, with pull-to-refresh and toolbar actions to
 * create, rename, delete or share them. Loading, creating, renaming and deleting all go through
 * the shared LightboxManager singleton: each call first sets this fragment as its listener, and
 * answers come back through onResult or onError, which post the grid updates to the UI thread. A
 * menu item sets the adapter's stack action and starts an action mode, so the next grid tap runs
 * that action; closing the mode resets it to browsing. A local broadcast with action code 3 forces
 * a reload, and sharing a private likebox first makes it public through RestClient.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrebex.android.stockphoto.MainActivity;
import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.adapter.LightboxAdapter;
import com.dalrebex.android.stockphoto.database.dao.AccountDB;
import com.dalrebex.android.stockphoto.listeners.ObjectCallback;
import com.dalrebex.android.stockphoto.listeners.ResultHandler;
import com.dalrebex.android.stockphoto.model.Err;
import com.dalrebex.android.stockphoto.model.Lightbox;
import com.android.stockphoto.utility.AccountHelper;
import com.android.stockphoto.utility.AnalyticsTracker;
import com.android.stockphoto.utility.LightboxManager;
import com.dalrebex.android.stockphoto.webservice.RestClient;

import java.util.ArrayList;

public class LikeboxFragment2 extends Fragment implements AdapterView.OnItemClickListener, ObjectCallback {

    GridView gridView;
    LightboxAdapter adapter;
    ActionMode actionMode;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The likebox from the last grid tap. The rename, delete, public and share steps all act on
     * this field, so onItemClick sets it before any of their dialogs opens.
     */
    Lightbox lightbox;
    TextView empty;
    boolean forceRefresh;
    /**
     * Registered in onCreate for "likebox-event-notification". Only an "action" extra of 3 reloads
     * the list; an intent without the extra reads as 0 and is ignored.
     */
    private BroadcastReceiver likeboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("searchresultbroadcast", "likebox on received");
            int code = intent.getIntExtra("action", 0);
            if(code == 3) {
                forceRefresh = true;
                loadLikeboxes(true);
            }
        }
    };
    /**
     * Replaced by a new client on each makeLikeboxPublic call.
     */
    private RestClient restClient;

    // 0 hides the refresh indicator, 1 shows it
    private Handler handler = new Handler() {
        // Callbacks post messages here instead of touching the view directly, so the indicator
        // changes on the looper of the thread that created the fragment, whatever thread the
        // listener was called on.
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0: swipeRefreshLayout.setRefreshing(false); break;
                case 1: swipeRefreshLayout.setRefreshing(true); break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching the fragment once
        // it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(likeboxReceiver);
    }

    /**
     * Shows the indicator and sets this fragment as the manager's listener before fetching,
     * because the list comes back only through onResult or onError. Every caller here passes true.
     */
    private void loadLikeboxes(boolean forceReload) {
        swipeRefreshLayout.setEnabled(true);
        handler.sendEmptyMessage(1);
        LightboxManager lm = LightboxManager.getInstance();
        lm.setListener(this);
        lm.fetchLightboxes(forceReload);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // What a tap does depends on the adapter's stack action, which the options menu sets. In
        // Share mode a total of "0" shows the empty dialog, and a private likebox (total "5",
        // privacy "0") asks first before sharing. Integer.valueOf throws NumberFormatException if
        // either string is not a number.
        Lightbox lb = (Lightbox) parent.getItemAtPosition(position);
        lightbox = lb;
        if(adapter.getStackAction() == LightboxAdapter.StackAction.Rename) {
            AnalyticsTracker.getInstance(getContext()).logEvent("Likebox View", "Likebox", "Rename a likebox");
            showRenameDialog();
        } else if(adapter.getStackAction() == LightboxAdapter.StackAction.Delete){
            AnalyticsTracker.getInstance(getContext()).logEvent("Likebox View", "Likebox", "Delete a likebox");
            showDeleteDialog();
        } else if(adapter.getStackAction() == LightboxAdapter.StackAction.Share){

            if(Integer.valueOf(lightbox.getTotal()) == 0) {
                showEmptyShareDialog();
            } else if(Integer.valueOf(lb.getPrivacy()) == 0) { //if lightbox is private
                showPublicConfirmDialog();
            } else {
                shareLikebox();
            }
        } else {
            // Browse mode opens the detail fragment in the likebox container, passing id, name and
            // total as strings. Adding the transaction to the back stack lets Back return to this
            // grid.
            AnalyticsTracker.getInstance(getContext()).logEvent("Likebox View", "Likebox", "Open likebox detail");
            String lbId = lb.getId();
            String lbName = lb.getName();
            String lbTotal = lb.getTotal();
            Bundle bundle = new Bundle();
            bundle.putString("lb_id", lbId);
            bundle.putString("lb_name", lbName);
            bundle.putString("lb_total", lbTotal);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container_likebox, LikeboxFragment.newInstance(bundle), "likebox");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before the first list arrives the adapter is null, so these items do nothing. The action
        // mode starts only when setStackAction returns true.
        if(adapter != null) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    if (adapter.setStackAction(LightboxAdapter.StackAction.Delete)) {
                        toolbar.startActionMode(actionModeCallback);
                    }
                    break;
                case R.id.action_rename:
                    if(adapter.setStackAction(LightboxAdapter.StackAction.Rename)) {
                        toolbar.startActionMode(actionModeCallback);
                    }
                    break;
                case R.id.action_share:
                    if(adapter.setStackAction(LightboxAdapter.StackAction.Share)) {
                        toolbar.startActionMode(actionModeCallback);
                    }
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here rather than in onCreateView, so the receiver lasts for the fragment's
        // lifetime even while its view is destroyed and rebuilt. setHasOptionsMenu makes
        // onCreateOptionsMenu get called.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(likeboxReceiver, new IntentFilter("likebox-event-notification"));
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.main_likebox, container, false);
        empty = v.findViewById(android.R.id.empty);
        swipeRefreshLayout = v.findViewById(R.id.likebox_swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh = true;
                loadLikeboxes(true);
            }
        });
        gridView = v.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh stays on only while the first visible cell's top is at or below
                // the grid's top edge. With a top of -40 it turns off, so a downward drag scrolls
                // the grid back instead of reloading. An empty grid keeps it on.
                boolean enabled = true;
                if (view != null && view.getChildCount() != 0)
                    enabled = gridView.getChildAt(0).getTop() >= 0;

                swipeRefreshLayout.setEnabled(enabled);
            }
        });
        setupToolbar(v);
        // When the view is rebuilt, for example on returning from the detail fragment, the adapter
        // kept by this fragment is attached again without a new fetch. Without an account, refresh
        // is turned off and the login message becomes the empty view.
        if(AccountHelper.getInstance().hasAccount()) {
            if(adapter == null)
                loadLikeboxes(true);
            else
                gridView.setAdapter(adapter);
        } else {
            swipeRefreshLayout.setEnabled(false);
            empty.setText(R.string.oops_youll_need_to_login_to_access_your_likeboxes);
            gridView.setEmptyView(empty);
        }
        return v;
    }

    private void setupToolbar(View v) {
        toolbar = v.findViewById(R.id.likebox_toolbar);
        // Only a signed-in user gets the toolbar as action bar and the plus icon that opens the
        // create dialog. The title is hidden in both cases, on whatever action bar the activity
        // has.
        if(AccountHelper.getInstance().hasAccount()) {
            toolbar.setNavigationIcon(R.drawable.plus);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCreateDialog();
                }
            });

        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    private void showCreateDialog() {
        // The EditText sits inside a FrameLayout so its horizontal margins take effect inside the
        // dialog. Its text size is given in pixels because getDimensionPixelSize has already
        // converted the dimension.
        final EditText edittext = new EditText(getContext());
        edittext.setSingleLine();
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text));
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_margin);
        params.setMargins(margin, 0, margin, 0);
        edittext.setLayoutParams(params);
        container.addView(edittext);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.create_new_likebox);
        alert.setMessage(R.string.enter_a_name_for_your_new_likebox);
        alert.setView(container); //set edittext view
        alert.setPositiveButton(R.string.create, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = edittext.getText().toString();
                // A blank or all-space name is dropped and no request is sent.
                if(!value.trim().isEmpty()) {
                    createLikebox(value);
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.delete_likebox);
        alert.setMessage(R.string.are_you_sure_want_to_delete_this_likebox);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The removal result arrives through onResult or onError. Unlike loading and
                // creating, this path does not show the refresh indicator first.
                LightboxManager lm = LightboxManager.getInstance();
                lm.setListener(LikeboxFragment2.this);
                lm.editLightbox("remove", lightbox);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    private void showEmptyShareDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.share_likebox);
        alert.setMessage(R.string.oops_you_cant_share_this_likebox_because_its_empty);
        alert.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    private void showRenameDialog() {
        final EditText edittext = new EditText(getContext());
        edittext.setSingleLine();
        edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_text));
        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_margin);
        params.setMargins(margin, 0, margin, 0);
        edittext.setLayoutParams(params);
        container.addView(edittext);

        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.rename_likebox);
        alert.setMessage(R.string.enter_a_new_name_for_this_likebox);
        alert.setView(container); //set edittext view
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = edittext.getText().toString();
                // A blank entry changes nothing, locally or on the server.
                if(!value.trim().isEmpty()) {
                    // The name is set on the shared Lightbox object before the request, so the
                    // local copy keeps the new name whatever the server answers.
                    lightbox.setName(value);
                    LightboxManager lm = LightboxManager.getInstance();
                    lm.setListener(LikeboxFragment2.this);
                    lm.editLightbox("update", lightbox);
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    private void showPublicConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.share_likebox);
        alert.setMessage(R.string.this_likebox_will_be_set_to_public_so_that_shared_users_can_view_its_content);
        alert.setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only confirming this dialog changes the likebox's privacy; Cancel leaves it
                // private and shares nothing.
                makeLikeboxPublic();
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.create().show();
    }

    private void createLikebox(String name) {
        // Shows the indicator first; onResult or onError hides it again through the handler.
        handler.sendEmptyMessage(1);
        LightboxManager lm = LightboxManager.getInstance();
        lm.setListener(this);
        lm.createLightbox(name);
    }

    @Override
    public void onError(Object error) {
        Log.d("LikeboxFragment", "on failed");
        // The indicator message goes out before the attach check, so it is hidden even if the
        // fragment has left its activity. The view changes run only while attached, and clearing
        // the adapter lets the "nothing here" empty view show.
        handler.sendEmptyMessage(0);
        if(getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty.setText(R.string.oops_theres_nothing_here);
                    gridView.setEmptyView(empty);
                    gridView.setAdapter(null);
                }
            });
        }
    }

    private void makeLikeboxPublic() {
        // Without an account nothing is sent. Otherwise the request resends the likebox's id, name
        // and description with privacy "1" and action "update".
        AccountDB account = AccountHelper.getInstance().getAccount();
        if(account == null)
            return;
        restClient = new RestClient();
        restClient.editLikebox(account.getUsername(), lightbox.getId(), lightbox.getName(),
                lightbox.getDescription(), "1", "update", account.getSessionkey());
        restClient.setCallBackListener(new ResultHandler() {
            @Override
            public void onSuccess(Object response) {
                // The local privacy becomes "1", so a later share of this likebox skips the
                // confirm dialog. The share chooser opens only if the fragment is still attached.
                lightbox.setPrivacy("1");
                if(getActivity() != null && isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareLikebox();
                        }
                    });
                }
            }

            @Override
            public void onError(Err err) {
            }
        });
    }

    private void shareLikebox() {
        // The link comes from a string resource filled in with the likebox id and is sent as plain
        // text through the system chooser.
        String shareUrl = getString(R.string.share_likebox_url, lightbox.getId());

        // Create intent to show the chooser dialog
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        shareIntent.setType("text/plain");

        Intent chooserIntent = Intent.createChooser(shareIntent, getResources().getText(R.string.share_likebox));
        startActivity(chooserIntent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(AccountHelper.getInstance().hasAccount()) {
            inflater.inflate(R.menu.main, menu);
        } else {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResult(Object result) {
        // The indicator is hidden for every result, but only an ArrayList result, taken to hold
        // Lightbox items, updates the grid. Any other result changes nothing else.
        handler.sendEmptyMessage(0);
        Log.d("LikeboxFragment", "on success");
        if(result instanceof ArrayList) {
            Log.d("LikeboxFragment", "on success arraylist");
            final ArrayList<Lightbox> lightboxes = (ArrayList<Lightbox>) result;
            if(getActivity() != null && isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(lightboxes != null) {
                            // The adapter is created once and kept, so later loads only swap its
                            // list and onCreateView can attach it again after the view is rebuilt.
                            if(adapter == null)
                                adapter = new LightboxAdapter(getContext());
                            adapter.setLightboxes(lightboxes);
                        }
                        empty.setText(R.string.oops_theres_nothing_here);
                        gridView.setEmptyView(empty);
                        gridView.setAdapter(adapter);
                    }
                });
            }
        }
    }

    /**
     * Starts when an options item sets a stack action. The mode is stored here and in
     * MainActivity's static field.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            MainActivity.actionMode = actionMode;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // Going back to Browse and redrawing the visible cells removes the action look from
            // the items, so later taps open the detail view again.
            adapter.setStackAction(LightboxAdapter.StackAction.Browse);
            gridView.invalidateViews();
            actionMode = null;
        }
    };
} // end fragment class
