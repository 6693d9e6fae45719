/*
 * Names shared with the JS side: the events RNAudioManager emits and the keys each audio map
 * carries.
 */
package com.melvilio.rnaudio;

interface AudioQueryEvent {

    /**
     * JS Event listener names
     */
    // audio query event
    @Deprecated
    String EVENT_AUDIO_QUERIED = "AUDIO_QUERIED";

    /**
     * Sent once for every 20 collected tracks and once more when a scan ends.
     */
    String EVENT_AUDIO_BATCH_QUERIED = "AUDIO_BATCH_QUERIED";

    // Audio Info
    String ID = "id";
    String ARTIST = "artist";
    String TITLE = "title";
    String ALBUM = "album";
    String ALBUM_ID = "albumId";
    String DURATION = "duration";
    String PATH = "path";
    String URI = "uri";
    String FILE_NAME = "fileName";
    String SIZE = "size";
    String ALBUM_ART = "albumArt";
    String ALBUM_ART_PATH = "albumArtPath";
    String ALBUM_ART_URI = "albumArtUri";
}
