package com.talbebex.recorderplus.obj;

import android.view.View;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor's audio engine, in Java. Positions and lengths are frames of the project timeline at
 * AudioConfig.sampleRate; recordings (a WAV and the engine's raw copy beside it, see Recording)
 * keep their own rate and are converted when read. A project is a sequence of pieces of
 * recordings plus markers, saved as baseFolder + name + ".prj" (see Project.save). The public
 * methods synchronize on this object, as the recording, playback, export and main threads call
 * in. The members still declared native are those of the old objcore library that nothing calls.
 */
public class ObjCore 
{
    /**
     * INVALID_VALUE and AUTOMARKER_INDEX_VALUE are both -1, so comparing against one of them also
     * matches the other.
     */
    public static final int INVALID_VALUE = -1;
    public static final int AUTOMARKER_INDEX_VALUE = -1;
    public static final int WAVE_FMT_PCM = 1;
    public static final int WAVE_FMT_IMA_ADPCM = 17;
    public static final int DEFAULT_SAMPLERATE = 0;
    public static final int DEFAULT_CHANNEL = 0;
    
    /**
     * Snap codes go to ObjSnapOperate as snapOp. They start at 100, so they do not overlap the
     * 0..3 EDIT_* codes.
     */
    public static final int SNAP_OP_CURSOR = 100;
    public static final int SNAP_OP_RANGE = 101;
    public static final int SNAP_OP_OBJ = 102;
    
    public static final int EDIT_WAIT = 0;
    public static final int EDIT_SCROLL = 1;
    public static final int EDIT_CONTINUE = 2;
    public static final int EDIT_DONE = 3;
    
    private File baseDir;
    private String externalFolder;
    private Project prj; // null while no project is open
    private Project clipboard; // kept across projects
    private final HashMap<String, Recording> recordings = new HashMap<>();
    private final HashMap<Long, Object> handles = new HashMap<>();
    private long nextHandle = 1;
    private int viewWidth = 1; // one pixel column until the edit view reports its size
    private int viewHeight;
    private long curUnitPos;
    private long pageRange;
    private long headCursor;
    private long rangeStart; // selection handles, in either order
    private long rangeEnd;
    private int fileMarkerNum; // the last number ObjGetFileMarkerNum handed out

    public synchronized void init() {
        baseDir.mkdirs();
    }

    /** Opens a new empty project with this name; an open one is dropped unsaved. */
    public synchronized void ObjNewPrj(String name) {
        open(new Project(name));
    }

    private void open(Project project) {
        prj = project;
        fileMarkerNum = 0;
        headCursor = 0;
        rangeStart = 0;
        rangeEnd = 0;
        fitPage(true);
    }

    private File prjFile(String name) {
        return new File(baseDir, name + ".prj");
    }

    public synchronized boolean ObjIsNullPrj() {
        return prj == null;
    }
    
    public synchronized void ObjSavePrj() {
        if (prj != null) {
            try {
                prj.save(prjFile(prj.name));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void ObjClosePrj() {
        prj = null;
        fileMarkerNum = 0;
    }
    
    /**
     * The open project lets go of its recordings: its pieces go and its saved file is deleted, so
     * ObjGetUsefulFolder no longer counts them.
     */
    public synchronized void ObjReleaseCurrentDocRef() {
        if (prj != null) {
            prj.pieces.clear();
            prjFile(prj.name).delete();
        }
    }
    
    /**
     * Appends the recording at filePath (its WAV; the audio is read from the ".eny" beside it) to
     * the open project, which then shows all of itself. The recording is used where it lies, so
     * copy changes nothing. Returns EDIT_CONTINUE as a change of the project (see
     * ObjEditCutRange), or EDIT_DONE, unchanged, with no project or no readable WAV header.
     */
    public synchronized int ObjAddFile(String filePath, boolean copy) {
        File wav = new File(filePath);
        String base = baseDir.getPath() + File.separator;
        String path = wav.getPath().startsWith(base) ? wav.getPath().substring(base.length()) : wav.getPath();
        Recording rec = Recording.open(path, wav);
        if (prj == null || rec == null) {
            return EDIT_DONE;
        }
        recordings.put(path, rec);
        prj.pieces.add(new Project.Piece(rec, 0, rec.timelineLength()));
        fileMarkerNum = 0;
        fitPage(true);
        return EDIT_CONTINUE;
    }

    /** The recording a project file names; rate and channels come from that file. */
    Recording recording(String path, int rate, int channels) {
        Recording rec = recordings.get(path);
        if (rec == null) {
            File wav = new File(path);
            rec = new Recording(path, wav.isAbsolute() ? wav : new File(baseDir, path), rate, channels);
            recordings.put(path, rec);
        }
        return rec;
    }
    
    /** The audio's length, but never less than one screen at the closest zoom (144 a pixel). */
    public synchronized long ObjGetPrjLen() {
        return prj == null ? 0 : Math.max(prj.length(), 144L * viewWidth);
    }

    public synchronized long ObjGetRealPrjLen() {
        return prj == null ? 0 : prj.length();
    }

    private boolean showsAll() {
        return curUnitPos == 0 && pageRange >= ObjGetPrjLen();
    }

    /** Keeps the page inside the project and at least one screen wide; all = show the whole. */
    private void fitPage(boolean all) {
        long len = ObjGetPrjLen();
        pageRange = all ? len : Math.min(Math.max(pageRange, 144L * viewWidth), len);
        curUnitPos = Math.max(0, Math.min(curUnitPos, len - pageRange));
    }

    //draw related functions
    /** view is the edit view: its width and height are kept. */
    public synchronized void ObjSetTrkViewInfo(Object view) {
        boolean all = showsAll();
        viewWidth = ((View) view).getWidth();
        viewHeight = ((View) view).getHeight();
        fitPage(all);
    }
    
    /**
     * buf is a ByteBuffer of 8 bytes per pixel column; see Project.display. Values are written
     * with putShort in the buffer's own byte order.
     */
    public synchronized void ObjGetDisplayBuf(Object buf) {
        if (prj != null) {
            prj.display((ByteBuffer) buf, curUnitPos, pageRange, viewHeight / 2);
        }
    }
    
    //utility functions
    public synchronized void ObjSetExternalFolder(String folder) {
        externalFolder = folder;
    }

    /**
     * The recording folders (under baseFolder) that a saved project, the open one or the clipboard
     * still uses.
     */
    public synchronized String[] ObjGetUsefulFolder() {
        ArrayList<String> folders = new ArrayList<>();
        for (File f : baseDir.listFiles()) {
            if (f.getName().endsWith(".prj")) {
                try {
                    Project.folders(Project.load(f, null, this).pieces, folders);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (prj != null) {
            Project.folders(prj.pieces, folders);
        }
        if (clipboard != null) {
            Project.folders(clipboard.pieces, folders);
        }
        return folders.toArray(new String[0]);
    }
    
    public synchronized boolean ObjIsClipboardEmpty() {
        return clipboard == null;
    }
    
    public synchronized void ObjSetBaseFolder(String folder) {
        baseDir = new File(folder);
    }
    
    /*Edit operations*/
    /** The nearest marker within ten pixels of the page, else INVALID_VALUE (every snapOp). */
    public synchronized long ObjSnapOperate(long position, int snapOp) {
        long best = INVALID_VALUE;
        long reach = 10 * pageRange / viewWidth;
        for (int i = 0; i < ObjGetMarkerCnt(); i++) {
            long pos = prj.markers.get(i).pos;
            if (Math.abs(pos - position) <= reach && (best == INVALID_VALUE || Math.abs(pos - position) < Math.abs(best - position))) {
                best = pos;
            }
        }
        return best;
    }

    /** Moves the selection's end handle (true) or start handle (false), within the project. */
    public synchronized void ObjUpdateRangeByPos(long position, boolean moveEnd) {
        position = Math.max(0, Math.min(position, ObjGetPrjLen()));
        if (moveEnd) {
            rangeEnd = position;
        } else {
            rangeStart = position;
        }
    }
    
    /**
     * Copies the selection (within the audio) to the clipboard, then removes it and its markers.
     * Edits are applied at once; a change returns EDIT_CONTINUE so the caller runs
     * ObjEditContinueAct (which returns EDIT_DONE) and marks the project changed.
     */
    public synchronized int ObjEditCutRange() {
        long from = ObjGetSelectedBegin();
        if (prj == null || from >= Math.min(ObjGetSelectedEnd(), prj.length())) {
            return EDIT_DONE;
        }
        ObjEditCopyRange();
        boolean all = showsAll();
        prj.removeRange(from, Math.min(ObjGetSelectedEnd(), prj.length()));
        headCursor = from;
        rangeStart = from;
        rangeEnd = from;
        fitPage(all);
        return EDIT_CONTINUE;
    }

    /** The selection (within the audio) with its markers goes to the clipboard; EDIT_DONE. */
    public synchronized int ObjEditCopyRange() {
        if (prj != null && ObjGetSelectedBegin() < Math.min(ObjGetSelectedEnd(), prj.length())) {
            clipboard = prj.copyRange(ObjGetSelectedBegin(), Math.min(ObjGetSelectedEnd(), prj.length()));
        }
        return EDIT_DONE;
    }
    
    public native int ObjEditMarkPos();
    public native int ObjEditUnMarkPos();
    
    /** Inserts the clipboard at the head cursor (within the audio); EDIT_CONTINUE when done. */
    public synchronized int ObjEditPaste() {
        if (prj == null || clipboard == null) {
            return EDIT_DONE;
        }
        boolean all = showsAll();
        long at = Math.min(headCursor, prj.length());
        prj.insert(at, clipboard);
        headCursor = at;
        rangeStart = at;
        rangeEnd = at;
        fitPage(all);
        return EDIT_CONTINUE;
    }
    
    public native int ObjEditUndo(boolean bRestoreSelection);
    public native int ObjEditRedo(boolean bRestoreSelection);
    
    public native int ObjEditAddOriginalFile(); 
    
    /** Edits are applied when made, so nothing is left to finish. */
    public synchronized void ObjEditCommit() {
    }
    
    public synchronized int ObjEditContinueAct() {
        return EDIT_DONE;
    }
    public native long ObjEditGetZoomPageRange();
    public native long ObjEditGetZoomCurUnitPos();
  
    public synchronized long ObjGetCurUnitPos() {
        return curUnitPos;
    }

    public synchronized void ObjSetCurUnitPos(long pos) {
        curUnitPos = pos;
    }
    
    public synchronized long ObjGetPageRange() {
        return pageRange;
    }

    public synchronized void ObjSetPageRange(long range) {
        pageRange = range;
    }
    
    public synchronized long ObjGetHeadCursor() {
        return headCursor;
    }

    public synchronized void ObjSetHeadCursor(long pos) {
        headCursor = pos;
    }

    public synchronized long ObjGetSelectedBegin() {
        return Math.min(rangeStart, rangeEnd);
    }

    public synchronized long ObjGetSelectedEnd() {
        return Math.max(rangeStart, rangeEnd);
    }
    
    /*-----------------File Play Related------------------*/
    //audio file read adapter
    public native long ObjAudioFileInit(String wavePath, int channels, long start,
                                        int frameSampleNum, int maxPlayFrameNum);
    /**
     * objAudioFile is the long handle returned by ObjAudioFileInit. The same handle must be passed
     * to ObjAudioFileClose when reading ends.
     */
    public native int ObjAudioFileReadPcm(long objAudioFile, Object audioData);
    public native void ObjAudioFileClose(long objAudioFile);
    
    private long putHandle(Object o) {
        handles.put(nextHandle, o);
        return nextHandle++;
    }

    /** The first count bytes of a ByteBuffer, from index 0 whatever its position. */
    private static byte[] bytes(Object audioData, int count) {
        ByteBuffer b = ((ByteBuffer) audioData).duplicate();
        b.clear();
        byte[] out = new byte[count];
        b.get(out);
        return out;
    }

    /*audio seg based read adapter*/
    /**
     * A handle reading the timeline from position startPos, at sampleRate with the given number of
     * channels, up to ObjGetPrjLen as it is now.
     */
    public synchronized long ObjAudioInitHandle(long startPos, int sampleRate, int channels) {
        return putHandle(new AudioHandle(startPos, sampleRate, channels,
                Math.max(0, (ObjGetPrjLen() - startPos) * sampleRate / AudioConfig.sampleRate)));
    }
    /**
     * handle is the one returned by ObjAudioInitHandle. Release it with
     * ObjAudioUninitHandle. audioData is a ByteBuffer, filled as AudioHandle.read says.
     */
    public synchronized int ObjAudioRead(long handle, Object audioData) {
        AudioHandle h = (AudioHandle) handles.get(handle);
        return h == null || prj == null ? 0 : h.read(prj, (ByteBuffer) audioData);
    }

    public synchronized void ObjAudioUninitHandle(long handle) {
        handles.remove(handle);
    }

    private Project.Marker newMarker(long pos, int number, long timeStamp, int picIndex) {
        Project.Marker m = new Project.Marker();
        m.pos = pos;
        m.number = number;
        m.timeStamp = timeStamp;
        m.picIndex = picIndex;
        m.picId = prj.nextPicId;
        return m;
    }
    
    /** Adds a numbered marker (the next number of the project). */
    public synchronized void ObjAddMarker(long pos) {
        if (prj != null) {
            prj.addMarker(newMarker(pos, prj.maxNumber() + 1, System.currentTimeMillis(), 0));
        }
    }

    /**
     * Adds a marker of a recording at pos. isAutoMarker true makes an automatic marker; otherwise it
     * takes the next number, the one ObjGetFileMarkerNum handed out for it while recording.
     */
    public synchronized void ObjAddFileMarker(long pos, boolean isAutoMarker, long timeStamp, int picIndex) {
        if (prj != null) {
            prj.addMarker(newMarker(pos, isAutoMarker ? AUTOMARKER_INDEX_VALUE : prj.maxNumber() + 1, timeStamp, picIndex));
        }
    }

    /** The index of the marker at exactly pos, or INVALID_VALUE. */
    public synchronized int ObjGetMarker(long pos) {
        for (int i = 0; i < ObjGetMarkerCnt(); i++) {
            if (prj.markers.get(i).pos == pos) {
                return i;
            }
        }
        return INVALID_VALUE;
    }
    
    /** Returns EDIT_CONTINUE, as a change of the project (see ObjEditCutRange). */
    public synchronized int ObjDelMarker(int markerIndex) {
        prj.markers.remove(markerIndex);
        return EDIT_CONTINUE;
    }

    public synchronized int ObjGetMarkerCnt() {
        return prj == null ? 0 : prj.markers.size();
    }
    
    public synchronized long ObjGetMarkerPos(int markerIndex) {
        return prj.markers.get(markerIndex).pos;
    }
    
    /**
     * The number a recording's next numbered marker gets in the project the recording makes; each
     * call hands out the next one, counting from 1 again once a project is opened or made.
     */
    public synchronized int ObjGetFileMarkerNum() {
        return ++fileMarkerNum;
    }

    public synchronized void ObjSetMarkerDescription(int markerIndex, String description) {
        prj.markers.get(markerIndex).description = description;
    }

    public synchronized String ObjGetMarkerDescription(int markerIndex) {
        return prj.markers.get(markerIndex).description;
    }

    /** externalFolder/photo/<project>/marker_<id>.jpg; the camera's image is "src_" beside it. */
    public synchronized String ObjGetMarkerPicPath(int markerIndex) {
        return externalFolder + "photo/" + prj.name + "/marker_" + prj.markers.get(markerIndex).picId + ".jpg";
    }

    /** The marker's number, AUTOMARKER_INDEX_VALUE for an automatic marker. */
    public synchronized int ObjGetMarkerShowIdx(int markerIndex) {
        return prj.markers.get(markerIndex).number;
    }
    
    public synchronized boolean ObjHaveObj() {
        return ObjGetRealPrjLen() > 0;
    }
    
    /** True when the start handle lies above the end handle. */
    public synchronized boolean ObjGetUpStart() {
        return rangeStart > rangeEnd;
    }
    
    /** Opens baseFolder + name + ".prj", showing all of it; false (nothing changed) if it can't. */
    public synchronized boolean ObjLoadPrj(String name) {
        try {
            open(Project.load(prjFile(name), name, this));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
    
    
    /**
     * Returns a long handle for ObjEnyFileWrite, and ObjEnyFileClose must be given the same
     * handle. The copy goes beside the WAV ("rec.wav" gives "rec.eny") as raw PCM in the WAV's
     * format, so samplerate is not needed.
     */
    public synchronized long ObjEnyFileCreate(String wavePath, int channels, int samplerate) {
        File eny = Recording.enyFile(new File(wavePath));
        eny.getParentFile().mkdirs();
        try {
            return putHandle(new BufferedOutputStream(new FileOutputStream(eny)));
        } catch (IOException e) {
            e.printStackTrace();
            return INVALID_VALUE;
        }
    }

    /** Writes byteCount bytes of 16-bit little-endian PCM from index 0 of the ByteBuffer. */
    public synchronized void ObjEnyFileWrite(long objEnyFile, Object audioData, int byteCount) {
        OutputStream out = (OutputStream) handles.get(objEnyFile);
        try {
            if (out != null) {
                out.write(bytes(audioData, byteCount));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void ObjEnyFileClose(long objEnyFile) {
        OutputStream out = (OutputStream) handles.remove(objEnyFile);
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    //wave file write adapter
    public synchronized long ObjWaveFileCreate(String wavePath, int channels, int samplerate,
                                         int waveFormat) {
        try {
            return putHandle(new WaveWriter(wavePath, channels, samplerate, waveFormat));
        } catch (IOException e) {
            e.printStackTrace();
            return INVALID_VALUE;
        }
    }
    /**
     * objWaveFile is the handle from ObjWaveFileCreate. Pair every create with ObjWaveFileClose.
     * byteCount counts bytes of 16-bit little-endian PCM from index 0 of the ByteBuffer; they
     * are returned once written.
     */
    public synchronized int ObjWaveFileWrite(long objWaveFile, Object audioData, int byteCount) {
        WaveWriter w = (WaveWriter) handles.get(objWaveFile);
        try {
            if (w != null) {
                w.write(bytes(audioData, byteCount), byteCount);
                return byteCount;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Completes the header and closes the file. */
    public synchronized void ObjWaveFileClose(long objWaveFile) {
        WaveWriter w = (WaveWriter) handles.remove(objWaveFile);
        try {
            if (w != null) {
                w.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned handle is used by ObjWaveFileRead, ObjWaveFileGetChannels and
     * ObjWaveFileGetSamplerate.
     */
    public native long ObjWaveFileOpen(String wavePath);
    public native int ObjWaveFileRead(long objWaveFile, Object audioData);
    
    //mp3 file write adapter
    public native long ObjMP3FileCreate(String mp3Path, int channels, 
                                        int samplerate);
    /**
     * objMP3File is the handle from ObjMP3FileCreate, closed with ObjMP3FileClose.
     */
    public native void ObjMP3FileWrite(long objMP3File, Object audioData,
                                       int writeSamples);
    public native void ObjMP3FileClose(long objMP3File);
    
    public native int ObjWaveFileGetChannels(long objWaveFile);
    public native int ObjWaveFileGetSamplerate(long objWaveFile);
}
