/*
 * Plain record of one audio track's media-store fields, filled in by the scan in RNAudioManager
 * and turned into bridge maps there. Identity rests on id alone: equals and hashCode look only at
 * that field, so two records with the same id count as one element of a set even when their titles
 * or paths differ.
 */
package com.melvilio.rnaudio;

public class AudioInfo {

    public long id;
    public String artist;
    public String title;
    public String album;
    public long albumId;
    public long duration;
    public String path;
    public String uri;
    public String fileName;
    public long size;
    public String albumArt;
    public String albumArtPath;
    public String albumArtUri;
    
    @Override
    public String toString() {
        return "AudioInfo{" +
            "id=" + id +
            ", artist='" + artist + '\'' +
            ", title='" + title + '\'' +
            ", album='" + album + '\'' +
            ", albumId=" + albumId +
            ", duration=" + duration +
            ", path='" + path + '\'' +
            ", uri='" + uri + '\'' +
            ", fileName='" + fileName + '\'' +
            ", size=" + size +
            ", albumArt='" + albumArt + '\'' +
            ", albumArtPath='" + albumArtPath + '\'' +
            ", albumArtUri='" + albumArtUri + '\'' +
            '}';
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id into the hash and casts to int; for example id 5
        // gives 7 * 31 + 5 = 222.
        long hash = 7;
        hash = hash * 31 + (id ^ (id >>> 32));
        return (int) hash;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference is equal; null or a non-AudioInfo is not equal; otherwise equality holds
        // only when the ids match.
        boolean isEqual = true;
        // check by reference
        if (obj == this) {
            isEqual = true;
        } else {
            if (obj != null && obj instanceof AudioInfo) {
                AudioInfo test = (AudioInfo) obj;
                if (test.id != id) {
                    isEqual = false;
                }
            } else {
                isEqual = false;
            }
        }
        return isEqual;
    }
}
