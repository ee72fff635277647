/*
 * Binds a list of City objects to one-line white text rows, each showing the city name. The
 * adapter is every row's click listener. onBindViewHolder stores the position in the row's tag,
 * and onClick reads it back and forwards it to the registered OnItemClickListener, which looks the
 * City up through getItems. The list is held by reference and replaced only through setItems,
 * which redraws all rows.
 */
package com.first.shiy.circleweather.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.first.shiy.circleweather.citydata.City;

import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextViewHolder> implements View.OnClickListener {
    private List<City> cities;
    private OnItemClickListener clickListener = null;

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public TextViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setOnClickListener(this);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, int position) {
        holder.textView.setText(cities.get(position).name);
        // The tag is rewritten on every bind, so a recycled row reports the position it currently
        // shows.
        holder.itemView.setTag(position);

    }
    public void setClickListener(OnItemClickListener clickListener) {

        this.clickListener = clickListener;

    }
    public List<City> getItems() {
        return cities;
    }

    public interface OnItemClickListener {

        void onItemClick(View v, int position);

    }

    @Override

    public void onClick(View v) {

        // Clicks that arrive before a listener is set are ignored.
        if (clickListener != null) {

            clickListener.onItemClick(v, (int) v.getTag());

        }

    }


    @Override
    public int getItemCount() {
        // Before the first setItems the list is null, and the adapter shows no rows.
        return cities == null ? 0 : cities.size();
    }

    public void setItems(List<City> cities) {
        this.cities = cities;
        notifyDataSetChanged();
    }
}
