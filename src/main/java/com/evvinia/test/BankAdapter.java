/*
 * Shows Bank entries in a RecyclerView as single-choice rows, each with a remote icon, the bank
 * name and a check mark. A position-to-boolean map holds which row is selected: setList rebuilds
 * it and choice rewrites it, and bind reads it to pick the check drawable. Tapping a row first
 * makes it the only selected one and redraws every row. It then hands the Bank to the listener
 * given to setOnItemClickListener.
 */
package com.evvinia.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import plus.H59BD5527.R;

public class BankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Bank> list;

    /**
     * Selection state by position. After setList it has one entry per list index, so bind can
     * unbox map.get(index) for any bound row.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    public void setList(List<Bank> list) {
        // A fresh map clears any earlier selection, so a new list always starts with nothing
        // checked.
        map = new HashMap<>();
        this.list = list;
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            map.put(i, false);
        }
        notifyDataSetChanged();
    }

    private void choice(int index) {
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            // Every index is written, so afterwards exactly one entry is true when index is in
            // range. notifyDataSetChanged then rebinds all rows, which clears the old check mark.
            map.put(i, i == index);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay, parent, false);
        // Replaces the inflated layout params so each row fills the list width and wraps its
        // height.
        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ObjectHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ObjectHolder objectHolder = (ObjectHolder) holder;
        objectHolder.bind(list.get(position), position);
    }

    public interface OnItemClickListener {
        void itemClick(View view, Bank entry);
    }


    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ObjectHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView name;
        private AppCompatImageView icon;
        private View view;

        public ObjectHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_bank);
            icon = itemView.findViewById(R.id.item_icon);
            view = itemView.findViewById(R.id.item_layout);
        }

        public void bind(Bank entry, int index) {
            if (entry != null) {
                Glide.with(view.getContext()).load(entry.getBankIconPath()).error(R.drawable.load_error).placeholder(R.drawable.loadding).into(icon);
                name.setText(entry.getBankName());
                // The check drawable goes at the end side of the text and is chosen from this
                // position's entry in map.
                name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, map.get(index) ? R.drawable.single_check : R.drawable.single_uncheck, 0);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setEnabled(false);
                        // The selection is updated before the listener runs, so the listener sees
                        // the new row already marked.
                        choice(index);
                        if (listener != null) {
                            listener.itemClick(view, entry);
                        }
                        view.setEnabled(true);
                    }
                });
            }
        }
    }
}
