/*
 * Fills a spinner from a Language array through ArrayAdapter, drawing both the closed view and the
 * drop-down rows with one bind method. Only drop-down rows get the activated mark, and only at the
 * position given to setSelectedPosition.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cybenex.settings.models.Language;

/** Language spinner: each row shows the language's name in the given item layout; the chosen one is marked in the list. */
public class LanguageAdapter extends ArrayAdapter<Language> {

    private final int layoutRes;
    /**
     * -1 matches no row, so nothing is marked until a position is set.
     */
    private int selectedPosition = -1;

    public LanguageAdapter(Context context, int layoutRes, Language[] languages) {
        super(context, layoutRes, languages);
        this.layoutRes = layoutRes;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws the rows so the activated mark moves to the new position.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = bind(position, convertView, parent);
        view.setActivated(position == selectedPosition);
        return view;
    }

    private View bind(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given and inflates the layout otherwise.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        // The layout may be a bare TextView or a view holding one with the platform's text1 id.
        TextView name = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.text1);
        name.setText(getItem(position).getName());
        return view;
    }
}
