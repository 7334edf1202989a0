/*
 * Turns a list of Album objects into album_card rows for a RecyclerView. onCreateViewHolder
 * inflates a row and MyViewHolder looks up its two views once, then onBindViewHolder fills them
 * for a position. The list is held by reference, so its owner edits it in place and then calls a
 * notify method.
 */
package com.dev.puer.guestsvk.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.puer.guestsvk.Models.Album;
import com.dev.puer.guestsvk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds each Album to an album_card row: the photo and its likes.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.MyViewHolder> {

    private ArrayList<Album> albumList;
    private Context mContext;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView, which does
        // that itself, while the parent still supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView likes;
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            likes = (TextView) view.findViewById(R.id.txtLikes);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        }
    }

    public AlbumAdapter(Context mContext, ArrayList<Album> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Album album = albumList.get(position);
        // Picasso shows ic_photo while loading and on failure, and fit() scales the image to the
        // thumbnail's measured size.
        Picasso.with(mContext).load(album.getPicture()).placeholder(R.drawable.ic_photo)
                .error(R.drawable.ic_photo).fit().into(holder.thumbnail);
        // With a rating of 12 the text reads "Лайков: 12".
        holder.likes.setText("Лайков: " + album.getRaiting());
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }
}
