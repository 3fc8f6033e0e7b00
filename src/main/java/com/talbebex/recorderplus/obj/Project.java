package com.talbebex.recorderplus.obj;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A project (or the clipboard): a sequence of pieces of recordings and the markers on it, all in
 * timeline frames. Saved as a DataOutputStream file, see save().
 */
class Project {
    private static final String MAGIC = "RecorderPlus project";

    static class Piece {
        final Recording rec;
        long start; // offset into the recording, timeline frames
        long length;

        Piece(Recording rec, long start, long length) {
            this.rec = rec;
            this.start = start;
            this.length = length;
        }
    }

    static class Marker {
        long pos;
        int number; // shown number, ObjCore.AUTOMARKER_INDEX_VALUE for an automatic marker
        long timeStamp;
        int picIndex;
        int picId; // names its picture files
        String description = "";

        Marker copy(long newPos) {
            Marker m = new Marker();
            m.pos = newPos;
            m.number = number;
            m.timeStamp = timeStamp;
            m.picIndex = picIndex;
            m.picId = picId;
            m.description = description;
            return m;
        }
    }

    final String name;
    final ArrayList<Piece> pieces = new ArrayList<>();
    final ArrayList<Marker> markers = new ArrayList<>();
    int nextPicId = 1;

    Project(String name) {
        this.name = name;
    }

    long length() {
        long len = 0;
        for (Piece p : pieces) {
            len += p.length;
        }
        return len;
    }

    /** Makes a piece boundary at the timeline position and returns the index of the piece there. */
    private int split(long at) {
        long s = 0;
        for (int i = 0; i < pieces.size(); i++) {
            Piece p = pieces.get(i);
            if (at == s) {
                return i;
            }
            if (at < s + p.length) {
                pieces.add(i + 1, new Piece(p.rec, p.start + at - s, s + p.length - at));
                p.length = at - s;
                return i + 1;
            }
            s += p.length;
        }
        return pieces.size();
    }

    /** A new project holding [from, to) of this one, markers included, at position 0. */
    Project copyRange(long from, long to) {
        Project clip = new Project(null);
        long s = 0;
        for (Piece p : pieces) {
            long a = Math.max(from, s);
            long b = Math.min(to, s + p.length);
            if (a < b) {
                clip.pieces.add(new Piece(p.rec, p.start + a - s, b - a));
            }
            s += p.length;
        }
        for (Marker m : markers) {
            if (m.pos >= from && m.pos < to) {
                clip.markers.add(m.copy(m.pos - from));
            }
        }
        return clip;
    }

    /** Removes [from, to) and its markers; later markers move back by its length. */
    void removeRange(long from, long to) {
        int i = split(from);
        pieces.subList(i, split(to)).clear();
        for (int k = markers.size() - 1; k >= 0; k--) {
            Marker m = markers.get(k);
            if (m.pos >= to) {
                m.pos -= to - from;
            } else if (m.pos >= from) {
                markers.remove(k);
            }
        }
    }

    /**
     * Inserts the clip at the position; markers from there on move on by its length. A clip
     * marker keeps its number and pictures unless this project already uses them.
     */
    void insert(long at, Project clip) {
        int i = split(at);
        for (Piece p : clip.pieces) {
            pieces.add(i++, new Piece(p.rec, p.start, p.length));
        }
        long len = clip.length();
        for (Marker m : markers) {
            if (m.pos >= at) {
                m.pos += len;
            }
        }
        for (Marker c : clip.markers) {
            Marker m = c.copy(at + c.pos);
            for (Marker o : markers) {
                if (m.number != ObjCore.AUTOMARKER_INDEX_VALUE && o.number == m.number) {
                    m.number = maxNumber() + 1;
                }
                if (o.picId == m.picId) {
                    m.picId = nextPicId++;
                }
            }
            addMarker(m);
        }
    }

    /** Keeps markers sorted by position; a marker goes after those at the same position. */
    void addMarker(Marker m) {
        int i = markers.size();
        while (i > 0 && markers.get(i - 1).pos > m.pos) {
            i--;
        }
        markers.add(i, m);
        nextPicId = Math.max(nextPicId, m.picId + 1);
    }

    int maxNumber() {
        int max = 0;
        for (Marker m : markers) {
            max = Math.max(max, m.number);
        }
        return max;
    }

    /**
     * Writes, for each pixel column (buffer capacity / 8 of them) of [cur, cur + range), four
     * shorts at byte 8 * i: left min, left max, right min, right max, scaled so that full scale
     * is half the view height.
     */
    void display(ByteBuffer buffer, long cur, long range, int halfHeight) {
        int columns = buffer.capacity() / 8;
        int[] minMax = new int[4];
        int first = 0;
        long firstStart = 0;
        for (int i = 0; i < columns; i++) {
            long t0 = cur + range * i / columns;
            long t1 = Math.max(t0 + 1, cur + range * (i + 1) / columns);
            Arrays.fill(minMax, 0);
            while (first < pieces.size() && firstStart + pieces.get(first).length <= t0) {
                firstStart += pieces.get(first++).length;
            }
            long s = firstStart;
            for (int k = first; k < pieces.size() && s < t1; k++) {
                Piece p = pieces.get(k);
                int rate = p.rec.rate;
                long a = p.start + Math.max(t0, s) - s;
                long b = p.start + Math.min(t1, s + p.length) - s;
                long sa = a * rate / AudioConfig.sampleRate;
                long sb = (b * rate + AudioConfig.sampleRate - 1)
                        / AudioConfig.sampleRate;
                p.rec.widen(sa, Math.max(sb, sa + 1), minMax);
                s += p.length;
            }
            for (int v = 0; v < 4; v++) {
                buffer.putShort(8 * i + 2 * v, (short) (minMax[v] * halfHeight / 32768));
            }
        }
    }

    /**
     * File layout (DataOutputStream, big-endian): UTF "RecorderPlus project", int version 1,
     * int nextPicId; int piece count, each: UTF recording WAV path (relative to baseFolder when
     * inside it), int sample rate, int channels, long start, long length (timeline frames);
     * int marker count, each: long position, int number (-1 automatic), long timeStamp,
     * int picIndex, int picture id, UTF description.
     */
    void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeUTF(MAGIC);
            out.writeInt(1);
            out.writeInt(nextPicId);
            out.writeInt(pieces.size());
            for (Piece p : pieces) {
                out.writeUTF(p.rec.path);
                out.writeInt(p.rec.rate);
                out.writeInt(p.rec.channels);
                out.writeLong(p.start);
                out.writeLong(p.length);
            }
            out.writeInt(markers.size());
            for (Marker m : markers) {
                out.writeLong(m.pos);
                out.writeInt(m.number);
                out.writeLong(m.timeStamp);
                out.writeInt(m.picIndex);
                out.writeInt(m.picId);
                out.writeUTF(m.description);
            }
        }
    }

    static Project load(File file, String name, ObjCore core) throws IOException {
        Project prj = new Project(name);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!MAGIC.equals(in.readUTF()) || in.readInt() != 1) {
                throw new IOException("not a project file: " + file);
            }
            prj.nextPicId = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                Recording rec = core.recording(in.readUTF(), in.readInt(), in.readInt());
                prj.pieces.add(new Piece(rec, in.readLong(), in.readLong()));
            }
            for (int n = in.readInt(); n > 0; n--) {
                Marker m = new Marker();
                m.pos = in.readLong();
                m.number = in.readInt();
                m.timeStamp = in.readLong();
                m.picIndex = in.readInt();
                m.picId = in.readInt();
                m.description = in.readUTF();
                prj.markers.add(m);
            }
        }
        return prj;
    }

    static List<String> folders(List<Piece> pieces, List<String> out) {
        for (Piece p : pieces) {
            String folder = new File(p.rec.path).getParentFile().getName();
            if (!out.contains(folder)) {
                out.add(folder);
            }
        }
        return out;
    }
}
