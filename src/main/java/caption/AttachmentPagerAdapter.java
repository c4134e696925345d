/*
 * Supplies a ViewPager with one page per DocFile in the list it was given, built on demand from
 * the item layout. Each page shows the file's display name, or its name when the display name is
 * empty. Each page also shows an image loaded through Glide, but only for image MIME types that
 * have a URI. Pages are added to and removed from the container by the pager's calls, and the page
 * view itself serves as the page's key.
 */
package caption;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.hemediapicker.album.DocFile;

import java.util.List;

/** The caption screen's pages: one per picked file, a picture shown as such, any other file by its name. */
public class AttachmentPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<DocFile> files;

    public AttachmentPagerAdapter(Activity activity, List<DocFile> files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison matches a view
        // to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.item_attachment_page, container, false);
        DocFile file = files.get(position);
        ImageView image = page.findViewById(R.id.attachment_page_image);
        TextView name = page.findViewById(R.id.attachment_page_name);
        name.setText(TextUtils.isEmpty(file.getDisplayName()) ? file.getName() : file.getDisplayName());
        // A null MIME type or a null URI counts as not a picture, so the image view is hidden and
        // only the name remains.
        boolean picture = file.getMimeType() != null && file.getMimeType().startsWith("image/") && file.getUri() != null;
        image.setVisibility(picture ? View.VISIBLE : View.GONE);
        if (picture) {
            Glide.with(activity).load(file.getUri()).into(image);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as no longer present, so on notifyDataSetChanged the pager
        // destroys and re-creates all pages from the current list.
        return POSITION_NONE;
    }
}
