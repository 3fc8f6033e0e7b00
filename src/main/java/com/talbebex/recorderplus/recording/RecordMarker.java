package com.talbebex.recorderplus.recording;

/**
 * 录制标记
 */
public class RecordMarker {
    /**
     * 标记位置（采样点偏移）
     */
    public long sampleOffset;

    public Boolean isAutoMarker;

    /**
     * 时间戳
     */
    public long timestamp;

    public int bufferIndex; // 波峰环形缓冲区索引位置
    public int fileMarkerNumber; // 文件标记编号

    /**
     * bufferIndex points into the session's peakRing. addMarkerAt gives automatic markers
     * fileMarkerNumber 0.
     */
    public RecordMarker(long sampleOffset, Boolean isAutoMarker, long timestamp, int bufferIndex, int fileMarkerNumber) {
        this.sampleOffset = sampleOffset;
        this.isAutoMarker = isAutoMarker;
        this.timestamp = timestamp;
        this.bufferIndex = bufferIndex;
        this.fileMarkerNumber = fileMarkerNumber;
    }
}
