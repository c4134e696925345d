package app.mentions.suggestions;

import com.cybenex.socialfeed.models.Person;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the mention suggestion list a rich editor shows for the typed "@query": each person once
 * (by id), people whose first or last name starts with the query first, the server's order kept otherwise.
 */
public class SuggestionsBuilder {

    public List<Person> buildSuggestions(List<Person> people, String query) {
        Map<Integer, Person> unique = new LinkedHashMap<>();
        for (Person person : people) {
            unique.putIfAbsent(person.getId(), person);
        }
        String prefix = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Person> first = new ArrayList<>();
        List<Person> rest = new ArrayList<>();
        for (Person person : unique.values()) {
            (startsWith(person.getFirstName(), prefix) || startsWith(person.getLastName(), prefix) ? first : rest).add(person);
        }
        first.addAll(rest);
        return first;
    }

    private static boolean startsWith(String name, String prefix) {
        return name != null && name.toLowerCase(Locale.ROOT).startsWith(prefix);
    }
}
