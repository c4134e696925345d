package clicks;

import com.cybenex.socialfeed.tokenization.QueryToken;

import java.util.List;

/** Receives the mention query typed in a rich editor and answers with the result buckets it will fill. */
public interface ClickListener {

    List<String> onQueryReceived(QueryToken queryToken);
}
