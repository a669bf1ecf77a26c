package com.jalnoto.bsochill.views.customViews.trimmer.utils;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Cuts and writes MP4 tracks with isoparser, for the video and sound trimmers. */
public final class TrimVideoUtils {

    private TrimVideoUtils() {
    }

    /**
     * Writes the span of src from startSec, lengthSec long (the rest if lengthSec <= 0), into dst.
     * The start moves back to the video's key frame at or before it, so the cut begins on a
     * picture that can be decoded.
     */
    public static void trim(File src, File dst, double startSec, double lengthSec) throws IOException {
        Movie movie = MovieCreator.build(src.getAbsolutePath());
        for (Track t : movie.getTracks()) {
            long[] sync = t.getSyncSamples();
            if (sync != null && sync.length > 0) startSec = syncTimeBefore(t, startSec);
        }
        double endSec = lengthSec > 0 ? startSec + lengthSec : Double.MAX_VALUE;
        Movie out = new Movie();
        out.setMatrix(movie.getMatrix());
        for (Track t : movie.getTracks()) out.addTrack(crop(t, startSec, endSec));
        try {
            write(out, dst);
        } finally {
            for (Track t : movie.getTracks()) t.close();
        }
    }

    /** The samples of t that start within [fromSec, toSec). */
    public static Track crop(Track t, double fromSec, double toSec) {
        long[] durations = t.getSampleDurations();
        double timescale = t.getTrackMetaData().getTimescale(), time = 0;
        int from = -1, to = durations.length;
        for (int i = 0; i < durations.length; i++) {
            if (from < 0 && time >= fromSec) from = i;
            if (time >= toSec) {
                to = i;
                break;
            }
            time += durations[i] / timescale;
        }
        return new CroppedTrack(t, from < 0 ? durations.length : from, to);
    }

    /** Length of t in seconds. */
    public static double seconds(Track t) {
        return t.getDuration() / (double) t.getTrackMetaData().getTimescale();
    }

    public static void write(Movie movie, File dst) throws IOException {
        Container container = new DefaultMp4Builder().build(movie);
        FileOutputStream fos = new FileOutputStream(dst);
        try {
            container.writeContainer(fos.getChannel());
        } finally {
            fos.close();
        }
    }

    /** Start time of the last sync sample (sample numbers are 1-based) that starts at or before sec. */
    private static double syncTimeBefore(Track t, double sec) {
        long[] durations = t.getSampleDurations(), sync = t.getSyncSamples();
        double timescale = t.getTrackMetaData().getTimescale(), time = 0, best = 0;
        for (int i = 0, s = 0; i < durations.length && time <= sec; i++) {
            if (s < sync.length && sync[s] == i + 1) {
                best = time;
                s++;
            }
            time += durations[i] / timescale;
        }
        return best;
    }
}
