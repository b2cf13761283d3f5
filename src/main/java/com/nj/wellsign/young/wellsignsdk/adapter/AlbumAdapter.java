package com.nj.wellsign.young.wellsignsdk.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.a.a.a.a.b;
import com.bumptech.glide.Glide;
import com.nj.wellsign.young.wellsignsdk.R;

import java.util.List;
import java.util.Map;

public class AlbumAdapter extends com.a.a.a.a.a {

    public AlbumAdapter(Context context, int layoutResId, @Nullable List<Map<String, String>> list) {
        super(layoutResId, list);
    }

    /**
     * Reads the "fileName", "fileNum" and "filePath" keys of each map; a missing key gives null
     * for that field.
     */
    protected void bindAlbum(b helper, Map<String, String> item) {
        helper.a(R.id.tv_album_name, item.get("fileName"));
        helper.a(R.id.tv_album_photo_count, item.get("fileNum"));
        ImageView imageView = (ImageView) helper.ap(R.id.iv_album);
        Glide.with(mContext)
                .load(item.get("filePath"))
                .into(imageView);
    }

    @Override
    protected void convert(b baseViewHolder, Object o) {
        // Each item must be a Map, or this cast throws ClassCastException.
        bindAlbum(baseViewHolder, (Map<String, String>) o);
    }
}
