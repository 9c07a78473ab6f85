package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for WebRTC's VideoTrack: a camera or remote video track by id, enabled or not, that
 * hands each frame given to {@link #deliver} to its sinks. No media flows on this machine; the
 * live-video stand-in (or a test) delivers frames.
 */
public class VideoTrack {
    private final String id;
    private final List<VideoSink> sinks = new ArrayList<>();
    private boolean enabled = true;

    public VideoTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public synchronized void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink)) sinks.add(sink);
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public synchronized boolean hasSink(VideoSink sink) {
        return sinks.contains(sink);
    }

    public boolean setEnabled(boolean enabled) {
        this.enabled = enabled;
        return true;
    }

    public boolean enabled() {
        return enabled;
    }

    public void deliver(VideoFrame frame) {
        List<VideoSink> copy;
        synchronized (this) {
            copy = new ArrayList<>(sinks);
        }
        if (!enabled) return;
        for (VideoSink sink : copy) sink.onFrame(frame);
    }
}
