package presenter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cybenex.hemediapicker.album.AlbumFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the picked-media preview: an image, a video's thumbnail, or the name of any other file.
 */
public class SelectedAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<AlbumFile> files;

    public SelectedAdapter(Activity activity, List<AlbumFile> files) {
        this.activity = activity;
        // A copy: the screen changes its list and then binds a new adapter, so the pager's count stays true until then.
        this.files = files == null ? new ArrayList<>() : new ArrayList<>(files);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AlbumFile file = files.get(position);
        View page;
        if (file.getMediaType() == 1 || file.getMediaType() == 2) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String path = file.getMediaType() == 2 && file.getThumbnailPath() != null ? file.getThumbnailPath() : file.getPath();
            if (path != null) {
                Glide.with(activity).load(path.startsWith("http") ? path : new File(path)).into(imageView);
            }
            page = imageView;
        } else {
            TextView nameView = new TextView(activity);
            nameView.setGravity(Gravity.CENTER);
            nameView.setTextColor(Color.WHITE);
            nameView.setText(file.getPath() == null ? "" : new File(file.getPath()).getName());
            page = nameView;
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every change, so an edited file shows its new content. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
