/*
 * Shows a fixed palette of sixteen color strings as a vertical list inside a no-title dialog, with
 * a check mark on the row whose string equals selectedColor. onCreateView inflates the layout and
 * runs init, which builds the RecyclerView and adapter, fills colorList, then wires the back
 * button. The adapter reads colorList and selectedColor from the outer fragment, so the palette,
 * the current selection and the getter and setter all share that one state. Tapping a row stores
 * its color string and redraws every row, so only one check mark shows at a time.
 */
package com.obridex.controller.setting.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.Constant.ColorName;
import com.obridex.R;
import com.obridex.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryColorListFragment extends BaseFragment {

    View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;

    List<String> colorList = new ArrayList<>();
    String selectedColor = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the no-title dialog style here, before onCreateView inflates any view.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_color_list, container, false);
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * initRecycleView must run first, because it creates myAdapter and initColorList calls
     * notifyDataSetChanged on it.
     */
    private void init() {
        initRecycleView();
        initColorList();
        initButtonCallBack();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    /**
     * Clearing first keeps the list at sixteen entries if this runs again. The order of the adds
     * is the order the rows appear.
     */
    private void initColorList() {
        colorList.clear();
        colorList.add(ColorName.RED);
        colorList.add(ColorName.PINK);
        colorList.add(ColorName.PURPLE);
        colorList.add(ColorName.DEEP_PURPLE);
        colorList.add(ColorName.INDIGO);
        colorList.add(ColorName.BLUE);
        colorList.add(ColorName.LIGHT_BLUE);
        colorList.add(ColorName.CYAN);
        colorList.add(ColorName.TEAL);
        colorList.add(ColorName.GREEN);
        colorList.add(ColorName.LIGHT_GREEN);
        colorList.add(ColorName.LIME);
        colorList.add(ColorName.YELLOW);
        colorList.add(ColorName.ORANGE);
        colorList.add(ColorName.BROWN);
        colorList.add(ColorName.WHITE);
        myAdapter.notifyDataSetChanged();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns the color string the user last tapped, or the value last passed to setSelectedColor.
     */
    public String getSelectedColor() {
        return selectedColor;
    }
    /**
     * Setting this before the list is bound decides which row first shows the check mark. The
     * match uses equals, so the value must be one of the palette strings exactly.
     */
    public void setSelectedColor(String selectedColor) {
        this.selectedColor = selectedColor;
    }


    /**
     * Uses the outer fragment's colorList and selectedColor directly rather than keeping its own
     * copy of the data.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<String> users = new ArrayList<>();


        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_category_color_list_item, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, int position) {
            String color = colorList.get(position);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every palette entry must be in a format it accepts.
            viewHolder.imageViewColor.setBackgroundColor(Color.parseColor(color));

            if (selectedColor.equals(color)) {
                viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }

            // Each bind replaces the listener on a recycled holder, so the listener always holds
            // the color for the row's current position.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedColor = color;
                    // A full rebind, rather than one item update, also clears the check mark on
                    // the previously selected row.
                    myAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
                // The row count comes from colorList, so rows appear only after initColorList has
                // filled it.
                return colorList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageViewCheckMark;
            public ImageView imageViewColor;

            public ViewHolder(View v) {
                super(v);
                imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
                imageViewColor = v.findViewById(R.id.imageViewColor);
            }
        }
    }


}
