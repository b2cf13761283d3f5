/*
 * Binds album entries, each a map of strings, into list rows showing a name, a photo-count text
 * and a cover image that Glide loads from a path. BaseQuickAdapter calls convert for each row, and
 * convert hands the row to bindAlbum.
 */
package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nj.wellsign.young.wellsignsdk.R;

import java.util.List;
import java.util.Map;

public class AlbumAdapter extends BaseQuickAdapter {

    /**
     * The context argument is not kept; the mContext used when loading images is a field inherited
     * from BaseQuickAdapter.
     */
    public AlbumAdapter(Context context, int layoutResId, @Nullable List<Map<String, String>> list) {
        super(layoutResId, list);
    }

    /**
     * The keys "fileName", "fileNum" and "filePath" must be present for a full row, since each
     * value goes straight to a view.
     */
    protected void bindAlbum(BaseViewHolder helper, Map<String, String> item) {
        helper.setText(R.id.tv_album_name, item.get("fileName"));
        helper.setText(R.id.tv_album_photo_count, item.get("fileNum"));
        ImageView imageView = (ImageView) helper.getView(R.id.iv_album);
        Glide.with(mContext)
                .load(item.get("filePath"))
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item) {
        // The raw-typed base hands items over as Object, and this cast relies on the list given to
        // the constructor holding Map<String, String> entries.
        bindAlbum(baseViewHolder, (Map<String, String>) item);
    }
}
