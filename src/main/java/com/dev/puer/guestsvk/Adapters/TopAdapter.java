/*
 * Shows a ranked list of TopModelPlus records as top_card cards in a RecyclerView. The rank is not
 * stored in the record but comes from the row position. The first three rows get medal images in
 * place of a number, and every later row shows position plus one. Each bind also picks a platform
 * icon from the device code, loads the avatar with a bundled fallback, and sets city, name and
 * rating. setTop swaps in a new list without notifying the RecyclerView.
 */
package com.dev.puer.guestsvk.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.puer.guestsvk.Models.TopModelPlus;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.Transform.CircleMaskedBitmapUsingShader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.MyViewHolder> {

    /**
     * Its order decides the rank shown for each row, because the place is taken from the position.
     */
    private ArrayList<TopModelPlus> albumList;
    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.top_card, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Holds the card's views, found once when the card is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView name, city, txtTopPlace, txtRating;
        public ImageView thumbnail;
        public ImageView imgTopPlace, imgOS;
        public CardView cv;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.textName);
            city = (TextView) view.findViewById(R.id.txtCity);
            txtTopPlace = (TextView) view.findViewById(R.id.txtTopPlace);
            txtRating = (TextView) view.findViewById(R.id.txtRating);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            imgOS = (ImageView) view.findViewById(R.id.imgOS);
            imgTopPlace =(ImageView) view.findViewById(R.id.imgTopPlace);
            cv = (CardView) view.findViewById(R.id.cv);
        }
    }

    public TopAdapter(Context mContext, ArrayList<TopModelPlus> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TopModelPlus jumper = albumList.get(position);
        // even rows white, odd rows light grey
        if (position == 0 || position % 2 == 0)
            holder.cv.setCardBackgroundColor(0xFFFFFFFF);
        else holder.cv.setCardBackgroundColor(0xFFE0E0E0);
        // Device code 1 shows the iOS icon and 2 the Android icon. Any other code removes the icon
        // with GONE, so it takes no space.
        if (jumper.getDevice()==1){
            holder.imgOS.setVisibility(View.VISIBLE);
            holder.imgOS.setImageResource(R.drawable.ic_os_ios);
        }
        else if (jumper.getDevice()==2){
            holder.imgOS.setVisibility(View.VISIBLE);
            holder.imgOS.setImageResource(R.drawable.ic_os_android);
        } else holder.imgOS.setVisibility(View.GONE);
        // Rows 0, 1 and 2 show the first, second and third medal and clear the number text.
        // Clearing it matters because a recycled card may still hold a number from a lower row.
        if (position<3) {
            holder.txtTopPlace.setText("");
            if (position==0) holder.imgTopPlace.setImageResource(R.drawable.ic_first);
            else if (position==1) holder.imgTopPlace.setImageResource(R.drawable.ic_second);
            else holder.imgTopPlace.setImageResource(R.drawable.ic_three);
            holder.imgTopPlace.setVisibility(View.VISIBLE);
        } else {
            holder.imgTopPlace.setVisibility(View.GONE);
            // Later rows hide the medal and show one-based rank text, so position 3 shows "4".
            holder.txtTopPlace.setText(""+(position+1));
        }
        // A null or empty photo URL loads the bundled gosti image instead, through the same
        // placeholder, error image and circle transform.
        if (jumper.getPhoto_100()!=null && !jumper.getPhoto_100().isEmpty())
            Picasso.with(mContext).load(jumper.getPhoto_100()).placeholder(R.drawable.ic_photo)
                    .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        else
            Picasso.with(mContext).load(R.mipmap.gosti).placeholder(R.drawable.ic_photo)
                    .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        holder.city.setText(jumper.getCity());
        holder.name.setText(jumper.getFirst_name()+" "+jumper.getLast_name());
        // Concatenating with an empty string renders the rating as text rather than passing it to
        // setText as a resource id.
        holder.txtRating.setText(""+jumper.getRating());
        Log.d("COLOR", "position % 2: "+position % 2);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    /**
     * Only the list reference changes. No notify call is made here, so rows already on screen stay
     * as they are until the RecyclerView is told of the change.
     */
    public void setTop(ArrayList<TopModelPlus> albumList) {
        this.albumList = albumList;
    }

}
