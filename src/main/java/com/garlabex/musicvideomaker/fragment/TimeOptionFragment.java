/*
 * Lets the user choose a duration of 3 to 8 seconds with six radio buttons and passes it to the
 * hosting PreviewActivity. onAttach stores the activity, setupViews binds the buttons and applies
 * the saved setting, and every click goes through selectOption, which keeps one button checked and
 * resets the activity's timeline.
 */
package com.garlabex.musicvideomaker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;

import com.garlabex.musicvideomaker.activity.PreviewActivity;

import net.garlabex.image.video.R;

import app.editphoto.AppSettings;

public class TimeOptionFragment extends BaseFragment implements View.OnClickListener {
    private RadioButton[] radioButtons;
    /**
     * Index into radioButtons, equal to the chosen seconds minus 3; it starts at 0.
     */
    private int selectedIndex;
    private PreviewActivity activity;

    public TimeOptionFragment() {
        this.radioButtons = new RadioButton[6];
    }

    /**
     * option must be 3 to 8, because the index is option - 3 into a six-element array, e.g. 5
     * gives index 2 (rd5). The previous button is unchecked first so only one stays checked. It
     * also needs activity, which onAttach sets.
     */
    public void selectOption(int option) {
        this.radioButtons[this.selectedIndex].setChecked(false);
        this.selectedIndex = option - 3;
        this.radioButtons[this.selectedIndex].setChecked(true);
        this.activity.transitionSeconds = option;
        this.activity.resetToTimeline(option);
    }

    @Override
    protected void setupViews(View view) {
        // The saved setting goes straight into selectOption, so it has to be between 3 and 8.
        int seconds = AppSettings.getInstance().getTimeOption();
        this.radioButtons[0] = view.findViewById(R.id.rd3);
        this.radioButtons[1] = view.findViewById(R.id.rd4);
        this.radioButtons[2] = view.findViewById(R.id.rd5);
        this.radioButtons[3] = view.findViewById(R.id.rd6);
        this.radioButtons[4] = view.findViewById(R.id.rd7);
        this.radioButtons[5] = view.findViewById(R.id.rd8);
        for (RadioButton radioButton : this.radioButtons) {
            radioButton.setOnClickListener(this);
        }
        this.selectOption(seconds);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that isn't a PreviewActivity makes this cast throw.
        this.activity = (PreviewActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rd8: {
                this.selectOption(8);
                return;
            }
            case R.id.rd7: {
                this.selectOption(7);
                return;
            }
            case R.id.rd6: {
                this.selectOption(6);
                return;
            }
            case R.id.rd5: {
                this.selectOption(5);
                return;
            }
            case R.id.rd4: {
                this.selectOption(4);
                return;
            }
            // The last case needs no return because the switch ends here.
            case R.id.rd3: {
                this.selectOption(3);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_new, container, false);
    }
}
