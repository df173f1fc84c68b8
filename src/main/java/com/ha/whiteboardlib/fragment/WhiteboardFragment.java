/*
 * Builds the board screen and routes its toolbar clicks. The scan button first renders the board
 * to a PNG and then broadcasts the file name. The panel button stacks a PanelFragment that targets
 * this fragment. Listed buttons with no case of their own fall through to handleAction. The page
 * on screen is written out whenever the view is torn down.
 */
package com.ha.whiteboardlib.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ha.wb.annotation.whiteboard.WhiteboardView;
import com.ha.whiteboardlib.R;
import com.ha.whiteboardlib.util.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The whiteboard screen: a WhiteboardView the size of the screen and a toolbar. The pen buttons
 * select a tool, the page and edit buttons go to handleAction, and the rest reach the activity
 * through local broadcasts (annotation, scan to share, about) or open the background panel.
 */
public class WhiteboardFragment extends Fragment implements View.OnClickListener {

    /**
     * Every id here must exist in fragment_whiteboard, since findViewById's result is used without
     * a check; a button left out of this list gets no listener.
     */
    private static final int[] BUTTONS = {R.id.penBlack, R.id.penRed, R.id.penBlue, R.id.erasure,
            R.id.undo, R.id.clear, R.id.pre, R.id.next, R.id.snapshot, R.id.print,
            R.id.btn_annotation, R.id.btn_scan, R.id.btn_about, R.id.btn_panel};

    private WhiteboardView whiteboardView;

    public static WhiteboardFragment newInstance() {
        return new WhiteboardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_whiteboard, container, false);
        Point size = ScreenUtils.getScreenSize(getActivity());
        whiteboardView = new WhiteboardView(getActivity(), size.x, size.y);
        setBoardBackground(getResources().getColor(R.color.board_white));
        // Index 0 puts the board first among the root's children, so it is drawn below the
        // toolbar.
        root.addView(whiteboardView, 0);
        for (int id : BUTTONS) {
            root.findViewById(id).setOnClickListener(this);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Runs whenever the view is torn down, not only when the fragment is destroyed.
        whiteboardView.saveCurrentPage();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.penBlack:
            case R.id.penRed:
            case R.id.penBlue:
            case R.id.erasure:
                whiteboardView.selectTool(v.getId());
                break;
            case R.id.btn_annotation:
                sendLocal(new Intent("android.intent.action.ANNOTATION"));
                break;
            case R.id.btn_scan:
                String fileName = saveBoard();
                // Nothing is broadcast when the PNG can't be written; the extra holds only the
                // file name, without the directory.
                if (fileName != null) {
                    sendLocal(new Intent("android.intent.action.SCAN").putExtra("fileName", fileName));
                }
                break;
            case R.id.btn_about:
                sendLocal(new Intent("android.intent.action.ABOUT"));
                break;
            case R.id.btn_panel:
                PanelFragment panel = new PanelFragment();
                panel.setTargetFragment(this, 0);
                // The panel goes into the activity's fl_main container under the tag "panel", and
                // the back-stack entry lets Back or popBackStack remove it.
                getFragmentManager().beginTransaction().add(R.id.fl_main, panel, "panel")
                        .addToBackStack(null).commit();
                break;
            default:
                // undo, clear, pre, next, snapshot and print all arrive here with their ids.
                whiteboardView.handleAction(v.getId());
                break;
        }
    }

    public void setBoardBackground(int color) {
        whiteboardView.setBackgroundColor(color);
    }

    /**
     * Back goes to the activity, which closes the panel or leaves to the home screen.
     */
    public void onBackKeyPressed() {
        getActivity().onBackPressed();
    }

    private void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Saves the board, background and strokes, as a PNG in haBoard/sketchPhoto/ under external
     * storage, where the scan upload reads it. Returns the file's name, or null if it can't be
     * written.
     */
    private String saveBoard() {
        // The view must be laid out first, since a zero width or height makes createBitmap throw;
        // ARGB_8888 takes 4 bytes a pixel, so 1920 × 1080 needs about 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(whiteboardView.getWidth(), whiteboardView.getHeight(),
                Bitmap.Config.ARGB_8888);
        whiteboardView.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory(), "haBoard/sketchPhoto");
        // Named by the current time in milliseconds, so two saves in the same millisecond share a
        // name and the later one overwrites the earlier.
        String fileName = System.currentTimeMillis() + ".png";
        // If the directory can't be made, opening the stream fails with an IOException and null is
        // returned.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
