/*
 * Persists DownloadVideo records in one SQLite table through SQLiteOpenHelper, with methods to
 * insert, read one record by id, list all records, update and delete. Each write method opens the
 * writable database and closes it in a finally block. The reads build DownloadVideo objects
 * through convertCursor, which reads columns by position. That positional reading ties together
 * the column order in onCreate, the projection in getDownloadVideo and the index order in
 * convertCursor, so a column change must be made in all three.
 */
package com.alvevia.bestvideodownloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvevia.bestvideodownloader.modal.DownloadVideo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {


    // All Static variables
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "video_downloader";

    // Download videos table name
    private static final String TABLE_DOWNLOAD_VIDEOS = "download_videos";

    // Download videos table column names

    private static final String KEY_ID = "id";
    /**
     * These names are shared by the schema, the ContentValues of inserts and updates, and the
     * lookup projection; the order in the CREATE TABLE statement is the order SELECT * returns.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_THUMB = "thumb";
    private static final String KEY_DOWNLOAD_TEXT = "download_text";
    private static final String KEY_VIDEO_URL = "video_url";
    private static final String KEY_FILE_TYPE = "file_type";
    private static final String KEY_SIZE = "size";
    private static final String KEY_STATUS = "status";
    private static final String KEY_SAVED_URL = "saved_url";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id is AUTOINCREMENT, so SQLite does not reuse an id after the row holding it is
        // deleted; every other field is TEXT.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_DOWNLOAD_VIDEOS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + KEY_NAME + " TEXT, "
                + KEY_CHANNEL + " TEXT, "
                + KEY_SERVICE + " TEXT, "
                + KEY_THUMB + " TEXT, "
                + KEY_DOWNLOAD_TEXT + " TEXT, "
                + KEY_VIDEO_URL + " TEXT, "
                + KEY_FILE_TYPE + " TEXT, "
                + KEY_SIZE + " TEXT, "
                + KEY_STATUS + " TEXT, "
                + KEY_SAVED_URL + " TEXT)";

        db.execSQL(CREATE_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops the table and recreates it empty, so every saved download
        // record is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_VIDEOS);
        onCreate(db);
    }

    public long addDownloadVideo(DownloadVideo downloadVideo) {
        SQLiteDatabase db = getWritableDatabase();
        long id;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, downloadVideo.getName());
            values.put(KEY_CHANNEL, downloadVideo.getChannel());
            values.put(KEY_SERVICE, downloadVideo.getService());
            values.put(KEY_THUMB, downloadVideo.getThumb());
            values.put(KEY_DOWNLOAD_TEXT, downloadVideo.getDownloadText());
            values.put(KEY_VIDEO_URL, downloadVideo.getVideoURL());
            values.put(KEY_FILE_TYPE, downloadVideo.getFileType());
            values.put(KEY_SIZE, downloadVideo.getSize());
            values.put(KEY_STATUS, downloadVideo.getStatus());
            values.put(KEY_SAVED_URL, downloadVideo.getSavePath());
            // insert returns the new row id, or -1 when SQLite fails to insert, and the caller
            // gets that value unchanged.
            id = db.insert(TABLE_DOWNLOAD_VIDEOS, null, values);
        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Looks up one row by id, or returns null when there is none; the projection lists columns in
     * the order convertCursor reads them.
     */
    public DownloadVideo getDownloadVideo(long id)  {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DOWNLOAD_VIDEOS, new String[] { KEY_ID,
                        KEY_NAME, KEY_CHANNEL, KEY_SERVICE, KEY_THUMB, KEY_DOWNLOAD_TEXT, KEY_VIDEO_URL, KEY_FILE_TYPE, KEY_SIZE, KEY_STATUS, KEY_SAVED_URL }, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        DownloadVideo downloadVideo = null;
        if (cursor != null) {
            // moveToFirst is false when no row matches, which leaves the result null.
            if (cursor.moveToFirst())
                downloadVideo = convertCursor(cursor);
            cursor.close();
        }
        return downloadVideo;
    }

    public List<DownloadVideo> getAllDownloadVideos() {
        List<DownloadVideo> downloadVideos = new ArrayList<>();
        // Newest rows come first: with ids 1, 2 and 3 saved, the list comes back as 3, 2, 1. An
        // empty table gives an empty list, not null.
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOAD_VIDEOS + " ORDER BY " + KEY_ID + " DESC";

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                DownloadVideo downloadVideo = convertCursor(cursor);
                downloadVideos.add(downloadVideo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return downloadVideos;
    }

    public int updateDownloadVideo(DownloadVideo downloadVideo) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, downloadVideo.getName());
        values.put(KEY_CHANNEL, downloadVideo.getChannel());
        values.put(KEY_SERVICE, downloadVideo.getService());
        values.put(KEY_THUMB, downloadVideo.getThumb());
        values.put(KEY_DOWNLOAD_TEXT, downloadVideo.getDownloadText());
        values.put(KEY_VIDEO_URL, downloadVideo.getVideoURL());
        values.put(KEY_FILE_TYPE, downloadVideo.getFileType());
        values.put(KEY_SIZE, downloadVideo.getSize());
        values.put(KEY_STATUS, downloadVideo.getStatus());
        values.put(KEY_SAVED_URL, downloadVideo.getSavePath());
        try {
            // Returns the number of rows changed, so 0 means no row had this id. Every column is
            // overwritten, including ones the caller left null.
            return db.update(TABLE_DOWNLOAD_VIDEOS, values, KEY_ID + " = ?",
                    new String[] { String.valueOf(downloadVideo.getId()) });
        } finally {
            db.close();
        }
    }

    public void deleteDownloadVideo(DownloadVideo downloadVideo) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Deleting an id that no longer exists changes nothing and raises no error.
            db.delete(TABLE_DOWNLOAD_VIDEOS, KEY_ID + " = ?",
                    new String[] { String.valueOf(downloadVideo.getId()) });
        } finally {
            db.close();
        }
    }

    private DownloadVideo convertCursor(Cursor cursor) {
        DownloadVideo downloadVideo = new DownloadVideo();
        // Each index must match the column's position in both the schema and the getDownloadVideo
        // projection; index 9 is read as an int into setStatus.
        downloadVideo.setId(cursor.getInt(0));
        downloadVideo.setName(cursor.getString(1));
        downloadVideo.setChannel(cursor.getString(2));
        downloadVideo.setService(cursor.getString(3));
        downloadVideo.setThumb(cursor.getString(4));
        downloadVideo.setDownloadText(cursor.getString(5));
        downloadVideo.setVideoURL(cursor.getString(6));
        downloadVideo.setFileType(cursor.getString(7));
        downloadVideo.setSize(cursor.getString(8));
        downloadVideo.setStatus(cursor.getInt(9));
        downloadVideo.setSavePath(cursor.getString(10));

        return downloadVideo;
    }
}
