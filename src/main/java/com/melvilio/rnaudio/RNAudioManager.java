/*
 * Scans the device's external audio media store on a background thread and streams the results to
 * JS. queryAudio records a timestamp and queues a QueryAudioRunnable on a single-thread executor.
 * The runnable reads each music row, looks up its album art path and hands the record to
 * handleAudioQueried. That method adds the record to a per-batch list and to a set of everything
 * found, emits a per-track event, and emits a batch event at each 20 records and at the end of the
 * scan. getQueriedAudioListMap later serializes the whole set, possibly while a scan is still
 * adding to it.
 */
package com.melvilio.rnaudio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton; obtain it through getInstance.
 */
public class RNAudioManager{

    private static final String TAG = "RNAudioManager";

    private static RNAudioManager instance;
    private static ExecutorService executorService;
    /**
     * Set by setReactContext; queryAudio passes its current value to the runnable, so it has to be
     * set before a scan is requested.
     */
    private ReactContext reactContext;

    /**
     * Base content URIs for album covers; the album id is appended as the last path segment.
     */
    private final static String EXTERNAL_ALBUM_ART_URI = "content://media/external/audio/albumart";
    private final static String INTERNAL_ALBUM_ART_URI = "content://media/internal/audio/albumart";

    /**
     * A batch event fires when the pending list reaches exactly this size.
     */
    private static final int PER_BATCH_SIZE = 20;

    /**
     * Epoch milliseconds of the last queryAudio call, 0 before the first one; reported to JS
     * alongside the full list.
     */
    private long lastQueriedTime = 0L;

    /**
     * Event props name
     */
    private static final String EVENT_PROP_AUDIO_LIST = "audioList";
    private static final String EVENT_PROP_LAST_QUERIED_TIME = "lastQueriedTime";

    /**
     * Duplicates are judged by AudioInfo.equals, that is by id, and adding an id already present
     * keeps the first record. Nothing here clears the set, so it accumulates across scans. The
     * copy-on-write set lets the bridge thread iterate while the worker thread adds.
     */
    private CopyOnWriteArraySet<AudioInfo> audioInfoHashSet = new CopyOnWriteArraySet<>();  //用来容纳所有的音频并且不重复
    /**
     * Filled and cleared only inside handleAudioQueried on the worker thread; the single-thread
     * executor keeps two scans from interleaving in it.
     */
    private ArrayList<AudioInfo> tempBatchAudioList = new ArrayList<>(); //用来临时存放批量查询的音频

    /**
     * The null check and the creation both run under the class lock, so concurrent first calls
     * still build only one instance.
     */
    public static RNAudioManager getInstance() {
        synchronized(RNAudioManager.class) {
            if (instance == null) {
                instance = new RNAudioManager();
            }
        }
        return instance;
    }

    private RNAudioManager() {
        // Assigned to a static field but run only once, because getInstance builds a single
        // instance. One thread, so queries run one after another and never share a batch.
        executorService = Executors.newSingleThreadExecutor();
    }

    public void setReactContext(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    /**
     * The timestamp marks when the scan was requested, not when it finished. A second call while a
     * scan is running queues another full scan behind it.
     */
    public void queryAudio() {

        lastQueriedTime = System.currentTimeMillis();

        executorService.submit(new QueryAudioRunnable(reactContext));
    }

    /**
     * A null record with isQueryEnd set only flushes the pending batch. For example, 45 tracks
     * produce batches of 20, 20 and 5. With exactly 40 tracks, the end call emits an empty
     * audioList, and a scan with no music emits a single empty batch.
     */
    private void handleAudioQueried(AudioInfo audioInfo, boolean isQueryEnd) {
        if (audioInfo != null) {
            tempBatchAudioList.add(audioInfo);
            audioInfoHashSet.add(audioInfo);
            sendEvent(reactContext, AudioQueryEvent.EVENT_AUDIO_QUERIED,
                putAudioInfoIntoMap(audioInfo));
        }

        // The clear comes after the send because getQueriedBatchAudioListMap reads the list; the
        // records are copied into new bridge maps, so clearing does not empty the emitted event.
        if (isQueryEnd || tempBatchAudioList.size() == PER_BATCH_SIZE) {
            sendEvent(reactContext, AudioQueryEvent.EVENT_AUDIO_BATCH_QUERIED,
                getQueriedBatchAudioListMap());
            tempBatchAudioList.clear();
        }
    }

    private WritableMap getQueriedBatchAudioListMap() {
        WritableMap map = Arguments.createMap();
        WritableArray array = Arguments.createArray();
        for (AudioInfo info : tempBatchAudioList) {
            array.pushMap(putAudioInfoIntoMap(info));
        }
        map.putArray(EVENT_PROP_AUDIO_LIST, array);
        return map;
    }

    /**
     * Long fields travel as doubles because bridge maps hold JS numbers; values stay exact up to
     * 2^53.
     */
    private WritableMap putAudioInfoIntoMap(AudioInfo audioInfo) {
        WritableMap tempMap = Arguments.createMap();
        tempMap.putDouble(AudioQueryEvent.ID, audioInfo.id);
        tempMap.putString(AudioQueryEvent.TITLE, audioInfo.title);
        tempMap.putString(AudioQueryEvent.ARTIST, audioInfo.artist);
        tempMap.putString(AudioQueryEvent.ALBUM, audioInfo.album);
        tempMap.putDouble(AudioQueryEvent.ALBUM_ID, audioInfo.albumId);
        tempMap.putDouble(AudioQueryEvent.DURATION, audioInfo.duration);
        tempMap.putString(AudioQueryEvent.URI, audioInfo.uri);
        tempMap.putString(AudioQueryEvent.PATH, audioInfo.path);
        tempMap.putString(AudioQueryEvent.FILE_NAME, audioInfo.fileName);
        tempMap.putDouble(AudioQueryEvent.SIZE, audioInfo.size);
        tempMap.putString(AudioQueryEvent.ALBUM_ART_PATH, audioInfo.albumArtPath);
        tempMap.putString(AudioQueryEvent.ALBUM_ART_URI, audioInfo.albumArtUri);
        return tempMap;
    }

    /**
     * Iterates the set's copy-on-write snapshot in insertion order, so records added during a
     * running scan neither show up partway nor cause an exception.
     */
    protected WritableMap getQueriedAudioListMap() {
        WritableMap map = Arguments.createMap();
        WritableArray array = Arguments.createArray();
        Iterator<AudioInfo> iterator = audioInfoHashSet.iterator();
        while (iterator.hasNext()) {
            AudioInfo audioInfo = iterator.next();
            array.pushMap(putAudioInfoIntoMap(audioInfo));
        }
        map.putDouble(EVENT_PROP_LAST_QUERIED_TIME, lastQueriedTime);
        map.putArray(EVENT_PROP_AUDIO_LIST, array);

        return map;
    }

    /**
     * With no context the event is logged as an error and dropped.
     */
    protected void sendEvent(ReactContext reactContext,
                                String eventName,
                                @Nullable WritableMap params) {
        if(reactContext == null){
            Log.e(TAG, "sendEvent: reactContext==null");
        }else {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);

            Log.i(TAG, "sendEvent: eventName:" + eventName);
        }
    }

    private static Uri getMediaStoreAlbumCoverUri(String URI,
        long albumId) {
        Uri artworkUri;
        if (TextUtils.isEmpty(URI)) {
            artworkUri = Uri.parse(EXTERNAL_ALBUM_ART_URI);
        } else if(URI.contains("internal")){
            artworkUri = Uri.parse(INTERNAL_ALBUM_ART_URI);
        }else {
            artworkUri = Uri.parse(EXTERNAL_ALBUM_ART_URI);
        }
        Log.i(TAG, "getMediaStoreAlbumCoverUri: artworkUri:"+artworkUri);
        Uri uri = ContentUris.withAppendedId(artworkUri, albumId);

        if (uri == null) {
            uri = ContentUris.withAppendedId(Uri.parse(INTERNAL_ALBUM_ART_URI), albumId);
        }
        return uri;
    }

    /**
     * Reads the whole cover stream in 1024-byte chunks and returns it Base64-encoded. It returns
     * null when the resolver returns no stream or an IOException is thrown, which includes a cover
     * that cannot be opened.
     */
    private static String loadCoverFromMediaStore(Context mContext, String URI,
                                                 long albumId) {

        String coverBase64 = null;
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = getMediaStoreAlbumCoverUri(URI, albumId);
        byte[] temp = new byte[1024];
        byte[] cover = new byte[0];
        try {
            InputStream is = resolver.openInputStream(uri);
            if (is != null) {
                while (true) {
                    int len = is.read(temp);
                    if (len == -1) {
                        break;
                    }
                    byte[] temp2 = new byte[len];
                    System.arraycopy(temp, 0, temp2, 0, len);
                    // Every chunk builds a new, longer array. For example, a 3000-byte cover read
                    // as 1024, 1024 and 952 bytes grows cover to 1024, 2048 and then 3000 bytes.
                    cover = mergeArray(cover, temp2);
                }
                coverBase64 = Base64.encodeToString(cover, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return coverBase64;
    }

    /**
     * Concatenates the arrays in argument order into one array of their total length, skipping
     * empty ones; for example [1,2] and [3] give [1,2,3].
     */
    private static byte[] mergeArray(byte[]... value) {
        // 计算总长度
        int length = 0;
        for (byte[] item : value) {
            length += item.length;
        }

        byte[] result = new byte[length];
        int index = 0;
        for (byte[] item : value) {
            int size = item.length;
            if (size != 0) {
                System.arraycopy(item, 0, result, index, size);
                index += size;
            }
        }
        return result;
    }

    /**
     * Keeps the context only through a weak reference and reads it again for each query.
     */
    private class QueryAudioRunnable implements Runnable{

        private WeakReference<Context> ref = null;

        public QueryAudioRunnable(Context context){
            ref = new WeakReference<>(context);
        }

        @Override
        public void run() {

            // Fetches every external audio row sorted by title key; non-music rows are filtered in
            // the loop below, not in the query's selection.
            Cursor cursor =  ref.get().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.IS_MUSIC,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.SIZE,
                            MediaStore.Audio.Media.DURATION
                    }, null, null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor != null) {
                /**
                 * Traverse media library
                 */
                while (cursor.moveToNext()) {
                    int isMusic = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));//是否为音乐
                    // Any nonzero IS_MUSIC value counts as music; rows with 0 produce no record
                    // and no event.
                    if (isMusic != 0) { // If not music then discard
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)); //音频id
                        String title = cursor.getString((cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));//标题
                        String artist = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));//艺术家
                        String album = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM));//专辑
                        long albumId = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));//专辑id
                        long duration = cursor.getLong(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DURATION));//时长
                        String path = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DATA));
                        // Builds the track URI from the content URI MediaStore picks for the file
                        // path, with the row id appended.
                        Uri uri = Uri.withAppendedPath(
                                MediaStore.Audio.Media.getContentUriForPath(path),
                                String.valueOf(id));
                        String fileName = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        long size = cursor
                                .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));//大小

                        AudioInfo audioInfo = new AudioInfo();
                        audioInfo.id = id;
                        audioInfo.title = title;
                        audioInfo.artist = artist;
                        audioInfo.album = album;
                        audioInfo.albumId = albumId;
                        audioInfo.duration = duration;
                        audioInfo.uri = uri.toString();
                        audioInfo.path = path;
                        audioInfo.fileName = fileName;
                        audioInfo.size = size;

                        // Issues one extra query per music row to find its album by id.
                        Cursor albumArtCursor = ref.get().getContentResolver()
                                .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                                        new String[] {
                                                MediaStore.Audio.Albums._ID,
                                                MediaStore.Audio.Albums.ALBUM_ART
                                        }, MediaStore.Audio.Albums._ID + " = ? ",
                                        new String[] {
                                                String.valueOf(albumId)
                                        }, MediaStore.Audio.Albums.ALBUM_KEY);
                        if (albumArtCursor != null) {
                            // When no album row matches, albumArtPath and albumArtUri stay null.
                            if (albumArtCursor.moveToNext()) {
                                Log.d(TAG, "QueryAudioRunnable albumArtCursor:"+Arrays.toString(albumArtCursor.getColumnNames()));
                                String albumArtPath = albumArtCursor
                                        .getString(albumArtCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                                // Always built on the external cover base, but kept only when the
                                // album row gives a non-empty art path.
                                Uri albumArtUri = Uri.withAppendedPath(Uri.parse( EXTERNAL_ALBUM_ART_URI), String.valueOf(albumId));
                                audioInfo.albumArtPath = albumArtPath;
                                audioInfo.albumArtUri = TextUtils.isEmpty(albumArtPath) ? null : albumArtUri.toString();
                            }
                            albumArtCursor.close();
                        }else{
                            // A null album cursor ends the whole scan; the end batch is still
                            // sent and the main cursor closed.
                            break;
                        }

                        // Cover bytes are not loaded during the scan; albumArt stays an empty
                        // string.
                        audioInfo.albumArt = "";
                        // Passes false because the end of the scan is signalled once, after the
                        // loop.
                        handleAudioQueried(audioInfo, false);

                        Log.i(TAG, "QueryAudioRunnable: audioInfo:"+audioInfo+"\nalbumArt.size:"+audioInfo.albumArt.length());
                    }
                }
                // Runs after normal completion and after the break above, so the last partial
                // batch always reaches JS.
                handleAudioQueried(null, true);
                cursor.close();
            }
        }
    }
}
