/*
 * Tests the audio module's media query against a fake media store. queryAudio sends each track to
 * JavaScript as an AUDIO_QUERIED event and the tracks in AUDIO_BATCH_QUERIED events of at most
 * twenty, and getQueriedAudioList answers with the stored list. The provider registered under the
 * "media" authority serves both the track query and the album-art lookup. awaitBatches polls the
 * recorded events because the batches arrive asynchronously.
 */
package com.telbevan.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.bridge.ReadableMap;
import com.melvilio.rnaudio.RNAudio;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AudioTest extends AppRun {

    /** Android's media store: 46 audio rows, the first a ringtone, each of albums 0 to 4 with its art. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // An album-art lookup gets a single row of album id and art path, built from the first
            // selection argument, so album 2 maps to /sdcard/art/2.jpg.
            if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
                cursor.addRow(new Object[]{selectionArgs[0], "/sdcard/art/" + selectionArgs[0] + ".jpg"});
                return cursor;
            }
            for (int id = 1; id <= 46; id++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Audio.Media.IS_MUSIC:
                            // Only row 1 is marked as not music. The 46 rows therefore yield 45
                            // tracks, which split into batches of 20, 20 and 5.
                            row.add(id == 1 ? 0 : 1);
                            break;
                        case MediaStore.Audio.Media.ALBUM_ID:
                            // Ids 1 to 46 give album ids 0 to 4; for example, id 2 is in album 2.
                            row.add(id % 5);
                            break;
                        case MediaStore.Audio.Media.DATA:
                            row.add("/sdcard/Music/song" + id + ".mp3");
                            break;
                        case MediaStore.Audio.Media._ID:
                        case MediaStore.Audio.Media.SIZE:
                        case MediaStore.Audio.Media.DURATION:
                            row.add(id);
                            break;
                        default:
                            // Any other requested column gets its own name plus the id, which is
                            // why track 2 has the title "title 2".
                            row.add(column + " " + id);
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void awaitBatches(int count) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about five seconds, then asserts the exact count. Too
        // few batches fail, and so do extra batches that have arrived by then.
        for (int i = 0; i < 500 && events("AUDIO_BATCH_QUERIED").size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, events("AUDIO_BATCH_QUERIED").size());
    }

    @Test
    public void queriesMusicInBatchesOfTwentyAndAnswersEachTrackOnce() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        RNAudio audio = module("RNAudio");
        audio.queryAudio();
        awaitBatches(3);
        assertEquals(45, events("AUDIO_QUERIED").size());
        List<Integer> batchSizes = new ArrayList<>();
        for (ReadableMap batch : events("AUDIO_BATCH_QUERIED")) {
            batchSizes.add(batch.getArray("audioList").size());
        }
        assertEquals("[20, 20, 5]", batchSizes.toString());
        String track = events("AUDIO_QUERIED").get(0).toString();
        // The first track event is id 2 because row 1 is not music; the map prints its numbers as
        // doubles.
        assertTrue(track, track.startsWith("{id=2.0, title=title 2, artist=artist 2, album=album 2, albumId=2.0, duration=2.0, "));
        assertTrue(track, track.endsWith("/2, path=/sdcard/Music/song2.mp3, fileName=_display_name 2, size=2.0, "
                + "albumArtPath=/sdcard/art/2.jpg, albumArtUri=content://media/external/audio/albumart/2}"));

        audio.queryAudio();
        awaitBatches(6);
        List<ReadableMap> answer = new ArrayList<>();
        // After the second query the stored list still holds 45 tracks, not 90, so a new query
        // replaces the list instead of adding to it.
        audio.getQueriedAudioList(args -> answer.add((ReadableMap) args[0]));
        assertEquals(45, answer.get(0).getArray("audioList").size());
        assertTrue(answer.get(0).getDouble("lastQueriedTime") > 0);
    }

    @Test
    public void twoQuickQueriesEachSendTheirOwnBatches() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        RNAudio audio = module("RNAudio");
        audio.queryAudio();
        audio.queryAudio();
        awaitBatches(6);
        List<Integer> batchSizes = new ArrayList<>();
        for (ReadableMap batch : events("AUDIO_BATCH_QUERIED")) {
            batchSizes.add(batch.getArray("audioList").size());
        }
        // Two back-to-back queries each send their own full run of batches, and the first run's
        // three batches are expected before the second run's.
        assertEquals("[20, 20, 5, 20, 20, 5]", batchSizes.toString());
    }
}
