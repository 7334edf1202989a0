/*
 * Shows a list of HistoryItem orders as cards from history_card in a RecyclerView. Each card gets
 * the order number, a label and icon for the order kind with its progress count, a formatted
 * creation date, and a marker that shows whether the order is ready. The list passed to the
 * constructor is kept by reference and indexed directly by row position.
 */
package com.dev.puer.guestsvk.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.puer.guestsvk.Models.HistoryItem;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.helpers.ParserHelper;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    /**
     * Indexed by adapter position on bind, and its size is the row count.
     */
    private ArrayList<HistoryItem> albumList;
    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_card, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Caches the card's views once, at creation, for reuse across binds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView date, type, number;
        public ImageView thumbnail, ready;
        public CardView cv;


        public MyViewHolder(View view) {
            super(view);

            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            ready = (ImageView)view.findViewById(R.id.is_go_icon);
            date = (TextView) view.findViewById(R.id.txtDateHistory);
            number = (TextView)view.findViewById(R.id.textNumber);
            type = (TextView)view.findViewById(R.id.txtType);
            cv = (CardView) view.findViewById(R.id.cv);
        }
    }

    public HistoryAdapter(Context mContext, ArrayList<HistoryItem> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // With a null or empty list the card is left exactly as it was.
        if (albumList==null || albumList.size()==0) return;
        HistoryItem guest = albumList.get(position);
        // even rows white, odd rows light grey
        if (position == 0 || position % 2 == 0)
            holder.cv.setCardBackgroundColor(0xFFFFFFFF);
        else holder.cv.setCardBackgroundColor(0xFFE0E0E0);
        holder.number.setText("Номер заказа: " +guest.getId());
        // Only the exact type "fun" gets the first label and icon, and every other type value gets
        // the likes label and icon. The progress text reads ready count, then total, so 3 done of
        // 10 shows "3 из 10".
        if (guest.getUrl_type().equals("fun")) {
            holder.type.setText("Подписчики "+guest.getLike_ready()+" из "+guest.getLike_count());
            holder.thumbnail.setImageResource(R.drawable.ic_history_fun);
        } else {
            holder.type.setText("Лайки "+guest.getLike_ready()+" из "+guest.getLike_count());
            holder.thumbnail.setImageResource(R.drawable.ic_history_like);
        }
        holder.date.setText("Дата: "+ ParserHelper.getInstance().dateHistory(guest.getCreated_at()));
        // INVISIBLE, unlike GONE, keeps the icon's space so the card layout does not shift between
        // ready and pending rows. Both states are set because holders are recycled.
        if (guest.is_ready()) holder.ready.setVisibility(View.VISIBLE);
        else holder.ready.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
