/*
 * Holds its own copy of the people suggested for one QueryToken. Each person is rendered as a row
 * with the full name and a profile image set from the initials and image URL. setPeople swaps the
 * rows and redraws, so the list can be reordered without a new adapter.
 */
package app.mentions.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.ArrayList;
import java.util.List;

/** The people found for one mention query ("@jo"), as the rows of the editor's suggestion list. */
public class PeopleSuggestionAdapter extends BaseAdapter {

    private final QueryToken queryToken;
    private final List<Person> people = new ArrayList<>();

    public PeopleSuggestionAdapter(QueryToken queryToken, List<Person> people) {
        this.queryToken = queryToken;
        // A null list gives an empty adapter. The people are copied, so later changes to the
        // caller's list do not reach the rows.
        if (people != null) {
            this.people.addAll(people);
        }
    }

    public QueryToken getQueryToken() {
        return queryToken;
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Person> getPeople() {
        return people;
    }

    /** Replaces the rows, e.g. with the same people put in the order the editor's suggestions builder gives. */
    public void setPeople(List<Person> ordered) {
        people.clear();
        // ordered must not be null, since ArrayList.addAll throws on null.
        people.addAll(ordered);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Person getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return people.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is passed in, and inflates a new row only when none is
        // given.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mention_suggestion, parent, false);
        Person person = getItem(position);
        String name = fullName(person);
        ((TextView) row.findViewById(R.id.tvSuggestionName)).setText(name);
        ((UserProfileImageView) row.findViewById(R.id.ivSuggestionUser)).setImage(initials(person), person.getImageUrl());
        return row;
    }

    static String fullName(Person person) {
        String last = person.getLastName();
        // A missing or empty last name gives the first name alone: Ana with no last name shows
        // Ana, and Ana Li shows Ana Li.
        return last == null || last.isEmpty() ? person.getFirstName() : person.getFirstName() + " " + last;
    }

    private static String initials(Person person) {
        // Takes the first letter of each non-empty name and upper-cases the result: ana li gives
        // AL, a person with only a first name gets one letter, and a person with no names gets an
        // empty string.
        StringBuilder initials = new StringBuilder();
        if (person.getFirstName() != null && !person.getFirstName().isEmpty()) {
            initials.append(person.getFirstName().charAt(0));
        }
        if (person.getLastName() != null && !person.getLastName().isEmpty()) {
            initials.append(person.getLastName().charAt(0));
        }
        return initials.toString().toUpperCase();
    }
}
