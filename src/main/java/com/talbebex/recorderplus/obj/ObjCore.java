package com.talbebex.recorderplus.obj;

/**
 * Java front end to the native objcore library. Every Obj* method is implemented natively, so a
 * changed name or signature must change on the native side as well.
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
    
    public native void init();

    static {
    	 // The static block runs before any native method of this class can be called. The
    	 // libraries load in the order written, with objcore last.
    	 System.loadLibrary("stlport_shared");
    	   System.loadLibrary("mp3lame");
         System.loadLibrary("objcore");
    }
    

    public native void ObjNewPrj(String prjPath);
    public native boolean ObjIsNullPrj();
    
    public native void ObjSavePrj();
    public native void ObjClosePrj();
    
    public native void ObjReleaseCurrentDocRef();
    
    public native int ObjAddFile(String filePath, boolean copy);
    
    public native long ObjGetPrjLen();
    public native long ObjGetRealPrjLen();

    //draw related functions
    public native void ObjSetTrkViewInfo(Object dispData);
    
    public native void ObjGetDisplayBuf(Object buf);
    
    //utility functions
    public native void ObjSetExternalFolder(String str);
    public native String[] ObjGetUsefulFolder();
    
    public native boolean ObjIsClipboardEmpty();
    
    public native void ObjSetBaseFolder(String str);
    
    /*Edit operations*/
    public native long ObjSnapOperate(long position, int snapOp);

    public native void ObjUpdateRangeByPos(long position, boolean bCoverDisplay);
    
    public native int ObjEditCutRange();
    public native int ObjEditCopyRange();
    
    public native int ObjEditMarkPos();
    public native int ObjEditUnMarkPos();
    
    public native int ObjEditPaste();
    
    public native int ObjEditUndo(boolean bRestoreSelection);
    public native int ObjEditRedo(boolean bRestoreSelection);
    
    public native int ObjEditAddOriginalFile(); 
    
    public native void ObjEditCommit();
    
    public native int ObjEditContinueAct();
    public native long ObjEditGetZoomPageRange();
    public native long ObjEditGetZoomCurUnitPos();
  
    public native long ObjGetCurUnitPos();
    public native void ObjSetCurUnitPos(long pos);
    
    public native long ObjGetPageRange();
    public native void ObjSetPageRange(long pos);
    
    public native long ObjGetHeadCursor();
    public native void ObjSetHeadCursor(long pos);

    public native long ObjGetSelectedBegin();
    public native long ObjGetSelectedEnd();
    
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
    
    /*audio seg based read adapter*/
    public native long ObjAudioInitHandle(long track, int start, int frameSampleNum);
    /**
     * objAudioTrack is the handle returned by ObjAudioInitHandle. Release it with
     * ObjAudioUninitHandle.
     */
    public native int ObjAudioRead(long objAudioTrack, Object audioData);
    public native void ObjAudioUninitHandle(long objAudioTrack);
    
    public native void ObjAddMarker(long pos);
    public native void ObjAddFileMarker(long pos, boolean bCursor, long timeStamp, int picIndex);
    public native int ObjGetMarker(long pos);
    
    public native int ObjDelMarker(int markerIndex);
    public native int ObjGetMarkerCnt();
    
    public native long ObjGetMarkerPos(int markerIndex);
    
    public native int ObjGetFileMarkerNum();
    public native void ObjSetMarkerDescription(int markerIndex, String description);
    public native String ObjGetMarkerDescription(int markerIndex);
    public native String ObjGetMarkerPicPath(int markerIndex);
    public native int ObjGetMarkerShowIdx(int markerIndex);
    
    public native boolean ObjHaveObj();
    
    public native boolean ObjGetUpStart();
    
    public native boolean ObjLoadPrj(String szPrjPath);
    
    
    /**
     * Returns a long handle for ObjEnyFileWrite, and ObjEnyFileClose must be given the same
     * handle.
     */
    public native long ObjEnyFileCreate(String wavePath, int channels, int samplerate);
    public native void ObjEnyFileWrite(long objEnyFile, Object audioData, int writeFrame);
    public native void ObjEnyFileClose(long objEnyFile);  
    
    //wave file write adapter
    public native long ObjWaveFileCreate(String wavePath, int channels, int samplerate,
                                         int waveFormat);
    /**
     * objWaveFile is the handle from ObjWaveFileCreate. Pair every create with ObjWaveFileClose.
     */
    public native int ObjWaveFileWrite(long objWaveFile, Object audioData, int writeSamples);
    public native void ObjWaveFileClose(long objWaveFile);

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
