// Stand-in for Matisse's Item (com.zhihu.matisse.internal.entity), for this build: one image row
// of MediaStore as the picker lists it (id, file path, MIME type, size in bytes, content uri).
package com.zhihu.matisse.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Item {
    public final long id;
    public final String path;
    public final String mimeType;
    public final long size;
    public final Uri uri;

    public Item(long id, String path, String mimeType, long size) {
        this.id = id;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    public static Item valueOf(Cursor cursor) {
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)));
    }

    public Uri getContentUri() {
        return uri;
    }
}
