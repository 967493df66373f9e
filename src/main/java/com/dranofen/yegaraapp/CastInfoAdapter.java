/*
 * Binds a list of CastInfo items to RecyclerView rows that show the HTML description, a formatted
 * creation time and the saved tag text. Tapping a description opens its url in WebViewActivity.
 * The adapter keeps the very list it was given, so callers change rows by editing
 * getCastInfoList() and then calling notifyDataSetChanged.
 */
package com.dranofen.yegaraapp;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranofen.yegaraapp.activity.WebViewActivity;
import com.dranofen.yegaraapp.restservice.CastInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class CastInfoAdapter extends RecyclerView.Adapter<CastInfoAdapter.ViewHolder> {
    private List<CastInfo> castInfoList;
    private Context mContext;
    private LayoutInflater inflater;

    public CastInfoAdapter(Context context, List<CastInfo> castInfoList) {
        mContext = context;
        this.castInfoList = castInfoList;
    }

    public List<CastInfo> getCastInfoList() {
        return castInfoList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.job_item_layout, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CastInfo castInfo = castInfoList.get(position);
        // The item is stored on the view so the click listener reads, at click time, whichever
        // item the recycled row currently shows.
        holder.messgeTextView.setTag(castInfo);
        holder.messgeTextView.setText(Html.fromHtml(castInfo.description));
        holder.messgeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CastInfo info = (CastInfo) v.getTag();
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("url", info.url);
                mContext.startActivity(intent);
            }
        });
        // The pattern gives the day, the short month name and the year, then 24-hour time with
        // seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyy HH:mm:ss");
        holder.timeTextView.setText(sdf.format(castInfo.created_at));
    }

    @Override
    public int getItemCount() {
        return castInfoList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView messgeTextView;
        TextView timeTextView;
        TextView categoryTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            messgeTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            // LinkMovementMethod lets links inside the HTML text respond to taps.
            messgeTextView.setMovementMethod(LinkMovementMethod.getInstance());
            timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
            categoryTextView = (TextView) itemView.findViewById(R.id.categoryTextView);
            // This is read once when the holder is made, not on each bind, so a row shows the tag
            // value stored when its holder was created.
            categoryTextView.setText(App.getConfig().getString(Global.TAGS, ""));
        }
    }
}
