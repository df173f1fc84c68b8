/*
 * Shows the colour grid and writes the chosen colour to the WhiteboardFragment found through
 * getTargetFragment, then pops itself off the back stack.
 */
package com.ha.whiteboardlib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.adapter.BackgroundAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * The background panel: a grid of colours. Tapping one makes it the whiteboard's background and
 * closes the panel. On attach it hands itself to its activity, which asks isShowing() on Back.
 */
public class PanelFragment extends Fragment {

    public interface OnPanelFragmentListener {
        void onPanelFragmentAttached(PanelFragment fragment);
    }

    /**
     * Colour resource ids; the tapped grid position indexes this list, so the order here decides
     * which colour each cell sets.
     */
    private final List<Integer> colors = Arrays.asList(R.color.board_white, R.color.board_cream,
            R.color.board_blue, R.color.board_green, R.color.board_black);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements the listener gets the reference; in any other activity
        // the panel attaches without handing itself over.
        if (context instanceof OnPanelFragmentListener) {
            ((OnPanelFragmentListener) context).onPanelFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_panel, container, false);
        grid.setAdapter(new BackgroundAdapter(getActivity(), colors, "color"));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((WhiteboardFragment) getTargetFragment())
                        .setBoardBackground(getResources().getColor(colors.get(position)));
                // The cast above needs setTargetFragment with a WhiteboardFragment before the
                // panel is shown. Popping removes the panel because it was added with
                // addToBackStack.
                getFragmentManager().popBackStack();
            }
        });
        return grid;
    }

    public boolean isShowing() {
        // False before the panel is attached and after it is popped or hidden.
        return isAdded() && isVisible();
    }
}
