// Stands in for io.github.luizgrp.sectionedrecyclerviewadapter (not served by any registry here):
// a RecyclerView adapter that shows its sections one after another, each header above its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** True when the row at this adapter position is a section header. */
    public boolean isHeader(int position) {
        return getRowInSection(position) == -1;
    }

    /** The view type tells the section (index * 2) and the row kind (+0 header, +1 item). */
    @Override
    public int getItemViewType(int position) {
        return getSectionIndex(position) * 2 + (isHeader(position) ? 0 : 1);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        View view = LayoutInflater.from(parent.getContext()).inflate(header ? section.getHeaderResourceId() : section.getItemResourceId(), parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatelessSection section = sections.get(getSectionIndex(position));
        int row = getRowInSection(position);
        if (row == -1) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, row);
        }
    }

    private int getSectionIndex(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int total = sections.get(i).getSectionItemsTotal();
            if (position < start + total) {
                return i;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }

    /** -1 for a header, otherwise the item's index inside its section. */
    private int getRowInSection(int position) {
        int start = 0;
        for (StatelessSection section : sections) {
            int total = section.getSectionItemsTotal();
            if (position < start + total) {
                int row = position - start;
                return section.hasHeader() ? row - 1 : row;
            }
            start += total;
        }
        throw new IndexOutOfBoundsException("No row at " + position);
    }
}
