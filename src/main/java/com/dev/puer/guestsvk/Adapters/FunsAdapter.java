/*
 * Binds a list of GuestFull records to cards inflated from fans_card for a RecyclerView.
 * onCreateViewHolder inflates a card and MyViewHolder looks up its child views once, so binding
 * only sets values. onBindViewHolder then fills one card from the record at the given position:
 * background shade, avatar, visit date, name, five counters and online state. The adapter keeps
 * the list it was given by reference and reads it on every bind and size query.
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

import com.dev.puer.guestsvk.Models.GuestFull;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.Transform.CircleMaskedBitmapUsingShader;
import com.dev.puer.guestsvk.helpers.ParserHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FunsAdapter extends RecyclerView.Adapter<FunsAdapter.MyViewHolder> {

    /**
     * Rows come straight from this list by index and its size is the item count, so it must be
     * non-null and must not change without the RecyclerView being notified.
     */
    private ArrayList<GuestFull> albumList;
    /**
     * Used only to get the Picasso instance for avatar loading.
     */
    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card the parent's layout
        // params while leaving RecyclerView to attach it itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fans_card, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Holds the views of one card so recycling the card does not repeat findViewById on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView date, name, like, mentions, wall, comments, others;
        public TextView isonline;
        public ImageView thumbnail;
        public ImageView circle;
        public CardView cv;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.txtDateGuest);
            name = (TextView) view.findViewById(R.id.textName);
            like = (TextView) view.findViewById(R.id.txtLike);
            mentions = (TextView) view.findViewById(R.id.txtMentions);
            wall = (TextView) view.findViewById(R.id.txtWall);
            comments = (TextView) view.findViewById(R.id.txtComments);
            others = (TextView) view.findViewById(R.id.txtOthers);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            circle =(ImageView) view.findViewById(R.id.online_icon);
            isonline = (TextView)view.findViewById(R.id.isOnline);
            cv = (CardView) view.findViewById(R.id.cv);
        }
    }

    public FunsAdapter(Context mContext, ArrayList<GuestFull> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GuestFull guest = albumList.get(position);
        // even rows white, odd rows light grey
        if (position == 0 || position % 2 == 0)
            holder.cv.setCardBackgroundColor(0xFFFFFFFF);
        else holder.cv.setCardBackgroundColor(0xFFE0E0E0);
        // A null or empty photo URL falls back to the bundled gosti image, which still goes
        // through the same placeholder, error image and circle transform. fit() scales the bitmap
        // to the ImageView's measured size.
        if (guest.getPhoto_100()!=null && !guest.getPhoto_100().isEmpty())
        Picasso.with(mContext).load(guest.getPhoto_100()).placeholder(R.drawable.ic_photo)
                .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        else
            Picasso.with(mContext).load(R.mipmap.gosti).placeholder(R.drawable.ic_photo)
                    .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        holder.date.setText("Посещение: "+ ParserHelper.getInstance().parseData(guest.getDate()));
        holder.name.setText(guest.getFirst_name()+" "+guest.getLast_name());
        // Concatenating with an empty string turns the number into its decimal text, so 5 likes
        // shows as "5". Setting text, not a resource id, avoids setText(int) treating the count as
        // a string resource.
        holder.like.setText(""+guest.getLikes());
        holder.mentions.setText(""+guest.getMentions());
        holder.wall.setText(""+guest.getWall());
        holder.comments.setText(""+guest.getComents());
        holder.others.setText(""+guest.getOther());
        // Only a value of exactly 1 counts as online, and any other value shows offline. Both
        // branches set the label and icon, so a recycled card never keeps the previous guest's
        // state.
        if (guest.getOnline()==1){
            holder.isonline.setText("(online)");
            holder.circle.setImageResource(R.drawable.ic_circle_on);
        } else {
            holder.isonline.setText("(offline)");
            holder.circle.setImageResource(R.drawable.ic_circle_off);
        }
    }

    @Override
    public int getItemCount() {
        // The list's size is the row count, so an empty list shows no cards.
        return albumList.size();
    }
}
