/*
 * Stand-in for the colour-picker preference library, which no registry serves: a preference
 * that lets the user pick one of a few colours and stores it as an int.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

public class ColorPickerPreference extends Preference {

    private static final String[] NAMES = {"Black", "White", "Green", "Red", "Blue", "Grey"};
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GREEN, Color.RED, Color.BLUE,
            Color.GRAY};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (!restorePersistedValue) {
            persistInt((Integer) defaultValue);
        }
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callChangeListener(COLORS[which])) {
                            persistInt(COLORS[which]);
                        }
                    }
                })
                .show();
    }
}
