/*
 * Lists purchasable packages, one purchase_item row each showing the description and price, and
 * hands the chosen Package to the PackageCallback when that row's buy button is tapped.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.listeners.PackageCallback;
import com.dalrebex.android.stockphoto.model.Package;

import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private Context context;
	private PackageCallback callback;
	private List<Package> packages;

	public PackageAdapter(Context context, List<Package> packages,
			PackageCallback callback) {
		super();
		this.context = context;
		this.callback = callback;
		this.packages = packages;
	}

	public int getCount() {
		return this.packages.size();
	}

	public Package getItem(int position) {
		return this.packages.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		View vi = convertView;
		final Package pkg = getItem(position);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so nothing carries
		// over between rows.
		vi = inflater.inflate(R.layout.purchase_item,parent, false);

		Button btnBuy = vi.findViewById(R.id.btn_buy);
		TextView tvTitle = vi.findViewById(R.id.tv_purchase_title);
		TextView tvPrice = vi.findViewById(R.id.tv_purchase_price);

		btnBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The package is captured per row, so each button reports its own item.
				callback.onPackageSelected(pkg);
			}
		});
		tvTitle.setText(pkg.getDescription());
		// Code and price are joined with no separator: "USD" and 9.99 give "USD9.99".
		tvPrice.setText(String.format("%s%s", pkg.getCurrencyCode(),
				pkg.getPrice()));
		return vi;
	}
}
