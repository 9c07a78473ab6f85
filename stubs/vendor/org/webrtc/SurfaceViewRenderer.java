package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * STAND-IN for WebRTC's SurfaceViewRenderer: a SurfaceView that takes a track's frames. It draws
 * nothing here (no GL on this machine); it counts the frames it got and keeps its mirror flag, and
 * takes no frames once released.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private boolean mirror;
    private boolean released;
    private int frames;
    private VideoFrame lastFrame;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (released) return;
        frames++;
        lastFrame = frame;
    }

    public int getFrameCount() {
        return frames;
    }

    public VideoFrame getLastFrame() {
        return lastFrame;
    }
}
