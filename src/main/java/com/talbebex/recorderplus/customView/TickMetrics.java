/*
 * Ruler label flags and label pixel size, filled by TimerShaftView.updateRuler.
 */
package com.talbebex.recorderplus.customView;

//刻度尺标签的度量信息
class TickMetrics {
	public boolean hasHours;
	public boolean isShort;
	public boolean compact;
	public int labelWidth;
	public int labelHeight;
}
