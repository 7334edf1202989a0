/*
 * Fills jump_card cards in a RecyclerView from a list of JumpModelPlus records. Each bind shades
 * the card by row parity and paints the overlay frame the same colour. It shows or hides that
 * frame by the record's open flag and loads the avatar, falling back to the bundled image. It then
 * sets city, common friend count, date, name and online state. The list is held by reference from
 * the constructor, and the row count is its size.
 */
package com.dev.puer.guestsvk.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.puer.guestsvk.Models.JumpModelPlus;
import com.dev.puer.guestsvk.R;
import com.dev.puer.guestsvk.Transform.CircleMaskedBitmapUsingShader;
import com.dev.puer.guestsvk.helpers.ParserHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JumpAdapter extends RecyclerView.Adapter<JumpAdapter.MyViewHolder> {

    /**
     * Rows are read from this list by position, so its order is the display order.
     */
    private ArrayList<JumpModelPlus> albumList;
    /**
     * Used only as the context for Picasso loads.
     */
    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jump_card, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView date, name, city, commonfriends;
        public TextView isonline;
        public TextView buttonOpen;
        public ImageView thumbnail;
        public ImageView circle;
        public CardView cv;
        /**
         * This frame covers the card's content while the record is not open.
         */
        public FrameLayout frameLayout;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.txtDateJump);
            name = (TextView) view.findViewById(R.id.textName);
            city = (TextView) view.findViewById(R.id.txtCity);
            commonfriends = (TextView) view.findViewById(R.id.txtCommonFriends);
            thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
            circle =(ImageView) view.findViewById(R.id.online_icon);
            isonline = (TextView)view.findViewById(R.id.isOnline);
            // Looked up by the closeFrame id, and bound to both the row colour and the open flag.
            frameLayout = (FrameLayout) view.findViewById(R.id.closeFrame);
            buttonOpen = (TextView) view.findViewById(R.id.openJumpBut);
            cv = (CardView) view.findViewById(R.id.cv);
        }
    }

    public JumpAdapter(Context mContext, ArrayList<JumpModelPlus> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        JumpModelPlus jumper = albumList.get(position);
        // even rows white, odd rows light grey
        if (position == 0 || position % 2 == 0){
            holder.cv.setCardBackgroundColor(0xFFFFFFFF);
            // The frame gets the same shade as the card, so on row 1 (1 % 2 = 1) both become light
            // grey and the frame blends into the card.
            holder.frameLayout.setBackgroundColor(0xFFFFFFFF);
        } else {
            holder.cv.setCardBackgroundColor(0xFFE0E0E0);
            holder.frameLayout.setBackgroundColor(0xFFE0E0E0);
        }
        // An open record hides the frame with INVISIBLE, which keeps its space, and a closed one
        // shows it over the content. Both cases are set on every bind, so a recycled card does not
        // keep the previous record's overlay state.
        if (jumper.isOpen())
            holder.frameLayout.setVisibility(View.INVISIBLE);
        else holder.frameLayout.setVisibility(View.VISIBLE);
        // Null and empty URLs both use the bundled gosti image. The same placeholder, error image,
        // circle transform and fit() apply in both branches, so every avatar is sized and masked
        // alike.
        if (jumper.getPhoto_100()!=null && !jumper.getPhoto_100().isEmpty())
            Picasso.with(mContext).load(jumper.getPhoto_100()).placeholder(R.drawable.ic_photo)
                    .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        else
            Picasso.with(mContext).load(R.mipmap.gosti).placeholder(R.drawable.ic_photo)
                    .error(R.drawable.ic_photo).transform(new CircleMaskedBitmapUsingShader(mContext)).fit().into(holder.thumbnail);
        holder.city.setText("Город: "+jumper.getCity());
        holder.commonfriends.setText("Общих друзей: "+jumper.getCommon_count());
        // The date text is whatever ParserHelper.parseData returns for the raw add date, with no
        // prefix added here.
        holder.date.setText(ParserHelper.getInstance().parseData(jumper.getR_date_add()));
        holder.name.setText(jumper.getFirst_name()+" "+jumper.getLast_name());
        // Writes each bound row's parity under the tag COLOR to the debug log.
        Log.d("COLOR", "position % 2: "+position % 2);
        // Only an online value of 1 shows as online. Zero or any other value falls to the offline
        // label and icon.
        if (jumper.getOnline()==1){
            holder.isonline.setText("(online)");
            holder.circle.setImageResource(R.drawable.ic_circle_on);
        } else {
            holder.isonline.setText("(offline)");
            holder.circle.setImageResource(R.drawable.ic_circle_off);
        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
