/*
 * Shows purchase history as four-column rows: transaction id, purchase-to-expiry date range,
 * currency with price, and slot count. Rows are recycled through a ViewHolder stored as the view
 * tag, and addTransactions appends later pages to the same list and refreshes.
 */
package com.dalrebex.android.stockphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrebex.android.stockphoto.R;
import com.dalrebex.android.stockphoto.model.Transaction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter{
	
	/**
	 * Starts empty so a null constructor argument still leaves a usable list; otherwise the
	 * caller's list is used and appended to directly.
	 */
	private List<Transaction> transactions = new ArrayList<Transaction>();
	private Context context;
	
	public TransactionAdapter(Context context,List<Transaction> transactions){
		super();
		this.context = context;
		if (transactions != null) {
			this.transactions = transactions;
		}
	}
	
	public void addTransactions(List<Transaction> list) {
		// A null argument is ignored and nothing is refreshed.
		if (this.transactions != null && list != null) {
			this.transactions.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Transaction getItem(int position) {
		return this.transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A fresh row caches its four TextViews in its tag; a recycled row reads them back instead
		// of searching the layout again.
		if (convertView == null) {
			
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.purchase_history_item, parent, false);
			holder = new ViewHolder();
			
			holder.column1 = convertView.findViewById(R.id.tv_column1);
			holder.column2 = convertView.findViewById(R.id.tv_column2);
			holder.column3 = convertView.findViewById(R.id.tv_column3);
			holder.column4 = convertView.findViewById(R.id.tv_column4);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Transaction trans = getItem(position);
		// A null entry leaves the recycled row showing whatever it last held.
		if (trans != null) {
			// A null id shows as blank rather than the text "null".
			holder.column1.setText(trans.getTransid() == null ? "" : trans.getTransid());
			// If either date fails to parse, the trace is printed and column2 keeps its previous
			// text.
			try {
				holder.column2.setText(trans.getFormattedPdate()+" - " + trans.getFormattedExpiryDate());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.column3.setText(trans.getCurrency()+" "+ trans.getPrice());
			// The slot count is followed by a space and the slot string resource.
			holder.column4.setText(trans.getSlots()+" "+context.getString(R.string.slot));
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView column1;
		TextView column2;
		TextView column3;
		TextView column4;
	}
	
}
