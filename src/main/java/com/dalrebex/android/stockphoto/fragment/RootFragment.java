/*
 * Hosts one tab's screen: the index given to newInstance picks which layout to inflate and which
 * child screen goes into that layout's container. The index travels in the arguments bundle and is
 * read back in onCreateView. For index 0 the new home screen is kept so getHomeFragment can return
 * it.
 */
package com.dalrebex.android.stockphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.utils.Logs;

public class RootFragment extends Fragment {
	private HomeFragment homeFragment;
    /**
     * Stores the tab index under "index" in the arguments, where the framework keeps it when it
     * recreates the fragment.
     */
    public static Fragment newInstance(int index) {
        Fragment fragment= new RootFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        // A missing index reads as 0, the home tab. An index outside 0 to 4 matches no case, so
        // view stays null and an empty transaction is committed.
        int index =getArguments().getInt("index", 0);
		Logs.info("RootFragment",index+"");
        View view = null;
        switch (index) {
            case 0:
				homeFragment=new HomeFragment();
                view = inflater.inflate(R.layout.content_main_home, container, false);
                // Replacing by container ID swaps in a fresh child instead of adding another on
                // top, and the tag lets the child be found by name.
                fragmentTransaction.replace(R.id.fragment_container_home, homeFragment,"home");
                break;
            case 1:
                view = inflater.inflate(R.layout.content_main_likebox, container, false);
                fragmentTransaction.replace(R.id.fragment_container_likebox, new LikeboxFragment2(),"likebox");
                break;
            case 2:
                view = inflater.inflate(R.layout.content_main_purchase, container, false);
                fragmentTransaction.replace(R.id.fragment_container_purchase, new PurchaseFragment(),"purchase");
                break;
            case 3:
                view = inflater.inflate(R.layout.content_main_download, container, false);
			

                fragmentTransaction.replace(R.id.fragment_container_download, new DownloadHistoryFragment(),"download");
                break;
            case 4:
                view = inflater.inflate(R.layout.content_main_user, container, false);
                fragmentTransaction.replace(R.id.fragment_container_user, new LoginFragment(),"user");
                break;

        }
        fragmentTransaction.commit();
        return view;


    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Null until onCreateView has run with index 0.
	 */
	public HomeFragment getHomeFragment() {
		return homeFragment;
	}
}
