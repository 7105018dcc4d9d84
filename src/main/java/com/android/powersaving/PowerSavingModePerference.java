/*
 * Shows one mode as a preference row with a title, a summary and a radio button, and keeps at most
 * one row checked across every instance. Two static fields hold that shared state: sActiveKey
 * names the active row's key, and sCurrentChecked is the radio button currently drawn as checked.
 * setChecked updates both, and onBindView reapplies the state whenever the row's view is bound. A
 * row marked before its view exists therefore shows as checked once bound. Title and summary are
 * kept in fields for the same reason.
 */
package com.android.powersaving;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

public class PowerSavingModePerference extends Preference implements
        View.OnClickListener {

    /**
     * Static, so shared by all rows in the process; checking another row unchecks this button
     * first.
     */
    private static CompoundButton sCurrentChecked = null;
    /**
     * The key of the one active row; null means no row is checked.
     */
    private static String sActiveKey = null;
    private String mKey;
    private Context mContext;
    private TextView mTextView = null;
    private TextView mSummary = null;
    private RadioButton mCheckboxButton = null;
    private View.OnClickListener mOnSettingsClickListener;
    private String mPreferenceTitle = null;
    private String mPreferenceSummary = null;

    public PowerSavingModePerference(Context context) {
        super(context);
        mContext = context;
    }

    public PowerSavingModePerference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PowerSavingModePerference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mKey = getKey();
    }

    public void setModeKey(String key) {
        Log.d("PowerSavingModePerference:", "setModeKey  key" + key);
        // Sets the Preference key that isChecked and setChecked compare against sActiveKey.
        setKey(key);
        mKey = key;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Log.d("PowerSavingModePerference:", "onCreateView");
        // The layout must contain radiobutton, modes_text and modes_summary; a missing view is
        // found as null and skipped below.
        return LayoutInflater.from(getContext()).inflate(R.layout.mode_item, parent, false);

    }

    @Override
    protected void onBindView(View view) {
        Log.d("PowerSavingModePerference:", "onBindView");
        super.onBindView(view);

        mCheckboxButton = (RadioButton) view.findViewById(R.id.radiobutton);
        mTextView = (TextView) view.findViewById(R.id.modes_text);
        mSummary = (TextView) view.findViewById(R.id.modes_summary);

        if (null != mCheckboxButton) {
            mCheckboxButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!mCheckboxButton.equals(sCurrentChecked)) {
                        if (sCurrentChecked != null) {
                            sCurrentChecked.setChecked(false);
                            mCheckboxButton.setChecked(true);
                            sCurrentChecked = mCheckboxButton;
                        }
                    } else {
                        Log.d("PowerSavingModePerference:",
                                "Click the active profile, do nothing return");
                    }
                }

            });
            // setOnClickListener makes the button clickable, so this call must come after it; a
            // tap is then handled by the row rather than by the button itself.
            mCheckboxButton.setClickable(false);
            mCheckboxButton.setChecked(isChecked());
            if (this.isChecked()) {
                setChecked();
            } else if (mCheckboxButton.equals(sCurrentChecked)) {
                sCurrentChecked = null;
            }
        }

        if (mPreferenceTitle != null && mTextView != null) {
            mTextView.setText(mPreferenceTitle);
        } else {
            Log.d("PowerSavingModePerference:", "PreferenceTitle is null");
        }
        if (mPreferenceSummary != null && mSummary != null) {
            mSummary.setText(mPreferenceSummary);
        } else {
            Log.d("PowerSavingModePerference:", "PreferenceSummary is null");
        }
    }

    public boolean isChecked() {
        // False whenever no key is active; otherwise true only for the row whose key equals
        // sActiveKey.
        return sActiveKey != null ? getKey().equals(sActiveKey) : false;

    }

    public void setChecked() {
        // The key is recorded even when no view is bound yet, so the next onBindView checks this
        // row.
        sActiveKey = getKey();
        if (mCheckboxButton != null) {
            // Does nothing when this button is already the checked one, so repeated calls leave
            // the state unchanged.
            if (!mCheckboxButton.equals(sCurrentChecked)) {
                if (sCurrentChecked != null) {
                    sCurrentChecked.setChecked(false);
                }
                Log.d("PowerSavingModePerference:", "setChecked" + getKey());
                mCheckboxButton.setChecked(true);
                sCurrentChecked = mCheckboxButton;
            }
        } else {
            Log.d("PowerSavingModePerference:", "mCheckboxButton is null");
        }

    }

    public void setModeTitle(String title) {
        Log.d("PowerSavingModePerference:", "setTitle title:" + title);
        // Kept so onBindView can apply it later if the view is not bound yet; summary works the
        // same way.
        mPreferenceTitle = title;
        if (mTextView != null) {
            mTextView.setText(title);
        }
    }

    public void setModeSummary(String summary) {
        Log.d("PowerSavingModePerference:", "setSummary summary:" + summary);
        mPreferenceSummary = summary;
        if (mSummary != null) {
            mSummary.setText(summary);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("PowerSavingModePerference:", "onClick");
        if (mOnSettingsClickListener != null) {
            // Forwards the click only when a settings listener has been assigned; otherwise the
            // click does nothing.
            mOnSettingsClickListener.onClick(v);
        }

    }
}
