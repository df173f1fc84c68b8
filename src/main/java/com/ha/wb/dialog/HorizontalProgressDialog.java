/*
 * Values given before the layout exists are held in pending fields and applied in onCreate. After
 * that, each change to the bar posts a message to a Handler, which redraws the count and
 * percentage by reading the bar itself. setProgress also depends on the started flag, which
 * follows onStart and onStop, so progress set while the dialog is not started is only stored.
 */
package com.ha.wb.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ha.wb.R;

import java.text.NumberFormat;

/**
 * A dialog showing a horizontal progress bar with a message,
 * the progress count and the progress percentage.
 * 
 * @see ProgressBar
 */
public class HorizontalProgressDialog extends AlertDialog {

    private TextView progressNumberView;
    private TextView progressPercentView;
    
    private ProgressBar progressBar;
    private Handler handler;
    private TextView messageView;

    private TextView titleView;
    /**
     * True between onStart and onStop; setProgress writes to the bar only while this holds.
     */
    private boolean started;
    /**
     * Kept until onCreate. Zero means unset, because onCreate applies only positive values.
     */
    private int pendingProgress;
    private int pendingMax;
    private CharSequence pendingMessage;
    
    
    /**
     * Both values are passed in as doubles, so 30 of 120 shows as 30/120.
     */
    private String progressFormat;
    private NumberFormat percentFormat;

    
    public HorizontalProgressDialog(Context context) {
        super(context);
        initFormatters();
    }
    
    private void initFormatters() {
        progressFormat = "%1.0f/%2.0f";
        // Uses the current locale's percent style with no decimals, so 0.25 shows as 25% in an
        // English locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }
    
    /**
     * Needs the handler made in onCreate; setMax and setProgress call this only after the bar
     * exists or the dialog has started.
     */
    private void postProgressUpdate() {
        handler.sendEmptyMessage(0);
    }
    
    /**
     * Set the maximum progress level.
     */
    public void setMax(int max) {
        // Before onCreate the bar is null, so the value waits in pendingMax.
        if (progressBar != null) {
            progressBar.setMax(max);
            postProgressUpdate();
        } else {
            pendingMax = max;
        }
    }   
    
    
    /**
     * Set the progress level to display.
     */
    public void setProgress(int level) {
        // Progress given before onStart is stored rather than shown, even if the bar already
        // exists.
        if (started) {
            progressBar.setProgress(level);    
            Logger.logDebug("NewProgressDlg", "setProgress:"+level);
            postProgressUpdate();
        } else {
            pendingProgress = level;
        }
    }
    
    @Override
    public void onAttachedToWindow() { 
        super.onAttachedToWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_progress_dlg);
        
        titleView = (TextView) findViewById(R.id.new_pd_title);
        messageView = (TextView) findViewById(R.id.new_pd_message);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        progressNumberView = (TextView) findViewById(R.id.progress_number);
        progressPercentView = (TextView) findViewById(R.id.progress_percent);
        
        // Created on the thread that runs onCreate, so redraws run on the UI thread even when
        // updates are posted from other threads.
        handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Reads the values back from the bar, so the text matches what the bar holds no
                // matter which path set it.
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();   
                
                double dProg = progress / 1.0;
                double dMax  = max  / 1.0;
                if (progressFormat != null) {
                    String format = progressFormat;
                    progressNumberView.setText(String.format(format, dProg, dMax));
                } else {
                    progressNumberView.setText("");
                }
                if (percentFormat != null) {
                    // With progress 30 and max 120 this is 0.25; the span then bolds the whole
                    // formatted string.
                    double percent = (double) progress / dMax;
                    SpannableString tmp = new SpannableString(percentFormat.format(percent));
                    tmp.setSpan(new StyleSpan(Typeface.BOLD), 
                            0, tmp.length(), 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressPercentView.setText(tmp);
                } else {
                    progressPercentView.setText("");
                }
            }
            
        };
        
        // Posted messages are handled only after onCreate returns, so this redraw and the one from
        // setMax show the bar's final values, including pendingProgress.
        postProgressUpdate();
        
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Now that the bar exists, setMax applies the value directly and posts another redraw.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        
        // Set on the bar directly: setProgress would only store it again until onStart.
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();
       started = true; 
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }
    
    /**
     * Before onCreate the message is kept and applied there; after that it goes straight to the
     * layout's own message view.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            Logger.logDebug("NewProgressDlg", "setMessage:" + message);
        } else {
            pendingMessage = message;
        }
    }

}
